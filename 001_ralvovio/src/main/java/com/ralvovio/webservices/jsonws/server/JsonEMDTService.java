/*
 * Declares the JSON service operations: login, patient and meeting worklists, sending and
 * acknowledging responses, referral details, pathways and summaries, patient referral creation,
 * note forms and form field metadata. Each operation takes one request object and returns a
 * response entity, a Boolean or a list. The exception is listFields, which takes a form name and a
 * username. All operations are declared to throw Exception.
 */
package com.ralvovio.webservices.jsonws.server;

import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.FormFieldMetaData;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.MeetingListRequest;
import com.ralvovio.webservices.entity.MeetingListRespone;
import com.ralvovio.webservices.entity.MeetingPatientsRequest;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.PatientWorkListResponse;
import com.ralvovio.webservices.entity.ReferralPathways;
import com.ralvovio.webservices.entity.ReferralsSummaryResponse;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.ReferringResponse;
import com.ralvovio.webservices.entity.SendResponseRequest;
import com.ralvovio.webservices.exceptions.ServiceException;

import java.util.List;

/**
 * The Interface Service.
 */
public interface JsonEMDTService {
		
		/**
		 * Authenticate login.
		 *
		 * @param loginReqObj the login request
		 * @return the login response
		 * @throws ServiceException the service exception
		 * @throws Exception the exception
		 */
		LoginResponse authenticateLogin(LoginRequest loginReqObj) throws ServiceException, Exception;

		/**
		 * Gets the patient worklist.
		 *
		 * @param patientWorkListRequest the patient worklist request
		 * @return the patient worklist
		 * @throws Exception the exception
		 */
		PatientWorkListResponse getPatientWorklist(
				PatientWorkListRequest patientWorkListRequest) throws Exception;
		
		Boolean sendResponse(SendResponseRequest sendResponseRequest) throws Exception;
		
		Boolean acknowledgeResponse(AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception;
		
		ReferringResponse getReferringDetails(ReferringRequest referringRequest)throws Exception;
		
		Boolean createPatientReferral(CreatePatientRequest createPatientRequest) throws Exception;
		
		Boolean createForm(CreateNoteRequest createNoteRequest) throws Exception;
		
		List<FormFieldMetaData> listFields(String formName, String username) throws Exception;

		/**
		 * Takes the same ReferringRequest type as getReferringDetails.
		 */
		ReferralPathways getReferralPathwayForAPatient(ReferringRequest referringRequest) throws Exception;
		
		/**
		 * Takes the same AcknowledgeResponseRequest type as acknowledgeResponse and
		 * getReferralsSummary.
		 */
		Boolean submitPatientToHub(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception;
		
		ReferralsSummaryResponse getReferralsSummary(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception;

		MeetingListRespone getMeetingList(MeetingListRequest meetingListRequest) throws Exception;

		/**
		 * Returns the same PatientWorkListResponse type as getPatientWorklist.
		 */
		PatientWorkListResponse getMeetingPatients(MeetingPatientsRequest meetingPatientsRequest) throws Exception;
		
}
