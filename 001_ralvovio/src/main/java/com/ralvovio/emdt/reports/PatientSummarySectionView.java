/*
 * One form section in a patient summary view: its label and the field views built under it.
 */
package com.ralvovio.emdt.reports;

import java.util.ArrayList;
import java.util.List;

public class PatientSummarySectionView {

	private String label;

	private List<PatientSummaryFieldView> fields = new ArrayList<PatientSummaryFieldView>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the live list, which the report builder adds fields to.
	 */
	public List<PatientSummaryFieldView> getFields() {
		return fields;
	}
}
