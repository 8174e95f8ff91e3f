/*
 * Serves the management landing page for users whose session WebApp grants ROLE_MANAGEMENT. It
 * resets the patient context held in the "emdt" session object, drops screen attributes left over
 * from other pages and caches the central hub hospital in the session. It then fills the model
 * with the user's unread inbox count and four referral counts from ManagementHomeService, computed
 * for the user names built from the WebApp. Users without the role get an AccessDeniedException
 * instead of a view.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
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

@Controller
public class ManagementHomeController {
	
	@Autowired
	private HospitalsService hospitalsService;
	@Autowired
	private InboxMessagesService inboxMessagesService;
	@Autowired
	private ManagementHomeService managementHomeService;
	
	private static final Logger log = LoggerFactory.getLogger(ManagementHomeController.class);
	
	@RequestMapping(value = "/referrals/managementHome.form", method = RequestMethod.GET )	
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request)
			throws Exception {
	
		log.debug("Entering handleRequestInternal of ManagementHomeController..");
		
		if( ( (WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MANAGEMENT") ) {
		
			String managementHomeView = "managementHome";
			
			HttpSession session = request.getSession();
			EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
			WebApp webapp = (WebApp) session.getAttribute("webapp");
			
			// Clearing both the patient and the care spell means pages opened from here start with
			// no patient selected; the changed object is stored back under the same "emdt" key.
			emdt.setPatient(null);//setting the status to initial view so that patient will get unset
			emdt.setCurrentCareSpell(null);
			session.setAttribute("emdt", emdt);
			
			// These attributes carry state from other screens; removing them keeps an earlier
			// navigation mode or list from reaching the next page.
			session.removeAttribute("parentScreen");
			session.removeAttribute("mainLabelVal");
			session.removeAttribute("referMode");
			session.removeAttribute("displayList");
			
			Hospitals centralHubHospital = hospitalsService.getCentralHubHospital();
			// Kept in the session rather than the model, so later requests in the session can read
			// it without another lookup.
			session.setAttribute("centralHubHospital", centralHubHospital);
			
			int inboxMessagesSize = inboxMessagesService.getUnreadInboxMessagesCountByUser(webapp.getCurrentUser().getId());
			
			modelMap.put("inboxMessagesSize", inboxMessagesSize);
			
			// Get all the users that are having the specified roles
			
			String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
			
			// The array is read at positions 0 to 3 below, so it must hold at least four entries
			// in the order unregistered, referrals in, responses sent, completed.
			Integer[] countArray = managementHomeService.getPatientCount(toUsers);
			
			modelMap.put("unregisteredPatientsCount", countArray[0]);
			modelMap.put("referralsInCount", countArray[1]);
			modelMap.put("responsesSentCount", countArray[2]);
			modelMap.put("completedCount", countArray[3]);
			
			// Removed so that no referralPatientDto from an earlier flow stays in the session once
			// the home page has been shown.
			session.removeAttribute("referralPatientDto");
			
			log.debug("Exiting handleRequestInternal of ManagementHomeController..");
			
			return managementHomeView;
		}
		else{
			throw new AccessDeniedException("Privilege violation");
		}
	}
}
