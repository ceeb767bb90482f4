/*
 * Hands out JDBC connections to one of five databases, either from a driver URL built from a pool
 * name or from a DataSource looked up in the JNDI environment, and closes them again. Callers pair
 * getConnection with freeConnection, which commits pending work before closing. Both methods are
 * static and share only the class logger. A failed lookup or connect is logged and returned as
 * null rather than thrown, so callers must check the result.
 */
package com.telrorix.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DiceConnectionPool
{
	/**
	 * Pool type codes for getConnection; any other value makes it return null before anything is
	 * looked up.
	 */
	public static final int WEBLOGIC = 1000;
	public static final int JNDI = 1001;
	public static boolean verbose = false;

	/* configure logging */
	private static Logger logger = initializeLogger();

	/**
	 * Runs once, from the static field initializer, so the info message is logged the first time
	 * the class is used.
	 */
	private static Logger initializeLogger()
	{
		Logger iLogger;

		iLogger = Logger.getLogger("library");
		iLogger.info("logger initialized!");

		return iLogger;
	}

	// data sources
	public static final int COMMON = 2000;
	/**
	 * With COMMON, these select the target database; a value outside 2000 to 2004 makes
	 * getConnection return null in either branch.
	 */
	public static final int SEEKER = 2001;
	public static final int SESSION = 2002;
	public static final int PROVIDER = 2003;
	public static final int REPORTS = 2004;

	// JNDI information
	public static final String JNDI_PROVIDER_NAME = "diceprovider";
	/**
	 * Bare names, resolved relative to the java:/comp/env/jdbc subcontext that the JNDI branch
	 * looks up first.
	 */
	public static final String JNDI_COMMON_NAME = "dicecommon";
	public static final String JNDI_SEEKER_NAME = "diceseeker";
	public static final String JNDI_SESSION_NAME = "dicesession";
	public static final String JNDI_REPORTS_NAME = "dicereports";

	/**
	 * Obtain a database connection.
	 *
	 * @param poolType either WEBLOGIC or JNDI
	 * @param dbInstance one of COMMON, SEEKER, SESSION, PROVIDER or REPORTS
	 * @return a database connection or null if no connection could be obtained
	 */
	public static Connection getConnection(int poolType, int dbInstance) {
        String me = "getConnection() ";
        Driver myDriver = null;
        Connection conn = null;
        String connURL = null;
        String poolName = null;
        DataSource ds = null;
        long start;
        long stop;
        Context initContext;
        Context envContext;

        switch(poolType) {

            case WEBLOGIC :

                // Maps the database code to a pool name; for example, SEEKER (2001) gives the URL
                // "jdbc:weblogic:pool:SEEKER_POOL".
                switch(dbInstance) {
                    case COMMON   : poolName = "COMMON_POOL";
                                    break;
                    case SEEKER   : poolName = "SEEKER_POOL";
                                    break;
                    case SESSION  : poolName = "SESSION_POOL";
                                    break;
                    case PROVIDER : poolName = "PROVIDER_POOL";
                                    break;
                    case REPORTS  : poolName = "REPORTS_POOL";
                                    break;
                    default       : return null;
                }
                conn = null;
                try {
                    start = System.currentTimeMillis();
                    connURL = "jdbc:weblogic:pool:" + poolName;
                    // The driver class is loaded and instantiated by name on every call; if it is
                    // missing, the exception is caught below and null is returned.
                    myDriver = (Driver) Class.forName("weblogic.jdbc.pool.Driver").newInstance();
                    // The properties are null. If connect returns null, conn.hashCode() in the
                    // debug line throws, and the catch turns that into a null result.
                    conn = myDriver.connect(connURL, null);
                    stop = System.currentTimeMillis();
                    logger.debug(me + "(WEBLOGIC) connection time - " + (stop-start) + "ms conn=" + conn.hashCode());
                }
                catch (Exception x) {
                    // Reflection, driver and SQL failures all end here: the stack trace is logged
                    // and the caller gets null.
                    logger.error(x, x);
                    return null;
                }

                break;

            case JNDI :

                try {
                    start = System.currentTimeMillis();
                    initContext = new InitialContext();
                    // Both lookups and the connection itself fall inside the timed span, so the
                    // logged time includes JNDI resolution.
                    envContext = (Context)initContext.lookup("java:/comp/env/jdbc");

                    switch(dbInstance) {
                        case COMMON   : ds = (DataSource)envContext.lookup(JNDI_COMMON_NAME);
                                        break;
                        case SEEKER   : ds = (DataSource)envContext.lookup(JNDI_SEEKER_NAME);
                                        break;
                        case SESSION  : ds = (DataSource)envContext.lookup(JNDI_SESSION_NAME);
                                        break;
                        case PROVIDER : ds = (DataSource)envContext.lookup(JNDI_PROVIDER_NAME);
                                        break;
                        case REPORTS  : ds = (DataSource)envContext.lookup(JNDI_REPORTS_NAME);
                                        break;
                        default       : return null;
                    }
                    // A DataSource name that resolves to nothing fails with a NamingException in
                    // lookup, which the catch below turns into a null result.
                    conn = ds.getConnection();
                    stop = System.currentTimeMillis();
					logger.debug("getConnection() (JNDI) connection time - " + (stop-start) + "ms conn=" + conn.hashCode());
                }
                catch (Exception x) {
                    logger.error(x, x);
                    return null;
                }

                break;

            default : return null;
        }
        return conn;
    }

	/**
	 * Close a database connection.
	 *
	 * @param poolType one of WEBLOGIC or JNDI; both are closed the same way, this parm is only used
	 *		in the debug message.
	 * @param conn the database connection that needs to be closed.
	 */
    public static void freeConnection(int poolType, Connection conn) {
        // Null is what getConnection returns on failure, so passing it here is only warned about,
        // not treated as an error.
        if (conn == null) {
			logger.warn("freeConnection() conn=null");
        } else {
            try {
                // Any poolType other than WEBLOGIC is labelled JNDI; the value has no other
                // effect.
                logger.debug("freeConnection()" + ((poolType==WEBLOGIC)?" (WEBLOGIC) ":" (JNDI) ") + " conn=" + conn.hashCode());
				if (conn.isClosed()) {
					logger.debug("freeConnection() called on a closed connection.");
				} else {
					// Committing before close keeps work done with auto-commit off. JDBC specifies
					// that commit throws SQLException in auto-commit mode; that is logged, and the
					// finally block still closes.
					conn.commit();
				}
            } catch (SQLException x) {
                logger.error(x, x);
            } finally {
                try {
					// isClosed is checked again so close runs even after commit failed, and a
					// connection that is already closed is left alone.
					if (!conn.isClosed()) {
						conn.close();
					}
                } catch (SQLException x) {
                    logger.error(x, x);
                }
            }
        }
    }
}
