/*
 * Holds one form's label and form and consultation note identifiers, with its pages for a patient
 * summary; it counts as empty only when every page is empty.
 */
package com.ralvovio.emdt.reports;

import java.util.ArrayList;
import java.util.List;

public class PatientSummaryFormView {
	
	/**
	 * setPages replaces this list, and a null list makes isEmpty throw.
	 */
	private List<PatientSummaryPageView> pages;
	
	private String label;
	private Integer consultationNoteId;
	private Integer formId;
	private String consultationNoteGuid;
	
	
	public PatientSummaryFormView(){
		// 20 is only the starting capacity; the list grows past it and begins with no pages.
		pages= new ArrayList<PatientSummaryPageView>(20);
	}
	public Integer getConsultationNoteId() {
		return consultationNoteId;
	}

	public void setConsultationNoteId(Integer consultationNoteId) {
		this.consultationNoteId = consultationNoteId;
	}
	public List<PatientSummaryPageView> getPages() {
		return pages;
	}

	public void setPages(List<PatientSummaryPageView> pages) {
		this.pages = pages;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * The scan stops at the first non-empty page, and a form with no pages counts as empty.
	 */
	public boolean isEmpty() {
		for (PatientSummaryPageView page : pages) {
			if (!page.isEmpty()) {
				return false;
			} 
		}
		return true;
	}
	public Integer getFormId() {
		return formId;
	}
	public void setFormId(Integer formId) {
		this.formId = formId;
	}
	
	public String getConsultationNoteGuid() {
		return consultationNoteGuid;
	}
	public void setConsultationNoteGuid(String consultationNoteGuid) {
		this.consultationNoteGuid = consultationNoteGuid;
	}

}
