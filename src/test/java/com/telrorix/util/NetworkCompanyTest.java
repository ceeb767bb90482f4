/*
 * Tests for NetworkCompany, run against a database that every test in the class shares. One
 * connection is opened and the widget catalogue is seeded once, before any test runs. Each test
 * then works on its own group, message and profile ids, so the tests do not depend on the order
 * they run in. The save tests write through NetworkCompany and then read rows back with the small
 * SQL helpers below or with a freshly loaded NetworkCompany. One test borrows the commit-refusing
 * connection proxy from RecruiterProfileTest.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telrorix.util.NetworkCompany.CompanyAdminPref;

/** NetworkCompany on the provider tables, and the follow/connect status on the seeker tables (one H2 database). */
class NetworkCompanyTest {
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        MercuryConfig.initialize();
        conn = TestDb.open("networkcompany");
        // Three widgets are seeded, two in column A and one in column B. The admin-preference
        // assertions, the A/B column split and the count of three in widgetCatalogue all depend on
        // these rows.
        sql("insert into COMPANY_ADMIN_PROFILE_WIDGETS values (1, 'overview', 'A', 'overview.jsp'), "
            + "(2, 'jobs', 'A', 'jobs.jsp'), (3, 'videos', 'B', 'videos.jsp')");
    }

    /**
     * Runs each statement in turn on one Statement and discards any results. An exception stops
     * the remaining statements and fails the test.
     */
    static void sql(String... statements) throws SQLException {
        try (Statement st = conn.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * Returns the first column of the first row as text, or null when the query finds no row.
     */
    static String one(String query) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Parsing through BigDecimal also accepts numbers written in exponent form, because
     * toPlainString writes them out in full. A null from one() makes the BigDecimal constructor
     * throw, and a value with fraction digits makes parseInt throw, so either case fails the test.
     */
    static int num(String query) throws SQLException {
        return Integer.parseInt(new java.math.BigDecimal(one(query)).toPlainString());
    }

    /**
     * ALLOW_ETN is always 1 here, and only ALLOW_FCN varies. A null description is written as SQL
     * null rather than as the text 'null'.
     */
    static void group(int id, String name, String desc, int allowFcn) throws SQLException {
        sql("insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC, ALLOW_ETN, ALLOW_FCN) values (" + id + ", '"
            + name + "', " + (desc == null ? "null" : "'" + desc + "'") + ", 1, " + allowFcn + ")");
    }

    /**
     * Returns a mutable ArrayList, because the setters under test are given lists that later code
     * may change.
     */
    static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static NetworkCompany.CompanyQuickFact fact(String label, String fact) {
        NetworkCompany.CompanyQuickFact f = new NetworkCompany.CompanyQuickFact();
        f.setLabel(label);
        f.setFact(fact);
        return f;
    }

    /**
     * The ordinal sets display order, and the test below expects loaded preferences in ordinal
     * order rather than insertion order.
     */
    static CompanyAdminPref pref(int widget, int ordinal) {
        CompanyAdminPref p = new CompanyAdminPref();
        p.setWidgetID(widget);
        p.setOrdinal(ordinal);
        return p;
    }

    @Test
    void newNetworkIsSavedLoadedAndSavedAgainWithItsChildrenRewritten() throws Exception {
        group(10, "acme", "Acme Rockets", 1);
        NetworkCompany nc = new NetworkCompany();
        nc.setGroupID(10);
        nc.setCompanyWebsite("http://acme.example");
        nc.setCompanyOverview("We build rockets.");
        nc.setTempConnectionLimit("8");
        nc.setQuickFact(list(fact("Founded", "1999"), fact("Staff", "40")));
        NetworkCompany.CompanyMiscURL misc = new NetworkCompany.CompanyMiscURL();
        misc.setUrlLabel("Blog");
        misc.setUrl("http://acme.example/blog");
        misc.setUrlDisplay(1);
        nc.setMiscURL(list(misc));
        nc.setCompAdminPref(list(pref(3, 0), pref(1, 1)));
        NetworkCompany.CompanyNewsFeed feed = new NetworkCompany.CompanyNewsFeed();
        feed.setUrlLabel("News");
        feed.setUrl("http://acme.example/rss");
        nc.setNewsFeed(list(feed));
        NetworkCompany.CompanyVideo video = new NetworkCompany.CompanyVideo();
        video.setVideoUrl("http://video.example/v1");
        video.setVideoType(2);
        nc.setCompanyVideos(list(video));
        // Saving a new network gives it the group's id: both the object and PST_GRP.DTN_GRP_ID are
        // expected to read 10 afterwards.
        assertTrue(nc.save(conn));
        assertEquals(10, nc.getDtnGrpID());
        assertEquals(10, num("select DTN_GRP_ID from PST_GRP where PST_GRP_ID = 10"));

        // Loads by (connection, id). The later (id, connection) order is expected to load the same
        // group.
        NetworkCompany loaded = new NetworkCompany(conn, 10);
        assertFalse(loaded.getNewNetwork());
        // The dice id and company name come from the group's name and description. The connection
        // limit was never set, so it reads back null.
        assertEquals(Arrays.asList("acme", "Acme Rockets", "http://acme.example", "We build rockets.", "8", null),
            Arrays.asList(loaded.getDiceID(), loaded.getCompanyName(), loaded.getCompanyWebsite(),
                loaded.getCompanyOverview(), loaded.getTempConnectionLimit(), loaded.getConnectionLimit()));
        assertEquals(Arrays.asList("Founded:1999", "Staff:40"), loaded.getQuickFact().stream()
            .map(f -> f.getLabel() + ":" + f.getFact()).collect(Collectors.toList()));
        assertEquals("Blog http://acme.example/blog 1", loaded.getMiscURL().get(0).getUrlLabel() + " "
            + loaded.getMiscURL().get(0).getUrl() + " " + loaded.getMiscURL().get(0).getUrlDisplay());
        // The preferences were saved as widget 3 at ordinal 0 and widget 1 at ordinal 1, so videos
        // comes first. Name, column and JSP are filled in from the seeded catalogue.
        assertEquals(Arrays.asList("videos B videos.jsp", "overview A overview.jsp"), loaded.getCompAdminPref().stream()
            .map(p -> p.getWidgetName() + " " + p.getWidgetColumn() + " " + p.getWidgetJSP()).collect(Collectors.toList()));
        // The loaded preferences are also split by the catalogue column: widget 1 is in A and
        // widget 3 is in B.
        assertEquals(1, loaded.getCompAdminPrefColA().get(0).getWidgetID());
        assertEquals(3, loaded.getCompAdminPrefColB().get(0).getWidgetID());
        assertEquals("http://acme.example/rss", loaded.getNewsFeed().get(0).getUrl());
        assertEquals(2, loaded.getCompanyVideos().get(0).getVideoType());

        // the same object saved again updates its row and replaces its children
        nc.setCompanyWebsite("http://acme.example/new");
        // Quick facts go from two entries to one and videos to none. The old child rows must be
        // deleted, not merged, for the size checks to hold.
        nc.setQuickFact(list(fact("Founded", "2001")));
        nc.setCompanyVideos(new ArrayList<>());
        assertTrue(nc.save(conn));
        NetworkCompany again = new NetworkCompany(10, conn);
        assertEquals("http://acme.example/new", again.getCompanyWebsite());
        assertEquals("2001", again.getQuickFact().get(0).getFact());
        assertEquals(1, again.getQuickFact().size());
        assertEquals(0, again.getCompanyVideos().size());
        // The admin preferences were left unchanged on nc, so both are written again.
        assertEquals(2, again.getCompAdminPref().size());
    }

    @Test
    void aProfileWithoutOverviewGetsTheDefaultOne() throws Exception {
        group(11, "beta", "Beta Corp", 1);
        // Group 11 has no NETWORK_COMPANY row, so the object is flagged as new.
        NetworkCompany beta = new NetworkCompany(11, conn);
        assertTrue(beta.getNewNetwork());
        // The default overview is built from the group description "Beta Corp".
        assertTrue(beta.getCompanyOverview().startsWith("Beta Corp is currently accepting resumes"));
        // A group id with no PST_GRP row still loads, and falls back to a generic overview.
        assertTrue(new NetworkCompany(conn, 99999).getCompanyOverview().startsWith("Our company is currently"));
    }

    @Test
    void failedSavesLeaveNoRows() throws Exception {
        // a new network for a group that does not exist
        NetworkCompany missing = new NetworkCompany();
        missing.setGroupID(999);
        missing.setQuickFact(list(fact("a", "b")));
        // Group 999 has no PST_GRP row, so the save fails. The quick fact it would have written
        // must not be left behind either, which shows the children are rolled back with the
        // parent.
        assertFalse(missing.save(conn));
        assertEquals(0, num("select count(*) from NETWORK_COMPANY_QUICKFACT where DTN_GRP_ID = 999"));
        assertEquals(0, num("select count(*) from NETWORK_COMPANY where DTN_GRP_ID = 999"));

        // an existing network whose row is gone: the update finds nothing, the children stay as they were
        sql("insert into NETWORK_COMPANY_QUICKFACT (DTN_GRP_ID, LABEL, FACT, ORDINAL) values (12, 'old', 'kept', 0)");
        NetworkCompany gone = new NetworkCompany();
        // Marking the object as not new sends save down the update path, which matches no row.
        gone.setNewNetwork(false);
        gone.setDtnGrpID(12);
        gone.setQuickFact(list(fact("new", "lost")));
        assertFalse(gone.save(conn));
        // Only "kept" remains: the old child was not deleted and the new one was not inserted.
        assertEquals("kept", one("select listagg(FACT, ',') from NETWORK_COMPANY_QUICKFACT where DTN_GRP_ID = 12"));
        // After the failed save, auto-commit is expected to be on again, so the shared connection
        // behaves normally for later tests.
        assertTrue(conn.getAutoCommit());
    }

    @Test
    void aSaveSucceedsOnADriverThatRefusesCommitInAutoCommitMode() throws Exception {
        group(13, "strict", "Strict Co", 1);
        NetworkCompany nc = new NetworkCompany();
        nc.setGroupID(13);
        // The proxy throws on commit() while auto-commit is on. Success here shows that save does
        // not commit in that state.
        assertTrue(nc.save(RecruiterProfileTest.refusingCommitInAutoCommit(conn)));
        // A successful save clears the new-network flag on the object.
        assertFalse(nc.getNewNetwork());
        assertEquals(13, num("select DTN_GRP_ID from NETWORK_COMPANY where DTN_GRP_ID = 13"));
    }

    @Test
    void networkRecordIsCreatedAndProfilesSwitched() throws Exception {
        group(20, "newco", "New Co", 1);
        group(21, "oldco", "Old Co", 1);
        NetworkCompany nc = new NetworkCompany();
        // Creating the record inserts the NETWORK_COMPANY row and points the group's DTN_GRP_ID at
        // itself.
        assertTrue(nc.createNewNetworkCompanyRecord(conn, 20));
        assertEquals(20, num("select DTN_GRP_ID from NETWORK_COMPANY where DTN_GRP_ID = 20"));
        assertEquals(20, num("select DTN_GRP_ID from PST_GRP where PST_GRP_ID = 20"));
        // A second create for the same group is expected to return false.
        assertFalse(nc.createNewNetworkCompanyRecord(conn, 20));

        // Group 21 is switched to use group 20's network profile, and the object then reports 20
        // as its network group.
        assertTrue(nc.switchProfile(conn, 20, 21));
        assertEquals(20, num("select DTN_GRP_ID from PST_GRP where PST_GRP_ID = 21"));
        assertEquals(20, nc.getDtnGrpID());
    }

    @Test
    void connectionQuotaComesFromTheTemporaryCustomOrPlanLimit() {
        NetworkCompany nc = new NetworkCompany();
        nc.setConnections(29);
        nc.setIncomingConnections(9);
        // Each increment returns true and adds one: 29 becomes 30, 9 becomes 10, and followers go
        // from 0 to 1.
        assertTrue(nc.incrementConnections() && nc.incrementIncomingConnections() && nc.incrementFollowers());
        assertEquals(Arrays.asList(30, 10, 1), Arrays.asList(nc.getConnections(), nc.getIncomingConnections(),
            nc.getFollowers()));
        // The count used for the quota is connections minus incoming connections: 30 - 10 = 20.
        assertEquals(20, nc.getConnectionTotalsForRemaining());
        nc.setConnectionLimit("45");
        nc.setTempConnectionLimit("25");
        // The temporary limit wins over the custom one: 25 - 20 = 5.
        assertEquals(5, nc.getNumberOfRemainingConnections());
        nc.setTempConnectionLimit(null);
        // With no temporary limit, the custom 45 applies: 45 - 20 = 25.
        assertEquals(25, nc.getNumberOfRemainingConnections());
        nc.setConnectionLimit(null);
        assertEquals(100 - 20, nc.getNumberOfRemainingConnections()); // dice.base.group.connection.limit
        nc.setPlanType(1);
        assertEquals(500 - 20, nc.getNumberOfRemainingConnections()); // dice.au.group.connection.limit
    }

    @Test
    void broadcastQuotaCountsThisMonthsBroadcasts() throws Exception {
        // Group 30 gets two type-2 messages sent now, one type-3 message, and one type-2 message
        // from 40 days ago. The count asserted below is 2, so the other type and the older message
        // are left out.
        sql("insert into MSG (MSG_ID, GROUP_ID, MSG_TYPE, DATE_SENT) values "
            + "(9001, 30, 2, sysdate), (9002, 30, 2, sysdate), (9003, 30, 3, sysdate), (9004, 30, 2, sysdate - 40)");
        NetworkCompany nc = new NetworkCompany();
        nc.setBroadcastLimit("6");
        nc.setTempBroadcastLimit("3");
        // The temporary limit 3 takes precedence over the custom 6: 3 - 2 = 1 remaining.
        assertEquals(1, nc.getNumberOfRemainingNetworkBroadcasts(conn, 30));
        assertTrue(nc.remainingNetworkBroadcasts(conn, 30));
        nc.setTempBroadcastLimit("2");
        assertEquals(0, nc.getNumberOfRemainingNetworkBroadcasts(conn, 30));
        assertFalse(nc.remainingNetworkBroadcasts(conn, 30));
        nc.setTempBroadcastLimit(null);
        // Without a temporary limit, the custom 6 applies: 6 - 2 = 4.
        assertEquals(4, nc.getNumberOfRemainingNetworkBroadcasts(conn, 30));
        nc.setBroadcastLimit(null);
        assertEquals(4 - 2, nc.getNumberOfRemainingNetworkBroadcasts(conn, 30)); // dice.base.group.broadcast.limit
        nc.setPlanType(1);
        assertEquals(10 - 2, nc.getNumberOfRemainingNetworkBroadcasts(conn, 30)); // dice.au.group.broadcast.limit
        assertTrue(nc.remainingNetworkBroadcasts(conn, 30));
        // Two more current broadcasts bring this month's count to 4.
        sql("insert into MSG (MSG_ID, GROUP_ID, MSG_TYPE, DATE_SENT) values (9005, 30, 2, sysdate), (9006, 30, 2, sysdate)");
        nc.setPlanType(0);
        // Back on plan type 0, whose limit is 4, nothing remains, so the method returns false.
        assertFalse(nc.remainingNetworkBroadcasts(conn, 30));
    }

    @Test
    void followIsAllowedForOptedInGroupsWithNetworkRights() throws Exception {
        group(40, "open", "Open", 1);
        group(41, "nofcn", "No FCN", 0);
        group(42, "optout", "Opt Out", 1);
        // Groups 40 and 41 opt in and group 42 opts out. Group 41 also has ALLOW_FCN 0 from its
        // PST_GRP row.
        sql("insert into NETWORK_COMPANY (DTN_GRP_ID, OPT_IN_STATUS) values (40, 1), (41, 1), (42, 0)");
        assertTrue(NetworkCompany.allowCompanyFollow(conn, 40));
        // Opting in is not enough when the group's ALLOW_FCN is 0.
        assertFalse(NetworkCompany.allowCompanyFollow(conn, 41));
        // This overload takes an extra flag, and an opted-out group is refused with it set to
        // true.
        assertFalse(NetworkCompany.allowCompanyFollow(conn, 42, true));
    }

    @Test
    void followAndConnectStatusOfSeekers() throws Exception {
        // Group 50 has an active follow from docA, an inactive follow from docB, and an active
        // connection to docC. docA is connected only to group 51.
        sql("insert into PROFILES values (501, 'docA'), (502, 'docB'), (503, 'docC')",
            "insert into DTN_FOLLOW values (50, 501, 1), (50, 502, 0)",
            "insert into DTN_CONNECT values (50, null, 503, 1), (51, null, 501, 1)");
        // Only follow rows with status 1 are counted, so docB's row does not add to the total.
        assertEquals(1, NetworkCompany.getNumberOfFollowedNetworkSeekers(conn, 50));
        Map<String, Integer> follow = new HashMap<>();
        follow.put("docA", 1);
        follow.put("docB", 0);
        follow.put("docX", 0);
        // Every requested id appears in the result, including docX, which has no PROFILES row; a
        // missing or inactive follow maps to 0.
        assertEquals(follow, NetworkCompany.determineEmployerSideFollow(conn, 50, list("docA", "docB", "docX")));
        Map<String, Integer> connect = new HashMap<>();
        connect.put("docC", 2);
        connect.put("docA", 0);
        // A connected seeker is marked 2 rather than 1. A connection held by another group (docA
        // with 51) counts as 0.
        assertEquals(connect, NetworkCompany.determineEmployerSideConnect(conn, 50, list("docC", "docA")));
        // With 3 as the last argument, the combined map is expected to be empty for this seeker.
        assertTrue(NetworkCompany.determineEmployerSideNetwork(conn, 50, list("docA"), 3).isEmpty());
    }

    @Test
    void widgetCatalogue() {
        Map<Integer, String> colA = new HashMap<>();
        colA.put(1, "overview");
        colA.put(2, "jobs");
        // The column argument "a" is lower case, yet it matches the stored 'A'.
        assertEquals(colA, CompanyAdminPref.getColumnWidgets(conn, "a"));
        List<CompanyAdminPref> colB = CompanyAdminPref.getColumnWidgetAllData(conn, "b");
        // The ordinal on the returned entry is expected to be 3 for this widget.
        assertEquals("3 videos videos.jsp 3", colB.get(0).getWidgetID() + " " + colB.get(0).getWidgetName() + " "
            + colB.get(0).getWidgetJSP() + " " + colB.get(0).getOrdinal());
        assertEquals(1, colB.size());
        assertEquals("B", CompanyAdminPref.whichColumnIsWidgetIn(conn, "videos"));
        // An unknown widget name yields the literal "neither", not null.
        assertEquals("neither", CompanyAdminPref.whichColumnIsWidgetIn(conn, "nothing"));
        // The ordinal on the returned preference is the one passed in (7), while id, column and
        // JSP come from the catalogue.
        CompanyAdminPref jobs = CompanyAdminPref.getPrefByWidgetName(conn, "jobs", 7);
        assertEquals("2 A jobs.jsp 7", jobs.getWidgetID() + " " + jobs.getWidgetColumn() + " " + jobs.getWidgetJSP()
            + " " + jobs.getOrdinal());
        assertEquals("videos", CompanyAdminPref.getPrefByWidgetID(conn, 3, 1).getWidgetName());
        assertEquals(3, CompanyAdminPref.getAllWidgets(conn).size());
    }

    @Test
    void randomFileNamesAreFreshMd5Hex() {
        String a = NetworkCompany.getRandomFileName();
        // The name must be 32 lower-case hex digits, and two calls must differ.
        assertTrue(a.matches("[0-9a-f]{32}"), a);
        assertNotEquals(a, NetworkCompany.getRandomFileName());
    }
}
