/*
 * Converts between stored Comments entities and CommentDTO objects and resolves lookup data for
 * them. List conversion first batch-loads consultation note guids and patient guids by id, using
 * services fetched from the Spring context. It then sorts the entity list newest first, in place,
 * and maps each entity with those lookups. The reverse conversion copies the stored fields back
 * but not the guids, which are rebuilt from ids each time. The class also turns a comma list of
 * usernames into users and strips a "_Cnid" part from stored filenames.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentUtils {

	private static final Logger log = LoggerFactory.getLogger(CommentUtils.class);

	/**
	 * Splits on commas only. StringTokenizer skips empty tokens and does not trim, so "ann,,bob"
	 * queries two names and "ann, bob" queries " bob" with its leading space. Input that
	 * isNotEmpty rejects yields an empty list without calling the service.
	 */
	public static List<User> getCommentNotificationUser(String cliniciansToNotify, UserService userService) {
		List<User> commmentNotificationUserList = new ArrayList<User>();
		if (StringUtils.isNotEmpty(cliniciansToNotify)) {
			StringTokenizer stringTokenizer = new StringTokenizer(cliniciansToNotify, ",");
			// countTokens is read before any token is taken, so the array exactly fits the loop
			// that follows.
			String userNameList[] = new String[stringTokenizer.countTokens()];
			int i = 0;
			while (stringTokenizer.hasMoreTokens()) {
				String username = stringTokenizer.nextToken();
				userNameList[i] = username;
				i++;
			}
			commmentNotificationUserList = userService.findByUsernames(userNameList);
		}
		return commmentNotificationUserList;
	}

	public static String convertFilenameToOriginal(String physicalName) {
		if (null == physicalName || physicalName.length() == 0) {
			return "";
		}
		String originalName = "";
		// Keeps the part before the first "_Cnid" plus the extension from the last dot, so
		// "scan_Cnid17.pdf" becomes "scan.pdf". Both indexes must be above zero, so a name that
		// starts with "_Cnid" or has no dot is returned unchanged.
		int dotIndex = physicalName.lastIndexOf(".");
		int underScoreIndex = physicalName.indexOf("_Cnid");
		if (dotIndex > 0 && underScoreIndex > 0) {
			originalName = physicalName.substring(0, underScoreIndex) + physicalName.substring(dotIndex);
		} else {
			originalName = physicalName;
		}
		return originalName;
	}
	
	/**
	 * <p> Builds a commentdto for a comment made now by the given user
	 * @param conNoteId
	 * @param comment
	 * @param formName
	 * @param notifyingUsers
	 * @return {@code CommentDTO lCommentDTO}
	 */
	public static CommentDTO getCommentDto(User lUser, Integer conNoteId, String conNoteGuid,
			String comment, String formName, Integer patientId, Integer formPageIndex, String attachedNotes, 
			String notifyingUsers) {
		// Stamps the comment with the current time. lUser and its hospital must be non-null, or
		// the hospital code lookup throws.
		CommentDTO lCommentDTO = new CommentDTO();
		lCommentDTO.setComment(comment);
		lCommentDTO.setUserId(lUser.getId());
		lCommentDTO.setDateOfComment(new Date());
		lCommentDTO.setFormName(formName);
		lCommentDTO.setConsultationNoteId(conNoteId);
		lCommentDTO.setConsultationNoteGuid(conNoteGuid);
		lCommentDTO.setUsername(lUser.getUsername());
		lCommentDTO.setHospitalCode(lUser.getHospital().getHospitalCode());
		lCommentDTO.setPatientId(patientId);
		lCommentDTO.setAttachedNotes(attachedNotes);
		lCommentDTO.setFormPageIndex(formPageIndex);
		lCommentDTO.setNotifyingUsers(notifyingUsers);
		return lCommentDTO;
	}

	public static List<CommentDTO> convertCommentListToCommentsDTOList(List<Comments> commentsList) {
		// Both lookup maps are built before the sort. Their contents do not depend on order, but
		// the sort reorders the caller's list in place, and the output follows that new order.
		Map<Integer, String> cnIdGuidMap = getCnIdGuidMap(commentsList);
		Map<Integer, String> patientIdGuidMap = getPatientGuidMap(commentsList);
		sortCommentsList(commentsList);// Sorting comments list by date of comment in desc order
		Iterator<Comments> lIterator = commentsList.iterator();
		Comments lCommentsObject = null;
		List<CommentDTO> lCommentDTOList = new ArrayList<CommentDTO>();
		while (lIterator.hasNext()) {
			lCommentsObject = lIterator.next();
			CommentDTO lCommentsDTOObject = convertCommentToCommentsDTO(lCommentsObject, cnIdGuidMap, patientIdGuidMap);
			lCommentDTOList.add(lCommentsDTOObject);
		}
		return lCommentDTOList;
	}
	
	public static Map<Integer, String> getCnIdGuidMap(List<Comments> comments) {		
		// Looked up from the Spring context on every call rather than injected.
		ConsultationNoteService consultationNoteService = (ConsultationNoteService)SpringApplicationContext.getBean("consultationNoteService");		
		List<Integer> cnIdList = new ArrayList<Integer>();
		for (Comments comment : comments) {
			if (comment.getConsultationNoteId() != null) {
				cnIdList.add(comment.getConsultationNoteId());
			}				
		}
		Map<Integer, String> cnIdGuidMap = new HashMap<Integer, String>();		
		// The service call is skipped when no comment carries a note id, so the returned map can
		// be empty but is never null. Duplicate ids are passed on as they occur.
		if (cnIdList.size() > 0) {			
			List<Object[]> cnIdGuidList = consultationNoteService.listGuidByNoteId(cnIdList);
			for (Object[] object : cnIdGuidList) {
				// Each row is read as [Integer note id, String guid]. A later row with the same id
				// overwrites the earlier one.
				cnIdGuidMap.put((Integer)object[0], (String)object[1]);
			}	
		}
		return cnIdGuidMap;
	}
	
	private static void sortCommentsList(List<Comments> commentsList) {
		Collections.sort(commentsList, new Comparator<Comments>() {
			@Override
			public int compare(Comments o1, Comments o2) {
				Comments cs1 = o1;
				Comments cs2 = o2;
				Date commentDate1 = null;
				Date commentDate2 = null;
				commentDate1 = cs1.getDateOfComment();
				commentDate2 = cs2.getDateOfComment();
				// condn to avoid null pointer exception
				if(commentDate1 != null && commentDate2 != null) {
					return commentDate2.compareTo(commentDate1);
				}
				if (commentDate1 == null && commentDate2 == null) {
					return 0;
				}
				return commentDate1 == null ? 1 : -1;
			}
		});
	}
	
	public static CommentDTO convertCommentToCommentsDTO(Comments comments, Map<Integer, String> cnIdGuidMap, Map<Integer, String> patientIdGuidMap) {
		CommentDTO commentDTO = new CommentDTO();
		commentDTO.setComment(comments.getComment());
		commentDTO.setConsultationNoteId(comments.getConsultationNoteId());
		// Guid lookups happen only for non-null ids. The patient map is null only when no comment
		// had a patient id, so within list conversion this get is never reached with a null map.
		if (comments.getConsultationNoteId() != null) {
			commentDTO.setConsultationNoteGuid(cnIdGuidMap.get(comments.getConsultationNoteId()));	
		}
		commentDTO.setDateOfComment(comments.getDateOfComment());
		commentDTO.setUsername(comments.getUserName());
		commentDTO.setFormName(comments.getPageName());
		commentDTO.setUserId(comments.getUserId());
		commentDTO.setHospitalCode(comments.getHospitalCode());
		commentDTO.setPatientId(comments.getPatientId());
		if (comments.getPatientId() != null) {
			commentDTO.setPatientGuid(patientIdGuidMap.get(comments.getPatientId()));	
		}
		commentDTO.setAttachedNotes(comments.getAttachedNotes());
		commentDTO.setFormPageIndex(comments.getFormPageIndex());
		commentDTO.setNotifyingUsers(comments.getNotifyingUsers());
		return commentDTO;
	}

	public static Comments convertCommentsDTOToComment(CommentDTO lCommentDTO){
		Comments  lComments = new Comments();
		// Guids on the DTO are not carried over, because the entity keeps only the ids.
		String lComment = lCommentDTO.getComment();
		Integer lConsultationNoteId = lCommentDTO.getConsultationNoteId();
		Date lDateOfComment = lCommentDTO.getDateOfComment();
		String lFormName = lCommentDTO.getFormName();
		String lHospitalCode = lCommentDTO.getHospitalCode();
		String lUserName = lCommentDTO.getUsername();
		Integer  lUserId = lCommentDTO.getUserId();
		
		lComments.setComment(lComment);	
		lComments.setConsultationNoteId(lConsultationNoteId);
		lComments.setDateOfComment(lDateOfComment);
		lComments.setUserName(lUserName);
		lComments.setUserId(lUserId);
		lComments.setDateOfComment(lDateOfComment);
		lComments.setPageName(lFormName);
		lComments.setHospitalCode(lHospitalCode);
		
		lComments.setPatientId(lCommentDTO.getPatientId());
		lComments.setAttachedNotes(lCommentDTO.getAttachedNotes());
		lComments.setFormPageIndex(lCommentDTO.getFormPageIndex());
		lComments.setNotifyingUsers(lCommentDTO.getNotifyingUsers());
		return lComments;
	}

	public static Map<Integer, String> getPatientGuidMap(List<Comments> comments) {
		PatientService patientService = (PatientService)SpringApplicationContext.getBean("patientService");
		List<Integer> patientIdList = new ArrayList<Integer>();
		for (Comments comment : comments) {
			if (comment.getPatientId() != null) {
				patientIdList.add(comment.getPatientId());
			}				
		}
		// Returns null, not an empty map, when no comment has a patient id.
		if (patientIdList.size() > 0) {
			return patientService.getPatientIdGuidMap(patientIdList);	
		}
		return null;
	}
}
