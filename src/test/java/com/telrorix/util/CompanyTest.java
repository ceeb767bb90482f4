/*
 * Exercises Company against a test database opened once for the whole class. It covers saving,
 * loading by group name and by id, updating and deleting a company, the deluxe flag and the
 * default profile text, filling a company from group, user and contact rows, and sorting by name.
 * All tests share one static connection, so rows a test inserts remain for the tests after it.
 * Each test therefore uses its own group names and ids to keep its rows apart.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Company on PST_ENTITY, and populated from PST_GRP / PST_USER / PST_USER_CONTACT. */
class CompanyTest {
    static Connection conn;

    @BeforeAll
    static void open() throws Exception {
        conn = TestDb.open("company");
    }

    /**
     * Builds an unsaved company with sample fields. setCompanyId(conn) runs first and draws a new
     * id from the database on every call. setFirstCharacter(null) still loads back as "A" for
     * "Acme" (see the check after saving), so the stored initial follows from the name.
     */
    static Company company(String group, String name) {
        Company c = new Company();
        c.setCompanyId(conn);
        c.setGroupName(group);
        c.setCompanyName(name);
        c.setCity("Boston");
        c.setState("MA");
        c.setSmallLogo("small.gif", null);
        c.setLargeLogo("large.gif", null);
        c.setHomeUrl("http://acme.example");
        c.setCareerUrl("http://acme.example/jobs");
        c.setProfile("We build rockets.");
        c.setFirstCharacter(null);
        return c;
    }

    @Test
    void companyIsSavedLoadedUpdatedAndDeleted() {
        Company c = company("acmegrp", "Acme");
        int id = c.getCompanyId();
        assertTrue(id > 0);
        assertTrue(c.saveNewCompany(conn, null));
        // The second company is built only to draw an id and is never saved. Its id being exactly
        // one higher holds only while nothing else draws an id between the two calls.
        assertEquals(id + 1, company("other", "Other").getCompanyId()); // PST_ENTITY_ID_SEQ

        Company byName = new Company(conn, "acmegrp");
        assertEquals(id, byName.getCompanyId());
        // The expected values are listed in the same order as the getters that follow.
        assertEquals(Arrays.asList("Acme", "Boston", "MA", "small.gif", "large.gif", "http://acme.example",
            "http://acme.example/jobs", "We build rockets.", "A"), Arrays.asList(byName.getCompanyName(),
            byName.getCity(), byName.getState(), byName.getSmallLogo(), byName.getLargeLogo(), byName.getHomeUrl(),
            byName.getCareerUrl(), byName.getProfile(), byName.getFirstCharacter()));
        // A company saved with no stylesheet loads as not deluxe.
        assertFalse(byName.isDeluxe());

        byName.setCity("Denver");
        byName.setCompanyName("Acme Corp");
        assertTrue(byName.updateCompany(conn));
        // Reloading by id shows that the update changed the name and city but kept the group name.
        Company byId = new Company(conn, id);
        assertEquals("acmegrp", byId.getGroupName());
        assertEquals("Acme Corp", byId.getCompanyName());
        assertEquals("Denver", byId.getCity());

        assertTrue(byId.deleteCompany(conn));
        // After the delete, lookups by id and by group name both report "not found" as id -1
        // rather than throwing.
        assertEquals(-1, new Company(conn, id).getCompanyId());
        assertEquals(-1, new Company(conn, "acmegrp").getCompanyId());
    }

    @Test
    void stylesheetMakesDeluxeAndMissingProfileGetsTheDefaultText() throws Exception {
        Company c = company("plaingrp", "Plain");
        c.setProfile(""); // stored as NULL
        assertTrue(c.saveNewCompany(conn, null));
        Company plain = new Company(conn, c.getCompanyId());
        assertFalse(plain.isDeluxe());
        // With the profile stored as NULL, the loaded profile is a default text that opens with
        // the company name in bold. The actual profile is passed as the failure message.
        assertTrue(plain.getProfile().startsWith("<b>Plain</b> is currently accepting resumes"), plain.getProfile());

        // Writes the stylesheet column directly because the company helper never sets one. With a
        // value present, lookups by id and by group name both report deluxe.
        conn.createStatement().executeUpdate("update PST_ENTITY set PST_ENTITY_STYLESHEET = 'deluxe.css'"
            + " where PST_ENTITY_ID = " + c.getCompanyId());
        assertTrue(new Company(conn, c.getCompanyId()).isDeluxe());
        assertTrue(new Company(conn, "plaingrp").isDeluxe());
    }

    @Test
    void populateInformationReadsTheGroupAndItsAdminsContact() throws Exception {
        // Builds the chain group 701 → admin user 601 → contact 501. The trailing spaces and the
        // NULL state check that values are trimmed and that a null becomes "".
        conn.createStatement().executeUpdate("insert into PST_USER_CONTACT (PSTCONTACTID, CITY, STATE, URL)"
            + " values (501, 'Austin ', null, 'http://initech.example ')");
        conn.createStatement().executeUpdate("insert into PST_USER (PST_USER_ID, PST_USER_PRI_GRP, PSTCONTACTID)"
            + " values (601, 701, 501)");
        conn.createStatement().executeUpdate("insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC,"
            + " PST_GRP_ADMIN) values (701, 'initech', 'Initech Inc ', 601)");
        // Group 702 shares the same admin but has no description.
        conn.createStatement().executeUpdate("insert into PST_GRP (PST_GRP_ID, PST_GRP_NAME, PST_GRP_DESC,"
            + " PST_GRP_ADMIN) values (702, 'nodesc', null, 601)");
        List<Statement> made = new ArrayList<>(); // the statements populateInformation prepares
        // The proxy forwards every call to the real connection and records each Statement it
        // returns, so the test can later check that populateInformation closed every statement it
        // opened.
        Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
            (p, m, a) -> { Object r = m.invoke(conn, a); if (r instanceof Statement) made.add((Statement) r); return r; });
        Company c = new Company();
        assertTrue(c.populateInformation(watched, "initech"));
        assertEquals(Arrays.asList("Initech Inc", "Austin", "", "http://initech.example"),
            Arrays.asList(c.getCompanyName(), c.getCity(), c.getState(), c.getHomeUrl()));
        // An unknown group gives false. This call uses the plain connection, so its statements are
        // not counted.
        assertFalse(new Company().populateInformation(conn, "nosuchgrp"));
        // A group without a description also gives false.
        assertFalse(new Company().populateInformation(watched, "nodesc"));
        // The two watched calls together prepare exactly two statements, and each of them must be
        // closed.
        assertEquals(2, made.size());
        for (Statement s : made)
            assertTrue(s.isClosed());
    }

    @Test
    void companiesSortByName() {
        List<Company> list = new ArrayList<>();
        for (String name : new String[] {"Zeta", "Acme", "Mid"}) {
            Company c = new Company();
            c.setCompanyName(name);
            list.add(c);
        }
        // Collections.sort uses Company's natural ordering, which the expected result shows
        // compares by company name.
        Collections.sort(list);
        assertEquals("Acme Mid Zeta", list.get(0).getCompanyName() + " " + list.get(1).getCompanyName() + " "
            + list.get(2).getCompanyName());
        // compareTo accepts any Object but throws ClassCastException for anything that is not a
        // Company.
        assertThrows(ClassCastException.class, () -> list.get(0).compareTo("Acme"));
    }
}
