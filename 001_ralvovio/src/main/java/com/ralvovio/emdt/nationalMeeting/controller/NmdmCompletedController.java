/*
 * Lists completed referrals for national meeting users and lets them search that list, using
 * post-redirect-get. The GET handler checks roles. Unless the incoming form object is flagged as
 * arriving from a redirect, it queries completed referrals from the current user, or for a
 * coordinator from the user array UsersByRolesUtil builds. It then stores the patient guids in the
 * session as "displayList", lets NMDMService set meeting dates on the rows, and keeps the DTO in
 * the session as "patientSearchDtoInSession". The POST handler validates, runs searchPatient for
 * SEARCH, saves the DTO in the session, sets the redirect flag and flashes the DTO back to the
 * GET. The exception handler recovers from a missing session attribute by redirecting to the same
 * URL with a new empty DTO.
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

/**
 * This is the controller class for handling completed patients in NMDT module
 * 
 */
@SessionAttributes("patientSearchDto")
@Controller
public class NmdmCompletedController {
	
	/**
	 * Log lines from this class appear under NmdmPatientAssignedController's logger name, not this
	 * class's.
	 */
	private static final Logger log = LoggerFactory.getLogger(NmdmPatientAssignedController.class);
	
	@Autowired
	private NMDMService nMDMService;
	
	@Autowired
	private PatientSearchService patientSearchService;
	
	@Autowired
	private PatientSearchValidator validator;
	
	/**
	 * Runs when Spring reports a missing required session attribute. It redirects to the same URL,
	 * query string included, and flashes a new empty DTO so the retried request has a form object.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes){
	    String redirectUrl=RequestUtils.getRequestUrlWithQueryParameters(request); 
	    redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		return "redirect:"+redirectUrl;
		}
	
	/**
	 * Supplies an empty DTO whenever the model holds no "patientSearchDto" yet.
	 */
	@ModelAttribute("patientSearchDto")
    public PatientSearchDTO createForm(){     
            return new PatientSearchDTO();
    }

    @RequestMapping(value = "/nationalMDT/completed.form", method = RequestMethod.GET)
   protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("patientSearchDto")PatientSearchDTO dto) throws Exception {
    	log.debug("Entered formbacking object of NmdmCompletedController ");
    	// Expects a WebApp under "webapp" in the session; a user holding neither role gets
    	// AccessDeniedException before any query runs.
    	if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER") ) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
    
    	// A true prgRedirect means the DTO was flashed by onSubmit's redirect; it is then only
    	// unflagged and rendered, with no new query.
    	if(!dto.isPrgRedirect()){
    		dto=new PatientSearchDTO();
    		HttpSession session = request.getSession();
    		session.setAttribute("parentpage", "patientAssigned");
    		String action = request.getParameter("action");
    		// A pagination request returns the view at once, before setScreenValues and before the
    		// query runs.
    		if(action != null && "paginationAction".equalsIgnoreCase(action)) {
    		dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
    		return "/nationalMDT/nationalMDTcompleted";
    		 }
    		setScreenValues(session);
    		 WebApp webapp = (WebApp) session.getAttribute("webapp");
    		User currentUser = webapp.getCurrentUser();
    		// The single-element status array limits the query to completed referrals.
    		Integer[] referralStatus = new Integer[1];
    		referralStatus[0] = ReferralsUtil.STATUS_COMPLETED;
    		String[] fromUsers = new String[1];
    		fromUsers[0] = currentUser.getUsername();
    		if (webapp.isCoordinator()) {
    			// coordinator gets to see all patients from various sources.
    			fromUsers = UsersByRolesUtil.constructToUsersArray(webapp);
    		}
    		// Passing null for every search filter lists all completed referrals from fromUsers;
    		// searchPatient passes the same arguments with the user's filters filled in.
    		List<RefarralPatientsResultsDto> referrals = patientSearchService.listPatients(fromUsers, null, referralStatus, null, null, 
    				null, null, null, null, true, -1,true);
    		// displayList is replaced only when rows come back, so an empty result leaves any
    		// earlier session list in place.
    		if (referrals != null && referrals.size() > 0) {
    			List<String> displayList = new ArrayList<String>();
    			for (RefarralPatientsResultsDto referralsPatientDTO : referrals) {
    				displayList.add(referralsPatientDTO.getPatient_guid());
    			}
    			session.setAttribute("displayList", displayList);
    			
    			nMDMService.setMeetingDate(referrals,displayList);
    		}
    		dto = new PatientSearchDTO();
    		dto.setReferralsPatient(referrals);
    		if (referrals != null && referrals.size() > 0) {
    			dto.setSearchResultCount(referrals.size());
    		} else {
    			// A null result also gives a count of 0.
    			dto.setSearchResultCount(0); // for pagetaglib to cope.
    		}
    		dto.setReferralStatus("" + ReferralsUtil.STATUS_COMPLETED);
    		dto.setReferredFrom("All");
    		// referredTo is the current username even for coordinators, whose query spans many
    		// users.
    		dto.setReferredTo(currentUser.getUsername());
    		session.setAttribute("patientSearchDtoInSession", dto);
    		modelMap.put("patientSearchDto", dto);
    		log.debug("Exiting formbacking object of NmdmCompletedController ");
    	}else{
    		dto.setPrgRedirect(false);
    	}
    	return "/nationalMDT/nationalMDTcompleted";
    }
  
    /**
     * Handles SEARCH and RESET posts; any other action still saves and flashes the bound DTO
     * unchanged.
     */
    @RequestMapping(value = "/nationalMDT/completed.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("patientSearchDto")final PatientSearchDTO dto, BindingResult errors, HttpServletRequest request,
    		final RedirectAttributes redirectAttributes) throws Exception {
    	
    	// The redirect target is taken from the request before validation.
    	String redirectUrl=RequestUtils.prepareRedirectUrl(request);
    	log.debug("Entered onSubmit of NmdmCompletedController ");
    	
    	validator.validate(dto, errors);
    	// On validation errors the view is rendered directly, without a redirect, so the
    	// BindingResult errors reach the page.
    	if ( errors.hasErrors()){
    		return "/nationalMDT/nationalMDTcompleted";
    	}
    	
    	HttpSession session = request.getSession();
    	// An "action" request parameter of SEARCH overrides whatever actionRequired was bound into
    	// the DTO.
    	if("SEARCH".equalsIgnoreCase(request.getParameter("action"))){
    		dto.setActionRequired("SEARCH");
    	}
    	if ("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
    		List<RefarralPatientsResultsDto> resultPatients = searchPatient(dto, request);
    		dto.setReferralsPatient(resultPatients);
    		
    		if (resultPatients != null && resultPatients.size() > 0) {
    			dto.setSearchResultCount(resultPatients.size());
    			List<String> displayList = new ArrayList<String>();
    			for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients) {
    				displayList.add(referralsPatientDTO.getPatient_guid());
    			}
    			session.setAttribute("displayList", displayList);
    			
    			nMDMService.setMeetingDate(resultPatients, displayList);
    		} else {
    			dto.setSearchResultCount(0);
    		}
    		
    		
    	} else if ("RESET".equalsIgnoreCase(dto.getActionRequired())) {
    		// RESET redirects to the GET without setting prgRedirect, so the GET rebuilds the
    		// default completed list.
    		return "redirect:../nationalMDT/completed.form";
    	}
    	
    	session.setAttribute("patientSearchDtoInSession", dto);
    	log.debug("Exiting onSubmit of NmdmResponseSentController ");
		// The flag makes the next GET render this DTO as is instead of rebuilding the list.
		dto.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);
		return "redirect:"+redirectUrl;
    }
    
    /**
     * Runs the completed-referrals query with the DTO's filters and the user scope that fits the
     * caller's role, then returns the rows without touching the session.
     */
    protected List<RefarralPatientsResultsDto> searchPatient(PatientSearchDTO dto, HttpServletRequest request){
    	log.debug("Entered searchPatient of NmdmCompletedController ");
    	
    	HttpSession session = request.getSession();
    	WebApp webapp = (WebApp) session.getAttribute("webapp");
    	
    	String nhsNumber = dto.getNhsNumber();
        String hospNumber = dto.getHospitalNumber();
        String name = dto.getName();
        // The date of birth is taken from validatedDate, not from any raw date field.
        Date dob = dto.getValidatedDate();
        // clear the validated date once it has been read
        dto.setValidatedDate(null);
        String primarySite = dto.getPrimarySite();
    	// Name becomes "%" only when name, NHS number and date of birth are all empty; hospital
    	// number or primary site alone do not stop this, so entering only hospital number "H1"
    	// still sends name "%".
    	if(StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null) {
    		name = "%";
    	}
    	User currentUser = webapp.getCurrentUser();
    	Integer status = ReferralsUtil.STATUS_COMPLETED;
    	Integer[] referralStatus = new Integer[1];
    	referralStatus[0] = status;
    	String[] fromUsers = null;
    	String referredFrom = dto.getReferredFrom();
    	// A coordinator with referredFrom "All" gets the full constructed user array; any other
    	// value, null included, is used as a single user name.
    	if (webapp.isCoordinator()) {
    		// coordinator gets to see all patients from various sources.
    		if ("All".equals(referredFrom)) {
    			fromUsers = UsersByRolesUtil.constructToUsersArray(webapp);
    		} else {
    			fromUsers = new String[1];
    			fromUsers[0] = referredFrom;
    		}
    	} else {
    		// A non-coordinator is always limited to their own username, whatever referredFrom
    		// holds.
    		fromUsers = new String[1];
    		fromUsers[0] = currentUser.getUsername();
    	}
    	List<RefarralPatientsResultsDto> referrals = patientSearchService.listPatients(fromUsers, null,
    			referralStatus, name, nhsNumber, hospNumber, dob, primarySite, null, true, -1,true);
    	  log.debug("Exiting searchPatient of NmdmCompletedController");
    	return referrals;
    }
    
    /**
     * Drops any stored consultation note form and marks "Completed" as the parent screen for pages
     * opened from this list.
     */
    private void setScreenValues(HttpSession session){
		session.removeAttribute("consultationNoteForm");
		session.setAttribute("parentScreen", "Completed");
	}

}
