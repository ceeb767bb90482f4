/*
 * Tests DocumentServiceClient and the document helpers of DiceUtilToolBox against a local document
 * service that starts on port 8181 before all tests and stops after them. Each test builds fresh
 * clients and feeds them either text files written into a JUnit temp directory or raw bytes. It
 * then checks the HTML, the stripped text, the parsed résumé output, the infection flag, PDF
 * rendering and index search. Some tests also read and write files under /usr/local/tmp, which
 * start() creates, so that folder is state the tests share.
 */
package com.telrorix.util.docsvc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.telrorix.stubs.DocumentService;
import com.telrorix.stubs.VirusScanBroker;
import com.telrorix.util.DiceUtilToolBox;
import com.telrorix.util.MercuryConfig;
import com.telrorix.util.ValidationError;
import com.telrorix.util.docsvc.DocumentServiceClient.BG_DOC_TYPE;
import com.telrorix.util.docsvc.DocumentServiceClient.BG_VENDOR;

/** The document-service stand-in answers on localhost:8181, as /etc/dice/conf/mercury.properties (from conf/) says;
 *  the settings are read once at start-up, as the webapps do. */
class DocumentServiceClientTest {
    /**
     * Started once and shared by every test; stop() shuts it down with no delay.
     */
    static HttpServer service;
    @TempDir static Path dir;

    /**
     * Sample résumé with contact lines, a skills line, two jobs and a degree. The first test
     * expects the contact lines to be dropped from getText() but picked up in the parsed output,
     * and the '&' to be escaped in the HTML.
     */
    static final String RESUME = "Jane Q. Doe\n12 Main St, Urbandale, IA 50322\n"
        + "E-mail: jane.doe@example.com | Phone: (515) 555-0100\nwww.janedoe.example.org\n\n"
        + "Skills: Java, Spring, SQL & Oracle, Linux\n\n"
        + "Senior Developer, Acme Corp, 2005-2009\nProgrammer at Widgets Inc, 2001 to 2005\n\n"
        + "BS Computer Science, Iowa State University, 2001\n";
    /**
     * An ordinary line followed by the scanner's test signature; every test that uses it expects
     * the document to be reported as infected.
     */
    static final String INFECTED = "resume\n" + VirusScanBroker.EICAR + "\n";

    @BeforeAll static void start() throws IOException {
        // Created first because the by-name conversion test and the temp-key search test work with
        // files in this folder.
        Files.createDirectories(Paths.get("/usr/local/tmp"));
        MercuryConfig.initialize();
        // Bound to the fixed port that the default client settings point at, so a clash with
        // another process on 8181 fails every test.
        service = DocumentService.start(8181);
    }
    @AfterAll static void stop() { service.stop(0); }

    /**
     * Writes body to a new, uniquely named .txt file in the temp directory and returns that file,
     * so no two calls share an input.
     */
    static File file(String body) throws IOException {
        return Files.writeString(Files.createTempFile(dir, "doc", ".txt"), body).toFile();
    }

    /**
     * Captures what the parsed résumé writes when given a print stream. Autoflush is on so nothing
     * is left buffered before toString. Callers strip carriage returns so the expectations hold
     * whatever line separator the output uses.
     */
    static String resume(DocumentServiceClient dsc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dsc.getBurningGlassResume().output(new PrintStream(out, true));
        return out.toString();
    }

    /**
     * Full path for a file name: call returns true and the document is clean. The HTML has one <p>
     * per blank-line block and a <br/> per line break, getText keeps only the name line and the
     * blocks after the contact lines, and the parsed string is XML.
     */
    @Test void callOnAFileScansConvertsStripsAndParses() throws IOException {
        DocumentServiceClient dsc = new DocumentServiceClient();
        assertTrue(dsc.call(file(RESUME).getPath()));
        assertTrue(dsc.isInitialized());
        assertFalse(dsc.isInfected());
        assertTrue(dsc.getHtml().startsWith("<html><body>\n<p>Jane Q. Doe<br/>\n12 Main St, Urbandale, IA 50322<br/>\n"));
        assertTrue(dsc.getHtml().contains("\n<p>Skills: Java, Spring, SQL &amp; Oracle, Linux</p>\n"));
        // The address, e-mail, phone and web lines are missing from the text, and so is the
        // trailing newline.
        assertEquals("Jane Q. Doe\n\nSkills: Java, Spring, SQL & Oracle, Linux\n\n"
            + "Senior Developer, Acme Corp, 2005-2009\nProgrammer at Widgets Inc, 2001 to 2005\n\n"
            + "BS Computer Science, Iowa State University, 2001", dsc.getText());
        assertTrue(dsc.getParsedString().startsWith("<?xml"));
        // Skills come back in a different order from the input: 'SQL & Oracle' is split into two
        // and Spring moves after them. Job title, employer and dates are joined with ' | '.
        assertEquals("Name: Jane Q. Doe\nE-mail: jane.doe@example.com\nPhone: (515) 555-0100\n"
            + "Address: 12 Main St, Urbandale, IA 50322\nSkills: Java, SQL, Oracle, Spring, Linux\n"
            + "Experience: Senior Developer | Acme Corp | 2005-2009\nExperience: Programmer | Widgets Inc | 2001 to 2005\n"
            + "Education: Iowa State University | BS Computer Science\n", resume(dsc).replace("\r", ""));
    }

    @Test void callOnBytesHonoursTheFlagsAndReportsInfection() throws IOException {
        DocumentServiceClient dsc = new DocumentServiceClient("localhost", "8181");
        // With the flags false, false, true, no HTML or text is kept, yet the résumé is still
        // parsed. The é is sent as UTF-8 bytes and expected back unchanged in the name.
        assertTrue(dsc.call("Jos\u00e9 Alvarez\nAnalyst, Initech, 2010-present\nC++ and Python".getBytes("UTF-8"), false, false, true));
        assertEquals("", dsc.getHtml());
        assertEquals("", dsc.getText());
        assertEquals("Name: Jos\u00e9 Alvarez\nSkills: Python, C++\nExperience: Analyst | Initech | 2010-present\n",
            resume(dsc).replace("\r", ""));

        // The one-argument byte form on the same client: an infected document still makes call
        // return true, but the HTML and the résumé output come back empty rather than keeping the
        // previous results.
        assertTrue(dsc.call(INFECTED.getBytes()));
        assertTrue(dsc.isInfected());
        assertEquals("", dsc.getHtml());
        assertEquals("", resume(dsc));

        int closed;
        // Opening and then closing a socket on port 0 yields a port the OS just handed out and
        // that nothing now listens on.
        try (ServerSocket ss = new ServerSocket(0)) { closed = ss.getLocalPort(); }
        DocumentServiceClient down = new DocumentServiceClient("localhost", "" + closed);
        // With no service reachable, call returns false, and the test expects isInfected to report
        // true as well.
        assertFalse(down.call(RESUME.getBytes()));
        assertTrue(down.isInfected());
        // A null host makes the call return false instead of throwing.
        assertFalse(new DocumentServiceClient(null, "8181").call(RESUME.getBytes()));
    }

    /**
     * A hand-made server returns one fixed UTF-8 XML answer to any request. The test expects the
     * client to decode it as UTF-8 and take the HTML from the conversion results element, with its
     * surrounding newlines trimmed.
     */
    @Test void callReadsAUtf8ReplyAndTheConversionResults() throws IOException {
        // Port 0 on the loopback address lets the OS pick a free port, which is read back through
        // getAddress().
        HttpServer raw = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        raw.createContext("/", ex -> {
            byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><answer><scan errcode=\"0\">clean</scan>"
                + "<conversion>\n<results>\nJos\u00e9 Alvarez\n</results>\n</conversion></answer>").getBytes("UTF-8");
            // The length sent is the byte count, not the character count; é takes two bytes in
            // UTF-8.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        raw.start();
        try {
            DocumentServiceClient dsc = new DocumentServiceClient("localhost", "" + raw.getAddress().getPort());
            assertTrue(dsc.call("Jos\u00e9 Alvarez".getBytes("UTF-8"), true, false, false));
            assertEquals("Jos\u00e9 Alvarez", dsc.getHtml());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server bound.
            raw.stop(0);
        }
    }

    /**
     * Both PDF routes, the path-based generatePDF and the byte-based toolbox helper, must render
     * the same text: each element's text on its own line, with &amp; unescaped.
     */
    @Test void generatePDFRendersTheXmlIntoTheFileGiven() throws IOException {
        DocumentServiceClient dsc = new DocumentServiceClient();
        String xml = "<resume><name>Jane Q. Doe</name><summary>Java developer &amp; DBA</summary>"
            + "<job><title>Senior Developer</title><employer>Acme Corp</employer></job></resume>";
        File xmlFile = file(xml), pdf1 = dir.resolve("one.pdf").toFile(), pdf2 = dir.resolve("two.pdf").toFile();
        assertTrue(dsc.generatePDF(xmlFile.getPath(), pdf1.getPath()));
        assertTrue(DiceUtilToolBox.requestDocumentConversionServicePDF(dsc, xml.getBytes(), pdf2.getPath(), new ValidationError()));
        for (File pdf : new File[] {pdf1, pdf2})
            try (PDDocument doc = PDDocument.load(pdf)) {
                assertEquals("Jane Q. Doe\nJava developer & DBA\nSenior Developer\nAcme Corp\n",
                    new PDFTextStripper().getText(doc).replace("\r", ""));
            }
        File pdf3 = dir.resolve("three.pdf").toFile();
        // Truncated XML makes both routes return false and leaves no partial output file.
        assertFalse(dsc.generatePDF("<resume><name>Jane".getBytes(), pdf3.getPath()));
        assertFalse(DiceUtilToolBox.requestDocumentConversionServicePDF(dsc, "<resume>".getBytes(), pdf3.getPath(), new ValidationError()));
        assertFalse(pdf3.exists());
    }

    /**
     * Runs one search for job postings that match the document with key dockey, asserting that the
     * search reports true. The results are flattened to 'dockey=title;' pairs in the order
     * returned, so rank order is part of every expectation.
     */
    static String search(BG_DOC_TYPE target, String dockey, int distance, String query, boolean tmp) {
        List<JobResult> results = new ArrayList<JobResult>();
        assertTrue(new DocumentServiceClient().searchBurningGlassIndex(BG_VENDOR.DCS, target, BG_DOC_TYPE.JOB, dockey,
            distance, query, results, tmp));
        StringBuilder s = new StringBuilder();
        for (JobResult r : results)
            s.append(r.getDockey()).append('=').append(r.getJobTitle()).append(';');
        return s.toString();
    }

    /**
     * An empty query returns four postings. A query narrows them, and 'SQL & Oracle' gives the
     * same two postings as 'oracle'.
     */
    @Test void searchBurningGlassIndexRanksPostingsByTheDocumentsWords() throws IOException {
        assertEquals("a1f03c=Senior Java Developer;b27d4e=Oracle Database Administrator;"
            + "c3e851=Front-End Web Developer;e5b073=Python Data Engineer;", search(BG_DOC_TYPE.RESUME, "f6c184", 100, "", false));
        assertEquals("a1f03c=Senior Java Developer;b27d4e=Oracle Database Administrator;",
            search(BG_DOC_TYPE.RESUME, "f6c184", 100, "oracle", false));
        assertEquals("a1f03c=Senior Java Developer;b27d4e=Oracle Database Administrator;",
            search(BG_DOC_TYPE.RESUME, "f6c184", 100, "SQL & Oracle", false));
        assertEquals("c3e851=Front-End Web Developer;", search(BG_DOC_TYPE.JOB, "a1f03c", 1, "html", false));
        // The pid makes the key unique to this run. With tmp set to true, the test expects the
        // search to take the document text from the file of that name in /usr/local/tmp, which is
        // deleted in finally.
        String key = "tmp" + ProcessHandle.current().pid();
        Files.writeString(Paths.get("/usr/local/tmp", key), "Cisco routing, Linux servers");
        try {
            assertEquals("d4a962=Network Engineer;", search(BG_DOC_TYPE.RESUME, key, 100, "", true));
        } finally {
            Files.delete(Paths.get("/usr/local/tmp", key));
        }
        // An unknown key makes the search return false and adds nothing to the list.
        List<JobResult> none = new ArrayList<JobResult>();
        assertFalse(new DocumentServiceClient().searchBurningGlassIndex(BG_VENDOR.DCS, BG_DOC_TYPE.RESUME, BG_DOC_TYPE.JOB,
            "zz0000", 100, "", none, false));
        assertTrue(none.isEmpty());
    }

    /**
     * Converts by name: the named file is read from /usr/local/tmp and, the test expects, the HTML
     * is written next to it with .html appended.
     */
    @Test void requestDocumentConversionServiceByName() throws IOException {
        String name = "resume " + ProcessHandle.current().pid() + ".txt";
        Path doc = Paths.get("/usr/local/tmp", name), html = Paths.get("/usr/local/tmp", name + ".html");
        try {
            Files.writeString(doc, "Jane Doe\nJava <developer>\n\nDes Moines");
            assertTrue(DiceUtilToolBox.requestDocumentConversionService("localhost", "8181", name));
            // '<' and '>' are escaped, a single newline becomes <br/>, and a blank line starts a
            // new paragraph.
            assertEquals("<html><body>\n<p>Jane Doe<br/>\nJava &lt;developer&gt;</p>\n<p>Des Moines</p>\n</body></html>",
                Files.readString(html));
            // The HTML is removed first so the next check proves that an infected document writes
            // none.
            Files.delete(html);
            Files.writeString(doc, INFECTED);
            assertFalse(DiceUtilToolBox.requestDocumentConversionService("localhost", "8181", name));
            assertFalse(Files.exists(html));
        } finally {
            Files.deleteIfExists(doc);
        }
        // Once finally has deleted the source file, the same call fails.
        assertFalse(DiceUtilToolBox.requestDocumentConversionService("localhost", "8181", name));
    }

    /**
     * Here the return value is true only for an infected document. A clean file returns false,
     * stays on disk and fills the client's HTML, with no error added.
     */
    @Test void requestDocumentConversionServiceFlagsAnInfectedDocument() throws IOException {
        DocumentServiceClient dsc = new DocumentServiceClient();
        ValidationError error = new ValidationError();
        File clean = file(RESUME), infected = file(INFECTED);
        assertFalse(DiceUtilToolBox.requestDocumentConversionService(dsc, clean, error));
        assertTrue(clean.exists());
        assertTrue(dsc.getHtml().contains("Acme Corp"));
        assertEquals(0, error.getErrors().size());

        // An infected file is deleted, and each infected input adds one error to the shared
        // ValidationError, giving two in total.
        assertTrue(DiceUtilToolBox.requestDocumentConversionService(dsc, infected, error));
        assertFalse(infected.exists());
        assertTrue(DiceUtilToolBox.requestDocumentConversionService(dsc, INFECTED.getBytes(), error));
        assertEquals(2, error.getErrors().size());
        assertEquals("We have found your resume to be infected with a virus", error.getErrors().get(0).getName());
        // A client with no host or port returns false even for infected bytes.
        assertFalse(DiceUtilToolBox.requestDocumentConversionService(new DocumentServiceClient(null, null), INFECTED.getBytes(), error));
    }
}
