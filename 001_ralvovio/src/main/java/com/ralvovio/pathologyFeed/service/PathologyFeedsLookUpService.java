/*
 * Contract for pulling pathology results for a patient from the feed and writing them into that
 * patient's pathology forms. Callers either run the whole refresh through updatePathologyForms or
 * fetch results themselves and pass them to saveorUpdatePathologyForm, choosing through
 * alwaysImport whether results without a matching form may create new ones.
 */
package com.ralvovio.pathologyFeed.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.feeds.SpirePathology;

import java.util.List;

/**
 * Implementations decide how results are matched to existing forms; the argument order of patient,
 * care spell and meeting is shared by all three methods.
 */
public interface PathologyFeedsLookUpService {

	/**
	 * Updates the existing pathology forms of a patient from the pathology feed
	 * @param patient
	 * @param user
	 * @param currentCareSpell
	 * @param currentMeeting
	 * @param domain
	 * @throws Exception 
	 */
	public void updatePathologyForms(Patient patient,User user, CareSpell currentCareSpell,
			Meeting currentMeeting, FormDomain domain) throws Exception;

	/**
	 * Get Spire Pathology results from the interface for a given patient
	 * @param patient
	 * @param currentCareSpell
	 * @param currentMeeting
	 * @return the pathology results, empty if there is no current care spell
	 */
	List<SpirePathology> getSpirePathologyResultsFromInterface(Patient patient,
			CareSpell currentCareSpell, Meeting currentMeeting);

	/**
	 * @param patient
	 * @param user
	 * @param results
	 * @param currentCareSpell
	 * @param currentMeeting
	 * @param alwaysImport
	 * @param domain
	 * @throws Exception 
	 */
	void saveorUpdatePathologyForm(Patient patient, User user,
			List<SpirePathology> results, CareSpell currentCareSpell,
			Meeting currentMeeting, boolean alwaysImport, FormDomain domain)
			throws Exception;

}
