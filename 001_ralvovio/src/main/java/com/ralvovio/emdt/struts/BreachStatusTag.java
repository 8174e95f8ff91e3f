/*
 * JSP tag that builds a BreachStatus from its start date, test date, warn and breach attributes
 * and stores it under the name given by var. The container calls the setters before doStartTag,
 * and the tag renders no body.
 */
package com.ralvovio.emdt.struts;

import com.ralvovio.emdt.BreachStatus;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

public class BreachStatusTag extends TagSupport {
	private static final long serialVersionUID = -2837213398855885845L;
	private String var;
	private String startDate;
	private String testDate;
	private int warn;
	private int breach;
	
	@Override
	public int doStartTag() throws JspException {
		// Page scope makes the value visible only to the rest of the current page.
		super.pageContext.setAttribute(this.var,  
                new BreachStatus(this.startDate, this.testDate, this.warn, this.breach));
		
		return SKIP_BODY;
	}

	public int getBreach() {
		return breach;
	}

	public void setBreach(int breach) {
		this.breach = breach;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public int getWarn() {
		return warn;
	}

	public void setWarn(int warn) {
		this.warn = warn;
	}
}
