/*
 * Lists referrals with incomplete status and lets the user search them, using a post-redirect-get
 * cycle. A POST validates and searches, saves the DTO in the session and as a flash attribute with
 * prgRedirect set, then redirects. The following GET sees the flag, clears it and renders that DTO
 * instead of rebuilding the list. A plain GET builds the default list, and a pagination GET reuses
 * the DTO saved in the session. Users whose hospital is not the central hub are limited to their
 * own hospital in both the GET and the search.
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
 * patientSearchDto is kept in the session between requests and bound to the handlers' model
 * attribute.
 */
@SessionAttributes("patientSearchDto")
@Controller
public class InCompleteReferralsController {

	private static final Logger log = LoggerFactory
			.getLogger(InCompleteReferralsController.class);

	@Autowired
	private PatientSearchService patientSearchService;

	@Autowired
	private HospitalsService hospitalsService;

	
	@Autowired
	private UserService userService;
	@Autowired
	private PatientSearchValidator validator;

	/**
	 * Raised when the session attribute is missing. Redirecting to the same URL with a fresh
	 * flashed DTO lets the retried request find it.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request,
			final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		return "redirect:" + redirectUrl;
	}

	/**
	 * Supplies a new DTO when none is held in the session or flashed.
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO createForm() {
		return new PatientSearchDTO();
	}

	@RequestMapping(value = "/referrals/inCompleteReferrals.form", method = { RequestMethod.GET })
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request,
			@ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception {
		log.debug("Entered formbacking object of ReferralsInController ");

		if (!((WebApp) request.getSession().getAttribute("webapp"))
				.isAnyRoleGranted("ROLE_RECEIVE_REFERRAL", "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}
		// prgRedirect is only true on the GET that follows onSubmit's redirect.
		if(!dto.isPrgRedirect()) {
			// The bound DTO is replaced, and the fresh one reaches the view through the model put
			// below.
			dto = new PatientSearchDTO();
			HttpSession session = request.getSession();
			session.setAttribute("parentpage", "inCompleteReferrals");
			
			String action = request.getParameter("action");
			
			if(action != null && "paginationAction".equalsIgnoreCase(action)) {
				// Reuses the DTO saved by an earlier request; if none was saved, the model gets
				// null.
				dto = (PatientSearchDTO)session.getAttribute("patientSearchDtoInSession");
				modelMap.put("patientSearchDto", dto );
				return "/referrals/inCompleteReferrals";
			}
			
			WebApp webapp = (WebApp) session.getAttribute("webapp");
			User fromUser = webapp.getCurrentUser(); 
			
			String referredFrom = fromUser.getUsername();
			String[] fromUsers = UsersByRolesUtil
					.constructFromUsersArray(webapp);
	
			// Only referrals with incomplete status are listed.
			Integer[] status = { ReferralsUtil.STATUS_INCOMPLETE };
			// Central hub users keep -1, while others are limited to their own hospital id.
			Integer referringHospital = -1;
			if(!fromUser.getHospital().isCentralHub()) {
				referringHospital = fromUser.getHospital().getId();
				dto.setHospital(fromUser.getHospital().getId());
			}
			List<RefarralPatientsResultsDto> resultList = patientSearchService
					.listPatients(fromUsers, null, status, null, null, null,
							null, null, null, false, referringHospital, false);
			dto.setHospitalsList(hospitalsService.getAllHospitals());
			dto.setReferralsPatient(resultList);
	
			// A null or empty result gives a count of 0.
			if (resultList != null && resultList.size() > 0) {
				dto.setSearchResultCount(resultList.size());
			} else {
				dto.setSearchResultCount(0);
			}
	
			// The referrer field is pre-filled only for users with the referrals role.
			if (webapp.isRoleReferrals()) {
				dto.setReferredFrom(referredFrom);
			}
			session.setAttribute("parentScreen", "InCompleteReferrals");
			// Saved so pagination and later searches can start from this DTO.
			session.setAttribute("patientSearchDtoInSession", dto);
			log.debug("Exiting formbacking object of ReferralsInController ");
			modelMap.put("patientSearchDto", dto);
		} else {
			// Clearing the flag on the session-held DTO makes the next plain GET rebuild the list.
			dto.setPrgRedirect(false);
		}
		return "/referrals/inCompleteReferrals";
	}

	@RequestMapping(value = "/referrals/inCompleteReferrals.form", method = { RequestMethod.POST })
	protected String onSubmit(
			@ModelAttribute("patientSearchDto") final PatientSearchDTO dto,
			BindingResult errors, HttpServletRequest request,
			final RedirectAttributes redirectAttributes) throws Exception {
		// The redirect target is taken from the current request before validation.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		log.debug("Entered onSubmit of InCompleteReferralsController ");
		validator.validate(dto, errors);
		// Validation errors render the page directly, without a redirect.
		if (errors.hasErrors()) {
			return "/referrals/inCompleteReferrals";
		}
		if ("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
			List<RefarralPatientsResultsDto> resultList = searchPatient(dto,
					request);
			dto.setReferralsPatient(resultList);

			if (resultList != null && resultList.size() > 0) {
				dto.setSearchResultCount(resultList.size());
			} else {
				dto.setSearchResultCount(0);
			}

		} else if ("RESET".equalsIgnoreCase(dto.getActionRequired())) {
			// RESET goes back through a plain GET, which rebuilds the default list.
			return "redirect:../referrals/inCompleteReferrals.form";
		}
		request.getSession().setAttribute("patientSearchDtoInSession", dto);
		log.debug("Exiting onSubmit of InCompleteReferralsController ");
		dto.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientSearchDto", dto);
        return "redirect:" + redirectUrl;
	}

	protected List<RefarralPatientsResultsDto> searchPatient(
			PatientSearchDTO dto, HttpServletRequest request) {
		log.debug("Entered searchPatient of InCompleteReferralsController ");
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		String nhsNumber = dto.getNhsNumber();
		String name = dto.getName();

		Date dob = dto.getValidatedDate();
		// The date is cleared after reading so it does not stay on the session-held DTO.
		dto.setValidatedDate(null);

		String referredFrom = dto.getReferredFrom();
		String primarySite = dto.getPrimarySite();
		Integer[] referralStatus = { ReferralsUtil.STATUS_INCOMPLETE };
		// With no name, NHS number or birth date, the name is passed as the pattern "%".
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber)
				&& dob == null) {
			name = "%";
		}

		// The hospital chosen on the form is used only by central hub users.
		Integer referringHospital = dto.getHospital();
		User currentUser = webapp.getCurrentUser();
		if (!currentUser.getHospital().isCentralHub()) {
			referringHospital = currentUser.getHospital().getId();
		}

		List<RefarralPatientsResultsDto> resultList = null;

		// "All" searches every user returned by UsersByRolesUtil, and any other non-empty value
		// searches that single user. An empty referrer returns null.
		if ("All".equals(referredFrom)) {
			String[] clinicians = UsersByRolesUtil
					.constructFromUsersArray(webapp);
			Integer[] userIds = null;
			resultList = patientSearchService.listPatients(clinicians, null,
					referralStatus, name, nhsNumber, null, dob, primarySite,
					userIds, false, referringHospital, false);

		} else if (StringUtils.isNotEmpty(referredFrom)) {
			User fromUser = userService.getUserByUsername(referredFrom);
			// An unknown username returns null, which onSubmit shows as a count of 0.
			if (fromUser == null) {
				return resultList;
			}
			Integer userId = fromUser.getId();
			String[] fromUsers = new String[] { referredFrom };
			Integer[] usersId = new Integer[] { userId };
			resultList = patientSearchService.listPatients(fromUsers, null,
					referralStatus, name, nhsNumber, null, dob, primarySite,
					usersId, false, referringHospital, false);

		}
		log.debug("Exiting searchPatient of InCompleteReferralsController ");
		return resultList;
	}

}
