/*
 * Sends mail through each DiceUtilToolBox mail method to a GreenMail SMTP server on localhost port
 * 25, then reads the delivered messages back per recipient. The sendMail variants read their
 * settings from Jetty servlet-context init parameters built by context(). The tests show those
 * variants deliver to TEST_ADDR unless SEND_ACTUAL_MAIL is "1" or a trailing flag sends to the
 * real addresses. Mailboxes are purged before each test so the counts see only that test's mail.
 * The refused-server test stops the shared server and starts a new one.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mail is sent to GreenMail on port 25 of mail.smtp.host (localhost), which the test reads. */
class DiceUtilToolBoxMailTest {
    /**
     * The To header shows this address when actual mail is off, while the real To and Bcc
     * recipients get nothing.
     */
    static final String TEST_ADDR = "mailtest@company.example";
    static GreenMail smtp;
    @TempDir
    File dir;

    @BeforeAll
    static void start() {
        smtp = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
        smtp.start();
    }

    @AfterAll
    static void stop() {
        smtp.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    /** The servlet context of a Jetty host with the given init parameters. */
    static ServletContext context(String... params) {
        // MAIL_HOST is always localhost. The rest are name/value pairs, so an odd count would
        // index past the end of params.
        ServletContextHandler host = new ServletContextHandler();
        host.setInitParameter("MAIL_HOST", "localhost");
        for (int i = 0; i < params.length; i += 2)
            host.setInitParameter(params[i], params[i + 1]);
        return host.getServletContext();
    }

    static List<MimeMessage> inbox(String email) throws Exception {
        List<MimeMessage> got = new ArrayList<MimeMessage>();
        // An address that has received nothing has no user, and the method returns an empty list
        // for it.
        GreenMailUser user = smtp.getManagers().getUserManager().getUserByEmail(email);
        if (user != null)
            for (StoredMessage m : smtp.getManagers().getImapHostManager().getInbox(user).getMessages())
                got.add(m.getMimeMessage());
        return got;
    }

    static MimeMessage only(String email) throws Exception {
        List<MimeMessage> got = inbox(email);
        // The address is passed as the failure message so a wrong count names the mailbox.
        assertEquals(1, got.size(), email);
        return got.get(0);
    }

    static String text(Object content) {
        // Converts SMTP's CRLF line ends to \n so expected strings can use plain newlines.
        return content.toString().replace("\r\n", "\n");
    }

    /** The body of a one-part message, less the line break that ends the SMTP data. */
    static String body(MimeMessage m) throws Exception {
        // The "\n$" pattern removes just one trailing newline, keeping any line breaks earlier in
        // the body.
        return text(m.getContent()).replaceFirst("\n$", "");
    }

    static String addresses(javax.mail.Address[] a) {
        // Joins the addresses with ", ", the form every expected value here uses.
        return InternetAddress.toString(a);
    }

    @Test
    void simpleMailGoesToEachAddress() throws Exception {
        // The From address also becomes the Reply-To, and both comma-separated recipients appear
        // in a single To header.
        assertTrue(DiceUtilToolBox.sendSimpleMail("localhost", "Three new jobs match.", "Job alert",
                "ann@seekers.example,bob@seekers.example", "alerts@jobsite.example", false));
        MimeMessage m = only("bob@seekers.example");
        assertEquals("Job alert", m.getSubject());
        assertEquals("alerts@jobsite.example", addresses(m.getFrom()));
        assertEquals("alerts@jobsite.example", addresses(m.getReplyTo()));
        assertEquals("ann@seekers.example, bob@seekers.example", addresses(m.getRecipients(MimeMessage.RecipientType.TO)));
        assertEquals("Three new jobs match.", body(m));
        // Each recipient gets one copy of the same message.
        assertEquals(1, inbox("ann@seekers.example").size());

        // One malformed address fails the whole send: the call returns false and the valid address
        // receives nothing.
        assertFalse(DiceUtilToolBox.sendSimpleMail("localhost", "x", "x", "carl@seekers.example,bad address",
                "alerts@jobsite.example", false));
        assertTrue(inbox("carl@seekers.example").isEmpty());
    }

    @Test
    void contextMailGoesToTheTestAddressUnlessSendActualMail() throws Exception {
        // Reply-To is given separated by ";" and still splits into two addresses. With the default
        // context, the real To and the Bcc receive nothing while both Cc addresses do.
        assertTrue(DiceUtilToolBox.sendMail(context(), "<b>Welcome</b>", "Welcome", "real@seekers.example",
                "cc1@cc.example,cc2@cc.example", "boss@bcc.example", "r1@jobsite.example; r2@jobsite.example",
                "hr@jobsite.example", true, true));
        assertTrue(inbox("real@seekers.example").isEmpty());
        assertTrue(inbox("boss@bcc.example").isEmpty());
        MimeMessage m = only("cc2@cc.example");
        assertEquals(TEST_ADDR, addresses(m.getRecipients(MimeMessage.RecipientType.TO)));
        assertEquals("r1@jobsite.example, r2@jobsite.example", addresses(m.getReplyTo()));
        assertEquals("hr@jobsite.example", addresses(m.getFrom()));
        assertTrue(m.getContentType().startsWith("text/html"), m.getContentType());
        assertEquals("<b>Welcome</b>", body(m));
        assertFalse(inbox(TEST_ADDR).isEmpty());
        assertEquals(1, inbox("cc1@cc.example").size());

        smtp.purgeEmailFromAllMailboxes();
        // With both settings at "1", the real To and both Bcc addresses get the mail and TEST_ADDR
        // gets none. The empty Reply-To falls back to the From address.
        DiceUtilToolBox.sendMail(context("SEND_ACTUAL_MAIL", "1", "SEND_ACTUAL_MAIL_BCC", "1"), "Hello", "Hi",
                "real@seekers.example", null, "boss@bcc.example,peer@bcc.example", "", "hr@jobsite.example", false, false);
        m = only("real@seekers.example");
        assertEquals("hr@jobsite.example", addresses(m.getReplyTo()));
        // With both trailing flags false, the body is sent as text/plain; with both true it was
        // text/html.
        assertTrue(m.getContentType().startsWith("text/plain"), m.getContentType());
        assertEquals(1, inbox("peer@bcc.example").size());
        assertEquals(1, inbox("boss@bcc.example").size());
        assertTrue(inbox(TEST_ADDR).isEmpty());

        // a bad address is only logged
        assertTrue(DiceUtilToolBox.sendMail(context("SEND_ACTUAL_MAIL", "1"), "x", "x", "late@seekers.example",
                "bad address", null, "hr@jobsite.example", "hr@jobsite.example", true, false));
        assertTrue(inbox("late@seekers.example").isEmpty());

        // at most five reply-to addresses
        assertTrue(DiceUtilToolBox.sendMail(context("SEND_ACTUAL_MAIL", "1"), "x", "x", "six@seekers.example", null, null,
                "r1@j.example,r2@j.example,r3@j.example,r4@j.example,r5@j.example,r6@j.example", "hr@jobsite.example", true, false));
        // The sixth Reply-To address is dropped and the first five keep their order.
        assertEquals("r1@j.example, r2@j.example, r3@j.example, r4@j.example, r5@j.example",
                addresses(only("six@seekers.example").getReplyTo()));
    }

    @Test
    void headerMailCarriesHeadersAndPersonalNameToTheTestAddress() throws Exception {
        // Each extra header is a {name, value} pair.
        ArrayList<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[] { "X-Job-Id", "J42" });
        // A setting of "0" acts like no setting: the mail goes to TEST_ADDR. The personal name is
        // shown in the From header.
        assertTrue(DiceUtilToolBox.sendMail(context("SEND_ACTUAL_MAIL", "0"), headers, "<p>New applicant</p>",
                "Applicant", "boss@corp.example", "team@corp.example", null, "jobs@corp.example",
                "hr@jobsite.example", "Jobsite Team", true, true, false));
        assertTrue(inbox("boss@corp.example").isEmpty());
        MimeMessage m = only(TEST_ADDR);
        assertEquals("J42", m.getHeader("X-Job-Id", null));
        assertEquals("Jobsite Team <hr@jobsite.example>", addresses(m.getFrom()));
        assertEquals("jobs@corp.example", addresses(m.getReplyTo()));
        assertTrue(m.getContentType().startsWith("text/html"), m.getContentType());
        assertEquals("<p>New applicant</p>\n", text(m.getContent()));
        assertEquals(1, inbox("team@corp.example").size());

        // Null headers and a null personal name are accepted. With these flags, the mail goes to
        // the real To and the body is plain text.
        DiceUtilToolBox.sendMail(context(), null, "Line one\nLine two", "Plain", "x@corp.example", null, null,
                "jobs@corp.example", "hr@jobsite.example", null, true, false, true);
        m = only("x@corp.example");
        assertTrue(m.getContentType().startsWith("text/plain"), m.getContentType());
        assertEquals("Line one\nLine two\n", text(m.getContent()));
    }

    @Test
    void headerMailWithAttachmentsGoesToTheRealAddressesWhenOverridden() throws Exception {
        File doc = new File(dir, "cv.docx");
        Files.write(doc.toPath(), new byte[] { 'P', 'K', 3, 4, 0, 1, 2 });
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "Available in May.".getBytes("US-ASCII"));
        ArrayList<String[]> attachments = new ArrayList<String[]>();
        // Each attachment is {type, path, name}. A short type such as "docx" replaces the name's
        // extension and yields the matching Word content type.
        attachments.add(new String[] { "docx", doc.getPath(), "resume.doc" });
        // A full MIME type keeps the given file name unchanged.
        attachments.add(new String[] { "text/plain", notes.getPath(), "notes.txt" });
        assertTrue(DiceUtilToolBox.sendMail(context(), null, "Resume attached", "Resume", "a@corp.example, b@corp.example",
                null, null, "ann@seekers.example", "hr@jobsite.example", null, true, false, true, attachments));
        assertTrue(inbox(TEST_ADDR).isEmpty());
        MimeMessage m = only("b@corp.example");
        assertEquals(1, inbox("a@corp.example").size());
        Multipart mp = (Multipart) m.getContent();
        // The body comes first, then the attachments in list order.
        assertEquals(3, mp.getCount());
        assertTrue(mp.getBodyPart(0).getContentType().startsWith("text/plain"));
        assertEquals("Resume attached\n", text(mp.getBodyPart(0).getContent()));
        Part docPart = mp.getBodyPart(1);
        assertEquals("resume.docx", docPart.getFileName());
        assertTrue(docPart.getContentType().startsWith(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"), docPart.getContentType());
        assertArrayEquals(Files.readAllBytes(doc.toPath()), readAll(docPart));
        assertEquals("notes.txt", mp.getBodyPart(2).getFileName());
        assertEquals("Available in May.", text(mp.getBodyPart(2).getContent()));

        // a missing file is only logged
        attachments.add(new String[] { "text/plain", new File(dir, "gone.txt").getPath(), "gone.txt" });
        // A missing attachment file still returns true, but nothing is delivered.
        assertTrue(DiceUtilToolBox.sendMail(context(), null, "x", "x", "c@corp.example", null, null,
                "hr@jobsite.example", "hr@jobsite.example", null, true, false, true, attachments));
        assertTrue(inbox("c@corp.example").isEmpty());
    }

    @Test
    void resumeMailLinksTheResumeInHtmlOrPlainBody() throws Exception {
        String url = "http://www.jobsite.example/resumes/4711.html";
        assertTrue(DiceUtilToolBox.sendResumeMail("localhost", "<HTML><BODY>Please consider me.</BODY></HTML>",
                "Application", "recruiter@corp.example", "ann@seekers.example", url));
        MimeMessage m = only("recruiter@corp.example");
        InternetAddress from = (InternetAddress) m.getFrom()[0];
        assertEquals("apply@company.example", from.getAddress());
        assertEquals("ann@seekers.example", from.getPersonal());
        assertEquals("ann@seekers.example", addresses(m.getReplyTo()));
        assertTrue(m.getContentType().startsWith("text/html"), m.getContentType());
        // A body that opens with <HTML><BODY> is sent as HTML, with lower-cased tags and a link to
        // the resume added before </body>.
        assertEquals("<html><body>Please consider me.<br><hr><br>Click <a href=\"" + url
                + "\">here</a> to view resume.</body></html>", body(m));

        assertTrue(DiceUtilToolBox.sendResumeMail("localhost", "Please consider me.", "Application",
                "lead@corp.example", "ann@seekers.example", url));
        m = only("lead@corp.example");
        assertTrue(m.getContentType().startsWith("text/plain"), m.getContentType());
        // A plain body gets a "----" line and then the URL.
        assertEquals("Please consider me.\n----\n" + url, body(m));

        assertFalse(DiceUtilToolBox.sendResumeMail("localhost", "x", "x", "bad to@", "ann@seekers.example", url));
    }

    @Test
    void attachmentMailsCarryTheTextOrTheFile() throws Exception {
        assertTrue(DiceUtilToolBox.sendMailWithAttachment("localhost", new StringBuffer("Weekly report."), "Report",
                "a@corp.example,b@corp.example", "reports@jobsite.example", "jobs: 12\nviews: 340", "report.txt"));
        MimeMessage m = only("a@corp.example");
        assertEquals(1, inbox("b@corp.example").size());
        assertEquals("reports@jobsite.example", addresses(m.getReplyTo()));
        Multipart mp = (Multipart) m.getContent();
        assertEquals("Weekly report.\n", text(mp.getBodyPart(0).getContent()));
        assertEquals("report.txt", mp.getBodyPart(1).getFileName());
        assertEquals("jobs: 12\nviews: 340", text(mp.getBodyPart(1).getContent()));

        File letter = new File(dir, "letter.pdf");
        Files.write(letter.toPath(), new byte[] { '%', 'P', 'D', 'F', (byte) 0xe2, 0 });
        // The six-argument form attaches the file at that path under its own name, with its
        // non-text bytes unchanged.
        assertTrue(DiceUtilToolBox.sendMailWithAttachment("localhost", new StringBuffer("Cover letter."), "Letter",
                "c@corp.example", "ann@seekers.example", letter.getPath()));
        mp = (Multipart) only("c@corp.example").getContent();
        assertEquals("Cover letter.\n", text(mp.getBodyPart(0).getContent()));
        assertEquals("letter.pdf", mp.getBodyPart(1).getFileName());
        assertArrayEquals(Files.readAllBytes(letter.toPath()), readAll(mp.getBodyPart(1)));

        // A malformed From gives false, and so does a missing file in the next call; neither
        // delivers anything.
        assertFalse(DiceUtilToolBox.sendMailWithAttachment("localhost", new StringBuffer("x"), "x", "d@corp.example",
                "bad from@", "x", "x.txt"));
        assertFalse(DiceUtilToolBox.sendMailWithAttachment("localhost", new StringBuffer("x"), "x", "d@corp.example",
                "ann@seekers.example", new File(dir, "gone.pdf").getPath()));
        assertTrue(inbox("d@corp.example").isEmpty());
    }

    @Test
    void aRefusedMailServerIsOnlyLogged() throws Exception {
        // With the server stopped, only the context sendMail still returns true. The finally block
        // calls start(), which builds and starts a new server.
        smtp.stop();
        try {
            assertFalse(DiceUtilToolBox.sendSimpleMail("localhost", "x", "x", "a@corp.example", "hr@jobsite.example", false));
            assertTrue(DiceUtilToolBox.sendMail(context(), "x", "x", "a@corp.example", null, null, "", "hr@jobsite.example",
                    false, false));
            assertFalse(DiceUtilToolBox.sendResumeMail("localhost", "x", "x", "a@corp.example", "ann@seekers.example", "u"));
            assertFalse(DiceUtilToolBox.sendMailWithAttachment("localhost", new StringBuffer("x"), "x", "a@corp.example",
                    "hr@jobsite.example", "x", "x.txt"));
        } finally {
            start();
        }
    }

    static byte[] readAll(Part p) throws Exception {
        return p.getInputStream().readAllBytes();
    }
}
