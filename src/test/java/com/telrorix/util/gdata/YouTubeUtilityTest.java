/*
 * Tests how YouTubeUtility reads a user's uploads feed. Plain HTTP is routed through the JVM proxy
 * properties to a local feed server, so no outside network is reached. The proxy properties are
 * set before MercuryConfig is initialized and cleared after all tests. One test edits the loaded
 * settings by reflection and reloads them afterwards.
 */
package com.telrorix.util.gdata;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.stubs.YouTubeFeedProxy;
import com.telrorix.util.MercuryConfig;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** gdata.youtube.com is reached through the HTTP proxy setting, pointed at the feed stand-in. */
class YouTubeUtilityTest {
    static HttpServer feed;

    @BeforeAll
    static void start() throws Exception {
        feed = YouTubeFeedProxy.start(YouTubeFeedProxy.PORT);
        // These properties apply JVM-wide until stop() clears them, not only to this class's
        // connections.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(YouTubeFeedProxy.PORT));
        MercuryConfig.initialize();
    }

    @AfterAll
    static void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        feed.stop(0);
    }

    @Test
    void uploadsAreReadFromTheUsersFeed() {
        List<YouTubeUserData> videos = new YouTubeUtility().getYouTubeUserData("jobsitetv");
        assertEquals(3, videos.size());
        YouTubeUserData v = videos.get(1);
        assertEquals("R**sum** Do's & Don'ts *** Part 2", v.getTitle());
        assertEquals("http://www.youtube.com/v/Zx9Yw8Vu7T2?f=user_uploads&app=youtube_gdata", v.getMediaUrl());
        assertEquals(402, v.getDuration());
        // The embed HTML is passed as the failure message so that a mismatch prints it in full.
        assertTrue(v.getEmbedHtml().startsWith("<object width=\"480\" height=\"385\"><param name=\"movie\" value=\""
                + v.getMediaUrl() + "\">"), v.getEmbedHtml());
        assertTrue(v.getEmbedHtml().contains("<embed src=\"" + v.getMediaUrl() + "\""));
        assertEquals("Interview Tips for Developers", videos.get(0).getTitle());
    }

    @Test
    @SuppressWarnings("unchecked")
    void unknownUserOrSwitchedOffGivesNoData() throws Exception {
        assertTrue(new YouTubeUtility().getYouTubeUserData("nobody").isEmpty());
        // Reaches the private static map of loaded settings. Setting dice.obtain.youtube.data to
        // false must make the utility return an empty list, even for a user whose feed has
        // uploads.
        Field config = MercuryConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        try {
            ((Map<String, String>) config.get(null)).put("dice.obtain.youtube.data", "false");
            assertTrue(new YouTubeUtility().getYouTubeUserData("jobsitetv").isEmpty());
        } finally {
            // Reloading in finally restores the setting for the tests that run later.
            MercuryConfig.initialize();
        }
    }

    @Test
    void driverPrintsEachUpload() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints to System.out, so its output is captured here, and the original stream is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            YouTubeUtility.main(new String[] { "careerlab" });
        } finally {
            System.setOut(out);
        }
        // Each upload is expected as name='value' lines for title, media URL, duration and embed,
        // in that order.
        assertTrue(buf.toString().contains("title='Networking at Job Fairs'\nmediaUrl='http://www.youtube.com/v/"
                + "Lm5Nn6Oo7P8?f=user_uploads&app=youtube_gdata'\nduration=96\nembed=<object"), buf.toString());
    }
}
