/*
 * Implements the JSON web service contract JsonEMDTService as a pure pass-through: each operation
 * hands its request, unchanged, to the ServiceAction bean and returns that result as is, like the
 * SOAP endpoint EMDTServiceImpl does. Exceptions thrown by the action propagate to the caller.
 * JsonServiceController names its logger after this class.
 */
package com.ralvovio.webservices.jsonws.server.impl;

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
import com.ralvovio.webservices.jsonws.server.JsonEMDTService;
import com.ralvovio.webservices.service.ServiceAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name jsonEMDTService, so anything that looks the bean up by name
 * depends on this exact string. The class keeps no state of its own besides the injected action,
 * so a single instance serves every request.
 */
@Service("jsonEMDTService")
public class JsonEMDTServiceImpl implements JsonEMDTService {

	/**
	 * Only authenticateLogin writes to this logger, and only at debug level, so the other
	 * operations leave no trace here.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonEMDTServiceImpl.class);

	/**
	 * Field injection: if the class is built with new outside Spring, this field stays null and
	 * every operation throws NullPointerException.
	 */
	@Autowired
	private ServiceAction serviceAction;

	@Override
	public LoginResponse authenticateLogin(LoginRequest loginReqObj) throws ServiceException, Exception {
		// Written before the action runs, so the line appears for failed logins as well as
		// successful ones.
		LOGGER.debug("Get Token....");
		return serviceAction.authenticateLogin(loginReqObj);
	}

	@Override
	public PatientWorkListResponse getPatientWorklist(PatientWorkListRequest patientWorkListRequest) throws Exception {
		return serviceAction.getPatientWorklist(patientWorkListRequest);
	}

	@Override
	public Boolean sendResponse(SendResponseRequest sendResponseRequest) throws Exception {
		return serviceAction.sendResponse(sendResponseRequest);
	}

	@Override
	public Boolean acknowledgeResponse(AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception {
		return serviceAction.acknowledgeResponse(acknowledgeResponseRequest);
	}

	/**
	 * getReferringDetails and getReferralPathwayForAPatient take the same ReferringRequest type,
	 * so a change to that type affects both operations.
	 */
	@Override
	public ReferringResponse getReferringDetails(ReferringRequest referringRequest) throws Exception {
		return serviceAction.getReferringDetails(referringRequest);
	}

	@Override
	public Boolean createPatientReferral(CreatePatientRequest createPatientRequest) throws Exception {
		return serviceAction.createPatientReferral(createPatientRequest);
	}

	@Override
	public Boolean createForm(CreateNoteRequest createNoteRequest) throws Exception {
		return serviceAction.createForm(createNoteRequest);
	}

	/**
	 * Unlike the other operations, this one takes two plain strings instead of a request object.
	 * Both are passed on as given, with no check for null or empty values.
	 */
	@Override
	public List<FormFieldMetaData> listFields(String formName, String username) throws Exception {
		return serviceAction.listFields(formName, username);
	}

	@Override
	public ReferralPathways getReferralPathwayForAPatient(ReferringRequest referringRequest) throws Exception {
		return serviceAction.getReferralPathwayForAPatient(referringRequest);
	}

	@Override
	public Boolean submitPatientToHub(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception {
		return serviceAction.submitPatientToHub(submitPatientToHubRequest);
	}

	/**
	 * acknowledgeResponse, submitPatientToHub and getReferralsSummary all read the same
	 * AcknowledgeResponseRequest type, so a change to it touches all three.
	 */
	@Override
	public ReferralsSummaryResponse getReferralsSummary(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception {
		return serviceAction.getReferralsSummary(submitPatientToHubRequest);
	}

	@Override
	public MeetingListRespone getMeetingList(MeetingListRequest meetingListRequest) throws Exception {
		return serviceAction.getMeetingList(meetingListRequest);
	}

	/**
	 * Answers with PatientWorkListResponse, the type getPatientWorklist returns, so a meeting's
	 * patients and the worklist share one response shape.
	 */
	@Override
	public PatientWorkListResponse getMeetingPatients(MeetingPatientsRequest meetingPatientsRequest) throws Exception {
		return serviceAction.getMeetingPatients(meetingPatientsRequest);
	}
}
