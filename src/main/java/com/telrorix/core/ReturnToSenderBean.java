package com.telrorix.core;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The messages a page leaves in the HTTP session for the action it sends the
 * visitor to (e.g. the sign-in page: "sign in to apply to this job").
 * ReturnToSenderMessageServlet prints them; the entry is dropped as soon as an
 * action of another class runs (DiceAction's constructor calls removeBasedOnClass).
 */
public class ReturnToSenderBean implements Serializable {

    private static final String SESSION_KEY = ReturnToSenderBean.class.getName();

    private String targetActionClass;
    private String loginMessage;
    private String bottomLoginMessage;
    private String registrationMessage;
    private String requestingPageMessage;
    private String requestedPageMessage;

    /**
     * Puts the messages in the session for the action of the class named
     * targetActionClass (a DiceAction subclass's getClass().getName()).
     * A null message is stored as an empty one.
     */
    public static void store(HttpServletRequest request, String targetActionClass, String loginMessage,
            String bottomLoginMessage, String registrationMessage, String requestingPageMessage,
            String requestedPageMessage) {
        ReturnToSenderBean bean = new ReturnToSenderBean();
        bean.targetActionClass = targetActionClass;
        bean.loginMessage = orEmpty(loginMessage);
        bean.bottomLoginMessage = orEmpty(bottomLoginMessage);
        bean.registrationMessage = orEmpty(registrationMessage);
        bean.requestingPageMessage = orEmpty(requestingPageMessage);
        bean.requestedPageMessage = orEmpty(requestedPageMessage);
        request.getSession().setAttribute(SESSION_KEY, bean);
    }

    private static String orEmpty(String text) {
        return (text == null) ? "" : text;
    }

    // the bean in the request's session, null if none
    public static ReturnToSenderBean get(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session == null)
            return null;
        return (ReturnToSenderBean) session.getAttribute(SESSION_KEY);
    }

    // drops the bean from the session unless the running action is the one it was left for
    public static void removeBasedOnClass(HttpServletRequest request, Object action) {
        ReturnToSenderBean bean = get(request);
        if (bean != null && !action.getClass().getName().equals(bean.targetActionClass))
            request.getSession().removeAttribute(SESSION_KEY);
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public String getBottomLoginMessage() {
        return bottomLoginMessage;
    }

    public String getRegistrationMessage() {
        return registrationMessage;
    }

    public String getRequestingPageMessage() {
        return requestingPageMessage;
    }

    public String getRequestedPageMessage() {
        return requestedPageMessage;
    }
}
