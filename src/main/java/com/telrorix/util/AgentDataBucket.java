/*
 * Serializable holder for one search's state: the query text and its display form, additional
 * query text and its display form, form data, a sort setting, and four paging integers. It also
 * carries a detailed-results flag and a second query string with its own boolean flag. It is plain
 * state with getters and setters and no validation. toString renders the main fields as labelled
 * text lines.
 */
package com.telrorix.util;

import java.io.Serializable;

public class AgentDataBucket implements Serializable {
	private String queryString;
	/**
	 * The int fields default to 0 until set, and toString prints them even then.
	 */
	private int sortSpec;
	private int previousDoc;
	private int startDoc;
	private int nextDoc;
	private int numPerPage;
	private String displayQuery;
	private String additionalQueryText;
	private String displayAdditionalQueryText;
	private String formData;
	
	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public int getSortSpec() {
		return sortSpec;
	}

	public void setSortSpec(int sortSpec) {
		this.sortSpec = sortSpec;
	}

	public int getPreviousDoc() {
		return previousDoc;
	}

	public void setPreviousDoc(int previousDoc) {
		this.previousDoc = previousDoc;
	}

	public int getStartDoc() {
		return startDoc;
	}

	public void setStartDoc(int startDoc) {
		this.startDoc = startDoc;
	}

	public int getNextDoc() {
		return nextDoc;
	}

	public void setNextDoc(int nextDoc) {
		this.nextDoc = nextDoc;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public String getDisplayQuery() {
		return displayQuery;
	}

	public void setDisplayQuery(String displayQuery) {
		this.displayQuery = displayQuery;
	}

	public String getAdditionalQueryText() {
		return additionalQueryText;
	}

	public void setAdditionalQueryText(String additionalQueryText) {
		this.additionalQueryText = additionalQueryText;
	}
	
	public String getDisplayAdditionalQueryText() {
		return displayAdditionalQueryText;
	}

	public void setDisplayAdditionalQueryText(String displayAdditionalQueryText) {
		this.displayAdditionalQueryText = displayAdditionalQueryText;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public boolean isDetailedResults() {
		return detailedResults;
	}

	public void setDetailedResults(boolean detailedResults) {
		this.detailedResults = detailedResults;
	}

	/**
	 * Null string fields are left out, while the five ints are always written, one label per line.
	 * Example: with queryString "java" and nothing else set, the output is queryString: java, then
	 * sortSpec: 0 through numPerPage: 0, then a final newline. If queryString is null, the text
	 * begins with a newline.
	 */
	public String toString() {
		StringBuffer tmp = new StringBuffer();
		
		if (this.queryString != null) {
			tmp.append("queryString: ").append(this.queryString);
		}
		if (this.displayQuery != null) {
			tmp.append("\ndisplayQuery: ").append(this.displayQuery);
		}
		if (this.additionalQueryText != null) {
			tmp.append("\nadditionalQueryText: ").append(this.additionalQueryText);
		}
		if (this.displayAdditionalQueryText != null) {
			tmp.append("\ndisplayAdditionalQueryText: ").append(this.displayAdditionalQueryText);
		}
		if (this.formData != null) {
			tmp.append("\nformData: ").append(this.formData);
		}
		tmp.append("\nsortSpec: ").append(this.sortSpec);
		tmp.append("\npreviousDoc: ").append(this.previousDoc);
		tmp.append("\nstartDoc: ").append(this.startDoc);
		tmp.append("\nnextDoc: ").append(this.nextDoc);
		tmp.append("\nnumPerPage: ").append(this.numPerPage);
		tmp.append("\n");
		return tmp.toString();
	}

	/**
	 * These three fields are declared after toString and are not part of its output; both flags
	 * start false.
	 */
	private boolean detailedResults = false;
	private String endecaQueryString;
	private boolean endecaAgent = false;
	
	public String getEndecaQueryString()
	{
		return endecaQueryString;
	}

	public void setEndecaQueryString(String endecaQueryString)
	{
		this.endecaQueryString = endecaQueryString;
	}

	public boolean isEndecaAgent() {
		return endecaAgent;
	}

	public void setEndecaAgent(boolean endecaAgent) {
		this.endecaAgent = endecaAgent;
	}
}
