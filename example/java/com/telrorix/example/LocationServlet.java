package com.telrorix.example;

import com.telrorix.ajax.LocationAJAXProcessor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Calls the location auto-complete the way a site's controller calls an action. */
public class LocationServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        new LocationAJAXProcessor(req, resp, getServletContext()).process();
    }
}
