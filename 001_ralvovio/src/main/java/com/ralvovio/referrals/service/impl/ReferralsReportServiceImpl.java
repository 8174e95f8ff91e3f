/*
 * Builds three referral reports from care spells, consultation notes, hospitals and audit logs,
 * all loaded through Spring-injected DAOs. The detailed report walks every care spell with an
 * active referral and builds one DetailReportDTO row per referral from its form notes, counting
 * statuses as it goes. The summary report starts from referral metadata notes instead and keeps
 * only the status counts and the longest response time. Both reports pass each counted referral to
 * findReferralsNumberByHospital, which adds to counters held on the Hospitals objects loaded for
 * that call, and those same objects are returned in the result DTO. The user report tallies audit
 * log results per user.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dto.DetailReportDTO;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;
import com.ralvovio.referrals.service.ReferralsReportService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.dao.UserDAO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation for {@link ReferralsReportService} interface. Holds the
 * business logic for the referrals reports.
 * 
 */
@Service("referralsReportService")
public class ReferralsReportServiceImpl implements ReferralsReportService {

	// dao instance for carespell table operations
	@Autowired
	protected CareSpellDAO careSpellDao;

	// dao instance for consultation note table operations
	@Autowired
	protected ConsultationNoteDAO consultationNoteDao;

	// dao instance for user table operations
	@Autowired
	protected UserDAO userDao;

	/**
	 * DAO for hospital records: its list supplies the objects that carry per-hospital counters,
	 * and its load supplies the referring hospital name for each row.
	 */
	@Autowired
	protected HospitalsDAO hospitalsDao;

	/**
	 * DAO for audit log records, queried once per user in referralsUserReport.
	 */
	@Autowired
	protected AuditLogDao auditLogDao;

	// logger for this class
	private static final Logger log = LoggerFactory
			.getLogger(ReferralsReportServiceImpl.class);

	/**
	 * Builds one row per care spell referral whose status is non-zero and which has an image
	 * transport set, plus totals by status. The date range only decides whether a row's referral
	 * date column is filled; rows with a referral date outside it are still listed with a null
	 * date and still counted.
	 */
	@Override
	public DetailReportListDTO listDetailedReport(Date startDate, Date endDate,
			String sortOption) {
		log.debug("Entering report service class..");
		// Prefix joined to each form name when notes are looked up by path, as for the referral
		// form below and the scan forms in setReportColumnValues.
		String uniqueString = ReferralsUtil.getUniquePath();
		DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
		List<CareSpell> careSpellList = careSpellDao.list();
		List<ReferralDetails> referralDetailsList = new ArrayList<ReferralDetails>();
		for (CareSpell careSpell2 : careSpellList) {
			ReferralDetails rd = careSpell2.getReferralDetails();
			if (rd != null && rd.getReferralStatus() != 0
					&& rd.getImageTransport() != null) {
				referralDetailsList.add(careSpell2.getReferralDetails());
			}
		}
		if (referralDetailsList != null) {
			List<Hospitals> hospitals = hospitalsDao.list();
			DetailReportDTO detailReportDTO = null;
			// Status totals for the whole report; the checks below are exclusive, so each row adds
			// to at most one of them.
			Integer numOfReferralsWaitingResponse = 0;
			Integer numOfReferralsWaitingAck = 0;
			Integer numOfReferralsCompleted = 0;
			for (ReferralDetails referralDetails : referralDetailsList) {
				Date referralDate = referralDetails.getReferralDate();
				String strReferralDate = null;
				String acknowlegedDate = null;
				Date responseDateOfInfo = null;

				// Both bounds are inclusive: equals catches a date lying exactly on startDate or
				// endDate, which after and before alone would exclude.
				if (referralDate != null
						&& (referralDate.equals(startDate) || referralDate
								.after(startDate))
						&& (referralDate.equals(endDate) || referralDate
								.before(endDate))) {
					strReferralDate = ReferralsUtil.sdf.format(referralDate);
				}

				if (referralDetails.getAcknowledmentDate() != null) {
					acknowlegedDate = ReferralsUtil.sdf.format(referralDetails
							.getAcknowledmentDate());
				}
				// A referral without a care spell is skipped after its date strings are built, so
				// it gets no row and no count.
				CareSpell carespell = referralDetails.getCareSpell();
				if (carespell == null) {
					continue;
				}
				detailReportDTO = new DetailReportDTO();
				List<ConsultationNote> refNotes = consultationNoteDao.list(
						carespell, uniqueString + "Referral");
				// When there are several referral notes, their DateOfInformation codes are joined
				// into one comma-separated column.
				String referralsDateOfInformation = appendDateFieldValues(
						refNotes, "DateOfInformation");
				detailReportDTO
						.setReferralsDateOfInformation(referralsDateOfInformation);
				setReportColumnValues(carespell, detailReportDTO);

				// check for response date of information
				Integer refStatus = referralDetails.getReferralStatus();
				boolean isWaitingResponse = false;
				// Any status other than response sent or completed counts as waiting for a
				// response; only the two finished statuses get a response date.
				if ((!ReferralsUtil.STATUS_RESPONSE_SENT.equals(refStatus))
						&& (!ReferralsUtil.STATUS_COMPLETED.equals(refStatus))) {
					isWaitingResponse = true;
					numOfReferralsWaitingResponse++;
				} else {
					String reponseDate = null;
					if (referralDetails.getResponseSentDate() != null) {
						reponseDate = ReferralsUtil.sdf.format(referralDetails
								.getResponseSentDate());
					}
					try {
						if (null != reponseDate
								&& 0 != reponseDate.trim().length()) {
							// Formatting and then parsing with the same sdf keeps only what its
							// pattern holds, and the day difference below uses that value. With no
							// response sent date, responseDateOfInfo stays null and the time taken
							// becomes null.
							responseDateOfInfo = ReferralsUtil.sdf
									.parse(reponseDate);
							detailReportDTO
									.setResponseDateOfInformation(ReferralsUtil.sdf
											.format(responseDateOfInfo));
						}
					} catch (ParseException pe) {
						log.debug("Exception while parsing response date of information : value : "
								+ reponseDate);
						log.debug("Exception Details: ", pe);
					}
				}

				boolean isWaitingForAck = false;
				// Response sent but not yet completed means the referral waits for
				// acknowledgement.
				if ((ReferralsUtil.STATUS_RESPONSE_SENT.equals(refStatus))) {
					isWaitingForAck = true;
					numOfReferralsWaitingAck++;
				}

				if (ReferralsUtil.STATUS_COMPLETED.equals(refStatus)) {
					numOfReferralsCompleted++;
				}

				Integer lHospitalId = referralDetails
						.getReferringFromHospitalId();
				// One hospital lookup per row; the returned hospital is dereferenced directly, so
				// the referring hospital id must resolve to a record.
				Hospitals lHospital = hospitalsDao.load(lHospitalId);
				detailReportDTO.setReferredFrom(lHospital.getHospitalName());
				detailReportDTO.setReferringHosiptalNum(referralDetails
						.getReferringHospitalNumber());
				detailReportDTO.setNhsNum(carespell.getPatient().getNhsNumber());
				detailReportDTO.setBasingstokeHosiptalNum(carespell.getPatient()
						.getHospitalNumber());
				detailReportDTO.setReferralDate(strReferralDate);
				// Whole days from the referral date to the response date, or null if either is
				// missing. For example, a referral at noon and a response at 10:00 two days later
				// is 46 hours, which truncates to 1.
				detailReportDTO.setTimeTakenForReferral(getTimeDiffInDays(
						referralDate, responseDateOfInfo));
				detailReportDTO.setAcknowlegedDate(acknowlegedDate);

				detailReportListDTO.getDetailReportList().add(detailReportDTO);

				// Mutates the shared hospitals list; the same objects are attached to the result
				// after the loop.
				findReferralsNumberByHospital(referralDetails, hospitals,
						isWaitingResponse, isWaitingForAck);
			}
			// The total is the number of rows built, so referrals skipped for having no care spell
			// are not in it.
			detailReportListDTO.setNumOfReferrals(detailReportListDTO
					.getDetailReportList().size());
			detailReportListDTO
					.setNumOfReferralsWaitingResp(numOfReferralsWaitingResponse);
			detailReportListDTO
					.setNumOfReferralsWaitingAck(numOfReferralsWaitingAck);
			detailReportListDTO.setNumOfReferralsCompleted(numOfReferralsCompleted);
			detailReportListDTO.setHospitals(hospitals);
		}

		log.debug("Exiting report service class..");
		return detailReportListDTO;
	}

	/**
	 * Method to load carespell .
	 * 
	 * @param referralMetadatNote
	 * @return carespell
	 */
	private CareSpell loadCarespell(ConsultationNote referralMetadatNote) {
		// A failing load is logged and treated like a missing id, so the caller skips that note
		// instead of aborting the whole report.
		Integer carespellId = referralMetadatNote.getCareSpellId();
		CareSpell carespell = null;
		if (carespellId != null) {
			try {
				carespell = careSpellDao.load(carespellId);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		return carespell;
	}

	/**
	 * Method to set the report column values of a carespell in the DTO.
	 * 
	 * @param carespell
	 * @param detailReportDTO
	 */
	private void setReportColumnValues(CareSpell carespell,
			DetailReportDTO detailReportDTO) {
		// Each form is looked up by prefix plus form name, and its date field is joined into one
		// column; a form with no notes leaves its column as an empty string.
		String uniqueString = ReferralsUtil.getUniquePath();
		List<ConsultationNote> preCTnotes = consultationNoteDao.list(carespell,
				uniqueString + "PreTreatmentCTScan");
		String preCTDateOfScan = appendDateFieldValues(preCTnotes, "DateOfScan");
		detailReportDTO.setPreCTDateOfScan(preCTDateOfScan);
		List<ConsultationNote> preMRInotes = consultationNoteDao.list(
				carespell, uniqueString + "PreTreatmentMRIScan");
		String preMRIDateOfScan = appendDateFieldValues(preMRInotes,
				"DateOfScan");
		detailReportDTO.setPreMRIDateOfScan(preMRIDateOfScan);
		List<ConsultationNote> preTreatmentPETCTScanNotes = consultationNoteDao
				.list(carespell, uniqueString + "PreTreatmentPETCTScan");
		String prePETCTDateOfScan = appendDateFieldValues(
				preTreatmentPETCTScanNotes, "DateOfScan");
		detailReportDTO.setPrePETCTDateOfScan(prePETCTDateOfScan);
		List<ConsultationNote> postChemoCTScanNotes = consultationNoteDao.list(
				carespell, uniqueString + "PostChemoCTScan");
		String postChemoCTDateOfScan = appendDateFieldValues(
				postChemoCTScanNotes, "DateOfScan");
		detailReportDTO.setPostChemoCTDateOfScan(postChemoCTDateOfScan);
		List<ConsultationNote> postChemoMRIScanNotes = consultationNoteDao.list(
				carespell, uniqueString + "PostChemoMRIScan");
		String postChemoMRIDateOfScan = appendDateFieldValues(
				postChemoMRIScanNotes, "DateOfScan");
		detailReportDTO.setPostChemoMRIDateOfScan(postChemoMRIDateOfScan);
		List<ConsultationNote> otherScanNotes = consultationNoteDao.list(
				carespell, uniqueString + "OtherScan");
		String otherScanDateOfScan = appendDateFieldValues(otherScanNotes,
				"DateOfScan");
		detailReportDTO.setOtherScanDateOfScan(otherScanDateOfScan);
		List<ConsultationNote> histologyNotes = consultationNoteDao.list(
				carespell, uniqueString + "Histology");
		String dateOfReport = appendDateFieldValues(histologyNotes,
				"DateOfReport");
		detailReportDTO.setDateOfReport(dateOfReport);
		List<ConsultationNote> generalBloodTestResultsNotes = consultationNoteDao
				.list(carespell, uniqueString + "GeneralBloodTestResults");
		String dateOfDocument = appendDateFieldValues(generalBloodTestResultsNotes,
				"DateOfDocument");
		detailReportDTO.setDateOfDocument(dateOfDocument);
	}

	/**
	 * Joins the code of fieldName from each note, in list order, with a comma and a space, so two
	 * scan notes give "code1, code2". A null or empty list returns an empty string.
	 */
	private String appendDateFieldValues(List<ConsultationNote> notes,
			String fieldName) {
		String val = "";
		if (notes != null && notes.size() > 0) {
			for (ConsultationNote note : notes) {
				if (val == null || "".equals(val)) {
					val = ValueData.getCode(note.getValue(fieldName));
				} else {
					val = val + ", "
							+ ValueData.getCode(note.getValue(fieldName));
				}
			}

		}
		return val;
	}

	/**
	 * Adds the referral to the matching hospital's total and to at most one status counter,
	 * checked in the order waiting response, completed, then waiting acknowledgement. Counts build
	 * on whatever the Hospitals objects held when loaded, and the same list is returned. Ids are
	 * compared with equals on the referral's id, so that id must be non-null.
	 */
	public List<Hospitals> findReferralsNumberByHospital(
			ReferralDetails referral, List<Hospitals> hospitals,
			boolean isWaitingResponse, boolean isWaitingForAck) {
		if (hospitals != null) {
			for (Hospitals hospital : hospitals) {
				if (referral.getReferringFromHospitalId().equals(
						hospital.getId())) {
					hospital.setNumOfReferrals(hospital.getNumOfReferrals() + 1);
					if (isWaitingResponse) {
						hospital.setNumOfReferralsWaitingResp(hospital
								.getNumOfReferralsWaitingResp() + 1);
					} else if (ReferralsUtil.STATUS_COMPLETED.equals(referral
							.getReferralStatus())) {
						hospital.setNumOfReferralsCompleted(hospital
								.getNumOfReferralsCompleted() + 1);
					} else if (isWaitingForAck) {
						hospital.setNumOfReferralsWaitingAck(hospital
								.getNumOfReferralsWaitingAck() + 1);
					}
				}
			}
		}
		return hospitals;
	}

	/**
	 * Counts referrals whose ReferralDate in a ReferralMetaData note falls in the inclusive range,
	 * and reports the longest referral-to-response time in days. Unlike the detailed report, only
	 * STATUS_REFERRED counts as waiting for a response, so other open statuses add to the totals
	 * but to no status counter.
	 */
	@Override
	public DetailReportListDTO listSummaryReport(Date startDate, Date endDate) {
		log.debug("Entering report service class..");
		String uniqueString = ReferralsUtil.getUniquePath();
		List<ConsultationNote> referralMetadatNotes = consultationNoteDao
				.list(uniqueString + "ReferralMetaData");

		List<Hospitals> hospitals = hospitalsDao.list();

		DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
		Integer numOfReferrals = 0;
		Integer numOfReferralsWaitingResponse = 0;
		Integer numOfReferralsWaitingAck = 0;
		Integer numOfReferralsCompleted = 0;
		// Reported as the time taken when no response time could be computed.
		Integer timeTaken = 0;
		Date responseDateOfInfo = null;
		List<Integer> maxTimeTaken = new ArrayList<Integer>();

		if (referralMetadatNotes != null) {
			for (ConsultationNote referralMetadatNote : referralMetadatNotes) {
				// Notes with no care spell id, or whose care spell fails to load, are skipped.
				CareSpell carespell = loadCarespell(referralMetadatNote);
				if (carespell == null) {
					continue;
				}
				ReferralDetails rd = carespell.getReferralDetails();
				String strReferralDate = ValueData
						.getCode(referralMetadatNote.getValue("ReferralDate"));
				Date referralDate = null;
				// An unparsable date is logged and leaves referralDate null, so the note is not
				// counted.
				if (strReferralDate != null) {
					try {
						referralDate = ReferralsUtil.sdf
								.parse(strReferralDate);
					} catch (ParseException pse) {
						log.warn(
								"Exception while parsing referral date: value: "
										+ strReferralDate, pse);
					}

					if (referralDate != null) {
						if ((referralDate.equals(startDate) || referralDate
								.after(startDate))
								&& (referralDate.equals(endDate) || referralDate
										.before(endDate))) {
							strReferralDate = ReferralsUtil.sdf
									.format(referralDate);
							Integer refStatus = rd.getReferralStatus();
							numOfReferrals++;
							boolean isWaitingResponse = false;
							boolean isWaitingForAck = false;
							if (ReferralsUtil.STATUS_REFERRED.equals(refStatus)) {
								numOfReferralsWaitingResponse++;
								isWaitingResponse = true;
							}
							if ((ReferralsUtil.STATUS_RESPONSE_SENT
									.equals(refStatus))) {
								numOfReferralsWaitingAck++;
								isWaitingForAck = true;
							}

							// time taken
							if ((ReferralsUtil.STATUS_RESPONSE_SENT
									.equals(refStatus))
									|| ReferralsUtil.STATUS_COMPLETED
											.equals(refStatus)) {
								// The response date comes from the metadata note's
								// dateOfInformation field; if the field is absent it becomes an
								// empty string and no time is added.
								String reponseDate = referralMetadatNote
										.getValue("dateOfInformation") != null ? referralMetadatNote
										.getValue("dateOfInformation")
										.getCode() : "";
								if (null != reponseDate
										&& 0 != reponseDate.trim().length()) {
									try {
										responseDateOfInfo = ReferralsUtil.sdf
												.parse(reponseDate);
										// Day differences are collected so the largest can be
										// picked after sorting.
										maxTimeTaken
												.add(getTimeDiffInDays(
														referralDate,
														responseDateOfInfo));
									} catch (ParseException e) {
										log.warn("ParseExceptionOccurred"
												+ e.getMessage());
									}
								}
							}

							if (ReferralsUtil.STATUS_COMPLETED
									.equals(refStatus)) {
								numOfReferralsCompleted++;
							}
							findReferralsNumberByHospital(rd, hospitals,
									isWaitingResponse, isWaitingForAck);
						}

					}

				}

			}
		}
		// sorted ascending, so the last entry is the longest time taken
		Collections.sort(maxTimeTaken);

		detailReportListDTO.setNumOfReferrals(numOfReferrals);
		detailReportListDTO
				.setNumOfReferralsWaitingResp(numOfReferralsWaitingResponse);
		detailReportListDTO.setNumOfReferralsCompleted(numOfReferralsCompleted);
		detailReportListDTO.setNumOfReferralsWaitingAck(numOfReferralsWaitingAck);

		detailReportListDTO.setHospitals(hospitals);
		// After the ascending sort the last element is the maximum; for example, times 3, 10 and 5
		// sort to 3, 5, 10, and 10 is reported.
		if (maxTimeTaken.size() > 0 && maxTimeTaken != null) {
			detailReportListDTO.setTimeTakenForReferral(maxTimeTaken
					.get(maxTimeTaken.size() - 1));
		} else {
			detailReportListDTO.setTimeTakenForReferral(timeTaken);
		}

		return detailReportListDTO;
	}

	/**
	 * For each user, counts audit entries between the dates by their result text, matched ignoring
	 * case. Users with none of the five recognised results are left out of the list, and
	 * unrecognised results are printed to standard output without being counted.
	 */
	@Override
	public List<ReferralsUserReportDTO> referralsUserReport(Date startDate,
			Date endDate, List<User> users) {
		List<ReferralsUserReportDTO> referralsUserDTO = new ArrayList<ReferralsUserReportDTO>();
		if (users != null && users.size() > 0) {
			for (User managementUser : users) {
				int logInList = 0;
				int refList = 0;
				int patientViewList = 0;
				int respList = 0;
				int refCompList = 0;
				ReferralsUserReportDTO referralsUserReportDTO = new ReferralsUserReportDTO();

				List<AuditLog> auditRecord = auditLogDao
						.getAuditLogByCriteria(managementUser.getId(),
								startDate, endDate, null);
				if (auditRecord != null && auditRecord.size() > 0) {
					for (AuditLog auditLog : auditRecord) {
						String action = auditLog.getAuditResult();
						if (action.equalsIgnoreCase("User LogIn")) {
							logInList++;
						} else if (action.equalsIgnoreCase("Patient Referred")) {
							refList++;
						} else if (action
								.equalsIgnoreCase("Patient Details Viewed")) {
							patientViewList++;
						} else if (action.equalsIgnoreCase("Response Sent")) {
							respList++;
						} else if (action
								.equalsIgnoreCase("Referral Completed")) {
							refCompList++;
						} else {
							System.out.println(action);
						}
					}
				}

				if ((logInList > 0 || refList > 0 || patientViewList > 0
						|| respList > 0 || refCompList > 0)) {
					referralsUserReportDTO.setNumTimesLogged(logInList);
					referralsUserReportDTO.setNumPatientsRef(refList);
					referralsUserReportDTO
							.setNumPatientsViewed(patientViewList);
					referralsUserReportDTO.setNumRespSent(respList);
					referralsUserReportDTO.setNumRefCompleted(refCompList);
					// The display name is the forename, a space and the surname.
					referralsUserReportDTO.setUserName(managementUser
							.getForename()
							+ " "
							+ managementUser.getSurname());
					referralsUserDTO.add(referralsUserReportDTO);
				}

			}
		}
		return referralsUserDTO;
	}

	/**
	 * Delegates to the user DAO and returns its result unchanged.
	 */
	public String findHospitalByReferrerName(String referrerName) {
		return userDao.findHospitalByReferrerName(referrerName);
	}

	/**
	 * Subtracts epoch milliseconds and divides by the milliseconds in a 24-hour day, so partial
	 * days are dropped toward zero and a response before the referral gives a negative count. For
	 * example, a 36-hour gap gives 1. Returns null when either date is null.
	 */
	private Integer getTimeDiffInDays(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(date1);
			cal2.setTime(date2);
			long milis1 = cal1.getTimeInMillis();
			long milis2 = cal2.getTimeInMillis();
			long diff = milis2 - milis1;
			long diffDays = diff / (24 * 60 * 60 * 1000);
			return (int) diffDays;
		} else {
			return null;
		}

	}

}
