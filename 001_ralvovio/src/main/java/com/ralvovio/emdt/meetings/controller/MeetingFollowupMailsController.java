package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.MeetingInvitation;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.FollowupEmailsForm;
import com.ralvovio.emdt.utils.MeetingEmailHelper;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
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
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("followupEmailsForm")
@Controller
/**
 * Public class MeetingFollowupMailsController
 *
 * Controller to edit follow up mails.
 *
 */
public class MeetingFollowupMailsController {

	@Autowired
	private MeetingService                meetingService;
	private static final Logger           log   = LoggerFactory.getLogger(MeetingFollowupMailsController.class);
	@Autowired
	private AccessControlService accessControlService;
	

	/**
	 * Method handleException
	 *
	 * This method handles redirect when session expires or form is submitted after reloading
	 * 
	 * @param request
	 * @param redirectAttributes
	 * @return
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("followupEmailsForm", new FollowupEmailsForm());
		return "redirect:" + redirectUrl;
	}


	/**
	 * Method createFollowupEmailsForm
	 *
	 * This method creates model followupEmailsForm
	 *
	 * @return
	 */
	@ModelAttribute("followupEmailsForm")
	public FollowupEmailsForm createFollowupEmailsForm() {
		return new FollowupEmailsForm();
	}
	

	/**
	 * Method formBackingObject
	 *
	 * This method prepares followup email form for editing
	 *
	 * @param modelMap
	 * @param request
	 * @param followupEmailForm
	 * @return String
	 * @throws Exception
	 */
	@RequestMapping(value = "/meetings/editMeetingFollowupMails.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("followupEmailsForm") FollowupEmailsForm followupEmailForm)
		throws Exception {		
		
		// Check roles
		WebApp webapp = (WebApp) (request.getSession().getAttribute("webapp"));
		if( !webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT") ){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		
		if (!followupEmailForm.isPrgRedirect()) { // PRG = POST redirect GET
			followupEmailForm = new FollowupEmailsForm();
			// Load the meeting from db
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			Meeting meeting = app.getCurrentMeeting();

			// Fetch the meeting again with attendees
			Meeting meetingDb = meetingService.load(meeting.getId());

			// Check if the current user has access to the meeting
			if(!accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
				throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
			}

			// Now set the attendees to the meeting bean
			meeting.setAttendees(meetingDb.getAttendees());
			
			// Audit record
			String meetingAction = "Meeting Edited";
			String meetingMsg = "Follow up emails forms for Meeting " + meeting.getTitle();
			Auditor.logAuditRecords(app.getCurrentUser().getId(), null, meetingAction, meetingMsg, "EMDT", null);
			
			followupEmailForm.reset(meeting);
			modelMap.put("followupEmailsForm", followupEmailForm);
		} else {
			followupEmailForm.setPrgRedirect(false);
		}
		return "/meetings/editMeetingFollowupMails";
	}

	
	/**
	 * Method onSubmit
	 *
	 * This method saves the follow up emails and sends them when requested
	 *
	 * @param followupEmailForm 
	 * @param request
	 * @param status
	 * @param redirectAttributes
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/meetings/editMeetingFollowupMails.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("followupEmailsForm") final FollowupEmailsForm followupEmailForm, HttpServletRequest request,
		SessionStatus status, final RedirectAttributes redirectAttributes) throws Exception {

		// Check roles
		WebApp webapp = (WebApp) (request.getSession().getAttribute("webapp"));
		if( !webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT") ){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		String redirectUrl = RequestUtils.prepareRedirectUrl(request);		
		String error = followupEmailForm.validate(followupEmailForm);
		
		if (StringUtils.isNotEmpty(error)) {
			request.setAttribute("error", error);
			return "/meetings/editMeetingFollowupMails";
		}
		
		HttpSession session = request.getSession();
		EMDTApplication emdtApp = (EMDTApplication) session.getAttribute("emdt");

		// Check if the current user has access to the meeting
		if(!accessControlService.meetingAccess(emdtApp.getCurrentUser(), followupEmailForm.getMeeting(), null)) {
			throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
		}
		List<String> results = new ArrayList<String>();
		List<Attendee> selectedAttendees = new ArrayList<Attendee>(50);
		
		//Add the selected Attendees to the send follow up email.
		MeetingEmailHelper.includeSelectedAttendeeToList(followupEmailForm, selectedAttendees);		
		if ("Send emails".equals(followupEmailForm.getAction())) {

			// Send the follow up emails if save and send button is clicked.
			MeetingInvitation meetingInvitation = new MeetingInvitation(followupEmailForm.getMeeting(), emdtApp); 			

			//Add selected attendees to the meeting invitation
			if( meetingInvitation != null && meetingInvitation.getAttendees() != null ) {
				meetingInvitation.getAttendees().removeAll(meetingInvitation.getAttendees());
			}
			for (Attendee att : selectedAttendees) {
				if (StringUtils.isNotEmpty(att.getUser().getEmail())) {
					meetingInvitation.getAttendees().add(att);
				}
			}
			meetingInvitation.setIncludelink(followupEmailForm.isIncludelink());
			meetingInvitation.setIncludePatientDetails(followupEmailForm.isIncludePatientDetails());
			results = meetingInvitation.sendFollowupEmail(emdtApp.getFormDomain());
			log.debug("Results returned:" + results);

			for (String result : results) {
				log.debug("msg " + result);
			}
			redirectAttributes.addFlashAttribute("message", String.join(" ", results));
		} else {
			redirectAttributes.addFlashAttribute("message",	"Emails saved. ");
		}	

		status.setComplete();
		followupEmailForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("followupEmailsForm", followupEmailForm);

		return "redirect:" + redirectUrl;
	}
}
