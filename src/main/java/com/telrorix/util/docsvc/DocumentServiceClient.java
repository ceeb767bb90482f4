/*
 * Sends documents over HTTP to a document service and unpacks its XML replies. The call methods
 * read a file or take raw bytes, Base64-encode and URL-encode them, and POST them with three
 * processing flags. They then parse the reply into the html, text, parsedString and
 * burningGlassResume fields and the infected flag, and initialized becomes true only when that
 * whole sequence succeeds. generatePDF posts an XML payload with a target file name to a generator
 * servlet, and searchBurningGlassIndex issues a GET query whose XML reply readJobSearchResults
 * turns into JobResult entries. The host and port decide usable, which each network method checks
 * first, and elapsedTime holds the duration of the last timed request.
 */
package com.telrorix.util.docsvc;

import com.telrorix.util.MercuryConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A simple client for the document services.  The services virus scan a document, convert the document
 * into <b>HTML</b>, strip it of contact information and parse it into a Burning-Glass resume.  The data
 * is posted Base64 encoded and the service answers with an <b>XML</b> status document.
 * <p>
 * <b>Note</b> the class name <i>DocumentServiceClient</i> is a bit misleading.  <i>TikaServiceClient</i>
 * may have been a better fit.
 *  
 */
public class DocumentServiceClient {
    protected String  docsvcHost;
    /**
     * Port kept as a string and inserted into URLs unchanged; a non-numeric value only fails when
     * the URL is created, which the catch blocks turn into false.
     */
    protected String  docsvcPort;
    /**
     * True only when both host and port were non-null at construction; every network method
     * returns false at once otherwise.
     */
    protected boolean usable           = false;
    /**
     * Set true only at the very end of a fully successful call(byte[], ...), and reset to false
     * when the request or the reply parsing throws.
     */
    protected boolean initialized      = false;
    /**
     * Starts true, so the client counts as infected until a reply whose scan errcode is 0 has been
     * processed.
     */
    protected boolean infected         = true;
    /**
     * Filled while the reply of call(byte[], ...) is unpacked; a failure part-way can leave some
     * of these updated and others holding values from an earlier call.
     */
    protected String  html;
    protected String  text;
    protected String  parsedString;
    /**
     * Replaced by a new object on every path that reaches initialized = true, so it is non-null
     * whenever initialized is true.
     */
    protected BurningGlassResume burningGlassResume;
    
    // Basic execution monitoring ..
    protected long elapsedTime         =  0;
    
    
    // ///////////////////////////////////////////////////////////////////////
    //
    // Test Methods
    //
    // ///////////////////////////////////////////////////////////////////////
    
    
    public static void main1(String[] argv) {
        // Renders the XML file named in argv[0] through the generator servlet into the file name
        // argv[1]; both arguments must be given or array indexing throws.
        DocumentServiceClient dsc = new DocumentServiceClient("localhost","12100");
        dsc.generatePDF(argv[0], argv[1]);
    }
    
    public static void main2(String[] argv) {
        // Runs the full scan, conversion, stripping and parsing on the file named in argv[0], then
        // dumps each result section.
        DocumentServiceClient dsc = new DocumentServiceClient("docsvc-host.example","12100");
        dsc.call(argv[0]);
        System.out.println("Elapsed time: " + dsc.getElapsedTime());
        // Results are printed only after a completed call; the infected field is read directly
        // here, whereas isInfected would also report true for an uninitialized client.
        if (dsc.isInitialized()) {
            if (dsc.infected){
                System.out.println(argv[0] + " is infected");
            }
            else {
                System.out.println(argv[0] + " is clean");
                System.out.println("################################################################################");
                System.out.println("## HTML (START)");
                System.out.println("################################################################################");
                System.out.println(dsc.getHtml());
                System.out.println("################################################################################");
                System.out.println("## HTML (FINISH)");
                System.out.println("################################################################################");
                System.out.println();
                System.out.println();
                System.out.println("################################################################################");
                System.out.println("## BG-XML (START)");
                System.out.println("################################################################################");
                System.out.println(dsc.getParsedString());
                System.err.println(dsc.getParsedString());
                System.out.println("################################################################################");
                System.out.println("## BG-XML (FINISH)");
                System.out.println("################################################################################");
                System.out.println();
                System.out.println();
                System.out.println("################################################################################");
                System.out.println("## Parsed Resume (START)");
                System.out.println("################################################################################");
                // getBurningGlassResume is non-null here because initialized is true.
                dsc.getBurningGlassResume().output(System.out);
                System.out.println("################################################################################");
                System.out.println("## Parsed Resume (FINISH)");
                System.out.println("################################################################################");
                System.out.println();
                System.out.println();
                System.out.println("################################################################################");
                System.out.println("## Resume Text (START)");
                System.out.println("################################################################################");
                System.out.println(dsc.getText());
                System.out.println("################################################################################");
                System.out.println("## Resume Text (FINISH)");
                System.out.println("################################################################################");
            }
        }
    }
    
    public static void main(String[] argv) {
        // Looks up the dockey in argv[0] with target RESUME, source JOB, distance 100 and an empty
        // query; readJobSearchResults prints each match as it adds it to resultList.
        DocumentServiceClient dsc = new DocumentServiceClient("localhost","12100");
        List<JobResult> resultList = new ArrayList<JobResult>();
        dsc.searchBurningGlassIndex(BG_VENDOR.DCS, BG_DOC_TYPE.RESUME, BG_DOC_TYPE.JOB, argv[0], 100, "", resultList, false);
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // Public methods.
    //
    // ///////////////////////////////////////////////////////////////////////
    
    /**
     * Default constructor which reads the service <b>Hostname</b> and <b>Port</b> from the
     * configuration.
     * 
     * @see DocumentServiceClient(final String docsvcHost, final String docsvcPort)
     */
    public DocumentServiceClient() {
        super();
        
        // Both values come from the configuration keys docsvc.host and docsvc.port; if either
        // lookup gives null, usable stays false.
        docsvcHost = MercuryConfig.get("docsvc.host");
        docsvcPort = MercuryConfig.get("docsvc.port");
        if(docsvcHost != null && docsvcPort != null)
            usable = true;
    }
    
    /**
     * Allows alternate configurations to override the default Tika service <b>Hostname</b> and
     * <b>Port</b>.
     * 
     * @param docsvcHost  Fully qualifed host name
     * @param docsvcPort  Integer value in String form: i.e., <i>12222</i>
     * @see DocumentServiceClient()
     */
    public DocumentServiceClient(final String docsvcHost, final String docsvcPort) {
        super();
        
        // Neither value is validated here; a bad port only surfaces later as a false return from a
        // request method.
        this.docsvcHost = docsvcHost;
        this.docsvcPort = docsvcPort;
        if(docsvcHost != null && docsvcPort != null)
            usable = true;
    }
    
    /**
     * Basic <i>Tika</i> service invocation that satisfies the generic requirement to scan for
     * viruses and to conditionally convert a document into <b>HTML</b>, strip it of contact information
     * and to parse it using the <b>Burning Glass</b> service.
     * 
     * @param documentFile
     * @return
     * @see DocumentServiceClient#call(byte[])
     * @see DocumentServiceClient#call(byte[], boolean, boolean, boolean)
     * @see DocumentServiceClient#call(String, boolean, boolean, boolean)
     * 
     */
    public boolean call(String documentFile) {
      // Requests all three stages: conversion, stripping and parsing.
      return(call(documentFile, true, true, true));
    }

  
    
    /**
     * Basic <i>Tika</i> service invocation that satisfies the generic requirement to scan for viruses
     * and have the document conditionally processed into <i>HTML</i>, stripped and parsed using a
     * <i>Burning Glass</i> service wrapper.
     * 
     * @param fileData
     * @return
     * @see DocumentServiceClient#call(byte[], boolean, boolean, boolean)
     * @see DocumentServiceClient#call(String, boolean, boolean, boolean)
     * 
     */
    public boolean call(byte[] fileData) {
      // Same full processing as call(String), for data already in memory.
      return(call(fileData, true, true, true));
    }

  
    
    /**
     * Basic <i>Tika</i> service invocation that satisfies the generic requirement to scan for
     * viruses and to conditionally convert a document into <b>HTML</b>, strip it of contact information
     * and to parse it using the <b>Burning Glass</b> service.
     * 
     * @param documentFile
     * @param doConversion Request conversion of the document into <b>HTML</b>
     * @param doStripping  Request contact information stripping
     * @param doParsing    Generate a Burning Glass <b>XML</b> document
     * @return
     * @see DocumentServiceClient#call(byte[], boolean, boolean, boolean)
     * @see DocumentServiceClient#call(String)
     * @see DocumentServiceClient#call(byte[])
     * 
     */
    public boolean call(String documentFile, boolean doConversion, boolean doStripping, boolean doParsing) {
      // The whole file is loaded into one array sized from File.length before delegating; a
      // missing or unreadable file prints the exception and returns false without changing
      // initialized.
      File holdFile = new File(documentFile);
      try {
        FileInputStream fis = new FileInputStream(holdFile);
        byte[] fileBytes = new byte[(int)holdFile.length()];
        fis.read(fileBytes);
        return(call(fileBytes, doConversion, doStripping, doParsing));
      } catch (Exception x) {
        x.printStackTrace();
        return(false);
      }
    }


  	/**
  	 * Convenience method for the <i>generatePDF</i> method.
  	 *    
  	 * @param xmlFile
  	 * @param usrLocalTmpFileName
  	 * @return
  	 */
  	public boolean generatePDF(String xmlFile,  String usrLocalTmpFileName) {
	    // The file is rebuilt line by line with '\n' after each line, so every line ending becomes
	    // '\n' and a final newline is always present; the text is then turned into bytes with the
	    // platform default charset.
	    StringBuilder buf = new StringBuilder();
	    BufferedReader r = null;
	    try {
	      r = new BufferedReader(new FileReader(xmlFile));
	      String wrk = null;
	      while((wrk = r.readLine()) != null) {
	        buf.append(wrk);
	        buf.append('\n');
	      }
	      return(generatePDF(buf.toString().getBytes(),usrLocalTmpFileName));
	    } catch (Exception x) {
	      // Any failure, including a missing file or a false result from the delegate's own catch,
	      // shows up only as false, with no stack trace printed here.
	      return(false);
	    } finally {
	      // Closing in finally releases the reader whether the delegate returned or threw.
	      if (r != null){
	        try { r.close(); } catch (Exception x) { }  
	      }
	    }
  	}

  	/**
  	 * Provided a byte array holding the actual <i>XML</i> payload, the document generator service is
  	 * invoked which renders a <i>PDF</i> document into the given file name.
  	 * 
  	 * @param xmlDoc
  	 * @param usrLocalTmpFileName
  	 * @return
  	 */
  	public boolean generatePDF(byte[] xmlDoc,  String usrLocalTmpFileName) {
      // Without a host and port no request is made, and elapsedTime keeps its previous value.
      if(!usable) return(false);

  		StringBuilder urlString = new StringBuilder("http://"); 
      urlString.append(docsvcHost);
      urlString.append(':');
      urlString.append(docsvcPort);
      urlString.append("/docsvc/servlet/DocumentGenerator");
      StringBuilder results = new StringBuilder();
      
      long start = System.currentTimeMillis();
      try {
        //  prepare the data ...
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding flag true with line length 0 yields Base64 with no line breaks, so the payload
        // is one unbroken string.
        Base64OutputStream bos = new Base64OutputStream(baos,true,0,null);
        bos.write(xmlDoc);
        // Closing the Base64 stream flushes the final padded group; reading baos before this would
        // miss the last bytes.
        bos.close();
        String wrk = baos.toString();
        // Base64 contains '+', '/' and '=', which carry other meanings in a form body, so the text
        // is URL-encoded before it is posted.
        wrk = URLEncoder.encode(wrk,"UTF-8");
        
        //  and  send it off to the service ...
        URL url = new URL(urlString.toString());
        URLConnection urlConn = url.openConnection();
        // Only an HTTP connection receives the POST; any other connection type goes straight to
        // the timing below.
        if (urlConn instanceof HttpURLConnection) {
          HttpURLConnection httpConn =  (HttpURLConnection) urlConn;
          // Output must be enabled before getOutputStream is called so the form body can be
          // written into the request.
          httpConn.setRequestMethod("POST");
          httpConn.setUseCaches(false);
          httpConn.setDoInput(true);
          httpConn.setDoOutput(true);

          // The body is the form-style pair list filename=...&data=...; writeBytes keeps only the
          // low byte of each char, which is enough because both values are URL-encoded ASCII.
          DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
          dos.writeBytes("filename=");
          dos.writeBytes(URLEncoder.encode(usrLocalTmpFileName,"UTF-8"));
          dos.writeBytes("&data=");
          dos.writeBytes(wrk);
          dos.flush();
          dos.close();
 
          // An error status from the service makes getInputStream throw, so the method ends in the
          // catch below with false.
          InputStream responseStream = httpConn.getInputStream();
          int c = 0;
          while((c=responseStream.read()) > -1)
            results.append((char)c);

          // Status report & debugging
          System.out.println("httpResponseCode: " + httpConn.getResponseCode());
          
        }
      } catch (Exception x) {
        x.printStackTrace();
        return(false);
      }
      // elapsedTime covers encoding, sending and reading the whole reply.
      long stop = System.currentTimeMillis();
      this.elapsedTime = (stop-start);
  		
  		return(true);
  	}

  	/**
     * Basic <i>Tika</i> service invocation that satisfies the generic requirement to scan for
     * viruses and to conditionally convert a document into <b>HTML</b>, strip it of contact information
     * and to parse it using the <b>Burning Glass</b> service.
     * 
     * @param fileData
     * @param doConversion Request conversion of the document into <b>HTML</b>
     * @param doStripping  Request contact information stripping
     * @param doParsing    Generate a Burning Glass <b>XML</b> document
     * @return
     */
    public boolean call(byte[] fileData, boolean doConversion, boolean doStripping, boolean doParsing) {
        // Returns false without touching initialized or any result field when no host or port is
        // known.
        if(!usable) return(false);

        StringBuilder urlString = new StringBuilder("http://"); 
      	urlString.append(docsvcHost);
    	  urlString.append(':');
      	urlString.append(docsvcPort);
      	urlString.append("/docsvc/servlet/FullPostService");
      	StringBuilder results = new StringBuilder();
      	
      	long start = System.currentTimeMillis();
      	try {
          	ByteArrayOutputStream baos = new ByteArrayOutputStream();
  	        // Same single-line Base64 followed by URL encoding as generatePDF, so the data field
  	        // survives form decoding on the service side.
  	        Base64OutputStream bos = new Base64OutputStream(baos,true,0,null);
  	        bos.write(fileData);
  	        bos.close();
  	        String wrk = baos.toString();
  	        wrk = URLEncoder.encode(wrk,"UTF-8");
  	        
          	URL url = new URL(urlString.toString());
          	URLConnection urlConn = url.openConnection();
          	if (urlConn instanceof HttpURLConnection) {
          		HttpURLConnection httpConn =  (HttpURLConnection) urlConn;
          		httpConn.setRequestMethod("POST");
          		httpConn.setUseCaches(false);
          		httpConn.setDoInput(true);
          		httpConn.setDoOutput(true);

          		DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

          		// Each flag is always sent, as true or false, followed by '&', so with all three
          		// set the body begins doConversion=true&doStripping=true&doParsing=true&data=.
          		if(doConversion) {
          		  dos.writeBytes("doConversion=true&");
          		} else {
                dos.writeBytes("doConversion=false&");
          		}

          		if(doStripping) {
              dos.writeBytes("doStripping=true&");
      		  } else {
              dos.writeBytes("doStripping=false&");
      		  }

      		  if(doParsing) {
              dos.writeBytes("doParsing=true&");
      		  } else {
              dos.writeBytes("doParsing=false&");
      		  }

          dos.writeBytes("data=");
          dos.writeBytes(wrk);
          dos.flush();
          dos.close();
          
          // The reply is decoded as UTF-8 and appended one char at a time; an error status makes
          // getInputStream throw, ending in the catch with initialized false.
          InputStreamReader responseStream = new InputStreamReader(httpConn.getInputStream(), "UTF-8");
          int c = 0;
          while((c=responseStream.read()) > -1)
              results.append((char)c);
            }
        } catch (Exception x) {
          x.printStackTrace();
          // A failed request marks the client uninitialized, so isInfected reports true from then
          // on until a later call succeeds.
          initialized = false;
          return(false);
        }
        long stop = System.currentTimeMillis();
        // Timing stops before the reply is parsed, so elapsedTime measures encoding plus the round
        // trip only.
        elapsedTime = (stop-start);
        
        //
        //  From here down we disassemble the actual payload ...
        //
        try {
          DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
          // External general and parameter entities are turned off and entity references are left
          // unexpanded, so parsing the reply does not fetch outside content through entities.
          builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          builderFactory.setExpandEntityReferences(false);
          DocumentBuilder        builder = builderFactory.newDocumentBuilder();
          // The collected characters are turned back into UTF-8 bytes for the parser; an empty
          // reply, as when no HTTP connection was made, fails to parse and returns false.
          Document xmlDoc = builder.parse(new ByteArrayInputStream(results.toString().getBytes("UTF-8")));
          xmlDoc.getDocumentElement().normalize();
          // Only the first scan element in the reply is consulted.
          NodeList nodeList = xmlDoc.getElementsByTagName("scan");

          // A reply without any scan element is treated as infected.
          if(nodeList.getLength() == 0){
            infected = true;
          }  else {
            try {
              // The document counts as not infected only when the first scan element's errcode
              // attribute, trimmed, equals "0"; a missing attribute throws, and the inner catch
              // also sets infected.
              infected = (!nodeList.item(0).getAttributes().getNamedItem("errcode").getTextContent().trim().equals("0"));
            } catch (Exception x) {
              infected = true;
            }
  
          }

          // For an infected document the other reply sections are ignored: html and parsedString
          // become empty and the resume is a fresh empty object, while text keeps whatever it held
          // before.
          if (infected){
        	  html = "";
        	  parsedString = "";
        	  burningGlassResume = new BurningGlassResume();
          }
          else {
        	  

            nodeList = xmlDoc.getElementsByTagName("conversion");
            // A reply without a conversion element yields an empty html.
            if(nodeList.getLength() ==  0) {
              html = "";
            } else {
              // html defaults to all text under the first conversion element, then is replaced by
              // the trimmed text of a direct results child; if several results children exist, the
              // last one wins.
              html = nodeList.item(0).getTextContent();
              nodeList = nodeList.item(0).getChildNodes();
              for(int idx = 0; idx < nodeList.getLength(); idx++) {
                if(nodeList.item(idx).getNodeName().equals("results")) {
                  html = nodeList.item(idx).getTextContent().trim();
                }
              }
            }
  
            // text is taken only from a direct results child of the first entityStripping element
            // and stays empty when there is none.
            nodeList = xmlDoc.getElementsByTagName("entityStripping");
            if(nodeList.getLength() ==  0) {
              text = "";
            } else {
              text = "";
              nodeList = nodeList.item(0).getChildNodes();
              for(int idx = 0; idx < nodeList.getLength(); idx++) {
                if(nodeList.item(idx).getNodeName().equals("results")) {
                  text = nodeList.item(idx).getTextContent().trim();
                }
              }
            }

            nodeList = xmlDoc.getElementsByTagName("parse");
            if(nodeList.getLength() ==  0) {
              parsedString = "";
              burningGlassResume = new BurningGlassResume();
            } else {
              //  clip off anything preceding the XML declaration
              parsedString = nodeList.item(0).getTextContent();
              // Everything before the first "<?xml" is cut off, so "abc<?xml ...>" becomes "<?xml
              // ...>"; if the marker is absent indexOf gives -1, substring throws, and the outer
              // catch returns false with initialized false.
              parsedString = parsedString.substring(parsedString.indexOf("<?xml"));

              // A new resume object per call keeps values from an earlier document from carrying
              // over into this one.
              burningGlassResume = new BurningGlassResume();
              burningGlassResume.load(parsedString,false);
            }
          }
        } catch (Exception x) {
          x.printStackTrace();
          initialized = false;
          return(false);
        }
                                   
        // Reached only after the request and every reply section were processed without an
        // exception.
        initialized = true;
        
        return(true);
     }
    
    public String getDocsvcHost() {
      return this.docsvcHost;
    }

    public String getDocsvcPort() {
      return this.docsvcPort;
    }
    
    public boolean isUsable() {
        return usable;
    }


    public boolean isInitialized() {
        return initialized;
    }


    public String getHtml() {
        return html;
    }

    public String getParsedString() {
        return parsedString;
    }

    public BurningGlassResume getBurningGlassResume() {
        return burningGlassResume;
    }

    /**
     * An uninitialized client reports infected whatever the stored flag holds.
     */
    public boolean isInfected() {
        if(this.initialized)
           return infected;
        return true;
    }

    /**
     * Milliseconds taken by the last generatePDF or call request that completed; a failed request
     * leaves the previous value, and searches do not update it.
     */
    public long getElapsedTime() {
      return this.elapsedTime;
    }
    
    /**
     * Text from the stripping step; null until the first reply that passes the scan has been
     * processed.
     */
    public String getText() {
      return(this.text);
    }
    
    /**
     * Each constant maps to the vendor parameter of the search URL; DCS is sent as "DCS".
     */
    public enum BG_VENDOR {
     DCS;
    }
    
    /**
     * In the search URL's target and source parameters, JOB is sent as "posting" and RESUME as
     * "resume".
     */
    public enum BG_DOC_TYPE {
      JOB,
      RESUME;
    }
    
    
    
    
    /**
     * Builds a GET query, reads the XML reply and appends one JobResult per posting element to the
     * caller's list; DCS, target RESUME, source JOB, dockey ab12, distance 100 and an empty query
     * give ...results.xml?vendor=DCS&target=resume&source=posting&dockey=ab12&distance=100&query=.
     * Returns false when unusable, on any exception, or when readJobSearchResults rejects the
     * reply, and entries added before a rejection stay in the list.
     */
    public boolean searchBurningGlassIndex(BG_VENDOR vendor, BG_DOC_TYPE target, BG_DOC_TYPE source, String targetDockey, int distance, String queryString, List<JobResult> results, boolean readTemp) {
        InputStream responseStream = null;
    	StringBuilder resultBuffer = new StringBuilder();
    	if(!usable) return(false);
    	
    	try {
    	StringBuilder urlString = new StringBuilder("http://"); 
    	urlString.append(docsvcHost);
    	urlString.append(':');
    	urlString.append(docsvcPort);
    	urlString.append("/docsvc/bg/results.xml?");

    	urlString.append("vendor=");
    	switch(vendor) {
      	case DCS:
      		urlString.append("DCS");
      		break;
      }
      
      urlString.append("&target=");
      switch(target) {
        case JOB:
        	urlString.append("posting");
        	break;
        case RESUME:
        	urlString.append("resume");
        	break;
      }
      
      urlString.append("&source=");
      switch(source) {
        case JOB:
        	urlString.append("posting");
        	break;
        case RESUME:
        	urlString.append("resume");
        	break;
      }
      
      urlString.append("&dockey=");
      // A null dockey or query leaves its parameter present with an empty value; non-null values
      // are URL-encoded as UTF-8.
      if(targetDockey != null)
      	urlString.append(URLEncoder.encode(targetDockey, "UTF-8"));
      
      urlString.append("&distance=");
      urlString.append(Integer.toString(distance));

      urlString.append("&query=");
      if(queryString != null)
          urlString.append(URLEncoder.encode(queryString, "UTF-8"));
      
      // tmp=true is appended only when readTemp is set; otherwise the parameter is absent.
      if(readTemp)
          urlString.append("&tmp=true");

      // The full request URL is echoed to standard error before the request is sent.
      System.err.println(urlString.toString());

    		URL url = new URL(urlString.toString());
        	URLConnection urlConn = url.openConnection();
        	// For a non-HTTP connection nothing is requested, and the method returns true with
        	// results unchanged.
        	if (urlConn instanceof HttpURLConnection) {
        		HttpURLConnection httpConn =  (HttpURLConnection) urlConn;
        		httpConn.setRequestMethod("GET");
        		httpConn.connect();
        		int c = 0;

        		// An error status makes getInputStream throw, ending in the catch with false.
        		responseStream = httpConn.getInputStream();
                InputStreamReader responseReader = new InputStreamReader(responseStream, "UTF-8");
                while((c=responseReader.read()) > -1) {
                    resultBuffer.append((char)c);
        		}

                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
    	        Document xmlDoc = builder.parse(new ByteArrayInputStream(resultBuffer.toString().getBytes("UTF-8")));
    	        // A reply whose postings fail the checks in readJobSearchResults makes this method
    	        // return false.
    	        if(!readJobSearchResults(results, xmlDoc))
    	            return(false);
        	}
        } catch (Exception x) {
    		x.printStackTrace();
    		return(false);
    	}  finally {
    	    // The raw stream is closed in finally on every exit path, including the early return
    	    // above.
    	    if(responseStream != null) {
    	        try {
    	            responseStream.close();
    	        } catch (Exception x) { }
    	    }
    	}
    	
    	return(true);
    }
    
    
    /**
     * Each posting element anywhere in the document must have exactly two child nodes, one named
     * id and one named title; dockey comes from id and jobTitle from title. Text nodes count
     * toward that total too, so the two elements must have no whitespace between them. The first
     * posting that breaks these rules returns false, leaving earlier postings already added.
     */
    protected boolean readJobSearchResults(List results, Document xmlDoc){
      try {
        NodeList postingList                  = xmlDoc.getElementsByTagName("posting");
        for(int idx = 0; idx < postingList.getLength(); idx++){
          NodeList nodeList                   = postingList.item(idx).getChildNodes();
          String dockey                       = null;
          String jobTitle                     = null;
          if(nodeList.getLength() != 2) {
            return(false);
          }
          // Each of the two children is matched by name, so id and title may come in either order.
          if(nodeList.item(0).getNodeName().equals("id")) {
            dockey = nodeList.item(0).getTextContent();
          } else if (nodeList.item(0).getNodeName().equals("title")) {
            jobTitle = nodeList.item(0).getTextContent();
          }
          if(nodeList.item(1).getNodeName().equals("id")) {
            dockey = nodeList.item(1).getTextContent();
          } else if (nodeList.item(1).getNodeName().equals("title")) {
            jobTitle = nodeList.item(1).getTextContent();
          }
          
          // Two children both named id, or both named title, leave the other value null and reject
          // the posting.
          if(dockey == null || jobTitle == null)
            return(false);

          // Each accepted pair is printed as dockey => title before it is added.
          System.out.println(dockey + " => " + jobTitle);
          
          results.add(new JobResult(dockey, jobTitle));
        }
      } catch (Exception x) {
        x.printStackTrace();
        return(false);
      }
      return(true);
    }
}
