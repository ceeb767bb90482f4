/*
 * Starts a navigation stub server and a servlet context carrying LEARNING_DOMAIN, then runs
 * TrainingSearcher against them. It checks that the current page query gives way to the new terms
 * and that at most eight results come back. It also checks title snippets, course URLs built from
 * the domain, the id and a ref parameter, and the site URL used when a course has no id. A search
 * with no match, a malformed page query or no server gives an empty list.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.stubs.EndecaNavigationServer;
import com.telrorix.util.TrainingSearcher.LearningResult;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.servlet.ServletContext;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrainingSearcherTest {
    static final String LEARN = "http://learning.jobsite.example/index.php?action=view_job&jobID=";
    static HttpServer navServer;
    static ServletContext sc;

    @BeforeAll
    static void start() throws Exception {
        // The stub listens on its fixed port for every test here and is stopped after the last
        // one.
        navServer = EndecaNavigationServer.start(EndecaNavigationServer.PORT);
        ServletContextHandler host = new ServletContextHandler();
        host.setInitParameter("LEARNING_DOMAIN", "learning.jobsite.example");
        // The handler is never started; its context is passed to each searcher to carry the
        // LEARNING_DOMAIN value.
        sc = host.getServletContext();
    }

    @AfterAll
    static void stop() {
        navServer.stop(0);
    }

    static List<LearningResult> search(String current, String query, int port) {
        return new TrainingSearcher(current, "localhost", port, false, query, sc).findRelevantContent();
    }

    @Test
    void pageQueryIsRewrittenForTheNewTerms() {
        // The current query asks for python, but the single result matches the new encoded terms
        // "Build%20Automation".
        List<LearningResult> found = search("Ntt=python&No=5&Ntk=other&sid=9", "Build%20Automation", EndecaNavigationServer.PORT);
        assertEquals(1, found.size());
        assertEquals("Maven Build Automation", found.get(0).getTitle());
        assertEquals("Maven Build Automation", found.get(0).getTitleSnippet());
        // The URL is LEARN plus the course id plus "&ref=dsrch2".
        assertEquals(LEARN + "C113&ref=dsrch2", found.get(0).getUrl());
    }

    @Test
    void atMostEightOfTheMatchesComeBack() {
        List<LearningResult> found = search("", "java sql", EndecaNavigationServer.PORT);
        assertEquals(8, found.size());
        Set<String> ids = new HashSet<String>();
        for (LearningResult r : found) {
            assertTrue(r.getUrl().startsWith(LEARN) || r.getUrl().equals("http://www.jobsite.example"), r.getUrl());
            ids.add(r.getUrl());
        }
        // Counting distinct URLs shows that the eight results are eight different courses.
        assertEquals(8, ids.size());
    }

    @Test
    void longTitlesAreSnippedAndCoursesWithoutIdGetTheSiteUrl() {
        LearningResult r = search("", "concurrency", EndecaNavigationServer.PORT).get(0);
        assertEquals("Advanced Java Concurrency and the Memory Model for Server Developers", r.getTitle());
        // A long title is cut after its first 48 characters and "..." is added; the short title in
        // the first test is shown whole.
        assertEquals("Advanced Java Concurrency and the Memory Model f...", r.getTitleSnippet());
        // A null current query is accepted like an empty one.
        r = search(null, "lecture", EndecaNavigationServer.PORT).get(0);
        assertEquals("Open Lecture: Careers in Java", r.getTitle());
        assertEquals("http://www.jobsite.example", r.getUrl());
    }

    @Test
    void noMatchBadPageQueryOrServerDownGiveNothing() {
        // No match, a bad percent escape in the page query, and a port with no server all come
        // back as an empty list rather than an exception.
        assertTrue(search("", "cobol", EndecaNavigationServer.PORT).isEmpty());
        assertTrue(search("Ntt=%zz", "java", EndecaNavigationServer.PORT).isEmpty());
        assertTrue(search("", "java", 8199).isEmpty());
    }
}
