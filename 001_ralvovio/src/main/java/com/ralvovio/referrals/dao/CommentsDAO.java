/*
 * Declares data access for Comments entities. It covers saving, lookups by form name, patient,
 * consultation note and attached file, by GUID and by date range, with an optional all-comments
 * flag. The two older form-name lookups are deprecated.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.Comments;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;

/**
 * Inherits every operation of DataAccessObject<Comments> in addition to the queries declared here.
 */
public interface CommentsDAO extends DataAccessObject<Comments> {

	public void saveComments(Comments comments);

	/**
	 * @param formName
	 * @param consultationNoteId
	 * @deprecated
	 */
	@Deprecated
	public List<Comments> getAllCommentsBasedOnCurrentCareSpellFormNameConsultationNoteId(
			final String formName,
			final Integer consultationNoteId);

	/**
	 * @param formName
	 * @param patientId
	 * @deprecated
	 */
	@Deprecated
	public List<Comments> getAllCommentsBasedOnFormNameAndPatientId(
			final String formName,
			final Integer patientId);
	
	/**
	 * Loads the form comments for a given consultation note.
	 *
	 * @param noteId
	 */
	public List<Comments> loadFormComments(
			final Integer noteId);
	
	/**
	 * Retrieves the comments for a given patient within a date range.
	 *
	 * @param patientId
	 * @param fromDate
	 * @param toDate
	 * @param allComments
	 */
	public List<Comments> listPatientComments(
			int patientId,
			Date fromDate, Date toDate,
			Boolean allComments);

	/**
	 * Retrieves the comments for a given patient's details page.
	 *
	 * @param patientId
	 */
	public List<Comments> loadPatientDetailsComments(
			final Integer patientId);
	
	/**
	 * Retrieves the comments of the given consultation notes and patients within a date range.
	 *
	 * @param consultationNoteIds
	 */
	public List<Comments> getLoggedInUserComments(final List<Integer> consultationNoteIds, List<Integer> patientIds, 
			Date fromDate, Date toDate, Boolean allComments);

	/**
	 * @param consultationNoteIds
	 * @param patientIds
	 */
	public List<Comments> getPatientandFormComments(
			List<Integer> consultationNoteIds,
			List<Integer> patientIds);

	/**
	 * Returns one comment matched on both the consultation note id and the attached file name.
	 */
	public Comments getCommentBasedOnConsultationNoteIdAndAttachedFile(Integer consultationNoteId, String attachedFile);

	/**
	 * @return the list of comments that are file uploaded 
	 */
	public List<Comments> listFileUploadedComments();

	public Comments loadCommentByGuid(String guid);

	/**
	 * The all-comments flag is a primitive here, unlike the Boolean of the patient and user
	 * lookups, so callers must always pass a value.
	 */
	public List<Comments> getCommentsByDate(Date fromDate, Date toDate, boolean allComments);
}
