/*
 * Holds one search hit as a document key and a job title, with a fallback title and a derived
 * storage path.
 */
package com.telrorix.util.docsvc;

/**
 * Mapped object which generically represents a job search result.
 *
 */
public class JobResult {
  String dockey;
  String jobTitle;
  public JobResult(String dockey,String jobTitle){
    super();
    this.dockey = dockey;
    this.jobTitle = jobTitle;
  }
  
  public String getDockey() {
    return(this.dockey);
  }
  
  public void setDockey(String dockey) {
    this.dockey = dockey;
  }
  
  /**
   * A null or blank title is reported as "Unknown".
   */
  public String getJobTitle() {
    if(this.jobTitle == null || this.jobTitle.trim().length() == 0)
      return("Unknown");
    return(this.jobTitle);
  }
  
  public void setJobTitle(String jobTitle) {
    this.jobTitle = jobTitle;
  }

  /**
   * Builds xml/<first char>/<second char>/<dockey>, so "ab12" gives xml/a/b/ab12; the key must
   * have at least two characters.
   */
  public String getFullDocKey() {
      StringBuilder fullDockey = new StringBuilder("xml/");
      fullDockey.append(dockey.charAt(0));
      fullDockey.append('/');
      fullDockey.append(dockey.charAt(1));
      fullDockey.append('/');
      fullDockey.append(dockey);

      return(fullDockey.toString());
  }
}
