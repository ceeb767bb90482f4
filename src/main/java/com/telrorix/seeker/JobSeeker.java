/*
 * Builds a seeker from three queries run in order on one connection: the SEEKER row for the
 * e-mail, then the active DTN_CONNECT rows, then the active DTN_FOLLOW rows. The last two fill the
 * lists held in networkedEmployers. The first exception stops the remaining queries, so the lists
 * can be partly filled or empty, and the exception is only logged. userID becomes skrID only when
 * the SEEKER row exists, yet the network queries run either way.
 */
package com.telrorix.seeker;

import com.telrorix.seeker.ETN.Employer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A job seeker: a SEEKER row (id, name, e-mail), and the employers in the
 * seeker's network: the companies and recruiters connected to (DTN_CONNECT,
 * status 1; a row without a group is a recruiter connection) and the
 * companies followed (DTN_FOLLOW, status 1).
 */
public class JobSeeker implements Serializable {

    private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    private int userID = -1;
    private String email;
    /**
     * Never null: the constructor fills its lists directly, and the getters hand out those same
     * lists.
     */
    private NetworkedEmployers networkedEmployers = new NetworkedEmployers();

    public JobSeeker(Connection conn, int skrID) {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select EMAIL from SEEKER where SJT_USER_ID = ?");
            stmt.setInt(1, skrID);
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                this.userID = skrID;
                this.email = rset.getString(1);
            }
            rset.close();
            // The statement is closed before stmt is reused, because the finally block can only
            // close the last one.
            stmt.close();

            stmt = conn.prepareStatement("select PST_GRP_ID, PST_USER_ID from DTN_CONNECT where SJT_USER_ID = ? and STATUS = 1");
            stmt.setInt(1, skrID);
            rset = stmt.executeQuery();
            while (rset.next()) {
                int groupID = rset.getInt(1);
                // getInt returns 0 for NULL, so wasNull tells a recruiter connection (no group)
                // from a company one; the recruiter is then stored by PST_USER_ID. Employer
                // compares ids only, so a company and a recruiter with the same number count as
                // equal in these lists.
                if (rset.wasNull())
                    networkedEmployers.connectEmployerList.add(new Employer(rset.getInt(2)));
                else
                    networkedEmployers.connectEmployerList.add(new Employer(groupID));
            }
            rset.close();
            stmt.close();

            stmt = conn.prepareStatement("select PST_GRP_ID from DTN_FOLLOW where SJT_USER_ID = ? and STATUS = 1");
            stmt.setInt(1, skrID);
            rset = stmt.executeQuery();
            while (rset.next()) {
                // Follow rows are always read as companies, by group id.
                networkedEmployers.followEmployerList.add(new Employer(rset.getInt(1)));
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

    // the seeker's name, null if none
    public static String getSeekerNameFromID(Connection conn, int skrID) {
        // Also stays null when the query fails; the error is only logged.
        String name = null;
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select SEEKER_NAME from SEEKER where SJT_USER_ID = ?");
            stmt.setInt(1, skrID);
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

    public int getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }

    public NetworkedEmployers getNetworkedEmployers() {
        return networkedEmployers;
    }

    /** The employers a seeker is connected to, and the companies the seeker follows. */
    public static class NetworkedEmployers implements Serializable {
        private ArrayList<Employer> connectEmployerList = new ArrayList<Employer>();
        private ArrayList<Employer> followEmployerList = new ArrayList<Employer>();

        public ArrayList<Employer> getConnectEmployerList() {
            // Returns the live list, not a copy, so changes by the caller show in this seeker.
            return connectEmployerList;
        }

        public ArrayList<Employer> getFollowEmployerList() {
            return followEmployerList;
        }
    }
}
