package com.telrorix.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the virus-scan broker that com.telrorix.util.VirusScanTool asks over a socket (port 5170):
 * the client sends the path of a file copied into /usr/local/virusscan, one line; the broker scans that file
 * for its signatures and answers one line: 0 clean, 102 a known virus, 103 a suspicious executable, 104 the
 * file could not be scanned. The document-service stand-in scans with the same signatures.
 */
public class VirusScanBroker implements Runnable {
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    /** signature, answer code, name */
    static final String[][] SIGNATURES = {
        {EICAR, "102", "EICAR-Test-File"},
        {"This program cannot be run in DOS mode", "103", "Win.Executable"}};

    private final ServerSocket server;

    public VirusScanBroker(int port) throws IOException {
        Files.createDirectories(Paths.get("/usr/local/virusscan"));
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "virus-scan-broker");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() { return server.getLocalPort(); }

    public void close() throws IOException { server.close(); }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                int code = scanFile(path);
                System.out.println("virus-scan-broker: " + path + " -> " + code);
                s.getOutputStream().write((code + "\r\n").getBytes(StandardCharsets.US_ASCII));
            } catch (IOException x) {
                // connection dropped or broker closed
            }
        }
    }

    /** The answer code for the file at path: 0, 102, 103 or 104 (missing, unreadable). */
    public static int scanFile(String path) {
        try {
            return scan(Files.readAllBytes(Paths.get(path.trim())));
        } catch (Exception x) {
            return 104;
        }
    }

    public static int scan(byte[] data) {
        String[] hit = match(data);
        return hit == null ? 0 : Integer.parseInt(hit[1]);
    }

    /** The signature row found in data, or null when it is clean. */
    static String[] match(byte[] data) {
        String s = new String(data, StandardCharsets.ISO_8859_1);
        for (String[] sig : SIGNATURES)
            if (s.contains(sig[0]))
                return sig;
        return null;
    }

    public static void main(String[] args) throws Exception {
        VirusScanBroker b = new VirusScanBroker(args.length > 0 ? Integer.parseInt(args[0]) : 5170);
        System.out.println("virus-scan broker listening on localhost:" + b.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }
}
