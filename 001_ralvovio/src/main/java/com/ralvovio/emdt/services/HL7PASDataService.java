/*
 * Contract for looking up PAS data by a search term, with connection failures raised as
 * PASAccessException, for listing patients from the clinics feed, and for reporting whether PAS
 * access is on.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.PASAccessException;
import com.ralvovio.entities.PASData;

import java.util.List;

public interface HL7PASDataService {

	/**
	 * Looks up PAS data for the given term.
	 * 
	 * @param searchTerm
	 * @return
	 * @throws PASAccessException 
	 */
	public List<PASData> findPASData (String searchTerm) throws PASAccessException;
	
	public List<PASData> findPatientsInClinicsFeed();

	public boolean isEnabled();
}
