/*
 * Declares patient search: listing matching referral patients, building one patient's
 * search-result record, checking whether a user is a management clinician, and running a limited
 * search that returns a map. ManagementHomeService and UnregisteredService both extend it.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Interface PatientSearchService.
 */
public interface PatientSearchService {

	/**
	 * Several criteria are arrays, so one search can match several referring users, receiving users,
	 * statuses or user ids at once; referringHospital is an Integer.
	 */
	public List<RefarralPatientsResultsDto> listPatients(
			final String[] fromUsers, final String[] toUsers,
			final Integer[] status, final String name,
			final String nhsNumber, final String hospNumber, final Date dob,
			final String primarySite, Integer[] usersId,
			final boolean isRegistered, final Integer referringHospital,
			final boolean isFromNmdm);

	/**
	 * 
	 * @param patient
	 * @param carespell
	 * @param formDomain
	 * @return
	 * @throws ParseException
	 */
	public Map<String, Object> getPatientRecordInSearchResult(
			final Patient patient, final CareSpell carespell,
			final FormDomain formDomain) throws ParseException;

	/**
	 * 
	 * @param loggedInUser
	 * @return
	 */
	public boolean isUserManagementClinician(final User loggedInUser);

	/**
	 * Takes referringHospital after usersId and has no isRegistered, unlike listPatients, so the
	 * argument positions differ between the two methods.
	 */
	public Map<Object, Object> listExistingPatientsWithLimit(
			final String[] fromUsers, final String[] toUsers,
			final Integer[] status, final String name,
			final String nhsNumber, final String hospitalNumber, final Date dob,
			final String primarySite, Integer[] usersId, Integer referringHospital,
			final boolean isFromNmdm);

}
