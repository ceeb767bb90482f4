/*
 * Tests for RecruiterProfile against a database that all tests in the class share, seeded once
 * with recruiter users. Users 100 to 102 carry the save, load and delete tests. Users 110 to 113
 * each have 12 connections and 2 incoming ones, but differ in plan type and in their temporary and
 * custom limits, so the quota tests can compare each limit rule. profile builds a complete profile
 * with links, a hiring need and a featured job. The saved result is then checked through freshly
 * loaded profiles or direct counts. refusingCommitInAutoCommit is also used by NetworkCompanyTest.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telrorix.util.RecruiterProfile.FeaturedJob;
import com.telrorix.util.RecruiterProfile.HiringNeed;
import com.telrorix.util.RecruiterProfile.ProfileLink;

/** RecruiterProfile on the provider tables, its quotas and connect status (one H2 database). */
class RecruiterProfileTest {
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        MercuryConfig.initialize();
        conn = TestDb.open("recruiterprofile");
        // Users 110 to 113 count 12 - 2 = 10 toward the connection quota. Their limits are stored
        // as text, and null means the next rule applies.
        sql("insert into PST_USER (PST_USER_ID, PST_USER_NAME, PLAN_TYPE, CONNECTIONS, INCOMING_CONNECTIONS, "
            + "TEMP_CONNECTION_LIMIT, CONNECTION_LIMIT, TEMP_BROADCAST_LIMIT, BROADCAST_LIMIT) values "
            + "(100, 'Jordan Pell', 0, 0, 0, null, null, null, null), (101, 'Kim Ray', 0, 0, 0, null, null, null, null), "
            + "(102, 'Lee Fox', 0, 0, 0, null, null, null, null), "
            + "(110, 'temp', 0, 12, 2, '25', '40', '3', '9'), (111, 'custom', 1, 12, 2, null, '40', null, '2'), "
            + "(112, 'au', 1, 12, 2, null, null, null, null), (113, 'base', 0, 12, 2, null, null, null, null)");
    }

    static void sql(String... statements) throws SQLException {
        try (Statement st = conn.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * The result of rs.next() is ignored, so an empty result makes getString throw. intValueExact
     * throws when the value has a non-zero fraction or does not fit in an int.
     */
    static int num(String query) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            rs.next();
            return new BigDecimal(rs.getString(1)).intValueExact();
        }
    }

    static RecruiterProfile profile(int user, String title, String... links) {
        // The profile is first loaded for the user, so for a user without a profile it starts out
        // new.
        RecruiterProfile rp = new RecruiterProfile(conn, user);
        rp.setProfileTitle(title);
        rp.setAboutYou("Air Force veteran.");
        rp.setTwitterFeed("@" + title);
        rp.setRecruiterTitle("Senior Recruiter");
        ArrayList<ProfileLink> pl = new ArrayList<>();
        for (String l : links) {
            ProfileLink link = new ProfileLink();
            link.setDescription(l);
            link.setUrl("http://" + l + ".example");
            link.setDisplay(1);
            pl.add(link);
        }
        rp.setProfileLinks(pl);
        HiringNeed need = new HiringNeed();
        need.setTitle("Java Developers");
        need.setDescription("serious Java skills");
        need.setNeedType(1);
        rp.setHiringNeeds(new ArrayList<>(Arrays.asList(need)));
        FeaturedJob job = new FeaturedJob();
        job.setFeaturedJobType(2);
        // The padded file name is read back as "job-0001", trimmed.
        job.setFilename(" job-0001 ");
        rp.setFeaturedJobs(new ArrayList<>(Arrays.asList(job)));
        return rp;
    }

    @Test
    void newProfileIsSavedWithItsNetworkPreferenceAndLoadedByUserAndByProfile() throws Exception {
        RecruiterProfile rp = profile(100, "Halvorsen", "site", "jobs");
        // Saving a new profile assigns its id and also creates a NETWORK_PREFERENCE row for the
        // user.
        assertTrue(rp.save(conn));
        int id = rp.getProfileID();
        assertTrue(id > 0);
        assertEquals(100, num("select PST_USER_ID from NETWORK_PREFERENCE where PROFILE_ID = " + id));

        // (connection, user id) loads by user, while (profile id, connection) loads by profile id.
        RecruiterProfile byUser = new RecruiterProfile(conn, 100);
        assertEquals(id, byUser.getProfileID());
        assertEquals(Arrays.asList("Halvorsen", "Air Force veteran.", "@Halvorsen", "Senior Recruiter", 100, 1),
            Arrays.asList(byUser.getProfileTitle(), byUser.getAboutYou(), byUser.getTwitterFeed(),
                byUser.getRecruiterTitle(), byUser.getUserID(), byUser.getDisplayLinks()));
        assertEquals(Arrays.asList("site http://site.example", "jobs http://jobs.example"), byUser.getProfileLinks()
            .stream().map(l -> l.getDescription() + " " + l.getUrl()).collect(Collectors.toList()));
        assertEquals("Java Developers 1", byUser.getHiringNeeds().get(0).getTitle() + " "
            + byUser.getHiringNeeds().get(0).getNeedType());
        assertEquals("job-0001", byUser.getFeaturedJobs().get(0).getFilename());

        RecruiterProfile byProfile = new RecruiterProfile(id, conn);
        assertEquals(100, byProfile.getUserID());
        assertEquals("Halvorsen", byProfile.getProfileTitle());
    }

    @Test
    void savingAgainRewritesTheChildrenAndStoresThePhotoWhichCanBeDeleted() throws Exception {
        RecruiterProfile rp = profile(101, "Kim", "one", "two");
        assertTrue(rp.save(conn));
        RecruiterProfile loaded = new RecruiterProfile(conn, 101);
        // Only the second link ("two") is kept.
        loaded.setProfileLinks(new ArrayList<>(loaded.getProfileLinks().subList(1, 2)));
        loaded.setHiringNeeds(new ArrayList<>());
        loaded.setTransferConnectionCount(3);
        File photo = File.createTempFile("photo", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        // The unique name is a path to a file, which save reads into the photo blob. The assertion
        // below expects the file to be deleted afterwards.
        loaded.setRecruiterPhotoUniqueName(photo.getPath());
        loaded.setRecruiterPhotoOrigName("me.png");
        assertTrue(loaded.save(conn));
        assertFalse(photo.exists());

        RecruiterProfile again = new RecruiterProfile(conn, 101);
        assertEquals(1, again.getProfileLinks().size());
        assertEquals("two", again.getProfileLinks().get(0).getDescription());
        assertEquals(0, again.getHiringNeeds().size());
        assertEquals(1, again.getFeaturedJobs().size());
        assertEquals(3, again.getTransferConnectionCount());
        assertEquals("me.png", again.getRecruiterPhotoOrigName());
        // One more byte is requested than was written, so getting an equal array also shows the
        // blob holds nothing extra.
        assertArrayEquals(bytes, again.getPhotoBlob().getBytes(1, bytes.length + 1));

        // Deleting the image clears both the blob and the original file name.
        assertTrue(again.deleteImage(conn));
        RecruiterProfile noPhoto = new RecruiterProfile(conn, 101);
        assertNull(noPhoto.getPhotoBlob());
        assertNull(noPhoto.getRecruiterPhotoOrigName());
    }

    @Test
    void deletedProfileTakesItsChildrenAlong() throws Exception {
        RecruiterProfile rp = profile(102, "Lee", "x");
        assertTrue(rp.save(conn));
        int id = rp.getProfileID();
        StringBuffer msg = new StringBuffer();
        // The buffer collects messages and stays empty when the delete succeeds.
        assertTrue(rp.deleteRecruiterProfile(conn, msg));
        assertEquals("", msg.toString());
        // The profile and all three child tables must be empty for this profile id.
        for (String table : new String[] {"RECRUITER_PROFILE", "PROFILE_LINKS", "HIRING_NEEDS", "RECRUITER_FEATURED_JOBS"})
            assertEquals(0, num("select count(*) from " + table + " where PROFILE_ID = " + id), table);
    }

    @Test
    void failedSavesLeaveNoRows() throws Exception {
        // an existing profile whose row is gone
        RecruiterProfile gone = profile(0, "gone", "lost");
        // A profile id with no row takes the update path, which changes nothing and fails. No
        // links may be written for it.
        gone.setProfileID(9999);
        assertFalse(gone.save(conn));
        assertEquals(0, num("select count(*) from PROFILE_LINKS where PROFILE_ID = 9999"));
        // a new profile for a user without a row: no network preference can be made
        RecruiterProfile nobody = profile(777, "nobody", "lost");
        // User 777 has no PST_USER row, so the save fails. Neither the profile nor its links may
        // remain.
        assertFalse(nobody.save(conn));
        assertEquals(0, num("select count(*) from RECRUITER_PROFILE where PROFILE_TITLE = 'nobody'"));
        assertEquals(0, num("select count(*) from PROFILE_LINKS where DESCRIPTION = 'lost'"));
        // After a failed save, auto-commit is expected to be on again on the shared connection.
        assertTrue(conn.getAutoCommit());
    }

    /** The connection as Oracle's and PostgreSQL's drivers behave: a commit with auto-commit on is refused. */
    static Connection refusingCommitInAutoCommit(Connection c) {
        // Every Connection method is forwarded to c. Only commit() is checked first, against c's
        // auto-commit state at the moment of the call.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                if (method.getName().equals("commit") && c.getAutoCommit())
                    throw new SQLException("Could not commit with auto-commit set on");
                try {
                    return method.invoke(c, args);
                } catch (InvocationTargetException e) {
                    // The proxy unwraps the reflective wrapper, so callers see the driver's own
                    // exception.
                    throw e.getCause();
                }
            });
    }

    @Test
    void aSaveSucceedsOnADriverThatRefusesCommitInAutoCommitMode() throws Exception {
        RecruiterProfile rp = profile(0, "Strict", "strict");
        // The save is expected to succeed through the proxy and to write the profile's single
        // link.
        assertTrue(rp.save(refusingCommitInAutoCommit(conn)));
        assertEquals(1, num("select count(*) from PROFILE_LINKS where PROFILE_ID = " + rp.getProfileID()));
    }

    @Test
    void connectionQuotaComesFromTheTemporaryCustomOrPlanLimit() {
        // Each result is the chosen limit minus 10: the temporary 25 beats the custom 40, 111 uses
        // its custom 40, and 112 and 113 fall back to their plan limits.
        assertEquals(25 - 10, RecruiterProfile.getNumberOfRemainingConnections(conn, 110));
        assertEquals(40 - 10, RecruiterProfile.getNumberOfRemainingConnections(conn, 111));
        assertEquals(300 - 10, RecruiterProfile.getNumberOfRemainingConnections(conn, 112)); // dice.au.user.connection.limit
        assertEquals(50 - 10, RecruiterProfile.getNumberOfRemainingConnections(conn, 113)); // dice.base.user.connection.limit
    }

    @Test
    void broadcastQuotaCountsThisMonthsBroadcasts() throws Exception {
        // Message ids are built by appending 1, 2 or 3 to the user id, for example 1101. Each user
        // gets two broadcasts sent now and one from 40 days ago, and the expected counts treat the
        // older one as outside the quota.
        for (int user = 110; user <= 113; user++)
            sql("insert into MSG (MSG_ID, GROUP_ID, PST_USER_ID, MSG_TYPE, DATE_SENT) values (" + user + "1, -1, " + user
                + ", 2, sysdate), (" + user + "2, -1, " + user + ", 2, sysdate), (" + user + "3, -1, " + user
                + ", 2, sysdate - 40)");
        RecruiterProfile rp = new RecruiterProfile();
        // Each entry pairs a user with its limit minus the 2 current broadcasts. Users 111 and 113
        // end at 0.
        int[][] expected = {{110, 3 - 2}, {111, 2 - 2}, {112, 8 - 2}, {113, 2 - 2}}; // temp, custom, au, base limits
        for (int[] e : expected) {
            assertEquals(e[1], RecruiterProfile.getNumberOfRemainingNetworkBroadcasts(conn, conn, e[0]), "user " + e[0]);
            // A broadcast is allowed only while some remain, so users 111 and 113 get false.
            assertEquals(e[1] > 0, rp.remainingNetworkBroadcasts(conn, conn, e[0]), "user " + e[0]);
        }
    }

    @Test
    void recruiterSideNetworkMarksConnectedProfiles() throws Exception {
        // Only the first connection row has no group id. docR2's row carries group 55 and is
        // expected not to count for recruiter 130.
        sql("insert into PROFILES values (601, 'docR1'), (602, 'docR2')",
            "insert into DTN_CONNECT values (null, 130, 601, 1), (55, 130, 602, 1)");
        Map<String, Integer> expected = new HashMap<>();
        // A connection counted for the recruiter is marked 2. docR2, whose row carries group 55,
        // and docX, which has no row, both map to 0.
        expected.put("docR1", 2);
        expected.put("docR2", 0);
        expected.put("docX", 0);
        assertEquals(expected, RecruiterProfile.determineRecruiterSideNetwork(conn, 130,
            new ArrayList<>(Arrays.asList("docR1", "docR2", "docX"))));
    }
}
