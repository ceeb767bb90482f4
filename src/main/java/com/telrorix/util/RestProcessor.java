/*
 * Base for request handlers that reply in XML: the constructor marks the response as text/xml and
 * creates an empty JDOM document, and subclasses set message and the synchronus flag before they
 * call sendXmlResponse. Either variant pretty-prints a document to the response output stream, and
 * if anything throws it logs the error and returns false.
 */
package com.telrorix.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class RestProcessor extends DiceAction {
    protected Document xmlResponse = null;
    protected boolean synchronus = true;
    protected String message = null;

    public RestProcessor(HttpServletRequest req, HttpServletResponse resp, ServletContext sc){
        super(req, resp, sc);
        try{
            resp.setContentType("text/xml");
            // If setting the content type throws, the error is logged and xmlResponse stays null,
            // which makes the no-argument sendXmlResponse fail and return false.
            xmlResponse = new Document();
        }
        catch(Exception x){  logger.error(x, x); }
    }

    protected boolean sendXmlResponse(Document doc){
        XMLOutputter xmlWriter = null;
        try{
            xmlWriter  = new XMLOutputter(Format.getPrettyFormat());
            xmlWriter.output(doc, resp.getOutputStream());
        }
        catch(Exception x){  logger.error(x, x); return false; }
        return true;
    }

    protected boolean sendXmlResponse(){
        XMLOutputter xmlWriter = null;
        try{
           // Puts a fresh root on xmlResponse on each call, so the output holds only the type
           // attribute, the current epoch time in milliseconds and, when message is non-null, a
           // message element.
           Element root = new Element("response");
           xmlResponse.setRootElement(root);
           if(synchronus)
              root.setAttribute("type", "synchronous");
           else
              root.setAttribute("type", "asynchronous");
           Element wrkElement = new Element("now");
           wrkElement.addContent(Long.toString(System.currentTimeMillis()));
           root.addContent(wrkElement);
           if(message != null){
              wrkElement = new Element("message");
              wrkElement.addContent(message);
              root.addContent(wrkElement);
           }
           xmlWriter  = new XMLOutputter(Format.getPrettyFormat());
           xmlWriter.output(xmlResponse, resp.getOutputStream());
        }
        catch(Exception x){  logger.error(x, x); return false; }
        return true;
    }

    public Document getXmlResponse() {
        return xmlResponse;
    }

    public boolean isSynchronus() {
        return synchronus;
    }

    public void setSynchronus(boolean synchronus) {
        this.synchronus = synchronus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
