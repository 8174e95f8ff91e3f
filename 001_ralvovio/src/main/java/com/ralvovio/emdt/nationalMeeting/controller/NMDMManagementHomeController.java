/*
 * Serves the national MDT coordinator's management home page. It first checks the user's role,
 * then clears any selected patient and leftover screen state from the session. It stores the
 * virtual hospital in the session as "centralHubHospital" and fills the model with dashboard
 * counts from the management, inbox and meeting services. The session must already hold "webapp"
 * and "emdt" objects, since both are read by cast without a null check.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.referrals.service.ManagementHomeService;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.webapp.Messaging.service.InboxMessagesService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This is the controller class for handling the Management Home
 * Screen of the national MDT module.
 * 
 */
@Controller
public class NMDMManagementHomeController {
	
	private static final Logger log = LoggerFactory.getLogger(NMDMManagementHomeController.class);
	@Autowired
	private ManagementHomeService managementHomeService;

	@Autowired
	private InboxMessagesService inboxMessagesService;
	
	 @Autowired
	  private MeetingService meetingService;
	 
	 @Autowired
	 HospitalsService   hospitalsService;

	@RequestMapping(value = "/nationalMDT/managementHome.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("Entering handleRequestInternal of ManagementHomeController..");
		// The role check runs before any session state is touched, so a user without
		// ROLE_NMDT_COORD gets AccessDeniedException and the session is left as it was.
		if(!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD")) throw new AccessDeniedException("Privilege violation");
		
		HttpSession session = request.getSession();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		
		// The home screen starts with no patient or care spell selected, so screens opened from
		// here do not inherit the previous patient context.
		emdt.setPatient(null);
		emdt.setCurrentCareSpell(null);
		session.setAttribute("emdt", emdt);
		// These navigation attributes are set by other screens, such as the "displayList" of
		// patient GUIDs built by the list controllers. Removing them stops a stale list or parent
		// screen from carrying into the next screen opened from home.
		session.removeAttribute("parentScreen");
		session.removeAttribute("mainLabelVal");
		session.removeAttribute("referMode");
		session.removeAttribute("displayList");
		
		  // The virtual hospital is both shared through the session and used below, where its id
		  // filters the past-meeting count.
		  Hospitals virtualHospital = hospitalsService.getVirtualHospital();
	        session.setAttribute("centralHubHospital", virtualHospital); 

		// Retrieve the number of patients status
		String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
		// The service returns the counts in a fixed positional order, and each position is tied to
		// a model key here. For example, element 1 becomes "referralsInCount". If the service
		// changes the order, the dashboard labels will show the wrong numbers.
		Integer[] countArray = managementHomeService.getPatientCount(toUsers, webapp.getCurrentUser(),
				webapp.isCoordinator());
		modelMap.put("unregisteredPatientsCount", countArray[0]);
		modelMap.put("referralsInCount", countArray[1]);
		modelMap.put("responsesSentCount", countArray[2]);
		modelMap.put("completedCount", countArray[3]);
		modelMap.put("actiontakenCount", countArray[5]);
		
		int inboxMessagesSize=inboxMessagesService.getUnreadInboxMessagesCountByUser(webapp.getCurrentUser().getId());
		modelMap.put("inboxMessagesSize", inboxMessagesSize);
		
		 // The future-meeting count passes null as its second argument, while the past-meeting
		 // count below passes the virtual hospital id. Both are keyed on the emdt user's id,
		 // whereas the inbox count uses the webapp user's id.
		 int meetingListSize = meetingService.getFutureMeetingsMyPatientCount(emdt.getCurrentUser().getId(), null);
		   modelMap.put("patientsinmeeting", meetingListSize);
		   
		   int meetingActionPendingCount = meetingService.getPastMeetingsMyPatientCount(emdt.getCurrentUser().getId(),
					virtualHospital.getId());
			
			// The key ends in "List", but it holds the integer count computed above, not a list.
			modelMap.put("meetingActionPendingList", meetingActionPendingCount);
			
		log.debug("Exiting handleRequestInternal of ManagementHomeController..");
		return "managementHome";
	}
}
