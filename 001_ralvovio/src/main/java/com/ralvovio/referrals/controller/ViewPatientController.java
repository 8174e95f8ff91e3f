/*
 * Serves the patient view for the eMDT, referrals and national MDT paths. It checks the user's
 * roles, finds the patient from the request or the session, checks access to that patient and
 * picks a current care spell. It then fills the session-kept referralPatientDto and adds comments
 * and clinicians for the view. State is shared through the HttpSession attributes "webapp" and
 * "emdt", which must already be there. When a required session attribute is missing, the exception
 * handler redirects to the same URL with a fresh DTO, so the request runs again.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes({ "referralPatientDto" })
@Controller
public class ViewPatientController {

	private static final Logger log = LoggerFactory.getLogger(ViewPatientController.class);

	@Autowired
	private CommentsService commentsService;

	@Autowired
	private ReferralsPatientService referralsPatientService;

	@Autowired
	private PatientService patientService;

	@Autowired
	private NMDMService nMDMService;

	@Autowired
	private AccessControlService accessControlService;

	// Rebuilds the current URL with its query string and redirects to it, passing a new
	// ReferralsPatientDTO as a flash attribute so the repeated request has a DTO under the
	// expected name.
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("referralPatientDto", new ReferralsPatientDTO());
		return "redirect:" + redirectUrl;
	}

	// Supplies an empty DTO when the model does not already hold one named referralPatientDto, for
	// instance from the session.
	@ModelAttribute("referralPatientDto")
	public ReferralsPatientDTO createReferralPatientDto() {
		return new ReferralsPatientDTO();
	}

	// Handles GET on all three paths with one flow. It throws AccessDeniedException when the user
	// holds none of the four roles or may not see the chosen patient, and it redirects to the
	// initial view when no patient is found.
	@RequestMapping(value = {"/emdt/viewPatient.form",
			"/referrals/viewPatient.form",
			"/nationalMDT/viewPatient.form" }, method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("referralPatientDto") final ReferralsPatientDTO referralPatientDto)
			throws Exception {
		log.debug("Entered formBackingObject of ViewPatientController");
		WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
		if (webApp.isAnyRoleGranted("ROLE_EMDT", "ROLE_REFERRAL", "ROLE_MANAGEMENT", "ROLE_NMDT_COORD") == false) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		// Decided from the request URI; it later chooses both where the referral definition comes
		// from and which view is returned.
		boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI());

		HttpSession session = request.getSession();
		setScreenValues(session);

		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		Patient patient = emdt.getPatient();
		// The patientId parameter wins; without it or an nhsNumber parameter the GUID of the patient
		// already in the session is used, so a plain reload loads that patient again from the service.
		String patientId = getPatientIdIfPatientExists(patient, request);

		if (StringUtils.isNotEmpty(patientId)) {
			log.debug("Selecting patient using request ID");

			patient = patientService.getPatientByGuid(patientId);
		} else if (request.getParameter("nhsNumber") != null) {
			
			log.debug("Selecting patient using request NHS number");
			
			// Reached only when there is no patientId parameter.
			patient = patientService.searchByNhsNumber(request.getParameter("nhsNumber"));
		}

		ReferralsDefinition referralsDefinition = null;

		if (patient != null) {
			// The check runs before the patient is stored in the session, so a denied patient
			// never becomes the session's current patient.
			if (accessControlService.patientAccess(emdt.getCurrentUser(), patient) == false) {
				throw new AccessDeniedException("Privilege violation: user does not have access to patient");
			}
			emdt.setPatient(patient);
			session.setAttribute("emdt", emdt);

			CareSpell currentCareSpell = getCurrentCareSpell(patient, request);

			// Fills the DTO even when the chosen care spell is null or has no id; the comment
			// lookup below reads the referral patient set here.
			referralsPatientService.setAllPatientData(referralPatientDto, patient, currentCareSpell);
			if (currentCareSpell != null && currentCareSpell.getId() != null) {
				referralsPatientService.setAllPatientData(referralPatientDto, patient, currentCareSpell);

				// Operator precedence makes this (spell has a definition and the URI is not
				// national MDT) or (spell has no referral details). For example, a national MDT
				// request whose spell has referral details takes the definition from those
				// details. A spell with no details always uses its own definition, even a null
				// one.
				if (currentCareSpell.getReferralsDefinition() != null && !isFromNmdm
						|| currentCareSpell.getReferralDetails() == null) {
					referralsDefinition = currentCareSpell.getReferralsDefinition();
				} else {
					referralsDefinition = currentCareSpell.getReferralDetails().getReferralsDefinition();
				}
				// With no definition, referralDefId is removed so a value from an earlier request
				// is not kept, and the spell's primary site is stored instead.
				if (referralsDefinition != null) {
					session.setAttribute("referralDefId", referralsDefinition.getId());
				} else {
					session.removeAttribute("referralDefId");
					session.setAttribute("currentPatientSpeciality", currentCareSpell.getPrimarySite());
				}
				referralPatientDto.setReferralsDefinition(referralsDefinition);

				emdt.setCurrentCareSpell(currentCareSpell);
				session.setAttribute("emdt", emdt);
			}

			List<CommentDTO> lCommentDTOList = commentsService
					.getAllCommentsBasedOnPatientId(referralPatientDto.getReferralPatient().getId());
			request.setAttribute("commentList", lCommentDTOList);

			WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");

			Map<String, String> cliniciansMap = new HashMap<>();
			// The emdt's current care spell is replaced above only when the chosen spell has an
			// id, so this may use the spell the session already held, or null if
			// getCurrentCareSpell cleared it.
			if (emdt.getCurrentCareSpell() != null) {
				cliniciansMap = webapp.getPatientDetailsCliniciansMap(emdt.getCurrentCareSpell().getReferralsDefinition(),patient);
			} else {
				cliniciansMap = webapp.getPatientDetailsCliniciansMap(null,patient);
			}

			modelMap.put("clinicians", cliniciansMap);

			EmdtUtil.getPrevAndNextPatientId(request, session, patient);
			// Holds null when no care spell with an id was chosen.
			session.setAttribute("currentPathway", referralsDefinition);

			modelMap.put("referralPatientDto", referralPatientDto);
			log.debug("Exiting formBackingObject of ViewPatientController");
			
			if (isFromNmdm) return "/nationalMDT/nationalMDTPatient";
			else return "referralsPatient";			
		} else {
			log.warn("Trying to view null patient..session issue?");
			return "redirect:../initialView.jsp";
		}
	}

	// Sets the screen labels kept in the session and drops any consultationNoteForm left there.
	private void setScreenValues(HttpSession session) {
		session.setAttribute("parentScreen", "ReferAPatient");
		session.setAttribute("mainLabelVal", "Refer a patient");
		session.removeAttribute("consultationNoteForm");
	}

	/**
	 * Returns the patientId request parameter, or the GUID of the given patient when the parameter is empty
	 * and no nhsNumber parameter is given.
	 */
	private String getPatientIdIfPatientExists(Patient patient, HttpServletRequest request) {

		String patientId = request.getParameter("patientId");

		// The result is null or empty when there is neither a parameter nor a session patient.
		if (StringUtils.isEmpty(patientId) && patient != null && request.getParameter("nhsNumber") == null) {
			patientId = patient.getGuid();
		}
		return patientId;
	}

	/**
	 * Picks the carespell from the request, the session, or else the one with the latest referral date.
	 */
	private CareSpell getCurrentCareSpell(Patient patient, HttpServletRequest request) {
		// A single care spell is returned at once, without looking at csId or the session and
		// without the ownership check below.
		if (patient.getCareSpells().size() == 1) {
			return patient.getCareSpells().get(0);
		}
		
		CareSpell currentCareSpell = null;
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		String strCsId = request.getParameter("csId");
		// A csId that does not parse, such as "abc", is logged and leaves the spell null, so the
		// latest-referral fallback applies.
		if (StringUtils.isNotEmpty(strCsId)) {
			log.info("select carespell from request ID " + strCsId);
			try {
				Integer csId = Integer.parseInt(strCsId);
				currentCareSpell = patient.getCarespellById(csId);
			} catch (NumberFormatException e) {
				log.warn("unparseable csId parameter " + strCsId);
			}
		} else {
			log.warn("no carespell ID from request, use current");
			currentCareSpell = emdt.getCurrentCareSpell();
		}

		// ensure no pollution
		if (currentCareSpell != null && !currentCareSpell.getPatient().getId().equals(patient.getId())) {
			// A spell whose patient id differs, such as one left in the session for a previously
			// viewed patient, is discarded and also cleared from emdt.
			log.warn("current Carespell not owned by patient: clearing current carespell");
			currentCareSpell = null;
			emdt.setCurrentCareSpell(null);
		}

		// The fallback sorts the patient's own care spell list in place, oldest referral date
		// first, and takes the last one. With dates d1 < d2 < d3 held in the order d1, d3, d2, the
		// list becomes d1, d2, d3 and the d3 spell is chosen. A spell with a null date sorts
		// before every spell that has a date.
		if (currentCareSpell == null) { log.warn("no carespell found via session or request.");
			
			if (patient.getCareSpells() != null && patient.getCareSpells().size() > 0) {
				Collections.sort(patient.getCareSpells(), new Comparator<CareSpell>() {

					@Override
					public int compare(CareSpell o1, CareSpell o2) {
						Date referralDate1 = o1.getReferralDate();
						Date referralDate2 = o2.getReferralDate();
						if (referralDate1 != null && referralDate2 != null) {
							return referralDate1.compareTo(referralDate2);
						}
						if (referralDate1 == null && referralDate2 == null) {
							return 0;
						}
						return referralDate1 == null ? -1 : 1;
					}
				});
				currentCareSpell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
			}
		}
		return currentCareSpell;
	}
}
