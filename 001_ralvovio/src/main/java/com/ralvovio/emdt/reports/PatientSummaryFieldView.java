/*
 * One form field in a patient summary view: its name, label and input type, and the values to
 * show, already turned into display text (list labels, file names, audit data). Values are null
 * when the note holds none for the field.
 */
package com.ralvovio.emdt.reports;

import com.ralvovio.entities.autoforms.ValueData;

public class PatientSummaryFieldView {

	private String name;
	private String label;
	/**
	 * The field's input type code, as held by its FormField.
	 */
	private Integer type;
	private ValueData[] values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public ValueData[] getValues() {
		return values;
	}

	public void setValues(ValueData[] values) {
		this.values = values;
	}
}
