/*
 * Pairs a care spell with a form definition and the viewing user, so it can list that care spell's
 * notes of the form. Each note is labelled with the form's label and marked locked when AccessLog
 * shows another user holding it.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;

import java.util.List;

public class CareSpellHelper {

	private CareSpell carespell;
	private FormDefinition noteFilter;
	private ConsultationNoteService consultationNoteService;
	private User user;
	
	public CareSpellHelper(CareSpell cs, FormDefinition noteFilter, User user, ConsultationNoteService consultationNoteService) {
		this.carespell = cs;
		this.consultationNoteService = consultationNoteService;
		this.noteFilter = noteFilter;
		this.user = user;
	}

	public List<ConsultationNote> getNotes() {
		// Notes are fetched by the form's unique string, so only notes of that form in this care
		// spell are returned.
		List<ConsultationNote> notes = consultationNoteService.list(carespell, noteFilter.getUniqueString());
		for(int i = 0; i < notes.size(); i++) {
			ConsultationNote note = notes.get(i);
			if(noteFilter != null) {
				note.setLabel(noteFilter.getLabel());
			}
			// getLockData returns null when the note is free or held by this user, and it
			// refreshes this user's own lock, so listing keeps that user's locks alive.
			LockData ld = AccessLog.getLockData(user, note);
			if(ld != null) {
				note.setLocked(true);
				note.setLockedBy(ld.user.getUsername());
				note.setLockedSince(ld.since);
			}
		}
		return notes;
	}

	public CareSpell getCarespell() {
		return carespell;
	}
	
	public FormDefinition getNoteFilter() {
		return noteFilter;
	}
}
