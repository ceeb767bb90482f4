package com.telrorix.util;

import com.telrorix.core.ReturnToSenderBean;
import com.telrorix.seeker.Authentication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class is a superclass for servlets used as action handlers
 * for dynamic pages.  This class has the following functionality
 * provided for free to all its subclasses:
 *
 * <ul>
 * <li> provides a HttpServletRequest, HttpServletResponse, ServletContext
 * as features</li>
 * <li> provides a "next page" and helper method to pass control to the
 * next page by redirecting or forwarding</li>
 * <li> provides a Logger instance that is instantiated based on the
 * deployment context being used by the current request</li>
 * <li> produces a statistical tally of actions invoked during the
 * current instance of the virtual machine, regardless of exceptions
 * or other problems detected during processing</li>
 * </ul>
 * 
 *
 */
public abstract class DiceAction {

  /**
   * A cookie with this name marks the request as automated whatever its value.
   */
  private static final String AUTOMATED_STATUS_COOKIE = "ZEUS_AUTOMATED";

  /**
   * Count of constructed actions per subclass name for the life of the JVM.
   */
  protected static Hashtable<String, MutableInteger> actionTally = new Hashtable<String, MutableInteger>();  
  
  public static final int REDIRECT_TO_NEXT_PAGE = 100;
  public static final int FORWARD_TO_NEXT_PAGE = 101;
  public static final int FORWARD_ERROR_PAGE = 102;
  
  protected HttpServletRequest req;
  protected HttpServletResponse resp;
  protected ServletContext sc;

  protected String nextPage;
  protected int nextMode;
  
  protected Logger logger;

  protected boolean automated = false;
  
  protected DiceAction(HttpServletRequest req, HttpServletResponse resp, ServletContext sc) {
    String contextPath = req.getContextPath();
    // The fields hold the wrapper. The session dump and ReturnToSenderBean below use the unwrapped
    // request.
    this.req = new DiceHttpServletRequest(req);
    this.resp = resp;
    this.sc = sc;
    this.nextMode = -1;

    // The logger is named after the context path without its leading slash: "/jobs" gives "jobs".
    // An empty or "/" path uses "www".
    if (null != contextPath && contextPath.length() > 1) {
      this.logger = Logger.getLogger(req.getContextPath().substring(1));
    } else {
      // handle case when deployed to root service path (/) or when
      // no context path is set
      this.logger = Logger.getLogger("www");
    }

    if (null == actionTally) {
      actionTally = new Hashtable<String, MutableInteger>();
    }
    
    // The lock makes the check and put for a new class name atomic, so two first requests cannot
    // both insert a count of 1.
    synchronized(actionTally) {
      if (actionTally.containsKey(this.getClass().getName())) {
        (actionTally.get(this.getClass().getName())).increment();
      } else {
        actionTally.put(this.getClass().getName(), new MutableInteger(1));
      }
    }
    
    // Only when the key equals "1". Every session attribute is then written to /tmp and read back,
    // which adds file I/O to each request.
    if (MercuryConfig.containsKey("com.telrorix.util.DumpSession")
        && MercuryConfig.get("com.telrorix.util.DumpSession").equals("1")) {
      String key = "unknown";
      // getSession() creates a session if the request has none.
      HttpSession session = req.getSession();
      try {
        System.out.println("Printing session for request 0x" + Integer.toHexString(req.hashCode()));
        Enumeration e = session.getAttributeNames();
        while (e.hasMoreElements()) {
          key = e.nextElement().toString();
          Object o = session.getAttribute(key);

          if (verifySerializability(o)) {
            ObjectStreamClass osc =
              ObjectStreamClass.lookup(o.getClass());
            o.toString();

            if (null == osc) {
              System.out.println("class: " + o.getClass().getName() + " uid=unknown" + " key: " + key);
            } else {
              System.out.println("class: " + o.getClass().getName() + " uid=" + osc.getSerialVersionUID() + " key: " + key);
            }
          } else {
            System.out.println("verifySerializability(" + key + ") returned false");
          }
        }
      } catch (Exception x) {
        System.out.println("PRINTING KEY: " + key);
        x.printStackTrace();
      }
    }
    
    // Let ReturnToSenderBean drop its session entry depending on this action's class
    ReturnToSenderBean.removeBasedOnClass(req, this);

    checkSeekerRememberMeLogin();
    
    // Runs last, after this.req holds the wrapper, so setAutomated can pass the flag on to it.
    determineAutomatedRequestStatus();

  }

  private void determineAutomatedRequestStatus() {
    try {
      Cookie[] cookie = req.getCookies();

      for (int idx = 0; (cookie != null) && idx < cookie.length; idx++) {
        if (cookie[idx].getName().equals(AUTOMATED_STATUS_COOKIE)) {
          setAutomated(true);
        }
      }
    } catch (Exception x) {
    }
  }

  
  /**
   * Round-trips the object through a temp file. It returns false only when reading back fails, and
   * a failed write also ends there. The file is deleted in both outcomes.
   */
  protected boolean verifySerializability(Object o) {
    ObjectOutputStream os = null;
    ObjectInputStream is = null;
    String fileName = null;

    try {
      // Current time plus a random long keeps concurrent calls from sharing a file.
      fileName = "/tmp/object." + System.currentTimeMillis() + "." + new Random().nextLong();
      os = new ObjectOutputStream(new FileOutputStream(fileName));
      os.writeObject(o);
      os.close();
    } catch (Exception x) {
      x.printStackTrace();
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (Exception x) {}
      }
    }

    try {
      is = new ObjectInputStream(new FileInputStream(fileName));
      Object oClone = is.readObject();
      System.out.println("oClone.toString(): " + oClone.toString());
      is.close();
    } catch (Exception x) {
      x.printStackTrace();
      new File(fileName).delete();
      return false;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception x) {}
      }
    }

    try {
      new File(fileName).delete();
    } catch (Exception x) {
      x.printStackTrace();
    }
    
    return true;
  }

  /**
   *
   *  Hashtable is of form ClassName(String) keys and the instance counts
   *  values as Integer objects.
   *
   */
  public static Hashtable<String, Integer> reportActionTally() {
    Hashtable<String, Integer> answer = null;
    String key = null;
    MutableInteger val;
    Iterator<String> it = null;
    try {
      // Copies the counts into a new table so callers read a snapshot without holding the lock.
      // Returns null if an exception occurs before the copy is created.
      answer = new Hashtable<String, Integer>(actionTally.size());
      synchronized(actionTally) {
        it = actionTally.keySet().iterator();
        while(it.hasNext()) {
          key = it.next().toString();
          val = actionTally.get(key);
          // create new Integer instance in answer at this point
          answer.put(key, val.intValue());
        }
      }
    } catch (Exception x) {
      x.printStackTrace();
    }
    return answer;
  }

  /**
   * Send the user along to next page, set via the nextPage
   * member variable.  Nothing is done unless nextMode is set to
   * REDIRECT_TO_NEXT_PAGE or FORWARD_TO_NEXT_PAGE.  Subclasses can set the
   * nextMode and/or nextPage fields to affect this method behavior, or
   * override this method.
   *
   */
  protected boolean passTheBuck() {
    // Any other mode, including the initial -1 and FORWARD_ERROR_PAGE, does nothing and returns
    // true.
    switch(nextMode) {
      case REDIRECT_TO_NEXT_PAGE:
        try {
          // Returns false only when the redirect or forward throws; the exception is logged.
          resp.sendRedirect(nextPage);
        } catch (Exception x) {
          logger.error(x, x);
          return false;
        }
        break;
      case FORWARD_TO_NEXT_PAGE:
        RequestDispatcher dispatcher = req.getRequestDispatcher(nextPage);
        try {
          dispatcher.forward(req, resp);
        } catch (Exception x) {
          logger.error(x, x);
          return false;
        }
        break;
    }
    return true;
  }  

  protected boolean checkSeekerRememberMeLogin() {
    return Authentication.checkSeekerRememberMe(req, resp, sc);
  }

  public boolean isAutomated() {
    return automated;
  }

  /**
   * Exceptions from updating the wrapper are ignored; the field here is set first regardless.
   */
  public void setAutomated(boolean _automated) {
    automated = _automated;

    // set the property on the request if its type is as expected
    try {
      if (req instanceof DiceHttpServletRequest) {
        ((DiceHttpServletRequest) req).setAutomated(_automated);
      }
    } catch (Exception x) {
    }
  }
}
