/*
 * Converts a NamedList into the map returned by its toMap method and stores that map under var, in
 * the scope named by scope. It writes no output.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.entities.NamedList;
import com.ralvovio.jsp.JSPUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

/**
 * Create a key/value map out of a NamedList.
 */
public class NamedListToMapTag extends TagSupport {

	private static final long serialVersionUID = -3197408379393407971L;

	private String var;
	private NamedList list;
	/**
	 * The scope defaults to page. JSPUtils.scopeStringToInt turns the name into the int scope that
	 * setAttribute expects.
	 */
	private String scope = "page";
	
	@Override
	public int doStartTag() throws JspException {		
		// list must be set; a null list throws NullPointerException here.
		pageContext.setAttribute(this.var, this.list.toMap(), JSPUtils.scopeStringToInt(this.scope));		
		return SKIP_BODY;
	}

	public NamedList getList() {
		return this.list;
	}

	public void setList(NamedList list) {
		this.list = list;
	}

	public String getVar() {
		return this.var;
	}

	public void setVar(String mapVar) {
		this.var = mapVar;
	}

	public String getScope() {
		return this.scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
	
}
