/*
 * Records a seeker's network events as SEEKER_ACTIVITY rows. Six public methods each fix an
 * activity type and pass either a message id or a company/recruiter id to one shared private
 * insert. That insert binds the absent id as SQL NULL and stamps the row with the database's
 * sysdate. The connection belongs to the caller and is neither committed nor closed here.
 */
package com.telrorix.seeker.ETN;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * The seeker side's activity log: each insert...Activity method writes one
 * SEEKER_ACTIVITY row: whose (SJT_USER_ID), which kind (ACTIVITY_TYPE), the
 * message (MSG_ID) or the company/recruiter id (EMPLOYER_ID) it concerns, the
 * name given (ACTIVITY_NAME: the company or recruiter name) and when.
 * Each returns false, after logging, when the row could not be written.
 */
public class SeekerActivity {

    private static Logger logger = initializeLogger();
    /**
     * Runs once, when the class is initialised; it uses the shared "library" logger rather than
     * one named after this class.
     */
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    /**
     * Marks an id as absent, so it is written as NULL; a real message or employer id of 0
     * therefore can't be recorded.
     */
    private static final int NONE = 0;

    /**
     * Message activities carry the message id and leave EMPLOYER_ID null; the other party's name
     * goes to ACTIVITY_NAME.
     */
    public static boolean insertReceiveMessageDirectActivity(Connection conn, int skrID, int msgID, String senderName) {
        return insertActivity(conn, skrID, "RECEIVE_MESSAGE_DIRECT", msgID, NONE, senderName);
    }

    public static boolean insertSentMessageDirectActivity(Connection conn, int skrID, int msgID, String recipientName) {
        return insertActivity(conn, skrID, "SENT_MESSAGE_DIRECT", msgID, NONE, recipientName);
    }

    /**
     * Connection and invite activities carry the company's group id or the recruiter's user id in
     * EMPLOYER_ID and leave MSG_ID null.
     */
    public static boolean insertAcceptConnectionActivity(Connection conn, int sjtUserID, int groupOrUserId, String name) {
        return insertActivity(conn, sjtUserID, "ACCEPT_CONNECTION", NONE, groupOrUserId, name);
    }

    public static boolean insertDenyConnectionActivity(Connection conn, int sjtUserID, int groupOrUserId, String name) {
        return insertActivity(conn, sjtUserID, "DENY_CONNECTION", NONE, groupOrUserId, name);
    }

    public static boolean insertAcceptInviteActivity(Connection conn, int sjtUserID, int groupOrUserId, String name) {
        return insertActivity(conn, sjtUserID, "ACCEPT_INVITE", NONE, groupOrUserId, name);
    }

    public static boolean insertDenyInviteActivity(Connection conn, int sjtUserID, int groupOrUserId, String name) {
        return insertActivity(conn, sjtUserID, "DENY_INVITE", NONE, groupOrUserId, name);
    }

    private static boolean insertActivity(Connection conn, int sjtUserID, String type, int msgID, int employerID, String name) {
        try {
            PreparedStatement stmt = conn.prepareStatement(
                "insert into SEEKER_ACTIVITY (SJT_USER_ID, ACTIVITY_TYPE, MSG_ID, EMPLOYER_ID, ACTIVITY_NAME, ACTIVITY_DATE)" +
                " values (?, ?, ?, ?, ?, sysdate)");
            stmt.setInt(1, sjtUserID);
            stmt.setString(2, type);
            if (msgID == NONE)
                stmt.setNull(3, Types.NUMERIC);
            else
                stmt.setInt(3, msgID);
            if (employerID == NONE)
                stmt.setNull(4, Types.NUMERIC);
            else
                stmt.setInt(4, employerID);
            stmt.setString(5, name);
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x) {
            // The exception is given as both message and throwable, so its stack trace is logged;
            // the caller only sees false.
            logger.error(x, x);
            return false;
        }
    }
}
