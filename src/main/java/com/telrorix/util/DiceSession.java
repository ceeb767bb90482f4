/*
 * Keeps login sessions in a database, keyed by a cookie. A new session key is the hex MD5 of the
 * current time in milliseconds joined with a SecureRandom long. That key goes into DICE_SESSION
 * with a time in epoch seconds, and per-session key/value pairs go into DICE_SESSION_DATA. Methods
 * that read a request find the first cookie with the given name, trim its value, and use it as
 * SESS_ID for lookups, access-time updates and deletion. Ids are always passed through spacePad
 * with width 64 and keys with width 32, so reads match the rows written here. Callers supply the
 * JDBC connection and keep it, since no method here closes one; most failures are logged and come
 * back as null or false.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.gjt.MD5;

/**
 * Has only static members and no instance fields, so Serializable adds no state to carry.
 */
public class DiceSession implements Serializable {

	/**
	 * The one log4j logger shared by every method, created once when the class loads.
	 */
	private static Logger logger = initializeLogger();
	
	/* Creates the log4j logger shared by this class; it must not be null. */
	private static Logger initializeLogger()
	{
		Logger creatingLogger = Logger.getLogger("library"); 
		creatingLogger.info("logger initialized!");
		return creatingLogger;
	}
	
public static void main(String argv[]){

}

/**
 * Reads every row for the cookie's session into a Hashtable, with keys and values trimmed and a
 * null VAL stored as "". Returns null when there is no matching cookie, when reading cookies
 * throws, or when no rows exist. A query error after some rows were read returns those rows.
 */
public static Hashtable getSessionValues(HttpServletRequest request, Connection conn, String sessCookieName){

           PreparedStatement stmt = null;
	String cookieValue = null;
    Cookie[] cookieJar = null;
    
    
   	try{
			cookieJar = request.getCookies();
			if (cookieJar != null){
				// The first cookie with the matching name wins, and later duplicates are skipped
				// by the break.
				for (int i=0; i<cookieJar.length; i++){
					if(cookieJar[i].getName().equals(sessCookieName)){
						cookieValue=cookieJar[i].getValue();
						break;
					}
				}
			}
	}
	catch(Exception x){
		logger.error(x, x);
        return null;
	}
    
		if( cookieValue == null ){
			logger.debug("Cookie Value = NULL!!!!!!!!!!!!!!!!!!!!");
			return null;
		}
    cookieValue = cookieValue.trim();
	 Hashtable stuff = null; 


	  try 
	  {
		cookieValue = cookieValue.trim();

          String sql = "select KEY, VAL from DICE_SESSION_DATA where SESS_ID = ? ";
          stmt = conn.prepareStatement(sql);
          // The id is padded to the same width 64 used when the session was opened; a different
          // width would match no row.
          stmt.setString(1, DiceUtilToolBox.spacePad(cookieValue, 64));
          ResultSet rset = stmt.executeQuery();

          while (rset.next()) {
              String key = rset.getString(1);
              String val = rset.getString(2);
				  key = key.trim();
				  if ( val == null )
					  val = "";
				  else
					  val = val.trim();
              
              // The table is created on the first row only, so an empty session yields null rather
              // than an empty Hashtable, and callers must check for null.
              if (stuff == null)
                  stuff = new Hashtable();
					  stuff.put( key, val );
          }
          rset.close();
      }
      catch(Exception x) { 
          logger.error(x, x);
      }
	  finally {	
          try {
              stmt.close();
          } catch (Exception x) { 
              logger.error(x, x);
          }
      }
      return stuff;
}

/**
 * Writes LAST_ACCESS for the cookie's session as whole seconds since the epoch, the same unit the
 * open methods store at creation. Returns false with no cookie or on an SQL error. It returns true
 * even when no row matched, because the update count is not checked.
 */
public static boolean updateSessionTime(HttpServletRequest request, Connection conn, String sessCookieName){

           PreparedStatement stmt = null;
	String cookieValue = null;
   
	try{
		Cookie[] cookieJar = request.getCookies();
		if (cookieJar != null){
			for (int i=0; i<cookieJar.length; i++){
				if(cookieJar[i].getName().equals(sessCookieName)){
					cookieValue=cookieJar[i].getValue();
					break;
				}
			}
		}
	}
	catch(Exception x){
        return false;
	}
    
		if( cookieValue == null ){
			return false;
		}
    cookieValue = cookieValue.trim();

    Calendar myCalendar = Calendar.getInstance();
    // Adding zero days leaves the calendar at now; for example 1700000000123 ms becomes 1700000000
    // after the division by 1000.
    myCalendar.add(Calendar.DATE,0);
    long myTime = myCalendar.getTimeInMillis()/1000;

	try 
    {
        cookieValue = cookieValue.trim();

        String sql = "update DICE_SESSION set LAST_ACCESS = ? where SESS_ID = ?";
        stmt = conn.prepareStatement(sql);
        
        stmt.setLong(1, myTime);
        stmt.setString(2, DiceUtilToolBox.spacePad(cookieValue, 64));
        stmt.executeUpdate();
			
    }
    catch (Exception x) { 
          logger.error(x, x);
          return false;
    }
    finally {			
   		try {
        	if (stmt != null) {
            	stmt.close();
			}
      	} catch (Exception x) {
			// Close failures go to stderr as well as to the log; they do not change the true
			// result.
			System.err.println("updateSessionTime: stmt.close(): " + x.toString());  
			logger.error(x, x);
		}
    }  
	return true;
}


/**
 * Re-sends the session cookie with path "/" and a max age of maxTMAuthCookieMinutes times 60
 * seconds, so 30 minutes gives 1800. It returns true whether or not the cookie is present; only an
 * exception gives false.
 */
public static boolean updateSessionCookieTime(HttpServletRequest request, HttpServletResponse response, 
		int maxTMAuthCookieMinutes, String sessCookieName){

	try{
		Cookie[] cookieJar = request.getCookies();
		if (cookieJar != null){
			for (int i=0; i<cookieJar.length; i++){
				if(cookieJar[i].getName().equals(sessCookieName)){
					Cookie cookie = cookieJar[i];
					cookie.setMaxAge(60*maxTMAuthCookieMinutes);
					cookie.setPath("/");
					response.addCookie(cookie);
					return true;
				}
			}
			return true;
		}
		else{
			return true;
		}
	}
	catch(Exception x){
		logger.error(x, x);
        return false;
	}
    
}

/**
 * Fetches one value for the cookie's session, padding the key to width 32 to match stored keys. If
 * several rows match, the loop keeps the last one. Returns null with no cookie, no row or an
 * error.
 */
public static String getSessionValue(HttpServletRequest request, Connection conn, String sessCookieName, String key){

           PreparedStatement stmt = null;
	String val = null;
	String cookieValue = null;
   
	try{
		Cookie[] cookieJar = request.getCookies();
		if (cookieJar != null){
			for (int i=0; i<cookieJar.length; i++){
				if(cookieJar[i].getName().equals(sessCookieName)){
					cookieValue=cookieJar[i].getValue();
					break;
				}
			}
		}
	}
	catch(Exception x){
		logger.error(x, x);
        return null;
	}
    
		if( cookieValue == null )
			return null;
    cookieValue = cookieValue.trim();

	  try 
	  {
        cookieValue = cookieValue.trim();

        String sql = "select VAL from DICE_SESSION_DATA where SESS_ID = ? and KEY = ? ";
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, DiceUtilToolBox.spacePad(cookieValue, 64));
        stmt.setString(2, DiceUtilToolBox.spacePad(key, 32));
        ResultSet rset = stmt.executeQuery();

          while (rset.next()) {
				  val = rset.getString(1).trim();
          }
          rset.close();
      }
      catch(Exception x) { 
          logger.error(x, x);
      }
	  finally {	
          try {
              stmt.close();
          } catch (Exception x) { 
              logger.error(x, x);
          }
      }
	return val;
}

/**
 * Does the same lookup for a session id the caller already holds, with no request. Here the if
 * keeps the first matching row, and null means there was no row or an error.
 */
public static String getSessionValue(Connection conn, String sessionID, String key){

           PreparedStatement stmt = null;
	String val = null;
   
	  try 
	  {
        String sql = "select VAL from DICE_SESSION_DATA where SESS_ID = ? and KEY = ? ";
          stmt = conn.prepareStatement(sql);
          stmt.setString(1, DiceUtilToolBox.spacePad(sessionID, 64));
          stmt.setString(2, DiceUtilToolBox.spacePad(key, 32));
          ResultSet rset = stmt.executeQuery();

          if (rset.next()) {
              val = rset.getString(1).trim();
          }
          rset.close();
      }
      catch(Exception x) { 
          logger.error(x, x);
      }
	  finally {	
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (Exception x) { 
              logger.error(x, x);
          }
      }
	return val;
}

/**
 * Checks only the cookie, never the database. It is true when the first cookie with that name has
 * a value other than the literal "EXPIRED", so it does not prove that a DICE_SESSION row exists.
 */
public static boolean isValidSession(HttpServletRequest request, String sessCookieName){


	try{
		Cookie[] cookieJar = request.getCookies();
		if (cookieJar != null){
			for (int i=0; i<cookieJar.length; i++){
				if(cookieJar[i].getName().equals(sessCookieName)){
					String cookieValue=cookieJar[i].getValue();
					if( ( cookieValue != null ) && ( ! cookieValue.equals("EXPIRED") ) ){
						return true;
					}
					else{
						return false;
					}
				}
			}
			return false;
		}
		else{
			return false;
		}
	}
	catch(Exception x){
		logger.error(x, x);
        return false;
	}

}

/**
 * Refreshes LAST_ACCESS first, then counts the user as logged in when USER_ID is stored and is
 * neither empty nor "0". A failed time update is only logged and does not change the answer.
 */
public static boolean isAuthenticated(HttpServletRequest request, Connection conn, String sessCookieName){

	if( !updateSessionTime(request, conn, sessCookieName) ){
		logger.error("DiceSession failed to update the session time");
	}

	String userId = DiceSession.getSessionValue(request, conn, sessCookieName, "USER_ID");
	if( (userId != null) && ( userId.length() > 0 ) && ( !userId.equals("0") ) ){
		//user_id exists in the SESSION 
		return true;
	}
	else{
		//user_id does not exist in the SESSION
		return false;
	}
}

/**
 * Returns the trimmed value of the first cookie with this name, or null when there is none or
 * reading cookies throws.
 */
public static String getGeminiCookieValue(HttpServletRequest request, String cookieName){

           
	String cookieValue = null;
   
	try{
		Cookie[] cookieJar = request.getCookies();
		if (cookieJar != null){
			for (int i=0; i<cookieJar.length; i++){
				if(cookieJar[i].getName().equals(cookieName)){
					cookieValue=cookieJar[i].getValue();
					cookieValue = cookieValue.trim();
					break;
				}
			}
		}
	}
	catch(Exception x){
		logger.error(x, x);
        return null;
	}
    
		return cookieValue;
}

/**
 * Sets a cookie on the given domain with path "/". Max age -1 keeps it only until the browser
 * closes. Errors are logged and not reported to the caller.
 */
public static void setGeminiCookieValue(HttpServletResponse response, String cookieDomain, String cookieName, String newValue){ 
	
	try{

			Cookie newCookie = new Cookie(cookieName, newValue);
			newCookie.setDomain(cookieDomain);
			newCookie.setPath("/");
			newCookie.setMaxAge(-1);

			response.addCookie(newCookie);
	}
	catch(Exception x){
		logger.error(x, x);
	}
}

/**
 * Creates a session with a fresh key: one DICE_SESSION row, then one DICE_SESSION_DATA row for
 * each initValues entry, with values stored as given. The cookie is added only after every insert
 * succeeds, so a false result sends no cookie, but rows already inserted stay.
 */
public static boolean openNewSession
	( HttpServletResponse response,
        String sessCookieDomain,
		 String sessCookieName,
        Connection conn,
        Hashtable<String, String> initValues
		){
           
	PreparedStatement stmt1 = null;
	PreparedStatement stmt2 = null;
	Long timeMillis = System.currentTimeMillis();
	Long randomPart = new SecureRandom().nextLong();
	// For example 1700000000000 and -42 give "1700000000000-42", which is then hashed to hex for
	// the key.
	String wrk = timeMillis.toString()+randomPart.toString();
	MD5 hash = new MD5(wrk);
	String sessionKey = hash.asHex();

	//	create the session cookie;
	Cookie sessionCookie = new Cookie(sessCookieName, sessionKey);
	sessionCookie.setDomain(sessCookieDomain);
	sessionCookie.setPath("/");
	sessionCookie.setMaxAge(-1);	 

	// This positional insert depends on DICE_SESSION holding exactly two columns: the id, then the
	// creation seconds.
	String sql = "insert into DICE_SESSION values( ? , ? )";

	/* insert into DICE_SESSION */
	try{
		stmt1 = conn.prepareStatement(sql);
		stmt1.setString(1, DiceUtilToolBox.spacePad(sessionKey, 64));
		stmt1.setLong(2, System.currentTimeMillis()/1000);

        stmt1.executeUpdate();
  	}
  	catch(Exception x) { 
		logger.error(x, x);
      	return false;
	}
	finally{
		try{
			stmt1.close();
		}
		catch(Exception x) {} 
	}			

   // A null initValues opens a session with no data rows.
   if( initValues != null )
   {
		sql = "insert into DICE_SESSION_DATA values( ?, ?, ?)";				

          Enumeration e = initValues.keys();

          while (e.hasMoreElements()) {
              String key = (String) e.nextElement();
              String val = initValues.get(key);

			try{

				stmt2 = conn.prepareStatement(sql);
				stmt2.setString(1, DiceUtilToolBox.spacePad(sessionKey, 64));
				stmt2.setString(2, DiceUtilToolBox.spacePad(key, 32));
				stmt2.setString(3, val);
        		
				stmt2.executeUpdate();
        			
				}
			catch(Exception x) { 
				logger.error(x, x);
        		return false;
			}
			finally {			
				try{
					stmt2.close();
				}
				catch(Exception x) {} 
			}			
    	}
   }
	
	//add the cookie to the response
	response.addCookie(sessionCookie);
	
	return true;
}
   
/**
 * Works like openNewSession, but the caller's StringBuffer either supplies the key or, when it is
 * empty, receives the generated one, so the caller learns the key. Data pairs are upserted, and
 * values are trimmed before they are stored.
 */
public static boolean openSession
	( HttpServletResponse response,
        String sessCookieDomain,
		 String sessCookieName,
        Connection conn,
        Hashtable<String, String> initValues,
		StringBuffer sessionKey)
{
	PreparedStatement stmt1;
 	PreparedStatement stmt2 = null;
 	PreparedStatement stmt3 = null;

	// Only an empty buffer leads to a new key. A non-empty buffer is used as it is in the cookie
	// and trimmed for the database.
	if(sessionKey.length() == 0) {
		SecureRandom r = new SecureRandom();
		Long timeMillis = System.currentTimeMillis();
		Long randomPart = r.nextLong();
		String wrk = timeMillis.toString()+randomPart.toString();
		MD5 hash = new MD5(wrk);
		sessionKey.append(hash.asHex());
	}

	//	create the session cookie;
	Cookie sessionCookie = new Cookie(sessCookieName,sessionKey.toString());
	sessionCookie.setDomain(sessCookieDomain);
	sessionCookie.setPath("/");
	sessionCookie.setMaxAge(-1);	 

	String sql = "insert into DICE_SESSION values( ? , ? )";

	/* insert into DICE_SESSION */
	try{
		stmt1 = conn.prepareStatement(sql);
		stmt1.setString(1, DiceUtilToolBox.spacePad(sessionKey.toString().trim(), 64));
		stmt1.setLong(2, System.currentTimeMillis()/1000);
	}
	catch(Exception x) { 
		logger.error(x, x);
      	return false;
	}
		
	try{
		stmt1.executeUpdate();
		stmt1.close();
	}
  	catch(Exception x) { 
		logger.error(x, x);
      	return false;
	}
	finally{
		try{
			stmt1.close();
		}
		catch(Exception x) {
			logger.error(x, x);
		} 
	}			

	if( initValues != null ){
		Enumeration e = initValues.keys();

	    while( e.hasMoreElements() ){
	       	int cnt;
	        String key = (String) e.nextElement();
	        String val = initValues.get(key);
			
			String updateSql = "update DICE_SESSION_DATA set VAL = ? where SESS_ID = ? and KEY = ? ";
			String insertSql = "insert into DICE_SESSION_DATA values( ?, ?, ?)";
			
	       	// Reset for each key, so a failed update leaves 0 and falls through to the insert.
	       	cnt = 0;	
			try{
				stmt2 = conn.prepareStatement(updateSql);
				stmt2.setString(1, val.trim());
				stmt2.setString(2, DiceUtilToolBox.spacePad(sessionKey.toString().trim(), 64));
				stmt2.setString(3, DiceUtilToolBox.spacePad(key, 32));
        		
				cnt = stmt2.executeUpdate();
				stmt2.close();
			}
			catch(Exception x) { 
				logger.error(x, x);
			}
			finally {			
				try {
					stmt2.close();
				} catch (Exception x) { 
				logger.error(x, x);
				} 
			}			
			
			// Any count but one, such as 0 when no row exists, tries an insert. An insert error
			// stops the loop and returns false before the cookie is added.
			if ( cnt != 1 ){
				try{
					stmt3 = conn.prepareStatement(insertSql);
					stmt3.setString(1, DiceUtilToolBox.spacePad(sessionKey.toString().trim(), 64));
					stmt3.setString(2, DiceUtilToolBox.spacePad(key, 32));
					stmt3.setString(3, val.trim());
        		
					stmt3.executeUpdate();
					stmt3.close();
        			
				}
				catch(Exception x) { 
					logger.error(x, x);
        			return false;
				}
				finally {			
					try {
						stmt3.close();
					} catch (Exception x) { 
					logger.error(x, x);
					} 
				}				
			}
	    	}
	   }
	
	response.addCookie(sessionCookie);
	
	return true;
}
   
/**
 * Upserts pairs for an existing session key without touching DICE_SESSION or any cookie. It
 * returns true at once for a null initValues.
 */
public static boolean updateSessionData(Connection conn, Hashtable<String, String> initValues, String sessionKey)
{

 	PreparedStatement stmt2 = null;
 	PreparedStatement stmt3 = null;

	if( initValues != null ){
		Enumeration e = initValues.keys();

	    while( e.hasMoreElements() ){
	       	int cnt;
	        String key = (String) e.nextElement();
	        String val = initValues.get(key);
			
			String updateSql = "update DICE_SESSION_DATA set VAL = ? where SESS_ID = ? and KEY = ? ";
			String insertSql = "insert into DICE_SESSION_DATA values( ?, ?, ?)";
			
	       	cnt = 0;	
			try{
				stmt2 = conn.prepareStatement(updateSql);
				stmt2.setString(1, val.trim());
				stmt2.setString(2, DiceUtilToolBox.spacePad(sessionKey.toString().trim(), 64));
				stmt2.setString(3, DiceUtilToolBox.spacePad(key, 32));
        		
				cnt = stmt2.executeUpdate();
				stmt2.close();
			}
			catch(Exception x) { 
				logger.debug("UPDATE");
				logger.error(x, x);
			}
			finally {			
				try {
					stmt2.close();
				} catch (Exception x) { 
				logger.error(x, x);
				} 
			}			
			
			// A key longer than 32 characters is never inserted; its update was still tried, and
			// the loop goes on to the next key without an error.
			if ( cnt != 1  && key.length() <= 32){
				try{
					stmt3 = conn.prepareStatement(insertSql);
					stmt3.setString(1, DiceUtilToolBox.spacePad(sessionKey.toString().trim(), 64));
					stmt3.setString(2, DiceUtilToolBox.spacePad(key, 32));
					stmt3.setString(3, val.trim());
        		
					stmt3.executeUpdate();
					stmt3.close();
        			
				}
				catch(Exception x) { 
					logger.debug("INSERT");
					logger.error(x, x);
        			return false;
				}
				finally {			
					try {
						stmt3.close();
					} catch (Exception x) { 
					logger.error(x, x);
					} 
				}				
			}
	    	}
	   }
	
	return true;
}
   
/**
 * Opens a session whose cookie lasts maxTMAuthCookieMinutes and records a login. The DICE_SESSION
 * row goes through sess_conn and the LOGIN_LOG row through pst_conn, holding USER_ID, GROUP_ID,
 * the key and the client address. Data pairs are then upserted with values padded to width 4000.
 * USER_ID and GROUP_ID must parse as integers, and each one left out stays 0.
 */
public static boolean openTMAuthSession
	( HttpServletRequest request,
	  HttpServletResponse response,
        String sessCookieDomain,
            String sessCookieName,
        int maxTMAuthCookieMinutes,
        Connection sess_conn,
        Connection pst_conn,
        Hashtable initValues
		){
           
	PreparedStatement stmt2 = null;
	PreparedStatement stmt3 = null;

	//first, determine the USER_ID and GROUP_ID from the initValues
	int userId=0;
	int groupId=0;

    Enumeration e = initValues.keys();

    while (e.hasMoreElements()) {
    	String key = (String) e.nextElement();
    	String val = (String) initValues.get(key);
		if(key.equals("USER_ID"))
			userId = (new Integer(val.trim())).intValue(); 
		if(key.equals("GROUP_ID"))
			groupId = (new Integer(val.trim())).intValue();
   	}

    String clientIPAddr = request.getHeader("X-Forwarded-For");
    if(clientIPAddr == null)
    	clientIPAddr = "0.0.0.0";
    
	SecureRandom r = new SecureRandom();
	Long timeMillis = System.currentTimeMillis();
	Long randomPart = r.nextLong();
	String wrk = timeMillis.toString()+randomPart.toString();
	MD5 hash = new MD5(wrk);
	String sessionKey = hash.asHex();

	//	create the session cookie;
	Cookie sessionCookie = new Cookie(sessCookieName, sessionKey);
	sessionCookie.setDomain(sessCookieDomain);
	sessionCookie.setPath("/");
	sessionCookie.setMaxAge(60*maxTMAuthCookieMinutes);	 

	PreparedStatement stmt1 = null;
	String sql = "insert into DICE_SESSION values( ? , ? )";
    // sysdate and null are filled in by the database, so the bound values must follow the table's
    // column order.
    String loginLogSql = "insert into LOGIN_LOG values( ? , ? , sysdate, null, ?, ?)";
	PreparedStatement loginLogStmt;
    
	/* insert into DICE_SESSION */
	try{
		stmt1 = sess_conn.prepareStatement(sql);
		stmt1.setString(1, DiceUtilToolBox.spacePad(sessionKey, 64));
		stmt1.setLong(2, System.currentTimeMillis()/1000);
        
        // Both statements are prepared before either runs, so a prepare failure leaves no rows
        // behind.
        loginLogStmt = pst_conn.prepareStatement(loginLogSql);
        loginLogStmt.setInt(1, userId);
        loginLogStmt.setInt(2, groupId);
        loginLogStmt.setString(3, DiceUtilToolBox.spacePad(sessionKey, 64));
        loginLogStmt.setString(4, clientIPAddr.trim());
	}
	catch(Exception x) { 
		logger.error(x, x);
		try{
			if (stmt1 != null) stmt1.close();
		}
		catch(Exception y) {}
      	return false;
	}
		
	try{
		stmt1.executeUpdate();
        // The two inserts use separate connections and are not one transaction. If the log insert
        // fails, the session row stays unless the caller rolls back.
        loginLogStmt.executeUpdate();
	}
  	catch(Exception x) { 
		logger.error(x, x);
      	return false;
	}
	finally{
		try{
			stmt1.close();
            loginLogStmt.close();
		}
		catch(Exception x) {
			logger.error(x, x);
		} 
	}			

   if( initValues != null ){
		e = initValues.keys();

	    while( e.hasMoreElements() ){
        	int cnt;
            String key = (String) e.nextElement();
            String val = (String) initValues.get(key);
			
			String updateSql = "update DICE_SESSION_DATA set VAL = ? where SESS_ID = ? and KEY = ? ";
			String insertSql = "insert into DICE_SESSION_DATA values( ?, ?, ?)";
			
        	cnt = 0;	
			try{
				stmt2 = sess_conn.prepareStatement(updateSql);
				// Values are padded to width 4000 here, where openSession and updateSessionData
				// trim them instead.
				stmt2.setString(1, DiceUtilToolBox.spacePad(val, 4000));
				stmt2.setString(2, DiceUtilToolBox.spacePad(sessionKey, 64));
				stmt2.setString(3, DiceUtilToolBox.spacePad(key, 32));
        		
				cnt = stmt2.executeUpdate();
				stmt2.close();
			}
			catch(Exception x) { 
				logger.error(x, x);
			}
			finally {			
				try {
					stmt2.close();
				} catch (Exception x) { 
				logger.error(x, x);
				} 
			}			
			
			if ( cnt != 1 ){
				try{
					stmt3 = sess_conn.prepareStatement(insertSql);
					stmt3.setString(1, DiceUtilToolBox.spacePad(sessionKey, 64));
					stmt3.setString(2, DiceUtilToolBox.spacePad(key, 32));
					stmt3.setString(3, DiceUtilToolBox.spacePad(val, 4000));
        		
					stmt3.executeUpdate();
					stmt3.close();
        			
				}
				catch(Exception x) { 
					logger.error(x, x);
        			return false;
				}
				finally {			
					try {
						stmt3.close();
					} catch (Exception x) { 
					logger.error(x, x);
					} 
				}				
			}
	    	}
	   }
	
	//add the cookie to the response
	response.addCookie(sessionCookie);
	
	return true;
   
}

/**
 * Deletes the session's data rows, then its DICE_SESSION row, then removes the cookie through
 * DiceUtilToolBox. The id is read with DiceUtilToolBox.getGeminiCookieValue, not this class's
 * method of the same name. The first failure returns false and leaves the cookie in place.
 */
public static boolean closeSession
	(HttpServletRequest request,
	 HttpServletResponse response,
     String sessCookieDomain,
     String sessCookieName,
     Connection conn
 	)
{

	PreparedStatement stmt1 = null;
	PreparedStatement stmt2 = null;
	
	String sessID = DiceUtilToolBox.getGeminiCookieValue(request, sessCookieName);
	String sql = "delete from DICE_SESSION_DATA where sess_id = ?";   

		try{
        	stmt1 = conn.prepareStatement(sql);
			stmt1.setString(1, DiceUtilToolBox.spacePad(sessID, 64));
			stmt1.executeUpdate();
			stmt1.close();
		}
	  	catch(Exception x) { 
			logger.error(x, x);
      		return false;
		}
		finally{
			try{
				if (stmt1 != null) {
					stmt1.close();
				}
			}
			catch(Exception x) {} 
		}			

		// If this second delete fails, the data is already gone but the session row stays, and
		// false is returned.
		String deleteSql = "delete from DICE_SESSION where sess_id = ?";

		try{
			stmt2 = conn.prepareStatement(deleteSql);
			stmt2.setString(1, DiceUtilToolBox.spacePad(sessID, 64));
			stmt2.executeUpdate();
			stmt2.close();
        			
		}
		catch(Exception x) { 
			logger.error(x, x);
        		return false;
		}
		finally {			
			try {
				if (stmt2 != null) {
					stmt2.close();
				}
			} catch (Exception x) {} 
		}				

	DiceUtilToolBox.removeCookie(response, sessCookieDomain, sessCookieName);
	return true;
}

/**
 * Expires the session cookie in the browser by sending it back with max age 0 and path "/".
 * Database rows are left alone. It returns true when no such cookie exists, and false only if
 * reading cookies throws.
 */
public static boolean removeSession
	(HttpServletResponse response,
	 HttpServletRequest request,
     String sessCookieName 
 	)
{
   
	Cookie sessionCookie = null;

	try{
			Cookie[] cookieJar = request.getCookies();
			if (cookieJar != null){
				for (int i=0; i<cookieJar.length; i++){
					if(cookieJar[i].getName().equals(sessCookieName)){
						sessionCookie = cookieJar[i];
						sessionCookie.setMaxAge(0);
						sessionCookie.setPath("/");
						break;
					}
				}
			}
	}
	catch(Exception x){
        return false;
	}

	if (sessionCookie != null) {
		response.addCookie(sessionCookie);
	}
	return true;
}

}//end of class
