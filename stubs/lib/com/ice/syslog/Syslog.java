/*
 * Stand-in for com.ice.syslog.Syslog (ICE's syslog client, served by no registry):
 * sends one RFC 3164 datagram to the host's UDP port 514, written from DiceLog's calls.
 */
package com.ice.syslog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Syslog {
    public static final int PORT = 514;

    private static InetAddress host;
    private static String appName;
    private static DatagramSocket socket;

    public static synchronized void open(String hostName, String name, int flags) throws IOException {
        host = InetAddress.getByName(hostName);
        appName = name;
        socket = new DatagramSocket();
    }

    public static synchronized void log(int facility, int level, String msg) throws IOException {
        if (socket == null) {
            throw new IOException("syslog is not open");
        }
        String stamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
        String line = "<" + (facility * 8 + level) + ">" + stamp + " "
                + InetAddress.getLocalHost().getHostName() + " " + appName + ": " + msg;
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, host, PORT));
    }

    public static synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
