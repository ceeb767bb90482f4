/*
 * Base class for page setups that a subclass builds with fixed header, footer, side navigation,
 * navigation width and rate card values. InitializeJSP, called for each request, makes sure a
 * session exists and resolves the www, employer and seeker domains from servlet context init
 * parameters, with built-in defaults. It stores these domains, the context's job_price attribute,
 * the current year and a TemplateElements bundle of the page pieces as request attributes for the
 * page to read.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class WebstoreJSPInitializer {
	
	  private static Logger logger = initializeLogger();
	  
	  private static Logger initializeLogger() {
	    Logger logger = Logger.getLogger("library");
	    logger.info("logger initialized!");
	    return logger;
	  }
	   
	  /**
	   * Request attribute key under which InitializeJSP stores the TemplateElements bundle.
	   */
	  public static final String TEMPLATE_FILLER = "TEMPLATE_FILLER";
	  public static final String DEFAULT_CONTEXT = "/common";
	  
	  private String header;
	  private String footer;
	  /**
	   * The constructor does not set this field, so every page built through this class gets this
	   * sub-footer.
	   */
	  private String subFooter = "/seeker/subFooter.jsp";
	  private String sideNav;
	  private String navWidth;
	  private String rateCard;
	  
	  /**
	   * Bundle of page pieces for one request; InitializeJSP sets every field except context,
	   * which keeps DEFAULT_CONTEXT.
	   */
	  public static class TemplateElements implements Serializable{
		  private String header;
		  private String navigation;
		  private String footer;
		  private String subFooter;
		  
		  private String context = DEFAULT_CONTEXT;
		  
		  private String navWidth;	
		  
		  private String ratecard;
		public String getRatecard() {
			return ratecard;
		}
		public void setRatecard(String ratecard) {
			this.ratecard = ratecard;
		}
		public String getHeader() {
			return header;
		}
		public void setHeader(String header) {
			this.header = header;
		}
		public String getNavigation() {
			return navigation;
		}
		public void setNavigation(String navigation) {
			this.navigation = navigation;
		}
		public String getSubFooter() {
			return subFooter;
		}
		public void setSubFooter(String subFooter) {
			this.subFooter = subFooter;
		}
		public String getFooter() {
			return footer;
		}
		public void setFooter(String footer) {
			this.footer = footer;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
		public String getNavWidth() {
			return navWidth;
		}
		public void setNavWidth(String navWidth) {
			this.navWidth = navWidth;
		}	  
	  }
	  
	protected WebstoreJSPInitializer(String header,
                                   String footer,
                                   String sideNav,
                                   String navWidth,
                                   String rateCard) {
	  this.header = header;
	  this.footer = footer;
	  this.sideNav = sideNav;
	  this.navWidth = navWidth;
	  this.rateCard = rateCard;
    }
  
  /**
   * Fills the request attributes described above and always returns true.
   */
  public boolean InitializeJSP(HttpServletRequest request, HttpServletResponse response, ServletContext sc) {
	logger.info("DiceJSPInitializer.InitializeJSP() called!");
     
    // true creates a session when the request has none; the returned session is not used here.
    request.getSession(true);
    String wwwDomain = sc.getInitParameter("WWW_DOMAIN");
    String employerDomain = sc.getInitParameter("EMPLOYER_DOMAIN");
    String seekerDomain   = sc.getInitParameter("SEEKER_DOMAIN");

	Calendar rightNow = Calendar.getInstance();
	int currYear = rightNow.get(Calendar.YEAR);

    // A missing or empty init parameter falls back to a fixed default host.
    if( (seekerDomain == null) || seekerDomain.equals("") )
      seekerDomain = "seeker.jobboard.example";

    if( (employerDomain == null) || employerDomain.equals("") )
      employerDomain = "employer.jobboard.example";

    if( (wwwDomain == null) || wwwDomain.equals("") )
      wwwDomain = "www.jobboard.example";
      
    TemplateElements template = new TemplateElements();
    template.setHeader(header);
    template.setFooter(footer);
    template.setSubFooter(subFooter);
    template.setNavigation(sideNav);
    template.setNavWidth(navWidth);
    template.setRatecard(rateCard);
    
    request.setAttribute("com.telrorix.webstore.wwwDomain"     , wwwDomain);
    request.setAttribute("com.telrorix.webstore.EmployerDomain", employerDomain);
    request.setAttribute("com.telrorix.webstore.SeekerDomain", seekerDomain);
    // Copied as is from the servlet context, so it is null when no job_price attribute was set.
    request.setAttribute("com.telrorix.webstore.JobPrice", sc.getAttribute("job_price"));
    // Concatenating with "" stores the year as a String rather than an Integer.
    request.setAttribute("com.telrorix.webstore.currentYear", "" + currYear);
    request.setAttribute (TEMPLATE_FILLER, template);
    
    return true;
  }
}
