/*
 * Wraps whole-word keyword matches in HTML text with a bold highlight tag, and separately trims
 * cut-off tags and extra markup from search-result snippets. Matching runs on a lower-cased copy
 * of the text that is kept the same length as the output. Each matched or inserted span in the
 * copy is overwritten with spaces, so offsets in both buffers line up and matched text can't match
 * again. Keywords are tried longest first, and matches inside href values are blanked but not
 * tagged.
 */
package com.telrorix.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class HTMLHighlighter 
{
    private static Logger logger = Logger.getLogger("library");

    String mPrefix;
    String mSuffix;

    String[] mColors;
	String DEFAULT_COLOR = "#9999CC";

    public HTMLHighlighter(String prefix, String suffix) 
	{
        mPrefix = prefix;
        mSuffix = suffix;
    }
    
    public HTMLHighlighter(String[] colors) 
	{
        mColors = colors;
    }

    /**
     * Lines are rejoined with "\n", and a trailing "\n" is always added, so the word-boundary
     * check after the last keyword has a character to read. The file is decoded with the platform
     * default charset.
     */
    public String execute(String HTMLFile, ArrayList keywords) throws Exception 
	{    	
    	StringBuffer sb = new StringBuffer();
    	BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(HTMLFile)));
    	String line = r.readLine();
    	while(line != null){
	    	sb.append(line);
	    	sb.append("\n");
	    	line = r.readLine();
    	}
    	r.close();
    	return execute(sb, keywords);
    }
    
    public String highlightText(String htmlString, ArrayList keywords) throws Exception
	{ 
		if(htmlString == null) htmlString = ""; /* handle nulls gracefully */

		// The padding spaces give the boundary check a non-letter neighbour at both ends, so a
		// keyword at the very end doesn't index past the buffer. The two spaces are deleted
		// afterwards.
		String s = execute(new StringBuffer(" " + htmlString + " "), keywords);
		StringBuffer b = new StringBuffer(s);

		b=b.deleteCharAt(b.length()-1);
		b=b.deleteCharAt(0);

		return b.toString();		
	}

    /**
     * Trims tag fragments at the snippet edges, then keeps the first two tags and deletes every
     * later one. Any exception returns the input unchanged.
     */
    public String removeUsersHTML(String htmlString) throws Exception
	{
		//strip any HTML within user's descriptions.  The description starts after
		//the 2nd instance of an open HTML tag; every tag after that is removed.
		int startOfDescription = 0;
		int nextHTMLOpenTag = 0;
		int nextHTMLCloseTag = 0;
		int firstHTMLOpenTag = 0;
		int lastHTMLOpenTag = 0;
		int firstHTMLCloseTag = 0;
		int lastHTMLCloseTag = 0;
		int startOfSnippet = 0;
		int endOfSnippet = 0;
		int currentTagNumber = 0;

		StringBuffer buffer = new StringBuffer();

		try
		{
			buffer.append(htmlString);

			// Only a "..." at index 0 gives 3 (for example, "...foo"). A later "..." or none at
			// all (-1 + 3 = 2) resets the start to 0.
			startOfSnippet = buffer.indexOf("...") + 3;
			if(startOfSnippet != 3) startOfSnippet = 0;

			//deal with partial tags cut off at the beginning of the snippet.
			firstHTMLOpenTag = buffer.indexOf("<", startOfSnippet);
			firstHTMLCloseTag = buffer.indexOf(">", startOfSnippet);

			// A ">" before any "<" means a tag cut off at the start. It and the text before it are
			// removed only when the ">" lies within 11 characters of the start; for example,
			// '...="x">text' becomes "...text".
			if(firstHTMLOpenTag == -1 || firstHTMLOpenTag > firstHTMLCloseTag)
			{
				if(firstHTMLCloseTag != -1 && firstHTMLCloseTag < startOfSnippet + 11)
					buffer.delete(startOfSnippet, firstHTMLCloseTag + 1);
			}

			// This is the index before a trailing "...", or the last index when the text doesn't
			// end with "...".
			endOfSnippet = buffer.lastIndexOf("...") - 1;

			lastHTMLOpenTag = buffer.lastIndexOf("<");
			lastHTMLCloseTag = buffer.lastIndexOf(">");
			
			if(endOfSnippet != buffer.length() - 4) endOfSnippet = buffer.length()-1;
			
			//deal with partial tags cut off at the end of the snippet
			if(lastHTMLCloseTag == -1 || lastHTMLCloseTag < lastHTMLOpenTag)
			{
				if(lastHTMLOpenTag != -1 && lastHTMLOpenTag > endOfSnippet - 11)
					buffer.delete(lastHTMLOpenTag, endOfSnippet + 1);
			}

			nextHTMLOpenTag = buffer.indexOf("<", nextHTMLOpenTag);

			while(nextHTMLOpenTag != -1)
			{
				currentTagNumber++;

				nextHTMLCloseTag = buffer.indexOf(">", nextHTMLOpenTag);

				// An unclosed "<" ends the scan and returns what has been stripped so far.
				if(nextHTMLCloseTag == -1)
					return buffer.toString();
				// Tags one and two are stepped over. From the third on, each tag is deleted and
				// the search restarts at startOfDescription, because the deletion shifts later
				// indexes.
				if(currentTagNumber > 2)
				{
					buffer.delete(nextHTMLOpenTag, nextHTMLCloseTag + 1);
					nextHTMLOpenTag = buffer.indexOf("<", startOfDescription);
				}
				else if(currentTagNumber == 2)
				{
					// This skips the second tag's ">" and one more character.
					startOfDescription = nextHTMLCloseTag + 2;
					nextHTMLOpenTag = buffer.indexOf("<", startOfDescription);
				}
				else
				{
					nextHTMLOpenTag = buffer.indexOf("<", nextHTMLCloseTag + 1);
				}
				
				// The counter caps the loop at 1000 tags and logs an error.
				if(currentTagNumber > 1000)
				{
					logger.error("HTMLHighlighter.removeUsersHTML() WARNING: Max number of 1000 tags encountered");
					break;
				}
			}
		}
		catch(Exception e)
		{
            return htmlString;  //fail gracefully
		}

		return buffer.toString();
	}
    
        private String execute(StringBuffer sb, ArrayList kw) throws Exception 
	{
    	// Markup inserted around each highlighted match. Its length sets the width of the blank
    	// strings below.
    	String startHTMLTag = "<b style=\"background:url(/assets/images/detail/default/highlite.gif); font-weight: bold;\">";
    	String endHTMLTag = "</b>";
		// Kept only for the error log.
		String savedSB = "'" + sb.toString() + "'";
		char DEFAULT_PROCESSED_CHAR = ' ';
		char[] startProcessedArray = new char[startHTMLTag.length()];
		char[] endProcessedArray = new char[endHTMLTag.length()];

		Arrays.fill(startProcessedArray, DEFAULT_PROCESSED_CHAR);
		Arrays.fill(endProcessedArray, DEFAULT_PROCESSED_CHAR);
		String startProcessed = new String(startProcessedArray); // blank stand-in for the start tag in the processed buffer
		String endProcessed = new String(endProcessedArray); // blank stand-in for the end tag in the processed buffer
    						  

    	// The search runs on this lower-cased copy, so keywords match regardless of case, while
    	// tags go into sb with its original casing.
    	StringBuffer processedBuffer = new StringBuffer(sb.toString().toLowerCase());
    	
		//get ready to process strings.  
    	String searchToken = null;
    	int currentPosition = 0;
    	int nextMatchedToken = 0;
    	int endPos = 0;	
		
		try {
			// Sorts the caller's list in place. Longer keywords first means "software engineer" is
			// tagged before "software", whose occurrence inside it is then already blanked.
			Collections.sort(kw, new LengthComparator());
			
			// collect the ranges of href values, keywords inside them are not highlighted
			String needle1 = "href=";
			String haystack = processedBuffer.toString();
			ArrayList<Integer> openList = new ArrayList<Integer>();
			ArrayList<Integer> closedList = new ArrayList<Integer>();
			int indexOpen = haystack.indexOf(needle1);
		
			int counter = 0; 
			int indexClosed; 
			int counter2;
			int quoteType = indexOpen + needle1.length();
			String needle2;                 

			// Each pair holds the offset of the quote after "href=" and of the next same
			// character. For 'a href="u" b', "href=" is at 2, so open is 7; the remaining text 'u"
			// b' is counted from 8, and the quote at 1 gives close 9. A match at 8 is then inside.
			while(indexOpen != -1){

				quoteType = indexOpen + needle1.length();
				needle2 = haystack.substring(quoteType,quoteType + 1);
				counter = counter + indexOpen + needle1.length();
				openList.add(counter);
				haystack = haystack.substring(indexOpen + needle1.length() + 1);
				indexOpen = haystack.indexOf(needle1);
				counter++; // instead of +1 after deleting


				indexClosed = haystack.indexOf(needle2);   
				if(indexClosed > -1){
				    counter2 = indexClosed + counter;

				}else{
					counter2 = haystack.length();

				}
				closedList.add(counter2);
			}


	    	for (Object aKw : kw) {

    			// Double quotes are removed, so a quoted phrase matches its plain text.
    			searchToken = ((String) aKw).replaceAll("\"", "");
				currentPosition = 0;

    			//try the new search
    			nextMatchedToken = processedBuffer.indexOf(searchToken.toLowerCase(), currentPosition);

				while(nextMatchedToken != -1){
					boolean highlightText = true;

					for(int i = 0; i < openList.size(); i++){
						int openStart = openList.get(i);
						int closedEnd = closedList.get(i);

						// A match strictly between an open and a close offset lies inside an href
						// value and gets no tags.
						if( !(   nextMatchedToken <= openStart || nextMatchedToken >= closedEnd   ) ){
							highlightText = false;
						}

					}		
				 
    			    // Whole-word rule: the characters before and after must not be letters or
    			    // digits, so "soft" inside "software" is skipped.
    			    if( !(    (nextMatchedToken > 0 && Character.isLetterOrDigit(processedBuffer.charAt(nextMatchedToken - 1)))  || Character.isLetterOrDigit(processedBuffer.charAt(nextMatchedToken + searchToken.length())) ) ){

						//HIT!
						endPos = nextMatchedToken + searchToken.length();
						char[] processedArray = new char[searchToken.length()];
						Arrays.fill(processedArray, DEFAULT_PROCESSED_CHAR);
						String processed = new String(processedArray); // used to replace the keyword that matched

						// In sb the end tag goes in first, at endPos, so inserting the start tag
						// before it doesn't move that position. In the copy, blanks of the same
						// total length keep both buffers aligned.
						processedBuffer.delete(nextMatchedToken, endPos);
						if( highlightText ){
							processedBuffer.insert(nextMatchedToken, startProcessed + processed + endProcessed);
							sb.insert(endPos, endHTMLTag);
							sb.insert(nextMatchedToken, startHTMLTag);

							// Href offsets after the match shift by the two tag lengths, so they
							// still point at the same text in the grown buffers.
							int charCount = startProcessed.length() + endProcessed.length();


							ArrayList openListClone =  (ArrayList)openList.clone();
							openList.clear();		
							ArrayList closedListClone =  (ArrayList)closedList.clone();
							closedList.clear();

							for(int j = 0; j < openListClone.size(); j++){
								int workingStorage = 0;
								workingStorage = (Integer)openListClone.get(j);

								if(nextMatchedToken < workingStorage){
									workingStorage = workingStorage + charCount;
								}

								openList.add(workingStorage);
							}
							for(int j = 0; j < closedListClone.size(); j++){
								int workingStorage = 0;
								workingStorage = (Integer)closedListClone.get(j);

								if(nextMatchedToken < workingStorage){
									workingStorage = workingStorage + charCount;
								}

								closedList.add(workingStorage);
							}                
						} else {
							// Inside an href the match is only blanked, so the length is unchanged
							// and no offsets move.
							processedBuffer.insert(nextMatchedToken, processed);                                    
						}
						// The blanked match can't be found again, so the search resumes one
						// character on.
						nextMatchedToken = processedBuffer.indexOf(searchToken.toLowerCase(), nextMatchedToken + 1);
					}
					else
					{
						// For a non-word hit the search jumps past the whole keyword.
						nextMatchedToken = processedBuffer.indexOf(searchToken.toLowerCase(), nextMatchedToken + searchToken.length());
					}

				}
			}
        } catch (Exception e) {
        		// Any failure logs the working state and returns sb with the tags inserted so far.
        		logger.error("sb: " + sb);				
        		logger.error("kw: " + kw);				
        		logger.error("processedBuffer: " + processedBuffer);				
        		logger.error("searchToken: " + searchToken);				
        		logger.error("currentPosition: " + currentPosition);				
        		logger.error("nextMatchedToken: " + nextMatchedToken);				
        		logger.error("endPos: " + endPos);				
        		logger.error("savedSB: " + savedSB);				
        		if(kw != null && kw.size() > 0){
        		    for(int i=0; i<kw.size(); i++){
        		    		logger.error("kw item " + i + " = '" + kw.get(i).toString() + "'");
        		    }
        		} 
            logger.error(e, e);
			return sb.toString();  //fail gracefully
        }
        return sb.toString();
    }
    
    /**
     * Sorts by descending length. Ties return 0, and Collections.sort is stable, so equal-length
     * keywords keep their input order.
     */
    public class LengthComparator implements Comparator {
        @Override
		public int compare(Object o1, Object o2) {
          // longer strings sort first
          int i1 = o1.toString().length();
          int i2 = o2.toString().length();
          // compare the length of the given words
          if (i1 > i2) {
            return -1;
          } else if (i1 < i2) {
            return 1;
          } else {
            return 0;
          } 
        }
      }     
    
    /**
     * The keyword "Software" matches "software" case-insensitively, with spaces on both sides. The
     * result is "4Front <b …>software</b> Q1 diluted share rises.", with the original casing kept.
     */
    public static void main(String[] args)  
	{
		String s ="4Front software Q1 diluted share rises.";  

		ArrayList<String> keywords = new ArrayList<String>();
		keywords.add("Software");  

		String[] colors =
			{
			 "yellow",
			 "lightgreen",
		 	"lightblue"
			};

		try 
		{
			HTMLHighlighter h = new HTMLHighlighter(colors);
			String s2 = h.highlightText(s, keywords);
			logger.debug(s2);
		} 
		catch (Exception e) 
		{
			logger.error(e,e);
		}
    }
}
