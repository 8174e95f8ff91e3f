/*
 * Carries a patient summary, the name of a new form, the selected row ids, a view value and a PRG
 * redirect flag between the page and the actions; it only stores and returns them.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.reports.PatientSummary;

import java.io.Serializable;

/**
 * The Patient Summary form is the data carry object from the page onto the
 * actions.
 * 
 */
public class PatientSummaryForm implements Serializable {

	private static final long serialVersionUID = 4445423637008687037L;

	private PatientSummary patientSummary;
	private String newFormName;
	/**
	 * Public as well as behind accessors, and null until set.
	 */
	public String[] selected;
    private boolean prgRedirect = false;
    /**
     * Null on a new form; any string is accepted.
     */
    private String view;


    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }


    public PatientSummary getPatientSummary() {
		return patientSummary;
	}

	public void setPatientSummary(PatientSummary patientSummary) {
		this.patientSummary = patientSummary;
	}

	public String getNewFormName() {
		return newFormName;
	}

	public void setNewFormName(String newFormName) {
		this.newFormName = newFormName;
	}

	public String[] getSelected() {
		return selected;
	}

	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
}
