/*
 * Classifies dotted IPv4 address strings and builds a geolocation data block for each one.
 * validateIPaddressString parses four octets into one number and sorts the address into junk or
 * unknown, loopback or private, or routable, writing a type word into the caller's buffer.
 * getIPDataBlocks reads a broker URL from a properties file, then for each routable address sends
 * an HTTP GET and copies country, state, city, their confidence values and coordinates from the
 * XML reply into a block. Other addresses get a fixed default location, and an address whose
 * lookup throws is logged and left out of the returned array.
 */
package com.telrorix.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class IPDataBlockFactory {

	protected final static String PROPERTY_FILE = "/etc/dice/conf/GeoDirectoryAPI.properties";
	protected final static String BROKER_URL = "quova.broker.url";
	private static long CUBE_256 = 16777216L ;
	private static long SQUARE_256 = 65536L;
	/**
	 * Worked value: 127 * 16777216 + 1 = 2130706433, the numeric form of 127.0.0.1.
	 */
	public static long LOOPBACK = ((127 * CUBE_256) + 1);

	public static long CLASSA_UNROUTABLE_LOWER_LIMIT = (10 * CUBE_256);         // 10.0.0.0 = 10 * (2^24)
	public static long CLASSA_UNROUTABLE_UPPER_LIMIT = ((10 *CUBE_256) + (255*SQUARE_256) + (255*256) + 255);      //10.255.255.255 = (10 * (2^24) + (255 * (2^16)) +(255 * (2^8)) + 255)

	public static long CLASSB_UNROUTABLE_LOWER_LIMIT = ((172 *CUBE_256) + (16*SQUARE_256));         // 172.16.0.0 = (172 * (2^24)) + (16 * (2^16))
	public static long CLASSB_UNROUTABLE_UPPER_LIMIT = ((172 *CUBE_256) + (31*SQUARE_256) + (255*256) + 255);          // 172.31.255.255 = (172 * (2^24)) + (31 * (2^16)) + (255 * (2^8)) + 255

	public static long CLASSC_UNROUTABLE_LOWER_LIMIT = ((192 *CUBE_256) + (168*SQUARE_256));         // 192.168.0.0 = (192 * (2^24)) + (168 * (2^16))
	public static long CLASSC_UNROUTABLE_UPPER_LIMIT = ((192 *CUBE_256) + (168*SQUARE_256) + 255 * 256 + 255);         // 192.168.255.255 = (192 * (2^24)) + (168 * (2^16)) + (255 * (2^8)) + 255

/*    0.0.0.0 through 0.255.255.255 cannot be used.
      10.0.0.0 through 10.255.255.255
      172.16.0.0 through 172.31.255.255
      192.168.0.0 through 192.168.255.255
      127.0.0.0 through 127.255.255.255
      224.0.0.0 through 239.255.255.255
      240.0.0.0 through 255.255.255.255
     values 1 through 223 in the first byte.
*/

	/**
	*  Checks the validity of an IP Address String and appends its type to msg.
	*  Returns 0 for unknown or junk data, 1 for loopback or private addresses
	*  and 2 for a valid routable address.
	*/
	public static int validateIPaddressString(String ipStr, StringBuffer msg){
		StringTokenizer toker = null;
		int idx = 0;
		long[] octet = new long[4];
		long sum = 0;

		try{
			// StringTokenizer skips empty tokens, so "1..2.3.4" yields the four tokens 1, 2, 3, 4
			// and passes this stage.
			toker = new StringTokenizer(ipStr, ".");

// if the next 4 lines of code throw an exception
// we know the IP String is Junk.
// it could be a hostname.
			octet[0] = Long.parseLong(toker.nextToken());
			// Fewer than four tokens, as in "1.2.3", makes nextToken throw, and the catch below
			// reports JUNK_DATA.
			octet[1] = Long.parseLong(toker.nextToken());
			octet[2] = Long.parseLong(toker.nextToken());
			octet[3] = Long.parseLong(toker.nextToken());
			if (toker.hasMoreTokens()){
				msg.append("JUNK_DATA");
				return 0;
			}

// now that the string is tokenized into exactly 4 tokens
// test to see if each token is between 0 and 255
// sum at the same time

			sum = 0;
			for(idx = 0; idx<4; idx++){
// make sure each octet value is between 0 and 255
				if((octet[idx] < 0 ) || (octet[idx] > 255)){
					msg.append("UNKNOWN");
					return 0;
				}
// multiply each octet by 256 to the power of the base 4 pwr that it represents
// ie we get the IPaddress//
				sum += (octet[idx] * (long)(Math.pow(256, (3 - idx))));
			}

			if ((octet[0] == 0) || (octet[0] > 223)){
				msg.append("UNKNOWN");
				return 0;
			}
			if (octet[0] == 127){
				msg.append("LOOPBACK");
				return 1;
			}
			// Both limits are inclusive: an address is private when it is neither below the lower
			// limit nor above the upper one.
			if(!((sum < CLASSA_UNROUTABLE_LOWER_LIMIT) || (sum> CLASSA_UNROUTABLE_UPPER_LIMIT))){
				msg.append("CLASS_A_PRIVATE");
				return 1;
			}

			if(!((sum < CLASSB_UNROUTABLE_LOWER_LIMIT) || (sum > CLASSB_UNROUTABLE_UPPER_LIMIT))){
				msg.append("CLASS_B_PRIVATE");
				return 1;
			}

			if(!((sum < CLASSC_UNROUTABLE_LOWER_LIMIT) || (sum > CLASSC_UNROUTABLE_UPPER_LIMIT))){
				msg.append("CLASS_C_PRIVATE");
				return 1;
			}

			// The type word is appended, not set, so the caller must pass a fresh buffer for each
			// address to get a single word.
			msg.append("VALID");
			return 2;
		}catch(Exception x){
			msg.append("JUNK_DATA");
			return 0;
	 }

	}

	/**
	 * Returns null when the properties or XPath expressions cannot be set up; otherwise returns
	 * one block per address that did not throw, in input order.
	 */
	public static IPDataBlock[] getIPDataBlocks(String[] ip, int dbInstatnce) {

    StringBuffer msg     = null;
    IPDataBlock db       = null;
    URL url              = null;
    HttpURLConnection httpConn = null;
    InputStream responseStream = null;

    Logger logger = Logger.getLogger("library");

		String serverURLStump;
		try {
      Properties props = new Properties();
      FileInputStream in = new FileInputStream(PROPERTY_FILE);
      try { props.load( in ); } finally { in.close(); }
			// If the key is absent this is null, and building the URL later throws for every
			// routable address, each of which is then logged and skipped.
			serverURLStump = props.getProperty( BROKER_URL );
		} catch ( Exception x ) {
			logger.error( x, x );
			return null;
		}

    XPath  countryPath;
		  XPath  statePath;
			XPath  cityPath;
			XPath  latitudePath;
      XPath  longitudePath;
		try {
      countryPath     = XPath.newInstance( "/quovaResponse/ipinfo/country" );
      statePath       = XPath.newInstance( "/quovaResponse/ipinfo/state" );
      cityPath        = XPath.newInstance( "/quovaResponse/ipinfo/city" );
      latitudePath    = XPath.newInstance( "/quovaResponse/ipinfo/latitude" );
      longitudePath   = XPath.newInstance( "/quovaResponse/ipinfo/longitude" );
		} catch ( Exception x ) {
			logger.error( x, x );
			return null;
		}

	    URLConnection urlConn   = null;
	    SAXBuilder builder        = null;

    ArrayList<IPDataBlock> workList = new ArrayList<IPDataBlock>();

		// Each address has its own try block, so a failed lookup only drops that address and the
		// loop goes on.
		for(int addressIndex=0; addressIndex<ip.length; addressIndex++){
			try {
		        msg = new StringBuffer();
		        // 1000 = provider data block, 1001 = seeker data block
		        switch(dbInstatnce){
		        	case 1000:
		        		db = new com.telrorix.provider.IPDataBlock();
		        		break;
		        	case 1001:
		        		db = new com.telrorix.seeker.IPDataBlock();
		        		break;
						default:
                            logger.error("IP DATA BLOCKING ISSUE");
		        }// END SWITCH BLOCK

		        db.setAddr(ip[addressIndex]);

		        // Only a return of 2 leads to a remote lookup; junk, loopback and private
		        // addresses take the default branch below.
		        if (validateIPaddressString(ip[addressIndex], msg) == 2){
                    StringBuffer serverURL = new StringBuffer(serverURLStump);
			        serverURL.append("?ip=");
			        // The encoded address is added as the only query parameter on the broker URL
			        // read from the properties.
			        serverURL.append(URLEncoder.encode(ip[addressIndex], "UTF-8"));
			                        url = new URL(serverURL.toString());
                    urlConn   = url.openConnection();

                    if (urlConn instanceof HttpURLConnection){
                            httpConn = (HttpURLConnection)urlConn;
                            httpConn.setRequestMethod("GET");
                            httpConn.connect();

                            responseStream = httpConn.getInputStream();
                            builder = new SAXBuilder();
                            // do not resolve external entities from the remote response
                            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            Document xmlDoc = builder.build(responseStream);
                            // selectSingleNode returns the first match; a missing element gives
                            // null, the next call throws, and the address is dropped.
                            Element wrkElement = (Element)countryPath.selectSingleNode(xmlDoc);
                            db.setCountry(wrkElement.getText());
                            // The confidence attribute must hold an integer, otherwise parseInt
                            // throws and the whole block for this address is dropped.
                            db.setCountryConfidenceFactor( Integer.parseInt( wrkElement.getAttributeValue("confidence")));

                            wrkElement = (Element)statePath.selectSingleNode(xmlDoc);
                            db.setState(wrkElement.getText());
                            db.setStateConfidenceFactor( Integer.parseInt( wrkElement.getAttributeValue("confidence")));

                            wrkElement = (Element)cityPath.selectSingleNode(xmlDoc);
                            db.setCity(wrkElement.getText());
                            db.setCityConfidenceFactor( Integer.parseInt( wrkElement.getAttributeValue("confidence")));

                            wrkElement = (Element)latitudePath.selectSingleNode(xmlDoc);
                            db.setLatitude(Float.parseFloat(wrkElement.getText()));

                            wrkElement = (Element)longitudePath.selectSingleNode(xmlDoc);
                            db.setLongitude(Float.parseFloat(wrkElement.getText()));

                            // Only reached after every field parsed, so a block added here always
                            // carries all five values.
                            db.setSuccess(true);
                    				workList.add(db);
                    } // END-IF HttpURLConnection
	        } else { // END-IF validate

		        db.setAddr(ip[addressIndex]);
                        db.setSuccess(true);
		        // The address type word is stored only on this branch; routable blocks keep
		        // whatever the block type sets by default.
		        db.setAddrType(msg.toString());
                        db.setCountry("us");
                        // Confidence values of zero mark these location fields as fixed defaults
                        // rather than looked-up data.
                        db.setCountryConfidenceFactor(0);
                        db.setState("ia");
                        db.setStateConfidenceFactor(0);
		                    db.setCity("urbandale");
                                db.setCityConfidenceFactor(0);
                                db.setLatitude(41.63675f);
                                db.setLongitude(-93.75914f);
			                    workList.add(db);
				} // END-IF validate
			} catch ( Exception x ) {
                            // The exception is logged and the block being filled is never added,
                            // so the result can be shorter than the input array.
                            logger.error( x, x );
      } finally {
                            if ( responseStream != null ) { try{ responseStream.close(); } catch (Exception x) { } }
      } // END-TRY

		} // END-FOR

   	// The array has the same order as the input but contains only blocks that were added to the
   	// work list.
   	return workList.toArray(new IPDataBlock[workList.size()]);

	} // END-METHOD
} // END-CLASS
