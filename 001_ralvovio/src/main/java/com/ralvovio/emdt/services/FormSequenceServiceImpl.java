/*
 * Spring service that manages form sequences on top of FormSequenceDAO. The full list is sorted
 * before it is returned. Load, delete and save log any exception from the DAO and rethrow it as
 * FormSequenceProcessException, so callers deal with one checked exception type. A save inserts
 * when the sequence's id is null and merges otherwise.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.FormSequence;
import com.ralvovio.webapp.dao.FormSequenceDAO;
import com.ralvovio.webapp.exception.FormSequenceProcessException;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formSequenceService")
public class FormSequenceServiceImpl implements FormSequenceService {

	private static final Logger log = LoggerFactory
			.getLogger(FormSequenceServiceImpl.class);

	@Autowired
	private FormSequenceDAO formSequenceDao;

	@Override
	public List<FormSequence> getAllFormSequences() {

		log.debug("Entered getAllFormSequences and calling dao to get the list");

		List<FormSequence> formSequences = formSequenceDao.list();

		// Sorts the DAO's list in place by FormSequence's natural ordering, so the returned list
		// is the same instance the DAO gave back.
		Collections.sort(formSequences);

		return formSequences;
	}

	/**
	 * To delete the form sequence
	 * 
	 * @param idToDelete
	 * @return String
	 * @throws FormSequenceProcessException
	 */
	@Override
	public String deleteFormSequence(Integer idToDelete) throws FormSequenceProcessException {

		String formSequenceName = null;
		try {
			FormSequence formSequence = formSequenceDao.load(idToDelete);
			// The name is read before the delete so it can still be returned afterwards. If load
			// gives back null, this line throws, and the catch turns that into the process
			// exception like any other failure.
			formSequenceName = formSequence.getName();
			formSequenceDao.delete(formSequence);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new FormSequenceProcessException("Form sequence could not be deleted: Form Sequence Id:" + idToDelete);
		}

		return formSequenceName;
	}
	
	/**
	 * To get the form sequence 
	 * @param formSequenceIdToEdit
	 * @return Form sequence
	 * @throws FormSequenceProcessException 
	 */
	@Override
	public FormSequence getFormSequence(Integer formSequenceIdToEdit) throws FormSequenceProcessException {
		
		FormSequence formSequence = null;
		
		try{
			formSequence = formSequenceDao.load(formSequenceIdToEdit);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new FormSequenceProcessException("Form sequence could not be found: Form Sequence Id:" + formSequenceIdToEdit);
		}
		
		return formSequence;
	}
	
	/**
	 * saveOrUpdate the form sequence 
	 * @param formSequence
	 * @return void
	 * @throws FormSequenceProcessException 
	 */
	@Override
	public void saveOrUpdate(FormSequence formSequence) throws FormSequenceProcessException {
		try{
			//a form sequence without an id is new
			if(formSequence.getId() == null)
			{
				formSequenceDao.save(formSequence);
			}
			else
			{
				formSequenceDao.merge(formSequence);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			// The message carries the name rather than the id, because a new sequence reaching
			// this point has a null id.
			throw new FormSequenceProcessException("Form sequence could not be saved [Name:" + formSequence.getName() + "]");
		}
	}

	@Override
	public boolean isDuplicateFormSequence(FormSequence formSequence) {
		
		Integer formSequenceId = formSequence.getId();
		String formSequenceName = formSequence.getName();
		
		
		// Names come from the DAO for this id. The loop below does an exact, case-sensitive equals
		// against each one and returns at the first match.
		List<String> formSequenceNames = formSequenceDao.getAllFormSequences(formSequenceId);
		
		// A null name never counts as a duplicate, even if the DAO returns a null entry.
		if (formSequenceName != null) {
			for (String existingFormSequenceName : formSequenceNames) {
				if (formSequenceName.equals(existingFormSequenceName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	

	@Override
	public List<String> listOfFormSequenceNames(){
		
		return formSequenceDao.listOfFormSequenceNames();
		
	}	
	
	@Override
	public List<FormSequence> findByFormSequenceNames(String sequenceName){
		
		return formSequenceDao.findByFormSequenceNames(sequenceName);

		
	}
	
}
