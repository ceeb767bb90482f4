/*
 * Carries one reported-job record: who reported it, which job and owner, why, when it was reported
 * and, if so, when it was considered. The eleven-argument constructor fills every field except
 * consideredDate, which callers set separately when the column is not null. The two formatted
 * getters render dates with the shared ReportJob pattern.
 */
package com.telrorix.util.reportJob;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportJobDetail {

    private int seekerID;
    private String seekerEmail;
    private String dockey;
    private String positionID;
    private String diceID;
    private String groupName;
    private String jobTitle;
    private String jobOwnerUserName;
    private String reason;
    private String comments;

    /**
     * Set by the constructor. getFormattedReportedDate requires it to be non-null.
     */
    private Date reportedDate;
    /**
     * Stays null until the report has been marked considered. The threshold query treats a null
     * here as still pending.
     */
    private Date consideredDate;

    public ReportJobDetail() {

    }

    /**
     * The third argument, dockey, is filled from the FILE_NAME column by the queries in this
     * package.
     */
    public ReportJobDetail(int seekerID, String seekerEmail, String dockey, String positionID, String diceID, String groupName, String jobTitle, String jobOwnerUserName, String reason, String comments, Date reportedDate) {
        this.seekerID = seekerID;
        this.seekerEmail = seekerEmail;
        this.dockey = dockey;
        this.positionID = positionID;
        this.diceID = diceID;
        this.groupName = groupName;
        this.jobTitle = jobTitle;
        this.jobOwnerUserName = jobOwnerUserName;
        this.reason = reason;
        this.comments = comments;
        this.reportedDate = reportedDate;
    }

    public int getSeekerID() {
        return seekerID;
    }

    public void setSeekerID(int seekerID) {
        this.seekerID = seekerID;
    }

    public String getSeekerEmail() {
        return seekerEmail;
    }

    public void setSeekerEmail(String seekerEmail) {
        this.seekerEmail = seekerEmail;
    }

    public String getDockey() {
        return dockey;
    }

    public void setDockey(String dockey) {
        this.dockey = dockey;
    }

    public String getPositionID() {
        return positionID;
    }

    public void setPositionID(String positionID) {
        this.positionID = positionID;
    }

    public String getDiceID() {
        return diceID;
    }

    public void setDiceID(String diceID) {
        this.diceID = diceID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobOwnerUserName() {
        return jobOwnerUserName;
    }

    public void setJobOwnerUserName(String jobOwnerUserName) {
        this.jobOwnerUserName = jobOwnerUserName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getReportedDate() {
        return reportedDate;
    }

    public String getFormattedReportedDate(){
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between callers; that class is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(ReportJob.REPORT_SERVICE_DATE_FORMAT);
        return dateFormat.format(reportedDate);
    }

    public void setReportedDate(Date reportedDate) {
        this.reportedDate = reportedDate;
    }

    public Date getConsideredDate() {
        return consideredDate;
    }

    public void setConsideredDate(Date consideredDate) {
        this.consideredDate = consideredDate;
    }

    public String getFormattedConsideredDate(){
        // Unlike the reported-date variant, a missing considered date yields an empty string
        // instead of being formatted.
        if(consideredDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ReportJob.REPORT_SERVICE_DATE_FORMAT);
            return dateFormat.format(consideredDate);
        }
        else {
            return "";
        }
    }
}
