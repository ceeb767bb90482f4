package com.telrorix.util.docsvc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The parsed resume (Burning Glass) that the document service returns in the
 * text of its <code>&lt;parse&gt;</code> element. An instance that was never
 * loaded, or loaded from a document with no resume in it, is empty.
 * <p>
 * The parsed-resume XML it reads:
 * <pre>{@code
 * <?xml version="1.0" encoding="UTF-8"?>
 * <ResDoc>
 *   <resume>
 *     <contact>
 *       <name>Jane Doe</name>
 *       <email>jane@example.com</email>
 *       <phone>515-555-0100</phone>
 *       <address>12 Main St, Urbandale, IA</address>
 *     </contact>
 *     <skills>
 *       <skill>Java</skill>        (one per skill)
 *     </skills>
 *     <experience>
 *       <job>                      (one per position held)
 *         <title>Developer</title>
 *         <employer>Acme</employer>
 *         <daterange>2005-2009</daterange>
 *       </job>
 *     </experience>
 *     <education>                  (one per school attended)
 *       <school>Iowa State University</school>
 *       <degree>BS Computer Science</degree>
 *     </education>
 *   </resume>
 * </ResDoc>
 * }</pre>
 * Every element is optional; a missing one leaves its field empty.
 * Text is taken trimmed.
 */
public class BurningGlassResume {
    protected String name = "";
    protected String email = "";
    protected String phone = "";
    protected String address = "";
    protected List<String> skills = new ArrayList<String>();
    // each job: { title, employer, daterange }
    protected List<String[]> jobs = new ArrayList<String[]>();
    // each school: { school, degree }
    protected List<String[]> schools = new ArrayList<String[]>();

    public BurningGlassResume() {
    }

    /**
     * Reads a parsed resume, replacing what was loaded before.
     * @param xml the parsed-resume XML (format above)
     * @param validate validate the XML against the DTD it declares
     *        (JDOM's SAXBuilder validation); the document service's XML is read with false
     */
    public void load(String xml, boolean validate) throws Exception {
        SAXBuilder builder = new SAXBuilder(validate);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(new StringReader(xml));

        name = email = phone = address = "";
        skills.clear();
        jobs.clear();
        schools.clear();

        Element resume = doc.getRootElement().getChild("resume");
        if (resume == null)
            return;

        Element contact = resume.getChild("contact");
        if (contact != null) {
            name = text(contact, "name");
            email = text(contact, "email");
            phone = text(contact, "phone");
            address = text(contact, "address");
        }

        Element skillList = resume.getChild("skills");
        if (skillList != null) {
            for (Iterator i = skillList.getChildren("skill").iterator(); i.hasNext();) {
                String skill = ((Element) i.next()).getTextTrim();
                if (skill.length() > 0)
                    skills.add(skill);
            }
        }

        Element experience = resume.getChild("experience");
        if (experience != null) {
            for (Iterator i = experience.getChildren("job").iterator(); i.hasNext();) {
                Element job = (Element) i.next();
                jobs.add(new String[] { text(job, "title"), text(job, "employer"), text(job, "daterange") });
            }
        }

        for (Iterator i = resume.getChildren("education").iterator(); i.hasNext();) {
            Element education = (Element) i.next();
            schools.add(new String[] { text(education, "school"), text(education, "degree") });
        }
    }

    /**
     * Prints the resume, one field a line; prints nothing for an empty resume.
     */
    public void output(PrintStream out) {
        print(out, "Name", name);
        print(out, "E-mail", email);
        print(out, "Phone", phone);
        print(out, "Address", address);
        if (skills.size() > 0) {
            StringBuilder line = new StringBuilder();
            for (String skill : skills) {
                if (line.length() > 0)
                    line.append(", ");
                line.append(skill);
            }
            print(out, "Skills", line.toString());
        }
        for (String[] job : jobs)
            print(out, "Experience", join(job));
        for (String[] school : schools)
            print(out, "Education", join(school));
    }

    protected static String text(Element parent, String child) {
        String text = parent.getChildTextTrim(child);
        return (text == null ? "" : text);
    }

    protected static void print(PrintStream out, String label, String value) {
        if (value.length() > 0)
            out.println(label + ": " + value);
    }

    // the non-empty parts, joined with " | "
    protected static String join(String[] parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (part.length() == 0)
                continue;
            if (line.length() > 0)
                line.append(" | ");
            line.append(part);
        }
        return line.toString();
    }
}
