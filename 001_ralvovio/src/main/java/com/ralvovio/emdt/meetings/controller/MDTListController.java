/*
 * Manages the saved attendee lists ("MDT lists") for the current meeting's tumour group. GET
 * checks roles and renders the list page. POST applies the action named by the form's action
 * string and redirects back with flash attributes (post/redirect/get). The form is held in the
 * session, and its prgRedirect flag tells the GET after a redirect to reuse the flashed form
 * instead of building a new one. A JSON endpoint returns one list's attendees. The current meeting
 * comes from the "emdt" session object; without one, GET and POST both redirect to the meeting
 * attendee page.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MdtListService;
import com.ralvovio.emdt.struts.forms.MDTListForm;
import com.ralvovio.emdt.struts.forms.MeetingAttendeesForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeps the form in the HTTP session between requests; if a handler needs it and it is gone,
 * Spring raises HttpSessionRequiredException, which handleException below deals with.
 */
@SessionAttributes("mdtListForm")
@Controller
public class MDTListController {
	private static final Logger log = LoggerFactory.getLogger(MDTListController.class);

	/**
	 * The action constants are compared case-insensitively with getAction(); add/remove and
	 * save/load/delete are two separate if-chains, so each chain runs at most one branch.
	 */
	private static final String LOADMDT = "Add current meeting attendees from MDT list";
	private static final String SAVEMDT = "Remember current attendees as MDT list";
	private static final String DELETEMDT = "Delete MDT";
	private static final String ADDATTENDEE = "Add Attendee";
	private static final String REMOVEATTENDEE = "Remove Attendee";

	@Autowired
	private MdtListService mdtListService;


	/**
	 * Recovers from a lost session form by flashing a fresh empty form and redirecting to the same
	 * URL with its query string, so the retried request finds a form.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
	    String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
	    redirectAttributes.addFlashAttribute("mdtListForm", new MDTListForm());
        return "redirect:" + redirectUrl;
	}

    @ModelAttribute("mdtListForm")
    public MDTListForm createFormObject() {
        return new MDTListForm();
    }

    @RequestMapping(value="/meetings/mdtList.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("mdtListForm") MDTListForm mdtListForm) throws Exception {
        log.debug("View MDT lists");

        // Assumes the "webapp" session attribute is present; without it this line throws a
        // NullPointerException before the role check.
        WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT")) {
          throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // prgRedirect is true only when this GET follows a POST redirect; the flag is then cleared
        // so that a later plain GET rebuilds the form.
        if (!mdtListForm.isPrgRedirect()) {
            mdtListForm = new MDTListForm();
            String action = request.getParameter("action");
            // The condition reduces to "action is not editAttendee"; for editAttendee an empty
            // form is shown without a meeting check or list load.
            if (StringUtils.isEmpty(action) || (StringUtils.isNotEmpty(action) && !action.equals("editAttendee"))) {
                Meeting meeting= getMeetingObj(request);
                if(meeting == null) {
                    modelMap.put("mdtListForm", mdtListForm);
                    modelMap.put("meetingInviteForm", new MeetingAttendeesForm());
                    return "redirect:../meetings/viewMeetingAttendee.form";
                }
                loadMdtLists(request, meeting, mdtListForm);
            }
            modelMap.put("mdtListForm", mdtListForm);
        }
        else {
            mdtListForm.setPrgRedirect(false);
        }

        return "/meetings/mdtList";
    }

	@SuppressWarnings("deprecation")
    @RequestMapping(value="/meetings/mdtList.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("mdtListForm") final MDTListForm mdtListForm, HttpServletRequest request,
	        final RedirectAttributes redirectAttributes) throws Exception {
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        HttpSession session = request.getSession();
        WebApp webapp = (WebApp)session.getAttribute("webapp");
        List<User> userList = webapp.getUsers();
        Meeting meeting = getMeetingObj(request);
        if(meeting == null) {
            redirectAttributes.addFlashAttribute("error", "Please select a current meeting.");
            return "redirect:../meetings/viewMeetingAttendee.form";
        }
        // The lists are reloaded even when validation fails, so the form flashed back with the
        // error still carries them.
        String error = mdtListForm.validate(meeting);
		loadMdtLists(request, meeting, mdtListForm);
		if(StringUtils.isNotEmpty(error)) {
	          redirectAttributes.addFlashAttribute("error", error);
            mdtListForm.setPrgRedirect(true);
            redirectAttributes.addFlashAttribute("mdtListForm", mdtListForm);
	        return "redirect:" + redirectUrl;
		}
		// Add and remove both act on the list given by getMdtBeingEdited(); a true result from
		// addNewAttendee is reported as an attendee already present.
		if(ADDATTENDEE.equalsIgnoreCase(mdtListForm.getAction())) {
		    if(mdtListForm.getNewAttendeeId() == null) {
                redirectAttributes.addFlashAttribute("error", "Please select an attendee.");
		    }
		    else {
				MdtList mdtList = mdtListService.load(mdtListForm.getMdtBeingEdited());
		    	boolean duplicate = mdtListService.addNewAttendee(mdtList, userList, mdtListForm.getNewAttendeeId());
	    		if(duplicate) {
		            redirectAttributes.addFlashAttribute("error", "Attendee is present already.");
	    		}
	    		else {
	    		    redirectAttributes.addFlashAttribute("message", " Attendee Added successfully");
	    		}
		    }
		}
		else if(REMOVEATTENDEE.equalsIgnoreCase(mdtListForm.getAction())) {
            if(StringUtils.isEmpty(mdtListForm.getAttendeeToDeleteUserName())) {
                redirectAttributes.addFlashAttribute("error", "Please select an attendee.");
            }
            else {
                MdtList mdtList = mdtListService.load(mdtListForm.getMdtBeingEdited());
                mdtListService.removeAttendee(mdtList, mdtListForm.getAttendeeToDeleteUserName());
                redirectAttributes.addFlashAttribute("message", " Attendee removed successfully");
            }
		}
		// Runs after the add/remove chain, not instead of it.
		if(SAVEMDT.equalsIgnoreCase(mdtListForm.getAction())) {
		    saveOrUpdateMDTList(redirectAttributes, mdtListForm, meeting);
		}
		else if(LOADMDT.equalsIgnoreCase(mdtListForm.getAction())) {
			loadAttendeesFromList(mdtListForm, redirectAttributes, getMeetingObj(request));
		}
		else if(DELETEMDT.equalsIgnoreCase(mdtListForm.getAction())) {
       	    deleteMdtList(mdtListForm, redirectAttributes);
		}
        // Reloads after the action so saves and deletes show up in the flashed "mdtLists".
        loadMdtLists(request, meeting, mdtListForm);
        redirectAttributes.addFlashAttribute("mdtLists", mdtListForm.getMdtListLists());

        // Marks the form so the GET after the redirect shows it as is, with its messages and
        // selections.
        mdtListForm.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("mdtListForm", mdtListForm);
        return "redirect:" + redirectUrl;
	}

	/**
	 * Returns JSON for one list. A missing or non-numeric mdtId makes parseInt throw a
	 * NumberFormatException. A negative id returns an empty map: mdtId=-1 gives {}, while mdtId=7
	 * gives attendeesList and attendeesListSize.
	 */
	@RequestMapping(value="/meetings/mdtListEditAttendee.form", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
	protected Map<String, Object> jsonObject(HttpServletRequest request) throws Exception {
		Map<String, Object> modelMap = new HashMap<String, Object>();
		String mdtId = request.getParameter("mdtId");
		Integer listIdToLoad = Integer.parseInt(mdtId);
		log.debug("listIdToLoad is : " +listIdToLoad);
			if(listIdToLoad >= 0) {
				MdtList mdtList = mdtListService.load(listIdToLoad);
				List<Attendee> attendeesList = mdtListService.getAttendeesListForMDT(mdtList);
				modelMap.put("attendeesList", attendeesList);
				modelMap.put("attendeesListSize", attendeesList.size());
				log.debug("Size of attendees after mdtlist "+attendeesList.size());
			}
		return modelMap;
	}

	/**
	 * Deletes the list whose id is in selectedmdtListDel, which is a different field from
	 * selectedmdtList used for loading.
	 */
	private void deleteMdtList(MDTListForm mdtListForm, RedirectAttributes redirectAttributes) {
		MdtList mdtList = mdtListService.load(mdtListForm.getSelectedmdtListDel());
		mdtListService.delete(mdtList);
		redirectAttributes.addFlashAttribute("message", " MDT List deleted successfully");
	}

	/**
	 * Always creates a new list from the entered name. The name field is then cleared so the
	 * redisplayed form starts empty.
	 */
	private void saveOrUpdateMDTList(RedirectAttributes redirectAttributes, MDTListForm mdtListForm, Meeting meeting){
		mdtListService.saveMDTList(mdtListForm.getMdtlistname(), true, null, meeting);
		redirectAttributes.addFlashAttribute("message", " MDT List created successfully");
		mdtListForm.setMdtlistname("");
	}

	/**
	 * A negative selected id skips the load, and no message is flashed.
	 */
	private void loadAttendeesFromList(MDTListForm mdtListForm, RedirectAttributes redirectAttributes, Meeting meeting){
		int listIdToLoad = mdtListForm.getSelectedmdtList();
		log.debug("listIdToLoad is : " +listIdToLoad);
		if(listIdToLoad >= 0) {
			MdtList mdtList = mdtListService.load(listIdToLoad);
			mdtListService.addMdtListToMeetingAttendees(mdtList, meeting);
			redirectAttributes.addFlashAttribute("message", "attendees from MDT list were added successfully to current meeting");
		}
	}

	/**
	 * Needs a non-null meeting. It refreshes both the form's lists and the "mdtLists" request
	 * attribute from the meeting's tumour group.
	 */
	public void loadMdtLists(HttpServletRequest request, Meeting meeting, MDTListForm mdtListForm) {
		request.removeAttribute("mdtLists");
		List<MdtList> mdtLists = mdtListService.loadMdtList(meeting.getTumourGroup());
		mdtListForm.setMdtListLists(mdtLists);
		request.setAttribute("mdtLists", mdtLists);
	}

	/**
	 * Assumes the "emdt" session attribute exists; returns null when no meeting is current, which
	 * callers check.
	 */
	private Meeting getMeetingObj(HttpServletRequest request) {
	    HttpSession session = request.getSession();
	    EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
	    Meeting meeting = app.getCurrentMeeting();
	    return meeting;
	}

}
