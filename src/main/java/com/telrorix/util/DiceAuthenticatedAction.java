package com.telrorix.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a superclass for servlets used as action handlers
 * for dynamic pages which can be in an authenticated
 * or unauthenticated state.
 */

public abstract class DiceAuthenticatedAction extends DiceAction
  implements DiceAuthenticatedActionProcessor {
    
    public DiceAuthenticatedAction(HttpServletRequest req, HttpServletResponse resp, ServletContext sc) {
        super(req, resp, sc);
    }
    
    /**
     * Subclasses supply all three methods; this class only passes the constructor arguments to
     * DiceAction.
     */
    public abstract boolean process();
    public abstract boolean processWorker();
    protected abstract boolean isAuthenticated();

}
