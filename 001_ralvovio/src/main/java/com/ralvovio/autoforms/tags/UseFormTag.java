/*
 * Puts the most recent ConsultationNoteInstance into page scope under this tag's id, where
 * FormWriteTag reads it through its name attribute. The instance comes from the EMDTApplication
 * held in the session attribute "emdt". That attribute must be present, or the lookup fails.
 */
package com.ralvovio.autoforms.tags;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.TagSupport;

public class UseFormTag extends TagSupport {

	
	@Override
	public int doStartTag() throws JspException {
		String type=ConsultationNoteInstance.class.getName();
		HttpSession session = pageContext.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		ConsultationNoteInstance cni = app.getLastCNInstance(type);
		pageContext.setAttribute(getId(), cni, PageContext.PAGE_SCOPE);
		return SKIP_BODY;

	}
	
	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
	
	@Override
	public String getId() {
		return super.getId();
	}

}
