/*
 * Stand-in for com.sun.xml.tree.XmlDocument (Sun's old Project X parser, served by no registry):
 * createXmlDocument parses the document at a URI with the JDK's DOM parser, and the result is
 * an org.w3c.dom.Node that hands every call on to the parsed document.
 */
package com.sun.xml.tree;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Unlike Sun's XmlDocument, which is itself a DOM Document, this wrapper implements only Node, so
 * a cast to Document fails.
 */
public class XmlDocument implements Node {
    private final Document doc;

    private XmlDocument(Document doc) {
        this.doc = doc;
    }

    public static XmlDocument createXmlDocument(String uri) throws Exception {
        return new XmlDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri));
    }

    public String getNodeName() { return doc.getNodeName(); }
    public String getNodeValue() { return doc.getNodeValue(); }
    public void setNodeValue(String v) { doc.setNodeValue(v); }
    public short getNodeType() { return doc.getNodeType(); }
    public Node getParentNode() { return doc.getParentNode(); }
    public NodeList getChildNodes() { return doc.getChildNodes(); }
    public Node getFirstChild() { return doc.getFirstChild(); }
    public Node getLastChild() { return doc.getLastChild(); }
    public Node getPreviousSibling() { return doc.getPreviousSibling(); }
    public Node getNextSibling() { return doc.getNextSibling(); }
    public NamedNodeMap getAttributes() { return doc.getAttributes(); }
    public Document getOwnerDocument() { return doc.getOwnerDocument(); }
    public Node insertBefore(Node n, Node ref) { return doc.insertBefore(n, ref); }
    public Node replaceChild(Node n, Node old) { return doc.replaceChild(n, old); }
    public Node removeChild(Node old) { return doc.removeChild(old); }
    public Node appendChild(Node n) { return doc.appendChild(n); }
    public boolean hasChildNodes() { return doc.hasChildNodes(); }
    public Node cloneNode(boolean deep) { return doc.cloneNode(deep); }
    public void normalize() { doc.normalize(); }
    public boolean isSupported(String feature, String version) { return doc.isSupported(feature, version); }
    public String getNamespaceURI() { return doc.getNamespaceURI(); }
    public String getPrefix() { return doc.getPrefix(); }
    public void setPrefix(String prefix) { doc.setPrefix(prefix); }
    public String getLocalName() { return doc.getLocalName(); }
    public boolean hasAttributes() { return doc.hasAttributes(); }
    public String getBaseURI() { return doc.getBaseURI(); }
    public short compareDocumentPosition(Node other) { return doc.compareDocumentPosition(other); }
    public String getTextContent() { return doc.getTextContent(); }
    public void setTextContent(String text) { doc.setTextContent(text); }
    /**
     * This compares the wrapped document, not the wrapper, so isSameNode(this) is false here.
     * Likewise, a child's getParentNode returns the wrapped document rather than this object.
     */
    public boolean isSameNode(Node other) { return doc.isSameNode(other); }
    public String lookupPrefix(String uri) { return doc.lookupPrefix(uri); }
    public boolean isDefaultNamespace(String uri) { return doc.isDefaultNamespace(uri); }
    public String lookupNamespaceURI(String prefix) { return doc.lookupNamespaceURI(prefix); }
    public boolean isEqualNode(Node other) { return doc.isEqualNode(other); }
    public Object getFeature(String feature, String version) { return doc.getFeature(feature, version); }
    public Object setUserData(String key, Object data, UserDataHandler h) { return doc.setUserData(key, data, h); }
    public Object getUserData(String key) { return doc.getUserData(key); }
}
