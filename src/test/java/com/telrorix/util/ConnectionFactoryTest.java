/*
 * Checks how ConnectionFactory resolves environment and instance pairs to connections, what its
 * main method prints, and the JNDI pools used by ConnectionFactory and DiceConnectionPool. With no
 * pools bound, connections come from the settings files. Binding pools through JndiPools changes
 * the source for the pooled instances. Because bindings and the static settings directory would
 * leak between tests, reset() restores both after each test.
 */
package com.telrorix.util;

import static com.telrorix.util.ConnectionFactory.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConnectionFactory from the settings in /etc/dice/conf (conf/), and DiceConnectionPool from the host's JNDI. */
class ConnectionFactoryTest {
    /**
     * Prefix of the database URL named in the shipped settings. The rewrite in the main test
     * relies on a ";" following it in those files.
     */
    static final String FILE_DB = "jdbc:h2:/var/tmp/dice/dice";
    /**
     * Settings files relative to the settings directory that the main test copies and rewrites.
     */
    static final String[] FILES = {"db.properties", "db/dev.properties", "db/qa.properties", "db/pilot.properties"};

    @AfterEach
    void reset() throws Exception {
        ConnectionFactory.BASE_DIRECTORY = "/etc/dice/conf/";
        JndiPools.unbindAll();
    }

    @Test
    void settingsConnectEveryEnvironmentAndInstance(@TempDir Path dir) throws Exception {
        // Nothing is bound yet, so the JNDI check is false and getConnection reads the settings
        // files.
        assertFalse(checkJndiExistence());
        Connection keepOpen = getConnection(ENVIRONMENT_DEFAULT, INSTANCE_COMMON); // spares reopening the file
        // The loops cover every int from ENVIRONMENT_DEFAULT to ENVIRONMENT_PILOT and from
        // INSTANCE_COMMON to INSTANCE_REPORTS, so each value in both ranges must yield a working
        // connection.
        for (int env = ENVIRONMENT_DEFAULT; env <= ENVIRONMENT_PILOT; env++)
            for (int instance = INSTANCE_COMMON; instance <= INSTANCE_REPORTS; instance++)
                try (Connection c = getConnection(env, instance)) {
                    assertTrue(c.getMetaData().getURL().startsWith(FILE_DB), env + "/" + instance);
                    // The query needs no table; getting a row back proves the connection works.
                    ResultSet r = c.createStatement().executeQuery("select sysdate from dual");
                    assertTrue(r.next());
                }
        keepOpen.close();
        // An unknown environment, an unknown instance, or a directory without settings all yield
        // null rather than an exception.
        assertNull(getConnection(99, INSTANCE_COMMON));
        assertNull(getConnection(ENVIRONMENT_QA, 299));
        assertNull(getConnection(dir + "/", ENVIRONMENT_DEV, INSTANCE_SEEKER)); // no settings file there
    }

    @Test
    void mainListsTheTablesOfEveryInstance(@TempDir Path dir) throws Exception {
        TestDb.open("cfmain").close();
        Files.createDirectories(dir.resolve("db"));
        // Files are read and written as ISO-8859-1, so every byte except the replaced URL comes
        // through unchanged.
        for (String f : FILES) // the shipped settings, pointed at the test's database
            Files.write(dir.resolve(f), new String(Files.readAllBytes(Paths.get("/etc/dice/conf", f)),
                StandardCharsets.ISO_8859_1).replace(FILE_DB + ";", "jdbc:h2:mem:cfmain;")
                .getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // main prints to System.out. Output is captured in buf, and the finally block restores the
        // real stream even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            ConnectionFactory.main(new String[] {dir + "/"});
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s.contains("^PILOT REPORTS Tables^"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences, including one at the very end.
        assertEquals(28, s.split("============", -1).length - 1); // 4 environments x 7 instances answered
        // 24 is the 28 table lists minus the 4 warehouse ones.
        assertEquals(24, s.split("\n    REPORTED_JOBS\n", -1).length - 1); // all but the warehouse list tables
    }

    @Test
    void jndiPoolsServeTheFivePooledInstances() throws Exception {
        String[] names = {"dicecommon", "diceseeker", "diceprovider", "dicesession", "dicereports"};
        // Parallel to names: entry i is the instance served by pool names[i].
        int[] instances = {INSTANCE_COMMON, INSTANCE_SEEKER, INSTANCE_PROVIDER, INSTANCE_SESSION, INSTANCE_REPORTS};
        for (String n : names)
            JndiPools.bind(n, "jndi_" + n);
        assertTrue(checkJndiExistence());
        for (int i = 0; i < names.length; i++)
            try (Connection c = getConnection(ENVIRONMENT_DEV, instances[i])) {
                assertTrue(c.getMetaData().getURL().startsWith("jdbc:h2:mem:jndi_" + names[i]));
            }
        // Warehouse and Jive have no pool bound, so even with JNDI present they still come from
        // the settings file's database.
        for (int instance : new int[] {INSTANCE_WAREHOUSE, INSTANCE_JIVE})
            try (Connection c = getConnection(ENVIRONMENT_DEV, instance)) {
                assertTrue(c.getMetaData().getURL().startsWith(FILE_DB));
            }

        // freeConnection commits the work and closes the connection
        Connection c = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);
        c.createStatement().execute("create table T (X int)");
        // The table is created before autocommit is switched off. The insert that follows becomes
        // visible only if freeConnection commits it.
        c.setAutoCommit(false);
        c.createStatement().execute("insert into T values (7)");
        DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, c);
        assertTrue(c.isClosed());
        // Freeing an already closed connection, or null, must not throw.
        DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, c);
        DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, null);
        // A fresh connection to the same pool sees the row, which proves the commit happened.
        try (Connection o = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER)) {
            ResultSet r = o.createStatement().executeQuery("select X from T");
            assertTrue(r.next());
            assertEquals(7, r.getInt(1));
        }
    }

    @Test
    void poolRefusesWhatItCannotServe() throws Exception {
        JndiPools.bind("dicecommon", "jndi_dicecommon");
        // Unknown instance 2099 gives null.
        assertNull(DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, 2099));
        assertNull(DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.SEEKER)); // unbound
        // The WEBLOGIC source and the unknown source 5 both give null, even for COMMON, whose pool
        // is bound.
        assertNull(DiceConnectionPool.getConnection(DiceConnectionPool.WEBLOGIC, DiceConnectionPool.COMMON));
        assertNull(DiceConnectionPool.getConnection(5, DiceConnectionPool.COMMON));
        JndiPools.unbindAll();
        // Once every pool is unbound, even COMMON gives null.
        assertNull(DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.COMMON));
    }
}
