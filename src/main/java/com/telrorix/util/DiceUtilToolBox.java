package com.telrorix.util;

import com.telrorix.provider.Group;
import com.telrorix.seeker.DiceProfile;
import com.telrorix.seeker.wizard.dataHolder.Profile;
import com.telrorix.util.docsvc.DocumentServiceClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.gjt.MD5;
import org.jdom.Document;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * A static helper class: every member is static, and most methods log or swallow errors and return
 * a fallback value instead of throwing.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes", "deprecation" })
public class DiceUtilToolBox {
	private static Logger logger = initializeLogger();

	public static Logger initializeLogger() {
		Logger logger = Logger.getLogger("library");
		logger.info("logger initialized!");
		return logger;
	}

	public static Logger initializeLogger(String name) {
		// The name is ignored, so every caller shares the "library" logger.
		return initializeLogger();
	}

	/**
	 * Get the current time in a suitable format for logging
	 */
	public static String whatTimeIsIt() {
		String msg;

		try {
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, hence +1. Only minutes and seconds are padded, so 9:05:07
			// shows as "9:05:07".
			int month = now.get(Calendar.MONTH) + 1;
			int day = now.get(Calendar.DAY_OF_MONTH);
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int min = now.get(Calendar.MINUTE);
			int sec = now.get(Calendar.SECOND);

			String minStr;
			String secStr;
			try {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumIntegerDigits(2);
				nf.setMinimumIntegerDigits(2);
				minStr = nf.format(min);
				secStr = nf.format(sec);
			} catch (Exception x) {
				minStr = "00";
				secStr = "00";
			}

			msg = month + "/" + day + "/" + year + " " + hour + ":" + minStr + ":" + secStr;

		} catch (Exception x) {
			msg = "01/01/1970 00:00:00";
		}

		return msg;
	}

	/**
	 * Retrieve a cookie value.
	 */
	public static String getCookieValue(HttpServletRequest request, String cookieName) {
		// The jar space
		Cookie[] cookieJar = request.getCookies();

		try {
			// Step through each cookie
			int limit = cookieJar.length;
			// Match ignores case and the value is returned untrimmed. A request with no cookies
			// throws inside the try and gives null.
			for (int i = 0; i < limit; i++)
				if (cookieJar[i].getName().compareToIgnoreCase(cookieName) == 0) {
					// Found it!
					return cookieJar[i].getValue();
				}

			// Didn't find such a cookie
			return null;
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Retrieve a gemini cookie value, trimmed.
	 */
	public static String getGeminiCookieValue(HttpServletRequest request, String cookieName) {

		String cookieValue = null;
		logger.debug("getGeminiCookieValue called!(" + logger.hashCode() + ")");

		try {
			Cookie cookieJar[] = request.getCookies();
			if (cookieJar != null) {
				for (Cookie cookie : cookieJar) {
					// Exact-case match and a trimmed value, unlike getCookieValue. A cookie with a
					// null value throws on trim and gives null.
					if (cookie.getName().equals(cookieName)) {
						cookieValue = cookie.getValue();
						cookieValue = cookieValue.trim();
						return cookieValue;
					}
				}
			}

			return cookieValue;
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Retrieve a gemini cookie value, trimmed.
	 */
	public static String getGeminiCookieValue(Cookie[] cookieJar, String cookieName) {

		String cookieValue = null;

		try {
			if (cookieJar != null) {
				for (Cookie cookie : cookieJar) {
					if (cookie.getName().equals(cookieName)) {
						cookieValue = cookie.getValue();
						cookieValue = cookieValue.trim();
						return cookieValue;
					}
				}
			}

			return cookieValue;
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Set a gemini session cookie value. Call anytime before out.flush() in the resource handler to ensure that the
	 * fresh cookie gets sent.
	 */
	public static void setGeminiCookieValue(HttpServletResponse response, String cookieDomain, String cookieName,
			String newValue) {
		try {
			Cookie newCookie = new Cookie(cookieName, newValue);
			newCookie.setDomain(cookieDomain);
			newCookie.setPath("/");
			// -1 makes a session cookie, which the browser drops when it closes.
			newCookie.setMaxAge(-1);
			response.addCookie(newCookie);
		} catch (Exception x) {
		}
	}

	public static void setGeminiPersistentCookieValue(HttpServletResponse response, String cookieDomain,
			String cookieName, String newValue) {

		// 31536000 seconds is one 365-day year, so the default is 94608000 seconds, three years.
		setGeminiPersistentCookieValue(response, cookieDomain, cookieName, newValue, 31536000 * 3);

	}

	public static void setGeminiPersistentCookieValue(HttpServletResponse response, String cookieDomain,
			String cookieName, String newValue, int cookieAge) {
		try {
			Cookie newCookie = new Cookie(cookieName, newValue);
			newCookie.setDomain(cookieDomain);
			newCookie.setPath("/");
			newCookie.setMaxAge(cookieAge);
			response.addCookie(newCookie);
		} catch (Exception x) {
		}
	}

	/**
	 * Remove a cookie value
	 */
	public static void removeCookie(HttpServletResponse response, String cookieDomain, String cookieName) {
		try {
			Cookie newCookie = new Cookie(cookieName, "");
			newCookie.setDomain(cookieDomain);
			newCookie.setPath("/");
			// Max-Age 0 deletes the cookie. Domain and path must match the ones it was set with,
			// or the browser keeps the original.
			newCookie.setMaxAge(0);
			response.addCookie(newCookie);
		} catch (Exception x) {
		}
	}

	/**
	 * Remove a cookie value
	 */
	public static void removeCookie(HttpServletResponse response, String cookieName) {
		try {
			// No domain is set, so this only removes a cookie set without one on path "/".
			Cookie newCookie = new Cookie(cookieName, "");
			newCookie.setPath("/");
			newCookie.setMaxAge(0);
			response.addCookie(newCookie);
		} catch (Exception x) {
		}
	}

	/**
	 * Generate a visit cookie value
	 */
	public static String generateVisitCookieValue() {

		// Will be an MD5 hash representing the time, and another numbers
		Random random = new Random();
		int min = 100000;
		int max = 899999;
		// nextInt(799999) gives 0..799998, so each value is 100000..899998 and always six digits.
		// The two are joined without a separator into 12 digits after the timestamp.
		int firstRandom = min + random.nextInt(max - min);
		int secondRandom = min + random.nextInt(max - min);
		long now = Calendar.getInstance().getTimeInMillis();

		String data = now + ":" + firstRandom + secondRandom;

		MD5 hash = new MD5(data);
		return hash.asHex();
	}

	/**
	 * Reconstruct the query string. Can be used as a redirect URL (with host and path prepended).
	 */
	public static String getQueryString(HttpServletRequest request) {

		// "a=1&b=2" becomes "?a=1&b=2". No query gives "", so the result can be appended to a path
		// unconditionally.
		String queryString = request.getQueryString();
		if (queryString == null)
			queryString = "";
		else
			queryString = "?" + queryString;

		return queryString;
	}

	public static String getTempFileName() {
		return getTempFileName(true);
	}

	public static String getTempFileName(boolean withDirectory) {

		// Long timestamp gets the variance
		Random r = new Random();
		// Seeds from the clock mixed with a draw from the default-seeded generator, then appends
		// the clock again, so two calls in the same millisecond still differ.
		r.setSeed(System.currentTimeMillis() ^ r.nextLong());
		Long l1 = System.currentTimeMillis();
		Long l2 = r.nextLong();
		String wrk = l1.toString() + l2.toString();

		MD5 hash = new MD5(wrk);
		if (withDirectory)
			return "/usr/local/tmp/" + hash.asHex();
		else
			return hash.asHex();
	}

	public static String getMD5FileName(int seekerId, String profileName) {
		// The name is trimmed before hashing, so 42 with " Main " hashes "42~Main" and matches 42
		// with "Main". A null name throws.
		String wrk = seekerId + "~" + profileName.trim();

		MD5 hash = new MD5(wrk);
		return hash.asHex();
	}

	public static String regExpMunge(String str, String pattern, String replacement) {
		String wrk;

		try {
			RE re = new RE(pattern);
			wrk = re.subst(str, replacement);
		} catch (Exception e) {
			// A pattern that fails to compile, or a null input, returns the input unchanged.
			wrk = str;
		}

		return wrk;
	}

	public static String regExpMungeIgnoreCase(String str, String pattern, String replacement) {
		String wrk;

		try {

			// \Q..\E makes the pattern literal, but the replacement is still parsed, so "$" or "\"
			// in it must be escaped.
			Pattern p = Pattern.compile("\\Q" + pattern + "\\E", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(str);
			wrk = m.replaceAll(replacement);
		} catch (Exception e) {
			wrk = str;
		}

		return wrk;
	}

	/*
	 * Pasted text (e.g. from Microsoft Word) may contain non-ASCII characters. Each UTF-8 0xC2 lead byte is turned into
	 * '*' and every other non-ASCII byte is dropped.
	 */

	public static String scrubText(String str) {
		try {

			byte[] buf1 = str.getBytes("utf-8");
			byte[] buf2 = new byte[buf1.length];

			int j = 0;
			for (int i = 0; i < buf1.length; i++) {

				// Bytes are signed, so every non-ASCII UTF-8 byte is negative and only bytes
				// 1..127 are kept. A non-breaking space (C2 A0) becomes "*", "é" (C3 A9)
				// disappears, and NUL bytes are dropped too.
				if (buf1[i] == (byte) 194) {
					buf2[j++] = (byte) '*';
				} else if (buf1[i] > 0) {
					buf2[j++] = buf1[i];
				}
			}

			str = new String(buf2, 0, j, "utf-8");

		} catch (Exception x) {
			str = "";
		}

		return str;
	}

	/**
	 * Harvests a form field and stores it in the session
	 */
	public static String harvestFormField(HttpServletRequest request, HttpSession session, String fieldName) {
		StringBuffer fieldValue = new StringBuffer();
		harvestFormField(request, session, fieldName, "", fieldValue, new StringBuffer(), false);
		return fieldValue.toString();
	}

	public static String harvestFormField(HttpServletRequest request, HttpSession session, String fieldName,
			String fieldDesc, StringBuffer errMsg, boolean required) {
		StringBuffer fieldValue = new StringBuffer();
		harvestFormField(request, session, fieldName, fieldDesc, fieldValue, errMsg, required);
		return fieldValue.toString();
	}

	public static boolean harvestFormField(HttpServletRequest request, HttpSession session, String fieldName,
			String fieldDesc, String fieldValue, StringBuffer errMsg, boolean required) {
		// The value goes into a fresh buffer, so the caller only gets the pass or fail result.
		return harvestFormField(request, session, fieldName, fieldDesc, new StringBuffer(fieldValue), errMsg, required);
	}

	public static boolean harvestFormField(HttpServletRequest request, HttpSession session, String fieldName,
			String fieldDesc, StringBuffer fieldValue, StringBuffer errMsg, boolean required) {
		boolean rv;

		// The trimmed value, "" for a missing parameter, is stored in the session under the field
		// name even when not required.
		String wrk = getFormField(request, fieldName);
		fieldValue.append(wrk);
		session.setAttribute(fieldName, wrk);
		if (required) {
			if (wrk.length() == 0) {
				// Required but empty
				rv = false;
				// Descriptions of missing required fields collect comma-separated, ready for one
				// message.
				if (errMsg.length() == 0)
					errMsg.append(fieldDesc);
				else {
					errMsg.append(", ");
					errMsg.append(fieldDesc);
				}
			} else
				// Required and not empty
				rv = true;
		} else
			// Not required
			rv = true;

		return rv;
	}

	public static String getFormField(HttpServletRequest request, String fieldName) {
		String wrk = request.getParameter(fieldName);
		return massageFormField(wrk);
	}

	protected static StringBuffer getFormData(HttpServletRequest req, String formName) {
		String wrk = req.getParameter(formName);
		StringBuffer wrkB = new StringBuffer();

		if (wrk == null) {
			// Not found -- write empty string
			wrk = "";
			return wrkB.append(wrk);
		} // End if ( wrk == null )

		return wrkB.append(wrk);
	}

	public static String[] getFormDataArray(HttpServletRequest request, String fieldName) {
		String[] wrkArray;
		wrkArray = request.getParameterValues(fieldName);
		if (wrkArray == null)
			return (new String[0]);
		else
			return wrkArray;

	}

	public static StringBuffer getFormDataArray(HttpServletRequest request, String fieldName, String delimiter) {
		String wrkArray[];
		wrkArray = request.getParameterValues(fieldName);
		StringBuffer wrkB = new StringBuffer(0);

		if (wrkArray != null) {
			int loopSize = wrkArray.length;
			for (int x = 0; x < loopSize; x++) {
				// The delimiter is skipped while the buffer is empty, so leading empty values
				// vanish: ["", "a"] gives "a", not ",a".
				if (wrkB.length() == 0)
					wrkB.append(wrkArray[x]);
				else {
					wrkB.append(delimiter);
					wrkB.append(wrkArray[x]);
				}
			}
		}

		return wrkB;

	}

	public static String massageFormField(String stuff) {
		if (stuff == null) {
			stuff = "";
		} else
			stuff = stuff.trim();

		return stuff;

	}

	public static StringBuffer appendFieldToMessage(StringBuffer message, String messagePart) {
		// Returns a new buffer and leaves the caller's unchanged, so the result must be kept.
		StringBuffer newMessage = new StringBuffer(message);
		if (newMessage.length() == 0) {
			newMessage.append(messagePart);
		} else {
			newMessage.append(", ");
			newMessage.append(messagePart);
		}
		return newMessage;
	}

	public static StringBuffer appendLineToMessage(StringBuffer message, String messagePart) {
		StringBuffer newMessage = new StringBuffer(message);
		if (newMessage.length() == 0)
			newMessage.append(messagePart);
		else {
			newMessage.append("<br>");
			newMessage.append(messagePart);
		}
		return newMessage;
	}

	/*
	 * Retrieve company logos for display at the intro page if there are any
	 */

	public static boolean fetchProviderImages(Connection conn, String diceID, StringBuffer topImage,
			StringBuffer bottomImage) {

		boolean isGemini = false;

		// Prep the provider name for DB use
		// Remove all whitespace
		// Ensure that the name is lowercase
		// Pad with spaces to the column width
		RE re = null;
		try {
			re = new RE("\\s+");
		} catch (Exception x) {
		} // End try/catch
		if (re != null) {
			diceID = re.subst(diceID, "");
		} // End if (re != null)
		diceID = diceID.toLowerCase();
		String sql = "select LARGE_LOGO_URL from network_company, pst_grp where lower(pst_grp_name) = ? and pst_grp.pst_grp_id = network_company.dtn_grp_id";

		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			// The name is stripped of whitespace, lower-cased and padded to 50, so it matches the
			// padded column value exactly.
			stmt.setString(1, spacePad(diceID, 50));
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				String wrk = null;
				if (wrk == null)
					// Put in a transparent gif
					bottomImage.append("/assets/images/spacer.gif");
				else {
					// Custom image
					wrk = wrk.trim();
					bottomImage.append(wrk);
				} // End if

				// The top image
				wrk = rset.getString(1);
				if (wrk == null)
					// Put in a transparent gif
					topImage.append("/assets/images/spacer.gif");
				else {
					// Custom image
					wrk = wrk.trim();
					// The top image is stored as a bare file name and served from the employer
					// logo directory. With no row, nothing is appended and the result is false.
					topImage.append("/external/images/empLogos/" + wrk);
				} // End if (wrk == null)

				isGemini = true;

			} // End if ( rset.next() )
			rset.close();
			stmt.close();
		} catch (Exception x) {
			logger.error(x, x);
		} // End try catch

		return isGemini;

	}

	public static String fetchEmployerDirectoryURL(Connection conn, String diceID) {

		String empdirURL = null;
		try {

			int grpID = Group.getGroupIdFromName(conn, diceID);

			// Null comes back when the group lookup throws.
			empdirURL = (new StringBuilder("/daf/servlet/DAFctrl?op=2007&gid=")).append(grpID).toString();

		} catch (Exception x) {
			logger.error(x, x);
		}

		return empdirURL;
	}

	public static String fetchRecruiterDirectoryURL(int pid) {

		return "/daf/servlet/DAFctrl?op=2010&pid=" + pid;
	}

	public static String translateHighlightTags(String x, String hlBegin, String hlEnd, boolean highlight) {
		if (highlight) {
			// Order matters. The forms that swallow adjacent whitespace run first, so
			// "highlightBegin  foo highlightEnd" becomes hlBegin+"foo"+hlEnd. The bare forms then
			// catch markers without spaces.
			x = regExpMunge(x, "highlightBegin\\s+", hlBegin);
			x = regExpMunge(x, "\\s+highlightEnd", hlEnd);
			x = regExpMunge(x, "highlightBegin", hlBegin);
			x = regExpMunge(x, "highlightEnd", hlEnd);
		} else {
			// Spaced forms are removed before the one-sided forms so a marker's surrounding spaces
			// go with it.
			x = regExpMunge(x, " highlightBegin ", "");
			x = regExpMunge(x, "highlightBegin ", "");
			x = regExpMunge(x, " highlightEnd ", "");
			x = regExpMunge(x, " highlightEnd", "");
		}

		return x;
	}

	public static ArrayList getYearList(int startYear) {

		ArrayList<Integer> yearList = new ArrayList<Integer>();
		Calendar calendar = new GregorianCalendar();
		int endYear = calendar.get(Calendar.YEAR);

		try {
			for (int i = startYear; i <= endYear; i++)
				yearList.add(i);
		} catch (Exception e) {
			// The range includes both ends. A start after the current year gives an empty list.
			yearList = null;
		}

		return yearList;
	}

	public static Hashtable<String, String> retrieveDomainSuffixes(Connection commonConn) {
		Hashtable<String, String> domainSuffixHash = new Hashtable<String, String>();

		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {

			String sql = "select DOMAIN_SUFFIX_TEXT, DOMAIN_SUFFIX_DESC from DOMAIN_SUFFIX";
			stmt = commonConn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// Values are trimmed and a repeated suffix keeps the last row. Any failure returns
				// null rather than a partial table.
				domainSuffixHash.put(rset.getString(1).trim(), rset.getString(2).trim());
			}
			return domainSuffixHash;
		} catch (Exception x) {
			System.out.println("** There was a problem initializing the domain suffix table!");
			logger.error(x, x);
			return null;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception x) {
			}

			try {
				if (rset != null)
					rset.close();
			} catch (Exception x) {
			}
		}

	}

	// Fills the caller's table in place. On an error the table is left partly filled and the error
	// is only logged.
	public static void retrieveLocationAjaxInfo(Connection commonConn,
			Hashtable<String, ArrayList<String>> locationHash) {

		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {

			String sql = "select distinct CITY, STATE_CODE"
					+ " from POSTAL_CODES where CITY_TYPE = 'D' order by CITY, STATE_CODE";
			stmt = commonConn.prepareStatement(sql);
			// A large fetch size cuts round trips for these full-table scans.
			stmt.setFetchSize(10000);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String cityState = rset.getString(1).trim() + " " + rset.getString(2).trim();
				int length = cityState.length();
				// Keys are upper-cased prefixes from length 3 up to length minus one, so the full
				// string is never its own key. "Troy NY" yields "TRO", "TROY", "TROY " and "TROY
				// N". A string of three characters or fewer adds no key.
				for (int i = 2; i < length; i++) {
					if (locationHash.get(cityState.substring(0, i + 1).toUpperCase()) != null) {
						ArrayList<String> locations = locationHash.get(cityState.substring(0, i + 1).toUpperCase());
						locations.add(cityState);
					} else {
						ArrayList<String> locations = new ArrayList<String>(0);
						locations.add(cityState);
						locationHash.put(cityState.substring(0, i + 1).toUpperCase(), locations);
					}
				}
			}

			sql = "select distinct CITY_NAME, PROVINCE_ABBR" + " from CANADIAN_CITY ORDER BY CITY_NAME, PROVINCE_ABBR";
			stmt = commonConn.prepareStatement(sql);
			stmt.setFetchSize(10000);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String cityProvince = rset.getString(1).trim() + " " + rset.getString(2).trim();
				int length = cityProvince.length();
				for (int i = 2; i < length; i++) {
					if (locationHash.get(cityProvince.substring(0, i + 1).toUpperCase()) != null) {
						ArrayList<String> locations = locationHash.get(cityProvince.substring(0, i + 1).toUpperCase());
						locations.add(cityProvince);
					} else {
						ArrayList<String> locations = new ArrayList<String>(0);
						locations.add(cityProvince);
						locationHash.put(cityProvince.substring(0, i + 1).toUpperCase(), locations);
					}
				}
			}

			// Sorting runs before the zip pass. City lists end up alphabetical, while zip lists
			// keep the query's ascending order. Lists already in the caller's table before this
			// call are appended to and sorted as well.
			ArrayList<String> locationArrayList = new ArrayList<String>(locationHash.keySet());
			for (String location : locationArrayList) {
				Collections.sort(locationHash.get(location));
			}

			sql = "select distinct ZIP_CODE from POSTAL_CODES where ZIP_CODE_TYPE = 'S' order by ZIP_CODE";
			stmt = commonConn.prepareStatement(sql);
			stmt.setFetchSize(10000);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String zip = rset.getString(1).trim();
				int length = zip.length();
				for (int i = 2; i < length; i++) {
					if (locationHash.get(zip.substring(0, i + 1).toUpperCase()) != null) {
						ArrayList<String> locations = locationHash.get(zip.substring(0, i + 1).toUpperCase());
						locations.add(zip);
					} else {
						ArrayList<String> locations = new ArrayList<String>(0);
						locations.add(zip);
						locationHash.put(zip.substring(0, i + 1).toUpperCase(), locations);
					}
				}
			}

		} catch (Exception x) {
			System.out.println("** There was a problem initializing the ajax location table!");
			logger.error(x, x);
		} finally {
			try {
				stmt.close();
			} catch (Exception x) {
			}

			try {
				rset.close();
			} catch (Exception x) {
			}
		}
	}

	public static boolean validateEmailAddresses(String email) {
		return validateEmailAddresses(email, false, null);
	}

	/*
	 * Validate a list of comma-separated email addresses. No more than 5 email addresses are accepted. If
	 * validateDomainSuffix is true, we will check to confirm the domain suffix - com, edu, nz, etc...
	 */
	public static boolean validateEmailAddresses(String email, boolean validateDomainSuffix, ServletContext sc) {
		String toAddr[] = new String[6];

		email = email.trim();
		email = regExpMunge(email, ";", ",");

		if (email.length() == 0)
			return false;

		// Do validation
		StringTokenizer st = new StringTokenizer(email, ",");
		for (int i = 0; st.hasMoreTokens() && i < 5; i++) {
			toAddr[i] = st.nextToken();
			toAddr[i] = toAddr[i].trim();
			if (!validateEmailAddress(toAddr[i], validateDomainSuffix, sc))
				return false;

		}
		// A sixth address makes the whole list invalid.
		if (st.hasMoreTokens())
			return false;

		// Create a fresh handle to the email address, instead of the passed handle
		email = toAddr[0];

		for (int i = 1; i < 5; i++) {
			if (toAddr[i] != null)
				email = email + ", " + toAddr[i];
		}

		return true;
	}

	public static boolean validateEmailAddress(String email) {
		return validateEmailAddress(email, false, null);
	}

	public static boolean validateEmailAddress(String email, boolean validateDomainSuffix, ServletContext sc) {

		if (email == null)
			return false;

		int count = 0;
		for (int i = 0; i < email.length(); i++)
			if (String.valueOf(email.charAt(i)).equals("@"))
				count++;

		StringTokenizer st = new StringTokenizer(email, "@");
		// Exactly one "@" with text on both sides: "@b.c" and "a@" give one token and fail.
		if (!(st.countTokens() == 2 && count == 1)) {
			return false;
		}

		String domainPart = st.nextToken();
		domainPart = st.nextToken();

		st = new StringTokenizer(domainPart, ".");

		// The domain needs at least two non-empty dot-separated parts. Empty parts are skipped, so
		// "a@b..c" passes. The suffix checked is the last part.
		if (st.countTokens() < 2) {
			return false;
		}

		else {
			if (validateDomainSuffix) {
				String domainSuffix = null;
				while (st.hasMoreTokens())
					domainSuffix = st.nextToken();
				return validateDomainSuffix(domainSuffix, sc);
			}
		}

		// Looks OK to me
		return true;
	}

	public static boolean validateDomainSuffix(String domainSuffix, ServletContext sc) {
		Hashtable<String, String> domainSuffixHash = (Hashtable<String, String>) sc
				.getAttribute("com.telrorix.domainSuffixArray");
		// The lookup key is lower-cased, so the table under this context attribute must hold
		// lower-case keys. A missing attribute throws here.
		return domainSuffixHash.containsKey(domainSuffix.toLowerCase());
	}

	/*
	 * Read into a string a given text-based LOB (character large object) and return it as a string. If it's too big to
	 * hold in memory, this method is obviously going to crash.
	 */
	public static String readClob(Clob clob) {
		StringBuffer buf;
		String wrk;

		try {
			buf = new StringBuffer();
			BufferedReader r = new BufferedReader(clob.getCharacterStream());
			// readLine drops line endings, so "\r\n" becomes "\n" and a trailing newline is lost.
			// The separator is added only once the buffer holds text, so leading empty lines
			// produce nothing.
			while ((wrk = r.readLine()) != null) {
				if (buf.length() > 0)
					buf.append("\n");
				buf.append(wrk);
			}

			r.close();

		} catch (Exception x) {
			buf = new StringBuffer();
			x.printStackTrace();
		}

		return buf.toString();

	}

	/**
	 * Given a document key of the form NET@key, extract the base file name and return it. For example, given 'NET@/a/big
	 * dice/dir/filey.doc', return 'filey.doc'
	 */
	public static String getBaseNameFromDocKey(String dockey) {
		StringTokenizer st;
		String fileName = null;

		// Exactly one "@" with text on both sides is required, otherwise null. A key ending in "/"
		// yields its last non-empty segment.
		st = new StringTokenizer(dockey, "@");
		if (st.countTokens() == 2) {
			st.nextToken();
			fileName = st.nextToken();
			st = new StringTokenizer(fileName, "/");
			while (st.hasMoreTokens())
				fileName = st.nextToken();
		}

		return fileName;
	}

	/**
	 * Format a date in a suitable format for JSPs
	 */
	public static String formatDate(Date x) {
		String formatedDate;
		Calendar cal = Calendar.getInstance();
		// setTime runs outside the try, so a null date throws instead of giving "unknown".
		cal.setTime(x);

		try {
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Calendar.MONTH is 0-based and indexes monthName directly, giving e.g. "March 7,
			// 2024".
			formatedDate = monthName[month] + " " + day + ", " + year;

		} catch (Exception ex) {
			formatedDate = "unknown";
		}

		return formatedDate;
	}

	/**
	 * Format a date in a suitable format for JSPs
	 */
	public static String formatDate(Calendar c) {
		String msg;

		if (c == null)
			msg = "";
		else {
			try {
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based, hence +1. Month and day are padded to two digits.
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);

				String monthStr;
				String dayStr;

				try {
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumIntegerDigits(2);
					nf.setMinimumIntegerDigits(2);
					monthStr = nf.format(month);
					dayStr = nf.format(day);
				} catch (Exception x) {
					monthStr = "01";
					dayStr = "01";
				}

				msg = monthStr + "/" + dayStr + "/" + year;

			} catch (Exception x) {

				msg = "unknown";
			}
		}

		return msg;
	}

	public static String formatDate(Date date, String simpleDateFormatValue) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateFormatValue);
		return dateFormat.format(date);
	}

	/**
	 * Format a date and time in a suitable format for JSPs
	 */
	public static String formatDateAndTime(Calendar c) {
		String formattedDateTime;

		if (c == null)
			formattedDateTime = "";
		else {
			try {
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);

				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumIntegerDigits(2);
				nf.setMinimumIntegerDigits(2);
				// Every part except the year is padded to two digits on a 24-hour clock.
				formattedDateTime = nf.format(month) + "/" + nf.format(day) + "/" + year + " " + nf.format(hour) + ":"
						+ nf.format(minute) + ":" + nf.format(second);

			} catch (Exception x) {
				formattedDateTime = "unknown";
			}
		}

		return formattedDateTime;
	}

	public static final String monthName[] = { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };

	public static String formatCanadianPostalCode(String postalCode) {

		postalCode = postalCode.toUpperCase();

		// Only an unspaced six-character code gets a space: "k1a0b1" becomes "K1A 0B1". Other
		// input is upper-cased and returned as is.
		if (postalCode.length() == 6 && !postalCode.contains(" "))
			postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3, 6);
		return postalCode;

	}

	public static String getRealState(String state) {

		// Right now this only deals with the canadian codes
		if (state.equals("C1"))
			return "CA";
		else if (state.trim().equals("C2"))
			return "CA";
		else
			return state;
	}

	// Null handling modes for spacePad
	public final static int SPACE_PAD_IGNORE_NULL = 1;
	public final static int SPACE_PAD_HANDLE_NULL = 2;
	public final static int SPACE_PAD_RETURN_NULL = 3;

	/**
	 * A handy method to pad a string with spaces
	 */
	public static String spacePad(String x, int length) {
		return spacePad(x, length, SPACE_PAD_IGNORE_NULL);
	}

	/**
	 * A handy method to pad a string with spaces
	 */
	public static String spacePad(String x, int length, int nullHandling) {

		// RETURN_NULL gives null for blank strings as well as null. HANDLE_NULL and IGNORE_NULL
		// both turn null into "". Any other mode with null throws.
		if (nullHandling == SPACE_PAD_RETURN_NULL && (x == null || x.trim().length() == 0)) {
			return null;
		}
		if (nullHandling == SPACE_PAD_HANDLE_NULL && x == null) {
			// Null gets translated to a blank
			x = "";
		}
		if (nullHandling == SPACE_PAD_IGNORE_NULL && x == null) {
			// Null may be upsetting to the buffer constructor
			x = "";
		}
		// Input is trimmed before padding and never truncated: ("ab", 5) gives "ab   ", and a
		// 60-character value stays 60.
		StringBuffer buf = new StringBuffer(x.trim());
		String space = " ";
		while (buf.length() < length)
			buf.append(space);
		return buf.toString();
	}

	/**
	 * URLEncoder
	 */
	public static String urlEncode(String s) {
		try {
			// UTF-8 is always supported, so "" here means the input was null or, when decoding,
			// malformed.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception x) {
			return "";
		}
	}

	/**
	 * urlDecoder
	 */
	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception x) {
			return "";
		}
	}

	/**
	 * Sends mail.
	 * 
	 * @param mailBody
	 *            the message to be mailed.
	 * @param mailSubject
	 *            subject of message.
	 * @param destAddr
	 *            destination address(es), comma separated.
	 * @param fromAddr
	 *            source address (will also be set in the "reply to" address).
	 */
	public static boolean sendSimpleMail(String mailHost, String mailBody, String mailSubject, String destAddr,
			String fromAddr, boolean usePersonalFromName) {

		// Set up a context....
		Properties props = new Properties();
		props.put("mail.smtp.host", mailHost);

		// Set up a mail session
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(false);

		// Set up submission for real

		try {

			// Create a message
			MimeMessage mesg = new MimeMessage(session);

			mesg.setFrom(new InternetAddress(fromAddr));

			InternetAddress[] replyToAddress = new InternetAddress[1];
			replyToAddress[0] = new InternetAddress(fromAddr);
			mesg.setReplyTo(replyToAddress);

			// Allow multiple destination addresses separated by a comma.
			// Addresses are added one at a time
			String[] destAddrs = destAddr.split(",");

			// Addresses are split on commas only. A semicolon-separated list is parsed as one
			// address.
			for (int i = 0; i < destAddrs.length; i++) {
				InternetAddress toAddress = new InternetAddress(destAddrs[i]);
				mesg.addRecipient(Message.RecipientType.TO, toAddress);
			}

			mesg.setSubject(mailSubject);
			mesg.setText(mailBody, "us-ascii");

			// Send the message
			Transport.send(mesg);

			return true;

		} catch (MessagingException ex) {
			logger.error(ex, ex);

			Exception ex1;
			if ((ex1 = ex.getNextException()) != null) {
				logger.error(ex1, ex1);
				return false;
			}

			return false;
		}
	}

	/**
	 * Sends mail through the MAIL_HOST of the servlet context. Unless SEND_ACTUAL_MAIL is set, the message goes to a
	 * test address instead of toAddr; likewise for bccAddr and SEND_ACTUAL_MAIL_BCC.
	 * 
	 * toAddr is a single recipient. ccAddr and bccAddr may hold several comma separated recipients and may be null or
	 * empty. replyToAddr may hold several recipients separated by comma or semicolon. strictParsing determines if strict
	 * validation should be made for ccAddr and bccAddr.
	 * 
	 * @return always <code>true</code>; errors are only logged
	 */
	public static boolean sendMail(ServletContext sc, String mailBody, String mailSubject, String toAddr,
			String ccAddr, String bccAddr, String replyToAddr, String fromAddr, boolean strictParsing,
			boolean HTMLFormat) {

		boolean sendActualEmail;
		// Check if we are going to send the email
		try {

			String sendActualEmailStr = sc.getInitParameter("SEND_ACTUAL_MAIL");
			if (sendActualEmailStr == null) {
				// Force it
				sendActualEmail = false;
			} else {
				Integer tmp = new Integer(sendActualEmailStr);
				sendActualEmail = tmp.intValue() > 0;
			}
		} catch (Exception x) {
			sendActualEmail = false;
		}

		boolean sendActualEmailBCC;
		// Check if we are going to send the email
		try {

			String sendActualEmailBCCStr = sc.getInitParameter("SEND_ACTUAL_MAIL_BCC");
			if (sendActualEmailBCCStr == null) {
				// Force it
				sendActualEmailBCC = false;
			} else {
				Integer tmp = new Integer(sendActualEmailBCCStr);
				sendActualEmailBCC = tmp.intValue() > 0;
			}
		} catch (Exception x) {
			sendActualEmailBCC = false;
		}

		// The recipient goes to a fixed test address unless SEND_ACTUAL_MAIL parses to a positive
		// integer. Missing or non-numeric values count as off.
		if (!sendActualEmail) {
			toAddr = "mailtest@company.example";
			logger.debug("Not sending mail!!!");
		}

		if (!sendActualEmailBCC) {
			// BCC is redirected only when one was given, so an empty BCC stays empty.
			if (bccAddr != null && bccAddr.trim().length() > 0) {
				bccAddr = "mailtest@company.example";
				logger.debug("Not sending mail BCC!!!");
			}
		}

		// Set up a context....
		Properties props = new Properties();
		props.put("mail.smtp.host", sc.getInitParameter("MAIL_HOST"));

		// Set up a mail session
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(false);

		try {

			// Create a message
			MimeMessage mesg = new MimeMessage(session);
			mesg.setFrom(new InternetAddress(fromAddr));

			InternetAddress toAddress = new InternetAddress(toAddr);
			mesg.addRecipient(MimeMessage.RecipientType.TO, toAddress);

			if (ccAddr != null && ccAddr.length() > 0) {
				mesg.addRecipients(MimeMessage.RecipientType.CC, InternetAddress.parse(ccAddr, strictParsing));
			}

			if (bccAddr != null && bccAddr.length() > 0) {
				mesg.addRecipients(MimeMessage.RecipientType.BCC, InternetAddress.parse(bccAddr, strictParsing));
			}

			InternetAddress replyToAddress[];
			// replyToAddr must not be null. Empty means reply to fromAddr. With commas or
			// semicolons, at most the first five addresses are used.
			if (replyToAddr.length() == 0) {
				replyToAddress = new InternetAddress[1];
				replyToAddress[0] = new InternetAddress(fromAddr);
			} else {
				if (replyToAddr.contains(",") || replyToAddr.contains(";")) {
					replyToAddr = replyToAddr.trim();
					replyToAddr = regExpMunge(replyToAddr, ";", ",");

					StringTokenizer st = new StringTokenizer(replyToAddr, ",");
					replyToAddress = new InternetAddress[Math.min(st.countTokens(), 5)];

					for (int i = 0; st.hasMoreTokens() && i < 5; i++) {
						replyToAddress[i] = new InternetAddress(st.nextToken().trim());
					}
				} else {
					replyToAddress = new InternetAddress[1];
					replyToAddress[0] = new InternetAddress(replyToAddr);
				}
			}
			mesg.setReplyTo(replyToAddress);

			InternetAddress fromAddress = new InternetAddress(fromAddr);
			mesg.setFrom(fromAddress);
			mesg.setSubject(mailSubject);
			mesg.setText(mailBody, "us-ascii");
			if (HTMLFormat) {
				// setHeader replaces the whole Content-Type that setText wrote, charset parameter
				// included.
				mesg.setHeader("Content-Type", "text/html");
			}

			// Send the message
			Transport.send(mesg);
		} catch (MessagingException e) {
			Exception mx = e;
			logger.error(mx, mx);
			while (mx instanceof MessagingException && (mx = ((MessagingException) mx).getNextException()) != null)
				logger.error(mx, mx);
		}

		// True even when sending failed. Only MessagingException is caught, so other runtime
		// errors reach the caller.
		return true;

	}

	/**
	 * Sends mail from a fixed apply-online sender address.
	 * 
	 * @param mailBody
	 *            the message to be mailed.
	 * @param mailSubject
	 *            subject of message.
	 * @param destAddr
	 *            destination address.
	 * @param fromAddr
	 *            displayed sender name and reply-to address.
	 * @param resumeURL
	 *            the resume document that was generated for this users application -- to be encoded into the message body
	 */
	public static boolean sendResumeMail(String mailHost, String mailBody, String mailSubject, String destAddr,
			String fromAddr, String resumeURL) {

		// We check if the in-coming text is in HTML format
		try {
			// Tags are lower-cased first so the plain indexOf checks below find them whatever case
			// the caller used.
			RE re = new RE("<HTML");
			re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			mailBody = re.subst(mailBody, "<html");
			re = new RE("<BODY");
			re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			mailBody = re.subst(mailBody, "<body");
			re = new RE("</HTML>");
			re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			mailBody = re.subst(mailBody, "</html>");
			re = new RE("</BODY>");
			re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			mailBody = re.subst(mailBody, "</body>");
		} catch (Exception e) {
			logger.error(e, e);
		}

		int htmlTagOffset = mailBody.indexOf("<html"), closeHtmlTagOffset = mailBody.indexOf("</html>"),
				bodyTagOffset = mailBody.indexOf("<body"), closeBodyTagOffset = mailBody.indexOf("</body>");

		boolean htmlContent = false;

		// The body is treated as HTML only when all four tags exist in the order html, body,
		// /body, /html. Otherwise the URL goes after a plain-text separator.
		if (htmlTagOffset >= 0 && closeHtmlTagOffset >= 0 && bodyTagOffset >= 0 && closeBodyTagOffset >= 0)
			if (htmlTagOffset < bodyTagOffset && bodyTagOffset < closeBodyTagOffset
					&& closeBodyTagOffset < closeHtmlTagOffset)
				htmlContent = true;
		// append URL to mailBody depending on if it's HTML or plain text

		StringBuffer buf = new StringBuffer(mailBody);
		if (htmlContent) {
			String extraStuff = "<br><hr><br>Click <a href=\"" + resumeURL + "\">here</a> to view resume.";
			// The offset was taken after the tags were lower-cased. That keeps lengths unchanged,
			// so the link lands just before "</body>".
			buf.insert(closeBodyTagOffset, extraStuff);
		} else {
			buf.append("\n----\n");
			buf.append(resumeURL);
		}
		mailBody = buf.toString();

		// Set up a context....
		Properties props = new Properties();
		props.put("mail.smtp.host", mailHost);

		// Set up a mail session
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(false);

		try {

			// Create a message
			MimeMessage mesg = new MimeMessage(session);

			try {
				// The sender address is fixed and fromAddr only supplies the display name. If that
				// name cannot be encoded, the bare address is used.
				mesg.setFrom(new InternetAddress("apply@company.example", fromAddr));
			} catch (Exception x) {
				mesg.setFrom(new InternetAddress("apply@company.example"));
			}

			InternetAddress[] replyToAddres = new InternetAddress[1];
			replyToAddres[0] = new InternetAddress(fromAddr);
			mesg.setReplyTo(replyToAddres);

			InternetAddress toAddress = new InternetAddress(destAddr);
			mesg.addRecipient(MimeMessage.RecipientType.TO, toAddress);

			mesg.setSubject(mailSubject);
			mesg.setText(mailBody, "us-ascii");
			if (htmlContent)
				mesg.setHeader("Content-Type", "text/html");

			// Send the message
			Transport.send(mesg);

		} catch (MessagingException ex) {

			Exception ex1;
			if ((ex1 = ex.getNextException()) != null) {
				logger.error(ex1, ex1);
				return false;
			}
			logger.error(ex, ex);
			return false;
		}

		return true;

	}

	/**
	 * Sends mail with a text attachment.
	 * 
	 * @param mailBody
	 *            the message to be mailed.
	 * @param mailSubject
	 *            subject of message.
	 * @param destAddress
	 *            destination address(es), comma separated.
	 * @param fromAddress
	 *            source address (also used as reply-to).
	 * @param attachmentText
	 *            the text to be sent with attachment
	 * @param attachmentFileName
	 *            the name of the file to be attached
	 */
	public static boolean sendMailWithAttachment(String mailHost, StringBuffer mailBody, String mailSubject,
			String destAddress, String fromAddress, String attachmentText, String attachmentFileName) {

		try {
			// Set up a context....
			Properties properties = new Properties();
			properties.put("mail.smtp.host", mailHost);

			// Set up a mail session
			Session session = Session.getDefaultInstance(properties, null);
			session.setDebug(false);

			try {
				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(fromAddress));
				InternetAddress[] replyToAddress = new InternetAddress[1];
				replyToAddress[0] = new InternetAddress(fromAddress);
				message.setReplyTo(replyToAddress);

				if (destAddress.indexOf(",") != -1) {
					String addresses[] = destAddress.split(",");
					for (String address : addresses) {
						InternetAddress toAddress = new InternetAddress(address.trim());
						message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
					}
				} else {
					InternetAddress toAddress = new InternetAddress(destAddress);
					message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
				}

				message.setSubject(mailSubject);

				// This the main body of the message.
				BodyPart messageBody = new MimeBodyPart();

				// Append a new line
				try {
					// Appends to the caller's buffer, so the caller's StringBuffer gains a
					// trailing newline.
					mailBody.append("\n");
				} catch (Exception a) {
					a.printStackTrace();
					return false;
				}

				messageBody.setText(mailBody.toString());

				BodyPart attachment = new MimeBodyPart();
				attachment.setText(attachmentText);
				attachment.setFileName(attachmentFileName);

				Multipart mp = new MimeMultipart();
				mp.addBodyPart(messageBody);
				mp.addBodyPart(attachment);
				message.setContent(mp);

				System.out.println("File Sent");

				// Send the message
				Transport.send(message);

				return true;

			} catch (MessagingException e) {
				Exception ex = e;
				while (ex instanceof MessagingException && (ex = ((MessagingException) ex).getNextException()) != null)
					ex.printStackTrace();
				e.printStackTrace();

				return false;
			} catch (Exception xx) {
				xx.printStackTrace();
				return false;
			}
		} catch (Exception x) {
			x.printStackTrace();
			return false;
		}
	}

	/*
	 * Supports multipart messages: accepts a list of headers, an optional personal name for the sender and an optional
	 * list of attachments.
	 */
	public static boolean sendMail(ServletContext sc, ArrayList<String[]> headerList, String mailBody,
			String mailSubject, String toAddr, String ccAddr, String bccAddr, String replyToAddr, String fromAddr,
			String fromAddrPersonal, boolean strictParsing, boolean HTMLFormat, boolean overrideSendActualEmail) {

		return sendMail(sc, headerList, mailBody, mailSubject, toAddr, ccAddr, bccAddr, replyToAddr, fromAddr,
				fromAddrPersonal, strictParsing, HTMLFormat, overrideSendActualEmail, null);
	}

	public static boolean sendMail(ServletContext sc, ArrayList<String[]> headerList, String mailBody,
			String mailSubject, String toAddr, String ccAddr, String bccAddr, String replyToAddr, String fromAddr,
			String fromAddrPersonal, boolean strictParsing, boolean HTMLFormat, boolean overrideSendActualMail,
			ArrayList<String[]> attachmentList) {

		try {
			boolean sendActualEmail;
			// Check if we are going to send the email
			if (!overrideSendActualMail) {
				try {
					String sendActualEmailStr = sc.getInitParameter("SEND_ACTUAL_MAIL");
					if (sendActualEmailStr == null) {
						// Force it
						sendActualEmail = false;
					} else {
						Integer tmp = new Integer(sendActualEmailStr);
						sendActualEmail = tmp.intValue() > 0;
					}
				} catch (Exception x) {
					sendActualEmail = false;
				}

				if (!sendActualEmail) {
					toAddr = "mailtest@company.example";
					logger.debug("Not sending mail!!!");
				}
			}

			// Set up a context....
			Properties properties = new Properties();
			properties.put("mail.smtp.host", sc.getInitParameter("MAIL_HOST"));

			// Set up a mail session
			Session session = Session.getDefaultInstance(properties, null);
			session.setDebug(false);

			try {

				MimeMessage message = new MimeMessage(session);

				if (HTMLFormat) {
					// This header is replaced later by setContent or by the multipart content. It
					// matters only where those do not set one.
					message.setHeader("Content-Type", "text/html");
				}

				if (headerList != null)
					for (String[] header : headerList)
						message.setHeader(header[0], header[1]);

				if (fromAddrPersonal != null && fromAddrPersonal.length() > 0) {
					message.setFrom(new InternetAddress(fromAddr, fromAddrPersonal));
				} else {
					message.setFrom(new InternetAddress(fromAddr));
				}

				InternetAddress[] replyToAddress;

				replyToAddress = new InternetAddress[1];
				// replyToAddr is a single required address here. Null or unparsable input lands in
				// the catch below.
				replyToAddress[0] = new InternetAddress(replyToAddr);
				message.setReplyTo(replyToAddress);

				if (ccAddr != null && ccAddr.length() > 0) {
					message.addRecipients(MimeMessage.RecipientType.CC, InternetAddress.parse(ccAddr, strictParsing));
				}

				if (bccAddr != null && bccAddr.length() > 0) {
					message.addRecipients(MimeMessage.RecipientType.BCC, InternetAddress.parse(bccAddr, strictParsing));
				}

				if (toAddr.indexOf(",") != -1) {
					String[] addresses = toAddr.split(",");
					for (String address : addresses) {
						InternetAddress toAddress = new InternetAddress(address.trim());
						message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
					}
				} else {
					InternetAddress toAddress = new InternetAddress(toAddr);
					message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
				}

				message.setSubject(mailSubject);

				if (attachmentList != null && attachmentList.size() > 0) {
					// This the main body of the message.
					MimeBodyPart messageBody = new MimeBodyPart();

					StringBuffer mailBodyBuffer = new StringBuffer(mailBody);

					// Append a new line
					try {
						mailBodyBuffer.append("\n");
					} catch (Exception x) {
						logger.error(x, x);
						return false;
					}

					messageBody.setText(mailBodyBuffer.toString());

					Multipart multiPart = new MimeMultipart();
					messageBody.setHeader("Content-Type", HTMLFormat ? "text/html" : "text/plain");
					multiPart.addBodyPart(messageBody);

					// Each attachment is { content type, file path, file name }
					for (String[] attachment : attachmentList) {
						// Each attachment is { content type, file path, file name }. A type
						// starting with "docx" is sent with the Word OOXML type.
						DataSource source = new FileDataSource(attachment[1]) {
							@Override
							public String getContentType() {
								if (attachment[0].startsWith("docx")) {
									return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
								} else
									return attachment[0];
							}
						};

						BodyPart bodyPart = new MimeBodyPart();
						bodyPart.setDataHandler(new DataHandler(source));

						// For "docx" types the name gets an "x" appended, so "resume.doc" is sent
						// as "resume.docx".
						if (attachment[0].startsWith("docx"))
							bodyPart.setFileName(attachment[2] + 'x');
						else
							bodyPart.setFileName(attachment[2]);

						multiPart.addBodyPart(bodyPart);
					}

					message.setContent(multiPart);

				} else {
					// A simple message no attachments
					StringBuffer mailBodyBuffer = new StringBuffer(mailBody);

					// Append a new line
					try {
						mailBodyBuffer.append("\n");
					} catch (Exception a) {
						a.printStackTrace();
						return false;
					}

					message.setContent(mailBodyBuffer.toString(), HTMLFormat ? "text/html" : "text/plain");
				}

				logger.debug("Email sent to " + toAddr + ". Subject: " + mailSubject + " to: " + toAddr);

				Transport.send(message);

			} catch (Exception x) {
				logger.error(x, x);
				// Failures are logged and still reported as true. Only a failed newline append
				// returns false.
				return true;
			}
		} catch (Exception x) {
			logger.error(x, x);
			return true;
		}

		return true;
	}

	/**
	 * Sends mail with an attachment
	 * 
	 * @param mailBody
	 *            the message to be mailed.
	 * @param mailSubject
	 *            subject of message.
	 * @param destAddress
	 *            destination address(es), comma separated.
	 * @param fromAddress
	 *            source address (displayed in from field of mail).
	 * @param attachmentFileName
	 *            the path of the file to be attached
	 */
	public static boolean sendMailWithAttachment(String mailHost, StringBuffer mailBody, String mailSubject,
			String destAddress, String fromAddress, String attachmentFileName) {

		try {
			// Set up a context....
			Properties properties = new Properties();
			properties.put("mail.smtp.host", mailHost);

			// Set up a mail session
			Session session = Session.getDefaultInstance(properties, null);
			session.setDebug(false);

			try {

				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(fromAddress));

				InternetAddress[] replyToAddress = new InternetAddress[1];
				replyToAddress[0] = new InternetAddress(fromAddress);
				message.setReplyTo(replyToAddress);

				// Allow multiple destination addresses separated by a comma.
				if (destAddress.indexOf(",") != -1) {
					String addresses[] = destAddress.split(",");
					for (String address : addresses) {
						InternetAddress toAddress = new InternetAddress(address.trim());
						message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
					}
				} else {
					InternetAddress toAddress = new InternetAddress(destAddress);
					message.addRecipient(MimeMessage.RecipientType.TO, toAddress);
				}

				message.setSubject(mailSubject);

				// This is the main body of the message.
				BodyPart messageBody = new MimeBodyPart();

				// Append a new line
				try {
					// Appends to the caller's buffer, as in the other attachment overload.
					mailBody.append("\n");
				} catch (Exception a) {
					a.printStackTrace();
					return false;
				}

				messageBody.setText(mailBody.toString());

				Multipart mp = new MimeMultipart();
				mp.addBodyPart(messageBody);
				addAtachments(attachmentFileName, mp);
				message.setContent(mp);

				// Send the message
				Transport.send(message);

				return true;

			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		} catch (Exception x) {
			x.printStackTrace();
			return false;
		}
	}

	/**
	 * Add the attachment to be sent with email
	 */
	protected static void addAtachments(String attachment, Multipart multipart) throws MessagingException {
		MimeBodyPart attachmentBodyPart = new MimeBodyPart();
		String baseName = null;
		// The base name is the last non-empty "/" segment: "/tmp/a/b.pdf" becomes "b.pdf". The
		// full path is still what gets read.
		StringTokenizer st = new StringTokenizer(attachment, "/");
		while (st.hasMoreTokens())
			baseName = st.nextToken();
		DataSource source = new FileDataSource(attachment);
		attachmentBodyPart.setDataHandler(new DataHandler(source));
		attachmentBodyPart.setFileName(baseName);
		multipart.addBodyPart(attachmentBodyPart);
	}

	/**
	 * Determine if the interstitial service is available
	 */
	public static boolean isInterstitialAvailable(Connection commonConn) {

		// Most of the config is in this text file
		String configFile = "/etc/dice/conf/interstitial.properties";

		// Flow: config file, then the manual switch, then the stored status, then a timed GET,
		// then recording the outcome. The return value is the ping result unless an earlier step
		// returned false.
		String insertSQL = "insert into INTERSTITIAL_STATUS(CURRENT_STATUS, LAST_CHECK_DATE) values (?, 0)";
		String updateSQL = "update INTERSTITIAL_STATUS set CURRENT_STATUS = ?";
		String selectSQL = "select CURRENT_STATUS from INTERSTITIAL_STATUS order by LAST_CHECK_DATE desc";

		PreparedStatement stmt = null;
		ResultSet rset = null;
		InputStream responesStream = null;
		InputStream configStream = null;

		boolean pingSuccess = false;
		boolean rowFound = false;

		try {

			// Retrieve the config
			Properties props = new Properties();
			configStream = new FileInputStream(configFile);
			props.load(configStream);

			// In case we've been manually disabled
			String wrk = props.getProperty("ibno");
			String interstitialCompany = props.getProperty("interstitialCompanyName");
			// "ibno" set to true (any case) or "1" returns false before the status table is read
			// or written.
			if (wrk != null)
				if (wrk.toLowerCase().equals("true") || wrk.equals("1"))
					return false;

			// Determine the status
			stmt = commonConn.prepareStatement(selectSQL);
			rset = stmt.executeQuery();
			// Only the newest row by LAST_CHECK_DATE is looked at. A stored 0 returns false with
			// no ping. This method never writes 1 into an existing row, so once 0 that row stays 0
			// as far as this code goes.
			if (rset.next()) {
				rowFound = true;
				if (rset.getInt(1) == 0) {
					// Declared down for the time being: no further
					// effort will be made to determine status
					return false;
				}
			}
			rset.close();
			stmt.close();

			// The last known status is available
			try {

				// Any failure during the ping check marks the service as off

				// We should get a connect handle
				long timeout = Integer.parseInt(props.getProperty("timeout"));
				// A missing or non-numeric "timeout", or a missing or malformed "url", throws
				// inside this try. The catch below turns that into a failed ping, and so into
				// status 0.
				URL url = new URL(props.getProperty("url"));
				URLConnection urlConn = url.openConnection();

				if (urlConn instanceof HttpURLConnection) {
					HttpURLConnection httpConn = (HttpURLConnection) urlConn;
					httpConn.setRequestMethod("GET");
					httpConn.setConnectTimeout((int) timeout);

					long start = System.currentTimeMillis();
					httpConn.connect();
					// The read timeout gets whatever the connect left of the budget. With timeout
					// 2000 and a 300 ms connect, reading gets 1700 ms. A connect slower than the
					// whole budget gives a negative value, setReadTimeout rejects it, and the ping
					// counts as failed.
					long stop = System.currentTimeMillis();

					// Adjust our timeout to avoid overage
					httpConn.setReadTimeout(((int) timeout) - ((int) (stop - start)));

					// Only the first six bytes are read. The body must begin with exactly
					// "online". A shorter body fails because read() returns -1.
					responesStream = httpConn.getInputStream();

					// Test the return code
					pingSuccess = (responesStream.read() == 'o') && (responesStream.read() == 'n')
							&& (responesStream.read() == 'l') && (responesStream.read() == 'i')
							&& (responesStream.read() == 'n') && (responesStream.read() == 'e');
				} else {
					// Oops!
					pingSuccess = false;
				}

			} catch (Exception x) {

				x.printStackTrace();
				pingSuccess = false;
			}
			// With an existing row, a successful ping writes nothing. The update has no WHERE
			// clause, so a failed ping sets every row to 0.
			if (rowFound) {
				// Update the table
				stmt = commonConn.prepareStatement(updateSQL);
				if (pingSuccess) {
					// All is fine. No real reason to update the table, but
					// we'll log it anyway
					logger.debug(interstitialCompany + " Status still OK");

				} else {
					// Log it
					logger.info(interstitialCompany + " Status being downgraded to sux0r");
					stmt.setInt(1, 0);
					stmt.executeUpdate();
					stmt.close();
				}
			} else {
				// Insert the table (establish)
				stmt = commonConn.prepareStatement(insertSQL);
				// First run only: one row is created with LAST_CHECK_DATE 0 and status 1 or 0 from
				// this ping.
				if (pingSuccess) {
					logger.info(interstitialCompany + " Status being set to OK");
					stmt.setInt(1, 1);

				} else {
					logger.info(interstitialCompany + " Status being set to sux0r");
					stmt.setInt(1, 0);
				}
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (Exception x) {
			// Any failure outside the ping try, including a missing config file, returns false and
			// records no status.
			x.printStackTrace();
			// Force off in case of difficulty
			return false;
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception x) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception x) {
			}
			try {
				if (responesStream != null)
					responesStream.close();
			} catch (Exception x) {
			}
			try {
				if (configStream != null)
					configStream.close();
			} catch (Exception x) {
			}
		}
		return pingSuccess;
	}

	/**
	 * Determine if the Bird Dog service is available
	 */
	public static boolean isBirdDogAvailable(Connection commonConn) {

		// Most of the config is in this text file
		String configFile = "/etc/dice/conf/bird_dog.properties";

		// Same flow as isInterstitialAvailable, against BIRD_DOG_STATUS and its own properties
		// file.
		String insertSQL = "insert into BIRD_DOG_STATUS(CURRENT_STATUS, LAST_CHECK_DATE) values (?, 0)";
		String updateSQL = "update BIRD_DOG_STATUS set CURRENT_STATUS = ?";
		String selectSQL = "select CURRENT_STATUS from BIRD_DOG_STATUS order by LAST_CHECK_DATE desc";

		PreparedStatement stmt = null;
		ResultSet rset = null;
		InputStream responesStream = null;
		InputStream configStream = null;

		boolean pingSuccess = false;
		boolean rowFound = false;

		try {

			// Retrieve the config
			Properties props = new Properties();
			configStream = new FileInputStream(configFile);
			props.load(configStream);

			// In case we've been manually disabled
			String wrk = props.getProperty("ibno");
			if (wrk != null)
				if (wrk.toLowerCase().equals("true") || wrk.equals("1"))
					return false;

			// Determine the status
			stmt = commonConn.prepareStatement(selectSQL);
			rset = stmt.executeQuery();
			if (rset.next()) {
				rowFound = true;
				if (rset.getInt(1) == 0) {
					// Declared down for the time being: no further
					// effort will be made to determine status
					return false;
				}
			}
			rset.close();
			stmt.close();

			// The last known status is available
			try {

				// Any failure during the ping check marks the service as off

				// We should get a connect handle
				long timeout = Integer.parseInt(props.getProperty("timeout"));
				URL url = new URL(props.getProperty("url"));
				URLConnection urlConn = url.openConnection();

				if (urlConn instanceof HttpURLConnection) {
					HttpURLConnection httpConn = (HttpURLConnection) urlConn;
					httpConn.setRequestMethod("GET");
					httpConn.setConnectTimeout((int) timeout);

					long start = System.currentTimeMillis();
					httpConn.connect();
					long stop = System.currentTimeMillis();

					// Adjust our timeout to avoid overage
					httpConn.setReadTimeout(((int) timeout) - ((int) (stop - start)));

					// The body must begin with the two bytes "OK". Everything else follows the
					// same status-table rules as isInterstitialAvailable.
					responesStream = httpConn.getInputStream();

					// Test the return code
					pingSuccess = (responesStream.read() == 'O') && (responesStream.read() == 'K');
				} else {
					// Oops!
					pingSuccess = false;
				}

			} catch (Exception x) {

				x.printStackTrace();
				pingSuccess = false;
			}
			if (rowFound) {
				// Update the table
				stmt = commonConn.prepareStatement(updateSQL);
				if (pingSuccess) {
					// All is fine. No real reason to update the table, but
					// we'll log it anyway
					logger.debug("Bird Dog Status still OK");

				} else {
					// Log it
					logger.info("Bird Dog Status being downgraded to sux0r");
					stmt.setInt(1, 0);
					stmt.executeUpdate();
					stmt.close();
				}
			} else {
				// Insert the table (establish)
				stmt = commonConn.prepareStatement(insertSQL);
				if (pingSuccess) {
					logger.info("Bird Dog Status being set to OK");
					stmt.setInt(1, 1);

				} else {
					logger.info("Bird Dog Status being set to sux0r");
					stmt.setInt(1, 0);
				}
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (Exception x) {
			x.printStackTrace();
			// Force off in case of difficulty
			return false;
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception x) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception x) {
			}
			try {
				if (responesStream != null)
					responesStream.close();
			} catch (Exception x) {
			}
			try {
				if (configStream != null)
					configStream.close();
			} catch (Exception x) {
			}
		}
		return pingSuccess;
	}

	public static Document requestReport(String host, String port, String[] restVals) {
		Document responseXML = null;
		InputStream responseStream = null;

		StringBuffer reportURL = new StringBuffer();
		reportURL = reportURL.append("http://");
		reportURL = reportURL.append(host);
		reportURL = reportURL.append(":");
		reportURL = reportURL.append(port);
		reportURL = reportURL.append("/rptsvc");

		// Each value becomes a path segment as given, without encoding, so callers must pass
		// path-safe text. Returns null on any failure.
		for (String val : restVals) {
			reportURL.append("/");
			reportURL.append(val);
		}
		logger.debug("Sending report to report service");
		try {
			StringBuffer urlBuf = new StringBuffer(reportURL.toString().trim());
			logger.debug(urlBuf);
			URL url = new URL(urlBuf.toString());

			// Get the URL
			URLConnection urlConn = url.openConnection();
			if (urlConn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) urlConn;
				httpConn.setRequestMethod("POST");
				httpConn.connect();

				responseStream = httpConn.getInputStream();
				SAXBuilder builder = new SAXBuilder();
				// External general and parameter entities are turned off, so the parser does not
				// fetch resources named in the response.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				responseXML = builder.build(responseStream);
			} else
				// This is bad
				logger.debug("total shock");
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			if (responseStream != null)
				try {
					responseStream.close();
				} catch (Exception x) {
				}
		}

		return responseXML;
	}

	/*****************************************************************************************
	 * Returns the normalized text of the first node matched by the XPath, or an empty string
	 *****************************************************************************************/
	public static String getXMLText(XPath xpath, Document doc) {

		try {
			List wrkList = xpath.selectNodes(doc);
			Iterator it = wrkList.iterator();
			// Only the first match is used. A non-text node fails the cast and gives "", the same
			// as no match.
			if (!it.hasNext())
				return "";
			else
				return ((Text) it.next()).getTextNormalize();
		} catch (Exception x) {
			return "";
		}
	}

	public static boolean validateFileExtension(String fileName) {
		fileName = fileName.toLowerCase();

		// Comparison is on the lower-cased name, so entries in VALID_EXTENSION must be lower case
		// to match.
		for (String validExtension : DiceUtilConstants.VALID_EXTENSION) {
			if (fileName.endsWith(validExtension)) {
				return true;
			}
		}
		return false;
	}

	public static boolean requestDocumentConversionService(String documentServiceHost, String documentServicePort,
			String documentName) {
		boolean successfulConversion = false;
		String errorText = null;
		InputStream responseStream = null;

		StringBuffer documentURL = new StringBuffer("http://");
		documentURL = documentURL.append(documentServiceHost);
		documentURL = documentURL.append(":");
		documentURL = documentURL.append(documentServicePort);
		documentURL = documentURL.append("/docsvc/genhtml");

		try {
			StringBuffer urlBuf = new StringBuffer(documentURL.toString().trim());
			urlBuf.append("/");
			urlBuf.append(urlEncode(documentName));
			logger.debug(urlBuf);
			URL url = new URL(urlBuf.toString());

			// Get the URL
			URLConnection urlConn = url.openConnection();
			if (urlConn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) urlConn;
				httpConn.setRequestMethod("POST");
				httpConn.connect();

				responseStream = httpConn.getInputStream();
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document xmlDoc = builder.build(responseStream);
				XMLOutputter xmlWriter = new XMLOutputter(Format.getPrettyFormat());
				xmlWriter.output(xmlDoc, System.out);
				errorText = getXMLText(XPath.newInstance("/answer/conversion/error/text()"), xmlDoc);
				// Success only when the error node's text is exactly "false". A missing node gives
				// "" and counts as a failure.
				successfulConversion = (!errorText.equals("false")) ? false : true;
			} else
				// This is bad
				logger.error("urlConn not an instance of HttpURLConnection");
		} catch (Exception x) {
			logger.error(x, x);
			logger.error("Conversion Failed!!!! Response information:");
			logger.error("    errorText: " + errorText);
		} finally {
			if (responseStream != null)
				try {
					responseStream.close();
				} catch (Exception x) {
				}
		}

		return successfulConversion;
	}

	public static String createHash(String string1, String string2, String separator) {
		String hash = null;
		hash = string1 + separator + string2;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(hash.getBytes());
			byte[] raw = md.digest();
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < raw.length; i++) {
				// toHexString drops leading zeros, so a byte 0x0A becomes "a" and the result can
				// be shorter than 32 characters. Anything compared against it must be built by
				// this same method. getBytes uses the platform charset.
				hexString.append(Integer.toHexString(0xFF & raw[i]));
			}

			return hexString.toString();
		} catch (Exception x) {
			logger.error(x, x);
		}

		return null;
	}

	public static boolean requestAsynchReportService(String reportServiceHost, String reportServicePort, String opCode,
			HashMap<String, String> parameterMap) {
		boolean successfulConversion = false;
		String errorText = null;
		InputStream responseStream = null;

		StringBuffer reportURL = new StringBuffer("http://");
		reportURL = reportURL.append(reportServiceHost);
		reportURL = reportURL.append(":");
		reportURL = reportURL.append(reportServicePort);
		reportURL = reportURL.append("/rptsvc/servlet/ReportController");
		reportURL = reportURL.append("?op=");
		reportURL = reportURL.append(opCode);

		try {
			StringBuffer urlBuf = new StringBuffer(reportURL.toString().trim());

			// Keys are appended as given and only values are URL-encoded. HashMap iteration
			// decides the parameter order.
			for (Map.Entry<String, String> parameterMapEntry : parameterMap.entrySet()) {
				urlBuf.append("&");
				urlBuf.append(parameterMapEntry.getKey());
				urlBuf.append("=");
				urlBuf.append(urlEncode(parameterMapEntry.getValue()));
			}
			logger.debug(urlBuf);
			URL url = new URL(urlBuf.toString());

			// Get the URL
			URLConnection urlConn = url.openConnection();
			if (urlConn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) urlConn;
				httpConn.setRequestMethod("POST");
				httpConn.connect();

				responseStream = httpConn.getInputStream();
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document xmlDoc = builder.build(responseStream);
				XMLOutputter xmlWriter = new XMLOutputter(Format.getPrettyFormat());
				xmlWriter.output(xmlDoc, System.out);
				errorText = getXMLText(XPath.newInstance("/answer/error/text()"), xmlDoc);
				// Opposite default to the conversion call: anything but exactly "true", including
				// a missing node, counts as success.
				successfulConversion = (!errorText.equals("true")) ? true : false;
			} else
				// This is bad
				logger.error("urlConn not an instance of HttpURLConnection");
		} catch (Exception x) {
			logger.error(x, x);
			logger.error("Conversion Failed!!!! Response information:");
			logger.error("    errorText: " + errorText);
		} finally {
			if (responseStream != null)
				try {
					responseStream.close();
				} catch (Exception x) {
				}
		}

		return successfulConversion;
	}

	
	public static String toString(Object object) {
		StringBuilder result = new StringBuilder();
		// create a link to the system representation of a newline (end of line)
		// NOTE - This is outside the loop so it only has to be called once.
		String newLine = System.getProperty("line.separator");

		result.append(object.getClass().getName());
		result.append(" Object {");
		result.append(newLine);

		// Combine the fields declared by the parent class and the object's own class into one array.
		Field[] superFields = object.getClass().getSuperclass().getDeclaredFields();
		Field[] objectFields = object.getClass().getDeclaredFields();
		Field[] fields = new Field[superFields.length + objectFields.length];
		System.arraycopy( superFields, 0, fields, 0, superFields.length );
		System.arraycopy( objectFields, 0, fields, superFields.length, objectFields.length );

		// loop through and print out everything
		for (Field field : fields) {
			result.append("  ");
			try {
				field.setAccessible(true);
				result.append(field.getName());
				result.append(": ");
				// requires access to private field:
				result.append(field.get(object));
			} catch (IllegalAccessException x) {
				logger.error(x, x);
			}
			result.append(newLine);
		}
		result.append("}");
		result.append(newLine);
		result.append(newLine);

		return result.toString();
	}
	
	public static String checkURLforHttp(String url){
		
		if(url == null || url.trim().equals(""))
			return url == null ? null : url.trim();
		else if(url.trim().startsWith("http://"))
			return url.trim();
		else if(url.trim().startsWith("https://"))
			return url.trim();
		else
			return "http://" + url.trim();
	}

	public static String sendGetRequest(String destUrl, String requestParameters) {
		String result = null;

		if (destUrl.startsWith("http://")) {
			try {
				StringBuffer sb = new StringBuffer();
				String urlStr = destUrl;

				if (requestParameters != null && requestParameters.length() > 0) {
					urlStr += "?" + requestParameters;
				}

				URL url = new URL(urlStr);

				// Get the URL
				URLConnection conn = url.openConnection();

				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;

				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}

				rd.close();
				result = sb.toString();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}

		return result;
	}
	
	/*
	 * Parse an int out a string, fake the value if it's unparseable.
	 */
	public static int parseInt( String value, int defaultValue )
	{
		try
		{
			// Null, blank or out-of-range text all give the default.
			return Integer.parseInt( value );
		}
		catch( Exception x )
		{
			return defaultValue;
		}
	}
		public static File getResumeFromFormData(List multipartList, String fileName, StringBuffer orignianlWordDocumentName, ValidationError error) {
			File uploadedFile = null;

			try {
				for (Object multipartItem : multipartList) {
					FileItem item = (FileItem) multipartItem;
					// getString loads the whole upload into memory just to test for emptiness.
					String value = item.getString();

					// Every file item's name is appended to the buffer. Each valid one is written
					// to fileName plus its extension, and the last valid one is returned.
					if (!item.isFormField()) {
						// The first file item with empty content ends the scan and returns null,
						// even if an earlier item was already written.
						if (!value.equals("")) {
							orignianlWordDocumentName.append(item.getName());
							if (validateFileExtension(item.getName())) {

								uploadedFile = new File(fileName + getDocumentExtension(item.getName()));
								item.write(uploadedFile);
							} else {
								// An invalid extension adds an error and the scan goes on. The
								// method then returns null unless another item was written.
								error.addError(new ValidationError("Invalid File Extension", "Invalid file type."));
							}
						} else {
							return null;
						}
					}
				}
			} catch (Exception x) {
				logger.error(x, x);
			}
			return uploadedFile;
		}

		public static boolean requestDocumentConversionService(DocumentServiceClient docSC, File file, ValidationError error) {
			if (isDocumentConversionUsable(docSC)) {
				docSC.call(file.getAbsolutePath());
				// True only when the service is usable and initialized and reports the file
				// infected. The file is then deleted and the error carries the message. Every
				// other case returns false and keeps the file.
				if (isDocumentConversionServiceInitialized(docSC) && isDocumentConversionServiceFileInfected(docSC, error)) {
					file.delete();
					return true;
				}
			}
			return false;

		}

		public static boolean requestDocumentConversionService(DocumentServiceClient docSC, byte[] fileData, ValidationError error) {
			if (isDocumentConversionUsable(docSC)) {
				docSC.call(fileData);
				// Same rule as the file overload, with nothing to delete.
				if (isDocumentConversionServiceInitialized(docSC) && isDocumentConversionServiceFileInfected(docSC, error)) {
					return true;
				}
			}
			return false;

		}

		public static boolean requestDocumentConversionServicePDF(DocumentServiceClient docSC, File xmlFile, String tempFile,
				ValidationError error) {
			if (isDocumentConversionUsable(docSC)) {
				return docSC.generatePDF(xmlFile.getAbsolutePath(), tempFile);
			}
			return false;

		}

		public static boolean requestDocumentConversionServicePDF(DocumentServiceClient docSC, byte[] fileData, String tempFile,
				ValidationError error) {
			if (isDocumentConversionUsable(docSC)) {
				return docSC.generatePDF(fileData, tempFile);
			}
			return false;

		}

		public static boolean requestDocumentConversionServicePDF(DocumentServiceClient docSC, String xmlFile, String tempFile,
				ValidationError error) {
			if (isDocumentConversionUsable(docSC)) {
				return docSC.generatePDF(xmlFile, tempFile);
			}
			return false;

		}

		protected static boolean isDocumentConversionUsable(DocumentServiceClient docSC) {
			if (docSC.isUsable()) {
				return true;
			} else {
				logger.info("Document Service is not usable!");
				return false;
			}
		}

		protected static boolean isDocumentConversionServiceInitialized(DocumentServiceClient docSC) {
			if (docSC.isInitialized()) {
				return true;
			} else {
				logger.info("Document Service is not initialized!");
				return false;
			}
		}

		protected static boolean isDocumentConversionServiceFileInfected(DocumentServiceClient docSC, ValidationError error) {
			if (docSC.isInfected()) {
				docSC = null;
				error.addError(new ValidationError("We have found your resume to be infected with a virus",
						"We have found your resume to be infected with a virus"));
				return true;
			}
			return false;
		}

		public static boolean writeTempResumeHTML(Profile profile, String html, ValidationError error) {
			StringBuffer resumeFileName = new StringBuffer("/usr/local/tmp/");
			resumeFileName.append("/");
			// Same seeker and profile name always give the same file, so a later write overwrites
			// an earlier one. FileWriter uses the platform charset.
			resumeFileName.append(getMD5FileName(profile.getSeeker().getUserID(), profile.getStart().getDisplayProfileName()));
			resumeFileName.append(".resume");

			try {
				File resumeFile = new File(resumeFileName.toString());

				FileWriter fw = new FileWriter(resumeFile);
				fw.write(html);
				fw.close();
				return true;
			} catch (Exception x) {
				return false;
			}

		}

		public static boolean writeTempResumeHTML(DiceProfile diceProfile, String html, ValidationError error) {
			StringBuffer resumeFileName = new StringBuffer("/usr/local/tmp/");
			resumeFileName.append("/");
			resumeFileName.append(getMD5FileName(diceProfile.getSeekerId(), diceProfile.getProfileName()));
			resumeFileName.append(".resume");

			try {
				File resumeFile = new File(resumeFileName.toString());

				FileWriter fw = new FileWriter(resumeFile);
				fw.write(html);
				fw.close();
				return true;
			} catch (Exception x) {
				return false;
			}

		}

		public static String getDocumentExtension(String fileName) {
			fileName = fileName.toLowerCase();
			String returnExtension = null;

			// No break in the loop, so when several entries match, the last one in VALID_EXTENSION
			// wins. No match gives null, so call this only after validateFileExtension.
			for (String validExtension : DiceUtilConstants.VALID_EXTENSION) {
				if (fileName.endsWith(validExtension)) {
					returnExtension = validExtension;
				}
			}
			return returnExtension;
		}
		
	   	@SuppressWarnings("rawtypes")
    	public static String listRequestParameters(HttpServletRequest req) {

            StringBuffer list = new StringBuffer();
    		Enumeration paramNames = req.getParameterNames();
    		list.append("\n");
    		while (paramNames.hasMoreElements()) {
    			String paramName = (String)paramNames.nextElement();
    			list.append("Name: "+paramName+ "\n");
    			String[] paramValues = req.getParameterValues(paramName);
    			// A single empty value shows "No Value". Several values are joined with ", " and
    			// the trailing separator is cut.
    			if (paramValues.length == 1) {
    				String paramValue = paramValues[0];
    				if (paramValue.length() == 0)
    					list.append("    No Value");
    				else
    					list.append("    "+paramValue);
    			} else {
    				list.append("   ");
    				int i;	
    				for (i=0; i<paramValues.length; i++) {
    					list.append(paramValues[i] + ", ");
    				}
    				if (i>0)
    					list = new StringBuffer(list.substring(0, list.length()-2));
    			}	
    			list.append("\n");
    		}

    		return list.toString();
    	}
}
