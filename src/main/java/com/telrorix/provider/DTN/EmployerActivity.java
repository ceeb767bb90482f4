/*
 * Records employer-side events as EMPLOYER_ACTIVITY rows, one row per call. Each public method
 * fixes the activity type and chooses which owner column to fill: the group for the Group
 * variants, the user for the User variants. It then hands everything to insertActivity, which
 * writes any id equal to NONE as SQL NULL. Message events fill MSG_ID, while connection and invite
 * events fill SJT_USER_ID instead. Nothing here commits, so whether a written row persists depends
 * on the commit mode of the connection the caller passes.
 */
package com.telrorix.provider.DTN;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * The employer side's activity log: each insert...Activity method writes one
 * EMPLOYER_ACTIVITY row: whose (PST_GRP_ID for a company, PST_USER_ID for a
 * recruiter), which kind (ACTIVITY_TYPE), the message (MSG_ID) or the seeker
 * (SJT_USER_ID) it concerns, the name given (ACTIVITY_NAME) and when.
 * Each returns false, after logging, when the row could not be written.
 */
public class EmployerActivity {

    /**
     * Shares the log4j logger named "library"; the line "logger initialized!" is logged once, when
     * this class loads.
     */
    private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    /**
     * Marks an id argument as absent: setId writes it as SQL NULL, so a real id of 0 can never be
     * stored.
     */
    private static final int NONE = 0;

    public static boolean insertGroupBroadcastMessageActivity(Connection providerConn, int pstGroupID, int msgID) {
        return insertActivity(providerConn, pstGroupID, NONE, "BROADCAST_MESSAGE", msgID, NONE, null);
    }

    public static boolean insertUserBroadcastMessageActivity(Connection providerConn, int pstUserID, int msgID) {
        return insertActivity(providerConn, NONE, pstUserID, "BROADCAST_MESSAGE", msgID, NONE, null);
    }

    public static boolean insertGroupTargetMessageActivity(Connection providerConn, int pstGroupID, int msgID) {
        return insertActivity(providerConn, pstGroupID, NONE, "TARGET_MESSAGE", msgID, NONE, null);
    }

    public static boolean insertUserTargetMessageActivity(Connection providerConn, int pstUserID, int msgID) {
        return insertActivity(providerConn, NONE, pstUserID, "TARGET_MESSAGE", msgID, NONE, null);
    }

    /**
     * seekerName goes to ACTIVITY_NAME; the message events above pass null there.
     */
    public static boolean insertGroupSentMessageDirectActivity(Connection providerConn, int pstGroupID, int msgID, String seekerName) {
        return insertActivity(providerConn, pstGroupID, NONE, "SENT_MESSAGE_DIRECT", msgID, NONE, seekerName);
    }

    public static boolean insertUserSentMessageDirectActivity(Connection providerConn, int pstUserID, int msgID, String seekerName) {
        return insertActivity(providerConn, NONE, pstUserID, "SENT_MESSAGE_DIRECT", msgID, NONE, seekerName);
    }

    public static boolean insertGroupReceiveMessageDirectActivity(Connection providerConn, int pstGroupID, int msgID, String seekerName) {
        return insertActivity(providerConn, pstGroupID, NONE, "RECEIVE_MESSAGE_DIRECT", msgID, NONE, seekerName);
    }

    public static boolean insertUserReceiveMessageDirectActivity(Connection providerConn, int pstUserID, int msgID, String seekerName) {
        return insertActivity(providerConn, NONE, pstUserID, "RECEIVE_MESSAGE_DIRECT", msgID, NONE, seekerName);
    }

    /**
     * The seeker id comes first and the group id second, the reverse of the message methods'
     * order; swapping two ints compiles silently. Here MSG_ID is NULL and SJT_USER_ID holds the
     * seeker.
     */
    public static boolean insertGroupAcceptConnectionActivity(Connection providerConn, int sjtUserID, int groupId, String seekerName) {
        return insertActivity(providerConn, groupId, NONE, "ACCEPT_CONNECTION", NONE, sjtUserID, seekerName);
    }

    public static boolean insertUserAcceptConnectionActivity(Connection providerConn, int sjtUserID, int pstUserID, String seekerName) {
        return insertActivity(providerConn, NONE, pstUserID, "ACCEPT_CONNECTION", NONE, sjtUserID, seekerName);
    }

    public static boolean insertGroupDenyConnectionActivity(Connection providerConn, int sjtUserID, int groupId, String seekerName) {
        return insertActivity(providerConn, groupId, NONE, "DENY_CONNECTION", NONE, sjtUserID, seekerName);
    }

    public static boolean insertUserDenyConnectionActivity(Connection providerConn, int sjtUserID, int pstUserID, String seekerName) {
        return insertActivity(providerConn, NONE, pstUserID, "DENY_CONNECTION", NONE, sjtUserID, seekerName);
    }

    public static boolean insertGroupAcceptInviteActivity(Connection providerConn, int sjtUserID, int groupId, String seekerName) {
        return insertActivity(providerConn, groupId, NONE, "ACCEPT_INVITE", NONE, sjtUserID, seekerName);
    }

    public static boolean insertUserAcceptInviteActivity(Connection providerConn, int sjtUserID, int pstUserID, String seekerName) {
        return insertActivity(providerConn, NONE, pstUserID, "ACCEPT_INVITE", NONE, sjtUserID, seekerName);
    }

    /**
     * Same layout as the connection methods; name is stored as ACTIVITY_NAME, like seekerName
     * elsewhere.
     */
    public static boolean insertGroupDenyInviteActivity(Connection providerConn, int sjtUserID, int groupId, String name) {
        return insertActivity(providerConn, groupId, NONE, "DENY_INVITE", NONE, sjtUserID, name);
    }

    public static boolean insertUserDenyInviteActivity(Connection providerConn, int sjtUserID, int pstUserID, String name) {
        return insertActivity(providerConn, NONE, pstUserID, "DENY_INVITE", NONE, sjtUserID, name);
    }

    /**
     * Every caller passes NONE for one of the two owner ids and for one of msgID and sjtUserID, so
     * each row names one owner and one subject. ACTIVITY_DATE comes from the database's sysdate,
     * not the application server's clock. Example: insertUserTargetMessageActivity(conn, 42, 7)
     * binds NULL, 42, 'TARGET_MESSAGE', 7, NULL, NULL.
     */
    private static boolean insertActivity(Connection providerConn, int pstGroupID, int pstUserID, String type, int msgID, int sjtUserID, String name) {
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement(
                "insert into EMPLOYER_ACTIVITY (PST_GRP_ID, PST_USER_ID, ACTIVITY_TYPE, MSG_ID, SJT_USER_ID, ACTIVITY_NAME, ACTIVITY_DATE)" +
                " values (?, ?, ?, ?, ?, ?, sysdate)");
            setId(stmt, 1, pstGroupID);
            setId(stmt, 2, pstUserID);
            stmt.setString(3, type);
            setId(stmt, 4, msgID);
            setId(stmt, 5, sjtUserID);
            stmt.setString(6, name);
            stmt.executeUpdate();
            // Closed here on success; the finally block closes it again, which JDBC allows on a
            // closed statement.
            stmt.close();
            return true;
        }
        catch (Exception x) {
            // Any failure, from preparing to executing, is logged with its stack trace and turned
            // into false; the exception never reaches the caller.
            logger.error(x, x);
            return false;
        }
        finally {
            // Errors while closing are ignored, so they cannot replace the method's result.
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    /**
     * An id of 0 becomes SQL NULL typed NUMERIC; every other value, negatives included, is bound
     * as an int.
     */
    private static void setId(PreparedStatement stmt, int index, int id) throws java.sql.SQLException {
        if (id == NONE)
            stmt.setNull(index, Types.NUMERIC);
        else
            stmt.setInt(index, id);
    }
}
