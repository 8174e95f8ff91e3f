/*
 * Carries a care spell, a consultation note and display data about that note's form, such as its
 * label, definition, lock data and an expression result, as plain get and set properties with no
 * logic or validation.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;

public class PatientHistoryBean {


	private CareSpell carespell;
	private ConsultationNote note;
	/**
	 * Kept separately from formDefinition, so nothing here ties it to that definition's own label.
	 */
	private String formLabel;
	private LockData lockData;
	private FormDefinition formDefinition;
	/**
	 * Held as a ready-made string; nothing here evaluates it.
	 */
	private String formExpressionResult;

	public LockData getLockData() {
		return lockData;
	}
	public void setLockData(LockData lockData) {
		this.lockData = lockData;
	}
	public String getFormLabel() {
		return formLabel;
	}
	public void setFormLabel(String formLabel) {
		this.formLabel = formLabel;
	}
	public CareSpell getCarespell() {
		return carespell;
	}
	public void setCarespell(CareSpell carespell) {
		this.carespell = carespell;
	}
	public ConsultationNote getNote() {
		return note;
	}
	public void setNote(ConsultationNote note) {
		this.note = note;
	}
	public FormDefinition getFormDefinition() {
		return formDefinition;
	}
	public void setFormDefinition(FormDefinition formDefinition) {
		this.formDefinition = formDefinition;
	}
	public String getFormExpressionResult() {
		return formExpressionResult;
	}
	public void setFormExpressionResult(String formExpressionResult) {
		this.formExpressionResult = formExpressionResult;
	}

}
