/*
 * Exposes JSON web service endpoints under /restservices/emdtService, each handing its input
 * straight to ServiceAction and returning that call's result, which RestController serializes as
 * JSON. Most endpoints are POST and bind their request object from the JSON body, while
 * authenticateLogin takes form parameters and builds a LoginRequest itself, and listFields is a
 * GET with query parameters. No endpoint catches anything, so exceptions from ServiceAction
 * propagate to Spring's error handling.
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
import com.ralvovio.webservices.jsonws.server.impl.JsonEMDTServiceImpl;
import com.ralvovio.webservices.service.ServiceAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The Class JsonServiceController.
 */
@RestController
@RequestMapping("/restservices/emdtService")
public class JsonServiceController {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonEMDTServiceImpl.class);
	
	/**
	 * The only collaborator; all validation and business rules sit behind it, since every endpoint
	 * delegates without checks of its own.
	 */
	@Autowired
	private ServiceAction serviceAction;
	

	/**
	 * Authenticate login.
	 *
	 * @param username
	 *            the username
	 * @param password
	 *            the password
	 * @return the login response
	 * @throws ServiceException the service exception
	 * @throws Exception the exception
	 */
	@RequestMapping(value = "/authenticateLogin.form", method = RequestMethod.POST, produces = "application/json")
	public LoginResponse authenticateLogin(@RequestParam("username") String username,
			@RequestParam("password") String password) throws ServiceException, Exception {
		
		// The logger is created for JsonEMDTServiceImpl, so this message appears under that
		// class's log category.
		LOGGER.debug("Get Token....");
		// The form parameters are copied into a LoginRequest so ServiceAction receives the same
		// request type as for the other calls.
		LoginRequest loginReq = new LoginRequest();
		loginReq.setUsername(username);
		loginReq.setPassword(password);
		return serviceAction.authenticateLogin(loginReq);
	}
	
	
	/**
	 * The request is bound from the JSON body, and the response is returned unchanged.
	 */
	@RequestMapping(value = "/getMeetingList.form", method = RequestMethod.POST, produces = "application/json")
	public MeetingListRespone getMeetingList(@RequestBody MeetingListRequest meetingListRequest)
			throws Exception {
		return serviceAction.getMeetingList(meetingListRequest);
	}

	/**
	 * It shares the PatientWorkListResponse shape with getPatientWorklist.
	 */
	@RequestMapping(value = "/getMeetingPatients.form", method = RequestMethod.POST, produces = "application/json")
	public PatientWorkListResponse getMeetingPatients(@RequestBody MeetingPatientsRequest meetingPatientsRequest)
			throws Exception {
		return serviceAction.getMeetingPatients(meetingPatientsRequest);
	}

	@RequestMapping(value = "/getPatientWorklist.form", method = RequestMethod.POST, produces = "application/json")
	public PatientWorkListResponse getPatientWorklist(@RequestBody PatientWorkListRequest patientWorkListRequest)
			throws Exception {
		return serviceAction.getPatientWorklist(patientWorkListRequest);
	}
	
	/**
	 * The Boolean result is serialized as a bare JSON true or false.
	 */
	@RequestMapping(value = "/sendResponse.form", method = RequestMethod.POST, produces = "application/json")
	public Boolean sendResponse(@RequestBody SendResponseRequest sendResponseRequest)
			throws Exception {
		return serviceAction.sendResponse(sendResponseRequest);	
		}
	 
	@RequestMapping(value = "/acknowledgeResponse.form", method = RequestMethod.POST, produces = "application/json")
	public Boolean acknowledgeResponse(@RequestBody AcknowledgeResponseRequest acknowledgeResponseRequest)
			throws Exception {
		return serviceAction.acknowledgeResponse(acknowledgeResponseRequest);	
		}
	
	/**
	 * It takes the same ReferringRequest body as getReferralPathwayForAPatient.
	 */
	@RequestMapping(value = "/getReferringDetails.form", method = RequestMethod.POST, produces = "application/json")
	public ReferringResponse getReferringDetails(@RequestBody ReferringRequest referringRequest)
			throws Exception {
		return serviceAction.getReferringDetails(referringRequest);	
		}
	
	@RequestMapping(value = "/createPatientReferral.form", method = RequestMethod.POST, produces = "application/json")
	public Boolean createPatientReferral(@RequestBody CreatePatientRequest createPatientRequest)
			throws Exception {
		return serviceAction.createPatientReferral(createPatientRequest);	
		}
	
	@RequestMapping(value = "/createForm.form", method = RequestMethod.POST, produces = "application/json")
	public Boolean createForm(@RequestBody CreateNoteRequest createNoteRequest)
			throws Exception {
		return serviceAction.createForm(createNoteRequest);	
		}

	@RequestMapping(value = "/listFields.form", method = RequestMethod.GET, produces = "application/json")
	public List<FormFieldMetaData> listFields(@RequestParam("formName") String formName, @RequestParam("username") String username)
			throws Exception {
		return serviceAction.listFields(formName, username);	
		}
	
	@RequestMapping(value = "/getReferralPathwayForAPatient.form", method = RequestMethod.POST, produces = "application/json")
	public ReferralPathways getReferralPathwayForAPatient(@RequestBody ReferringRequest referringRequest)
			throws Exception {
		return serviceAction.getReferralPathwayForAPatient(referringRequest);	
		}
	
	/**
	 * The body is bound as an AcknowledgeResponseRequest, the same type acknowledgeResponse and
	 * getReferralsSummary use.
	 */
	@RequestMapping(value = "/submitPatientToHub.form", method = RequestMethod.POST, produces = "application/json")
	public Boolean submitPatientToHub(@RequestBody AcknowledgeResponseRequest submitPatientToHubRequest)
			throws Exception {
		return serviceAction.submitPatientToHub(submitPatientToHubRequest);	
		}
	
	/**
	 * It reuses the AcknowledgeResponseRequest body type, under the parameter name
	 * submitPatientToHubRequest.
	 */
	@RequestMapping(value = "/getReferralsSummary.form", method = RequestMethod.POST, produces = "application/json")
	public ReferralsSummaryResponse getReferralsSummary(@RequestBody AcknowledgeResponseRequest submitPatientToHubRequest)
			throws Exception {
		return serviceAction.getReferralsSummary(submitPatientToHubRequest);	
		}
}
