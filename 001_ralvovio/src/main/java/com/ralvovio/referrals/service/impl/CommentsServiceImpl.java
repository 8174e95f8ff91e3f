/*
 * Spring service that stores and reports comments on patients and their consultation notes, and
 * emails users when a comment is made. Reads and writes go through CommentsDAO. Report methods
 * convert entities to CommentDTOs with CommentUtils, then fill in patient names, user display
 * names and form labels from lookup maps built once per request, so each comment costs map reads
 * rather than queries. Date-range filters ("Today", "Week", "Month" or "All") become a start and
 * end Date through getStartAndEndDate. A notification builds a MessagingDTO for MessagingEngine
 * and writes one audit record per recipient.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.services.PatientFilesService;
import com.ralvovio.emdt.utils.CommentUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.contact.Name;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.CommentsReportDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.dao.UserDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("commentsService")
public class CommentsServiceImpl implements CommentsService {

	/**
	 * Action text written to every audit record created by sendEmail.
	 */
	private final String emailaction = "Email Message Sent";

	@Autowired
	private CommentsDAO commentsDao;

	@Autowired
	private UserDAO userDao;

	@Autowired
	private PatientFilesService patientFilesService;

	@Autowired
	private ConsultationNoteDAO consultationNoteDao;

	@Autowired
	private PatientDAO patientDao;

	@Override
	public List<Comments> loadPatientDetailsComments(Integer patientId) {
		List<Comments> lCommentsList = commentsDao
				.loadPatientDetailsComments(patientId);
		return lCommentsList;
	}

	@Override
	public List<CommentDTO> getAllCommentsBasedOnPatientId(Integer patientId) {

		// Reuses the DAO query above and converts the whole list in one call, so both methods see
		// the same comments.
		List<Comments> lCommentsList = loadPatientDetailsComments(patientId);
		return CommentUtils.convertCommentListToCommentsDTOList(lCommentsList);

	}

	@Override
	public void sendCommentsEmail(Patient patient, User currentUser,
			CareSpell careSpell, Integer consultationNoteId, String formName,
			Boolean value, List<User> commentNotificationUserList) {

		// Null and empty recipient lists are treated the same: nothing is sent, and the care-spell
		// fallback below is skipped too.
		if (commentNotificationUserList == null
				|| commentNotificationUserList.size() == 0) {
			return;
		}
		if (careSpell == null) {
			// Fall back to the patient's care spell with the lowest id
			List<CareSpell> careSpellList = patient.getCareSpells();
			// Sorting by ascending id makes get(0) the spell with the lowest id, e.g. ids [7, 3,
			// 5] give 3; the patient must have at least one care spell.
			careSpellList.sort(new CareSpellComparator());
			careSpell = careSpellList.get(0);

		}

		// One email and one audit record per recipient, all about the same care spell and form
		// name; a user listed twice gets two emails.
		for (User userToEmail : commentNotificationUserList) {
			sendEmail(currentUser, patient, careSpell, userToEmail, formName);
		}

	}

	@Override
	public void addComments(CommentDTO commentDTO, User currentUser,
			PatientDocumentMetaData patientDocumentMetaData) {

		Comments comment = convertCommentsDTOToComment(commentDTO);
		// Overwrites the hospital code copied from the DTO, so the stored value comes from the
		// current user's hospital name.
		String hospitalName = currentUser.getHospital().getHospitalName();
		comment.setHospitalCode(hospitalName);
		// Only when a document with a file name came with the comment: the file name is recorded
		// on the comment, and the metadata is linked back to it through the comment's guid and
		// saved before the comment itself.
		if (patientDocumentMetaData != null
				&& StringUtils.isNotEmpty(patientDocumentMetaData
						.getFileName())) {
			comment.setAttachedNotes(patientDocumentMetaData.getFileName());
			patientDocumentMetaData.setCommentsGuid(comment.getGuid());
			patientFilesService.save(patientDocumentMetaData);
		}
		commentsDao.saveComments(comment);

	}

	/**
	 * Copies the DTO fields onto a new entity; the form name becomes the page name, and guid and
	 * attached notes are not set here.
	 */
	private Comments convertCommentsDTOToComment(CommentDTO commentDTO) {

		Comments comments = new Comments();
		comments.setComment(commentDTO.getComment());
		comments.setConsultationNoteId(commentDTO.getConsultationNoteId());
		comments.setUserName(commentDTO.getUsername());
		comments.setUserId(commentDTO.getUserId());
		comments.setDateOfComment(commentDTO.getDateOfComment());
		comments.setPageName(commentDTO.getFormName());
		comments.setHospitalCode(commentDTO.getHospitalCode());
		comments.setPatientId(commentDTO.getPatientId());

		return comments;
	}

	@Override
	public List<CommentDTO> getAllCommentsBasedOnConsultationNoteId(Integer id) {
		// The id is a consultation note id; the guid maps are built once from the full list, so
		// every comment is resolved against the same lookups.
		List<Comments> commentsList = commentsDao.loadFormComments(id);
		List<CommentDTO> commentsDtoList = new ArrayList<CommentDTO>();
		Map<Integer, String> cnIdGuidMap = CommentUtils
				.getCnIdGuidMap(commentsList);
		Map<Integer, String> patientIdGuidMap = CommentUtils
				.getPatientGuidMap(commentsList);

		for (Comments comment : commentsList) {
			commentsDtoList.add(CommentUtils.convertCommentToCommentsDTO(
					comment, cnIdGuidMap, patientIdGuidMap));
		}

		return commentsDtoList;
	}

	@Override
	public List<Comments> loadFormComments(Integer id) {

		return commentsDao.loadFormComments(id);
	}

	@Override
	public CommentsReportDTO findPatientComments(Patient patient,
			String dateRange) {

		// When no comments match, this report is returned with no DTO list set.
		CommentsReportDTO commentsReportDTO = new CommentsReportDTO();
		Date startDate = null;
		Date endDate = null;
		boolean allComments = false;
		// Matched case-insensitively, unlike getCommentsByDate; any other value goes through
		// getStartAndEndDate, where an unrecognised one yields null dates. dateRange must not be
		// null.
		if (dateRange.equalsIgnoreCase("All")) {
			allComments = true;
		} else {
			Map<String, Date> startAndEndDate = getStartAndEndDate(dateRange);
			startDate = startAndEndDate.get("startDate");
			endDate = startAndEndDate.get("endDate");

		}

		// With "All", both dates stay null and allComments is true.
		List<Comments> list = commentsDao.listPatientComments(patient.getId(),
				startDate, endDate, allComments);
		if (list != null && list.size() > 0) {
			List<CommentDTO> commentsDTOList = new ArrayList<CommentDTO>();
			// Display names for every user are loaded once, not once per comment.
			Map<Integer, String> userIdAndNameWithHospMap = getUserIdAndNameWithHospMap();
			Map<Integer, String> cnIdGuidMap = CommentUtils
					.getCnIdGuidMap(list);
			Map<Integer, String> patientIdGuidMap = CommentUtils
					.getPatientGuidMap(list);
			for (Comments comments : list) {
				CommentDTO commentDTO = CommentUtils
						.convertCommentToCommentsDTO(comments, cnIdGuidMap,
								patientIdGuidMap);
				// Patient name and id are taken from the passed patient for every row, not from
				// the comment.
				commentDTO.setPatientName(patient.getFullName());
				commentDTO.setPatientId(patient.getId());
				// Replaces the username with "<full name> ( <hospital> )"; a user id missing from
				// the map gives null.
				commentDTO.setUsername(userIdAndNameWithHospMap.get(commentDTO
						.getUserId()));
				commentsDTOList.add(commentDTO);

			}
			commentsReportDTO.setCommentDTOList(commentsDTOList);

		}

		return commentsReportDTO;
	}

	/**
	 * Turns a range name into bounds that run from the start of a day to the end of a day, in the
	 * default time zone. Names other than "Today", "Week" and "Month" fall through the switch, so
	 * both map entries are null.
	 */
	private Map<String, Date> getStartAndEndDate(String dateRange) {
		Calendar calendar = Calendar.getInstance();
		Map<String, Date> startAndEndDate = new HashMap<>();
		Date startDate = null, endDate = null;
		switch (dateRange) {
		case "Today":
			CalendarUtils.setStartOfDay(calendar);
			startDate = calendar.getTime();
			CalendarUtils.setEndOfDay(calendar);
			endDate = calendar.getTime();
			break;
		case "Week":
			Date curr = new Date();
			calendar = Calendar.getInstance();
			calendar.setTime(curr);
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 1 - dow moves back to
			// Sunday: on Wednesday (4) it adds -3.
			int currentDOW = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.add(Calendar.DAY_OF_YEAR, ((currentDOW * -1) + 1));
			CalendarUtils.setStartOfDay(calendar);
			startDate = calendar.getTime();
			// Six days after Sunday is Saturday, so the range covers one Sunday-to-Saturday week.
			calendar.add(Calendar.DATE, 6);
			CalendarUtils.setEndOfDay(calendar);
			endDate = calendar.getTime();
			break;
		case "Month":
			calendar = Calendar.getInstance();
			// The start is day 1 of the current month; a fresh Calendar then gives the month's
			// last day for the end, e.g. 29 in a leap-year February.
			calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
			CalendarUtils.setStartOfDay(calendar);
			startDate = calendar.getTime();
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
			CalendarUtils.setEndOfDay(calendar);
			endDate = calendar.getTime();
			break;

		}

		startAndEndDate.put("startDate", startDate);
		startAndEndDate.put("endDate", endDate);
		return startAndEndDate;
	}

	@Override
	public List<Comments> getPatientandFormComments(
			List<Integer> consultationNoteIds, List<Integer> patientIds) {

		return commentsDao.getPatientandFormComments(consultationNoteIds,
				patientIds);
	}

	@Override
	public Comments getCommentBasedOnConsultationNoteIdAndAttachedFile(
			Integer conNoteId, String attachedFile) {

		return commentsDao.getCommentBasedOnConsultationNoteIdAndAttachedFile(
				conNoteId, attachedFile);
	}

	@Override
	public List<Comments> listFileUploadedComments() {

		return commentsDao.listFileUploadedComments();
	}

	@Override
	public void merge(Comments comment) {

		commentsDao.merge(comment);

	}

	@Override
	public void deleteByCommentsGuidandFileName(String commentsGuid,
			String fileName) {

		patientFilesService.deleteByCommentsGuidandFileName(commentsGuid,
				fileName);

	}

	@Override
	public void delete(Comments comment) {

		commentsDao.delete(comment);

	}

	/**
	 * Builds one COMMENT_MADE email to lToUser about the patient, care spell and form, then audits
	 * it under REFERRALS.
	 */
	private void sendEmail(User currentUser, Patient patient,
			CareSpell lCareSpell, User lToUser, String lFormname) {
		// Send email notification to referrals user
		String emailSubject = "New comment notification";
		MessagingDTO lMessagingDTO = new MessagingDTO();
		lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
		lMessagingDTO
				.setlMessaging(MessagingConstants.MessagingEnum.COMMENT_MADE);
		lMessagingDTO.setCurrentUser(currentUser);
		lMessagingDTO.setlPatient(patient);
		lMessagingDTO.setlToUser(lToUser);
		lMessagingDTO.setlCurrentCareSpell(lCareSpell);
		lMessagingDTO.setLformName(lFormname);
		// server.url is joined to the path with no separator, so it needs its own trailing slash;
		// the link opens today's comments report.
		String serverLink = WebApp.properties.getProperty("server.url");
		String link = serverLink + "nationalMDT/commentsReport.form?dateRange=Today";
		lMessagingDTO.setLink(link);
		MessagingEngine.messaging(lMessagingDTO);

		// The audit text names both users' email addresses, and it is written only after
		// MessagingEngine.messaging returns without throwing.
		String emailMsg = emailSubject + " from  " + currentUser.getEmail()
				+ ", to  " + lToUser.getEmail();

		Auditor.logAuditRecords(currentUser.getId(), patient.getId(),
				emailaction, emailMsg, "REFERRALS", null);
	}

	@Override
	public CommentsReportDTO getCommentsByDate(String dateRange,
			FormDomain formDomain) {

		CommentsReportDTO commentsReportDTO = new CommentsReportDTO();
		boolean allComments=false;
		Date startDate = null;
		Date endDate = null;
		// Here "All" must match exactly; any other value gets its dates from getStartAndEndDate.
		if(dateRange.equals("All")){
			allComments=true;
		}
		else{
		Map<String, Date> startAndEndDate = getStartAndEndDate(dateRange);
		 startDate = startAndEndDate.get("startDate");
		 endDate = startAndEndDate.get("endDate");
		}
		List<Comments> list = commentsDao.getCommentsByDate(startDate,endDate,allComments);
		if (list != null && list.size() > 0) {
			List<Integer> patientIdList = new ArrayList<Integer>();
			List<Integer> cnIdList = new ArrayList<Integer>();
			// Collects ids for the batch lookups. Comments without a patient or a note are
			// skipped, and repeated ids are kept.
			for (Comments comments : list) {
				if (comments.getPatientId() != null) {
					patientIdList.add(comments.getPatientId());
				}
				if (comments.getConsultationNoteId() != null) {
					cnIdList.add(comments.getConsultationNoteId());
				}
			}

			Map<Integer, String> cnIdFormNameMap = new HashMap<Integer, String>();

			// Note lookups are skipped when no comment has a note, which leaves both note maps
			// empty.
			if (cnIdList.size() > 0) {
				List<Object[]> cnIdFormNameList = consultationNoteDao
						.listFormNameByNoteId(cnIdList);
				for (Object[] object : cnIdFormNameList) {
					// Each row is [note id, form name].
					cnIdFormNameMap.put((Integer) object[0], (String) object[1]);
				}
			}

			Map<Integer, String> cnIdGuidMap = new HashMap<Integer, String>();

			if (cnIdList.size() > 0) {
				List<Object[]> cnIdGuidList = consultationNoteDao
						.listGuidByNoteId(cnIdList);
				for (Object[] object : cnIdGuidList) {
					// Each row is [note id, guid].
					cnIdGuidMap.put((Integer) object[0], (String) object[1]);
				}
			}

			Map<Integer, String> patientIdNameMap = new HashMap<Integer, String>();
			// Called even when patientIdList is empty; each row is [patient id, name].
			List<Object[]> patientIdNameList = patientDao
					.listPatientIdNameMap(patientIdList);

			for (Object[] object : patientIdNameList) {
				patientIdNameMap.put((Integer) object[0], (String) object[1]);
			}
			Map<Integer, String> patientIdGuidMap = patientDao
					.getPatientIdGuidMap(patientIdList);

			Map<Integer, String> userIdAndNameWithHospMap = getUserIdAndNameWithHospMap();

			List<CommentDTO> commentsDTOList = new ArrayList<CommentDTO>();
			for (Comments comments : list) {

				commentsDTOList.add(parseCommentsToDto(cnIdFormNameMap,
						cnIdGuidMap, patientIdNameMap, comments,
						userIdAndNameWithHospMap, formDomain, patientIdGuidMap));

			}

			commentsReportDTO.setCommentDTOList(commentsDTOList);
		}
		return commentsReportDTO;
	}

	private CommentDTO parseCommentsToDto(
			Map<Integer, String> cnIdFormNameMap,
			Map<Integer, String> cnIdGuidMap,
			Map<Integer, String> patientIdNameMap, Comments comments,
			Map<Integer, String> userIdAndNameWithHospMap,
			FormDomain formDomain, Map<Integer, String> patientIdGuidMap) {
		// The base conversion resolves the guids; the fields set after it come from the lookup
		// maps.
		CommentDTO commentDTO = CommentUtils.convertCommentToCommentsDTO(
				comments, cnIdGuidMap, patientIdGuidMap);
		commentDTO.setPatientName(patientIdNameMap.get(comments
				.getPatientId()));
		commentDTO.setPatientId(comments.getPatientId());
		String usernamePlusHospital = userIdAndNameWithHospMap.get(commentDTO
				.getUserId());
		commentDTO.setUsername(usernamePlusHospital);
		

		// Form label: no note gives "Patient Form". A note with a known form name gives that
		// FormDefinition's label from formDomain. A note without one gives "Missing Form " plus
		// the DTO's form name, e.g. "Missing Form referral".
		if (comments.getConsultationNoteId() != null) {
			String uniqueString = cnIdFormNameMap.get(comments
					.getConsultationNoteId());

			if (uniqueString != null) {
				FormDefinition fd = (FormDefinition) formDomain.find(uniqueString);
				commentDTO.setFormLable(fd.getLabel());
			} else {
				commentDTO.setFormLable("Missing Form "
						+ commentDTO.getFormName());
			}
		} else {
			commentDTO.setFormLable("Patient Form");
		}
		return commentDTO;
	}

	/**
	 * Maps user id to "<full name> ( <hospital> )" from getUserDetails rows. Columns 1 to 5 build
	 * the Name, column 6 is the id and column 8 is the hospital, which is appended as it is, so a
	 * null shows as "null".
	 */
	private Map<Integer, String> getUserIdAndNameWithHospMap() {
		Map<Integer, String> userIdAndNameWithHospMap = new HashMap<Integer, String>();
		List<Object[]> users = userDao.getUserDetails();
		for (Object[] user : users) {

			Name name = new Name(getString(user[1]), getString(user[2]),
					getString(user[3]), getString(user[4]), getString(user[5]));
			String nameWithHosp = name.getFullname() + " ( " + user[8] + " )";
			userIdAndNameWithHospMap.put((Integer) user[6], nameWithHosp);

		}
		return userIdAndNameWithHospMap;
	}

	/**
	 * Turns null or empty values into "" so Name never receives null parts.
	 */
	private String getString(Object object) {

		if (object != null && StringUtils.isNotEmpty(object.toString()))
			return object.toString();
		else
			return "";

	}

}
