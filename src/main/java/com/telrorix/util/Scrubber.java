package com.telrorix.util;

import com.telrorix.seeker.DiceProfile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

/**
 * This class contains several methods, most are static, that will help while
 * sanitizing incoming data from users via the website. In particular this
 * class contains several methods for scrubbing or "cleaning up" phone numbers,
 * e-mail addresses, and text. The methods will both format the output and
 * completely remove junk this often appears in the input (particularly via
 * bots and people experimenting with malicious input). 
 */
public class Scrubber
{
	// Constants for use with scrubbing paragraph quality text
    public static final int PARAGRAPH = 1000;
	// Constants for use with scrubbing strict quality text
    public static final int NAME = 1001;      

	protected static final int MIN_ASCII = 33;  // The minimum ASCII character allowed that the system will allow to be stored
	protected static final int MAX_ASCII = 127; // The maximum ASCII character allowed that the system will allow to be stored
	/**
	 * Keys must be in the form normalize() produces (lower-cased, then capitalized after
	 * whitespace), because lookups are exact.
	 */
	private static Hashtable listOfCitiesToFix = new Hashtable(5);
	private static Hashtable listOfAbbreviationsToFix;
	
	public static final String CHAR_ENCODING = "UTF-8";

    static 
    {
        // The below block of code will populate a static table of city mappings.  This table
        // contains possible Zip City values (the keys) and the "correct" form of those
        // values (the map values)
		listOfCitiesToFix.put(new String("Mclean"), new String("McLean"));
		listOfCitiesToFix.put(new String("New York City"), new String("New York"));
		listOfCitiesToFix.put(new String("Nyc"), new String("New York"));
		listOfCitiesToFix.put(new String("St. Louis"), new String("Saint Louis"));
		listOfCitiesToFix.put(new String("St Louis"), new String("Saint Louis"));

		// The below block of code will populate a static table of abbreviation mappings string.  
		// This table contains abbreviation values (the keys) and the alternate forms of those
		// values (the map values)
		listOfAbbreviationsToFix = new Hashtable(3);
		ArrayList ny = new ArrayList(0);
		ny.add(new String("New York "));
		ArrayList st = new ArrayList(1);
		st.add(new String("St"));
		st.add(new String("Saint"));
		ArrayList stp = new ArrayList(1);
		stp.add(new String("St. "));
		stp.add(new String("Saint "));
		ArrayList str = new ArrayList(1);
		str.add(new String("St."));
		str.add(new String("St"));

		// The trailing space in "Ny " and "St " means these keys only match when more text follows
		// them.
		listOfAbbreviationsToFix.put(new String("Ny "), ny);	
		listOfAbbreviationsToFix.put(new String("St."), st);	
		listOfAbbreviationsToFix.put(new String("St "), stp);	
		listOfAbbreviationsToFix.put(new String("Saint"), str);	

    }


	/**
	 * This unit test routine will test some of the methods within this class
	 */
	public static void main(String[] argv)
	{
		String[] numPart = parsePhoneNumber("555-555-0100");
		if(numPart != null)
		{	
			System.out.println("phone[0]:" + numPart[0]);
			System.out.println("phone[1]:" + numPart[1]);
			System.out.println("phone[2]:" + numPart[2]);
		}
		System.out.println("phone:" + scrubPhoneNumber("555-555-0100"));
		System.out.println("email:" + scrubEmailAddress("x @     y.z"));
	}


	/**
	 * This method accepts as an argument, a string representing a telephone
	 * number. It will "scrub" this number whereby making an attempt to format it
	 * using only numbers, parenthesis, dashes and spaces.
	 * 
	 * The resultant formatted string is then returned by the method.
	 * 
	 * @param        phone The raw phone number
	 * 
	 * @return			The "cleaned up" phone number
	 */
	public static String scrubPhoneNumber(String phone)
	{
		StringBuffer phoneNum  = new StringBuffer("");

		// Only digits are kept. For example, "555-555-0100" becomes "5555550100", which is
		// formatted as "(555) 555-0100". Any other digit count is returned as the bare digits.
		char[] wrk = phone.toCharArray();

		for(char ch: wrk)
		{
			if(Character.isDigit(ch))
			{
				phoneNum.append(ch);
			}
		}

		phone = phoneNum.toString();

		phoneNum  = new StringBuffer("");

		// Check the number of digits in the string
		if(phone != null && phone.length() == 10)
		{
			phoneNum.append("(");
			phoneNum.append(phone.substring(0,3));
			phoneNum.append(") ");
			phoneNum.append(phone.substring(3,6));
			phoneNum.append("-");
			phoneNum.append(phone.substring(6,10));
		}
		else
		{
			phoneNum.append(phone);
		}

		return phoneNum.toString();
	}

	/**
	 * This method accepts as an argument, a string representing a telephone
	 * number. It will "scrub" this number whereby making an attempt to parse it
	 * into its three parts. Only the digits of the input are kept.
	 * 
	 * The resultant three part array is then returned by the method.
	 * 
	 * @param        phone The raw phone number
	 * 
	 * @return			An array containing the three parts of the phone number,
	 * 					or null if the input does not contain exactly ten digits
	 */
	public static String[] parsePhoneNumber(String phone)
	{
		StringBuffer phoneNum  = new StringBuffer("");
		String[] numberPart = null;

		// For example, "555-555-0100" gives {"555", "555", "0100"}.
		char[] wrk = phone.toCharArray();

		for(char ch: wrk)
		{
			if(Character.isDigit(ch))
			{
				phoneNum.append(ch);
			}
		}

		phone = phoneNum.toString();

		// Check the number of digits in the string
		if(phone != null && phone.length() == 10)
		{
			numberPart = new String[3];
			numberPart[0] = phone.substring(0,3);
			numberPart[1] = phone.substring(3,6);
			numberPart[2] = phone.substring(6,10);
		}

		return numberPart;
	}
	/**
	 * This method accepts as an argument, a string representing an e-mail address. 
	 * It will "scrub" this address whereby making an attempt to ensure that only 
	 * valid characters are allowed. Currently the valid characters are letters,
	 * numbers, dashes, underscores, @ signs, and periods. All other
	 * characters are removed.
	 * 
	 * The scrubbed address is returned only if it contains exactly one @ sign and
	 * its domain contains a period; otherwise null is returned.
	 * 
	 * @param        email The raw e-mail address
	 * 
	 * @return			The "cleaned up" e-mail address, or null
	 */
	public static String scrubEmailAddress(String email)
	{
		return scrubEmailAddress(email, false, null);
	}
	public static String scrubEmailAddress(String email, boolean validateDomainSuffix, ServletContext servletContext)
	{
		String emailAddr = null;

		if(email == null)
		{
			return null;
		}

		// First trim the e-mail address
		email = email.trim();

		StringBuffer wrk = new StringBuffer("");

		char[] buf = email.toCharArray();

		for(char ch: buf)
		{
			// Check if this character is valid
			if((Character.isLetterOrDigit(ch)) ||
			 ch == '@' || ch == '-' || ch == '_' || ch == '.')
			{
				wrk.append(ch);
			}
		}

		email = wrk.toString();

		// Delimiters are returned as tokens, so exactly 3 tokens means one '@' with text on both
		// sides. "a@b" passes, but "a@", "@b" and "a@@b" do not.
		StringTokenizer toker = new StringTokenizer(email, "@", true);
		int cnt = toker.countTokens();

		if(cnt == 3)
		{
			toker.nextToken(); // This should be the first part of the e-mail address
			toker.nextToken(); // This should be the '@' sign
			String domain = toker.nextToken(); // This should be the domain of the e-mail address

			toker = new StringTokenizer(domain, ".", true);
			// "y.z" splits into y, '.', z (3 tokens) and passes. "y." gives only 2 tokens and is
			// rejected.
			cnt = toker.countTokens();

			if (cnt > 2)
			{
				if(validateDomainSuffix)
				{
					// Walk the e-mail's domain to extract the highest level domain suffix
					// This is a component of the e-mail address delimited by a period
					String domainSuffix = null;
					// The suffix checked is the last token, for example "z" for "y.z".
					while(toker.hasMoreTokens())
						domainSuffix = toker.nextToken();

					if(DiceUtilToolBox.validateDomainSuffix(domainSuffix, servletContext))
					{
						emailAddr = email;
					}
				}
				else
				{
					emailAddr = email;
				}
			}
		}

		return emailAddr;
	}


	/**
	 * This method will remove bad and invalid characters from the incoming string.
	 * Letters and digits are always kept; the other characters kept depend on the
	 * character group passed in as argument 2 (PARAGRAPH or NAME). For any other
	 * group the text is returned unchanged.
	 * 
	 * The valid characters are added to the string buffer object and it is
	 * this object that is converted to a string and returned to the caller.
	 * 
	 * @param        text The string that should be "scrubbed" of invalid characters
	 * @param      goodCharGrp The character group used to select the valid characters
	 * 
	 * @return			The "cleaned up" string
	 */
	public static String scrubText(String text, int goodCharGrp)
	{
		// Create the queue
		StringBuffer queue = new StringBuffer();

		String charList;

		// PARAGRAPH keeps neither '.' nor ',' because neither is in its list. Letters and digits
		// are tested with Unicode rules, so accented letters are kept.
		switch(goodCharGrp)
		{
			case PARAGRAPH: // A string used in building paragraph text
				charList = " !@#$%^*&()-_+={}[]\\|:;\"'?/<>"; // A short string of valid characters
				break;

			case NAME: // A string used in building a name
				charList = " _()+"; // A short string of valid characters
				break;

			default:
				// An unknown group returns the text without any filtering.
				return text;
		}
 
		// Walk the string and place valid characters onto the queue
		int limit = text.length();

		for(int i=0; i< limit; i++)
		{
			char ch = text.charAt(i);

			// Look for letters and numbers
			if(Character.isLetterOrDigit(ch))
			{
				queue.append(ch);
			}
			// Look for these characters
			else if(charList.indexOf(ch) > -1)
			{
				queue.append(ch);
			}
		}

		return queue.toString();
	}

	/**
	 * Removes every character that is not a tab, a space or a printable ASCII character.
	 */
	public static String scrubText(String wrkString)
	{
		StringBuffer newText = new StringBuffer("");

		for (int j=0 ; j < wrkString.length() ; j++ )
		{
			if (valid(wrkString.charAt(j)) )
			{
				newText.append(wrkString.charAt(j));
			}
		}
		return (newText.toString());
	}



	protected static boolean valid(char c)
	{
		int asc = (int)c;
		// if its " " or TAB
		if (asc == 9 || asc == 32)
		{
			return true;
		}
		// if its ASCII but no character
		if (asc < MIN_ASCII || asc > MAX_ASCII)
		{
			return false;
		}
		return true;
	}


	/**
	 * This method accepts as an argument, a string to be normalized and examined for
	 * inclusion in the listOfCitiesToFix Hashtable.
	 */
	public static String normalize(String text)
	{
		StringBuffer buf = new StringBuffer();
		boolean previousCharSpace = true;
		
		if(text == null)
		{
			return "";
		}

		char[] c = text.toLowerCase().toCharArray();

		for(int i=0; i< c.length; i++)
		{
			// The first character and every character after whitespace are upper-cased, and the
			// rest are lower-cased. For example, "st. louis" becomes "St. Louis" and maps to
			// "Saint Louis".
			if(previousCharSpace)
			{
				buf.append(Character.toUpperCase(c[i]));
			}
			else
			{
				buf.append(c[i]);
			}

			previousCharSpace = Character.isWhitespace(c[i]);
		}

		// Now look for the string in the list to be fixed
		for(int i=0; i< listOfCitiesToFix.size(); i++)
		{
			if(listOfCitiesToFix.containsKey(buf.toString()))
			{
				// At most one replacement is applied, and the mapped value is not looked up again.
				buf = new StringBuffer((String)listOfCitiesToFix.get(buf.toString()));
				break;
			}
		}

		return buf.toString();
	}

	/**
	 * This method accepts as an argument, a string to be normalized and examined for
	 * inclusion in the listOfAbbreviationsToFix Hashtable.
	 */
	public static ArrayList<String> normalizeAbbreviations(String text)
	{
		StringBuffer buf = new StringBuffer();
		ArrayList<String> variants = new ArrayList<String>();
		boolean previousCharSpace = true;
		
		if(text == null)
		{
			variants.add("");
			return variants;
		}

		char[] c = text.toLowerCase().toCharArray();

		for(int i=0; i< c.length; i++)
		{
			if(previousCharSpace)
			{
				buf.append(Character.toUpperCase(c[i]));
			}
			else
			{
				buf.append(c[i]);
			}

			previousCharSpace = Character.isWhitespace(c[i]);
		}

		// Now look for the string in the list to be fixed
		Enumeration e = listOfAbbreviationsToFix.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			ArrayList value = (ArrayList)listOfAbbreviationsToFix.get(key);
			if (buf.toString().contains(key))
			{
				for(int i=0; i< value.size(); i++)
				{
					// String.replace changes every occurrence of the key. For example, "Saint
					// Louis" yields "St. Louis" and "St Louis".
					StringBuffer tmpBuf = new StringBuffer(buf.toString().replace(key, (String)value.get(i)));
					variants.add(tmpBuf.toString());
				}
			}
		}

		return variants;
	}
	
	/**
	 * This method replaces every non-ASCII (and zero) byte of the UTF-8 encoded text
	 * with a space. It should be used only on those pieces of submitted written work
	 * the user will be viewing in text form.
	 */
	public static String stripNonAscii (String text) 
	{
		StringBuffer resumeTextSanitized = new StringBuffer();
		try
		{
			// A null text or an encoding failure lands in the catch, and "" is returned.
			byte[] rtext1 = text.getBytes(CHAR_ENCODING);
			byte[]rtext2 = new byte[rtext1.length];
			int q=0;
			for (int i = 0; i < rtext1.length; i++) 
			{
				// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative
				// and becomes a space. For example, "é" (2 bytes) turns into two spaces.
				if ((rtext1[i] > 0 && rtext1[i] <= 127)) 
				{
					rtext2[q++] = rtext1[i];
				} 
				else 
				{
					rtext2[q++] = 32;
				}
			}
			resumeTextSanitized.append(new String(rtext2,0,q,CHAR_ENCODING));
		}
		catch (Exception e)
		{
			// Drop through to final return statement
		}
		return resumeTextSanitized.toString();
	}

	public static String stripAllHTMLTagsOut (String text)
	{
		StringBuffer textBuf = new StringBuffer();

		DiceProfile.sanitizeText(text, textBuf);


		String hold = textBuf.toString();

		try 
		{
			HTML2Text converter = new HTML2Text();

			hold = converter.convert(hold);

		} 
		catch (Exception e) 
		{
			// A conversion failure discards the text entirely rather than returning the sanitized
			// form.
			hold = "";
		}

		return hold;
	}

}
