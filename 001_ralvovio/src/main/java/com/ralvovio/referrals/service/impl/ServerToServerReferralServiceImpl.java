/*
 * Passes referral data on to another server through the EMDTService web service client. Each
 * method builds a client for the current user, gets a session token and sends a request that
 * carries the username and session key. The requests create a patient referral, create a form note
 * from a consultation note's values, or fetch a referrals summary and then submit the patient to
 * the hub. A createForm call that fails or answers false is thrown as an IllegalStateException;
 * the boolean result of each other remote call is only printed to standard output, and most of
 * their failures are printed as stack traces rather than thrown.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;
import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReferralsSummaryResponse;
import com.ralvovio.webservices.server.EMDTService;
import com.ralvovio.webservices.util.ClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 
 * Implementation that passes referrals on to another server through the web service client
 *
 */
@Service("serverToServerReferralService")
public class ServerToServerReferralServiceImpl extends ReferralsPatientServiceImpl implements ReferralService{
	
	/**
	 * Fixed identifier sent as the guid of the hub-submission request.
	 */
	private static String guid = "34e7ceb8-aa4b-4aab-8fe8-37746ebef4fc";
	
	/**
	 * Sends the referral patient DTO as a create-patient-referral request. Nothing is sent when
	 * the DTO is null, and the referral details argument is not used.
	 */
	@Override
	public void setReferralMethodDetails(ReferralsPatientDTO referralPatientDto, User currentUser, ReferralDetails referralDetails) {
		
			EMDTService client = ClientUtil.setUpWSClient(currentUser);
			LoginResponse loginResp = null;
			
			try {
				loginResp = ClientUtil.getWSSessionToken(client, currentUser);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(referralPatientDto !=null ) {
			CreatePatientRequest createPatientRequest = new CreatePatientRequest();

			createPatientRequest.setUsername(currentUser.getUsername());
			createPatientRequest.setSessionKey(loginResp.getSessionKey());
			createPatientRequest.setReferralsPatientDTO(referralPatientDto);

			Boolean result = null;
			
			try {
				result = client.createPatientReferral(createPatientRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("response sent to patient "+ result);
			}
		
	}

	/**
	 * Builds a note request from the note's guid and form name and from the definition's label,
	 * and sends it with createForm. A failed call or a false answer, meaning the remote server did
	 * not create the note, is thrown as an IllegalStateException.
	 */
	@Override
	public void setConsultationNoteByReferralMethod(User currentUser, ConsultationNote note, FormDefinition def) {
		EMDTService client = ClientUtil.setUpWSClient(currentUser);
		LoginResponse loginResp = null;
		
		try {
			loginResp = ClientUtil.getWSSessionToken(client, currentUser);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		CreateNoteRequest createNoteRequest = new CreateNoteRequest();
		
		createNoteRequest.setSessionKey(loginResp.getSessionKey());
		createNoteRequest.setGuid(note.getGuid());
		
		createNoteRequest.setUsername(currentUser.getUsername());

		createNoteRequest.setFormLable(def.getLabel());
		createNoteRequest.setFormName(note.getFormName());
					
		Map<String, ValueData> fieldValueMap = new HashMap<String, ValueData>();
		
		// Flattens the note: each FormValue's ValueData is stored under the same field key.
		for (Map.Entry<String, FormValue> entry : note.getValues().entrySet()) {
		        fieldValueMap.put(entry.getKey(), entry.getValue().getValue());
		}
		createNoteRequest.setFieldValueMap(fieldValueMap);

		Boolean result = null;
		
		try {
			result = client.createForm(createNoteRequest);
		} catch (Exception e) {
			throw new IllegalStateException("The remote server failed to create note " + note.getGuid(), e);
		}
		if (!Boolean.TRUE.equals(result)) {
			throw new IllegalStateException("The remote server did not create note " + note.getGuid());
		}
		
		System.out.println("response sent to patient" + result);
		
	}
	
	/**
	 * Runs only when a session key was obtained. It reads the referrals summary first, to choose
	 * the image transfer mode and the notes, then submits. Exceptions from these two remote calls
	 * are not caught here; they pass to the caller.
	 */
	@Override
	public void submitPatientToHubByReferralMethod(User currentUser) throws Exception {
		EMDTService client = ClientUtil.setUpWSClient(currentUser);
		LoginResponse loginResp = null;
		
		try {
			loginResp = ClientUtil.getWSSessionToken(client, currentUser);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(loginResp != null && loginResp.getSessionKey() != null) {
			
		   AcknowledgeResponseRequest submitPatientToHubRequest = new AcknowledgeResponseRequest();
		   submitPatientToHubRequest.setSessionKey(loginResp.getSessionKey());
		   
		   submitPatientToHubRequest.setGuid(this.guid);

		   submitPatientToHubRequest.setUsername(currentUser.getUsername());
			
		   // The same request object is used to fetch the summary and then, once filled in
		   // further, to submit the patient.
		   ReferralsSummaryResponse referralsSummaryResponse = client.getReferralsSummary(submitPatientToHubRequest);
				
		   List<ImageTransferMapping> imageTransferMethods = referralsSummaryResponse.getImageTransferMethods();
		   String imageTransferMode= imageTransferMethods.get(0).getImgTansMethod().getImgTransCode();
		   //first image transfer method offered in the referrals summary
		   submitPatientToHubRequest.setImageTransferMode(imageTransferMode);
				
		   String notes;
		   // When the summary has no notes, fixed placeholder text is sent instead.
		   if(referralsSummaryResponse.getNotes() != null) {
			   notes = referralsSummaryResponse.getNotes();
		   }else {
			   notes = "notes to enter";
		   }
		   submitPatientToHubRequest.setNotes(notes);
		
		   Boolean result = client.submitPatientToHub(submitPatientToHubRequest);
		   System.out.println("response sent to patient "+ result);	
	  }
	}
}
