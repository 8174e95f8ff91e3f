/*
 * Declares the comment operations: loading comments by patient, form or consultation note, adding,
 * merging and deleting them, building comment reports, and emailing comments.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.CommentsReportDTO;

import java.util.List;

/**
 * The Interface CommentsService.
 */
public interface CommentsService {

      
    List<Comments> loadPatientDetailsComments(Integer patientId);
    
    /**
     * Takes the comment data as a CommentDTO, together with the acting User and the
     * PatientDocumentMetaData it relates to.
     */
    public void addComments(CommentDTO commentsDTO, User user,
			PatientDocumentMetaData pdmd);

    public void merge(Comments comments);

    public void delete(Comments comments);

	List<Comments> loadFormComments(Integer noteId);

	List<Comments> listFileUploadedComments();

	/**
	 * The get methods return CommentDTO views, while the load and list methods return Comments
	 * entities.
	 */
	public List<CommentDTO> getAllCommentsBasedOnConsultationNoteId(Integer consultationNoteId);

	public List<CommentDTO> getAllCommentsBasedOnPatientId(Integer patientId);

	public CommentsReportDTO findPatientComments(Patient patient, String dateRange);

	/**
	 * Takes consultation note ids and patient ids as two separate lists.
	 */
	List<Comments> getPatientandFormComments(List<Integer> consultationNoteIds,List<Integer> patientIds);

	public CommentsReportDTO getCommentsByDate(String dateRange, FormDomain formDomain);

	public Comments getCommentBasedOnConsultationNoteIdAndAttachedFile(
			Integer consultationNoteId, String fileName);

	/**
	 * isCopyToCreated is a Boolean wrapper, so it can be passed as null; commentNotificationUserList lists
	 * the users to include.
	 */
	public void sendCommentsEmail(Patient patient, User loggedInUser, CareSpell careSpell,
			Integer consultationNoteId, String formName, Boolean isCopyToCreated, List<User> commentNotificationUserList);
	
	/**
	 * Identifies the comment to delete by both its GUID and its file name.
	 */
	public void deleteByCommentsGuidandFileName(String commentsGuid, String fileName);
}
