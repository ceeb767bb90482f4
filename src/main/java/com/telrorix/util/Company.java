/*
 * Maps one row of the PST_ENTITY table to an object and writes it back. A Company is filled either
 * by a constructor that selects by group name or by id, or field by field through setters.
 * populateInformation can instead take name, city, state and URL from the group and user contact
 * tables. setCompanyId draws a new id from a sequence for saveNewCompany to insert, while
 * updateCompany and deleteCompany act on the row matching companyId. Database errors are logged
 * rather than thrown: lookups leave defaults in place, and the write methods return false.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * <p>Title: Company </p>
 *
 * <p>Description: a representation for the company entity within the
 * database.</p>
 *
  */

public class Company implements Serializable, Comparable{

	/**
	 * Uses the same logger name, library, as LocationAJAXProcessor, so both write to one log
	 * category.
	 */
	private static Logger logger = initializeLogger();
    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
    /**
     * -1 marks a company with no database id. The no-argument constructor, a lookup that finds no
     * row, and a failed sequence draw all leave or set this value.
     */
    private int companyId = -1;
    private String companyName;
    private String groupName;
    private String city;
    private String state;
    private String smallLogo;
    private String largeLogo;
    private String homeUrl;
    private String careerUrl;
    private String profile;
    private String firstChar;
    /**
     * Set true only when a loaded row has a non-null stylesheet column; none of the write methods
     * touch that column.
     */
    private boolean deluxe;
    
    public Company() {
        // The int literal selects the id constructor. With a null connection no query runs, so
        // every field keeps its default.
        this(null, -1);
    }

    /**
     * Reads at most the first matching row. If none matches, companyId stays -1 and every field,
     * groupName included, stays null; callers can detect this only through getCompanyId.
     */
    public Company(Connection conn, String groupName) {
        PreparedStatement stmt = null;
        try {
            if (conn != null) {
                String sql = "select PST_ENTITY_ID, PST_ENTITY_NAME, PST_ENTITY_CITY," +
                             " PST_ENTITY_STATE, PST_ENTITY_SMALL_LOGO, PST_ENTITY_LARGE_LOGO," +
                             " PST_ENTITY_HOME_URL, PST_ENTITY_CAREER_URL, PST_ENTITY_PROFILE," +
                             " FIRST_CHAR, PST_ENTITY_STYLESHEET" +
                             " from PST_ENTITY where PST_ENTITY_GRP_NAME = ?";
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, groupName);
                ResultSet rset = stmt.executeQuery();
                if (rset.next()) {
                    this.companyId = rset.getInt(1);
                    this.companyName = rset.getString(2);
                    this.city = rset.getString(3);
                    this.state = rset.getString(4);
                    this.smallLogo = rset.getString(5);
                    this.largeLogo = rset.getString(6);
                    this.homeUrl = rset.getString(7);
                    this.careerUrl = rset.getString (8);
                    this.profile = rset.getString(9);
                    this.firstChar = rset.getString(10);
                    // check for stylesheet data
                    rset.getString(11);
                    if(!rset.wasNull()){
                    	// set the company as being deluxe
                    	this.deluxe = true;
                    }
                    // set the group name
                    this.groupName = groupName;
                }
                rset.close();
                stmt.close();
            }
        }
        catch (Exception X) {
            logger.error(X, X);
        }
        finally{
            // Runs even after the explicit close above. Closing an already closed JDBC statement
            // has no effect, so this only matters when an exception skipped that close. The same
            // pattern repeats in the methods below.
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }

    /**
     * companyId is taken from the argument only when a row is found, so an id with no row leaves
     * -1 and null fields.
     */
    public Company(Connection conn, int companyId) {
        PreparedStatement stmt = null;
        try {
            if (conn != null) {
                String sql = "select PST_ENTITY_GRP_NAME, PST_ENTITY_NAME, PST_ENTITY_CITY," +
                             " PST_ENTITY_STATE, PST_ENTITY_SMALL_LOGO, PST_ENTITY_LARGE_LOGO," +
                             " PST_ENTITY_HOME_URL, PST_ENTITY_CAREER_URL, PST_ENTITY_PROFILE, FIRST_CHAR," +
                             " PST_ENTITY_STYLESHEET" +
                             " from PST_ENTITY where PST_ENTITY_ID = ?";
                stmt = conn.prepareStatement(sql);
                stmt.setInt(1, companyId);
                ResultSet rset = stmt.executeQuery();
                if (rset.next()) {
                    this.groupName = rset.getString(1);
                    this.companyName = rset.getString(2);
                    this.city = rset.getString(3);
                    this.state = rset.getString(4);
                    this.smallLogo = rset.getString(5);
                    this.largeLogo = rset.getString(6);
                    this.homeUrl = rset.getString(7);
                    this.careerUrl = rset.getString (8);
                    this.profile = rset.getString(9);
                    this.firstChar = rset.getString(10);
                    this.companyId = companyId;
                    // check for stylesheet data
                    rset.getString(11);
                    if(!rset.wasNull()){
                    	// set the company as being deluxe
                    	this.deluxe = true;
                    }
                }
                rset.close();
                stmt.close();
            }
        }
        catch (Exception x) {
            logger.error(x, x);
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }

    // ***************************
    // GETTER METHODS
    // ***************************

    public int getCompanyId() {
        return this.companyId;
    }

    /**
     * Unlike the string getters below, this returns null as is when the name is unset.
     */
    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * The null-to-empty getters store the empty string back into the field. After such a call,
     * saveNewCompany and updateCompany no longer meet null for that field.
     */
    public String getGroupName() {
        if(this.groupName == null)
            this.groupName = "";
        return this.groupName;
    }
    public String getCity(){
        if(this.city == null)
            this.city = "";
        return this.city;
    }
    public String getState(){
        if(this.state == null)
            this.state = "";
        return this.state;
    }
    public String getSmallLogo() {
        if(this.smallLogo == null)
            this.smallLogo = "";
        return this.smallLogo;
    }
    public String getLargeLogo() {
        if(this.largeLogo == null)
            this.largeLogo = "";
        return this.largeLogo;
    }
    public String getHomeUrl() {
        if(this.homeUrl == null)
            this.homeUrl = "";
        return this.homeUrl;
    }
    public String getCareerUrl() {
        if(this.careerUrl == null)
            this.careerUrl = "";
        return this.careerUrl;
    }
    /**
     * The default text is built from companyName as it stands at the first call and is then
     * stored, so a later name change does not alter it.
     */
    public String getProfile() {
        if(this.profile == null)
            this.profile = "<b>" + this.companyName + "</b>" +
                            " is currently accepting resumes for a variety of positions." +
                            " Please review the database of positions that we are seeking" +
                            " to fill and contact us for additional information about any" +
                            " specific opportunity.";
        return this.profile;
    }
    public String getFirstCharacter(){
        if(this.firstChar == null)
            this.firstChar = "";
        return this.firstChar;
    }

    // ***************************
    // SETTER METHODS
    // ***************************

    public void setCompanyId(Connection conn){
        PreparedStatement stmt = null;
        try{
            // Draws the next value of PST_ENTITY_ID_SEQ through the one-row dual table. On any
            // error, including a null connection, companyId becomes -1.
            String sql = "select PST_ENTITY_ID_SEQ.nextval from dual";
            stmt = conn.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            if(rset.next()){
                this.companyId = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception x){
            logger.error(x, x);
            this.companyId = -1;
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }

    public void setCompanyName(String name){
        if(name == null)
            name = "";
        this.companyName = name;
    }

    public void setGroupName(String grpName){
        if(grpName == null)
            grpName = "";
        this.groupName = grpName;
    }

    public void setCity(String companyCity){
        if(companyCity == null)
            companyCity = "";
        this.city = companyCity;
    }

    public void setState(String companyState){
        if(companyState == null)
            companyState = "";
        this.state = companyState;
    }

    public void setSmallLogo(String companySmallLogo, ServletContext sc) {
        if(companySmallLogo == null)
            this.smallLogo = "";
        else
            this.smallLogo = companySmallLogo;
    }

    public void setLargeLogo(String companyLargeLogo, ServletContext sc) {
        if(companyLargeLogo == null)
            this.largeLogo = "";
        else
            this.largeLogo = companyLargeLogo;
    }

    public void setHomeUrl(String companyHomeUrl){
        if(companyHomeUrl == null)
            companyHomeUrl = "";
        this.homeUrl = companyHomeUrl;
    }

    public void setCareerUrl(String companyCareerUrl){
        if(companyCareerUrl == null)
            companyCareerUrl = "";
        this.careerUrl = companyCareerUrl;
    }

    public void setProfile(String companyProfile){
        // The default embeds the current companyName. Setting the name before passing null
        // therefore yields the named text; if the name is still null, the text reads null.
        if(companyProfile == null)
            companyProfile = "<b>" + this.companyName + "</b>" +
                             " is currently accepting resumes for a variety of positions." +
                             " Please review the database of positions that we are seeking" +
                             " to fill and contact us for additional information about any" +
                             " specific opportunity.";
        this.profile = companyProfile;
    }

    public void setFirstCharacter(String firstCharacter){
        if(firstCharacter == null)
            firstCharacter = Character.toString(this.companyName.charAt(0));
        this.firstChar = firstCharacter;

    }


    // ***************************
    // DATABASE INTERATION METHODS
    // ***************************

    public boolean populateInformation(Connection conn, String diceId){
        PreparedStatement stmt = null;
        try{
            String sql = "select PST_GRP_DESC, CITY, STATE, URL from PST_GRP, PST_USER, PST_USER_CONTACT" +
                          " where PST_GRP_NAME = ?" +
                          " and PST_GRP_ADMIN = PST_USER_ID" +
                          " and PST_USER.PSTCONTACTID = PST_USER_CONTACT.PSTCONTACTID";
            stmt = conn.prepareStatement(sql);
            // PST_GRP_NAME is matched against the id trimmed and right-padded with spaces to 50
            // characters. For example, ab12 is sent as ab12 followed by 46 spaces.
            stmt.setString(1, spacePad(diceId, 50));
            ResultSet rset = stmt.executeQuery();
            // Each row overwrites the fields, so with several rows the last one wins. A null
            // description ends the method at once with false, while a null city, state or URL
            // becomes an empty string.
            while(rset.next()){
                try{
                    this.companyName = rset.getString(1).trim();
                }catch(NullPointerException x){
                    return false;
                }
                try{
                    this.city = rset.getString(2).trim();
                }catch(NullPointerException x){
                    this.city = "";
                }
                try{
                    this.state = rset.getString(3).trim();
                }catch(NullPointerException x){
                    this.state = "";
                }
                try{
                    this.homeUrl = rset.getString(4).trim();
                }catch(NullPointerException x){
                    this.homeUrl = "";
                }
            }
        }
        catch (Exception x){
            logger.error(x, x);
            return false;
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }

        // True when some row supplied a name. A name set before the call also counts, even if no
        // row matched.
        return this.companyName != null;
    }

    /**
     * Every string field is trimmed, so a field that is still null throws NullPointerException,
     * which is logged and returned as false. Passing each field through its setter or getter first
     * turns nulls into empty strings.
     */
    public boolean saveNewCompany(Connection conn, ServletContext sc) {
        PreparedStatement stmt = null;
        try{
            // Region is written as the constant 0 and the stylesheet column is left unset, so a
            // company saved here loads back with deluxe false.
            String sql = "insert into PST_ENTITY" +
                " (PST_ENTITY_ID, PST_ENTITY_GRP_NAME, PST_ENTITY_NAME, PST_ENTITY_CITY," +
                " PST_ENTITY_STATE, PST_ENTITY_SMALL_LOGO, PST_ENTITY_LARGE_LOGO," +
                " PST_ENTITY_HOME_URL, PST_ENTITY_CAREER_URL, PST_ENTITY_PROFILE," +
                " PST_ENTITY_REGION, FIRST_CHAR)" +
                " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?)";

            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, this.companyId);
            stmt.setString(2, this.groupName.trim());
            stmt.setString(3, this.companyName.trim());
            stmt.setString(4, this.city.trim());
            stmt.setString(5, this.state.trim());
            stmt.setString(6, this.smallLogo.trim());
            stmt.setString(7, this.largeLogo.trim());
            stmt.setString(8, this.homeUrl.trim());
            stmt.setString(9, this.careerUrl.trim());
            stmt.setString(10, this.profile.trim());
            stmt.setString(11, this.firstChar.trim());
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x){
            logger.error(x, x);
            return false;
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }


    /**
     * Rewrites every listed column of the row whose id is companyId, with the same null rule as
     * saveNewCompany. The update count is ignored, so an id that matches no row still returns
     * true.
     */
    public boolean updateCompany(Connection conn){
        PreparedStatement stmt = null;
        try{
            String sql = "update PST_ENTITY set PST_ENTITY_GRP_NAME = ?, PST_ENTITY_NAME = ?," +
                          " PST_ENTITY_CITY = ?, PST_ENTITY_STATE = ?, PST_ENTITY_SMALL_LOGO = ?," +
                          " PST_ENTITY_LARGE_LOGO = ?, PST_ENTITY_HOME_URL = ?," +
                          " PST_ENTITY_CAREER_URL = ?, PST_ENTITY_PROFILE = ?, FIRST_CHAR = ? " +
                          " where PST_ENTITY_ID = ?";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, this.groupName.trim());
            stmt.setString(2, this.companyName.trim());
            stmt.setString(3, this.city.trim());
            stmt.setString(4, this.state.trim());
            stmt.setString(5, this.smallLogo.trim());
            stmt.setString(6, this.largeLogo.trim());
            stmt.setString(7, this.homeUrl.trim());
            stmt.setString(8, this.careerUrl.trim());
            stmt.setString(9, this.profile.trim());
            stmt.setString(10, this.firstChar.trim());
            stmt.setInt(11, this.companyId);
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x){
            logger.error(x, x);
            return false;
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }


    /**
     * Returns true whenever the statement runs, whether or not a row with companyId existed.
     */
    public boolean deleteCompany(Connection conn){
        PreparedStatement stmt = null;
        try{
            String sql = "delete from PST_ENTITY where PST_ENTITY_ID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, this.companyId);
            stmt.executeUpdate();
            stmt.close();
            return true;
        }
        catch (Exception x){
            logger.error(x, x);
            return false;
        }
        finally{
            try{ if(stmt != null) stmt.close(); }catch(Exception x){}
        }
    }


    // ***************************
    // MISCELLANEOUS
    // ***************************

    public static String spacePad(String x, int length){
        // The input is trimmed first and never cut short. spacePad("abc ", 5) gives abc plus two
        // spaces, a 60-character value comes back at its trimmed length, and a null x throws
        // NullPointerException.
        StringBuffer buf = new StringBuffer(x.trim());
        String space = " ";
        while(buf.length() < length)
            buf.append(space);
        return buf.toString();
    }

	public boolean isDeluxe() {
		return this.deluxe;
	}

	public void setDeluxe(boolean deluxe) {
		this.deluxe = deluxe;
	}

	/**
	 * Orders by companyName using String.compareTo, so the order is case-sensitive and uppercase
	 * letters sort before lowercase. Any argument that is not a Company throws ClassCastException.
	 */
	public int compareTo(Object o) throws ClassCastException {
		if(o instanceof Company){
		    return this.getCompanyName().compareTo(((Company)o).getCompanyName());
		}
		else throw new ClassCastException();
	}   
}
