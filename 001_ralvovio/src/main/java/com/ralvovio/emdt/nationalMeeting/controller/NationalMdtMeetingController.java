/*
 * Shows the national MDT meeting page. Users holding ROLE_EMDT or ROLE_NMDT_COORD get the national
 * MDT referral pathways from the service, exposed as "referralPathwaysList" to the
 * "nationalEmdtMeeting" view.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.nationalMeeting.services.NationalMdtMeetingService;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NationalMdtMeetingController {
	
	private static final Logger log = LoggerFactory.getLogger(NationalMdtMeetingController.class);
	@Autowired
	private NationalMdtMeetingService nationalMdtMeetingService;

  @RequestMapping(value = "emdt/nationalMdtMeetingController.form", method = RequestMethod.GET)
  protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
    log.debug("Start of  NationalMdtMeetingController:handleRequestInternal()");
    
	// Either role is enough. The check throws before the service is called, so a denied user
	// triggers no data lookup.
	if(!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD")) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
	  
 List<ReferralsDefinition> referralPathwaysList=  nationalMdtMeetingService.getNationalMdtReferralPathways();
	  
   log.debug("Exit of  NationalMdtMeetingController:handleRequestInternal()");
   // The list is put into the model exactly as the service returned it, with no filtering or
   // sorting here.
   modelMap.put("referralPathwaysList", referralPathwaysList);
   return "nationalEmdtMeeting";
  }


}
