/*
 * At web-app start, takes one connection from the common pool, fills the location table and reads
 * the domain suffixes from the database, and stores both as application-scope attributes. The
 * finally block hands the connection back to the pool even when a query throws.
 */
package com.telrorix.example;

import com.telrorix.util.DiceConnectionPool;
import com.telrorix.util.DiceUtilToolBox;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** The example webapp's start-up (what the sites did): the location table and the domain suffixes, from the database. */
public class ExampleStartup implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        ServletContext sc = event.getServletContext();
        Connection conn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.COMMON);
        try {
            // retrieveLocationAjaxInfo fills this table in place rather than returning one.
            Hashtable<String, ArrayList<String>> locationHash = new Hashtable<String, ArrayList<String>>();
            DiceUtilToolBox.retrieveLocationAjaxInfo(conn, locationHash);
            sc.setAttribute("com.telrorix.ajax.LocationHash", locationHash);
            sc.setAttribute("com.telrorix.domainSuffixArray", DiceUtilToolBox.retrieveDomainSuffixes(conn));
        } finally {
            DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, conn);
        }
    }

    /**
     * Empty: start-up keeps no connection or other resource open.
     */
    public void contextDestroyed(ServletContextEvent event) {
    }
}
