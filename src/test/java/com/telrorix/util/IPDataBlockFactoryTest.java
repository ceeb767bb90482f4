/*
 * Tests address classification and location lookup. validateIPaddressString returns 0 for junk or
 * out-of-range input, 1 for private and loopback addresses, and 2 for routable ones, and writes a
 * type name into the buffer. getIPDataBlocks has the HTTP broker on port 8183 locate routable
 * addresses. Private and junk addresses get a fixed default place or are dropped, depending on the
 * second argument, as the cases show.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.stubs.QuovaBroker;

/** The Quova broker stand-in answers on 8183, as /etc/dice/conf/GeoDirectoryAPI.properties (from conf/) says. */
class IPDataBlockFactoryTest {
    /**
     * Shared by every test: started once before all and stopped once after.
     */
    static HttpServer broker;

    @BeforeAll static void start() throws IOException { broker = QuovaBroker.start(8183); }
    @AfterAll static void stop() { broker.stop(0); }

    /**
     * Joins the code and the buffer text, for example "1 LOOPBACK".
     */
    static String kind(String ip) {
        StringBuffer msg = new StringBuffer();
        return IPDataBlockFactory.validateIPaddressString(ip, msg) + " " + msg;
    }

    /**
     * Flattens a block into one comparable line; the address type is null for addresses the broker
     * located.
     */
    static String place(IPDataBlock b) {
        return b.getAddr() + " " + b.getAddrType() + " " + b.isSuccess() + " " + b.getCountry() + "/" + b.getCountryConfidenceFactor()
            + " " + b.getState() + "/" + b.getStateConfidenceFactor() + " " + b.getCity() + "/" + b.getCityConfidenceFactor()
            + " " + b.getLatitude() + "," + b.getLongitude();
    }

    @Test void validateClassifiesAddresses() {
        assertEquals("1 LOOPBACK", kind("127.0.0.1"));
        assertEquals("1 CLASS_A_PRIVATE", kind("10.20.30.40"));
        assertEquals("1 CLASS_B_PRIVATE", kind("172.16.0.1"));
        assertEquals("1 CLASS_B_PRIVATE", kind("172.31.255.255"));
        assertEquals("2 VALID", kind("172.32.0.1"));
        assertEquals("1 CLASS_C_PRIVATE", kind("192.168.1.1"));
        assertEquals("2 VALID", kind("198.51.100.7"));
        // An octet of 256 gives UNKNOWN rather than JUNK_DATA, while three octets are junk.
        assertEquals("0 UNKNOWN", kind("203.0.113.256"));
        assertEquals("0 JUNK_DATA", kind("www.example.com"));
        assertEquals("0 JUNK_DATA", kind("10.1.2"));
    }

    @Test void routableAddressesAreLocatedByTheBroker() {
        // Both addresses are routable, so both come from the broker, in input order.
        IPDataBlock[] b = IPDataBlockFactory.getIPDataBlocks(new String[] {"192.0.2.10", "203.0.113.200"}, 1000);
        assertEquals(2, b.length);
        // The array type is this package's IPDataBlock, but with 1000 the elements are the
        // provider class.
        assertTrue(b[0] instanceof com.telrorix.provider.IPDataBlock);
        assertEquals("192.0.2.10 null true us/95 ny/90 new york/80 40.71427,-74.00597", place(b[0]));
        assertEquals("203.0.113.200 null true au/92 nsw/85 sydney/70 -33.86785,151.20732", place(b[1]));
    }

    @Test void privateAndJunkAddressesGetTheDefaults() {
        // The private, loopback and junk addresses share one default place with confidence 0 and
        // keep their type name, while the routable one is still looked up.
        IPDataBlock[] b = IPDataBlockFactory.getIPDataBlocks(new String[] {"10.0.0.5", "127.0.0.1", "no-ip", "198.51.100.9"}, 1001);
        assertEquals(4, b.length);
        assertTrue(b[0] instanceof com.telrorix.seeker.IPDataBlock);
        assertEquals("10.0.0.5 CLASS_A_PRIVATE true us/0 ia/0 urbandale/0 41.63675,-93.75914", place(b[0]));
        assertEquals("127.0.0.1 LOOPBACK true us/0 ia/0 urbandale/0 41.63675,-93.75914", place(b[1]));
        assertEquals("no-ip JUNK_DATA true us/0 ia/0 urbandale/0 41.63675,-93.75914", place(b[2]));
        assertEquals("198.51.100.9 null true gb/90 eng/70 london/60 51.50853,-0.12574", place(b[3]));
    }

    @Test void addressesNobodyCanPlaceAreLeftOut() {
        // 198.18.0.1 is routable but outside the broker's table: it answers 404
        IPDataBlock[] b = IPDataBlockFactory.getIPDataBlocks(new String[] {"198.18.0.1", "192.0.2.200"}, 1001);
        // The address the broker could not place is left out, so the array shrinks rather than
        // holding null.
        assertEquals(1, b.length);
        assertEquals("san francisco", b[0].getCity());
        // With 999 a private address gets no default, so nothing is returned.
        assertEquals(0, IPDataBlockFactory.getIPDataBlocks(new String[] {"10.0.0.1"}, 999).length);
    }
}
