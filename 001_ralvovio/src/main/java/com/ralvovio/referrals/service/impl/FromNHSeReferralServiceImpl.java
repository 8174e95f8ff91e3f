/*
 * Bean fromNHSeReferralService. Its referral-method hooks are empty, so setting details, preparing
 * the consultation note and hub submission have no effect, and only behaviour inherited from
 * ReferralsPatientServiceImpl applies; submission never throws despite its declared Exception.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;

import org.springframework.stereotype.Service;

@Service("fromNHSeReferralService")
public class FromNHSeReferralServiceImpl extends ReferralsPatientServiceImpl implements ReferralService {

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
