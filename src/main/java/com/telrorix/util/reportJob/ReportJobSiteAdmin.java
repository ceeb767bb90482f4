/*
 * Builds the site-administrator view of reported jobs over a date range. getReportedJobs reads
 * every REPORTED_JOBS row whose reported date falls between two dates, end day included. It maps
 * each row to a ReportJobDetail, ordered by position and dice ID. requestReportService sends the
 * same range, a recipient address and today's date to the asynchronous report service under the
 * identifier 130.
 */
package com.telrorix.util.reportJob;

import com.telrorix.util.DiceConnectionPool;
import com.telrorix.util.DiceUtilToolBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReportJobSiteAdmin extends ReportJob {
    /**
     * Private and static, so it hides the field of the same name in ReportJob. Both obtain the
     * log4j logger named library.
     */
    private static Logger logger = initializeLogger();

    private Date reportFromDate;
    private Date reportToDate;

    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }

    public ReportJobSiteAdmin() {
    }

    public Date getReportFromDate() {
        return reportFromDate;
    }

    public void setReportFromDate(Date reportFromDate) {
        this.reportFromDate = reportFromDate;
    }

    public Date getReportToDate() {
        return reportToDate;
    }

    public void setReportToDate(Date reportToDate) {
        this.reportToDate = reportToDate;
    }

    /**
     * Returns null when no row matches and also when any step fails. A non-null list always holds
     * at least one entry.
     */
    public ArrayList<ReportJobDetail> getReportedJobs(Date fromDate, Date toDate) {
        ArrayList<ReportJobDetail> reportJobDetailList = null;

        Connection providerConn = null;
        PreparedStatement stmt = null;
        String sql ="select SJT_USER_ID, SJT_USER_NAME, FILE_NAME, POSITION_ID, DICE_ID, GROUP_NAME, JOB_TITLE, JOB_OWNER_USER_NAME, REASON, COMMENTS, REPORTED_DATE, CONSIDERED_DATE from REPORTED_JOBS where REPORTED_DATE >= ? and REPORTED_DATE <= ? order by POSITION_ID, DICE_ID";

        logger.debug("SQL: " + sql);
        System.out.println("SQL: " + sql);

        try {
            // Shifting toDate one calendar day later lets rows reported during the end day pass
            // the <= test; a toDate at midnight of the 10th becomes midnight of the 11th. Only the
            // local variable is replaced, so the caller's Date is unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate);
            calendar.add(Calendar.DATE, 1);
            toDate = calendar.getTime();

            providerConn = DiceConnectionPool.getConnection(DiceConnectionPool.JNDI, DiceConnectionPool.PROVIDER);

            stmt = providerConn.prepareStatement(sql);
            stmt.setDate(1, new java.sql.Date(fromDate.getTime()));
            stmt.setDate(2, new java.sql.Date(toDate.getTime()));

            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                if (reportJobDetailList == null) {
                    reportJobDetailList = new ArrayList<ReportJobDetail>();
                }

                ReportJobDetail reportJobDetail = new ReportJobDetail(rset.getInt(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8), rset.getString(9), rset.getString(10), new Date(rset.getDate(11).getTime()));

                // A null CONSIDERED_DATE leaves the field null, which getFormattedConsideredDate
                // renders as an empty string.
                Date consideredDate = rset.getDate(12);
                if(consideredDate != null){
                    reportJobDetail.setConsideredDate(new Date(consideredDate.getTime()));
                }

                reportJobDetailList.add(reportJobDetail);
            }

        } catch (Exception x) {
            logger.error(x, x);
            x.printStackTrace();
            // Rows gathered before the failure are discarded.
            reportJobDetailList = null;
        } finally {
            // Cleanup always runs: the statement is closed with its own errors ignored, and the
            // connection is returned to the pool.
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
     * Dates are formatted in the shared pattern without the one-day shift used by getReportedJobs.
     * The returned flag is whatever DiceUtilToolBox.requestAsynchReportService reports.
     */
    public static boolean requestReportService(String reportServiceHost, String reportServicePort, Date fromDate, Date toDate, String toAddress) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();

        SimpleDateFormat dateformat = new SimpleDateFormat(REPORT_SERVICE_DATE_FORMAT);
        parameterMap.put("fromDate", dateformat.format(fromDate));
        parameterMap.put("toDate", dateformat.format(toDate));
        parameterMap.put("toAddress", toAddress);
        parameterMap.put("reportDate", dateformat.format(new Date()));

        return DiceUtilToolBox.requestAsynchReportService(reportServiceHost, reportServicePort, "130", parameterMap);
    }
}
