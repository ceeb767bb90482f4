package com.telrorix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the document service (docsvc.host/docsvc.port in mercury.properties, here localhost:8181)
 * that com.telrorix.util.docsvc.DocumentServiceClient and DiceUtilToolBox.requestDocumentConversionService* ask:
 * <ul>
 * <li>POST /docsvc/servlet/FullPostService (doConversion, doStripping, doParsing, data = Base64 document):
 *     scans the document with the virus-scan broker's signatures, converts its text to HTML, strips
 *     e-mail addresses, phone numbers, web addresses and street addresses, and parses it into the
 *     Burning Glass XML that BurningGlassResume reads (contact, skills from this service's vocabulary,
 *     jobs from lines with a year range, schools from lines naming a university or college);</li>
 * <li>POST /docsvc/servlet/DocumentGenerator (filename, data = Base64 XML): renders the XML's text into
 *     a PDF (PDFBox) written to filename;</li>
 * <li>GET /docsvc/bg/results.xml (vendor=DCS, target, source, dockey, distance, query, tmp): ranks the
 *     source documents of its small index (postings, resumes) by the words they share with document
 *     dockey of the target kind (with tmp=true the file /usr/local/tmp/dockey) and the query, all query
 *     words required, at most distance results;</li>
 * <li>POST /docsvc/genhtml/name: converts the document /usr/local/tmp/name into /usr/local/tmp/name.html.</li>
 * </ul>
 */
public class DocumentService {
    static final String DOC_DIR = "/usr/local/tmp";
    /** dockey, kind, title, text */
    static final String[][] INDEX = {
        {"a1f03c", "posting", "Senior Java Developer", "Java Spring Hibernate SQL Oracle web services developer"},
        {"b27d4e", "posting", "Oracle Database Administrator", "Oracle SQL PL/SQL database administrator tuning Unix"},
        {"c3e851", "posting", "Front-End Web Developer", "JavaScript HTML CSS web developer user interface"},
        {"d4a962", "posting", "Network Engineer", "Cisco routing switching network firewall Linux"},
        {"e5b073", "posting", "Python Data Engineer", "Python SQL Spark data pipelines AWS"},
        {"f6c184", "resume", "Java Developer", "Java Spring SQL Oracle developer web applications"},
        {"f7d295", "resume", "Network Administrator", "Cisco network firewall routing Linux administrator"}};
    static final String[] SKILLS = {"Java", "JavaScript", "SQL", "Oracle", "Spring", "Hibernate", "HTML", "CSS",
        "Python", "Spark", "AWS", "Cisco", "Linux", "Unix", "C++", "C#", "XML", "Project Management"};
    static final Set<String> STOP = Set.of("and", "the", "for", "with", "of", "in", "to", "on", "at", "an", "or", "is", "as", "by");

    static final String EMAIL = "[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+";
    static final String PHONE = "(?:\\+?1[ .-]?)?(?:\\(\\d{3}\\) ?|\\d{3}[ .-])\\d{3}[ .-]\\d{4}";
    static final String URL = "(?:https?://|www\\.)[^\\s,;|]+";
    static final Pattern CONTACT = Pattern.compile("(?i)(?:\\b(?:e-?mail|phone|tel|cell|mobile|fax|web(?:site)?)\\s*:?\\s*)?(?:"
        + EMAIL + "|" + URL + "|" + PHONE + ")");
    static final Pattern ADDRESS = Pattern.compile(
        "^\\s*\\d+\\s+[\\w .]+?\\b(?:St|Street|Ave|Avenue|Rd|Road|Dr|Drive|Blvd|Ln|Lane|Way|Ct|Court)\\b\\.?,.*$");
    static final Pattern YEARS = Pattern.compile("(?i)\\b(?:19|20)\\d\\d\\s*(?:-|to)\\s*(?:(?:19|20)\\d\\d|present)\\b");
    static final Pattern SCHOOL = Pattern.compile("(?i)\\b(?:university|college|institute)\\b");

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/docsvc/servlet/FullPostService", DocumentService::fullPost);
        s.createContext("/docsvc/servlet/DocumentGenerator", DocumentService::generate);
        s.createContext("/docsvc/bg/results.xml", DocumentService::search);
        s.createContext("/docsvc/genhtml/", DocumentService::genhtml);
        s.start();
        return s;
    }

    static void fullPost(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        byte[] doc = Base64.getMimeDecoder().decode(f.getOrDefault("data", ""));
        String[] virus = VirusScanBroker.match(doc);
        StringBuilder x = new StringBuilder("<answer>");
        if (virus != null) {
            x.append("<scan errcode=\"").append(virus[1]).append("\">").append(virus[2]).append("</scan>");
        } else {
            String text = new String(doc, StandardCharsets.UTF_8).replace("\r", "");
            x.append("<scan errcode=\"0\">clean</scan>");
            if ("true".equals(f.get("doConversion")))
                x.append("<conversion><results>").append(esc(html(text))).append("</results></conversion>");
            if ("true".equals(f.get("doStripping")))
                x.append("<entityStripping><results>").append(esc(strip(text))).append("</results></entityStripping>");
            if ("true".equals(f.get("doParsing")))
                x.append("<parse>").append(esc(parse(text))).append("</parse>");
        }
        reply(ex, 200, x.append("</answer>").toString());
    }

    static String html(String text) {
        StringBuilder h = new StringBuilder("<html><body>\n");
        for (String para : text.trim().split("\n\\s*\n"))
            h.append("<p>").append(esc(para.trim()).replace("\n", "<br/>\n")).append("</p>\n");
        return h.append("</body></html>").toString();
    }

    static String strip(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            if (ADDRESS.matcher(line).matches())
                continue;
            String left = CONTACT.matcher(line).replaceAll("");
            if (!left.equals(line) && left.matches("[\\s|,;/:-]*"))
                continue;
            out.append(left.equals(line) ? line : left.replaceAll("[\\s|,;/-]+$", "")).append('\n');
        }
        return out.toString().trim();
    }

    static String parse(String text) {
        String name = "", address = "";
        StringBuilder skills = new StringBuilder(), jobs = new StringBuilder(), schools = new StringBuilder();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (name.isEmpty()) {
                name = line;
            } else if (ADDRESS.matcher(line).matches()) {
                if (address.isEmpty()) address = line;
            } else if (SCHOOL.matcher(line).find()) {
                String school = "", degree = "";
                for (String part : line.split("\\s*,\\s*"))
                    if (SCHOOL.matcher(part).find()) school = part;
                    else if (!part.matches("\\d{4}") && degree.isEmpty()) degree = part;
                schools.append("<education>").append(el("school", school)).append(el("degree", degree)).append("</education>");
            } else {
                Matcher years = YEARS.matcher(line);
                if (years.find()) {
                    String[] parts = (line.substring(0, years.start()) + "," + line.substring(years.end()))
                        .split("\\s*(?:,|\\bat\\b|\\|)\\s*");
                    List<String> p = new ArrayList<>();
                    for (String part : parts)
                        if (!part.isBlank()) p.add(part.trim());
                    jobs.append("<job>").append(el("title", p.size() > 0 ? p.get(0) : ""))
                        .append(el("employer", p.size() > 1 ? p.get(1) : "")).append(el("daterange", years.group()))
                        .append("</job>");
                }
            }
        }
        for (String skill : SKILLS)
            if (Pattern.compile("(?i)(?<![\\w+#])" + Pattern.quote(skill) + "(?![\\w+#])").matcher(text).find())
                skills.append(el("skill", skill));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResDoc><resume><contact>" + el("name", name)
            + el("email", first(EMAIL, text)) + el("phone", first(PHONE, text)) + el("address", address) + "</contact>"
            + "<skills>" + skills + "</skills><experience>" + jobs + "</experience>" + schools + "</resume></ResDoc>";
    }

    static void generate(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        String file = f.getOrDefault("filename", "");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            org.w3c.dom.Document xml = dbf.newDocumentBuilder().parse(
                new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(f.getOrDefault("data", ""))));
            List<String> lines = new ArrayList<>();
            textLines(xml.getDocumentElement(), lines);
            int pages = pdf(lines, new File(file));
            reply(ex, 200, "<answer><generate><error>false</error>" + el("file", file) + el("pages", "" + pages)
                + "</generate></answer>");
        } catch (Exception x) {
            reply(ex, 500, "<answer><generate><error>true</error>" + el("message", x.toString()) + "</generate></answer>");
        }
    }

    /** the text of each element with text of its own, one line each, wrapped at 90 characters */
    static void textLines(Element e, List<String> lines) {
        StringBuilder own = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                own.append(n.getNodeValue()).append(' ');
        String line = own.toString().trim().replaceAll("\\s+", " ");
        while (line.length() > 90) {
            int cut = line.lastIndexOf(' ', 90);
            cut = cut > 0 ? cut : 90;
            lines.add(line.substring(0, cut));
            line = line.substring(cut).trim();
        }
        if (!line.isEmpty()) lines.add(line);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) textLines((Element) n, lines);
    }

    static int pdf(List<String> lines, File file) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDPageContentStream cs = null;
            float y = 0;
            for (String line : lines) {
                if (cs == null || y < 50) {
                    if (cs != null) cs.close();
                    PDPage page = new PDPage(PDRectangle.LETTER);
                    pdf.addPage(page);
                    cs = new PDPageContentStream(pdf, page);
                    cs.setFont(PDType1Font.HELVETICA, 11);
                    y = 740;
                }
                cs.beginText();
                cs.newLineAtOffset(50, y);
                cs.showText(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
                cs.endText();
                y -= 14;
            }
            if (cs != null) cs.close();
            else pdf.addPage(new PDPage(PDRectangle.LETTER));
            pdf.save(file);
            return pdf.getNumberOfPages();
        }
    }

    static void search(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String dockey = q.getOrDefault("dockey", ""), source = q.getOrDefault("source", "posting");
        if (!"DCS".equals(q.get("vendor"))) {
            reply(ex, 400, "<error>unknown vendor</error>");
            return;
        }
        String doc = null;
        if ("true".equals(q.get("tmp")) && !dockey.isEmpty() && !dockey.contains("/")) {
            Path p = Paths.get(DOC_DIR, dockey);
            doc = Files.isReadable(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
        } else if (!dockey.isEmpty()) {
            for (String[] d : INDEX)
                if (d[0].equals(dockey) && d[1].equals(q.get("target"))) doc = d[2] + " " + d[3];
        } else {
            doc = "";
        }
        if (doc == null) {
            reply(ex, 404, "<error>" + esc("no document " + dockey) + "</error>");
            return;
        }
        Set<String> need = words(q.getOrDefault("query", "")), terms = words(doc);
        terms.addAll(need);
        List<String[]> hits = new ArrayList<>();
        for (String[] d : INDEX) {
            Set<String> w = words(d[2] + " " + d[3]);
            if (!d[1].equals(source) || d[0].equals(dockey) || !w.containsAll(need)) continue;
            w.retainAll(terms);
            if (!w.isEmpty()) hits.add(new String[] {d[0], d[2], "" + w.size()});
        }
        hits.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        int max = Integer.parseInt(q.getOrDefault("distance", "0"));
        StringBuilder x = new StringBuilder("<results>");
        for (int i = 0; i < hits.size() && (max <= 0 || i < max); i++)
            x.append('<').append(source).append('>').append(el("id", hits.get(i)[0])).append(el("title", hits.get(i)[1]))
                .append("</").append(source).append('>');
        reply(ex, 200, x.append("</results>").toString());
    }

    static void genhtml(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/docsvc/genhtml/".length()), "UTF-8");
        Path in = Paths.get(DOC_DIR, name), out = Paths.get(DOC_DIR, name + ".html");
        String error;
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !Files.isReadable(in)) {
            error = "no document " + name;
        } else {
            byte[] doc = Files.readAllBytes(in);
            String[] virus = VirusScanBroker.match(doc);
            error = virus != null ? "infected: " + virus[2] : null;
            if (virus == null)
                Files.write(out, html(new String(doc, StandardCharsets.UTF_8).replace("\r", "")).getBytes(StandardCharsets.UTF_8));
        }
        reply(ex, 200, "<answer><conversion>" + (error == null ? "<error>false</error>" + el("file", out.toString())
            : "<error>true</error>" + el("message", error)) + "</conversion></answer>");
    }

    static Set<String> words(String s) {
        Set<String> w = new LinkedHashSet<>();
        for (String t : s.toLowerCase().split("[^a-z0-9+#]+"))
            if (t.length() > 1 && !STOP.contains(t)) w.add(t);
        return w;
    }

    static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : "";
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (body != null)
            for (String kv : body.split("&"))
                if (kv.indexOf('=') > 0)
                    m.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    static String el(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }

    /** XML text, all ASCII (the clients read the reply byte by byte) */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c > 126) b.append("&#").append(c).append(';');
            else b.appendCodePoint(c);
        });
        return b.toString();
    }

    static void reply(HttpExchange ex, int status, String xml) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        for (String port : args.length > 0 ? args : new String[] {"8181"}) {
            start(Integer.parseInt(port));
            System.out.println("document service stand-in listening on http://localhost:" + port + "/docsvc/");
        }
    }
}
