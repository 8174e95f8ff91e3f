/*
 * Wraps a summary form for editing and loads it from the HTTP session on reset. getSelected builds
 * the selected names from the form's fields instead of reading the stored array, so summaryForm
 * must be set before it is called.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;

public class SummaryFormForm   implements Serializable{

	private static final long serialVersionUID = 8497933205882351280L;

	private SummaryForm summaryForm;
	public String[] selected;
	
	public void reset(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Takes the object stored under "summaryForm". getSession() creates a session if none
		// exists, and in that case the attribute is null.
		summaryForm = (SummaryForm) session.getAttribute("summaryForm");
	}

	public SummaryForm getSummaryForm() {
		return summaryForm;
	}

	public void setSummaryForm(SummaryForm summaryForm) {
		this.summaryForm = summaryForm;
	}

	/**
	 * @return the field names of the summary form's fields
	 */
	public String[] getSelected() {
		
		// The array is sized to the field count and filled in iteration order, so fields named A
		// and B give {"A","B"}.
		String[] selected = new String[summaryForm.getFormFields().size() ];
		int i = 0;
		for (SummaryField sf:summaryForm.getFormFields() ) {
			selected[i++] = sf.getFieldName();
		}

		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(String[] selected) {
		this.selected = selected;
	}
}
