/*
 * Describes one consultation note of a patient for the patient search screens: the form it was
 * written on (id, name and description) and the note's guid. A plain holder with no logic.
 */
package com.ralvovio.referrals.dto;

public class ConsultationNoteDTO {

	private Integer formId;
	private String formName;
	private String description;
	private String noteGuid;

	public Integer getFormId() {
		return formId;
	}
	public void setFormId(Integer formId) {
		this.formId = formId;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getNoteGuid() {
		return noteGuid;
	}
	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}

}
