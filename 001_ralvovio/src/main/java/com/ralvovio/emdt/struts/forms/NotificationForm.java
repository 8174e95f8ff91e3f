/*
 * Carries a notification being edited, a field match and a notification method waiting to be
 * added, the selected row ids, the form fields and patient summaries shown with it, and an error
 * message for the top of the form. It only stores and returns these values and performs no checks
 * of its own.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.FieldMatch;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.entities.messaging.NotificationMethod;
import com.ralvovio.entities.reports.PatientSummary;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Notification form is the data carry object from the page onto the
 * actions.
 * 
 */
public class NotificationForm implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 969881059098619611L;

	private final static Logger log = LoggerFactory.getLogger(NotificationForm.class);

	private Notification notification;
	/**
	 * Single items entered alongside the notification; nothing here attaches them to it.
	 */
	private FieldMatch newMatch;
	private NotificationMethod newMethod;
	private String validationCheck; // Error message to go on top of the form.
	/**
	 * Public fields, so they can be read or replaced without the accessors; getFormFields and
	 * setFormFields work on FormFields.
	 */
	public String[] selected;
	public List<AFObject> FormFields;
	public List<PatientSummary> patientSummaries;
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public Notification getNotification() {
		return notification;
	}

	public List<AFObject> getFormFields() {
		return FormFields;
	}

	public void setFormFields(List<AFObject> formFields) {
		FormFields = formFields;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public FieldMatch getNewMatch() {
		return newMatch;
	}

	public void setNewMatch(FieldMatch newMatch) {
		this.newMatch = newMatch;
	}

	public NotificationMethod getNewMethod() {
		return newMethod;
	}

	public void setNewMethod(NotificationMethod newMethod) {
		this.newMethod = newMethod;
	}

	public String getValidationCheck() {
		return validationCheck;
	}

	public void setValidationCheck(String validationCheck) {
		this.validationCheck = validationCheck;
	}

	public String[] getSelected() {
		return selected;
	}

	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	public List<PatientSummary> getPatientSummaries() {
		return patientSummaries;
	}

	public void setPatientSummaries(List<PatientSummary> patientSummaries) {
		this.patientSummaries = patientSummaries;
	}

}
