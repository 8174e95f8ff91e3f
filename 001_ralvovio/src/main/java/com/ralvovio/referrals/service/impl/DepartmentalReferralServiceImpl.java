/*
 * Departmental referral service registered as departmentalReferralService. It inherits all shared
 * behaviour from ReferralsPatientServiceImpl, and its three referral-method steps (details,
 * consultation note, hub submission) do nothing, so calls to them leave their arguments unchanged.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;

import org.springframework.stereotype.Service;

@Service("departmentalReferralService")
public class DepartmentalReferralServiceImpl extends ReferralsPatientServiceImpl implements ReferralService {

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
