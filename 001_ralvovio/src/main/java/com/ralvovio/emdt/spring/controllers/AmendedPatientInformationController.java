/*
 * Handles the GET request sent after a user answers a YES/NO prompt about amended patient
 * information. After a role check, it always writes an audit record of the answer. Only on YES
 * does it resolve the referring hospital and primary clinician from the care spell held in the
 * session's EMDTApplication. When informBasingstoke is set, it creates or updates an ImagingStatus
 * record for the consultation note's accession number. Otherwise it emails a PAT_INFO_AMENDED
 * message to the primary clinician, or to the team's clinicians, together with their supporting
 * staff.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;
import com.ralvovio.webapp.services.AFObjectService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * AmendedPatientInformationController.class will add the Action message after selection of YES/NO option
 * Accept request parameters and create a new message with information about form if 
 * request parametr selectedValue= YES
 *
 */
@Controller
public class AmendedPatientInformationController {

	
	private static final Logger log = LoggerFactory.getLogger(AmendedPatientInformationController.class);

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private ImagingStatusService imagingStatusService;

	@Autowired
	private UserService userService;

	@Autowired
	private AFObjectService afObjectService;

	@Autowired
	private ConsultationNoteService consultationNoteService;

	/**
	 * Reads informBasingstoke, formName, consultationNoteFormId, selectedValue and
	 * imageTransferMethod from the request. The session must already hold both the "webapp" WebApp
	 * and the "emdt" EMDTApplication, with a current patient and care spell, and the handler
	 * returns null as its view name.
	 */
	@RequestMapping(value = "/referrals/amendedPatientInformation.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request)  throws Exception {
		log.debug("START:: handleRequestInternal() of AmendedPatientInformationController.class"); 
		// Only users with one of these roles may handle amended patient information
		if (!((WebApp) request.getSession()
				.getAttribute("webapp"))
				.isAnyRoleGranted(new String[] {"ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MANAGEMENT", "ROLE_REFERRAL"})) {
			// Thrown before any parameter is read, so an unauthorised request leaves no audit
			// record.
			throw new AccessDeniedException(
					"Privilege violation: user does not have appropriate "
							+ "roles.");
		}

		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session
				.getAttribute("emdt");
		String informBasingstoke = request.getParameter("informBasingstoke");
		String formName = request.getParameter("formName");
		// A missing or non-numeric consultationNoteFormId makes parseInt throw
		// NumberFormatException, which ends the request before the audit step.
		Integer consultationNoteFormId= Integer.parseInt(request.getParameter("consultationNoteFormId"));
		// Record the selected value in the audit log
		String selectedValue = addSelectedValueToAuditLog(request, app, informBasingstoke, consultationNoteFormId);
		
		// The comparison ignores case, so "yes" also proceeds; NO, any other value or an absent
		// parameter stop after the audit record.
		if("YES".equalsIgnoreCase(selectedValue))  {
			//Getting the primary clinician or team for care spell
			CareSpell careSpell = app.getCurrentCareSpell();
			Integer careSpellId = careSpell.getId();
			// Resolves the care spell again through the patient by id, so the referral details and
			// primary clinician are read from the patient's own care spell list.
			careSpell =  app.getPatient().getCarespellById(careSpellId);
			ReferralDetails referralDetails =  careSpell.getReferralDetails();
			// Stays 0 when the care spell has no referral details, and primaryClinician then stays
			// null; both are still passed on to the hospital lookup and the processing methods.
			Integer referingHospitlId = 0;
			String primaryClinician = null;
			if(referralDetails!=null)
			{
				referingHospitlId = referralDetails.getReferringFromHospitalId();
				// A team referral with no assigned clinician gives "Any", which the notification
				// path treats like null and resolves to the team's clinicians; a non-team referral
				// with no clinician leaves null and takes that same route.
				if(null == careSpell.getPrimaryClinician() && referralDetails.getTeam()){
					primaryClinician = "Any"; //In case of team assigned and no primary clinician is assigned for care spell
				}
				else if(null != careSpell.getPrimaryClinician()){
					primaryClinician = careSpell.getPrimaryClinician().getUsername();
				}
			}
			
			Hospitals hospitals= hospitalsService.getHospitalById(referingHospitlId) ;

			// Resolved from the request parameter even when the notification path will not use it.
			ImageTransferMethod  imageTransferMethod = imagingStatusService.getImgTransMethod(request.getParameter("imageTransferMethod"));
			// The parameter must equal the literal text informBasingstoke, ignoring case; any
			// other value, or none, selects the notification path.
			if("informBasingstoke".equalsIgnoreCase(informBasingstoke)){
				processAmendedPatientWithImageStudy(app.getPatient(),app.getCurrentUser(),
						consultationNoteFormId, selectedValue, formName, primaryClinician, hospitals, imageTransferMethod);
			}
			else{
				// Passes app.getCurrentCareSpell() rather than the care spell re-read at the top
				// of this branch, so the message takes its referral details and referrals
				// definition from the session's reference.
				processAmendedPatientWithoutImageStudy(app.getCurrentUser(), app.getPatient(), app.getCurrentCareSpell(),
						selectedValue , formName, primaryClinician, hospitals);
			}
		}
		log.debug("END:: handleRequestInternal() of AmendedPatientInformationController.class");

		return null;
	}

	/**
	 * process the Image request if user choose YES button to ask edits
	 * @param patient
	 * @param currentUser
	 * @param consultationNoteFormId
	 * @throws HospitalException
	 */
	private void processAmendedPatientWithImageStudy(Patient patient, User currentUser, Integer consultationNoteFormId,
			String selectedValue, String formName, String primaryClinician, Hospitals hospitals, ImageTransferMethod imageTransferMethod)
					throws HospitalException {
		log.debug("START:: processAmendedPatientWithImageStudy() of AmendedPatientInformationController.class");
		//Getting the consultation note objects
		Integer userId= currentUser.getId();
		log.debug("consultationNoteId="+consultationNoteFormId);
		// Loads the note to read its AccessionNumber value and its care spell id; the accession
		// number is the key compared with any existing imaging request.
		ConsultationNote consultationNote= consultationNoteService.load(consultationNoteFormId);
		//Getting accession number from the consultation note
		String accessionNumber = ValueData.getCode(consultationNote.getSingleValue("AccessionNumber"));
		// Yields the ImagingStatus already recorded for this note id, or null when none exists
		// yet, which decides between creating and updating.
		ImagingStatus	imagingStatus= imagingStatusService.checkConsultationNotePresent(consultationNoteFormId);
		log.debug("imagingStatus="+imagingStatus);
		if(imagingStatus==null)
		{
			saveImagingStatus(currentUser, imageTransferMethod,consultationNoteFormId, userId, accessionNumber, hospitals, patient, consultationNote.getCareSpellId());
		}
		else{
			//updating the status for previous request
			if(!imagingStatus.getAccessionNumber().equals(accessionNumber)){
				// Only a changed accession number re-requests the images; when it matches the
				// stored one, nothing is updated and no meeting step runs. Example: stored value
				// A, note now B, so the record is updated to B and reset to
				// IMAGE_STATUS_REQUESTED.
				processUpdateImagingStatus(imageTransferMethod, accessionNumber, imagingStatus);
				//add the patient to the meeting when the status is 2
				if(2 == imagingStatus.getCurrentStatus() && !StringUtils.isEmpty(patient.getHospitalNumber())){
					// The status tested above is the one processUpdateImagingStatus has just set
					// to IMAGE_STATUS_REQUESTED, so whether this runs depends on that constant's
					// value.
					imagingStatusService.addPatientToMeeting(patient, imagingStatus.getAccessionNumber(), currentUser);
				}
			}
		}
		log.debug("END:: processAmendedPatientWithImageStudy() of AmendedPatientInformationController.class");
	}
	
	/**
	 * processUpdateImagingStatus.method is used for update imaging status to request 
	 * if user select the yes option to ask for change in study
	 * @param imageTransferMethod
	 * @param accessionNumber
	 * @param imagingStatus
	 */
	private void processUpdateImagingStatus(ImageTransferMethod imageTransferMethod, String accessionNumber,
			ImagingStatus imagingStatus) {
		// Mutates the passed record in place and then persists it, so the caller sees the new
		// accession number and status afterwards; start date, patient, hospital and the notified
		// flag are left as they were.
		imagingStatus.setAccessionNumber(accessionNumber);
		imagingStatus.setLastModifiedDate(new Date());
		imagingStatus.setImageTransferMethod(imageTransferMethod);
		imagingStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
		imagingStatusService.updateImagingStatus(imagingStatus);
	}

	/**
	 * saveImagingStatus.method is used for creating imageStatus object with imageStatus requested
	 * @param currentUser
	 * @param imageTransferMethod
	 * @param noteId
	 * @param userId
	 * @param accessionNumber
	 * @param hospital
	 * @param patient
	 * @param csid
	 */
	private void saveImagingStatus(User currentUser, ImageTransferMethod imageTransferMethod,Integer noteId, Integer userId, String accessionNumber, Hospitals hospital, Patient patient,Integer csid) {
		// Builds a fresh request record with both start and last-modified dates set to now and
		// notified set to true; the care spell id comes from the consultation note rather than
		// from the session.
		ImagingStatus imgStatus = new ImagingStatus();
		imgStatus.setAccessionNumber(accessionNumber);
		imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
		imgStatus.setStartDate(new Date());
		imgStatus.setLastModifiedDate(new Date());
		imgStatus.setImageTransferMethod(imageTransferMethod);
		imgStatus.setNoteId(noteId);
		imgStatus.setPatient(patient);
		imgStatus.setHospital(hospital);
		imgStatus.setUserId(userId);
		imgStatus.setNotified(true);
		imgStatus.setCarespellId(csid);
		// Saved before the meeting check, so a patient is added to a meeting only once the record
		// exists.
		imagingStatusService.saveImageStatus(imgStatus);

		// As in the update path, the status compared is the IMAGE_STATUS_REQUESTED value just
		// assigned, and a patient with an empty hospital number is never added.
		if(2 == imgStatus.getCurrentStatus() && !StringUtils.isEmpty(patient.getHospitalNumber())){
			imagingStatusService.addPatientToMeeting(patient, accessionNumber, currentUser);
		}
	}

	/**
	 *  Method to send message when a form is amended.
	 */
	private void processAmendedPatientWithoutImageStudy(User currentUser,Patient patient, CareSpell currentCareSpell,
			String selectedValue, String formName, String primaryClinician, Hospitals hospital) throws HospitalException {
		log.debug("START:: processAmendedPatientWithoutImageStudy() of AmendedPatientInformationController.class");
		// formName must match an AFObject label; the stored label, not the raw parameter, becomes
		// the form name in the message.
		AFObject lAFObject = afObjectService.getObjectBasedonLabel(AFObject.class,formName );
		String lLabel = lAFObject.getLabel();
		String referingHospitalName =  hospital.getHospitalName();
		MessagingDTO lMessagingDTO = new MessagingDTO();
		ReferralDetails referralDetails =   currentCareSpell.getReferralDetails();
		// Recipients are gathered into one list with contains checks, so a user who is both a
		// clinician and someone's supporting staff gets a single message, sent in insertion order.
		List<User> usersToNotify = new ArrayList<User>();

		// Any text other than "any" (ignoring case) is taken as a username; null or "Any" falls
		// through to the team's clinicians.
		if (primaryClinician != null && !"ANY".equalsIgnoreCase(primaryClinician)){

			List<User> users = new ArrayList<User>();
			users =  userService.findByUsernames(primaryClinician);
			// Only the first user returned for the username is notified, along with that user's
			// supporting staff.
			User toUser = users.get(0);
			if(!usersToNotify.contains(toUser)){
				usersToNotify.add(toUser);   // Adding the primary clinician to notify list
			}
			Set<User> supportingStaffs = toUser.getSupportingStaffs();
			if(supportingStaffs != null && !supportingStaffs.isEmpty()){
				for(User staff : supportingStaffs){
					if(!usersToNotify.contains(staff)){
						usersToNotify.add(staff);// Inside is a User type object that has a method getUsername()
					}
				}
			}
		}
		//if primary clinician is null then get all the clinicians for the assigned team and notify them
		else {
			// Each clinician is re-fetched by username, but supporting staff are read from the
			// clinician object held in the referrals definition, not from the re-fetched user.
			ReferralsDefinition lReferralsDefinition = currentCareSpell.getReferralsDefinition();
			List<User> clinicians = lReferralsDefinition.getClinicians();
			if (clinicians != null && clinicians.size()>0){
				for(User clinicianUser : clinicians){ // Inside is a User type object that has a method getUsername()

					List<User> users = userService.findByUsernames(clinicianUser.getUsername());
					if (users != null){
						User toUser = users.get(0);
						if(!usersToNotify.contains(toUser)){
							usersToNotify.add(toUser);
						}
					}
					Set<User> supportingStaffs = clinicianUser.getSupportingStaffs();
					if(supportingStaffs != null && !supportingStaffs.isEmpty()){

						for(User staff : supportingStaffs){ // Inside is a User type object that has a method getUsername()
							if(!usersToNotify.contains(staff)){
								usersToNotify.add(staff);
							}
						}
					}	
				}
			}
		}


		// One DTO is shared by every recipient: every field except the recipient is set once here,
		// and the loop below only swaps lToUser before each send.
		lMessagingDTO.setCurrentUser(currentUser);

		lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
		lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.PAT_INFO_AMENDED);
		lMessagingDTO.setlPatient(patient);
		lMessagingDTO.setlCurrentCareSpell(currentCareSpell);
		lMessagingDTO.setLformName(lLabel);
		lMessagingDTO.setlRemoteHospitalName(referingHospitalName);
		lMessagingDTO.setlReferralDetails(referralDetails);

		// The link is server.url followed directly by the relative path, so the property must end
		// with a slash. For example, a base ending in "/emdt/" gives
		// "/emdt/referrals/viewPatient.form?patientId=" plus the guid and "&csId=" plus the care
		// spell id.
		String serverLink = WebApp.properties.getProperty("server.url");
		String link = serverLink+"referrals/viewPatient.form?patientId="+patient.getGuid()
		+"&csId="+ currentCareSpell.getId();
		lMessagingDTO.setLink(link);

		for(User user : usersToNotify){ 
			lMessagingDTO.setlToUser(user);
			// Messages are sent one at a time in list order; with an empty list nothing is sent
			// and no error is raised.
			MessagingEngine.messaging(lMessagingDTO);
		}
		log.debug("END:: processAmendedPatientWithoutImageStudy() of AmendedPatientInformationController.class");
	}


	/**
	 * Method add the message log as amended patient information details
	 * 
	 * @param request
	 * @param app
	 * @param consultationNoteFormId 
	 * @param informBasingstoke 
	 */
	private String addSelectedValueToAuditLog(HttpServletRequest request, EMDTApplication app, String informBasingstoke, Integer consultationNoteFormId) {
		log.debug("START:: addSelectedValueToAuditLog() of AmendedPatientInformationController.class");
		// Set message log to user choose image study change
		String selectedValue = request.getParameter("selectedValue");
		log.debug("selectedValue = " + selectedValue);
		String amendedMailMsg = null;
		String AmendedPatientInformation = "Form Updated";
		// Anything other than YES, including an absent parameter, is recorded as a decline.
		if("YES".equalsIgnoreCase(selectedValue)) {
			if("informBasingstoke".equalsIgnoreCase(informBasingstoke)){
				amendedMailMsg = "User chose to send amended image study to Basingstoke";
			}
			else{
				amendedMailMsg = "User chose to send notification message";
			}
		} 
		else {
			if("informBasingstoke".equalsIgnoreCase(informBasingstoke)){
				amendedMailMsg = "User declined to send amended image study to Basingstoke";
			}
			else{
				amendedMailMsg = "User declined to send notification message";
			}
		}
		// Every answer is audited under the action "Form Updated" in the REFERRALS area, keyed by
		// the current user, the current patient and the consultation note id.
		Auditor.logAuditRecords(app.getCurrentUser().getId(), app.getPatient().getId(),AmendedPatientInformation ,
				amendedMailMsg, "REFERRALS", consultationNoteFormId);
		log.debug("END:: addSelectedValueToAuditLog() of AmendedPatientInformationController.class");
		return selectedValue;


	}

}
