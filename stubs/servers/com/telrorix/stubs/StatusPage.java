package com.telrorix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the status pages of the interstitial service and the bird-dog service that
 * com.telrorix.util.DiceUtilToolBox.isInterstitialAvailable / isBirdDogAvailable ping (the url in
 * /etc/dice/conf/interstitial.properties, port 8184, and /etc/dice/conf/bird_dog.properties, port 8185).
 * GET /&lt;service&gt;/status answers the service's state word from the page's own table: "online" / "offline"
 * for interstitial, "OK" / "DOWN" for birddog. POST /&lt;service&gt;/status?state=up|down sets the state;
 * an unknown service is answered 404.
 */
public class StatusPage {
    /** service, word while up, word while down */
    static final String[][] SERVICES = {{"interstitial", "online", "offline"}, {"birddog", "OK", "DOWN"}};

    private final Map<String, Boolean> up = new HashMap<>();
    private final HttpServer server;

    private StatusPage(int port) throws IOException {
        for (String[] s : SERVICES)
            up.put(s[0], Boolean.TRUE);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static StatusPage start(int port) throws IOException {
        return new StatusPage(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks the service up or down, as POST ?state= does. */
    public synchronized void setUp(String service, boolean isUp) {
        up.put(service, isUp);
    }

    synchronized void answer(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String[] service = null;
        for (String[] s : SERVICES)
            if (parts.length == 3 && parts[1].equals(s[0]) && parts[2].equals("status"))
                service = s;
        String query = ex.getRequestURI().getQuery();
        if (service != null && "POST".equals(ex.getRequestMethod()) && query != null && query.startsWith("state="))
            up.put(service[0], query.equals("state=up"));
        String word = service == null ? "no such service" : up.get(service[0]) ? service[1] : service[2];
        byte[] body = word.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(service == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(8184);
        start(8185);
        System.out.println("Status page stand-in listening on http://localhost:8184/interstitial/status"
            + " and http://localhost:8185/birddog/status");
    }
}
