/*
 * Calls DiceUtilToolBox's static request helpers inside requests on a shared WebHost, covering
 * cookies, form fields, arrays, the query string, parameter listing and email checks. Before
 * start, the domain suffixes read from the example database go into the context attribute that the
 * three-argument email checks receive through the ServletContext.
 */
package com.telrorix.util;

import static com.telrorix.util.DiceUtilToolBox.*;
import static com.telrorix.util.WebHost.setCookie;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DiceUtilToolBox's request helpers with the requests and responses of Jetty. */
class WebToolBoxTest {
    static WebHost web;

    @BeforeAll
    static void start() throws Exception {
        web = new WebHost();
        web.ctx.setAttribute("com.telrorix.domainSuffixArray", retrieveDomainSuffixes(WebHost.exampleDb()));
        web.start();
    }

    @AfterAll
    static void stop() throws Exception { web.close(); }

    @Test
    void cookiesAreReadSetAndRemoved() throws Exception {
        // The request carries the cookies Visit=abc and SID=s1.
        HttpResponse<byte[]> r = web.run("", (q, p) -> {
            // getCookieValue finds "Visit" when asked for "visit", while getGeminiCookieValue
            // matches the name exactly and returns null for "sid".
            assertEquals("abc", getCookieValue(q, "visit"));
            assertEquals("s1", getGeminiCookieValue(q, "SID"));
            assertEquals("s1", getGeminiCookieValue(q.getCookies(), "SID"));
            assertNull(getGeminiCookieValue(q, "sid"));
            setGeminiCookieValue(p, "site.test", "A", "1");
            setGeminiPersistentCookieValue(p, "site.test", "B", "2");
            setGeminiPersistentCookieValue(p, "site.test", "C", "3", 600);
            removeCookie(p, "site.test", "D");
            removeCookie(p, "E");
        }, "Visit=abc", "SID=s1");
        // A is a session cookie with a domain; B gets the default persistent Max-Age of 94608000
        // seconds (3 × 365 × 86400); C gets the explicit 600.
        assertTrue(setCookie(r, "A").matches("A=1;.*") && setCookie(r, "A").contains("Domain=site.test")
            && !setCookie(r, "A").contains("Max-Age"), setCookie(r, "A"));
        assertTrue(setCookie(r, "B").contains("Max-Age=94608000"), setCookie(r, "B"));
        assertTrue(setCookie(r, "C").contains("Max-Age=600"), setCookie(r, "C"));
        // Removal sends Max-Age=0, with the domain for D and with Path=/ only for E.
        assertTrue(setCookie(r, "D").contains("Domain=site.test") && setCookie(r, "D").contains("Max-Age=0"), setCookie(r, "D"));
        assertTrue(setCookie(r, "E").contains("Path=/") && setCookie(r, "E").contains("Max-Age=0"), setCookie(r, "E"));
        // A request without the cookie gives null.
        web.run("", (q, p) -> assertNull(getCookieValue(q, "visit")));
    }

    @Test
    void harvestFormFieldKeepsTheValueAndNamesTheRequiredFieldsLeftEmpty() throws Exception {
        // "+Ann+" decodes to " Ann ", which harvestFormField trims to "Ann" and also stores in the
        // session under the field name.
        web.run("?name=+Ann+&email=&phone=", (q, p) -> {
            HttpSession s = q.getSession();
            StringBuffer err = new StringBuffer();
            assertEquals("Ann", harvestFormField(q, s, "name", "Name", err, true));
            assertEquals("Ann", s.getAttribute("name"));
            // Required fields left empty return false and add their display names to err,
            // separated by ", ".
            assertFalse(harvestFormField(q, s, "email", "E-mail", new StringBuffer(), err, true));
            assertFalse(harvestFormField(q, s, "phone", "Phone", "", err, true));
            // An absent field that is not required returns true and stores "" in the session.
            assertTrue(harvestFormField(q, s, "fax", "Fax", new StringBuffer(), err, false));
            assertEquals("E-mail, Phone", err.toString());
            assertEquals("", s.getAttribute("fax"));
        });
    }

    @Test
    void formArraysQueryStringAndParameterList() throws Exception {
        web.run("?k=a&k=b&note=", (q, p) -> {
            // A name that is absent gives an empty array, not null.
            assertArrayEquals(new String[] {"a", "b"}, getFormDataArray(q, "k"));
            assertArrayEquals(new String[0], getFormDataArray(q, "none"));
            // The three-argument form joins the values with the given separator, and gives "" when
            // the name is absent.
            assertEquals("a|b", getFormDataArray(q, "k", "|").toString());
            assertEquals("", getFormDataArray(q, "none", "|").toString());
            // getQueryString adds the leading "?" and gives "" when there is no query.
            assertEquals("?k=a&k=b&note=", getQueryString(q));
            String list = listRequestParameters(q);
            // Each parameter is listed as "Name: x" followed by its values joined with ", ", or
            // "No Value" when its value is empty.
            assertTrue(list.startsWith("\n") && list.contains("Name: k\n   a, b\n") && list.contains("Name: note\n    No Value\n"), list);
        });
        web.run("", (q, p) -> assertEquals("", getQueryString(q)));
    }

    @Test
    void emailAddressesAreCheckedAgainstTheContextsDomainSuffixes() throws Exception {
        web.run("", (q, p) -> {
            ServletContext sc = q.getServletContext();
            // With the context's suffix list, the uppercase ".COM" passes and ".zz" fails; the
            // one-argument form accepts ".zz" but rejects a host with no dot or a doubled @.
            assertTrue(validateEmailAddress("ann@mail.example.COM", true, sc));
            assertFalse(validateEmailAddress("ann@example.zz", true, sc));
            assertTrue(validateEmailAddress("ann@example.zz"));
            assertFalse(validateEmailAddress("ann@localhost"));
            assertFalse(validateEmailAddress("ann@@example.com"));
            // Addresses may be separated by ";" or ",", with or without spaces.
            assertTrue(validateEmailAddresses("a@x.com; b@y.ca,c@z.org", true, sc));
            assertFalse(validateEmailAddresses("a@x.com, b@y.zz", true, sc));
            // Six well-formed addresses are rejected together, and a blank string is rejected too.
            assertFalse(validateEmailAddresses("a@x.com,b@x.com,c@x.com,d@x.com,e@x.com,f@x.com"));
            assertFalse(validateEmailAddresses(" "));
        });
    }
}
