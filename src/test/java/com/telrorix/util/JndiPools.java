package com.telrorix.util;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Binds H2 data sources under java:comp/env/jdbc the way the host does, through Jetty's JNDI (jetty-jndi's
 * jndi.properties on the test classpath makes it the initial context), and unbinds them so that
 * ConnectionFactory sees no JNDI context again.
 */
public class JndiPools {

    /** Binds jdbc/&lt;name&gt; to the in-memory database db (the one TestDb.open(db) loads). */
    public static void bind(String name, String db) throws NamingException {
        // A fresh JNDI context may lack java:comp/env, so the first bind creates it, then jdbc
        // below it.
        Context env;
        try {
            env = (Context) new InitialContext().lookup("java:comp/env");
        } catch (NameNotFoundException x) {
            env = ((Context) new InitialContext().lookup("java:comp")).createSubcontext("env");
        }
        Context jdbc;
        try {
            jdbc = (Context) env.lookup("jdbc");
        } catch (NameNotFoundException x) {
            jdbc = env.createSubcontext("jdbc");
        }
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. Oracle mode
        // and NON_KEYWORDS let the schema use Oracle syntax and KEY and VALUE as column names.
        ds.setURL("jdbc:h2:mem:" + db + ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1");
        // rebind replaces an earlier binding of the same name instead of failing.
        jdbc.rebind(name, ds);
    }

    /**
     * Destroying the jdbc subcontext drops every pool at once; with none bound this does nothing.
     */
    public static void unbindAll() throws NamingException {
        try {
            ((Context) new InitialContext().lookup("java:comp/env")).destroySubcontext("jdbc");
        } catch (NameNotFoundException x) {
            // nothing bound
        }
    }
}
