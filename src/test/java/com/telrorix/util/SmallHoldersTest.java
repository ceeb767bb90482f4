/*
 * Checks the rules kept in small holders: which fields AgentDataBucket's toString lists, how
 * JobResult defaults its title and derives its document key, and how ReportJobDetail formats its
 * dates.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.telrorix.util.docsvc.JobResult;
import com.telrorix.util.reportJob.ReportJobDetail;

/** The rules that live in the small holders; LearningResult's snippet is shown through TrainingSearcherTest. */
class SmallHoldersTest {

    @Test
    void agentDataBucketListsItsSetTextsAndAllCounts() {
        AgentDataBucket b = new AgentDataBucket();
        b.setQueryString("java");
        b.setFormData("q=java");
        b.setStartDoc(21);
        // Every count is listed, with 0 where it was never set, while only the set texts appear.
        assertEquals("queryString: java\nformData: q=java\nsortSpec: 0\npreviousDoc: 0\nstartDoc: 21\nnextDoc: 0\nnumPerPage: 0\n",
                b.toString());
    }

    @Test
    void jobResultTitleDefaultsAndFullDocKeyIsFiledByItsFirstTwoCharacters() {
        // The key is "xml/", then the first and second characters of the id as folders, then the
        // whole id: "ab12cd" gives "xml/a/b/ab12cd".
        assertEquals("xml/a/b/ab12cd", new JobResult("ab12cd", "Dev").getFullDocKey());
        assertEquals("Unknown", new JobResult("ab12cd", "  ").getJobTitle());
        assertEquals("Unknown", new JobResult("ab12cd", null).getJobTitle());
    }

    @Test
    void reportJobDetailFormatsItsDates() {
        ReportJobDetail d = new ReportJobDetail(1, "jo@example.com", "ab12cd", "P1", "D1", "Group", "Dev", "owner",
                "spam", "", new GregorianCalendar(2010, 0, 5).getTime());
        assertEquals("01-05-2010", d.getFormattedReportedDate());
        // A considered date that was never set formats as the empty string until setConsideredDate
        // supplies one.
        assertEquals("", d.getFormattedConsideredDate());
        d.setConsideredDate(new GregorianCalendar(2010, 11, 31).getTime());
        assertEquals("12-31-2010", d.getFormattedConsideredDate());
    }
}
