/*
 * Hands out JDBC connections chosen by an environment code (100–103) and a database instance code
 * (200–206). getConnection first asks checkJndiExistence whether a JNDI JDBC context exists. If it
 * does, the common, seeker, provider, session and reports instances come from DiceConnectionPool.
 * Every other case goes to makeConnection, which builds a direct Oracle connection from a
 * properties file under BASE_DIRECTORY. BASE_DIRECTORY is mutable static state shared by all
 * callers: the three-argument getConnection and main overwrite it, and makeConnection reads it on
 * each call. main is a smoke test that queries every environment/instance pair.
 */
package com.telrorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jdbc.driver.OracleDriver;

/**
 * Static factory for database connections, using the JNDI pool when
 * available and a properties file otherwise.
 */
public abstract class ConnectionFactory {

    
    /**
     * File names relative to BASE_DIRECTORY; makeConnection joins them by plain concatenation, so
     * the directory must end with a separator, e.g. the default directory + "db/qa.properties".
     */
    public final static String DEFAULT_CONFIG = "db.properties";
    public final static String DEV_CONFIG     = "db/dev.properties";
    public final static String QA_CONFIG      = "db/qa.properties";
    public final static String PILOT_CONFIG   = "db/pilot.properties";
    
    /**
     * Environment codes are consecutive; main iterates them with the literal bound 104, so adding
     * a code means changing that loop too.
     */
    public final static int ENVIRONMENT_DEFAULT = 100;
    public final static int ENVIRONMENT_DEV     = 101;
    public final static int ENVIRONMENT_QA      = 102;
    public final static int ENVIRONMENT_PILOT   = 103;

    /**
     * Instance codes are consecutive; main iterates them with the literal bound 207.
     */
    public final static int INSTANCE_COMMON     = 200;
    public final static int INSTANCE_SEEKER     = 201;
    public final static int INSTANCE_PROVIDER   = 202;
    public final static int INSTANCE_SESSION    = 203;
    public final static int INSTANCE_WAREHOUSE  = 204;
    public final static int INSTANCE_JIVE       = 205;
    public final static int INSTANCE_REPORTS    = 206;
    
    // Directory holding the configuration files
    public static String BASE_DIRECTORY = "/etc/dice/conf/";

    public static Connection getConnection(String baseDirectory, int env, int dbInstance) {
        // The directory stays replaced for every later call from any caller, and it only matters
        // on the file-based path, not the JNDI one.
        BASE_DIRECTORY = baseDirectory;
        return getConnection (env, dbInstance);
    }
     /**
     * Get connection for indicated environment/instance.
     *
     * @param env
     * @param dbInstance
     */
    public static Connection getConnection(int env, int dbInstance) {
        Connection conn;

        // The JNDI probe runs on every call, creating an InitialContext and printing timings each
        // time.
        if (checkJndiExistence()) {
            switch (dbInstance) {
                case INSTANCE_COMMON:
                    conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.COMMON);
                    break;
                case INSTANCE_SEEKER:
                    conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.SEEKER);
                    break;
                case INSTANCE_PROVIDER:
                    conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);
                    break;
                case INSTANCE_SESSION:
                    conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.SESSION);
                    break;
                case INSTANCE_REPORTS:
                    conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.REPORTS);
                    break;
                // Also catches any unrecognised instance code, for which makeConnection returns
                // null.
                default: // for the dbInstance types Warehouse and Jive
                    conn = makeConnection(env, dbInstance);
                    break;
            }
        } else {
            // Without JNDI every instance, including the five pooled ones, is read from the
            // properties file.
            conn = makeConnection(env, dbInstance);
        }
        return conn;

    }

    /**
     * Build connection for indicated environment/instance.
     *
     * @param env
     * @param dbInstance
     */
    
    protected static Connection makeConnection(int env, int dbInstance) {

        Connection connection = null;
        String configFile;

        // The environment picks the file; an unknown environment returns null before the driver or
        // the file is touched.
        switch (env) {
            case ENVIRONMENT_DEFAULT:
                configFile = BASE_DIRECTORY + DEFAULT_CONFIG;
                break;
            case ENVIRONMENT_DEV:
                configFile = BASE_DIRECTORY + DEV_CONFIG;
                break;
            case ENVIRONMENT_QA:
                configFile = BASE_DIRECTORY + QA_CONFIG;
                break;
            case ENVIRONMENT_PILOT:
                configFile = BASE_DIRECTORY + PILOT_CONFIG;
                break;
            default:
                return connection;
        }

        try {
            // A new OracleDriver is registered with DriverManager on every call, before the file
            // is read.
            DriverManager.registerDriver(new OracleDriver());
            Properties properties = new Properties();
            // try-with-resources closes the stream even if load fails; a missing file throws here
            // and ends in the catch below, giving null.
            try (FileInputStream in = new FileInputStream(new File(configFile))) {
                properties.load(in);
            }
            // Each instance reads its own URL/USER/PASSWD key triple, e.g. INSTANCE_SEEKER uses
            // the ORACLE_SKR_ prefix; an absent key passes null to DriverManager.
            switch (dbInstance) {
                case INSTANCE_COMMON:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_CMN_POOL_URL"),
                            properties.getProperty("ORACLE_CMN_USER"),
                            properties.getProperty("ORACLE_CMN_PASSWD"));
                    break;
                case INSTANCE_SEEKER:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_SKR_POOL_URL"),
                            properties.getProperty("ORACLE_SKR_USER"),
                            properties.getProperty("ORACLE_SKR_PASSWD"));
                    break;
                case INSTANCE_PROVIDER:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_PST_POOL_URL"),
                            properties.getProperty("ORACLE_PST_USER"),
                            properties.getProperty("ORACLE_PST_PASSWD"));
                    break;
                case INSTANCE_SESSION:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_SESS_POOL_URL"),
                            properties.getProperty("ORACLE_SESS_USER"),
                            properties.getProperty("ORACLE_SESS_PASSWD"));
                    break;
                case INSTANCE_WAREHOUSE:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_WHS_POOL_URL"),
                            properties.getProperty("ORACLE_WHS_USER"),
                            properties.getProperty("ORACLE_WHS_PASSWD"));
                    break;
                case INSTANCE_JIVE:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_JIVE_POOL_URL"),
                            properties.getProperty("ORACLE_JIVE_USER"),
                            properties.getProperty("ORACLE_JIVE_PASSWD"));
                    break;
                case INSTANCE_REPORTS:
                    connection = DriverManager.getConnection(
                            properties.getProperty("ORACLE_RPTS_POOL_URL"),
                            properties.getProperty("ORACLE_RPTS_USER"),
                            properties.getProperty("ORACLE_RPTS_PASSWD"));
                    break;
                default:
                    return null;
            }
        } catch (Exception x) {
            // Driver, file and SQL failures all end here: the trace is printed and null is
            // returned, so callers must check the result for null.
            x.printStackTrace();
            return null;
        }
        return connection;
    }

    public static void close(Connection connection) {
        try {
            // A null argument, such as a failed makeConnection result, throws NullPointerException
            // here, which is caught and printed rather than propagated.
            connection.close();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the lookup of "java:/comp/env/jdbc" yields a non-null object; any
     * exception, as when no naming service is configured, gives false. The printed numbers 1, 2
     * and 3 label the elapsed milliseconds of context creation, lookup, and the failure path.
     */
    public static boolean checkJndiExistence() {
        long start = System.currentTimeMillis();
        long stop;
        try {
            start = System.currentTimeMillis();
            Context initContext = new InitialContext();
            stop = System.currentTimeMillis();
            System.out.println("checkJndiExistence(1): " + (stop - start));
            
            start = System.currentTimeMillis();
            Context envContext = (Context) initContext.lookup("java:/comp/env/jdbc");
            // Only the initial context is closed; the looked-up object is used solely for the null
            // check below.
            initContext.close();
            stop = System.currentTimeMillis();
            System.out.println("checkJndiExistence(2): " + (stop - start));
            
            if (envContext != null) {
                return true;
            }
        } catch (Exception x) {
            stop = System.currentTimeMillis();
            System.out.println("checkJndiExistence(3): " + (stop - start));
            x.printStackTrace();
            return false;
        }
        // Reached when the lookup succeeds but returns null.
        return false;
    }
    
    
    
    /**
     * Test connections for all environments/instances.
     */
    public static void main (String[] argv) {
        
        // An optional first argument replaces BASE_DIRECTORY for every connection this run makes.
        if (argv.length == 0){
            System.out.println("Using default base directory: " + BASE_DIRECTORY);
        } else {
            BASE_DIRECTORY = argv[0];
            System.out.println("Using  base directory parameter: " + BASE_DIRECTORY);
        }
        
        String SQL = "select TABLE_NAME from USER_TABLES";
        String WH_SQL = "select sysdate from dual";
        String sqlStr;
        
        // Visits environments 100 through 103; combined with the inner loop over 200 through 206
        // that is 4 × 7 = 28 connection attempts.
        for (int i=ENVIRONMENT_DEFAULT; i<104; i++){
            int environment = i;
            // Stays empty for a code outside the switch, which the loop bounds do not currently
            // produce.
            String EnvironmentStr = "";
            switch (i){
                case ENVIRONMENT_DEFAULT:   EnvironmentStr = "Default";
                    break;
                case ENVIRONMENT_DEV:       EnvironmentStr = "DEV";
                    break;
                case ENVIRONMENT_QA:        EnvironmentStr = "QA";
                    break;
                case ENVIRONMENT_PILOT:     EnvironmentStr = "PILOT";
                    break;
            }
                
            for (int j=INSTANCE_COMMON; j<207; j++){
                 System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                int dbInstance = j;
                // Reset on each pass because the warehouse case below swaps in a different query.
                sqlStr = SQL;
                switch (j){
                    case INSTANCE_COMMON:       System.out.println("^^^^^^^^^"+ EnvironmentStr +" COMMON Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                    case INSTANCE_SEEKER:       System.out.println("^^^^^^^^^"+ EnvironmentStr +" SEEKER Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                    case INSTANCE_PROVIDER:     System.out.println("^^^^^^^^^"+ EnvironmentStr +" PROVIDER Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                    case INSTANCE_SESSION:      System.out.println("^^^^^^^^^"+ EnvironmentStr +" SESSION Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                    case INSTANCE_WAREHOUSE:    System.out.println("^^^^^^^^^"+ EnvironmentStr +" WAREHOUSE TimeStamp^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                                                // The warehouse pair queries the current date
                                                // instead of listing USER_TABLES.
                                                sqlStr = WH_SQL;
                            break;
                    case INSTANCE_JIVE:         System.out.println("^^^^^^^^^"+ EnvironmentStr +" JIVE Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                    case INSTANCE_REPORTS:      System.out.println("^^^^^^^^^"+ EnvironmentStr +" REPORTS Tables^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            break;
                }
                
                try {
                    // con can be null when the file path fails; prepareStatement then throws and
                    // the catch below reports it.
                    Connection con = getConnection(environment, dbInstance);
                    
                    PreparedStatement stmt = con.prepareStatement(sqlStr);
                    ResultSet rset = stmt.executeQuery();

                    while (rset.next()){
                        // Prints only the first column, a table name or the warehouse timestamp.
                        System.out.println ("    " + rset.getString (1)) ;
                    }
                    
                    // close ResultSet before closing the statement
                    rset.close();
                    stmt.close();

                    // close the connection
                    con.close();
                    // Separator lines print only after a query has succeeded and everything was
                    // closed.
                    System.out.println("============");
                    System.out.println();
                    System.out.println();
                    
                } catch(Exception x) {
                    // Failures are printed per pair, so one bad environment or instance does not
                    // stop the remaining attempts; resources opened before the failure are not
                    // closed.
                    x.printStackTrace();
                }
            }
        }
    }
}
