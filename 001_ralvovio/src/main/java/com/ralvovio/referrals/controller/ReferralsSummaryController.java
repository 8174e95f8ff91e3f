/*
 * Serves the referral summary page for both the referrals URL and the national MDT URL. It checks
 * the user's roles, reloads the session patient, and finds the current care spell. It then asks
 * ReferralSummaryService for the summary model and acts on the actionRequired parameter: save a
 * draft, send it to the receiving hospital, or delete it. The EMDTApplication and WebApp objects
 * held in the session supply the user, patient and care spell, and sending clears the patient and
 * care spell from that session object. After a send, optional steps export the patient to a
 * reporting store and write PDFs of every consultation note.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.FormExportService;
import com.ralvovio.emdt.export.PatientExportService;
import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.PASDataService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.referrals.service.ReferralSummaryService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.ReferralsToPdfUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.AFObjectService;
import com.ralvovio.webapp.services.SupportingStaffService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Controller
public class ReferralsSummaryController {

	private static final Logger log = LoggerFactory.getLogger(ReferralsSummaryController.class);

	@Autowired
	private PatientService patientService;

	@Autowired
	private ReferralSummaryService referralSummaryService;

	@Autowired
	protected SupportingStaffService supportingStaffService;
	
	@Autowired
	protected UserService userService;

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private ConsultationNoteService consultationNoteService;

	@Autowired
	private AFObjectService afObjectService;

	@Autowired
	private NMDMService nMDMService;

	@Autowired
	private PASDataService pasDataService;

	@Autowired
	private AccessControlService accessControlService;

	/**
	 * Handles GET and POST alike; with no actionRequired parameter, or one it does not recognise,
	 * it only renders the summary, choosing nationalMDTreferralsSummary or referralsSummary by the
	 * URL.
	 */
	@RequestMapping(value = { "/referrals/referralssummary.form", "/nationalMDT/nmdmReferralssummary.form" }, method = {
			RequestMethod.GET, RequestMethod.POST })
	@SuppressWarnings("unchecked")
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("inside handle internal request");
		// The role check runs before anything else is read, so a user holding none of the four
		// roles gets AccessDeniedException; it needs a "webapp" attribute in the session.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_EMDT",
				"ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}
		boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI().toString());
		HttpSession session = request.getSession();
		// Drops any "consultationNoteForm" session attribute so it does not carry into this page.
		session.removeAttribute("consultationNoteForm");
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		Integer userId = emdt.getCurrentUser().getId();
		Patient patient = emdt.getPatient();

		// A null patient means nothing is selected and a patient without an id has not been saved
		// yet; both send the user back to the initial view, the second with an encoded message.
		if (patient == null) {
			log.debug("no patient in session..");
			return "redirect:../initialView.jsp";
		}
		if (patient.getId() == null) {
			String errorMsg = ReferralsUtil.getMessage("error.referrals.nopatientsaved");
			log.info(errorMsg);
			return "redirect:../initialView.jsp?errorMsg=" + URLEncoder.encode(errorMsg, "UTF-8");
		}
		// Replaces the session copy with the patient fetched by id, which the access check and all
		// later steps use.
		patient = patientService.getPatientById(patient.getId());

		// Check access
		if (!accessControlService.patientAccess(emdt.getCurrentUser(), patient)) {
			throw new AccessDeniedException("Privilege violation: no access to patient");
		}

		// The care spell is looked up on the reloaded patient by the session care spell's id; when
		// none is found it is null and the request ends in the final else branch.
		CareSpell currentCareSpell = emdt.getCurrentCareSpell() == null ? null
				: patient.getCarespellById(emdt.getCurrentCareSpell().getId());
		// On the NMDM path a care spell without referral details only gets an error message; the
		// summary page still renders.
		if (isFromNmdm && currentCareSpell != null && currentCareSpell.getReferralDetails() == null) {
			log.warn("No draft ReferralDetails were present in the currentCareSpell " + currentCareSpell.getId());
			request.setAttribute("errorMsg", "This patient does not have any National MDM submissions to complete");
		}
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		Hospitals referredFromHospital = webapp.getCurrentUser().getHospital();
		if (currentCareSpell != null && currentCareSpell.getId() != null) {
			boolean allowDeleteReferrals = false;
			// Deletion is allowed for referral supervisors, or for the user recorded as the sender
			// of the referral, matched by id.
			if (webapp.isRoleReferralSupervisor() || (currentCareSpell.getReferralDetails() != null && currentCareSpell
					.getReferralDetails().getReferredFromUser().getId().equals(emdt.getCurrentUser().getId()))) {
				allowDeleteReferrals = true;
			}
			request.setAttribute("allowDeleteReferrals", allowDeleteReferrals);
			// The returned map holds the sets of forms and form groups still to be entered and the
			// hasImage flag used by the SEND checks below; the same map becomes "summaryModel" for
			// the view.
			Map<String, Object> myModel = referralSummaryService.getReferralsSummary(patient, currentCareSpell,
					referredFromHospital.getHospitalCode(), isFromNmdm);
			Set<String> toBeEnteredFormNames = (Set<String>) myModel.get("toBeEnteredFormNames");
			Set<String> groupsToBeEnteredFormNames = (Set<String>) myModel.get("groupsToBeEnteredFormNames");
			Boolean hasImage = (Boolean) myModel.get("hasImage");
			String actionRequired = request.getParameter("actionRequired");
			log.info("Action required: " + actionRequired);
			String successMsg = "";
			// SAVE stores the draft with the submitted notes, puts the success message in the
			// session so it survives the redirect, writes an audit record and redirects to
			// viewPatient.form.
			if ("SAVE".equals(actionRequired)) {
				// Save referral for later
				log.info("Save referral for later");
				String notes = request.getParameter("notes");
				referralSummaryService.saveIncompleteReferral(patient, currentCareSpell, webapp.getCurrentUser(),
						notes);
				successMsg = ReferralsUtil.getMessage("success.referrals.patient.savereferral",
						patient.getFullName());
				session.setAttribute("successMsg", successMsg);

				String patientAuditMsg = "Patient Details  Name: " + patient.getFullName() + ", NHS Number: "
						+ patient.getNhsNumber();
				Auditor.logAuditRecords(userId, patient.getId(), "NMDM Submission saved for later", patientAuditMsg,
						"REFERRALS", null);
				String path = "";
				if (webapp.isRoleManagement()) {
					path = "../referrals/managementHome.form";
				} else if (webapp.isRoleReferrals()) {
					path = "../referrals/referralsHome.form";
				}
				return "redirect:viewPatient.form";
			} else if ("SEND".equals(actionRequired)) {
				log.info("Start of send referral");
				String notes = request.getParameter("notes");
				// A send goes ahead only when both sets of outstanding forms are empty; for
				// example one missing form gives a size of 1, and the summary is shown again with
				// errors.referrals.summary.send.
				if (toBeEnteredFormNames.size() == 0 && groupsToBeEnteredFormNames.size() == 0) {
					// All mandatory data has been entered.
					String selectedMethodCode = request.getParameter("imgTransferMethods");
					// Outside NMDM an image transfer method is required: a missing parameter
					// always fails, a blank one fails only when the referral has an image, and the
					// page is re-rendered with the typed notes kept.
					if (!isFromNmdm && (selectedMethodCode == null || (selectedMethodCode.trim().length() == 0
							&& hasImage))) {
						request.setAttribute("errorMsg",
								ReferralsUtil.getMessage("errors.referrals.image.transfer.code.missing"));
						myModel.put("notes", notes);
						modelMap.put("summaryModel", myModel);
						return "referralsSummary";
					}
					// The receiving hospital comes from the referral definition on the care
					// spell's referral details, so those details must exist at this point.
					Integer referredToHospitalId = currentCareSpell.getReferralDetails().getReferralsDefinition()
							.getHospitalId();
					Hospitals referredToHospital = hospitalsService.getHospitalById(referredToHospitalId);

					// Any exception while reading the PAS settings becomes an error message and a
					// log entry, and the submission still continues.
					try {
						if (!emdt.getPrefAutoPASUpdate() || !pasDataService.isEnabled()) {
							log.debug("PAS link is not enabled");
						}
					} catch (Exception e) {
						request.setAttribute("errorMsg",
								"An error was encountered whilst reading from PAS. "
										+ "Please contact the Administrator.");
						log.error("Problem reading from PAS: " + e);
					}

					// The export and PDF steps that follow run only after this submission returns.
					referralSummaryService.submitPatientRecordToHub(patient, currentCareSpell,
							emdt.getCurrentUser(), modelMap, notes, selectedMethodCode, referredToHospital,
							emdt.isImageInterfaceEnabled(), emdt.isImageTransferSupported(), webapp.isSubmittter(),
							emdt.getFormDomain());

					// Stores the session patient under "patient" before the EMDT state is cleared
					// below.
					session.setAttribute("patient", emdt.getPatient());
					String path;

					if (emdt.isAutoExportEnabled()) {
						exportPatientToReportingDatabase(emdt.getPatient(), request);
					}

					// The PDF export reads the patient and care spell from emdt, so it must run
					// before they are set to null.
					if (emdt.isExportToPdfEnabled()) {
						exportPatientDetailsToPdf(request, session, emdt, patient, currentCareSpell);
					}

					// Clearing the patient and care spell ends the work on this referral; emdt is
					// then written back into the session.
					emdt.setPatient(null);
					emdt.setCurrentCareSpell(null);
					session.setAttribute("emdt", emdt);

					successMsg = "Patient " + patient.getFullName() + " has been submitted to "
							+ referredToHospital.getHospitalName() + " for review.";
					// The message travels URL-encoded in the redirect target, because the request
					// attribute set below does not survive a redirect.
					if (isFromNmdm) {
						path = "../nationalMDT/nationalMDTreferralsMessage.jsp?successMsg="
								+ URLEncoder.encode(successMsg, "UTF-8");
					} else {
						path = "../referrals/referralsMessage.jsp?successMsg="
								+ URLEncoder.encode(successMsg, "UTF-8");
					}
					request.setAttribute("successMsg", successMsg);
					return "redirect:" + path;
				}

				// Display error
				request.setAttribute("errorMsg", ReferralsUtil.getMessage("errors.referrals.summary.send"));
				myModel.put("notes", notes);
			} else if ("DELETE".equals(actionRequired)) {
				log.debug("inside delete referrals");
				// On the NMDM path only the NMDM details are deleted and the patient stays in the
				// session; otherwise the referral details are deleted and the session patient and
				// care spell are cleared whether or not the delete succeeded.
				boolean result = false;
				if (isFromNmdm) {
					result = referralSummaryService.deletePatientNMDMDetails(patient, emdt.getCurrentUser());
				} else {
					result = referralSummaryService.deletePatientDetails(patient, emdt.getCurrentUser());
					emdt.setPatient(null);
					emdt.setCurrentCareSpell(null);
				}
				session.setAttribute("emdt", emdt);
				// Success redirects to the message page; failure sets an error message and falls
				// through to render the summary.
				if (result) {
					String msg = "Draft referral for patient " + patient.getFullName()
							+ " has been deleted successfully.";
					String path;
					if (isFromNmdm) {
						path = "../nationalMDT/nationalMDTreferralsMessage.jsp?successMsg="
								+ URLEncoder.encode(msg, "UTF-8");
					} else {
						path = "../referrals/referralsMessage.jsp?successMsg=" + URLEncoder.encode(msg, "UTF-8");
					}
					request.setAttribute("successMsg", msg);

					log.info("Deleted referral for patient id " + patient.getId());
					return "redirect:" + path;
				} else {
					String msg = "Draft referrals for patient " + patient.getFullName() + " could not be deleted.";
					log.warn("Failed to deleted referral for patient id " + patient.getId());
					request.setAttribute("errorMsg", msg);
				}
			}
			log.debug("Exiting handle internal request");
			// Every path that did not redirect or return earlier renders the summary with this
			// model.
			modelMap.put("summaryModel", myModel);
			if (isFromNmdm) {
				return "nationalMDTreferralsSummary";
			} else {
				return "referralsSummary";
			}

		} else {
			// With no usable care spell, "REREFERRAL" mode gets the nosave message and any other
			// mode gets the no-current-care-spell message; both go back to referralsPatient.form.
			if ("REREFERRAL".equals(session.getAttribute("referMode"))) {
				String errorMsg = ReferralsUtil.getMessage("error.referrals.nosave");
				request.setAttribute("errorMsg", errorMsg);
				return "redirect:referralsPatient.form?errorMsg=" + URLEncoder.encode(errorMsg, "UTF-8");
			} else {
				String errorMsg = ReferralsUtil.getMessage("error.referrals.nocurrentcarespell");
				log.info(errorMsg);
				return "redirect:referralsPatient.form?errorMsg=" + URLEncoder.encode(errorMsg, "UTF-8");
			}
		}
	}

	/**
	 * Archives the patient details, then handles each consultation note for this patient and care
	 * spell: it saves the note through the formExportService bean, resolves its form definition
	 * and sets it as the current form. It then builds a FormView into the session and converts the
	 * note data to PDF.
	 */
	private void exportPatientDetailsToPdf(HttpServletRequest request, HttpSession session, EMDTApplication emdt,
			Patient patient, CareSpell currentCareSpell) throws Exception {
		/* Archive patient details */
		ReferralsToPdfUtils.archivePatientDetails(emdt.getCurrentCareSpell(), emdt.getPatient(), emdt.getCurrentUser(),
				"referrals", request.getSession().getId());
		List<ConsultationNote> noteList = consultationNoteService.list(patient, currentCareSpell);
		FormExportService exportService = null;
		exportService = getExportService(request);
		for (ConsultationNote note : noteList) {
			exportService.saveOrUpdate(note, emdt.getPatient().getId().intValue());
			// The form definition is taken from the session's form domain first, and fetched
			// through AFObjectService only when it is not found there.
			FormDefinition fd = (FormDefinition) emdt.getFormDomain().find(note.getFormName());
			if (fd == null) {
				fd = afObjectService.getFormDefinition(note.getFormName());
			}
			emdt.setCurrentForm(fd);
			String webAppDir = request.getSession().getServletContext().getRealPath("/");
			FormView view = new FormView(fd, note, webAppDir, "referrals");
			setFormViewValues(fd, view, session);

			/*
			 * Converting dynamic form data to pdf format
			 */
			ReferralsToPdfUtils.convertingFormDataToPDF(note, emdt.getCurrentCareSpell(), emdt.getPatient(),
					emdt.getCurrentUser(), request.getSession().getId());

		}
	}

	/**
	 * Builds a new PatientExportService from the application properties on every call and saves or
	 * updates the given patient through it.
	 */
	private void exportPatientToReportingDatabase(Patient patient, HttpServletRequest request) {
		HttpSession session = request.getSession();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		EDMTExportService<Patient> exportService = new PatientExportService(emdt.getProperties());
		exportService.saveOrUpdate(patient);
	}

	/**
	 * Fetches the "formExportService" bean from the web application context;
	 * getRequiredWebApplicationContext throws IllegalStateException when no context is set up.
	 */
	protected FormExportService getExportService(HttpServletRequest request) {
		WebApplicationContext context = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession().getServletContext());
		FormExportService exportService = (FormExportService) context.getBean("formExportService");
		return exportService;
	}

	/**
	 * Copies the form's label and name into the view and sets the button text to "Save " plus the
	 * label, e.g. "Save Referral" for the label "Referral"; the view then replaces any earlier
	 * "formView" session attribute.
	 */
	protected void setFormViewValues(FormDefinition fd, FormView view, HttpSession session) {
		view.setLabelValue(fd.getLabel());
		view.setButtonValue("Save " + fd.getLabel());
		view.setFormName(fd.getName());
		session.setAttribute("formView", view);
	}
}
