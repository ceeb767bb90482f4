package com.telrorix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Quova geolocation broker that com.telrorix.util.IPDataBlockFactory asks
 * (quova.broker.url in /etc/dice/conf/GeoDirectoryAPI.properties, here http://localhost:8183/quova).
 * GET ?ip=a.b.c.d is looked up in the broker's own table of address ranges (documentation ranges only)
 * and answered as /quovaResponse/ipinfo/{country,state,city,latitude,longitude}, each of the first three
 * with a confidence attribute; an address outside the table is answered 404, junk 400.
 */
public class QuovaBroker {
    /** first, last, country, confidence, state, confidence, city, confidence, latitude, longitude */
    static final String[][] RANGES = {
        {"192.0.2.0", "192.0.2.127", "us", "95", "ny", "90", "new york", "80", "40.71427", "-74.00597"},
        {"192.0.2.128", "192.0.2.255", "us", "95", "ca", "88", "san francisco", "75", "37.77493", "-122.41942"},
        {"198.51.100.0", "198.51.100.255", "gb", "90", "eng", "70", "london", "60", "51.50853", "-0.12574"},
        {"203.0.113.0", "203.0.113.255", "au", "92", "nsw", "85", "sydney", "70", "-33.86785", "151.20732"}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/quova", QuovaBroker::answer);
        server.start();
        return server;
    }

    static void answer(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String ip = q != null && q.startsWith("ip=") ? URLDecoder.decode(q.substring(3), "UTF-8") : "";
        long addr = toLong(ip);
        String[] row = null;
        for (String[] r : RANGES)
            if (addr >= toLong(r[0]) && addr <= toLong(r[1]))
                row = r;
        int status = addr < 0 ? 400 : row == null ? 404 : 200;
        String xml = status != 200 ? "<quovaResponse><error>" + (addr < 0 ? "bad address" : "no data for " + ip)
                + "</error></quovaResponse>"
            : "<quovaResponse><ipinfo><ip>" + ip + "</ip>"
                + "<country confidence=\"" + row[3] + "\">" + row[2] + "</country>"
                + "<state confidence=\"" + row[5] + "\">" + row[4] + "</state>"
                + "<city confidence=\"" + row[7] + "\">" + row[6] + "</city>"
                + "<latitude>" + row[8] + "</latitude><longitude>" + row[9] + "</longitude></ipinfo></quovaResponse>";
        byte[] body = ("<?xml version=\"1.0\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The address as a number, -1 when it is not a dotted quad. */
    static long toLong(String ip) {
        String[] p = ip.split("\\.");
        if (p.length != 4)
            return -1;
        long n = 0;
        for (String o : p) {
            if (!o.matches("\\d{1,3}") || Integer.parseInt(o) > 255)
                return -1;
            n = n * 256 + Integer.parseInt(o);
        }
        return n;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8183);
        System.out.println("Quova broker stand-in listening on http://localhost:"
            + (args.length > 0 ? args[0] : "8183") + "/quova");
    }
}
