/*
 * Stand-in for YouTube's GData feed server (gdata.youtube.com), on the JDK's HTTP server, port 8188.
 * The client reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8188), so requests arrive with
 * the absolute URL http://gdata.youtube.com/feeds/api/users/<user>/uploads. It answers with the Atom feed of that
 * user's uploads, built from its own small table of users and videos; an unknown user or another host is a 404.
 * Run: main [port].
 */
package com.telrorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeFeedProxy {
    public static final int PORT = 8188;

    /** user, video id, title, duration in seconds */
    static final String[][] VIDEOS = {
        { "jobsitetv", "aB3dE5fG7h1", "Interview Tips for Developers", "215" },
        { "jobsitetv", "Zx9Yw8Vu7T2", "Résumé Do's & Don'ts – Part 2", "402" },
        { "jobsitetv", "Qq1Ww2Ee3R4", "Negotiating Your Salary", "187" },
        { "careerlab", "Lm5Nn6Oo7P8", "Networking at Job Fairs", "96" },
    };

    static final Pattern UPLOADS = Pattern.compile("/feeds/api/users/([^/]+)/uploads");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", YouTubeFeedProxy::feed);
        server.start();
        return server;
    }

    static void feed(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        // Only the path is matched: query parameters such as max-results or start-index are
        // ignored, and every video of the user comes back in one feed, where the real GData feed
        // paged its entries.
        Matcher m = UPLOADS.matcher(uri.getPath());
        StringBuilder entries = new StringBuilder();
        if ("gdata.youtube.com".equals(host) && m.matches())
            for (String[] v : VIDEOS)
                if (v[0].equals(m.group(1))) entries.append(entry(v));
        byte[] body;
        if (entries.length() == 0) {
            body = ("No such user feed: " + uri).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(404, body.length);
        } else {
            String user = m.group(1);
            // This feed carries no author or openSearch:totalResults elements, which the real
            // uploads feed included.
            body = ("<?xml version='1.0' encoding='UTF-8'?>"
                    + "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
                    + " xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
                    + "<id>http://gdata.youtube.com/feeds/api/users/" + user + "/uploads</id>"
                    + "<updated>2010-06-01T12:00:00.000Z</updated>"
                    + "<category scheme='http://schemas.google.com/g/2005#kind'"
                    + " term='http://gdata.youtube.com/schemas/2007#video'/>"
                    + "<title type='text'>Uploads by " + user + "</title>" + entries + "</feed>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String entry(String[] v) {
        String title = v[2].replace("&", "&amp;").replace("<", "&lt;");
        return "<entry><id>http://gdata.youtube.com/feeds/api/videos/" + v[1] + "</id>"
                + "<updated>2010-06-01T12:00:00.000Z</updated>"
                + "<category scheme='http://schemas.google.com/g/2005#kind'"
                + " term='http://gdata.youtube.com/schemas/2007#video'/>"
                + "<title type='text'>" + title + "</title>"
                + "<media:group><media:title type='plain'>" + title + "</media:title>"
                + "<media:content url='http://www.youtube.com/v/" + v[1] + "?f=user_uploads&amp;app=youtube_gdata'"
                + " type='application/x-shockwave-flash' medium='video' isDefault='true' expression='full'"
                + " duration='" + v[3] + "' yt:format='5'/>"
                + "<media:content url='rtsp://v1.cache.example/" + v[1] + "/0/0/0/video.3gp' type='video/3gpp'"
                + " medium='video' expression='full' duration='" + v[3] + "' yt:format='1'/>"
                + "</media:group></entry>";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("YouTube feed stand-in (HTTP proxy for gdata.youtube.com) on port " + port);
    }
}
