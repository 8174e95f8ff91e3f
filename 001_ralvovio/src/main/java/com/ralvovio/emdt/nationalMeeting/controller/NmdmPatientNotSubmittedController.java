/*
 * Serves the incomplete-referrals page with a post/redirect/get cycle around the session-held
 * "patientSearchDto". A plain GET checks roles and lists incomplete referrals sent by the current
 * user from their hospital. It stores the filled DTO in the model and under
 * "patientSearchDtoInSession" for pagination. POST validates the form; SEARCH re-queries through
 * searchPatient, and RESET redirects to a fresh GET. It then flashes the DTO with prgRedirect set
 * and redirects, so the following GET only clears the flag and renders the flashed results.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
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
 *  Controller for Patient not submitted page to show incomplete referrals.
 */
@SessionAttributes({"patientSearchDto"})

@Controller
public class NmdmPatientNotSubmittedController {


	/**
	 * Logger for this class
	 */
	private static final Logger log = LoggerFactory
			.getLogger(NmdmPatientNotSubmittedController.class);

	// Runs the incomplete-referral queries for both the initial listing and the filtered search.
	@Autowired
	private PatientSearchService patientSearchService;

	// Supplies the hospital list shown on the initial GET.
	@Autowired
	private HospitalsService hospitalsService;

	// Checks the posted search form before any search or reset is acted on.
	@Autowired
	private PatientSearchValidator validator;

	// Resolves a chosen referrer username to its user id for searchPatient.
	@Autowired
	private UserService userService;

	/**
	 * Exception handler to handle HttpSessionRequiredException
	 *
	 * @param request
	 * @param redirectAttributes
	 * @return modified URL
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(final HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		// Rebuilds the current URL with its query string, so the redirect lands on the same page.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		// The flashed empty DTO becomes the redirected request's form object, so the page reloads
		// with a blank search.
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		return "redirect:"+ redirectUrl;
	}


	/**
	 * @return patientSearchDTO
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO setupForm() {
		// Default form object, used when neither the session nor a flash attribute provides one.
		return new PatientSearchDTO();
	}

	/**
	 * It creates form back object.
	 *
	 * @param modelMap contains the associated objects
	 * @param request message received
	 * @param dto PatientSearchDTO
	 * @return the view name
	 * @throws Exception When an unexpected result occurs during processing.
	 */
	@RequestMapping(value = "/nationalMDT/patientnotsubmitted.form", method = { RequestMethod.GET })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception {

		log.debug("Entered formbacking object of NmdmPatientNotSubmittedController");
		// Role check comes first: a user with neither ROLE_EMDT nor ROLE_NMDT_COORD gets
		// AccessDeniedException before any query runs.
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}

		// prgRedirect is true only right after onSubmit's redirect; the flashed DTO then already
		// holds the search results, so the default listing is skipped.
		if (!dto.isPrgRedirect()) {
			dto = new PatientSearchDTO();
			HttpSession session = request.getSession();
			session.setAttribute("parentpage", "patientnotsubmitted");

			String action = request.getParameter("action");
			// A pagination request reuses the DTO saved in session and returns the view without
			// running a new query.
			if (action != null &&  "paginationAction".equalsIgnoreCase(action)) {
				dto = (PatientSearchDTO)session.getAttribute("patientSearchDtoInSession");
				return "/nationalMDT/nmdmInCompleteReferrals";
			}

			WebApp webapp = (WebApp)session.getAttribute("webapp");
			User fromUser = webapp.getCurrentUser();
			String referredFrom = fromUser.getUsername();
			// Default listing filter: the current username as sender, incomplete status only, and
			// the user's own hospital as referring hospital.
			String[] fromUsers = { referredFrom };
			Integer[] status = {ReferralsUtil.STATUS_INCOMPLETE} ;

			Integer referringHospital = fromUser.getHospital().getId();
			List<RefarralPatientsResultsDto> resultList = patientSearchService.listPatients (fromUsers, null, status, null, null, null, null, null,
					null, false, referringHospital, true);

			dto.setHospitalsList(hospitalsService.getAllHospitals());
			dto.setReferralsPatient(resultList);
			// A null result list gives a count of 0, the same as an empty one.
			if (resultList!=null &&  resultList.size() >0) {
				dto.setSearchResultCount(resultList.size());
			} else {
				dto.setSearchResultCount(0);
			}
			// referredFrom is prefilled only for users with the referrals role.
			if(webapp.isRoleReferrals()) {
				dto.setReferredFrom(referredFrom);
			}

			// NmdmRedirectScreenController reads "parentScreen"; this value matches none of its
			// named screens, so it falls through to its role-based home redirect.
			session.setAttribute("parentScreen", "patientnotsubmitted");
			session.setAttribute("patientSearchDtoInSession",dto);
			modelMap.put("patientSearchDto", dto);
			log.debug("Exiting formbacking object of NmdmPatientNotSubmittedController ");
		}else{
			// The DTO is a session attribute, so clearing the flag makes the next plain GET
			// rebuild the listing.
			dto.setPrgRedirect(false);
		}
		return "/nationalMDT/nmdmInCompleteReferrals";
	}

	/**
	 * It searches the patient.
	 *
	 * @return resultList the list of patients
	 */
	protected List<RefarralPatientsResultsDto> searchPatient(final PatientSearchDTO dto, HttpServletRequest request) {
		log.debug("Entered searchPatient of NmdmPatientNotSubmittedController ");
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		String nhsNumber = dto.getNhsNumber();
		String name = dto.getName();
		// Reads the validated birth date, then clears it on the DTO so only this search uses it.
		Date dob = dto.getValidatedDate();
		dto.setValidatedDate(null);
		String referredFrom = dto.getReferredFrom();
		String primarySite = dto.getPrimarySite();
		Integer[] referralStatus = {ReferralsUtil.STATUS_INCOMPLETE};
		// Blank name and NHS number are passed to the service as null, not as empty strings.
		if (StringUtils.isEmpty(name)) {
			name = null;
		}
		if (StringUtils.isEmpty(nhsNumber)) {
			nhsNumber = null;
		}
		if (dob == null) {
			dob = null;
		}
		Integer referringHospital = dto.getHospital();
		// When no hospital is chosen, the current user's hospital is used.
		if (referringHospital == null) {

			referringHospital = webapp.getCurrentUser().getHospital().getId();
		}

		List<RefarralPatientsResultsDto> resultList = null;
		String[] fromUsers=null;
		Integer[] usersId=null;
		// "All" limits senders to the current username; any other non-empty value is looked up as
		// a user, and an empty value leaves both sender filters null.
		if ("All".equals(referredFrom)) {
			User fromUser = webapp.getCurrentUser();
			String clinicians = fromUser.getUsername();
			fromUsers = new String[] {clinicians};
		} else if (StringUtils.isNotEmpty(referredFrom)) {

			List<User> userIdList = userService.findByUsernames(referredFrom);
			fromUsers = new String[] {referredFrom};
			// The id is taken from the first user that findByUsernames returns.
			usersId = new Integer[]{userIdList.get(0).getId()};

		}

		resultList = patientSearchService.listPatients(fromUsers, null, referralStatus, name, nhsNumber, null, dob, primarySite,
			 usersId , false, referringHospital, true);

		log.debug("Exiting searchPatient of NmdmPatientNotSubmittedController ");
		return resultList;
	}

	/**
	 * It searches search patients details or resets the screen.
	 *
	 * @param dto PatientSearchDTO
	 * @param request received
	 * @param errors BindingResult
	 * @param redirectAttributes flash attributes for the redirect
	 * @return the view name
	 * @throws Exception When an unexpected result occurs during
	 *             processing.
	 */
	@RequestMapping(value = "/nationalMDT/patientnotsubmitted.form", method = { RequestMethod.POST })
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto, BindingResult errors,
				 HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		// The redirect target is computed up front; it is used only on the successful path.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		log.debug("Entered onSubmit of NmdmPatientNotSubmittedController ");

		// With validation errors, the view is rendered directly rather than redirected, so the
		// BindingResult errors reach the page.
		validator.validate(dto, errors);
		if (errors.hasErrors()) {
			return "/nationalMDT/nmdmInCompleteReferrals";
		}
		if ("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
			List<RefarralPatientsResultsDto> resultList = searchPatient(dto, request);
			dto.setReferralsPatient(resultList);
			if (resultList!=null &&  resultList.size() >0) {
				dto.setSearchResultCount(resultList.size());
			} else {
				dto.setSearchResultCount(0);
			}

		} else if ("RESET".equalsIgnoreCase(dto.getActionRequired())) {
			// RESET discards the inputs. prgRedirect is not set here, so the GET it redirects to
			// rebuilds the default listing.
			return "redirect:../nationalMDT/patientnotsubmitted.form";
		}
		// Saved so later pagination GETs show these search results.
		request.getSession().setAttribute("patientSearchDtoInSession",dto);
		log.debug("Exiting onSubmit of NmdmPatientNotSubmittedController ");
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);
		// The flag is set on the same object already added as the flash attribute. Trace: POST
		// with SEARCH flashes the DTO with prgRedirect=true; the GET sees true, clears it and
		// renders these results.
		dto.setPrgRedirect(true);
		return "redirect:"+ redirectUrl;
	}
}
