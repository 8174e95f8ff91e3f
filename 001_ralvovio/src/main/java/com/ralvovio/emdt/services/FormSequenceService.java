/*
 * Contract for managing form sequences: listing, loading, deleting and saving them, with load,
 * delete and save failures reported as FormSequenceProcessException. It also offers lookups by
 * name and a duplicate-name check that returns a boolean instead of throwing.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.FormSequence;
import com.ralvovio.webapp.exception.FormSequenceProcessException;

import java.util.List;

public interface FormSequenceService {
	
	
	public List<FormSequence> getAllFormSequences();
	public String deleteFormSequence(Integer idToDelete) throws FormSequenceProcessException;
	public FormSequence getFormSequence(Integer formSequenceIdToEdit) throws FormSequenceProcessException;
	public void saveOrUpdate(FormSequence formSequence) throws FormSequenceProcessException;
	public boolean isDuplicateFormSequence(FormSequence formSequence);
	public List<String> listOfFormSequenceNames();
	public List<FormSequence> findByFormSequenceNames(String sequenceName);

}
