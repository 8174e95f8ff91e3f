/*
 * Lists referrals in the "response sent" status for users with ROLE_REFERRAL. The GET builds a
 * default list that treats the current user as a recipient, limited to their own hospital unless
 * it is a central hub. It keeps the result DTO in the session under "patientSearchDtoInSession"
 * and the patients' guids under "displayList". A pagination GET reuses the stored DTO without
 * searching again. The POST validates the filter and then either searches and redirects back
 * through the post-redirect-get flag, or resets by redirecting to a plain GET.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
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

/**
 * The session-scoped DTO carries the search form and results from the POST to the redirected GET.
 */
@SessionAttributes("patientSearchDto")
@Controller
public class ResponseSentController {

	private static final Logger log = LoggerFactory.getLogger(ResponseSentController.class);

	@Autowired
	private PatientSearchService patientSearchService;
	
	@Autowired
	private HospitalsService hospitalsService;
	
	@Autowired
	private UserService userService;


	
	@Autowired
	private PatientSearchValidator validator;

	/**
	 * When the session DTO is missing, this redirects to the same URL with a fresh DTO as a flash
	 * attribute.
	 */
	@ExceptionHandler({HttpSessionRequiredException.class})
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		
		return "redirect:" + redirectUrl;
	
	}
	
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO setupForm() {
		return new PatientSearchDTO();
	}
	
	@RequestMapping(value = "/referrals/responseSent.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("patientSearchDto") PatientSearchDTO dto)
			throws Exception {
		
		log.debug("Entered formbacking object of ResponseSentController ");
		
		if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		// On the GET after onSubmit's redirect, only the flag is cleared; the flashed DTO already
		// holds the results.
		if(!dto.isPrgRedirect()) {
			
			dto = new PatientSearchDTO();
			
			HttpSession session = request.getSession();	
			
			// Both "parentpage" here and "parentScreen" in setScreenValues record which list page
			// the user came from, for use by other screens.
			session.setAttribute("parentpage", "responseSent");
			
			String action = request.getParameter("action");		
			
			// Pagination uses the DTO stored by the last GET or POST, so no new query runs while
			// paging.
			if (action != null && "paginationAction".equalsIgnoreCase(action)) {
				dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
				modelMap.put("patientSearchDto", dto);
				return "/referrals/responseSent";
			}
			
			setScreenValues(session);
			WebApp webapp = (WebApp)session.getAttribute("webapp");
			
			User toUser = webapp.getCurrentUser();
			
			Integer referralStatus[] = new Integer[]{ReferralsUtil.STATUS_RESPONSE_SENT};

			String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);

			// Stays -1 for central-hub users. Anyone else is limited to their own hospital, and
			// the form's hospital field is preset to match.
			Integer referringHospital = -1;
			
			if(!toUser.getHospital().isCentralHub()) {
				referringHospital = toUser.getHospital().getId();
				dto.setHospital(toUser.getHospital().getId());
			}

			// In the default listing only the recipients, the status and the hospital are set;
			// every other filter is null or false.
			List<RefarralPatientsResultsDto> listResponseSentPatients = patientSearchService.listPatients(null, toUsers, referralStatus, null, null, null, null, null, null, false, referringHospital, false);

			// The guid list is replaced only when there are results, so an empty result leaves any
			// earlier "displayList" in the session.
			if(listResponseSentPatients != null && listResponseSentPatients.size() > 0) {
				List<String> displayList = new ArrayList<String>();	
				for (RefarralPatientsResultsDto referralsPatientDTO : listResponseSentPatients) {
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				session.setAttribute("displayList", displayList);
			}
			
			dto.setHospitalsList(hospitalsService.getAllHospitals());
			dto.setReferralsPatient(listResponseSentPatients);
			
			if(listResponseSentPatients != null && listResponseSentPatients.size() > 0) {
				dto.setSearchResultCount(listResponseSentPatients.size());
			} else {
				dto.setSearchResultCount(0);
			}
			
			// These are the form's defaults: response-sent status, any referrer and the current
			// user as recipient.
			dto.setReferralStatus(""+ReferralsUtil.STATUS_RESPONSE_SENT);
			dto.setReferredFrom("All");
			dto.setReferredTo(toUser.getUsername());
			
			session.setAttribute("patientSearchDtoInSession", dto);
			
			log.debug("Exiting formbacking object of ResponseSentController ");
			
			modelMap.put("patientSearchDto", dto);

		} else {
			dto.setPrgRedirect(false);
		}
		
		return "/referrals/responseSent";
	}
	

	@RequestMapping(value = "/referrals/responseSent.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto, BindingResult errors,
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		
		if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		log.debug("Entered onSubmit of ResponseSentController ");
		

		// Validation errors render the view directly, without a redirect and without touching the
		// session copy.
		validator.validate(dto, errors);
		
		if (errors.hasErrors()) {
			return "/referrals/responseSent";
		}
		
		HttpSession session = request.getSession();	
		
		String action = request.getParameter("action");
		
		// An "action" parameter of SEARCH overrides the form's actionRequired. Without it, the
		// value submitted in the DTO decides.
		if ( "SEARCH".equalsIgnoreCase(action)) {
			dto.setActionRequired("SEARCH");
		}
		
		if ( "SEARCH".equalsIgnoreCase(dto.getActionRequired()) ) {
	    	
			List<RefarralPatientsResultsDto> resultPatients = searchPatient(dto, request);
			
			dto.setReferralsPatient(resultPatients);

			if(resultPatients != null && resultPatients.size() > 0) {
				dto.setSearchResultCount(resultPatients.size());
				List<String> displayList = new ArrayList<String>();	
				for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients) {
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				session.setAttribute("displayList", displayList);
			} else {
				dto.setSearchResultCount(0);
			}
	    } else if ( "RESET".equalsIgnoreCase(dto.getActionRequired()) ) {
	    	// RESET skips the session update and redirects to a plain GET, which rebuilds the
	    	// default list.
	    	return "redirect:../referrals/responseSent.form";
        } 
		
		session.setAttribute("patientSearchDtoInSession", dto);
		
		log.debug("Exiting onSubmit of ResponseSentController ");
		
		dto.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);
		
		return "redirect:"+redirectUrl;
	}
	
	/**
	 * Builds the search arguments from the DTO and queries response-sent referrals. It returns an
	 * empty list without querying when the chosen referrer's username doesn't resolve to a user.
	 */
	private List<RefarralPatientsResultsDto> searchPatient(PatientSearchDTO dto, HttpServletRequest request) {
		
		log.debug("Entered searchPatient of ResponseSentController ");
		
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		
		String nhsNumber = dto.getNhsNumber();
		String name = dto.getName();
		// The validated date is read and then cleared on the DTO, so it is not carried into the
		// session copy.
		Date dob = dto.getValidatedDate();
		dto.setValidatedDate(null);
		String primarySite = dto.getPrimarySite();
		
		// When name, NHS number and date of birth are all empty, the name becomes "%" so the query
		// still has a name criterion.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null) {
			name = "%";
		}
		
		Integer status = ReferralsUtil.STATUS_RESPONSE_SENT;
		Integer referralStatus[] = new Integer[]{status};
		List<RefarralPatientsResultsDto> referrals  = null;
		Integer referringHospital = dto.getHospital();
		// Users outside a central hub are always limited to their own hospital, whatever hospital
		// the form sent.
		if(!webapp.getCurrentUser().getHospital().isCentralHub()) {
			referringHospital = webapp.getCurrentUser().getHospital().getId();
		}
		List<User> managementClinicians = webapp.getAllManagementClinicians();
		String fromUsers[] = null;
		String toUsers[] = null;
		Integer userIds[] = null;
		String referredFrom = dto.getReferredFrom();
		
		// A specific referrer adds both a username filter and a user-id filter. "All" leaves both
		// null.
		if ( !"All".equals(referredFrom)) {
			fromUsers = new String[] {referredFrom};
			User fromUser = userService.getUserByUsername(referredFrom);
			if (fromUser == null) {
				return new ArrayList<RefarralPatientsResultsDto>();
			}
			Integer userId = fromUser.getId();
			userIds = new Integer[]{userId};
		}
		
		String referredTo = dto.getReferredTo();
		// "All" expands to every management clinician's username. Any other value, including null,
		// is passed as a single-entry array.
		if ( referredTo != null && "All".equals(referredTo)) {
			toUsers = new String[managementClinicians.size()];
			int i = 0;
			for (User user : managementClinicians) {
				toUsers[i] = user.getUsername();
				i++;
			}
		} else {
			toUsers = new String[]{referredTo};
		}
		
		referrals = patientSearchService.listPatients(fromUsers, toUsers, referralStatus, name, nhsNumber, null, dob, primarySite, userIds, false, referringHospital, false);
		
		log.debug("Exiting searchPatient of ResponseSentController ");
		return referrals;
		
	}
	
    /**
     * Clears any cached consultation note form and records this list as the parent screen.
     */
    protected void setScreenValues(HttpSession session) {
		session.removeAttribute("consultationNoteForm");
		session.setAttribute("parentScreen", "ResponseSent");
	}


	/**
	 * Lets the search service be set directly instead of through autowiring.
	 */
	public void setPatientSearchService(PatientSearchService patientSearchService) {
		this.patientSearchService = patientSearchService;
	}

}
