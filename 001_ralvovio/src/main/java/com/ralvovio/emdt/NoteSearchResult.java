/*
 * Plain value holder for one note search hit, tying a form field and its stored value to the form,
 * section and page it sits in and to the patient and note it came from; it has no logic or
 * validation.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.FormValue;

public class NoteSearchResult {

	private FormField field;
	private FormDefinition form;
	private FormSection section;
	private FormPage page;
	private FormValue fieldValue;
	/**
	 * The numeric ids are primitives, so an unset id reads as 0 rather than null.
	 */
	private int patientId;
	private int noteId;
	/**
	 * Set separately from noteId; nothing here keeps the two consistent.
	 */
	private String noteGuid;
	
	public FormField getField() {
		return field;
	}
	public void setField(FormField field) {
		this.field = field;
	}
	public FormValue getFieldValue() {
		return fieldValue;
	}
	public void setFieldValue(FormValue fieldValue) {
		this.fieldValue = fieldValue;
	}
	public FormDefinition getForm() {
		return form;
	}
	public void setForm(FormDefinition form) {
		this.form = form;
	}
	public int getNoteId() {
		return noteId;
	}
	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}
	public FormPage getPage() {
		return page;
	}
	public void setPage(FormPage page) {
		this.page = page;
	}
	public int getPatientId() {
		return patientId;
	}
	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}
	public FormSection getSection() {
		return section;
	}
	public void setSection(FormSection section) {
		this.section = section;
	}
	public String getNoteGuid() {
		return noteGuid;
	}
	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}
	
}
