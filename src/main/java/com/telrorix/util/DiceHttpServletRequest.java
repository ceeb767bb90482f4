/*
 * Wraps a servlet request so that parameter values come back with markup defused. getParameter
 * renames script tags, frame-like tags, event-handler attributes and script URLs by adding a "no"
 * prefix. getScrubbedParameter deletes tag text entirely. The automated flag is plain per-request
 * state for other code to set and read.
 */
package com.telrorix.util;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DiceHttpServletRequest extends HttpServletRequestWrapper {

	// Have some simple script prevention going on here
    protected static final String START_SCRIPT = "<script";
    protected static final String START_SCRIPT_REPLACEMENT = "<noscript";
    protected static final String FINISH_SCRIPT = "</script";
    protected static final String FINISH_SCRIPT_REPLACEMENT = "</noscript";

    /**
     * Case-insensitive, so "<SCRIPT" also becomes "<noscript".
     */
    protected static Pattern startScriptPattern = Pattern.compile(START_SCRIPT, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    protected static Pattern finishScriptPattern = Pattern.compile(FINISH_SCRIPT, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    // other tags that load or run content, event handler attributes and script URLs in attributes
    protected static Pattern scriptTagPattern = Pattern.compile("<(/?)(iframe|frame|object|embed|applet|base)\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the tag text up to a separator character; group 2 is the handler or URL scheme.
     * For example, "<a onclick=" becomes "<a noonclick=".
     */
    protected static Pattern scriptAttributePattern = Pattern.compile("(<[^>]*?[\\s/\"'=])(on\\w+\\s*=|(?:java|vb)script:)", Pattern.CASE_INSENSITIVE);

	protected boolean automated = false;

    public DiceHttpServletRequest(HttpServletRequest httpServletRequest) 
	{
        super(httpServletRequest);
    }
	
    public String getParameter(String param) 
	{
        String val = super.getParameter(param);

        if (val != null) {
            val = startScriptPattern.matcher(val).replaceAll(START_SCRIPT_REPLACEMENT);
            val = finishScriptPattern.matcher(val).replaceAll(FINISH_SCRIPT_REPLACEMENT);
            val = scriptTagPattern.matcher(val).replaceAll("<$1no$2");
            // Each match consumes its tag's "<", so one pass renames only one attribute per tag.
            // "<a onclick=x onload=y" needs two passes. After the "no" prefix a letter sits before
            // the old text, so the loop stops once nothing changes.
            for (String last = null; !val.equals(last); ) {
                last = val;
                val = scriptAttributePattern.matcher(val).replaceAll("$1no$2");
            }
        }
        return val;
    }

	public String getScrubbedParameter(String param)
	{
      String val = super.getParameter(param);
	  boolean elementFound = false;

	  StringBuilder _val = new StringBuilder();

	  if(val == null) return null;

	  char[] c = val.toCharArray();

	  // drop everything between '<' and '>'
	  for(int i = 0; i < c.length; i++)
	  {
		// Everything from a "<" through the next ">" is dropped, delimiters included. An unclosed
		// "<" drops the rest. For example, "a<b>c<d" gives "ac", while a lone ">" is kept.
		if(c[i] == '<' && !elementFound)
			elementFound = true;
		else if(elementFound && c[i] == '>')
			elementFound = false;
		else if(!elementFound)
		{
			_val.append(c[i]);
		}
	  }

	  return _val.toString();
	}

	public boolean isAutomated() {
		return automated;
	}

	public void setAutomated(boolean automated) {
		this.automated = automated;
	}
}
