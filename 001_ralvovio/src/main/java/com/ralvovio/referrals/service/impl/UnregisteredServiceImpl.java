/*
 * Lists referral patients that match the search filters by calling the inherited listPatients
 * twice, once with its flag false and once with it true, then joining the two lists.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.UnregisteredService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("unregisteredService")
public class UnregisteredServiceImpl extends PatientSearchServiceImpl implements UnregisteredService{

	/**
	 * Entries from the call with the flag false come first, followed by those from the call with
	 * the flag true.
	 */
	@Override
	public List<RefarralPatientsResultsDto> loadUnregisteredPatients(String[] fromUsers, String[] toUsers,
			Integer[] referralStatus, String name, String nhsNumber, final Date dob, final String primarySite,
			Integer[] usersId, Integer referringHospital, boolean isFromNmdm) {

		List<RefarralPatientsResultsDto> unregisteredReferrals = listPatients(fromUsers, toUsers, referralStatus, name,
				nhsNumber, primarySite, dob, primarySite, usersId, false, referringHospital, isFromNmdm);

		List<RefarralPatientsResultsDto> registeredReferrals = listPatients(fromUsers, toUsers, referralStatus, name,
				nhsNumber, primarySite, dob, primarySite, usersId, true, referringHospital, isFromNmdm);

		// addAll changes the first returned list in place. When that list is null, the second list
		// is returned as it is, and it may itself be null.
		if(unregisteredReferrals != null) {
			unregisteredReferrals.addAll(registeredReferrals);
		}else {
			unregisteredReferrals = registeredReferrals;
		}
		return unregisteredReferrals;
	}
}
