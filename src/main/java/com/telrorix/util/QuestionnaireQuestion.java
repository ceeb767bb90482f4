/*
 * Models one questionnaire question: its type, text and display position, a list of answer labels
 * with a parallel list of score strings, and per-response state (submitted answer values, checked
 * answers and an error message). calculateScore turns the submitted answerValues into points by
 * indexing into scores, based on the question type and the one-or-all choice option.
 * calculateMaxScore works out the best possible result from scores alone. compactAnswersAndScores
 * drops blank entries, and clone returns a copy with its own answer and score lists.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class QuestionnaireQuestion implements Serializable, Cloneable {

    /**
     * Shared by all instances; the initializer runs once at class load and logs one info line on
     * the logger named "library".
     */
    private static org.apache.log4j.Logger logger = initializeLogger();

    private static Logger initializeLogger()
    {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger( "library" );
        logger.info("logger initialized!");
        return logger;
    }

    private int questionnaireID;
    private int type;
    private String text;
    private int displayPosition;
    /**
     * Parallel to scores: the score string at index i belongs to the answer at index i.
     */
    private List<String> answers = new ArrayList<String>();
    /**
     * Kept as strings and parsed with Integer.parseInt during scoring, so a non-blank entry that
     * is not an integer makes the scoring methods throw NumberFormatException.
     */
    private List<String> scores = new ArrayList<String>();
    /**
     * Defaults to CHOICE_ANSWER_OPTION_ONE_VALUE, so a choice question scores a single answer
     * unless it is set to CHOICE_ANSWER_OPTION_ALL_VALUE.
     */
    private int choiceAnswerOption = 0;
    /**
     * Holds the submitted response; it stays null until set, and calculateScore returns 0 while it
     * is null.
     */
    private ArrayList<String> answerValues;
    private StringBuffer errorMessage;
    private ArrayList<String> answersChecked;

    public static final int CHOICE_ANSWER_OPTION_ONE_VALUE = 0;
    public static final int CHOICE_ANSWER_OPTION_ALL_VALUE = 1;

    public QuestionnaireQuestion(int questionnaireID) {
        this.questionnaireID = questionnaireID;
    }

    protected QuestionnaireQuestion() {
    }

    /**
     * Keeps the given lists by reference, so later changes the caller makes to them show through;
     * choiceAnswerOption keeps its default.
     */
    public QuestionnaireQuestion(int questionnaireID, int type, String text,
                                List <String> answers, List <String> scores, int displayPosition) {
        this.questionnaireID = questionnaireID;
        this.type = type;
        this.text = text;
        this.answers = answers;
        this.scores = scores;
        this.displayPosition = displayPosition;
    }

    /**
     * Unlike the public constructor, this one takes displayPosition before the lists and also sets
     * the choice option.
     */
    protected QuestionnaireQuestion(int questionnaireID, int type, String text, int displayPosition,
                                List <String> answers, List <String> scores, int choiceAnswerOption) {
        this.questionnaireID = questionnaireID;
        this.type = type;
        this.text = text;
        this.displayPosition = displayPosition;
        this.answers = answers;
        this.scores = scores;
        this.choiceAnswerOption = choiceAnswerOption;
    }

    public int getQuestionnaireID() {
        return questionnaireID;
    }

    public void setQuestionnaireID(int questionnaireID) {
        this.questionnaireID = questionnaireID;
    }

    public int getType() {
        return type;
    }

    public int getTypeYesNo() {
        return DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_YES_NO;
    }

    public int getTypeChoice() {
        return DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_CHOICE;
    }

    public int getTypeFreeForm() {
        return DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_FREE_FORM;
    }


    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(int displayPosition) {
        this.displayPosition = displayPosition;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public List<String> getScores() {
        return scores;
    }

    public void setScores(List<String> scores) {
        this.scores = scores;
    }

    public int getChoiceAnswerOption() {
        return choiceAnswerOption;
    }

    /**
     * Returns the text CHECKED only when this question scores one answer; the getter below makes
     * the same test against the all-answers option.
     */
    public String getChoiceAnswerOptionOneCheckedValue() {
        if (choiceAnswerOption == CHOICE_ANSWER_OPTION_ONE_VALUE)
            return "CHECKED";
        else
            return "";
    }

    public String getChoiceAnswerOptionAllCheckedValue() {
        if (choiceAnswerOption == CHOICE_ANSWER_OPTION_ALL_VALUE)
            return "CHECKED";
        else
            return "";
    }

    public int getChoiceAnswerOptionOneValue() {
        return CHOICE_ANSWER_OPTION_ONE_VALUE;
    }

    public int getChoiceAnswerOptionAllValue() {
        return CHOICE_ANSWER_OPTION_ALL_VALUE;
    }

    public void setChoiceAnswerOption(int choiceAnswerOption) {
        this.choiceAnswerOption = choiceAnswerOption;
    }

    public ArrayList<String> getAnswerValues() {
        return answerValues;
    }

    public void setAnswerValues(ArrayList<String> answerValues) {
        this.answerValues = answerValues;
    }

    public StringBuffer getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(StringBuffer errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ArrayList<String> getAnswersChecked() {
        return answersChecked;
    }

    public void setAnswersChecked(ArrayList<String> answersChecked) {
        this.answersChecked = answersChecked;
    }

    /**
     * Replaces answers and scores with new lists that keep only the non-null, non-empty entries,
     * in their original order; both lists must be non-null. Each list is filtered on its own, so
     * answers ["A","","C"] and scores ["1","","3"] become ["A","C"] and ["1","3"], and the indexes
     * match only when the blanks sit at the same positions.
     */
    protected void compactAnswersAndScores()
    {
        List<String> compactedAnswers = new ArrayList<String>();
        List<String> compactedScores = new ArrayList<String>();

        for (String answer : answers) {
            // remove empties
            if (answer != null && answer.length() > 0) {
                compactedAnswers.add(answer);
            }
        }
        answers = compactedAnswers;

        for (String score : scores) {
            // remove empties
            if (score != null && score.length() > 0) {
                compactedScores.add(score);
            }
        }
        scores = compactedScores;
    }

    /**
     * Returns 0 when answerValues is null or when the type is neither yes/no nor choice.
     */
    public int calculateScore() {
        int score = 0;

        if (answerValues != null) {
            // Yes/no reads only the first answer value: exactly "yes" scores scores[0], any other
            // non-null value scores scores[1], and null leaves 0. For example, "no" with scores
            // ["5","0"] gives 0. An empty answerValues list throws IndexOutOfBoundsException.
            if (type == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_YES_NO) {
                // yes/no
                String answerValue = answerValues.get(0);
                if (answerValue != null) {
                    if (answerValue.equals("yes")) {
                        score = Integer.parseInt(scores.get(0));
                    } else {
                        score = Integer.parseInt(scores.get(1));
                    }
                }
            } else if (type == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_CHOICE) {
                // choice
                if (choiceAnswerOption == CHOICE_ANSWER_OPTION_ONE_VALUE) {
                    // With one answer allowed, the first value is an answer position in text form,
                    // used as an index into scores; "2" with scores ["0","5","10"] gives 10.
                    int answerPosition = Integer.parseInt(answerValues.get(0));
                    score = Integer.parseInt(scores.get(answerPosition));
                } else {
                    // choice, more than one answer valid
                    for (int i = 0; i < answerValues.size(); i++) {
                        // get answer and add score for answer if true
                        String answerValue = answerValues.get(i);
                        // With all answers allowed, each non-empty value at index i adds
                        // scores[i]; values ["x","","x"] with scores ["1","2","3"] give 1 + 3 = 4.
                        if (answerValue != null && answerValue.length() > 0) {
                            score += Integer.parseInt(scores.get(i));
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * Ignores answerValues; returns 0 when scores is null or the type is neither yes/no nor
     * choice.
     */
    public int calculateMaxScore() {
        int score = 0;

        if (scores != null) {
            // Yes/no needs at least two scores and takes the larger of the first two; on a tie it
            // takes the second, which has the same value.
            if (type == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_YES_NO) {
                // pick the higher of the two scores, yes or no
                if (Integer.parseInt(scores.get(0)) > Integer.parseInt(scores.get(1))) {
                    score = Integer.parseInt(scores.get(0));
                } else {
                    score = Integer.parseInt(scores.get(1));
                }

            } else if (type == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_CHOICE) {
                // choice
                if (choiceAnswerOption == CHOICE_ANSWER_OPTION_ONE_VALUE) {
                    // need to scan through the list and pick the highest score
                    score = 0;
                    // The running maximum starts at 0, so if every score is negative the result is
                    // 0; blank entries are skipped.
                    for (String currentScore : scores) {
                        if (currentScore != null && currentScore.length() > 0) {
                            int currentScoreInt = Integer.parseInt(currentScore);
                            if (currentScoreInt > score)
                                score = currentScoreInt;
                        }
                    }
                } else {
                    // choice, more than one answer valid
                    // add all scores
                    for (String currentScore : scores) {
                        // skip empty scores
                        if (currentScore != null && currentScore.length() > 0) {
                            // Every answer may count, so the maximum is the sum of all non-blank
                            // scores; ["1","","3"] gives 4.
                            score += Integer.parseInt(currentScore);
                        }
                    }
                }
            }
        }
        return score;
    }

   protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so answerValues, errorMessage and answersChecked
        // stay shared with the original; only answers and scores are replaced below, and both must
        // be non-null.
        QuestionnaireQuestion newQuestion = (QuestionnaireQuestion)super.clone();
        newQuestion.setAnswers(new ArrayList<String>());
        newQuestion.setScores(new ArrayList<String>());
        // copy the lists so the clone does not share them with this question
        List<String> newAnswers = new ArrayList<String>();
        for (String answer : answers) {
            newAnswers.add(answer);
        }
        newQuestion.setAnswers(newAnswers);

        List<String> newScores = new ArrayList<String>();
        for (String score : scores) {
            newScores.add(score);
        }
        newQuestion.setScores(newScores);

        return newQuestion;
    }

    /**
     * Lists print through their own toString, and null fields print as null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n\nQuestion: ");
        buffer.append(displayPosition);
        buffer.append("\n");

        buffer.append("\nType: ");
        buffer.append(type);
    buffer.append("\nText: ");
    buffer.append(text);
    buffer.append("\nDisplay Position: ");
    buffer.append(displayPosition);
    buffer.append("\nAnswers: ");
    buffer.append(answers);
    buffer.append("\nDisplay Scores: ");
    buffer.append(scores);
    buffer.append("\nChoice Answer Option: ");
    buffer.append(choiceAnswerOption);
    buffer.append("\nAnswer Values: ");
    buffer.append(answerValues);
    buffer.append("\nError Message: ");
    buffer.append(errorMessage);
    buffer.append("\nAnswers Checked: ");
    buffer.append(answersChecked);

        return buffer.toString();
    }



} // end of class definition
