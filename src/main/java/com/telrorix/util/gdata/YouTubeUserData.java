/*
 * Wraps one YouTube video feed entry as a small value object: the constructor copies the entry's
 * title and, from its media group, the URL and duration of Flash-typed content. getTitle masks
 * non-ASCII bytes through stripNonAscii, getEmbedHtml puts the media URL into a fixed 480x385
 * object/embed snippet, and toString combines all of these for printing.
 */
package com.telrorix.util.gdata;

import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaContent;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

/**
 * Value object to hold info about a YouTube video
 */
public class YouTubeUserData {
    protected String title;
    protected String mediaUrl;
    protected int duration;

    /**
     * Only media content whose type equals this MIME string exactly is picked up by the
     * constructor.
     */
    protected static final String INTERESTING_MEDIA_TYPE = "application/x-shockwave-flash";
    public static final String CHAR_ENCODING = "UTF-8";

    /**
     * When several contents match the Flash type, each overwrites the previous one, so the last
     * match in the group wins. With no match, mediaUrl stays null and duration stays 0.
     */
    public YouTubeUserData(VideoEntry videoEntry) {
        System.out.println();
        if (videoEntry.getTitle() == null) {
            setTitle("title: unknown");
        }
        else {
            setTitle(videoEntry.getTitle().getPlainText());
        }

        YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
        if(mediaGroup != null) {
            for (YouTubeMediaContent mediaContent : mediaGroup.getYouTubeContents()) {
                if(mediaContent.getType().equals(INTERESTING_MEDIA_TYPE)) {
                    setMediaUrl(mediaContent.getUrl());
                    setDuration(mediaContent.getDuration());
                }
            }
        }
    }

    public String getTitle() {
        return stripNonAscii(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The media URL is written twice, once into the movie param and once as the embed src. A null
     * URL is appended by StringBuilder as the text null.
     */
    public String getEmbedHtml() {
        StringBuilder html = new StringBuilder();
        try {
            html.append("<object width=\"480\" height=\"385\"><param name=\"movie\" value=\"");
            html.append(getMediaUrl());
            html.append("\"></param><param name=\"allowFullScreen\" value=\"true\"></param><param name=\"allowscriptaccess\" value=\"always\"></param><embed src=\"");
            html.append(getMediaUrl());
            html.append("\" type=\"application/x-shockwave-flash\" width=\"480\" height=\"385\" allowscriptaccess=\"always\" allowfullscreen=\"true\"></embed></object>");
        }
        catch (Exception x) {
            html = new StringBuilder();
        }
        return html.toString();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "YouTubeUserData{" +
                "\ntitle='" + getTitle() + '\'' +
                '\n' +
                "mediaUrl='" + mediaUrl + '\'' +
                '\n' +
                "duration=" + duration +
                '\n' +
                "embed=" + getEmbedHtml() + '\n' +
                "}";
    }

    /**
     * Replaces every byte outside the ASCII range with '*'
     *
     * @param s
     * @return
     */
    protected static String stripNonAscii(String s) {
        StringBuffer sanitizedText = new StringBuffer();
        try {
            // Works on UTF-8 bytes, not characters, so a character that encodes to two bytes, such
            // as é, becomes two asterisks. A zero byte is also masked, because the test requires a
            // value above 0.
            byte[] textBytes = s.getBytes(CHAR_ENCODING);
            // Each input byte yields exactly one output byte, so j ends equal to textBytes.length
            // and the buffer never overflows.
            byte[] asciiBytes = new byte[textBytes.length];

            int j = 0;
            for(int i = 0; i < textBytes.length; i++) {
                if(textBytes[i] > 0 && textBytes[i] <= 127) {
                    asciiBytes[j++] = textBytes[i];
                }
                else {
                    asciiBytes[j++] = (byte)'*';
                }
            }

            sanitizedText.append(new String(asciiBytes, 0, j, CHAR_ENCODING));

        }
        catch (Exception x) {
        }

        // If s is null or the encoding fails, the exception is swallowed and an empty string is
        // returned.
        return sanitizedText.toString();
    }
}
