/*
 * Builds a notification report from every care spell's referral and also stores and looks up
 * per-user frequency settings. getNotificatioReport keeps referrals that have a non-zero status
 * and an image transport. It turns their dates into display strings and day counts, then hands
 * each one to three builders: referral activity in the last two weeks, outstanding actions, and
 * image transfer problems. The user's role, hospital and supporting staff decide which rows each
 * builder fills. The three lists are put through a HashSet and then sorted into a
 * NotificationReportListDTO; any failure inside that phase is wrapped in
 * NotificationReportException.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.FrequencyDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Frequency;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ImageTransferMethodDAO;
import com.ralvovio.referrals.dao.ImagingStatusDAO;
import com.ralvovio.referrals.dto.ImageTransfersDTO;
import com.ralvovio.referrals.dto.NotificationAcknowledgeReportDTO;
import com.ralvovio.referrals.dto.NotificationEmailReportDTO;
import com.ralvovio.referrals.dto.NotificationReportListDTO;
import com.ralvovio.referrals.exception.NotificationReportException;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.referrals.util.ReferralsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "frequencyService"; all DAOs are field-injected, so an instance built
 * with new has every DAO null.
 */
@Service("frequencyService")
public class FrequencyServiceImpl implements FrequencyService {

	private static final Logger log = LoggerFactory
			.getLogger(FrequencyServiceImpl.class);

	/**
	 * Backs the frequency-reminder save/merge and the user lookups; it is not used by the
	 * report-building path.
	 */
	@Autowired
	protected FrequencyDAO frequencyDao;

	/**
	 * Looks up the imaging status record for an accession number and consultation note id when
	 * image transfer rows are built.
	 */
	@Autowired
	private ImagingStatusDAO imagingStatusDao;

	/**
	 * Supplies the "Images and Reports" consultation notes whose AccessionNumber values drive the
	 * image transfer rows.
	 */
	@Autowired
	private ConsultationNoteDAO consultationNoteDao;

	/**
	 * Resolves the transfer method, including its description and max hours, from the code held on
	 * an imaging status record.
	 */
	@Autowired
	private ImageTransferMethodDAO imageTransferMethodDAO;

	/**
	 * Loads the referring hospital by id so its name can go on every report row.
	 */
	@Autowired
	private HospitalsDAO hospitalDAO;

	/**
	 * Source of all care spells; the report scans the full list on every call.
	 */
	@Autowired
	protected CareSpellDAO careSpellDao;

	/**
	 * A null id marks a reminder that has not been saved yet, so it is inserted; otherwise it is
	 * merged. The method always returns true, and DAO exceptions propagate to the caller.
	 */
	@Override
	public Boolean saveFrequencyReminder(Frequency fre) {
		log.debug("Started Writing Activity Report");
		if (fre.getActivityReportFrequencyId() == null) {
			frequencyDao.save(fre);
		} else {
			frequencyDao.merge(fre);
		}
		return true;
	}

	/**
	 * Passes the id straight to the DAO and returns its result unchanged, null included.
	 */
	@Override
	public Integer getUserDetails(Integer userId) {
		Integer userPrimaryId = frequencyDao.getUserDetails(userId);
		return userPrimaryId;
	}

	/**
	 * @param the
	 *            current logged in User class object
	 * @param the
	 *            current Logged in User's role as a String object
	 * @return the NotificationReportListDTO object with all its fields filled
	 *         with data fetched from DB
	 * @throws NotificationReportException
	 *             if any internal error happens while processing in this method
	 * */
	@Override
	public NotificationReportListDTO getNotificatioReport(User user,
			String userRole) throws NotificationReportException {
		log.debug("START:: NotificationEmailsReport() of FrequencyServiceImpl.class");
		log.debug("currentUser = " + user);

		// Left null when user is null. The referral-role hospital checks then compare against null
		// and never match.
		Integer hospitalId = null;
		Integer refHospId = null;
		ImageTransfersDTO imageTransferDTO = null;
		NotificationEmailReportDTO referralActivityTwoWeeksReportDTO = null;
		NotificationAcknowledgeReportDTO actionOutstandingReportDTO = null;
		NotificationReportListDTO notificationReportListDTO = null;

		SimpleDateFormat SDF = new SimpleDateFormat("dd/mm/yyyy HH:mm");
		if (user != null) {
			hospitalId = user.getHospital().getId();
		}

		// This filtering runs outside the try below, so a DAO failure here propagates as-is rather
		// than as NotificationReportException. A care spell without a referral, with referral
		// status 0, or with no image transport is skipped.
		List<CareSpell> careSpellList = careSpellDao.list();
		List<ReferralDetails> referralDetailsList = new ArrayList<ReferralDetails>();
		for (CareSpell careSpell2 : careSpellList) {
			ReferralDetails rd = careSpell2.getReferralDetails();
			if (rd != null && rd.getReferralStatus() != 0
					&& rd.getImageTransport() != null) {
				referralDetailsList.add(careSpell2.getReferralDetails());
			}
		}

		// Any exception from here on, including NullPointerException from a missing care spell,
		// hospital or transfer method, is logged and rethrown as NotificationReportException.
		try {
			// When no referral qualifies, notificationReportListDTO stays null and the method
			// returns null rather than an empty report.
			if (referralDetailsList.size() > 0) {
				List<NotificationEmailReportDTO> notificationEmailReportDTOList = new ArrayList<NotificationEmailReportDTO>();
				List<NotificationAcknowledgeReportDTO> actionOutstandingReportDTOList = new ArrayList<NotificationAcknowledgeReportDTO>();
				List<ImageTransfersDTO> imageTransfersListDTO = new ArrayList<ImageTransfersDTO>();

				Hospitals hospital = null;
				notificationReportListDTO = new NotificationReportListDTO();
				// Each referral is evaluated independently; the per-referral locals are reset on
				// every pass so one referral's values never reach the next.
				for (ReferralDetails referralDetails : referralDetailsList) {
					Integer age = 0;
					Patient patient = null;
					String referredTo = null;
					String referredFrom = null;
					String referredHospitalName = null;
					Date refDate = null;
					Date resDate = null;
					Date ackDate = null;
					Integer daysOld = 0;
					String strReferralDate = null;
					String acknowlegedDate = null;
					String responseDate = null;
					// Each date is formatted with ReferralsUtil.sdf; the strings go on the report
					// rows and stay null when the source date is null.
					if (referralDetails.getReferralDate() != null) {
						strReferralDate = ReferralsUtil.sdf
								.format(referralDetails.getReferralDate());
					}
					if (referralDetails.getAcknowledmentDate() != null) {
						acknowlegedDate = ReferralsUtil.sdf
								.format(referralDetails.getAcknowledmentDate());
					}
					if (referralDetails.getResponseSentDate() != null) {
						responseDate = ReferralsUtil.sdf.format(referralDetails
								.getResponseSentDate());
					}
					// Parsing the formatted string back yields a Date that keeps only what the
					// ReferralsUtil.sdf pattern keeps. A parse failure is logged and leaves that
					// Date null, which drops it from the window check below.
					if (acknowlegedDate != null) {
						try {
							ackDate = ReferralsUtil.sdf.parse(acknowlegedDate);
						} catch (ParseException pe) {
							log.error("Exception occuered in Parsing :" + pe.getMessage());
						}
					}
					if (strReferralDate != null) {
						try {
							refDate = ReferralsUtil.sdf.parse(strReferralDate);
						} catch (ParseException pe) {
							log.error("Exception occuered in Parsing :" + pe.getMessage());
						}
					}
					if (responseDate != null) {
						try {
							resDate = ReferralsUtil.sdf.parse(responseDate);
						} catch (ParseException pe) {
							log.error("Exception occuered in Parsing :" + pe.getMessage());
						}
					}

					// Without a referral date daysOld stays 0, and that 0 is what the activity row
					// shows.
					if (refDate != null) {
						daysOld = daysOldCalculator(refDate);
					}

					// A referral is in the window if any one of its referral, acknowledgement or
					// response dates lies in the last 14 days. For example, a referral made 30
					// days ago but acknowledged 2 days ago passes on its acknowledgement date.
					boolean isWithinDateRange = isDateBetTwoWeeks(refDate);
					if(!isWithinDateRange){
						isWithinDateRange = isDateBetTwoWeeks(ackDate);
						if(!isWithinDateRange){
							isWithinDateRange = isDateBetTwoWeeks(resDate);
						}
					}

					// The care spell must be non-null; a null here throws and fails the whole
					// report through the catch below.
					CareSpell carespell = referralDetails.getCareSpell();
					patient = carespell.getPatient();
					
					if (referralDetails.getReferredFromUser() != null) {
						referredFrom = referralDetails.getReferredFromUser()
								.getUsername();
					}
					// The hospital is loaded for every referral, and its name feeds all three
					// report types.
					refHospId = referralDetails.getReferringFromHospitalId();
					hospital = hospitalDAO.load(refHospId);
					referredHospitalName = hospital.getHospitalName();

					// referredTo is "Any" for a team referral with no primary clinician. Otherwise
					// it is the clinician's username, or null when there is no clinician and no
					// team flag.
					referredTo = null;
					if (carespell.getPrimaryClinician() == null
							&& referralDetails.getTeam()) {
						referredTo = "Any";
					} else if (carespell.getPrimaryClinician() != null) {
						referredTo = carespell.getPrimaryClinician().getUsername();
					}

					referralActivityTwoWeeksReportDTO = null;
					//Condition to fetch all records from DB which falls in this notification
					if (refDate != null && isWithinDateRange) {
						log.info("Inside referrals report");
								referralActivityTwoWeeksReportDTO = new NotificationEmailReportDTO();
							// Notes with a blank or missing AccessionNumber code are skipped, so
							// only notes tied to an imaging request yield transfer rows.
							List<ConsultationNote> notes = consultationNoteDao.list(patient, carespell, "Images and Reports");
							if(notes != null) {
								for(ConsultationNote note : notes) {
									String accessionNumber = ValueData.getCode(note.getValue("AccessionNumber"));
									if(accessionNumber != null && accessionNumber.trim().length() > 0) {
										// This call can set imagesArrived on the same activity
										// DTO, so it runs before the DTO's other fields are
										// filled.
										imageTransferDTO = getImageTransferDTO(userRole, user, hospitalId, refHospId, SDF, referralActivityTwoWeeksReportDTO, patient, referredFrom, referredHospitalName, referralDetails, note, accessionNumber);
										if(imageTransferDTO != null && (userRole.equalsIgnoreCase("admin") || userRole.equalsIgnoreCase("management")
												|| (userRole.equalsIgnoreCase("referral") && ((refHospId != null && refHospId.equals(hospitalId)) || (referredFrom != null && user.getUsername().equalsIgnoreCase(referredFrom)))))) {
											imageTransfersListDTO.add(imageTransferDTO);
										}
									}
								}
							}

							//add to referral activity in past two weeks report
							referralActivityTwoWeeksReportDTO = getReferralActivityTwoWeeksReportDTO(
									userRole,
									referralActivityTwoWeeksReportDTO, user,
									refHospId, hospitalId, referredFrom,
									referredTo, patient, strReferralDate,
									responseDate, acknowlegedDate,
									referredHospitalName, age, daysOld);
							// getReferralActivityTwoWeeksReportDTO returns null when no role rule
							// filled the DTO, so only filled rows are added.
							if (referralActivityTwoWeeksReportDTO != null) {
								notificationEmailReportDTOList
										.add(referralActivityTwoWeeksReportDTO);
							}
						}

						// add to referral activity in past two weeks report
						if (referralActivityTwoWeeksReportDTO != null) {
							notificationEmailReportDTOList
									.add(referralActivityTwoWeeksReportDTO);
						}
					

					// add to acknowledgement report
					actionOutstandingReportDTO = getActionOutstandingReportDTO(userRole, user, patient, 
							carespell, referralDetails, referredTo, referredFrom, referredHospitalName, 
							refDate, hospitalId, acknowlegedDate, strReferralDate, age, daysOld, responseDate);

					// getActionOutstandingReportDTO always returns an object, so dtoNotNull is
					// what drops DTOs that no role branch filled in.
					if (actionOutstandingReportDTO != null && dtoNotNull(actionOutstandingReportDTO)) {
						actionOutstandingReportDTOList.add(actionOutstandingReportDTO);
					}

				}//End of for

				log.debug("Before adding to main dto, notificationEmailReportDTOList = "
								+ notificationEmailReportDTOList);
				log.debug("Before adding to main dto, notificationAckReportDTOList = "
								+ actionOutstandingReportDTOList);
				log.debug("Before adding to main dto, imageTransfersListDTO = "
						+ imageTransfersListDTO);

				//add the notificationEmailReportDTOList(refrls Activty Report DTo classs) to centralized DTO(notificationReportListDTO) class
				HashSet hashSet = new HashSet(notificationEmailReportDTOList);
				// Passing through HashSet removes entries that are equal under the DTO's
				// equals/hashCode and loses insertion order, which the sort that follows restores.
				notificationEmailReportDTOList = new ArrayList(hashSet);
				// Activity rows are ordered by daysOld ascending, most recent referral first.
				sortAndRemoveDuplicateRefrlsActvtyListByDaysElapsed(notificationEmailReportDTOList);
				notificationReportListDTO.setNotificationEmailReportDTO(notificationEmailReportDTOList);
				
				//add the actionOutstandingReportDTOList(Acknowledge  Report DTO class) to centralized DTO(notificationReportListDTO) class
				HashSet hashSet1 = new HashSet(actionOutstandingReportDTOList);
				actionOutstandingReportDTOList = new ArrayList(hashSet1);
				// Outstanding-action rows are ordered by daysOld descending, so the
				// longest-waiting referrals come first.
				sortAndRemoveDuplicateAckldgeRprtListByDaysElapsed(actionOutstandingReportDTOList);
				notificationReportListDTO.setNotificationAckReportDTO(actionOutstandingReportDTOList);
				
				//add the imageTransfersListDTO to centralized DTO(notificationReportListDTO)
				HashSet hashSet2 = new HashSet(imageTransfersListDTO);
				imageTransfersListDTO = new ArrayList(hashSet2);
				// Image transfer rows are ordered by requested date, earliest first.
				sortAndRemoveDuplicateImageTransfersDTO(imageTransfersListDTO);
				notificationReportListDTO.setImageTransfersDTO(imageTransfersListDTO);
			} else {
				// Reached only when no care spell had a qualifying referral; the method then
				// returns null.
				log.debug("List<ConsultationNote> size is = 0");
			}

		} catch (Exception exception) {
			log.error("Exception is processing the NotificatioReport(), Reason:"
					+ exception);
			// The original exception is kept as the cause so the underlying failure stays visible
			// to callers.
			throw new NotificationReportException(
					"Unable to process NotificatioReport()", exception);
		}
		log.debug("END:: NotificationEmailsReport() of FrequencyServiceImpl.class");
		// Null when no referral qualified; otherwise holds the three deduplicated and sorted
		// lists.
		return notificationReportListDTO;
	}

	/**
	 * Returns false only when every checked field is null or holds its placeholder: "Not
	 * Available", "0" for daysOld and age, or an empty acknowledgement flag. The argument must be
	 * a NotificationAcknowledgeReportDTO, or the cast throws ClassCastException.
	 */
	private boolean dtoNotNull(Object object) {
		boolean isDtoNull = true;
		NotificationAcknowledgeReportDTO actionOutstandingReportDTO = (NotificationAcknowledgeReportDTO) object;
		if ((actionOutstandingReportDTO.getRefDate() == null || actionOutstandingReportDTO
				.getRefDate().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getDaysOld() == null || actionOutstandingReportDTO
						.getDaysOld().equalsIgnoreCase("0"))
				&& (actionOutstandingReportDTO.getPatientName() == null || actionOutstandingReportDTO
						.getPatientName().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getDateOfBirth() == null || actionOutstandingReportDTO
						.getDateOfBirth().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getAge() == null || actionOutstandingReportDTO
						.getAge().equalsIgnoreCase("0"))
				&& (actionOutstandingReportDTO.getNHSNumber() == null || actionOutstandingReportDTO
						.getNHSNumber().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferredTo() == null || actionOutstandingReportDTO
						.getReferredTo().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferredByConsultant() == null || actionOutstandingReportDTO
						.getReferredByConsultant()
						.equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getRefSubmittedBy() == null || actionOutstandingReportDTO
						.getRefSubmittedBy().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getReferringHospital() == null || actionOutstandingReportDTO
						.getReferringHospital()
						.equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getResponseSent() == null || actionOutstandingReportDTO
						.getResponseSent().equalsIgnoreCase("Not Available"))
				&& (actionOutstandingReportDTO.getAcknowledgementReceived() == null || actionOutstandingReportDTO
						.getAcknowledgementReceived() == "")) {
			isDtoNull = false;
		}
		return isDtoNull;
	}

	/**
	 * Fills a fresh DTO according to the role; if no branch matches, the DTO comes back unfilled
	 * for dtoNotNull to reject. Admin gets rows with neither a response nor an acknowledgement.
	 * Management gets rows with no response but an acknowledgement, when the user's username
	 * matches referredTo, referredTo is the team marker, or a supporting staff member's username
	 * does. Referral gets rows with a
	 * response but no acknowledgement, from the user's hospital or submitted by the user, when the
	 * user or a supporting staff member is the referrer.
	 */
	private NotificationAcknowledgeReportDTO getActionOutstandingReportDTO(String currentUserRole, User currentUser,
			Patient patient, CareSpell carespell, ReferralDetails referral, String referredTo,
			String referredFrom, String referredHospitalName, Date refDate,
			Integer hospitalId, String acknowlegedDate, String strReferralDate,
					Integer age, Integer daysOld, String responseDate) {
		log.debug("START:: getNotificationAcknowledgeReportDTO() of FrequencyServiceImpl.class");
		Integer hospId = referral.getReferringFromHospitalId();
		String dateOfBirth = null;
		Date patientDateofBirth = null;
		NotificationAcknowledgeReportDTO actionOutstandingReportDTO = new NotificationAcknowledgeReportDTO();
		
        // Days are recomputed from refDate here rather than taken from daysOld; a null refDate
        // gives 0.
        Integer daysOldAck = daysOldCalculator(refDate);
        
        if (currentUserRole.equalsIgnoreCase("admin")
                && (responseDate == null || responseDate == "")
                && (acknowlegedDate == null || acknowlegedDate == "")) {
            addRowToActionOutstandingReport(   patient,  referredTo, referredFrom,
                     referredHospitalName,  acknowlegedDate, strReferralDate,
                     age,  responseDate,  dateOfBirth, patientDateofBirth,
                     actionOutstandingReportDTO, daysOldAck);
        } else if (currentUserRole.equalsIgnoreCase("management")
                && (responseDate == null || responseDate == "")
                && (acknowlegedDate != null)) {
            // A second match, for example both the user and a supporting staff member matching,
            // refills the same DTO, so each referral yields at most one outstanding-action row.
            if (currentUser.getUsername().equals(referredTo)
                    || "Any".equalsIgnoreCase(referredTo)) {
                addRowToActionOutstandingReport(   patient,  referredTo, referredFrom,
                         referredHospitalName,  acknowlegedDate, strReferralDate,
                         age,  responseDate,  dateOfBirth, patientDateofBirth,
                         actionOutstandingReportDTO, daysOldAck);
            }
            // The current user's supporting staff widen visibility: rows for referrals sent to
            // them appear in the manager's report.
            Set<User> supportingStaffs = currentUser.getSupportingStaffs();
            for (User user : supportingStaffs) {
                if (user.getUsername().equalsIgnoreCase(referredTo)) {
                    addRowToActionOutstandingReport(   patient,  referredTo, referredFrom,
                             referredHospitalName,  acknowlegedDate, strReferralDate,
                             age,  responseDate,  dateOfBirth, patientDateofBirth,
                             actionOutstandingReportDTO, daysOldAck);
                }
            }
        } else if (currentUserRole.equalsIgnoreCase("referral")
                && ((hospId != null && hospId.equals(hospitalId)) || (referredFrom != null && currentUser
                        .getUsername().equalsIgnoreCase(referredFrom)))
                && responseDate != null
                && (acknowlegedDate == null || acknowlegedDate == "")) {
            // The hospital-or-referrer condition above only admits the referral; a row is still
            // written only if the user or one of their staff is the referrer.
            if (currentUser.getUsername().equals(referredFrom)) {
                addRowToActionOutstandingReport(   patient,  referredTo, referredFrom,
                         referredHospitalName,  acknowlegedDate, strReferralDate,
                         age,  responseDate,  dateOfBirth, patientDateofBirth,
                         actionOutstandingReportDTO, daysOldAck);
            }
            Set<User> supportingStaffs = currentUser.getSupportingStaffs();
            for (User user : supportingStaffs) {
                if (user.getUsername().equalsIgnoreCase(referredFrom)) {
                    addRowToActionOutstandingReport(   patient,  referredTo, referredFrom,
                             referredHospitalName,  acknowlegedDate, strReferralDate,
                             age,  responseDate,  dateOfBirth, patientDateofBirth,
                             actionOutstandingReportDTO, daysOldAck);
                }
            }
        }

		log.debug("notificationAcknowledgeReportDTO = "
				+ actionOutstandingReportDTO);
		log.debug("END:: getNotificationAcknowledgeReportDTO() of FrequencyServiceImpl.class");
		return actionOutstandingReportDTO;
	}

	/**
	 * dateOfBirth and patientDateofBirth arrive as null from the caller and serve as locals.
	 * Missing values become "Not Available".
	 */
	private void addRowToActionOutstandingReport(Patient patient, String referredTo, String referredFrom, String referredHospitalName, String acknowlegedDate, String strReferralDate, Integer age,
			String responseDate, String dateOfBirth, Date patientDateofBirth, NotificationAcknowledgeReportDTO actionOutstandingReportDTO, Integer daysOldAck) {
		if (patient != null) {
		    // The date of birth comes from the patient. Without a patient it stays null, and no
		    // NHS number or name is set.
		    patientDateofBirth = patient.getDateOfBirth();
			actionOutstandingReportDTO.setNHSNumber(patient.getNhsNumber() != null ? patient.getNhsNumber() :
			    "Not Available");
			actionOutstandingReportDTO.setPatientName(patient.getFullName() != null ? patient.getFullName() :
			    "Not Available");
		}
		if (patientDateofBirth != null) {
		    // The age is the difference in calendar years, as computed by ageOfPatient.
		    dateOfBirth = ReferralsUtil.sdf.format(patientDateofBirth);
			age = ageOfPatient(patientDateofBirth);
            actionOutstandingReportDTO.setAge(age.toString());
		}
		else {
		    actionOutstandingReportDTO.setAge("-");
		}
		// "Y" needs both an acknowledgement and a response date; either one missing leaves the
		// flag empty, which dtoNotNull treats as unset.
		if (acknowlegedDate != null && responseDate != null){
			actionOutstandingReportDTO.setAcknowledgementReceived("Y");
		}
		else{
	       actionOutstandingReportDTO.setAcknowledgementReceived("");
		}
        actionOutstandingReportDTO.setAckReceived(acknowlegedDate != null ? acknowlegedDate : "Not Available");
        actionOutstandingReportDTO.setDaysOld(daysOldAck.toString() != null ? daysOldAck
                .toString() : "Not Available");
        actionOutstandingReportDTO.setReferredByConsultant(referredFrom != null ? referredFrom
                : "Not Available");
        actionOutstandingReportDTO.setReferredTo(referredTo != null ? referredTo
                : "Not Available");
        actionOutstandingReportDTO.setRefDate(strReferralDate != null ? strReferralDate
                : "Not Available");
        actionOutstandingReportDTO.setDateOfBirth(dateOfBirth != null ? dateOfBirth
                : "Not Available");
        actionOutstandingReportDTO.setAge(patientDateofBirth != null ? age.toString() : "-");
        actionOutstandingReportDTO.setReferringHospital(referredHospitalName != null ? referredHospitalName
                : "Not Available");
        actionOutstandingReportDTO.setRefSubmittedBy(referredFrom != null ? referredFrom
                : "Not Available");
        actionOutstandingReportDTO.setResponseSent(responseDate != null ? responseDate
                : "Not Available");
        actionOutstandingReportDTO.setAckDate(acknowlegedDate != null ? acknowlegedDate
                : "Not Available");
	}

	/**
	 * Admin and management get a filled row for every referral that reaches here. The referral
	 * role gets one only if the referral came from the user's hospital or the user submitted it.
	 * The same DTO instance is returned when filled; otherwise null is returned.
	 */
	private NotificationEmailReportDTO getReferralActivityTwoWeeksReportDTO(
			String currentUserRole,
			NotificationEmailReportDTO referralActivityTwoWeeksReportDTO,
			User currentUser, Integer refHospId, Integer hospitalId,
			String referredFrom,  String referredTo,Patient patient,
			String strReferralDate, String responseDate, String acknowlegedDate, String referredHospitalName,
			Integer age,final Integer daysOld) {
		log.debug("START:: getNotifEmailReportDTO() of FrequencyServiceImpl.class");
		String dateOfBirth = null;
		Date patientDateofBirth = null;
		if (currentUserRole.equalsIgnoreCase("admin")) {
			addRowToReferralActivityTwoWeeksReport(
					referralActivityTwoWeeksReportDTO, referredFrom,
					referredTo, patient, strReferralDate, responseDate,
					acknowlegedDate, referredHospitalName, daysOld, dateOfBirth,patientDateofBirth);
		} else if (currentUserRole.equalsIgnoreCase("management")) {

			addRowToReferralActivityTwoWeeksReport(
					referralActivityTwoWeeksReportDTO, referredFrom,
					referredTo, patient, strReferralDate, responseDate,
					acknowlegedDate, referredHospitalName, daysOld, dateOfBirth,
					patientDateofBirth);
		} else if (currentUserRole.equalsIgnoreCase("referral")
				&& ((refHospId != null && refHospId.equals(hospitalId)) || (referredFrom != null && currentUser.getUsername().equalsIgnoreCase(
										referredFrom)))) {
			addRowToReferralActivityTwoWeeksReport(
					referralActivityTwoWeeksReportDTO, referredFrom,
					referredTo, patient, strReferralDate, responseDate,
					acknowlegedDate, referredHospitalName, daysOld, dateOfBirth,
					patientDateofBirth);
		} else {
			referralActivityTwoWeeksReportDTO = null;
		}
		log.debug("notifEmailReportDTO = "
				+ referralActivityTwoWeeksReportDTO);
		log.debug("END:: getNotifEmailReportDTO() of FrequencyServiceImpl.class");
		return referralActivityTwoWeeksReportDTO;
	}

	/**
	 * The DTO is mutated in place. Missing patient, referrer, referral and response values become
	 * empty strings, while date of birth, hospital and submitter fall back to "Not Available".
	 */
	private void addRowToReferralActivityTwoWeeksReport(
			NotificationEmailReportDTO referralActivityTwoWeeksReportDTO,
			String referredFrom, String referredTo, Patient patient, String strReferralDate,
			String responseDate, String acknowlegedDate, String referredHospitalName, final Integer daysOld,
			String dateOfBirth, Date patientDateofBirth) {
		if (patient != null) {
		    patientDateofBirth = patient.getDateOfBirth();
			referralActivityTwoWeeksReportDTO.setNHSNumber(patient
					.getNhsNumber() != null ? patient.getNhsNumber() : "");
			referralActivityTwoWeeksReportDTO.setPatientName(patient
					.getFullName() != null ? patient.getFullName() : "");
		}
		if (patientDateofBirth != null) {
		    dateOfBirth = ReferralsUtil.sdf.format(patientDateofBirth);
			// Only the calendar year of birth is used, so the age can run one year ahead of full
			// years lived.
			Integer age = ageOfPatient(patientDateofBirth);
			referralActivityTwoWeeksReportDTO.setAge(age.toString());
		} else {
			referralActivityTwoWeeksReportDTO.setAge("-");
		}
		   
        // As in the outstanding-action rows, "Y" requires both an acknowledgement date and a
        // response date.
        if (acknowlegedDate != null && responseDate != null){
            referralActivityTwoWeeksReportDTO.setAcknowledgementReceived("Y");
            }
            else{
           referralActivityTwoWeeksReportDTO.setAcknowledgementReceived("");
            }
        referralActivityTwoWeeksReportDTO.setReferredByConsultant(referredFrom != null ? referredFrom : "");
        referralActivityTwoWeeksReportDTO.setReferredTo(referredTo != null ? referredTo : "");
        referralActivityTwoWeeksReportDTO.setReferralDate(strReferralDate != null ? strReferralDate : "");
        referralActivityTwoWeeksReportDTO.setResponseSent(responseDate != null ? responseDate : "");
        referralActivityTwoWeeksReportDTO.setDateOfBirth(dateOfBirth != null ? dateOfBirth
                : "Not Available");
        referralActivityTwoWeeksReportDTO.setDaysOld(daysOld.toString() != null ? daysOld
                .toString()  : "Referral Date Not Available");
        referralActivityTwoWeeksReportDTO.setReferringHospital(referredHospitalName != null ? referredHospitalName
                : "Not Available");
        referralActivityTwoWeeksReportDTO.setRefSubmittedBy(referredFrom != null ? referredFrom
                : "Not Available");
        referralActivityTwoWeeksReportDTO.setAckDate(acknowlegedDate != null ? acknowlegedDate
                : "");
	}

	/**
	 * Returns null when no imaging status exists for the accession number and note id, and the
	 * caller then adds no row. Otherwise it builds a transfer row from the patient, referring
	 * hospital and status record, marks image arrival on the activity DTO when that applies, and
	 * sets a problem description for delayed, failed or cancelled transfers.
	 */
	private ImageTransfersDTO getImageTransferDTO(String currentUserRole, User currentUser, Integer hospitalId,
			Integer refHospId, SimpleDateFormat SDF, NotificationEmailReportDTO notifEmailReportDTO,
			Patient patient, String referredFrom, String referredHospitalName, ReferralDetails referral,
			ConsultationNote note, String accessionNumber) throws ParseException {
		log.debug("START:: getImageTransferDTO() of FrequencyServiceImpl.class");
		ImageTransfersDTO imageTransferDTO = null;
		ImagingStatus imagingStatusRecord = imagingStatusDao.loadRecordByAccessionNum(accessionNumber, note.getId());
		if(imagingStatusRecord != null) {
		    Date dateRequested = imagingStatusRecord.getStartDate();
		    // The status record must carry a transfer method, and the DAO must find a method for
		    // its code, or the following lines throw.
		    ImageTransferMethod imageTransferMethod = imageTransferMethodDAO.getImgTransferMethodByCode(imagingStatusRecord.getImageTransferMethod().getImgTransCode());
		    imageTransferDTO = new ImageTransfersDTO();
            imageTransferDTO.setPatientName(patient.getFullName() != null ? patient.getFullName() : "");
		    imageTransferDTO.setHospitalNumber(patient.getHospitalNumber() != null ? patient.getHospitalNumber() : "");
		    imageTransferDTO.setRefHospName(referredHospitalName != null ? referredHospitalName : "");
		    imageTransferDTO.setDateRequested(dateRequested);
		    imageTransferDTO.setAccessionNumber(accessionNumber);
		    imageTransferDTO.setImgTransMethod(imageTransferMethod.getDescription() != null ? imageTransferMethod.getDescription() : "");
		    // Only the arrived/completed status records an arrival. The activity DTO gets the
		    // last-modified date as a string, or "N" when that date is missing.
		    if (ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED.equals(imagingStatusRecord.getCurrentStatus())) {
				Date imgArrived = imagingStatusRecord.getLastModifiedDate();
				String imgArrivedDate = imgArrived != null ? ReferralsUtil.sdf.format(imgArrived) : null;
				String referredFromUser = "";
				if (referral.getReferredFromUser() != null) {
					referredFromUser = referral.getReferredFromUser()
							.getUsername();
				}
				// The role rules match the activity report's, but the referral role also requires
				// the current user to be the referral's referring user.
				if (currentUserRole.equalsIgnoreCase("admin")) {
					notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate
							: "N");
				} else if (currentUserRole.equalsIgnoreCase("management")) {
					notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate
							: "N");
				} else if (currentUserRole.equalsIgnoreCase("referral")
						&& ((refHospId != null && refHospId.equals(hospitalId)) || (referredFrom != null && currentUser
								.getUsername().equalsIgnoreCase(referredFrom)))
						&& currentUser.getUsername().equalsIgnoreCase(
								referredFromUser)) {
					notifEmailReportDTO.setImagesArrived(imgArrived != null ? imgArrivedDate
							: "N");
				}
			}
		    
		    // maxHours must be non-null, because comparing it with the elapsed hours unboxes it.
		    Integer maxHours = imageTransferMethod.getMaxHours();
		    final Date currentDate = new Date();

			SDF.format(currentDate);
			// Elapsed time is counted in whole hours since the status start date, the date the
			// images were requested.
			long elapsedTimeInHours = getElapsedTime(dateRequested, currentDate);

			// For example, a request started 27 whole hours ago with maxHours 24 passes, and the
			// message shows the start time plus 24 hours as the expected arrival.
			if (ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS.equals(imagingStatusRecord.getCurrentStatus())
					&& maxHours < elapsedTimeInHours) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateRequested);
				cal.add(Calendar.HOUR, maxHours);
				Date expectedDate = cal.getTime();
				imageTransferDTO.setProbDescription("Image Transfer In-Progress,expected on: "+ expectedDate);
			}

			// A request still in the requested state past its allowed hours is reported as
			// delayed.
			if (ReferralsUtil.IMAGE_STATUS_REQUESTED.equals(imagingStatusRecord.getCurrentStatus())
					&& maxHours < elapsedTimeInHours) {
				imageTransferDTO.setProbDescription("Image requested, but delayed");
			}

			// Failed and cancelled transfers get a description whatever the elapsed time; these
			// checks run after the timing checks, so their text replaces any set earlier.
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
	 * This method sorts the list of NotificationAcknowledgeReportDTO object of
	 * tis class on the daysElapsed
	 * 
	 * @param the
	 *            List object of NotificationAcknowledgeReportDTO class objects
	 * */
	public void sortAndRemoveDuplicateAckldgeRprtListByDaysElapsed(
			List<NotificationAcknowledgeReportDTO> actionOutstandingReportDTOList) {
		class ReferralDateComparable implements
				Comparator<NotificationAcknowledgeReportDTO> {
			@Override
			public int compare(NotificationAcknowledgeReportDTO ObjOne,
					NotificationAcknowledgeReportDTO objTwo) {
				int result = 0;
				if (ObjOne.getDaysOld() != null && objTwo.getDaysOld() != null) {
					Integer daysElapsed1 = Integer.parseInt(ObjOne.getDaysOld());
					Integer daysElapsed2 = Integer.parseInt(objTwo.getDaysOld());
					result = daysElapsed1 > daysElapsed2 ? -1 : (daysElapsed1.equals(daysElapsed2) ? 0
							: 1);
				}
				return result;
			}
		}
		Collections.sort(actionOutstandingReportDTOList,
				new ReferralDateComparable());
	}

	/**
	 * This method sorts the List of NotificationEmailReportDTO object on the
	 * basis of daysElapsed
	 * 
	 * @param the
	 *            List object of NotificationEmailReportDTO class objects
	 * */
	public void sortAndRemoveDuplicateRefrlsActvtyListByDaysElapsed(
			List<NotificationEmailReportDTO> notificationEmailReportDTOList) {
		class ReferralDateComparable implements
				Comparator<NotificationEmailReportDTO> {
			@Override
			public int compare(NotificationEmailReportDTO ObjOne,
					NotificationEmailReportDTO objTwo) {
				int result = 0;
				if (ObjOne.getDaysOld() != null && objTwo.getDaysOld() != null) {
					Integer daysElapsed1 = Integer.parseInt(ObjOne.getDaysOld());
					Integer daysElapsed2 = Integer.parseInt(objTwo.getDaysOld());
					result = daysElapsed1 > daysElapsed2 ? 1 : (daysElapsed1.equals(daysElapsed2) ? 0
							: -1);
				}
				return result;
			}
		}
		Collections.sort(notificationEmailReportDTOList,
				new ReferralDateComparable());
	}

	/**
	 * This method sorts the List of ImageTransfersDTO object on the
	 * basis of the date requested
	 * 
	 * @param the
	 *            List object of ImageTransfersDTO class objects
	 * */
	public void sortAndRemoveDuplicateImageTransfersDTO(
			List<ImageTransfersDTO> imageTransfersDTO) {
		class ReferralDateComparable implements
				Comparator<ImageTransfersDTO> {
			@Override
			public int compare(ImageTransfersDTO ObjOne,
					ImageTransfersDTO objTwo) {
				int result = 0;
				if (ObjOne != null && objTwo != null) {
					Long requestedDate1 = ObjOne.getDateRequested().getTime();
					Long requestedDate2 = objTwo.getDateRequested().getTime();
					result = requestedDate1 > requestedDate2 ? 1 : (requestedDate1.equals(requestedDate2) ? 0
							: -1);
				}
				return result;
			}
		}
		Collections.sort(imageTransfersDTO, new ReferralDateComparable());
	}

	/**
	 * This method returns the Integer value of days difference between the
	 * System current date and the date passsed to this method.
	 * 
	 * @param the
	 *            Date object whos diffrence is to be calculated from System
	 *            current date
	 * @return the integer value of days difference between the system current
	 *         date and the referral data passed to this method
	 * */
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
			// The division truncates toward zero, so partial days are dropped in both directions
			// before the cast to int.
			diffDays = diff / ((24 * 60 * 60 * 1000));

		}
		return (int) (diffDays);
	}

	/**
	 * This method returns the Integer value of the Age of the patient in years
	 * through the difference between the System current year and the year of
	 * the patient's date of birth passed to this method.
	 * 
	 * @param the
	 *            Patient's date o birth object whos age is to be calculated
	 *            from System current date
	 * @return the integer value of years difference between the system current
	 *         date and the patient's date of birth data passed to this method
	 * @throws IllegalArgumentException
	 *             if date of birth is greater than current date
	 * */
	private Integer ageOfPatient(Date dateOfBirth) {
		Date currentDate = new Date();
		Calendar current = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		current.setTime(currentDate);
		dob.setTime(dateOfBirth);
		if (dob.after(currentDate)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}
		int year1 = current.get(Calendar.YEAR);
		int year2 = dob.get(Calendar.YEAR);
		int age = year1 - year2;

		return age;
	}

	/**
	 * This method returns the boolean value of after checking if date passed to
	 * this method is between 14 days from the System current date.
	 * 
	 * @param the
	 *            Date object whos diffrence is to be checked between 14days
	 *            from system's current date
	 * @return the boolean value of checking if given date is with 14 days from
	 *         System's current date
	 * */
	private boolean isDateBetTwoWeeks(Date refDate) {
		Date currentDate = new Date();
		boolean isBetTwoweeks = false;
		Calendar current = Calendar.getInstance();
		current.setTime(currentDate);
		current.add(Calendar.DAY_OF_MONTH, -14);
		Date afterAdding = current.getTime();
		if (refDate != null) {
			Calendar referralDate = Calendar.getInstance();
			referralDate.setTime(refDate);
			if (refDate.before(currentDate) && refDate.after(afterAdding)) {
				isBetTwoweeks = true;
			}
		}
		return isBetTwoweeks;
	}


	/**
	 * Passes the user id straight to the DAO and returns its Frequency, null included.
	 */
	@Override
	public Frequency getUserPrefTime(Integer userId) {
		return frequencyDao.getUserPrefTime(userId);
	}

	/**
	 * This method returns the long value of whole hours elapsed between the
	 * dateRequested and the currentDate passed to this method
	 * 
	 * @param the
	 *            date to be subrtected from the current date to calculate
	 *            time difference
	 * @return the long value of hours between dateRequested and currentDate
	 * */
	private long getElapsedTime(Date dateRequested, Date currentDate) {

		long milis1 = dateRequested.getTime();
		long milis2 = currentDate.getTime();

		long diffHours = milis2 - milis1;

		long elapsedTimeInHours = diffHours / (60 * 60 * 1000);
		return elapsedTimeInHours;
	}

}
