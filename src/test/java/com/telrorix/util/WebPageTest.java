/*
 * Runs WebstoreJSPInitializer and DownloadProcessor inside requests served by one shared WebHost
 * and checks the request attributes and response headers they leave behind. The host is started
 * once with three domain init parameters and a job_price context attribute. Each test hands a
 * lambda to web.run, which gets the live request q and response p. The fallback test changes those
 * parameters and puts them back in a finally block, so the other tests see the same values
 * whatever order they run in.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WebstoreJSPInitializer and DownloadProcessor in Jetty. */
class WebPageTest {
    /**
     * Shared by every test in the class, so a test that changes its context must restore it.
     */
    static WebHost web;

    /**
     * Fixes the five constructor arguments; the template assertion below shows them coming back as
     * header, footer, navigation, nav width and rate card, while sub-footer and context get values
     * not passed here.
     */
    static class StorePage extends WebstoreJSPInitializer {
        StorePage() { super("/store/header.jsp", "/store/footer.jsp", "/store/nav.jsp", "180", "/store/rates.jsp"); }
    }

    @BeforeAll
    static void start() throws Exception {
        web = new WebHost();
        // Init parameters and the attribute must be set before start, because the running handlers
        // read them from this context.
        web.ctx.setInitParameter("WWW_DOMAIN", "www.site.test");
        web.ctx.setInitParameter("EMPLOYER_DOMAIN", "employer.site.test");
        web.ctx.setInitParameter("SEEKER_DOMAIN", "seeker.site.test");
        // Set as a context attribute rather than an init parameter; it reappears as the JobPrice
        // request attribute.
        web.ctx.setAttribute("job_price", "395.00");
        web.start();
    }

    @AfterAll
    static void stop() throws Exception { web.close(); }

    @Test
    void initializeJspSetsTheDomainsPriceYearAndTemplate() throws Exception {
        web.run("", (q, p) -> {
            new StorePage().InitializeJSP(q, p, q.getServletContext());
            assertEquals("www.site.test", q.getAttribute("com.telrorix.webstore.wwwDomain"));
            assertEquals("employer.site.test", q.getAttribute("com.telrorix.webstore.EmployerDomain"));
            assertEquals("seeker.site.test", q.getAttribute("com.telrorix.webstore.SeekerDomain"));
            assertEquals("395.00", q.getAttribute("com.telrorix.webstore.JobPrice"));
            // The year is compared as a string, so "" + int turns the Calendar year into the same
            // form.
            assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), q.getAttribute("com.telrorix.webstore.currentYear"));
            WebstoreJSPInitializer.TemplateElements t =
                (WebstoreJSPInitializer.TemplateElements) q.getAttribute(WebstoreJSPInitializer.TEMPLATE_FILLER);
            // The seven getters are joined with "|" so one assertion covers all of them; the order
            // of the join must match the expected string.
            assertEquals("/store/header.jsp|/store/footer.jsp|/seeker/subFooter.jsp|/store/nav.jsp|180|/store/rates.jsp|/common",
                String.join("|", t.getHeader(), t.getFooter(), t.getSubFooter(), t.getNavigation(), t.getNavWidth(),
                    t.getRatecard(), t.getContext()));
        });
    }

    @Test
    void initializeJspFallsBackToTheDefaultDomains() throws Exception {
        // An empty value and a removed parameter are both expected to fall back to the
        // jobboard.example defaults.
        web.ctx.setInitParameter("WWW_DOMAIN", "");
        web.ctx.getInitParams().remove("EMPLOYER_DOMAIN");
        web.ctx.getInitParams().remove("SEEKER_DOMAIN");
        try {
            web.run("", (q, p) -> {
                new StorePage().InitializeJSP(q, p, q.getServletContext());
                assertEquals("www.jobboard.example", q.getAttribute("com.telrorix.webstore.wwwDomain"));
                assertEquals("employer.jobboard.example", q.getAttribute("com.telrorix.webstore.EmployerDomain"));
                assertEquals("seeker.jobboard.example", q.getAttribute("com.telrorix.webstore.SeekerDomain"));
            });
        } finally {
            // Restores the values set in start so later tests still see the site.test domains.
            web.ctx.setInitParameter("WWW_DOMAIN", "www.site.test");
            web.ctx.setInitParameter("EMPLOYER_DOMAIN", "employer.site.test");
            web.ctx.setInitParameter("SEEKER_DOMAIN", "seeker.site.test");
        }
    }

    @Test
    void downloadSendsTheFileAsAnAttachment(@TempDir Path dir) throws Exception {
        byte[] data = "Ann Smith\nJava developer\n".getBytes();
        Files.write(dir.resolve("resume.txt"), data);
        // The directory is passed with a trailing separator; DownloadProcessor writes the file
        // straight into the response.
        HttpResponse<byte[]> r = web.run("", (q, p) -> new DownloadProcessor(p, "resume.txt", dir + "/"));
        assertEquals("application/octet-stream", r.headers().firstValue("Content-Type").get());
        // Pins the exact header text, including the four spaces after "attachment;".
        assertEquals("attachment;    name=\"resume.txt\"; filename=\"resume.txt\";",
            r.headers().firstValue("Content-Disposition").get());
        assertEquals("no-cache", r.headers().firstValue("Cache-Control").get());
        assertArrayEquals(data, r.body());

        // A file that does not exist gives 404 and no attachment header, so nothing is offered for
        // download.
        r = web.run("", (q, p) -> new DownloadProcessor(p, "missing.txt", dir + "/"));
        assertEquals(404, r.statusCode());
        assertFalse(r.headers().firstValue("Content-Disposition").isPresent());
    }
}
