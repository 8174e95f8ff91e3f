/*
 * Declares the national meeting operations: it lists the referral pathways and fetches one by id,
 * finds the patients a pathway has not yet submitted, and fills and saves patient details.
 */
package com.ralvovio.emdt.nationalMeeting.services;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;

import java.util.List;

public interface NationalMdtMeetingService {

	/**
	 * May throw ReferralsDefinitionException, which callers must handle.
	 */
	public List<ReferralsDefinition> getNationalMdtReferralPathways()
			throws ReferralsDefinitionException;

	/**
	 * Returns the patients themselves rather than a number, despite the name.
	 */
	public List<Patient> getNumberOfPatientsNotSubmitted(Integer referralDefnId);

	public ReferralsDefinition getNationalMdtPathwayDetailsBasedonId(int id);

	public void setNMDMPatientData(ReferralsPatientDTO patientDTO, Patient patient, CareSpell careSpell, User user, int referralDefnId);
	
	/**
	 * Takes the care spell separately from the DTO and returns a ReferralsPatientDTO.
	 */
	public ReferralsPatientDTO saveNMDMPatientDetails(ReferralsPatientDTO patientDTO, User user,CareSpell careSpell);
}
