/*
 * Loads, edits and saves one employer network profile keyed by a DTN group ID, combining the
 * PST_GRP row with NETWORK_COMPANY and five child tables: quick facts, misc URLs, admin-pref
 * widgets, news feeds and videos. Every loading constructor calls load, which runs a fixed series
 * of queries into the fields and lists. Setters then change that in-memory state, and save
 * rewrites all child rows and inserts or updates the main row in one transaction, with newNetwork
 * choosing which. Static helpers work out remaining connection and broadcast allowances, count
 * followers, decide whether a follow is allowed, and map seeker file names to follow or connect
 * status.
 */
package com.telrorix.util;

import com.telrorix.provider.Group;
import com.telrorix.util.ETN.Message;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.apache.log4j.Logger;
import org.gjt.MD5;

/**
 * Class to support all EOM Connect functionality
 */
public class NetworkCompany implements Serializable {
  /**
   * Text appended after the company name, or after "Our company", when load finds no stored
   * overview. It starts with a lowercase verb so it reads as the rest of a sentence that begins
   * with a name.
   */
  private static final String defaultOverview = "is currently accepting resumes for a variety of positions. " +
  "Please review the database of positions that we are seeking to fill and contact us for additional" +
  " information about any specific opportunity.";
	
	/**
	 * One static logger, created when the class initializes and shared by every instance and
	 * static method of the outer class.
	 */
	private static Logger logger = initializeLogger();

	/**
	 * Fetches the "library" Log4j logger and writes one info line each time it is called. The
	 * static field above calls it once per class initialization.
	 */
	private static Logger initializeLogger() {
		Logger logger = Logger.getLogger("library");

		logger.info("logger initialized!");
		return logger;
	}
	// EMPLOYER GROUP TABLES
	private String companyName;
	private String companyWebsite;
	/**
	 * Each int ...Display field goes with the URL field just above it and is stored as-is in the
	 * matching _DISPLAY column. This class never interprets the value; main sets 0 or 1.
	 */
	private int companyWebsiteDisplay;
	private String twitterURL;
	private int twitterURLDisplay;
	private String facebookURL;
	private int facebookURLDisplay;
	private String linkedInURL;
	private int linkedInURLDisplay;
	/**
	 * Stored after Scrubber.stripNonAscii when set through the setter. load fills in a default
	 * text when the column is null or empty.
	 */
	private String companyOverview;

	/**
	 * The lists start empty, so a blank instance can be saved without null checks. load replaces
	 * miscURL, quickFact and the three admin-pref lists with new ones only when a NETWORK_COMPANY
	 * row exists. The setters swap in the caller's list by reference.
	 */
	private ArrayList<CompanyMiscURL> miscURL = new ArrayList<CompanyMiscURL>();
	private ArrayList<CompanyQuickFact> quickFact = new ArrayList<CompanyQuickFact>();
	private ArrayList<CompanyAdminPref> compAdminPref= new ArrayList<CompanyAdminPref>();
	/**
	 * Filled by load from the admin-pref join, filtered to widget column 'A' or 'B'. save writes
	 * only compAdminPref, so changes made to these two lists are not persisted.
	 */
	private ArrayList<CompanyAdminPref> compAdminPrefColA= new ArrayList<CompanyAdminPref>();
	private ArrayList<CompanyAdminPref> compAdminPrefColB= new ArrayList<CompanyAdminPref>();
	private ArrayList<CompanyNewsFeed> newsFeed= new ArrayList<CompanyNewsFeed>();
	private ArrayList<CompanyVideo> companyVideos= new ArrayList<CompanyVideo>();
	/**
	 * Read from and written to LOCATION_NAVIGATION_PREF.
	 */
	private int displayLocationNavigation;

	/**
	 * PST_GRP_ID from load. For a new network, save copies this value into dtnGrpID before any
	 * statement runs.
	 */
	private int groupID;
	/**
	 * PST_GRP_NAME, trimmed, or null when the column is null.
	 */
	private String diceID;
	/**
	 * Stored in LARGE_LOGO_URL.
	 */
	private String bigLogoURL;
  /**
   * Key of NETWORK_COMPANY and of every child table. load sets it from its argument even when no
   * row matches, and save uses it for every statement.
   */
  private int dtnGrpID;
  /**
   * allowOptIn is true only when this field is exactly 1.
   */
  private int optInStatus;
  /**
   * A value above 0 selects the "au" configuration limits in the allowance methods; 0 or below
   * selects the "base" limits.
   */
  private int planType;
  private int connectionPaths;
  /**
   * Changed in memory by incrementConnections. It is persisted only when save runs afterwards.
   */
  private int connections;
  private String cssTemplate;
  private int followers;
  /**
   * True after the no-argument constructor, or when load finds no NETWORK_COMPANY row. save
   * inserts when it is true and updates otherwise, and clears it only after a save that ends with
   * rv true.
   */
  private boolean newNetwork;
  /**
   * Stored as-is in ADMIN_PREFS_COL_ORDER; main uses "AB".
   */
  private String adminPrefsColOrder;
  private String youtubeUsername;
  /**
   * The limits are Strings, so null means "not set". The allowance methods parse them with
   * Integer.valueOf and check the temp value first, then the permanent one, before falling back to
   * configuration.
   */
  private String connectionLimit;
  private String broadcastLimit;
  private String tempConnectionLimit;
  private String tempBroadcastLimit;
  private int autoAccept;
  /**
   * Subtracted from connections in getConnectionTotalsForRemaining, so incoming connections do not
   * use up the limit.
   */
  private int incomingConnections;
  
  /**
   * Manual run against the development provider connection. It edits and saves an existing
   * network, reloads and prints it, loads networks by ID and by group name, creates a new one, and
   * tries two saves that should fail and roll back. Results are only printed to stdout and nothing
   * is asserted.
   */
  public static void main(String[] argv) {
    System.out.println("Network Company main");
    
    Connection providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
    ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);

    // create a new network from an existing dice group id
    System.out.println("Test intstantiating using a group ID");
    // Both loading constructors call the same load; putting the connection first or second only
    // picks the overload.
    NetworkCompany nc = new NetworkCompany(providerConn, 4620);
    
    // Basic test
    nc.setBigLogoURL("biglogo.url");
    nc.setCompanyOverview("company overview");
    nc.setDisplayLocationNavigation(1);
    nc.setFacebookURL("FACEBOOK.com");
    nc.setLinkedInURL("linkendin.com");
    nc.setLinkedInURLDisplay(0);
    nc.setTwitterURL("twitter.com");
    nc.setTwitterURLDisplay(1);
    nc.setOptInStatus(1);
    nc.setPlanType(1);
    nc.setConnectionPaths(1);
    nc.setConnections(1);
    nc.setFollowers(1);
    nc.setConnectionLimit("10");
    nc.setBroadcastLimit("10");
    nc.setTempConnectionLimit("8");
    nc.setTempBroadcastLimit("8");
    nc.setAutoAccept(0);
    nc.setIncomingConnections(1);

    nc.setCssTemplate("aquaPeople.css");
    nc.setAdminPrefsColOrder("AB");
     
    // set a few quick facts
    ArrayList<CompanyQuickFact> qfArray = new ArrayList<CompanyQuickFact>();
    CompanyQuickFact qf = new CompanyQuickFact();
    qf.setLabel("Label 1");
    qf.setFact("Fact 1");
    qfArray.add(qf);
    qf = new CompanyQuickFact();
    qf.setLabel("Label 2");
    qf.setFact("Fact 2");
    qfArray.add(qf);
    qf = new CompanyQuickFact();
    qf.setLabel("Label 3");
    qf.setFact("Fact 3");
    qfArray.add(qf);
    nc.setQuickFact(qfArray);
    
    // set up the misc urls
    ArrayList<CompanyMiscURL> miscArray = new ArrayList<CompanyMiscURL>();
    CompanyMiscURL misc = new CompanyMiscURL();
    misc.setUrl("www.espn.com");
    misc.setUrlDisplay(0);
    misc.setUrlLabel("1 ESPN Website");
    miscArray.add(misc);
    misc = new CompanyMiscURL();
    misc.setUrl("www.foxnews.com");
    misc.setUrlDisplay(1);
    misc.setUrlLabel("2 Fox News Website");
    miscArray.add(misc);
    misc = new CompanyMiscURL();
    misc.setUrl("www.jobsite.example");
    misc.setUrlDisplay(0);
    misc.setUrlLabel("3 Fox News Website");
    miscArray.add(misc);
    nc.setMiscURL(miscArray);
    
    // set the admin prefs
    ArrayList<CompanyAdminPref> prefsArray = new ArrayList<CompanyAdminPref>();
    CompanyAdminPref prefs = new CompanyAdminPref();
    prefs.setWidgetID(1);
    prefsArray.add(prefs);
    prefs = new CompanyAdminPref();
    prefs.setWidgetID(2);
    prefsArray.add(prefs);
    prefs = new CompanyAdminPref();
    prefs.setWidgetID(3);
    prefsArray.add(prefs);
    nc.setCompAdminPref(prefsArray);
    
    // set the news feed URLS
    ArrayList<CompanyNewsFeed> feedArray = new ArrayList<CompanyNewsFeed>();
    CompanyNewsFeed feed = new CompanyNewsFeed();
    feed.setUrl("www.drudgereport.com/xmlfeed/");
    feed.setUrlDisplay(0);
    feed.setUrlLabel("Drudge Feed");
    feedArray.add(feed);
    feed = new CompanyNewsFeed();
    feed.setUrl("www.espn.com/xmlfeed");
    feed.setUrlDisplay(1);
    feed.setUrlLabel("ESPN - The Worldwide Leader in Sports");
    feedArray.add(feed);
    nc.setNewsFeed(feedArray);
    
    // Set the company videos
    ArrayList<CompanyVideo> videoArray = new ArrayList<CompanyVideo>();
    CompanyVideo video = new CompanyVideo();
    video.setVideoUrl("http://www.youtube.com/watch?v=_UaJ9UKM7kk");
    video.setVideoType(1);
    videoArray.add(video);
    video = new CompanyVideo();
    video.setVideoUrl("http://www.youtube.com/watch?v=FG2PUZoukfA");
    video.setVideoType(2);
    videoArray.add(video);
    nc.setCompanyVideos(videoArray);
    
    // Save the object
    if (nc.save(providerConn)) {
      System.out.println("we good");
    } else {
      System.out.println("No Joy");
    }

    // display what's been set.
    nc = new NetworkCompany(providerConn, 4620);
    System.out.println(nc.getDiceID());
    System.out.println(nc.getCompanyName());
    System.out.println(nc.getCompanyWebsite());
    System.out.println(nc.getCompanyOverview());
    System.out.println(nc.getOptInStatus());
    System.out.println(nc.getPlanType());
    System.out.println(nc.getConnectionPaths());
    System.out.println(nc.getConnections());
    System.out.println(nc.getConnectionLimit());
    System.out.println(nc.getBroadcastLimit());
    System.out.println(nc.getTempConnectionLimit());
    System.out.println(nc.getTempBroadcastLimit());
    System.out.println(nc.getAutoAccept());
    System.out.println(nc.getIncomingConnections());
    System.out.println(nc.getCssTemplate());
    System.out.println(nc.getFollowers());
    System.out.println(nc.getYoutubeUsername());
    System.out.println("NETWORK ID " + nc.getDtnGrpID());
    for (int x = 0; x < nc.getQuickFact().size(); x++) {
      System.out.print(x + ": " + nc.getQuickFact().get(x).getLabel());
      System.out.println(" -- " + nc.getQuickFact().get(x).getFact());
    }
    for (int x = 0; x < nc.getMiscURL().size(); x++) {
      System.out.print(x + ": " + nc.getMiscURL().get(x).getUrlLabel());
      System.out.print(" : " + nc.getMiscURL().get(x).getUrlDisplay());
      System.out.println(" -- " + nc.getMiscURL().get(x).getUrl());
    }   
    
    // create new company from a Network Company Row
    System.out.println("Test intstantiating using a NETWORK ID");
    // The int-first overload; 8626 is passed straight through to load as the DTN group ID.
    NetworkCompany enc = new NetworkCompany(8626, providerConn);
    System.out.println(enc.getDiceID());
    System.out.println(enc.getCompanyName());
    System.out.println(enc.getCompanyWebsite());
    System.out.println(enc.getCompanyOverview());
	  System.out.println("NETWORK ID " + enc.getDtnGrpID());

	  // create new company from a Dice ID
	  System.out.println("Test intstantiating using a Dice ID");
	  // The group ID looked up by name is passed as the DTN group ID.
	  NetworkCompany dnc = new NetworkCompany(providerConn, Group.getGroupIdFromName(providerConn, "aerotek"));
    System.out.println(dnc.getGroupID());
    System.out.println(dnc.getCompanyName());
    System.out.println(dnc.getCompanyWebsite());
    System.out.println(dnc.getCompanyOverview());
    System.out.println("NETWORK ID " + dnc.getDtnGrpID());

    // test saving to a new NetworkID
    NetworkCompany nnc = new NetworkCompany();
    nnc.setGroupID(6827);
    nnc.setBigLogoURL("biglogo.url");
    nnc.setCompanyOverview("company overview");
    nnc.setDisplayLocationNavigation(1);
    nnc.setFacebookURL("FACEBOOK.com");
    nnc.setLinkedInURL("linkendin.com");
    nnc.setLinkedInURLDisplay(0);
    nnc.setTwitterURL("twitter.com");
    nnc.setTwitterURLDisplay(1);
    
    // set a few quick facts
    ArrayList<CompanyQuickFact> nqfArray = new ArrayList<CompanyQuickFact>();
    CompanyQuickFact nqf = new CompanyQuickFact();
    nqf.setLabel("Label 1");
    nqf.setFact("Fact 1");
    nqfArray.add(nqf);
    nqf = new CompanyQuickFact();
    nqf.setLabel("Label 2");
    nqf.setFact("Fact 2");
    nqfArray.add(nqf);
    nqf = new CompanyQuickFact();
    nqf.setLabel("Label 3");
    nqf.setFact("Fact 3");
    nqfArray.add(nqf);
    nnc.setQuickFact(nqfArray);
    
    ArrayList<CompanyMiscURL> nmiscArray = new ArrayList<CompanyMiscURL>();
    CompanyMiscURL nmisc = new CompanyMiscURL();
    nmisc.setUrl("www.espn.com");
    nmisc.setUrlDisplay(0);
    nmisc.setUrlLabel("1 ESPN Website");
    nmiscArray.add(nmisc);
    nmisc = new CompanyMiscURL();
    nmisc.setUrl("www.foxnews.com");
    nmisc.setUrlDisplay(1);
    nmisc.setUrlLabel("2 Fox News Website");
    nmiscArray.add(nmisc);
    nmisc = new CompanyMiscURL();
    nmisc.setUrl("www.jobsite.example");
    nmisc.setUrlDisplay(0);
    nmisc.setUrlLabel("3 Fox News Website");
    nmiscArray.add(nmisc);
    nnc.setMiscURL(nmiscArray);

    if (nnc.save(providerConn)) {
      System.out.println("new network company row created.");
    } else {
      System.out.println("No Joy");
    }
    // After a successful insert, getDtnGrpID returns 6827, the group ID copied in by save.
    nnc.getDtnGrpID();
    
    NetworkCompany test = new NetworkCompany(nnc.getDtnGrpID(), providerConn);
    System.out.println("New row Dice id " + test.getDiceID());
	  System.out.println("New group id " + test.getGroupID());
	  System.out.println("New company name " + test.getCompanyName());
	  System.out.println("New company website " + test.getCompanyWebsite());
	  System.out.println("Newc company overview " + test.getCompanyOverview());
	  System.out.println("NETWORK ID " + test.getDtnGrpID());
	  System.out.println("YouTube UserName " + test.getYoutubeUsername());
    for (int x = 0; x < test.getQuickFact().size(); x++) {
      System.out.print(x + ": " + test.getQuickFact().get(x).getLabel());
      System.out.println(" -- " + test.getQuickFact().get(x).getFact());
    }
    for (int x = 0; x < test.getMiscURL().size(); x++) {
      System.out.print(x + ": " + test.getMiscURL().get(x).getUrlLabel());
      System.out.print(" : " + test.getMiscURL().get(x).getUrlDisplay());
      System.out.println(" -- " + test.getMiscURL().get(x).getUrl());
    }
    // test the rollback on save
    System.out.println("Test a rollback on save bad group.");
    // Group 999999 is expected not to exist, and main reports success as unexpected.
    NetworkCompany rnc = new NetworkCompany();
    rnc.setGroupID(999999);
    if (rnc.save(providerConn)) {
      System.out.println("New network company row created.");
      System.out.println("This should not have happened with a non existent group.");
    } else {
      System.out.println("No Joy");
      System.out.println("Check database to make sure a new NETWORK_COMPANY was not created.");
    }

    // test rollback with bad network ID
    System.out.println("Test a rollback on save bad network ID.");
    // load finds no NETWORK_COMPANY row for 999999 and sets newNetwork, so save takes the insert
    // path.
    NetworkCompany rbnc = new NetworkCompany(999999, providerConn);
    rbnc.setCompanyName("TEST NAME");
    if (rbnc.save(providerConn)) {
      System.out.println("New network company row created.");
      System.out.println("This should not have happened with a non existent group id.");
    } else {
      System.out.println("No Joy");
      System.out.println("Check database to make sure a new NETWORK_COMPANY was not created.");
    }
    ConnectionFactory.close(providerConn);
}
	
	
	/**
	 * Creates a new blank Network Company.
	 */
	public NetworkCompany() {
	    // Skips load entirely: every list is empty, every scalar is at its default, and newNetwork
	    // is set so that save inserts.
	    super();
	    this.newNetwork = true;
	}
	
	/**
	 * Loads a Network Company for the given DTN group ID.
	 * @param dtnGrpID
	 * @param providerConn
	 */
	public NetworkCompany(int dtnGrpID, Connection providerConn) {
    // Same as the connection-first constructor, with the arguments swapped.
    super();
    load(providerConn, dtnGrpID);
	}
	
	
  /**
   * Loads a Network Company for the given DTN group ID.
   *
   * @param providerConn
   * @param DTNGroupID
   */
  public NetworkCompany(Connection providerConn, int DTNGroupID) {
    // All population happens in load. If load fails, the object is left partly filled and no error
    // reaches the caller.
    super();
    load(providerConn, DTNGroupID);
	}
	
	
	/**
	 * Fills this object in a fixed order: first PST_GRP for ID, name and description, then
	 * NETWORK_COMPANY, then the default overview, then each child table sorted by ORDINAL. Any
	 * exception is logged and swallowed, which leaves fields partly loaded. A null connection
	 * skips everything, so even dtnGrpID stays unset.
	 */
	protected void load(Connection providerConn, int dtnGrpID) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			if (providerConn != null) {
				String sql;

				sql = "select PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC from PST_GRP where PST_GRP.PST_GRP_ID = ? ";
				stmt = providerConn.prepareStatement(sql);
				stmt.setInt(1, dtnGrpID);
				rset = stmt.executeQuery();
        // Set before checking for a row, so an unknown ID is still kept and later used as the key
        // by save.
        this.dtnGrpID = dtnGrpID;
				// Only the first matching row is read. With no match, groupID, diceID and
				// companyName keep their previous values.
				if (rset.next()) {
			    this.groupID = rset.getInt(1);
		            if (rset.getString(2) != null)
		              this.diceID = rset.getString(2).trim();
		            else
		              this.diceID = null;
			      // companyName comes from PST_GRP_DESC, the third selected column, while
			      // PST_GRP_NAME went into diceID above.
			      this.companyName = rset.getString(3);
				}
				rset.close();
				stmt.close();
				
				sql = "select COMPANY_WEBSITE, COMPANY_WEBSITE_DISPLAY, TWITTER_URL, TWITTER_URL_DISPLAY, FACEBOOK_URL, FACEBOOK_URL_DISPLAY, LINKEDIN_URL, LINKEDIN_URL_DISPLAY, COMPANY_OVERVIEW, LARGE_LOGO_URL, LOCATION_NAVIGATION_PREF, OPT_IN_STATUS, PLAN_TYPE, CONNECTION_PATHS, CONNECTIONS, CSS_TEMPLATE, FOLLOWERS, ADMIN_PREFS_COL_ORDER, YOUTUBE_USERNAME, CONNECTION_LIMIT, BROADCAST_LIMIT, TEMP_CONNECTION_LIMIT, TEMP_BROADCAST_LIMIT, AUTO_ACCEPT, INCOMING_CONNECTIONS from NETWORK_COMPANY where DTN_GRP_ID = ? ";
				stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID); 
        rset = stmt.executeQuery();
        // Column indexes follow the order of the select list. Adding a column means renumbering
        // here and in both the insert and the update statement in save.
        if (rset.next()) {
          this.companyWebsite = rset.getString(1);
          this.companyWebsiteDisplay = rset.getInt(2);
          this.twitterURL = rset.getString(3);
          this.twitterURLDisplay = rset.getInt(4);
          this.facebookURL = rset.getString(5);
          this.facebookURLDisplay = rset.getInt(6);
          this.linkedInURL = rset.getString(7);
          this.linkedInURLDisplay = rset.getInt(8);
          this.companyOverview = rset.getString(9);
          this.bigLogoURL = rset.getString(10);
          this.displayLocationNavigation = rset.getInt(11);
          this.optInStatus = rset.getInt(12);
          this.planType = rset.getInt(13);
          this.connectionPaths = rset.getInt(14);
          this.connections = rset.getInt(15);
          this.cssTemplate = rset.getString(16);
          this.followers = rset.getInt(17);
          this.adminPrefsColOrder = rset.getString(18);
          this.youtubeUsername = rset.getString(19);
          this.connectionLimit = rset.getString(20);
          this.broadcastLimit = rset.getString(21);
          this.tempConnectionLimit = rset.getString(22);
          this.tempBroadcastLimit = rset.getString(23);
          this.autoAccept = rset.getInt(24);
          this.incomingConnections = rset.getInt(25);
          // The lists are replaced only when the row exists, so the queries below fill fresh
          // lists. newsFeed and companyVideos are not reset here and are appended to as they
          // stand.
          this.miscURL = new ArrayList<CompanyMiscURL>();
          this.quickFact = new ArrayList<CompanyQuickFact>();
          this.compAdminPref = new ArrayList<CompanyAdminPref>();
          this.compAdminPrefColA = new ArrayList<CompanyAdminPref>();
          this.compAdminPrefColB = new ArrayList<CompanyAdminPref>();
          
        } else {
          // No NETWORK_COMPANY row means the next save inserts one instead of updating.
          this.newNetwork = true;
        }
        // if the company overview is null set a default value.
        if ((this.companyOverview == null) || (this.companyOverview.equals(""))) {
        if ((this.companyName == null) || (this.companyName.equals(""))) {
          this.companyOverview = "Our company" + " " + defaultOverview;
        } else {
          this.companyOverview = this.companyName + " " + defaultOverview;          
        }
        }
        rset.close();
        stmt.close();
        
        // save writes each list index as ORDINAL (0, 1, 2, ...), so ORDER BY ORDINAL here returns
        // the facts in the order they were saved.
        sql = "select LABEL, FACT from NETWORK_COMPANY_QUICKFACT where DTN_GRP_ID = ? order by ORDINAL";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyQuickFact cqf = new CompanyQuickFact();
        	cqf.setLabel(rset.getString(1));
        	cqf.setFact(rset.getString(2));
        	this.quickFact.add(cqf);
        }     
        stmt.close();
        rset.close();

        // Same ORDINAL round trip as the quick facts; the display flag is read as an int.
        sql = "select URL_LABEL, URL, URL_DISPLAY from NETWORK_COMPANY_MISC_URL where DTN_GRP_ID = ? order by ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyMiscURL miscUrl = new CompanyMiscURL();
        	miscUrl.setUrlLabel(rset.getString(1));
        	miscUrl.setUrl(rset.getString(2));
        	miscUrl.setUrlDisplay(rset.getInt(3));
        	miscURL.add(miscUrl);
        }
        stmt.close();
        rset.close();
        
        // An inner join with the widget catalogue supplies the name, column and JSP for each saved
        // widget. Saved prefs whose WIDGET_ID has no catalogue row are left out.
        sql = "SELECT\tNCAP.WIDGET_ID, CAPW.WIDGET_NAME, CAPW.WIDGET_COLUMN, ORDINAL, WIDGET_JSP FROM \t" +
        "NETWORK_COMPANY_ADMIN_PREFS NCAP \t\t\t" +
        "INNER JOIN COMPANY_ADMIN_PROFILE_WIDGETS CAPW \t\t\t\t" +
        "ON (NCAP.WIDGET_ID = CAPW.WIDGET_ID) WHERE\t" +
        "DTN_GRP_ID = ? ORDER BY ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyAdminPref compAdminPref = new CompanyAdminPref();
        	compAdminPref.setWidgetID(rset.getInt(1));
        	compAdminPref.setWidgetName(rset.getString(2));
        	compAdminPref.setWidgetColumn(rset.getString(3));
        	compAdminPref.setOrdinal(rset.getInt(4));
        	compAdminPref.setWidgetJSP(rset.getString(5));
        	this.compAdminPref.add(compAdminPref);
        }
        stmt.close();
        rset.close();
        
        // The same join restricted to widgets whose catalogue column is 'A', giving that column
        // its own ordered list.
        sql = "SELECT\tNCAP.WIDGET_ID, CAPW.WIDGET_NAME, CAPW.WIDGET_COLUMN, ORDINAL, WIDGET_JSP FROM \t" +
        "NETWORK_COMPANY_ADMIN_PREFS NCAP \t\t\t" +
        "INNER JOIN COMPANY_ADMIN_PROFILE_WIDGETS CAPW \t\t\t\t" +
        "ON (NCAP.WIDGET_ID = CAPW.WIDGET_ID) WHERE\t" +
        "DTN_GRP_ID = ? AND\t" +
        "WIDGET_COLUMN = 'A' ORDER BY ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyAdminPref compAdminPrefColA = new CompanyAdminPref();
        	compAdminPrefColA.setWidgetID(rset.getInt(1));
        	compAdminPrefColA.setWidgetName(rset.getString(2));
        	compAdminPrefColA.setWidgetColumn(rset.getString(3));
        	compAdminPrefColA.setOrdinal(rset.getInt(4));
        	compAdminPrefColA.setWidgetJSP(rset.getString(5));
        	this.compAdminPrefColA.add(compAdminPrefColA);
        }
        stmt.close();
        rset.close();
        
        // The same join restricted to column 'B'.
        sql = "SELECT\tNCAP.WIDGET_ID, CAPW.WIDGET_NAME, CAPW.WIDGET_COLUMN, ORDINAL, WIDGET_JSP FROM \t" +
        "NETWORK_COMPANY_ADMIN_PREFS NCAP \t\t\t" +
        "INNER JOIN COMPANY_ADMIN_PROFILE_WIDGETS CAPW \t\t\t\t" +
        "ON (NCAP.WIDGET_ID = CAPW.WIDGET_ID) WHERE\t" +
        "DTN_GRP_ID = ? AND\t" +
        "WIDGET_COLUMN = 'B' ORDER BY ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyAdminPref compAdminPrefColB = new CompanyAdminPref();
        	compAdminPrefColB.setWidgetID(rset.getInt(1));
        	compAdminPrefColB.setWidgetName(rset.getString(2));
        	compAdminPrefColB.setWidgetColumn(rset.getString(3));
        	compAdminPrefColB.setOrdinal(rset.getInt(4));
        	compAdminPrefColB.setWidgetJSP(rset.getString(5));
        	this.compAdminPrefColB.add(compAdminPrefColB);
        }
        stmt.close();
        rset.close();
        
        // News feeds are appended to newsFeed in ORDINAL order; DISPLAY_NEWS maps to urlDisplay.
        sql = "select FEED_LABEL, FEED_URL, DISPLAY_NEWS from NETWORK_COMPANY_NEWS_FEEDS where DTN_GRP_ID = ? order by ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyNewsFeed compNewsFeed = new CompanyNewsFeed();
        	compNewsFeed.setUrlLabel(rset.getString(1));
        	compNewsFeed.setUrl(rset.getString(2));
        	compNewsFeed.setUrlDisplay(rset.getInt(3));
        	newsFeed.add(compNewsFeed);
        }
        stmt.close();
        rset.close();
        
        // Videos are appended to companyVideos in ORDINAL order.
        sql = "select VID_URL, VID_TYPE from NETWORK_COMPANY_VIDEOS where DTN_GRP_ID = ? order by ORDINAL ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, dtnGrpID);
        rset = stmt.executeQuery(); 
        while (rset.next()) {
        	CompanyVideo compVideo = new CompanyVideo();
        	compVideo.setVideoUrl(rset.getString(1));
        	compVideo.setVideoType(rset.getInt(2));
        	companyVideos.add(compVideo);
        }
        stmt.close();
        rset.close();
			}
		}
		catch (Exception X) {
			logger.error(X, X);
		} finally {
			try {
				if (rset != null) rset.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex1) {
				logger.error(ex1, ex1);
			}
		}

		
	}
	
  /**
   * save binds this value as the key for every delete, insert and update, so changing it redirects
   * the whole save.
   */
  public void setDtnGrpID(int dtnGrpID) {
    this.dtnGrpID = dtnGrpID;
  }
	
  public int getDtnGrpID() {
    return dtnGrpID;
  }
	

	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyWebsite() {
		return companyWebsite;
	}
	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}
	public String getTwitterURL() {
		return twitterURL;
	}
	public void setTwitterURL(String twitterURL) {
		this.twitterURL = twitterURL;
	}
	public String getFacebookURL() {
		return facebookURL;
	}
	public void setFacebookURL(String facebookURL) {
		this.facebookURL = facebookURL;
	}
	public String getLinkedInURL() {
		return linkedInURL;
	}
	public void setLinkedInURL(String linkedInURL) {
		this.linkedInURL = linkedInURL;
	}
	/**
	 * Strips non-ASCII characters on read as well, so overviews that came from load are filtered
	 * when returned and when save writes them.
	 */
	public String getCompanyOverview() {
		return Scrubber.stripNonAscii(companyOverview);
	}
	public void setCompanyOverview(String companyOverview) {
		this.companyOverview = Scrubber.stripNonAscii(companyOverview);
	}
	/**
	 * Returns the live list, so changes made by the caller are what save writes.
	 */
	public ArrayList<CompanyMiscURL> getMiscURL() {
		return miscURL;
	}
	/**
	 * Keeps the caller's list by reference, without copying it.
	 */
	public void setMiscURL(ArrayList<CompanyMiscURL> miscURL) {
		this.miscURL = miscURL;
	}
	public ArrayList<CompanyQuickFact> getQuickFact() {
		return quickFact;
	}
	public void setQuickFact(ArrayList<CompanyQuickFact> quickFact) {
		this.quickFact = quickFact;
	}
	/**
	 * The only admin-pref list save persists, using each entry's widgetID and ordinal.
	 */
	public ArrayList<CompanyAdminPref> getCompAdminPref() {
		return compAdminPref;
	}
	public void setCompAdminPref(ArrayList<CompanyAdminPref> compAdminPref) {
		this.compAdminPref = compAdminPref;
	}
  public ArrayList<CompanyAdminPref> getCompAdminPrefColA() {
    return compAdminPrefColA;
  }
  public void setCompAdminPrefColA(ArrayList<CompanyAdminPref> compAdminPrefColA) {
    this.compAdminPrefColA = compAdminPrefColA;
  }
  public ArrayList<CompanyAdminPref> getCompAdminPrefColB() {
    return compAdminPrefColB;
  }
  public void setCompAdminPrefColB(ArrayList<CompanyAdminPref> compAdminPrefColB) {
    this.compAdminPrefColB = compAdminPrefColB;
  }

  public ArrayList<CompanyNewsFeed> getNewsFeed() {
    return newsFeed;
  }

  public void setNewsFeed(ArrayList<CompanyNewsFeed> newsFeed) {
    this.newsFeed = newsFeed;
  }

  public ArrayList<CompanyVideo> getCompanyVideos() {
    return companyVideos;
  }

  public void setCompanyVideos(ArrayList<CompanyVideo> companyVideos) {
    this.companyVideos = companyVideos;
  }

  public int getDisplayLocationNavigation() {
    return displayLocationNavigation;
  }

  public void setDisplayLocationNavigation(int displayLocationNavigation) {
    this.displayLocationNavigation = displayLocationNavigation;
  }

  public int getGroupID() {
    return groupID;
  }

  public void setGroupID(int groupID) {
    this.groupID = groupID;
  }

  public String getDiceID() {
    return diceID;
  }

  public void setDiceID(String diceID) {
    this.diceID = diceID;
  }

  public String getBigLogoURL() {
    return bigLogoURL;
  }

  public void setBigLogoURL(String bigLogoURL) {
    this.bigLogoURL = bigLogoURL;
  }

  public int getCompanyWebsiteDisplay() {
    return companyWebsiteDisplay;
  }

  public void setCompanyWebsiteDisplay(int companyWebsiteDisplay) {
    this.companyWebsiteDisplay = companyWebsiteDisplay;
  }

  public int getTwitterURLDisplay() {
    return twitterURLDisplay;
  }

  public void setTwitterURLDisplay(int twitterURLDisplay) {
    this.twitterURLDisplay = twitterURLDisplay;
  }

  public int getFacebookURLDisplay() {
    return facebookURLDisplay;
  }

  public void setFacebookURLDisplay(int facebookURLDisplay) {
    this.facebookURLDisplay = facebookURLDisplay;
  }

  public int getLinkedInURLDisplay() {
    return linkedInURLDisplay;
  }

  public void setLinkedInURLDisplay(int linkedInURLDisplay) {
    this.linkedInURLDisplay = linkedInURLDisplay;
  }

  public int getConnectionPaths() {
    return connectionPaths;
  }

  public void setConnectionPaths(int connectionPaths) {
    this.connectionPaths = connectionPaths;
  }

  public int getOptInStatus() {
    return optInStatus;
  }

  public void setOptInStatus(int optInStatus) {
    this.optInStatus = optInStatus;
  }

  public int getPlanType() {
    return planType;
  }

  public void setPlanType(int planType) {
    this.planType = planType;
  }

  public int getConnections() {
    return connections;
  }

  public void setConnections(int connections) {
    this.connections = connections;
  }

  /**
   * True only when optInStatus is exactly 1; 0, 2 and every other value give false.
   */
  public boolean allowOptIn() {
    return (getOptInStatus() == 1) ? true : false;
  }
  
  public String getCssTemplate() {
    return cssTemplate;
  }

  public void setCssTemplate(String cssTemplate) {
    this.cssTemplate = cssTemplate;
  }

  public int getFollowers() {
    return followers;
  }

  public void setFollowers(int followers) {
    this.followers = followers;
  }

  public String getAdminPrefsColOrder() {
    return adminPrefsColOrder;
  }

  public void setAdminPrefsColOrder(String adminPrefsColOrder) {
    this.adminPrefsColOrder = adminPrefsColOrder;
  }

  public String getYoutubeUsername() {
    return youtubeUsername;
  }

  public void setYoutubeUsername(String youtubeUsername) {
    this.youtubeUsername = youtubeUsername;
  }

  public String getConnectionLimit() {
    return connectionLimit;
  }

  public void setConnectionLimit(String connectionLimit) {
    this.connectionLimit = connectionLimit;
  }

  public String getBroadcastLimit() {
    return broadcastLimit;
  }

  public void setBroadcastLimit(String broadcastLimit) {
    this.broadcastLimit = broadcastLimit;
  }

  public String getTempBroadcastLimit() {
    return tempBroadcastLimit;
  }

  public void setTempBroadcastLimit(String tempBroadcastLimit) {
    this.tempBroadcastLimit = tempBroadcastLimit;
  }

  public String getTempConnectionLimit() {
    return tempConnectionLimit;
  }

  public void setTempConnectionLimit(String tempConnectionLimit) {
    this.tempConnectionLimit = tempConnectionLimit;
  }

  public int getAutoAccept() {
    return autoAccept;
  }

  public void setAutoAccept(int autoAccept) {
    this.autoAccept = autoAccept;
  }

  public boolean getNewNetwork() {
    return newNetwork;
  }

  public void setNewNetwork(boolean newNetwork) {
    this.newNetwork = newNetwork;
  }

  public int getIncomingConnections() {
    return incomingConnections;
  }

  public void setIncomingConnections(int incomingConnections) {
    this.incomingConnections = incomingConnections;
  }

	// Changes an old employer's profile to the new employer's profile.
  // providerConn = the connection to the provider pool
  // newGroupId = the PST_GRP_ID of the NEW profile to bring into community program
  // oldGroupId = the PST_GRP_ID of the OLD profile wanting to exit the community program
  public boolean switchProfile(Connection providerConn, int newGroupId, int oldGroupId) {
    // Writes into the old group's PST_GRP row: its DTN_GRP_ID becomes whatever
    // newProfileGroup.getGrpID() returns. Both Group objects are built before the try, so an
    // exception while constructing them reaches the caller.
    String updateSQL = "UPDATE PST_GRP SET DTN_GRP_ID = ? WHERE PST_GRP_ID = ? ";
    Group newProfileGroup = new Group(providerConn, newGroupId);
    Group oldProfileGroup = new Group(providerConn, oldGroupId);
    PreparedStatement pStmt = null;

    try {
      // With a null connection the update is skipped, but the method still goes on to setDtnGrpID
      // and returns true.
      if (providerConn != null) {
        pStmt = providerConn.prepareStatement(updateSQL);

        pStmt.setInt(1, newProfileGroup.getGrpID());
        pStmt.setInt(2, oldProfileGroup.getGrpID());

        pStmt.executeUpdate();
      }
    } catch (Exception x) {
      logger.error(x, x);
      return false;
    } finally {
      try {
        if (pStmt != null) pStmt.close();
      } catch (SQLException ex1) {
        logger.error(ex1, ex1);
      }
    }

    // Only the in-memory dtnGrpID changes here; persisting it needs a later save.
    this.setDtnGrpID(newProfileGroup.getDtnGrpID());

    return true;
  }
  
  /**
   * Deletes every row for one DTN group ID with auto-commit off, child tables first and
   * NETWORK_COMPANY last. On any exception it logs, rolls back and returns false; if the rollback
   * itself fails, that SQLException reaches the caller.
   */
  private boolean deleteDTNGrpID(Connection providerConn, int dtnGrpID) throws SQLException {
  	try {
  		providerConn.setAutoCommit(false);
      String sql;
      PreparedStatement stmt;

      sql = "delete NETWORK_COMPANY_MISC_URL where DTN_GRP_ID = ? ";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();
      stmt.close();
      
      sql = "delete NETWORK_COMPANY_QUICKFACT where DTN_GRP_ID = ? ";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();
      stmt.close();
      
      sql = "DELETE FROM NETWORK_COMPANY_ADMIN_PREFS WHERE DTN_GRP_ID = ?";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();
      stmt.close();
      
      sql = "DELETE FROM NETWORK_COMPANY_NEWS_FEEDS WHERE DTN_GRP_ID = ?";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();
      stmt.close();	

      sql = "DELETE FROM NETWORK_COMPANY_VIDEOS WHERE DTN_GRP_ID = ?";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();                      
      stmt.close();	
      
      sql = "DELETE FROM NETWORK_COMPANY WHERE DTN_GRP_ID = ?";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpID);
      stmt.executeUpdate();                      
      stmt.close();	
      
      providerConn.close();
  		return true;
  	} catch (Exception x) {
  		logger.error(x, x);
  		providerConn.rollback();
  		return false;
  	}  	
  }
    

	/**
	 * Saves the EOM Connect Company Row.
	 * 
	 *	New rows take their DTN_GRP_ID from the group ID.
	 * @param providerConn
	 * @return true if the save succeeded
	 */
  public boolean save(Connection providerConn) {
    // Result flag; any step that sets it false leads to a rollback instead of a commit.
    boolean rv = true;

    try {
      // Auto-commit is turned off so the deletes and inserts below form one transaction. If
      // switching fails, save returns false before any statement runs.
      providerConn.setAutoCommit(false);
    } catch (Exception e) {
    	logger.error(e, e);
    	return (rv = false);
    }
    
    PreparedStatement stmt = null;
    try {
      if (providerConn != null) {
      	String sql;
      	// For a new network the group ID becomes the key; for example, setGroupID(6827) leads to
      	// an insert with DTN_GRP_ID 6827.
      	if (newNetwork) setDtnGrpID(getGroupID());
      	// DELETE any misc URL records for this dtn grp id.
        sql = "delete NETWORK_COMPANY_MISC_URL where DTN_GRP_ID = ? ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, getDtnGrpID());
        stmt.executeUpdate();
        stmt.close();
        
        // DELETE any quickfact records for this dtn grp id.
        sql = "delete NETWORK_COMPANY_QUICKFACT where DTN_GRP_ID = ? ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, getDtnGrpID());
        stmt.executeUpdate();
        stmt.close();
        
        // DELETE any admin pref records for this dtn grp id.
        sql = "delete NETWORK_COMPANY_ADMIN_PREFS where DTN_GRP_ID = ? ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, getDtnGrpID());
        stmt.executeUpdate();
        stmt.close();
        
        // DELETE any news feed records for this dtn grp id.
        sql = "delete NETWORK_COMPANY_NEWS_FEEDS where DTN_GRP_ID = ? ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, getDtnGrpID());
        stmt.executeUpdate();
        stmt.close();

        // DELETE any videos for this dtn grp id.
        sql = "delete NETWORK_COMPANY_VIDEOS where DTN_GRP_ID = ? ";
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, getDtnGrpID());
        stmt.executeUpdate();
        stmt.close();
      
        // newNetwork picks insert or update for the main row; the child-row handling is the same
        // on both paths.
        if (newNetwork) {
          // insert the main NETWORK_COMPANY data
          sql = "insert into NETWORK_COMPANY ( DTN_GRP_ID, COMPANY_WEBSITE, COMPANY_WEBSITE_DISPLAY, " +
                "TWITTER_URL, TWITTER_URL_DISPLAY, FACEBOOK_URL, FACEBOOK_URL_DISPLAY, LINKEDIN_URL, " + 
                "LINKEDIN_URL_DISPLAY, COMPANY_OVERVIEW, LARGE_LOGO_URL, LOCATION_NAVIGATION_PREF, " +
                "OPT_IN_STATUS,PLAN_TYPE,CONNECTION_PATHS, CONNECTIONS, CSS_TEMPLATE, FOLLOWERS, " +
                "ADMIN_PREFS_COL_ORDER, YOUTUBE_USERNAME, CONNECTION_LIMIT, BROADCAST_LIMIT, " +
                "TEMP_CONNECTION_LIMIT, TEMP_BROADCAST_LIMIT, AUTO_ACCEPT, INCOMING_CONNECTIONS " +
                " ) VALUES " +               
                "( ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ? )";
          
          // Parameters 1 to 26 follow the column list above in order; moving a column means
          // renumbering every following setter.
          stmt = providerConn.prepareStatement(sql);
          stmt.setInt(1, getDtnGrpID());
          stmt.setString(2, getCompanyWebsite());
          stmt.setInt(3, getCompanyWebsiteDisplay());
          stmt.setString(4, getTwitterURL());
          stmt.setInt(5, getTwitterURLDisplay());
          stmt.setString(6, getFacebookURL());
          stmt.setInt(7, getFacebookURLDisplay());
          stmt.setString(8, getLinkedInURL());
          stmt.setInt(9, getLinkedInURLDisplay());
          stmt.setString(10, getCompanyOverview());
          stmt.setString(11, getBigLogoURL());
          stmt.setInt(12, getDisplayLocationNavigation());
          stmt.setInt(13, getOptInStatus());
          stmt.setInt(14, getPlanType());
          stmt.setInt(15, getConnectionPaths());
          stmt.setInt(16, getConnections());
          stmt.setString(17, getCssTemplate());
          stmt.setInt(18, getFollowers());
          stmt.setString(19, getAdminPrefsColOrder());
          stmt.setString(20, getYoutubeUsername());
          stmt.setString(21, getConnectionLimit());
          stmt.setString(22, getBroadcastLimit());
          stmt.setString(23, getTempConnectionLimit());
          stmt.setString(24, getTempBroadcastLimit());
          stmt.setInt(25, getAutoAccept());
          stmt.setInt(26, getIncomingConnections());

          int rowsInserted = stmt.executeUpdate();
          stmt.close();

          // If no row was inserted, rv becomes false and the whole transaction is rolled back at
          // the end.
          if (rowsInserted < 1) {
            rv = false;
          } else {
            // now we need to update the Group Table so it knows it has a lookup row.
            Group grp = new Group(providerConn,getGroupID());
            grp.setDtnGrpId(getDtnGrpID());
            StringBuffer msg = new StringBuffer("");
            if (grp.updateGroup(providerConn, msg)) {
              logger.info("updateGroup success: ");
            } else { // problem adding the group ID to dice.group.    
              logger.info("updateGroup problem: " + msg.toString());
              rv = true;
            }
          }
          stmt.close(); 
        } else { 
          // if !newNetwork - Update the main NETWORK_COMPANY data
          sql = "update NETWORK_COMPANY set " +
                "COMPANY_WEBSITE = ? " +
                ", COMPANY_WEBSITE_DISPLAY = ? " +
                ", TWITTER_URL = ?  " +
                ", TWITTER_URL_DISPLAY = ? " +
                ", FACEBOOK_URL = ? " +
                ", FACEBOOK_URL_DISPLAY = ? " +
                ", LINKEDIN_URL = ? " +
                ", LINKEDIN_URL_DISPLAY = ? " +
                ", COMPANY_OVERVIEW = ? " +
                ", LARGE_LOGO_URL = ? " +
                ", LOCATION_NAVIGATION_PREF = ? " +
                ", OPT_IN_STATUS = ? " +
                ", PLAN_TYPE = ? " +
                ", CONNECTION_PATHS = ? " +
                ", CONNECTIONS = ? " +
                ", CSS_TEMPLATE = ?" +
                ", FOLLOWERS = ? " +
                ", ADMIN_PREFS_COL_ORDER = ? " +
                ", YOUTUBE_USERNAME = ? " +
                ", CONNECTION_LIMIT = ? " +
                ", BROADCAST_LIMIT  = ? " +
                ", TEMP_CONNECTION_LIMIT = ? " +
                ", TEMP_BROADCAST_LIMIT = ? " +
                ", AUTO_ACCEPT = ? " +
                ", INCOMING_CONNECTIONS = ? " +
                "where DTN_GRP_ID = ? ";
          // The 26th parameter is the WHERE key; the first 25 follow the SET list in order.
          stmt = providerConn.prepareStatement(sql);          
          stmt.setString(1, getCompanyWebsite());
          stmt.setInt(2, getCompanyWebsiteDisplay());
          stmt.setString(3, getTwitterURL());
          stmt.setInt(4, getTwitterURLDisplay());
          stmt.setString(5, getFacebookURL());
          stmt.setInt(6, getFacebookURLDisplay());
          stmt.setString(7, getLinkedInURL());
          stmt.setInt(8, getLinkedInURLDisplay());
          stmt.setString(9, getCompanyOverview());
          stmt.setString(10, getBigLogoURL());
          stmt.setInt(11, getDisplayLocationNavigation());
          stmt.setInt(12, getOptInStatus());
          stmt.setInt(13, getPlanType());
          stmt.setInt(14, getConnectionPaths());
          stmt.setInt(15, getConnections());
          stmt.setString(16, getCssTemplate());
          stmt.setInt(17, getFollowers());
          stmt.setString(18, getAdminPrefsColOrder());
          stmt.setString(19, getYoutubeUsername());
          stmt.setString(20, getConnectionLimit());
          stmt.setString(21, getBroadcastLimit());
          stmt.setString(22, getTempConnectionLimit());
          stmt.setString(23, getTempBroadcastLimit());
          stmt.setInt(24, getAutoAccept());
          stmt.setInt(25, getIncomingConnections());
          stmt.setInt(26, getDtnGrpID());
          
          int rowsUpdated = stmt.executeUpdate();
          stmt.close();
          
          // An update that matches no row sets rv false. The child inserts below still run, but
          // the rollback at the end discards them together with the deletes.
          if (rowsUpdated < 1) {
          	rv = false;
          }
          stmt.close();
        }
        
        // insert the Quick Facts
        sql = "insert into NETWORK_COMPANY_QUICKFACT ( DTN_GRP_ID, LABEL, FACT, ORDINAL ) " + 
        			"VALUES ( ?, ?, ?, ?)";        			
        // One prepared statement is reused for every row, and ORDINAL is the list index. For
        // example, three facts get ORDINAL 0, 1 and 2.
        stmt = providerConn.prepareStatement(sql);
        for (int x = 0; x < getQuickFact().size(); x++) {
        	stmt.setInt(1, getDtnGrpID());
        	stmt.setString(2, getQuickFact().get(x).getLabel());
        	stmt.setString(3, getQuickFact().get(x).getFact());
        	stmt.setInt(4, x);
          stmt.executeUpdate();
        }
        stmt.close();
        
        // insert the Misc URL's
        sql = "insert into NETWORK_COMPANY_MISC_URL ( DTN_GRP_ID, URL_LABEL, URL, URL_DISPLAY, ORDINAL ) " + 
				"VALUES ( ?, ?, ?, ?, ?)"; 
        stmt = providerConn.prepareStatement(sql);
        for (int x = 0; x < getMiscURL().size(); x++) {
        	stmt.setInt(1, getDtnGrpID());
        	stmt.setString(2, getMiscURL().get(x).getUrlLabel());
        	stmt.setString(3, getMiscURL().get(x).getUrl());
        	stmt.setInt(4, getMiscURL().get(x).getUrlDisplay());
        	stmt.setInt(5, x);
          stmt.executeUpdate();
        }
        stmt.close();
        
        // insert profile admin prefs
        sql = "insert into NETWORK_COMPANY_ADMIN_PREFS ( DTN_GRP_ID, WIDGET_ID, ORDINAL ) VALUES ( ?, ?, ?) ";
        // Admin prefs store each entry's own ordinal, not the list index. main sets only widget
        // IDs, so all three of its prefs are saved with ordinal 0.
        stmt = providerConn.prepareStatement(sql);
        for (int x = 0; x < getCompAdminPref().size(); x++) {
        	stmt.setInt(1, getDtnGrpID());
        	stmt.setInt(2, getCompAdminPref().get(x).getWidgetID());
        	stmt.setInt(3, getCompAdminPref().get(x).getOrdinal());
          stmt.executeUpdate();
        }
        stmt.close();

        // insert feed urls
        sql = "insert into NETWORK_COMPANY_NEWS_FEEDS ( DTN_GRP_ID, FEED_LABEL, FEED_URL, DISPLAY_NEWS, ORDINAL ) " +
              "VALUES ( ?, ?, ?, ?, ?)";         
        stmt = providerConn.prepareStatement(sql);
        for (int x = 0; x < getNewsFeed().size(); x++) {
          stmt.setInt(1, getDtnGrpID());
          stmt.setString(2, getNewsFeed().get(x).getUrlLabel());
          stmt.setString(3, getNewsFeed().get(x).getUrl());
          stmt.setInt(4, getNewsFeed().get(x).getUrlDisplay());
          stmt.setInt(5, x);
          stmt.executeUpdate();
        }
        stmt.close();
        
        // insert company videos
        sql = "insert into NETWORK_COMPANY_VIDEOS ( DTN_GRP_ID, VID_URL, VID_TYPE, ORDINAL ) " +
              "VALUES ( ?, ?, ?, ?)";         
        stmt = providerConn.prepareStatement(sql);
        for (int x = 0; x < getCompanyVideos().size(); x++) {
          stmt.setInt(1, getDtnGrpID());
          stmt.setString(2, getCompanyVideos().get(x).getVideoUrl());
          stmt.setInt(3, getCompanyVideos().get(x).getVideoType());
          stmt.setInt(4, x);
          stmt.executeUpdate();
        }
        stmt.close();
        
      } else {
      	rv = false;
      }
      // Ends the transaction on the caller's connection: commit when every step kept rv true,
      // rollback otherwise.
      if (rv) providerConn.commit(); else providerConn.rollback();
    } catch (Exception X) {
      // On an exception the transaction is rolled back and false is returned; the finally block
      // below still runs.
      logger.error(X, X);
      try { 
      	providerConn.rollback();
      } catch (Exception y) {
      	logger.error(y, y);
      }
      return false;
    } finally {	
    	try {
    		if (stmt != null) stmt.close();
    	} catch (SQLException ex1) {
    		logger.error(ex1, ex1);
    	}
    	try {
    		// Turns auto-commit back on for the shared connection. The transaction was already
    		// committed or rolled back above, so nothing is left pending.
    		providerConn.setAutoCommit(true);
    	} catch (Exception e) {
    		logger.error(e, e);
    	}
    }
    // A second rollback after a failed result, now with auto-commit restored.
    if (!rv) {
      try {
      	providerConn.rollback();
      } catch (Exception y) {
      	logger.error(y, y);
      }
    } else {
	    try {
	    	// Auto-commit is normally true again here, so this commit runs only if restoring it
	    	// failed. Clearing newNetwork makes the next save update the row it just inserted.
	    	if (!providerConn.getAutoCommit()) providerConn.commit();
	    	newNetwork = false;
	    } catch (Exception e) {
	    	logger.error(e, e);
	    	rv = false;
	    }
    }
    
    return rv;		
  }

  /**
   * Creates a network company row for the DTN_GRP_ID passed in and stores that id on the group row.
   * @param providerConn
   * @param dtnGrpId
   * @return boolean true if creation attempt succeeded. 
   */
  public boolean createNewNetworkCompanyRecord(Connection providerConn, int dtnGrpId) {
    String sql;
    PreparedStatement stmt = null;
    StringBuffer updateGroupMsg = new StringBuffer();

    try {
      sql = "insert into NETWORK_COMPANY ( DTN_GRP_ID ) VALUES ( ? )";
      stmt = providerConn.prepareStatement(sql);
      stmt.setInt(1, dtnGrpId);
      stmt.executeUpdate();
    } catch (Exception x) {
      logger.error(x, x);
      return false;
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (SQLException ex1) {
        logger.error(ex1, ex1);
      }
    }
    
    try {
      // now we need to update the Group Table so it knows it has a lookup row.
      Group holdGroup = new Group(providerConn, dtnGrpId);
      holdGroup.setDtnGrpId(dtnGrpId);
      // add the group ID
      if (!holdGroup.updateGroup(providerConn, updateGroupMsg)) {
        logger.error(updateGroupMsg.toString());
      }
      return true;
    } catch (Exception x) {
      return false;
    }
  }
  
  /**
   * Increments the connection count.
   * @return true if the count was incremented.
   */  
  public boolean incrementConnections() {
    try {
      this.setConnections((this.getConnections() + 1));
    } catch (Exception x) {
        logger.error(x, x);
        return false;
    }
    return true;
  }
  
  /**
   * Like incrementConnections, this is in memory only. Raising the incoming count also raises the
   * remaining-connection allowance by one.
   */
  public boolean incrementIncomingConnections() {
    try {
      this.setIncomingConnections((this.getIncomingConnections() + 1));
    } catch (Exception x) {
        logger.error(x, x);
        return false;
    }
    return true;
  }

  /**
   * For use when connections are being checked against the connection limit.
   * Ensures that incoming connections are not included in the total.
   * @return
   */
  public int getConnectionTotalsForRemaining() {
    // For example, connections 12 and incomingConnections 5 give 7, and only that 7 is counted
    // against the limit.
    return (this.getConnections() - this.getIncomingConnections());    
  }
    
  /**
   * Changes only the in-memory follower count; save persists it.
   */
  public boolean incrementFollowers() {
    try {
      this.setFollowers((this.getFollowers() + 1));
    } catch (Exception x) {
        logger.error(x, x);
        return false;
    }
    return true;
  }

  /**
   * Picks a limit in order: tempConnectionLimit, then connectionLimit, then the "au" or "base"
   * configuration value depending on planType. The result is that limit minus
   * getConnectionTotalsForRemaining. Only the configuration branches reach the clamp to 0; the two
   * stored-limit branches return directly. For example, a temp limit "8" with 12 connections and 2
   * incoming returns -2. A non-numeric limit throws NumberFormatException, which is caught, and
   * the method returns 0.
   */
  public int getNumberOfRemainingConnections() {
    // first check to see if we have a value set in the LIMITS field.
    // if yes, then this group is allowed to take X num of connections from average seekers.      
    int connectionsLeft = 0;
    try {
      if (this.getTempConnectionLimit() != null) {
        connectionsLeft = Integer.valueOf(this.getTempConnectionLimit()) - this.getConnectionTotalsForRemaining();
        return connectionsLeft;
      } else if (this.getConnectionLimit() != null) {
        connectionsLeft = Integer.valueOf(this.getConnectionLimit()) - this.getConnectionTotalsForRemaining();
        return connectionsLeft;
      }

      // next check for a special paid up group.             
      if (this.getPlanType() > 0) {
        connectionsLeft = Integer.valueOf(MercuryConfig.get("dice.au.group.connection.limit")) - this.getConnectionTotalsForRemaining();
      } else {
      // if we get this far we have a base level connections limit.
        connectionsLeft = Integer.valueOf(MercuryConfig.get("dice.base.group.connection.limit")) - this.getConnectionTotalsForRemaining();         
      }
    } catch (Exception X) { 
      logger.error(X, X);        
    } 
    return (connectionsLeft > 0) ? connectionsLeft : 0;
  }
  
  /**
   * Uses the same precedence as the connection allowance, but counts broadcasts with
   * Message.getEmployerMessageHistoryEOMCount on the seeker connection for the DTNGroupID
   * argument, not this object's dtnGrpID. As there, the two stored-limit branches return the
   * difference without clamping it, and any exception gives 0.
   */
  public int getNumberOfRemainingNetworkBroadcasts(Connection seekerConn, int DTNGroupID) {
      // first check to see if we have a value set in the LIMITS field.
      // if yes, then this group is allowed to take X num of broadcasts from average seekers.
      int broadcastsLeft = 0;
      try {
        int currentBroadcasts = Message.getEmployerMessageHistoryEOMCount(seekerConn, DTNGroupID);
        if (this.getTempBroadcastLimit() != null) {
          broadcastsLeft = Integer.valueOf(this.getTempBroadcastLimit()) - currentBroadcasts;
          return broadcastsLeft;
        } else if (this.getBroadcastLimit() != null) {
          broadcastsLeft = Integer.valueOf(this.getBroadcastLimit()) - currentBroadcasts;
          return broadcastsLeft;
        }

        // next check for a special paid up group.             
        if (this.getPlanType() > 0) {
          broadcastsLeft = Integer.valueOf(MercuryConfig.get("dice.au.group.broadcast.limit")) - currentBroadcasts;
        } else {
          // if we get this far we have a base level broadcast limit.
          broadcastsLeft = Integer.valueOf(MercuryConfig.get("dice.base.group.broadcast.limit")) - currentBroadcasts;
        }
      } catch (Exception X) {
        logger.error(X, X); 
      }
      return (broadcastsLeft > 0) ? broadcastsLeft : 0;
    }
 
  /**
   * Returns true while the broadcast count is below the chosen limit, using the same precedence as
   * getNumberOfRemainingNetworkBroadcasts. For example, a base limit of 10 with 10 broadcasts
   * returns false. Any exception, including an unparsable limit, returns false.
   */
  public boolean remainingNetworkBroadcasts(Connection seekerConn, int DTNGroupID) {
    int broadcastsLeft = 0;
    try {
      int currentBroadcasts = Message.getEmployerMessageHistoryEOMCount(seekerConn, DTNGroupID);
      if (this.getTempBroadcastLimit() != null) {
        return (currentBroadcasts < Integer.valueOf(this.getTempBroadcastLimit()));
      } else if (this.getBroadcastLimit() != null) {
        return (currentBroadcasts < Integer.valueOf(this.getBroadcastLimit()));
      }

      // next check for a special paid up group.             
      if (this.getPlanType() > 0) {
        if (currentBroadcasts < Integer.valueOf(MercuryConfig.get("dice.au.group.broadcast.limit"))) {
          return true;
        } else {
          return false;
        }
      } else {
        // if we get this far we have a base level broadcast limit.
        if (currentBroadcasts >= Integer.valueOf(MercuryConfig.get("dice.base.group.broadcast.limit"))) {
          return false;          
        } else {
          return true;
        }
      }
    } catch (Exception X) {
        logger.error(X, X);
        return false;
    }
  }
    
  /**
   * Joins the decimal strings of the current time in milliseconds and a random long, hashes the
   * result with MD5, and returns asHex of the digest. The name does not depend on any instance
   * state.
   */
  public static String getRandomFileName() {
    Random r = new Random();
    Long l1 = System.currentTimeMillis();
    Long l2 = r.nextLong();
    String wrk = l1.toString() + l2.toString();
    MD5 hash = new MD5(wrk);
    return hash.asHex();
  }
  
 // gets the number of seekers following the employers group.
 public static int getNumberOfFollowedNetworkSeekers(Connection seekerConn, int DTNGroupID) {
	 // Counts DTN_FOLLOW rows for the group with status 1, binding DTNGroupID to the pst_grp_id
	 // column. Any error is logged and the method returns 0.
	 int numSeekers = 0;
	 String sql = "select count(*) from DTN_FOLLOW where pst_grp_id = ? and status = 1" ; //1 is a successful follow relationship.
	 PreparedStatement stmt = null;
	 ResultSet rset = null;
	 try {
		 stmt = seekerConn.prepareStatement(sql);
		 stmt.setInt(1, DTNGroupID);    
		 rset = stmt.executeQuery();
		 if (rset.next()) {
			 numSeekers = rset.getInt(1);
		 }
	 } catch (Exception X) {
		 logger.error(X, X);
	 } finally {
		 try {
			 if (rset != null) rset.close();
			 if (stmt != null) stmt.close();
		 } catch (SQLException ex1) {
			 logger.error(ex1, ex1);
		 }
	 } 
	 return numSeekers;		        	
 }
    
 /**
  * Calls the three-argument form with checkLimits false.
  */
 public static boolean allowCompanyFollow(Connection providerConn, int DTNGroupId)
 {
   return allowCompanyFollow(providerConn,DTNGroupId,false);
 }
 
 /**
  * Returns false when either Group.allowETN or Group.allowFCN is false, when opt-in is not 1, or
  * when any exception is thrown. Otherwise it returns true, because checkLimits is set to false on
  * entry. Both lookups use the same ID as a group ID and as a DTN group ID.
  */
 public static boolean allowCompanyFollow(Connection providerConn, int DTNGroupId, boolean checkLimits) {
   checkLimits = false;
   try {
     Group holdGroup = new Group(providerConn,DTNGroupId);
     NetworkCompany holdNC = new NetworkCompany(providerConn, DTNGroupId);    
     if ((!holdGroup.allowETN()) || (!holdGroup.allowFCN())) {
       return false;
     }          
     if (!holdNC.allowOptIn()) {
       return false;
     }
     if (!checkLimits) {
       return true;
     }
     if (holdNC.getPlanType() > 0) {
       return (holdNC.getFollowers() < Integer.valueOf(MercuryConfig.get("dice.au.group.follow.limit")));
     } else {
       return (holdNC.getFollowers() < Integer.valueOf(MercuryConfig.get("dice.base.group.follow.limit")));
     }
   } catch (Exception x) {
     logger.error(x, x);
     return false;
   }
 }
 
 /**
  * Code 1 selects the dtn_follow query and is the value stored for followed file names.
  */
 public static Hashtable<String, Integer> determineEmployerSideFollow(Connection seekerConn, int DTNGroupID, ArrayList<String> docKeyList) {
   return determineEmployerSideNetwork(seekerConn, DTNGroupID, docKeyList, 1);
 }

 /**
  * Code 2 selects the dtn_connect query and is the value stored for connected file names.
  */
 public static Hashtable<String, Integer> determineEmployerSideConnect(Connection seekerConn, int DTNGroupID, ArrayList<String> docKeyList) {
   return determineEmployerSideNetwork(seekerConn, DTNGroupID, docKeyList, 2);
 }
  
 /**
  * Builds a query for dtn_connect (code 2) or dtn_follow (code 1) joined to profiles, optionally
  * limited to the given file names with an OR list. It returns trimmed file name mapped to the
  * code for matches, and 0 for the other keys. For example, keys a and b with only a followed give
  * {a=1, b=0}. Any other code returns an empty map. Exceptions are logged, and the map built so
  * far is returned.
  */
 public static Hashtable<String, Integer> determineEmployerSideNetwork(Connection seekerConn, int DTNGroupID, ArrayList<String> docKeyList, int followOrConnect) {
   Hashtable<String, Integer> workHash = new Hashtable<String, Integer>();
   StringBuffer sqlBuf = new StringBuffer();        
   if (followOrConnect == 2) { // determine connections
     sqlBuf.append("select file_name from dtn_connect c, profiles where c.pst_grp_id = ? and c.sjt_user_id = user_id and c.status = ? ");         
   } else if (followOrConnect == 1) { // check follow status
     sqlBuf.append("select p2.file_name from dtn_follow f, profiles p2 where f.pst_grp_id = ? and f.sjt_user_id = p2.user_id and f.status = ? ");           
   } else {
     // for now an invalid type returns no connect or follow
     return workHash;
   }
   // add in the listing of file_names to check against
   if ((docKeyList != null)) {
     // An empty list adds no filter, so every matching follow or connect row for the group comes
     // back.
     if (docKeyList.size() > 0) {
       sqlBuf.append(" AND ( " );
       for (int i = 0; i < docKeyList.size(); i++) {
         if (i > 0) {
           sqlBuf.append(" OR file_name = ? ");
         } else {
           sqlBuf.append(" file_name = ? ");
         }
       }
       sqlBuf.append(") ");
     }
   }        
   PreparedStatement stmt = null;
   ResultSet rset = null;
   try {
     stmt = seekerConn.prepareStatement(sqlBuf.toString());
     stmt.setInt(1, DTNGroupID);
     stmt.setInt(2, 1); //1 is successful follow/connect relationship.
     // Parameters 1 and 2 are fixed, so the file names start at 3, in the same order their
     // placeholders were appended.
     int count = 3;
     if (docKeyList != null) {
       if (docKeyList.size() > 0) { 
         for (String tmpDocKey: docKeyList) {
            // Each key is bound after DiceUtilToolBox.spacePad with 40, while result names are
            // trimmed at 1512. The map keys are therefore the trimmed names, and the loop below
            // compares the raw docKeyList entries against them.
            stmt.setString(count++, DiceUtilToolBox.spacePad(tmpDocKey, 40));
         }
       }        
     }
     rset = stmt.executeQuery();
     while (rset.next()) {
       String fn1 = rset.getString(1).trim();
       workHash.put(fn1, followOrConnect);
     }
     rset.close();
     // for every entry that was not present set it to zero to indicate no FOLLOW status
     for (String aDocKeyList : docKeyList) {
       if (workHash.containsKey(aDocKeyList)) {
         continue;
       } else {
         workHash.put(aDocKeyList, 0);
       }
     }
     
   } catch (Exception X) {
     logger.error(X, X);
   } finally {
     try {
       if (rset != null) rset.close();
       if (stmt != null) stmt.close();
     } catch (SQLException ex1) {
       logger.error(ex1, ex1);
     }
   }       
   
   return workHash;
 }
 
   /**
    * One label and fact pair. Both are stripped of non-ASCII on set, and the fact is stripped
    * again on get. save writes list position as ORDINAL.
    */
   public static class CompanyQuickFact implements Serializable {
		/**
		 * Each nested class has its own static logger from the same "library" category. Each
		 * initialization logs one more info line.
		 */
		private static Logger logger = initializeLogger();

		private static Logger initializeLogger() {
			Logger logger = Logger.getLogger("library");

			logger.info("logger initialized!");
			return logger;
		}
		private String label;
		private String fact;
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = Scrubber.stripNonAscii(label);
		}
		public String getFact() {
			return Scrubber.stripNonAscii(fact);
		}
		public void setFact(String fact) {
			this.fact = Scrubber.stripNonAscii(fact);
		}		
	}
	
	/**
	 * One extra link, stored in NETWORK_COMPANY_MISC_URL. The label and URL are stripped of
	 * non-ASCII on set and on get; urlDisplay is kept as a plain int.
	 */
	public static class CompanyMiscURL implements Serializable {
		private static Logger logger = initializeLogger();

		private static Logger initializeLogger() {
			Logger logger = Logger.getLogger("library");

			logger.info("logger initialized!");
			return logger;
		}
		private int urlDisplay;
		private String urlLabel;
		private String url;
		public int getUrlDisplay() {
			return urlDisplay;
		}
		public void setUrlDisplay(int urlDisplay) {
			this.urlDisplay = urlDisplay;
		}
		public String getUrlLabel() {
			return Scrubber.stripNonAscii(urlLabel);
		}
		public void setUrlLabel(String urlLabel) {
			this.urlLabel = Scrubber.stripNonAscii(urlLabel);
		}
		public String getUrl() {
			return Scrubber.stripNonAscii(url);
		}
		public void setUrl(String url) {
			this.url = Scrubber.stripNonAscii(url);
		}
		
	}
	
	/**
	 * One widget placement on the admin profile. save persists only widgetID and ordinal; the
	 * name, column and JSP come from the COMPANY_ADMIN_PROFILE_WIDGETS join in load or from the
	 * static lookups below.
	 */
	public static class CompanyAdminPref implements Serializable {
		private static Logger logger = initializeLogger();

		private static Logger initializeLogger() {
			Logger logger = Logger.getLogger("library");

			logger.info("logger initialized!");
			return logger;
		}
		private int widgetID;
		private String widgetName;
		private String widgetColumn;
		private int ordinal;
    private String widgetJSP;
		public int getWidgetID() {
			return widgetID;
		}
		public void setWidgetID(int widgetID) {
			this.widgetID = widgetID;
		}
		public String getWidgetName() {
			return widgetName;
		}
		public void setWidgetName(String widgetName) {
			this.widgetName = widgetName;
		}
		public String getWidgetColumn() {
			return widgetColumn;
		}
		public void setWidgetColumn(String widgetColumn) {
			this.widgetColumn = widgetColumn;
		}
		public int getOrdinal() {
			return ordinal;
		}
		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}
		public String getWidgetJSP() {
			return widgetJSP;
		}
		public void setWidgetJSP(String widgetJSP) {
			this.widgetJSP = widgetJSP;
		}
		// Returns the widget IDs and names inside the widget
	  // type or Column passed in, ie: A or B
	  // providerConn = the connection to the provider pool
		public static Hashtable<Integer,String> getColumnWidgets(Connection providerConn, String columnToGet) {
			Hashtable<Integer,String> workHash = new Hashtable<Integer,String>();
      PreparedStatement stmt = null;
      ResultSet rset = null;					
			try {
	      String sql = "SELECT " +
	      "WIDGET_ID, WIDGET_NAME " +
	      "FROM " +
	      "COMPANY_ADMIN_PROFILE_WIDGETS " +
	      "WHERE " +
	      "WIDGET_COLUMN =  ? ";

	      stmt = providerConn.prepareStatement(sql);
        stmt.setString(1, columnToGet.toUpperCase());
				rset = stmt.executeQuery();
				while (rset.next()) {
					workHash.put(rset.getInt(1),rset.getString(2));
				}
			} catch (Exception x) {
				logger.error(x, x);
			} finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
      }
			return workHash;			
		}		
		
		// Returns the full widget data inside the widget
    // type or Column passed in, ie: A or B, ordered by widget ID.
    // The ordinal of each entry is set to its widget ID.
    // providerConn = the connection to the provider pool
    public static ArrayList<CompanyAdminPref> getColumnWidgetAllData(Connection providerConn, String columnToGet) {
      // Errors are logged and whatever was collected is returned.
      ArrayList<CompanyAdminPref> allColumnArrayList = new ArrayList<CompanyAdminPref>();
      PreparedStatement stmt = null;
      ResultSet rset = null;                    
      try {
        String sql =  "SELECT " +
        "WIDGET_ID, WIDGET_NAME, WIDGET_COLUMN, WIDGET_JSP " +
        "FROM " +
        "COMPANY_ADMIN_PROFILE_WIDGETS " +
        "WHERE " +
        "WIDGET_COLUMN = ? " +
        "ORDER BY " +
        " WIDGET_ID ";

        stmt = providerConn.prepareStatement(sql);
        stmt.setString(1, columnToGet.toUpperCase());

        rset = stmt.executeQuery();
        while (rset.next()) {
          CompanyAdminPref compAdminPref = new CompanyAdminPref();
          compAdminPref.setWidgetID(rset.getInt(1));
          compAdminPref.setWidgetName(rset.getString(2));
          compAdminPref.setWidgetColumn(rset.getString(3));
          compAdminPref.setWidgetJSP(rset.getString(4));
          // If this list is passed to setCompAdminPref and saved, each ORDINAL equals its
          // WIDGET_ID, so a later load sorts the widgets by ID.
          compAdminPref.setOrdinal(rset.getInt(1));
          allColumnArrayList.add(compAdminPref);
        }
      } catch (Exception x) {
        logger.error(x, x);
      } finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
      }      
      return allColumnArrayList;
    }
    
    /**
     * Returns "neither" when no widget has that name. When several rows share the name, the last
     * row read wins. Errors are logged only at debug level.
     */
    public static String whichColumnIsWidgetIn(Connection providerConn, String widgetName) {
      String AorB = "neither";
      PreparedStatement stmt = null;
      ResultSet rset = null;     
      try {
        String sql =  "SELECT  " +
        "WIDGET_COLUMN " +
        "FROM  " +
        "COMPANY_ADMIN_PROFILE_WIDGETS " +
        "WHERE " +
        "WIDGET_NAME = ? ";

        stmt = providerConn.prepareStatement(sql);
        stmt.setString(1, widgetName);

        rset = stmt.executeQuery();
        while (rset.next()) {
          AorB = rset.getString("WIDGET_COLUMN");
        }
      } catch (Exception x) {
        logger.debug(x, x);
      } finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
    }        
      return AorB;
    }
    
    /**
     * Always returns a new object. With no matching row, widgetID is 0, the strings are null, and
     * the ordinal stays 0 because setOrdinal runs only inside the loop; passing 5 for an unknown
     * name still gives 0. If several rows share the name, the last one read wins.
     */
    public static CompanyAdminPref getPrefByWidgetName(Connection providerConn, String widgetName, int ordinal) {
      CompanyAdminPref thisPref = new CompanyAdminPref();
      PreparedStatement stmt = null;
      ResultSet rset = null; 
      try {
        String sql =  "SELECT " +
        "WIDGET_ID, WIDGET_NAME, WIDGET_COLUMN, WIDGET_JSP " +
        "FROM " +
        "COMPANY_ADMIN_PROFILE_WIDGETS " +
        " WHERE " +
        "WIDGET_NAME = ? ";
      
        stmt = providerConn.prepareStatement(sql);
        stmt.setString(1, widgetName);
        
        rset = stmt.executeQuery();
        while (rset.next()) {
          thisPref.setWidgetID(rset.getInt(1));
          thisPref.setWidgetName(rset.getString(2));
          thisPref.setWidgetColumn(rset.getString(3));
          thisPref.setWidgetJSP(rset.getString(4));
          thisPref.setOrdinal(ordinal);
        } 
      } catch (Exception x) {
        logger.error(x, x);
      } finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
      }     
      
      return thisPref;
    }
    
    /**
     * Same as getPrefByWidgetName but keyed by widget ID. An unknown ID returns an empty pref with
     * ordinal 0.
     */
    public static CompanyAdminPref getPrefByWidgetID(Connection providerConn, int widgetId, int ordinal) {
      CompanyAdminPref thisPref = new CompanyAdminPref();
      PreparedStatement stmt = null;
      ResultSet rset = null; 
      try {
        String sql =  "SELECT " +
        "WIDGET_ID, WIDGET_NAME, WIDGET_COLUMN, WIDGET_JSP " +
        "FROM " +
        "COMPANY_ADMIN_PROFILE_WIDGETS " +
        " WHERE " +
        "WIDGET_ID = ? ";
      
        stmt = providerConn.prepareStatement(sql);
        stmt.setInt(1, widgetId);
        
        rset = stmt.executeQuery();
        while (rset.next()) {
          thisPref.setWidgetID(rset.getInt(1));
          thisPref.setWidgetName(rset.getString(2));
          thisPref.setWidgetColumn(rset.getString(3));
          thisPref.setWidgetJSP(rset.getString(4));
          thisPref.setOrdinal(ordinal);
        } 
      } catch (Exception x) {
        logger.error(x, x);
      } finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
      }     
      
      return thisPref;
    }

    /**
     * Maps every catalogue widget ID to its name, with no column filter and no ordering. Errors
     * leave the map empty or partial.
     */
    public static Hashtable<Integer,String> getAllWidgets(Connection providerConn) {
			Hashtable<Integer,String> workHash = new Hashtable<Integer,String>();
      PreparedStatement stmt = null;
      ResultSet rset = null; 
			try {
	      String sql = "SELECT " +
	      "WIDGET_ID, WIDGET_NAME " +
	      "FROM " +
	      "COMPANY_ADMIN_PROFILE_WIDGETS ";
	      
	      stmt = providerConn.prepareStatement(sql);
				rset = stmt.executeQuery();
				while (rset.next()) {
					workHash.put(rset.getInt(1),rset.getString(2));
				}
			} catch (Exception x) {
				logger.error(x, x);
			} finally {
        try {
          if (rset != null) rset.close();
          if (stmt != null) stmt.close();
        } catch (SQLException ex1) {
          logger.error(ex1, ex1);
        }
      }
			return workHash;          
    }    
	}
	
  /**
   * Same shape and scrubbing as CompanyMiscURL, stored as FEED_LABEL, FEED_URL and DISPLAY_NEWS,
   * with ORDINAL set to the list index.
   */
  public static class CompanyNewsFeed implements Serializable {
    private static Logger logger = initializeLogger();

    private static Logger initializeLogger() {
      Logger logger = Logger.getLogger("library");

      logger.info("logger initialized!");
      return logger;
    }

    private int urlDisplay;
    private String urlLabel;
    private String url;

    public int getUrlDisplay() {
      return urlDisplay;
    }
    public void setUrlDisplay(int urlDisplay) {
      this.urlDisplay = urlDisplay;
    }
    public String getUrlLabel() {
      return Scrubber.stripNonAscii(urlLabel);
    }
    public void setUrlLabel(String urlLabel) {
      this.urlLabel = Scrubber.stripNonAscii(urlLabel);
    }
    public String getUrl() {
      return Scrubber.stripNonAscii(url);
    }
    public void setUrl(String url) {
      this.url = Scrubber.stripNonAscii(url);
    }
  }

  /**
   * A video URL with an int type code, stored as VID_URL and VID_TYPE. Unlike the other value
   * classes, nothing here strips non-ASCII; main uses types 1 and 2.
   */
  public static class CompanyVideo implements Serializable {
    private static Logger logger = initializeLogger();

    private static Logger initializeLogger() {
      Logger logger = Logger.getLogger("library");

      logger.info("logger initialized!");
      return logger;
    }
    
    private String videoUrl;
    private int videoType;
    public String getVideoUrl() {
      return videoUrl;
    }
    public void setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
    }
    public int getVideoType() {
      return videoType;
    }
    public void setVideoType(int videoType) {
      this.videoType = videoType;
    }    
  }
}
