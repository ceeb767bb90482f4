package com.telrorix.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/** Contains array of those Questionnaires belonging to a given provider
* @see com.telrorix.util.Questionnaire
*/
public class Questionnaires implements Serializable {

  /**
   * Shares the "library" logger with the other classes in this package.
   */
  private static org.apache.log4j.Logger logger = initializeLogger();

  private static Logger initializeLogger()
  {
    org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger( "library" );
    logger.info("logger initialized!");
    return logger;
  }

  private ArrayList<Questionnaire> questionnaires = new ArrayList<>();

 /** Constructor
 * @param providerConn Connection Database connection object
 * @param userID int User ID
 */
  public Questionnaires(Connection providerConn, int userID) {
    load(providerConn, userID);
  }

  /** Constructor
   * @param providerConn Connection Database connection object
   * @param userID int User ID
   * @param shared boolean is the Questionniare shared
   */
  public Questionnaires(Connection providerConn, int userID, boolean shared) {
    load(providerConn, userID, shared);
  }

  /** Constructor
   * @param  providerConn Connection Database connection object
   * @param groupIDList ArrayList of groupIDs
   */
  public Questionnaires(Connection providerConn, ArrayList groupIDList) {
    loadGroupQuestionniares(providerConn, groupIDList);
  }

 /** Gets the array of Questionnaires
 * @return ArrayList the array of Questionnaires
 * @see com.telrorix.util.Questionnaire
 */
  public ArrayList<Questionnaire> getQuestionnaires() {
    return questionnaires;
  }

 /** Gets a list of Question Aires
 * @return HTMLSelectOptionsElement the HTML list of options from Questionnaires
 * @see com.telrorix.util.HTMLSelectOptionsElement
 */
  public HTMLSelectOptionsElement listQuestionnaires() {
    // Each option's label is the trimmed title, the ID in parentheses, then " shared" if flagged,
    // and its value is the ID. For example, "Intake " with ID 12, shared, gives the label "Intake
    // (12)  shared" and the value "12".
    HTMLSelectOptionsElement optionsElement = new HTMLSelectOptionsElement();

    for (Questionnaire questionnaire : questionnaires) {
      String sharedText = "";
      if (questionnaire.isShared()) {
        sharedText = " shared";
      }
      String listValue = questionnaire.getTitle().trim()+" ("+questionnaire.getQuestionnaireID()+") "+sharedText;
      optionsElement.addOption(listValue, Integer.toString(questionnaire.getQuestionnaireID()));
    }
    return optionsElement;
  }

    /** Gets a Questionnaire by questionnaire ID
    * @param questionnaireID the ID of the questionnaire
    * @return Questionnaire the questionnaire object if found, null if not
    */
    public Questionnaire getQuestionnaire(int questionnaireID) {

        for (Questionnaire questionnaire : questionnaires) {
            if (questionnaire.getQuestionnaireID() == questionnaireID) {
                return questionnaire;
            }
        }
        return null;
  }

  /** Gets a Questionnaire by name
  * @param title the title of the questionnaire
  * @return Questionnaire the Questionnaire object if found, null if not
  */
  public Questionnaire getQuestionnaire(String title) {

        // Matching is on trimmed, case-insensitive titles, and the first match wins. The title
        // argument must be non-null.
        for (Questionnaire questionnaire : questionnaires) {
            if (questionnaire.getTitle().trim().equalsIgnoreCase(title.trim())) {
                return questionnaire;
            }
        }
        return null;
  }

  /** Adds a Questionnaire
  * @param providerConn Connection Database connection object
  * @param userID int User ID
  * @param name String name of the questionnaire
  * @param shared boolean is the Questionnaire shared
  * @param description String description of the questionnaire
  */
  public void addQuestionnaire(Connection providerConn, int userID, String name, boolean shared, String description) {
    Questionnaire questionnaire = new Questionnaire(userID, name, shared, description);
    // The row is inserted first, so the object added to the list carries whatever the insert sets
    // on it.
    questionnaire.insert(providerConn);
    questionnaires.add(questionnaire);
  }

  /** Adds a Questionnaire from an existing Questionnaire object
  * @param providerConn Connection Database connection object
  * @param questionnaire Questionnaire questionnaire object
  */
  public void addQuestionnaire(Connection providerConn, Questionnaire questionnaire) {
    questionnaire.insert(providerConn);
    questionnaires.add(questionnaire);
  }

  /** Updates a Questionnaire
  * @param providerConn Connection Database connection object
  * @param questionnaire Questionnaire questionnaire object
  */
  public void updateQuestionnaire(Connection providerConn, Questionnaire questionnaire) {
    // Writes only to the database. The list changes only if the caller passed one of its own
    // elements.
    questionnaire.update(providerConn);
  }

  /** Deletes an existing Questionnaire
  * @param providerConn Connection Database connection object
  * @param questionnaireID int the id
  */
  public void deleteQuestionnaire(Connection providerConn, int questionnaireID) {
    int questionnaireNumber = 0;

      for (Questionnaire existingQuestionnaire : questionnaires) {
        if (existingQuestionnaire.getQuestionnaireID() == questionnaireID) {
        existingQuestionnaire.delete(providerConn);
          // Removing by index is safe only because the loop breaks right after. Iterating on after
          // the removal would throw ConcurrentModificationException.
          questionnaires.remove (questionnaireNumber);
          break;
        }
        questionnaireNumber++;
      }
  }

   /** Copies an existing Questionnaire
   * @param  providerConn Connection Database connection object
   * @param questionnaireID int the id
   * @return new copy of existing Questionnaire
   */
  public Questionnaire copyQuestionnaire(Connection providerConn, int questionnaireID) {
    Questionnaire questionnaire;

    try {
        questionnaire = (Questionnaire)getQuestionnaire(questionnaireID).clone();
    } catch (CloneNotSupportedException cnse) {
        logger.error(cnse, cnse);
        return null;
    }

    // The clone is inserted as a new row under a "Copy of " title, and the source questionnaire is
    // left unchanged.
    questionnaire.setTitle("Copy of "+questionnaire.getTitle());
    questionnaire.insert(providerConn);
    questionnaires.add(questionnaire);

    return questionnaire;
  }

/** Loads the array of Questionnaires for the given provider
 * @param providerConn Connection Database connection object
 * @param userID Account User ID
 */
  private void load(Connection providerConn, int userID) {
     ResultSet rset = null;
     PreparedStatement stmt = null;
        try {
             String sql = "select QUESTIONNAIRE_ID, TITLE, QUESTIONS_XML, SHARED_WITH_GROUP, DESCRIPTION, CREATE_DATE, MODIFIED_DATE from QUESTIONNAIRE where PST_USER_ID = ?  order by lower(TITLE)";
          stmt = providerConn.prepareStatement(sql);
          stmt.setInt(1, userID);
          rset = stmt.executeQuery();
          while (rset.next()) {
            Questionnaire questionnaire = new Questionnaire(rset.getInt(1), userID, rset.getString(2), DiceUtilToolBox.readClob(rset.getClob(3)), rset.getInt(4)==1, rset.getString(5), rset.getDate(6), rset.getDate(7));
            questionnaires.add(questionnaire);
          }
            rset.close();
            stmt.close();
        }
        catch(Exception x) {
          logger.error(x, x);
            logger.error("Questionnaires: load problem: " +x.toString());
        } finally {
            try {
                stmt.close();
            rset.close();
            }
            catch(Exception x) {
        logger.error(x, x);
                logger.error("Questionnaires: load problem (stmt.close): " +x.toString());
            }
        }
  }

/** Loads the array of Questionnaires for the given provider
 * @param providerConn Connection Database connection object
 * @param userID Account User ID
 * @param shared - whether or not the questionnaires should be shared
 */
  private void load(Connection providerConn, int userID, boolean shared) {
     ResultSet rset = null;
     ResultSet rset2 = null;
     String sql;
     PreparedStatement stmt = null, stmt2 = null;
     int sharedInt;
     // sharedInt is used only in the shared branch, so it is always 1 when bound.
     if (shared)
       sharedInt = 1;
     else
       sharedInt = 0;
        try {
           if (shared)   {
            // The user's primary group is looked up first. If the user has no row, nothing is
            // loaded.
            sql = "select pst_user_pri_grp from pst_user where pst_user_id = ? ";
            stmt = providerConn.prepareStatement(sql);
            stmt.setInt(1, userID);
            rset = stmt.executeQuery();
            if (rset.next()) {
           // questionnaires shared with the user's primary group, plus the user's own
           sql = "select QUESTIONNAIRE.QUESTIONNAIRE_ID, QUESTIONNAIRE.TITLE, QUESTIONNAIRE.QUESTIONS_XML, QUESTIONNAIRE.SHARED_WITH_GROUP,"+
             " QUESTIONNAIRE.DESCRIPTION, QUESTIONNAIRE.CREATE_DATE, QUESTIONNAIRE.MODIFIED_DATE, QUESTIONNAIRE.PST_USER_ID from QUESTIONNAIRE, pst_user"+
             " where (pst_user.pst_user_pri_grp = ?  and pst_user.pst_user_id = QUESTIONNAIRE.pst_user_id  and shared_with_group = ?) "+
             " or (pst_user.pst_user_id = QUESTIONNAIRE.pst_user_id   and pst_user.pst_user_id = ? ) "+
             " order by lower(TITLE)";
          stmt2 = providerConn.prepareStatement(sql);
          // The bind order must match the placeholders: group, shared flag, then the user's own
          // ID.
          stmt2.setInt(1, rset.getInt(1));
          stmt2.setInt(2, sharedInt);
          stmt2.setInt(3, userID);
          rset2 = stmt2.executeQuery();
          while (rset2.next()) {
            // The owner comes from column 8, not from userID, because rows may belong to other
            // group members.
            Questionnaire questionnaire = new Questionnaire(rset2.getInt(1), rset2.getInt(8), rset2.getString(2), DiceUtilToolBox.readClob(rset2.getClob(3)), rset2.getInt(4)==1, rset2.getString(5), rset2.getDate(6), rset2.getDate(7));
            questionnaires.add(questionnaire);
          }
            }
          stmt.close();
            stmt2.close();
          rset.close();
            rset2.close();
          } else {
            // Not shared: fall back to loading only the user's own questionnaires.
            load( providerConn,  userID);
          }
        }
        catch(Exception x) {
          logger.error(x, x);
            logger.error("Questionnaires: load problem: " +x.toString());
        } finally {
            try {
              if (stmt != null)
                stmt.close();
              if (stmt2 != null)
                stmt2.close();
              if (rset != null)
                rset.close();
              if (rset2 != null)
                rset2.close();
            }
            catch(Exception x) {
        logger.error(x, x);
                logger.error("Questionnaires: load problem (stmt.close): " +x.toString());
            }
        }
  }

  /** Loads the array of Questionnaires for the given group
   * @param providerConn Connection Database connection object
   * @param groupIDList Groups IDs from questionnaires will be returned
   */
  private void loadGroupQuestionniares(Connection providerConn, ArrayList groupIDList) {
     ResultSet rset2 = null;
     PreparedStatement stmt2 = null;
    StringBuffer buildSql = new StringBuffer();
    int count = groupIDList.size();
        try {
      buildSql.append(" select QUESTIONNAIRE.QUESTIONNAIRE_ID, QUESTIONNAIRE.TITLE, QUESTIONNAIRE.QUESTIONS_XML, ");
      buildSql.append(" QUESTIONNAIRE.SHARED_WITH_GROUP, QUESTIONNAIRE.DESCRIPTION, QUESTIONNAIRE.CREATE_DATE, ");
      buildSql.append(" QUESTIONNAIRE.MODIFIED_DATE, QUESTIONNAIRE.pst_user_id, pst_grp.pst_grp_id");
      buildSql.append(" from pst_grp, pst_user, questionnaire ");
      buildSql.append(" where ");
      buildSql.append(" ( ");
      // Adds one placeholder per group ID, joined with "or". For example, three IDs give "(
      // pst_grp.PST_GRP_ID = ? or ... = ? or ... = ? )". An empty list leaves "(  )", the
      // statement fails, and the error is logged with nothing loaded.
      for (int c=0;c<count;c++) {
        buildSql.append(" pst_grp.PST_GRP_ID = ? ");
        if ((c + 1)<count) {
          buildSql.append(" or ");
        }
      }
      buildSql.append(" ) ");
      buildSql.append(" and pst_grp.pst_grp_id = pst_user.pst_user_pri_grp ");
      buildSql.append(" and pst_user.pst_user_id = questionnaire.pst_user_id ");
      buildSql.append(" order by pst_grp.pst_grp_id, QUESTIONNAIRE.pst_user_id, lower(TITLE) ");

      String sql2 = buildSql.toString();

          stmt2 = providerConn.prepareStatement(sql2);
      for( int c=0;c<count;c++ ){
        // Each element must be a String holding a decimal integer. Anything else throws, which is
        // caught and logged.
        stmt2.setInt(c + 1, Integer.parseInt((String)groupIDList.get(c)));
      }
          rset2 = stmt2.executeQuery();
          while (rset2.next()) {
        // Column 9, the group ID, is also passed in, so each questionnaire records which group it
        // came through.
        Questionnaire questionnaire = new Questionnaire(rset2.getInt(1), rset2.getInt(8), rset2.getString(2), DiceUtilToolBox.readClob(rset2.getClob(3)), rset2.getInt(4)==1, rset2.getString(5), rset2.getDate(6), rset2.getDate(7), rset2.getInt(9));
            questionnaires.add(questionnaire);
      }
      stmt2.close();
        rset2.close();
        }
       catch(Exception x) {
      logger.error(x, x);
        logger.error("Questionnaires: load problem: " +x.toString());
       } finally {
        try {
          if (stmt2 != null)
            stmt2.close();
          if (rset2 != null)
            rset2.close();
        }
       catch(Exception x) {
           logger.error(x, x);
           logger.error("Questionnaires: load problem (stmt.close): " +x.toString());
       }
      }
  }

} // end of class definition
