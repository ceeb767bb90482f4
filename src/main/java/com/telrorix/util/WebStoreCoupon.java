/*
 * Holds one web-store coupon, saves it to the WEBSTORE_COUPON_CODE table, and prices it against
 * per-job prices. The constructor reads job prices and discount thresholds from a colon-separated
 * properties file into ten-slot arrays. load fills the coupon fields for a code set beforehand and
 * turns the stored discount list into dollar discounts and formatted totals for each job count.
 * save writes the fields back, updating when the code exists and inserting otherwise, and delete
 * removes the row. getAll and isValid share one rule for an active coupon: the start date is
 * before now and the expiration day has not ended.
 */
package com.telrorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class WebStoreCoupon implements Serializable {
    /**
     * Shared by all instances, so the "logger initialized!" message is written once, when the
     * class loads.
     */
    private static Logger logger = initializeLogger();
    private String couponCode;
    private String description;
    private String modifiedAuthor;
    private String discountType;
    /**
     * Discount per slot, where slot i stands for i+1 jobs; after load with a dollar or percent
     * type it holds dollar amounts, and save writes it back joined by colons.
     */
    private Double discountList[];
    /**
     * Filled by the constructor from the DiscountThreshold property; only ten entries fit.
     */
    private Double[] discountThreshold = new Double[10];
    /**
     * Price per job for slot i, also from the properties file; load multiplies it by the job count
     * i+1.
     */
    private Double[] jobPrice = new Double[10];

    private Double[] discountDollarList;
    private Double[] discountPercentList;


    /**
     * Both arrays are filled by load with two-decimal strings, one per stored discount; later
     * slots stay null.
     */
    private String[] formattedDiscountPrice;
    private String[] formattedTotalPrice;

    private String createDate;
    private String startDate;
    private String expirationDate;
    private String modifiedDate;

    private Integer XJobs;
    private Integer YJobsPrice;
    private Integer MJobs;
    private Integer NPrice;

    private static final String deleteCouponCodeSql = "delete from WEBSTORE_COUPON_CODE where CODE = ?";
    /**
     * Dates are bound as YYYY-MM-DD strings and converted by TO_DATE; MODIFIED_DATE comes from the
     * database clock, not the caller.
     */
    private static final String updateCouponCodeSql = "update WEBSTORE_COUPON_CODE set DESCRIPTION = ?, DISCOUNT_TYPE = ?, DISCOUNT_LIST = ?, START_DATE = TO_DATE(?, 'YYYY-MM-DD'), EXPIRATION_DATE = TO_DATE(?, 'YYYY-MM-DD'), MODIFIED_DATE = sysdate, MODIFIED_AUTHOR = ?  " + "where CODE =  ?";
    /**
     * The four date columns are TO_CHAR expressions without aliases, which is why load reads them
     * by position 5 to 8.
     */
    private static final String selectCouponCodeSql = "select CODE, DESCRIPTION, DISCOUNT_TYPE, DISCOUNT_LIST, TO_CHAR(CREATE_DATE, 'YYYY-MM-DD'), TO_CHAR(START_DATE, 'YYYY-MM-DD'), TO_CHAR(EXPIRATION_DATE, 'YYYY-MM-DD'), TO_CHAR(MODIFIED_DATE, 'YYYY-MM-DD'), MODIFIED_AUTHOR from WEBSTORE_COUPON_CODE where code = ?";
    private static final String selectALLCouponCodeSql = "select CODE, DESCRIPTION, START_DATE, EXPIRATION_DATE from WEBSTORE_COUPON_CODE ";
    /**
     * CREATE_DATE and MODIFIED_DATE both come from sysdate, so the caller supplies only the start
     * and expiration dates.
     */
    private static final String insertCouponCodeSql = "insert into WEBSTORE_COUPON_CODE (CODE, DESCRIPTION, DISCOUNT_TYPE, DISCOUNT_LIST, " + "CREATE_DATE, START_DATE, EXPIRATION_DATE, MODIFIED_DATE, MODIFIED_AUTHOR) values " + "(?, ?, ?, ?, " + "sysdate, TO_DATE(?, 'YYYY-MM-DD'), TO_DATE(?, 'YYYY-MM-DD'), sysdate, ?)";

    private static Logger initializeLogger() {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }

    public String[] getFormattedDiscountPrice() {
        return formattedDiscountPrice;
    }

    public void setFormattedDiscountPrice(String[] formattedDiscountPrice) {
        this.formattedDiscountPrice = formattedDiscountPrice;
    }

    public String[] getFormattedTotalPrice() {
        return formattedTotalPrice;
    }

    public void setFormattedTotalPrice(String[] formattedTotalPrice) {
        this.formattedTotalPrice = formattedTotalPrice;
    }

    /**
     * Both properties are colon-separated lists read by position; for example, PricePerJob
     * "100:95" gives jobPrice {100.0, 95.0}. The loop runs over the count of prices and reads the
     * threshold at the same index, so the threshold list needs at least as many entries, and
     * neither list may go past ten. Any failure, including a missing file or property, is logged
     * and leaves the remaining slots null.
     */
    public WebStoreCoupon() {
        try{
            Properties webstorePricingProps = new Properties();
            webstorePricingProps.load(new FileInputStream(new File("/etc/dice/conf/DAFWebstorePrices.properties")));
            String webstorePricesStr = webstorePricingProps.getProperty("PricePerJob");
            String discountThresholdStr = webstorePricingProps.getProperty("DiscountThreshold");
            String[] webstorePrice = webstorePricesStr.split(":");
            String[] discountThreshold = discountThresholdStr.split(":");

            for (int i = 0 ; i < webstorePrice.length ; i++){
                this.discountThreshold[i] = new Double(discountThreshold[i].trim());
                jobPrice[i] = new Double(webstorePrice[i]);
            }
        } catch(Exception x){
            logger.error(x, x);
        }
    }

    /**
     * Returns every coupon keyed by a display label, "[A] (code) - description" when active and
     * "[I] ..." otherwise, with the code as the value. Copying into a TreeMap sorts by label, so
     * active coupons come before inactive ones. A null date or an SQL error stops the scan and is
     * logged, and the entries gathered so far are returned.
     */
    public Map getAll(Connection conn) {
        PreparedStatement selectStmt;
        Calendar calEnd = Calendar.getInstance();
        Date today = new java.util.Date();
        HashMap couponCodes = new HashMap();
        try {
            ResultSet rset;
            Date startDate, expirationDate;
            selectStmt = conn.prepareStatement(selectALLCouponCodeSql);
            rset = selectStmt.executeQuery();
            while (rset.next()) {
                startDate = rset.getDate("START_DATE");
                expirationDate = rset.getDate("EXPIRATION_DATE");
                // Moving the expiration to 23:59:59 keeps a coupon active through its whole last
                // day. Both comparisons below are strict.
                calEnd.setTime(expirationDate);
                calEnd.set(Calendar.HOUR_OF_DAY, 23);
                calEnd.set(Calendar.MINUTE, 59);
                calEnd.set(Calendar.SECOND, 59);
                if (startDate.before(today) && calEnd.getTime().after(today)) {
                    couponCodes.put("[A] (" + rset.getString(1) + ") - " + rset.getString(2), rset.getString(1));
                } else {
                    couponCodes.put("[I] (" + rset.getString(1) + ") - " + rset.getString(2), rset.getString(1));
                }
            }

        } catch (Exception x) {
            logger.error(x, x);
        }
        return new TreeMap(couponCodes);
    }

    /**
     * Returns false when no row matched couponCode; an exception is logged and the method still
     * returns true.
     */
    public boolean delete(Connection conn) {

        PreparedStatement deleteStmt;
        try {
            deleteStmt = conn.prepareStatement(deleteCouponCodeSql);
            deleteStmt.setString(1, couponCode);
            if (deleteStmt.executeUpdate() < 1) {
                deleteStmt.close();
                return false;
            } else {
                deleteStmt.close();
            }
        } catch (Exception x) {
            logger.error(x, x);
        }
        return true;
    }

    /**
     * couponCode must be set first. Returns false only when no row has that code; a failure after
     * the row is found is logged, the method still returns true, and the fields may be only partly
     * filled.
     */
    public boolean load(Connection conn) {

        PreparedStatement selectStmt;
        try {
            selectStmt = conn.prepareStatement(selectCouponCodeSql);
            selectStmt.setString(1, couponCode);
            ResultSet rset = selectStmt.executeQuery();
            if (rset.next() == false) return false;

            description = rset.getString("DESCRIPTION");
            discountType = rset.getString("DISCOUNT_TYPE");
            createDate = rset.getString(5);
            startDate = rset.getString(6);
            expirationDate = rset.getString(7);
            modifiedDate = rset.getString(8);
            modifiedAuthor = rset.getString("MODIFIED_AUTHOR");


            String discountList = rset.getString("DISCOUNT_LIST");
            String[] discounts = discountList.split(":");

            // Fresh ten-slot arrays on each load, so values from an earlier load do not linger;
            // more than ten stored discounts would overflow them.
            discountPercentList = new Double[10];
            discountDollarList = new Double[10];
            this.discountList = new Double[10];
            formattedDiscountPrice = new String[10];
            formattedTotalPrice = new String[10];

            // These are the raw parsed values; the branches below replace them with dollar
            // amounts, and a type that matches neither branch keeps the raw values.
            for (int i = 0 ; i < discounts.length ; i++){
                this.discountList[i] = new Double(discounts[i].trim());
            }

            // Always two decimals, at least one integer digit and no grouping separators, e.g. 7.5
            // formats as "7.50".
            DecimalFormat df2 = new DecimalFormat("#########0.00");


            if (discountType.equals("DOLLAR_DISCOUNT")){
                for (int i = 0 ; i < discounts.length ; i++){
                    discountDollarList[i] = new Double(discounts[i].trim());
                    formattedDiscountPrice[i] = df2.format(discountDollarList[i]);
                }
                // Points discountList at the dollar array, which holds the same values.
                this.discountList = discountDollarList;
            }
            if (discountType.equals("PERCENT_DISCOUNT")){
                for (int i = 0 ; i < discounts.length ; i++){
                    discountPercentList[i] = new Double(discounts[i].trim());
                    // Percent of the price for i+1 jobs: with 10 percent, jobPrice[1] = 95 and i =
                    // 1, the discount is 10 / 100 * 95 * 2 = 19.0.
                    Double discountAmount =  new Double(discountPercentList[i].doubleValue()) / 100.0 * jobPrice[i] * (i + 1);
                    double dd = discountAmount.doubleValue();
                    // Rounds through the formatter and parses back, so the stored discount has two
                    // decimals and matches the displayed string.
                    Double dd2dec = new Double(df2.format(dd)).doubleValue();
                    this.discountList[i] = dd2dec;
                    formattedDiscountPrice[i] = df2.format(dd);
                }
            }

            // Total for i+1 jobs minus its discount; continuing the example, 95 * 2 - 19.0 gives
            // "171.00".
            for (int i = 0 ; i < discounts.length ; i++) {
                formattedTotalPrice[i] = df2.format((jobPrice[i].doubleValue() * (i + 1)) - this.discountList[i].doubleValue());
            }

        } catch (Exception x) {
            logger.error(x, x);
        }
        return true;
    }

    /**
     * Checks whether the code already has a row, then updates it or inserts a new one from the
     * current fields. The discount list is written as Double.toString values joined by colons,
     * e.g. {5.0, 10.0} becomes "5.0:10.0", so every slot must be non-null. Start and expiration
     * dates must be YYYY-MM-DD strings for TO_DATE. Returns false when no row changes or on any
     * exception, which is logged.
     */
    public boolean save(Connection conn) {
        PreparedStatement selectStmt;
        PreparedStatement updateStmt;
        PreparedStatement insertStmt;
        try {
            selectStmt = conn.prepareStatement(selectCouponCodeSql);
            selectStmt.setString(1, couponCode);
            ResultSet rset = selectStmt.executeQuery();
            if (rset.next()) {
                updateStmt = conn.prepareStatement(updateCouponCodeSql);
                updateStmt.setString(1, description);
                updateStmt.setString(2, discountType);
                StringBuffer discountListStrBuf = new StringBuffer();
                for (int i = 0 ; i < discountList.length ; i++){
                    if (i > 0)
                        discountListStrBuf.append(":");
                    discountListStrBuf.append(discountList[i].toString());
                }
                updateStmt.setString(3, discountListStrBuf.toString());
                updateStmt.setString(4, startDate);
                updateStmt.setString(5, expirationDate);
                updateStmt.setString(6, modifiedAuthor);
                updateStmt.setString(7, couponCode);
                if (updateStmt.executeUpdate() < 1) {
                    updateStmt.close();
                    return false;
                } else {
                    updateStmt.close();
                }
            } else {
                insertStmt = conn.prepareStatement(insertCouponCodeSql);
                insertStmt.setString(1, couponCode);
                insertStmt.setString(2, description);
                insertStmt.setString(3, discountType);
                StringBuffer discountListStrBuf = new StringBuffer();
                for (int i = 0 ; i < discountList.length ; i++){
                    if (i > 0)
                        discountListStrBuf.append(":");
                    discountListStrBuf.append(discountList[i].toString());
                }
                insertStmt.setString(4, discountListStrBuf.toString());
                insertStmt.setString(5, startDate);
                insertStmt.setString(6, expirationDate);
                insertStmt.setString(7, modifiedAuthor);
                if (insertStmt.executeUpdate() < 1) {
                    insertStmt.close();
                    return false;
                } else {
                    insertStmt.close();
                }
            }
            selectStmt.close();
        } catch (Exception x) {
            logger.error(x, x);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rule as getAll to the startDate and expirationDate strings, which must be
     * in yyyy-MM-dd form; a null or unparseable date is logged and gives false.
     */
    public boolean isValid(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate, endDate;
        Calendar calEnd = Calendar.getInstance();
        Date today = new java.util.Date();
        try {
            startDate = sdf.parse(this.startDate);
            endDate = sdf.parse(expirationDate);
            calEnd.setTime(endDate);
            calEnd.set(Calendar.HOUR_OF_DAY, 23);
            calEnd.set(Calendar.MINUTE, 59);
            calEnd.set(Calendar.SECOND, 59);
            if (startDate.before(today) && calEnd.getTime().after(today))
                return true;
            return false;
        } catch(Exception x){
            logger.error(x, x);
        }
        return false;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModifiedAuthor() {
        return modifiedAuthor;
    }

    public void setModifiedAuthor(String modifiedAuthor) {
        this.modifiedAuthor = modifiedAuthor;
    }

    public Double[] getDiscountThreshold() {
        return discountThreshold;
    }

    public void setDiscountThreshold(Double[] discountThreshold) {
        this.discountThreshold = discountThreshold;
    }

    public Double[] getJobPrice() {
        return jobPrice;
    }

    public void setJobPrice(Double[] jobPrice) {
        this.jobPrice = jobPrice;
    }

    /**
     * Returns the array itself, so a caller that changes it changes this coupon.
     */
    public Double[] getDiscountList() {
        return discountList;
    }

    public void setDiscountList(Double[] discountList) {
        this.discountList = discountList;
    }

    public Double[] getDiscountDollarList() {
        return discountDollarList;
    }

    public void setDiscountDollarList(Double[] discountDollarList) {
        this.discountDollarList = discountDollarList;
    }

    public Double[] getDiscountPercentList() {
        return discountPercentList;
    }

    public void setDiscountPercentList(Double[] discountPercentList) {
        this.discountPercentList = discountPercentList;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public Integer getXJobs() {
        return XJobs;
    }

    public void setXJobs(Integer XJobs) {
        this.XJobs = XJobs;
    }

    public Integer getYJobsPrice() {
        return YJobsPrice;
    }

    public void setYJobsPrice(Integer YJobsPrice) {
        this.YJobsPrice = YJobsPrice;
    }

    public Integer getMJobs() {
        return MJobs;
    }

    public void setMJobs(Integer MJobs) {
        this.MJobs = MJobs;
    }

    public Integer getNPrice() {
        return NPrice;
    }

    public void setNPrice(Integer NPrice) {
        this.NPrice = NPrice;
    }

}
