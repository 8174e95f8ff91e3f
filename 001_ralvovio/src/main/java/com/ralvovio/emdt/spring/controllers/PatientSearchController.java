/*
 * Runs the patient search page. GET renders the search form and, depending on request parameters,
 * re-sorts or re-pages the results held in the session, closes the current patient, or opens one
 * patient by id. POST validates the form, searches by the user's own patients, the next meeting or
 * everyone, and redirects back with the results as flash attributes. The form's prgRedirect flag
 * tells the GET that follows such a redirect to keep the flashed form instead of resetting it.
 * setPatientLimitMessage must run before the paged findExisting calls, because it returns the
 * firstResult and maxResult they are given.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.PatientListFilter;
import com.ralvovio.emdt.PatientsResultsDtoComparator;
import com.ralvovio.emdt.RoleBasedPatientListFilter;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.emdt.spring.validator.PatientSearchFormValidator;
import com.ralvovio.emdt.struts.forms.PatientSearchForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeps the form in the HTTP session between requests; if a handler needs it and the session no
 * longer has it, Spring raises HttpSessionRequiredException, which handleException below deals
 * with.
 */
@SessionAttributes(PatientSearchController.FORM_NAME)
@Controller
public class PatientSearchController {

	static final String FORM_NAME = "patientSearchForm";

	private final static Logger log = LoggerFactory.getLogger(PatientSearchController.class);
	@Autowired
	private PatientService patientService;
	@Autowired
	private UserService userService;
	/**
	 * View path used to build the redirect target when a GET opens a single patient.
	 */
	private String singleResult = "/emdt/patientDetails";
	@Autowired
	private PatientSearchFormValidator validator;
	@Autowired
	private AccessControlService accessControlService;

	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		// Flashes a fresh empty form and redirects to the same URL, query string included, so the
		// repeated request finds a form again.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute(FORM_NAME, new PatientSearchForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute(FORM_NAME)
	public PatientSearchForm createPatientSearchForm() {
		return new PatientSearchForm();
	}

	@RequestMapping(value = "/emdt/patientSearch.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute(FORM_NAME) PatientSearchForm pf) throws Exception {
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");

		// The role check comes before any other work, so a user without ROLE_EMDT is refused even
		// for the sort or close actions.
		if (!webapp.isAnyRoleGranted("ROLE_EMDT")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}
		// A form flashed by onSubmit arrives with prgRedirect true; the else branch only clears
		// that flag, so its results survive this render and the next plain GET resets it.
		if (!pf.isPrgRedirect()) {
			pf = new PatientSearchForm();
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			String action = request.getParameter("action");
			// The list saved by the last successful POST; sorting and paging reuse it instead of
			// searching again.
			List<PatientsResultsDto> patients = (List<PatientsResultsDto>) session.getAttribute("patientSearchResultsforSort");
			if (session.getAttribute("resultInToParts") != null) {
				Integer resultInToParts = (Integer) session.getAttribute("resultInToParts");
				pf.setResultInToParts(resultInToParts);
			}
			if (StringUtils.isNotEmpty(action)) {
				if (action.equals("sort")) {
					// The comparator is kept in the session so the chosen sort field persists
					// across sort requests.
					PatientsResultsDtoComparator pc = (PatientsResultsDtoComparator) session.getAttribute("patientSearchComparator");
					if (pc == null) {
						pc = new PatientsResultsDtoComparator();
						session.setAttribute("patientSearchComparator", pc);
					}
					try {
						// A missing or non-numeric searchFieldId is only logged; the comparator
						// keeps its previous field and the list is still sorted.
						int searchFieldId = Integer.parseInt(request.getParameter("searchFieldId"));
						pc.setFieldId(searchFieldId);
					} catch (NumberFormatException e) {
						log.error(e.getMessage(), e);
					}
					// Sorting in place reorders the session list itself, so later paging requests
					// see the new order.
					if (patients != null) {
						patients.sort(pc);
						Map<Integer, List<PatientsResultsDto>> patientsCarespellMap = patientService.getPatientsByCarespellMap(patients);
						request.setAttribute("patientSearchResultsByCarespellMap", patientsCarespellMap);
						request.setAttribute("patientSearchResults", patients);
					}
				} else if (action.equals("closePatient")) {
					app.setPatient(null);
					app.setCurrentCareSpell(null);
				}
			} else if (patients != null && (StringUtils.isNotEmpty(request.getParameter("pageSize")) || StringUtils.isNotEmpty(request.getParameter("page")))) {
				Map<Integer, List<PatientsResultsDto>> patientsCarespellMap = patientService.getPatientsByCarespellMap(patients);
				request.setAttribute("patientSearchResultsByCarespellMap", patientsCarespellMap);
				request.setAttribute("patientSearchResults", patients);
			}
			String id = request.getParameter("id");
			// id must parse as an integer: "0" or "-1" skips the lookup, while "abc" throws
			// NumberFormatException out of the handler.
			if (id != null && Integer.parseInt(id) > 0) {
				Patient patient = patientService.getPatientByGuid(id);
				// The patient is opened only when access control allows it; otherwise the page
				// renders as a plain search with no message.
				if (patient != null && accessControlService.patientAccess(app.getCurrentUser(), patient)) {
					setPatient(request, session, app, patient);
					request.setAttribute("singleResult", true);
					// The details page is addressed with id=current after setPatient has put the
					// patient on the EMDT application object.
					request.setAttribute("redirect", ".." + singleResult + ".jsp?id=current");
				}
			}
			// reset clears the criteria but leaves the resultInToParts value set above.
			reset(pf, request);
			// Writing to both session and model replaces the form the session held with this
			// cleared one.
			session.setAttribute(FORM_NAME, pf);
			modelMap.put(FORM_NAME, pf);
		} else {
			pf.setPrgRedirect(false);
		}
		return "/emdt/patientSearch";
	}

	@RequestMapping(value = "/emdt/patientSearch.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute(FORM_NAME) final PatientSearchForm pf, HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		validator.validate(pf, errors);
		// On validation failure the view is rendered directly, not by redirect, with the messages
		// in the request attribute "errors".
		if (errors.hasErrors()) {
			List<String> errorList = new ArrayList<>();
			for (ObjectError error:errors.getAllErrors()) {
				errorList.add(error.getDefaultMessage());
			}
			request.setAttribute("errors", errorList);
			return "/emdt/patientSearch";
		}

		// Empty strings become null so the service treats those criteria as absent.
		String nhsNumber = StringUtils.isNotEmpty(pf.getNhsNumber()) ? pf.getNhsNumber() : null;
		String hospitalNumber = StringUtils.isNotEmpty(pf.getHospitalNumber()) ? pf.getHospitalNumber() : null;
		String name = StringUtils.isNotEmpty(pf.getName()) ? pf.getName() : null;
		// The date is read and then cleared on the form, so the session form does not carry it
		// into a later search.
		Date dob = pf.getValidatedDate();
		pf.setValidatedDate(null);
		String patientStatus = StringUtils.isNotEmpty(pf.getPatientStatus()) ? pf.getPatientStatus() : null;
		String primaryClinician = StringUtils.isNotEmpty(pf.getPrimaryClinician()) ? pf.getPrimaryClinician() : null;
		String primarySite = StringUtils.isNotEmpty(pf.getPrimarySite()) ? pf.getPrimarySite() : null;
		// resultPart defaults to 1 and chooses which block of patientMaxLimit results the paged
		// search returns.
		int resultPart = pf.getResultPart() != null ? pf.getResultPart().intValue() : 1;
		pf.setResultPart(resultPart);
		int id = pf.getId();
		Integer searchForUserId = null;

		if (StringUtils.isNotEmpty(primaryClinician)) {
			// Only the first user found for the clinician name is used; if none is found,
			// searchForUserId stays null.
			List<User> users = userService.findByUsernames(primaryClinician);
			if (users != null && !users.isEmpty()) {
				searchForUserId = users.get(0).getId();
			}
		}

		HttpSession session = request.getSession();
		// Old results are removed before searching, so an empty search leaves nothing for later
		// sort or paging requests.
		session.removeAttribute("patientSearchResultsforSort");
		session.removeAttribute("lastNote");

		int numResults;
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		List<PatientsResultsDto> patients;

		if (StringUtils.isNotEmpty(nhsNumber)) {
			nhsNumber = NhsNumberUtils.formatNHSNumber(nhsNumber);
		}
		// A positive form id bypasses the criteria search: the patient is opened directly, or
		// noResults is flashed when it is absent or access is denied.
		if (id > 0) {
			Patient patient = patientService.getPatientById(id);
			if (patient != null && accessControlService.patientAccess(app.getCurrentUser(), patient)) {
				setPatient(request, session, app, patient);
				pf.setPrgRedirect(true);
				redirectAttributes.addFlashAttribute(FORM_NAME, pf);
				return "redirect:" + redirectUrl;
			}

			log.debug("no results!");
			redirectAttributes.addFlashAttribute("noResults", 1);
			pf.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute(FORM_NAME, pf);
			return "redirect:" + redirectUrl;
		}

		WebApp webapp = (WebApp) session.getAttribute("webapp");
		User currentUser = app.getCurrentUser();
		log.debug("Current user: " + currentUser.getUsername());
		// Admins and holders of the all-patients role get counted, paged queries; everyone else
		// gets a full list cut down by the role filter.
		boolean canSeeAllPatients = webapp.hasAdminRole(currentUser) ||  webapp.hasAccessToAllPatientsRole(currentUser);

		if (!canSeeAllPatients) {
			log.debug("performing role-based filtering");
			// In this branch the search is unpaged and the filter receives patientMaxLimit; the
			// limit message is based on the size after filtering.
			PatientListFilter patientFilter = new RoleBasedPatientListFilter();

			// Scope "user" searches by the current user's id and ignores primaryClinician,
			// "meeting" searches the next meeting, and any other scope uses the clinician resolved
			// above.
			if ("user".equals(pf.getScope())) {
				patients = patientService.findExisting(name, nhsNumber, hospitalNumber, dob, null, primarySite, patientStatus, currentUser.getId(), null, null, false);
			} else if ("meeting".equals(pf.getScope())) {
				patients = patientService.findInNextMeeting(name, nhsNumber, hospitalNumber, dob, primarySite, false);
			} else {
				patients = patientService.findExisting(name, nhsNumber, hospitalNumber, dob, primaryClinician, primarySite, patientStatus, searchForUserId, null, null, false);

			}
			patients = patientFilter.filterPatientsResultsDto(currentUser, patients, patientService.getPatientMaxLimit());
			setPatientLimitMessage(redirectAttributes, patients.size(),resultPart);
		} else {
			log.debug("no role-based filtering, user can see all patients");
			Integer patientListCount;
			if ("user".equals(pf.getScope())) {
				// Counting first lets setPatientLimitMessage work out firstResult and maxResult
				// before findExisting is given them.
				patientListCount = patientService.findExistingCount(name, nhsNumber, hospitalNumber, dob,
					null, primarySite, patientStatus, currentUser.getId(), false);
				int[] window = setPatientLimitMessage(redirectAttributes, patientListCount, resultPart);
				patients = patientService.findExisting(name, nhsNumber, hospitalNumber, dob,
					null, primarySite, patientStatus, currentUser.getId(), window[0],
					window[1], false);
			} else if ("meeting".equals(pf.getScope())) {
				// The meeting search neither counts nor pages, so the paging window is not used
				// here.
				patients = patientService.findInNextMeeting(name, nhsNumber, hospitalNumber, dob, primarySite, false);
			} else {
				patientListCount = patientService.findExistingCount(name, nhsNumber, hospitalNumber, dob,
					primaryClinician, primarySite, patientStatus, searchForUserId, false);
				int[] window = setPatientLimitMessage(redirectAttributes, patientListCount, resultPart);
				patients = patientService.findExisting(name, nhsNumber, hospitalNumber, dob,
					primaryClinician, primarySite, patientStatus, searchForUserId, window[0],
					window[1], false);
			}
		}

		if ((patients == null) || (patients.isEmpty())) {
			log.debug("no results");
		} else {
			log.info("num results = " + patients.size());
		}
		numResults = patients.size();
		if (numResults == 0) {
			redirectAttributes.addFlashAttribute("noResults", 1);
			pf.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute(FORM_NAME, pf);
			return "redirect:" + redirectUrl;
		}

		// The number of result parts comes from the number of care-spell groups, not the length of
		// the list.
		Map<Integer, List<PatientsResultsDto>> patientsCarespellMap = patientService.getPatientsByCarespellMap(patients);
		Integer resultInToParts=getResultInToParts(patientsCarespellMap.size());
		pf.setResultInToParts(resultInToParts);
		// Stored in the session as well as on the form so later GETs can read it.
		session.setAttribute("resultInToParts", resultInToParts);
		redirectAttributes.addFlashAttribute("patientSearchResultsByCarespellMap", patientsCarespellMap);
		redirectAttributes.addFlashAttribute("patientSearchResults", patients);
		session.setAttribute("displayList", patientService.getDisplayList(patients));
		// Kept for the sort and paging branches of the GET handler.
		session.setAttribute("patientSearchResultsforSort", patients);
		redirectAttributes.addFlashAttribute("patientSearchResults", patients);

		pf.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute(FORM_NAME, pf);
		return "redirect:" + redirectUrl;
	}

	/**
	 * The care spell comes from the careSpellId parameter when present, and is null if no spell of
	 * the patient matches or the value is not a number. Without the parameter it defaults to the
	 * only spell when there is exactly one, and otherwise to null. The patient and current care
	 * spell are always overwritten, and phFilter is cleared.
	 */
	private void setPatient(HttpServletRequest request, HttpSession session, EMDTApplication app, Patient patient) {
		session.removeAttribute("phFilter");
		log.debug("Found single patient. Checking care spells");
		CareSpell careSpell = null;
		String idParam = request.getParameter("careSpellId");
		log.error("careSpellId param is " + idParam);
		if (idParam != null) {
			try {
				int csId = Integer.parseInt(idParam);
				for (CareSpell cs : patient.getCareSpells()) {
					if (cs.getId().intValue() == csId) {
						careSpell = cs;
						break;
					}
				}
			} catch (NumberFormatException e) {
				log.error("Unable to parse int: " + idParam);
			}

		} else {
			log.debug("Number of care spells=" + patient.getCareSpells().size());
			if (patient.getCareSpells().size() == 1) {
				careSpell = patient.getCareSpells().get(0);
				log.debug("Defaulting to the only care spell id=" + careSpell.getId());
			}
		}
		app.setPatient(patient);
		log.debug("Setting currentCareSpell to " + careSpell);
		app.setCurrentCareSpell(careSpell);
	}

	// Flashes the limit message and returns the paging window {firstResult, maxResult} for the
	// requested result part
	private int[] setPatientLimitMessage(RedirectAttributes redirectAttributes, int patientCount, int resultPart) {
		// Example: 250 patients, limit 100, resultPart 2 gives firstResult 100 and maxResult 100,
		// and a message is flashed; at or under the limit the window starts at 0 with maxResult
		// equal to the limit.
		int patientMaxLimit = patientService.getPatientMaxLimit();
		if (patientCount > patientMaxLimit) {
			String message = ReferralsUtil.getMessage("patientSearch.maxResults", String.valueOf(patientCount), String.valueOf(patientMaxLimit));
			redirectAttributes.addFlashAttribute("patientsMaxMessage", message);
			return new int[] {(resultPart - 1) * patientMaxLimit, patientMaxLimit};
		} else {
			redirectAttributes.addFlashAttribute("patientsMaxMessage", null);
			return new int[] {0, patientMaxLimit};
		}
	}


	/**
	 * Ceiling division of the count by patientMaxLimit: 250 with a limit of 100 gives 2 with
	 * remainder 50, so 3 parts, while any count up to 100 gives 1.
	 */
	public Integer getResultInToParts(Integer patientCount) {
		int resultInToParts = 1;
		Integer patientMaxLimit = patientService.getPatientMaxLimit();
		if (patientCount > patientMaxLimit) {
			resultInToParts = patientCount / patientMaxLimit;
			if ((patientCount % patientMaxLimit) > 0) {
				resultInToParts++;
			}
		} else {
			resultInToParts = 1;
		}
		return resultInToParts;
	}

	/**
	 * Clears every search criterion, the scope and the message; prgRedirect, resultPart and
	 * resultInToParts are left unchanged.
	 */
	public void reset(PatientSearchForm pf, HttpServletRequest request) {
		pf.setNhsNumber(null);
		pf.setHospitalNumber(null);
		pf.setName(null);
		pf.setDob(null);
		pf.setId(0);
		pf.setValidatedDate(null);
		pf.setScope(null);
		pf.setPrimaryClinician(null);
		pf.setPatientStatus(null);
		pf.setPrimarySite(null);
		pf.setMessage(null);
	}
}
