/*
 * Lists and searches patients whose referrals are still at the referred status. It uses
 * post-redirect-get with a PatientSearchDTO that is kept as a session attribute and passed on as a
 * flash attribute. The GET handler builds the default list, or restores the session copy when
 * paginating, or only renders the flashed DTO after a redirect. The POST handler validates,
 * searches or resets, stores the DTO in the session as patientSearchDtoInSession, and redirects
 * back with prgRedirect set. Each handler works out isFromNmdm from the request URI, and getView
 * takes it to pick the national-meeting or referrals template.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.UnregisteredService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.referrals.validator.PatientSearchValidator;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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

@SessionAttributes("patientSearchDto")
@Controller
public class UnregisteredPatientsController {
	private static final Logger log = LoggerFactory.getLogger(UnregisteredPatientsController.class);

	@Autowired
	private UnregisteredService unregisteredService;

	@Autowired
	private HospitalsService hospitalsService;
	
	@Autowired
	private UserService userService;

	@Autowired
	private PatientSearchValidator validator;
	
	@Autowired
	private NMDMService nMDMService;

	/**
	 * Handles the case where the session attribute patientSearchDto is missing. It flashes a fresh
	 * DTO and redirects to the same URL with its query string, so the retried request finds the
	 * attribute.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class )
	public String handleException( final HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		// Retain the request parameters and then redirect to the same page
		final String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters( request);

		// Add all objects as FlashAttributes
		final PatientSearchDTO patientSearchDto = new PatientSearchDTO();
		redirectAttributes.addFlashAttribute( "patientSearchDto", patientSearchDto);

		return "redirect:" + redirectUrl;
	}

	/**
	 * Supplies a new empty DTO whenever the model does not already hold patientSearchDto.
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO setupForm() {
		return new PatientSearchDTO();
	}


	@RequestMapping(value = { "/referrals/unregisteredPatients.form", "/nationalMDT/unregisteredPatients.form"}, method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception {
		log.debug("Entered formbacking object of UnregisteredPatientsController ");
		if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD","ROLE_EMDT","ROLE_MANAGEMENT","ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
	    }
		
		// Check is request from NMMT page
		String requestURI = request.getRequestURI();
		boolean isFromNmdm = nMDMService.isFromNmdm(requestURI.toString());
		
		// prgRedirect is true only when the DTO arrived as a flash attribute from onSubmit. In
		// that case the search results already in it are shown and no query runs.
		if(!dto.isPrgRedirect()){
			
			dto = new PatientSearchDTO();
			HttpSession session =  request.getSession();
			session.setAttribute("parentpage", "unregisteredPatients");
			String action = request.getParameter("action");
			
			// Pagination reuses the DTO saved in the session by the last search or listing, and
			// returns without querying again.
			if(action!= null && "paginationAction".equalsIgnoreCase(action)){
				dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
				modelMap.put("patientSearchDto", dto);
				return getView(isFromNmdm);
			}else{
				setScreenValues(session);
			}
	
			WebApp webapp =  (WebApp) session.getAttribute("webapp");
			User toUser = webapp.getCurrentUser();
	
			Integer[] referralStatus = {ReferralsUtil.STATUS_REFERRED};
			
			String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
	
			// -1 is passed when the current user's hospital is the central hub. Otherwise the
			// user's own hospital id is passed as the referring hospital.
			Integer referringHospital = -1;
			if(!toUser.getHospital().isCentralHub()) {
				referringHospital = toUser.getHospital().getId();
				dto.setHospital(toUser.getHospital().getId());
			}

	
			List<RefarralPatientsResultsDto> unregisteredReferrals = unregisteredService.loadUnregisteredPatients(null,toUsers, referralStatus, null, null,
					null, null, null, referringHospital, isFromNmdm);
	
			// The patient guids are stored only when there are results, so an empty result leaves
			// any earlier displayList in the session untouched.
			if (unregisteredReferrals != null && unregisteredReferrals.size() > 0) {
				List<String> displayList = new ArrayList<String>();
				for(RefarralPatientsResultsDto referralsPatientDTO : unregisteredReferrals) {
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				session.setAttribute("displayList", displayList);
			}
	
			dto.setHospitalsList(hospitalsService.getAllHospitals());
			dto.setReferralsPatient(unregisteredReferrals);
	
			if (unregisteredReferrals != null && unregisteredReferrals.size() > 0) {
				dto.setSearchResultCount(unregisteredReferrals.size());
			} else {
				dto.setSearchResultCount(0);
			}
			// These defaults fill the search form: referred status, from "All", and to the current
			// user.
			dto.setReferralStatus(""+ReferralsUtil.STATUS_REFERRED);
			dto.setReferredFrom("All");
			dto.setReferredTo(toUser.getUsername());
			// The DTO is saved in the session here so a later pagination request can restore it.
			session.setAttribute("patientSearchDtoInSession", dto);
			log.debug("Exiting formbacking object of UnregisteredPatientsController ");
			modelMap.put("patientSearchDto", dto);
			
		}else{
			//reset the prgRedirect flag to false
			dto.setPrgRedirect(false);
		}
		
		
		return getView(isFromNmdm);
	}

	@RequestMapping(value = { "/referrals/unregisteredPatients.form", "/nationalMDT/unregisteredPatients.form"}, method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto, BindingResult errors, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		log.debug("Entered onSubmit of UnregisteredPatientsController ");
		if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD","ROLE_EMDT","ROLE_MANAGEMENT","ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
	    }
		
		// Check is request from NMMT page
		String requestURI = request.getRequestURI();
		boolean isFromNmdm = nMDMService.isFromNmdm(requestURI.toString());
		// Validation runs before any session change. On errors the form view is rendered directly,
		// without a redirect.
		validator.validate(dto, errors) ;
				
		if (errors.hasErrors()) {
			return getView(isFromNmdm);
		}
		
		HttpSession session =  request.getSession();
		String action = request.getParameter("action");
		// An action parameter of SEARCH overrides whatever actionRequired was bound from the form.
		if(action != null && "SEARCH".equalsIgnoreCase(action)){
			dto.setActionRequired("SEARCH");
		}
		if("SEARCH".equalsIgnoreCase(dto.getActionRequired())){
			List<RefarralPatientsResultsDto> resultList = searchPatient(dto, request);
			dto.setReferralsPatient(resultList);
			if (resultList != null && resultList.size() > 0) {
				dto.setSearchResultCount(resultList.size());
				List<String> displayList = new ArrayList<String>();
				for(RefarralPatientsResultsDto referralsPatientDTO : resultList) {
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				session.setAttribute("displayList", displayList);
			} else {
				dto.setSearchResultCount(0);
			}
		}else if("RESET".equalsIgnoreCase(dto.getActionRequired())){
			// RESET drops the current criteria by redirecting to a fresh GET of the matching page.
			// The next GET then rebuilds the default list.
			if(isFromNmdm) {
				return "redirect:../nationalMDT/unregisteredPatients.form";		
			}else {
				return "redirect:../referrals/unregisteredPatients.form";
			}
		}
		session.setAttribute("patientSearchDtoInSession", dto);
		log.debug("Exiting onSubmit of UnregisteredPatientsController ");
		// Setting the flag before flashing the DTO makes the GET after the redirect render it as
		// it is, instead of rebuilding the default list.
		dto.setPrgRedirect(true);	
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);
		return "redirect:" + redirectUrl;
	}
	
	private String getView(boolean isFromNmdm) {
		if(isFromNmdm) {
			return "/nationalMDT/nationalMDTunregisteredPatients";
		}else {
			return "/referrals/unregisteredPatients";
		}
	}
	
	/**
	 * Turns the DTO criteria into arguments for loadUnregisteredPatients. It works out the
	 * from-users, their ids, the to-users and the hospital restriction, always at the referred
	 * status.
	 */
	private List<RefarralPatientsResultsDto> searchPatient(PatientSearchDTO dto, HttpServletRequest request) {
		log.debug("Entered searchPatient of UnregisteredPatientsController ");
		
		HttpSession session =  request.getSession();
		WebApp webapp =  (WebApp) session.getAttribute("webapp");
		
		String nhsNumber = dto.getNhsNumber();
		String name = dto.getName();
		Date dob = dto.getValidatedDate();
		// The validated birth date is taken for this query and then cleared on the DTO, which is
		// then stored in the session and flashed.
		dto.setValidatedDate(null);
		String primarySite = dto.getPrimarySite();

		// No criteria given: match every name
		if(StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null){
			name = "%";
		}

		Integer status = ReferralsUtil.STATUS_REFERRED;
		Integer[] referralStatus = {status};

		List<RefarralPatientsResultsDto> unregisteredReferrals = null;
		List<User> managementClinicians = webapp.getAllManagementClinicians();
		String[] fromUsers = null;
		String[] toUsers = null;
		Integer[] userIds = null;

		String referredFrom = dto.getReferredFrom();
		Integer referringHospital = dto.getHospital();
		User currentUser = webapp.getCurrentUser();
		// A central hub user keeps the hospital chosen in the form. Any other user is limited to
		// their own hospital id, whatever was submitted.
		if(!currentUser.getHospital().isCentralHub()) {
			referringHospital = currentUser.getHospital().getId();
		}
		
		// "All" leaves fromUsers and userIds null. Any other value is taken as a username, and the
		// id of the first user that getUserByUsername returns for it is used.
		if(!"All".equals(referredFrom)){
			fromUsers = new String[1];
			fromUsers[0] = referredFrom;
		    User fromUser = userService.getUserByUsername(referredFrom);
		    if(fromUser == null){
		    	return new ArrayList<RefarralPatientsResultsDto>();
		    }
		    Integer userId = fromUser.getId();
		    userIds = new Integer[1];
		    userIds[0] = userId;
		}
				
		
		String referredTo = dto.getReferredTo();
		// With "All" and three management clinicians, toUsers holds their three usernames plus
		// "Any", making four entries. A single chosen user gives two entries: that username and
		// "Any".
		if("All".equals(referredTo)){
			toUsers = new String[managementClinicians.size()+1];
			int i = 0;
			for(User user : managementClinicians){
				toUsers[i] = user.getUsername();
				i++;
			}
			toUsers[i] = "Any";
		}else{
			toUsers = new String[2];
			toUsers[0] = referredTo;
			toUsers[1] = "Any";
		}
		
		unregisteredReferrals = unregisteredService.loadUnregisteredPatients(fromUsers,toUsers, referralStatus, name, nhsNumber,
				dob, primarySite, userIds, referringHospital, nMDMService.isFromNmdm(request.getRequestURI()));
		
		log.debug("Exiting searchPatient of UnregisteredPatientsController ");

		return unregisteredReferrals;
	}
	
	/**
	 * Removes any consultation note form left in the session and marks the unregistered list as
	 * the parent screen.
	 */
	private void setScreenValues(HttpSession session) {
		session.removeAttribute("consultationNoteForm");
		session.setAttribute("parentScreen", "Unregistered");
	}
	
}
