/*
 * Shows and updates the attendee summary for the current meeting. GET checks roles and per-meeting
 * access, then fills the session-held invitation form from a freshly loaded copy of the meeting:
 * its lock state, an empty selection, all active users, a blank new attendee and the tumour
 * group's lists. POST validates the form, adds at most one new attendee unless a match by email or
 * username is found, saves the meeting, clears the cached meetings and ends the session form. Each
 * outcome is sent back as a redirect with flash attributes. The form's prgRedirect flag makes the
 * GET after a redirect reuse the flashed form.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MdtListService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.MeetingInvitationForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("meetingInviteForm")
@Controller
public class MeetingAttendeeSummaryController {

	@Autowired
	private MeetingService meetingService;

	@Autowired
	private MdtListService mdtListService;

	@Autowired
	private UserService userService;

	@Autowired
	private AccessControlService accessControlService;

	private static final Logger log = LoggerFactory.getLogger(MeetingAttendeeSummaryController.class);

	/**
	 * Recovers from a lost session form by flashing an empty one and redirecting to the same URL,
	 * so the retried request can bind.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("meetingInviteForm", new MeetingInvitationForm());
        return "redirect:" + redirectUrl;
	}

    @ModelAttribute("meetingInviteForm")
    public MeetingInvitationForm createMeetingInviteForm() {
        return new MeetingInvitationForm();
    }

	@RequestMapping(value="/meetings/viewMeetingAttendee.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
	        @ModelAttribute("meetingInviteForm") MeetingInvitationForm mif) throws Exception {
		log.debug("View Meeting Attendee");

		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT")) {
          throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

		// A new form is built only on a direct visit; after a POST redirect, the flashed form is
		// kept and its flag cleared.
		if(!mif.isPrgRedirect()) {
		    mif = new MeetingInvitationForm();
		    HttpSession session = request.getSession();
		    EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
			Meeting meeting = app.getCurrentMeeting();
			if (meeting == null) {
				return "redirect:/meetings/resumeMeeting.form";
			}
			// The form gets a copy reloaded by id, while the access check below uses the session's
			// meeting object.
			Meeting m = meetingService.load(meeting.getId());
			if (!accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
				throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
			}

			reset(request, mif, m);
			modelMap.put("meetingInviteForm", mif);
		}
		else {
		    mif.setPrgRedirect(false);
		}

        return "/meetings/meetingAttendeeSummary";
	}

	private void reset(HttpServletRequest request, MeetingInvitationForm mif, Meeting m) {
		mif.setMeeting(m);
		mif.setLocked(m.isLocked()); // show locked JSP
		mif.setSelected(new String[0]);
		mif.setUsers(userService.getAllActiveUsers());
		mif.setNewAttendee(new Attendee());
		request.removeAttribute("mdtLists");
		List<MdtList> mdtLists = mdtListService.loadMdtList(m.getTumourGroup());
		mif.setMdtListLists(mdtLists);
		request.setAttribute("mdtLists", mdtLists);
	}

	@SuppressWarnings("deprecation")
	@RequestMapping(value="/meetings/viewMeetingAttendee.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("meetingInviteForm") final MeetingInvitationForm mif, HttpServletRequest request,
	        final BindingResult errors, SessionStatus status, final RedirectAttributes redirectAttributes) throws Exception {
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");

        // Validation errors skip both the attendee add and the save.
        String error = mif.validate();
        if(StringUtils.isNotEmpty(error)) {
          redirectAttributes.addFlashAttribute("error", error);
          mif.setPrgRedirect(true);
          redirectAttributes.addFlashAttribute("meetingInviteForm", mif);
          return "redirect:" + redirectUrl;
        }

        // saveNewAttendee rejects into errors when the attendee already exists; in that case the
        // meeting is not saved.
        saveNewAttendee(mif, request, errors);
        if(errors.hasErrors()) {
          redirectAttributes.addFlashAttribute("error", "Not possible to add duplicate attendee");
          mif.setPrgRedirect(true);
          redirectAttributes.addFlashAttribute("meetingInviteForm", mif);
          return "redirect:" + redirectUrl;
        }
		meetingService.saveOrUpdate(mif.getMeeting());
		app.setMeetings(null); // force re-load
		// Marks the session form for removal; it still reaches the next GET through the flash
		// attribute below.
		status.setComplete();

        redirectAttributes.addFlashAttribute("message", "Meeting Attendees saved successfully.");
        mif.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("meetingInviteForm", mif);
        return "redirect:" + redirectUrl;
	}

	private void saveNewAttendee(MeetingInvitationForm meetingInvForm, HttpServletRequest request, BindingResult errors) {
		// Acts only when a typed username is non-empty or a selected user id is set and not "0".
		// For example, an id of 0 with an empty username adds nobody, yet the caller still saves
		// the meeting.
		if ((meetingInvForm.getNewAttendee().getUser().getUsername() != null && !meetingInvForm.getNewAttendee().getUser().getUsername().equalsIgnoreCase("")) || (meetingInvForm.getSelectedUserId() != null && !meetingInvForm.getSelectedUserId().toString().equalsIgnoreCase("0"))) {
			//new user added
			User user = null;
			// A selected user id takes precedence over a typed username.
			if (meetingInvForm.getSelectedUserId() != null && !meetingInvForm.getSelectedUserId().toString().equalsIgnoreCase("0")){
				user = userService.loadUserById(meetingInvForm.getSelectedUserId());
			}

			// A loaded user replaces the new attendee's user before the duplicate check; if no
			// user was loaded, the typed username and email are checked instead.
			if(user!= null && meetingInvForm.getNewAttendee() != null && meetingInvForm.getMeeting() != null && meetingInvForm.getMeeting().getAttendees() != null){

				meetingInvForm.getNewAttendee().setUser(user);
				checkForDuplicateAttendee(meetingInvForm, user.getUsername(), user.getEmail(), request, errors);
				// After the check the form gets a blank attendee; if the old one was added, it
				// stays in the meeting's set.
				meetingInvForm.setNewAttendee(new Attendee());
			}else if(meetingInvForm.getNewAttendee() != null && StringUtils.isNotEmpty(meetingInvForm.getNewAttendee().getUser().getUsername())){
				checkForDuplicateAttendee(meetingInvForm, meetingInvForm.getNewAttendee().getUser().getUsername(), meetingInvForm.getNewAttendee().getUser().getEmail(), request, errors);
				meetingInvForm.setNewAttendee(new Attendee());
			}
		}
	}



	/**
	 * Scans every attendee, matching on email or username while ignoring case; a null email or
	 * username skips that comparison. For example, an existing "JSmith" makes a new "jsmith" a
	 * duplicate. The new attendee is added to the meeting's set only when nothing matches.
	 */
	private void checkForDuplicateAttendee(MeetingInvitationForm meetingInvForm, String username, String email, HttpServletRequest request, BindingResult errors) {
		Set<Attendee> attendeeList = meetingInvForm.getMeeting().getAttendees();
		Iterator<Attendee> attendeeIter = attendeeList.iterator();
		boolean hasDuplicate = false;

		// The loop does not stop at the first match; the result is the same either way.
		while(attendeeIter.hasNext()){
			Attendee attendee = attendeeIter.next();
			if (attendee != null && email != null && email.equalsIgnoreCase(attendee.getUser().getEmail())){
				hasDuplicate = true;
			}
			if (attendee != null && username != null && username.equalsIgnoreCase(attendee.getUser().getUsername())){
				hasDuplicate = true;
			}
		}

		if(!hasDuplicate){
			meetingInvForm.getMeeting().getAttendees().add(meetingInvForm.getNewAttendee());
		}else{
			// Records a global error with this text as its code; the message the user sees is the
			// one flashed by onSubmit.
			errors.reject("Not possible to add duplicate attendee");
		}

	}


}
