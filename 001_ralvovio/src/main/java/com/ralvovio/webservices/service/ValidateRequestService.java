/*
 * Declares one check for each inbound request type used by ServiceAction: worklist, send,
 * acknowledge and referring requests, patient and note creation, login tokens and meetings. Each
 * check takes one request object, returns a RequestValidationResponse for the caller to inspect,
 * and declares Exception.
 */
package com.ralvovio.webservices.service;

import com.ralvovio.entities.User;
import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.MeetingListRequest;
import com.ralvovio.webservices.entity.MeetingPatientsRequest;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.RequestValidationResponse;
import com.ralvovio.webservices.entity.SendResponseRequest;

/**
 * This interface contains all the validate methods which will be used to validate the request send from the client
 *
 */
public interface ValidateRequestService {

	/**
	 * This method will validate all the values present in the PatientWorkListRequest object
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validatePatientWorkListRequest(PatientWorkListRequest request) throws Exception;

	/**
	 * This method will validate all the values present in the SendResponseRequest
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validateSendResponseRequest(SendResponseRequest request) throws Exception;

	/**
	 * This method will validate all the values present in the AcknowledgeResponseRequest object
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validateAcknowledgeResponseRequest(AcknowledgeResponseRequest request) throws Exception;

	/**
	 * This method will validate all the values present in the ReferringRequest object
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validateReferringRequest(ReferringRequest request) throws Exception;

	/**
	 * This method will validate the login details which is available in the loginrequest and returns the 
	 * response
	 * @param loginRequest
	 * @return
	 * @throws Exception 
	 */
	RequestValidationResponse validateTokenRequest(LoginRequest loginRequest) throws Exception;

	/**
	 * This method will validate all the values present in the CreatePatientRequest
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validateCreatePatientRequest(CreatePatientRequest request) throws Exception;

	/**
	 * This method will validate all the values present in the CreateNoteRequest
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	RequestValidationResponse validateCreateNoteRequest(CreateNoteRequest request) throws Exception;

	/**
	 * Unlike the other methods, this returns a User rather than a RequestValidationResponse. It
	 * takes the user identifier carried by a request together with the already logged-in User.
	 */
	User ValidateUser(String userIdentifier,User loggedInUser) throws Exception;

	/**
	 * Checks the MeetingListRequest that ServiceAction.getMeetingList consumes.
	 */
	RequestValidationResponse validatMeetingListRequest(
			MeetingListRequest request) throws Exception;

	/**
	 * Checks the MeetingPatientsRequest that ServiceAction.getMeetingPatients consumes; that
	 * operation's result has the same type as the patient worklist response.
	 */
	RequestValidationResponse validateMeetingPatientsRequest(
			MeetingPatientsRequest request) throws Exception;
}
