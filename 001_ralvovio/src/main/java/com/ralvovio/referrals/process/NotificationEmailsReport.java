/*
 * Builds a referral notification report for one user and emails it, with the user's role flags
 * deciding which rows are filled and who receives it. The generator takes the referral from each
 * care spell that has a non-zero status and an image transport value. For each one it works out
 * formatted dates, days old, referrer and hospital names, and from these builds image transfer
 * rows, a referral activity row and an action outstanding row. The two row lists are sorted by
 * days old and placed in one list DTO. That DTO is mailed either to management clinicians and
 * their supporting staff, or to the current user and their staff.
 */
package com.ralvovio.referrals.process;

import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.security.Role;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.dto.ImageTransfersDTO;
import com.ralvovio.referrals.dto.NotificationAcknowledgeReportDTO;
import com.ralvovio.referrals.dto.NotificationEmailReportDTO;
import com.ralvovio.referrals.dto.NotificationReportListDTO;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsEmailEngine;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.services.UserService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationEmailsReport {

	private static final Logger log = LoggerFactory.getLogger(NotificationEmailsReport.class);

	/**
	 * Role flags are set once by the constructor and more than one may be true. Row builders test
	 * admin first, then management, then referrer, so the first true flag decides the row; the
	 * send step tests admin or management and referrer separately, so both send paths can run.
	 */
	boolean isReferer = false;
	boolean isMgtuser = false;
	boolean isAdmin = false;
	/**
	 * The report's viewer; when null, hospitalId stays null in the generator, so no referral's
	 * hospital can match it.
	 */
	User user = null;
	
	public NotificationEmailsReport(boolean isAdmin,boolean isMgtuser,boolean isReferer,User user) {
		
		this.isReferer = isReferer;
		this.isAdmin = isAdmin;
		this.isMgtuser = isMgtuser; 
		this.user = user;
	}

	/**
	 * Services are looked up by bean name through the static SpringApplicationContext helper while
	 * each instance is built, so the Spring context must be running before construction.
	 */
	private UserService userService = (UserService) SpringApplicationContext.getBean("userService");
	private ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
	private ImagingStatusService imagingStatusService = (ImagingStatusService) SpringApplicationContext.getBean("imagingStatusService");
	private CareSpellService careSpellService = (CareSpellService) SpringApplicationContext.getBean("careSpellService");
	private HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");
	/**
	 * Negative so that Calendar.add in isDateBetTwoWeeks moves the current time back fourteen
	 * days.
	 */
	private Integer TWO_WEEKS = -14;
	
	/**
	 * Runs the whole report in one pass: filter referrals, build the rows per referral, sort,
	 * store them in notificationReportListDTO, then send. Exceptions while building are logged and
	 * swallowed, and the send step still runs with whatever the list DTO holds.
	 */
	public void notificationEmailReportgenerator() {
		log.debug("START:: NotificationEmailsReport() of FrequencyServiceImpl.class");
		log.debug("currentUser = " + user);

		Integer hospitalId = null;
		Integer refHospId = null;
		ImageTransfersDTO imageTransferDTO = null;
		NotificationEmailReportDTO referralActivityTwoWeeksReportDTO = null;
		NotificationAcknowledgeReportDTO actionOutstandingReportDTO = null;
		NotificationReportListDTO notificationReportListDTO = null;
		// Passed to getImageTransferDTO, where it only formats the current date.
		SimpleDateFormat SDF = new SimpleDateFormat("dd/mm/yyyy HH:mm");
	
		if (null != user) {
			// The viewer's hospital id; referrer rows are allowed when a referral's referring
			// hospital id equals it.
			hospitalId = user.getHospital().getId();
		}
		List<CareSpell> careSpellList = careSpellService.list();
		List<ReferralDetails> referralDetailsList = new ArrayList<>();
		
		// Keeps only referrals with a status other than 0 and an image transport value; care
		// spells without referral details are skipped.
		for (CareSpell careSpell2 : careSpellList) {
			ReferralDetails rd = careSpell2.getReferralDetails();
			if (rd != null && rd.getReferralStatus() != 0 && rd.getImageTransport() != null) {
				referralDetailsList.add(careSpell2.getReferralDetails());
			}
		}
		try {
			// With no qualifying referral, notificationReportListDTO stays null and
			// writeToCSVAndSendEmail returns without sending anything.
			if (referralDetailsList.size() > 0) {

				List<NotificationEmailReportDTO> notificationEmailReportDTOList = new ArrayList<NotificationEmailReportDTO>();
				List<NotificationAcknowledgeReportDTO> actionOutstandingReportDTOList = new ArrayList<NotificationAcknowledgeReportDTO>();
				List<ImageTransfersDTO> imageTransfersListDTO = new ArrayList<ImageTransfersDTO>();
				
				notificationReportListDTO = new NotificationReportListDTO();
				
				for (ReferralDetails referralDetails : referralDetailsList) {
					// Age is passed on as 0; both row builders work out the real age from the
					// patient's date of birth.
					Integer age = 0;
					Patient patient = null;
					String referredTo = null;
					String referredFrom = null;
					String referredHospitalName = null;
					Date refDate = null;
					Integer daysOld = 0;
					String strReferralDate = null;
					String acknowlegedDate = null;
					String responseDate = null;
					// Each date is formatted with ReferralsUtil.sdf or left null; the builders
					// later turn null into an empty string or "Not Available".
					if(referralDetails.getReferralDate()!= null)
					{
						strReferralDate = ReferralsUtil.sdf.format(referralDetails.getReferralDate());
					}
					if(referralDetails.getAcknowledmentDate()!= null)
					{
						acknowlegedDate = ReferralsUtil.sdf.format(referralDetails.getAcknowledmentDate());
					}
					if(referralDetails.getResponseSentDate()!= null)
					{
						responseDate = ReferralsUtil.sdf.format(referralDetails.getResponseSentDate());
					}
					// The referral date is formatted and parsed back through the same pattern, so
					// refDate keeps only what that pattern holds, and a parse failure leaves
					// refDate null.
					if (strReferralDate != null) {
						try {
							refDate = ReferralsUtil.sdf.parse(strReferralDate);
						} catch (ParseException pe) {
							log.error("Exception occuered in Parsing :" + pe.getMessage());
						}
					}
					// daysOld stays 0 when there is no usable referral date.
					if (refDate != null) {
						daysOld = daysOldCalculator(refDate);
					}
					// Returns false for a null refDate, so referrals without a date never produce
					// image transfer rows.
					boolean isWithinDateRange = isDateBetTwoWeeks(refDate);
					
					CareSpell carespell = referralDetails.getCareSpell();
					patient = carespell.getPatient();
					
					if(referralDetails.getReferredFromUser()!= null)
					{
						referredFrom = referralDetails.getReferredFromUser().getUsername();
					}
					// The referring hospital is looked up by the referral's hospital id, and its
					// name appears in all three row kinds.
					refHospId = referralDetails.getReferringFromHospitalId();
					Hospitals lReferredHosital = hospitalsService.getHospitalById(refHospId);
					referredHospitalName = lReferredHosital.getHospitalName();
					referredTo = null;
					// A team referral with no primary clinician is shown as "Any". When there is a
					// primary clinician, their username is used, and otherwise referredTo stays
					// null.
					if (carespell.getPrimaryClinician() == null && referralDetails.getTeam()) {
						referredTo = "Any";
					} else if (carespell.getPrimaryClinician() != null) {
						referredTo = carespell.getPrimaryClinician().getUsername();
					}
					// A fresh activity DTO is made per referral. getImageTransferDTO may set its
					// images-arrived column first, and getReferralActivityTwoWeeksReportDTO fills
					// the rest afterwards, so these steps must stay in this order.
					referralActivityTwoWeeksReportDTO = new NotificationEmailReportDTO();
					if (refDate != null && isWithinDateRange) 
					{
						log.info("Inside referrals report");

						// Only notes of the "Images and Reports" form are read, and each note with
						// a non-blank accession number gives at most one image transfer row.
						List<ConsultationNote>  notes = consultationNoteService.list(patient,carespell,"Images and Reports");
						if(notes != null)
						{
							for (ConsultationNote note : notes) 
							{
								String accessionNumber = ValueData.getCode(note.getValue("AccessionNumber"));
								if (accessionNumber != null && accessionNumber.trim().length() > 0)
								{
									// imageTransferDTO is reset each turn, as
									// getImageTransferDTO returns the object it was given when no
									// imaging status record matches.
									imageTransferDTO = null;
									imageTransferDTO = getImageTransferDTO(user, hospitalId, refHospId, SDF,referralActivityTwoWeeksReportDTO, imageTransferDTO, patient, referredFrom, referredHospitalName, referralDetails, note, accessionNumber);
									if(imageTransferDTO != null && (isAdmin || isMgtuser
											|| (isReferer && ((refHospId != null && refHospId.equals(hospitalId)) || (referredFrom != null && user.getUsername().equalsIgnoreCase(referredFrom))))))
									{
										imageTransfersListDTO.add(imageTransferDTO);
									}
								}
							}
						}
					}
					// The builder returns the same object it was given, so it is added to the list
					// only when a role branch filled its days old.
					referralActivityTwoWeeksReportDTO = getReferralActivityTwoWeeksReportDTO(referralActivityTwoWeeksReportDTO, user, refHospId, hospitalId, referredFrom, referredTo, patient, strReferralDate, responseDate,acknowlegedDate, referredHospitalName, age,daysOld);
					if(referralActivityTwoWeeksReportDTO != null && referralActivityTwoWeeksReportDTO.getDaysOld() != null)
					{
						notificationEmailReportDTOList.add(referralActivityTwoWeeksReportDTO);
					}
					actionOutstandingReportDTO = getActionOutstandingReportDTO(user, patient,carespell, referralDetails, referredTo, referredFrom, referredHospitalName, refDate, hospitalId,acknowlegedDate,strReferralDate,age,daysOld,responseDate);
					// getActionOutstandingReportDTO always returns a new DTO; dtoNotNull keeps it
					// only if some field was filled.
					if(actionOutstandingReportDTO != null)
					{
						if(dtoNotNull(actionOutstandingReportDTO))
						{
							actionOutstandingReportDTOList.add(actionOutstandingReportDTO);
						}
					}
				}
				
				log.debug("Before adding to main dto, notificationEmailReportDTOList = " + notificationEmailReportDTOList);
				log.debug("Before adding to main dto, notificationAckReportDTOList = " + actionOutstandingReportDTOList);
				log.debug("Before adding to main dto, imageTransfersListDTO = " + imageTransfersListDTO);
				// Activity rows are sorted by days old ascending and action outstanding rows
				// descending, so the oldest outstanding items come first.
				sortReferralsActivityListByDaysElapsed(notificationEmailReportDTOList);
				notificationReportListDTO.setNotificationEmailReportDTO(notificationEmailReportDTOList);
				sortAcknowledgeReportListByDaysElapsed(actionOutstandingReportDTOList);
				notificationReportListDTO.setNotificationAckReportDTO(actionOutstandingReportDTOList);
				notificationReportListDTO.setImageTransfersDTO(imageTransfersListDTO);
				
			} else {
				log.debug("List<ConsultationNote> size is = 0");
			}
		} catch (Exception exception) {
			log.error("Exception is processing the NotificatioReport(), Reason:" + exception);
		}
		// The send step runs even after a building failure; its checked exceptions are only
		// logged.
		try {
			writeToCSVAndSendEmail(notificationReportListDTO,isAdmin,isReferer,isMgtuser);
		} catch (FileNotFoundException fe) {
			log.info("Exception occured" + fe.getMessage());
		} catch (IOException ie) {
			log.info("IO Exception occured" + ie.getMessage());
		} catch (ParseException pe) {
			log.info("Exception occured" + pe.getMessage());
		}
		log.debug("END:: NotificationEmailsReport() of FrequencyServiceImpl.class");
	}
	
	/**
	 * Builds one image transfer row from the imaging status record found by accession number and
	 * note id, and may also mark images as arrived on the activity DTO. The problem description is
	 * set only for delayed, failed or cancelled transfers.
	 */
	private ImageTransfersDTO getImageTransferDTO(User currentUser, Integer hospitalId, Integer refHospId,
			SimpleDateFormat SDF, NotificationEmailReportDTO notifEmailReportDTO, ImageTransfersDTO imageTransferDTO, Patient patient,
			String referredFrom, String referredHospitalName, ReferralDetails referral, ConsultationNote note,
			String accessionNumber) throws ParseException {
		log.debug("START:: getImageTransferDTO() of FrequencyServiceImpl.class");
		ImagingStatus imagingStatusRecord = imagingStatusService.loadRecordByAccessionNum(
				accessionNumber, note.getId());
		if (imagingStatusRecord != null) {
			Date dateRequested = imagingStatusRecord.getStartDate();
			 // The transfer method code is used both as the row's transfer method and to look up
			 // the allowed maximum hours.
			 String modeOftrans = imagingStatusRecord.getImageTransferMethod().getImgTransCode();
			 imageTransferDTO = new ImageTransfersDTO();
			 imageTransferDTO.setPatientName(patient.getFullName() != null ? patient.getFullName() : "");
			 imageTransferDTO.setHospitalNumber(patient.getHospitalNumber() != null ? patient.getHospitalNumber() : "");
			 imageTransferDTO.setRefHospName(referredHospitalName != null ? referredHospitalName : "");
			 imageTransferDTO.setDateRequested(dateRequested);
			 imageTransferDTO.setImgTransMethod(modeOftrans);

					// For an arrived or transfer-completed status, the record's last modified date
					// is taken as the arrival time.
					if (ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED.equals(imagingStatusRecord.getCurrentStatus()))
					{
						Date imgArrived = imagingStatusRecord.getLastModifiedDate();
						String imgArrivedDate = imgArrived != null ? ReferralsUtil.sdf.format(imgArrived) : null;	
						String referredFromUser = "";
						if(referral.getReferredFromUser() != null)
						{
							referredFromUser = referral.getReferredFromUser().getUsername();
						}
						
						// Admin and management viewers always see the arrival date. A referrer
						// sees it only when the referral is from their hospital or names them as
						// referrer, and also names them as the referring user.
						if(isAdmin)
						{
							notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate : "N");
						}else if(isMgtuser)
						{
							notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate : "N");
						}else if(isReferer)
						{
							if(((refHospId != null && refHospId.equals(hospitalId)) || ( referredFrom != null && currentUser.getUsername().equalsIgnoreCase(referredFrom)))
									&&  (currentUser.getUsername().equalsIgnoreCase(referredFromUser)))
							{
								notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate : "N");
							}
						}
					}
					// maxHours is the time allowed for this transfer method; it is compared with
					// the whole hours elapsed since the start date.
					Integer maxHours = imagingStatusService.getMaxhoursByTransferCode(modeOftrans);
					Date currentDate = new Date();
					SDF.format(currentDate);
					long elapsedTimeInHours = getElapsedTime(dateRequested, currentDate);
					// Example: requested at 08:00 with maxHours 24 and now 10:00 the next day
					// gives 26 elapsed hours, which is more than 24, so the expected date is 08:00
					// the next day.
					if (ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS.equals(imagingStatusRecord.getCurrentStatus()) && maxHours < elapsedTimeInHours) {
						 Calendar cal = Calendar.getInstance(); 
				         cal.setTime(dateRequested); 
				         cal.add(Calendar.HOUR, maxHours);
				         Date expectedDate = cal.getTime();
				         imageTransferDTO.setProbDescription("Image Transfer In-Progress,expected on: " + expectedDate);
				     }
					// A request still in the requested status gets a delay message once it passes
					// the same hour limit.
					if (ReferralsUtil.IMAGE_STATUS_REQUESTED.equals(imagingStatusRecord.getCurrentStatus()) && maxHours < elapsedTimeInHours) {
						imageTransferDTO.setProbDescription("Image requested ,but delayed");
				     }
		    		// Failed and cancelled statuses get their message whatever the time elapsed;
		    		// each status check sets its own text.
		    		if (ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED.equals(imagingStatusRecord.getCurrentStatus())) {
		    			imageTransferDTO.setProbDescription("Image Transfer Failed.");
		    		}
		    		if (ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED.equals(imagingStatusRecord.getCurrentStatus())) {
		    			imageTransferDTO.setProbDescription("Image Transfer Cancelled.");
		    		}
		}
		log.debug("imageTransferDTO = " + imageTransferDTO);
		log.debug("END:: getImageTransferDTO() of FrequencyServiceImpl.class");
		return imageTransferDTO;
	}
		
	/**
	 * Fills the activity DTO through addRowToReferralActivityTwoWeeksReport when the viewer's role
	 * allows it. A referrer sees only referrals from their hospital, or ones whose referring
	 * username matches theirs ignoring case. The given DTO is returned in every case.
	 */
	private NotificationEmailReportDTO getReferralActivityTwoWeeksReportDTO(
			NotificationEmailReportDTO referralActivityTwoWeeksReportDTO, User currentUser, Integer refHospId, Integer hospitalId,
			String referredFrom, String referredTo, Patient patient, String strReferralDate,String responseDate,String acknowlegedDate,
			String referredHospitalName, Integer age,Integer daysOld) {
		log.debug("START:: getNotifEmailReportDTO() of FrequencyServiceImpl.class");
		// Both start null; the row helper works them out from the patient.
		String dateOfBirth = null;
		Date patientDateofBirth = null;
		
		if (isAdmin) {
			addRowToReferralActivityTwoWeeksReport(referralActivityTwoWeeksReportDTO,
					referredFrom, referredTo, patient, strReferralDate,responseDate,acknowlegedDate,
					referredHospitalName, daysOld, dateOfBirth, patientDateofBirth);
		} 
		else if (isMgtuser) {
			addRowToReferralActivityTwoWeeksReport(referralActivityTwoWeeksReportDTO,
					referredFrom, referredTo, patient, strReferralDate,responseDate,acknowlegedDate,
					referredHospitalName, daysOld, dateOfBirth, patientDateofBirth);
		}else if( isReferer){
			if(((refHospId != null && refHospId.equals(hospitalId)) || ( referredFrom != null && currentUser.getUsername().equalsIgnoreCase(referredFrom))))
				{
					addRowToReferralActivityTwoWeeksReport(referralActivityTwoWeeksReportDTO,
							referredFrom, referredTo, patient, strReferralDate,responseDate,acknowlegedDate,
							referredHospitalName, daysOld, dateOfBirth, patientDateofBirth);
				}
			}
		log.debug("notifEmailReportDTO = " + referralActivityTwoWeeksReportDTO);
		log.debug("END:: getNotifEmailReportDTO() of FrequencyServiceImpl.class");
		return referralActivityTwoWeeksReportDTO;
	}

	/**
	 * Copies one referral's values into the activity DTO, using empty strings for missing patient
	 * and date fields and "Not Available" for missing birth date, hospital and submitter.
	 */
	private void addRowToReferralActivityTwoWeeksReport(
			NotificationEmailReportDTO referralActivityTwoWeeksReportDTO,String referredFrom,
			String referredTo, Patient patient, String strReferralDate,String responseDate,String acknowlegedDate,
			String referredHospitalName, Integer daysOld, String dateOfBirth, Date patientDateofBirth) {
		// With no patient, the date of birth stays null, so the age becomes "-" and the birth date
		// becomes "Not Available".
		if(patient != null)
		{
		  	patientDateofBirth = patient.getDateOfBirth();
		  	referralActivityTwoWeeksReportDTO.setNHSNumber(patient.getNhsNumber() != null ? patient.getNhsNumber()  : "");
			referralActivityTwoWeeksReportDTO.setPatientName(patient.getFullName() != null ? patient.getFullName() : "" );
		}
		if(patientDateofBirth != null)
		{
			dateOfBirth = ReferralsUtil.sdf.format(patientDateofBirth);
			Integer age = ageOfPatient(patientDateofBirth);
			referralActivityTwoWeeksReportDTO.setAge(age.toString());
		}
		else{
				referralActivityTwoWeeksReportDTO.setAge("-");
			}
		// Acknowledgement received is "Y" only when both the acknowledgement and response dates
		// exist; an acknowledgement alone gives an empty value.
		if(acknowlegedDate!= null && responseDate!= null)
		{
			referralActivityTwoWeeksReportDTO.setAcknowledgementReceived("Y");
		}
		else{
				referralActivityTwoWeeksReportDTO.setAcknowledgementReceived("");
			}
		referralActivityTwoWeeksReportDTO.setReferredByConsultant(referredFrom != null ? referredFrom : "");
		referralActivityTwoWeeksReportDTO.setReferredTo(referredTo != null ? referredTo : "");
		referralActivityTwoWeeksReportDTO.setReferralDate(strReferralDate != null ? strReferralDate : "");
		referralActivityTwoWeeksReportDTO.setResponseSent(responseDate != null ? responseDate : "");
		referralActivityTwoWeeksReportDTO.setDateOfBirth(dateOfBirth != null ? dateOfBirth : "Not Available");
		referralActivityTwoWeeksReportDTO.setDaysOld(daysOld.toString() != null  ? daysOld.toString() : "Referral Date Not Available");
		referralActivityTwoWeeksReportDTO.setReferringHospital(referredHospitalName != null ? referredHospitalName : "Not Available");
		referralActivityTwoWeeksReportDTO.setRefSubmittedBy(referredFrom != null ? referredFrom : "Not Available");
		referralActivityTwoWeeksReportDTO.setAckDate(acknowlegedDate != null ? acknowlegedDate  : "");
	}

	
	/**
	 * Re-reads the referral, patient, referredTo and referredFrom from the care spell, replacing
	 * the passed-in values. It then fills the row by role: admin gets referrals with neither
	 * response nor acknowledgement; management gets unanswered, acknowledged referrals aimed at
	 * them or their staff; referrer gets answered, unacknowledged referrals they or their staff
	 * submitted.
	 */
	private NotificationAcknowledgeReportDTO getActionOutstandingReportDTO(User currentUser, Patient patient,CareSpell carespell, ReferralDetails referral, 
			String referredTo, String referredFrom, String referredHospitalName, Date refDate, Integer hospitalId,String acknowlegedDate,
			String strReferralDate,Integer age,Integer daysOld,String responseDate) 
	{
		log.debug("START:: getNotificationAcknowledgeReportDTO() of FrequencyServiceImpl.class");
		Integer hospId = null;
			String dateOfBirth = null;
			Date patientDateofBirth = null;
			
			NotificationAcknowledgeReportDTO actionOutstandingReportDTO = new NotificationAcknowledgeReportDTO();
				
				if(carespell != null)
				{
						referral = carespell.getReferralDetails();
						patient = carespell.getPatient();
							if(referral != null)
							{	
								referredTo = null;
								if (carespell.getPrimaryClinician() == null && referral.getTeam()) {
									referredTo = "Any";
								} else if (carespell.getPrimaryClinician() != null) {
									referredTo = carespell.getPrimaryClinician().getUsername();
								}
								
								if(referral.getReferredFromUser() != null)
								{
									referredFrom = referral.getReferredFromUser().getUsername();
								}
								// Here the hospital name comes from the referrer's username via
								// userService, not from the hospital id as in the generator.
								referredHospitalName = userService.findHospitalByReferrerName(referredFrom);
								hospId = referral.getReferringFromHospitalId();
							}
				}
				// Days old is worked out again from refDate, and is 0 when refDate is null.
				Integer daysOldAck = daysOldCalculator(refDate);
				if(isAdmin && (responseDate == null || responseDate == "") 
						&& (acknowlegedDate == null || acknowlegedDate == ""))
				{
					addRowToActionOutstandingReport(patient, referredTo, referredFrom,referredHospitalName, acknowlegedDate, strReferralDate,
							age, responseDate, dateOfBirth, patientDateofBirth,	actionOutstandingReportDTO,daysOldAck);
				}
				else if(isMgtuser && (responseDate == null || responseDate == "")
						&& acknowlegedDate != null){
					
					// Management match: referredTo, a username or "Any", is compared with the
					// viewer's username and then with each supporting staff member's username.
					if(currentUser.getUsername().equals(referredTo)) {
						addRowToActionOutstandingReport(patient, referredTo, referredFrom,referredHospitalName, acknowlegedDate, strReferralDate,
								age, responseDate, dateOfBirth, patientDateofBirth,	actionOutstandingReportDTO,daysOldAck);
					}
					

					// Each match writes the same DTO with the same values, so several matches
					// still give a single row.
					Set<User> supportingStaffs = currentUser.getSupportingStaffs();
					
					for(User user : supportingStaffs) {
						
						if(user.getUsername().equalsIgnoreCase(referredTo)) {
							addRowToActionOutstandingReport(patient, referredTo, referredFrom,referredHospitalName, acknowlegedDate, strReferralDate,
									age, responseDate, dateOfBirth, patientDateofBirth,	actionOutstandingReportDTO,daysOldAck);
						}
					}
					

				}else if(isReferer){
						// The referrer branch needs the referral to be from the viewer's hospital
						// or submitted by them, with a response sent and no acknowledgement date.
						if (((hospId != null && hospId.equals(hospitalId)) || (referredFrom != null && currentUser.getUsername().equalsIgnoreCase(referredFrom)))
								&& (responseDate !=null) && ((acknowlegedDate == null) ||(acknowlegedDate ==""))) 
						{
							// This check is case-sensitive, while the supporting staff check below
							// ignores case.
							if(currentUser.getUsername().equals(referredFrom))
							{
								addRowToActionOutstandingReport(patient, referredTo, referredFrom,referredHospitalName, acknowlegedDate, strReferralDate,
										age, responseDate, dateOfBirth, patientDateofBirth,	actionOutstandingReportDTO,daysOldAck);
							}
						Set<User> supportingStaffs = currentUser.getSupportingStaffs();
							for(User user : supportingStaffs) {
								if(user.getUsername().equalsIgnoreCase(referredFrom)) {
									addRowToActionOutstandingReport(patient, referredTo, referredFrom,referredHospitalName, acknowlegedDate, strReferralDate,
											age, responseDate, dateOfBirth, patientDateofBirth,actionOutstandingReportDTO,daysOldAck);
								}
							}
					}
				}
		log.debug("notificationAcknowledgeReportDTO = " + actionOutstandingReportDTO);
		log.debug("END:: getNotificationAcknowledgeReportDTO() of FrequencyServiceImpl.class");
		return actionOutstandingReportDTO;
	}
		
	/**
	 * Copies values into the action outstanding DTO, using "Not Available" for every missing text
	 * field.
	 */
	private void addRowToActionOutstandingReport(Patient patient, String referredTo, String referredFrom, String referredHospitalName, 
			String acknowlegedDate, String strReferralDate, Integer age, String responseDate, 
			String dateOfBirth,Date patientDateofBirth, NotificationAcknowledgeReportDTO actionOutstandingReportDTO,Integer daysOldAck) 
	{
		if(patient != null)
		{
					patientDateofBirth = patient.getDateOfBirth();
					actionOutstandingReportDTO.setNHSNumber(patient.getNhsNumber() != null ? patient.getNhsNumber() : "Not Available");
					actionOutstandingReportDTO.setPatientName(patient.getFullName() != null ? patient.getFullName() : "Not Available");
		}
		if(patientDateofBirth != null)
		{
				dateOfBirth = ReferralsUtil.sdf.format(patientDateofBirth);
				// age is overwritten with the computed years so that the later setAge call reuses
				// it.
				age = ageOfPatient(patientDateofBirth);
				actionOutstandingReportDTO.setAge(age.toString());
		}
		else
		{
			actionOutstandingReportDTO.setAge("-");
		}
		if(acknowlegedDate!= null && responseDate!= null)
		{
			actionOutstandingReportDTO.setAcknowledgementReceived("Y");
		}
		else{
				actionOutstandingReportDTO.setAcknowledgementReceived("");
			}
			actionOutstandingReportDTO.setAckReceived(acknowlegedDate !=null ? acknowlegedDate : "Not Available");
			actionOutstandingReportDTO.setDaysOld(daysOldAck.toString() != null ? daysOldAck.toString(): "Not Available");
			actionOutstandingReportDTO.setReferredByConsultant(referredFrom != null ?  referredFrom : "Not Available");
			actionOutstandingReportDTO.setReferredTo(referredTo != null  ? referredTo : "Not Available");
			actionOutstandingReportDTO.setRefDate(strReferralDate != null ? strReferralDate : "Not Available");
			actionOutstandingReportDTO.setDateOfBirth(dateOfBirth != null ? dateOfBirth : "Not Available");
			// This setAge runs last and keeps "-" when there is no date of birth.
			actionOutstandingReportDTO.setAge(patientDateofBirth != null ? age.toString() : "-");
			actionOutstandingReportDTO.setReferringHospital(referredHospitalName != null ? referredHospitalName : "Not Available");
			actionOutstandingReportDTO.setRefSubmittedBy(referredFrom != null ? referredFrom : "Not Available");
			actionOutstandingReportDTO.setResponseSent(responseDate != null ? responseDate : "Not Available");
			actionOutstandingReportDTO.setAckDate(acknowlegedDate != null ? acknowlegedDate : "Not Available");

	}
		
	/**
	 * Returns false only when every field is still null or holds its default: "Not Available",
	 * "0", or an empty acknowledgement. An untouched DTO, whose fields are all null, gives false
	 * and is dropped by the generator; any filled one gives true.
	 */
	private boolean dtoNotNull(Object object) {
		boolean isDtoNull = true;
		NotificationAcknowledgeReportDTO actionOutstandingReportDTO = (NotificationAcknowledgeReportDTO) object;
		if ((actionOutstandingReportDTO.getRefDate() == null || actionOutstandingReportDTO.getRefDate().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getDaysOld() == null ||actionOutstandingReportDTO.getDaysOld().equalsIgnoreCase("0"))
				&& (actionOutstandingReportDTO.getPatientName() == null || actionOutstandingReportDTO.getPatientName().equalsIgnoreCase("Not Available")) 
				&& (actionOutstandingReportDTO.getDateOfBirth() == null ||actionOutstandingReportDTO.getDateOfBirth().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getAge() == null || actionOutstandingReportDTO.getAge().equalsIgnoreCase("0"))
				&& (actionOutstandingReportDTO.getNHSNumber() == null || actionOutstandingReportDTO.getNHSNumber().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferredTo() == null || actionOutstandingReportDTO.getReferredTo().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferredByConsultant() == null ||actionOutstandingReportDTO.getReferredByConsultant().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getRefSubmittedBy() == null ||actionOutstandingReportDTO.getRefSubmittedBy().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferringHospital() == null || actionOutstandingReportDTO.getReferringHospital().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getResponseSent() == null || actionOutstandingReportDTO.getResponseSent().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getAcknowledgementReceived() == null || actionOutstandingReportDTO.getAcknowledgementReceived() == "")) 
		{ isDtoNull = false; }				
		return isDtoNull;
	}

	/**
	 * Sorts in place by days old descending. Values are parsed as integers, and a pair where
	 * either side is null compares as equal. Example: "5", "12", "3" become 12, 5, 3.
	 */
	public void sortAcknowledgeReportListByDaysElapsed(List<NotificationAcknowledgeReportDTO> actionOutstandingReportDTOList) {
		class ReferralDateComparable implements Comparator<NotificationAcknowledgeReportDTO> {
			@Override
			public int compare(NotificationAcknowledgeReportDTO ObjOne,	NotificationAcknowledgeReportDTO objTwo) {
				Integer daysElapsed1;
				Integer daysElapsed2;
				int result = 0;
				if (ObjOne.getDaysOld() != null && objTwo.getDaysOld() != null) {
					daysElapsed1 = Integer.parseInt(ObjOne.getDaysOld());
					daysElapsed2 = Integer.parseInt(objTwo.getDaysOld());
					result = daysElapsed1.intValue() > daysElapsed2.intValue() ? -1 : daysElapsed1.intValue() == daysElapsed2.intValue() ? 0 : 1;
				}
				return result;
			}
		}
		Collections.sort(actionOutstandingReportDTOList, new ReferralDateComparable());
	}		
	
	/**
	 * Sorts in place by days old ascending, so "5", "12", "3" become 3, 5, 12. Unfilled activity
	 * rows have a null daysOld and compare equal to everything.
	 */
	public void sortReferralsActivityListByDaysElapsed(List<NotificationEmailReportDTO> notificationEmailReportDTOList) {
		class ReferralDateComparable implements Comparator<NotificationEmailReportDTO> {
			@Override
			public int compare(NotificationEmailReportDTO ObjOne,NotificationEmailReportDTO objTwo) {
				Integer daysElapsed1;
				Integer daysElapsed2;
				int result = 0;
				if (ObjOne.getDaysOld() != null && objTwo.getDaysOld() != null) {
					
					daysElapsed1 = Integer.parseInt(ObjOne.getDaysOld());
					daysElapsed2 = Integer.parseInt(objTwo.getDaysOld());
					result = daysElapsed1.intValue() > daysElapsed2.intValue() ? 1 : daysElapsed1.intValue() == daysElapsed2.intValue() ? 0 : -1;
				}
				return result;
			}
		}
		Collections.sort(notificationEmailReportDTOList, new ReferralDateComparable());
	}
	
	/**
	 * Sends the built report by email; nothing here writes a file. Mail goes out only when either
	 * row list is non-empty, and the image transfer list alone never triggers a send.
	 */
	private void writeToCSVAndSendEmail(	NotificationReportListDTO notificationReportListDTO,boolean isAdmin,boolean isReferer,boolean isMgtuser) throws FileNotFoundException,
			IOException, ParseException 
	{
		// nothing to send when no report was built
		if (notificationReportListDTO == null) {
			return;
		}
		List<User> toUsersList = loadCliniciansReceivingReferrals();
		List<NotificationEmailReportDTO> details = notificationReportListDTO.getNotificationEmailReportDTO();
		List<NotificationAcknowledgeReportDTO>  ackReportDetails = notificationReportListDTO.getNotificationAckReportDTO();
		if (details.size() > 0 || ackReportDetails.size() >0 ) {
			// Admin and management viewers send to management clinicians. A referrer sends to
			// themselves and their staff, and both branches run if both flags are set.
			if (isAdmin || isMgtuser) {
				sendEmailsToUsers(notificationReportListDTO, toUsersList,isReferer,isAdmin,isMgtuser);
			}
			if (isReferer) {
				sendEmailsToUser(notificationReportListDTO, user,isReferer,isAdmin,isMgtuser);
			}
		} 
	}

	
	/**
	 * The first loop mails each clinician directly when they have an email address and their
	 * messaging settings enable notification report emails. It also
	 * collects those clinicians and their supporting staff who have addresses, with no duplicates
	 * as judged by User.equals.
	 */
	private void sendEmailsToUsers(NotificationReportListDTO notificationReportListDTO,List<User> toUsersList,boolean isRef,boolean isAdmin,boolean isMgtuser) {
		log.debug("Entered sendEmailsToUsers( )");
		try {
			List<User> users = new ArrayList<>();
			for (User user : toUsersList) {
				if (notificationReportListDTO != null) {
					String toEmailId = user.getEmail();
					if (StringUtils.isNotEmpty(toEmailId) && MessagingEngine.isMessagingEnabled(user,MessagingConstants.MessagingTypeEnum.EMAIL, MessagingConstants.MessagingEnum.NOTIFICATION_REPORT)) 
					{
						ReferralsEmailEngine.notificationReport(toEmailId, notificationReportListDTO,isRef,isAdmin,isMgtuser);
					}
					if (!users.contains(user) && StringUtils.isNotEmpty(user.getEmail())) {
						users.add(user);
					}
				}
				log.debug("Fetching all supporting staff for the user : " + user.getFullName());
				Set<User> supportingStaffList = user.getSupportingStaffs();
				if (supportingStaffList != null && supportingStaffList.size() > 0) {
					for (User supportingUser : supportingStaffList) {
						if (!users.contains(supportingUser) && StringUtils.isNotEmpty(supportingUser.getEmail())) {
							users.add(supportingUser);
						}
					}
				}
			}
			
			log.info("Sending notification report to these users: " + users);
			// The second loop mails each collected user who is not one of the clinicians handled
			// above and whose messaging settings enable notification report emails.
			for (User user : users) {
				if (!toUsersList.contains(user) && MessagingEngine.isMessagingEnabled(user,MessagingConstants.MessagingTypeEnum.EMAIL,	 MessagingConstants.MessagingEnum.NOTIFICATION_REPORT)) {
					//Email
					ReferralsEmailEngine.notificationReport(user.getEmail(),notificationReportListDTO,isRef,isAdmin,isMgtuser);
				}
			}
		} catch (Exception e) {
			// One failure stops every remaining send; the error is only logged.
			log.error("oops ", e);
		}
		log.debug("Exit sendEmailsToUsers( )");
	}
	
	/**
	 * Mails the given user with no address or messaging setting check, then does the same for each
	 * of their supporting staff.
	 */
	private void sendEmailsToUser(NotificationReportListDTO notificationReportListDTO,User user,boolean isRef,boolean isAdmin,boolean isMgtuser) {
		String toEmailAddress = user.getEmail();
		if (notificationReportListDTO != null) {
			ReferralsEmailEngine.notificationReport(toEmailAddress,notificationReportListDTO,isRef,isAdmin,isMgtuser);
		}
		log.info("Fetching all supporting staff for the user : " + user.getFullName());
		Set<User> supportingStaffList = user.getSupportingStaffs();
		if (supportingStaffList != null && supportingStaffList.size() > 0) {
			log.info(" Copy of the email to be sent to supporting staff : " + supportingStaffList.size());
			for (User supportingUser : supportingStaffList) {
				toEmailAddress = supportingUser.getEmail();
				if (notificationReportListDTO != null ) {
					ReferralsEmailEngine.notificationReport(toEmailAddress,notificationReportListDTO,isRef,isAdmin,isMgtuser);
				}
			}
		}
	}
	
	/**
	 * Whole days between the date and now, found by integer division of the millisecond
	 * difference, which truncates toward zero. Example: 3 days and 20 hours ago gives 3. A null
	 * date gives 0, and a future date gives 0 or a negative number.
	 */
	private Integer daysOldCalculator(Date dateTochk) {
		Date currentDate = new Date();
		long diffDays = 0;
		if (dateTochk != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(currentDate);
			cal2.setTime(dateTochk);
			long milis1 = cal1.getTimeInMillis();
			long milis2 = cal2.getTimeInMillis();
			long diff = milis1 - milis2;
			diffDays = diff / (24 * 60 * 60 * 1000);
		}
		return (int) diffDays;
	}

	/**
	 * Age is only the difference of calendar years, with no check on whether the birthday has
	 * passed. Someone born in December and checked in January twenty years on gets 20, not 19.
	 */
	private Integer ageOfPatient(Date dateOfBirth) {
		Date currentDate = new Date();
		Calendar current = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		current.setTime(currentDate);
		dob.setTime(dateOfBirth);
		// A future date of birth throws IllegalArgumentException. That exception reaches the
		// generator's catch and stops the rest of the loop.
		if (dob.after(currentDate)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}
		int year1 = current.get(Calendar.YEAR);
		int year2 = dob.get(Calendar.YEAR);
		int age = year1 - year2;
		return age;
	}
	
	/**
	 * True only when refDate lies strictly between fourteen days before now and now, so null and
	 * future dates give false.
	 */
	private boolean isDateBetTwoWeeks(Date refDate) {

		 Date currentDate = new Date();
		 boolean isBetTwoweeks = false;
		 
		 Calendar current = Calendar.getInstance();
		 current.setTime(currentDate);
		 current.add(Calendar.DATE, TWO_WEEKS);
		 Date afterAdding = current.getTime();
		 
		 if(refDate != null)
		 {
			 Calendar referralDate = Calendar.getInstance();
			 referralDate.setTime(refDate);
			 
			 if(refDate.before(currentDate) && refDate.after(afterAdding))
			 {
				 isBetTwoweeks = true;
			 }
		 }
		 return isBetTwoweeks;
	}
	
	
	/**
	 * Keeps active users who hold both the management role and the receive-referral role, in the
	 * order getAllActiveUsers returns them. Users with no roles, or only one of the two, are
	 * skipped.
	 */
	private List<User> loadCliniciansReceivingReferrals() {
		List<User> activeUsersList = userService.getAllActiveUsers();
		List<User> managementClinicians = new ArrayList<User>();
		if (activeUsersList != null) {
			for (User activeUser : activeUsersList) 
			{
				if (activeUser.getRoles() != null && activeUser.getRoles().size() > 0) 
				{
					boolean hasManagementRole = false;
					boolean hasReferralRecipientRole = false;

					for (Role role : activeUser.getRoles()) 
					{
						if ("ROLE_MANAGEMENT".equals(role.getValue())) 
						{
							hasManagementRole = true;
						}
						if ("ROLE_RECEIVE_REFERRAL".equals(role.getValue())) 
						{
							hasReferralRecipientRole = true;
						}
					}
					if (hasManagementRole && hasReferralRecipientRole) 
					{
						managementClinicians.add(activeUser);
					}
				}
			}
		}
		return managementClinicians;
	}
	
	/**
	 * Whole hours from dateRequested to currentDate, rounded down by integer division; 90 minutes
	 * gives 1. A null dateRequested throws NullPointerException.
	 */
	private long getElapsedTime(Date dateRequested, Date currentDate) {
		long milis1 = dateRequested.getTime();
		long milis2 = currentDate.getTime();
		long diffHours = milis2 - milis1;
		long elapsedTimeInHours = diffHours / (3600 * 1000); 
		return elapsedTimeInHours;
	}
}
