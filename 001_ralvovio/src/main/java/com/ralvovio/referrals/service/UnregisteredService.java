/*
 * Extends patient search with a lookup of unregistered patients.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;

import java.util.Date;
import java.util.List;

/**
 * Its own method takes surname before forename, the reverse of listPatients; both are Strings, so
 * swapped arguments still compile.
 */
public interface UnregisteredService extends PatientSearchService {

	/**
	 * @param nhsNos
	 * @param hospitalNos
	 * @param status
	 * @param surname
	 * @param forename
	 * @param dateOfBirth
	 * @param postcode
	 * @param clinicianIds
	 * @param limit
	 * @param isCoordinator
	 * @return
	 */
	List<RefarralPatientsResultsDto> loadUnregisteredPatients(
			final String[] nhsNos, final String[] hospitalNos,
			final Integer[] status, final String surname,
			final String forename, final Date dateOfBirth,
			final String postcode, final Integer[] clinicianIds,
			final Integer limit, final boolean isCoordinator);
}
