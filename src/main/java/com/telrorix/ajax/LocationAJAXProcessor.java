/*
 * Answers a request whose parameter f holds search text. The text is upper-cased and looked up in
 * a Hashtable kept in the servlet context under com.telrorix.ajax.LocationHash; each value in that
 * table is a list of location strings. process puts the direct match into locations and the match
 * for each form returned by Scrubber.normalizeAbbreviations into abbreviationLocations. createXML
 * then reads both lists and builds a locations document of item/desc elements, which is written as
 * the response. Both lists are instance state that process fills before createXML runs.
 */
package com.telrorix.ajax;

import com.telrorix.util.DiceAction;
import com.telrorix.util.DiceActionProcessor;
import com.telrorix.util.Scrubber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;

public class LocationAJAXProcessor extends DiceAction implements DiceActionProcessor {
	/**
	 * Holds the list stored under the upper-cased search text, or stays empty when there is no
	 * such key.
	 */
	private ArrayList locations = new ArrayList();
	/**
	 * Each element is itself a whole list of strings taken from the Hashtable, one per matching
	 * abbreviation form, so createXML walks it two levels deep.
	 */
	private ArrayList abbreviationLocations = new ArrayList();
	private String find = null;	
	private static Logger logger = initializeLogger();
	
	private static Logger initializeLogger() {
		Logger logger = Logger.getLogger("library");
		logger.info("logger initialized!");
		return logger;
	}
	 
	public LocationAJAXProcessor(HttpServletRequest req, HttpServletResponse resp, ServletContext sc) {
		super(req, resp, sc);
	}
	
	/**
	 * Returns true in every case, even with no f parameter or no matches; in those cases nothing
	 * is written to the response body.
	 */
	public boolean process() {
		Calendar start = Calendar.getInstance();
		long startM = start.getTimeInMillis();
		
		this.find = req.getParameter("f");
		if (this.find == null) {
			return true;
		}
		logger.debug("Letter(s): '" + this.find + "' ");
		
		// get the location list from the servlet context
		Hashtable locationHash = (Hashtable) this.sc.getAttribute("com.telrorix.ajax.LocationHash");
		// Keys are compared in upper case, so f=ny and f=NY reach the same entry.
		if (locationHash.containsKey(find.toUpperCase())) {
			this.locations = (ArrayList) locationHash.get(find.toUpperCase());
		}
		
		ArrayList<String> abbreviations = Scrubber.normalizeAbbreviations(find);
		// Forms are checked in list order. A form equal to the search text (ignoring case) sets i
		// past the end, so that form and every later one are skipped. With forms [A, B, C] where B
		// equals f, only A is looked up.
		for (int i=0; i<abbreviations.size(); i++) {			
			if (find.toUpperCase().equals(abbreviations.get(i).toUpperCase())){
				i = abbreviations.size();
			}else if (locationHash.containsKey(abbreviations.get(i).toUpperCase())){
				this.abbreviationLocations.add(locationHash.get(abbreviations.get(i).toUpperCase()));																					
			}
		}
		// XML is produced only when at least one of the two lists has entries.
		if (this.locations.size() > 0 || this.abbreviationLocations.size() > 0) {			
			// create the xml from the location entries	
			Document locationdoc = this.createXML();
					
			// return the XML
			this.resp.setContentType("application/xml");
			try {
				new XMLOutputter().output(locationdoc, this.resp.getWriter());
			} catch ( Exception x ) {
				logger.error( x, x);
			}	
		}
		
		Calendar end = Calendar.getInstance();
		long endM = end.getTimeInMillis();
		
		// Wall-clock time from the start of process, in milliseconds, logged at debug level only.
		long execution = endM - startM;
		logger.debug("Execution Time: " + execution);
		
		return true;
	}
	
	/**
	 * Builds the whole document in memory. Direct matches come first, then abbreviation matches in
	 * the order process found them. Each one becomes an item holding a desc that holds the
	 * location text.
	 */
	private Document createXML() {
		
		Document locations = new Document();
		DocType docType = new DocType( "locations" );
		// The internal DTD declares locations as zero or more item elements and item as holding
		// one desc, which matches what the loops below add.
		docType.setInternalSubset( "<!ELEMENT locations (item*)><!ELEMENT item (desc)>" );
		locations.addContent(docType );	
		Element rootElement = new Element( "locations" );
		locations.addContent( rootElement );
				
		logger.debug("FIND :" + this.find);
		
		String hold = null;
		for (Iterator iter =  this.locations.iterator(); iter.hasNext();){
			hold = (String) iter.next();
			
			logger.debug("Locations: '" + hold + "'");
			
			/// create elements
			Element location = new Element("item");
			Element desc = new Element("desc");
			Text descText = new Text(hold);
			desc.addContent(descText);
			
			/// add elements to document
			location.addContent(desc);
			rootElement.addContent(location);
		}
		for (Iterator iter =  this.abbreviationLocations.iterator(); iter.hasNext();){
			 // The cast matches what process stores here: an entire Hashtable value list rather
			 // than a single string.
			 ArrayList thisLocation = (ArrayList) iter.next();
			 for (Iterator iter1 =  thisLocation.iterator(); iter1.hasNext();){
				hold = (String) iter1.next();
				/// create elements
				Element location = new Element("item");
				Element desc = new Element("desc");
				Text descText = new Text(hold);
				desc.addContent(descText);
				
				/// add elements to document
				location.addContent(desc);
				rootElement.addContent(location);				 
			 }
		}		
		return locations;
	}

}
