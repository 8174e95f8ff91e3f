package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.emdt.struts.forms.MeetingPatientForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("meetingPatientForm")
@Controller
public class MeetingPatientsController {

	private static final Logger log = LoggerFactory.getLogger(MeetingPatientsController.class);

	@Autowired
	private MeetingService meetingService;
 
	@Autowired
	private UserService userService;

	@Autowired
	private PatientService patientService;
	
	@Autowired
	private AccessControlService accessControlService;
	
	/**
	 * This can be thrown when a user stays on the create page too long and their form goes cold, they then post the
	 * form and the form has not been found in the session.
	 *  
	 * @return a redirect to the requested URL
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String requestUrlWithQueryParameters = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("meetingPatientForm", new MeetingPatientForm());
		return "redirect:" + requestUrlWithQueryParameters;
	}
	
	/**
	 * Represents the model attribute for a form-backing object (sometimes called the command) in three different 
	 * scenarios:
	 * 
	 *  a) The name of the attribute is declared with an @ModelAttribute method argument in a controller method and 
	 *     the controller method is expected to create the form-backing object.
	 *  b) The name of the attribute is declared with an @ModelAttribute method argument in a controller method but 
	 *     the form-backing object is not guaranteed be created by the controller method. Therefore the attribute 
	 *     name is also included in the list of session attributes in the class-level @SessionAttributes annotation. 
	 *     The form-backing object may be there or not and it has to live in the session and accumulate state prior 
	 *     to the controller method invocation or perhaps prior to a request-handling method invocation when it 
	 *     maybe re-created.
	 *  c) The model attribute is listed as session attribute through @SessionAttributes.
	 *  
	 * @return the command to be persisted on the session and expected as method argument for controller methods that 
	 *			are responsible for carrying out request processing. 
	 */
	@ModelAttribute("meetingPatientForm")
	public MeetingPatientForm createMeetingPatientForm() {
		return new MeetingPatientForm();
	}
	
	@RequestMapping(value="/meetings/addMeetingPatients.form", method=RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,final HttpServletRequest request, 
			@ModelAttribute("meetingPatientForm") MeetingPatientForm meetingPatientForm) throws Exception {
		log.debug("entering formBackingObject");
		
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", 
				"ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		
		// First access to form - persistent across the series of interactions
		if(!meetingPatientForm.isPrgRedirect()){
			meetingPatientForm = new MeetingPatientForm();
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			
			Meeting meeting = app.getCurrentMeeting();					
			if (meeting == null) {
				return "/meetings/meetingHistory";
			}
		
			if (!accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
				throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
			}
			
			//Getting all information of Meeting from Database
			Meeting meetingDb = meetingService.load(meeting.getId());
			meeting.setAttendees(meetingDb.getAttendees());
			meeting.setItems(meetingDb.getItems());  
			
			/**Call Audit Logging Service **/
			String meetingAction = "Meeting Edited";
			String meetingMsg = "Meeting is edited with title  =" +meeting.getTitle();
			Auditor.logAuditRecords(app.getCurrentUser().getId(),null, meetingAction, meetingMsg, "EMDT", null);
			
			meetingPatientForm.reset(meeting, userService.getAllActiveUsers());
			String action = request.getParameter("action");
			if(StringUtils.isNotEmpty(action) && action.equals("paginationAction")){
				meetingPatientForm = (MeetingPatientForm) session.getAttribute("meetingPatientForm");
			}
			session.setAttribute("meetingPatientForm", meetingPatientForm);
			
			modelMap.put("meetingPatientForm", meetingPatientForm);
			log.debug("exit formBackingObject");
		}else{
			//Post redirect get
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			Meeting meeting = app.getCurrentMeeting();
			if(meeting != null){
				// Reload the meeting items from the database
				Meeting meetingDb = meetingService.load(meeting.getId());
				meeting.setItems(meetingDb.getItems());				
			}
			meetingPatientForm.setPrgRedirect(false);
		}
				
		
		return "/meetings/editMeetingPatients";
	}

	@RequestMapping(value="/meetings/addMeetingPatients.form", method=RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("meetingPatientForm") MeetingPatientForm meetingPatientForm, 
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		log.debug("entering onSubmit");
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		String action = meetingPatientForm.getPatientAction();

		Meeting meeting = app.getCurrentMeeting();
		
		log.info("action is " + action);
		log.info("meeting is " + (meeting != null ? meeting.getId() : null));
		
		if (meeting == null) {
			return "redirect:/meetings/resumeMeeting.form";
		}
		
		/*
		 * Append the meeting items to the selected to prevent them being removed as they will not be shown in the UI
		 */
		List<String> selectedList = new ArrayList<String>(Arrays.asList(meetingPatientForm.getSelected()));		
		for (MeetingItem item : meeting.getItems()) {
			if (!selectedList.contains(item.getPatientDiscussed().getId().toString())) {
				selectedList.add(item.getPatientDiscussed().getId().toString());
			}
		}
		meetingPatientForm.setSelected(selectedList.toArray(new String[]{}));
		
		if (StringUtils.isNotEmpty(action) && action.equals("addPatientsToMeeting")) {
			session.removeAttribute("searchpatient");
			
			String[] selected = (meetingPatientForm.getSelected() != null) ? meetingPatientForm.getSelected() : new String[] {};

			// Change into List so we can check the contents of this against the patients currently on screen
			List<String> selectionList = new ArrayList<String>(selected.length);
			Collections.addAll(selectionList, selected);
			
			
			String[] patientIdsDisplayed = meetingPatientForm.getPatientIdsDisplayed();
			if (patientIdsDisplayed == null) {
				patientIdsDisplayed = new String[] {};
			}
			for (String s : patientIdsDisplayed) {
			
				//Verify the patient has been selected and that it is not already present within the meeting object before adding it
				if (selectionList.contains(s)) {
					MeetingItem currentItemForPatient = meeting.findItemForPatientId(s);
					if (currentItemForPatient == null) {
						MeetingItem mi = new MeetingItem();
						mi.setPatientDiscussed(patientService.getPatientByGuid(s));
						log.info("Add patient " + mi.getPatientDiscussed().getId() + " to meeting");
						meeting.getItems().add(mi);
						
						//Call Audit Logging Service 
						String auditAction = "Patient added to meeting";
						String meetingMsg = "Patient name: " + mi.getPatientDiscussed().getFullName() +", Meeting name: "
								+ meeting.getTitle();
						Auditor.logAuditRecords(app.getCurrentUser().getId(), mi.getPatientDiscussed().getId(), auditAction, meetingMsg, "EMDT", null);
					}
				}
			}

			
			log.info("Save meeting " + meeting.getId());
			meetingService.merge(meeting);
			redirectAttributes.addFlashAttribute("successMsg", "Patients added to meeting.");
		}
		else if (StringUtils.isNotEmpty(action) && action.equals("removePatientFromMeeting")) {
			MeetingItem currentItemForPatient = meeting.findItemForPatientId(meetingPatientForm.getPatientToDelete());
			if (currentItemForPatient != null) {
				log.info("Remove patient " + currentItemForPatient.getPatientDiscussed().getId() + " from meeting");
				meeting.getItems().remove(currentItemForPatient);
				meetingService.merge(meeting);
				String auditAction = "Patient Deleted From Meeting";
				String patientDelMsg = "Patient Details Name:  "+currentItemForPatient.getPatientDiscussed().getFullName()
										+", Meeting Details, Name: "+meeting.getTitle();
				Auditor.logAuditRecords(app.getCurrentUser().getId(), currentItemForPatient.getPatientDiscussed().getId(), auditAction, patientDelMsg, "EMDT", null);
				redirectAttributes.addFlashAttribute("successMsg", "Patients removed from meeting.");	
			}			
		} else if(!isEmptySearch(meetingPatientForm)){
			List<PatientsResultsDto> patientList = searchPatient(meetingPatientForm, request, meeting,redirectAttributes);		
			request.getSession().setAttribute("searchpatient",patientList);			
		}
		
        app.setMeetings(null);
		//Post redirect get
		meetingPatientForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("meetingPatientForm", meetingPatientForm);
		log.debug("exit onSubmit");
		
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * Check the search criteria to see if it is actually empty. 
	 * 
	 * @param meetingPatientForm - meeting patient form encapsulations
	 * @return true if the search is empty.
	 */
	private boolean isEmptySearch(MeetingPatientForm meetingPatientForm) {
		String nhsNumber = meetingPatientForm.getNhsNumber().trim();
		String hospitalNumber = meetingPatientForm.getHospitalNumber().trim();
		String name = meetingPatientForm.getName().trim();
		Date dob = meetingPatientForm.getValidatedDate();
		String patientStatus = meetingPatientForm.getPatientStatus().trim();
		String primaryClinician = meetingPatientForm.getPrimaryClinician().trim();
		String primarySite = meetingPatientForm.getPrimarySite().trim();
		String scope = meetingPatientForm.getScope().trim();

		if (StringUtils.isEmpty(name) &&
				StringUtils.isEmpty(nhsNumber) && 
				StringUtils.isEmpty(hospitalNumber) && 
				dob == null && 
				StringUtils.isEmpty(patientStatus) && 
				StringUtils.isEmpty(primaryClinician) &&
				StringUtils.isEmpty(primarySite) && 
				scope.equals("all")) {
			return true;
		}
		return false;
	}
	
	private List<PatientsResultsDto> searchPatient(MeetingPatientForm meetingPatientForm, HttpServletRequest request,
				Meeting meeting, RedirectAttributes redirectAttributes) {
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		
		String nhsNumber = meetingPatientForm.getNhsNumber().trim();
		String hospitalNumber = meetingPatientForm.getHospitalNumber().trim();
		String name = meetingPatientForm.getName().trim();
		Date dob = meetingPatientForm.getValidatedDate();
		String patientStatus = meetingPatientForm.getPatientStatus().trim();
		String primaryClinician = meetingPatientForm.getPrimaryClinician().trim();
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && StringUtils.isEmpty(hospitalNumber)
				&& dob == null) {
			name = "%";
		}

		String primarySite = meetingPatientForm.getPrimarySite().trim();

		List<PatientsResultsDto> patientList;
		Integer patientListCount = 0;
		
		if ("user".equals(meetingPatientForm.getScope())) {
			patientListCount = patientService.findExistingCount(name, nhsNumber,
					hospitalNumber, dob, primaryClinician, primarySite,
					patientStatus, app.getCurrentUser().getId(), false);
			int[] window = setPatientLimitMessage(request, redirectAttributes, patientListCount);
			patientList = patientService.searchMeetingPatiets(name, nhsNumber,
					hospitalNumber, dob, primaryClinician, primarySite,
					patientStatus, app.getCurrentUser().getId(), window[0],
					window[1], false);
		} else if ("meeting".equals(meetingPatientForm.getScope())) {
			patientList = patientService.findInNextMeeting(name, nhsNumber, hospitalNumber, dob,
					app.getCurrentMeeting().getTumourGroup(), false);
		} else {
			patientListCount = patientService.findExistingCount(name,
					nhsNumber, hospitalNumber, dob, primaryClinician,
					primarySite, patientStatus, null, false);
			int[] window = setPatientLimitMessage(request, redirectAttributes,
					patientListCount);
			patientList = patientService.searchMeetingPatiets(name, nhsNumber, hospitalNumber, dob,
					primaryClinician, primarySite, patientStatus, null,
					window[0], window[1], false);
		}
		return patientList;
	}

	// Flashes the limit message and returns the paging window {firstResult, maxResult} for the
	// requested result part
	private int[] setPatientLimitMessage(HttpServletRequest request,
			RedirectAttributes redirectAttributes, Integer patientCount) {
		int resultPart = Integer.parseInt(request.getParameter("resultPart"));
		Integer patientMaxLimit = patientService.getPatientMaxLimit();
		if (patientCount > patientMaxLimit) {
			String message = ReferralsUtil.getMessage(
					"patientSearch.maxResults", patientCount.toString(),
					patientMaxLimit.toString());
			redirectAttributes.addFlashAttribute(
					"patientsInMeetingMaxMessage", message);
			return new int[] {(resultPart - 1) * patientMaxLimit, patientMaxLimit};
		} else {
			redirectAttributes.addFlashAttribute("patientsInMeetingMaxMessage",
					null);
			return new int[] {0, patientCount};
		}
	}
	
}
