/*
 * Holds fields shared by reported-job reports: a report date kept as text and a list of
 * ReportJobDetail rows. It also defines constants that the subclasses and ReportJobDetail use for
 * the report service path and the date layout.
 */
package com.telrorix.util.reportJob;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ReportJob {
    private static Logger logger = initializeLogger();
    public static final String REPORT_SERVICE_CONTROLLER = "/rptsvc/servlet/ReportController";
    /**
     * Month, day and four-digit year joined by hyphens. Used both to format dates sent to the
     * report service and to display detail dates.
     */
    public static final String REPORT_SERVICE_DATE_FORMAT = "MM-dd-yyyy";

    private String reportGeneratedDate;
    private ArrayList<ReportJobDetail> reportJobDetailList;

    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }

    public String getReportGeneratedDate() {
        return reportGeneratedDate;
    }

    public void setReportGeneratedDate(String reportGeneratedDate) {
        this.reportGeneratedDate = reportGeneratedDate;
    }

    public ArrayList<ReportJobDetail> getReportJobDetailList() {
        return reportJobDetailList;
    }

    public void setReportJobDetailList(ArrayList<ReportJobDetail> reportJobDetailList) {
        this.reportJobDetailList = reportJobDetailList;
    }
}
