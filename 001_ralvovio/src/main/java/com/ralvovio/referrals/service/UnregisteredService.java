/*
 * Extends patient search with a lookup of unregistered patients.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;

import java.util.Date;
import java.util.List;

/**
 * Its own method has no hospital number after nhsNumber, unlike listPatients; both are Strings, so
 * misplaced arguments still compile.
 */
public interface UnregisteredService extends PatientSearchService {

	/**
	 * @param fromUsers
	 * @param toUsers
	 * @param referralStatus
	 * @param name
	 * @param nhsNumber
	 * @param dob
	 * @param primarySite
	 * @param usersId
	 * @param referringHospital
	 * @param isFromNmdm
	 * @return
	 */
	List<RefarralPatientsResultsDto> loadUnregisteredPatients(
			final String[] fromUsers, final String[] toUsers,
			final Integer[] referralStatus, final String name,
			final String nhsNumber, final Date dob,
			final String primarySite, final Integer[] usersId,
			final Integer referringHospital, final boolean isFromNmdm);
}
