/*
 * Marks the session patient's referral as complete and redirects back with a URL-encoded success
 * message. It first checks the caller's roles and then the user's access to that patient. After
 * saving, it either reloads the patient and returns to the Response consultation note, or clears
 * the patient and returns to the responses list.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.service.ResponsesService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CompleteReferralController {

	private static final Logger log = LoggerFactory.getLogger(CompleteReferralController.class);

	@Autowired
	private ResponsesService responsesService;

	@Autowired
	private PatientService patientService;

	@Autowired
	private AccessControlService accessControlService;

	/**
	 * Marks the current patient's referral as complete and redirects to the next screen
	 * @param modelMap model map
	 * @param request current request
	 * @throws Exception 
	 */
	@RequestMapping(value = { "/referrals/completeReferral.form", "/nationalMDT/completeReferral.form" }, method = { RequestMethod.GET, RequestMethod.POST } )
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

		log.debug("inside formBackingObject of CompleteReferralController...");
		
		// The role check runs before any request data is read, so unauthorised callers never reach
		// the save.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted(
				"ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT", "ROLE_REFERRAL")){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}
		
		HttpSession session = request.getSession();

		String isCompleted = request.getParameter("isCompleted");
		log.debug("value is  : " + isCompleted);
		String successMsg = ""; 
		
		// Only the checkbox value "on", in any letter case, completes the referral. Any other
		// value, or none, just redirects with an empty message.
		if("on".equalsIgnoreCase(isCompleted)){
			//complete the referral
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			Patient patient = app.getPatient();
			// A second, per-patient check: holding a role is not enough without access to this
			// particular patient.
			if (!accessControlService.patientAccess(app.getCurrentUser(), patient))
			{
				throw new AccessDeniedException("Privilege violation: user does not have access to patient");
			}
			Integer patientId = patient.getId();
			CareSpell carespell = app.getCurrentCareSpell();
			// The id is read before the save so the same care spell can be picked out of the
			// reloaded patient afterwards.
			Integer carespellId = carespell.getId(); // keep in current care spell if from Find Existing patient
			responsesService.saveReferralAsComplete(patientId, carespell, app.getCurrentUser());
			// Encoded because it is appended to a redirect query string; with UTF-8 URL encoding a
			// space becomes '+' and '&' becomes %26.
			successMsg = URLEncoder.encode(ReferralsUtil.getMessage("patient.referral.completed.successful",  patient.getFullName()), StandardCharsets.UTF_8.toString());
			String parentScreen = (String) session.getAttribute("parentScreen");
			
			if ("FindExisting".equalsIgnoreCase(parentScreen)){
				// Reloaded from the service so the session holds the patient state written by the
				// save, not the copy read before it.
				patient = patientService.getPatientById(patientId);
				app.setPatient(patient);
				app.setCurrentCareSpell(patient.getCarespellById(carespellId)); // keep in current care spell if from Find Existing patient
	
				log.debug("exit 1: CompleteReferralController...");
				return "redirect:consultationNote.form?formName=Response&successMsg="+successMsg;
			}
			else{
				// On other paths the patient is cleared and the application object is stored in
				// the session again.
				app.setPatient(null);
				session.setAttribute("emdt", app);
			}
		}
		else{
			log.debug("not completed");
		}
		log.debug("exit 2: CompleteReferralController...message is " + successMsg);
		// Relative redirect; successMsg is the empty string when the referral was not completed.
		return "redirect:responsesFromReferral.form?successMsg="+successMsg;
	}

}
