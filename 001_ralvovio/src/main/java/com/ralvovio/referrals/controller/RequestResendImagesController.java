/*
 * Lets a user ask again for a patient's images, keyed by a consultation note and its accession
 * number. The GET handler checks roles and resolves the accession number from the note. It also
 * lists the transfer methods for the relevant hospital. The POST handler creates or updates the
 * ImagingStatus record and calls the transfer interface when the chosen method names one. It then
 * saves the status, writes an ImageTransferLog entry and an audit record, and redirects with flash
 * messages. Both handlers share a session-scoped PatientSearchDTO whose prgRedirect flag marks the
 * GET that follows a POST redirect.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.service.ImageTransferRequestService;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;

import jakarta.servlet.http.HttpServletRequest;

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
 * Keeps the DTO in the session between the POST and the redirected GET. When it is missing, Spring
 * raises HttpSessionRequiredException, which is handled just below.
 */
@SessionAttributes("patientSearchDto")
@Controller
public class RequestResendImagesController {

	private static final Logger log = LoggerFactory.getLogger(RequestResendImagesController.class);
	
	@Autowired
	private HospitalsService hospitalsService;
	
	@Autowired
	private ConsultationNoteService consultationNoteService;
	
	@Autowired
	private ImagingStatusService imagingStatusService;
	
	@Autowired
	private ImageTransferRequestService imageTransferRequestService;
	
	@Autowired
	private ImageTransferLogService imageTransferLogService;

	/**
	 * Sends the user back to the same URL with its query string and puts a fresh DTO in the flash
	 * attributes, so the retried request finds the session attribute.
	 */
	@ExceptionHandler({HttpSessionRequiredException.class})
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
		
		return "redirect:" + redirectUrl;
	
	}
	
	@ModelAttribute("patientSearchDto")
	public PatientSearchDTO createForm() {
		return new PatientSearchDTO();
	}

	@RequestMapping(value = "/referrals/requestResendImages.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("patientSearchDto") PatientSearchDTO dto)
			throws Exception {
		
		// The session must hold a WebApp under "webapp", and the user needs at least one of the
		// three roles. Otherwise access is denied before anything is loaded.
		if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_RECEIVE_REFERRAL", "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}
		
		// prgRedirect is true only on the GET that follows onSubmit's redirect. In that case the
		// flash attributes already carry the messages and method list, so nothing is reloaded and
		// the flag is cleared.
		if(!dto.isPrgRedirect()) {
			
			dto = new PatientSearchDTO();
			
			log.debug("Entering formBackingObject of RequestResendImagesController.");
			
			EMDTApplication emdt = (EMDTApplication)request.getSession().getAttribute("emdt");
			
			// noteId is required. A non-numeric value makes Integer.parseInt throw a
			// NumberFormatException.
			String strNoteId = request.getParameter("noteId");
					
			if(strNoteId != null) {
				Integer noteId = Integer.parseInt(strNoteId);
				ConsultationNote note = consultationNoteService.load(noteId);
				// The accession number is the code stored in the note's "AccessionNumber" value.
				// It is also used to find the existing status for this note.
				String accessionNum = ValueData.getCode(note.getValue("AccessionNumber"));
				ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNum(accessionNum, noteId);
				
				request.setAttribute("accessionNum", accessionNum);
				
				// With an existing status, the methods for its hospital are listed and its current
				// method is preselected. Otherwise the hospital falls back to the referring
				// hospital of the current care spell's referral. With no referral details, no
				// method list is set at all.
				if (imgStatus != null) {
					loadTransferMethods(imgStatus.getHospital().getHospitalCode(), request);
					request.setAttribute("selectedMethod", imgStatus.getImageTransferMethod().getImgTransCode());
				} else {
					log.warn("Image status is null.");
					
					if(emdt.getCurrentCareSpell().getReferralDetails() != null) {
						Integer referringHospitalId = emdt.getCurrentCareSpell().getReferralDetails().getReferringFromHospitalId();
						Hospitals hospital = loadOrgCodeByHospitalId(referringHospitalId);
						loadTransferMethods(hospital.getHospitalCode(), request);

					}
				}
			} else {
				// Without a noteId, only an error message is exposed and the page renders without
				// methods.
				log.error("Either accession number or note id is empty.");
				String errorMessage = ReferralsUtil.getMessage("error.imagestatus.accession.or.note.empty");
				request.setAttribute("errorMsg", errorMessage);
			}
			
			log.debug("Exiting formBackingObject of RequestResendImagesController.");
		} else {
			dto.setPrgRedirect(false);
		}
		
		return "/referrals/requestResendImages";
	}
	
	@RequestMapping(value = "/referrals/requestResendImages.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto, BindingResult errors,
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		log.debug("Entering onSubmit of RequestResendImagesController..");
		
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		
		String accessionNum = request.getParameter("accessionNum");
		String strNoteId = request.getParameter("noteId");
		String modeOfTransfer = request.getParameter("selectedMethod");
		
		// The transfer mode is checked before the accession number and note id. Both failures
		// redirect to the GET with the two values as query parameters, where a missing value
		// appears as the text "null".
		if(modeOfTransfer == null || modeOfTransfer.trim().length() == 0) {
			log.error("No mode of image transfer selected..");
			
			String errorMessage = ReferralsUtil.getMessage("error.imagestatus.nomodeoftransfer.selected");
			redirectAttributes.addFlashAttribute("errorMsg", errorMessage);

			String errorPath = "../referrals/requestResendImages.form?accessionNum=" + accessionNum + "&noteId=" + strNoteId;
			
			return "redirect:"+errorPath;
			
		} else if(accessionNum == null || strNoteId == null) {
			log.error("Either accession number or note id is empty.");
			
			String errorMessage = ReferralsUtil.getMessage("error.imagestatus.accession.or.note.empty");
			redirectAttributes.addFlashAttribute("errorMsg", errorMessage);

			String errorPath = "../referrals/requestResendImages.form?accessionNum=" + accessionNum + "&noteId=" + strNoteId;
			
			return "redirect:"+errorPath;
			
		} else {
			
			// Find the patient's image status
			Integer noteId = Integer.valueOf(strNoteId);
			// The lookup needs both values, because a record is matched to this note as well as to
			// the accession number.
			ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNum(accessionNum, noteId);
	
			// A new record starts as REQUESTED with both dates set to now. Its hospital is the
			// referral's referring hospital, or else the current user's hospital.
			if(imgStatus == null) {
				// if null, make a new ImagingStatus record
				log.warn("Image status is null or image is not available in ImagingStatus table. "
						+ " Making new ImagingStatus record...");
				
				imgStatus = new ImagingStatus();
				
				imgStatus.setAccessionNumber(accessionNum);
				imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
				imgStatus.setNoteId(noteId);
				imgStatus.setLastModifiedDate(new Date());
				imgStatus.setStartDate(new Date());
				
				ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(modeOfTransfer);
				imgStatus.setImageTransferMethod(imageTransferMethod);
				if(emdt.getCurrentCareSpell().getReferralDetails() != null) {
					Integer referringHospitalId = emdt.getCurrentCareSpell().getReferralDetails().getReferringFromHospitalId();
					Hospitals hospital = loadOrgCodeByHospitalId(referringHospitalId);
					imgStatus.setHospital(hospital);
				} else {
					imgStatus.setHospital(webapp.getCurrentUser().getHospital());
				}
				imgStatus.setUserId(webapp.getCurrentUser().getId());
				imgStatus.setPatient(emdt.getPatient());
				imgStatus.setNotified(false);
				
				// A failure here is only logged. The flow goes on, and the record is saved again
				// further down after the transfer outcome is known.
				try {
					imagingStatusService.saveImageStatus(imgStatus);
					// A status code of 2 with a non-empty hospital number also adds the patient to
					// a meeting. The same check follows the later save.
					if (2 == imgStatus.getCurrentStatus().intValue() 
							&& !StringUtils.isEmpty(emdt.getPatient().getHospitalNumber())) {
						imagingStatusService.addPatientToMeeting(emdt.getPatient(), imgStatus.getAccessionNumber(), emdt.getCurrentUser());
					}
				} catch (Exception e) {
					log.error("Problem saving image status record for accession number '" + accessionNum + "'", e);
				}
											
			} else {
				// else, update status to requested and update the imgTransferMethod
				imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
				// An existing record is only changed in memory here. It is persisted by the save
				// after the transfer attempt.
				imgStatus.setStartDate(new Date());
				imgStatus.setLastModifiedDate(new Date());
				imgStatus.setUserId(webapp.getCurrentUser().getId());
				
				ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(modeOfTransfer);
				imgStatus.setImageTransferMethod(imageTransferMethod);
			}
			
			redirectAttributes.addFlashAttribute("accessionNum", accessionNum);
			redirectAttributes.addFlashAttribute("selectedMethod", modeOfTransfer);

			// Flash attributes rebuild the page after the redirect. The method list comes from the
			// record's hospital, so that hospital must be set on both branches above.
			log.debug("Finding transfer methods for org code " + imgStatus.getHospital().getHospitalCode());
			redirectAttributes.addFlashAttribute("imageTransferMethods",
					imagingStatusService.loadImgTransferMethodsByOrgCode(imgStatus.getHospital().getHospitalCode()));
			
			// The method's interface class name decides whether images are requested automatically
			// or the request is left as manual.
			ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(modeOfTransfer);
			
			String imgTransferInterfaceClassName = imageTransferMethod.getImageTransferInterface();
			
			String successMsg = "";
			String errorMessage = "";
			
			imgStatus.setStartDate(new Date());
			
			Patient patient = imgStatus.getPatient();
			String orgCode = imgStatus.getHospital().getHospitalCode();
			ReferralDetails referralDetails = emdt.getCurrentCareSpell().getReferralDetails();
			String referringHospitalNumber = null;
			
			imgStatus.setCarespellId(emdt.getCurrentCareSpell().getId());
			
			// A null, blank or literal "null" interface name means there is no automatic request.
			// The status stays REQUESTED, and the success message is shown because errorMessage
			// stays empty.
			if (imgTransferInterfaceClassName == null || "null".equalsIgnoreCase(imgTransferInterfaceClassName) || imgTransferInterfaceClassName.trim().length() == 0) {
				successMsg = ReferralsUtil.getMessage("success.resend.request.images");
				imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
				log.info("Not automatically requesting images using interface because interface is null - it might be manual request.");
				errorMessage = "";
				
			} else {
				// The referring hospital number is passed only when the care spell has referral
				// details; otherwise it is null.
				if(referralDetails != null) {
					referringHospitalNumber = referralDetails.getReferringHospitalNumber();
				}
				
				// A true result keeps the status REQUESTED and sets the success message. A false
				// result or any exception sets TRANSFERFAILED and an error message.
				try {
					// make call to image transfer interface
					if(imageTransferRequestService.requestImageTransfer(imgTransferInterfaceClassName, patient, orgCode, accessionNum, referringHospitalNumber)) {
						imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
						successMsg = ReferralsUtil.getMessage("success.resend.request.images");
					} else {
						imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED);
						errorMessage = "Failed to request resend of images.";
					}
					
				} catch (Exception e) {
					log.error("Unable to send request image transfer: " + e.getMessage());
					
					errorMessage = "Unable to request image. (error: " + e.getMessage() + ")";
					imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED);
				}	
			}
			
			// Exactly one message is flashed. An empty errorMessage is taken as success.
			if(errorMessage.length() == 0) {
				redirectAttributes.addFlashAttribute("successMsg", successMsg);
			} else {
				redirectAttributes.addFlashAttribute("errorMsg", errorMessage);
			}
			
			// save the record to ImagingStatus table
			imagingStatusService.saveImageStatus(imgStatus);
			// Runs after every POST that reaches this point, whatever the transfer outcome, so a
			// failed request is stored as TRANSFERFAILED.
			if (2 == imgStatus.getCurrentStatus().intValue() 
					&& !StringUtils.isEmpty(emdt.getPatient().getHospitalNumber())) {
				imagingStatusService.addPatientToMeeting(emdt.getPatient(), imgStatus.getAccessionNumber(), emdt.getCurrentUser());
			}
			
			// Record log
			ImageTransferLog imgTransLog = new ImageTransferLog();
			// Every resend attempt is logged with the accession number, note, transfer method
			// code, patient and user. This happens whether the request succeeded or not.
			imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
			imgTransLog.setNoteId(imgStatus.getNoteId());
			imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode());
			String description = "Requesting resend of images";
			imgTransLog.setEventDescription(description);
			imgTransLog.setPatientId(imgStatus.getPatient().getId());
			imgTransLog.setEventDate(new Date());
			imgTransLog.setUserId(webapp.getCurrentUser().getId());
			imageTransferLogService.saveImageTransferLogDetails(imgTransLog);
			
			String imgStatusAction = "Image Status";
			String imgStatusMsg = "Re-requested image for patient.id=" + patient.getId()
					+ ", name=" + patient.getFullName()
					+ ", accession number " + accessionNum;
					
			// The audit entry is written under the "REFERRALS" category, with the user and patient
			// taken from the EMDT session object.
			Auditor.logAuditRecords(emdt.getCurrentUser().getId(), emdt.getPatient().getId(), imgStatusAction, imgStatusMsg,
					"REFERRALS", null);
	
			log.debug("Exiting onSubmit of RequestResendImagesController..");
			
			// Marks the DTO so the redirected GET skips its loading branch and shows the flashed
			// values.
			dto.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute("patientSearchDto", dto);
			
			return "redirect:"+redirectUrl;
		}
		
	}
	
	/**
	 * Uses the same request attribute name as the flash attribute set in onSubmit, so the view
	 * reads one name in both flows.
	 */
	private void loadTransferMethods(String orgCode, HttpServletRequest request) {
		List<ImageTransferMapping> imageTransferMethods = imagingStatusService.loadImgTransferMethodsByOrgCode(orgCode);
		request.setAttribute("imageTransferMethods", imageTransferMethods);		
	}
	
	/**
	 * The Integer the callers pass is unboxed to int here, so it must not be null. A
	 * HospitalException is rethrown unchecked with the id in the message.
	 */
	private Hospitals loadOrgCodeByHospitalId(int hospitalId) {
		Hospitals hospital = null;
		
		try {
			hospital = hospitalsService.getHospitalById(hospitalId);
		} catch (HospitalException e) {
			throw new IllegalStateException("Unable to load hospital with id " + hospitalId, e);
		}
		
		return hospital;
	}

}
