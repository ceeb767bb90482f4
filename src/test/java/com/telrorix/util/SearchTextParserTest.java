/*
 * Checks how SearchTextParser rewrites free text, through the main driver's printed tokens,
 * parseFreeText in AND, OR and BOOL modes, the list forms parseFreeText and parseFreeTextLeaveAnd,
 * and parseAreaCodes. Expected strings show synonym groups, quoted phrases, <WORD> marks, score
 * weighting and sorting codes into good and bad lists. Every parse runs on a parser built from its
 * own text. Most calls also pass a StringBuffer that the parser fills with the first token, so the
 * tests check both the result and that buffer.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SearchTextParserTest {

    /**
     * Builds a new parser for every call, so no parser state carries between assertions; only the
     * caller's buffer is reused.
     */
    private static String parse(String type, String tag, String text, StringBuffer first) {
        return new SearchTextParser(text).parseFreeText(type, tag, first);
    }

    @Test
    void driverPrintsTheTokensOfItsQuery() {
        // Saves System.out and puts it back in finally, so a failure in main cannot leave later
        // tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SearchTextParser.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The driver prints one token per line; trim drops the last line break before splitting on
        // any line terminator, so the lists compare token by token.
        assertEquals(Arrays.asList("j2ee", "\"visual basic\"", "xxx", "cobol", "\"yyy zzz\""),
                Arrays.asList(buf.toString().trim().split("\\R")));
    }

    @Test
    void andSearchJoinsTokensWithSynonymsQuotesAndWordMarks() {
        // Starts the buffer as "old" to show that the parse replaces its contents rather than
        // appending to them: afterwards it holds only "java".
        StringBuffer first = new StringBuffer("old");
        // In AND mode the comma only separates tokens, and known terms grow into OR groups in
        // parentheses. The single-quoted phrase comes back double-quoted, c++ and C# are
        // uppercased and marked <WORD>, and the expected text keeps the doubled space before the
        // C# group exactly.
        assertEquals("(java <OR> j2ee <OR> ejb) <AND> oracle <AND> (\"visual basic\" <OR> vba <OR> vb)"
                + " <AND> <WORD> C++ <AND>  (<WORD> C# <OR> csharp)",
                parse("AND", "", "java, oracle 'visual basic' c++ C#", first));
        assertEquals("java", first.toString());
        // synonyms match whatever the case; operators put inside a quoted phrase are dropped
        assertEquals("\"java  C++\" <AND> (MS <OR> microsoft) <AND> <WORD> G++ <AND> <WORD> a+ <AND> <WORD> v+",
                parse("AND", "", "\"java c++\" MS g++ a+ v+", first));
        // With a quoted first token the buffer holds the phrase without quotes and in its input
        // case, while the returned phrase has C++ uppercased.
        assertEquals("java c++", first.toString());
    }

    @Test
    void orSearchDropsStrayOperatorsAndClosesAnOpenQuote() {
        StringBuffer first = new StringBuffer();
        // In OR mode the leading "and", the inner "or" and the trailing "not" are all dropped, and
        // the phrase with no closing quote is closed.
        assertEquals("(ejb <OR> java <OR> j2ee) <OR> (\"as 400\" <OR> as-400 <OR> as400) <OR> \"unclosed phrase\"",
                parse("OR", "", "and ejb or \"as 400\" not \"unclosed phrase", first));
        assertEquals("ejb", first.toString());
    }

    @Test
    void boolSearchTurnsWordsAndSignsIntoOperators() {
        StringBuffer first = new StringBuffer();
        // Advanced cooking is switched on only for this first BOOL parse; here the words and, or
        // and not become <AND>, <OR> and <NOT>.
        SearchTextParser stp = new SearchTextParser("java and oracle or c++ not cobol");
        stp.setAdvancedQueryCooking(true);
        assertEquals("java <AND> oracle <OR> <WORD> C++ <NOT> cobol", stp.parseFreeText("BOOL", "", first));
        // In this BOOL case the buffer stays empty, unlike the AND and OR cases above.
        assertEquals("", first.toString());
        // Through the helper, with no cooking flag set, the signs &&, || and ! also become
        // operators and the leading "and" is dropped. The nonblank tag follows the whole
        // expression, which is wrapped in parentheses.
        assertEquals("(java  <AND>  perl  <OR>  <WORD> C#  <NOT> basic) <in> title",
                parse("BOOL", "<in> title", "and java && perl || c# !basic", first));
    }

    @Test
    void scoreWeightingWrapsEachTokenUnlessATokenTagIsGiven() {
        SearchTextParser stp = new SearchTextParser("cobol");
        stp.setAdvancedQueryCooking(true);
        stp.setTitleWeight(".9");
        stp.setSkillsWeight(".8");
        stp.setFullTextWeight(".7");
        // With an empty tag and the three weights set, each token becomes a <SUM> of three parts:
        // .9 on the title field, .8 on the skill or description field, and .7 on the full text.
        assertEquals("<SUM>(([.9](cobol <in> dsJobTitle)) ,([.8]((cobol <in> dsSkill) <or> (cobol <in> dsDescription)))"
                + " ,([.7](cobol)))", stp.parseFreeText("OR", "", new StringBuffer()));

        stp = new SearchTextParser("java cobol");
        stp.setAdvancedQueryCooking(true);
        // A fresh parser with no weights set, given a padded tag, puts that tag after each token
        // or synonym group with single spaces.
        assertEquals("(java <OR> j2ee <OR> ejb) <in> dsSkill <AND> cobol <in> dsSkill",
                stp.parseFreeText("AND", " <in> dsSkill ", new StringBuffer()));
    }

    @Test
    void freeTextTokensDropOperatorsEvenInsideQuotes() {
        StringBuffer first = new StringBuffer("old");
        ArrayList tokens = new SearchTextParser("  j2ee and \"salt and pepper\" , xxx or 'yyy zzz' not  ")
                .parseFreeText(first);
        // In the list form, and/or/not are dropped even inside quotes, so "salt and pepper"
        // becomes "salt pepper". Commas and runs of spaces only separate tokens.
        assertEquals(Arrays.asList("j2ee", "\"salt pepper\"", "xxx", "\"yyy zzz\""), tokens);
        assertEquals("j2ee", first.toString());
        // Letters outside ASCII survive in bare tokens, in quoted phrases and in the joined AND
        // text.
        assertEquals(Arrays.asList("café", "\"crème brûlée\""), new SearchTextParser("café \"crème brûlée\"").parseFreeText(first));
        assertEquals("café <AND> \"crème brûlée\"", parse("AND", "", "café \"crème brûlée\"", first));
    }

    @Test
    void leaveAndKeepsAndInsideQuotesOnly() {
        StringBuffer first = new StringBuffer();
        assertEquals(Arrays.asList("\"a and b\"", "c", "\"d and e\""),
                new SearchTextParser("\"a and b\" and c and \"d and e\"").parseFreeTextLeaveAnd(first));
        // Here the buffer keeps the quotes of the first token, unlike the unquoted buffer value in
        // the AND test.
        assertEquals("\"a and b\"", first.toString());
        assertEquals(Arrays.asList("java", "\"salt and pepper\"", "perl"),
                new SearchTextParser("java and \"salt and pepper\" and perl").parseFreeTextLeaveAnd(first));
        // A null buffer is accepted, and "and" and "or" outside quotes are dropped at either end.
        assertEquals(Arrays.asList("x", "y"), new SearchTextParser("and x or y and").parseFreeTextLeaveAnd(null));
        // A phrase left unclosed loses its inner "and" and is closed, whether or not a token comes
        // before it.
        assertEquals(Arrays.asList("java", "\"salt pepper\""),
                new SearchTextParser("java and \"salt and pepper").parseFreeTextLeaveAnd(null));
        assertEquals(Arrays.asList("\"salt pepper\""), new SearchTextParser("\"salt and pepper").parseFreeTextLeaveAnd(null));
    }

    @Test
    void areaCodesAreSortedIntoGoodAndBad() {
        List good = new ArrayList(), bad = new ArrayList();
        // In the friendly mode, 99 is listed as bad yet still joins the query as 099, after the
        // good codes. Four digits (1000) and letters (abc) are only listed as bad.
        assertEquals("212 <in> ac <OR> 415 <in> ac <OR> 646 <in> ac <OR> 099 <in> ac",
                new SearchTextParser("212, 415;99 1000 abc 646").parseAreaCodes(" <in> ac", true,
                        (ArrayList) good, (ArrayList) bad, null));
        assertEquals(Arrays.asList("212", "415", "646"), good);
        assertEquals(Arrays.asList("99", "1000", "abc"), bad);

        // outside the friendly confines only the known set counts, not the range
        assertEquals("212 <OR> 99 <OR> 099", new SearchTextParser("212 415 99").parseAreaCodes("", false,
                (ArrayList) good, (ArrayList) bad, new HashSet(Arrays.asList("212", "99"))));
        // The bad list now holds only 415, so each call refills the lists rather than appending to
        // them. With a known set, 99 counts as good because it is in the set.
        assertEquals(Arrays.asList("415"), bad);

        // When no code is good the query is the empty string, and both tokens land in the bad
        // list.
        assertEquals("", new SearchTextParser("x 12").parseAreaCodes("", true, (ArrayList) good, (ArrayList) bad, null));
        assertEquals(Arrays.asList("x", "12"), bad);
    }
}
