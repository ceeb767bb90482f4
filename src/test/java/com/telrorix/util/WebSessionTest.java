/*
 * Exercises DiceSession, which keeps sessions in DICE_SESSION and their key/value pairs in
 * DICE_SESSION_DATA, with the session id carried in the DICE_SESS cookie. A typical test opens a
 * session in one request, reads the id back from the Set-Cookie header with id, and then sends C +
 * "=" + id as a Cookie header on later runs. rows and data query the tables directly to check what
 * DiceSession wrote. One WebHost and one database connection, opened once, are shared by every
 * test.
 */
package com.telrorix.util;

import static com.telrorix.util.WebHost.setCookie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DiceSession: the database cookie sessions, with the requests and responses of Jetty. */
class WebSessionTest {
    static final String C = "DICE_SESS";
    static WebHost web;
    static Connection conn;

    @BeforeAll
    static void start() throws Exception {
        web = new WebHost().start();
        // The same connection serves both the session tables and LOGIN_LOG, and is passed twice to
        // openTMAuthSession.
        conn = TestDb.open("websession");
    }

    @AfterAll
    static void stop() throws Exception { web.close(); }

    /**
     * Reads the arguments as alternating key and value; values("A", "1", "B", "2") gives {A=1,
     * B=2}, and an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    static Hashtable<String, String> values(String... kv) {
        Hashtable<String, String> h = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    static String id(HttpResponse<byte[]> r) {
        // setCookie returns null when the response set no such cookie, and then substring throws
        // NullPointerException.
        String c = setCookie(r, C);
        // For "DICE_SESS=abc; Path=/" this skips the name and '=' (10 characters) and stops at the
        // first ';', giving "abc".
        return c.substring(C.length() + 1, c.indexOf(';'));
    }

    /** The rows of sql for the session id, columns joined with '|', padding trimmed. */
    static List<String> rows(String sql, String id) throws Exception {
        List<String> rows = new ArrayList<>();
        // The statement must have exactly one ? parameter, which gets the session id.
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Appending a null String writes "null", which is why an empty column reads as
                    // "null" in expected rows; values are trimmed because stored columns can be
                    // padded.
                    b.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? null : rs.getString(i).trim());
                }
                rows.add(b.toString());
            }
        }
        return rows;
    }

    static List<String> data(String id) throws Exception {
        // Matches on trim(SESS_ID) because stored ids can be padded, and orders by KEY so lists
        // compare in a fixed order.
        return rows("select KEY, VAL from DICE_SESSION_DATA where trim(SESS_ID) = ? order by KEY", id);
    }

    @Test
    void newSessionIsWrittenAndReadThroughItsCookie() throws Exception {
        HttpResponse<byte[]> r = web.run("", (q, p) -> assertTrue(
            DiceSession.openNewSession(p, "localhost", C, conn, values("USER_ID", "42", "SITE", "www"))));
        String id = id(r);
        // A generated id is 32 lowercase hex characters.
        assertTrue(id.matches("[0-9a-f]{32}"), id);
        // The cookie carries the given Domain and no Max-Age, so it lasts only the browser
        // session.
        assertTrue(setCookie(r, C).contains("Domain=localhost") && !setCookie(r, C).contains("Max-Age"), setCookie(r, C));
        assertEquals(List.of("SITE|www", "USER_ID|42"), data(id));
        // Zeroes LAST_ACCESS so the check after the next request proves that reading the session
        // updated it.
        conn.createStatement().executeUpdate("update DICE_SESSION set LAST_ACCESS = 0");

        web.run("", (q, p) -> {
            // Values can be read through the request's cookie or directly by session id.
            assertEquals("42", DiceSession.getSessionValue(q, conn, C, "USER_ID"));
            assertEquals("www", DiceSession.getSessionValue(conn, id, "SITE"));
            assertEquals(Map.of("USER_ID", "42", "SITE", "www"), DiceSession.getSessionValues(q, conn, C));
            assertTrue(DiceSession.isValidSession(q, C));
            assertTrue(DiceSession.isAuthenticated(q, conn, C));
        }, C + "=" + id);
        // LAST_ACCESS holds epoch seconds; it must be within a minute of now.
        long lastAccess = Long.parseLong(rows("select cast(LAST_ACCESS as bigint) from DICE_SESSION where trim(SESS_ID) = ?", id).get(0));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - lastAccess) < 60, "" + lastAccess);
    }

    @Test
    void authenticatedOnlyWithAUserIdOtherThanZero() throws Exception {
        // Only SITE is stored here, so the first isAuthenticated check has no USER_ID to go on.
        String id = id(web.run("", (q, p) -> DiceSession.openNewSession(p, "localhost", C, conn, values("SITE", "www"))));
        String cookie = C + "=" + id;
        web.run("", (q, p) -> assertFalse(DiceSession.isAuthenticated(q, conn, C)), cookie);
        // A USER_ID of "0" still counts as not authenticated.
        assertTrue(DiceSession.updateSessionData(conn, values("USER_ID", "0"), id));
        web.run("", (q, p) -> assertFalse(DiceSession.isAuthenticated(q, conn, C)), cookie);
        // The update replaces SITE and adds USER_ID, leaving one row per key; " 77 " is enough to
        // authenticate.
        assertTrue(DiceSession.updateSessionData(conn, values("USER_ID", " 77 ", "SITE", "employer"), id));
        assertEquals(List.of("SITE|employer", "USER_ID|77"), data(id));
        web.run("", (q, p) -> {
            assertTrue(DiceSession.isAuthenticated(q, conn, C));
            // With a different cookie name there is no session: values come back null and the
            // session is not valid.
            assertNull(DiceSession.getSessionValues(q, conn, "OTHER"));
            assertFalse(DiceSession.isValidSession(q, "OTHER"));
        }, cookie);
        // An id that has no row in the table is not a valid session.
        web.run("", (q, p) -> assertFalse(DiceSession.isValidSession(q, C)), C + "=EXPIRED");
    }

    @Test
    void openSessionMakesOrKeepsTheKeyAndRefusesAKeyInUse() throws Exception {
        // An empty buffer asks openSession to generate the key and write it into the buffer.
        StringBuffer made = new StringBuffer();
        HttpResponse<byte[]> r = web.run("", (q, p) -> assertTrue(
            DiceSession.openSession(p, "localhost", C, conn, values("A", "1"), made)));
        assertTrue(made.toString().matches("[0-9a-f]{32}"));
        assertEquals(made.toString(), id(r));
        assertEquals(List.of("A|1"), data(made.toString()));

        // A non-empty buffer is used as the key as it is.
        r = web.run("", (q, p) -> assertTrue(
            DiceSession.openSession(p, "localhost", C, conn, values("B", " 2 "), new StringBuffer("given-key"))));
        assertEquals("given-key", id(r));
        assertEquals(List.of("B|2"), data("given-key"));
        // Opening again with a key already in use returns false and leaves the stored data
        // unchanged.
        web.run("", (q, p) -> assertFalse(
            DiceSession.openSession(p, "localhost", C, conn, values("B", "3"), new StringBuffer("given-key"))));
        assertEquals(List.of("B|2"), data("given-key"));
    }

    @Test
    void tmAuthSessionLogsTheLogin() throws Exception {
        // The 30 is in minutes: 30 × 60 gives Max-Age=1800. The X-Forwarded-For header becomes
        // IP_ADDRESS in LOGIN_LOG.
        HttpResponse<byte[]> r = web.run("", (q, p) -> assertTrue(DiceSession.openTMAuthSession(q, p, "localhost", C, 30,
            conn, conn, values("USER_ID", "7", "GROUP_ID", " 3", "NAME", "Ann"))), "X-Forwarded-For: 10.1.2.3");
        String id = id(r);
        assertTrue(setCookie(r, C).contains("Max-Age=1800"), setCookie(r, C));
        assertEquals(List.of("7|3|null|10.1.2.3"),
            rows("select USER_ID, GROUP_ID, LOGOUT_DATE, IP_ADDRESS from LOGIN_LOG where trim(SESS_ID) = ?", id));
        // The login date must fall within the last day; sysdate - 1 subtracts one day.
        assertEquals(1, rows("select 1 from LOGIN_LOG where LOGIN_DATE > sysdate - 1 and trim(SESS_ID) = ?", id).size());
        assertEquals(List.of("GROUP_ID|3", "NAME|Ann", "USER_ID|7"), data(id));
        assertEquals("Ann", DiceSession.getSessionValue(conn, id, "NAME"));
        web.run("", (q, p) -> assertTrue(DiceSession.isAuthenticated(q, conn, C)), C + "=" + id);

        // Without GROUP_ID or a forwarding header, the log row gets GROUP_ID 0 and IP 0.0.0.0.
        r = web.run("", (q, p) -> DiceSession.openTMAuthSession(q, p, "localhost", C, 30, conn, conn, values("USER_ID", "8")));
        assertEquals(List.of("8|0|null|0.0.0.0"),
            rows("select USER_ID, GROUP_ID, LOGOUT_DATE, IP_ADDRESS from LOGIN_LOG where trim(SESS_ID) = ?", id(r)));
    }

    @Test
    void cookieTimeCloseAndRemove() throws Exception {
        String id = id(web.run("", (q, p) -> DiceSession.openNewSession(p, "localhost", C, conn, values("USER_ID", "5"))));
        String cookie = C + "=" + id;
        // With a cookie, the same value is sent again with Max-Age = 20 × 60 = 1200.
        HttpResponse<byte[]> r = web.run("", (q, p) -> assertTrue(DiceSession.updateSessionCookieTime(q, p, 20, C)), cookie);
        assertTrue(setCookie(r, C).startsWith(cookie) && setCookie(r, C).contains("Max-Age=1200"), setCookie(r, C));
        // Without a cookie the call still returns true but sets no cookie.
        r = web.run("", (q, p) -> assertTrue(DiceSession.updateSessionCookieTime(q, p, 20, C)));
        assertNull(setCookie(r, C));

        // removeSession only expires the cookie (Max-Age=0, Path=/); the stored data row stays, as
        // the next assertion shows.
        r = web.run("", (q, p) -> assertTrue(DiceSession.removeSession(p, q, C)), cookie);
        assertTrue(setCookie(r, C).startsWith(cookie) && setCookie(r, C).contains("Max-Age=0")
            && setCookie(r, C).contains("Path=/"), setCookie(r, C));
        assertEquals(1, data(id).size());

        // closeSession sends an empty, expired cookie and deletes the session's rows from both
        // tables.
        r = web.run("", (q, p) -> assertTrue(DiceSession.closeSession(q, p, "localhost", C, conn)), cookie);
        assertTrue(setCookie(r, C).startsWith(C + "=;") && setCookie(r, C).contains("Max-Age=0"), setCookie(r, C));
        assertEquals(List.of(), data(id));
        assertEquals(List.of(), rows("select 1 from DICE_SESSION where trim(SESS_ID) = ?", id));
    }
}
