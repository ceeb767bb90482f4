/*
 * Exercises the static post, list, count, hide and accept/deny methods of Message, passing the
 * same connection for both of their connection parameters. Seed rows are inserted once before all
 * tests. Each test then posts messages and checks the resulting MSG, MSG_TARGET,
 * EMPLOYER_ACTIVITY, SEEKER_ACTIVITY and NETWORK_MSG_QUEUE rows, either through the helpers sql,
 * rows, num and lastId or through Message's own list and count methods. lastId reads the highest
 * MSG_ID, so a test must call it right after the post it means to find.
 */
package com.telrorix.util.ETN;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.stubs.BatchMessageQueue;
import com.telrorix.util.MercuryConfig;
import com.telrorix.util.TestDb;

/**
 * Message on the seeker tables, with names from the provider side and activity rows on both (one H2 database).
 * Each test uses its own groups, recruiters or seekers, so counts don't depend on the other tests.
 */
class MessageTest {
    /**
     * Opened once in open() and then shared by every test and helper.
     */
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        // Configuration is loaded before the database opens. The queue test later edits its
        // settings table by reflection.
        MercuryConfig.initialize();
        conn = TestDb.open("message");
        // Group descriptions, not short names, appear later as GROUP_NAME, and PST_USER and SEEKER
        // rows supply the names written into messages and activities. DTN_CONNECT links seeker 304
        // to group 4 and to recruiter 9, and DTN_FOLLOW links it to group 45. The seeker-history
        // test relies on these links.
        sql("insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC) values (1, 'acme', 'Acme Rockets'), "
            + "(2, 'blog', 'Blog Co'), (3, 'three', 'Three Co'), (4, 'delta', 'Delta Labs'), (45, 'echo', 'Echo Inc'), "
            + "(46, 'far', 'Far Away'), (6, 'six', 'Six Co')",
            "insert into PST_USER (PST_USER_ID, PST_USER_NAME) values (5, 'Sam Boss'), (7, 'Jordan Pell'), "
            + "(8, 'Rita Recruiter'), (9, 'Nina Nine')",
            "insert into SEEKER (SJT_USER_ID, SEEKER_NAME) values (301, 'Ann Seeker'), (302, 'Bob Seeker'), "
            + "(303, 'Cy Seeker'), (304, 'Dee Seeker'), (305, 'Eve Seeker'), (306, 'Fay Seeker')",
            "insert into DTN_CONNECT values (4, null, 304, 1), (null, 9, 304, 1)",
            "insert into DTN_FOLLOW values (45, 304, 1)");
    }

    /**
     * Runs the statements in order on one Statement, which is closed afterwards. The first failing
     * statement throws, and the ones after it are not run.
     */
    static void sql(String... statements) throws SQLException {
        try (Statement st = conn.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * Turns each result row into its column values joined by '|'. BigDecimal values are printed
     * without exponent notation and a null column appears as "null". An empty result gives an
     * empty list.
     */
    static List<String> rows(String query) throws SQLException {
        List<String> out = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.append(i > 1 ? "|" : "").append(v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v);
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    /**
     * Parses the first column of the first row as an int. The query must return a row holding a
     * number, or get(0) or parseInt throws.
     */
    static int num(String query) throws SQLException {
        return Integer.parseInt(rows(query).get(0));
    }

    /**
     * The tests read this straight after a post to find that post's row. That only works while
     * nothing else inserts into MSG in between.
     */
    static int lastId() throws SQLException {
        return num("select max(MSG_ID) from MSG");
    }

    static StringBuffer text(String s) {
        return new StringBuffer(s);
    }

    static List<Integer> ids(List<Message> messages) {
        return messages.stream().map(Message::getMessageID).collect(Collectors.toList());
    }

    @Test
    void directBroadcastIsStoredForAllSeekersWithItsActivity() throws Exception {
        // The 200 x's after "Hiring!\n" push the stored body to 150 characters, with the newline
        // turned into "<br>". An empty query string stores the broadcast at once: type 2, the
        // group description as GROUP_NAME, one MSG_TARGET row with SJT_USER_ID 0, and a
        // BROADCAST_MESSAGE activity for the group with no user.
        assertTrue(Message.postCompanyNetworkMessage(conn, conn, 1, 5, "", text("Hiring!\n" + "x".repeat(200))));
        int id = lastId();
        assertEquals(Arrays.asList("1|5|2|Acme Rockets|150|Hiring!<br>"), rows("select GROUP_ID, PST_USER_ID, "
            + "MSG_TYPE, GROUP_NAME, length(MESSAGE), substr(MESSAGE, 1, 11) from MSG where MSG_ID = " + id));
        assertEquals(Arrays.asList("0"), rows("select SJT_USER_ID from MSG_TARGET where MSG_ID = " + id));
        assertEquals(Arrays.asList("1|null|BROADCAST_MESSAGE"),
            rows("select PST_GRP_ID, PST_USER_ID, ACTIVITY_TYPE from EMPLOYER_ACTIVITY where MSG_ID = " + id));

        // A recruiter broadcast is stored with GROUP_ID -1 and the recruiter's name from PST_USER.
        // Its activity row carries the user and no group.
        assertTrue(Message.postRecruiterNetworkMessage(conn, conn, 7, null, text("Recruiting")));
        id = lastId();
        assertEquals(Arrays.asList("-1|7|Jordan Pell"), rows("select GROUP_ID, PST_USER_ID, PST_USER_NAME from MSG where MSG_ID = " + id));
        assertEquals(Arrays.asList("null|7|BROADCAST_MESSAGE"),
            rows("select PST_GRP_ID, PST_USER_ID, ACTIVITY_TYPE from EMPLOYER_ACTIVITY where MSG_ID = " + id));
    }

    @Test
    void queuedBroadcastIsHandedToTheBatchServiceByItsQueueId() throws Exception {
        // The stub batch service is started on its fixed port against the same named in-memory
        // database. DB_CLOSE_DELAY=-1 keeps that database alive until the JVM exits, so both sides
        // share one NETWORK_MSG_QUEUE.
        HttpServer server = BatchMessageQueue.start(BatchMessageQueue.PORT,
            "jdbc:h2:mem:message;MODE=Oracle;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1");
        // Standard output is captured because the assertions below look in it for the accepted
        // status with the queue id and for the query element.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The batch URL lives in MercuryConfig's private static config Hashtable. It is reached by
        // reflection so it can be removed before the second post and restored in finally.
        Field config = MercuryConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        @SuppressWarnings("unchecked")
        Hashtable<String, String> settings = (Hashtable<String, String>) config.get(null);
        String url = settings.get("com.telrorix.batch.message.url");
        try {
            System.setOut(new PrintStream(printed, true));
            // A non-empty query makes the broadcast go to the queue and the batch service instead
            // of straight into MSG. Without the URL setting the same call returns false. The later
            // check for two queue rows expects the refused post's row as well.
            assertTrue(Message.postCompanyNetworkMessage(conn, conn, 1, 5, "N=4294967266", text("To all Java people")));
            settings.remove("com.telrorix.batch.message.url");
            assertFalse(Message.postCompanyNetworkMessage(conn, conn, 1, 5, "N=0", text("Not sent")));
        } finally {
            // The URL, System.out and the server are restored even when an assertion fails,
            // because the settings and the port outlive this test.
            settings.put("com.telrorix.batch.message.url", url);
            System.setOut(out);
            server.stop(0);
        }
        List<String> queued = rows("select QID, PST_GRP_ID, PST_USER_ID, PST_GRP_DESC, QUERY, DATA from NETWORK_MSG_QUEUE order by QID");
        assertEquals(2, queued.size());
        assertTrue(queued.get(0).endsWith("|1|5|Acme Rockets|N=4294967266|To all Java people"), queued.get(0));
        // The queue id is the first '|' column of the row and must appear as the qid attribute in
        // the captured output.
        String qid = queued.get(0).split("\\|")[0];
        assertTrue(printed.toString().contains("qid=\"" + qid + "\" status=\"accepted\""), printed.toString());
        assertTrue(printed.toString().contains("<query>N=4294967266</query>"), printed.toString());
    }

    @Test
    void targetedBlastReachesTheGivenSeekers() throws Exception {
        // A connected message reaches exactly the listed seekers, with type 3. GROUP_NAME comes
        // from the group description, not from the "Acme" argument, and the activity is
        // TARGET_MESSAGE.
        assertTrue(Message.postCompanyConnectedMessage(conn, conn, new ArrayList<>(Arrays.asList(301, 302)), 1,
            "Acme", 5, text("Connected only")));
        int id = lastId();
        assertEquals(Arrays.asList("301", "302"), rows("select SJT_USER_ID from MSG_TARGET where MSG_ID = " + id + " order by 1"));
        assertEquals(Arrays.asList("3|Acme Rockets"), rows("select MSG_TYPE, GROUP_NAME from MSG where MSG_ID = " + id));
        assertEquals(Arrays.asList("TARGET_MESSAGE"), rows("select ACTIVITY_TYPE from EMPLOYER_ACTIVITY where MSG_ID = " + id));
        // In the recruiter form the recruiter's name comes last. The activity row carries the
        // recruiter's user id.
        assertTrue(Message.postRecruiterConnectedMessage(conn, conn, new ArrayList<>(Arrays.asList(303)), 7,
            text("Mine only"), "Jordan Pell"));
        assertEquals(Arrays.asList("303"), rows("select SJT_USER_ID from MSG_TARGET where MSG_ID = " + lastId()));
        assertEquals(Arrays.asList("7|TARGET_MESSAGE"),
            rows("select PST_USER_ID, ACTIVITY_TYPE from EMPLOYER_ACTIVITY where MSG_ID = " + lastId()));
    }

    @Test
    void blogEntriesArePostedListedCountedAndUpdated() throws Exception {
        // The body is cut to 4000 characters and the subject to 200, while the more-URL and the
        // headline-only flag are kept. The second entry has no URL and flag 0, which is how the
        // filter below tells the first entry apart.
        assertTrue(Message.postCompanyBlogEntry(conn, conn, 2, 5, text("b".repeat(5000)), "s".repeat(300), "http://more", 1));
        assertTrue(Message.postCompanyBlogEntry(conn, conn, 2, 5, text("second"), "two", null, 0));
        assertEquals(2, Message.getEmployerBlogEntryCount(conn, conn, 2));
        List<Message> all = Message.listEmployerBlogEntry(conn, conn, 2, Message.SEEKER_DIRECT_SORT_BY_DATE_ASCENDING, 0, 10);
        assertEquals(2, all.size());
        Message first = all.stream().filter(m -> m.getShowHeadlineOnly() == 1).findFirst().get();
        assertEquals(Arrays.asList(4000, 200, "http://more", Message.BLOG_ENTRY), Arrays.asList(first.getMessage().length(),
            first.getSubject().length(), first.getShowMoreUrl(), first.getType()));
        assertEquals(1, Message.listEmployerBlogEntry(conn, conn, 2, 0, 1, 1).size()); // one entry from the second on
        assertEquals(1, Message.listEmployerBlogEntry(conn, conn, 2, 0, 1, 5).size()); // up to five from the second on

        // An update replaces the body, subject, URL and flag, again turning newlines into "<br>".
        // A null URL is stored as NULL.
        assertTrue(Message.updateEmployerMessage(conn, conn, 2, first.getMessageID(), "new\ntext", "New", null, 0));
        assertEquals(Arrays.asList("new<br>text|New|null|0"), rows("select MESSAGE, SUBJECT, SHOW_MORE_URL, "
            + "SHOW_HEADLINE_ONLY from MSG where MSG_ID = " + first.getMessageID()));

        // Recruiter blog entries are counted and listed by recruiter alone and come back with
        // group id -1. An update changes the body and subject.
        assertTrue(Message.postRecruiterBlogEntry(conn, conn, 8, text("my news"), "hello"));
        assertEquals(1, Message.getRecruiterBlogEntryCount(conn, 8));
        Message mine = Message.listRecruiterBlogEntry(conn, 8, 0, 0, 10).get(0);
        assertEquals("my news hello -1", mine.getMessage() + " " + mine.getSubject() + " " + mine.getGroupID());
        assertTrue(Message.updateRecruiterMessage(conn, 8, mine.getMessageID(), "edited", "bye"));
        assertEquals(Arrays.asList("edited|bye"), rows("select MESSAGE, SUBJECT from MSG where MSG_ID = " + mine.getMessageID()));
    }

    @Test
    void directMessagesBothWaysLeaveActivitiesAndFormAThread() throws Exception {
        // A company direct message is type 4 and targets the seeker. It logs two rows: a SENT
        // activity for the group, named after the seeker, and a RECEIVE activity for the seeker,
        // named after the group.
        assertTrue(Message.postCompanyDirectMessage(conn, conn, 0, 1, 5, 301, text("Hello Ann")));
        int hello = lastId();
        assertEquals(Arrays.asList("4|Ann Seeker|Acme Rockets"), rows("select MSG_TYPE, SEEKER_NAME, GROUP_NAME from MSG where MSG_ID = " + hello));
        assertEquals(Arrays.asList("301"), rows("select SJT_USER_ID from MSG_TARGET where MSG_ID = " + hello));
        assertEquals(Arrays.asList("1|SENT_MESSAGE_DIRECT|Ann Seeker"),
            rows("select PST_GRP_ID, ACTIVITY_TYPE, ACTIVITY_NAME from EMPLOYER_ACTIVITY where MSG_ID = " + hello));
        assertEquals(Arrays.asList("301|RECEIVE_MESSAGE_DIRECT|Acme Rockets"),
            rows("select SJT_USER_ID, ACTIVITY_TYPE, ACTIVITY_NAME from SEEKER_ACTIVITY where MSG_ID = " + hello));

        // The seeker's reply is type 6, records the seeker as SJT_USER_ID and the first message as
        // parent, and logs the activities the other way round. The thread list returns the reply
        // first, then its parent, and fills in the company name.
        assertTrue(Message.postSeekerCompanyDirectMessage(conn, conn, hello, 1, 301, text("Hi Acme")));
        int reply = lastId();
        assertEquals(Arrays.asList("6|301|" + hello), rows("select MSG_TYPE, SJT_USER_ID, PARENT_MSG_ID from MSG where MSG_ID = " + reply));
        assertEquals(Arrays.asList("RECEIVE_MESSAGE_DIRECT|Ann Seeker"),
            rows("select ACTIVITY_TYPE, ACTIVITY_NAME from EMPLOYER_ACTIVITY where MSG_ID = " + reply));
        assertEquals(Arrays.asList("SENT_MESSAGE_DIRECT|Acme Rockets"),
            rows("select ACTIVITY_TYPE, ACTIVITY_NAME from SEEKER_ACTIVITY where MSG_ID = " + reply));
        List<Message> thread = Message.listMessageThread(conn, reply);
        assertEquals(Arrays.asList(reply, hello), ids(thread));
        assertEquals("Hi Acme|Acme Rockets", thread.get(0).getMessage() + "|" + thread.get(0).getCompanyName());

        // The recruiter pair logs both activities under the recruiter's user id. The seeker's log
        // names the recruiter from PST_USER.
        assertTrue(Message.postRecruiterDirectMessage(conn, conn, 0, 7, 301, text("From Jordan")));
        int fromJordan = lastId();
        assertTrue(Message.postSeekerRecruiterDirectMessage(conn, conn, fromJordan, 7, 301, text("To Jordan")));
        assertEquals(Arrays.asList("7|SENT_MESSAGE_DIRECT|Ann Seeker", "7|RECEIVE_MESSAGE_DIRECT|Ann Seeker"),
            rows("select PST_USER_ID, ACTIVITY_TYPE, ACTIVITY_NAME from EMPLOYER_ACTIVITY where MSG_ID >= " + fromJordan + " order by MSG_ID"));
        assertEquals(Arrays.asList("RECEIVE_MESSAGE_DIRECT|Jordan Pell", "SENT_MESSAGE_DIRECT|Jordan Pell"),
            rows("select ACTIVITY_TYPE, ACTIVITY_NAME from SEEKER_ACTIVITY where MSG_ID >= " + fromJordan + " order by MSG_ID"));
    }

    @Test
    void aMessageThatCannotBeStoredIsNotSent() throws Exception {
        // A 300-character seeker name makes the post fail, and neither a target row nor an
        // activity row remains for it.
        assertFalse(Message.postDirectMessage(conn, conn, 0, 1, null, 5, 307, "n".repeat(300), text("too long a name"), null));
        assertEquals(0, num("select count(*) from MSG_TARGET where SJT_USER_ID = 307"));
        assertEquals(0, num("select count(*) from EMPLOYER_ACTIVITY where ACTIVITY_NAME like 'nnn%'"));
    }

    @Test
    void employerHistoryReceivedAndDirectListsAndCounts() throws Exception {
        // Group 3 gets a broadcast, a blast to 301, a direct message to 301, a message from seeker
        // 302 and a removal notice from seeker 303.
        Message.postNetworkMessage(conn, conn, 3, null, 5, "", text("broadcast"), null);
        Message.postCompanyConnectedMessage(conn, conn, new ArrayList<>(Arrays.asList(301)), 3, null, 5, text("blast"));
        Message.postCompanyDirectMessage(conn, conn, 0, 3, 5, 301, text("direct"));
        Message.postSeekerCompanyDirectMessage(conn, conn, 0, 3, 302, text("from Bob"));
        int fromBob = lastId();
        Message.postSeekerRemoveCompanyMessage(conn, conn, 3, "Three Co", 303, "Cy Seeker");

        // The history holds the broadcast and the blast. The direct list holds only the company's
        // message to 301. The received count holds 302's message and 303's notice.
        assertEquals(2, Message.getEmployerMessageHistoryCount(conn, 3));
        assertEquals(1, Message.getEmployerMessageHistoryEOMCount(conn, 3));
        assertEquals(Arrays.asList("blast", "broadcast"), Message.listEmployerMessageHistory(conn, 3, 0).stream()
            .map(Message::getMessage).sorted().collect(Collectors.toList()));
        assertEquals(1, Message.listEmployerMessageHistory(conn, 3, 1, 1, 1, false).size());
        assertEquals(1, Message.getEmployerDirectMessagesCount(conn, 3));
        assertEquals("Ann Seeker", Message.listEmployerDirectMessages(conn, 3, 4).get(0).getSeekerName());

        assertEquals(2, Message.getEmployerReceivedCount(conn, 3));
        assertEquals(Arrays.asList("Bob Seeker", "Cy Seeker"), Message.listEmployerReceived(conn, 3, 4).stream()
            .map(Message::getSeekerName).collect(Collectors.toList()));
        // After 302's message is marked read, one listing starts with 303's notice and another
        // returns a message flagged as read.
        assertTrue(Message.updateEmployerMessageRead(conn, fromBob));
        assertEquals("Cy Seeker", Message.listEmployerReceived(conn, 3, 0, 0, 0, true, 0).get(0).getSeekerName());
        assertTrue(Message.listEmployerReceived(conn, 3, 0, 0, 1, false, 1).get(0).getEmployerMessageRead());
        // Blocking seeker 302 removes that seeker's messages from both the received count and the
        // received list.
        assertTrue(Message.blockCompanyMessageSender(conn, 3, 302));
        assertEquals(1, Message.getEmployerReceivedCount(conn, 3));
        assertEquals(1, Message.listEmployerReceived(conn, 3, 0).size());
    }

    @Test
    void recruiterHistoryReceivedAndDirectListsAndCounts() throws Exception {
        // Recruiter 8 gets a broadcast, a direct message to 301, a message from 302 and a removal
        // notice from 303. Blocking 303 leaves only 302's message among those received.
        Message.postRecruiterNetworkMessage(conn, conn, 8, "", text("broadcast"));
        Message.postRecruiterDirectMessage(conn, conn, 0, 8, 301, text("direct"));
        Message.postSeekerRecruiterDirectMessage(conn, conn, 0, 8, 302, text("from Bob"));
        Message.postSeekerRemoveRecruiterMessage(conn, conn, 8, "Rita Recruiter", 303, "Cy Seeker");

        assertEquals(1, Message.getRecruiterMessageHistoryCount(conn, 8));
        assertEquals(1, Message.getRecruiterMessageHistoryEOMCount(conn, 8));
        assertEquals("broadcast", Message.listRecruiterMessageHistory(conn, 8, 0).get(0).getMessage());
        assertEquals(1, Message.getRecruiterDirectMessagesCount(conn, 8));
        assertEquals("Ann Seeker", Message.listRecruiterDirectMessages(conn, 8, 3).get(0).getSeekerName());
        // seeker messages and seeker-removed-connection notices, in the count as in the list
        assertEquals(2, Message.getRecruiterReceivedCount(conn, 8));
        assertEquals(2, Message.listRecruiterReceived(conn, 8, 0).size());
        assertTrue(Message.blockRecruiterMessageSender(conn, 8, 303));
        assertEquals(1, Message.getRecruiterReceivedCount(conn, 8));
        assertEquals("from Bob", Message.listRecruiterReceived(conn, 8, 0, 0, 1, false).get(0).getMessage());
    }

    @Test
    void seekerHistoryShowsTheNetworksMessagesAndDirectListsCarryReadMarks() throws Exception {
        // Seeker 304 sees the broadcasts of group 4 and recruiter 9, which it is connected to, and
        // the blast addressed to it by group 45. Group 46's broadcast is not shown.
        Message.postNetworkMessage(conn, conn, 4, null, 5, "", text("connected company"), null);
        Message.postCompanyConnectedMessage(conn, conn, new ArrayList<>(Arrays.asList(304)), 45, null, 5, text("followed company"));
        Message.postNetworkMessage(conn, conn, 46, null, 5, "", text("other company"), null);
        Message.postRecruiterNetworkMessage(conn, conn, 9, "", text("connected recruiter"));
        assertEquals(Arrays.asList("connected company", "connected recruiter", "followed company"),
            Message.listSeekerMessageHistory(conn, 304, Message.SEEKER_DIRECT_SORT_BY_COMPANY_ASCENDING, 30).stream()
                .map(Message::getMessage).sorted().collect(Collectors.toList()));

        // Seeker 304 then has a message sent to it, one sent by it, and a removal notice from
        // group 46.
        Message.postCompanyDirectMessage(conn, conn, 0, 4, 5, 304, text("to Dee"));
        int toDee = lastId();
        Message.postSeekerCompanyDirectMessage(conn, conn, 0, 4, 304, text("from Dee"));
        int fromDee = lastId();
        Message.postCompanyRemoveSeekerMessage(conn, conn, 46, "Far Away", 304, "Dee Seeker");
        assertEquals(2, Message.getSeekerDirectMessageCount(conn, 304)); // sent by the seeker, removal notice
        assertEquals(2, Message.getSeekerNewDirectMessageCount(conn, 304)); // unread, targeted at the seeker
        // Marking the company's message read lowers the unread count to one. In the list the
        // seeker's own message already reads as seen, while the notice is unread.
        assertTrue(Message.updateSeekerMessageRead(conn, toDee));
        assertEquals(1, Message.getSeekerNewDirectMessageCount(conn, 304, 30));
        List<Message> direct = Message.listSeekerDirectMessages(conn, 304, 0, 30);
        assertEquals(Arrays.asList("Far Away is no longer part of your network.|false", "from Dee|true", "to Dee|true"),
            direct.stream().map(m -> m.getMessage() + "|" + m.getSeekerMessageRead()).sorted().collect(Collectors.toList()));
        assertEquals(1, Message.listSeekerDirectMessages(conn, 304, 0, 2, 1, 30).size());
        assertEquals(2, Message.listSeekerDirectMessages(conn, 304, 0, 1, 5, 30).size()); // up to five from the second on

        // Hiding needs the message's kind: SEEKER_SOURCED for what the seeker sent and
        // DIRECT_TO_A_SEEKER for what it received. Once both are hidden, only the notice remains.
        assertTrue(Message.hideSeekerMessage(conn, fromDee, Message.SEEKER_SOURCED, 304));
        assertTrue(Message.hideSeekerMessage(conn, toDee, Message.DIRECT_TO_A_SEEKER, 304));
        List<Message> shown = Message.listSeekerDirectMessages(conn, 304, 0, 30);
        assertEquals(1, shown.size());
        assertEquals("Far Away is no longer part of your network.", shown.get(0).getMessage());
    }

    @Test
    void employersHideTheirMessagesAndBroadcastsVanishForSeekersToo() throws Exception {
        // An employer hiding a direct message clears only EMPLOYER_DISPLAY. Hiding a broadcast
        // clears SEEKER_DISPLAY too, and the recruiter call with true clears both flags.
        Message.postCompanyDirectMessage(conn, conn, 0, 1, 5, 302, text("hide me"));
        int direct = lastId();
        assertTrue(Message.hideEmployerMessage(conn, conn, direct, 1, false));
        Message.postNetworkMessage(conn, conn, 1, null, 5, "", text("hide all"), null);
        int broadcast = lastId();
        assertTrue(Message.hideEmployerMessage(conn, conn, broadcast, 1, false));
        Message.postRecruiterDirectMessage(conn, conn, 0, 7, 302, text("hide mine"));
        int recruiter = lastId();
        assertTrue(Message.hideRecruiterMessage(conn, recruiter, 7, true));
        assertEquals(Arrays.asList(direct + "|0|1", broadcast + "|0|0", recruiter + "|0|0"), rows("select MSG_ID, "
            + "EMPLOYER_DISPLAY, SEEKER_DISPLAY from MSG where MSG_ID in (" + direct + ", " + broadcast + ", " + recruiter
            + ") order by MSG_ID"));
    }

    /**
     * Inserts an invite by hand: a type-4 message to seeker 305, shown on both sides. Its target
     * row takes the sequence's current value, so both inserts must run in this order on this
     * connection. Use group -1 with a user for a recruiter invite, or a group with user -1 for a
     * company one.
     */
    static int invite(int group, int user) throws SQLException {
        sql("insert into MSG (MSG_ID, GROUP_ID, PST_USER_ID, SJT_USER_ID, MSG_TYPE, EMPLOYER_DISPLAY, SEEKER_DISPLAY, "
            + "MODIFIED_DATE, DATE_SENT) values (MSG_SEQ.nextval, " + group + ", " + user + ", 305, 4, 1, 1, sysdate, sysdate)",
            "insert into MSG_TARGET (MSG_ID, SJT_USER_ID) values (MSG_SEQ.currval, 305)");
        return lastId();
    }

    @Test
    void connectionRequestsAndInvitesAreAcceptedOrDenied() throws Exception {
        // Each accept or deny takes the id of the seeker's request and hides that message for both
        // sides. The count of still-displayed rows for 305 checks this.
        Message.postSeekerCompanyDirectMessage(conn, conn, 0, 1, 305, text("let me in"));
        int askCompany = lastId();
        assertTrue(Message.acceptCompanyConnectionRequest(conn, conn, askCompany));
        Message.postSeekerCompanyDirectMessage(conn, conn, 0, 1, 305, text("again"));
        assertTrue(Message.denyCompanyConnectionRequest(conn, conn, lastId()));
        Message.postSeekerRecruiterDirectMessage(conn, conn, 0, 7, 305, text("let me in"));
        assertTrue(Message.acceptRecruiterConnectionRequest(conn, conn, lastId()));
        Message.postSeekerRecruiterDirectMessage(conn, conn, 0, 7, 305, text("again"));
        assertTrue(Message.denyRecruiterConnectionRequest(conn, conn, lastId()));
        assertEquals(0, num("select count(*) from MSG where SJT_USER_ID = 305 and MSG_ID >= " + askCompany
            + " and (EMPLOYER_DISPLAY = 1 or SEEKER_DISPLAY = 1)"));

        // invites: employer messages addressed to the seeker
        assertTrue(Message.acceptInviteRequest(conn, conn, invite(1, -1)));
        assertTrue(Message.denyInviteRequest(conn, conn, invite(1, -1)));
        assertTrue(Message.acceptInviteRequest(conn, conn, invite(-1, 7)));
        assertTrue(Message.denyInviteRequest(conn, conn, invite(-1, 7)));
        assertEquals(0, num("select count(*) from MSG where SJT_USER_ID = 305 and SEEKER_DISPLAY = 1"));

        // the employer's log names the seeker, the seeker's log the company or recruiter
        assertEquals(Arrays.asList("null|7|ACCEPT_CONNECTION|Eve Seeker", "null|7|ACCEPT_INVITE|Eve Seeker",
            "null|7|DENY_CONNECTION|Eve Seeker", "null|7|DENY_INVITE|Eve Seeker", "1|null|ACCEPT_CONNECTION|Eve Seeker",
            "1|null|ACCEPT_INVITE|Eve Seeker", "1|null|DENY_CONNECTION|Eve Seeker", "1|null|DENY_INVITE|Eve Seeker"),
            rows("select PST_GRP_ID, PST_USER_ID, ACTIVITY_TYPE, ACTIVITY_NAME from EMPLOYER_ACTIVITY where SJT_USER_ID = 305 "
                + "and MSG_ID is null order by 1, 2, 3"));
        assertEquals(Arrays.asList("1|ACCEPT_CONNECTION|Acme Rockets", "1|ACCEPT_INVITE|Acme Rockets",
            "1|DENY_CONNECTION|Acme Rockets", "1|DENY_INVITE|Acme Rockets", "7|ACCEPT_CONNECTION|Jordan Pell",
            "7|ACCEPT_INVITE|Jordan Pell", "7|DENY_CONNECTION|Jordan Pell", "7|DENY_INVITE|Jordan Pell"),
            rows("select EMPLOYER_ID, ACTIVITY_TYPE, ACTIVITY_NAME from SEEKER_ACTIVITY where SJT_USER_ID = 305 "
                + "and MSG_ID is null order by 1, 2"));
    }

    @Test
    void denyAndRemoveNotices() throws Exception {
        // Every message posted after this id belongs to this test. Notices aimed at the seeker are
        // type 8 and have a target row. Notices sent by the seeker are type 9 and have none.
        // GROUP_ID -1 marks the recruiter ones.
        int from = lastId();
        assertTrue(Message.postCompanyDenySeekerRequestMessage(conn, conn, 1, "Acme Rockets", 306, "Fay Seeker"));
        assertTrue(Message.postRecruiterDenySeekerRequestMessage(conn, conn, 7, null, 306, "Fay Seeker"));
        assertTrue(Message.postSeekerDenyCompanyInviteMessage(conn, conn, 1, "Acme Rockets", 306, "Fay Seeker"));
        assertTrue(Message.postSeekerDenyRecruiterInviteMessage(conn, conn, 7, "Jordan Pell", 306, "Fay Seeker"));
        assertTrue(Message.postCompanyRemoveSeekerMessage(conn, conn, 1, "Acme Rockets", 306, "Fay Seeker"));
        assertTrue(Message.postRecruiterRemoveSeekerMessage(conn, conn, 7, "Jordan Pell", 306, "Fay Seeker"));
        assertTrue(Message.postSeekerRemoveCompanyMessage(conn, conn, 1, "Acme Rockets", 306, "Fay Seeker"));
        assertTrue(Message.postSeekerRemoveRecruiterMessage(conn, conn, 7, "Jordan Pell", 306, "Fay Seeker"));
        assertEquals(Arrays.asList(
            "8|1|Acme Rockets has not accepted your request.|306", "8|-1|Recruiter Name has not accepted your request.|306",
            "9|1|Fay Seeker has not accepted your invite.|null", "9|-1|Fay Seeker has not accepted your invite.|null",
            "8|1|Acme Rockets is no longer part of your network.|306", "8|-1|Jordan Pell is no longer part of your network.|306",
            "9|1|Fay Seeker is no longer part of your network.|null", "9|-1|Fay Seeker is no longer part of your network.|null"),
            rows("select MSG_TYPE, GROUP_ID, MESSAGE, T.SJT_USER_ID from MSG left join MSG_TARGET T on MSG.MSG_ID = T.MSG_ID "
                + "where MSG.MSG_ID > " + from + " order by MSG.MSG_ID"));
    }

    @Test
    void transferNoticesAreListedByDisplaySide() throws Exception {
        // The first notice, with display flags 1 and 0, is listed on the employer side. The
        // second, with 0 and 1, is listed on the seeker side. Both appear in the all-list, and
        // each one targets seeker 306.
        assertTrue(Message.postTransferConnectionMessage(conn, conn, 6, "Six Co", 5, 306, "Fay Seeker", text("moved to Kim"),
            Message.TRANSFER_CONNECTION, 1, 0, 0, "Transfer", 150, null));
        assertTrue(Message.postTransferConnectionMessage(conn, conn, 6, "Six Co", 5, 306, "Fay Seeker", text("moved to Lee"),
            Message.TRANSFER_CONNECTION, 0, 1, 0, "Transfer", 150, null));
        assertEquals(2, Message.listAllCompanyTransferConnectionMsgs(conn, 6, 0).size());
        assertEquals("moved to Kim", Message.listEmployerCompanyTransferConnectionMsgs(conn, 6, 0).get(0).getMessage());
        assertEquals("moved to Lee", Message.listSeekerCompanyTransferConnectionMsgs(conn, 6, 1).get(0).getMessage());
        assertEquals(1, Message.listCompanyTransferConnectionMsgs(conn, 6, 0, 1, 1, false, null).size());
        assertEquals(Arrays.asList("306", "306"), rows("select T.SJT_USER_ID from MSG_TARGET T join MSG on MSG.MSG_ID = T.MSG_ID "
            + "where MSG.GROUP_ID = 6"));
    }
}
