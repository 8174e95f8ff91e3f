/*
 * JAXB root element for exporting one patient with their consultation notes and comments; field
 * access means the fields themselves, not the getters, are bound, and the class is Serializable as
 * well.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.spring.CommentsWrapper;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.Patient;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientRecord implements Serializable {
	
	private static final long serialVersionUID = -172774364817790450L;
	/**
	 * Unannotated, so it is bound under the default name taken from the field, patient.
	 */
	Patient patient;
	/**
	 * Each wrapper is written as a repeated consultation-note element; the list starts empty with
	 * an initial capacity of 20, which is only a sizing hint.
	 */
	@XmlElement(name = "consultation-note")
	List<ConsultationNoteExportWrapper> consultationNotes = new ArrayList<ConsultationNoteExportWrapper>(20);
	@XmlElement(name = "comments")
	List<CommentsWrapper> commentsWrapper=new ArrayList<CommentsWrapper>();

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	
	public List<ConsultationNoteExportWrapper> getConsultationNotes() {
		return consultationNotes;
	}

	public void setConsultationNotes(List<ConsultationNoteExportWrapper> consultationNotes) {
		this.consultationNotes = consultationNotes;
	}

	public List<CommentsWrapper> getCommentsWrapper() {
		return commentsWrapper;
	}

	public void setCommentsWrapper(List<CommentsWrapper> commentsWrapper) {
		this.commentsWrapper = commentsWrapper;
	}

}
