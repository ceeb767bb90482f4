package com.telrorix.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/** An in-memory H2 database in Oracle mode per name, with the shipped schema loaded once. */
public class TestDb {
    /**
     * DB_CLOSE_DELAY=-1 keeps each database alive, so the schema script runs only on a name's
     * first open and not again over existing tables.
     */
    private static final Set<String> loaded = new HashSet<>();

    public static synchronized Connection open(String name) throws SQLException {
        // Oracle mode covers the sysdate the tests use, and NON_KEYWORDS lets KEY and VALUE be
        // column names.
        String url = "jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1";
        if (loaded.add(name)) {
            url += ";INIT=RUNSCRIPT FROM 'classpath:sql/dice-schema.sql'";
        }
        return DriverManager.getConnection(url);
    }
}
