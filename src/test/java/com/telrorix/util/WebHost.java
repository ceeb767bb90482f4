package com.telrorix.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty for the web-tier tests: one context with sessions on a free port, a client that keeps the JSESSIONID
 * cookie, and /run, which runs the test's code with the request and response Jetty gives it (a failure in it is
 * thrown again in the test).
 */
public class WebHost implements AutoCloseable {
    /**
     * Code may throw anything; the Run servlet passes the failure back to the test.
     */
    public interface Code { void run(HttpServletRequest req, HttpServletResponse resp) throws Throwable; }

    /**
     * Jetty creates the Run servlet, so the code and its failure go through statics. They are
     * volatile because a Jetty thread uses them while the test thread sets and reads them, so only
     * one run can be in flight at a time.
     */
    static volatile Code code;
    static volatile Throwable failure;

    public static class Run extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            // Catching Throwable keeps a failed assertion from becoming a bare 500. get() throws
            // it again.
            try { code.run(req, resp); } catch (Throwable t) { failure = t; }
        }
    }

    /**
     * Port 0 takes a free port; the real port is read from the connector when a request is built.
     */
    public final Server server = new Server(0);
    public final ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
    private final HttpClient client = HttpClient.newHttpClient();
    public String session;

    public WebHost() {
        ctx.setContextPath("/");
        ctx.addServlet(Run.class, "/run");
        server.setHandler(ctx);
    }

    public WebHost add(Class<? extends Servlet> servlet, String path) {
        ctx.addServlet(servlet, path);
        return this;
    }

    public WebHost start() throws Exception {
        server.start();
        return this;
    }

    /** GET uri with the session cookie and any cookies ("name=value") or headers ("Name: value") given. */
    public HttpResponse<byte[]> get(String uri, String... cookies) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:"
            + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + uri));
        List<String> jar = new ArrayList<>();
        for (String c : cookies) {
            if (c.contains(": ")) b.header(c.substring(0, c.indexOf(':')), c.substring(c.indexOf(':') + 2));
            else jar.add(c);
        }
        if (session != null) jar.add(session);
        if (!jar.isEmpty()) b.header("Cookie", String.join("; ", jar));
        // This is cleared before sending so that an earlier request's failure is not thrown again.
        failure = null;
        HttpResponse<byte[]> r = client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
        for (String c : r.headers().allValues("Set-Cookie")) {
            // Only "JSESSIONID=value" is kept, without attributes. Other Set-Cookie headers are
            // not carried to later requests.
            if (c.startsWith("JSESSIONID=")) session = c.split(";")[0];
        }
        // Errors, including assertion failures, are thrown as they are. Anything else is wrapped
        // in an AssertionError.
        if (failure instanceof Error) throw (Error) failure;
        if (failure != null) throw new AssertionError(failure);
        return r;
    }

    /** GET /run + query, running code inside Jetty. */
    public HttpResponse<byte[]> run(String query, Code c, String... cookies) throws Exception {
        code = c;
        return get("/run" + query, cookies);
    }

    /** An in-memory database with the schema and the example webapp's data (example/example-data.sql). */
    public static synchronized Connection exampleDb() throws Exception {
        Connection conn = TestDb.open("webexample");
        // The script runs only on the first call in this JVM; synchronized keeps two callers from
        // both loading it.
        if (!exampleLoaded) {
            conn.createStatement().execute("RUNSCRIPT FROM 'example/example-data.sql'");
            exampleLoaded = true;
        }
        return conn;
    }

    private static boolean exampleLoaded;

    public static String text(HttpResponse<byte[]> r) {
        return new String(r.body(), StandardCharsets.UTF_8);
    }

    /** The Set-Cookie header of the cookie named, or null. */
    public static String setCookie(HttpResponse<byte[]> r, String name) {
        return r.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith(name + "=")).findFirst().orElse(null);
    }

    public void close() throws Exception {
        server.stop();
    }
}
