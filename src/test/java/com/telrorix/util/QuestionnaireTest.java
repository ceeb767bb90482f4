/*
 * Tests for Questionnaire and Questionnaires against a database opened once for the class.
 * screening builds a four-question questionnaire covering each question type and score rule, and
 * several tests build on it. Other tests store questionnaires through the Questionnaires
 * collection, then reload them by id, by owner, by sharing within a primary group, or by a list of
 * groups. Each test uses its own user ids, so rows written by one test do not show up in another
 * test's loader results.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Questionnaires on QUESTIONNAIRE (questions as XML in the CLOB), their loaders, and scoring. */
class QuestionnaireTest {
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        conn = TestDb.open("questionnaire");
    }

    static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    /** yes/no (5/0), one choice (1/3/5), all choices (2+3+4), free form: 19 at most */
    static Questionnaire screening(int user, String title, boolean shared) {
        Questionnaire q = new Questionnaire(user, title, shared, "For developers");
        q.addQuestion(1, "Will you relocate?", list(), list("5", "0"));
        q.addQuestion(2, "Years of Java", list("0-2", "3-5", "6+"), list("1", "3", "5"));
        q.addQuestion(2, "Which do you know?", list("Spring", "JPA", "JMS"), list("2", "3", "4"));
        // The all-choices option is set after adding the question, and it reads back as 1 once
        // stored.
        q.getQuestions().get(2).setChoiceAnswerOption(QuestionnaireQuestion.CHOICE_ANSWER_OPTION_ALL_VALUE);
        q.addQuestion(3, "Anything else?", list(), list());
        return q;
    }

    /**
     * Joins titles with commas in the loader's own order, so the assertions also check sort order.
     */
    static String titles(Questionnaires qs) {
        StringBuilder b = new StringBuilder();
        for (Questionnaire q : qs.getQuestionnaires())
            b.append(b.length() > 0 ? "," : "").append(q.getTitle());
        return b.toString();
    }

    @Test
    void questionnaireIsStoredWithItsQuestionsAndReadBack() throws Exception {
        Questionnaire q = screening(21, "Java skills", true);
        // Adding through the collection stores the questionnaire and writes its new id back onto
        // the same object.
        new Questionnaires(conn, 21).addQuestionnaire(conn, q);
        int id = q.getQuestionnaireID();
        assertTrue(id > 0);
        // The questions are stored as XML text in QUESTIONS_XML. The expected fragment shows type,
        // text, display position, and each answer as its own element in order.
        ResultSet r = conn.createStatement().executeQuery("select QUESTIONS_XML from QUESTIONNAIRE where QUESTIONNAIRE_ID = " + id);
        assertTrue(r.next());
        assertTrue(r.getString(1).contains("<question><type>2</type><text>Years of Java</text><displayPosition>2"
            + "</displayPosition><answers><answer>0-2</answer><answer>3-5</answer><answer>6+</answer></answers>"));

        // Both loaders must agree on every field and on the parsed questions, including their
        // scores.
        for (Questionnaire read : new Questionnaire[] {new Questionnaire(conn, id), Questionnaire.getQuestionnaireForUse(conn, id)}) {
            assertEquals(Arrays.asList(id, 21, "Java skills", true, "For developers"), Arrays.asList(
                read.getQuestionnaireID(), read.getUserID(), read.getTitle(), read.isShared(), read.getDescription()));
            assertEquals(4, read.getQuestions().size());
            QuestionnaireQuestion years = read.getQuestions().get(1);
            assertEquals(Arrays.asList(2, "Years of Java", 2, list("0-2", "3-5", "6+"), list("1", "3", "5")), Arrays.asList(
                years.getType(), years.getText(), years.getDisplayPosition(), years.getAnswers(), years.getScores()));
            assertEquals(1, read.getQuestions().get(2).getChoiceAnswerOption());
            assertEquals(19, read.calculateMaxScore());
        }
        // Only getQuestionnaireForUse is checked for a create date.
        assertNotNull(Questionnaire.getQuestionnaireForUse(conn, id).getCreateDate());
        // For an unknown id the two loaders differ: the static one returns null, while the
        // constructor gives an empty object whose title is null.
        assertNull(Questionnaire.getQuestionnaireForUse(conn, 99999));
        assertNull(new Questionnaire(conn, 99999).getTitle());
    }

    @Test
    void ownSharedAndGroupLoaders() throws Exception {
        // Users 31 and 32 share primary group 401, and user 33 is in 402.
        for (int[] u : new int[][] {{31, 401}, {32, 401}, {33, 402}})
            conn.createStatement().executeUpdate("insert into PST_USER (PST_USER_ID, PST_USER_PRI_GRP) values ("
                + u[0] + ", " + u[1] + ")");
        for (int g : new int[] {401, 402})
            conn.createStatement().executeUpdate("insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME) values (" + g + ", 'g" + g + "')");
        Questionnaires own = new Questionnaires(conn, 31);
        own.addQuestionnaire(conn, 31, "beta shared", true, "b");
        own.addQuestionnaire(conn, 31, "Alpha private", false, "a");
        new Questionnaires(conn, 32).addQuestionnaire(conn, 32, "Gamma", false, "g");
        new Questionnaires(conn, 33).addQuestionnaire(conn, 33, "Delta shared", true, "d");

        // Own questionnaires are sorted by title without regard to case, so "Alpha" comes before
        // "beta".
        assertEquals("Alpha private,beta shared", titles(new Questionnaires(conn, 31)));
        assertEquals("Alpha private,beta shared", titles(new Questionnaires(conn, 31, false)));
        // Alpha private is not included: it belongs to another user and is not shared.
        Questionnaires shared = new Questionnaires(conn, 32, true); // own, plus those shared in group 401
        assertEquals("beta shared,Gamma", titles(shared));
        // The title lookup ignores case and surrounding spaces.
        assertEquals(31, shared.getQuestionnaire(" BETA SHARED").getUserID());
        assertEquals(32, shared.getQuestionnaire("gamma").getUserID());
        // A user with no PST_USER row gets an empty list rather than an error.
        assertEquals("", titles(new Questionnaires(conn, 99, true)));

        Questionnaires groups = new Questionnaires(conn, list("402", "401"));
        // The group loader also returns private questionnaires from every listed group.
        assertEquals("Alpha private,beta shared,Gamma,Delta shared", titles(groups));
        Questionnaire delta = groups.getQuestionnaire("Delta shared");
        // The group id comes from the owner's primary group.
        assertEquals(Arrays.asList(33, 402), Arrays.asList(delta.getUserID(), delta.getGrpID()));
    }

    @Test
    void listCopyUpdateAndDelete() {
        Questionnaires qs = new Questionnaires(conn, 41);
        Questionnaire orig = screening(41, "Screening", true);
        qs.addQuestionnaire(conn, orig);
        int o = orig.getQuestionnaireID();
        // The copy gets a new id and a stored title prefixed with "Copy of". The original object
        // keeps its own title.
        Questionnaire copy = qs.copyQuestionnaire(conn, o);
        int c = copy.getQuestionnaireID();
        assertNotEquals(o, c);
        assertEquals("Screening", orig.getTitle());
        Questionnaire stored = new Questionnaire(conn, c);
        assertEquals("Copy of Screening", stored.getTitle());
        assertEquals(4, stored.getQuestions().size());
        // Each questionnaire becomes an option element whose value is its id, labelled with title
        // and id, followed by two spaces and "shared" for shared ones, with one line per entry.
        assertEquals("<option value=\"" + o + "\">Screening (" + o + ")  shared</option>\n<option value=\"" + c
            + "\">Copy of Screening (" + c + ")  shared</option>\n", qs.listQuestionnaires().getHTML());
        // The copy is kept in the collection as the same object that copyQuestionnaire returned.
        assertSame(copy, qs.getQuestionnaire(c));
        assertNull(qs.getQuestionnaire("Nothing"));

        copy.setTitle("Screening v2");
        copy.setShared(false);
        // Removing question 0 renumbers the rest, so "Years of Java" moves to display position 1
        // once stored.
        copy.deleteQuestionByNumber(0);
        qs.updateQuestionnaire(conn, copy);
        Questionnaire updated = new Questionnaire(conn, c);
        assertEquals("Screening v2", updated.getTitle());
        assertFalse(updated.isShared());
        assertEquals(3, updated.getQuestions().size());
        assertEquals(1, updated.getQuestions().get(0).getDisplayPosition());
        assertEquals("Years of Java", updated.getQuestions().get(0).getText());

        // Deleting removes the questionnaire both from the collection and from the table.
        qs.deleteQuestionnaire(conn, o);
        assertNull(qs.getQuestionnaire(o));
        assertNull(new Questionnaire(conn, o).getTitle());
        assertEquals("Screening v2", titles(new Questionnaires(conn, 41)));
    }

    @Test
    void questionsAreRenumbered() {
        Questionnaire q = screening(51, "Renumber", false);
        // Index 1 ("Years of Java") is removed, leaving three questions.
        q.deleteQuestionByNumber(1);
        // The new question asks for display position 99, but positions are rewritten to run 1 to 4
        // with no gaps.
        q.addQuestion(new QuestionnaireQuestion(0, 1, "Citizen?", list(), list("1", "0"), 99));
        List<Integer> positions = new ArrayList<>();
        for (QuestionnaireQuestion question : q.getQuestions())
            positions.add(question.getDisplayPosition());
        assertEquals(Arrays.asList(1, 2, 3, 4), positions);
        assertEquals("Which do you know?", q.getQuestions().get(1).getText());
    }

    @Test
    void scoresAndAnswersXml() {
        Questionnaire q = screening(61, "Score", false);
        List<QuestionnaireQuestion> qs = q.getQuestions();
        assertEquals(0, q.calculateScore()); // nothing answered
        // A yes/no answer of "yes" scores the first score (5), and "no" scores the second (0).
        qs.get(0).setAnswerValues(list("yes"));
        // A one-choice answer is a choice index: "2" selects "6+" and its score of 5, and "0"
        // selects "0-2" with its score of 1.
        qs.get(1).setAnswerValues(list("2"));
        // For all-choices questions, "on" marks a checked box and empty marks an unchecked one:
        // "on","","on" gives 2 + 4 = 6, and "","on","" gives 3.
        qs.get(2).setAnswerValues(list("on", "", "on"));
        // Free-form answers carry no score, so the totals are 16 and then 4.
        qs.get(3).setAnswerValues(list("I like Java"));
        assertEquals(5 + 5 + 6, q.calculateScore());
        qs.get(0).setAnswerValues(list("no"));
        qs.get(1).setAnswerValues(list("0"));
        qs.get(2).setAnswerValues(list("", "on", ""));
        assertEquals(0 + 1 + 3, q.calculateScore());
        assertEquals(19, q.calculateMaxScore());
        // The answers XML records the chosen answer text, not the index. Scored types add a score
        // element, and free-form questions have none.
        assertTrue(q.formAnswersXML().contains("<questions>"
            + "<question><type>1</type><text>Will you relocate?</text><answers><answer>no</answer><score>0</score></answers></question>"
            + "<question><type>2</type><text>Years of Java</text><answers><answer>0-2</answer><score>1</score></answers></question>"
            + "<question><type>2</type><text>Which do you know?</text><answers><answer>JPA</answer><score>3</score></answers></question>"
            + "<question><type>3</type><text>Anything else?</text><answers><answer>I like Java</answer></answers></question>"
            + "</questions>"), q.formAnswersXML());
        qs.get(1).setAnswerValues(list("")); // one choice, none recorded
        // A one-choice question with an empty answer is written as an empty answers element.
        assertTrue(q.formAnswersXML().contains("<text>Years of Java</text><answers /></question>"), q.formAnswersXML());
    }
}
