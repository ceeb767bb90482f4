/*
 * Saves WebStoreCoupon objects through one shared connection, loads them back by code and checks
 * the discount and total prices computed for each job-count tier. Dates are built relative to
 * today with day, so active and inactive cases hold on any run date. Each test uses its own coupon
 * codes, so tests do not disturb each other's rows in the shared database.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Web-store coupons on WEBSTORE_COUPON_CODE, priced from /etc/dice/conf/DAFWebstorePrices.properties (conf/). */
class WebStoreCouponTest {
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        conn = TestDb.open("coupon");
    }

    static String day(int fromToday) {
        // Gives an ISO date string offset from today; day(-1) is yesterday.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /**
     * start and end are day offsets from today, turned into date strings by day.
     */
    static WebStoreCoupon coupon(String code, String type, Double[] discounts, int start, int end) {
        WebStoreCoupon c = new WebStoreCoupon();
        c.setCouponCode(code);
        c.setDescription(code + " coupon");
        c.setDiscountType(type);
        c.setDiscountList(discounts);
        c.setStartDate(day(start));
        c.setExpirationDate(day(end));
        c.setModifiedAuthor("admin");
        return c;
    }

    /**
     * Fails the test unless a row with this code loads.
     */
    static WebStoreCoupon load(String code) {
        WebStoreCoupon c = new WebStoreCoupon();
        c.setCouponCode(code);
        assertTrue(c.load(conn));
        return c;
    }

    @Test
    void couponIsInsertedThenUpdatedAndLoadedWithDollarDiscounts() throws Exception {
        WebStoreCoupon c = coupon("SPRING", "DOLLAR_DISCOUNT", new Double[] {10.0, 20.0, 30.0}, -1, 30);
        assertTrue(c.save(conn));
        c.setDescription("Spring sale");
        c.setModifiedAuthor("ed");
        c.setExpirationDate(day(60));
        // A second save of the same code updates the row, so the count stays at 1.
        assertTrue(c.save(conn));
        ResultSet r = conn.createStatement().executeQuery("select count(*) from WEBSTORE_COUPON_CODE where CODE = 'SPRING'");
        r.next();
        assertEquals(1, r.getInt(1));

        WebStoreCoupon l = load("SPRING");
        // Create and modified dates are today; the start date keeps its original value while the
        // expiration date takes the updated one.
        assertEquals(Arrays.asList("Spring sale", "ed", day(0), day(-1), day(60), day(0)), Arrays.asList(
            l.getDescription(), l.getModifiedAuthor(), l.getCreateDate(), l.getStartDate(), l.getExpirationDate(),
            l.getModifiedDate()));
        // PricePerJob 395:375:355:...: tier i is i+1 jobs
        assertEquals(Arrays.asList("10.00", "20.00", "30.00"), Arrays.asList(l.getFormattedDiscountPrice()).subList(0, 3));
        // Totals per tier: 1 × 395 − 10 = 385, 2 × 375 − 20 = 730, 3 × 355 − 30 = 1035.
        assertEquals(Arrays.asList("385.00", "730.00", "1035.00"), Arrays.asList(l.getFormattedTotalPrice()).subList(0, 3));
    }

    @Test
    void percentDiscountsArePricedPerTier() {
        assertTrue(coupon("PCT", "PERCENT_DISCOUNT", new Double[] {10.0, 20.0}, -1, 30).save(conn));
        WebStoreCoupon l = load("PCT");
        // Tier 1: 10% of 395 is 39.50, leaving 355.50; tier 2: 20% of 2 × 375 = 750 is 150.00,
        // leaving 600.00.
        assertEquals(Arrays.asList("39.50", "150.00"), Arrays.asList(l.getFormattedDiscountPrice()).subList(0, 2));
        assertEquals(Arrays.asList("355.50", "600.00"), Arrays.asList(l.getFormattedTotalPrice()).subList(0, 2));
        // After loading, getDiscountList holds the dollar amount (150.0) while
        // getDiscountPercentList keeps the percentage (20.0).
        assertEquals(150.0, l.getDiscountList()[1]);
        assertEquals(20.0, l.getDiscountPercentList()[1]);
    }

    @Test
    void activeAndInactiveByDates() {
        // Each case is code, start offset, end offset and expected flag: NOW ends today and counts
        // as active, OLD ended yesterday, SOON starts tomorrow.
        String[][] cases = {{"NOW", "-1", "0", "A"}, {"OLD", "-30", "-1", "I"}, {"SOON", "1", "30", "I"}};
        for (String[] k : cases)
            assertTrue(coupon(k[0], "DOLLAR_DISCOUNT", new Double[] {5.0}, Integer.parseInt(k[1]),
                Integer.parseInt(k[2])).save(conn));
        Map all = new WebStoreCoupon().getAll(conn);
        for (String[] k : cases) {
            // getAll keys each coupon as "[flag] (code) - description" and maps it to the code.
            assertEquals(k[0], all.get("[" + k[3] + "] (" + k[0] + ") - " + k[0] + " coupon"));
            assertEquals(k[3].equals("A"), load(k[0]).isValid(), k[0]);
        }
        WebStoreCoupon bad = coupon("BAD", "DOLLAR_DISCOUNT", new Double[] {5.0}, 0, 1);
        // A start date that cannot be parsed makes isValid return false rather than throw.
        bad.setStartDate("someday");
        assertFalse(bad.isValid());
    }

    @Test
    void deleteAndMissingCodes() {
        assertTrue(coupon("GONE", "DOLLAR_DISCOUNT", new Double[] {5.0}, -1, 1).save(conn));
        WebStoreCoupon c = new WebStoreCoupon();
        c.setCouponCode("GONE");
        assertTrue(c.delete(conn));
        // A second delete finds no row and returns false, and a load after deletion fails.
        assertFalse(c.delete(conn));
        assertFalse(c.load(conn));
    }
}
