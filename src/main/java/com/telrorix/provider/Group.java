/*
 * Wraps one PST_GRP row: the constructor reads the network group id and the two permission flags,
 * and updateGroup writes a changed DTN_GRP_ID back. Static helpers map a Dice ID to a group id and
 * a group id to its company name. grpID is set only when the constructor finds the row, so it
 * serves both as the loaded marker and as the key updateGroup writes to. Every query failure is
 * logged and shows up as the field's or result's default value.
 */
package com.telrorix.provider;

import com.telrorix.util.Company;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * A provider group (an employer account): a PST_GRP row. PST_GRP_NAME is the
 * group's Dice ID, PST_GRP_DESC its company name, DTN_GRP_ID its network
 * company row, ALLOW_ETN / ALLOW_FCN (1 = allowed) its network permissions.
 */
public class Group implements Serializable {

    private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    /**
     * -1 means the constructor loaded no row.
     */
    private int grpID = -1;
    private int dtnGrpID;
    private boolean allowETN;
    private boolean allowFCN;

    public Group(Connection providerConn, int groupId) {
        PreparedStatement stmt = null;
        try {
            String sql = "select DTN_GRP_ID, ALLOW_ETN, ALLOW_FCN from PST_GRP where PST_GRP_ID = ?";
            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, groupId);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                this.grpID = groupId;
                this.dtnGrpID = rset.getInt(1);
                // Any value other than 1, including NULL (read as 0), means not allowed.
                this.allowETN = (rset.getInt(2) == 1);
                this.allowFCN = (rset.getInt(3) == 1);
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

    // the group id of a Dice ID (PST_GRP_NAME, compared without case), -1 if none
    public static int getGroupIdFromName(Connection providerConn, String diceID) {
        int groupId = -1;
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement(
                "select PST_GRP_ID from PST_GRP where lower(PST_GRP_NAME) = ?");
            // Both sides are lowercased, and the key is padded to width 50 through
            // Company.spacePad, so matching ignores case. A null diceID throws inside the try, and
            // the method returns -1.
            stmt.setString(1, Company.spacePad(diceID.toLowerCase(), 50));
            ResultSet rset = stmt.executeQuery();
            // If several names match after lowercasing, only the first row returned is used.
            if (rset.next()) {
                groupId = rset.getInt(1);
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
        return groupId;
    }

    // the company name of a group, null if none
    public static String getGroupDescFromID(Connection providerConn, int groupId) {
        String desc = null;
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement("select PST_GRP_DESC from PST_GRP where PST_GRP_ID = ?");
            stmt.setInt(1, groupId);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                desc = rset.getString(1);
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
        return desc;
    }

    public int getGrpID() {
        return grpID;
    }

    public int getDtnGrpID() {
        return dtnGrpID;
    }

    /**
     * Changes only this object; updateGroup must be called to store the value.
     */
    public void setDtnGrpId(int dtnGrpID) {
        this.dtnGrpID = dtnGrpID;
    }

    // Stores the DTN group id on the group row.
    // Runs inside the caller's transaction: no commit here.
    public boolean updateGroup(Connection providerConn, StringBuffer msg) {
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement("update PST_GRP set DTN_GRP_ID = ? where PST_GRP_ID = ?");
            stmt.setInt(1, dtnGrpID);
            stmt.setInt(2, grpID);
            int rows = stmt.executeUpdate();
            stmt.close();
            // Zero rows means no PST_GRP row has grpID, for example when the constructor found
            // none and grpID is still -1; the reason goes into msg and the result is false.
            if (rows < 1) {
                msg.append("no group row " + grpID + " to update");
                return false;
            }
            return true;
        }
        catch (Exception x) {
            logger.error(x, x);
            // The caller's msg collects the reason; nothing is rolled back here, so the caller
            // decides the transaction's outcome.
            msg.append("could not update group " + grpID + ": " + x.getMessage());
            return false;
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    public boolean allowETN() {
        return allowETN;
    }

    public boolean allowFCN() {
        return allowFCN;
    }
}
