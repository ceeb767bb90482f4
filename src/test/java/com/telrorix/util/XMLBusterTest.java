/*
 * Checks XMLBuster, which parses one XML file named by path and collects text for element paths
 * registered beforehand, written as slash-terminated segments. A group path ties member paths
 * together so each group element adds one entry to every member list, padding absent members with
 * "" and recording the element's attributes. parseTheFile returns false on failure and leaves a
 * status code behind; values parsed before and after a failing group stay available.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NamedNodeMap;

class XMLBusterTest {

    @TempDir
    Path dir;

    /**
     * Overwrites doc.xml in the temp directory with UTF-8 bytes and returns its path for the
     * constructor.
     */
    private String write(String xml) throws Exception {
        File f = dir.resolve("doc.xml").toFile();
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    void registeredPathValuesAreCollected() throws Exception {
        XMLBuster buster = new XMLBuster(write(
                "<doc>\n  <url>http://a.example/1</url>\n  <title>x</title>\n  <url>http://a.example/2</url>\n</doc>"));
        buster.registerPath("doc/url/");
        assertTrue(buster.parseTheFile());
        // Values come back in document order; text under unregistered paths such as title is
        // ignored.
        assertEquals(Arrays.asList("http://a.example/1", "http://a.example/2"), buster.getParsedValue("doc/url/"));
        // A path that was never registered gives null rather than an empty list.
        assertNull(buster.getParsedValue("doc/missing/"));
    }

    @Test
    void groupPathPadsMembersAndKeepsAttributes() throws Exception {
        XMLBuster buster = new XMLBuster(write("<doc>\n"
                + "  <job id=\"7\">\n    <title>Java developer</title>\n    <city>Boston</city>\n  </job>\n"
                + "  <job>\n    <title>Tester</title>\n  </job>\n</doc>"));
        buster.registerPath("doc/job/title/");
        buster.registerPath("doc/job/city/");
        buster.registerGroupPath("doc/job/", new ArrayList<>(Arrays.asList("doc/job/title/", "doc/job/city/")));
        assertTrue(buster.parseTheFile());
        assertEquals(Arrays.asList("Java developer", "Tester"), buster.getParsedValue("doc/job/title/"));
        // The second job has no city, so "" keeps both member lists aligned by job index.
        assertEquals(Arrays.asList("Boston", ""), buster.getParsedValue("doc/job/city/"));
        List attrs = buster.getAttrValue("doc/job/");
        assertEquals("7", ((NamedNodeMap) attrs.get(0)).getNamedItem("id").getNodeValue());
        // A group element without attributes gives "" in place of a NamedNodeMap.
        assertEquals("", attrs.get(1));
    }

    @Test
    void compactGroupsAreCountedAndAFailingGroupStillReportsAndKeepsLaterPaths() throws Exception {
        XMLBuster buster = new XMLBuster(write(
                "<doc><job><title>Java</title><city>Boston</city></job><job><title>Tester</title></job></doc>"));
        buster.registerPath("doc/job/title/");
        buster.registerPath("doc/job/city/");
        buster.registerGroupPath("doc/job/", new ArrayList<>(Arrays.asList("doc/job/title/", "doc/job/city/")));
        // With no whitespace between elements, the same padding applies, and one attribute entry
        // is kept per job.
        assertTrue(buster.parseTheFile());
        assertEquals(Arrays.asList("Boston", ""), buster.getParsedValue("doc/job/city/"));
        assertEquals(2, buster.getAttrValue("doc/job/").size());

        buster = new XMLBuster(write("<doc>\n<job>\n<title>Java</title>\n</job>\n<url>u</url>\n</doc>"));
        buster.registerPath("doc/url/");
        // Here the group member is not also registered with registerPath; parsing then reports
        // false, yet doc/url/ is still collected.
        buster.registerGroupPath("doc/job/", new ArrayList<>(Arrays.asList("doc/job/title/")));
        assertFalse(buster.parseTheFile());
        assertEquals(Arrays.asList("u"), buster.getParsedValue("doc/url/"));
    }

    @Test
    void driverSkipsFilesWithoutUrlsOrUnreadable() throws Exception {
        // One file has no url element and the other does not exist; the test passes as long as
        // main throws nothing.
        XMLBuster.main(new String[] { write("<doc><title>x</title></doc>"), dir.resolve("none.xml").toString() });
    }

    @Test
    void unreadableFileIsReported() {
        XMLBuster buster = new XMLBuster(dir.resolve("none.xml").toString());
        assertFalse(buster.parseTheFile());
        // The status code the test expects for a file that cannot be read is 1001.
        assertEquals(1001, buster.getStatusCode());
    }
}
