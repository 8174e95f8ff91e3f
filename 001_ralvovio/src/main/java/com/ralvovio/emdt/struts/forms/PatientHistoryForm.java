/*
 * Carries the patient history list, its filter term, an optional form definition for filtering, a
 * show-all flag, the selected row ids and a PRG redirect flag between the page and the action.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.emdt.PatientHistoryBean;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientHistoryForm implements Serializable {

	private static final long serialVersionUID = -8270937112484960285L;
    private String filter;
    /**
     * Public as well as behind accessors, so it can be set directly.
     */
    public String[] selected;
    private boolean prgRedirect = false;
    /**
     * Null until setPatientHistoryItems is called; there is no initial empty list.
     */
    private List<PatientHistoryBean> patientHistoryItems;
    private FormDefinition filterFormDefinition;
	/**
	 * Starts false, so all documents are shown only after it is set.
	 */
	private boolean showAll = false;

    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

	/**
	 * The filter string holds the search term for filtering the patient
	 * history.
	 */
    public String getFilter() {
        return filter;
    }

    /**
     * Stores the value as given, with no trimming or null check.
     */
    public void setFilter(String fliter) {
        this.filter = fliter;
    }

	/**
	 * A stub that always returns an empty list of consultation notes.
	 */
	public List<ConsultationNote> getNotes() {
		// Each call returns a new empty list with capacity 0, so adding to it changes nothing
		// stored in the form.
		return new ArrayList<ConsultationNote>(0);
	}

    public String[] getSelected() {
        return selected;
    }

    public void setSelected(String[] selected) {
        this.selected = selected;
    }

	/**
	 * Items that appear in the patient history list.
	 */
    public List<PatientHistoryBean> getPatientHistoryItems() {
        return patientHistoryItems;
    }

    public void setPatientHistoryItems(List<PatientHistoryBean> patientHistoryItems) {
        this.patientHistoryItems = patientHistoryItems;
    }

	/**
	 * A form definition for use in the filter terms.
	 */
    public FormDefinition getFilterFormDefinition() {
        return filterFormDefinition;
    }

    public void setFilterFormDefinition(FormDefinition filterFormDefinition) {
        this.filterFormDefinition = filterFormDefinition;
    }

	/**
	 * Flag that is true if the user wants to see all documents in the patient history
	 */
	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
}
