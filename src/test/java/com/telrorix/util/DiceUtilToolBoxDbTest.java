/*
 * Tests DiceUtilToolBox's database look-ups on one shared test database, along with the
 * interstitial and bird-dog availability checks. Those checks query status pages on ports 8184 and
 * 8185 and record the result as CURRENT_STATUS in their own tables. start() inserts the look-up
 * rows and starts both pages once for the class. lifecycle() takes a check from first insert
 * through keep, downgrade and manual switch-off, and it edits a shared settings file that it
 * restores in a finally block.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telrorix.stubs.StatusPage;

/**
 * DiceUtilToolBox's database look-ups, and the interstitial / bird-dog checks with their settings in
 * /etc/dice/conf (conf/) against the status-page stand-ins on 8184 and 8185.
 */
class DiceUtilToolBoxDbTest {
    static Connection conn;
    static StatusPage interstitial, birdDog;

    @BeforeAll
    static void start() throws Exception {
        conn = TestDb.open("toolboxdb");
        // The trailing spaces in 'com ', 'Commercial ' and 'acme.gif ' check that values are
        // trimmed on read. Group 802 has a NETWORK_COMPANY row but no logo.
        String[] rows = {
            "insert into DOMAIN_SUFFIX values ('com ', 'Commercial ')",
            "insert into DOMAIN_SUFFIX values ('edu', 'Education')",
            "insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC) values (801, 'acmejobs', 'Acme Jobs')",
            "insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC) values (802, 'nologo', 'No Logo')",
            "insert into NETWORK_COMPANY (DTN_GRP_ID, LARGE_LOGO_URL) values (801, 'acme.gif ')",
            "insert into NETWORK_COMPANY (DTN_GRP_ID) values (802)"};
        for (String sql : rows)
            conn.createStatement().executeUpdate(sql);
        interstitial = StatusPage.start(8184);
        birdDog = StatusPage.start(8185);
    }

    @AfterAll
    static void stop() {
        interstitial.stop();
        birdDog.stop();
    }

    @Test
    void domainSuffixes() throws Exception {
        Hashtable<String, String> suffixes = DiceUtilToolBox.retrieveDomainSuffixes(conn);
        assertEquals(2, suffixes.size());
        assertEquals("Commercial", suffixes.get("com"));
        // A second connection to the same database, closed before use, makes the look-up fail with
        // null instead of an exception.
        Connection closed = TestDb.open("toolboxdb");
        closed.close();
        assertNull(DiceUtilToolBox.retrieveDomainSuffixes(closed));
    }

    @Test
    void providerImagesAndEmployerDirectory() {
        StringBuffer top = new StringBuffer(), bottom = new StringBuffer();
        // The match ignores spaces and case: " Acme Jobs" here, "NOLOGO" for 'No Logo' and
        // "AcmeJobs" below all find their groups.
        assertTrue(DiceUtilToolBox.fetchProviderImages(conn, " Acme Jobs", top, bottom));
        // The top image is the trimmed LARGE_LOGO_URL placed under /external/images/empLogos/. The
        // bottom image is the spacer.
        assertEquals("/external/images/empLogos/acme.gif", top.toString());
        assertEquals("/assets/images/spacer.gif", bottom.toString());
        top.setLength(0);
        // A group without a logo still returns true and gets the spacer as its top image.
        assertTrue(DiceUtilToolBox.fetchProviderImages(conn, "NOLOGO", top, new StringBuffer()));
        assertEquals("/assets/images/spacer.gif", top.toString());
        top.setLength(0);
        // An unknown group returns false and leaves the buffer untouched.
        assertFalse(DiceUtilToolBox.fetchProviderImages(conn, "nosuch", top, new StringBuffer()));
        assertEquals("", top.toString());

        assertEquals("/daf/servlet/DAFctrl?op=2007&gid=801", DiceUtilToolBox.fetchEmployerDirectoryURL(conn, "AcmeJobs"));
        // An unknown group does not give null; it gives a URL with gid=-1.
        assertEquals("/daf/servlet/DAFctrl?op=2007&gid=-1", DiceUtilToolBox.fetchEmployerDirectoryURL(conn, "nosuch"));
    }

    @Test
    void interstitialStatusIsInsertedKeptAndDowngraded() throws Exception {
        lifecycle("INTERSTITIAL_STATUS", "interstitial.properties", "interstitial", interstitial,
            DiceUtilToolBox::isInterstitialAvailable);
    }

    @Test
    void birdDogStatusIsInsertedKeptAndDowngraded() throws Exception {
        lifecycle("BIRD_DOG_STATUS", "bird_dog.properties", "birddog", birdDog, DiceUtilToolBox::isBirdDogAvailable);
        birdDog.stop(); // nothing answers: the status is set down
        assertFalse(DiceUtilToolBox.isBirdDogAvailable(conn));
        assertEquals("0", status("BIRD_DOG_STATUS"));
    }

    /**
     * Expects an empty status table at the start. The first check inserts "1", the second keeps
     * it, and a down page stores "0". The check is passed as a Predicate so one body serves both
     * services.
     */
    void lifecycle(String table, String settings, String service, StatusPage page, Predicate<Connection> check)
            throws Exception {
        assertTrue(check.test(conn));
        assertEquals("1", status(table)); // inserted
        assertTrue(check.test(conn));
        assertEquals("1", status(table)); // kept
        // The page now reports the service as down, so the check returns false and stores "0".
        page.setUp(service, false);
        assertFalse(check.test(conn));
        assertEquals("0", status(table)); // downgraded
        page.setUp(service, true);
        assertFalse(check.test(conn)); // declared down: no more pings
        // Empties the table so the settings test starts without any stored status.
        conn.createStatement().executeUpdate("delete from " + table);

        Path file = Paths.get("/etc/dice/conf", settings);
        byte[] saved = Files.readAllBytes(file);
        // Replaces ibno=false with ibno=true, round-tripping through ISO-8859-1 so the other bytes
        // stay as they are. With that setting the check returns false and writes no row.
        Files.write(file, new String(saved, "ISO-8859-1").replace("ibno=false", "ibno=true").getBytes("ISO-8859-1"));
        try {
            assertFalse(check.test(conn)); // switched off by hand
            assertEquals("", status(table));
        } finally {
            // Puts back the original bytes even when an assertion above has failed.
            Files.write(file, saved);
        }
    }

    /**
     * Concatenates CURRENT_STATUS across all rows: "" means no row, and "1" means exactly one row
     * holding 1.
     */
    static String status(String table) throws Exception {
        StringBuilder b = new StringBuilder();
        ResultSet r = conn.createStatement().executeQuery("select CURRENT_STATUS from " + table);
        while (r.next())
            b.append(r.getInt(1));
        return b.toString();
    }
}
