/*
 * Checks the keyword highlighter. highlightText wraps whole-word, case-insensitive keyword matches
 * so that each one opens with the styled tag in B and closes with "</b>". execute does the same to
 * each line of a file, removeUsersHTML strips user markup, and main logs one sample sentence.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLHighlighterTest {

    /**
     * Every expected match opens with this tag, not the plain "<b>" passed to the constructor;
     * matches still close with "</b>".
     */
    private static final String B = "<b style=\"background:url(/assets/images/detail/default/highlite.gif); font-weight: bold;\">";

    /**
     * JUnit creates a new test instance per method, so each test gets its own highlighter.
     */
    private final HTMLHighlighter h = new HTMLHighlighter("<b>", "</b>");

    /**
     * Builds a mutable keyword list; an entry wrapped in double quotes is a phrase, as the "java
     * script" case shows.
     */
    private static ArrayList<String> kw(String... words) {
        return new ArrayList<String>(Arrays.asList(words));
    }

    @Test
    void driverLogsItsHighlightedSentence() {
        // main writes to the "library" logger, so only that logger is captured, with a
        // level-and-message layout; finally restores its level and drops the appender so other
        // tests see it unchanged.
        Logger lib = Logger.getLogger("library");
        Level level = lib.getLevel();
        StringWriter log = new StringWriter();
        WriterAppender app = new WriterAppender(new PatternLayout("%p %m%n"), log);
        lib.addAppender(app);
        lib.setLevel(Level.DEBUG);
        try {
            HTMLHighlighter.main(new String[0]);
        } finally {
            lib.removeAppender(app);
            lib.setLevel(level);
        }
        // trim removes the newline added by %n.
        assertEquals("DEBUG 4Front " + B + "software</b> Q1 diluted share rises.", log.toString().trim());
    }

    @Test
    void highlightsWholeWordsLongestKeywordFirst() throws Exception {
        // "javascript" stays plain because only whole words match, while "Java." matches despite
        // its case and the trailing period.
        assertEquals(B + "java</b> javascript " + B + "Java</b>.", h.highlightText("java javascript Java.", kw("java")));
        // The phrase is matched before the single word, so "Java script" becomes one span rather
        // than just "Java".
        assertEquals(B + "Java script</b> and javascript, " + B + "java</b>",
                h.highlightText("Java script and javascript, java", kw("java", "\"java script\"")));
        // Null text gives an empty string, not null.
        assertEquals("", h.highlightText(null, kw("java")));
    }

    @Test
    void leavesHrefValuesAlone() throws Exception {
        // Keywords inside href values, quoted with ' or ", stay plain; link text and free text are
        // highlighted.
        assertEquals("<a href='/java'>x</a> <a href=\"/jobs/java\">" + B + "java</b> jobs</a> " + B + "java</b>",
                h.highlightText("<a href='/java'>x</a> <a href=\"/jobs/java\">java jobs</a> java", kw("java")));
    }

    @Test
    void executeHighlightsAFile(@TempDir Path dir) throws Exception {
        Path page = dir.resolve("job.html");
        Files.write(page, Arrays.asList("<html>", "<p>Senior Java developer</p>", "</html>"));
        // execute returns each line followed by "\n", the last one included.
        assertEquals("<html>\n<p>Senior " + B + "Java</b> developer</p>\n</html>\n",
                h.execute(page.toString(), kw("java")));
        Files.write(page, Arrays.asList("Java developer"));
        assertEquals(B + "Java</b> developer\n", h.execute(page.toString(), kw("java")));
    }

    @Test
    void removeUsersHTMLKeepsTwoTagsAndDropsCutOffTags() throws Exception {
        // The <b> pair survives while <i> and <u> are dropped and their text kept.
        assertEquals("<b>Title</b> some user text", h.removeUsersHTML("<b>Title</b> some <i>user</i> <u>text</u>"));
        // A fragment that starts inside a tag loses everything up to the first ">", while the
        // leading "..." stays.
        assertEquals("...Title</a> and <b>more...", h.removeUsersHTML("...ef=\"x\">Title</a> and <b>more</b>..."));
        // An unclosed tag at the end, "<i", is cut off entirely, leaving the space before it.
        assertEquals("<b>a</b> text ", h.removeUsersHTML("<b>a</b> text <i"));
    }
}
