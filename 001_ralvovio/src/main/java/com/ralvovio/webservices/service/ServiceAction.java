/*
 * Declares the web service's operations, each taking a request entity and returning a response
 * entity, a Boolean success flag or a list. They cover login, patient worklists, sending and
 * acknowledging responses, referring details and pathways, patient referral and form creation,
 * form field lookup, hub submission, referral summaries, patient validation and meetings. Only
 * authenticateLogin names ServiceException besides Exception. Every request type here has a
 * matching check in ValidateRequestService, with LoginRequest checked by validateTokenRequest.
 * AcknowledgeResponseRequest is shared by acknowledgement, hub submission and referral summaries,
 * and ReferringRequest by referring details and pathways.
 */
package com.ralvovio.webservices.service;

import com.ralvovio.entities.Patient;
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
 * This is the service interface of the WebService
 *
 */
public interface ServiceAction {

	/**
	 * This method will authenticate the details which is passed as xml request and
	 * returns the responds in xml form.
	 * 
	 * @param loginRequest
	 * @return
	 * @throws ServiceException 
	 */
	LoginResponse authenticateLogin(LoginRequest loginRequest)  throws ServiceException,Exception;

	/**
	 * This method will returns the list of Patients assigned to Consultants in PatientWorkList format
	 * 
	 * @param request
	 * @return PatientWorkListResponse
	 * @throws Exception
	 */
	PatientWorkListResponse getPatientWorklist(PatientWorkListRequest request) throws Exception;

	/**
	 * This method will send response to the GP
	 * 
	 * @param request
	 * @return boolean  if success true else false
	 * @throws Exception
	 */
	Boolean sendResponse(SendResponseRequest request) throws Exception;

	/**
	 * This method will acknowledge the Response of doctor to the GP
	 * and make possible changes in AppointmentRequest and Referral
	 * 
	 * @param request
	 * @return boolean  if success true else false
	 * @throws Exception
	 */
	Boolean acknowledgeResponse(AcknowledgeResponseRequest request) throws Exception;

	/**
	 * This method will create the referring details accordingly based on the requested id
	 * 
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	ReferringResponse getReferringDetails(ReferringRequest request) throws Exception;

	/**
	 * This method will create a Patient referral for the request send
	 * 
	 * @param request
	 * @return boolean if success true else false
	 * @throws Exception
	 */
	Boolean createPatientReferral(CreatePatientRequest request) throws Exception;

	/**
	 * This method will create a new form as per the request send
	 * 
	 * @param request
	 * @return boolean if success true else false
	 * @throws Exception
	 */
	Boolean createForm(CreateNoteRequest request) throws Exception;

	/**
	 * This method will Lists the FormFieldMetaData for a given form
	 * 
	 * @param formName
	 * @return
	 * @throws Exception
	 */
	List<FormFieldMetaData> listFields(String formName,String username) throws Exception;

	/**
	 * This method will returns the all the ReferralPathways that belongs 
	 * to a given patient
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	ReferralPathways getReferralPathwayForAPatient(ReferringRequest request) throws Exception;

	/**
	 * This method will Submit a patient record to Spine
	 * <p>
	 * This submits patient based on his patient Identifier
	 * 
	 * @param request Read the patient identifier from the this parameter.
	 * @return
	 * @throws Exception 
	 */
	Boolean submitPatientToHub(AcknowledgeResponseRequest request) throws Exception;

	/**
	 * This method will returns the available referrals summary for a given patient
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	ReferralsSummaryResponse getReferralsSummary(AcknowledgeResponseRequest request)  throws Exception;
	
	/**
	 * Returns a primitive boolean, unlike the Boolean results of the create and send operations,
	 * so the result is never null; it takes a Patient entity directly rather than a request
	 * object.
	 */
	boolean validatePatientData(Patient patient) throws Exception;
	
	/**
	 * Has the same Patient argument and boolean result as validatePatientData, kept as a separate
	 * method for the create path.
	 */
	boolean validatePatientDataForCreate(Patient patient) throws Exception;

	/**
	 * Takes the MeetingListRequest that ValidateRequestService.validatMeetingListRequest checks,
	 * and returns the meetings as a MeetingListRespone.
	 */
	MeetingListRespone getMeetingList(MeetingListRequest request) throws Exception;

	/**
	 * Returns a PatientWorkListResponse, the same type as getPatientWorklist, so the patients of a
	 * meeting come back in worklist form and callers can handle both results with the same code.
	 */
	PatientWorkListResponse getMeetingPatients(MeetingPatientsRequest request) throws Exception;
}
