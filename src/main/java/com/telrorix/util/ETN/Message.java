/*
 * Stores, lists, counts and updates employer-to-seeker messages in the MSG, MSG_TARGET,
 * BLOCKED_MSG and NETWORK_MSG_QUEUE tables, and doubles as the bean that carries one MSG row to
 * callers. Every post method ends in insertMessage, which takes an ID from MSG_SEQ and writes the
 * MSG row. Messages aimed at seekers then get MSG_TARGET rows from insertMessageConnect, and
 * activity records are written through EmployerActivity and SeekerActivity. Company messages carry
 * a real GROUP_ID, while recruiter messages use GROUP_ID -1 and are found by PST_USER_ID. The
 * static daysBack window bounds most queries, and list methods page in Java by counting rows. Most
 * methods log failures and return an empty list, 0, false or -1 rather than throwing.
 */
package com.telrorix.util.ETN;

import com.telrorix.provider.DTN.EmployerActivity;
import com.telrorix.provider.Group;
import com.telrorix.provider.User;
import com.telrorix.seeker.ETN.Employer;
import com.telrorix.seeker.ETN.SeekerActivity;
import com.telrorix.seeker.JobSeeker;
import com.telrorix.util.ConnectionFactory;
import com.telrorix.util.MercuryConfig;
import com.telrorix.util.Scrubber;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Instances are plain holders filled through the setters by the static query methods, one per MSG
 * row read; the class is Serializable so lists of them can be stored or passed where serialization
 * is needed.
 */
public class Message implements Serializable
{

    /**
     * Draws the next value from MSG_SEQ, the same sequence insertMessage uses for MSG_ID, so queue
     * IDs and message IDs come from one numbering.
     */
    protected static final String QID_SQL =
        "select MSG_SEQ.nextval from DUAL";

    /**
     * Seven placeholders, bound in postNetworkMessage in this column order; DATE_SENT comes from
     * the database clock rather than from Java.
     */
    protected static final String MSG_QUEUE_SQL =
        "insert into NETWORK_MSG_QUEUE (QID, PST_USER_ID, PST_GRP_ID, PST_GRP_DESC, QUERY, DATA, DATE_SENT, PST_USER_NAME) values (?, ?, ?, ?, ?, ?, sysdate, ?)";

    /**
     * Message type codes written to and matched against MSG.MSG_TYPE; the values skip 5, and every
     * insert and query binds these constants, so changing a value changes which stored rows each
     * method finds.
     */
    public static final int BLOG_ENTRY         = 1;
    public static final int MASS_COMMUNICATION = 2;
    public static final int CONNECTED_BLAST    = 3;
    public static final int DIRECT_TO_A_SEEKER = 4;
    public static final int SEEKER_SOURCED     = 6;

    /**
     * Connection-change types: insert paths for 7 and 8 also add an MSG_TARGET row for the seeker,
     * while 9 is written without one and is read back through the employer and recruiter received
     * lists.
     */
    public static final int TRANSFER_CONNECTION = 7;
    public static final int EMPLOYER_REMOVED_CONNECTION = 8;
    public static final int SEEKER_REMOVED_CONNECTION = 9;

    /**
     * Sort codes passed as sortField; the seeker list methods use all four, while the employer and
     * recruiter lists only tell 0 from 1 and use the bare values 3 and 4 for seeker-name ordering.
     */
    public static final int SEEKER_DIRECT_SORT_BY_DATE_DESCENDING = 0;
    public static final int SEEKER_DIRECT_SORT_BY_DATE_ASCENDING = 1;
    public static final int SEEKER_DIRECT_SORT_BY_COMPANY_DESCENDING = 2;
    public static final int SEEKER_DIRECT_SORT_BY_COMPANY_ASCENDING = 3;

    /**
     * One logger shared by all static methods; nearly every caught exception is sent here at error
     * level.
     */
    private static Logger logger = initializeLogger();
    
    /**
     * Read once when the class loads and concatenated into the SQL text of most list and count
     * queries as date_sent > (sysdate - daysBack); with the fallback of 365 only messages from the
     * last 365 days are seen, and a changed setting takes effect only after the class is loaded
     * again.
     */
    private static int daysBack = initializeDaysBack();
    			   
    /**
     * Falls back to 365 whenever the setting cannot be read or parsed, for example a missing key
     * makes Integer.parseInt(null) throw NumberFormatException, which the catch turns into the
     * default.
     */
    private static int initializeDaysBack() {
    	int retVal = 365;
    	
    	try {
    		retVal = Integer.parseInt(MercuryConfig.get("com.telrorix.message.limit.daysback"));
    	} catch (Exception x) {
    		retVal = 365;
    	}
    	
    	return retVal;
    }
    
	/**
	 * Each call fetches the logger named "library" and writes an info line, so calling it again
	 * beyond the static initializer adds another log entry.
	 */
	public static Logger initializeLogger()
    {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }
	
    protected int      messageID;
    /**
     * Group that owns the message; -1 marks a recruiter message, which is then identified by
     * pstUserID alone.
     */
    protected int      groupID;
    protected int      pstUserID;
    /**
     * Seeker on the MSG row itself; direct messages from postDirectMessage store 0 here and keep
     * the seeker in MSG_TARGET instead.
     */
    protected int      sjtUserID;
    protected Calendar dateSent;
    protected String   message;
    protected int      type;
    /**
     * Display flags: queries show rows whose flag is 1, and the hide methods set them to 0.
     */
    protected int      employerDisplay;
    protected int      seekerDisplay;
    protected Calendar modDate;
    protected String companyName;
    protected String recruiterName;
    protected String seekerName;
    protected String subject;
    /**
     * 0 when the message starts a thread; listMessageThread follows this link upward until it
     * reaches a value of 0 or less.
     */
    protected int parentMessageID;
    /**
     * Read flags: employerMessageRead mirrors MSG.EMPLOYER_MSG_READ, seekerMessageRead mirrors
     * MSG_TARGET.SEEKER_MSG_READ or is forced true for messages the seeker sent.
     */
    protected boolean employerMessageRead;
    protected boolean seekerMessageRead;
    protected String showMoreUrl; 
    /**
     * Stored and returned as an int column value, not converted to a boolean.
     */
    protected int showHeadlineOnly; 
    

	/**
	 * Test harness: each recognised flag runs its own block against fresh development connections
	 * with fixed IDs and prints the result; several flags can be given and run in argument order,
	 * unknown flags are ignored, and the finally blocks close both connections even when a call
	 * throws.
	 */
	public static void main(String[] args)
    {
        if ((args.length > 0))
        {
            for (String arg : args)
            {
                if (arg.equals("-postCompanyNetworkMessage"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        // The empty query string sends postNetworkMessage down its direct-insert
                        // path, so this stores one MASS_COMMUNICATION row instead of queueing the
                        // text for the batch service.
                        postCompanyNetworkMessage(seekerConn, providerConn, 177938, 177940, "", sb);
                        System.out.println("TYPE 2 or 3");
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-postCompanyBlogEntry"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        // Empty subject and show-more link with headline flag 0 produce a blog
                        // entry whose body is trimmed to 4000 characters.
                        postCompanyBlogEntry(seekerConn, providerConn, 177938, 177940, sb, "", "", 0);
                        System.out.println("TYPE 1");
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-postCompanyDirectMessage"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        // Parent ID 0 starts a new thread; the seeker ID is resolved to a name
                        // before the message is stored.
                        postCompanyDirectMessage(seekerConn, providerConn, 0, 177938, 177940, 2837287, sb);
                        System.out.println("TYPE 4");
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-postSeekerCompanyDirectMessage"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        // The seeker writes to the group with no parent, which stores a
                        // SEEKER_SOURCED row that the group's received lists pick up.
                        postSeekerCompanyDirectMessage(seekerConn, providerConn, 0, 177938, 2837287, sb);
                        System.out.println("TYPE 6");
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-getEmployerBlogEntryCount"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        // Only the group ID reaches the query; the two connections are opened for
                        // symmetry with the other blocks.
                        System.out.println("Employer Blog Entry Count: " + getEmployerBlogEntryCount(seekerConn, providerConn, 177938));
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-getEmployerDirectMessagesCount"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        System.out.println("Employer Direct Messages Count: " + getEmployerDirectMessagesCount(seekerConn, 177938));
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-getEmployerMessageHistoryCount"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        System.out.println("Employer Message History Count: " + getEmployerMessageHistoryCount(seekerConn, 177938));

                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-getEmployerReceivedCount"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        System.out.println("Employer Received Count: " + getEmployerReceivedCount(seekerConn, 177938));
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }

                if (arg.equals("-getSeekerDirectMessageCount"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST");
                    try
                    {
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        StringBuffer sb = new StringBuffer();
                        sb.append("    Removes the char at the specified position in this sequence. This sequence is shortened by one char.\n" + "\n" + "    Note: If the character at the given index is a supplementary character, this method does not remove the entire character. If correct handling of supplementary characters is required, determine the number of chars to remove by calling Character.charCount(thisSequence.codePointAt(index)), where thisSequence is this sequence.\n" + "\n" + "    Parameters:\n" + "        index - Index of char to remove \n" + "    Returns:\n" + "        This object. \n" + "    Throws: ");
                        System.out.println("Seeker Direct Count: " + getSeekerDirectMessageCount(seekerConn, 2837287));
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }
                
                if (arg.equals("-listMessageThread"))
                {
                    Connection seekerConn = null;
                    Connection providerConn = null;
                    System.out.println("TEST listMessageThread");
                    try
                    {
                    	int startMsgId = 967;
                        seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_SEEKER);
                        providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEV, ConnectionFactory.INSTANCE_PROVIDER);
                        System.out.println("Get Message Thread for Message ID: " + startMsgId);
                        // The result lists the starting message first and then each ancestor, so
                        // the printout walks from the reply back to the thread root.
                        ArrayList<Message> parentMessageList = listMessageThread(seekerConn, startMsgId);
                        for (Message msg : parentMessageList) {
                        	System.out.println(msg.getMessageID() + ": " + msg.getMessage() + " " + msg.getDateSent().getTime().toString());
                        }
                    }
                    catch (Exception x)
                    {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    finally
                    {
                        ConnectionFactory.close(seekerConn);
                        ConnectionFactory.close(providerConn);
                    }
                }
            }
        }
    }

    /**
     * Leaves every field at its Java default; the list methods fill instances through the setters.
     */
    public Message()
    {
    }

    public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getSjtUserID()
    {
        return sjtUserID;
    }

    public void setSjtUserID(int sjtUserID)
    {
        this.sjtUserID = sjtUserID;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public String getRecruiterName()
    {
        return recruiterName;
    }

    public void setRecruiterName(String recruiterName)
    {
        this.recruiterName = recruiterName;
    }
    
    public boolean getEmployerMessageRead()
    {
        return employerMessageRead;
    }

    public void setEmployerMessageRead(boolean employerMessageRead)
    {
        this.employerMessageRead = employerMessageRead;
    }

    public boolean getSeekerMessageRead()
    {
        return seekerMessageRead;
    }

    public void setSeekerMessageRead(boolean seekerMessageRead)
    {
        this.seekerMessageRead = seekerMessageRead;
    }    
    
    public String getSeekerName()
    {
        return seekerName;
    }

    public void setSeekerName(String seekerName)
    {
        this.seekerName = seekerName;
    }

    public int getMessageID()
    {
        return messageID;
    }

    public void setMessageID(int messageID)
    {
        this.messageID = messageID;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public void setGroupID(int groupID)
    {
        this.groupID = groupID;
    }

    public int getPstUserID()
    {
        return pstUserID;
    }

    public void setPstUserID(int pstUserID)
    {
        this.pstUserID = pstUserID;
    }

    public Calendar getDateSent()
    {
        return dateSent;
    }

    public void setDateSent(Calendar dateSent)
    {
        this.dateSent = dateSent;
    }

    /**
     * Wraps the SQL date in a new Calendar in the default time zone; a null argument makes
     * Calendar.setTime throw NullPointerException, which in the list methods is caught and ends
     * the read loop.
     */
    public void setDateSent(Date dateSent)
    {
        Calendar holdCalendar = Calendar.getInstance();
        holdCalendar.setTime(dateSent);
        this.dateSent = holdCalendar;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getEmployerDisplay()
    {
        return employerDisplay;
    }

    public void setEmployerDisplay(int employerDisplay)
    {
        this.employerDisplay = employerDisplay;
    }

    public int getSeekerDisplay()
    {
        return seekerDisplay;
    }

    public void setSeekerDisplay(int seekerDisplay)
    {
        this.seekerDisplay = seekerDisplay;
    }

    public Calendar getModDate()
    {
        return modDate;
    }

    public void setModDate(Calendar modDate)
    {
        this.modDate = modDate;
    }

    /**
     * Same conversion as setDateSent(Date), with the same failure on a null column value.
     */
    public void setModDate(Date modDate)
    {
        Calendar holdCalendar = Calendar.getInstance();
        holdCalendar.setTime(modDate);
        this.modDate = holdCalendar;
    }

    public int getParentMessageID()
    {
        return parentMessageID;
    }

    public void setParentMessageID(int parentMessageID)
    {
        this.parentMessageID = parentMessageID;
    }

    public String getShowMoreUrl()
    {
        return showMoreUrl;
    }

    public void setShowMoreUrl(String showMoreUrl)
    {
        this.showMoreUrl = showMoreUrl;
    }

    public int getShowHeadlineOnly()
    {
        return showHeadlineOnly;
    }

    public void setShowHeadlineOnly(int showHeadlineOnly)
    {
        this.showHeadlineOnly = showHeadlineOnly;
    }    

    /**
     * Returns the group's BLOG_ENTRY rows that the employer side still shows and that fall inside
     * daysBack, sorted by date, keeping only result positions offset through offset+count-1; with
     * no returnAll flag a count of 0 yields an empty list.
     */
    public static ArrayList<Message> listEmployerBlogEntry(Connection conn, Connection providerConn, int pstGroupID, int sortField, int offset, int count)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
        	"select MSG_ID, "+
        	" GROUP_ID, "+
        	" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT, "+
        	" SUBJECT, "+
        	" SHOW_MORE_URL, "+
        	" SHOW_HEADLINE_ONLY "+
        	" from MSG "+
        	" where MSG_TYPE = ? "+
        	" and GROUP_ID = ? "+
        	" and EMPLOYER_DISPLAY = ?" +
        	" and date_sent > (sysdate - " + daysBack + ") ";

            // Only codes 0 and 1 change the order; any other value, including the name-sort codes,
            // falls back to newest first.
            switch(sortField){
                case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
                	sql += " order by DATE_SENT desc";
                	break;
                case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
                	sql += " order by DATE_SENT asc";
                	break;
                default:
                	sql += " order by DATE_SENT desc";
            }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            // Binding order must follow the placeholders: type, group, then the display flag value
            // 1 meaning visible.
            stmt.setInt(1, BLOG_ENTRY);
            stmt.setInt(2, pstGroupID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                
               // Paging is done here rather than in SQL: with offset 10 and count 5, rows numbered
               // 10 to 14 (counting from 0) are kept and the rest are read and skipped.
               if(holdCount>=offset && holdCount<(offset+count)){
                Message holdMessage = new Message();
                
                holdMessage.setMessageID(rSet.getInt(1));
    	        holdMessage.setGroupID(rSet.getInt(2));
    	        holdMessage.setPstUserID(rSet.getInt(3));
    	        holdMessage.setMessage(rSet.getString(4));
    	        holdMessage.setType(rSet.getInt(5));
    	        holdMessage.setEmployerDisplay(rSet.getInt(6));
    	        holdMessage.setSeekerDisplay(rSet.getInt(7));
    	        holdMessage.setModDate(rSet.getDate(8));
    	        holdMessage.setDateSent(rSet.getDate(9));
                holdMessage.setSubject(rSet.getString(10));
    	        holdMessage.setShowMoreUrl(rSet.getString(11));
    	        holdMessage.setShowHeadlineOnly(rSet.getInt(12));
                messageList.add(holdMessage);
               }
               // The counter advances for every row, so the loop reads the whole result even after
               // the window has been filled.
               holdCount+=1;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            // Closing the statement also closes the ResultSet it produced, per JDBC, which is why
            // the ResultSet is not closed separately.
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }

    /**
     * Recruiter counterpart of listEmployerBlogEntry: same columns and paging, but rows are
     * matched by posting user with GROUP_ID fixed at -1, so a recruiter never sees entries posted
     * under a group.
     */
    public static ArrayList<Message> listRecruiterBlogEntry(Connection conn, int pstUserID, int sortField, int offset, int count)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
        	"select MSG_ID, "+
        	" GROUP_ID, "+
        	" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT, "+
        	" SUBJECT, "+
        	" SHOW_MORE_URL, "+
        	" SHOW_HEADLINE_ONLY "+
        	" from MSG "+
               	" where MSG_TYPE = ? "+
            	" and PST_USER_ID = ? "+
        	" and GROUP_ID = -1 "+
        	" and EMPLOYER_DISPLAY = ? "+
        	" and date_sent > (sysdate - " + daysBack + ") ";

            switch (sortField)
            {
                case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
                	sql += " order by DATE_SENT desc";
                	break;
                case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
                	sql += " order by DATE_SENT asc";
                	break;
                default:
                    sql += " order by DATE_SENT desc";
            }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, BLOG_ENTRY);
            stmt.setInt(2, pstUserID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            
            while (rSet.next())
                {
                if(holdCount>=offset && holdCount<(offset+count)){
                	Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
                	holdMessage.setSubject(rSet.getString(10));
        	        holdMessage.setShowMoreUrl(rSet.getString(11));
        	        holdMessage.setShowHeadlineOnly(rSet.getInt(12));
                    messageList.add(holdMessage);
                }
               holdCount+=1;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Returns every transfer message for the group regardless of either display flag, since a null
     * display type adds no filter.
     */
    public static ArrayList<Message> listAllCompanyTransferConnectionMsgs(Connection conn, int pstGroupID, int sortField)
    {
    	return listCompanyTransferConnectionMsgs(conn, pstGroupID, sortField, 0, 0, true, null);
    }
    
    /**
     * Restricts the transfer messages to those the seeker side still shows.
     */
    public static ArrayList<Message> listSeekerCompanyTransferConnectionMsgs(Connection conn, int pstGroupID, int sortField)
    {
    	return listCompanyTransferConnectionMsgs(conn, pstGroupID, sortField, 0, 0, true, "SEEKER_DISPLAY");
    }

    /**
     * Restricts the transfer messages to those the employer side still shows.
     */
    public static ArrayList<Message> listEmployerCompanyTransferConnectionMsgs(Connection conn, int pstGroupID, int sortField)
    {
    	return listCompanyTransferConnectionMsgs(conn, pstGroupID, sortField, 0, 0, true, "EMPLOYER_DISPLAY");
    }    
    
    /**
     * Lists TRANSFER_CONNECTION rows for a group within daysBack, optionally filtered on one
     * display flag, sorted by date, and either all rows or the offset/count window when returnAll
     * is false.
     */
    public static ArrayList<Message> listCompanyTransferConnectionMsgs(Connection conn, int groupID, int sortField, int offset, int count, boolean returnAll, String displayType)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = "select MSG_ID, "+
                		" GROUP_ID, "+
                		" PST_USER_ID, "+
                		" MESSAGE, "+
                		" MSG_TYPE, "+
                		" EMPLOYER_DISPLAY, "+
                		" SEEKER_DISPLAY, "+
                		" MODIFIED_DATE, "+
                		" DATE_SENT, "+
                		" SUBJECT "+
                		" from MSG "+
                		" where MSG_TYPE = ? "+
                		" and GROUP_ID = ? "+
                		" and date_sent > (sysdate - " + daysBack + ") ";
        
        // a null display type applies no display filter
        if("SEEKER_DISPLAY".equals(displayType)) {
        	sql += " and SEEKER_DISPLAY = 1";
        }
        
        // Only the two exact column names add a filter; any other value leaves both display flags
        // unchecked.
        if("EMPLOYER_DISPLAY".equals(displayType)) {
        	sql += " and EMPLOYER_DISPLAY = 1";
        }        
                
        switch (sortField)
        {
            case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
            	sql += " order by DATE_SENT desc";
            	break;
            case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
            	sql += " order by DATE_SENT asc";
            	break;
            default:
            	sql += " order by DATE_SENT desc";
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, TRANSFER_CONNECTION);
            stmt.setInt(2, groupID);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                // returnAll short-circuits the window test, so offset and count are ignored when
                // it is true.
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                    Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        // Reads DATE_SENT as a Timestamp and wraps its milliseconds so the Calendar
        	        // keeps the time of day; a null DATE_SENT throws here and the catch ends the
        	        // loop with the rows read so far.
        	        holdMessage.setDateSent(new Date(rSet.getTimestamp(9).getTime()));
                    holdMessage.setSubject(rSet.getString(10));
                    messageList.add(holdMessage);
                }
                holdCount++;
            }
        }
        catch (Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Counts the rows listEmployerBlogEntry would return with no paging, so callers can size pages
     * from it; the filters in both queries must stay the same for the numbers to agree.
     */
    public static int getEmployerBlogEntryCount(Connection conn, Connection providerConn, int pstGroupID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and GROUP_ID = ? "+
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, BLOG_ENTRY);
            stmt.setInt(2, pstGroupID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            // count(*) always yields exactly one row, so the else branch and the final return only
            // matter when the query fails.
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }
    
    /**
     * Recruiter count matching listRecruiterBlogEntry: same filters with PST_USER_ID and GROUP_ID
     * -1 in place of the group.
     */
    public static int getRecruiterBlogEntryCount(Connection conn, int pstUserID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and PST_USER_ID = ? "+
         " and GROUP_ID = -1 "+
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, BLOG_ENTRY);
            stmt.setInt(2, pstUserID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Counts the group's MASS_COMMUNICATION rows sent since the end of the previous month,
     * ignoring both the display flag and the daysBack window, so hidden messages still count.
     */
    public static int getEmployerMessageHistoryEOMCount(Connection conn, int pstGroupID)
    {
        // Last_Day(ADD_MONTHS(sysdate, -1)) is the last day of the previous month at the current
        // time of day, so messages sent earlier on that last day are excluded along with
        // everything older.
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and GROUP_ID = ? " +
         " and date_sent > Last_Day(ADD_MONTHS(sysdate, -1)) ";
        
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, Message.MASS_COMMUNICATION);
            stmt.setInt(2, pstGroupID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())

            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Counts the rows listEmployerMessageHistory returns: MASS_COMMUNICATION and CONNECTED_BLAST
     * messages the employer still shows, inside daysBack.
     */
    public static int getEmployerMessageHistoryCount(Connection conn, int pstGroupID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where (MSG_TYPE = ? or MSG_TYPE = ?) "+
         " and GROUP_ID = ? " +
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";
         

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, MASS_COMMUNICATION);
            stmt.setInt(2, CONNECTED_BLAST);
            stmt.setInt(3, pstGroupID);
            stmt.setInt(4, 1);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Recruiter form of the month count: MASS_COMMUNICATION rows by this user under GROUP_ID -1
     * since the end of the previous month, hidden ones included.
     */
    public static int getRecruiterMessageHistoryEOMCount(Connection conn, int pstUserID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and PST_USER_ID = ? " +
         " and GROUP_ID = -1 " +
         " and date_sent > Last_Day(ADD_MONTHS(sysdate, -1)) ";
        
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, Message.MASS_COMMUNICATION);
            stmt.setInt(2, pstUserID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())

            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Counts the recruiter's broadcast and connected messages still shown on the employer side
     * within daysBack.
     */
    public static int getRecruiterMessageHistoryCount(Connection conn, int pstUserID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where (MSG_TYPE = ? or MSG_TYPE = ? or MSG_TYPE = ?) "+
         " and PST_USER_ID = ? " +
         " and GROUP_ID = -1 " +
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";
         

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            // The three type placeholders receive MASS_COMMUNICATION once and CONNECTED_BLAST
            // twice, so the query matches types 2 and 3.
            stmt.setInt(1, MASS_COMMUNICATION);
            stmt.setInt(2, CONNECTED_BLAST);
            stmt.setInt(3, CONNECTED_BLAST);
            stmt.setInt(4, pstUserID);
            stmt.setInt(5, 1);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }
    
    /**
     * Returns the whole history; offset and count are passed as 0 and ignored because returnAll is
     * true.
     */
    public static ArrayList<Message> listEmployerMessageHistory(Connection conn, int pstGroupID, int sortField)
    {
    	return listEmployerMessageHistory(conn, pstGroupID, sortField, 0, 0, true);
    }    
    
    /**
     * Lists the group's MASS_COMMUNICATION and CONNECTED_BLAST messages shown to the employer
     * within daysBack, sorted by date, either in full or as the offset/count window.
     */
    public static ArrayList<Message> listEmployerMessageHistory(Connection conn, int pstGroupID, int sortField, int offset, int count, boolean returnAll)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        
        String sql = 
        	"select MSG_ID, "+
        	" GROUP_ID, "+
        	" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT "+
        	" from MSG "+
        	" where ( MSG_TYPE = ? or MSG_TYPE = ?) "+
        	" and GROUP_ID = ? "+
        	" and EMPLOYER_DISPLAY = ? " +
        	" and date_sent > (sysdate - " + daysBack + ") ";        

        switch (sortField)
        {
            case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
            	sql += " order by DATE_SENT desc";
            	break;
            case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
            	sql += " order by DATE_SENT asc";
            	break;
            default:            	
            	sql += " order by DATE_SENT desc";       		
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, MASS_COMMUNICATION);
            stmt.setInt(2, CONNECTED_BLAST);
            stmt.setInt(3, pstGroupID);
            stmt.setInt(4, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
            	if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                    Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
                    messageList.add(holdMessage);
            	}
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Builds a thread from one message up to its root: one query reads the message's own row and
     * parent link, loadMessage fills the full message, and the method calls itself on the parent,
     * so the list runs from the given message back to the oldest ancestor.
     */
    public static ArrayList<Message> listMessageThread(Connection conn, int msgID)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String 
        sql = "select MSG_ID, "+
        	" PARENT_MSG_ID "+
        	" from MSG "+
        	" where MSG_ID = ? ";
 
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, msgID);
            ResultSet rSet = stmt.executeQuery();
            
            // An unknown ID returns an empty list, which also ends the recursion when a parent
            // link points at a missing row.
            if (rSet.next())
            {
                int msgid = rSet.getInt(1);
                int parentMsgId = rSet.getInt(2);
                messageList.add(loadMessage(conn, msgid));
                // walk up the parent chain, appending each ancestor
                if(parentMsgId > 0) {
                	// For a message 967 whose parent is 950, and 950 has parent 0, the call on 950
                	// returns [950] and the result becomes [967, 950]; the walk assumes the chain
                	// ends at a row with no parent.
                	ArrayList <Message> parentMessageList = listMessageThread(conn, parentMsgId);
                	for (Message msg : parentMessageList) {
                		messageList.add(msg);
                	}
                }
            }
        }
        catch (Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Full history for a recruiter, with paging disabled by returnAll.
     */
    public static ArrayList<Message> listRecruiterMessageHistory(Connection conn, int pstUserID, int sortField)
    {
    	return listRecruiterMessageHistory(conn, pstUserID, sortField, 0, 0, true);
    }

    /**
     * Same as the group history but matched on PST_USER_ID with GROUP_ID -1, so company broadcasts
     * sent by the same user are excluded.
     */
    public static ArrayList<Message> listRecruiterMessageHistory(Connection conn, int pstUserID, int sortField, int offset, int count, boolean returnAll)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
        	"select MSG_ID, "+
        	" GROUP_ID, "+
       		" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT "+
        	" from MSG "+
        	" where ( MSG_TYPE = ? or MSG_TYPE = ?) "+
        	" and PST_USER_ID = ? "+
        	" and GROUP_ID = -1 "+
        	" and EMPLOYER_DISPLAY = ? " +
        	" and date_sent > (sysdate - " + daysBack + ") ";
        
        switch (sortField)
        {
            case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
            	sql += " order by DATE_SENT desc";
            	break;
            case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
            	sql += " order by DATE_SENT asc";
            	break;
            default:            	
            	sql += " order by DATE_SENT desc";       		
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, MASS_COMMUNICATION);
            stmt.setInt(2, CONNECTED_BLAST);
            stmt.setInt(3, pstUserID);
            stmt.setInt(4, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                    Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
                    messageList.add(holdMessage);
            	}
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }    
    
    /**
     * Counts the group's DIRECT_TO_A_SEEKER messages still shown to the employer within daysBack,
     * matching listEmployerDirectMessages without paging.
     */
    public static int getEmployerDirectMessagesCount(Connection conn, int pstGroupID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and GROUP_ID = ? "+
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, DIRECT_TO_A_SEEKER);
            stmt.setInt(2, pstGroupID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }    

    /**
     * Recruiter count of direct messages, matched by posting user under GROUP_ID -1.
     */
    public static int getRecruiterDirectMessagesCount(Connection conn, int pstUserID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where MSG_TYPE = ? "+
         " and PST_USER_ID = ? "+
         " and GROUP_ID = -1 "+
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, DIRECT_TO_A_SEEKER);
            stmt.setInt(2, pstUserID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Counts rows whose MSG.SJT_USER_ID is the seeker with type SEEKER_SOURCED or
     * EMPLOYER_REMOVED_CONNECTION, within daysBack and without any display filter; messages that
     * reach the seeker only through MSG_TARGET are not counted here.
     */
    public static int getSeekerDirectMessageCount(Connection conn, int skrID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where (MSG_TYPE = ? or MSG_TYPE = ?) "+
         " and SJT_USER_ID = ? "+
         " and date_sent > (sysdate - " + daysBack + ") ";
        
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, SEEKER_SOURCED);
            stmt.setInt(2, EMPLOYER_REMOVED_CONNECTION);
            stmt.setInt(3, skrID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Uses the class-wide daysBack window.
     */
    public static int getSeekerNewDirectMessageCount(Connection conn, int skrID)
    {
    	return getSeekerNewDirectMessageCount(conn, skrID, daysBack);
    }
    
    /**
     * Counts unread messages aimed at the seeker: DIRECT_TO_A_SEEKER, TRANSFER_CONNECTION and
     * EMPLOYER_REMOVED_CONNECTION rows joined to MSG_TARGET where SEEKER_MSG_READ is 0 and the
     * seeker side still shows the message; with daysback 30 only messages from the last 30 days
     * count.
     */
    public static int getSeekerNewDirectMessageCount(Connection conn, int skrID, int daysback)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " join MSG_TARGET " +
        " on MSG.MSG_ID = MSG_TARGET.MSG_ID " +
        " and MSG_TARGET.SEEKER_MSG_READ = 0 "+
        " and MSG.SEEKER_DISPLAY = 1 "+        
        " where (MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ?) "+
         " and MSG_TARGET.SJT_USER_ID = ? " +
         " and MSG.date_sent > (sysdate - " + daysback + ") ";
        
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, DIRECT_TO_A_SEEKER);
            stmt.setInt(2, TRANSFER_CONNECTION);
            stmt.setInt(3, EMPLOYER_REMOVED_CONNECTION);
            stmt.setInt(4, skrID);
            ResultSet rSet = stmt.executeQuery();
            // A failed query falls through to 0, so callers cannot tell an error from no unread
            // messages.
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }    
    
    /**
     * Full list of the group's direct messages, with paging disabled.
     */
    public static ArrayList<Message> listEmployerDirectMessages(Connection conn, int pstGroupID, int sortField)
    {
    	return listEmployerDirectMessages(conn, pstGroupID, sortField, 0, 0, true);
    }
    
    /**
     * Lists the group's DIRECT_TO_A_SEEKER messages shown on the employer side, including the
     * stored seeker name and SJT_USER_ID, sorted by date or by lowercased seeker name.
     */
    public static ArrayList<Message> listEmployerDirectMessages(Connection conn, int pstGroupID, int sortField, int offset, int count, boolean returnAll)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
        	"select MSG_ID, "+
        	" GROUP_ID, "+
        	" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT, "+
        	" SEEKER_NAME, "+
        	" SJT_USER_ID "+
            " from MSG "+
            " where MSG_TYPE = ? "+
            " and GROUP_ID = ? "+
            " and EMPLOYER_DISPLAY = ?" +
            " and date_sent > (sysdate - " + daysBack + ") ";

        switch (sortField)
        {
            case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
            	sql += " order by DATE_SENT desc";
            	break;
            case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
            	sql += " order by DATE_SENT asc";
            	break;
            // The bare values 3 and 4 select seeker-name sorting here; lower() makes the ordering
            // ignore case, and any other unmatched value sorts newest first.
            case 3:
            	sql += " order by lower(SEEKER_NAME) desc";
            	break;
            case 4: 
            	sql += " order by lower(SEEKER_NAME) asc";
            	break;
            default:
            	sql += " order by DATE_SENT desc";
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, DIRECT_TO_A_SEEKER);
            stmt.setInt(2, pstGroupID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                	Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
        	        holdMessage.setSeekerName(rSet.getString(10));
        	        // For messages written by postDirectMessage this column holds 0, because the
        	        // seeker is recorded only in MSG_TARGET.
        	        holdMessage.setSjtUserID(rSet.getInt(11));
                    messageList.add(holdMessage);
                }
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }    
    
    /**
     * Full list of the recruiter's direct messages, with paging disabled.
     */
    public static ArrayList<Message> listRecruiterDirectMessages(Connection conn, int pstUserID, int sortField)
    {
    	return listRecruiterDirectMessages(conn, pstUserID, sortField, 0, 0, true);
    }
    
    /**
     * Recruiter version of listEmployerDirectMessages, matched on PST_USER_ID with GROUP_ID -1 and
     * the same sort options.
     */
    public static ArrayList<Message> listRecruiterDirectMessages(Connection conn, int pstUserID, int sortField, int offset, int count, boolean returnAll)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
    	"select MSG_ID, "+
    	" GROUP_ID, "+
    	" PST_USER_ID, "+
    	" MESSAGE, "+
    	" MSG_TYPE, "+
    	" EMPLOYER_DISPLAY, "+
    	" SEEKER_DISPLAY, "+
    	" MODIFIED_DATE, "+
    	" DATE_SENT, "+
    	" SEEKER_NAME, "+
    	" SJT_USER_ID "+
            " from MSG "+
            " where MSG_TYPE = ? "+
            " and PST_USER_ID = ? "+
            " and GROUP_ID = -1 "+
            " and EMPLOYER_DISPLAY = ?" +
            " and date_sent > (sysdate - " + daysBack + ") ";

            switch (sortField)
            {
                case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
                	sql += " order by DATE_SENT desc";
                	break;
                case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
                	sql += " order by DATE_SENT asc";
                	break;
                case 3:
                	sql += " order by lower(SEEKER_NAME) desc";
                	break;
                case 4: 
                	sql += " order by lower(SEEKER_NAME) asc";
                	break;
                default:
                	sql += " order by DATE_SENT desc";
            }
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, DIRECT_TO_A_SEEKER);
            stmt.setInt(2, pstUserID);
            stmt.setInt(3, 1);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                	Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
        	        holdMessage.setSeekerName(rSet.getString(10));
        	        holdMessage.setSjtUserID(rSet.getInt(11));
                    messageList.add(holdMessage);
                }
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }

    /**
     * Counts SEEKER_SOURCED and SEEKER_REMOVED_CONNECTION messages to the group that the employer
     * still shows within daysBack, leaving out seekers listed in BLOCKED_MSG for this group.
     */
    public static int getEmployerReceivedCount(Connection conn, int pstGroupID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where (MSG_TYPE = ? or MSG_TYPE = ?) "+
         " and GROUP_ID = ? " +
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") " +
         " and msg.sjt_user_id not in " +
         " ( select sjt_user_id from blocked_msg where pst_grp_id = ? ) ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            // The group ID is bound twice, once for the MSG row and once for the blocked-seeker
            // subquery at position 5.
            stmt.setInt(1, SEEKER_SOURCED);
            stmt.setInt(2, SEEKER_REMOVED_CONNECTION);
            stmt.setInt(3, pstGroupID);
            stmt.setInt(4, 1);
            stmt.setInt(5, pstGroupID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }    
    
    /**
     * Recruiter version of the received count; SEEKER_REMOVED_CONNECTION is written into the SQL
     * text rather than bound, so only four placeholders remain and the bind positions below are
     * shifted accordingly.
     */
    public static int getRecruiterReceivedCount(Connection conn, int pstUserID)
    {
        String sql = "select count(*) " +
         " from MSG "+
         " where (MSG_TYPE = ? or MSG_TYPE = " + SEEKER_REMOVED_CONNECTION + ") "+
         " and PST_USER_ID = ? " +
         " and GROUP_ID = -1 " +
         " and employer_display = ? " +
         " and date_sent > (sysdate - " + daysBack + ") " +
         " and msg.sjt_user_id not in " +
         " ( select sjt_user_id from blocked_msg where pst_user_id = ? ) ";

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, SEEKER_SOURCED);
            stmt.setInt(2, pstUserID);
            stmt.setInt(3, 1);
            stmt.setInt(4, pstUserID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return 0;
    }

    /**
     * Passes -1 as the read indicator so read and unread messages are both returned, with paging
     * disabled.
     */
    public static ArrayList<Message> listEmployerReceived(Connection conn, int pstGroupID, int sortField)
    {
        return listEmployerReceived(conn, pstGroupID, sortField, 0, 0, true, -1);
    }

    /**
     * Paged form that still returns read and unread messages alike.
     */
    public static ArrayList<Message> listEmployerReceived(Connection conn, int pstGroupID, int sortField, int offset, int count, boolean returnAll)
    {
    	return listEmployerReceived(conn, pstGroupID, sortField, offset, count, returnAll, -1);
    }
    
    /**
     * Lists messages the group received from seekers, types SEEKER_SOURCED and
     * SEEKER_REMOVED_CONNECTION, shown to the employer within daysBack, excluding blocked seekers,
     * with optional read filtering and the same date or seeker-name sorting as the direct lists.
     */
    public static ArrayList<Message> listEmployerReceived(Connection conn, int pstGroupID, int sortField, int offset, int count, boolean returnAll, int readIndicator)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        StringBuffer sql = new StringBuffer();
        sql.append(
        	"select MSG_ID, "+
        	" MSG.GROUP_ID, "+
        	" MSG.PST_USER_ID, "+
        	" MSG.MESSAGE, "+
        	" MSG.MSG_TYPE, "+
        	" MSG.EMPLOYER_DISPLAY, "+
        	" MSG.SEEKER_DISPLAY, "+
        	" MSG.MODIFIED_DATE, "+
        	" MSG.DATE_SENT, "+
        	" MSG.SEEKER_NAME, "+
        	" MSG.SJT_USER_ID, "+
        	" MSG.PARENT_MSG_ID, "+
        	" MSG.EMPLOYER_MSG_READ "+
        	" from MSG "+
        	" where (MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ?) ");
        // a negative read indicator means read and unread messages
        if(readIndicator > -1) {
        	// The read value is written into the SQL text rather than bound, so the placeholder
        	// numbers below stay the same with or without it; passing 0 keeps only unread messages
        	// and 1 only read ones.
        	sql.append(
        	" and MSG.EMPLOYER_MSG_READ = " + readIndicator);
        }
    	sql.append(
        	" and MSG.GROUP_ID = ? " +
        	" and MSG.EMPLOYER_DISPLAY = ? " +
        	" and MSG.date_sent > (sysdate - " + daysBack + ") " +
        	" and msg.sjt_user_id not in " +
        	" ( select sjt_user_id from blocked_msg where pst_grp_id = ? ) ");

        switch (sortField)
        {
        	case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING: sql.append(" order by DATE_SENT desc");
        		break;
        	
        	case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:  sql.append(" order by DATE_SENT asc");
        		break;
            
            case 3:
            	sql.append(" order by lower(SEEKER_NAME) desc");
            	break;
            	
            case 4:
            	sql.append(" order by lower(SEEKER_NAME) asc");
            	break;
            
            default:
            	sql.append(" order by DATE_SENT desc");
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(1, SEEKER_SOURCED);
            stmt.setInt(2, SEEKER_REMOVED_CONNECTION);
            stmt.setInt(3, pstGroupID);
            stmt.setInt(4, 1);
            stmt.setInt(5, pstGroupID);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                	Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
        	        holdMessage.setSeekerName(rSet.getString(10));
        	        holdMessage.setSjtUserID(rSet.getInt(11));
        	        holdMessage.setParentMessageID(rSet.getInt(12));
        	        // getBoolean maps a numeric column to true for any nonzero value, whereas
        	        // loadMessage treats only 1 as read.
        	        holdMessage.setEmployerMessageRead(rSet.getBoolean(13));
                    messageList.add(holdMessage);
                }
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Full received list for a recruiter, read and unread, with paging disabled.
     */
    public static ArrayList<Message> listRecruiterReceived(Connection conn, int pstUserID, int sortField)
    {
        return listRecruiterReceived(conn, pstUserID, sortField, 0, 0, true, -1);
    }
    
    /**
     * Paged recruiter received list with no read filter.
     */
    public static ArrayList<Message> listRecruiterReceived(Connection conn, int pstUserID, int sortField, int offset, int count, boolean returnAll)
    {
        return listRecruiterReceived(conn, pstUserID, sortField, offset, count, returnAll, -1);
    }
    
    /**
     * Recruiter version of listEmployerReceived: matched on PST_USER_ID with GROUP_ID -1, and the
     * blocked-seeker subquery keys on pst_user_id instead of pst_grp_id.
     */
    public static ArrayList<Message> listRecruiterReceived(Connection conn, int pstUserID, int sortField, int offset, int count, boolean returnAll, int readIndicator)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();
        StringBuffer sql = new StringBuffer();
        sql.append(
        	"select MSG_ID, "+
        	" MSG.GROUP_ID, "+
        	" MSG.PST_USER_ID, "+
        	" MSG.MESSAGE, "+
        	" MSG.MSG_TYPE, "+
        	" MSG.EMPLOYER_DISPLAY, "+
        	" MSG.SEEKER_DISPLAY, "+
        	" MSG.MODIFIED_DATE, "+
        	" MSG.DATE_SENT, "+
        	" MSG.SEEKER_NAME, "+
        	" MSG.SJT_USER_ID, "+
            " MSG.PARENT_MSG_ID, "+
        	" MSG.EMPLOYER_MSG_READ "+
        	" from MSG "+
        	" where (MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ?) " +
        	" and MSG.PST_USER_ID = ? ");
        // a negative read indicator means read and unread messages
        if(readIndicator > -1) {
        	// Inserted between the user filter and the group filter; because the value is inlined,
        	// it does not shift the five bind positions used below.
        	sql.append(
        	" and MSG.EMPLOYER_MSG_READ = " + readIndicator);
        }
    	sql.append(
        	" and MSG.GROUP_ID = -1 " +
        	" and MSG.EMPLOYER_DISPLAY = ? " +
        	" and MSG.date_sent > (sysdate - " + daysBack + ") " +
        	" and msg.sjt_user_id not in " +
        	" ( select sjt_user_id from blocked_msg where pst_user_id = ? ) ");
        
        switch (sortField)
        {
            case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING: sql.append(" order by DATE_SENT desc");
            	break;
            	
            case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:  sql.append(" order by DATE_SENT asc");
                break;
                
            case 3:
            	sql.append(" order by lower(SEEKER_NAME) desc");
            	break;
            	
            case 4:
            	sql.append(" order by lower(SEEKER_NAME) asc");
            	break;
            
            default:
            	sql.append(" order by DATE_SENT desc");
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(1, SEEKER_SOURCED);
            stmt.setInt(2, SEEKER_REMOVED_CONNECTION);
            stmt.setInt(3, pstUserID);
            stmt.setInt(4, 1);
            stmt.setInt(5, pstUserID);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
            	if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
            	{
                	Message holdMessage = new Message();
                    
                    holdMessage.setMessageID(rSet.getInt(1));
        	        holdMessage.setGroupID(rSet.getInt(2));
        	        holdMessage.setPstUserID(rSet.getInt(3));
        	        holdMessage.setMessage(rSet.getString(4));
        	        holdMessage.setType(rSet.getInt(5));
        	        holdMessage.setEmployerDisplay(rSet.getInt(6));
        	        holdMessage.setSeekerDisplay(rSet.getInt(7));
        	        holdMessage.setModDate(rSet.getDate(8));
        	        holdMessage.setDateSent(rSet.getDate(9));
        	        holdMessage.setSeekerName(rSet.getString(10));
        	        holdMessage.setSjtUserID(rSet.getInt(11));
        	        holdMessage.setParentMessageID(rSet.getInt(12));
        	        holdMessage.setEmployerMessageRead(rSet.getBoolean(13));
                    messageList.add(holdMessage);
            	}
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Resolves the group's description before delegating, so the stored and queued rows carry the
     * group name; no user name is passed for company messages.
     */
    public static boolean postCompanyNetworkMessage(Connection seekerConn, Connection providerConn, int pstGroupID, int pstUserID, String endecaQuery, StringBuffer msgText)
    {

        String pstGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
        return postNetworkMessage(seekerConn, providerConn, pstGroupID, pstGroupName, pstUserID, endecaQuery, msgText, null);
    }
    
    /**
     * Recruiter broadcasts use group -1 with no group name and carry the recruiter's user name
     * instead.
     */
    public static boolean postRecruiterNetworkMessage(Connection seekerConn, Connection providerConn, int pstUserID, String endecaQuery, StringBuffer msgText)
    {

        String pstRecruiterName = User.getUserNameFromUserID(providerConn, pstUserID);
        return postNetworkMessage(seekerConn, providerConn, -1, null, pstUserID, endecaQuery, msgText, pstRecruiterName);
    }    

    /**
     * Sends a broadcast in one of two ways: with no query the message is stored at once as
     * MASS_COMMUNICATION with a single target row of seeker 0, otherwise the text is written to
     * NETWORK_MSG_QUEUE under a fresh queue ID and an HTTP POST hands that ID to the batch service
     * named in configuration. True means the row was stored, or the POST completed and its reply
     * parsed as XML.
     */
    public static boolean postNetworkMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int pstUserID, String endecaQuery, StringBuffer msgText, String pstUserName)
    {
    	PreparedStatement stmt = null;
        ResultSet rset = null;
        if ((endecaQuery == null) || (endecaQuery.trim().length() == 0)) // no query: store the message directly
        {
            // Body trimmed to 150 characters, both display flags 1, no parent, empty subject and
            // no sender seeker.
            int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserID, 0, "", msgText, Message.MASS_COMMUNICATION, 1, 1, 0, "", 150, pstUserName, null, 0);
            if (msgID != -1)
            {
                // Target seeker 0 is the row that listSeekerMessageHistory matches with
                // MSG_TARGET.SJT_USER_ID = 0, which is how one stored broadcast reaches every
                // seeker.
                if (insertMessageConnect(conn, msgID, 0))
                {
                    // Group activity takes precedence; with both IDs at -1 the message is still
                    // stored and true returned without any activity record.
                    if (pstGroupID != -1)
                    {
                        EmployerActivity.insertGroupBroadcastMessageActivity(providerConn, pstGroupID, msgID);
                    }
                    else if (pstUserID != -1)
                    {
                        EmployerActivity.insertUserBroadcastMessageActivity(providerConn, pstUserID, msgID);
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else // queue the message and hand the queue id to the batch service
        { 
            // get a qid
            int qid = 42; // default ID
            try 
            {
                //insert into the db-based queue
            	stmt = conn.prepareStatement(Message.QID_SQL);
                rset = stmt.executeQuery();
                // If the sequence returns no row, the queue row is written with the fallback ID of
                // 42.
                if (rset.next())
                    qid = rset.getInt(1);                
                // The first statement and its result set are closed and nulled before the
                // statement variable is reused, so the finally block never closes an object twice.
                rset.close();
                rset = null;
                stmt.close();
                stmt = null;
                stmt = conn.prepareStatement(Message.MSG_QUEUE_SQL);
                stmt.setInt(1, qid);
                stmt.setInt(2, pstUserID);
                stmt.setInt(3, pstGroupID);
                stmt.setString(4, pstGroupName);
                stmt.setString(5, endecaQuery);
                stmt.setString(6, msgText.toString());
                stmt.setString(7, pstUserName);
                // The queue row is written before the batch URL is read, so a missing setting
                // still leaves the queued message in the table while the method returns false.
                stmt.executeUpdate();
                stmt.close();
                stmt = null;                
                //invoke the batch harness URL with the qid...
                StringBuffer urlBuf = (MercuryConfig.get("com.telrorix.batch.message.url") == null) ? null : new StringBuffer(MercuryConfig.get("com.telrorix.batch.message.url"));
                if ((urlBuf == null) || (urlBuf.toString().length() == 0))
                {
                	logger.warn("Mercury properties does not contain com.telrorix.batch.message.url");
                    return false;
                }
                else
                {
                    // The ID is appended with an ampersand, so it becomes one more query parameter
                    // on the configured address; qid 123 adds &qid=123 to the end.
                    urlBuf.append("&qid=");
                    urlBuf.append(qid);
                    URL url = new URL(urlBuf.toString());
                    URLConnection urlConn = url.openConnection();
                    // A connection that is not HTTP skips the POST and falls through to return
                    // false after the queue row was written.
                    if (urlConn instanceof HttpURLConnection)
                    {
                        HttpURLConnection httpConn = (HttpURLConnection)urlConn;
                        httpConn.setRequestMethod("POST");                        
                        httpConn.connect();
                        InputStream responseStream = httpConn.getInputStream();
                        SAXBuilder builder = new SAXBuilder();
                        // External general and parameter entities are switched off before parsing,
                        // so the reply is parsed without fetching any external entity.
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // The reply must be well-formed XML; a parse failure lands in the catch
                        // and the method returns false even though the request was sent.
                        Document xmlDoc = builder.build(responseStream);
                        XMLOutputter xmlWriter = new XMLOutputter(Format.getPrettyFormat());
                        // The reply is pretty-printed twice, once to standard output and once into
                        // a string that goes to the info log.
                        xmlWriter.output(xmlDoc, System.out);
                        StringWriter sw = new StringWriter();
                        xmlWriter.output(xmlDoc, sw);
                        logger.info(sw.getBuffer().toString());
                        return true;
                    }
                }
            } 
            catch (Exception x) 
            {
            	x.printStackTrace();
                logger.error(x, x);
            }
            finally
            {
                if (rset != null)
                {
                    try {rset.close();} catch (Exception foo) {} 
                }
                if (stmt != null)
                {
                    try {stmt.close();} catch (Exception foo) {} 
                }
            }
        }
        return false;
    }


    /**
     * Manual entry point that loads configuration and sends one test broadcast with a non-empty
     * query, so it exercises the queue and HTTP path rather than the direct insert.
     */
    public static void mainPostNetworkMessage(String[] argv)
    {
    	try {
    		MercuryConfig.initialize();
    		Connection seekerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEFAULT, ConnectionFactory.INSTANCE_SEEKER);
    		Connection providerConn = ConnectionFactory.getConnection(ConnectionFactory.ENVIRONMENT_DEFAULT, ConnectionFactory.INSTANCE_PROVIDER);
    		postNetworkMessage(seekerConn, providerConn, 1, "Foobar and Associates", 1501, "N=0",
    				new StringBuffer("It is the worst day since yesterday!"), "Foobar User Name");
    		ConnectionFactory.close(seekerConn);
    		ConnectionFactory.close(providerConn);
    	}
    	catch (Exception x) {
    		x.printStackTrace();
    	}
    }    

    /**
     * Stores one CONNECTED_BLAST row and then one MSG_TARGET row per seeker ID, so a single
     * message reaches every listed seeker; returns false when the insert fails or the list is
     * null.
     */
    public static boolean postCompanyConnectedMessage(Connection conn, Connection providerConn, ArrayList<Integer> skrIDList, int pstGroupID, String pstGroupName, int pstUserID, StringBuffer msgText)
    {
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserID, 0, "", msgText, Message.CONNECTED_BLAST, 1, 1, 0, "", 150, null, null, 0);
        if (msgID != -1 && skrIDList != null)
        {
            // Each target insert is attempted independently and its result is not checked, so one
            // failed seeker does not stop the rest or change the return value.
            for (int skrID : skrIDList)
                insertMessageConnect(conn, msgID, skrID);
            EmployerActivity.insertGroupTargetMessageActivity(providerConn, pstGroupID, msgID);
            return true;
        }
        else
            return false;
    }
    
    /**
     * Recruiter version of postCompanyConnectedMessage, stored under group -1 with the recruiter's
     * name and logged as user activity.
     */
    public static boolean postRecruiterConnectedMessage(Connection conn, Connection providerConn, ArrayList<Integer> skrIDList, int pstUserID, StringBuffer msgText, String pstUserName)
    {
        int msgID = insertMessage(conn, providerConn, -1, null, pstUserID, 0, "", msgText, Message.CONNECTED_BLAST, 1, 1, 0, "", 150, pstUserName, null, 0);
        if (msgID != -1 && skrIDList != null)
        {
            for (int skrID : skrIDList)
                insertMessageConnect(conn, msgID, skrID);
            EmployerActivity.insertUserTargetMessageActivity(providerConn, pstUserID, msgID);
            return true;
        }
        else
            return false;
    }
    
    /**
     * Looks up the group's description and delegates to postBlogEntry with no user name.
     */
    public static boolean postCompanyBlogEntry(Connection seekerConn, Connection providerConn, int pstGroupID, int pstUserID, StringBuffer msgText, String subject, String showMoreUrl, int showHeadlineOnly)
    {
        String pstGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
        return postBlogEntry(seekerConn, providerConn, pstGroupID, pstGroupName, pstUserID, msgText, subject, null, showMoreUrl, showHeadlineOnly);
    }
    
    /**
     * Recruiter blog entries are stored under group -1 with the recruiter's name and no show-more
     * link or headline flag.
     */
    public static boolean postRecruiterBlogEntry(Connection seekerConn, Connection providerConn, int pstUserID, StringBuffer msgText, String subject)
    {
        String pstUserName = User.getUserNameFromUserID(providerConn, pstUserID);
        return postBlogEntry(seekerConn, providerConn, -1, null, pstUserID, msgText, subject, pstUserName, null, 0);
    }

    /**
     * Stores a BLOG_ENTRY row with no MSG_TARGET rows, since blog lists read MSG directly by group
     * or posting user; returns whether the insert produced an ID.
     */
    public static boolean postBlogEntry(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int pstUserID, StringBuffer msgText, String subject, String pstUserName, String showMoreUrl, int showHeadlineOnly)
    {
        StringBuffer subjectSB = new StringBuffer();
        // StringBuffer.append turns a null subject into the text "null", which is then stored as
        // the subject.
        subjectSB.append(subject);
        // The subject is cut to 200 characters before insertMessage sees it, and the body is
        // allowed up to 4000, unlike the 150 used for other message types.
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserID, 0, "", msgText, Message.BLOG_ENTRY, 1, 1, 0, resizeMsgText(200, subjectSB).toString(), 4000, pstUserName, showMoreUrl, showHeadlineOnly);
        if (msgID != -1)
            return true;
        else
            return false;
    }
    
    /**
     * Resolves both the group description and the seeker's name so the stored row and the activity
     * records carry readable names.
     */
    public static boolean postCompanyDirectMessage(Connection seekerConn, Connection providerConn, int parentMsgID, int pstGroupID, int pstUserID, int skrID, StringBuffer msgText)
    {
        String pstGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
        String seekerName = JobSeeker.getSeekerNameFromID(seekerConn, skrID);
        return postDirectMessage(seekerConn, providerConn, parentMsgID, pstGroupID, pstGroupName, pstUserID, skrID, seekerName, msgText, null);
    }
    
    /**
     * Recruiter form: no group, and the recruiter's name is looked up for the message row and the
     * seeker's activity record.
     */
    public static boolean postRecruiterDirectMessage(Connection seekerConn, Connection providerConn, int parentMsgID, int pstUserID, int skrID, StringBuffer msgText)
    {
        String pstUserName = User.getUserNameFromUserID(providerConn, pstUserID);
        String seekerName = JobSeeker.getSeekerNameFromID(seekerConn, skrID);
        return postDirectMessage(seekerConn, providerConn, parentMsgID, -1, null, pstUserID, skrID, seekerName, msgText, pstUserName);
    }
    
    /**
     * Stores a DIRECT_TO_A_SEEKER row, adds the seeker's MSG_TARGET row, then records a sent
     * activity for the employer and a received activity for the seeker; false means the row or its
     * target could not be written.
     */
    public static boolean postDirectMessage(Connection conn, Connection providerConn, int parentMsgID, int pstGroupID, String pstGroupName, int pstUserID, int skrID, String seekerName, StringBuffer msgText, String pstUserName)
    {
        // The MSG row keeps SJT_USER_ID 0 and only the seeker's name, while the seeker ID goes
        // into MSG_TARGET in the next step.
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserID, 0, seekerName, msgText, Message.DIRECT_TO_A_SEEKER, 1, 1, parentMsgID, "", 150, pstUserName, null, 0);
        if (msgID != -1)
        {
            // Without this target row the seeker's direct list and unread count would never find
            // the message, because both join through MSG_TARGET.
            if (insertMessageConnect(conn, msgID, skrID))
            {
                if (pstGroupID != -1)
                {
                	EmployerActivity.insertGroupSentMessageDirectActivity(providerConn, pstGroupID, msgID, seekerName);
                	// The group description is fetched again here so the seeker's activity shows
                	// the group name.
                	String dtnGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
                	SeekerActivity.insertReceiveMessageDirectActivity(conn, skrID, msgID, dtnGroupName);
                }
                else if (pstUserID != -1)
                {
                	EmployerActivity.insertUserSentMessageDirectActivity(providerConn, pstUserID, msgID, seekerName);
                	SeekerActivity.insertReceiveMessageDirectActivity(conn, skrID, msgID, pstUserName);
                }    
                return true;
            }
            else
            {
                return false;
            }
        }
        else
            return false;
    }
    
    /**
     * Reads one full MSG row by ID; an unknown ID or a failure leaves the returned Message with
     * Java defaults, such as type 0 and seeker 0, rather than null, so callers must not treat a
     * non-null result as proof that the row exists.
     */
    private static Message loadMessage(Connection conn, int msgID)
    {
        Message holdMessage = new Message();
        String sql = "select MSG_ID, "+
        	" GROUP_ID, "+
        	" PST_USER_ID, "+
        	" MESSAGE, "+
        	" MSG_TYPE, "+
        	" EMPLOYER_DISPLAY, "+
        	" SEEKER_DISPLAY, "+
        	" MODIFIED_DATE, "+
        	" DATE_SENT, "+
        	" SEEKER_NAME, "+
        	" SJT_USER_ID, "+
        	" PARENT_MSG_ID, "+
        	" GROUP_NAME, "+
        	" PST_USER_NAME, "+
        	" EMPLOYER_MSG_READ "+
        	" from MSG ";
        	sql += " where MSG_ID = ? ";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, msgID);
            ResultSet rSet = stmt.executeQuery();
            if (rSet.next())
            {
            	holdMessage.setMessageID(rSet.getInt(1));
                holdMessage.setGroupID(rSet.getInt(2));
                holdMessage.setPstUserID(rSet.getInt(3));
                holdMessage.setMessage(rSet.getString(4));
                holdMessage.setType(rSet.getInt(5));
                holdMessage.setEmployerDisplay(rSet.getInt(6));
                holdMessage.setSeekerDisplay(rSet.getInt(7));
                // MODIFIED_DATE is read as a Timestamp to keep the time of day; if it is null the
                // exception skips every later setter, leaving a partly filled message.
                holdMessage.setModDate(new Date(rSet.getTimestamp(8).getTime()));
                holdMessage.setDateSent(rSet.getDate(9));
                holdMessage.setSeekerName(rSet.getString(10));
                holdMessage.setSjtUserID(rSet.getInt(11));
                holdMessage.setParentMessageID(rSet.getInt(12));
                holdMessage.setCompanyName(rSet.getString(13));
                holdMessage.setRecruiterName(rSet.getString(14));
                // Only the value 1 counts as read, so any other value reads as unread.
                if(rSet.getInt(15) == 1) {
                	holdMessage.setEmployerMessageRead(true);
                } else {
                	holdMessage.setEmployerMessageRead(false);
                }
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return holdMessage;
    }
    
    /**
     * Hides a message from the employer side and, when asked or when the stored type is a
     * broadcast, from the seeker side too; the group ID in the WHERE clause limits the update to a
     * message owned by that group.
     */
    public static boolean hideEmployerMessage(Connection conn, Connection providerConn, int msgID, int pstGroupID, boolean hideSeeker)
    {
        Message holdMessage = loadMessage(conn, msgID);
        // Broadcast types are always hidden from seekers as well, overriding the caller's
        // hideSeeker value; if loadMessage found nothing the type is 0 and no override happens.
        if (holdMessage.getType() == Message.MASS_COMMUNICATION || holdMessage.getType() == Message.CONNECTED_BLAST)
        	hideSeeker = true;
        
        String sql = "update msg set employer_display = ?, seeker_display = ? where msg_id = ? and group_id =  ?";
        PreparedStatement stmt = null;
        try
        {
        	stmt = conn.prepareStatement(sql);            
        	stmt.setInt(1, 0);
        	if (hideSeeker) {
        		stmt.setInt(2, 0);
        	} else{
        		stmt.setInt(2, 1);
        	}
            stmt.setInt(3, msgID);
            stmt.setInt(4, pstGroupID);
            
            // The updated row count is not checked, so true is returned even when no row matched
            // the ID and group.
            stmt.executeUpdate();
            return true;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }

    /**
     * Recruiter version of hideEmployerMessage, limited to rows the user posted under group -1,
     * with the same broadcast override.
     */
    public static boolean hideRecruiterMessage(Connection conn, int msgID, int pstUserID, boolean hideSeeker)
    {
        Message holdMessage = loadMessage(conn, msgID);
        if (holdMessage.getType() == Message.MASS_COMMUNICATION || holdMessage.getType() == Message.CONNECTED_BLAST)
        	hideSeeker = true;
        
        String sql = "update msg set employer_display = ?, seeker_display = ? where msg_id = ? and pst_user_id =  ? and group_id = -1";
        PreparedStatement stmt = null;
        try
        {
        	stmt = conn.prepareStatement(sql);            
        	stmt.setInt(1, 0);
        	if (hideSeeker) {
        		stmt.setInt(2, 0);
        	} else{
        		stmt.setInt(2, 1);
        	}
            stmt.setInt(3, msgID);
            stmt.setInt(4, pstUserID);
            
            stmt.executeUpdate();
            return true;
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }    

    /**
     * Hides a message from the seeker by setting MSG.SEEKER_DISPLAY to 0; most types are matched
     * on MSG.SJT_USER_ID, while DIRECT_TO_A_SEEKER and EMPLOYER_REMOVED_CONNECTION are matched
     * through MSG_TARGET. True means the update ran, not that a row changed.
     */
    public static boolean hideSeekerMessage(Connection conn, int msgID, int messageType, int skrID)
    {
    	// The branch uses the type passed in, not the stored one, so callers must pass the
    	// message's actual type.
    	if (messageType != Message.DIRECT_TO_A_SEEKER && messageType != Message.EMPLOYER_REMOVED_CONNECTION) {
    		String sql = "update msg set seeker_display = ? where msg_id = ? and SJT_USER_ID = ? ";
    		PreparedStatement stmt = null;
    		try
    		{
    			stmt = conn.prepareStatement(sql);
    			stmt.setInt(1, 0);
    			stmt.setInt(2, msgID);
    			stmt.setInt(3, skrID);

    			stmt.executeUpdate();
    			return true;
    		} catch (Exception x) {
    			logger.error(x, x);
    		} finally {
    			try {if (stmt != null) stmt.close();} catch (Exception foo) {}
    		}
    		return false;
    	}
    	else {
    		// these types reach the seeker through MSG_TARGET
    		String sql = "update msg set seeker_display = ? where msg_id in " +
    		" (select msg.msg_id from msg, msg_target " +
    		" where msg.msg_id = ? " +
    		" and msg.msg_id = msg_target.msg_id " +
    		" and msg_target.sjt_user_id = ?)";
    		// The subquery yields the message ID only when the seeker is one of its targets, so
    		// another seeker's ID updates nothing.
    		PreparedStatement stmt = null;
    		try
    		{
    			stmt = conn.prepareStatement(sql);
    			stmt.setInt(1, 0);
    			stmt.setInt(2, msgID);
    			stmt.setInt(3, skrID);

    			stmt.executeUpdate();
    			return true;
    		} catch (Exception x) {
    			logger.error(x, x);
    		} finally {
    			try {if (stmt != null) stmt.close();} catch (Exception foo) {}
    		}
    		return false;
    	}
    }
    
    /**
     * Adds a BLOCKED_MSG row for the group and seeker; from then on the group's received count and
     * list leave out that seeker's messages through their not-in subquery.
     */
    public static boolean blockCompanyMessageSender(Connection conn, int pstGroupID, int sjtUserID)
    {
        String sql = "insert into BLOCKED_MSG ( PST_GRP_ID,  SJT_USER_ID ) values (  ?,  ? )";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, pstGroupID);
            stmt.setInt(2, sjtUserID);

            stmt.executeUpdate();
            return true;
        }        
        catch (Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }
    
    /**
     * Recruiter form: the BLOCKED_MSG row keys on the posting user, which the recruiter received
     * queries check.
     */
    public static boolean blockRecruiterMessageSender(Connection conn, int pstUserID, int sjtUserID)
    {
        String sql = "insert into BLOCKED_MSG ( PST_USER_ID,  SJT_USER_ID ) values (  ?,  ? )";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, pstUserID);
            stmt.setInt(2, sjtUserID);
            
            stmt.executeUpdate();
            return true;
        }        
        catch (Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }
    
    /**
     * Full seeker history within the given number of days, with paging disabled.
     */
    public static ArrayList<Message> listSeekerMessageHistory(Connection conn, int skrID, int sortField, int daysback)
    {
    	return listSeekerMessageHistory(conn, skrID, sortField, 0, 0, true, daysback);
    }
    
    /**
     * Lists broadcasts and connected messages that reach the seeker, either targeted at them or at
     * seeker 0, within daysback days, then keeps only those from companies the seeker connects to
     * or follows, or from recruiters they connect to.
     */
    public static ArrayList<Message> listSeekerMessageHistory(Connection conn, int skrID, int sortField, int offset, int count, boolean returnAll, int daysback)
    {
    	// The seeker and their network are loaded once before the query and reused for every row's
    	// filter check.
    	JobSeeker seeker = new JobSeeker(conn, skrID);
    	
        ArrayList<Message> messageList = new ArrayList<Message>();
        String sql = 
        	"select MSG.MSG_ID, "+ 
        	" MSG.GROUP_ID, "+ 
        	" MSG.SJT_USER_ID, "+ 
        	" MSG.MESSAGE, "+ 
        	" MSG.MSG_TYPE, "+ 
        	" MSG.EMPLOYER_DISPLAY, "+ 
        	" MSG.SEEKER_DISPLAY, "+ 
        	" MSG.MODIFIED_DATE, "+ 
        	" MSG.DATE_SENT, "+ 
        	" MSG.GROUP_NAME, "+ 
        	" MSG.PARENT_MSG_ID, "+ 
        	" MSG.PST_USER_ID, "+
        	" MSG.PST_USER_NAME "+
    		" from MSG, MSG_TARGET "+
        	" where (MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ?) "+ 
        	" and (MSG_TARGET.SJT_USER_ID = ? or MSG_TARGET.SJT_USER_ID = 0) "+
        	" and MSG.MSG_ID = MSG_TARGET.MSG_ID "+
        	" and MSG.date_sent > (sysdate - " + daysback + ") ";
    	
        switch (sortField) {
	        case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING: 
	            sql += " order by DATE_SENT desc";
	            break;
	        case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:  
	            sql += " order by DATE_SENT asc";
	            break;
	        case SEEKER_DIRECT_SORT_BY_COMPANY_DESCENDING: 
	            // Company sorting orders by lowercased group name and then newest first within
	            // each name.
	            sql += " order by lower(GROUP_NAME) desc, DATE_SENT desc";
	            break;
	        case SEEKER_DIRECT_SORT_BY_COMPANY_ASCENDING:
	            sql += " order by lower(GROUP_NAME) asc, DATE_SENT desc";
	            break;
	        default:
	        	sql += " order by DATE_SENT desc";
        }

        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, Message.MASS_COMMUNICATION);
            stmt.setInt(2, Message.CONNECTED_BLAST);
            stmt.setInt(3, skrID);
            ResultSet rSet = stmt.executeQuery();
            int holdCount = 0;
            while (rSet.next())
            {
                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
                {
                	// Two Employer keys are built per row, one from the group ID and one from the
                	// posting user ID, and list membership is decided by Employer's own equals.
                	Employer networkedCompany = new Employer(rSet.getInt(2));
                	Employer networkedRecruiter = new Employer(rSet.getInt(12));
                	
                	// only messages from companies or recruiters in the seeker's network
                	if((rSet.getInt(2) != -1 && (seeker.getNetworkedEmployers().getConnectEmployerList().contains(networkedCompany)
                		|| seeker.getNetworkedEmployers().getFollowEmployerList().contains(networkedCompany)))
                	|| (rSet.getInt(2) == -1 && seeker.getNetworkedEmployers().getConnectEmployerList().contains(networkedRecruiter))) {
                		
                		Message holdMessage = new Message();

                        holdMessage.setMessageID(rSet.getInt(1)); 
                        holdMessage.setGroupID(rSet.getInt(2)); 
            	        holdMessage.setSjtUserID(rSet.getInt(3)); 
            	        holdMessage.setMessage(rSet.getString(4)); 
            	        holdMessage.setType(rSet.getInt(5));
            	        holdMessage.setEmployerDisplay(rSet.getInt(6));
            	        holdMessage.setSeekerDisplay(rSet.getInt(7));
            	        holdMessage.setModDate(new Date(rSet.getTimestamp(8).getTime())); 
            	        holdMessage.setDateSent(rSet.getDate(9));
                        holdMessage.setCompanyName(rSet.getString(10));
                        holdMessage.setParentMessageID(rSet.getInt(11));
                        holdMessage.setPstUserID(rSet.getInt(12));
                        holdMessage.setRecruiterName(rSet.getString(13));

                        messageList.add(holdMessage);
                	}
                }
                // The counter advances before the network filter is applied, so the offset/count
                // window refers to raw row positions and a page can hold fewer than count
                // messages.
                holdCount++;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return messageList;
    }
    
    /**
     * Full direct-message list within the given number of days, with paging disabled.
     */
    public static ArrayList<Message> listSeekerDirectMessages(Connection conn, int skrID, int sortField, int daysback)
    {
    	return listSeekerDirectMessages(conn, skrID, sortField, 0, 0, true, daysback);
    }

    /**
     * Paged form: returnAll is false, so offset and count take effect.
     */
    public static ArrayList<Message> listSeekerDirectMessages(Connection conn, int skrID, int sortField, int offset, int count, int daysback)
    {
    	return listSeekerDirectMessages(conn, skrID, sortField, offset, count, false, daysback);
    }
    
    /**
     * Combines two queries with UNION: rows the seeker sent, type SEEKER_SOURCED matched on
     * MSG.SJT_USER_ID, and rows aimed at the seeker through MSG_TARGET of types
     * DIRECT_TO_A_SEEKER, TRANSFER_CONNECTION and EMPLOYER_REMOVED_CONNECTION, both restricted to
     * messages the seeker still shows within daysback.
     */
    public static ArrayList<Message> listSeekerDirectMessages(Connection conn, int skrID, int sortField, int offset, int count, boolean returnAll, int daysback)
    {
        ArrayList<Message> messageList = new ArrayList<Message>();

    // messages the seeker sent, plus messages targeted at the seeker
    String
    sql = "select MSG.MSG_ID, " +
	      " MSG.GROUP_ID, " +
	      " MSG.SJT_USER_ID, " +
	      " MSG.MESSAGE, " +
	      " MSG.MSG_TYPE, " +
	      " MSG.EMPLOYER_DISPLAY, " +
	      " MSG.SEEKER_DISPLAY, " + // -- 7
	      " MSG.MODIFIED_DATE, " +
	      " MSG.DATE_SENT, " +
	      " MSG.GROUP_NAME, " +
	      " MSG.PARENT_MSG_ID, " +
	      " lower(MSG.GROUP_NAME), " +
	      " MSG.PST_USER_ID, " +
	      " MSG.PST_USER_NAME, " +
	      " 1 " +
          " from MSG " +
          " where MSG.MSG_TYPE = ? " +
          " and MSG.SEEKER_DISPLAY = ? " +
          " and MSG.SJT_USER_ID = ? " +
          " and MSG.date_sent > (sysdate - " + daysback + ") ";
    // Both halves must keep the same fifteen columns in the same order, since UNION pairs them by
    // position and also drops fully duplicate rows.
    sql += " union " +
          " select MSG.MSG_ID, " +
          " MSG.GROUP_ID, " +
          " MSG.SJT_USER_ID, " +
          " MSG.MESSAGE, " +
          " MSG.MSG_TYPE, " +
          " MSG.EMPLOYER_DISPLAY, " +
          " MSG.SEEKER_DISPLAY, " +
          " MSG.MODIFIED_DATE, " +
          " MSG.DATE_SENT, " +
          " MSG.GROUP_NAME, " +
          " MSG.PARENT_MSG_ID, " +
          " lower(MSG.GROUP_NAME), " +
          " MSG.PST_USER_ID,  " +
          " MSG.PST_USER_NAME, "+
          " MSG_TARGET.SEEKER_MSG_READ "+
          " from MSG, MSG_TARGET " +
          " where (MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ? or MSG.MSG_TYPE = ?) " +
          " and MSG.MSG_ID = MSG_TARGET.MSG_ID " +
          " and MSG_TARGET.SJT_USER_ID = ? " +
          " and MSG.SEEKER_DISPLAY = ? " +
          " and MSG.date_sent > (sysdate - " + daysback + ") ";

          // UNION output is sorted by column position: 9 is DATE_SENT and 12 the lowercased group
          // name, so adding or moving a select column changes these numbers.
          switch (sortField)
          {
              case SEEKER_DIRECT_SORT_BY_DATE_DESCENDING:
              	sql += " order by 9 desc";
              	break;
                case SEEKER_DIRECT_SORT_BY_DATE_ASCENDING:
                    sql += " order by 9 asc";
                    break;
                case SEEKER_DIRECT_SORT_BY_COMPANY_DESCENDING: 
                    sql += " order by 12 desc, 9 desc";
                    break;
                case SEEKER_DIRECT_SORT_BY_COMPANY_ASCENDING:
                    sql += " order by 12 asc, 9 desc";
                    break;
                default:
                    sql += " order by 9 desc";
            }

		PreparedStatement stmt = null;
		try
        {
	            stmt = conn.prepareStatement(sql);
	            // Eight placeholders: the first three belong to the sent-messages half and the
	            // last five to the targeted half, in the order they appear in the SQL.
	            stmt.setInt(1, Message.SEEKER_SOURCED);
	            stmt.setInt(2, 1);
	            stmt.setInt(3, skrID);
	            stmt.setInt(4, Message.DIRECT_TO_A_SEEKER);
	            stmt.setInt(5, Message.TRANSFER_CONNECTION);
	            stmt.setInt(6, Message.EMPLOYER_REMOVED_CONNECTION);
	            stmt.setInt(7,skrID);
	            stmt.setInt(8, 1);
	            
	            ResultSet rSet = stmt.executeQuery();
	            int holdCount = 0;
		            while (rSet.next())
		            {            	
		                if (returnAll || (holdCount >= offset && holdCount < (offset + count)))
		                {
		                	Message holdMessage = new Message();
		                    holdMessage.setMessageID(rSet.getInt(1));
		                    holdMessage.setGroupID(rSet.getInt(2));
		                    holdMessage.setSjtUserID(rSet.getInt(3));
		                    holdMessage.setMessage(rSet.getString(4));
		                    holdMessage.setType(rSet.getInt(5));
		                    holdMessage.setEmployerDisplay(rSet.getInt(6));
		                    holdMessage.setSeekerDisplay(rSet.getInt(7));
		                    holdMessage.setModDate(new Date(rSet.getTimestamp(8).getTime()));
		                    holdMessage.setDateSent(rSet.getDate(9));
		                    holdMessage.setCompanyName(rSet.getString(10));
		                    holdMessage.setParentMessageID(rSet.getInt(11));
		        	        // Column 12, the lowercased group name, exists only for sorting and is
		        	        // not copied into the message.
		        	        holdMessage.setPstUserID(rSet.getInt(13));
		        	        holdMessage.setRecruiterName(rSet.getString(14));
		        	        // Sent rows carry the constant 1 in column 15, so the seeker's own
		        	        // messages always read as read; targeted rows use
		        	        // MSG_TARGET.SEEKER_MSG_READ.
		        	        if(rSet.getInt(15) == 1) {
		        	        	holdMessage.setSeekerMessageRead(true);
		        	        } else {
		        	        	holdMessage.setSeekerMessageRead(false);
		        	        }
		                    messageList.add(holdMessage);
		                }
		                holdCount++;
		            }
       } catch (Exception x) {
            logger.error(x, x);
       } finally {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
       }
       return messageList;
    }    

    /**
     * Accepts a seeker's request to a company: loads the request, records the acceptance on both
     * the employer and seeker activity logs, then hides the request from both sides; the
     * activities are written before the hide, so they remain even if the hide fails.
     */
    public static boolean acceptCompanyConnectionRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int groupId = holdMessage.getGroupID();
    	String seekerName = JobSeeker.getSeekerNameFromID(conn, holdMessage.getSjtUserID());
        EmployerActivity.insertGroupAcceptConnectionActivity(providerConn, holdMessage.getSjtUserID(), groupId, seekerName);
    	String groupName = Group.getGroupDescFromID(providerConn, groupId);
        SeekerActivity.insertAcceptConnectionActivity(conn, holdMessage.getSjtUserID(), groupId, groupName);
    	return hideEmployerMessage(conn, providerConn, msgID, groupId, true);
    }
    
    /**
     * Recruiter acceptance: the recruiter is taken from the stored message's PST_USER_ID and the
     * message is hidden from both sides.
     */
    public static boolean acceptRecruiterConnectionRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int pstUserID = holdMessage.getPstUserID();
    	String pstRecruiterName = User.getUserNameFromUserID(providerConn, pstUserID);
    	String seekerName = JobSeeker.getSeekerNameFromID(conn, holdMessage.getSjtUserID());
        EmployerActivity.insertUserAcceptConnectionActivity(providerConn, holdMessage.getSjtUserID(), pstUserID, seekerName);
        SeekerActivity.insertAcceptConnectionActivity(conn, holdMessage.getSjtUserID(), pstUserID, pstRecruiterName);
    	return hideRecruiterMessage(conn, msgID, pstUserID, true);
    }    

    /**
     * Same flow as acceptCompanyConnectionRequest but records deny activities.
     */
    public static boolean denyCompanyConnectionRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int groupId = holdMessage.getGroupID();
    	String seekerName = JobSeeker.getSeekerNameFromID(conn, holdMessage.getSjtUserID());
        EmployerActivity.insertGroupDenyConnectionActivity(providerConn, holdMessage.getSjtUserID(), groupId, seekerName);
    	String groupName = Group.getGroupDescFromID(providerConn, groupId);
        SeekerActivity.insertDenyConnectionActivity(conn, holdMessage.getSjtUserID(), groupId, groupName);
    	return hideEmployerMessage(conn, providerConn, msgID, groupId, true);
    }
    
    /**
     * Same flow as acceptRecruiterConnectionRequest but records deny activities.
     */
    public static boolean denyRecruiterConnectionRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int pstUserID = holdMessage.getPstUserID();
    	String pstRecruiterName = User.getUserNameFromUserID(providerConn, pstUserID);
    	String seekerName = JobSeeker.getSeekerNameFromID(conn, holdMessage.getSjtUserID());
        EmployerActivity.insertUserDenyConnectionActivity(providerConn, holdMessage.getSjtUserID(), pstUserID, seekerName);
        SeekerActivity.insertDenyConnectionActivity(conn, holdMessage.getSjtUserID(), pstUserID, pstRecruiterName);
    	return hideRecruiterMessage(conn, msgID, pstUserID, true);
    }     
    
    /**
     * Accepts an invite on the seeker's behalf: records the acceptance against the group when the
     * message has one, otherwise against the posting user, then hides the invite from the seeker
     * using the stored type.
     */
    public static boolean acceptInviteRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int sjtUserId = holdMessage.getSjtUserID();
    	int pstUserId = holdMessage.getPstUserID();
    	int groupId = holdMessage.getGroupID();
    	String seekerName = JobSeeker.getSeekerNameFromID(conn, sjtUserId);

    	// Group takes precedence; when both the group and user are -1 no activity is written but
    	// the hide still runs.
    	if (groupId != -1) {

    		EmployerActivity.insertGroupAcceptInviteActivity(providerConn, holdMessage.getSjtUserID(), groupId, seekerName);
    		String groupName = Group.getGroupDescFromID(providerConn, groupId);
    		SeekerActivity.insertAcceptInviteActivity(conn, holdMessage.getSjtUserID(), groupId, groupName);
    	}
    	else if (pstUserId != -1)
    	{
    		EmployerActivity.insertUserAcceptInviteActivity(providerConn, holdMessage.getSjtUserID(), pstUserId, seekerName);
    		SeekerActivity.insertAcceptInviteActivity(conn, holdMessage.getSjtUserID(), pstUserId, User.getUserNameFromUserID(providerConn, pstUserId));
    	}

    	return hideSeekerMessage(conn, msgID, holdMessage.getType(), sjtUserId);
    }
    
    /**
     * Mirror of acceptInviteRequest that records deny activities; the seeker's name is looked up
     * inside each branch rather than once up front.
     */
    public static boolean denyInviteRequest(Connection conn, Connection providerConn, int msgID)
    {
    	Message holdMessage = loadMessage(conn, msgID);
    	int sjtUserID = holdMessage.getSjtUserID();
    	int pstUserId = holdMessage.getPstUserID();
    	int groupId = holdMessage.getGroupID();

    	if (groupId != -1) {
    		EmployerActivity.insertGroupDenyInviteActivity(providerConn, holdMessage.getSjtUserID(), groupId, JobSeeker.getSeekerNameFromID(conn, sjtUserID));
    		String groupName = Group.getGroupDescFromID(providerConn, groupId);
    		SeekerActivity.insertDenyInviteActivity(conn, holdMessage.getSjtUserID(), groupId, groupName);
    	}
    	else if (pstUserId != -1)
    	{
    		EmployerActivity.insertUserDenyInviteActivity(providerConn, holdMessage.getSjtUserID(), pstUserId, JobSeeker.getSeekerNameFromID(conn, sjtUserID));
    		SeekerActivity.insertDenyInviteActivity(conn, holdMessage.getSjtUserID(), pstUserId, User.getUserNameFromUserID(providerConn, pstUserId));
    	}
    	return hideSeekerMessage(conn, msgID, holdMessage.getType(), sjtUserID);
    }
    
    /**
     * Tells a seeker that a company declined their request: stores an EMPLOYER_REMOVED_CONNECTION
     * row with the seeker ID and adds their MSG_TARGET row so it appears in the seeker's direct
     * list; a null group name throws from trim() before anything is stored.
     */
    public static boolean postCompanyDenySeekerRequestMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(pstGroupName.trim() + " has not accepted your request.");
        
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, -1, skrID, seekerName, msgText, Message.EMPLOYER_REMOVED_CONNECTION, 1, 1, 0, "", 150, null, null, 0);
        if (msgID != -1) insertMessageConnect(conn, msgID, skrID);
        
        return (msgID != -1);
    }
    
    
    /**
     * Recruiter form; a null recruiter name is replaced with the placeholder text "Recruiter Name"
     * both in the message and in the stored name.
     */
    public static boolean postRecruiterDenySeekerRequestMessage(Connection conn, Connection providerConn, int pstUserId, String pstUserName, int skrID, String seekerName)
    {
        if (pstUserName == null)
            pstUserName = "Recruiter Name";
        StringBuffer msgText = new StringBuffer(pstUserName.trim() + " has not accepted your request.");
        
        int msgID = insertMessage(conn, providerConn, -1, null, pstUserId, skrID, seekerName, msgText, Message.EMPLOYER_REMOVED_CONNECTION, 1, 1, 0, "", 150, pstUserName, null, 0);
        if (msgID != -1) insertMessageConnect(conn, msgID, skrID);
        
        return (msgID != -1);
    }
    
    /**
     * Tells the company that a seeker declined its invite: the SEEKER_REMOVED_CONNECTION row gets
     * no MSG_TARGET row and is read back by the group's received list; seekerName must not be
     * null.
     */
    public static boolean postSeekerDenyCompanyInviteMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(seekerName.trim() + " has not accepted your invite.");
        
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, -1, skrID, seekerName, msgText, Message.SEEKER_REMOVED_CONNECTION, 1, 1, 0, "", 150, null, null, 0);
        return (msgID != -1);
    }
    
    
    /**
     * Recruiter form of the invite-declined notice, stored under group -1 with the recruiter's
     * name.
     */
    public static boolean postSeekerDenyRecruiterInviteMessage(Connection conn, Connection providerConn, int pstUserId, String pstUserName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(seekerName.trim() + " has not accepted your invite.");
        
        int msgID = insertMessage(conn, providerConn, -1, null , pstUserId, skrID, seekerName, msgText, Message.SEEKER_REMOVED_CONNECTION, 1, 1, 0, "", 150, pstUserName, null, 0);
        return (msgID != -1);
    }
    
    
    /**
     * Company-side removal notice to the seeker, stored and targeted the same way as the
     * declined-request notice.
     */
    public static boolean postCompanyRemoveSeekerMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(pstGroupName.trim() + " is no longer part of your network.");
        
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, -1, skrID, seekerName, msgText, Message.EMPLOYER_REMOVED_CONNECTION, 1, 1, 0, "", 150, null, null, 0);
               if (msgID != -1) insertMessageConnect(conn, msgID, skrID);
        return (msgID != -1);
    }
    
    
    /**
     * Recruiter-side removal notice, with the same placeholder name when none is given.
     */
    public static boolean postRecruiterRemoveSeekerMessage(Connection conn, Connection providerConn, int pstUserId, String pstUserName, int skrID, String seekerName)
    {
        if (pstUserName == null)
            pstUserName = "Recruiter Name";
        StringBuffer msgText = new StringBuffer(pstUserName.trim() + " is no longer part of your network.");
        
        int msgID = insertMessage(conn, providerConn, -1, null, pstUserId, skrID, seekerName, msgText, Message.EMPLOYER_REMOVED_CONNECTION, 1, 1, 0, "", 150, pstUserName, null, 0);
               if (msgID != -1) insertMessageConnect(conn, msgID, skrID);
        return (msgID != -1);
    }
    
    /**
     * Seeker-side removal notice to a company, stored without a target row for the company's
     * received list.
     */
    public static boolean postSeekerRemoveCompanyMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(seekerName.trim() + " is no longer part of your network.");
        
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, -1, skrID, seekerName, msgText, Message.SEEKER_REMOVED_CONNECTION, 1, 1, 0, "", 150, null, null, 0);
        return (msgID != -1);
    }
    
    
    /**
     * Seeker-side removal notice to a recruiter, stored under group -1.
     */
    public static boolean postSeekerRemoveRecruiterMessage(Connection conn, Connection providerConn, int pstUserId, String pstUserName, int skrID, String seekerName)
    {
        StringBuffer msgText = new StringBuffer(seekerName.trim() + " is no longer part of your network.");
        
        int msgID = insertMessage(conn, providerConn, -1, null , pstUserId, skrID, seekerName, msgText, Message.SEEKER_REMOVED_CONNECTION, 1, 1, 0, "", 150, pstUserName, null, 0);
        return (msgID != -1);
    }

    
    /**
     * Resolves group and seeker names and sends the seeker's message to the company with no
     * recruiter.
     */
    public static boolean postSeekerCompanyDirectMessage(Connection seekerConn, Connection providerConn, int parentMsgID, int pstGroupID, int skrID, StringBuffer msgText)
    {
    	String pstGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
        String seekerName = JobSeeker.getSeekerNameFromID(seekerConn, skrID);
        return postSeekerDirectMessage(seekerConn, providerConn, parentMsgID, pstGroupID, pstGroupName, skrID, seekerName, msgText, -1, null);
    }

    /**
     * Resolves recruiter and seeker names and sends the seeker's message to the recruiter under
     * group -1.
     */
    public static boolean postSeekerRecruiterDirectMessage(Connection seekerConn, Connection providerConn, int parentMsgID, int pstUserID, int skrID, StringBuffer msgText)
    {
    	String pstUserName = User.getUserNameFromUserID(providerConn, pstUserID);
        String seekerName = JobSeeker.getSeekerNameFromID(seekerConn, skrID);
        return postSeekerDirectMessage(seekerConn, providerConn, parentMsgID, -1, null, skrID, seekerName, msgText, pstUserID, pstUserName);
    }
    
    /**
     * Stores a SEEKER_SOURCED row with the seeker as SJT_USER_ID and no MSG_TARGET row, so it
     * shows up in the seeker's sent half of listSeekerDirectMessages and in the employer's
     * received lists; then records matching activities for both sides.
     */
    public static boolean postSeekerDirectMessage(Connection conn, Connection providerConn, int parentMsgID, int pstGroupID, String pstGroupName, int skrID, String seekerName, StringBuffer msgText, int pstUserId, String pstUserName)
    {
        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserId, skrID, seekerName, msgText, Message.SEEKER_SOURCED, 1, 1, parentMsgID, "", 150, pstUserName, null, 0);

            if (msgID != -1)
            {
                if (pstGroupID != -1)
                {
                	EmployerActivity.insertGroupReceiveMessageDirectActivity(providerConn, pstGroupID, msgID, seekerName);
                	String dtnGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
                	SeekerActivity.insertSentMessageDirectActivity(conn, skrID, msgID, dtnGroupName);
                }
                else if (pstUserId != -1)
                {
                	EmployerActivity.insertUserReceiveMessageDirectActivity(providerConn, pstUserId, msgID, seekerName);
                   	SeekerActivity.insertSentMessageDirectActivity(conn, skrID, msgID, pstUserName);                	
                }
            }
            return (msgID != -1);
        
    }

    /**
     * Adds one MSG_TARGET row linking a message to a seeker, or to seeker 0 for broadcasts; false
     * means the insert failed and was logged.
     */
    protected static boolean insertMessageConnect(Connection conn, int msgID, int sjtUserID)
    {
        String sql = "insert into MSG_TARGET ( MSG_ID,  SJT_USER_ID ) values (  ?,  ? )";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, msgID);
            stmt.setInt(2, sjtUserID);

            stmt.executeUpdate();
            return true;
        }
        catch(Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }

    /**
     * Stores a message with all fields chosen by the caller and targets it at sjtUserID; the type
     * is passed through, and listCompanyTransferConnectionMsgs finds the row only when it is
     * TRANSFER_CONNECTION.
     */
    public static boolean postTransferConnectionMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int pstUserID, int sjtUserID, String sjtUserName, StringBuffer msgText, int type, int employerDisplay, int seekerDisplay, int paretntMsgID, String subject, int trimSize, String pstUserName)
    {

        int msgID = insertMessage(conn, providerConn, pstGroupID, pstGroupName, pstUserID, sjtUserID, sjtUserName, msgText, type, employerDisplay, seekerDisplay, paretntMsgID, subject, trimSize, pstUserName, null, 0);
        if (msgID != -1) insertMessageConnect(conn, msgID, sjtUserID);
        
        return (msgID != -1);
    }    

    /**
     * Writes one MSG row and returns its new ID, or -1 on any failure: newlines become <br>, the
     * text is cut to trimSize, non-ASCII characters are stripped, an ID is drawn from MSG_SEQ, and
     * for a real group the stored group name is re-read from the provider database.
     */
    protected static int insertMessage(Connection conn, Connection providerConn, int pstGroupID, String pstGroupName, int pstUserID, int sjtUserID, String sjtUserName, StringBuffer msgText, int type, int employerDisplay, int seekerDisplay, int paretntMsgID, String subject, int trimSize, String pstUserName, String showMoreUrl, int showHeadlineOnly)
    {
        String messageText = msgText.toString();
        // The regex \n matches newline characters, and the replacement happens before trimming, so
        // each newline costs four characters of the limit.
        messageText = messageText.replaceAll("\\n", "<br>");
        StringBuffer messageTextSB = new StringBuffer();
        messageTextSB.append(messageText);
        // With trimSize 150, a 148-character text holding one newline grows to 151 characters
        // after the replacement and is cut to 150.
        resizeMsgText(trimSize, messageTextSB); 
        logger.debug("MESSAGE TEXT !!!!!!!!!!!!!!!!: " + messageTextSB);
        logger.debug("showMoreUrl = " + showMoreUrl);
        
        int msgID = -1;

        String msgSql = "select MSG_SEQ.nextval from dual";        
        PreparedStatement msgStmt = null;
        PreparedStatement stmt = null;
        try
        {
            msgStmt = conn.prepareStatement(msgSql);
            ResultSet msgrSet = msgStmt.executeQuery();
            // An empty sequence result returns -1 without inserting anything.
            if (msgrSet.next())
                msgID = msgrSet.getInt(1);
            else
                return msgID;
            
            String sql = "insert into MSG (  MSG_ID,  GROUP_ID,  PST_USER_ID,  SJT_USER_ID,  MESSAGE,  MSG_TYPE,  EMPLOYER_DISPLAY,  SEEKER_DISPLAY,  MODIFIED_DATE,  DATE_SENT,  PARENT_MSG_ID, SEEKER_NAME, GROUP_NAME,  SUBJECT,  SHOW_MORE_URL,  SHOW_HEADLINE_ONLY,  PST_USER_NAME  ) values (  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  sysdate,  sysdate,  ?,  ?,  ?,  ?,  ?,   ?,   ? )";
            try
            {
            	// For any group other than -1 the passed group name is replaced by the current
            	// description, so callers' names only survive for recruiter rows.
            	if(pstGroupID != -1) {
            		pstGroupName = Group.getGroupDescFromID(providerConn, pstGroupID);
            	}
            	
                stmt = conn.prepareStatement(sql);
                stmt.setInt(1, msgID);
                stmt.setInt(2, pstGroupID);
                stmt.setInt(3, pstUserID);
                stmt.setInt(4, sjtUserID);
                // Stripping runs after the length cut, so the stored text can end up shorter than
                // trimSize.
                stmt.setString(5, Scrubber.stripNonAscii(messageTextSB.toString()));
                stmt.setInt(6, type);
                stmt.setInt(7, employerDisplay);
                stmt.setInt(8, seekerDisplay);
                stmt.setInt(9, paretntMsgID);
                stmt.setString(10, sjtUserName);
                stmt.setString(11, pstGroupName);
                stmt.setString(12, subject);
                stmt.setString(13, showMoreUrl);
                stmt.setInt(14, showHeadlineOnly);
                stmt.setString(15, pstUserName);
        		stmt.executeUpdate();
        		return msgID;
            }
            catch (Exception x)
            {
            	System.out.println(x);
            	x.printStackTrace();
                logger.error(x, x);
                // Both failure paths yield -1: this catch returns it directly, and the outer catch
                // can only be reached before msgID is assigned.
                return -1;
            }
        } catch (Exception x) {
            logger.error(x, x);
        } finally {
            try {if (msgStmt != null) msgStmt.close();} catch (Exception foo) {}
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return msgID;
    }

    /**
     * Edits a group's message text and blog fields in place; the text gets the same newline
     * replacement as insertMessage and a 4000-character limit, and the group ID in the WHERE
     * clause keeps one group from editing another's rows.
     */
    public static boolean updateEmployerMessage(Connection conn, Connection providerConn, int pstGroupID, int messageID, String message, String subject, String showMoreUrl, int showHeadlineOnly)
    {
        message = message.replaceAll("\\n", "<br>");
        StringBuffer messageSB = new StringBuffer();
        messageSB.append(message);
        resizeMsgText(4000, messageSB); 

        String sql = "update msg set message = ?, subject = ?, show_more_url = ?, show_headline_only = ? where MSG_ID = ? and GROUP_ID = ?";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, messageSB.toString());

            stmt.setString(2, subject);
            stmt.setString(3, showMoreUrl);
            stmt.setInt(4, showHeadlineOnly);
            stmt.setInt(5, messageID);
            stmt.setInt(6, pstGroupID);

            stmt.executeUpdate();
            return true;
        }        
        catch(Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }
    
    /**
     * Marks the message read on the employer side; failures are logged at debug level, not error.
     */
    public static boolean updateEmployerMessageRead(Connection seekerConn, int msgID) {
		PreparedStatement stmt = null;
		try {
			String sql = 
				"UPDATE    MSG " +
				" SET       EMPLOYER_MSG_READ = ? "+
				" WHERE     MSG_ID = ? ";
		
	    	stmt = seekerConn.prepareStatement(sql);		    
	        stmt.setInt(1, 1);		        
		    stmt.setInt(2, msgID);
		    stmt.executeUpdate();
	    	return true;
		} 
	    catch(Exception x) {
			logger.debug(x, x);
		}
		finally {
			try {if (stmt != null) stmt.close();} catch (Exception foo) {}
		}
		return false;
	}
    
    /**
     * Sets SEEKER_MSG_READ on every MSG_TARGET row of the message, since the statement matches on
     * the message ID alone.
     */
    public static boolean updateSeekerMessageRead(Connection seekerConn, int msgID) {
		PreparedStatement stmt = null;
		try {
			String sql = 
				"UPDATE    MSG_TARGET " +
				" SET       SEEKER_MSG_READ = ? "+
				" WHERE     MSG_ID = ? ";
		
	    	stmt = seekerConn.prepareStatement(sql);
	        stmt.setInt(1, 1);
		    stmt.setInt(2, msgID);
		    stmt.executeUpdate();
	    	return true;
		} 
	    catch(Exception x) {
			logger.debug(x, x);
		}
		finally {
			try {if (stmt != null) stmt.close();} catch (Exception foo) {}
		}
		return false;
	}

    /**
     * Recruiter edit: updates only text and subject on rows the user posted under group -1, with
     * the same newline replacement and 4000-character limit.
     */
    public static boolean updateRecruiterMessage(Connection conn, int pstUserID, int messageID, String message, String subject)
    {
        message = message.replaceAll("\\n", "<br>");
        StringBuffer messageSB = new StringBuffer();
        messageSB.append(message);
        resizeMsgText(4000, messageSB); 

        String sql = "update msg set message = ?, subject = ? where MSG_ID = ? and PST_USER_ID = ? and GROUP_ID = -1";
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, messageSB.toString());

            stmt.setString(2, subject);
            stmt.setInt(3, messageID);
            stmt.setInt(4, pstUserID);

            stmt.executeUpdate();
            return true;
        }        
        catch(Exception x)
        {
            logger.error(x, x);
        }
        finally
        {
            try {if (stmt != null) stmt.close();} catch (Exception foo) {}
        }
        return false;
    }
    
    /**
     * Truncates the buffer in place and returns the same object, so callers may ignore the return
     * value; a 210-character buffer with length 200 loses its last 10 characters, and a shorter
     * one is left unchanged.
     */
    protected static StringBuffer resizeMsgText(int length, StringBuffer messageText)
    {
        if (messageText.length() > length)
            return messageText.delete(length, messageText.length());
        else return messageText;
    }
}
