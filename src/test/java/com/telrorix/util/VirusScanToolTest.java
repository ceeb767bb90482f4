package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.telrorix.stubs.VirusScanBroker;

class VirusScanToolTest {
    static VirusScanBroker broker;
    @TempDir static Path dir;

    @BeforeAll static void start() throws IOException { broker = new VirusScanBroker(0); }
    @AfterAll static void stop() throws IOException { broker.close(); }

    static String file(String body) throws IOException {
        return Files.writeString(Files.createTempFile(dir, "cv", ".txt"), body).toString();
    }

    /** scans with the tool against port; returns "ok|code|message" */
    static String scan(int port, String path) {
        MutableInteger rc = new MutableInteger();
        StringBuffer msg = new StringBuffer();
        boolean ok = new VirusScanTool("localhost", port).scan(path, rc, msg);
        return ok + "|" + rc.intValue() + "|" + msg;
    }

    /** a broker on an ephemeral port that reads the request and answers reply (null: closes without a word) */
    static int oneShot(String reply) throws IOException {
        ServerSocket ss = new ServerSocket(0);
        new Thread(() -> {
            try (ss; Socket s = ss.accept()) {
                new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
                if (reply != null) s.getOutputStream().write((reply + "\n").getBytes());
            } catch (IOException x) { }
        }).start();
        return ss.getLocalPort();
    }

    static int copies() { return new File("/usr/local/virusscan").list((d, n) -> n.startsWith("xvirus-")).length; }

    @Test void cleanFilePassesAndItsCopyIsRemoved() throws IOException {
        int before = copies();
        assertEquals("true|0|file is clean", scan(broker.getPort(), file("Jane Doe\nJava developer, Des Moines")));
        assertEquals(before, copies());
    }

    @Test void infectedFilesAreRefused() throws IOException {
        assertEquals("false|102|file is infected (errno=102)",
            scan(broker.getPort(), file("resume\n" + VirusScanBroker.EICAR + "\n")));
        assertEquals("false|103|file is infected (errno=103)",
            scan(broker.getPort(), file("MZ\u0090\u0000 This program cannot be run in DOS mode.")));
    }

    @Test void brokerErrorsAndUnknownCodes() throws IOException {
        String f = file("plain text");
        assertEquals("false|104|internal error inside scan (errno=104)", scan(oneShot("104"), f));
        assertEquals("false|7|unknown error inside scan (errno=7)", scan(oneShot(" 7 "), f));
        assertEquals("false|100|internal virus scan error", scan(oneShot(null), f));
    }

    @Test void brokerDownOrFileMissing() throws IOException {
        int port;
        try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
        assertTrue(scan(port, file("text")).matches("false\\|100\\|java.net.ConnectException.*"));
        assertEquals("false|100|", scan(broker.getPort(), dir.resolve("nope.doc").toString()));
    }
}
