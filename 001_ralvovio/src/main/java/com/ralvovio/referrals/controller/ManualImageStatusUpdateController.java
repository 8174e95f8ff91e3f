/*
 * Lets users with a referral or management role view and manually set the imaging status recorded
 * against a consultation note's accession number. The GET handler loads the note by the GUID in
 * conNote and exposes its accession number and current status as request attributes. The POST
 * handler updates the status record, writes audit and transfer-log entries, and then redirects
 * back. Both handlers share the session-held patientSearchDto as a post-redirect-get marker: the
 * POST sets prgRedirect and flashes the DTO, so the GET that follows skips reloading, clears the
 * flag and leaves the flashed values for the view.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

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
 * Keeps the DTO in the session between the POST and the redirected GET, so its prgRedirect flag is
 * still set when the GET reads it.
 */
@SessionAttributes("patientSearchDto")
@Controller
public class ManualImageStatusUpdateController {

	private static final Logger log = LoggerFactory.getLogger(ManualImageStatusUpdateController.class);
	
	@Autowired
	private ImagingStatusService imagingStatusService;
		
	@Autowired
	private ImageTransferLogService imgTransLogservice;
	
	@Autowired
	private ConsultationNoteService consultationNoteService;
	
	/**
	 * Runs when a handler needs patientSearchDto from the session and none is there; it flashes a
	 * fresh DTO and redirects to the same URL and query string, so the retried request finds one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		return "redirect:" + redirectUrl;

	}

	/**
	 * Supplies a new DTO only when the model has none yet; a DTO already held in the session or
	 * flashed under this name takes precedence and this method is skipped.
	 */
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO createForm() {

		return new PatientSearchDTO();

	}

	@RequestMapping(value = "/referrals/imgStatusUpdate.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception {

		log.debug("Entered Formbacking Object of ManualImageStatusUpdateController..");
		
		String errorMessage = null;
		// Both handlers repeat this role check and expect a WebApp under the session attribute
		// "webapp"; without one of the three roles an AccessDeniedException is thrown.
		if( ( (WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT","ROLE_REFERRAL") ) {
			// A GET reached through the POST's redirect arrives with prgRedirect true and shows
			// the flashed accessionNum, selectedStatus and successMsg instead; only a fresh visit
			// reloads from the note.
			if (!dto.isPrgRedirect()) {
				dto = new PatientSearchDTO();
				String formId = request.getParameter("conNote");
				ConsultationNote note = consultationNoteService.loadByGuid(formId);
				
				/*  Get the AccessionNumber from ConsultationNote  and Get the status from imaging_status on basis of AccessionNumber*/
				
				if (note != null) {
					// The accession number is the code of the note's AccessionNumber value, and
					// the status lookup is scoped by both that number and the note's database id.
					String accessionNum = ValueData.getCode(note.getValue("AccessionNumber"));
					request.setAttribute("accessionNum", accessionNum);
					ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNum(accessionNum, note.getId());
					if (imgStatus != null) {
						request.setAttribute("selectedStatus", imgStatus.getCurrentStatus());
					} else {
						// With no imaging record, the view gets an empty selection plus the
						// not-requested message, because there is no status to change.
						request.setAttribute("selectedStatus", "");
						log.warn("Current status is null - image has not been requested so can't change status.");
						errorMessage = ReferralsUtil.getMessage("error.imagestatus.notrequested");
						request.setAttribute("errorMsg", errorMessage);
					}
					
					
				} else {
					log.error("No current consultation note..");
					errorMessage = ReferralsUtil.getMessage("error.nocurrentform.message");
					request.setAttribute("errorMsg", errorMessage);
				}
				log.debug("Exiting Formbacking Object of ManualImageStatusUpdateController..");
			} else {
				// Clearing the flag makes the next plain reload of the page go back to loading
				// from the note.
				dto.setPrgRedirect(false);
			}

			return "/referrals/manualImgStatusUpdate";
		}else{
			throw new AccessDeniedException("Privilege violation");
		}
	}

	@RequestMapping(value = "/referrals/imgStatusUpdate.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto,
			BindingResult errors, HttpServletRequest request, final RedirectAttributes redirectAttributes)
					throws Exception {

		log.debug("Entered onsubmit of ManualImageStatusUpdateController..");
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT","ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		// The redirect target is fixed before any update. Every path except a missing imaging
		// record ends there, including the case where a parameter or the note is missing and
		// nothing is changed.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		String strAccessionNum = request.getParameter("accessionNum");
		String selectedStatus = request.getParameter("selectedStatus");
		String cNoteId = request.getParameter("conNote");
		HttpSession session = request.getSession();		
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		CareSpell lCareSpell = app.getCurrentCareSpell();
		Integer lCurrentCareSpellId = lCareSpell.getId();
		// conNote carries the note's GUID, as on the GET.
		ConsultationNote note = consultationNoteService.loadByGuid(cNoteId);
		// This note-derived number is used only in the final audit text; the status lookup below
		// uses the accessionNum request parameter.
		String accessionNum = note != null ? ValueData.getCode(note.getValue("AccessionNumber")) : null;
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		if (strAccessionNum != null && cNoteId != null && selectedStatus != null && note != null) {
			// A non-numeric selectedStatus makes parseInt throw NumberFormatException before
			// anything is saved.
			Integer selStatus = Integer.parseInt(selectedStatus);
			ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNum(strAccessionNum, note.getId());
			if (imgStatus == null) {
				log.warn("There is no image requested with this accession number : " + strAccessionNum);
				String errorMessage = ReferralsUtil.getMessage("error.imagestatus.notrequested");
				// Without a status record, the user is sent to the consultation note form,
				// filtered by the definition id of the note's form, with the message URL-encoded
				// as UTF-8 in errorMsg.
				FormDefinition def = (FormDefinition) emdt.getFormDomain().find(note.getFormName());
				String errorPath = "../referrals/consultationNote.form?&filterFormId=" + def.getId() + "&";
				errorPath = errorPath + "errorMsg=" + URLEncoder.encode(errorMessage, StandardCharsets.UTF_8);
				return "redirect:" + errorPath;
			}
			
			imgStatus.setCurrentStatus(selStatus);
			imgStatus.setLastModifiedDate(new Date());
			// The record is stamped with the id of the care spell that is current in the session,
			// which comes from the emdt attribute.
			imgStatus.setCarespellId(lCurrentCareSpellId);
			imagingStatusService.saveImageStatus(imgStatus);
			
			/* Status 2 means the image has arrived: record it in the audit log */
			if (2 == selStatus.intValue()){
				
				String imgArriveAction = "Image Arrived";						
				String imgArrMsg = "Patient DetailsName: " + emdt.getPatient().getFullName()+ ", Accession Number: "	+ strAccessionNum;
				Auditor.logAuditRecords(emdt.getCurrentUser().getId(), emdt.getPatient().getId(), imgArriveAction, imgArrMsg, "REFERRALS",null);
			} 
			
			// The status was just set from selStatus, so this fires together with the arrival
			// audit above, but only when the patient has a non-empty hospital number.
			if(2 == imgStatus.getCurrentStatus().intValue()  && !StringUtils.isEmpty(emdt.getPatient().getHospitalNumber())){
				imagingStatusService.addPatientToMeeting(emdt.getPatient(), 
		    			imgStatus.getAccessionNumber(), emdt.getCurrentUser());
			}
			 
			// Each successful update also writes one transfer-log entry. Its description is the
			// message text for the new status, and the transfer code requires the record to have a
			// transfer method.
			ImageTransferLog imgTransLog = new ImageTransferLog();

			imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber()); // Setting Accession Number
			imgTransLog.setNoteId(imgStatus.getNoteId()); // Setting Note ID
			imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode()); // Setting transfer method
			Integer status = imgStatus.getCurrentStatus();
			String description = "Status manually changed to: " + ReferralsUtil.getImagingStatusMessages(status);
			imgTransLog.setEventDescription(description); // Image Message
			imgTransLog.setPatientId(imgStatus.getPatient().getId()); // Setting Patient ID
			imgTransLog.setEventDate(new Date());
			imgTransLog.setUserId(emdt.getCurrentUser().getId());

			imgTransLogservice.saveImageTransferLogDetails(imgTransLog);

			// Flash attributes survive the redirect, which gives the GET that skips reloading the
			// values to display.
			redirectAttributes.addFlashAttribute("accessionNum", imgStatus.getAccessionNumber());
			redirectAttributes.addFlashAttribute("selectedStatus", imgStatus.getCurrentStatus());
			String successMsg = ReferralsUtil.getMessage("success.imagestatus.updated");
			redirectAttributes.addFlashAttribute("successMsg", successMsg);
		
			Patient patient = emdt.getPatient();
			String imgStatusAction = "Image Status";						
			// The audit message records the raw selectedStatus parameter rather than the message
			// text used in the transfer log.
			String imgStatusMsg = "Manually changed imaging status for patient , Name: " + patient.getFullName() + 
					", Accession Number: " + accessionNum + " to " +  selectedStatus;
			Auditor.logAuditRecords(emdt.getCurrentUser().getId(), patient.getId(), imgStatusAction, imgStatusMsg, "REFERRALS",null);
		}
		
		log.debug("Exiting onsubmit of ManualImageStatusUpdateController..");
		
		// This is set on every outcome that reaches here, including when no update happened, so
		// the redirected GET never reloads from the note.
		dto.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("patientSearchDto", dto);

		return "redirect:" + redirectUrl;
	}

}
