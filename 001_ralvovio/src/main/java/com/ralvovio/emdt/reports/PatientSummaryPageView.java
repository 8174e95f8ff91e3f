/*
 * One form page in a patient summary view: its label and the section views built under it. A page
 * counts as empty when none of its sections holds a field.
 */
package com.ralvovio.emdt.reports;

import java.util.ArrayList;
import java.util.List;

public class PatientSummaryPageView {

	private String label;

	private List<PatientSummarySectionView> sections = new ArrayList<PatientSummarySectionView>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the live list, which the report builder adds sections to.
	 */
	public List<PatientSummarySectionView> getSections() {
		return sections;
	}

	public boolean isEmpty() {
		for (PatientSummarySectionView section : sections) {
			if (!section.getFields().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
