/*
 * Loads, saves and deletes a recruiter profile row and its three child lists (links, hiring needs
 * and featured jobs) over JDBC, and works out how many connections and broadcasts a user has left.
 * A constructor first resolves the user and profile ids through User and then calls load, which
 * reads the parent row and then each child table into fresh lists. save runs as one manual-commit
 * transaction. It takes a new id from a sequence when profileID is not positive, deletes every
 * child row, inserts or updates the parent row, and then re-inserts the children from the
 * in-memory lists. The static limit helpers pick a limit in a fixed order (temporary, then custom,
 * then plan-based configuration) and subtract the current usage.
 */
package com.telrorix.util;

import com.telrorix.provider.User;
import com.telrorix.util.ETN.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * A mutable bean whose getters hand out the live lists that save writes from, so callers edit
 * those lists in place or replace them through the setters before calling save.
 */
public class RecruiterProfile implements java.io.Serializable {

	/**
	 * Shared by every instance and by the static helpers; almost every failure is logged here and
	 * swallowed, so callers only see a false result, a zero or fields left at their earlier
	 * values.
	 */
	private static Logger logger = initializeLogger();
	/**
	 * Runs once, when the static field is initialised at class load, which is why the info line
	 * appears only once per class loader.
	 */
	private static Logger initializeLogger() {
		Logger logger = Logger.getLogger("library");

		logger.info("logger initialized!");

		return logger;
	} // End of method

	private int profileID;
	private int userID;
	/**
	 * The five section ordinals default to 0 through 4 for a fresh instance; load overwrites them
	 * from the row, and save writes whatever values they hold without checking that they are
	 * distinct.
	 */
	private int aboutYouOrdinal = 0;
	private int linksOrdinal = 1;
	private int twitterFeedOrdinal = 2;
	private int currentNeedOrdinal = 3;
	private int ongoingNeedOrdinal = 4;
	/**
	 * Set by main but read by no persistence code in this class, so it does not survive a save and
	 * load round trip.
	 */
	private int connectionPaths;
	/**
	 * The display flags and featuredJobsPreference are filled by load, but neither branch of save
	 * includes them among the columns it writes.
	 */
	private int displayAboutYou;
	private int displayLinks;
	private int displayTwitterFeed;
	private int displayCurrentNeeds;
	private int displayOngoingNeeds;
	private int displayFeaturedJobs;
	private int featuredJobsPreference;
	/**
	 * Written only by the update branch of save; the insert for a new profile leaves the column to
	 * the database.
	 */
	private int transferConnectionCount = 0;
	
	private String twitterFeed;
	private String aboutYou;
	private String profileTitle;
	private String recruiterTitle;

    private String recruiterPhotoOrigName;
    /**
     * Treated by save as a path on the local file system; the photo is streamed from that file and
     * the file is deleted afterwards when it has a positive length.
     */
    private String recruiterPhotoUniqueName;
    
	/**
	 * Filled only by load and cleared by deleteImage; save never writes this Blob and streams the
	 * uploaded file instead.
	 */
	private Blob photoBlob;
	
	/**
	 * The three lists start empty, so saving a fresh instance inserts no child rows unless callers
	 * fill them first.
	 */
	private ArrayList<ProfileLink> profileLinks = new ArrayList<ProfileLink>();
	private ArrayList<HiringNeed> hiringNeeds = new ArrayList<HiringNeed>();
	private ArrayList<FeaturedJob> featuredJobs = new ArrayList<FeaturedJob>();

	/**
	 * Manual exercise against the development provider instance: it loads the profile for a fixed
	 * user id, reorders the sections, replaces the text, links and hiring needs, saves, and prints
	 * the outcome.
	 */
	public static void main(String[] argv) {

		
		System.out.println("RecruiterProfile main");
		
		Connection providerConn;

		providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
		
		System.out.println( "Test instantiating using the userID" );

		// Uses the (Connection, int) overload, so 1504 is taken as a user id and the profile id is
		// looked up from it.
		RecruiterProfile rp = new RecruiterProfile( providerConn, 1504 );
		rp.setLinksOrdinal(0);
		rp.setTwitterFeedOrdinal(1);
		rp.setCurrentNeedOrdinal(2);
		rp.setOngoingNeedOrdinal(3);
		rp.setAboutYouOrdinal(4);

		rp.setTwitterFeed("TWITTERFEED");
		rp.setAboutYou("I am an Air Force Veteran, and have been with Halvorsen Aero for 6 years.");
		rp.setProfileTitle("Halvorsen Aero Profile");
		rp.setConnectionPaths( 0 );

		// The ordinals set on these links are not what gets stored, because save writes each
		// link's list index as its ORDINAL.
		ArrayList<ProfileLink> plArray = new ArrayList<ProfileLink>();
		ProfileLink pl0 = new ProfileLink();
		pl0.setDescription("Halvorsen Aero Corporate Website");
		pl0.setUrl("http://www.halvorsen-aero.example");
		pl0.setOrdinal(0);
		plArray.add(pl0);

		ProfileLink pl1 = new ProfileLink();
		pl1.setDescription("My Jobs on Careerhub");
		pl1.setUrl("http://www.careerhub.example");
		pl1.setOrdinal(1);
		plArray.add(pl1);

		ProfileLink pl2 = new ProfileLink();
		pl2.setDescription("Jordan Pell on Facebook");
		pl2.setUrl("http://www.facebook.com");
		pl2.setOrdinal(2);
		plArray.add(pl2);
		rp.setProfileLinks(plArray);

		
		// Needs of both types go into one list; save numbers them by position across the whole
		// list, so hn3 is stored with ordinal 3 rather than the 0 set on it.
		ArrayList<HiringNeed> hnArray = new ArrayList<HiringNeed>();
		HiringNeed hn0 = new HiringNeed();
		hn0.setNeedType(0);
		hn0.setDescription("Sr level information assurrance gurus in metro DC");
		hn0.setTitle("Information Assurrance Specialists");
		hn0.setOrdinal(0);
		hnArray.add(hn0);

		HiringNeed hn1 = new HiringNeed();
		hn1.setNeedType(0);
		hn1.setDescription("Training Systems Integrator 3 fulltime in San Diego, CA");
		hn1.setTitle("Training Systems Integrators");
		hn1.setOrdinal(1);
		hnArray.add(hn1);
		
		HiringNeed hn2 = new HiringNeed();
		hn2.setNeedType(0);
		hn2.setDescription("Experienced Unix network admins in San Diego, CA");
		hn2.setTitle("Unix Network Admins");
		hn2.setOrdinal(2);
		hnArray.add(hn2);
		
		HiringNeed hn3 = new HiringNeed();
		hn3.setNeedType(1);
		hn3.setDescription("All levels of information assurance experts in metro DC");
		hn3.setTitle("Information Assurrance Specialists");
		hn3.setOrdinal(0);
		hnArray.add(hn3);
		
		HiringNeed hn4 = new HiringNeed();
		hn4.setNeedType(1);
		hn4.setDescription("Senior helpdesk managers with >5yrs minimum experience");
		hn4.setTitle("Helpdesk Managers");
		hn4.setOrdinal(1);
		hnArray.add(hn4);
		
		HiringNeed hn5 = new HiringNeed();
		hn5.setNeedType(1);
		hn5.setDescription("Anyone with some serious Java skills in metro DC, AZ, or CA");
		hn5.setTitle("Java Developers");
		hn5.setOrdinal(2);
		hnArray.add(hn5);
		
		// Featured jobs are not replaced here, so the ones read by load are deleted and
		// re-inserted unchanged by the save below.
		rp.setHiringNeeds(hnArray);
		
		if( rp.save( providerConn ) ) {
			System.out.println("Joy.");
		} else {
			System.out.println("No Joy");
		}
		
		ConnectionFactory.close( providerConn );

	} // End of method

	/**
	 * Leaves profileID at 0, so the first save allocates an id from the sequence and takes the
	 * insert path.
	 */
	public RecruiterProfile() {

	} // End of method

	/**
	 * The user id found for the profile is set first, but load replaces it with the PST_USER_ID
	 * column whenever the profile row is found.
	 */
	public RecruiterProfile( int profileID, Connection providerConn ) {
		// Instantiate using the ProfileID

		setUserID( User.getUserIdFromProfileID( providerConn, profileID ) );
		load( providerConn, profileID );
		
	} // End of method

	/**
	 * The profile id comes from User.getProfileIdFromGroupId; whatever value it returns is passed
	 * to load, which stores it as profileID even when no row matches.
	 */
	public RecruiterProfile( Connection providerConn, int userID ) {
		// Instantiate using the UserID

		setUserID( userID );
		load( providerConn, User.getProfileIdFromGroupId( providerConn, userID ) );
		
	} // End of method

	/**
	 * When the connection is null nothing runs, and no field is touched, not even profileID. An
	 * exception part-way through leaves the fields already read in place and the remaining lists
	 * as they were. The left outer join returns a row whenever NETWORK_PREFERENCE holds the
	 * profile id. In that case the RECRUITER_PROFILE columns can all be null, and getInt turns
	 * each null into 0.
	 */
	protected void load( Connection providerConn, int profileID ) {
		// Fill in the recruiterProfile object for the given ProfileID
		
		String sql;
        PreparedStatement stmt = null;
        ResultSet rset = null;
		
		try {
			if (providerConn != null) {
				sql = "select TWITTER_FEED, ABOUT_YOU, LINKS_ORDINAL, TWITTER_FEED_ORDINAL, CURRENT_NEED_ORDINAL, ONGOING_NEED_ORDINAL, ABOUT_YOU_ORDINAL, PROFILE_TITLE, PST_USER_ID, DISPLAY_ABOUT_YOU, DISPLAY_LINKS, DISPLAY_TWITTER_FEED, DISPLAY_CURRENT_NEEDS, DISPLAY_ONGOING_NEEDS, DISPLAY_FEATURED_JOBS, RECRUITER_TITLE, FEATURED_JOBS_PREFERENCE, TRANSFER_CONNECTION_COUNT, RECRUITER_PHOTO, RECRUITER_PHOTO_ORIG_NAME from NETWORK_PREFERENCE left outer join RECRUITER_PROFILE on NETWORK_PREFERENCE.PROFILE_ID = RECRUITER_PROFILE.PROFILE_ID where NETWORK_PREFERENCE.PROFILE_ID = ? ";

				stmt = providerConn.prepareStatement(sql);

			    stmt.setInt(1, profileID );
			    rset = stmt.executeQuery();
			    
			    // Set before checking for a row, so an instance built for an id with no row keeps
			    // that id. A later save then takes the update path, finds no row to update, and
			    // returns false.
			    this.profileID = profileID;
			    // Only the first row of the join is read; the select columns map to the fields by
			    // position, from 1 to 20.
			    if( rset.next() ) {
			    	twitterFeed = rset.getString(1);
			    	aboutYou = rset.getString(2);
			    	linksOrdinal = rset.getInt(3);
			    	twitterFeedOrdinal = rset.getInt(4);
			    	currentNeedOrdinal = rset.getInt(5);
			    	ongoingNeedOrdinal = rset.getInt(6);
			    	aboutYouOrdinal = rset.getInt(7);
			    	profileTitle = rset.getString(8);
			    	userID = rset.getInt(9);
			    	displayAboutYou = rset.getInt(10);
			    	displayLinks = rset.getInt(11);
			    	displayTwitterFeed = rset.getInt(12);
			    	displayCurrentNeeds = rset.getInt(13);
			    	displayOngoingNeeds = rset.getInt(14);
			    	displayFeaturedJobs = rset.getInt(15);
			    	recruiterTitle = rset.getString(16);
			    	// getInt returns 0 for SQL NULL, so a missing preference or count reads as 0.
			    	featuredJobsPreference = rset.getInt(17);

			    	transferConnectionCount = rset.getInt(18);

			    	photoBlob = rset.getBlob(19);
			    	recruiterPhotoOrigName = rset.getString(20);
			    }
			    
			    // Fresh lists on each load stop rows from an earlier load from piling up when load
			    // is called again on the same instance.
			    profileLinks = new ArrayList<ProfileLink>();
			    rset.close();
			    stmt.close();
			    
			    // ORDINAL is used only for sorting and is not read back; the list order carries
			    // it, and ProfileLink.ordinal stays at its default of 0 after a load.
			    sql = "select DESCRIPTION, URL, DISPLAY from PROFILE_LINKS where PROFILE_ID = ? order by ORDINAL";
				stmt = providerConn.prepareStatement(sql);
				stmt.setInt(1, profileID);
			    rset = stmt.executeQuery();
			    while( rset.next()) {
			    	ProfileLink pl = new ProfileLink();
			    	pl.setDescription( rset.getString(1) );
			    	pl.setUrl( rset.getString(2) );
			    	pl.setDisplay( rset.getInt(3) );

			    	profileLinks.add(pl);
			    }
			    
			    stmt.close();
			    rset.close();
			    
			    hiringNeeds = new ArrayList<HiringNeed>();
			    
			    // Needs of every type come back in one list ordered by ORDINAL, which save
			    // assigned as the position in the same combined list.
			    sql = "select TITLE, DESCRIPTION, NEED_TYPE from HIRING_NEEDS where PROFILE_ID = ? order by ORDINAL ";
				stmt = providerConn.prepareStatement(sql);
				stmt.setInt(1, profileID);
			    rset = stmt.executeQuery();
			    while( rset.next()) {
			    	HiringNeed hn = new HiringNeed();
			    	hn.setTitle( rset.getString(1) );
			    	hn.setDescription( rset.getString(2) );
			    	hn.setNeedType( rset.getInt(3) );

			    	hiringNeeds.add(hn);
			    }
			    
			    stmt.close();
			    rset.close();

			    featuredJobs = new ArrayList<FeaturedJob>();
			    
			    // There is no ORDER BY, so the order of featured jobs is whatever the database
			    // returns; this table has no ordinal column in the statements shown.
			    sql = "select FEATURED_JOB_TYPE, FILENAME from RECRUITER_FEATURED_JOBS where PROFILE_ID = ? ";
				stmt = providerConn.prepareStatement(sql);
				stmt.setInt(1, profileID);
			    rset = stmt.executeQuery();
			    while( rset.next()) {
			    	FeaturedJob fj = new FeaturedJob();
			    	fj.setFeaturedJobType( rset.getInt(1) );
			    	fj.setFilename( rset.getString(2) );

			    	featuredJobs.add(fj);
			    }
			    
			    stmt.close();
			    rset.close();
			    
			} // End if
		} catch (Exception X) {
			logger.error(X, X);
		} finally {
			// Closes whatever result set and statement were still open when an exception cut the
			// happy path short.
			try {
				if( rset != null ) rset.close();
				if( stmt != null ) stmt.close();
			} catch (SQLException e) {
				logger.error(e, e);
			}
		} // End try

	} // End of method

	public int getProfileID() {
		return profileID;
	}

	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}
	
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	
	public int getLinksOrdinal() {
		return linksOrdinal;
	}

	public void setLinksOrdinal(int linksOrdinal) {
		this.linksOrdinal = linksOrdinal;
	}

	public int getTwitterFeedOrdinal() {
		return twitterFeedOrdinal;
	}

	public void setTwitterFeedOrdinal(int twitterFeedOrdinal) {
		this.twitterFeedOrdinal = twitterFeedOrdinal;
	}

	public int getCurrentNeedOrdinal() {
		return currentNeedOrdinal;
	}

	public void setCurrentNeedOrdinal(int currentNeedOrdinal) {
		this.currentNeedOrdinal = currentNeedOrdinal;
	}

	public int getOngoingNeedOrdinal() {
		return ongoingNeedOrdinal;
	}

	public void setOngoingNeedOrdinal(int ongoingNeedOrdinal) {
		this.ongoingNeedOrdinal = ongoingNeedOrdinal;
	}

	public int getAboutYouOrdinal() {
		return aboutYouOrdinal;
	}

	public void setAboutYouOrdinal(int aboutYouOrdinal) {
		this.aboutYouOrdinal = aboutYouOrdinal;
	}


	public String getTwitterFeed() {
		return twitterFeed;
	}

	public void setTwitterFeed(String twitterFeed) {
		this.twitterFeed = twitterFeed;
	}

	public String getAboutYou() {
		return aboutYou;
	}

	public void setAboutYou(String aboutYou) {
		this.aboutYou = aboutYou;
	}

	public String getProfileTitle() {
		return profileTitle;
	}

	public void setProfileTitle(String profileTitle) {
		this.profileTitle = profileTitle;
	}
	
	public int getConnectionPaths() {
		return connectionPaths;
	}

	public void setConnectionPaths(int connectionPaths) {
		this.connectionPaths = connectionPaths;
	}

	public ArrayList<ProfileLink> getProfileLinks() {
		return profileLinks;
	}

	public void setProfileLinks(ArrayList<ProfileLink> profileLinks) {
		this.profileLinks = profileLinks;
	}

	public ArrayList<HiringNeed> getHiringNeeds() {
		return hiringNeeds;
	}

	public void setHiringNeeds(ArrayList<HiringNeed> hiringNeeds) {
		this.hiringNeeds = hiringNeeds;
	}
	
	public int getDisplayAboutYou() {
		return displayAboutYou;
	}

	public void setDisplayAboutYou(int displayAboutYou) {
		this.displayAboutYou = displayAboutYou;
	}

	public int getDisplayLinks() {
		return displayLinks;
	}

	public void setDisplayLinks(int displayLinks) {
		this.displayLinks = displayLinks;
	}
	
	public int getDisplayTwitterFeed() {
		return displayTwitterFeed;
	}

	public void setDisplayTwitterFeed(int displayTwitterFeed) {
		this.displayTwitterFeed = displayTwitterFeed;
	}
	
	public int getDisplayCurrentNeeds() {
		return displayCurrentNeeds;
	}

	public void setDisplayCurrentNeeds(int displayCurrentNeeds) {
		this.displayCurrentNeeds = displayCurrentNeeds;
	}
	
	public int getDisplayOngoingNeeds() {
		return displayOngoingNeeds;
	}

	public void setDisplayOngoingNeeds(int displayOngoingNeeds) {
		this.displayOngoingNeeds = displayOngoingNeeds;
	}
	
	public int getDisplayFeaturedJobs() {
		return displayFeaturedJobs;
	}

	public void setDisplayFeaturedJobs(int displayFeaturedJobs) {
		this.displayFeaturedJobs = displayFeaturedJobs;
	}

	public String getRecruiterTitle() {
		return recruiterTitle;
	}

	public void setRecruiterTitle(String recruiterTitle) {
		this.recruiterTitle = recruiterTitle;
	}
	
	public int getFeaturedJobsPreference() {
		return featuredJobsPreference;
	}

	public void setFeaturedJobsPreference(int featuredJobsPreference) {
		this.featuredJobsPreference = featuredJobsPreference;
	}
	
	public ArrayList<FeaturedJob> getFeaturedJobs() {
		return featuredJobs;
	}

	public void setFeaturedJobs( ArrayList<FeaturedJob> featuredJobs ) {
		this.featuredJobs = featuredJobs;
	}
	
	public int getTransferConnectionCount() {
		return transferConnectionCount;
	}

	public void setTransferConnectionCount(int transferConnectionCount) {
		this.transferConnectionCount = transferConnectionCount;
	}


	public String getRecruiterPhotoOrigName() {
		return recruiterPhotoOrigName;
	}

	public void setRecruiterPhotoOrigName(String recruiterPhotoOrigName) {
		this.recruiterPhotoOrigName = recruiterPhotoOrigName;
	}

	public String getRecruiterPhotoUniqueName() {
		return recruiterPhotoUniqueName;
	}

	public void setRecruiterPhotoUniqueName(String recruiterPhotoUniqueName) {
		this.recruiterPhotoUniqueName = recruiterPhotoUniqueName;
	}
	
	public Blob getPhotoBlob() {
		return photoBlob;
	}

	public void setPhotoBlob(Blob photoBlob) {
		this.photoBlob = photoBlob;
	}
	
	/**
	 * Returns true only when the parent row was written, no network preference message was
	 * produced, and no exception was thrown. Autocommit is switched off for the whole method and
	 * switched back on in the finally block. Child rows are always rewritten from the current
	 * lists rather than merged.
	 */
	public boolean save( Connection providerConn ) {
		// Save changes to RECRUITER_PROFILE and its child tables
		
		String sql;
		String sql2;
		
		PreparedStatement stmt;
		PreparedStatement stmt2;
		
		ResultSet rset;
		
		boolean rv = true;
		boolean newProfile = false;
		
		File recruiterPhotoFile = null;
		BufferedInputStream bis = null;
		
		try {
			// If autocommit cannot be turned off, nothing has been written yet, so returning false
			// leaves the database unchanged.
			providerConn.setAutoCommit(false);
		} catch( Exception e ) {
			logger.error(e, e);
			return false;
		} // End try

		// A profile id of 0 or below marks an unsaved profile. The next sequence value becomes its
		// id, and newProfile selects the insert branch further down.
		if( profileID <= 0 ) {
			
			try {
				sql = "select profile_id_seq.nextval from dual";
				stmt = providerConn.prepareStatement( sql );
				rset = stmt.executeQuery();
				
				// When the sequence query returns no row, profileID keeps its old value, but
				// newProfile is still set to true just below.
				if( rset.next() ) {
					setProfileID( rset.getInt(1) );
				}
				
				rset.close();
				stmt.close();
				newProfile = true; 
				
			} catch( Exception x ) {
				
				logger.error(x, x);
				
				try {
					providerConn.rollback();
				} catch(Exception y) {
					logger.error(y, y);
				} // End of try/catch

				try {
					providerConn.setAutoCommit( true );
				} catch(Exception e) {
					logger.error(e, e);
				} // End of try/catch
				
				return false;
				
			} // End try
			
		} // End if

		try {

			if (providerConn != null) {
				
				// Delete all child records here... they will get re-added in the following steps
				
				sql = "delete RECRUITER_FEATURED_JOBS where PROFILE_ID = ? ";
				// Children are deleted before the parent is written, and all of it is in the same
				// transaction, so a rollback restores the old child rows as well.
				PreparedStatement deleteFJStmt = providerConn.prepareStatement(sql);
			    deleteFJStmt.setInt(1, getProfileID());
			    deleteFJStmt.executeUpdate();
			    deleteFJStmt.close();

				sql = "delete HIRING_NEEDS where PROFILE_ID = ? ";
				PreparedStatement deleteHNStmt = providerConn.prepareStatement(sql);
			    deleteHNStmt.setInt(1, getProfileID());
			    deleteHNStmt.executeUpdate();
			    deleteHNStmt.close();

				sql = "delete PROFILE_LINKS where PROFILE_ID = ? ";
				PreparedStatement deletePLStmt = providerConn.prepareStatement(sql);
			    deletePLStmt.setInt(1, getProfileID());
			    deletePLStmt.executeUpdate();
			    deletePLStmt.close();
			    
				if( newProfile ) {
					
					// The insert covers twelve columns: the id, the text fields, the five
					// ordinals, both titles and the photo columns. Transfer count, display flags
					// and featured jobs preference are not among them.
					sql = "insert into RECRUITER_PROFILE ( PROFILE_ID, TWITTER_FEED, ABOUT_YOU, LINKS_ORDINAL, TWITTER_FEED_ORDINAL, CURRENT_NEED_ORDINAL, ONGOING_NEED_ORDINAL, ABOUT_YOU_ORDINAL, PROFILE_TITLE, RECRUITER_TITLE, RECRUITER_PHOTO, RECRUITER_PHOTO_ORIG_NAME  )  VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
					stmt = providerConn.prepareStatement( sql );
					
					stmt.setInt( 1, getProfileID());
					stmt.setString( 2, getTwitterFeed()  );
					stmt.setString( 3, getAboutYou() );
					stmt.setInt(4, getLinksOrdinal() );
					stmt.setInt(5, getTwitterFeedOrdinal() );
					stmt.setInt(6, getCurrentNeedOrdinal() );
					stmt.setInt(7, getOngoingNeedOrdinal() );
					stmt.setInt(8, getAboutYouOrdinal() );
					stmt.setString( 9, getProfileTitle() );
					stmt.setString( 10, getRecruiterTitle() );

				    // A non-empty unique name is read as a file path, and its length is cast to
				    // int for setBinaryStream. Without a name, parameter 11 is bound as a null
				    // stream of length 0.
				    if ((getRecruiterPhotoUniqueName()!= null) && (!getRecruiterPhotoUniqueName().equals(""))) {
				        bis = new BufferedInputStream(new FileInputStream(getRecruiterPhotoUniqueName()));
				    	recruiterPhotoFile = new File( getRecruiterPhotoUniqueName() );
				    	stmt.setBinaryStream(11, bis, (int) recruiterPhotoFile.length() );
				    } else {
				    	stmt.setBinaryStream(11, null, 0);
				    }
		    
					stmt.setString(12, getRecruiterPhotoOrigName());

					int rowsInserted = stmt.executeUpdate();
					stmt.close();
					
					if( rowsInserted < 1 ) {
						rv = false;
					} else {

						StringBuffer msg = new StringBuffer();

						// With a positive user id, the user's network preference rows are rebuilt
						// against the new profile id on the same connection, so they join this
						// transaction. Any text appended to msg marks failure, which rolls back
						// the profile insert too.
						if( getUserID() > 0 ) {
							User user = new User( providerConn, getUserID() );
							user.setProfileID(getProfileID());
							
							user.deleteNetworkPreferences( providerConn, msg );
							user.createNetWorkPreference( providerConn, msg );
							
							if( msg.length() > 0 ) {
								rv = false;
							}
							
						} // End if

					} // End if

			        stmt.close();				
					
				} else {

					// The update has two forms. The photo columns are overwritten only when a new
					// photo file is present, so a stored photo survives a save without an upload.
					if ((getRecruiterPhotoUniqueName()!= null) && (!getRecruiterPhotoUniqueName().equals(""))) {
						sql = "update RECRUITER_PROFILE set TWITTER_FEED = ? , ABOUT_YOU = ? , LINKS_ORDINAL = ?  , TWITTER_FEED_ORDINAL = ? , CURRENT_NEED_ORDINAL = ? , ONGOING_NEED_ORDINAL = ? , ABOUT_YOU_ORDINAL = ? , PROFILE_TITLE = ? , RECRUITER_TITLE = ? , TRANSFER_CONNECTION_COUNT = ? , RECRUITER_PHOTO = ? , RECRUITER_PHOTO_ORIG_NAME = ? where PROFILE_ID = ? ";
					} else {
						sql = "update RECRUITER_PROFILE set TWITTER_FEED = ? , ABOUT_YOU = ? , LINKS_ORDINAL = ?  , TWITTER_FEED_ORDINAL = ? , CURRENT_NEED_ORDINAL = ? , ONGOING_NEED_ORDINAL = ? , ABOUT_YOU_ORDINAL = ? , PROFILE_TITLE = ? , RECRUITER_TITLE = ? , TRANSFER_CONNECTION_COUNT = ? where PROFILE_ID = ? ";
					}
					
					stmt = providerConn.prepareStatement( sql );
					
					stmt.setString(1, getTwitterFeed());
				    stmt.setString( 2, getAboutYou() );
					stmt.setInt(3, getLinksOrdinal() );
					stmt.setInt(4, getTwitterFeedOrdinal() );
					stmt.setInt(5, getCurrentNeedOrdinal() );
					stmt.setInt(6, getOngoingNeedOrdinal() );
					stmt.setInt(7, getAboutYouOrdinal() );
					stmt.setString( 8, getProfileTitle() );
					stmt.setString( 9, getRecruiterTitle() );
					stmt.setInt( 10, getTransferConnectionCount());
					
					// Parameter positions depend on the form chosen above. With a photo, the
					// profile id goes to 13. Without one, the statement has 11 placeholders and
					// the id goes to 11.
					if ((getRecruiterPhotoUniqueName()!= null) && (!getRecruiterPhotoUniqueName().equals(""))) {
				        bis = new BufferedInputStream(new FileInputStream(getRecruiterPhotoUniqueName()));
				    	recruiterPhotoFile = new File( getRecruiterPhotoUniqueName() );
				    	stmt.setBinaryStream(11, bis, (int) recruiterPhotoFile.length() );
				    	stmt.setString(12, getRecruiterPhotoOrigName());
						stmt.setInt( 13, getProfileID() );
				    } else {
				    	stmt.setInt( 11, getProfileID() );
				    }
					
					int rowsUpdated = stmt.executeUpdate();
					stmt.close();
					
					// Zero rows updated means there is no RECRUITER_PROFILE row for this id, as
					// with an instance loaded for an id that exists only in NETWORK_PREFERENCE.
					if( rowsUpdated < 1 ) {
						rv = false;
					} // End if
			
					stmt.close();
					
				} // End if

				// Now close and delete the uploaded photo file
				if( bis != null ) bis.close();
				// The stream is closed before the delete. File.length returns 0 for a missing
				// file, so the delete runs only for a file that exists and has content.
				if ((recruiterPhotoFile != null) && ((int) recruiterPhotoFile.length() > 0)) {
					recruiterPhotoFile.delete();
				}
				
				// One prepared statement is reused for every link. ORDINAL is the list index x, so
				// three links are stored as 0, 1 and 2 whatever their own ordinal fields hold.
				sql2 = "insert into PROFILE_LINKS ( PROFILE_ID, DESCRIPTION, URL, ORDINAL, DISPLAY ) VALUES ( ?, ?, ?, ?, ?)";
				stmt2 = providerConn.prepareStatement( sql2 );
				
				for( int x = 0; x < getProfileLinks().size(); x++ ) {
					stmt2.setInt( 1, getProfileID() );
					stmt2.setString( 2, getProfileLinks().get(x).getDescription() );
					stmt2.setString( 3, getProfileLinks().get(x).getUrl() );
					stmt2.setInt( 4, x );
					stmt2.setInt( 5, getProfileLinks().get(x).getDisplay() );
					
					stmt2.executeUpdate();
				} // End for

				stmt2.close();

				
				// The index runs across needs of both types, matching the single list that load
				// rebuilds from ORDER BY ORDINAL.
				sql2 = "insert into HIRING_NEEDS ( PROFILE_ID, TITLE, DESCRIPTION, NEED_TYPE, ORDINAL ) VALUES ( ?, ?, ?, ?, ?)";
				stmt2 = providerConn.prepareStatement( sql2 );
				
				for( int x = 0; x < getHiringNeeds().size(); x++ ) {
					stmt2.setInt( 1, getProfileID() );
					stmt2.setString( 2, getHiringNeeds().get(x).getTitle() );
					stmt2.setString( 3, getHiringNeeds().get(x).getDescription() );
					stmt2.setInt( 4, getHiringNeeds().get(x).getNeedType() );
					stmt2.setInt( 5, x );
					
					stmt2.executeUpdate();
				} // End for

				stmt2.close();

				// Featured jobs are re-inserted without any ordinal. getFilename trims, so the
				// stored name has no surrounding spaces.
				sql2 = "insert into RECRUITER_FEATURED_JOBS ( PROFILE_ID, FEATURED_JOB_TYPE, FILENAME ) VALUES ( ?, ?, ?)";
				stmt2 = providerConn.prepareStatement( sql2 );
				
				for( int x = 0; x < getFeaturedJobs().size(); x++ ) {
					stmt2.setInt( 1, getProfileID() );
					stmt2.setInt( 2, getFeaturedJobs().get(x).getFeaturedJobType() );
					stmt2.setString( 3, getFeaturedJobs().get(x).getFilename() );
					
					stmt2.executeUpdate();
				} // End for

				stmt2.close();
				
			} else {
				rv = false;
			} // End if
			// This is where the transaction is actually finished. The finally block that follows
			// restores autocommit, so by the time the later block runs there is normally nothing
			// pending.
			if( rv ) providerConn.commit(); else providerConn.rollback();
			
		} catch( Exception X ) {
			
			logger.error(X, X);
			
			try {
				providerConn.rollback();
			} catch(Exception y) {
				logger.error(y, y);
			} // End of try/catch

			return false;

		} finally {
			
			try {
				if( bis != null ) bis.close();
			} catch(Exception e) {
				logger.error(e, e);
			} // End of try/catch

			try {
				providerConn.setAutoCommit( true );
			} catch(Exception e) {
				logger.error(e, e);
			} // End of try/catch
			
		} // End try
		
		// Runs after autocommit has been restored. The commit below is therefore skipped unless
		// restoring autocommit failed and the connection is still in manual mode.
		if( !rv ) {
			try {
				providerConn.rollback();
			} catch(Exception y) {
				logger.error(y, y);
			} // End of try/catch
			
		} else {
			// commit changes
			
			try {
				if( !providerConn.getAutoCommit() ) providerConn.commit();
			} catch(Exception e) {
				logger.error(e, e);
				return false;
			} // End of try/catch

		} // End if
		
		return rv;
	} // End of method

	/**
	 * Nulls both photo columns for this profile and clears the three in-memory photo fields only
	 * after the update succeeds. With a profile id of 0 or below, no statement runs and the method
	 * still returns true. Exceptions are logged at debug level and give false. The update runs in
	 * whatever commit mode the connection is already in.
	 */
	public boolean deleteImage( Connection providerConn ) {
	    
	    String sql = "update RECRUITER_PROFILE set RECRUITER_PHOTO = ? , RECRUITER_PHOTO_ORIG_NAME = ? where PROFILE_ID = ? ";
	    PreparedStatement stmt = null;
	    
	    if( getProfileID() > 0 ) {
	        try {
	            stmt = providerConn.prepareStatement(sql);
	            stmt.setBinaryStream(1, null, 0);
	            stmt.setString(2, null);
	            stmt.setInt(3, getProfileID() );
	            
	            stmt.executeUpdate();
	
	            setRecruiterPhotoOrigName(null);
	            setRecruiterPhotoUniqueName(null);
	            setPhotoBlob(null);
	            
	        } catch (Exception x) {
	            logger.debug(x,x);
	            return false;
	        } finally {
	            if( stmt != null ) {
	                try {
	                    stmt.close();
	                } catch (SQLException e) {
	                    logger.error(e,e);
	                }
	            }
	        }
		    
	    }
	    return true;
	} // End of method
	
	/**
	 * Deletes the three child tables and then the parent row under manual commit. Every failure
	 * after the statement is created appends a description to msg, rolls back and returns false.
	 * On success no explicit commit is made. The pending work is committed when the finally block
	 * switches autocommit back on, because JDBC commits an open transaction when the mode changes.
	 */
	public boolean deleteRecruiterProfile( Connection conn, StringBuffer msg ) {
		// Delete the record for self
		
		String sql;
		PreparedStatement stmt2;
		PreparedStatement stmt3;
		PreparedStatement stmt4;
		Statement stmt;
		
		try {
			conn.setAutoCommit(false);
		} catch( Exception e ) {
			logger.error(e, e);
			return false;
		} // End try
		
		try {
			// A failure here returns before the try block whose finally restores autocommit, so
			// the connection is left in manual-commit mode.
			stmt = conn.createStatement();
		} catch (Exception e2) {
			msg.append( "There was an internal error. " );
			msg.append( e2.toString() );
			msg.append( " - " );
			msg.append( " (err=Stmt Create deleteRecruiterProfile) " );
			
			return false;
		} // End try
		
		try {
			
			sql = "delete HIRING_NEEDS where PROFILE_ID = ? ";
			stmt2 = conn.prepareStatement(sql);
			stmt2.setInt( 1, getProfileID() );
			
			stmt2.executeUpdate();
			stmt2.close();

			sql = "delete PROFILE_LINKS where PROFILE_ID = ? ";
			stmt3 = conn.prepareStatement(sql);
			stmt3.setInt( 1, getProfileID() );
			
			stmt3.executeUpdate();
			stmt3.close();

			sql = "delete RECRUITER_FEATURED_JOBS where PROFILE_ID = ? ";
			stmt4 = conn.prepareStatement(sql);
			stmt4.setInt( 1, getProfileID() );
			
			stmt4.executeUpdate();
			stmt4.close();
			
			// The parent row is deleted last, after every child row that carries its id. The id is
			// an int field, concatenated straight into the statement text.
			sql = "delete RECRUITER_PROFILE where PROFILE_ID = " + profileID;
			stmt.executeUpdate( sql );
			stmt.close();
			stmt = null;

		} catch( Exception e ) {
			msg.append( "There was an internal error. " );
			msg.append( e.toString() );
			msg.append( " - " );
			msg.append( " (err=executeUpdate in deleteRecruiterProfile) " );

			logger.error(e, e);
			
			try {
				conn.rollback();
			} catch (Exception e2) {
				logger.error(e2, e2);
			}
			
			return false;
			
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (Exception e) {
				logger.error(e, e);
			} // End of try/catch
		} // End try

		return true;
	} // End of method

	/**
	 * The limit is chosen in order: a temporary limit, then a custom limit, then a configured
	 * limit by plan type (above zero versus not). The connection total is subtracted from it.
	 * Limits are strings parsed with Integer.valueOf, and any parse or lookup exception is logged
	 * and yields 0. For example, plan type 1 with a configured limit of 50 and 20 used gives 30.
	 * Only the plan-based path reaches the final clamp; the two early returns give the raw
	 * difference, so a limit of 10 with 12 used returns -2.
	 */
	public static int getNumberOfRemainingConnections( Connection providerConn, int userId ) {

		int connectionsLeft = 0;
		
		try {
			
			User user = new User(providerConn, userId);

			// First check to see if the User has been granted a temporary connection limit
			if (user.getTempConnectionLimit() != null) {
				connectionsLeft = Integer.valueOf(user.getTempConnectionLimit()).intValue() - user.getConnectionTotalsForRemaining(); 
				return connectionsLeft;
			}
			
			// Next check to see if the User has a custom limit set
			if (user.getConnectionLimit() != null) {
				connectionsLeft = Integer.valueOf(user.getConnectionLimit()).intValue() - user.getConnectionTotalsForRemaining(); 
				return connectionsLeft;
			}
			
			// If the User has a plan type above zero, use the AU limit from mercury config
			// Otherwise, use the baseline limit
			
			if (user.getPlanType() > 0) {
				connectionsLeft = Integer.valueOf( MercuryConfig.get("dice.au.user.connection.limit")).intValue() - user.getConnectionTotalsForRemaining();
			} else {
				connectionsLeft = Integer.valueOf( MercuryConfig.get("dice.base.user.connection.limit")).intValue() - user.getConnectionTotalsForRemaining();
			}
			
		} catch (Exception X) {
			logger.error(X, X);
		} // End try

		// Clamps the plan-based result at zero, so usage above the configured limit reports 0, not
		// a negative count.
		return (connectionsLeft > 0) ? connectionsLeft : 0; 
	} // End of method

	/**
	 * Follows the same order and arithmetic as the connection count. Current usage comes from the
	 * message history count on the seeker connection, while the user record is read from the
	 * provider connection. For example, a custom limit of 5 with 3 broadcasts gives 2. As with
	 * connections, the temporary and custom branches return before the clamp.
	 */
	public static int getNumberOfRemainingNetworkBroadcasts( Connection seekerConn, Connection providerConn, int userId ) {
		
		int broadcastsLeft = 0;
		
		try {
			
			User user = new User(providerConn, userId);

			int currentBroadcasts = Message.getRecruiterMessageHistoryEOMCount( seekerConn, userId );

			// First check to see if the User has been granted temporary broadcast privileges
			if (user.getTempBroadcastLimit() != null) {
				broadcastsLeft = Integer.valueOf(user.getTempBroadcastLimit()).intValue() - currentBroadcasts; 
				return broadcastsLeft;
			}
			
			// Next check to see if the User has a custom limit set
			if (user.getBroadcastLimit() != null) {
				broadcastsLeft = Integer.valueOf(user.getBroadcastLimit()).intValue() - currentBroadcasts; 
				return broadcastsLeft;
			}
			
			// If the User has a plan type above zero, use the AU limit from mercury config
			// Otherwise, use the baseline limit
			
			if (user.getPlanType() > 0) {
				broadcastsLeft = Integer.valueOf( MercuryConfig.get("dice.au.user.broadcast.limit")).intValue() - currentBroadcasts;
			} else {
				broadcastsLeft = Integer.valueOf( MercuryConfig.get("dice.base.user.broadcast.limit")).intValue() - currentBroadcasts;
			}
			
		} catch (Exception X) {
			logger.error(X, X);
		} // End try

		return (broadcastsLeft > 0) ? broadcastsLeft : 0; 

	} // End of method

	/**
	 * An instance method that uses no instance state. It returns true only when the current
	 * broadcast count is strictly below the chosen limit, so a limit of 5 with 5 sent gives false.
	 * Any exception, including an unparsable limit, also ends in false.
	 */
	public boolean remainingNetworkBroadcasts( Connection seekerConn, Connection providerConn, int userId ) {
		
		try {
			
			User user = new User(providerConn, userId);

			int currentBroadcasts = Message.getRecruiterMessageHistoryEOMCount( seekerConn, userId );

			// First check to see if the User has been granted temporary broadcast privileges
			if (user.getTempBroadcastLimit() != null) {

				if( currentBroadcasts < Integer.valueOf(user.getTempBroadcastLimit()).intValue()) {
					return true;					
				} else {
					return false;
				} // End if
			}
			
			// Next check to see if the User has a custom limit set
			if (user.getBroadcastLimit() != null) {

				if( currentBroadcasts < Integer.valueOf(user.getBroadcastLimit()).intValue()) {
					return true;					
				} else {
					return false;
				} // End if
				
			}
			
			// If the User has a plan type above zero, use the AU limit from mercury config
			// Otherwise, use the baseline limit
			
			if (user.getPlanType() > 0) {

				if( currentBroadcasts < Integer.valueOf(  MercuryConfig.get("dice.au.user.broadcast.limit") ).intValue() ) {
					return true;					
				} else {
					return false;
				} // End if
				
			} else {

				if( currentBroadcasts < Integer.valueOf(  MercuryConfig.get("dice.base.user.broadcast.limit") ).intValue() ) {
					return true;					
				} else {
					return false;
				} // End if
				
			} // End if
			
		} catch (Exception X) {
			logger.error(X, X);
		} // End try

		return false;
	} // End of method
	
	/**
	 * Maps each requested file name to 2 when the user has a connection with status 1 and no group
	 * to the profile with that name, and to 0 otherwise. For example, keys A and B with only A
	 * connected give A=2 and B=0. Keys found in the query are trimmed before they go into the map,
	 * and on failure whatever was gathered so far is returned.
	 */
	public static Hashtable<String, Integer> determineRecruiterSideNetwork(Connection seekerConn, int userID, ArrayList<String> docKeyList) {
		
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Hashtable<String, Integer> workHash = new Hashtable<String, Integer>();
		
		StringBuffer sqlBuf = new StringBuffer(
		"select p1.file_name, 1 from dtn_connect c, profiles p1 where c.pst_grp_id is null and c.pst_user_id = ? and c.sjt_user_id = p1.user_id and c.status = ? ");
		
		// One placeholder is added per key and joined with OR inside a single parenthesised group.
		// With no keys the filter is left off, and every connected profile for the user is
		// returned.
		if (docKeyList!=null && docKeyList.size() > 0) {
			sqlBuf.append(" AND ( ");
			for (int i = 0; i < docKeyList.size() ; i++) {
				if (i > 0) {
					sqlBuf.append(" OR p1.file_name = ? ");	
				} else {
					sqlBuf.append(" p1.file_name = ? ");
				}
			}
			sqlBuf.append(") ");
		}
		
		try {
			stmt = seekerConn.prepareStatement( sqlBuf.toString() );
		
			stmt.setInt(1, userID);
			// Binds the status placeholder to 1; the file name placeholders start at index 3,
			// after the user id and the status.
			stmt.setInt(2, 1);
			int count = 3;
			if (docKeyList!=null && docKeyList.size() > 0) {
				for(int i=0; i < docKeyList.size(); i++ ) {
					String tmpDocKey = docKeyList.get(i);
					// Each key is padded with spaces to 40 characters before binding, so the
					// comparison is made against the padded form.
					stmt.setString(count++, DiceUtilToolBox.spacePad(tmpDocKey, 40));
				}
			}
				
			rset = stmt.executeQuery();
			String fn1;
			int connectedProfile;
			
			while( rset.next() ) {
				// The name is trimmed so that padded database values become the same map keys the
				// caller passed in unpadded.
				fn1 = rset.getString(1).trim();
				connectedProfile = rset.getInt(2);
					
				// The query selects the constant 1 as its second column, so every returned row
				// passes this test and is marked 2.
				if( connectedProfile == 1) {
					workHash.put(fn1, 2);
				}
					
			} // End while
				
			rset.close();
			
			// Every requested key without a connection is marked with 0
			for (int i=0; i < docKeyList.size() ; i++ ) {
				if (!workHash.containsKey(docKeyList.get(i))) {
					workHash.put(docKeyList.get(i), 0);
				}	
			}
				
		} catch (Exception X) {
			logger.error(X, X);
		} finally {
			try {
				if( rset != null ) rset.close();
				if( stmt != null ) stmt.close();
			} catch (SQLException e) {
				logger.error(e, e);
			}
		}
			
		return workHash;
	} // End of method

	/**
	 * Holds one link row. description, url and display are persisted. ordinal is not: save writes
	 * the list index instead, and load leaves ordinal at 0.
	 */
	public static class ProfileLink implements java.io.Serializable {

		private String description;
		private String url;
		private int display;
		private int ordinal;

		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getDisplay() {
			return display;
		}
		public void setDisplay(int display) {
			this.display = display;
		}
		public int getOrdinal() {
			return ordinal;
		}
		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}
		
	} // End of class

	/**
	 * Holds one hiring need. needType is stored as a plain int and read back by load. As with
	 * links, ordinal comes from the list index at save time and is not filled in by load.
	 */
	public static class HiringNeed implements java.io.Serializable {

		private String title;
		private String description;
		private int needType;
		private int ordinal;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getNeedType() {
			return needType;
		}

		public void setNeedType(int needType) {
			this.needType = needType;
		}

		public int getOrdinal() {
			return ordinal;
		}

		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}

	} // End of class

	/**
	 * Holds one featured job row: a type code and a file name. Both the setter and the getter trim
	 * the name, so trailing padding read from the database is dropped. Both also call trim on the
	 * value, so neither accepts a null name.
	 */
	public static class FeaturedJob implements java.io.Serializable {
		private int featuredJobType;
		private String filename;

		public int getFeaturedJobType() {
			return featuredJobType;
		}
		public void setFeaturedJobType(int featuredJobType) {
			this.featuredJobType = featuredJobType;
		}

		public String getFilename() {
			return filename.trim();
		}
		public void setFilename(String filename) {
			this.filename = filename.trim();
		}

		
	} // End of class
	
	
} // End of class
