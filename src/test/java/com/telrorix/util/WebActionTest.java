/*
 * Builds action and RestProcessor subclasses inside Jetty through WebHost.run, whose lambdas get
 * the live request and response. Checks cover the per-class tally of built actions, the
 * remember-me check made while building, and passTheBuck's redirect, forward or stay. They also
 * cover the automated cookie, how the request wrapper rewrites markup in parameters, when a stored
 * ReturnToSenderBean is dropped, and the XML reply. The tally and rememberMe are static and shared
 * by every test, so counts are read as differences from a starting value.
 */
package com.telrorix.util;

import static com.telrorix.util.WebHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrorix.core.ReturnToSenderBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DiceAction and RestProcessor subclasses, made the way the sites' controllers make them, in Jetty. */
class WebActionTest {
    static WebHost web;
    /**
     * Gets one entry for each remember-me check a Probe makes; a test clears it before counting.
     */
    static final List<Boolean> rememberMe = new ArrayList<>();

    /**
     * process only hands over to passTheBuck, and the override records what the superclass check
     * returned without changing it.
     */
    static class Probe extends DiceAction implements DiceActionProcessor {
        Probe(HttpServletRequest q, HttpServletResponse p, ServletContext sc) { super(q, p, sc); }
        public boolean process() { return passTheBuck(); }
        protected boolean checkSeekerRememberMeLogin() {
            boolean signedIn = super.checkSeekerRememberMeLogin();
            rememberMe.add(signedIn);
            return signedIn;
        }
    }

    /**
     * A second action class, so the tally and bean tests can tell one class from another.
     */
    static class Other extends DiceAction {
        Other(HttpServletRequest q, HttpServletResponse p, ServletContext sc) { super(q, p, sc); }
    }

    /**
     * process returns whatever sendXmlResponse returns; only the synchronous case asserts true.
     */
    static class Reply extends RestProcessor {
        Reply(HttpServletRequest q, HttpServletResponse p, ServletContext sc) { super(q, p, sc); }
        boolean process() { return sendXmlResponse(); }
    }

    /**
     * Target of the redirect and forward tests; it prints the c parameter exactly as the request
     * hands it over.
     */
    public static class Next extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("next page: " + req.getParameter("c"));
        }
    }

    @BeforeAll
    static void start() throws Exception { web = new WebHost().add(Next.class, "/next").start(); }

    @AfterAll
    static void stop() throws Exception { web.close(); }

    /**
     * reportActionTally may be null, which counts as zero here; counts are keyed by the action's
     * full class name.
     */
    static int tally(Class<?> action) {
        Hashtable<String, Integer> t = DiceAction.reportActionTally();
        return t == null ? 0 : t.getOrDefault(action.getName(), 0);
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    @Test
    void tallyCountsTheActionsOfEachClassAndTheRememberMeCheckIsAsked() throws Exception {
        // Reads the starting counts first, since other tests in the same run also build Probes and
        // Others.
        int probes = tally(Probe.class), others = tally(Other.class);
        rememberMe.clear();
        web.run("", (q, p) -> {
            new Probe(q, p, q.getServletContext());
            new Probe(q, p, q.getServletContext());
            new Other(q, p, q.getServletContext());
        });
        assertEquals(probes + 2, tally(Probe.class));
        assertEquals(others + 1, tally(Other.class));
        // The check ran once for each Probe and returned false both times; building an Other added
        // nothing.
        assertEquals(List.of(false, false), rememberMe);
    }

    @Test
    void passTheBuckRedirectsForwardsOrStays() throws Exception {
        HttpResponse<byte[]> r = web.run("", (q, p) -> {
            Probe a = new Probe(q, p, q.getServletContext());
            a.nextMode = DiceAction.REDIRECT_TO_NEXT_PAGE;
            a.nextPage = "/next?c=1";
            assertTrue(a.process());
        });
        // In redirect mode the reply is a 302 whose Location ends with nextPage.
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").get().endsWith("/next?c=1"));

        r = web.run("?c=" + enc("<script>x()</script>"), (q, p) -> {
            Probe a = new Probe(q, p, q.getServletContext());
            a.nextMode = DiceAction.FORWARD_TO_NEXT_PAGE;
            a.nextPage = "/next";
            assertTrue(a.process());
        });
        // In forward mode the request goes on to /next, which reads c through the wrapper, so the
        // script tags arrive as noscript tags.
        assertEquals("next page: <noscript>x()</noscript>", text(r));

        // With neither next mode nor page set, process still returns true, and the reply is an
        // empty 200.
        r = web.run("", (q, p) -> assertTrue(new Probe(q, p, q.getServletContext()).process()));
        assertEquals(200, r.statusCode());
        assertEquals("", text(r));
    }

    @Test
    void automatedCookieMarksTheRequestAutomated() throws Exception {
        web.run("", (q, p) -> {
            Probe a = new Probe(q, p, q.getServletContext());
            assertTrue(a.isAutomated());
            assertTrue(((DiceHttpServletRequest) a.req).isAutomated());
        }, "ZEUS_AUTOMATED=1");
        web.run("", (q, p) -> {
            Probe a = new Probe(q, p, q.getServletContext());
            assertFalse(a.isAutomated());
            assertFalse(((DiceHttpServletRequest) a.req).isAutomated());
        }, "OTHER=1");
    }

    @Test
    void scriptTagsAreNeutralisedOrStripped() throws Exception {
        web.run("?c=" + enc("<SCRIPT>alert(1)</script> <b>hi</b>"), (q, p) -> {
            DiceHttpServletRequest w = (DiceHttpServletRequest) new Probe(q, p, q.getServletContext()).req;
            // getParameter renames script tags to noscript whatever their case and leaves other
            // tags alone, while getScrubbedParameter drops tags altogether. A missing parameter is
            // null from both.
            assertEquals("<noscript>alert(1)</noscript> <b>hi</b>", w.getParameter("c"));
            assertEquals("alert(1) hi", w.getScrubbedParameter("c"));
            assertNull(w.getParameter("none"));
            assertNull(w.getScrubbedParameter("none"));
        });
        // Event attributes, javascript: URLs and iframe tags get a "no" prefix instead of being
        // removed.
        web.run("?c=" + enc("<img src=\"a.png\" onload=\"count()\"> <a href=\"javascript:go()\">go</a> <iframe src=\"x.html\"></iframe>"), (q, p) ->
            assertEquals("<img src=\"a.png\" noonload=\"count()\"> <a href=\"nojavascript:go()\">go</a> <noiframe src=\"x.html\"></noiframe>",
                new Probe(q, p, q.getServletContext()).req.getParameter("c")));
    }

    @Test
    void returnToSenderBeanIsDroppedWhenAnotherActionRuns() throws Exception {
        // The bean is stored under Probe's class name; WebHost sends the session cookie back, so
        // the next requests see it.
        web.run("", (q, p) -> ReturnToSenderBean.store(q, Probe.class.getName(), "Sign in to apply.", "", "", "", ""));
        web.run("", (q, p) -> {
            new Probe(q, p, q.getServletContext());
            // Building an action of the stored class keeps the bean.
            assertNotNull(ReturnToSenderBean.get(q));
        });
        web.run("", (q, p) -> {
            new Other(q, p, q.getServletContext());
            // Building an action of another class removes it.
            assertNull(ReturnToSenderBean.get(q));
        });
    }

    @Test
    void restProcessorRepliesSynchronousOrAsynchronousWithTheMessage() throws Exception {
        long before = System.currentTimeMillis();
        HttpResponse<byte[]> r = web.run("", (q, p) -> assertTrue(new Reply(q, p, q.getServletContext()).process()));
        assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/xml"));
        // The synchronous reply is text/xml with an XML declaration, CRLF line ends and a <now>
        // element holding a millisecond time.
        Matcher m = Pattern.compile("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>\r\n<response type=\"synchronous\">\r\n"
            + "  <now>(\\d+)</now>\r\n</response>\\s*").matcher(text(r));
        assertTrue(m.matches(), text(r));
        long now = Long.parseLong(m.group(1));
        // The time must fall between the moment before the request and the moment the check runs.
        assertTrue(now >= before && now <= System.currentTimeMillis());

        r = web.run("", (q, p) -> {
            Reply a = new Reply(q, p, q.getServletContext());
            // Turning synchronous off and setting a message switches the type attribute to
            // asynchronous and adds a message element after now.
            a.setSynchronus(false);
            a.setMessage("queued");
            a.process();
        });
        assertTrue(text(r).matches("(?s).*<response type=\"asynchronous\">\r\n  <now>\\d+</now>\r\n"
            + "  <message>queued</message>\r\n</response>\\s*"), text(r));
    }
}
