/*
 * Holds a patient's consultation notes in a map keyed by a String.
 */
package com.ralvovio.referrals.dto;

import java.util.HashMap;
import java.util.Map;

public class PatientConsultationNotesDTO {

	/**
	 * Starts as an empty HashMap, so the getter is non-null unless null is passed to the setter;
	 * iteration order is not defined.
	 */
	Map<String, ConsultationNoteDTO> consultationNoteList = new HashMap<String, ConsultationNoteDTO>();

	public Map<String, ConsultationNoteDTO> getConsultationNoteList() {
		return consultationNoteList;
	}

	public void setConsultationNoteList(Map<String, ConsultationNoteDTO> consultationNoteList) {
		this.consultationNoteList = consultationNoteList;
	}
	
}
