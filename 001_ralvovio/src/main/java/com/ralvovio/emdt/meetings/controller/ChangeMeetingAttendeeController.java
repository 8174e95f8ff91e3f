/*
 * Serves the page for changing the attendees of the meeting currently held in the session's EMDT
 * application object, with the form kept in the session as meetingAttendeesForm. A GET fills the
 * form from the meeting as loaded by the meeting service. A POST either merges the edited meeting
 * (Save) or removes the attendees whose ids were ticked (Delete). Both paths reload the meeting
 * afterwards and put it on the form and in the session as editMeeting; other outcomes return to
 * the page through a redirect that flashes the form with its prgRedirect flag set.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.MeetingAttendeesForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("meetingAttendeesForm")
@Controller()
public class ChangeMeetingAttendeeController {

	private static final Logger log = LoggerFactory.getLogger(ChangeMeetingAttendeeController.class);

	/**
	 * Values of the form's action field; any other value only redirects back to the page.
	 */
	private static final String DELETE = "Delete";
	private static final String SAVE = "Save";

	@Autowired
	private MeetingService meetingService;
	
    @Autowired
    private AccessControlService accessControlService; 
    
	public ChangeMeetingAttendeeController() {
		
	}
	
	  /**
	   * Http Session Exception handler 
	   */
	  @ExceptionHandler(HttpSessionRequiredException.class)
	  public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes){

		  // When the session form is missing, the request is repeated with an empty form flashed
		  // in its place.
		  String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		  redirectAttributes.addFlashAttribute("meetingAttendeesForm", new MeetingAttendeesForm()); 
		  
		  return "redirect:" + redirectUrl;
	  }
	
	@ModelAttribute("meetingAttendeesForm")		
	public MeetingAttendeesForm createFormObject() {
		return new MeetingAttendeesForm();
	}

	@RequestMapping(value = "/meetings/changeMeetingAttendee.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,				
			@ModelAttribute("meetingAttendeesForm") MeetingAttendeesForm maf) throws Exception {
		
		// ROLE_MANAGEMENT is accepted here in addition to the three meeting roles.
		boolean allowMeetingAttendees = ((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN","ROLE_MANAGEMENT");
		if (!allowMeetingAttendees) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");	

		//View Meeting Attendee
		if (!maf.isPrgRedirect()) {
			log.debug("View Meeting Attendee"); 
			maf = new MeetingAttendeesForm();
			
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			Meeting meeting = getMeetingObj(request);	
			
			if (meeting == null) {
				modelMap.put("meetingAttendeesForm", new MeetingAttendeesForm());
				return "redirect:../meetings/viewMeetingAttendee.form";				
			}
			
			Meeting m = meetingService.load(meeting.getId());
		    if (!accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
		    	throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
		    }

			// Fills the form from the meeting as loaded by the service rather than from the
			// session's copy.
			maf.reset(m);
			
			modelMap.put("meetingAttendeesForm", maf);	
		} else {
	  		maf.setPrgRedirect(false);
		}
		
		return "/meetings/changeAttendees";
	}
	


	@RequestMapping(value = "/meetings/changeMeetingAttendee.form", method = RequestMethod.POST)
	/**
	 * Handles the request and saves the List into the meeting Object
	 */
	protected String onSubmit(@ModelAttribute("meetingAttendeesForm")
			final MeetingAttendeesForm maf,
			HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		// Validation errors go back to the page through a redirect, with the error and the
		// submitted form flashed.
		String error = maf.validate(maf);		
		if (StringUtils.isNotEmpty(error)) {
			redirectAttributes.addFlashAttribute("error", error);
			maf.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute("meetingAttendeesForm", maf);
			return "redirect:" + redirectUrl;
		}
		
		//Save Meeting Attendee
		if (SAVE.equals(maf.getAction())) {
			// The submitted meeting is merged as edited; setMeetingObj then reloads it so the
			// session and the form hold the stored version.
			meetingService.merge(maf.getMeeting());
			setMeetingObj(request, maf);
			
			return "redirect:../meetings/viewMeetingAttendee.form";
		}
		//Delete Meeting Attendee
		if (DELETE.equals(maf.getAction())) {
			// The meeting is reloaded first, so deletion works on the stored attendee set rather
			// than on what the form submitted.
			setAttendeesOnLoad(maf, request);
			deleteAttendees(maf, errors);
			setMeetingObj(request, maf);
			// With nothing selected the page is rendered directly instead of redirecting, so the
			// error in the BindingResult reaches the view.
			if (errors.hasErrors()) return "/meetings/changeAttendees";
		}
		maf.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("meetingAttendeesForm", maf);
		return "redirect:" + redirectUrl;
		
	}
	
	private Meeting getMeetingObj(HttpServletRequest request) {
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		Meeting meeting = app.getCurrentMeeting();
		return meeting;
	}
	
	private void setAttendeesOnLoad(MeetingAttendeesForm maf, HttpServletRequest request){
		Meeting meeting = getMeetingObj(request);
		maf.setMeeting(meetingService.load(meeting.getId()));
	}
	
	/**
	 * Reloads the meeting by the form's meeting id and stores it both as the session's editMeeting
	 * and on the form.
	 */
	private void setMeetingObj(HttpServletRequest request, MeetingAttendeesForm maf){
		Meeting m = meetingService.load(maf.getMeeting().getId());
		request.getSession().setAttribute("editMeeting", m);
		maf.setMeeting(m);
	}
	/**
	 * The ticked values are attendee ids as strings, and each must parse as an integer. Attendees
	 * whose id is not in that list are kept, so attendees 3, 5 and 8 with 5 ticked leave 3 and 8,
	 * and the meeting is merged with the new set. An empty selection records a global error and
	 * changes nothing.
	 */
	private void deleteAttendees(MeetingAttendeesForm maf, BindingResult errors) {
		
		if (maf.getSelected() == null  || maf.getSelected().length == 0) {
			errors.reject("errors", "Please select atleast one attendee.");
			return;
		}	
		
		ArrayList<Integer> delList = new ArrayList<Integer>();
	    for(int i = 0; i < maf.getSelected().length; i++) {
	    	Integer del = Integer.parseInt( maf.getSelected()[i]);
	    	delList.add(del);	    	
	    }
		
		Meeting meeting = maf.getMeeting();
		
		List<Attendee> attendees = new ArrayList<Attendee>(meeting.getAttendees());
		List<Attendee> attendeesNew = new ArrayList<Attendee>();	
		
		for (Attendee attendee: attendees) {
			if (!delList.contains(attendee.getId())) {
				attendeesNew.add(attendee);
			}
		}
		
		meeting.setAttendees(new HashSet<Attendee>(attendeesNew));
		meetingService.merge(meeting);
	}

}
