/*
 * PatientNotes data access contract with one lookup of all notes for a patient id.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.PatientNotes;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface PatientNotesDAO  extends DataAccessObject<PatientNotes> {

	public List<PatientNotes> getPatientNotesByPatientId(Integer patientId);
	
}
