/*
 * Loads a recruiter's PST_USER row, with its plan, limits and connection counts, and manages that
 * recruiter's link to a profile in NETWORK_PREFERENCE. The constructor sets userID only when the
 * row exists. setProfileID must be called before deleteNetworkPreferences or
 * createNetWorkPreference, which both use the two ids; createNetWorkPreference refuses to run
 * while either id is not positive. Static helpers look up single values by id and return -1 or
 * null when nothing matches or the query fails. Every failure is logged rather than thrown.
 */
package com.telrorix.provider;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * A provider-side (recruiter) user: a PST_USER row, and its link to a
 * recruiter profile through NETWORK_PREFERENCE.
 * The four limits are null when not set; the connection counts mirror
 * those of NETWORK_COMPANY (incoming connections do not count against the limit).
 */
public class User implements Serializable {

    private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    /**
     * -1 means no PST_USER row was found; createNetWorkPreference rejects it.
     */
    private int userID = -1;
    /**
     * -1 until setProfileID is called; the constructor never reads it.
     */
    private int profileID = -1;
    private String userName;
    /**
     * The limits are kept in the column's string form, so an unset limit reads as null rather than
     * 0.
     */
    private String connectionLimit;
    private String broadcastLimit;
    private String tempConnectionLimit;
    private String tempBroadcastLimit;
    private int planType;
    private int connections;
    private int incomingConnections;

    public User(Connection providerConn, int userID) {
        PreparedStatement stmt = null;
        try {
            String sql = "select PST_USER_NAME, CONNECTION_LIMIT, BROADCAST_LIMIT, TEMP_CONNECTION_LIMIT," +
                         " TEMP_BROADCAST_LIMIT, PLAN_TYPE, CONNECTIONS, INCOMING_CONNECTIONS" +
                         " from PST_USER where PST_USER_ID = ?";
            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, userID);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                this.userID = userID;
                this.userName = rset.getString(1);
                this.connectionLimit = rset.getString(2);
                this.broadcastLimit = rset.getString(3);
                this.tempConnectionLimit = rset.getString(4);
                this.tempBroadcastLimit = rset.getString(5);
                // Unlike the limits, NULL in these int columns reads as 0 through getInt.
                this.planType = rset.getInt(6);
                this.connections = rset.getInt(7);
                this.incomingConnections = rset.getInt(8);
            }
            rset.close();
            stmt.close();
        }
        catch (Exception x) {
            logger.error(x, x);
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    // the user id of a recruiter profile, -1 if none
    public static int getUserIdFromProfileID(Connection providerConn, int profileID) {
        // Both profile lookups share lookupInt; a NULL column value in a found row comes back as
        // 0, not -1.
        return lookupInt(providerConn, "select PST_USER_ID from NETWORK_PREFERENCE where PROFILE_ID = ?", profileID);
    }

    // the recruiter profile id of a user (the callers pass a user id), -1 if none
    public static int getProfileIdFromGroupId(Connection providerConn, int userID) {
        return lookupInt(providerConn, "select PROFILE_ID from NETWORK_PREFERENCE where PST_USER_ID = ?", userID);
    }

    public static String getUserNameFromUserID(Connection providerConn, int pstUserID) {
        String name = null;
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement("select PST_USER_NAME from PST_USER where PST_USER_ID = ?");
            stmt.setInt(1, pstUserID);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                name = rset.getString(1);
            }
            rset.close();
            stmt.close();
        }
        catch (Exception x) {
            logger.error(x, x);
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
        return name;
    }

    /**
     * Runs sql with key bound to its single placeholder and returns the first column of the first
     * row, or -1 when there is no row or any step fails.
     */
    private static int lookupInt(Connection providerConn, String sql, int key) {
        int value = -1;
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, key);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                value = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        }
        catch (Exception x) {
            logger.error(x, x);
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
        return value;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    // Removes the user's link to any profile and any link to this user's profile.
    // Runs inside the caller's transaction: no commit here.
    public boolean deleteNetworkPreferences(Connection providerConn, StringBuffer msg) {
        PreparedStatement stmt = null;
        try {
            // With userID 7 and profileID 30, this removes the user's own row and any row naming
            // profile 30 for another user; if profileID is still -1, the second condition matches
            // only rows whose PROFILE_ID is -1.
            stmt = providerConn.prepareStatement(
                "delete from NETWORK_PREFERENCE where PST_USER_ID = ? or PROFILE_ID = ?");
            stmt.setInt(1, userID);
            stmt.setInt(2, profileID);
            // Deleting no rows still counts as success.
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x) {
            logger.error(x, x);
            msg.append("could not delete the network preference of user " + userID + ": " + x.getMessage());
            return false;
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    // Links the user to its profile, every profile section shown.
    // Runs inside the caller's transaction: no commit here.
    public boolean createNetWorkPreference(Connection providerConn, StringBuffer msg) {
        // Both ids must be positive: userID is -1 when the constructor found no row, and profileID
        // is -1 until setProfileID is called.
        if (userID <= 0 || profileID <= 0) {
            msg.append("no network preference without a user and a profile (user " + userID + ", profile " + profileID + ")");
            return false;
        }
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement(
                "insert into NETWORK_PREFERENCE (PROFILE_ID, PST_USER_ID, DISPLAY_ABOUT_YOU, DISPLAY_LINKS," +
                " DISPLAY_TWITTER_FEED, DISPLAY_CURRENT_NEEDS, DISPLAY_ONGOING_NEEDS, DISPLAY_FEATURED_JOBS," +
                " FEATURED_JOBS_PREFERENCE) values (?, ?, 1, 1, 1, 1, 1, 1, 0)");
            stmt.setInt(1, profileID);
            stmt.setInt(2, userID);
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x) {
            logger.error(x, x);
            msg.append("could not create the network preference of user " + userID + ": " + x.getMessage());
            return false;
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getConnectionLimit() {
        return connectionLimit;
    }

    public String getBroadcastLimit() {
        return broadcastLimit;
    }

    public String getTempConnectionLimit() {
        return tempConnectionLimit;
    }

    public String getTempBroadcastLimit() {
        return tempBroadcastLimit;
    }

    public int getPlanType() {
        return planType;
    }

    // the connections that count against the connection limit
    public int getConnectionTotalsForRemaining() {
        // Example: CONNECTIONS 12 and INCOMING_CONNECTIONS 5 give 7 used against the limit; the
        // limit itself is not checked here.
        return connections - incomingConnections;
    }
}
