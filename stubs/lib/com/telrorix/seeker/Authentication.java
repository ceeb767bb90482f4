/*
 * Stand-in for com.telrorix.seeker.Authentication, the seeker sign-in service of the larger
 * program (not rebuilt here). Its remember-me check signs
 * nobody in: it returns false, so every DiceAction runs as for a visitor who is not signed in.
 */
package com.telrorix.seeker;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Authentication {

    public static boolean checkSeekerRememberMe(HttpServletRequest req, HttpServletResponse resp, ServletContext context) {
        return false;
    }
}
