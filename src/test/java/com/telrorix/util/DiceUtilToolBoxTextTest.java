/*
 * Checks the text, date, hash and file helpers of DiceUtilToolBox by calling each static method
 * with fixed inputs and comparing the exact strings, lists or files it returns. Most tests need no
 * database. The upload test builds multipart items in a JUnit temporary directory. The temp-resume
 * test writes real files in a fixed system directory and seeds one SEEKER row through TestDb so
 * that a wizard Profile can be built. The tests share no state and can run in any order.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.telrorix.seeker.DiceProfile;
import com.telrorix.seeker.JobSeeker;
import com.telrorix.seeker.wizard.dataHolder.Profile;

class DiceUtilToolBoxTextTest {

    @Test
    void datesAreFormattedForPagesAndLogs() throws Exception {
        // GregorianCalendar months are zero-based, so Calendar.MARCH is passed rather than 3. The
        // single-digit hour, minute and second (8, 5, 9) make the checks below prove zero padding,
        // as in 08:05:09.
        Calendar c = new GregorianCalendar(2009, Calendar.MARCH, 7, 8, 5, 9);
        assertEquals("March 7, 2009", DiceUtilToolBox.formatDate(c.getTime()));
        assertEquals("03/07/2009", DiceUtilToolBox.formatDate(c));
        // A null Calendar must give an empty string, not an exception. The cast selects the
        // Calendar overload, because a bare null would be ambiguous between formatDate(Date) and
        // formatDate(Calendar).
        assertEquals("", DiceUtilToolBox.formatDate((Calendar) null));
        assertEquals("2009-03-07 08:05", DiceUtilToolBox.formatDate(c.getTime(), "yyyy-MM-dd HH:mm"));
        assertEquals("03/07/2009 08:05:09", DiceUtilToolBox.formatDateAndTime(c));
        assertEquals("", DiceUtilToolBox.formatDateAndTime(null));

        // The current time cannot be fixed, so the test checks the shape instead; month, day and
        // hour may have one digit. It then parses the value back with a matching pattern and
        // requires it to lie within five seconds of the system clock.
        String now = DiceUtilToolBox.whatTimeIsIt();
        assertTrue(now.matches("\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d\\d:\\d\\d"), now);
        long at = new SimpleDateFormat("M/d/yyyy H:mm:ss").parse(now).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 5000, now);
    }

    @Test
    void spacePadTrimsPadsAndHandlesNull() {
        // The input is trimmed first and then padded on the right to the width, so " ab " becomes
        // "ab" plus three spaces, 5 in all. Longer input is returned whole and is never cut, as
        // "abcdef" with width 3 shows.
        assertEquals("ab   ", DiceUtilToolBox.spacePad(" ab ", 5));
        assertEquals("abcdef", DiceUtilToolBox.spacePad("abcdef", 3));
        // Null counts as empty both by default and with SPACE_PAD_HANDLE_NULL, so the result is
        // width spaces. SPACE_PAD_RETURN_NULL returns null when the trimmed input is blank and
        // pads normal input as usual.
        assertEquals("   ", DiceUtilToolBox.spacePad(null, 3));
        assertEquals("  ", DiceUtilToolBox.spacePad(null, 2, DiceUtilToolBox.SPACE_PAD_HANDLE_NULL));
        assertNull(DiceUtilToolBox.spacePad("  ", 2, DiceUtilToolBox.SPACE_PAD_RETURN_NULL));
        assertEquals("x ", DiceUtilToolBox.spacePad("x", 2, DiceUtilToolBox.SPACE_PAD_RETURN_NULL));
    }

    @Test
    void statesPostalCodesDocKeysAndHighlightTags() {
        // C1 and C2 both map to CA and surrounding spaces are ignored. A code that is already a
        // real state passes through unchanged.
        assertEquals("CA", DiceUtilToolBox.getRealState("C1"));
        assertEquals("CA", DiceUtilToolBox.getRealState(" C2 "));
        assertEquals("NY", DiceUtilToolBox.getRealState("NY"));
        // The code is upper-cased and given a space after its third character, whether or not one
        // was there. A five-character code is only upper-cased and gets no space.
        assertEquals("K1A 0B1", DiceUtilToolBox.formatCanadianPostalCode("k1a0b1"));
        assertEquals("K1A 0B1", DiceUtilToolBox.formatCanadianPostalCode("k1a 0b1"));
        assertEquals("K1A0B", DiceUtilToolBox.formatCanadianPostalCode("k1a0b"));

        // A key with a prefix before '@' yields its last path segment, even with spaces in the
        // directories. A bare path without that prefix yields null.
        assertEquals("filey.doc", DiceUtilToolBox.getBaseNameFromDocKey("NET@/a/big dice/dir/filey.doc"));
        assertNull(DiceUtilToolBox.getBaseNameFromDocKey("/dir/filey.doc"));

        // With true, each marker is replaced by its tag together with the spaces around it, and a
        // begin marker glued to the next word still becomes a tag. With false, the markers and
        // their surrounding spaces are dropped and no tags are added.
        assertEquals("a <b>java</b> b <b>x",
                DiceUtilToolBox.translateHighlightTags("a highlightBegin  java  highlightEnd b highlightBeginx", "<b>", "</b>", true));
        assertEquals("Developer (Java)",
                DiceUtilToolBox.translateHighlightTags("Developer (highlightBegin Java highlightEnd)", "<b>", "</b>", false));
    }

    @Test
    void yearsUrlsAndNumbers() {
        // The list runs from the given start year through the current year inclusive, so year - 2
        // gives three entries. A start after the current year gives an empty list.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List years = DiceUtilToolBox.getYearList(year - 2);
        assertEquals(Arrays.asList(year - 2, year - 1, year), years);
        assertEquals(Collections.emptyList(), DiceUtilToolBox.getYearList(year + 1));

        // Encoding is form-style UTF-8: a space becomes '+', é becomes its two bytes %C3%A9, and
        // '/' is escaped too. A malformed escape decodes to an empty string, and null encodes to
        // an empty string.
        assertEquals("a+b%26c%3D%C3%A9%2F", DiceUtilToolBox.urlEncode("a b&c=é/"));
        assertEquals("a b&c=é/", DiceUtilToolBox.urlDecode("a+b%26c%3D%C3%A9%2F"));
        assertEquals("", DiceUtilToolBox.urlDecode("%zz"));
        assertEquals("", DiceUtilToolBox.urlEncode(null));

        assertEquals("http://www.x.com", DiceUtilToolBox.checkURLforHttp(" www.x.com "));
        assertEquals("https://x", DiceUtilToolBox.checkURLforHttp("https://x"));
        assertEquals("http://y", DiceUtilToolBox.checkURLforHttp("http://y"));
        assertEquals("", DiceUtilToolBox.checkURLforHttp("  "));
        assertNull(DiceUtilToolBox.checkURLforHttp(null));

        // Text that is not a whole number, and null, both yield the given default, here 7.
        assertEquals(42, DiceUtilToolBox.parseInt("42", 7));
        assertEquals(7, DiceUtilToolBox.parseInt("4x", 7));
        assertEquals(7, DiceUtilToolBox.parseInt(null, 7));
    }

    @Test
    void hashesAndGeneratedNames() throws Exception {
        // MD5 of "a|b" (d0726241020676b1...), each byte in hex without its leading zero
        assertEquals("d07262412676b14aa6298ce6a18b21", DiceUtilToolBox.createHash("a", "b", "|"));
        assertEquals("217020bb1cb37eb7996901825d12c117", DiceUtilToolBox.getMD5FileName(42, " resume ")); // MD5 of 42~resume
        // With no argument, the name is a 32-hex-digit hash under a fixed directory. Passing false
        // returns the bare hash without the directory.
        assertTrue(DiceUtilToolBox.getTempFileName().matches("/usr/local/tmp/[0-9a-f]{32}"));
        assertTrue(DiceUtilToolBox.getTempFileName(false).matches("[0-9a-f]{32}"));
        // names asked for within the same millisecond differ
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++)
            names[i] = DiceUtilToolBox.getTempFileName(false);
        assertEquals(names.length, Arrays.stream(names).distinct().count());
        // Each visit cookie value is 32 lower-case hex digits, and two values generated one after
        // the other must differ.
        String visit = DiceUtilToolBox.generateVisitCookieValue();
        assertTrue(visit.matches("[0-9a-f]{32}"));
        assertNotEquals(visit, DiceUtilToolBox.generateVisitCookieValue());
    }

    @Test
    void regExpMungeAndScrubText() {
        // Every match is replaced and matching is case-sensitive, so the 'A' survives. A pattern
        // that does not compile returns the input unchanged.
        assertEquals("a#b#c", DiceUtilToolBox.regExpMunge("a1b22c", "[0-9]+", "#"));
        assertEquals("Ax", DiceUtilToolBox.regExpMunge("Aa", "a", "x"));
        assertEquals("x", DiceUtilToolBox.regExpMunge("x", "(", "y"));
        // Here the pattern is matched literally: as a regex, '.*' would swallow the rest of the
        // line. So "Java.*" and "JAVA.*" become "J", and a plain "java" with no ".*" stays. A "$1"
        // replacement leaves "a" as it was.
        assertEquals("J and J java", DiceUtilToolBox.regExpMungeIgnoreCase("Java.* and JAVA.* java", "java.*", "J"));
        assertEquals("a", DiceUtilToolBox.regExpMungeIgnoreCase("a", "a", "$1"));
        // UTF-8 lead byte 0xC2 (here of a no-break space) becomes '*', other non-ASCII bytes go
        assertEquals("smart caf*x", DiceUtilToolBox.scrubText("\u201csmart\u201d café\u00a0x"));
    }

    @Test
    void clobsXmlTextAndObjectDumps() throws Exception {
        // CRLF line ends become LF and empty lines are kept. A null Clob reads as an empty string.
        assertEquals("line1\nline2\n\nline4", DiceUtilToolBox.readClob(new SerialClob("line1\r\nline2\n\nline4".toCharArray())));
        assertEquals("", DiceUtilToolBox.readClob(null));

        // Only the first matched text node is used, trimmed with runs of inner whitespace
        // collapsed: "  x   y " gives "x y" and the second node "z" is ignored. No match gives an
        // empty string, and so does a match on an element instead of a text node.
        Document doc = new SAXBuilder().build(new StringReader("<a><b>  x   y </b><b>z</b></a>"));
        assertEquals("x y", DiceUtilToolBox.getXMLText(XPath.newInstance("/a/b/text()"), doc));
        assertEquals("", DiceUtilToolBox.getXMLText(XPath.newInstance("/a/c/text()"), doc));
        assertEquals("", DiceUtilToolBox.getXMLText(XPath.newInstance("/a/b"), doc));

        // The dump starts with the class name. Each field follows on its own line as "name:
        // value", indented two spaces, with AgentDataBucket's fields first and the subclass field
        // last. A closing brace and a blank line end it. The platform line separator is used, so
        // the test reads it instead of writing "\n".
        Bucket b = new Bucket();
        b.setQueryString("java");
        String dump = DiceUtilToolBox.toString(b);
        String nl = System.lineSeparator();
        assertTrue(dump.startsWith(Bucket.class.getName() + " Object {" + nl + "  queryString: java" + nl + "  sortSpec: 0" + nl), dump);
        assertTrue(dump.endsWith("  endecaAgent: false" + nl + "  pages: 2" + nl + "}" + nl + nl), dump);
    }

    /**
     * Adds one field below AgentDataBucket to show that fields declared in a subclass are dumped
     * after the inherited ones.
     */
    static class Bucket extends AgentDataBucket {
        int pages = 2;
    }

    @Test
    void resumeUploadsAreWrittenOrRefusedByExtension(@TempDir Path dir) throws Exception {
        // Items larger than 1024 bytes would spill into the temporary directory. The contents here
        // are smaller, so they stay in memory.
        DiskFileItemFactory factory = new DiskFileItemFactory(1024, dir.toFile());
        String base = dir.resolve("resume").toString();
        ValidationError error = new ValidationError();
        StringBuffer original = new StringBuffer();

        // The form-field item is skipped. The file item is written to the base path plus the
        // lower-cased extension of its uploaded name, the uploaded name is appended to original,
        // and the error stays valid.
        List items = Arrays.asList(item(factory, "profileName", null, "Main"), item(factory, "file", "My CV.DOCX", "cv text"));
        File written = DiceUtilToolBox.getResumeFromFormData(items, base, original, error);
        assertEquals(base + ".docx", written.getPath());
        assertEquals("cv text", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
        assertEquals("My CV.DOCX", original.toString());
        assertTrue(error.isValid());

        // original is cleared so that only the next call's name is checked. A refused extension
        // still records the name, but the call returns null and adds "Invalid file type." to the
        // error.
        original.setLength(0);
        assertNull(DiceUtilToolBox.getResumeFromFormData(Arrays.asList(item(factory, "file", "cv.exe", "MZ")), base, original, error));
        assertEquals("cv.exe", original.toString());
        assertEquals("Invalid file type.", error.getErrors().toString());
        assertNull(DiceUtilToolBox.getResumeFromFormData(Arrays.asList(item(factory, "file", "", "")), base, original, error));
        // The check ignores case and looks only at the last extension, so "a.txt.exe" fails.
        // getDocumentExtension returns the extension lower-cased with its dot, or null when it is
        // not allowed.
        assertTrue(DiceUtilToolBox.validateFileExtension("a.TXT"));
        assertFalse(DiceUtilToolBox.validateFileExtension("a.txt.exe"));
        assertEquals(".rtf", DiceUtilToolBox.getDocumentExtension("A.RTF"));
        assertNull(DiceUtilToolBox.getDocumentExtension("a.exe"));
    }

    /**
     * A null fileName makes a plain form field with no content type; any other name makes a file
     * field. The content is written as UTF-8, and the stream is closed so the item holds all of
     * it.
     */
    private static FileItem item(DiskFileItemFactory factory, String field, String fileName, String content) throws Exception {
        FileItem item = factory.createItem(field, fileName == null ? null : "application/octet-stream", fileName == null, fileName);
        try (OutputStream out = item.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return item;
    }

    @Test
    void tempResumeHtmlIsWrittenUnderTheSeekersProfileName() throws Exception {
        // writeTempResumeHTML writes into this fixed directory, so the test creates it first. The
        // expected paths use the getMD5FileName hash plus ".resume".
        Files.createDirectories(Paths.get("/usr/local/tmp"));
        Path byProfile = Paths.get("/usr/local/tmp", DiceUtilToolBox.getMD5FileName(8801, "Main") + ".resume");
        Path byWizard = Paths.get("/usr/local/tmp", DiceUtilToolBox.getMD5FileName(8802, "Second") + ".resume");
        try (Connection conn = TestDb.open("h8resume"); Statement st = conn.createStatement()) {
            st.executeUpdate("insert into SEEKER (SJT_USER_ID, SEEKER_NAME, EMAIL) values (8802, 'Jo', 'jo@example.com')");
            // The wizard Profile wraps a JobSeeker loaded from the SEEKER row inserted above. Its
            // profile name " Second " is padded, yet the file is found under the hash of "Second".
            Profile profile = new Profile(new JobSeeker(conn, 8802), new DiceProfile(8802, " Second "));
            assertTrue(DiceUtilToolBox.writeTempResumeHTML(new DiceProfile(8801, "Main"), "<p>one</p>", new ValidationError()));
            assertTrue(DiceUtilToolBox.writeTempResumeHTML(profile, "<p>two</p>", new ValidationError()));
            assertEquals("<p>one</p>", new String(Files.readAllBytes(byProfile), StandardCharsets.UTF_8));
            assertEquals("<p>two</p>", new String(Files.readAllBytes(byWizard), StandardCharsets.UTF_8));
        } finally {
            Files.deleteIfExists(byProfile);
            Files.deleteIfExists(byWizard);
        }
    }
}
