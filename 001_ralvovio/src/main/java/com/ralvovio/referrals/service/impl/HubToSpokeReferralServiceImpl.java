/*
 * Hub-to-spoke referral service bean. All three referral-method overrides have empty bodies, so
 * this route adds no details, leaves the note and form untouched, and submits nothing to the hub;
 * everything else comes from ReferralsPatientServiceImpl.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;

import org.springframework.stereotype.Service;

@Service("hubToSpokeReferralService")
public class HubToSpokeReferralServiceImpl extends ReferralsPatientServiceImpl implements ReferralService {

	@Override
	public void setReferralMethodDetails(ReferralsPatientDTO referralPatientDto, User currentUser,
			ReferralDetails referralDetails) {
		
	}

	@Override
	public void setConsultationNoteByReferralMethod(User currentUser, ConsultationNote note, FormDefinition def) {
		
	}

	@Override
	public void submitPatientToHubByReferralMethod(User currentUser) throws Exception {
		
	}
}
