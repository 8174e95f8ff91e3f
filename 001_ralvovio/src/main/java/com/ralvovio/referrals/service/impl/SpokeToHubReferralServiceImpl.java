/*
 * Spoke-to-hub variant of ReferralService. Its three referral-method hooks do nothing, so callers
 * get only the behaviour inherited from ReferralsPatientServiceImpl.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;

import org.springframework.stereotype.Service;

/**
 * Implementation for dealing between spoke to hub referrals
 *
 */
@Service("spokeToHubReferralService")
public class SpokeToHubReferralServiceImpl extends ReferralsPatientServiceImpl implements ReferralService{

	/**
	 * Returns at once; nothing is sent, and the referral details are not changed.
	 */
	@Override
	public void setReferralMethodDetails(ReferralsPatientDTO referralPatientDto, User currentUser,
			ReferralDetails referralDetails) {

	}

	/**
	 * Returns at once; the note and the form definition are not used.
	 */
	@Override
	public void setConsultationNoteByReferralMethod(User currentUser, ConsultationNote note, FormDefinition def) {

	}

	/**
	 * Returns at once and never throws, despite its throws clause.
	 */
	@Override
	public void submitPatientToHubByReferralMethod(User currentUser) throws Exception {

	}

}
