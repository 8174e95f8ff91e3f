/*
 * Serves the national meeting page that lists patient referrals whose status is "added to
 * meeting", for users holding either of two roles. A GET with no pending redirect builds a default
 * list, where coordinators see referrals sent to the users from UsersByRolesUtil and others see
 * referrals they sent themselves. A POST validates the search form, runs a filtered search and
 * then redirects back with the form object as a flash attribute, following the POST-redirect-GET
 * pattern. Both paths store the result in the session under "patientSearchDtoInSession", which
 * later pagination requests rely on, together with the list of patient GUIDs under "displayList".
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.referrals.validator.PatientSearchValidator;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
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

@Controller
@SessionAttributes("patientSearchDto")
public class NmdmPatientAssignedController {

	private static final Logger log = LoggerFactory.getLogger(NmdmPatientAssignedController.class);

	@Autowired
	private NMDMService nMDMService;
	
	@Autowired
	private PatientSearchService patientSearchService;

	@Autowired
	private PatientSearchValidator validator;

	
    /**
     * When Spring cannot find the required "patientSearchDto" session attribute, the request is
     * redirected to its own URL with a blank form as a flash attribute, so the repeated request
     * finds one.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
        return "redirect:" + redirectUrl;
    }

    
	/**
	 * Supplies a blank form object when neither the session nor a flash attribute provides one.
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO createForm() {
		return new PatientSearchDTO();
	}
	    


    @RequestMapping(value = "/nationalMDT/patientAssigned.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("patientSearchDto")PatientSearchDTO dto) throws Exception {
		
    	log.debug("Entered formbacking object of NmdmPatientAssignedController ");
	
	// Expects the session to hold the WebApp under "webapp"; the same role check guards the POST
	// handler.
	WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
	if(!webapp.isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER")){
		throw new AccessDeniedException("Privilege violation: user does not have appropriate privileges");
	}
	/* redirected from POST using PRG pattern */
	if(!dto.isPrgRedirect()){
		
		// The incoming object is replaced here and again further down, so a normal GET always
		// starts from empty search criteria.
		dto = new PatientSearchDTO();

	HttpSession session = request.getSession();
	session.setAttribute("parentpage", "patientAssigned");	
		
		String action = request.getParameter("action");
		  // Pagination requests return the view straight away without running the query again; the
		  // list comes from the object stored in the session by an earlier request.
		  if(action != null && "paginationAction".equalsIgnoreCase(action)){
				dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
				
			  return "/nationalMDT/nationalMDTassignedReferrals"; 
			  
		  }
		  
		  else{
	
		setScreenValues(session);
		User toUser = webapp.getCurrentUser();
		
		Integer referralStatus[] = {ReferralsUtil.STATUS_ADDED_TO_MEETING};
		String toUsers[] = null;

		/* Initialize with all the users */
		String[] fromUsers = null;

		// Coordinators are matched on recipient with no sender filter; any other user is matched
		// only on referrals they sent, with no recipient filter.
		if(webapp.isCoordinator()){
			toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
		}else{
				fromUsers = new String[]{toUser.getUsername()};
		}
		List<RefarralPatientsResultsDto> referrals = patientSearchService.listPatients(fromUsers, toUsers, referralStatus, null, null, null, null, null, null, true, -1, true);
		// The GUID list is built only when results exist, so an empty search leaves any earlier
		// "displayList" in the session unchanged.
		if (referrals != null && referrals.size()>0){
			List<String> displayList =new ArrayList<String>();
			for (RefarralPatientsResultsDto referralsPatientDTO : referrals) {
				displayList.add(referralsPatientDTO.getPatient_guid());
			}	
		session.setAttribute("displayList", displayList);
		nMDMService.setMeetingDate(referrals,displayList); 
		}
		dto = new PatientSearchDTO();
		dto.setReferralsPatient(referrals);
		if (referrals != null && referrals.size()>0){
			dto.setSearchResultCount(referrals.size());
		}else{
			dto.setSearchResultCount(0);
		}	
		// These values fill the filter fields shown on the page: the meeting status, "All"
		// senders, and the current user as recipient.
		dto.setReferralStatus(""+ReferralsUtil.STATUS_ADDED_TO_MEETING);
		dto.setReferredFrom("All");
		dto.setReferredTo(toUser.getUsername());
		session.setAttribute("patientSearchDtoInSession", dto);
		modelMap.put("patientSearchDto", dto);
	log.debug("Exiting formbacking object of NmdmPatientAssignedController ");
		  }
	}else{
		// This GET follows the redirect from onSubmit, so the flashed object already holds the
		// results. Clearing the flag means a later GET that receives this same object rebuilds the
		// list instead of skipping the rebuild again.
		dto.setPrgRedirect(false);
	}
	return  "/nationalMDT/nationalMDTassignedReferrals"; 

	}
	

	
	@RequestMapping(value = "/nationalMDT/patientAssigned.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto, BindingResult errors, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if(!webapp.isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER")){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate privileges");
		}
		
		// The redirect URL is worked out before validation but is used only on the successful path
		// at the end.
		final String redirectUrl = RequestUtils.prepareRedirectUrl(request);	

		log.debug("Entered onSubmit of NmdmPatientAssignedController ");

			validator.validate(dto, errors);
			// Validation errors render the view directly rather than redirecting, so the binding
			// errors reach the page.
			if (errors.hasErrors()) {
				return "/nationalMDT/nationalMDTassignedReferrals";
		}
			
		HttpSession session = request.getSession();
	
		// The request parameter takes priority; if it is absent, the actionRequired value bound
		// from the form decides the branch.
		if ("SEARCH".equalsIgnoreCase(request.getParameter("action"))) {
			dto.setActionRequired("SEARCH");

		}
		if ("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
		
			List<RefarralPatientsResultsDto> resultPatients = searchPatient(dto, request);
			dto.setReferralsPatient(resultPatients);
			if (resultPatients != null && resultPatients.size()>0){
				dto.setSearchResultCount(resultPatients.size());
				
				List<String> displayList =new ArrayList<String>();
				for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients) {
					
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				
				session.setAttribute("displayList", displayList);
				nMDMService.setMeetingDate(resultPatients,displayList); 

			}else{
				dto.setSearchResultCount(0);
			}	

		}else if("RESET".equalsIgnoreCase(dto.getActionRequired())){
			//new form so return to form
					return  "redirect:../nationalMDT/patientAssigned.form";
		}
		// Pagination requests to the GET mapping read this stored object.
		session.setAttribute("patientSearchDtoInSession", dto);
		log.debug("Exiting onSubmit of NmdmPatientAssignedController ");
		
		/*implementing prg(POST-REDIRECT-GET) */
		dto.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);

		return "redirect:" + redirectUrl;
	}

	

	
	/**
	 * Runs the same status filter as the default list, but adds the form's name, NHS number,
	 * hospital number, date of birth and primary site.
	 */
	protected List<RefarralPatientsResultsDto> searchPatient(
			PatientSearchDTO dto,
			HttpServletRequest request) {
		
		log.debug("Entered searchPatient of NmdmPatientAssignedController ");
		HttpSession session = request.getSession();

		List<RefarralPatientsResultsDto> referrals  = null;
		WebApp webapp = (WebApp) session.getAttribute("webapp");

		String nhsNumber = dto.getNhsNumber();
		String hospNumber = dto.getHospitalNumber();
		String name = dto.getName();
		Date dob = dto.getValidatedDate();
		// Clears the date from the form object after reading it, so the object later saved in the
		// session and flash attributes no longer carries it.
		dto.setValidatedDate(null);
		String primarySite = dto.getPrimarySite();

			if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null) {
				/* No name, NHS number or date of birth given: match any name */
				name = "%";

			}
			
		Integer status  = ReferralsUtil.STATUS_ADDED_TO_MEETING;
		Integer referralStatus[] = {status};
		/* Initialize with all the users */
		String[] fromUsers = null;
			
		String referredFrom = dto.getReferredFrom();
		// For example, referredFrom "All" gives a null sender filter for a coordinator and the
		// user's own username for anyone else, while any specific value such as "jsmith" filters
		// on that sender alone.
		if(!"All".equals(referredFrom)){
			fromUsers = new String[]{referredFrom};
		}else if(!webapp.isCoordinator()){
			fromUsers = new String[]{webapp.getCurrentUser().getUsername()};
		}
		if(webapp.isCoordinator() && ! "All".equals(referredFrom)){
			fromUsers = new String[]{referredFrom};
		}

		// No recipient filter is passed here, unlike the coordinator default list, so a
		// coordinator searching "All" is not limited to the recipients from UsersByRolesUtil.
		referrals = patientSearchService.listPatients(fromUsers, null, referralStatus, name, nhsNumber, hospNumber, dob, primarySite, null, true, -1, true);					
		
		log.debug("Exiting searchPatient of NmdmPatientAssignedController");
		
		return referrals;
	}
	
	/**
	 * Drops any "consultationNoteForm" left over from another screen and records this page as the
	 * parent screen.
	 */
	private void setScreenValues(HttpSession session){
		session.removeAttribute("consultationNoteForm");
		session.setAttribute("parentScreen", "patientAssigned");
    }
}
