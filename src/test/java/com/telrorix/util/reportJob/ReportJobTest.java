/*
 * Tests the job-report flow. ReportJobThreshold stores a seeker's report of a job, and when the
 * number of reports for that job reaches the threshold it queues a request to the report service;
 * ReportJobSiteAdmin lists reports by date and asks for a site-wide report. A test database named
 * reportjob is bound under JNDI as diceprovider and seeded once. The local report service on 8182
 * records each accepted request in ReportService.queue(). Tests share that database and queue, so
 * they compare queue sizes before and after rather than absolute counts.
 */
package com.telrorix.util.reportJob;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.xpath.XPath;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.provider.DiceJob;
import com.telrorix.seeker.JobSeeker;
import com.telrorix.stubs.ReportService;
import com.telrorix.util.DiceUtilToolBox;
import com.telrorix.util.JndiPools;
import com.telrorix.util.TestDb;

/** Reported jobs on the provider pool (JNDI diceprovider), and the report service requests (stand-in on 8182). */
class ReportJobTest {
    static Connection conn;
    static HttpServer reportService;
    /**
     * Uses the format the code under test returns and sends, so expectations for today hold on
     * whatever day the test runs.
     */
    static final String TODAY = new SimpleDateFormat("MM-dd-yyyy").format(new Date());

    @BeforeAll
    static void start() throws Exception {
        // The connection stays open for all tests and is handed to JobSeeker and DiceJob.
        conn = TestDb.open("reportjob");
        JndiPools.bind("diceprovider", "reportjob");
        reportService = ReportService.start(8182);
        // The REPORTED_JOBS row is for seeker 14, who has no SEEKER row, and is dated ten days
        // back with sysdate. It therefore falls outside a 7-day window but inside a 30-day one.
        String[] rows = {
            "insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC) values (801, 'acmejobs', 'Acme Jobs')",
            "insert into PST_USER (PST_USER_ID, PST_USER_PRI_GRP, PST_USER_NAME) values (901, 801, 'owner@acme.example')",
            "insert into DICE_JOB values ('job1.xml', 'POS-1', 'Java Developer', 801, 901)",
            "insert into DICE_JOB values ('job2.xml', 'POS-2', 'Tester', 801, 901)",
            "insert into SEEKER values (11, 'Ann', 'ann@example.com')",
            "insert into SEEKER values (12, 'Bob', 'bob@example.com')",
            "insert into SEEKER values (13, 'Cy', 'cy@example.com')",
            "insert into REPORTED_JOBS (SJT_USER_ID, FILE_NAME, POSITION_ID, DICE_ID, REPORTED_DATE)"
                + " values (14, 'job3.xml', 'POS-3', 'acmejobs', sysdate - 10)"};
        for (String sql : rows)
            conn.createStatement().executeUpdate(sql);
    }

    @AfterAll
    static void stop() throws Exception {
        reportService.stop(0);
        JndiPools.unbindAll();
    }

    /**
     * Files one report with reason 'spam', comments 'seen twice', the given threshold and a
     * days-back count of 7.
     */
    static boolean report(int seeker, String job, int threshold) {
        return ReportJobThreshold.reportJob("localhost", "8182", new JobSeeker(conn, seeker), new DiceJob(conn, job),
            "spam", "seen twice", threshold, 7);
    }

    @Test
    void reportsAreStoredAndTheThresholdAsksForReport129() {
        // Taken as a baseline because other tests may already have queued requests.
        int queued = ReportService.queue().size();
        assertTrue(report(11, "job1.xml", 2));
        assertEquals(queued, ReportService.queue().size());
        assertTrue(report(12, "job1.xml", 2)); // the second report reaches the threshold
        List<Map<String, String>> queue = ReportService.queue();
        assertEquals(queued + 1, queue.size());
        Map<String, String> asked = queue.get(queued);
        // The queued request carries op 129, the threshold, the days-back count, today's date, and
        // the job's position ID and group name.
        assertEquals(Arrays.asList("129", "2", "7", TODAY, "POS-1", "acmejobs"), Arrays.asList(asked.get("op"),
            asked.get("threshold"), asked.get("daysBack"), asked.get("reportDate"), asked.get("positionID"), asked.get("diceID")));
        assertTrue(report(13, "job1.xml", 2));
        assertEquals(queued + 1, ReportService.queue().size()); // only when the count equals the threshold

        // The detail combines the report with the seeker's e-mail, the job's title and position,
        // the group's name and description, and the owner's user name. Seeker 12 never reported
        // job2.xml, so that lookup gives null.
        ReportJobDetail d = ReportJobThreshold.getReportedJob(11, "job1.xml");
        assertEquals(Arrays.asList(11, "ann@example.com", "job1.xml", "POS-1", "acmejobs", "Acme Jobs", "Java Developer",
            "owner@acme.example", "spam", "seen twice", TODAY), Arrays.asList(d.getSeekerID(), d.getSeekerEmail(),
            d.getDockey(), d.getPositionID(), d.getDiceID(), d.getGroupName(), d.getJobTitle(), d.getJobOwnerUserName(),
            d.getReason(), d.getComments(), d.getFormattedReportedDate()));
        assertNull(ReportJobThreshold.getReportedJob(12, "job2.xml"));

        // Lists the three POS-1 reports in the order the seekers filed them. Afterwards the same
        // call returns null rather than an empty list, since those reports now count as
        // considered.
        ArrayList<ReportJobDetail> open = new ReportJobThreshold().getReportedJobs("POS-1", "acmejobs", 7, 2);
        assertEquals(3, open.size());
        assertEquals("bob@example.com", open.get(1).getSeekerEmail());
        assertEquals("job1.xml", open.get(1).getDockey().trim());
        assertNull(new ReportJobThreshold().getReportedJobs("POS-1", "acmejobs", 7, 2)); // all considered now
    }

    @Test
    void onlyReportsWithinTheDaysBackCount() {
        // The report from ten days ago lies outside 7 days back, which gives null, but inside 30.
        assertNull(new ReportJobThreshold().getReportedJobs("POS-3", "acmejobs", 7, 1));
        assertEquals(1, new ReportJobThreshold().getReportedJobs("POS-3", "acmejobs", 30, 1).size());
    }

    @Test
    void siteAdminListsByDateAndAsksForReport130() throws Exception {
        // With threshold 5, this single report does not reach the threshold, so it queues nothing.
        assertTrue(report(11, "job2.xml", 5));
        // A window from 24 hours ago to now covers today's reports but not the seeded one from ten
        // days back.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        ArrayList<ReportJobDetail> list = new ReportJobSiteAdmin().getReportedJobs(yesterday, new Date());
        assertFalse(list.isEmpty());
        for (ReportJobDetail d : list)
            assertEquals(TODAY, d.getFormattedReportedDate()); // not the report of ten days ago
        // The new POS-2 report has no considered date yet.
        assertTrue(list.stream().anyMatch(d -> d.getPositionID().equals("POS-2") && d.getConsideredDate() == null));

        int queued = ReportService.queue().size();
        // Op 130 carries the end date and the address to send the report to.
        assertTrue(ReportJobSiteAdmin.requestReportService("localhost", "8182", yesterday, new Date(), "admin@dice.example"));
        Map<String, String> asked = ReportService.queue().get(queued);
        assertEquals(Arrays.asList("130", TODAY, "admin@dice.example"),
            Arrays.asList(asked.get("op"), asked.get("toDate"), asked.get("toAddress")));
        // the service refuses a malformed request; nothing listening is a failure too
        assertFalse(ReportJobSiteAdmin.requestReportService("localhost", "8182", yesterday, new Date(), "nobody"));
        // An unknown op code is refused as well.
        assertFalse(DiceUtilToolBox.requestAsynchReportService("localhost", "8182", "999", new HashMap<>()));
        assertFalse(ReportJobSiteAdmin.requestReportService("localhost", "1", yesterday, new Date(), "admin@dice.example"));
        // Only the one accepted request was queued; none of the refused or failed ones added
        // anything.
        assertEquals(queued + 1, ReportService.queue().size());
    }

    @Test
    void restFormOfTheReportService() throws Exception {
        // This form sends the fields as an array and returns the service's XML answer. On success,
        // error is 'false' and job holds the queue size after the request was added.
        Document ok = DiceUtilToolBox.requestReport("localhost", "8182",
            new String[] {"130", "01-01-2024", "01-31-2024", "admin@dice.example", "02-01-2024"});
        assertEquals("false", DiceUtilToolBox.getXMLText(XPath.newInstance("/answer/error/text()"), ok));
        assertEquals(String.valueOf(ReportService.queue().size()),
            DiceUtilToolBox.getXMLText(XPath.newInstance("/answer/job/text()"), ok));
        // A month of 13 is rejected with error 'true' and a message naming the toDate parameter.
        Document bad = DiceUtilToolBox.requestReport("localhost", "8182", new String[] {"130", "01-01-2024", "13-45-2024"});
        assertEquals("true", DiceUtilToolBox.getXMLText(XPath.newInstance("/answer/error/text()"), bad));
        assertEquals("malformed parameter toDate: 13-45-2024",
            DiceUtilToolBox.getXMLText(XPath.newInstance("/answer/message/text()"), bad));
    }

    @Test
    void reportFailsWithoutTheProviderPool() throws Exception {
        // With no pools bound, reportJob returns false instead of throwing. getReportedJob gives
        // null because it cannot reach the pool, whatever reports other tests stored.
        JndiPools.unbindAll();
        try {
            assertFalse(report(11, "job1.xml", 2));
            assertNull(ReportJobThreshold.getReportedJob(11, "job1.xml"));
        } finally {
            // Rebound in finally so that tests running after this one still find the pool.
            JndiPools.bind("diceprovider", "reportjob");
        }
    }
}
