package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;

class ScrubberTest {

    @Test
    void driverPrintsAParsedPhoneAndAScrubbedAddress() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Scrubber.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(Arrays.asList("phone[0]:555", "phone[1]:555", "phone[2]:0100", "phone:(555) 555-0100", "email:x@y.z"),
                Arrays.asList(buf.toString().trim().split("\\R")));
    }

    @Test
    void phoneNumbersKeepTheirDigitsAndSplitOnlyAtTen() {
        assertEquals("(555) 555-0100", Scrubber.scrubPhoneNumber("tel 555.555.0100"));
        assertEquals("15555550100", Scrubber.scrubPhoneNumber("+1 555 555 0100"));
        assertArrayEquals(new String[] { "555", "555", "0100" }, Scrubber.parsePhoneNumber("(555) 555-0100"));
        assertNull(Scrubber.parsePhoneNumber("555-0100"));
    }

    @Test
    void emailNeedsOneAtAndADottedDomainWithAKnownSuffixWhenAsked() {
        assertEquals("Jo.Doex@ex-ample.co.uk", Scrubber.scrubEmailAddress(" Jo.Doe+x@ex-ample.co.uk "));
        assertNull(Scrubber.scrubEmailAddress("a@b@c.d"));
        assertNull(Scrubber.scrubEmailAddress("a@localhost"));
        assertNull(Scrubber.scrubEmailAddress(null));

        Hashtable<String, String> suffixes = new Hashtable<String, String>();
        suffixes.put("com", "Commercial");
        suffixes.put("uk", "United Kingdom");
        ServletContext sc = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ServletContext.class },
                (p, m, a) -> "com.telrorix.domainSuffixArray".equals(a[0]) ? suffixes : null);
        assertEquals("jo@ex.CO.UK", Scrubber.scrubEmailAddress("jo@ex.CO.UK", true, sc));
        assertNull(Scrubber.scrubEmailAddress("jo@ex.invalid", true, sc));
    }

    @Test
    void scrubTextKeepsTheCharactersOfItsGroup() {
        assertEquals("Jo bONeilb (dev) + é", Scrubber.scrubText("Jo <b>O'Neil</b> (dev) + ~!é", Scrubber.NAME));
        assertEquals("Hi! <b>50%</b> off x é", Scrubber.scrubText("Hi! <b>50%</b> off~ `x` é", Scrubber.PARAGRAPH));
        assertEquals("a~`b", Scrubber.scrubText("a~`b", 7));
        assertEquals("a\tbc ~", Scrubber.scrubText("a\tb\u0001c é~\n"));
    }

    @Test
    void citiesAndAbbreviationsAreNormalized() {
        assertEquals("New York", Scrubber.normalize("new york CITY"));
        assertEquals("Saint Louis", Scrubber.normalize("ST. LOUIS"));
        assertEquals("McLean", Scrubber.normalize("mclean"));
        assertEquals("San Jose", Scrubber.normalize("san jOSE"));
        assertEquals("", Scrubber.normalize(null));

        assertEquals(Arrays.asList("St Louis", "Saint Louis"), Scrubber.normalizeAbbreviations("st. louis"));
        assertEquals(Arrays.asList("St. Charles", "Saint Charles"), Scrubber.normalizeAbbreviations("ST CHARLES"));
        assertEquals(Arrays.asList("St. Paul", "St Paul"), Scrubber.normalizeAbbreviations("saint paul"));
        assertEquals(Arrays.asList("New York City"), Scrubber.normalizeAbbreviations("ny city"));
        assertEquals(Collections.emptyList(), Scrubber.normalizeAbbreviations("boston"));
        assertEquals(Arrays.asList(""), Scrubber.normalizeAbbreviations(null));
    }

    @Test
    void nonAsciiAndHtmlAreStripped() {
        assertEquals("caf   x   y", Scrubber.stripNonAscii("café\u0000x\u2013y"));
        assertEquals("Hello world\na\nb & c",
                Scrubber.stripAllHTMLTagsOut("<p>Hello&nbsp;<b>world</b>\u0007</p><script>x()</script><ul><li>a</li><li>b &amp; c</li></ul>"));
    }
}
