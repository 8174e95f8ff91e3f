/*
 * Serves the response-sent listing for coordinators with the same post/redirect/get cycle on
 * "patientSearchDto". A plain GET lists referrals in response-sent status; a coordinator's listing
 * covers every hospital (id -1). The GET collects the patient guids into the session "displayList"
 * and passes both to NMDMService.setMeetingDate, then presets referredFrom "All" and referredTo.
 * POST validates, runs searchPatient on SEARCH with the same guid and meeting-date step, or
 * redirects on RESET. It then stores, flashes and flags the DTO before redirecting back.
 * setScreenValues records "ResponseSent" as parentScreen, which NmdmRedirectScreenController maps
 * back to responseSent.form.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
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
 * Controller for Patient response sent page
 *
 *
 */
@SessionAttributes({ "patientSearchDto" })
@Controller
public class NmdmResponseSentController {

	/**
	 * Logger for this class
	 */
	private static final Logger log = LoggerFactory.getLogger(NmdmPatientAssignedController.class);

	// Adds meeting dates to the listed referrals, both on the initial GET and after a search.
	@Autowired
	private NMDMService nMDMService;

	// Runs the response-sent referral queries for the listing and for searches.
	@Autowired
	private PatientSearchService patientSearchService;

	// Validates the posted search form before SEARCH or RESET is handled.
	@Autowired
	private PatientSearchValidator validator;

	/**
	 * Exception handler to handle HttpSessionRequiredException
	 *
	 * @param request
	 * @param redirectAttributes
	 * @return Modified URL
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(final HttpServletRequest request,
			final RedirectAttributes redirectAttributes) {
		// Redirects to the same URL with an empty flashed DTO, so the page reloads blank instead
		// of failing.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		return "redirect:" + redirectUrl;
	}

	/**
	 * @return a new PatientSearchDTO
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO createForm() {
		// Fallback form object when neither the session nor a flash attribute supplies one.
		return new PatientSearchDTO();
	}

	/**
	 * It creates form back object.
	 *
	 * @param modelMap contains the associated objects
	 * @param request message received
	 * @param dto PatientSearchDTO
	 * @return the view name
	 * @throws Exception When an unexpected result occurs during
	 *             processing.
	 */
	@RequestMapping(value = "/nationalMDT/responseSent.form", method = { RequestMethod.GET })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception {
		log.debug("Entered formbacking object of NmdmResponseSentController ");

		// Only ROLE_NMDT_COORD may open this page; any other user gets AccessDeniedException.
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}

		// When true, this GET follows onSubmit's redirect and the flashed DTO already holds
		// results, so no new query runs.
		if(!dto.isPrgRedirect()){
			dto = new PatientSearchDTO();
			HttpSession session = request.getSession();
			session.setAttribute("parentpage", "patientAssigned");
			String action = request.getParameter("action");
			// A pagination request reuses the session DTO and returns the view without
			// re-querying.
			if (action != null && "paginationAction".equalsIgnoreCase(action)) {
				dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
				return "/nationalMDT/nationalMDTresponseSent";
			}

			// Must run before the listing so the redirect controller can bring later screens back
			// here.
			setScreenValues(session);
			WebApp webapp = (WebApp)session.getAttribute("webapp");
			User currentUser = webapp.getCurrentUser();
			Integer[] referralStatus = { ReferralsUtil.STATUS_RESPONSE_SENT };
			String[] toUsers = null;
			String[] fromUsers = null;
			// The user's own hospital is the default; a coordinator gets -1 instead, giving the
			// all-patients view.
			int referringHospitalId = currentUser.getHospital().getId();
			if (webapp.isCoordinator()) {
				// for coordinator to view all patients.
				referringHospitalId = -1;
			}
			List<RefarralPatientsResultsDto> referrals = patientSearchService
					.listPatients(fromUsers, toUsers, referralStatus, null, null, null, null, null, null, true, referringHospitalId, true);
			// search meeting and Assign meeting date to referrals
			if (referrals != null && referrals.size() > 0) {
				// Collects each referral's patient guid in list order; setMeetingDate receives
				// both the referrals and these guids.
				List<String> displayList = new ArrayList<String>();
				for (RefarralPatientsResultsDto referralsPatientDTO : referrals) {

					displayList.add(referralsPatientDTO.getPatient_guid());
				}

				// The guid list is also kept in session for later requests.
				session.setAttribute("displayList", displayList);

				// Call to update the patient list brought back with meeting date details
				nMDMService.setMeetingDate(referrals, displayList);
			}
			// Starts from a clean DTO so nothing from an earlier search leaks into the default
			// view.
			dto = new PatientSearchDTO();

			dto.setReferralsPatient(referrals);
			if (referrals != null && referrals.size() > 0) {
				dto.setSearchResultCount(referrals.size());
			} else {
				dto.setSearchResultCount(0);
			}
			// Prefills the form as status response sent, sender "All" and recipient the current
			// user, so a later SEARCH starts from these values.
			dto.setReferralStatus(""+ReferralsUtil.STATUS_RESPONSE_SENT);
			dto.setReferredFrom("All");
			dto.setReferredTo(currentUser.getUsername());
			// Saved so pagination GETs can reuse this listing.
			session.setAttribute("patientSearchDtoInSession", dto);
			modelMap.put("patientSearchDto", dto);
			log.debug("Exiting formbacking object of NmdmResponseSentController ");
		}else{
			// Clears the flag on the session DTO so the next plain GET rebuilds the listing.
			dto.setPrgRedirect(false);
		}
		return "/nationalMDT/nationalMDTresponseSent";


	}

	/**
	 * It searches the patients or resets the screen.
	 *
	 * @param dto PatientSearchDTO
	 * @param request message received
	 * @param errors BindingResult
	 * @param redirectAttributes flash attributes for the redirect
	 * @return the view name
	 * @throws Exception When an unexpected result occurs during
	 *             processing.
	 */
	@RequestMapping(value = "/nationalMDT/responseSent.form", method = { RequestMethod.POST })
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto,
			BindingResult errors, HttpServletRequest request,
			final RedirectAttributes redirectAttributes) throws Exception {

		// Computed before validation but used only on the successful redirect path.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		log.debug("Entered onSubmit of NmdmResponseSentController ");
		// On errors, the view is rendered directly so the BindingResult messages show; no redirect
		// happens.
		validator.validate(dto, errors);
		if (errors.hasErrors()) {
			return "/nationalMDT/nationalMDTresponseSent";
		}
		HttpSession session = request.getSession();
		// A request parameter action=SEARCH also triggers a search, even when actionRequired was
		// not posted as SEARCH.
		if (("SEARCH".equalsIgnoreCase(request.getParameter("action")))) {
			dto.setActionRequired("SEARCH");
		}
		if ("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
			// if We have search results then Search for meeting and assign meeting date

			List<RefarralPatientsResultsDto> resultPatients = searchPatient(dto, request);

			dto.setReferralsPatient(resultPatients);
			if (resultPatients != null && resultPatients.size() > 0) {
				dto.setSearchResultCount(resultPatients.size());

				// Same guid collection as the GET, so meeting dates are filled for the search
				// results and displayList is replaced.
				List<String> displayList = new ArrayList<String>();
				// Prepare list of patient guids
				for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients) {
					displayList.add(referralsPatientDTO.getPatient_guid());
				}
				session.setAttribute("displayList", displayList);

				// Now get the meetingdate associated with referrals
				nMDMService.setMeetingDate(resultPatients, displayList);
			} else {
				// An empty or null result gives count 0 and leaves displayList and meeting dates
				// untouched.
				dto.setSearchResultCount(0);
			}

		} else if ("RESET".equalsIgnoreCase(dto.getActionRequired())) {
			// RESET redirects without flagging the DTO, so the GET rebuilds the default listing.
			return "redirect:../nationalMDT/responseSent.form";
		}

		// Kept for later pagination requests.
		session.setAttribute("patientSearchDtoInSession", dto);
		log.debug("Exiting onSubmit of NmdmResponseSentController ");
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);
		// Set on the object already flashed, so the redirected GET sees prgRedirect true and
		// renders these results.
		dto.setPrgRedirect(true);
		return "redirect:" + redirectUrl;
	}

	/**
	 * It searches the patients.
	 *
	 * @param dto PatientSearchDTO
	 * @param request message received
	 * @return List of matching referrals
	 */
	protected List<RefarralPatientsResultsDto> searchPatient(final PatientSearchDTO dto, HttpServletRequest request) {
		log.debug("Entered searchPatient of NmdmPatientAssignedController ");
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		String nhsNumber = dto.getNhsNumber();
		String hospNumber = dto.getHospitalNumber();
		String name = dto.getName();
		Date dob = dto.getValidatedDate();
		// The birth date is read and then cleared, so it applies to this search only.
		dto.setValidatedDate(null);
		String primarySite = dto.getPrimarySite();

		// When name, NHS number and birth date are all blank, name becomes "%"; hospital number
		// and primary site do not count toward this test.
		if (StringUtils.isEmpty(name)  && StringUtils.isEmpty(nhsNumber) && dob == null) {
			name = "%";
		}
		User currentUser = webapp.getCurrentUser();
		Integer status = ReferralsUtil.STATUS_RESPONSE_SENT;
		Integer[] referralStatus = { status } ;

		String[] fromUsers=null;
		String referredFrom = dto.getReferredFrom();
		// Trace: referredFrom "All" leaves fromUsers null for a coordinator and sets the current
		// username for anyone else; any other value becomes the single sender filter.
		if (!"All".equals(referredFrom)) {
			fromUsers = new String[] {referredFrom};
		}
		if (!webapp.isCoordinator() && "All".equals(referredFrom)) {
			fromUsers = new String[] {currentUser.getUsername() };
		}

		// Searches always pass hospital id -1 here, whatever the user's role, unlike the GET,
		// which uses the user's own hospital for non-coordinators.
		List<RefarralPatientsResultsDto> referrals = patientSearchService.listPatients(fromUsers,
				null, referralStatus, name, nhsNumber, hospNumber, dob, primarySite,null,
				true, -1, true);
		log.debug("Exiting searchPatient of NmdmPatientAssignedController");
		return referrals;
	}

	private void setScreenValues(HttpSession session) {
		// Drops any "consultationNoteForm" left in session and marks this page as parentScreen for
		// the redirect controller.
		session.removeAttribute("consultationNoteForm");
		session.setAttribute("parentScreen", "ResponseSent");
	}
}
