/*
 * Fetches the uploads feed of a named YouTube user through the GData YouTubeService and turns each
 * video entry into a YouTubeUserData. The feed URL is always FEED_URL_PREFIX, then the user name,
 * then FEED_URL_SUFFIX. go is the command-line path and prints each entry. getYouTubeUserData
 * returns the entries as a list, runs only when a configuration flag is enabled, and limits
 * connect and read waits.
 */
package com.telrorix.util.gdata;

import com.telrorix.util.MercuryConfig;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.util.ResourceNotFoundException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Extract "interesting" data from a user's youtube account
 */
public class YouTubeUtility {
    public static final String CLIENT_ID = "diceclientvideo-YouTube-1";
    public static final String FEED_URL_PREFIX = "http://gdata.youtube.com/feeds/api/users/";
    public static final String FEED_URL_SUFFIX = "/uploads";

    public YouTubeUtility() {
    }

    public static void main(String[] argv) {
        (new YouTubeUtility()).go(argv);
    }

    /**
     * Expects the user name in argv[0]. Failures are printed, and the method still returns true.
     */
    public boolean go(String[] argv) {
        StringBuilder feedUrl = new StringBuilder(FEED_URL_PREFIX);
        feedUrl.append(argv[0]);
        feedUrl.append(FEED_URL_SUFFIX);

        try {
            YouTubeService service = new YouTubeService(CLIENT_ID);
            VideoFeed videoFeed = service.getFeed(new URL(feedUrl.toString()), VideoFeed.class);

            List<VideoEntry> videoEntryList = videoFeed.getEntries();
            for (VideoEntry video : videoEntryList) {
                System.out.println((new YouTubeUserData(video)).toString());
            }
        }
        catch(Exception x) {
            x.printStackTrace();
        }

        return true;
    }

    /**
     * Queries YouTube server for a user's video data
     *
     * @param youTubeUser
     * @return
     */
    public List<YouTubeUserData> getYouTubeUserData(String youTubeUser) {
        StringBuilder feedUrl = new StringBuilder(FEED_URL_PREFIX);
        feedUrl.append(youTubeUser);
        feedUrl.append(FEED_URL_SUFFIX);

        ArrayList<YouTubeUserData> userData = new ArrayList<YouTubeUserData>();
        // Four seconds in milliseconds, applied below to both the connect and read timeouts after
        // casting to int.
        long timeout = 4000L;

        try {

            String obtainYouTubeData = MercuryConfig.get("dice.obtain.youtube.data");
            // Only the exact string true enables the network call. Any other value returns the
            // empty list at once.
            if (!obtainYouTubeData.equals("true")) {
                return userData;
            }

            YouTubeService service = new YouTubeService(CLIENT_ID);
            service.setConnectTimeout((int)timeout);
            service.setReadTimeout((int)timeout);

            VideoFeed videoFeed = service.getFeed(new URL(feedUrl.toString()), VideoFeed.class);

            List<VideoEntry> videoEntryList = videoFeed.getEntries();
            for (VideoEntry videoEntry : videoEntryList) {

                userData.add(new YouTubeUserData(videoEntry));

            }
        }
        catch (ResourceNotFoundException y) {
            // Both catch blocks print the feed URL and stack trace. Entries added before the
            // failure stay in the returned list, so the caller gets a partial or empty list, never
            // null.
            System.out.println(feedUrl.toString());
            y.printStackTrace();
        }
        catch (Exception x) {
            System.out.println(feedUrl.toString());
            x.printStackTrace();
        }

        return userData;
    }
}
