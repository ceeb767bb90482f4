/*
 * Loads one job posting by file name, joined with its owning PST_GRP row to get the group's Dice
 * ID and company name. The posting's owner is looked up later, on demand. If no row matches, every
 * field stays null, and getJobOwnerID then returns -1 without querying.
 */
package com.telrorix.provider;

import com.telrorix.util.Company;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * A job posting: a DICE_JOB row (file name, position id, title, owning group
 * and user). Its Dice ID and group name are those of its group (PST_GRP).
 */
public class DiceJob implements Serializable {

    private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    private String jobFileName;
    private String positionID;
    private String jobTitle;
    private String diceID;
    private String groupName;

    // Loads the job posting with this file name.
    public DiceJob(Connection providerConn, String fileName) {
        PreparedStatement stmt = null;
        try {
            String sql = "select DICE_JOB.POSITION_ID, DICE_JOB.JOB_TITLE, PST_GRP.PST_GRP_NAME, PST_GRP.PST_GRP_DESC" +
                         " from DICE_JOB, PST_GRP where DICE_JOB.FILE_NAME = ? and DICE_JOB.PST_GRP_ID = PST_GRP.PST_GRP_ID";
            stmt = providerConn.prepareStatement(sql);
            // The key is passed through Company.spacePad with width 40, both here and in
            // getJobOwnerID, so both lookups build it the same way.
            stmt.setString(1, Company.spacePad(fileName, 40));
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                // The stored name is the trimmed argument; getJobOwnerID pads it again for its own
                // query.
                this.jobFileName = fileName.trim();
                this.positionID = rset.getString(1);
                this.jobTitle = rset.getString(2);
                // PST_GRP_NAME holds the group's Dice ID; it is trimmed, unlike the description
                // kept in groupName.
                this.diceID = rset.getString(3).trim();
                this.groupName = rset.getString(4);
            }
            rset.close();
            stmt.close();
        }
        catch (Exception x) {
            // Errors are only logged; the caller gets an object whose getters may return null.
            logger.error(x, x);
        }
        finally {
            try { if (stmt != null) stmt.close(); } catch (Exception x) {}
        }
    }

    // the user id of the job's owner, -1 if none
    public int getJobOwnerID(Connection providerConn) {
        // Stays -1 when the job was never loaded, no row matches or the query fails; a NULL
        // PST_USER_ID reads as 0 through getInt.
        int ownerID = -1;
        if (jobFileName == null)
            return ownerID;
        PreparedStatement stmt = null;
        try {
            stmt = providerConn.prepareStatement("select PST_USER_ID from DICE_JOB where FILE_NAME = ?");
            stmt.setString(1, Company.spacePad(jobFileName, 40));
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                ownerID = rset.getInt(1);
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
        return ownerID;
    }

    public String getJobFileName() {
        return jobFileName;
    }

    public String getPositionID() {
        return positionID;
    }

    public String getDiceID() {
        return diceID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getJobTitle() {
        return jobTitle;
    }
}
