/*
 * Serves the imaging status tracking page, which runs in one of three modes. A non-blank fileName
 * streams an attached file, and the value "Report" instead shows a note's text report. Otherwise
 * it builds one row per imaging note for the selected patient's latest care spell. A patientId
 * parameter selects the patient, checks access, picks the care spell with the latest referral date
 * and stores both in the session's EMDTApplication; requests without patientId reuse that stored
 * selection. Each row joins note values, uploaded report file names and the stored imaging status
 * record, including hours elapsed against the transfer method's maximum.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.autoforms.FileUploadDispatcher;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.dto.ImagingStatusListDTO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ImagingStatusTrackingController {

	private static final Logger log = LoggerFactory.getLogger(ImagingStatusTrackingController.class);

	@Autowired
	private PatientService patientService;
	@Autowired
	private ImagingStatusService imagingStatusService;
	@Autowired
	private ConsultationNoteService consultationNoteService;
	@Autowired
	private HospitalsService hospitalsService;
	@Autowired
	private CareSpellService careSpellService;

	@Autowired
	private ReferralsPatientService referralsPatientService;

	/**
	 * Notes are listed only for pathway forms whose group name equals this value.
	 */
	private static final String FORM_NAME_IMAGES_AND_REPORTS = "Images and Reports";
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

	@Autowired
	private AccessControlService accessControlService;

	/**
	 * The patientId parameter is a patient GUID, while noteId is a numeric note id.
	 */
	@RequestMapping(value = "/referrals/imgStatusTracking.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		log.debug("Entered Imaging status tracking controller....");
		// Check user has appropriate roles for this action
        if (!((WebApp) request.getSession().getAttribute("webapp"))
            .isAnyRoleGranted("ROLE_RECEIVE_REFERRAL", "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
            // Thrown before any session state is read or changed, so a refused user leaves the
            // selection untouched.
            throw new AccessDeniedException(
                "Privilege violation");
        }
		// The session is assumed to already hold an EMDTApplication; it carries the selected
		// patient and care spell across requests.
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		HttpSession session = request.getSession();
		String fileName = request.getParameter("fileName");
		if (fileName != null && fileName.trim().length() > 0) {
			// The literal "Report" selects the note's text report view; any other non-blank value
			// is treated as an uploaded file path.
			if ("Report".equals(fileName)) {
				String strId = request.getParameter("noteId");
				// A missing or non-numeric noteId throws NumberFormatException out of the handler.
				Integer noteId = Integer.parseInt(strId);
				ConsultationNote note = consultationNoteService.load(noteId);
				// Access is checked against the patient owning the note's care spell, so a note id
				// belonging to another patient is refused.
				if (!accessControlService.patientAccess(emdt.getCurrentUser(), careSpellService.load(note.getCareSpellId()).getPatient())) {
					throw new AccessDeniedException("Privilege violation: no access to patient");
				}
				String textReport = ValueData.getCode(note.getValue("TextReport"));
				// A blank report is stored as null so the view can tell "no report" from text.
				if (textReport != null && textReport.trim().length() > 0) {
					request.setAttribute("TextReport", textReport);
				} else {
					request.setAttribute("TextReport", null);
				}
				return "imgReportWindow";
			} else {
				try {
					// IOExceptions are only logged; part of the file may already have been written
					// to the response.
					openFileAttached(fileName, request, response, emdt);
				} catch (IOException ioe) {
					log.error("Exception occurred.. " + ioe);
				}
				// Returning null renders no view because the response was written directly.
				return null;
			}
		}
		Patient patient = null;
		ImagingStatusListDTO listDto = new ImagingStatusListDTO();
		if (StringUtils.isNotEmpty(request.getParameter("patientId"))) {
			// Get the patient for the guid.
			patient = patientService
					.getPatientByGuid(request.getParameter("patientId"));

			// Check user should be able to access this patient
			if (!accessControlService.patientAccess(emdt.getCurrentUser(),patient)){
				throw new AccessDeniedException("Privilege violation: no access to patient");
			}


			if (patient.getCareSpells() != null
					&& patient.getCareSpells().size() > 0) {
				// Sort and take the last one
				Collections.sort(patient.getCareSpells(),
						new Comparator<CareSpell>() {
							// A pair where either date is null compares as equal, so such spells
							// are not reordered against their neighbours. The sort changes the
							// patient's care spell list in place. For example, spells referred in
							// the order second, third, first end up as first, second, third.
							public int compare(CareSpell o1, CareSpell o2) {
								Date referralDate1 = o1.getReferralDate();
								Date referralDate2 = o2.getReferralDate();
								if (referralDate1 != null
										&& referralDate2 != null) {
									return referralDate1
											.compareTo(referralDate2);
								} else {
									return 0;
								}
							}

						});
				// After the ascending sort, the last element is the spell with the latest referral
				// date.
				CareSpell carespell = patient.getCareSpells().get(
						patient.getCareSpells().size() - 1);
				emdt.setCurrentCareSpell(carespell);
				emdt.setPatient(patient);
				// The attribute is set again so the session holds the updated selection.
				session.setAttribute("emdt", emdt);
				// Set up the patient data in the dto
				ReferralsPatientDTO referralPatientDto = new ReferralsPatientDTO();
				// The DTO is filled from the chosen spell and kept in the session for other
				// referral pages.
				referralsPatientService.setAllPatientData(referralPatientDto,
						patient, carespell);
				referralPatientDto.setCurrentCareSpell(carespell);
				session.setAttribute("referralPatientDto", referralPatientDto);
			} else {
				emdt.setPatient(patient);
				// With no care spells, any previously selected spell is cleared, so the check
				// below ends the request.
				emdt.setCurrentCareSpell(null);
				session.setAttribute("emdt", emdt);
			}
		} 
        // The patient always comes from the session state, so a request without patientId shows
        // whichever patient was selected last.
        patient = emdt.getPatient();
        if (patient == null) {
            // Returns null with no view when nothing is selected yet.
            return null;
        }

        CareSpell carespell = emdt.getCurrentCareSpell();
        if (carespell == null) {
            return null;
        }
		EmdtUtil.getPrevAndNextPatientId(request, session, patient);

        request.setAttribute("patientId", patient.getId());

		// The notes of the forms in the pathway's "Images and Reports" group.
		List<ConsultationNote> notes = new ArrayList<ConsultationNote>();
		// Without a referrals definition, no notes are collected and the page shows an empty list.
		if (carespell.getReferralsDefinition() != null) {
			for (ReferralsDefinitionForms form : carespell.getReferralsDefinition().getFormsSet().keySet()) {
				if (FORM_NAME_IMAGES_AND_REPORTS.equals(form.getGroupName())) {
					// Several forms can share the group, and the notes of each are appended in
					// turn.
					notes.addAll(consultationNoteService.list(patient, carespell, form.getFormFullPath()));
				}
			}
		}
		if (notes != null) {
			List<ImagingStatusDTO> imagingStatusList = new ArrayList<ImagingStatusDTO>();
			// DateOfScan is stored as dd/MM/yyyy. Any other text makes parse throw ParseException
			// out of the handler.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			String accessionNumber = null;
			for (ConsultationNote note : notes) {
				accessionNumber = ValueData.getCode(note.getValue("AccessionNumber"));
				String dateOfScan = ValueData.getCode(note.getValue("DateOfScan"));
				Date date = null;
				if(dateOfScan != null && dateOfScan.trim().length() > 0){
					// The date is parsed before the accession check, so a bad date fails the
					// request even for a note that would be skipped.
					date = df.parse(dateOfScan);
				}
				// Notes without an accession number produce no row.
				if (accessionNumber != null
						&& accessionNumber.trim().length() > 0) {
					FormDefinition def = (FormDefinition) emdt.getFormDomain()
							.find(note.getFormName());
					ImagingStatusDTO imagingStatus = new ImagingStatusDTO();
					imagingStatus.setFormId(def.getId());
					imagingStatus.setNoteId(note.getId());
					imagingStatus.setNoteGuid(note.getGuid());
					imagingStatus.setFormName(note.getFormName());
					imagingStatus.setDescription(def.getLabel());

					// Extract report...
					for (AFObject formPage : def.getChildren()) {
						for (AFObject formSection : formPage.getChildren()) {
							for (AFObject formFieldObject : formSection
									.getChildren()) {
								FormField formField = (FormField) formFieldObject;
								int inputType = formField.getInputType();
								// Only fields of input type 9 are read. Their value is split on
								// "|", so "a.pdf|b.pdf" gives two report names. If several such
								// fields have values, the last one replaces the earlier names.
								if (9 == inputType) {
									String valueFromDatabase = ValueData
											.getCode(note.getValue(formField
													.getName()));
									if (valueFromDatabase != null) {
										String[] fileNames = valueFromDatabase
												.split("\\|");
										imagingStatus.setReportNames(fileNames);
									}
								}
							}
						}
					}

					imagingStatus.setFormId(note.getId());
					imagingStatus.setAccessionNum(accessionNumber);
					// The record is matched on both accession number and note id.
					ImagingStatus imagingStatusRecord = imagingStatusService
							.loadRecordByAccessionNum(accessionNumber, note.getId());
					if (imagingStatusRecord != null) {
						imagingStatus.setStatus(imagingStatusRecord.getCurrentStatus());
						imagingStatus.setRequestedDate(imagingStatusRecord.getStartDate());
						
						if(date != null){
							imagingStatus.setDateOfScan(date);
						}else{
							log.debug("date of scan is empty or null for record.");
						}
						imagingStatus.setStatusDescription(ReferralsUtil
								.getImgStatusMessagesForTracking(imagingStatus
										.getStatus()));
						// The arrived date is only set for a completed transfer, and it uses the
						// record's last modified time.
						if (imagingStatus.getStatus().equals(
								ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED)) {
							imagingStatus.setArrivedDate(imagingStatusRecord
									.getLastModifiedDate());
						}
						ImageTransferMethod imgTransferMethod = imagingStatusService
								.getImgTransMethod(imagingStatusRecord.getImageTransferMethod()
										.getImgTransCode());
						if (imgTransferMethod != null) {
							// This request attribute is overwritten for each row, so it ends up
							// holding the code of the last row that has a transfer method.
							request.setAttribute("imgTransferCOde",
									imgTransferMethod.getImgTransCode());
							Integer maxHours = imgTransferMethod.getMaxHours();
							// Elapsed hours are tracked only when the method has a non-null,
							// non-zero maximum.
							if (maxHours != null && maxHours != 0) {
								Date dateRequested = imagingStatusRecord.getStartDate();
								imagingStatus.setMaxHours(maxHours);
								Date currentDate = new Date();
								SDF.format(currentDate);
								long elapsedTime = getElapsedTime(dateRequested,
										currentDate);
								imagingStatus.setElapsedTime(elapsedTime);
							}
						}
					} else {
						// With no stored record, the description comes from the DTO's default
						// status.
						imagingStatus.setStatusDescription(ReferralsUtil
								.getImgStatusMessagesForTracking(imagingStatus
										.getStatus()));
						if(date != null){
							imagingStatus.setDateOfScan(date);
						}else{
							log.debug("date of scan is empty or null for record.");
						}
					}

					imagingStatusList.add(imagingStatus);
				}
			}

			// Only the hospital name is copied, looked up by the referral's referring hospital id.
			if (carespell.getReferralDetails() != null) {
				Integer lReferringFromHospitalId = carespell
						.getReferralDetails().getReferringFromHospitalId();
				Hospitals referringHospital = hospitalsService
						.getHospitalById(lReferringFromHospitalId);
				listDto.setReferringHospital(referringHospital
						.getHospitalName());
			}
			listDto.setListImagingStatus(imagingStatusList);
		}

        // The patient is set on the DTO even when there are no rows.
        listDto.setPatient(patient);

		log.debug("Exiting Imaging status tracking controller....");
		modelMap.put("imagingStatusListDTO", listDto);
		return "imgStatusTracking";
	}

	/**
	 * Streams an uploaded file of the session's current patient as a download. If the name has a
	 * ".." segment or no bytes are found, nothing is written.
	 */
	private void openFileAttached(String fileName, HttpServletRequest request,
			HttpServletResponse response, EMDTApplication emdt)
			throws IOException {

		log.debug("Entering openFileAttached..");

		FileUploadDispatcher fud = new FileUploadDispatcher();
		String fileNameWithoutExt = "";
		String fileExtension = "";
		if (fileName != null && !hasParentSegment(fileName)) {
			if (-1 != fileName.lastIndexOf(".")) {
				// The extension is the text after the last dot, and it stays empty when there is
				// no dot.
				fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
			}
			// This is the name length without the extension and its dot. The 21 characters before
			// the extension are dropped from the download name. For "x/report" + 21 chars +
			// ".pdf", the substring after the last "/" up to length-21 gives "report.pdf". When
			// fewer than 21 characters precede the extension, the base name stays empty.
			int length = fileName.length() - fileExtension.length() - (-1 != fileName.lastIndexOf(".") ? 1 : 0);
			if (length >= 21) {
				fileNameWithoutExt = fileName.substring(
						fileName.lastIndexOf("/") + 1, length - 21);
			}
			byte bytearr[] = null;
			// The bytes are looked up by the patient GUID and the full requested name, not the
			// shortened download name.
			bytearr = fud.viewFile(emdt.getPatient().getGuid(), fileName);
			OutputStream outputStream = null;
			if (bytearr != null) {
				outputStream = response.getOutputStream();
			}
			if (outputStream != null) {
				response.addHeader("Content-Disposition",
						"attachment; filename=\"" + fileNameWithoutExt
								+ (fileExtension.isEmpty() ? "" : "." + fileExtension) + "\"");
				// The MIME type is taken from the servlet context using the full file name.
				response.setContentType(request.getSession()
						.getServletContext().getMimeType(fileName));
				response.setContentLength(bytearr.length);
				// The headers and zero expiry date stop the download being served from a cache.
				response.addHeader("Pragma", "public");
				response.addHeader("Cache-Control", "max-age=0");
				response.setDateHeader("Expires", 0L);
				response.setStatus(200);
				outputStream.write(bytearr);
				outputStream.flush();
				outputStream.close();
			}
		}
		log.debug("Exiting openFileAttached..");
	}

	/**
	 * Splits on both "/" and "\" and trims each segment, so "a/../b" and "a\ .. \b" are caught
	 * while "a..b" is not.
	 */
	private static boolean hasParentSegment(String fileName) {
		for (String segment : fileName.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Integer division truncates to whole hours, so 90 minutes gives 1, and a start time in the
	 * future gives a negative value.
	 */
	private long getElapsedTime(Date dateRequested, Date currentDate) {
		long milis1 = dateRequested.getTime();
		long milis2 = currentDate.getTime();

		long diffHours = milis2 - milis1;
		long elapsedTime = diffHours / (60 * 60 * 1000);

		return elapsedTime;
	}

}
