/*
 * JPA entity for a free-text note kept against a patient in the patient_notes table. The patient
 * and the kind of note are plain integers, so notes are found by comparing the patient id rather
 * than through a relation.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "patient_notes")
public class PatientNotes implements Serializable {

	private static final long serialVersionUID = 3940231722868013170L;

	private Integer id;
	private String notes;
	private Integer noteType;
	private Integer patientId;

	public PatientNotes() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pnotes_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "pnotes_notes", columnDefinition = "TEXT")
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Column(name = "pnotes_noteType")
	public Integer getNoteType() {
		return noteType;
	}

	public void setNoteType(Integer noteType) {
		this.noteType = noteType;
	}

	@Column(name = "pnotes_patientId")
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}
}
