package com.telrorix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the batch message harness that com.telrorix.util.ETN.Message.postNetworkMessage hands a queued
 * network broadcast to (com.telrorix.batch.message.url in /etc/dice/conf/mercury.properties,
 * here http://localhost:8186/batch/message?op=queue, to which the caller appends &qid=N).
 * It looks the queue id up in NETWORK_MSG_QUEUE of the database it is given and answers the queued row as
 * &lt;batchMessage op="queue" qid=".." status="accepted"&gt; with its group, user, query and message length;
 * an unknown qid is answered 404, a request without op=queue or a numeric qid 400.
 * Run: main [port] [jdbc url] (defaults: 8186 and the settings' file database).
 */
public class BatchMessageQueue {
    public static final int PORT = 8186;
    public static final String FILE_DB = "jdbc:h2:/var/tmp/dice/dice;MODE=Oracle;NON_KEYWORDS=KEY,VALUE;AUTO_SERVER=TRUE";

    public static HttpServer start(int port, String jdbcUrl) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/batch/message", ex -> answer(ex, jdbcUrl));
        server.start();
        return server;
    }

    static void answer(HttpExchange ex, String jdbcUrl) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0)
                q.put(p.substring(0, eq), p.substring(eq + 1));
        }
        int status;
        String xml;
        if (!"queue".equals(q.get("op")) || q.get("qid") == null || !q.get("qid").matches("\\d+")) {
            status = 400;
            xml = "<batchMessage><error>expected op=queue and a numeric qid, got " + esc(raw) + "</error></batchMessage>";
        } else {
            try (Connection conn = DriverManager.getConnection(jdbcUrl);
                 PreparedStatement st = conn.prepareStatement("select PST_GRP_ID, PST_GRP_DESC, PST_USER_ID, "
                     + "PST_USER_NAME, QUERY, DATA from NETWORK_MSG_QUEUE where QID = ?")) {
                st.setLong(1, Long.parseLong(q.get("qid")));
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    status = 200;
                    String data = rs.getString(6);
                    xml = "<batchMessage op=\"queue\" qid=\"" + q.get("qid") + "\" status=\"accepted\">"
                        + "<group id=\"" + rs.getInt(1) + "\">" + esc(rs.getString(2)) + "</group>"
                        + "<user id=\"" + rs.getInt(3) + "\">" + esc(rs.getString(4)) + "</user>"
                        + "<query>" + esc(rs.getString(5)) + "</query>"
                        + "<messageLength>" + (data == null ? 0 : data.length()) + "</messageLength></batchMessage>";
                } else {
                    status = 404;
                    xml = "<batchMessage><error>no queued message " + q.get("qid") + "</error></batchMessage>";
                }
            } catch (Exception x) {
                status = 500;
                xml = "<batchMessage><error>" + esc(String.valueOf(x)) + "</error></batchMessage>";
            }
        }
        byte[] body = ("<?xml version=\"1.0\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? args[1] : FILE_DB);
        System.out.println("Batch message queue stand-in listening on http://localhost:" + port + "/batch/message");
    }
}
