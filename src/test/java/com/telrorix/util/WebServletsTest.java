/*
 * Registers the captcha, return-to-sender and location servlets on a shared WebHost under
 * /captcha, /message and /location. Before start it loads the location table from the example
 * database into the context attribute the location tests depend on. Requests share one session
 * through web.session, so a value stored in one request can be read back in the next; setting
 * web.session to null starts over without a session. sessionValue reads a session attribute by
 * printing it from a separate request in that same session.
 */
package com.telrorix.util;

import static com.telrorix.util.WebHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrorix.core.ReturnToSenderBean;
import com.telrorix.example.LocationServlet;

import java.io.StringWriter;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The captcha, return-to-sender and location servlets in Jetty, registered as the example webapp does. */
class WebServletsTest {
    static WebHost web;

    @BeforeAll
    static void start() throws Exception {
        web = new WebHost().add(CaptchaImageServlet.class, "/captcha")
            .add(ReturnToSenderMessageServlet.class, "/message").add(LocationServlet.class, "/location");
        // retrieveLocationAjaxInfo fills this table in place; it is stored in the context only
        // after it is filled.
        Hashtable<String, ArrayList<String>> locations = new Hashtable<>();
        DiceUtilToolBox.retrieveLocationAjaxInfo(WebHost.exampleDb(), locations);
        web.ctx.setAttribute("com.telrorix.ajax.LocationHash", locations);
        web.start();
    }

    @AfterAll
    static void stop() throws Exception { web.close(); }

    /**
     * PrintWriter.print(Object) writes "null" for a missing attribute, so an absent key comes back
     * as the text "null" rather than an empty string.
     */
    String sessionValue(String key) throws Exception {
        return text(web.run("", (q, p) -> p.getWriter().print(q.getSession().getAttribute(key))));
    }

    @Test
    void captchaSendsAnImageAndKeepsItsAnswerInTheSession() throws Exception {
        // Drops the session so the captcha request starts a fresh one.
        web.session = null;
        HttpResponse<byte[]> r = web.get("/captcha");
        assertEquals("image/jpeg", r.headers().firstValue("Content-Type").get());
        assertEquals("no-store", r.headers().firstValue("Cache-Control").get());
        assertEquals("no-cache", r.headers().firstValue("Pragma").get());
        // An Expires date at the epoch, together with no-store and no-cache, keeps the image out
        // of caches.
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", r.headers().firstValue("Expires").get());
        String answer = sessionValue(CaptchaImageServlet.SESSION_KEY);
        // The session answer is a file name under /etc/dice/conf/captcha and the body must be that
        // file's bytes, so the test needs that directory on the machine.
        assertArrayEquals(Files.readAllBytes(Path.of("/etc/dice/conf/captcha", answer)), r.body());

        // A name parameter makes the answer go under SESSION_KEY with the name appended, here
        // SESSION_KEY + "Apply".
        r = web.get("/captcha?name=Apply");
        answer = sessionValue(CaptchaImageServlet.SESSION_KEY + "Apply");
        assertArrayEquals(Files.readAllBytes(Path.of("/etc/dice/conf/captcha", answer)), r.body());
    }

    @Test
    void returnToSenderPrintsTheMessageOfEachType() throws Exception {
        // Stores a bean in the session; the asserts below map its five strings to the types login,
        // bottomLogin, registration, requestingPage and requestedPage in that order.
        web.run("", (q, p) -> ReturnToSenderBean.store(q, "com.telrorix.seeker.ApplyAction", "Sign in to apply.",
            "Sign in below.", "Register to apply.", "Job 1234", "/jobs/apply"));
        HttpResponse<byte[]> r = web.get("/message?type=login");
        // Only login and bottomLogin are wrapped in an info div; the other three types print their
        // text bare.
        assertEquals("<div class=\"info\">Sign in to apply.</div>", text(r));
        assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/html"));
        assertEquals("no-store", r.headers().firstValue("Cache-Control").get());
        assertEquals("<div class=\"info\">Sign in below.</div>", text(web.get("/message?type=bottomLogin")));
        assertEquals("Register to apply.", text(web.get("/message?type=registration")));
        assertEquals("Job 1234", text(web.get("/message?type=requestingPage")));
        assertEquals("/jobs/apply", text(web.get("/message?type=requestedPage")));
    }

    @Test
    void returnToSenderPrintsNothingForAnEmptyOrUnknownTypeOrNoBean() throws Exception {
        StringWriter log = new StringWriter();
        // Captures the "library" log4j logger so the error for an unknown type can be checked.
        Logger.getLogger("library").addAppender(new WriterAppender(new SimpleLayout(), log));
        // A null login message and an empty bottomLogin message both yield no output at all, not
        // an empty div.
        web.run("", (q, p) -> ReturnToSenderBean.store(q, "x.Action", null, "", "r", "a", "b"));
        assertEquals("", text(web.get("/message?type=login")));
        assertEquals("", text(web.get("/message?type=bottomLogin")));
        // An unknown type prints nothing and logs an ERROR line that names the type.
        assertEquals("", text(web.get("/message?type=footer")));
        assertTrue(log.toString().contains("ERROR - Invalid message type found: footer"), log.toString());
        // Without a session there is no bean, so registration prints nothing even though "r" was
        // stored.
        web.session = null;
        assertEquals("", text(web.get("/message?type=registration")));
    }

    @Test
    void locationAnswersTheMatchingCities() throws Exception {
        // The lowercase prefix "bos" matches "Bossier City LA" and "Boston MA", returned in that
        // order.
        HttpResponse<byte[]> r = web.get("/location?f=bos");
        // The split drops any charset suffix so only the media type is compared.
        assertEquals("application/xml", r.headers().firstValue("Content-Type").get().split(";")[0]);
        // The reply carries an inline DTD whose lines end in CRLF.
        assertTrue(text(r).contains("<!DOCTYPE locations [\r\n<!ELEMENT locations (item*)><!ELEMENT item (desc)>]>"), text(r));
        assertTrue(text(r).endsWith("<locations><item><desc>Bossier City LA</desc></item>"
            + "<item><desc>Boston MA</desc></item></locations>\r\n"), text(r));
    }

    @Test
    void locationSearchesZipCodesAndAbbreviationsAndAnswersNothingForNoMatch() throws Exception {
        // "0210" matches zip codes by prefix; "st. lo" finds "Saint Louis MO", "saint j" finds
        // "St. John's NL" and "ny n" finds "New York NY".
        assertTrue(text(web.get("/location?f=0210")).endsWith("<locations><item><desc>02108</desc></item>"
            + "<item><desc>02109</desc></item></locations>\r\n"));
        assertTrue(text(web.get("/location?f=st.%20lo")).endsWith("<locations><item><desc>Saint Louis MO</desc></item></locations>\r\n"));
        assertTrue(text(web.get("/location?f=saint%20j")).endsWith("<locations><item><desc>St. John's NL</desc></item></locations>\r\n"));
        assertTrue(text(web.get("/location?f=ny%20n")).endsWith("<locations><item><desc>New York NY</desc></item></locations>\r\n"));
        assertTrue(text(web.get("/location?f=tor")).contains("<desc>Toronto ON</desc>"));
        // No match still gives status 200, but with an empty body rather than an empty locations
        // element.
        HttpResponse<byte[]> r = web.get("/location?f=xyz");
        assertEquals(200, r.statusCode());
        assertEquals(0, r.body().length);
    }
}
