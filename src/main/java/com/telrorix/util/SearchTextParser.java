/*
 * Turns a free-text search string into a query string that uses angle-bracket operators such as
 * <AND>, <OR>, <WORD> and <SUM>, or into a plain list of words and quoted phrases. The
 * constructors or setTextString trim the text and store it in textString, and each parse method
 * then reads it from there. Each parser cleans the text with a chain of regExpMunge substitutions,
 * then walks it one character at a time so that a double-quoted phrase stays a single token. The
 * three-argument parseFreeText can widen a token with the shared, lazily built synonym groups and
 * wrap it in a weighted clause from weightWithScore. parseAreaCodes sorts numbers into lists the
 * caller supplies and also rewrites textString itself.
 */
package com.telrorix.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;

/**
 * Each instance carries its own text and weighting settings, while all instances share the synonym
 * groups.
 */
public class 	 SearchTextParser {

	/**
	 * Set by initializeLogger when the class is initialised, so one info line is logged each time
	 * the class loads.
	 */
	private static Logger logger = SearchTextParser.initializeLogger() ;
	/**
	 * When true, every token built by the three-argument parseFreeText goes through addSynonyms
	 * before the tag and any weighting are added; the list-returning parsers never read it.
	 */
	protected boolean 					useDiceSynonymFacility = true ;

	/**
	 * Null until the first addSynonyms call triggers loadSynonym; after that it holds one HashSet
	 * per rawSynonym entry, in the same order. Because it is volatile and loadSynonym assigns the
	 * finished list in one step, a reader sees either null or a complete list.
	 */
	protected static volatile ArrayList 		synonym = null ;
	/**
	 * Each entry is one group of interchangeable terms. All terms are lowercase and multi-word
	 * terms keep their double quotes, because addSynonyms compares the lowercased token with its
	 * quotes, exactly as parseFreeText builds it.
	 */
	protected static String []		rawSynonym =
		{
			// NOTE - colon seperated
			"c#:csharp",
			"vc:\"visual c\"",
			"vb:\"visual basic\":vba",
			"ms:microsoft",
			"ejb:j2ee:java",
			"solaris:sun",
			"as400:\"as 400\":as-400",
			"\"pl sql\":pl-sql",
			"udb:db2"
		} ;
	/**
	 * Read only by weightWithScore: true gives the <SUM> form with three comma-separated weighted
	 * parts, and false gives three weighted parts joined by <or>.
	 */
	protected boolean	sumScore = true ;

	protected String 					textString ;

	/**
	 * A command-line demo of the list-returning parseFreeText on a fixed query; its arguments are
	 * ignored.
	 */
	public static void main (String argv[])
	{
		SearchTextParser        stp = null ;
		String                  query = null ;
		StringBuffer            target = null ;

		String stuff = "      \tj2ee and \"visual basic\" and xxx and cobol and \"yyy zzz\"        " ;

		stp = new SearchTextParser(stuff) ;

		// No first-token buffer is passed. The printed list is j2ee, "visual basic", xxx, cobol,
		// "yyy zzz": each standalone and is removed, and the quoted phrases stay whole.
		ArrayList tokens = stp.parseFreeText(null) ;

		for (int i = 0; i < tokens.size(); i++) {
			System.out.println(tokens.get(i)) ;
		}
	}

	protected boolean printDebug = false ;

	// whether to add score weighting to free text queries
	protected boolean 					advancedQueryCooking = false;

	/**
	 * weightWithScore copies these between square brackets as they are, with no check, so each
	 * must already be a weight the query syntax accepts, such as .99.
	 */
	protected String	 titleWeight = ".99" ;
	protected String	 skillsWeight = ".98" ;
	protected String 	fullTextWeight = ".97" ;

	/**
	 * Null becomes the empty string, and any other value is trimmed; every parser relies on
	 * textString never being null.
	 */
	public SearchTextParser(String textString) {
		if( textString == null ) {
			this.textString = "";
		} else {
			this.textString = textString.trim() ;
		}
	}

	public SearchTextParser() {
		this.textString = "";
	}

	public String getTextString() {
		return this.textString;
	}

	/**
	 * Applies the same normalisation as the constructor, so one parser can be reused for a new
	 * query.
	 */
	public void setTextString(String textString) {
		if( textString == null ) {
			this.textString = "";
		} else {
			this.textString = textString.trim() ;
		}
	}

	public void setAdvancedQueryCooking(boolean newVal) {
		advancedQueryCooking = newVal;
	}

	public void setTitleWeight(String newVal) {
		titleWeight = newVal;
	}

	public void setSkillsWeight(String newVal) {
		skillsWeight = newVal;
	}

	public void setFullTextWeight(String newVal) {
		fullTextWeight = newVal;
	}

	public void setPrintDebug(boolean newVal) {
		printDebug = newVal;
	}

	/**
	 * Builds the query for the current text. For non-BOOL searches, target is cleared and then
	 * receives the first token as the user typed it, without quotes; for BOOL searches it stays
	 * empty. typeSearch and tokenTag must not be null, since both are dereferenced before any null
	 * check. BOOL keeps the user's own operators; AND joins the tokens with <AND>, and any other
	 * type joins them with <OR>.
	 */
	public String parseFreeText(String typeSearch, String tokenTag, StringBuffer target) {
		String wrk = textString ;

		target.setLength(0) ;

		boolean addScore = advancedQueryCooking ;

		// no scores when a token tag is given or for boolean searches
		if (!tokenTag.trim().equals("")) {
			addScore = false ;
		} else if (typeSearch.compareToIgnoreCase("BOOL") == 0) {
			addScore = false ;
		}

		if (typeSearch.equalsIgnoreCase("BOOL")) {
			// convert AND's, OR's, NOT's to operators and strip leading and trailing ones

			wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]$", "") ;
			wrk = regExpMunge(wrk, "^[oO]+[rR]$", "") ;
			wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]$", "") ;

			// Each pattern also consumes the whitespace around the word, so "java and sql or perl"
			// becomes "java <AND> sql <OR> perl"; case is ignored because regExpMunge matches
			// case-independently.
			wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]+\\s", " <AND> ") ;
			wrk = regExpMunge(wrk, "\\s+[oO]+[rR]+\\s", " <OR> ") ;
			wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]+\\s", " <NOT> ") ;

			// Only a leading and or or is dropped. A leading not stays plain text, because the
			// <NOT> rule above needs whitespace before the word.
			wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]+\\s", "") ;
			wrk = regExpMunge(wrk, "^[oO]+[rR]+\\s", "") ;

			wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]$", "") ;
			wrk = regExpMunge(wrk, "\\s+[oO]+[rR]$", "") ;
			wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]$", "") ;

			// The symbol forms are converted last, so "a&&b" becomes "a <AND> b", and a leading &&
			// still yields a leading <AND>.
			wrk = regExpMunge(wrk, "&&", " <AND> ") ;
			wrk = regExpMunge(wrk, "\\|\\|", " <OR> ") ;
			wrk = regExpMunge(wrk, "!", " <NOT> ") ;

			// With a tag, the whole expression is grouped and the tag follows once: "java <AND>
			// sql" with tag T becomes "(java <AND> sql) T".
			if (tokenTag == null || tokenTag.length() <= 0) {
			} else {
				wrk = "(" + wrk + ") " + tokenTag ;
			}
		} else {
			String veritySeparator = null;

			if (typeSearch.equalsIgnoreCase("AND")) {
				veritySeparator = " <AND> " ;
			} else {
				veritySeparator = " <OR> " ;
			}

			// A non-empty tag gets a single leading space so it can be appended directly to each
			// token.
			tokenTag = tokenTag.trim() ;
			if (tokenTag.length() > 0) {
				tokenTag = " " + tokenTag ;
			}

			// Before scanning, commas become spaces, runs of whitespace collapse to one space, and
			// single quotes become phrase quotes. Standalone and, or and not are then removed
			// wherever they stand, because the separator supplies the only operator.
			wrk = regExpMunge(wrk, ",", " ") ;
			wrk = regExpMunge(wrk, "\\s+", " ") ;
			wrk = regExpMunge(wrk, "'", "\"") ;

			wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]+\\s", " ") ;
			wrk = regExpMunge(wrk, "\\s+[oO]+[rR]+\\s", " ") ;
			wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]+\\s", " ") ;

			wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]$", " ") ;
			wrk = regExpMunge(wrk, "\\s+[oO]+[rR]$", " ") ;
			wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]$", " ") ;

			wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]+\\s", " ") ;
			wrk = regExpMunge(wrk, "^[oO]+[rR]+\\s", " ") ;
			wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]+\\s", " ") ;

			wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]$", " ") ;
			wrk = regExpMunge(wrk, "^[oO]+[rR]$", " ") ;
			wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]$", " ") ;

			wrk = wrk.trim() ;

			// firstTok decides whether a finished token starts the result or is appended after the
			// separator. quoteFnd is true while a double quote is open, and during that time
			// spaces stay part of currTok.
			boolean             firstTok = true ;
			boolean             quoteFnd = false ;
			String              currTok = "" ;
			char                tmp[] = wrk.toCharArray() ;

			wrk = "" ;

			int len = tmp.length ;

			for (int i=0 ; i < len; i++)
			{
				if (tmp[i] == '"')
				{
					if (quoteFnd)
					{
						quoteFnd = false ;

						// An empty pair of quotes produces no token.
						if (!currTok.equals(""))
						{
							// For a phrase, target gets the text without its quotes, for example
							// visual basic.
							if (firstTok) {
								target.append(currTok) ;
							}

							logger.info("kw=" + currTok);

							// The quotes go back on before the synonym lookup, because rawSynonym
							// stores phrases in quoted form.
							currTok = "\"" + currTok + "\"" ;

							if( useDiceSynonymFacility) {
								currTok = addSynonyms( currTok ) ;
							}

							// Each token goes through quoting, synonyms, the tag and then
							// weighting. When weighting runs, the tag is always empty, because
							// addScore is false for any non-blank tag.
							currTok += tokenTag;
							if (addScore) {
								currTok = weightWithScore(currTok);
							}

							if (firstTok)
							{
								firstTok = false ;

								wrk = currTok ;
							}
							else
							{
								// With type AND, the tokens java and sql join as "java <AND> sql".
								wrk += (veritySeparator +  currTok) ;
							}
						}

						currTok = "" ;
					}
					else
					{
						quoteFnd = true ;
					}
				}
				else if (tmp[i] == ' ')
				{
					if (quoteFnd)
					{
						currTok = (currTok + " ") ;
					}
					else
					{
						// Outside a phrase, a word ends at the next space and then goes through
						// the same steps, except quoting.
						if (!currTok.equals(""))
						{
							if (firstTok) {
								target.append(currTok) ;
							}
							logger.info("kw=" + currTok);

							if( useDiceSynonymFacility) {
								currTok = addSynonyms( currTok ) ;
							}
							currTok += tokenTag;

							if (addScore) {
								currTok = weightWithScore(currTok);
							}

							if (firstTok)
							{
								firstTok = false ;

								wrk = currTok ;
							}
							else
							{
								wrk += (veritySeparator +  currTok) ;
							}

							currTok = "" ;
						}
					}
				}
				else
				{
					currTok += tmp[i];
				}
			}

			// Text left after the loop is either the last word or a phrase with no closing quote.
			// Such a phrase is still wrapped in quotes, so a quote followed by visual basic
			// becomes "visual basic".
			if (!currTok.equals(""))
			{
				if (firstTok) {
					target.append(currTok) ;
				}
				logger.info("kw=" + currTok);

				if (quoteFnd)
				{
					currTok = "\"" + currTok + "\"" ;
				}

				if( useDiceSynonymFacility) {
					currTok = addSynonyms( currTok ) ;
				}
				currTok += tokenTag ;
				if (addScore) {
					currTok = weightWithScore(currTok);
				}

				if (firstTok)
				{
					firstTok = false ;

					wrk = currTok ;
				}
				else
				{
					wrk += (veritySeparator +  currTok) ;

					currTok = "" ;
				}
			}

		}

		// mark special tokens such as c++ and c# with <WORD>
		wrk = regExpMunge(wrk, "\\s[cC]\\+\\+", " <WORD> C++") ;
		// Order matters here. The whitespace form runs first; if the start-of-string form ran
		// first, the " C++" it inserts would be matched again and marked twice. The start form
		// also leaves a leading space.
		wrk = regExpMunge(wrk, "^[cC]\\+\\+", " <WORD> C++") ;
		wrk = regExpMunge(wrk, "\\([cC]\\+\\+", " (<WORD> C++") ;

		wrk = regExpMunge(wrk, "\\s[cC]#", " <WORD> C#") ;
		wrk = regExpMunge(wrk, "^[cC]#", " <WORD> C#") ;
		// A token right after an opening parenthesis, as produced by synonym groups, weighting or
		// BOOL tag grouping, is caught here: "(c# <OR> csharp)" becomes " (<WORD> C# <OR>
		// csharp)".
		wrk = regExpMunge(wrk, "\\([cC]#", " (<WORD> C#") ;

		wrk = regExpMunge(wrk, "\\s[gG]\\+\\+", " <WORD> G++") ;
		wrk = regExpMunge(wrk, "^[gG]\\+\\+", " <WORD> G++") ;
		wrk = regExpMunge(wrk, "\\([gG]\\+\\+", " (<WORD> G++") ;

		wrk = regExpMunge(wrk, "\\s[aA]\\+", " <WORD> a+") ;
		wrk = regExpMunge(wrk, "^[aA]\\+", " <WORD> a+") ;
		wrk = regExpMunge(wrk, "\\([aA]\\+", " (<WORD> a+") ;

		wrk = regExpMunge(wrk, "\\s[vV]\\+", " <WORD> v+") ;
		wrk = regExpMunge(wrk, "^[vV]\\+", " <WORD> v+") ;
		wrk = regExpMunge(wrk, "\\([vV]\\+", " (<WORD> v+") ;

		// drop <...> operators that appear inside quoted phrases
		boolean             inQuote = false ;
		boolean             inOperator = false ;
		String              wrk_search_string = "";

		// Inside quotes, each angle bracket flips inOperator and is dropped, and so is everything
		// in between. For example, "learn c++" was marked as "learn <WORD> C++" and comes out as
		// "learn  C++", with two spaces.
		char[] tmp = wrk.toCharArray();
		int limit = tmp.length;
		for (int i = 0; i < limit; i++) {
			if (tmp[i] == '"') {
				inQuote = !inQuote;
			}

			if (
					(inQuote) &&
							((tmp[i] == '<') || (tmp[i] == '>'))
					) {
				inOperator = !inOperator;
			} else {
				if (!inOperator) {
					wrk_search_string += tmp[i];
				}
			}
		}

		return wrk_search_string ;
	}

	// wraps the token in a weighted query over job title, skills/description and full text
	protected String weightWithScore(String token) {
		String  newToken = null ;

		// With the default weights and token java, this gives <SUM>(([.99](java <in> dsJobTitle))
		// ,([.98]((java <in> dsSkill) <or> (java <in> dsDescription)) ,([.97](java))), with the
		// token repeated four times.
		if( sumScore) {
			newToken = new StringBuilder()
					.append("<SUM>(")

					.append("(")
					.append("[")
					.append( titleWeight)
					.append("](")
					.append(token)
					.append(" <in> dsJobTitle)")
					.append(") ")

					.append(",")
					.append("(")
					.append("[")
					.append( skillsWeight)
					.append("]((")
					.append(token)
					.append(" <in> dsSkill)")
					.append(" <or> ")
					.append("(")
					.append(token)
					.append(" <in> dsDescription)")
					.append(")")
					.append(") ")

					.append(",")
					.append("(")
					.append("[")
					.append( fullTextWeight)
					.append("](")
					.append(token)
					.append(")")
					.append("))")

					.toString() ;
		} else {

			// Without summing, the result is ([.99](java <in> dsJobTitle) <or> [.98](java <in>
			// dsSkill) <or> [.97](java)); this form has no description clause.
			newToken = new StringBuilder()

					.append("(")

					.append("[")
					.append( titleWeight)
					.append("](")
					.append(token)
					.append(" <in> dsJobTitle)")
					.append(" ")

					.append("<or> ")

					.append("[")
					.append( skillsWeight)
					.append("](")
					.append(token)
					.append(" <in> dsSkill)")
					.append(" ")

					.append("<or> ")

					.append("[")
					.append( fullTextWeight)
					.append("](")
					.append(token)
					.append("))")

					.toString() ;
		}

		logger.debug("newToken: " + newToken);

		return newToken ;
	}

	/**
	 * Splits textString on spaces, commas and semicolons and sorts each piece into good or bad,
	 * clearing both lists first. It returns the good codes joined by <OR>, each followed directly
	 * by tokenTag, or the empty string when none is good. The commas and semicolons are replaced
	 * in textString itself, so later parses see the rewritten text.
	 */
	public String parseAreaCodes(String tokenTag, boolean friendlyConfines,
								 ArrayList good, ArrayList bad, Set goodAreaCodeSet) {
		Integer tmpInt = null;
		String tmp = null;
		boolean firstOne = true;

		textString = regExpMunge(textString, ",", " ");
		textString = regExpMunge(textString, ";", " ");

		String returnString = textString;

		bad.clear();
		good.clear();

		returnString = regExpMunge(returnString, "\\s+", " ");

		StringTokenizer st = new StringTokenizer(returnString, " ");

		returnString = "";

		while (st.hasMoreTokens()) {
			tmp = st.nextToken();

			// Anything Integer cannot parse, such as abc or 21a, goes to bad through the catch.
			try {
				tmpInt = new Integer(tmp);

				// With friendlyConfines, the value must be between 100 and 999. The set check then
				// uses the token text, not the number, so 0212 is in range but matches only if the
				// set holds 0212.
				if (friendlyConfines) {
					if ( (tmpInt.intValue() < 100) ||
							(tmpInt.intValue() > 999) ) {
						bad.add(tmp);
					} else {
						// A null set accepts every number that passes the range check.
						if (goodAreaCodeSet != null && goodAreaCodeSet.contains(tmp) == false) {
							bad.add(tmp);
						} else {
							good.add(tmp);

							if (firstOne) {
								firstOne = false;
								returnString = tmp;
							} else {
								returnString += " <OR> " + tmp;
							}

							returnString += tokenTag;
						}
					}
				} else {
					if (goodAreaCodeSet != null && goodAreaCodeSet.contains(tmp) == false) {
						bad.add(tmp);
					} else {
						good.add(tmp);

						if (firstOne) {
							firstOne = false;
							returnString = tmp;
						} else {
							returnString += " <OR> " + tmp;
						}

						returnString += tokenTag;
					}
				}
			} catch (Exception x) {
				bad.add(tmp);
			}
		}

		// For example, input 212, 718;abc 5 with friendlyConfines, no set and tag T puts 212 and
		// 718 in good and abc and 5 in bad, and returns 212T <OR> 718T <OR> 099T.
		if (!firstOne) {
			// add a fake area code to the list
			returnString += " <OR> 099" + tokenTag;
		}

		return returnString;
	}

	/**
	 * Replaces every match of pattern in str with replacement, ignoring case, and compiles the
	 * pattern again on each call. If compiling or substituting throws, str is returned unchanged.
	 */
	public static String regExpMunge(String str, String pattern, String replacement) {
		String wrk = null;

		try {
			RE re = new RE(pattern);
			re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);

			wrk = re.subst(str, replacement);
		} catch (Exception e) {
			wrk = str;
		}

		return wrk;
	}

	/**
	 * Lowercases the token and expands it with only the first group that contains it. For example,
	 * VB gives (VB <OR> "visual basic" <OR> vba), with the other terms in the set's iteration
	 * order. The token keeps its own case, and a token found in no group comes back unchanged.
	 */
	protected String addSynonyms( String currTok ) {
		String currTokLC = currTok.toLowerCase() ;
		String tmp = null;
		HashSet wrkSet = null;
		Iterator wrkIter = null ;
		StringBuffer wrk = null ;

		// Two threads may both see null here and both call loadSynonym. Each call builds a fresh
		// list and assigns it only when it is complete, so the list read below is whole.
		if( synonym == null) {
			loadSynonym() ;
		}

		int limit = synonym.size() ;
		for (int i = 0 ; i < limit ; i++) {
			wrkSet = (HashSet)synonym.get(i) ;
			if (wrkSet.contains(currTokLC)) {
				if (wrk == null) {
					wrk = new StringBuffer() ;
					wrk.append("(") ;

					wrk.append(currTok) ;
				}

				wrkIter = wrkSet.iterator() ;
				while (wrkIter.hasNext()) {
					// the token itself is already in the list, so skip it;
					// a repeated stopword would make the query malformed
					tmp = wrkIter.next().toString() ;

					logger.debug(tmp);
					if (currTokLC.compareTo(tmp) != 0) {
						wrk.append(" <OR> " + tmp) ;
					}
				}

				wrk.append(")") ;

				break ;
			}
		}

		if (wrk == null) {
			return currTok ;
		} else {
			return wrk.toString() ;
		}
	}

	/**
	 * Splits each entry on colons into a HashSet, so ejb:j2ee:java becomes the set {ejb, j2ee,
	 * java}. The list is built locally and published to synonym with one assignment at the end.
	 */
	protected static synchronized void loadSynonym() {
		StringTokenizer toker = null;
		HashSet wrkSet = null ;
		String wrk = null ;

		int limit = rawSynonym.length ;
		ArrayList wrkList = new ArrayList() ;

		for (int i = 0 ; i < limit ; i++) {
			toker = new StringTokenizer(rawSynonym[i], ":") ;
			wrkSet = new HashSet() ;

			while (toker.hasMoreTokens()) {
				wrk = toker.nextToken() ;
				wrkSet.add(wrk) ;
			}

			wrkList.add(wrkSet) ;
		}

		synonym = wrkList ;
	}

	/**
	 * Splits textString into words and quoted phrases after the same cleanup as the query builder,
	 * but with no synonyms, tags, weighting or <WORD> marks. If firstToken is given, it is cleared
	 * and then receives the first token with its quotes, unlike target in the other overload. An
	 * empty text gives an empty list.
	 */
	public ArrayList parseFreeText(StringBuffer firstToken) {
		ArrayList				tokenList = new ArrayList() ;
		String wrk = textString;

				wrk = regExpMunge(wrk, ",", " ") ;
		wrk = regExpMunge(wrk, "\\s+", " ") ;
		wrk = regExpMunge(wrk, "'", "\"") ;

		wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]+\\s", " ") ;
		wrk = regExpMunge(wrk, "\\s+[oO]+[rR]+\\s", " ") ;
		wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]+\\s", " ") ;

		wrk = regExpMunge(wrk, "\\s+[aA]+[nN]+[dD]$", " ") ;
		wrk = regExpMunge(wrk, "\\s+[oO]+[rR]$", " ") ;
		wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]$", " ") ;

		wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]+\\s", " ") ;
		wrk = regExpMunge(wrk, "^[oO]+[rR]+\\s", " ") ;
		wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]+\\s", " ") ;

		wrk = regExpMunge(wrk, "^[aA]+[nN]+[dD]$", " ") ;
		wrk = regExpMunge(wrk, "^[oO]+[rR]$", " ") ;
		wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]$", " ") ;

		wrk = wrk.trim() ;

		boolean             firstTok = true ;
		boolean             quoteFnd = false ;
		String              currTok = "" ;
		char                tmp[] = wrk.toCharArray() ;

		wrk = "" ;

		int len = tmp.length ;

		if (firstToken != null) {
			firstToken.setLength(0) ;
		}

		// A double quote opens or closes a phrase, and a space splits words only outside a phrase.
		for (int i=0 ; i < len; i++)
		{
			if (tmp[i] == '"')
			{
				if (quoteFnd)
				{
					quoteFnd = false ;

					if (!currTok.equals(""))
					{
						currTok = "\"" + currTok + "\"" ;

						// tokenList here is being set so quoted and unquoted words appear
						tokenList.add(currTok) ;

						if (firstTok)
						{
							firstTok = false ;

							wrk = currTok ;

							if (firstToken != null) {
								firstToken.append(currTok) ;
							}
						}
						else
						{
							wrk += (currTok) ;
						}
					}

					currTok = "" ;
				}
				else
				{
					quoteFnd = true ;
				}
			}
			else if (tmp[i] == ' ')
			{
				if (quoteFnd)
				{
					currTok = (currTok + " ") ;
				}
				else
				{
					if (!currTok.equals(""))
					{
						tokenList.add(currTok) ;

						if (firstTok)
						{
							firstTok = false ;

							wrk = currTok ;

							if (firstToken != null) {
								firstToken.append(currTok) ;
							}
						}
						else
						{
							wrk += (currTok) ;
						}

						currTok = "" ;
					}
				}
			}
			else
			{
				currTok += tmp[i];
			}
		}

		// A trailing phrase with no closing quote is still quoted, so a quote followed by java
		// beans gives the single token "java beans".
		if (!currTok.equals(""))
		{
			if (quoteFnd)
			{
				currTok = "\"" + currTok + "\"" ;
			}

			tokenList.add(currTok) ;

			if (firstTok)
			{
				firstTok = false ;

				wrk = currTok ;

				if (firstToken != null) {
					firstToken.append(currTok) ;
				}
			}
			else
			{
				wrk += currTok ;

				currTok = "" ;
			}
		}
		return tokenList ;
	}

    /**
     * Tokenises like parseFreeText but removes standalone and only outside quoted phrases, so java
     * and "salt and pepper" and sql gives java, "salt and pepper", sql. Or and not are still
     * removed everywhere, including inside phrases.
     */
    public ArrayList parseFreeTextLeaveAnd(StringBuffer firstToken) {
        ArrayList<String> tokenList = new ArrayList<String>();
        String wrk = textString;
        StringBuffer and = new StringBuffer();
        // Runs only when the text has at least two double quotes. indexes collects each quote
        // position, and qcount tracks the walk: outside text goes through removeAnd, while each
        // phrase is copied from its opening quote to its closing quote as is.
        if (wrk.indexOf("\"") != wrk.lastIndexOf("\"")) {
            int lastIndex = wrk.lastIndexOf("\"");
            int index = wrk.indexOf("\"");
            List<Integer> indexes = new ArrayList<Integer>();
            while (index < lastIndex) {
                indexes.add(index);
                index = wrk.indexOf("\"", index + 1);
            }
            indexes.add(lastIndex);
            int qcount = 0;
            for (int i = 0; i < indexes.size(); i++) {
                index = indexes.get(i);
                // Text before a first quote that is not at position 0 counts as outside. A quote
                // at position 0 falls through to the final else, which just sets qcount to 1.
                if (i == 0 && index != 0) {
                    and.append(removeAnd(wrk.substring(0, index)));
                    qcount++;
                } else if (qcount == 1) {
                    and.append(wrk.substring(indexes.get(i - 1), index + 1));
                    qcount++;
                } else if (qcount == 2 && i != indexes.size() - 1) {
                    and.append(removeAnd(wrk.substring(indexes.get(i - 1) + 1, index)));
                    qcount = 1;
                } else if (qcount != 1 && i == indexes.size() - 1) {
                    and.append(removeAnd(wrk.substring(indexes.get(i - 1) + 1, wrk.length())));
                } else {
                    qcount++;
                }
            }
            // With an even count, the loop ends on a closing quote, so the text after it still has
            // to be added.
            if (indexes.size() % 2 == 0)
                and.append(removeAnd(wrk.substring(lastIndex + 1, wrk.length())));
            wrk = and.toString();            
        } else {
            wrk = removeAnd(wrk);
        }

        // Single quotes become phrase quotes only after the and-handling, so a phrase written with
        // single quotes loses its and words just like outside text.
        wrk = regExpMunge(wrk, ",", " ") ;
        wrk = regExpMunge(wrk, "\\s+", " ") ;
        wrk = regExpMunge(wrk, "'", "\"") ;

        wrk = regExpMunge(wrk, "\\s+[oO]+[rR]+\\s", " ") ;
        wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]+\\s", " ") ;

        wrk = regExpMunge(wrk, "\\s+[oO]+[rR]$", " ") ;
        wrk = regExpMunge(wrk, "\\s+[nN]+[oO]+[tT]$", " ") ;

        wrk = regExpMunge(wrk, "^[oO]+[rR]+\\s", " ") ;
        wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]+\\s", " ") ;

        wrk = regExpMunge(wrk, "^[oO]+[rR]$", " ") ;
        wrk = regExpMunge(wrk, "^[nN]+[oO]+[tT]$", " ") ;

        wrk = wrk.trim() ;

        boolean             firstTok = true ;
        boolean             quoteFnd = false ;
        String              currTok = "" ;
        char                tmp[] = wrk.toCharArray() ;

        wrk = "" ;

        int len = tmp.length ;

        if (firstToken != null) {
            firstToken.setLength(0) ;
        }

        for (int i=0 ; i < len; i++)
        {
            if (tmp[i] == '"')
            {
                if (quoteFnd)
                {
                    quoteFnd = false ;

                    if (!currTok.equals(""))
                    {
                        currTok = "\"" + currTok + "\"" ;

                        // tokenList here is being set so quoted and unquoted words appear
                        tokenList.add(currTok) ;

                        if (firstTok)
                        {
                            firstTok = false ;

                            wrk = currTok ;

                            if (firstToken != null) {
                                firstToken.append(currTok) ;
                            }
                        }
                        else
                        {
                            wrk += (currTok) ;
                        }
                    }

                    currTok = "" ;
                }
                else
                {
                    quoteFnd = true ;
                }
            }
            else if (tmp[i] == ' ')
            {
                if (quoteFnd)
                {
                    currTok = (currTok + " ") ;
                }
                else
                {
                    if (!currTok.equals(""))
                    {
                        tokenList.add(currTok) ;

                        if (firstTok)
                        {
                            firstTok = false ;

                            wrk = currTok ;

                            if (firstToken != null) {
                                firstToken.append(currTok) ;
                            }
                        }
                        else
                        {
                            wrk += (currTok) ;
                        }

                        currTok = "" ;
                    }
                }
            }
            else
            {
                currTok += tmp[i];
            }
        }

        if (!currTok.equals(""))
        {
            if (quoteFnd)
            {
                currTok = "\"" + currTok + "\"" ;
            }

            tokenList.add(currTok) ;

            if (firstTok)
            {
                firstTok = false ;

                wrk = currTok ;

                if (firstToken != null) {
                    firstToken.append(currTok) ;
                }
            }
            else
            {
                wrk += currTok ;

                currTok = "" ;
            }
        }
        return tokenList ;
    }

    /**
     * Replaces a standalone and, ignoring case, with one space, whether it is in the middle, at
     * either end or the whole string: "java and sql" becomes "java sql", and " and" becomes " ".
     */
    private String removeAnd(String str) {
        str = regExpMunge(str, "\\s+[aA]+[nN]+[dD]+\\s", " ") ;

        str = regExpMunge(str, "\\s+[aA]+[nN]+[dD]$", " ") ;

        str = regExpMunge(str, "^[aA]+[nN]+[dD]+\\s", " ") ;

        str = regExpMunge(str, "^[aA]+[nN]+[dD]$", " ") ;

        return str;
    }

	/**
	 * Looks up the logger named library and logs one info line; the static field initializer calls
	 * it once.
	 */
	private static Logger initializeLogger()
	{

		Logger logger = Logger.getLogger("library");
		logger.info("logger initialized!");
		return logger;
	}

}
