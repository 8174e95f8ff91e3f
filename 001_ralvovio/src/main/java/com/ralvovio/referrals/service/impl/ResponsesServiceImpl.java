/*
 * Moves a referral's care spell through two steps, completion and response sent. Each step saves
 * the patient, stamps date and time fields on the care spell's "ReferralMetaData" consultation
 * note, exports the patient record to XML and writes audit records. saveReferralAsComplete saves
 * the patient once with the referral completed and, when a metadata note exists, stamps the
 * acknowledgement and saves again. saveResponseSent marks the response sent, stamps the response
 * time and then emails every distinct recipient through MessagingEngine, using one MessagingDTO.
 * Both methods audit the action as an NMDM submission when the referral details carry a referrals
 * definition.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.dao.hibernate.HibernateHospitalsDAO;
import com.ralvovio.referrals.service.ResponsesService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("responsesService")
public class ResponsesServiceImpl implements ResponsesService{
	/**
	 * Shared by both methods for the error and debug output.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ResponsesServiceImpl.class);

	/**
	 * DAOs injected by Spring. The patient DAO's saveOrUpdate returns the patient instance that
	 * later steps continue with.
	 */
	@Autowired private PatientDAO patientDao;
	
	@Autowired private ConsultationNoteDAO consultationNoteDao;
	
	@Autowired private HibernateHospitalsDAO hospitalsDao;
	
	@Autowired private CareSpellDAO careSpellDao;
	
	/**
	 * Completes the referral of the given care spell for the patient loaded by id. When the care
	 * spell has no referral details, only an error is logged, and nothing is saved, exported or
	 * audited.
	 */
	@Override
	public void saveReferralAsComplete(Integer patientId, CareSpell carespell, User currentUser){
		
		Patient patient = patientDao.load(patientId);
		ReferralDetails referralDetails = carespell.getReferralDetails();
		
		if(referralDetails == null){
			LOGGER.error("It was not possible to determine the correct Referral for CareSpell id " + carespell.getId());
			return;
		}
		
		// The status is set before the care spell is added to the patient, so the first save below
		// persists it.
		carespell.getReferralDetails().setReferralStatus(ReferralsUtil.STATUS_COMPLETED);
		carespell.setModifiedDate(new Date());

		patient.addCareSpellForReferrals(carespell);
		patient.setModifiedDate(new Date());
		
		// The saved patient replaces the loaded one, and the care spell is looked up again by guid
		// so that later steps use the copy held by that saved patient.
		patient = patientDao.saveOrUpdate(patient);
		
		carespell = patient.getCarespellByGuid(carespell.getGuid());

		// The export runs after the first save but before the acknowledgement fields are stamped,
		// so it reflects the completed status only.
		PatientXMLArchiver.exportPatientRecordToXML(patient, currentUser);
		
		LOGGER.debug("Saved as complete: " + patient.getId() + ", " + carespell.getId());
		
		// Notes are found by patient, care spell and form name, and only the first note returned
		// is updated.
		List<ConsultationNote> referralMetadatNotes = consultationNoteDao.list(patient, 
				carespell, 
				ReferralsUtil.getUniquePath() + "ReferralMetaData");
		
		if(referralMetadatNotes != null && referralMetadatNotes.size() != 0){

			Date now = new Date();
			// Dates are written as day/month/four-digit year and times as 24-hour hours:minutes,
			// both taken from the same moment.
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			
			referralMetadatNotes.get(0).putValue("AcknowledgementDate", ValueData.getValueData(sdf1.format(now), null));
			referralMetadatNotes.get(0).putValue("AcknowledgementTime", ValueData.getValueData(sdf2.format(now), null));

			
			consultationNoteDao.saveOrUpdate(referralMetadatNotes.get(0));

			if(referralDetails != null){
				// The same instant stored in the note fields is stored as the acknowledgement
				// date, so the two agree.
				referralDetails.setAcknowledmentDate(now);
				referralDetails.setReferralStatus(ReferralsUtil.STATUS_COMPLETED);
				carespell.setReferralDetails(referralDetails);
			}
			
			patient.addCareSpellForReferrals(carespell);
			
			// This second save persists the acknowledgement, after which the care spell is
			// reloaded by id so the audit check below sees the stored referral details.
			patient = patientDao.saveOrUpdate(patient);
			
			carespell = careSpellDao.load(carespell.getId());

		}
		
		String auditRefAction = "Referral Completed";
		
		// The audit message carries the patient's full name and NHS number.
		String refMsg = "Patient Details, Name: "
				+ patient.getFullName()
				+ " Hospital Number: "
				+ patient.getNhsNumber();

		//Referrals with a referrals definition are audited as NMDM submissions
		if(carespell.getReferralDetails() != null && carespell.getReferralDetails().getReferralsDefinition() != null) {
			auditRefAction = "NMDM Submission Completed";
		} else {
			auditRefAction = "Referral Completed";
		}
		
		// The audit is recorded under the current user, in the "REFERRALS" category.
		Auditor.logAuditRecords(currentUser.getId(), patient.getId(), auditRefAction, refMsg, "REFERRALS", null);
	}

	/**
	 * Marks the referral response as sent, then saves, stamps the metadata note, exports, audits
	 * and emails, in that order. The referral details read at the start are the ones used for the
	 * whole emailing part.
	 */
	@Override
	public void saveResponseSent(Patient patient, CareSpell cs, User currentUser){
		
		Integer lReferringFromHospitalId = null;
		
		ReferralDetails referralDetails = cs.getReferralDetails();
		
		// Recipients are keyed by email address, so a person who is the referrer, the specialist
		// and supporting staff still receives a single email. The referrer is always added first,
		// and later additions only fill keys not yet present.
		Map<String, User> usersToNotify = new HashMap<String, User>();

		if(referralDetails != null){
			
			referralDetails.setReferralStatus(ReferralsUtil.STATUS_RESPONSE_SENT);
			cs.setModifiedDate(new Date());
			
			if(referralDetails.getReferredFromUser() != null){
				usersToNotify.put(referralDetails.getReferredFromUser().getEmail(), referralDetails.getReferredFromUser());
			}
			
			// The team flag is true only when the care spell has no primary clinician.
			if(cs.getPrimaryClinician() != null){
				cs.getReferralDetails().setTeam(false);
				cs.setPrimaryClinician(cs.getPrimaryClinician());
			} else{
				cs.getReferralDetails().setTeam(true);
			}
			
			cs.setReferralDetails(referralDetails);

			patient.addCareSpellForReferrals(cs);
			
			patient = patientDao.saveOrUpdate(patient);
			
			// After the save, the care spell is reloaded by id before its notes are looked up.
			cs = careSpellDao.load(cs.getId());

		}
		
		// Unlike completion, this lookup uses the care spell only, not the patient; the form path
		// is the same, ReferralsUtil.getUniquePath() followed by "ReferralMetaData".
		List<ConsultationNote> referralMetadatNotes = consultationNoteDao.list(cs, 
				ReferralsUtil.getUniquePath() + "ReferralMetaData");
		
		if(referralMetadatNotes != null && referralMetadatNotes.size() != 0){

			Date now = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			
			referralMetadatNotes.get(0).putValue("ResponseDate", ValueData.getValueData(sdf1.format(now), null));
			referralMetadatNotes.get(0).putValue("ResponseTime", ValueData.getValueData(sdf2.format(now), null));

			
			consultationNoteDao.saveOrUpdate(referralMetadatNotes.get(0));
			
		}
		
		// The export runs after the response date and time are saved to the note.
		PatientXMLArchiver.exportPatientRecordToXML(patient, currentUser);
		
		String rspSentAction;
		String rspSentMsg;
		
		//Referrals with a referrals definition are audited as NMDM submissions
		if(cs.getReferralDetails() != null && cs.getReferralDetails().getReferralsDefinition() != null) {
			rspSentAction = "NMDM Submission Responded";
			rspSentMsg = "Response for patient " + patient.getFullName() + " sent successfully";
		} else {
			rspSentAction = "Response Sent";
			rspSentMsg = "Response for patient " + patient.getFullName() + " sent successfully";
		}
		
		Auditor.logAuditRecords(currentUser.getId(), patient.getId(), rspSentAction, rspSentMsg, "REFERRALS", null);
		
		if(referralDetails == null){
			return;
		}
		
		String fromEmailId = currentUser.getEmail();
		
		// The referring hospital's name goes into the email subject, for example "Response for
		// patient Jane Smith arrived from X."
		lReferringFromHospitalId = referralDetails.getReferringFromHospitalId();
		
		Hospitals lReferringHospital = hospitalsDao.load(lReferringFromHospitalId);
		
		String emailSubject = "Response for patient " + 
				patient.getFullName() + 
				" arrived from " + 
				lReferringHospital.getHospitalName() + 
				".";
		
		MessagingDTO lMessagingDTO = new MessagingDTO();
		
		lMessagingDTO.setlPatient(patient);
		
		lMessagingDTO.setlSubject(emailSubject);
		
		// The link and the DTO use the care spell held by the referral details, not the one
		// reloaded above.
		CareSpell lCareSpell = referralDetails.getCareSpell();
		
		lMessagingDTO.setlCurrentCareSpell(referralDetails.getCareSpell());
		
		lMessagingDTO.setlReferralDetails(referralDetails);
		
		lMessagingDTO.setCurrentUser(currentUser);
		
		lMessagingDTO.setlReferringHospital(lReferringHospital);
		
		final String serverLink = WebApp.properties.getProperty("server.url");
		
		final String viewPatientLink = WebApp.properties.getProperty("view.patient.url");
		
		// For patient 12 and care spell 34, the link is the server URL, then the view-patient
		// path, then "?id=12&csId=34".
		String link = serverLink + viewPatientLink + "?id="+patient.getId()+"&csId=" + lCareSpell.getId();
		
		lMessagingDTO.setLink(link);

		lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.RESPONSE_FOR_PATIENT_ARRIVED);
		
		lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
		
		// Any exception while collecting the referrer's supporting staff is logged, and emailing
		// goes on with the recipients gathered so far.
		try{
			
			Set<User> supportingStaffList = referralDetails.getReferredFromUser().getSupportingStaffs();
			
			if(supportingStaffList.size() > 0){

				for (User user : supportingStaffList) {
					if(!usersToNotify.containsKey(user.getEmail())){
						usersToNotify.put(user.getEmail(), user);
					}
				}
				
			}
			
		} catch(Exception e){
			LOGGER.error(e.toString());
		}
		
		// The referring specialist, when present, is added along with their supporting staff, each
		// under the same first-wins rule.
		if(referralDetails.getReferringSpecialistUser() != null){
			if(!usersToNotify.containsKey(referralDetails.getReferringSpecialistUser().getEmail())){
				usersToNotify.put(referralDetails.getReferringSpecialistUser().getEmail(), referralDetails.getReferringSpecialistUser());
			}
			
			try{
				
				Set<User> supportingStaffList = referralDetails.getReferringSpecialistUser().getSupportingStaffs();
				
				if(supportingStaffList.size() > 0){
					for (User user : supportingStaffList) {
						if(!usersToNotify.containsKey(user.getEmail())){
							usersToNotify.put(user.getEmail(), user);
						}
					}
				}
				
			} catch(Exception e){
				LOGGER.error(e.toString());
			}

		}

		// Only the recipient changes on the shared DTO between sends, and each send is audited
		// under the recipient's user id.
		for (User user : usersToNotify.values()) {
			
			lMessagingDTO.setlToUser(user);
			
			MessagingEngine.messaging(lMessagingDTO);
			
			String rspAction = "Email Message Sent";
			
			String rspemailMsg = emailSubject + " Response mail sent to " + user.getEmail() 
					+ " from " + fromEmailId;
			
			Auditor.logAuditRecords(user.getId(), patient.getId(), rspAction, rspemailMsg, "REFERRALS", null);

		}
		
	}	
	
}
