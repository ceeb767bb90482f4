/*
 * Sends a message through DiceLog.writeLogMessage to a UDP socket bound on localhost port 514, the
 * standard syslog port, and checks the text of the packet. An unresolvable host makes the call
 * return false.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class DiceLogTest {

    @Test
    void messageReachesSyslogWithItsLevelPrefix() throws Exception {
        try (DatagramSocket syslogd = new DatagramSocket(514, InetAddress.getByName("localhost"))) {
            // If no packet arrives within five seconds, receive throws instead of blocking
            // forever.
            syslogd.setSoTimeout(5000);
            assertTrue(DiceLog.writeLogMessage("localhost", "jobboard", "disk almost full", 4));
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            syslogd.receive(packet);
            String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            assertTrue(line.startsWith("<131>"), line);
            // The line ends with the tag, the level name for 4 and the message text.
            assertTrue(line.endsWith(" jobboard: (LOG_WARNING) disk almost full"), line);
        }
    }

    @Test
    void unreachableHostIsReportedAsFailure() {
        // The .invalid top-level domain never resolves, so the send has no destination.
        assertFalse(DiceLog.writeLogMessage("no-such-host.invalid", "jobboard", "lost", 3));
    }
}
