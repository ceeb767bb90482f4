/*
 * Records a job seeker's report of a job and raises a threshold report when enough reports for the
 * same position and dice ID accumulate. reportJob inserts a REPORTED_JOBS row stamped with the
 * database time. Then, on the same connection, checkThreshold counts rows for that job within
 * daysBack days, and only an exact match with the threshold triggers an asynchronous report
 * request with identifier 129. getReportedJobs reads the pending reports in that window, those
 * whose CONSIDERED_DATE is null, and then stamps them considered. getReportedJob looks up one
 * seeker's report for one job file.
 */
package com.telrorix.util.reportJob;

import com.telrorix.provider.DiceJob;
import com.telrorix.provider.User;
import com.telrorix.seeker.JobSeeker;
import com.telrorix.util.DiceConnectionPool;
import com.telrorix.util.DiceUtilToolBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReportJobThreshold extends ReportJob {
    /**
     * Hides ReportJob's logger field, like the other subclass. All of them obtain the same log4j
     * logger named library.
     */
    private static Logger logger = initializeLogger();

    private int threshold;
    private int daysBack;

    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }

    public ReportJobThreshold() {
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getDaysBack() {
        return daysBack;
    }

    public void setDaysBack(int daysBack) {
        this.daysBack = daysBack;
    }

    /**
     * Matches on the file name padded by DiceUtilToolBox.spacePad to 40, the same form reportJob
     * inserts; the returned detail keeps the unpadded name as its dockey. Only the first row in
     * POSITION_ID, DICE_ID order is used. Null is returned when no row exists or on error.
     */
    public static ReportJobDetail getReportedJob(int seekerID, String filename) {
        ReportJobDetail reportJobDetail = null;

        Connection providerConn = null;
        PreparedStatement stmt = null;
        String sql ="select SJT_USER_NAME, POSITION_ID, DICE_ID, GROUP_NAME, JOB_TITLE, JOB_OWNER_USER_NAME, REASON, COMMENTS, REPORTED_DATE from REPORTED_JOBS where SJT_USER_ID = ? and FILE_NAME = ? order by POSITION_ID, DICE_ID";

        logger.debug("SQL: " + sql);

        try {
            providerConn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);

            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, seekerID);
            stmt.setString(2, DiceUtilToolBox.spacePad(filename, 40));

            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                // REPORTED_DATE is passed as the java.sql.Date from the result set, a
                // java.util.Date subclass. consideredDate is left unset.
                reportJobDetail = new ReportJobDetail(seekerID, rset.getString(1), filename, rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8), rset.getDate(9));
            }

        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception x) {
            }

            DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, providerConn);
        }

        return reportJobDetail;
    }

    public ArrayList<ReportJobDetail> getReportedJobs(String positionID, String diceID, int daysBack, int threshold) {
        // The window is written into the SQL as SYSDATE minus hoursBack/24 days, which equals
        // daysBack. With daysBack 7, hoursBack is 168 and the bound is seven days before the
        // database's current time.
        int hoursBack = daysBack * 24;
        String WHERE_CLAUSE = "where POSITION_ID = ? and DICE_ID = ? and REPORTED_DATE >= (SYSDATE - (" + hoursBack + "/24)) " + "and CONSIDERED_DATE is null ";

        // Stays null until the first row arrives, so an empty result returns null.
        ArrayList<ReportJobDetail> reportJobDetailList = null;
        Timestamp lastReported = null;

        Connection providerConn = null;
        PreparedStatement stmt = null;
        String sql ="select SJT_USER_ID, SJT_USER_NAME, FILE_NAME, GROUP_NAME, JOB_TITLE, JOB_OWNER_USER_NAME, REASON, COMMENTS, REPORTED_DATE from REPORTED_JOBS " + WHERE_CLAUSE + "order by POSITION_ID, DICE_ID";

        logger.debug("SQL: " + sql);

        try {
            providerConn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);

            stmt = providerConn.prepareStatement(sql);
            stmt.setString(1, positionID);
            stmt.setString(2, diceID);

            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                if (reportJobDetailList == null) {
                    reportJobDetailList = new ArrayList<ReportJobDetail>();
                }

                ReportJobDetail reportJobDetail = new ReportJobDetail(rset.getInt(1), rset.getString(2), rset.getString(3), positionID, diceID, rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8), new Date(rset.getDate(9).getTime()));
                reportJobDetailList.add(reportJobDetail);
                // Tracks the newest REPORTED_DATE among the rows read, as a full timestamp, to cap
                // the update below.
                if (lastReported == null || rset.getTimestamp(9).after(lastReported)) {
                    lastReported = rset.getTimestamp(9);
                }
            }
            // Closed before stmt is reassigned to the update statement, so the first statement is
            // not left open.
            rset.close();
            stmt.close();

            // mark the reports just read as considered, not those reported since
            sql = "update REPORTED_JOBS set CONSIDERED_DATE = SYSDATE " + WHERE_CLAUSE + "and REPORTED_DATE <= ?";
            // Reusing WHERE_CLAUSE limits the update to the same job, window and
            // still-unconsidered rows. When no row was read, lastReported is null; a comparison
            // with NULL is never true, so nothing is updated.
            stmt = providerConn.prepareStatement(sql);
            stmt.setString(1, positionID);
            stmt.setString(2, diceID);
            stmt.setTimestamp(3, lastReported);
            stmt.executeUpdate();
         } catch (Exception x) {
             logger.error(x, x);
             x.printStackTrace();
             // Any failure, in the read or the update, returns null and drops the rows already
             // read.
             reportJobDetailList = null;
         } finally {
             try {
                 if (stmt != null) {
                     stmt.close();
                 }
             } catch (Exception x) {
             }

             DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, providerConn);
         }

         return reportJobDetailList;
     }

    /**
     * Inserting before the threshold check makes the new report part of the count. The job owner
     * is looked up on the same pooled connection. Returns false only when an exception reaches
     * this method; a failed threshold check or report request still returns true.
     */
    public static boolean reportJob(String reportServiceHost, String reportServicePort, JobSeeker seeker, DiceJob job, String reason, String comments, int threshold, int daysBack) {
        Connection providerConn = null;
        PreparedStatement stmt = null;

        String sql = "insert into REPORTED_JOBS (SJT_USER_ID, SJT_USER_NAME, FILE_NAME, POSITION_ID, DICE_ID, GROUP_NAME, JOB_TITLE, JOB_OWNER_USER_NAME, REASON, COMMENTS, REPORTED_DATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, sysdate)";
        logger.debug("SQL: " + sql);

        try {
            providerConn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);

            User jobOwner = new User(providerConn, job.getJobOwnerID(providerConn));

            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, seeker.getUserID());
            stmt.setString(2, seeker.getEmail());
            // Padded to 40 so that getReportedJob, which pads the same way, can match it.
            stmt.setString(3, DiceUtilToolBox.spacePad(job.getJobFileName(), 40));
            stmt.setString(4, job.getPositionID());
            stmt.setString(5, job.getDiceID());
            stmt.setString(6, job.getGroupName());
            stmt.setString(7, job.getJobTitle());
            stmt.setString(8, jobOwner.getUserName());
            stmt.setString(9, reason);
            stmt.setString(10, comments);
            stmt.executeUpdate();

            // Runs while the connection is still held, before the finally block frees it.
            if(checkThreshold(reportServiceHost, reportServicePort, providerConn, job, daysBack, threshold)){
                requestReportService(reportServiceHost, reportServicePort, job, daysBack, threshold);
            }

        } catch (Exception x) {
            logger.error(x, x);
            return false;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception x) {
            }

            DiceConnectionPool.freeConnection(DiceConnectionPool.JNDI, providerConn);
        }

        return true;
    }

    /**
     * Counts every report for the job inside the window, considered or not. The result is true
     * only when the count equals threshold exactly: with threshold 3 the third report in the
     * window triggers it and a fourth does not. Errors give false. The early return still passes
     * through finally, which closes the statement; the connection belongs to the caller and stays
     * open.
     */
    private static boolean checkThreshold(String reportServiceHost, String reportServicePort, Connection providerConn, DiceJob job, int daysBack, int threshold) {
        PreparedStatement stmt = null;
        int hoursBack = daysBack * 24;
        String sql = "select count(*) from REPORTED_JOBS where POSITION_ID = ? and DICE_ID = ? and REPORTED_DATE >= (SYSDATE - (" + hoursBack + "/24))";

        logger.debug("SQL: " + sql);

        try {
            stmt = providerConn.prepareStatement(sql);
            stmt.setString(1, job.getPositionID());
            stmt.setString(2, job.getDiceID());

            ResultSet rset = stmt.executeQuery();
            if (rset.next() && (rset.getInt(1) == threshold)) {
                return true;
            }

        } catch (Exception x) {
            logger.error(x, x);
        } finally {

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception x) {
            }
        }

        return false;
    }

    /**
     * Sends threshold, daysBack, today's date in the shared pattern, and the job's position and
     * dice IDs to the report service. reportJob ignores the boolean it returns.
     */
    private static boolean requestReportService(String reportServiceHost, String reportServicePort, DiceJob job, int daysBack, int threshold) {
        logger.info("Report Job threshold met. Generating report for Position ID: " + job.getPositionID() + " Dice ID: " + job.getDiceID());

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        SimpleDateFormat dateformat = new SimpleDateFormat(REPORT_SERVICE_DATE_FORMAT);
        parameterMap.put("threshold", Integer.toString(threshold));
        parameterMap.put("daysBack", Integer.toString(daysBack));
        parameterMap.put("reportDate", dateformat.format(new Date()));
        parameterMap.put("positionID", job.getPositionID());
        parameterMap.put("diceID", job.getDiceID());

        return DiceUtilToolBox.requestAsynchReportService(reportServiceHost, reportServicePort, "129", parameterMap);
    }
}
