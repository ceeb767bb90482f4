/*
 * Holds fixed values shared across the program: string keys whose text copies their own names,
 * dotted configuration property names, integer status and type codes, date patterns, MIME types,
 * file paths, display text and precompiled regular expressions. Nearly all members are static, so
 * callers read them through the class. A public no-argument constructor, Serializable and a set of
 * get-prefixed instance methods let an instance expose some of the same values as JavaBean
 * properties. Every method returns a constant, apart from one that joins two constant paths, so no
 * call order or shared state is involved.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The class has no instance fields and every field is static, so serialising an instance writes no
 * field data and all instances behave alike.
 */
public class DiceUtilConstants implements Serializable
{

  /**
   * From here down to the network-company hash keys, each value repeats its constant's name, apart
   * from two noted below. So a getter such as getWWWConstants returns the text WWW_CONSTANTS
   * itself, not any setting that key may stand for.
   */
  public static final String DICE_UTIL_CONSTANTS ="DICE_UTIL_CONSTANTS";
  public static final String DICE_CONSTANTS ="DICE_CONSTANTS";  
  public static final String JOBMAN_CONSTANTS ="JOBMAN_CONSTANTS";
  public static final String OSCAR_CONSTANTS ="OSCAR_CONSTANTS";
  public static final String PROFMAN_CONSTANTS ="PROFMAN_CONSTANTS";
  public static final String WWW_CONSTANTS ="WWW_CONSTANTS";
  
  /**
   * TMP_DIR is key text only; the directory path itself is TEMP_DIR further down, which differs
   * from this constant in both name and value.
   */
  public static final String LOG4J_PROPERTY_FILE="LOG4J_PROPERTY_FILE";
  public static final String TMP_DIR ="TMP_DIR";
  
  public static final String WWW_DOMAIN ="WWW_DOMAIN";
  public static final String ENGINEERING_DOMAIN ="ENGINEERING_DOMAIN";
  public static final String EMPLOYER_DOMAIN ="EMPLOYER_DOMAIN";
  public static final String SEEKER_DOMAIN ="SEEKER_DOMAIN";
  public static final String SECURE_DOMAIN ="SECURE_DOMAIN";
  public static final String SECURE_TRANSPORT_PROTOCOL ="SECURE_TRANSPORT_PROTOCOL";
  public static final String WEBSTORE_BASE_URL ="WEBSTORE_BASE_URL";
  public static final String IMAGES_DOMAIN ="IMAGES_DOMAIN";
  public static final String ASSETS_DOMAIN ="ASSETS_DOMAIN";
  public static final String COOKIE_DOMAIN ="COOKIE_DOMAIN";  
  public static final String SERVER_DOMAIN ="SERVER_DOMAIN";  

  public static final String MAIL_HOST ="MAIL_HOST";
    
  public static final String NAV_ENGINE_SERVER ="NAV_ENGINE_SERVER";
  public static final String NAV_ENGINE_PORT ="NAV_ENGINE_PORT";
  public static final String MAX_FILE_UPLOAD_SIZE ="MAX_FILE_UPLOAD_SIZE";
  
  public static final String RECORD_QUOVA ="RECORD_QUOVA";
  public static final String TEST_QUOVA_IP ="TEST_QUOVA_IP";

  /**
   * Unlike its neighbours, this key is a dotted, package-style name rather than a copy of the
   * constant's own name.
   */
  public static final String QUOVA_CONNECTION_POOL ="com.telrorix.QuovaConnectionPool";
    
  
  public static final String CHALLENGE_CAPTCHA ="CHALLENGE_CAPTCHA";
  public static final String CAPTCHA_HASH ="CAPTCHA_HASH";
  
  public static final String UNITED_STATES_TABLE ="UNITED_STATES_TABLE";
  public static final String COUNTRY_TABLE ="COUNTRY_TABLE";
  public static final String CITY_TABLE ="CITY_TABLE";
  public static final String LOCATION_TABLE ="LOCATION_TABLE";
      
  public static final String EDUCATION_LEVELS ="EDUCATION_LEVELS";
  public static final String JOB_FUNCTIONS ="JOB_FUNCTIONS";

  public static final String ANNUAL_SALARIES ="ANNUAL_SALARIES";
  public static final String HOURLY_PAY_RATES ="HOURLY_PAY_RATES";
  public static final String TRAVEL_PERCENTAGES ="TRAVEL_PERCENTAGES";
  
  public static final String WORK_AUTHS ="WORK_AUTHS";
  public static final String TAX_TERMS ="TAX_TERMS";

  public static final String SKILLS ="SKILLS";  
  public static final String SKILLS_LIST ="SKILLS_LIST";  
  
  public static final String VETERAN_STATUS ="VETERAN_STATUS";
  public static final String ETHNICITY ="ETHNICITY";
  
  public static final String LANGUAGES ="LANGUAGES";
  public static final String FLUENCY ="FLUENCY";
    
  public static final String GENDER ="GENDER";
  /**
   * The value drops the DISPLAY_ prefix, so a lookup must use ORDERED_DISPOSITIONS rather than the
   * constant's name; getDisplayOrderedDispositions returns this value.
   */
  public static final String DISPLAY_ORDERED_DISPOSITIONS ="ORDERED_DISPOSITIONS";
  public static final String DISPOSITIONS ="DISPOSITIONS";

  
  public static final String US_STATES ="US_STATES";
  public static final String US_STATES_WITH_ONE_CALIFORNIA ="US_STATES_WITH_ONE_CALIFORNIA";
  public static final String CANADIAN_PROVINCES ="CANADIAN_PROVINCES";
  public static final String WORLD_COUNTRIES ="WORLD_COUNTRIES";
  
  public static final String EMPLOYMENT_STATUS ="EMPLOYMENT_STATUS";
  
  public static final String DISPLAY_EMPLOYER_RESUME_VIEWS_PKG_FOR_PURCHASE ="DISPLAY_EMPLOYER_RESUME_VIEWS_PKG_FOR_PURCHASE";
  public static final String DISPLAY_SEARCH_PKG_FOR_PURCHASE ="DISPLAY_SEARCH_PKG_FOR_PURCHASE";
  public static final String DISPLAY_COMBO_PKG_FOR_PURCHASE ="DISPLAY_COMBO_PKG_FOR_PURCHASE";

  public static final String EMPLOYER_RESUME_VIEWS_PKG_PRICELIST ="EMPLOYER_RESUME_VIEWS_PKG_PRICELIST";
  public static final String SEARCH_PKG_PRICELIST ="SEARCH_PKG_PRICELIST";
  public static final String COMBO_PKG_PRICELIST ="COMBO_PKG_PRICELIST";
    
  public static final String PREMIUM_PACKAGE_TERMS ="PREMIUM_PACKAGE_TERMS";
  public static final String PREMIUM_PACKAGE_RESUME_TERMS_WITH_PRICE ="PREMIUM_PACKAGE_RESUME_TERMS_WITH_PRICE";
  public static final String PREMIUM_PACKAGE_SEARCH_TERMS_WITH_PRICE ="PREMIUM_PACKAGE_SEARCH_TERMS_WITH_PRICE";
  public static final String PREMIUM_PACKAGE_COMBO_TERMS_WITH_PRICE ="PREMIUM_PACKAGE_COMBO_TERMS_WITH_PRICE";
  
  public static final String MONTHS ="MONTHS";
  public static final String CURRENT_YEAR_PLUS_15_YEARS ="CURRENT_YEAR_PLUS_15_YEARS";
  
  public static final String CYBERSOURCE_BILLING_MODE ="CYBERSOURCE_BILLING_MODE";
  public static final String MAX_NUMBER_CONTACT_APPLICANTS ="MAX_NUMBER_CONTACT_APPLICANTS";

  public static final String NETWORK_COMPANY_HASH_BY_NAME="NETWORK_COMPANY_HASH_BY_NAME";
  public static final String NETWORK_COMPANY_HASH_BY_GROUP_ID="NETWORK_COMPANY_HASH_BY_GROUP_ID";

  /**
   * This numeric code is stored as a String, so callers compare it with equals rather than ==.
   */
  public static final String TALENTMATCH_LOCATION_AJAX_PROCESSOR ="912";

  /**
   * Both paths start with a slash and have no trailing slash, so plain concatenation joins them
   * into /talentmatch/servlet/TalentmatchSearch, as getTalentMatchServlet does.
   */
  public static final String TALENTMATCH_CONTEXT ="/talentmatch";
  public static final String TALENTMATCH_SERVLET ="/servlet/TalentmatchSearch";  
  public static final String FORWARD_ERROR_PAGE ="/error.jsp";

  public static final String CUSTOM_ACTIVITY_REPORT ="customActivityReport";
  public static final String DICE_ACTIVITY_REPORT ="diceActivityReport";
  public static final String APPLICANTION_STATUS_PROCESSOR ="applicationStatus";
  public static final String JOB_STATUS_PROCESSOR ="jobStatus";
  public static final String ETL ="etl";
  public static final String JOB_INDEX_HISTORY ="indexhistory";
  public static final String NAV_SUMMARY_HISTORY ="indexhistory";
  
  public static final String REPORT_REQUEST_SUCCESS="Request queued";
  public static final String REPORT_REQUEST_FAILED="Request FAILED!";
  /**
   * Selects the text node of a message element that is a child of a root element named response.
   * For <response><message>Request queued</message></response> it yields Request queued, which
   * equals REPORT_REQUEST_SUCCESS.
   */
  public static final String REPORT_MESSAGE_XPATH="/response/message/text()";

  /**
   * Read as SimpleDateFormat patterns, MM is the two-digit month, whereas mm would be minutes. In
   * DATE_TIME_FORMAT, hh is the 12-hour clock and pairs with the a marker, so hour 14 and minute 5
   * print as 02:05 PM.
   */
  public static final String DATE_FORMAT_MMDD="MM/dd";
  public static final String DATE_FORMAT="MM/dd/yyyy";
  public static final String DATE_TIME_FORMAT="MM/dd/yyyy hh:mm a";

  public static final String MOST_RECENT_QUERY_COOKIE="com.telrorix.mostRecentQuery";
  
  /**
   * Job status codes: active is 1, inactive 0 and deleted -1, while 99 for none lies well apart
   * from the rest.
   */
  public static final int JOB_STATUS_INACTIVE=0;
  public static final int JOB_STATUS_DELETED=-1;
  public static final int JOB_STATUS_ACTIVE=1;
  public static final int JOB_STATUS_SUSPENDED=2;
  public static final int JOB_STATUS_NONE=99;
  
  /**
   * History action codes run from 0 to 9 with no gaps; the two negative codes below mark outcomes
   * outside that range.
   */
  public static final int JOB_STATUS_HISTORY_CREATE=0;
  public static final int JOB_STATUS_HISTORY_ACTIVATE=1;
  public static final int JOB_STATUS_HISTORY_INACTIVATE=2;
  public static final int JOB_STATUS_HISTORY_DELETE=3;
  public static final int JOB_STATUS_HISTORY_MOVE=4;
  public static final int JOB_STATUS_HISTORY_SUSPEND=5;
  public static final int JOB_STATUS_HISTORY_REMOVE=6;
  public static final int JOB_STATUS_HISTORY_CREATE_OR_INACTIVATE=7;
  public static final int JOB_STATUS_HISTORY_INACTIVATE_BY_OTHER_MEANS=8;
  public static final int JOB_STATUS_HISTORY_ACTIVATE_BY_OTHER_MEANS=9;
  
  public static final int JOB_STATUS_HISTORY_INELIGIBLE_ACTION=-1;
  public static final int JOB_STATUS_HISTORY_ERROR_CLEAN_UP=-2;
  
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_JOBMAN=0;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_BATCH=1;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_JOBD=2;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_JOBMOVER=3;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_WEBSTORE=4;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_PURGEACTIVEJOBS=5;
  public static final int JOB_STATUS_HISTORY_SOURCE_APP_JSH_CLEANUP=6;
  
  /**
   * Modification type codes start at 1, so no type has the code 0.
   */
  public static final int JOB_MODIFIED_TYPE_SYSTEM=1;
  public static final int JOB_MODIFIED_TYPE_BATCH=2;
  public static final int JOB_MODIFIED_TYPE_RETAIL=3;
  public static final int JOB_MODIFIED_TYPE_OBSOLETE=4;
  public static final int JOB_MODIFIED_TYPE_INTERACTIVE=5;
  


 public static final int USER_TYPE_PROVIDER=0;
 public static final int USER_TYPE_SEEKER=1;

/**
 * Off is -1 and failed is 0, so neither response code is positive.
 */
public static final int QUOVA_RESPONSE_OFF=-1;
public static final int QUOVA_RESPONSE_FAILED=0;

/**
 * An absolute path, so it does not depend on the working directory.
 */
public static final String GEO_DIRECTORY_API_PROPERTIES_FILE="/etc/dice/conf/GeoDirectoryAPI.properties";

  /**
   * Question type codes 1 to 3; the table below pairs each code with its label.
   */
  public static final int QUESTIONNAIRE_QUESTION_TYPE_YES_NO=1;
  public static final int QUESTIONNAIRE_QUESTION_TYPE_CHOICE=2;
  public static final int QUESTIONNAIRE_QUESTION_TYPE_FREE_FORM=3;

  /**
   * Each row is {label, code as text}, with Integer.toString turning the int into a string, so the
   * Choice row is {"Choice", "2"}. Rows follow the codes in order, so the row index is the code
   * minus one: index 2 is Free-Form, code 3.
   */
  public static final String[][] QUESTIONNAIRE_QUESTION_TYPES ={
                                                                                       { "Yes/No"             , Integer.toString(QUESTIONNAIRE_QUESTION_TYPE_YES_NO)},
                                                                                       { "Choice"                 , Integer.toString(QUESTIONNAIRE_QUESTION_TYPE_CHOICE)}, 
                                                                                       { "Free-Form"       , Integer.toString(QUESTIONNAIRE_QUESTION_TYPE_FREE_FORM)}
                                                                                      };

  /**
   * Unlike the question type codes, these answer-option codes start at 0.
   */
  public static final int QUESTIONNAIRE_QUESTION_CHOOSE_ANSWER_OPTION_ONE = 0;
  public static final int QUESTIONNAIRE_QUESTION_CHOOSE_ANSWER_OPTION_ALL = 1;


/**
 * These pieces build query strings: OP + EQUAL + a code gives op=1040, the same parameter form
 * PROFMAN_DISPLAY_MENU_PROCESSOR carries, and QUESTION_MARK joins such a pair to a path.
 */
public static final String OP="op";
public static final String UTF_8="UTF-8";
public static final String QUESTION_MARK="?";
public static final String COMMA=",";
public static final String COMMA_SPACE=", ";
public static final String EQUAL="=";
/**
 * The value ends in a space, so text appended to it starts one space after the prefix.
 */
public static final String JSL="JSL ";
public static final String SPACE=" ";
public static final String DASH="-";

/**
 * CHAR_ENCODING differs from UTF_8 only in case. Java charset names are case-insensitive, so
 * Charset.forName resolves both to the same charset.
 */
public static final String CHAR_ENCODING = "utf-8";
/**
 * The value matches the HTML boolean attribute name checked.
 */
public static final String CHECKED ="checked";

/**
 * Both directory paths end in a slash, so a file name can be appended directly: CONTENT_DIR +
 * "a.txt" gives /usr/local/external/content/a.txt. getContentDir returns CONTENT_DIR.
 */
public static final String TEMP_DIR = "/usr/local/tmp/";
public static final String CONTENT_DIR = "/usr/local/external/content/";

/**
 * Profile visibility codes run from 1 to 4, and each has an instance getter further down.
 */
public static final int PROFILE_STATUS_SEARCHABLE = 1;
public static final int PROFILE_STATUS_SEARCHABLE_CONFIDENTIALLY = 2;
public static final int PROFILE_STATUS_NOT_SEARCHABLE = 3;
public static final int PROFILE_STATUS_TARGETED_ONLY = 4;

/**
 * Each extension includes its leading dot and is lower case. A file name must therefore be
 * lower-cased before an endsWith check, or "CV.PDF" will not match ".pdf".
 */
public static String[] VALID_EXTENSION = {".doc",".docx",".pdf",".txt",".rtf"};


/**
 * Named and numeric HTML character references come in pairs: &gt; and &#62; both give >, &lt; and
 * &#60; give <, and &amp; and &#38; give &. Decimal 62, 60 and 38 are the ASCII codes of those
 * characters.
 */
public static final String ALPHA_GT="&gt;";
public static final String NUMERIC_GT="&#62;";
public static final String ALPHA_LT="&lt;";
public static final String NUMERIC_LT="&#60;";
public static final String ALPHA_AMP="&amp;";
public static final String NUMERIC_AMP="&#38;";

  public static final String SPACER_GIF="/assets/images/spacer.gif";
  
  
  /**
   * Five digits in one group. With Matcher.matches, the whole input must be exactly five digits.
   * With find, "12345-6789" yields group 1 = 12345, and a longer run such as 123456 still finds
   * its first five digits.
   */
  public static final String US_POSTAL_CODE_REGEX_PATTERN = "([0-9]{5})";
  /**
   * Splits a ten-digit phone number into groups 2, 4 and 6, of three, three and four digits, while
   * groups 1, 3 and 5 take any non-digit text before or between them. For "(555) 123-4567", group
   * 3 is ") ", group 4 is 123 and group 6 is 4567, and "5551234567" also matches with empty
   * separators. Nothing follows group 6, so trailing text fails matches but is ignored by find.
   */
  public static final String PHONE2_REGEX_PATTERN="([^0-9]*)([0-9]{3})([^0-9]*)([0-9]{3})([^0-9]*)([0-9]{4})";
  /**
   * Matches one or more letters, digits, plus signs, hashes, slashes, spaces, hyphens or
   * underscores; the doubled backslashes in the Java string become single escapes in the regex.
   * With matches, "C++ Dev_1" passes while "Dev.1" fails on the dot.
   */
  public static final String PROFILE_NAME_REGEX_PATTERN ="([0-9a-zA-Z\\+#/ \\-_]+)";

    
  /**
   * Each pattern is compiled once, when the class is loaded, from the strings above. Every use
   * still needs its own Matcher from pattern.matcher(input), since the Matcher holds the match
   * state.
   */
  public static Pattern usPostalCode= Pattern.compile(US_POSTAL_CODE_REGEX_PATTERN);
  public static Pattern phone= Pattern.compile(PHONE2_REGEX_PATTERN);
  public static Pattern profileNameRegex = Pattern.compile(PROFILE_NAME_REGEX_PATTERN);


  


/**
 * MIME_TEXT, MIME_MSWORD and MIME_OCTET_STREAM hold the same values as CONTENT_TYPE_PLAIN,
 * CONTENT_TYPE_MSWORD and CONTENT_TYPE_OCTET_STREAM below.
 */
public static final String MIME_TEXT = "text/plain";
public static final String MIME_MSWORD = "application/msword";
public static final String MIME_OCTET_STREAM = "application/octet-stream";

public static final String LOG4J_JOBSEARCH="jobsearch";
public static final String LOG4J_PROFMAN="profman";
public static final String LOG4J_COMMON="common";
public static final String LOG4J_WWW="www";
public static final String LOG4J_DAF="daf";
public static final String LOG4J_TALENTMATCH="talentmatch";
public static final String LOG4J_JOBMAN="jobman";
public static final String LOG4J_DOCVIEW="docview";
public static final String LOG4J_EMPDIR="empdir";
public static final String LOG4J_OSCAR="oscar";
public static final String LOG4J_LIBRARY="library";

public static final String CYBERSOURCE_MERCHANT_ID="YOUR_MERCHANT_ID";

public static final int CYBERSOURCE_BILLING_MODE_ICS=1;
public static final int CYBERSOURCE_BILLING_MODE_TEST=2;
public static final int CYBERSOURCE_BILLING_MODE_FAILURE=3;
public static final int CYBERSOURCE_BILLING_MODE_SUCCESS=4;
public static final int CYBERSOURCE_BILLING_MODE_ICS_WEEKLY_OVERRIDE=5;

/**
 * Premium package ids run from 0, meaning no package, to 3. getSeekerPremiumPackageIDNone and
 * getSeekerPremiumPackageIDEmployerView expose 0 and 1.
 */
public static final int SEEKER_PREMIUM_PACKAGE_ID_NONE=0;
public static final int SEEKER_PREMIUM_PACKAGE_ID_EMPLOYER_VIEW=1;
public static final int SEEKER_PREMIUM_PACKAGE_ID_SEARCH=2;
public static final int SEEKER_PREMIUM_PACKAGE_ID_VIEWS_SEARCH_COMBO=3;

public static final String CONTENT_TYPE_PLAIN="text/plain";
public static final String CONTENT_TYPE_MSWORD="application/msword";
public static final String CONTENT_TYPE_DOCX="docx,application/vnd.openxmlformats-officedocument.wordprocessingml.document";
public static final String CONTENT_TYPE_PDF="application/pdf";
public static final String CONTENT_TYPE_HTML="text/html";
public static final String CONTENT_TYPE_XML="text/xml";
public static final String CONTENT_TYPE_JPEG="image/jpeg";
public static final String CONTENT_TYPE_PJPEG="image/pjpeg";
public static final String CONTENT_TYPE_GIF="image/gif";
public static final String CONTENT_TYPE_PNG="image/png";
public static final String CONTENT_TYPE_X_PNG ="image/x-png";
public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

public static final String OUTPUTIDKEY = "outputid";  
    
public static final String PROPERTY_FILE = "/etc/dice/conf/stellent.properties";

/**
 * From here to the end of this group, each constant holds the name of a dotted configuration
 * property, not the setting's value.
 */
public static final String SCAN_PROF = "com.telrorix.profman.scan.prof";
public static final String ALLOW_REPORT_JOB_CONFIG_NAME= "com.telrorix.jobsearch.allow.report.job";
public static final String ALLOW_PROFMAN_COMPANY_NETWORK_TARGETING = "com.telrorix.profman.company.network.allow.targeting";
/**
 * The broadcast and connection limits come in pairs of a base key and a _GOLD key that differ in
 * their second segment, base versus au. Each limit is given once per group and once per user.
 */
public static final String DTN_MAXIMUM_COMPANY_BROADCASTS_PER_MONTH = "dice.base.group.broadcast.limit";
public static final String DTN_MAXIMUM_COMPANY_BROADCASTS_PER_MONTH_GOLD = "dice.au.group.broadcast.limit";

public static final String DTN_MAXIMUM_RECRUITER_BROADCASTS_PER_MONTH = "dice.base.user.broadcast.limit";
public static final String DTN_MAXIMUM_RECRUITER_BROADCASTS_PER_MONTH_GOLD = "dice.au.user.broadcast.limit";
public static final String DTN_MAXIMUM_COMPANY_CONNECTIONS_PER_MONTH = "dice.base.group.connection.limit";
public static final String DTN_MAXIMUM_COMPANY_CONNECTIONS_PER_MONTH_GOLD = "dice.au.group.connection.limit";

public static final String DTN_MAXIMUM_RECRUITER_CONNECTIONS_PER_MONTH = "dice.base.user.connection.limit";
public static final String DTN_MAXIMUM_RECRUITER_CONNECTIONS_PER_MONTH_GOLD = "dice.au.user.connection.limit";
public static final String DASHBOARD_ACTIVITIES_PER_PAGE = "com.telrorix.profman.dashboard.activities.per.page";
public static final String DASHBOARD_UPDATES_PER_PAGE = "com.telrorix.profman.dashboard.updates.per.page";
public static final String DASHBOARD_MESSAGES_PER_PAGE = "com.telrorix.profman.dashboard.messages.per.page";
public static final String DASHBOARD_NETWORKS_PER_PAGE = "com.telrorix.profman.dashboard.networks.per.page";
public static final String DASHBOARD_DTN_DAYS_BACK = "com.telrorix.profman.dashboard.dtn.daysback";

/**
 * MAX_NUMBER_NETWORKED_COMPANIES and MAXIMUM_NETWORKED_COMPANIES hold the same key text, as do the
 * two connected-companies constants, so either name reads the same property.
 */
public static final String MAX_NUMBER_NETWORKED_COMPANIES = "com.telrorix.max.number.networked.companies";
public static final String MAX_NUMBER_CONNECTED_COMPANIES = "com.telrorix.max.number.connected.companies";

public static final String MAXIMUM_CONNECTED_COMPANIES = "com.telrorix.max.number.connected.companies";
public static final String MAXIMUM_NETWORKED_COMPANIES = "com.telrorix.max.number.networked.companies";

public static final String MERCURY_RECORD_QUOVA="com.telrorix.record.quova";
public static final String MERCURY_TEST_QUOVA_IP="com.telrorix.test.quova.ip";
public static final String MAXIMUM_MESSAGES="com.telrorix.message.max.number";
public static final String LIMIT_MESSAGE_DAYS_BACK="com.telrorix.message.limit.daysback";
public static final String LIMIT_ACTIVITY_COUNT="com.telrorix.activity.limit.count";
public static final String MAXIMUM_FEATURED_JOBS="com.telrorix.featuredJobs.max.number";
public static final String GOOGLE_NEWSFEED_KEY_SEEKER="dice.seeker.google.newsfeed.key";
public static final String GOOGLE_NEWSFEED_KEY_EMPLOYER="dice.employer.google.newsfeed.key";
public static final String GOOGLE_NEWSFEED_KEY_WWW="www.google.newsfeed.key";
public static final String XMPP_SERVER = "dice.xmpp.server";
public static final String OBTAIN_YOUTUBE_DATA ="dice.obtain.youtube.data";
public static final String CHECK_JOBSEARCH_DTN ="dice.check.jobsearch.dtn";
public static final String CHECK_JOBSEARCH_NAVSUMMARY_DTN ="dice.check.jobsearch.navsummary.dtn";
public static final String MERCURY_EMPLOYER_DOMAIN ="com.telrorix.domain.employer";
public static final String MAXIMUM_EMPLOYERS_PER_PROFILE = "com.telrorix.seeker.diceProfile.maximumEmployers";
public static final String BURNING_GLASS_ACTIVE = "com.telrorix.profman.burningGlass.active";
public static final String MAX_NUMBER_PROFILES = "com.telrorix.profman.max.number.profiles";
public static final String MAX_NUMBER_JUMPSTART_ROWS = "com.telrorix.max.number.jumpStart.rows";
public static final String EMPLOYERS_YEARS_BACK = "com.telrorix.seeker.diceProfile.employers.years.back";
public static final String EMPLOYERS_YEARS_FORWARD = "com.telrorix.seeker.diceProfile.employers.years.forward";
public static final String JOBMAN_APPLICATION_FIRSTNAME = "com.telrorix.jobmanAppFirstName";
public static final String JOBMAN_APPLICATION_LASTNAME = "com.telrorix.jobmanAppLastName";
public static final String JOBMAN_APPLICATION_CCEMAIL = "com.telrorix.jobmanAppCCEmail";

/**
 * Operation codes stored as strings, like the one above, so compare them with equals.
 */
public static final String REPORT_JOB_THRESHOLD_OPCODE = "129";
public static final String REPORT_JOB_SITE_ADMIN_OPCODE = "130";


 /**
  * Sort direction codes, 0 for ascending and 1 for descending, read through getAscending and
  * getDescending.
  */
 public static int ASCENDING=0;
 public static int DESCENDING=1;

public static final int BLOG_LENGTH = 4000;
public static final int MESSAGE_LENGTH = 150;

/**
 * HASH_MD5 is the standard algorithm name accepted by MessageDigest.getInstance.
 */
public static final String MESSAGE_HASH_SEPARATOR="!messagesHash()";
public static final String HASH_MD5="MD5";

/**
 * Activity text for display. Markers such as addProfileLink, addInboxLink and addBroadcastLink are
 * not standard HTML element names; they wrap the words they mark inside the stored text. Strings
 * with and without markers sit side by side, so a reader cannot assume a marker is present.
 */
public static final String ACTIVITY_SEEKER_FOLLOW_DISPLAY_DATA = "New follow";
public static final String ACTIVITY_SEEKER_UNFOLLOW_DISPLAY_DATA = "Removed follow";
public static final String ACTIVITY_FOLLOW_DISPLAY_DATA = "New follower";
public static final String ACTIVITY_UNFOLLOW_DISPLAY_DATA = "Removed follower";
public static final String ACTIVITY_CHAT_DISPLAY_DATA = "Chat initiated";
public static final String ACTIVITY_INVITE_DISPLAY_DATA = "Invite requested";
public static final String ACTIVITY_AUTO_ACCEPT_INVITE_DISPLAY_DATA = "Auto accepted invite";
public static final String ACTIVITY_ACCEPT_INVITE_DISPLAY_DATA = "Accepted invite";
public static final String ACTIVITY_DENY_INVITE_DISPLAY_DATA = "Denied invite";
public static final String ACTIVITY_MESSAGE_DIRECT_RECEIVED_DISPLAY_DATA = "Received <addInboxLink>direct message</addInboxLink>";
public static final String ACTIVITY_MESSAGE_DIRECT_SENT_DISPLAY_DATA = "Sent <addSentLink>direct message</addSentLink>";
public static final String ACTIVITY_REQUEST_CONNECTION_DISPLAY_DATA = "Requested connection";
public static final String ACTIVITY_ACCEPT_CONNECTION_DISPLAY_DATA = "Accepted connection";
public static final String ACTIVITY_DENY_CONNECTION_DISPLAY_DATA = "Denied connection";
public static final String ACTIVITY_REMOVE_CONNECTION_DISPLAY_DATA = "Removed connection";
public static final String ACTIVITY_BROADCAST_MESSAGE_DISPLAY_DATA = "You sent a <addBroadcastLink>network broadcast</addBroadcastLink>.";
public static final String ACTIVITY_TARGET_MESSAGE_DISPLAY_DATA = "You sent a <addBroadcastLink>target message</addBroadcastLink>";
public static final String ACTIVITY_UPGRADE_GOLD_DISPLAY_DATA = "Your account has been upgraded to Gold";
public static final String ACTIVITY_REMOVE_GOLD_DISPLAY_DATA = "Your account has been changed to Basic";
public static final String ACTIVITY_UPGRADE_DICE_ADVANTAGE_DISPLAY_DATA = "You upgraded your Dice Advantage account";
public static final String ACTIVITY_CHANGED_PROFILE_DISPLAY_DATA = "You changed your <addProfileLink>profile</addProfileLink>.";
public static final String ACTIVITY_CHANGED_PREFERENCES_DISPLAY_DATA = "You changed your <addProfileLink>Network Preferences</addProfileLink>.";
public static final String ACTIVITY_CHANGED_INFO_DISPLAY_DATA = "Your <addProfileLink>Company Info</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_QUICK_FACTS_DISPLAY_DATA = "Your <addProfileLink>Quick Facts</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_OVERVIEW_DISPLAY_DATA = "Your <addProfileLink>Company Overview</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_UPDATES_DISPLAY_DATA = "Your <addProfileLink>Company Updates</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_JOBS_DISPLAY_DATA = "Your <addProfileLink>Featured Jobs</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_DISPLAY_IMAGE_DISPLAY_DATA = "Your <addProfileLink>display image</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_CONTACT_INFO_DISPLAY_DATA = "You changed your <addProfileLink>contact information</addProfileLink>.";
public static final String ACTIVITY_CHANGED_ABOUT_ME_DISPLAY_DATA = "You changed your <addProfileLink>About Me</addProfileLink>.";
public static final String ACTIVITY_CHANGED_LINKS_DISPLAY_DATA = "You changed your <addProfileLink>Links</addProfileLink>.";
public static final String ACTIVITY_CHANGED_HIRING_NEEDS_DISPLAY_DATA = "You changed your <addProfileLink>Hiring Needs</addProfileLink>.";
public static final String ACTIVITY_CHANGED_FEATURED_JOBS_DISPLAY_DATA = "You changed your <addProfileLink>Featured Jobs</addProfileLink>.";
/**
 * Lower case, with no leading or trailing space and no full stop, so it reads as the middle of a
 * sentence and the caller supplies the spacing on both sides.
 */
public static final String ACTIVITY_REQUEST_CONNECTION_TRANSFER_DISPLAY_DATA = "requested a connection transfer for";
public static final String ACTIVITY_CHANGED_NEWS_DISPLAY_DATA = "Your <addProfileLink>Company News</addProfileLink> changed.";
public static final String ACTIVITY_CHANGED_VIDEOS_DISPLAY_DATA = "Your <addProfileLink>Company Videos</addProfileLink> changed.";
/**
 * Each string begins with a space and ends with a full stop, so it follows a name directly: name +
 * MESSAGE_DENY_INVITE_TEXT gives "<name> has not accepted your invite."
 */
public static final String MESSAGE_DENY_REQUEST_TEXT = " has not accepted your request.";
public static final String MESSAGE_DENY_INVITE_TEXT = " has not accepted your invite.";
public static final String MESSAGE_REMOVE_CONNECTION_TEXT = " is no longer part of your network.";

/**
 * Network membership codes run from 0, not in the network, to 2, connected.
 */
public static final int NETWORK_NOT_IN = 0;
public static final int NETWORK_IN = 1;
public static final int NETWORK_CONNECTED = 2;

/**
 * Employer types, exposed by getEmployerTypeCompany and getEmployerTypeRecruiter.
 */
public static final int EMPLOYER_TYPE_COMPANY = 0;
public static final int EMPLOYER_TYPE_RECRUITER = 1;

/**
 * Connection states are pending 0, active 1 and denied 2; removed, at -1, is the only negative
 * code.
 */
public static final int DTN_CONNECTION_PENDING = 0;
public static final int DTN_CONNECTION_ACTIVE = 1;
public static final int DTN_CONNECTION_DENIED = 2;
public static final int DTN_CONNECTION_REMOVED = -1;

/**
 * Invite kinds run from 0 to 5; the last two are the auto-accept forms for employers and seekers.
 */
public static final int DTN_INVITE_TO_A_COMPANY = 0;
public static final int DTN_INVITE_TO_A_RECRUITER = 1;
public static final int DTN_INVITE_TO_A_SEEKER = 2;
public static final int DTN_INVITE_TO_TRANSFER = 3;
public static final int DTN_INVITE_EMPLOYER_AUTO_ACCEPT = 4;
public static final int DTN_INVITE_SEEKER_AUTO_ACCEPT = 5;

/**
 * Source codes run from 1 to 4, so no source has the code 0.
 */
public static final int DTN_SRC_JOBSEARCH_DETAIL_JOB_VIEW = 1;
public static final int DTN_SRC_EXTENDED_COMPANY_PROFILE = 2;
public static final int DTN_SRC_EXTENDED_RECRUITER_PROFILE = 3;
public static final int DTN_SRC_TM_DETAIL_VIEW = 4;

public static final int DTN_MESSAGE_UNREAD = 0;
public static final int DTN_MESSAGE_READ = 1;

/**
 * Notification kinds 1 to 4 alternate between daily and weekly, with the individual form before
 * the group form in each pair.
 */
public static final int DTN_DAILY_MESSAGE_NOTIFICATION = 1;
public static final int DTN_WEEKLY_NETWORK_CONNECTIONS = 2;
public static final int DTN_DAILY_GROUP_MESSAGE_NOTIFICATION = 3;
public static final int DTN_WEEKLY_GROUP_NETWORK_CONNECTIONS = 4;

/**
 * PROFMAN_CONTEXT + PROFMAN_DISPLAY_MENU_PROCESSOR gives /profman/servlet/ProfMan?op=1040. The
 * path already carries its query string, so any further parameter must be appended with & rather
 * than ?.
 */
public static final String PROFMAN_CONTEXT = "/profman";
public static final String PROFMAN_DISPLAY_MENU_PROCESSOR = "/servlet/ProfMan?op=1040";
public static final String AUTOLOGIN_SESS_ID = "00000000000000000000000000000000";

/**
 * A dotted key, returned by the static getCareerNewsLink.
 */
public static final String CAREER_NEWS_LINK = "com.telrorix.content.CareerNewsLink";

  /**
   * A public no-argument constructor; together with Serializable and the get-prefixed methods, it
   * gives the class the JavaBean shape, so an instance can expose these constants as properties.
   */
  public DiceUtilConstants() {
  }


	/**
	 * Instance getters from here return the static constants unchanged, so their results match
	 * reading the fields directly. They take instance form, which is what JavaBean property lookup
	 * reads.
	 */
	public String getDiceConstants() {
		return DICE_CONSTANTS;
	}

	public String getJobManConstants() {
		return JOBMAN_CONSTANTS;
	}

	public String getOscarConstants() {
		return OSCAR_CONSTANTS;
	}

	public String getProfManConstants() {
		return PROFMAN_CONSTANTS;
	}

	public String getWWWConstants() {
		return WWW_CONSTANTS;
	}
	
	public String getWWWDomain() {
		return WWW_DOMAIN;
	}

	public String getEngineeringDomain() {
		return ENGINEERING_DOMAIN;
	}

	public String getEmployerDomain() {
		return EMPLOYER_DOMAIN;
	}

	public String getSeekerDomain() {
		return SEEKER_DOMAIN;
	}

	public String getSecureDomain() {
		return SECURE_DOMAIN;
	}

	public String getSecureTransportProtocol() {
		return SECURE_TRANSPORT_PROTOCOL;
	}

	public String getWebstoreBaseUrl() {
		return WEBSTORE_BASE_URL;
	}

	public String getImagesDomain(){
		return IMAGES_DOMAIN;
	}

	public String getAssetsDomain(){
		return ASSETS_DOMAIN;
	}

	/**
	 * Unlike the getters around it, this one is static. java.beans.Introspector skips static
	 * methods, so it is not seen as a bean property and is called through the class.
	 */
	public static String getServerDomain(){
		return SERVER_DOMAIN;
	}
	
	public String getChallengeCaptcha() {
		return CHALLENGE_CAPTCHA;
	}
	
	public String getSkillsList() {
		return SKILLS_LIST;
	}

	public String getVeteranStatus() {
		return VETERAN_STATUS;
	}
	
	public String getEthnicity() {
		return ETHNICITY;
	}
	
	public String getGender() {
		return GENDER;
	}

	public String getDispositions() {
		return DISPOSITIONS;
	}

   /**
    * Returns ORDERED_DISPOSITIONS, the value of DISPLAY_ORDERED_DISPOSITIONS, not the constant's
    * name.
    */
   public String getDisplayOrderedDispositions()
   {
     return DiceUtilConstants.DISPLAY_ORDERED_DISPOSITIONS;
   }
	
	public String getUsStates() {
		return US_STATES;
	}

	public String getCaProvinces() {
		return CANADIAN_PROVINCES;
	}
	
	public String getWorldCountries() {
		return WORLD_COUNTRIES;
	}
  
  public String getEmploymentStatus() 
  {
    return EMPLOYMENT_STATUS;
  }
  
  public String getDisplayEmployerResumeViewsPkgForPurchase()
   {
   	return DISPLAY_EMPLOYER_RESUME_VIEWS_PKG_FOR_PURCHASE;
   }
   
   public String getDisplaySearchPkgForPurchase()
   {
   	return DISPLAY_SEARCH_PKG_FOR_PURCHASE;
   }

   public String getDisplayComboPkgForPurchase()
   {
   	return DISPLAY_COMBO_PKG_FOR_PURCHASE;
   }

  public String getEmployerResumeViewsPkgPricelist() 
  {
    return EMPLOYER_RESUME_VIEWS_PKG_PRICELIST;
  }
  
  public String getSearchPkgPricelist() 
  {
    return SEARCH_PKG_PRICELIST;
  }
  
  public String getComboPkgPricelist() 
  {
    return COMBO_PKG_PRICELIST;
  }
  
  public String getMaxNumberContactApplicants() {
  	return MAX_NUMBER_CONTACT_APPLICANTS;
  }

  /**
   * Returns a concatenation rather than a stored field. Both operands are constants, so Java folds
   * the expression into one constant string.
   */
  public String getTalentMatchServlet() {
   return TALENTMATCH_CONTEXT + TALENTMATCH_SERVLET;
  }
  public String getOpTalentMatchLocationAJAXProcessor() {
      return TALENTMATCH_LOCATION_AJAX_PROCESSOR;
   }

     public int getProfileStatusSearchable() {
  	return PROFILE_STATUS_SEARCHABLE;
  }

  public int getProfileStatusSearchableConfidentially() {
  	return PROFILE_STATUS_SEARCHABLE_CONFIDENTIALLY;
  }	

  public int getProfileStatusNotSearchable() {
  	return PROFILE_STATUS_NOT_SEARCHABLE;
  }
  
  public int getProfileStatusTargetedOnly() {
  	return PROFILE_STATUS_TARGETED_ONLY;
  }
  
  public int getSeekerPremiumPackageIDEmployerView() {
  	return SEEKER_PREMIUM_PACKAGE_ID_EMPLOYER_VIEW;
  }

  public int getSeekerPremiumPackageIDNone () {
  	return SEEKER_PREMIUM_PACKAGE_ID_NONE;
  }

  public int getAscending()
   {
     return DiceUtilConstants.ASCENDING;
   }
   
   public int getDescending()
   {
     return DiceUtilConstants.DESCENDING;
   }
   
  public int getEmployerTypeCompany () {
  	return EMPLOYER_TYPE_COMPANY;
  }

  public int getEmployerTypeRecruiter () {
  	return EMPLOYER_TYPE_RECRUITER;
	}
  
	/**
	 * Static like getServerDomain, so it is called through the class; it returns the
	 * slash-terminated content path.
	 */
	public static String getContentDir(){
		return CONTENT_DIR;
	}

  public String getXmppServer(){
	  return XMPP_SERVER;
  }
  
  /**
   * Static; returns the dotted key text, not a link.
   */
  public static String getCareerNewsLink() {
    return CAREER_NEWS_LINK;
  }
  
}
