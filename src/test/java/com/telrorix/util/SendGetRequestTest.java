/*
 * Serves a local page at /status that echoes the raw query over several lines. It checks that
 * sendGetRequest appends the parameters and returns the page with its line breaks removed, and
 * returns null for an https URL, a missing page or a port with nothing listening.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SendGetRequestTest {
    static HttpServer page;
    static String base;

    /** A local page that shows the query it was asked with, over several lines. */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page.createContext("/status", ex -> {
            // getRawQuery gives null when the request has no query, and the page prints that as
            // "null".
            byte[] body = ("<html>\n<body>query=" + ex.getRequestURI().getRawQuery() + "</body>\n</html>\n").getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        page.start();
        base = "http://localhost:" + page.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        page.stop(0);
    }

    @Test
    void pageIsReadWithTheParametersAppended() {
        assertEquals("<html><body>query=id=7&op=ping</body></html>",
                DiceUtilToolBox.sendGetRequest(base + "/status", "id=7&op=ping"));
        // An empty parameter string sends no query at all, so the page shows query=null.
        assertEquals("<html><body>query=null</body></html>", DiceUtilToolBox.sendGetRequest(base + "/status", ""));
    }

    @Test
    void nonHttpUrlMissingPageOrNoServerGiveNull() {
        assertNull(DiceUtilToolBox.sendGetRequest("https://localhost/status", null));
        assertNull(DiceUtilToolBox.sendGetRequest(base + "/missing", null));
        // Relies on nothing listening on port 8199 of the test machine.
        assertNull(DiceUtilToolBox.sendGetRequest("http://localhost:8199/status", null));
    }
}
