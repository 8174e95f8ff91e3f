/*
 * The result of running a patient summary: its label and the username of its creator, plus the
 * form views. runReport fills the forms list with one view per summary form; runMeetingReport
 * fills the forms map instead, keyed by form label in insertion order, each entry holding a header
 * view followed by one view per matching note.
 */
package com.ralvovio.emdt.reports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PatientSummaryView {

	private String label;
	private String createdBy;

	/**
	 * Both collections start empty and are filled through their getters.
	 */
	private List<PatientSummaryFormView> forms = new ArrayList<PatientSummaryFormView>();
	private Map<String, List<PatientSummaryFormView>> formsMap = new LinkedHashMap<String, List<PatientSummaryFormView>>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public List<PatientSummaryFormView> getForms() {
		return forms;
	}

	public Map<String, List<PatientSummaryFormView>> getFormsMap() {
		return formsMap;
	}
}
