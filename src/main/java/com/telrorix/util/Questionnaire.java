/*
 * Holds a questionnaire's details and its ordered list of questions, and moves them between memory
 * and a QUESTIONNAIRE table that keeps all the questions as one XML text column. Loading, through
 * the connection constructor or getQuestionnaireForUse, reads a row and turns the XML into
 * QuestionnaireQuestion objects with parseQuestions. insert and update go the other way: they
 * rebuild questionsXML from the list with formQuestionsXML just before writing, so edits to the
 * list reach the database only through those calls. addQuestion and deleteQuestionByNumber keep
 * display positions numbered from 1 in list order. formAnswersXML and parseApplicationQuestionsXML
 * handle a second XML shape that holds only the recorded answers and their scores.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Questionnaire
    implements Serializable, Cloneable
{
	private static Logger logger = initializeLogger();

	/**
	 * Runs once when the class loads and logs a line under the "library" logger, so the info
	 * message shows when the class was first used.
	 */
	private static Logger initializeLogger() 
	{
      Logger logger = Logger.getLogger("library"); 
      logger.info("logger initialized!"); 
	  return logger;
	  
	}
	
	/**
	 * Starts empty, so the add and score methods work on a new object before anything is loaded.
	 * The loading constructors replace it with parsed questions. questionsXML can lag behind this
	 * list until insert or update rebuilds it.
	 */
	ArrayList<QuestionnaireQuestion> questions = new ArrayList<QuestionnaireQuestion>();
    private int questionnaireID;
    private int userID;
    private String title;
    private String questionsXML;
    private boolean shared;
    private String description;
    private Date createDate;
    private Date modifiedDate;
    private int grpID;
    
    /**
     * Sets only the owner. questionnaireID stays 0 until insert takes a value from the sequence.
     */
    public Questionnaire(int userID)
    {
    	this.userID = userID;
    }

    public Questionnaire(int userID, String title, boolean shared, String description)
    {
    	this.userID = userID;
    	this.title = title;
    	this.shared = shared;
    	this.description = description;
    }

    /**
     * Loads one row by ID. Any exception is logged, not thrown. If no row matches, questionnaireID
     * stays 0 and the question list stays empty. Create and modified dates are not selected here,
     * so they stay null.
     */
    public Questionnaire(Connection providerConn, int questionnaireID)
    {
    	PreparedStatement stmt = null;
		ResultSet rset = null;
	    
		try{
  		    String sql = "select pst_user_id, title, questions_xml, shared_with_group, " +
   		                 "description  " +
                         "from questionnaire where questionnaire_id = ? ";  
			stmt = providerConn.prepareStatement(sql);
			stmt.setInt(1,questionnaireID);
  		    rset = stmt.executeQuery();
            if (rset.next()) {
  		    	// The ID is set before parseQuestions runs, because parseQuestions passes
  		    	// this.questionnaireID to each question it builds.
  		    	this.questionnaireID = questionnaireID;
    		    userID = rset.getInt(1);
                title = rset.getString(2); 
                // Column 4 counts as shared only when it holds 1. Any other value, including 0,
                // reads as not shared.
                shared = (rset.getInt(4) == 1);
                description = rset.getString(5); 
                questionsXML = rset.getString(3);
                questions = parseQuestions(questionsXML);
    	    }
            // Closing here and again in finally is harmless, because closing a JDBC object that is
            // already closed has no effect.
            rset.close(); stmt.close();
		} catch (Exception x) {logger.error(x, x);
		} finally {
		    try{
				if (rset != null) rset.close();
			    if (stmt != null) stmt.close();
		    } catch (Exception x) {} // throw away silently
		}	//end try, catch, finally
    }
    
    
    /**
     * Builds from values already read. questionnaireID is assigned before parseQuestions so that
     * each question carries it. grpID is left at 0.
     */
    protected Questionnaire(int questionnaireID, int userID, String title, String questionsXML, boolean shared, String description, Date createDate, Date modifiedDate)
    {
    	this.questionnaireID = questionnaireID;
    	this.userID = userID;
    	this.title = title;
    	this.questionsXML = questionsXML;
    	this.shared = shared;
    	this.description = description;
    	this.createDate = createDate;
    	this.modifiedDate = modifiedDate;
    	questions = parseQuestions(questionsXML);
    }

    /**
     * The same as the constructor above, but it also records the group ID.
     */
    protected Questionnaire(int questionnaireID, int userID, String title, String questionsXML, boolean shared, String description, Date createDate, Date modifiedDate, int groupID)
    {
    	this.questionnaireID = questionnaireID;
    	this.userID = userID;
    	this.title = title;
    	this.questionsXML = questionsXML;
    	this.shared = shared;
    	this.description = description;
    	this.createDate = createDate;
    	this.modifiedDate = modifiedDate;
    	this.grpID = groupID;
    	questions = parseQuestions(questionsXML);
    }
    
    public int getGrpID() {
		return grpID;
	}

	public void setGrpID(int grpID) {
		this.grpID = grpID;
	}

	public int getQuestionnaireID()
    {
    	return questionnaireID;
    }

    public int getUserID()
    {
    	return userID;
    }

    public void setUserID( int id)
    {
    	this.userID = id;
    }

    public String getTitle()
    {
    	return title;
    }

    public String getQuestionsXML()
    {
    	return questionsXML;
    }

    public void setQuestionsXML(String questionsXML)
    {
    	this.questionsXML = questionsXML;
    }

    public void setTitle(String title)
    {
    	this.title = title;
    }

    public boolean isShared()
    {
    	return shared;
    }

    /**
     * Writes the flag as 1 or 0 into SHARED_WITH_GROUP, matching the == 1 test used when reading.
     */
    private int getSharedIntValue()
    {
    	if (shared)
    		return 1;
		else
			return 0;
    }

    public void setShared(boolean shared)
    {
    	this.shared = shared;
    }

    public String getDescription()
    {
    	return description;
    }

    public void setDescription(String description)
    {
    	this.description = description;
    }

    public Date getCreateDate()
    {
    	return createDate;
    }

    public Date getModifiedDate()
    {
    	return modifiedDate;
    }

    /**
     * Returns the field itself. Callers that change the list change what the next insert or update
     * will write.
     */
    public ArrayList<QuestionnaireQuestion> getQuestions()
    {
    	return questions;
    }
    /**
     * Used by clone to give the copy its own list, apart from the original's.
     */
    private void setQuestions(ArrayList<QuestionnaireQuestion> questions)
    {
    	this.questions = questions;
    }

    /**
     * Returns null when no row matches or when any step fails; failures are logged. QUESTIONS_XML
     * is read as a CLOB and turned into text by DiceUtilToolBox.readClob before the constructor
     * parses it.
     */
    public static Questionnaire getQuestionnaireForUse(Connection providerConn, int questionnaireID) {
    	Questionnaire questionnaire = null;
	 	PreparedStatement stmt = null;
	 	try {
	 		String sql = "select PST_USER_ID, TITLE, QUESTIONS_XML, SHARED_WITH_GROUP, "
	 	               + "DESCRIPTION, CREATE_DATE, MODIFIED_DATE from QUESTIONNAIRE "
	 		           + "where QUESTIONNAIRE_ID = '" + questionnaireID + "'";
		    stmt = providerConn.prepareStatement(sql);
		    ResultSet rset = stmt.executeQuery();
		    if (rset.next()) {
		    	questionnaire = new Questionnaire(
		        	questionnaireID,
		        	rset.getInt(1),
		        	rset.getString(2),
		        	DiceUtilToolBox.readClob(rset.getClob(3)),
		        	rset.getInt(4) == 1,
		        	rset.getString(5),
		        	rset.getDate(6),
		        	rset.getDate(7)
		        );
			}
	 	} catch (Exception x) {  
	 		logger.error(x,x); 
	 			logger.error("Questionnaires: getQuestionnaireForUse problem: " + x.toString());
		} finally {
			try {stmt.close();} catch (Exception x) {logger.error(x,x); logger.error("Questionnaires: getQuestionnaireForUse problem (stmt.close): " + x.toString());}
		}
	 	return questionnaire;
    }

    
    /**
     * Runs in two steps: it takes the next sequence value as the new ID, then inserts the row. The
     * ID stays on this object even if the insert then fails. Returns false on any exception and
     * true otherwise.
     */
    protected boolean insert(Connection providerConn)
    {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			
			// get next sequence ID
			sql = "select QUESTIONNAIRE_ID_SEQ.NEXTVAL from DUAL";
			stmt = providerConn.prepareStatement(sql);
			ResultSet rset = stmt.executeQuery();
			// If the sequence query returns no row, questionnaireID keeps whatever value it had
			// before.
			if (rset.next())
				questionnaireID = rset.getInt(1);
			// Setting stmt to null after closing it means that, if the next prepareStatement
			// throws, finally does not try to close the old statement again.
			rset.close(); stmt.close(); stmt = null;
			
			sql = "insert into QUESTIONNAIRE ("
				+ "QUESTIONNAIRE_ID, PST_USER_ID, TITLE, QUESTIONS_XML, SHARED_WITH_GROUP, DESCRIPTION, CREATE_DATE, MODIFIED_DATE) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?)";
			logger.debug("insert SQL: " + sql);
			logger.debug("insert questionnaireID: " + questionnaireID);	
			
			// Both CREATE_DATE and MODIFIED_DATE get this same current time on insert.
			java.sql.Date sDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		    // Rebuilding the XML here also compacts each question's answers and scores, because
		    // formQuestionsXML does that. Keeping the result in questionsXML makes the field match
		    // what is stored.
		    questionsXML = formQuestionsXML(questions);
		    StringReader questionsReader = new StringReader(questionsXML);
			stmt = providerConn.prepareStatement(sql);
			stmt.setInt(1, questionnaireID);
			stmt.setInt(2, userID);
			stmt.setString(3, title);
			// The length passed is String.length(), the character count, which matches what the
			// StringReader will supply.
			stmt.setCharacterStream(4, questionsReader, questionsXML.length());
			stmt.setInt(5, getSharedIntValue());
			stmt.setString(6, description);
			stmt.setDate(7, sDate);
			stmt.setDate(8, sDate);
			stmt.executeUpdate();
			stmt.close(); questionsReader.close();
		} catch (Exception x) {logger.error(x,x); 
			logger.error("questionnaireID: " + questionnaireID + " userID: " + userID + " title: " + title); 
			return false;
		} finally {
			try {if (stmt != null) stmt.close();} catch (Exception x) {} // throw away silently
		}	//end try, catch, finally
		return true;
    }
    
    /**
     * Rewrites every column except CREATE_DATE for the row keyed by questionnaireID, so the ID
     * must already come from a load or an insert. If no row matches, zero rows change and the
     * method still returns true.
     */
    protected boolean update(Connection providerConn)
    {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			
			// update questionnaire
			sql = "update QUESTIONNAIRE set "
				+ "PST_USER_ID=?, TITLE=?, QUESTIONS_XML=?, SHARED_WITH_GROUP=?, "
				+ "DESCRIPTION=?, MODIFIED_DATE=? where QUESTIONNAIRE_ID = ?";
			logger.debug("update SQL: " + sql);
			logger.debug("update questionnaireID: " + questionnaireID);	
			
			java.sql.Date sDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		    questionsXML = formQuestionsXML(questions);
		    StringReader questionsReader = new StringReader(questionsXML);
			stmt = providerConn.prepareStatement(sql);
			stmt.setInt(1, userID);
			stmt.setString(2, title);
			stmt.setCharacterStream(3, questionsReader, questionsXML.length());
			stmt.setInt(4, getSharedIntValue());
			stmt.setString(5, description);
			stmt.setDate(6, sDate);
			stmt.setInt(7, questionnaireID);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception x) {logger.error(x,x); 
			logger.error("questionnaireID: " + questionnaireID + " userID: " + userID + " title: " + title); 
			return false;
		} finally {
			try {if (stmt != null) stmt.close();} catch (Exception x) {} // throw away silently
		}	//end try, catch, finally
		return true;
    }

    /**
     * On success it also empties the in-memory question list. The ID and the other fields are
     * kept.
     */
    protected boolean delete(Connection providerConn)
    {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = "delete from QUESTIONNAIRE where QUESTIONNAIRE_ID = ?";
			logger.debug("delete SQL: " + sql);
			logger.debug("delete questionnaireID: " + questionnaireID);	
			
			stmt = providerConn.prepareStatement(sql);
			stmt.setInt(1, questionnaireID);
			stmt.execute();
			stmt.close();
			questions = new ArrayList<QuestionnaireQuestion>();
		} catch (Exception x) {logger.error(x,x); 
			logger.error("questionnaireID: " + questionnaireID + " userID: " + userID + " title: " + title); 
			return false;
		} finally {
			try {if (stmt != null) stmt.close();} catch (Exception x) {} // throw away silently
		}	//end try, catch, finally
		return true;
    }

    /**
     * The new question takes position size() + 1. For example, with two questions already present
     * it gets 3. This uses the constructor that takes the position as its last argument, and the
     * question gets this object's current ID.
     */
    public void addQuestion(int questionType, String text, ArrayList<String> answers, ArrayList<String> scores)
    {
    	QuestionnaireQuestion question = new QuestionnaireQuestion(
			questionnaireID,
			questionType,
			text,
			answers,
			scores,
			questions.size() + 1
		);
    	questions.add(question);
    }
    
    /**
     * Overwrites any position the passed question already had with the next number at the end of
     * the list.
     */
    public void addQuestion(QuestionnaireQuestion question)
    {
    	question.setDisplayPosition(questions.size() + 1);
    	questions.add(question);
    }
    
    /**
     * questionNumber is a zero-based list index, not a display position. Removing index 1 from
     * questions at positions 1, 2 and 3 leaves two questions renumbered 1 and 2. An out-of-range
     * index makes ArrayList throw IndexOutOfBoundsException.
     */
    public void deleteQuestionByNumber(int questionNumber)
    {
    	questions.remove(questionNumber);
    	renumberQuestionDisplayPositions();
    }
    
    /**
     * Positions follow list order, starting at 1, so they have no gaps after a removal.
     */
    private void renumberQuestionDisplayPositions()
    {
    	int displayPosition = 1;
    	for (QuestionnaireQuestion question : questions) {
    		question.setDisplayPosition(displayPosition);
    		displayPosition++;
    	}
    }
    
    /**
     * Adds up each question's own score. An empty list gives 0.
     */
    public int calculateScore()
    {
    	int score = 0;
    	for (QuestionnaireQuestion question : questions) {
    		score += question.calculateScore();
    	}
    	return score;
    }
    
    /**
     * Adds up each question's maximum, the same way calculateScore adds up actual scores.
     */
    public int calculateMaxScore()
    {
    	int score = 0;
    	for (QuestionnaireQuestion question : questions) {
    		score += question.calculateMaxScore();
    	}
    	return score;
    }
    
    /**
     * Expects a root whose "question" children each hold type, text, displayPosition, answers,
     * scores and choiceAnswerOption, the shape that formQuestionsXML writes. Malformed XML, a
     * missing child or a non-numeric value is logged, and the questions parsed up to that point
     * are returned. A null string fails the same way and gives an empty list.
     */
    @SuppressWarnings("unchecked")
	private ArrayList<QuestionnaireQuestion> parseQuestions(String questionsXML)
    {
		ArrayList<QuestionnaireQuestion> questions = new ArrayList<QuestionnaireQuestion>();
		try {
		    // external entities are not resolved
		    SAXBuilder builder = new SAXBuilder(false);
		    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    Document doc = builder.build(new StringReader(questionsXML));
	        java.util.List<Element> questionElements = doc.getRootElement().getChildren("question");
	        for (Element questionElement : questionElements) {
	    		ArrayList<String> answers = new ArrayList<String>();
	    		ArrayList<String> scores = new ArrayList<String>();
	        	// Every child of answers is taken, whatever its name. The same holds for scores
	        	// below, so the two lists line up by order.
	        	for (Object object : questionElement.getChild("answers").getChildren()) {
	        		Element answerElement = (Element) object;
	        		answers.add(answerElement.getText());
	        	}
	        	for (Object object : questionElement.getChild("scores").getChildren()) {
	        		Element scoreElement = (Element) object;
	        		scores.add(scoreElement.getText());
	        	}
        		// The position and choiceAnswerOption come from the XML as stored and are not
        		// renumbered here.
        		QuestionnaireQuestion question = new QuestionnaireQuestion(
        				questionnaireID,
        				Integer.valueOf(questionElement.getChild("type").getText()).intValue(),
        				questionElement.getChild("text").getText(),
        				Integer.valueOf(questionElement.getChild("displayPosition").getText()).intValue(),
        				answers,
						scores,
						Integer.valueOf(questionElement.getChild("choiceAnswerOption").getText()).intValue()
        		);
        		questions.add(question);
	        }
		} catch (Exception x) {			
			logger.error(x,x);
		} //catch
		
	    return questions;
	}

    /**
     * Writes exactly the elements parseQuestions reads, under the same names and in the same
     * order. Before writing, each question is compacted, so this changes the questions in place as
     * well as returning text.
     */
    private String formQuestionsXML(ArrayList<QuestionnaireQuestion> questions)
    {
    	Document doc = new Document();
    	Element root = new Element("questions");
    	doc.setRootElement(root);
    	for (QuestionnaireQuestion question : questions) {
    		question.compactAnswersAndScores();
    		Element questionElement = new Element("question");
    		Element typeElement = new Element("type");
    		typeElement.addContent(Integer.toString(question.getType()));
    		questionElement.addContent(typeElement);
    		Element textElement = new Element("text");
    		textElement.addContent(question.getText());
    		questionElement.addContent(textElement);
    		Element displayPositionElement = new Element("displayPosition");
    		displayPositionElement.addContent(Integer.toString(question.getDisplayPosition()));
    		questionElement.addContent(displayPositionElement);
    		Element answersElement = new Element("answers");
    		questionElement.addContent(answersElement);
   			List<String> answers = question.getAnswers();
   			for (int i = 0; i < answers.size(); i++) {
	    		Element answerElement = new Element("answer");
	    		answerElement.addContent(answers.get(i));
	    		answersElement.addContent(answerElement);
   			}
    		Element scoresElement = new Element("scores");
    		questionElement.addContent(scoresElement);
   			List<String> scores = question.getScores();
   			for (int i = 0; i < scores.size(); i++) {
	    		Element scoreElement = new Element("score");
	    		scoreElement.addContent(scores.get(i));
	    		scoresElement.addContent(scoreElement);
   			}
    		Element choiceAnswerOptionElement = new Element("choiceAnswerOption");
    		choiceAnswerOptionElement.addContent(Integer.toString(question.getChoiceAnswerOption()));
    		questionElement.addContent(choiceAnswerOptionElement);
    		root.addContent(questionElement);
    	}
        XMLOutputter out = new XMLOutputter();
        return out.outputString(doc);
    }

    /**
     * Builds a record of what was answered. Each question gets its type, its text and an answers
     * element holding answer and score elements as siblings, the shape
     * parseApplicationQuestionsXML reads. Question types other than the three handled here get an
     * empty answers element.
     */
    public String formAnswersXML()
    {
    	Document doc = new Document();
    	Element root = new Element("questions");
    	Element questionElement = new Element("question");
    	doc.setRootElement(root);
    	for (QuestionnaireQuestion question : questions) {
    		questionElement = new Element("question");
    		Element typeElement = new Element("type");
    		typeElement.addContent(Integer.toString(question.getType()));
    		questionElement.addContent(typeElement);
    		Element textElement = new Element("text");
    		textElement.addContent(question.getText());
    		questionElement.addContent(textElement);
    		List<String> answerValues = question.getAnswerValues();
    		List<String> answers = question.getAnswers();
    		List<String> scores = question.getScores();
    		Element answersElement = new Element("answers");
    		if (question.getType() == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_CHOICE) {
    			// Only pick up recorded answers.
    			if (question.getChoiceAnswerOption() == QuestionnaireQuestion.CHOICE_ANSWER_OPTION_ONE_VALUE) {
    				// In one-value mode the first answer value is an index into answers and
    				// scores. For example, "2" writes answers.get(2) and scores.get(2). An empty
    				// or null value writes nothing.
    				String answerValue = answerValues.get(0);
    				if (answerValue != null  &&  answerValue.length() > 0) {
    					int answerPosition = Integer.parseInt(answerValue);
    	    			Element answerElement = new Element("answer");
    	    			Element scoreElement = new Element("score");
    	    			answerElement.addContent(answers.get(answerPosition));
    	    			scoreElement.addContent(scores.get(answerPosition));
    	    			answersElement.addContent(answerElement);
    	    			answersElement.addContent(scoreElement);
    				}
    			} else {
	    			// In multi-value mode, each non-empty value at index i marks answer i as
	    			// chosen, and answer i is written together with score i.
	    			for (int i = 0; i < answerValues.size(); i++) {
	    				String answerValue = answerValues.get(i);
	    				if (answerValue != null  &&  answerValue.length() > 0) {
	    		    		Element answerElement = new Element("answer");
	    		    		Element scoreElement = new Element("score");
	    		    		answerElement.addContent(answers.get(i));
	    		    		scoreElement.addContent(scores.get(i));
	    		    		answersElement.addContent(answerElement);
	    		    		answersElement.addContent(scoreElement);
	    				}
	    			}
    			}
    		} else if (question.getType() == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_FREE_FORM) {
	    				// A free-form question writes its first answer value as text and adds no
	    				// score element.
	    				Element answerElement = new Element("answer");
	    		    		Element scoreElement = new Element("score");
	    				answerElement.addContent(answerValues.get(0));
	    				answersElement.addContent(answerElement);
    		} else if (question.getType() == DiceUtilConstants.QUESTIONNAIRE_QUESTION_TYPE_YES_NO) {
    			// "yes" takes the first score, and any other non-empty value takes the second.
    			// When the value is empty, empty answer and score elements are still added.
    			String answerValue = answerValues.get(0);
	    		Element answerElement = new Element("answer");
	    		Element scoreElement = new Element("score");
    			if (answerValue != null  &&  answerValue.length() > 0) {
		    		answerElement.addContent(answerValue);
		    		if (answerValue.equals("yes"))
		    			scoreElement.addContent(scores.get(0));
		    		else
		    			scoreElement.addContent(scores.get(1));
    			}
	    		answersElement.addContent(answerElement);
	    		answersElement.addContent(scoreElement);
    		}

    		questionElement.addContent(answersElement);
    		root.addContent(questionElement);
    	}
        XMLOutputter out = new XMLOutputter();
        return out.outputString(doc);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
    	@SuppressWarnings("unchecked") ArrayList<QuestionnaireQuestion> clonedQuestions;  // ArrayList allows cloning.
    	// super.clone makes a shallow copy that would share the question list and the Date
    	// objects. The list is then replaced, and each question is cloned and re-added through
    	// addQuestion, which renumbers the copies 1, 2, 3 in list order.
    	Questionnaire newQuestionnaire = (Questionnaire) super.clone();
		newQuestionnaire.setQuestions(new ArrayList<QuestionnaireQuestion>());
		clonedQuestions = (ArrayList<QuestionnaireQuestion>) questions.clone();
		for (QuestionnaireQuestion question : clonedQuestions)
			newQuestionnaire.addQuestion((QuestionnaireQuestion) question.clone());
    	return newQuestionnaire;
    }

    @Override
    public String toString()
    {
    	// Produces a multi-line dump that includes the full stored XML and then each question's
    	// own toString.
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("----------------------------------------------------------------\n");
    	buffer.append("Questionnaire ID: ");
    	buffer.append(questionnaireID);
    	buffer.append("\nUser ID: ");
    	buffer.append(userID);
    	buffer.append("\nTitle: ");
    	buffer.append(title);
		buffer.append("\nQuestions XML: ");
		buffer.append(questionsXML);
		buffer.append("\nShared: ");
		buffer.append(shared);
		buffer.append("\nDescription: ");
		buffer.append(description);
		buffer.append("\nCreate Date: ");
		buffer.append(createDate);
		buffer.append("\nModified Date: ");
		buffer.append(modifiedDate);
    	for (QuestionnaireQuestion question : questions) {
    		buffer.append(question.toString());
    	}
     	buffer.append("\n----------------------------------------------------------------\n");
		return buffer.toString();
    }
    
    /**
     * Reads the shape that formAnswersXML writes. Children of answers are sorted by name into
     * answer and score lists, and elements with other names are skipped. Only text, answers and
     * scores are set on each question. Errors are logged, and the questions parsed so far are
     * returned.
     */
    @SuppressWarnings("unchecked")
	public static ArrayList<QuestionnaireQuestion> parseApplicationQuestionsXML(String questionsXML)
    {
		ArrayList<QuestionnaireQuestion> questions = new ArrayList<QuestionnaireQuestion>();
		try {
		    // external entities are not resolved
		    SAXBuilder builder = new SAXBuilder(false);
		    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    Document doc = builder.build(new StringReader(questionsXML));
	        java.util.List<Element> questionElements = doc.getRootElement().getChildren("question");
	        for (Element questionElement : questionElements) {
	    		ArrayList<String> answers = new ArrayList<String>();
	    		ArrayList<String> scores = new ArrayList<String>();
	        	for (Object object : questionElement.getChild("answers").getChildren()) {
	        		Element answerElement = (Element) object;
	        		if ("answer".equals(answerElement.getName()))
	        			answers.add(answerElement.getText());
	        		if ("score".equals(answerElement.getName()))
	        			scores.add(answerElement.getText());
	        	}
        		QuestionnaireQuestion question = new QuestionnaireQuestion();
        		question.setAnswers(answers);
        		question.setScores(scores);
        		question.setText(questionElement.getChild("text").getText());
        		questions.add(question);
	        }
		} catch (Exception x) {			
			logger.error(x,x);
		} //catch
		
	    return questions;
	}
}
