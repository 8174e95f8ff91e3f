/*
 * Serves the add-attendees page for the meeting currently held in the session's EMDT application
 * object, using a post-redirect-get cycle. The form lives in the session as addAttendeeForm. The
 * Add action collects users, picked from a sorted list of active users or typed in as a new
 * attendee, on the form after checking them by username against existing and pending attendees.
 * Only the Save action writes the collected list to the meeting. After a POST the form is flashed
 * back with its prgRedirect flag set, and the GET handler then shows that form as is instead of
 * building a fresh one.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.AddAttendeeForm;
import com.ralvovio.emdt.struts.forms.MeetingAttendeesForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

@SessionAttributes("addAttendeeForm")
@Controller()
/**
 * Adds attendees to the current meeting
 */
public class AddAttendeeController {
	
	private static final Logger log = LoggerFactory.getLogger(AddAttendeeController.class);
	
	/**
	 * Values of the form's action field that choose between collecting another attendee and saving
	 * the collected list.
	 */
	private static final String ADD = "Add";
	private static final String SAVE = "Save";
	
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private UserService userService;
	
    @Autowired
    private AccessControlService accessControlService; 
	
	public AddAttendeeController() {
		
	}
	
	/**
	 * Http Session Exception handler 
	 */
  @ExceptionHandler(HttpSessionRequiredException.class)
  public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes){
	  // When the session form is missing, the same URL is requested again with an empty form
	  // flashed, so the next request finds a form again.
	  String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
	  redirectAttributes.addFlashAttribute("addAttendeeForm", new AddAttendeeForm()); 
	  return "redirect:" + redirectUrl;
  }
	  
  @ModelAttribute("addAttendeeForm")		
  public AddAttendeeForm createFormObject() {
	  return new AddAttendeeForm();
  }

	/**
	 * Called for GET requests
	 * Sets the forms parameter as the all the users in the list
	 */			
	@RequestMapping(value = "/meetings/addMeetingAttendee.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,				
			 @ModelAttribute("addAttendeeForm") AddAttendeeForm addForm) throws Exception {
		
		log.debug("View Meeting Attendee");
		// The session's WebApp must grant at least one of the three meeting roles; otherwise the
		// page is refused before any meeting data is read.
		boolean allowMeetingAttendees = ((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN");
		  if (!allowMeetingAttendees) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");	
	
		// A normal visit builds a new form; a visit that follows this controller's own redirect
		// keeps the flashed form, with its pending attendees, and only clears the flag so a later
		// reload starts fresh.
		if (!addForm.isPrgRedirect()) {		
			addForm = new AddAttendeeForm();
			
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			Meeting meeting = app.getCurrentMeeting(); 

			// Without a current meeting there is nothing to add to, so the user is sent to the
			// attendee view page.
			if (meeting == null) {
				modelMap.put("meetingAttendeesForm", new MeetingAttendeesForm());
				return "redirect:../meetings/viewMeetingAttendee.form";				
			}

		    // The current user must also have access to this particular meeting, not just one of
		    // the roles.
		    if (!accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
		    	throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
		    }
			
			setAllUsers(addForm, session);/*Set All users*/
			
		    addForm.setSelectedUserId("");/*At start it shld be blank*/
	    	addForm.setNewAttendee(new Attendee());/*a new attendee to be added*/
			
			modelMap.put("addAttendeeForm", addForm);			
		} else {
	  		addForm.setPrgRedirect(false);
		}
			
		return "/meetings/addAttendees";
	}

	
	@RequestMapping(value = "/meetings/addMeetingAttendee.form", method = RequestMethod.POST)
	/**
	 * Handles the request and saves the List into the meeting Object
	 */	
	protected String onSubmit(@ModelAttribute("addAttendeeForm")
			final AddAttendeeForm addForm,
			HttpServletRequest request, SessionStatus status, final RedirectAttributes redirectAttributes) throws Exception {		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		HttpSession session = request.getSession();
		if (!((WebApp)session.getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN")) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		Meeting currentMeeting = getMeetingObj(request);
		// The meeting access check runs only when a current meeting exists in the session.
		if (currentMeeting != null && !accessControlService.meetingAccess(((EMDTApplication) session.getAttribute("emdt")).getCurrentUser(), currentMeeting, null)) {
			throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
		}
		// Validation errors are flashed with the form and the browser is sent back to the same
		// page, where the GET handler shows the submitted form again.
		String error = addForm.validate(addForm);
		if (StringUtils.isNotEmpty(error)) {
			redirectAttributes.addFlashAttribute("error", error);
			addForm.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute("addAttendeeForm", addForm);
			return "redirect:" + redirectUrl;
		}
		
		setAllUsers(addForm, request.getSession());
		Meeting meeting = getMeetingObj(request);
		
		//Attendees
		if (ADD.equals(addForm.getAction())) {
			addToList(addForm, request, redirectAttributes);
		}
		else if (SAVE.equals(addForm.getAction())) {
			// Attendees are added to the meeting as loaded by the service, not to the session's
			// current meeting object.
			Meeting m = meetingService.load(meeting.getId());
			saveAttendees(addForm, m, redirectAttributes);
			
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			app.setMeetings(null); //clear top level cache after meeting created or updated (i.e. all users)
			
			return "redirect:../meetings/viewMeetingAttendee.form";
		}
		
	    // The selection and the new-attendee fields are reset for the next entry, while the
	    // pending list on the form is kept.
	    setAllUsers(addForm, session);/*Set All users*/
	    addForm.setSelectedUserId("");/*At start it shld be blank*/
    	addForm.setNewAttendee(new Attendee());/*a new attendee to be added*/
    	
		// Ends the session storage of addAttendeeForm; the form survives the redirect only as the
		// flash attribute added below.
		status.setComplete();
		addForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("addAttendeeForm", addForm);
		
		return  "redirect:" + redirectUrl;
	}
	
	/**
	 * Only pending attendees with a non-empty username are saved, each bound to the first user
	 * found for that username; one with no matching user is skipped without a message. The
	 * meeting's attendee set is extended in place and persisted with saveOrUpdate.
	 */
	private void saveAttendees(AddAttendeeForm addForm, Meeting meeting, RedirectAttributes redirectAttributes) {		
		
		Set<Attendee> attendees = meeting.getAttendees();

		List<Attendee> addListAttendees = addForm.getAddListAttendees();
		for (Attendee attendee: addListAttendees) {	
			if (StringUtils.isNotEmpty(attendee.getUser().getUsername())) {
				List<User> userList = userService.findByUsernames(attendee.getUser().getUsername());
				if (userList == null || userList.isEmpty()) continue;
				attendee.setUser(userList.get(0));
				attendees.add(attendee);
			}
		}
			
		meeting.setAttendees(attendees);
		meetingService.saveOrUpdate(meeting);
		redirectAttributes.addFlashAttribute("message", "Meeting Attendees added successfully.");
	}
	
	/**
	 * With a selected user id, an attendee is built from that user with email as its invite
	 * method; with the empty id, the attendee typed into the form is used. Either way it joins the
	 * pending list only if checkForDuplicateAttendee finds no attendee with the same username.
	 */
	private void addToList(AddAttendeeForm addForm, HttpServletRequest request, RedirectAttributes redirectAttributes) {
		
	    List<Attendee> addListAttendees =addForm.getAddListAttendees();

		String strSelectedUser = addForm.getSelectedUserId();
		
		if (!strSelectedUser.equals("")) {
			
			// The selected id must be numeric text; anything else makes parseInt throw
			// NumberFormatException.
			Integer userId = Integer.parseInt(strSelectedUser);
			User user = userService.loadUserById(userId);
			Attendee attendee = setAttendeeFromUSer(user);
			boolean isDuplicate = checkForDuplicateAttendee(addForm, user.getUsername(), user.getEmail(), request, redirectAttributes);
				
			if (!isDuplicate) {
				log.debug("empty");
				addListAttendees.add(attendee);
				addForm.setAddListAttendees(addListAttendees);
		    }
		} else {
			boolean hasDuplicate = checkForDuplicateAttendee(addForm, addForm.getNewAttendee().getUser().getUsername(), addForm.getNewAttendee().getUser().getEmail(), request, redirectAttributes);
			if (!hasDuplicate) {
				addListAttendees.add(addForm.getNewAttendee());
				addForm.setAddListAttendees(addListAttendees);
			}
		}
	}
	
	private Attendee setAttendeeFromUSer(User user)	{
		Attendee att = new Attendee();
		att.setUser(user);
		att.setInviteMethod("email");
		return att;
	}
	
	/**
	 * The username is compared, ignoring case, against the meeting's stored attendees plus those
	 * already pending on the form, and a null username never matches. For example, adding "JSmith"
	 * while "jsmith" is pending is refused, and the error message is flashed for the page.
	 */
	private boolean checkForDuplicateAttendee(AddAttendeeForm addAttendeeForm, String username, String email, HttpServletRequest request, RedirectAttributes redirectAttributes){
		
		Set<Attendee> attendeeList = meetingService.load(getMeetingObj(request).getId()).getAttendees();
	    List<Attendee> addedAttendees = addAttendeeForm.getAddListAttendees();
	    if(addedAttendees!=null&&addedAttendees.size()!=0){
	    	attendeeList.addAll(addedAttendees);
	    }
	    
	    Iterator<Attendee> attendeeIter = attendeeList.iterator();
	    boolean hasDuplicate = false;
	    while(attendeeIter.hasNext()){
	        Attendee attendee = attendeeIter.next();
	            if(attendee!=null && username!=null && username.equalsIgnoreCase(attendee.getUser().getUsername())){
	                hasDuplicate = true;
	                break;
	            }
	    }
	    log.debug("hasDuplicate "+hasDuplicate);
	    if(hasDuplicate){
	    	redirectAttributes.addFlashAttribute("error", "Not possible to add duplicate attendee");
	    }
	return hasDuplicate;    
	}
	
	private Meeting getMeetingObj(HttpServletRequest request) {
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		Meeting meeting = app.getCurrentMeeting();
		return meeting;
	}
	
	/**
	 * Reuses the user list already on the form and loads all active users only when there is none,
	 * then sorts it in place by username ignoring case, so "alice", "Bob", "carol" come out in
	 * that order.
	 */
	private void setAllUsers(AddAttendeeForm addForm, HttpSession session) {
		boolean isNrlPresent = WebApp.isNRLPresent;
		log.debug("isNrlPresent > "+isNrlPresent);
	
		List<User> users = addForm.getUsers();
		if (users == null) {
		    users = userService.getAllActiveUsers();
		}
	    //Sort the user object in order
		Collections.sort((List)users, new Comparator(){
		   
			public int compare(Object o1, Object o2) {
				User user1 = (User)o1;
				User user2 = (User)o2;
				String s1 = user1.getUsername();
				String s2 = user2.getUsername();
				return s1.compareToIgnoreCase(s2);
			}		
		}); 		   
		addForm.setUsers(users);
	}

}
