/*
 * Exercises a model of a select element's options. Options and optgroups are added in order,
 * getHTML renders them with escaped text, and the selection calls mark options by value.
 * languages() builds the shared fixture: two groups, the second disabled, with Perl disabled and
 * Cobol preselected, plus a loose Go option. The rendered markup shows that the four-argument
 * addOption takes the selected flag before the disabled flag.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class HTMLSelectOptionsElementTest {

    private static HTMLSelectOptionsElement languages() {
        HTMLSelectOptionsElement e = new HTMLSelectOptionsElement();
        e.addOptGroup("Langs \"A\"");
        e.addOption("Java & <JVM>", "java");
        e.addOption("Perl", "Perl", false, true);
        e.endOptGroup();
        // Passing true renders the group with "disabled"; Cobol inside it is still preselected.
        e.addOptGroup("Old", true);
        e.addOption("Cobol", "cobol", true, false);
        e.endOptGroup();
        e.addOption("Go", "go");
        return e;
    }

    @Test
    void optionsAndGroupsBecomeEscapedHtml() {
        HTMLSelectOptionsElement e = languages();
        // insertOption puts the placeholder ahead of everything, groups included.
        e.insertOption("Pick 'one'", "");
        // Option text escapes <, > and ' but leaves &, and labels escape ".
        assertEquals("<option value=\"\">Pick &#39;one&#39;</option>\n"
                + "<optgroup label=\"Langs &quot;A&quot;\">\n"
                + "<option value=\"java\">Java & &lt;JVM&gt;</option>\n"
                + "<option value=\"Perl\" disabled>Perl</option>\n"
                + "</optgroup>\n"
                + "<optgroup label=\"Old\" disabled>\n"
                + "<option value=\"cobol\" selected>Cobol</option>\n"
                + "</optgroup>\n"
                + "<option value=\"go\">Go</option>\n", e.getHTML());
        // With both flags true, the display text lists every option text and group label,
        // unescaped, in markup order.
        assertEquals("Pick 'one'/Langs \"A\"/Java & <JVM>/Perl/Old/Cobol/Go", e.getDisplayText(true, true, "/"));
    }

    @Test
    void selectsByDelimitedValuesWithOrWithoutCase() {
        HTMLSelectOptionsElement e = languages();
        // String selection adds to what is already selected, so the preset Cobol stays and values
        // come back in list order.
        e.setSelected("java,go", ",");
        assertEquals(Arrays.asList("java", "cobol", "go"), e.getValues(false));
        // With no separator the texts are joined by a space.
        assertEquals("Java & <JVM> Cobol Go", e.getDisplayText());
        assertEquals("Java & <JVM>;Cobol;Go", e.getDisplayText(";"));

        // After resetOptions nothing is selected, not even Cobol's preset.
        e.resetOptions();
        // Plain setSelected compares values exactly, so "JAVA" and "Go" select nothing; the
        // IgnoreCase variant splits on "|" and matches both.
        e.setSelected("JAVA");
        e.setSelected("Go");
        assertEquals(Collections.emptyList(), e.getValues(false));
        e.setSelectedIgnoreCase("JAVA|GO", "|");
        assertEquals(Arrays.asList("java", "go"), e.getValues(false));
    }

    @Test
    void disabledOptionsAreSkippedAndFailureCanSelectTheFirst() {
        HTMLSelectOptionsElement e = new HTMLSelectOptionsElement();
        e.addOption("Perl", "perl", false, true);
        e.addOption("Java", "java");
        e.addOption("Go", "go", true, false);
        // Go was preselected when added; once disabled, getValues no longer reports it.
        e.setDisabled("go");
        assertEquals(Collections.emptyList(), e.getValues(false));
        // With true, a value that matches nothing selects the first option that is not disabled:
        // Perl is skipped, so Java is chosen.
        e.setSelected("ruby", true);
        assertEquals(Arrays.asList("java"), e.getValues(false));
        // resetOptions also clears disabled marks, which is why Go can be selected again below.
        e.resetOptions();
        // An empty value does not trigger the fallback; the list stays empty.
        e.setSelectedIgnoreCase("", true);
        assertEquals(Collections.emptyList(), e.getValues(false));
        e.setSelected("go,ruby", ",", true); // go matched, so ruby's failure picks no first
        assertEquals(Arrays.asList("go"), e.getValues(false));
        // An empty array clears the selection, dropping Go before the next call.
        e.setSelected(new String[0]);
        e.setSelected("ruby,cobol", ",", true); // reset enabled perl; nothing matches and it is picked
        assertEquals(Arrays.asList("perl"), e.getValues(false));
        // Unlike the single-string calls, the array form replaces the selection, so Perl is
        // dropped.
        e.setSelected(new String[] { "go" });
        assertEquals(Arrays.asList("go"), e.getValues(false));
        e.resetSelected();
        assertEquals(Arrays.asList("perl", "go"), e.getValues(false));
    }

    @Test
    void looksUpTextsAndValuesAndClonesApart() throws Exception {
        HTMLSelectOptionsElement e = languages();
        // For a null or empty value getTextForValue returns the third argument, but for an unknown
        // value it returns null.
        assertEquals("Go", e.getTextForValue("go", "", "none"));
        assertEquals("none", e.getTextForValue("", "", "none"));
        assertEquals("none", e.getTextForValue(null, "", "none"));
        assertNull(e.getTextForValue("ruby", "", "none"));
        assertTrue(e.contains("go"));
        // contains compares values case-sensitively.
        assertFalse(e.contains("Go"));

        // The clone's selection is independent: selecting Go in the copy leaves the original with
        // Cobol only, and the two HTML strings differ only at the go option.
        HTMLSelectOptionsElement copy = (HTMLSelectOptionsElement) e.clone();
        copy.setSelected("go");
        assertEquals(Arrays.asList("cobol", "go"), copy.getValues(false));
        assertEquals(Arrays.asList("cobol"), e.getValues(false));
        assertEquals(e.getHTML().replace("\"go\"", "\"go\" selected"), copy.getHTML());
    }
}
