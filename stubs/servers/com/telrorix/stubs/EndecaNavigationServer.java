/*
 * Stand-in for the Endeca navigation server that TrainingSearcher queries (port 8187), on the JDK's HTTP server.
 * It holds a small course catalogue and answers GET /navigation?N=&No=&Ntt=&Ntx=&Ntk=&select= (the protocol of the
 * stub client stubs/lib/com/endeca/navigation/HttpENEConnection) with the courses whose title or description holds
 * the Ntt terms: all of them, or any of them when Ntx is "mode matchany"; from offset No; only the selected
 * properties. Ntk must name its one search interface, IPreferedCourses. Run: main [port].
 */
package com.telrorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndecaNavigationServer {
    public static final int PORT = 8187;

    /** p_CourseID, p_CourseTitle, p_CourseDescription; an empty ID is a record without one. */
    static final String[][] CATALOGUE = {
        { "C101", "Java Fundamentals", "classes objects and the java collections" },
        { "C102", "Advanced Java Concurrency and the Memory Model for Server Developers", "threads locks java" },
        { "C103", "Spring Framework Essentials", "dependency injection for java web applications" },
        { "C104", "SQL for Analysts", "queries joins and reports in sql" },
        { "C105", "Oracle Database Administration", "backup tuning sql and storage" },
        { "C106", "Python for Data Science", "pandas numpy and notebooks" },
        { "C107", "JavaScript in the Browser", "dom events and fetch" },
        { "C108", "Hibernate and JPA", "mapping java objects to sql tables" },
        { "C109", "Java Web Services", "rest and soap endpoints in java" },
        { "C110", "Unit Testing with JUnit", "tests for java code" },
        { "C111", "Project Management Professional Prep", "scope schedule and cost" },
        { "C112", "Linux Shell Scripting", "bash sed awk and cron" },
        { "C113", "Maven Build Automation", "builds dependencies and plugins for java projects" },
        { "", "Open Lecture: Careers in Java", "a free talk without a course page" },
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/navigation", EndecaNavigationServer::navigate);
        server.start();
        return server;
    }

    static void navigate(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nv = pair.split("=", 2);
            q.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        if (q.containsKey("Ntt") && !"IPreferedCourses".equals(q.get("Ntk"))) {
            reply(ex, 400, "unknown search interface " + q.get("Ntk"));
            return;
        }
        List<String> terms = Arrays.asList(q.getOrDefault("Ntt", "").toLowerCase().split("\\s+"));
        // Any Ntx other than exactly "mode matchany" is treated here as match-all, whereas Endeca
        // also accepts other match modes, such as matchpartial and matchboolean, which this stub
        // does not apply.
        boolean any = "mode matchany".equals(q.get("Ntx"));
        List<String> select = q.containsKey("select") ? Arrays.asList(q.get("select").split(","))
                : Arrays.asList("p_CourseID", "p_CourseTitle", "p_CourseDescription");
        // The N parameter is parsed into q but never used, so every catalogue course is a
        // candidate. In Endeca, N names the dimension values that narrow the records a query can
        // return.
        List<String[]> hits = new ArrayList<>();
        for (String[] course : CATALOGUE) {
            List<String> words = Arrays.asList((course[1] + " " + course[2]).toLowerCase().split("\\W+"));
            int found = 0;
            for (String t : terms) if (t.isEmpty() || words.contains(t)) found++;
            if (any ? found > 0 : found == terms.size()) hits.add(course);
        }
        int offset = Integer.parseInt(q.getOrDefault("No", "0"));
        StringBuilder xml = new StringBuilder("<ENEQueryResults><Navigation total=\"" + hits.size() + "\">");
        for (String[] course : hits.subList(Math.min(offset, hits.size()), hits.size())) {
            xml.append("<ERec>");
            String[] names = { "p_CourseID", "p_CourseTitle", "p_CourseDescription" };
            for (int i = 0; i < names.length; i++)
                if (select.contains(names[i]) && !course[i].isEmpty())
                    xml.append("<Property name=\"").append(names[i]).append("\">").append(escape(course[i]))
                            .append("</Property>");
            xml.append("</ERec>");
        }
        reply(ex, 200, xml.append("</Navigation></ENEQueryResults>").toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Endeca navigation stand-in on port " + (args.length > 0 ? args[0] : PORT));
    }
}
