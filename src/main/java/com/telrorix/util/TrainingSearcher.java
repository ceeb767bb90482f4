/*
 * Searches a navigation server for courses that match a search text and turns the hits into a
 * short, randomly chosen list of title and link pairs. The constructor stores the server address,
 * the current query string and the decoded search text, and reads the learning domain from the
 * servlet context. findRelevantContent drives the work: cookEndecaQuery rebuilds the query string
 * into the query field, then executeSearch sends it and fills the shared content list, so the two
 * must run in that order. Any failure yields an empty list.
 */
package com.telrorix.util;

import com.endeca.navigation.ENEConnection;
import com.endeca.navigation.ENEQueryResults;
import com.endeca.navigation.ERec;
import com.endeca.navigation.ERecList;
import com.endeca.navigation.FieldList;
import com.endeca.navigation.HttpENEConnection;
import com.endeca.navigation.Navigation;
import com.endeca.navigation.PropertyMap;
import com.endeca.navigation.UrlENEQuery;
import com.endeca.navigation.UrlGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.servlet.ServletContext;

/**
 * A TrainingSearcher queries the Endeca navigation server for
 * learning courses matching a query string.
 */

public class TrainingSearcher {

    // --- search query string constants

    // search navigation arguments
    public static final String Ntt = "Ntt";
    public static final String Ntx = "Ntx";
    public static final String Ntk = "Ntk";
    public static final String No = "No";
    public static final String Ns = "Ns";
    public static final String N = "N";
    /**
     * cookEndecaQuery sends these as the Ntk and Ntx values, so every search uses the same
     * interface and match mode.
     */
    public static final String SEARCH_INTERFACE = "IPreferedCourses";
    public static final String MATCH_MODE = "mode matchany";

    public static final String LEARNING_DOMAIN = "LEARNING_DOMAIN";
    // max docs
    public static final int MAX_DOCS = 8;

    /**
     * At most RETURN_SIZE records are read and shuffled, and only MAX_DOCS of them are kept, so
     * with 50 records read each one has an 8 in 50 chance of being returned.
     */
    public static final int RETURN_SIZE = 50;

    /**
     * Raw query string of the current request; cookEndecaQuery strips its search parameters and
     * keeps the rest.
     */
    protected String currentQueryString;
    protected String diceLearningDomain;
    protected String navServer;
    protected int navServerPort;
    protected boolean booleanSearch;
    /**
     * Holds the text as returned by DiceUtilToolBox.urlDecode, and cookEndecaQuery sends it as the
     * Ntt value.
     */
    protected String queryString;

    /**
     * Replaced on each findRelevantContent call; calling executeSearch directly before that makes
     * it throw inside its try block and return false.
     */
    protected ArrayList<LearningResult> content;
    /**
     * Built by cookEndecaQuery and read by executeSearch; null until the first successful
     * cookEndecaQuery call.
     */
    protected UrlENEQuery query;
    
    ServletContext sc;


    /**
     * sc must be non-null, because its init parameter is read during construction.
     */
    public TrainingSearcher(String currentQueryString,
                            String navServer,
                            int navServerPort,
                            boolean booleanSearch,
                            String queryString, ServletContext sc) {
        this.currentQueryString = currentQueryString;
        this.navServer = navServer;
        this.navServerPort = navServerPort;
        this.booleanSearch = booleanSearch;
        this.queryString = DiceUtilToolBox.urlDecode(queryString);
        this.sc = sc;        
        // getInitParameter returns null when the parameter is not set, and that null then appears
        // as the text null in every course link.
        this.diceLearningDomain = sc.getInitParameter(LEARNING_DOMAIN);
    }


    /**
     * Returns a new list on every call, empty whenever building or running the query fails, so
     * callers cannot tell a failure from a search with no hits.
     */
    public ArrayList<LearningResult> findRelevantContent() {
        // create container
        content = new ArrayList<LearningResult>();

        // build the Endeca query
        boolean success = cookEndecaQuery();
        if (!success) {
            content.clear();
            return content;
        }

        // execute the query and collect results
        success = executeSearch();
        // executeSearch may have added some results before it failed, so the list is cleared to
        // return nothing rather than a partial set.
        if (!success) {
            content.clear();
            return content;
        }
        
        return content;
    }


    /**
     * Returns false and prints the stack trace on any exception, leaving query as it was before
     * the call.
     */
    public boolean cookEndecaQuery() {
        try {
            // The six search-related parameters are stripped first so that none of the caller's
            // values for them reach the new query, then N and No are reset to 0 and the search
            // settings are appended.
            UrlGen url = new UrlGen(currentQueryString, "UTF-8");

            // remove search parameters
            url.removeParam(N);
            url.removeParam(Ntt);
            url.removeParam(Ntx);
            url.removeParam(Ntk);
            url.removeParam(No);
            url.removeParam(Ns);

            // change offset back to 0
            url.addParam(N, "0");
            url.addParam(No, "0");

            // put back search parameters
            url.addParam(Ntt, queryString);
            url.addParam(Ntx, MATCH_MODE);
            url.addParam(Ntk, SEARCH_INTERFACE);

            // make a new enequery object
            query = new UrlENEQuery(url.toString(), "UTF-8");
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Needs query from cookEndecaQuery and content from findRelevantContent. Each record becomes
     * one LearningResult until RETURN_SIZE is reached, then the list is shuffled and items are
     * removed from the front until MAX_DOCS remain, e.g. 50 records read leave 8 after 42
     * removals.
     */
    public boolean executeSearch() {
        ENEConnection conn;
        ENEQueryResults results;
        Navigation navigation;
        ERec wrkRecord;
        PropertyMap props;
        LearningResult searchResult;

        try {
            // initialize the selection parameter to get back only required properties
            conn = new HttpENEConnection(navServer, navServerPort);
            // Only these two properties are read from each record below.
            FieldList fields = new FieldList();
            fields.addField("p_CourseTitle");
            fields.addField("p_CourseID");

            query.setSelection(fields);
            results = conn.query(query);

            // get the guided navigation result
            navigation = results.getNavigation();
            ERecList recordList = navigation.getERecs();

            // String buffer used to create url string
            StringBuffer tmpBuf = new StringBuffer();

            // create the metadata object
            for (Object item : recordList) {
                wrkRecord = (ERec) item;
                props = wrkRecord.getProperties();
                searchResult = new LearningResult();
                Object wrk;

                // grab the title or set a default
                wrk = props.get("p_CourseTitle");
                // Records without a title get a fixed placeholder instead of being skipped, so
                // every record read produces one result.
                if (wrk == null) {
                    searchResult.setTitle("Jobsite.example ");
                } else {
                    searchResult.setTitle(wrk.toString());
                }

                // grab the url or set a default
                wrk = props.get("p_CourseID");
                // Without a course ID a fixed site URL is used; otherwise the link is built on
                // diceLearningDomain with the ID after jobID=, so ID 42 ends in
                // jobID=42&ref=dsrch2.
                if (wrk == null) {
                    searchResult.setUrl("http://www.jobsite.example");
                } else {
                    tmpBuf = new StringBuffer("http://");
                    tmpBuf.append(diceLearningDomain);
                    tmpBuf.append("/index.php?action=view_job&jobID=");
                    tmpBuf.append(wrk.toString());
                    tmpBuf.append("&ref=dsrch2");
                    searchResult.setUrl(tmpBuf.toString());
                }
                // add to containter
                content.add(searchResult);

                // cap the number of records read
                if (content.size() >= RETURN_SIZE) break;
            }
            // shuffle the list across the whole returned class of docs
            Collections.shuffle(content, new Random(System.currentTimeMillis()));

            // now pull down to max docs count
            while (content.size() > MAX_DOCS)
                content.remove(0);
        } catch (Exception x) {
            // Connection, query and record errors all end here; results added before the failure
            // stay in content until findRelevantContent clears them.
            x.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * One course hit: its link, its full title, and a display title cut to SNIPPET_LENGTH
     * characters followed by an ellipsis.
     */
    public static class LearningResult {
        private static final int SNIPPET_LENGTH = 48;
        String url;
        String title;
        String titleSnippet;

        public String getUrl() {
            return url;
        }


        public void setUrl(String url) {
            this.url = url;
        }


        public String getTitle() {
            return title;
        }


        public String getTitleSnippet() {
            return titleSnippet;
        }


        /**
         * titleSnippet is only set here; a 60 character title keeps its first 48 characters plus
         * "...", and one of 48 or fewer is used whole. A null title throws before either field
         * changes.
         */
        public void setTitle(String title) {
            if (title.length() <= SNIPPET_LENGTH)
                titleSnippet = title;
            else
                titleSnippet = title.substring(0, SNIPPET_LENGTH) + "...";

            this.title = title;
        }

    }

}
