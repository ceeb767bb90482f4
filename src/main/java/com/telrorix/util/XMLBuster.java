package com.telrorix.util;

import com.sun.xml.tree.XmlDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This is a simple <b>XML</b> splitting class. It is used by the <b>Mercury</b>
 * project.
 * 
 */
public class XMLBuster
{
    /** An ordered list of element names which defines a unique path in the XML tree */
    protected Stack     currPath     = null;

    /**
     * Current attribute list for the underlying xml node.
     */
    protected NamedNodeMap currAttrs    = null;

    /**
     * Current XML node's text value. Not to be confused with the attribute list.
     */
    protected String    textValue    = null;

    /** File name for the input (source) document */
    protected String    fileName     = null;

    /** Base directory to place an input file into cache */
    protected String    baseDir      = null;

    /** Sub-directory matching the 8 digit day stamp */
    protected String    dateDir      = null;

    /** File name for the output (cached) document (typically match doc_key) */
    protected String    baseName     = null;

    /** Flag which controls whether individual identified sub-trees should be saved to files */
    protected boolean   writeFile    = false;

    protected int       partIndex    = 0;

    /**
     * A value of <code>0</code> indicates that all is well. Any other value represents a problem code that
     * will be useful during debugging.
     */
    protected int       statusCode   = 0;

    /**
     * Either the word <i>OK</i> or an exception message, useful during debugging.
     */
    protected String    statusMsg    = null;

    /**
     * Path string to the ArrayList of text values collected for it. All four tables stay null
     * until the first registration, and doNode checks for that before using them.
     */
    Hashtable registeredPathes = null;
    /**
     * Group path to its list of member paths. Each member must also be registered with
     * registerPath.
     */
    Hashtable groupPathes = null;
    /**
     * Group path to the Integer count of group elements closed so far. This count is the target
     * length when member lists are padded.
     */
    Hashtable groupCounts = null;
    /**
     * Group path to one entry per closed group element: its NamedNodeMap of attributes, or an
     * empty string when it has none.
     */
    Hashtable attrPathes = null;


    // ///////////////////////////////////////////////////////////////////////
    //
    // Public methods.
    //
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Test driver program.
     */
    public static void main (String[] av)
    {
      // Keys end with a slash and start at the document element, so this matches url elements
      // directly under a root element named doc.
      String urlTag = "doc/url/";
        if (av.length == 0)
        {
            System.err.println("Usage: XMLBuster file [...]");
        } else
        {
            for (int i = 0; i < av.length; i++)
            {
                String name = av[i];
                XMLBuster x = new XMLBuster(name);
                x.registerPath(urlTag);
                // False when the file cannot be parsed or when any element failed during the walk.
                if (!x.parseTheFile()) {
                    System.err.println(name + ": " + x.getStatusMsg());
                    continue;
                }
                // Null means the path was either never registered or collected nothing.
                List v = x.getParsedValue(urlTag);
                if (v == null) continue;
                Enumeration e = Collections.enumeration(v);
                while(e.hasMoreElements()) {
                    System.out.println("url=> " + e.nextElement());
                }
            }
        }
    }


    /**
     * Constructs a new instance for parsing the specified input file. An ordered
     * list of element names is generated which defines a unique path within the
     * XML tree. The method 'registerPath' can be used with one of these path
     * arrays to retrieve the corresponding text value.
     * 
     * @param newFileName
     *            The input file to be read which will define the control list
     *            for the given base node and navigation path.
     */
    public XMLBuster (String newFileName)
    {
        statusMsg    = "OK";
        fileName     = newFileName;
        writeFile    = false;
    }


    /**
     * Constructs a new instance for parsing the specified input file. An ordered
     * list of element names is generated which defines a unique path within the
     * XML tree. The method 'registerPath' can be used with one of these path
     * arrays to retrieve the corresponding text value.
     * 
     * @param newFileName
     *            The input file to be read which will define the control list
     *            for the given base node and navigation path.
     * 
     * @param newBaseDir
     *            The base directory for the cache i.e.
     *            '/bulk/resumes/xml_resume_cache/'.
     * @param newDateDir
     *            The day stamp sub-directory i.e. '20090929'.
     * @param newBaseName
     *            The XML file name to drop into the cache i.e.
     *            'Mercury_20090929_143340.xml'.
     * 
     */
    public XMLBuster (String newFileName, String newBaseDir, String newDateDir,
            String newBaseName)
    {
        statusMsg   = "OK";
        fileName    = newFileName;
        baseDir     = newBaseDir;
        dateDir     = newDateDir;
        baseName    = newBaseName;
        writeFile   = true;
    }


    /**
     * Iterates over the specified nested <i>XML Nodes</i> and records the 
     * text value for any previously registered paths.
     * 
     * @return A value of <code>true</code> indicates success. Note that finding no 
     * values is not an error. The object instance will reflect the actual results.
     */
    public boolean parseTheFile ()  {
        // The finally block in doNode pops every push, so the stack is empty again after a walk
        // and can be reused by a later call.
        if(currPath == null) currPath = new Stack();

        try {
        	// The parser takes a URI, so the name is made absolute first. A relative name resolves
        	// against the working directory.
        	String uri = "file:" + new File(fileName).getAbsolutePath();
            XmlDocument doc =  XmlDocument.createXmlDocument(uri);
            doRecursive(doc);
        }  catch (Exception ex) {
            statusCode = 1001; statusMsg = ex.toString(); return false;
        }
        // Element failures are caught inside the walk and leave code 1002 behind. statusCode is
        // not reset here, so a code left by an earlier call also yields false.
        return (statusCode == 0);
    }

     
    /**
     * Recursively walks the node tree to push and pop path elements on the stack.
     * When a leaf node is reached, this method extracts the associated text value.
     * In addition, this method constructs the path name and looks for a match
     * in the registered paths list. If a match is found, the text value is added
     * to the corresponding list.
     *   
     * @param parent
     *            The starting node for the traversal of the <i>DOM</i> tree.
     * 
     */
    protected void doRecursive (Node parent) {
        if (parent == null) return;

        NodeList nodes = parent.getChildNodes();
        int numElem    = nodes.getLength();
        for (int i=0; i<numElem; i++) {
            Node n = nodes.item(i);
            // Each child is handled on its own, so one failing child does not stop its siblings
            // from being visited.
            if (n != null)
                try { doNode(n); }
                catch (Exception x) { 
                    System.out.println("doRecursive(0): " + statusMsg); 
                }
        }
    }


    /**
     * An extension of the traversal created to register and/or extract the
     * text values associated with each node's path.
     *   
     * @param n
     *            A standard XML node.
     * 
     */
    protected void doNode (Node n)  {
        // Only element and text nodes are handled. CDATA sections, comments and other node types
        // are skipped, so CDATA text is never recorded.
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE: // Recurse for the child nodes list for a leaf node ...
                try {
                    // Pushed before the children are walked so their paths include this name. The
                    // finally below pops it even when processing throws, keeping the stack
                    // balanced.
                    currPath.push(n.getNodeName());
                    doRecursive(n); 
                    
                    if (textValue != null || groupPathes != null) { // Check for a registered or group path ...
                        // The path is every name on the stack, each followed by a slash. For
                        // example, [doc, url] gives "doc/url/", which matches the registered key
                        // format.
                        StringBuffer path = new StringBuffer();
                        Enumeration e = currPath.elements();
                        while(e.hasMoreElements()) {
                            path.append(e.nextElement()).append("/");
                        }

                        // The group check runs when the group element closes, after its members
                        // have recorded their values. That order lets finalizeGroup pad the
                        // members for this occurrence.
                        currAttrs = n.getAttributes();

                        // Process an attribute subtree...
                        if(groupPathes != null && groupPathes.containsKey(path.toString())) {
                            // Process a contiguous set of attribute elements...
                            finalizeGroup(path.toString(), n);
                        }

                        // Values are appended in document order, one per matching element that saw
                        // text.
                        if (textValue != null && registeredPathes != null && registeredPathes.containsKey(path.toString())){
                            ArrayList wrkList = (ArrayList)registeredPathes.get(path.toString());
                            wrkList.add(textValue);

                            // Attributes of a plain registered path are only printed, not stored.
                            if (currAttrs != null && currAttrs.getLength() > 0) {
                                System.out.println("           Path: " + path);
                                System.out.println("Attribute count: " + currAttrs.getLength());
                                for(int idx = 0; idx < currAttrs.getLength(); idx++) {
                                    Node wrkNode = currAttrs.item(idx);
                                    System.out.println("   " + wrkNode.getNodeName() + " -> " + wrkNode.getNodeValue());
                                }

                                System.out.println("========\n");
                            }

                        }
                        // Cleared after every element that saw text, registered or not. As a
                        // result, a parent keeps only the text after its last child element: in
                        // <p>a<b>x</b>c</p>, a registered p records "c".
                        textValue = null;
                    }
                } catch (Exception x) { statusCode = 1002; statusMsg = x.toString(); x.printStackTrace(); }
                finally { currPath.pop(); }
                break;

            case Node.TEXT_NODE:  //  Record the text value for the current node ...
                try {
                    String text = n.getNodeValue();
                    // Each text node overwrites the previous one. Indentation such as a newline
                    // plus spaces passes this test and trims to an empty string, so a registered
                    // element holding only whitespace records "".
                    if (text.length() != 0 && !text.equals("\n") && !text.equals("\r"))
                        textValue = text.trim();
                } catch (Exception x) { x.printStackTrace(); }
                break;
        }
    }


    /**
     * Returns a status code indicating the success or failure of the API.
     * 
     * @return A value of <code>0</code> indicates that all is well. Any other
     *         value represents a problem code which should be traceable to a
     *         fully expanded message. See the <i>getStatusMsg()</i> method.
     */
    public int getStatusCode ()
    {
        return (statusCode);
    }


    /**
     * Returns status information in string form. If the <i>getStatusCode()</i>
     * method returns <code>0</code> then a message of <i>OK</i> is returned.
     * Otherwise a message which describes the problem.
     * 
     * @return <i>unknown</i> indicates that no status message has been set.
     */
    public String getStatusMsg ()
    {
        if (statusMsg == null)
            return ("unknown");
        return (statusMsg);
    }


    /**
     * Registers a slash delimited path of element names (i.e. <i>doc/url/</i>)
     * whose text values are collected while the <i>XML</i> tree is traversed.
     * 
     * @param path
     *            A string which lists the individual elements in defining
     *            fashion and in proper order.
     */
    public void registerPath (String path)  {
        // Registering a path again replaces its list, dropping any values already collected.
        if(registeredPathes == null)
            registeredPathes = new Hashtable();

        List v = new ArrayList();
        registeredPathes.put(path, v);
    }


    /**
     * Marks path as a group element; each time one closes, its member paths are padded to equal
     * length. Members must already be registered with registerPath, or finalizeGroup throws and
     * the walk records code 1002. A null member list registers nothing. Registering again resets
     * the count and the attribute list.
     */
    public void registerGroupPath (String path, ArrayList groupMembers)  {
        if(groupMembers == null) return;

        if(groupPathes == null)
            groupPathes = new Hashtable();

        if(attrPathes == null)
            attrPathes = new Hashtable();

        if(groupCounts == null)
            groupCounts = new Hashtable();

        groupPathes.put(path, groupMembers);

        List v = new ArrayList();
        attrPathes.put(path, v);

        groupCounts.put(path, 0);

    }


    /**
     * Returns the live internal list, or null when the path is unregistered or collected nothing.
     */
    public ArrayList getParsedValue (String path) {
        if(registeredPathes == null) return null;
        
        ArrayList v = (ArrayList)registeredPathes.get(path);
        if(v != null && v.size() > 0)
            return v;

        return null;
    }


    /**
     * One entry per closed group element, in document order. Returns null if no group was ever
     * registered or this path was not.
     */
    public ArrayList getAttrValue (String groupPath) {
        if(attrPathes == null) return null;

        return (ArrayList)attrPathes.get(groupPath);
    }


    public int getPartCount () {
        return(partIndex);
    }


    // ///////////////////////////////////////////////////////////////////////
    //
    // Protected methods.
    //
    // ///////////////////////////////////////////////////////////////////////


    /**
     * Bumps the member count of the group and pads every member list to that
     * count, then records the group element's attributes (or an empty string).
     */
    protected boolean finalizeGroup (String groupPath, Node n) {
        // The count was stored as 0 at registration, so the first closed group element makes it 1.
        Integer currMbrCnt = (Integer)groupCounts.get(groupPath);
        Integer nextMbrCnt = currMbrCnt + 1;
        groupCounts.put(groupPath, nextMbrCnt);
        int currCount = nextMbrCnt.intValue();
        
        // Example: members a and b; occurrence one holds both, occurrence two holds only b. After
        // the second close the count is 2, b holds two values and a is padded to [x, ""]. Padding
        // only grows lists, so alignment holds only while each member occurs at most once per
        // group element.
        List groupMemebers = (ArrayList)groupPathes.get(groupPath);
        Enumeration mbrEnum = Collections.enumeration(groupMemebers);
        while(mbrEnum.hasMoreElements()) {
            ArrayList wrkVect = (ArrayList)registeredPathes.get(mbrEnum.nextElement());

            while(wrkVect.size() < currCount)
                wrkVect.add("");
        }

        NamedNodeMap attrMap = n.getAttributes();
        ArrayList wrkVect = (ArrayList)attrPathes.get(groupPath);
        
        if(attrMap != null && attrMap.getLength() > 0) {
            // Entries are either a NamedNodeMap or a String, so callers must check the type before
            // use.
            wrkVect.add(attrMap);
        } else {
            wrkVect.add("");
        }

        return true;
    }
}
