/*
 * Declares the meeting operations the rest of the program calls: loading meetings by id or guid,
 * listing them by date range, speciality, hospital, tumour group or attendee, saving and deleting,
 * and the per-item discussion blog with its lock. Patient-centred queries return maps from
 * MeetingItem to Meeting, which filterByAllCriteria and convertMeetingListTODto take as input to
 * build PatientInMeetingDTO rows.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.spring.dto.PatientInMeetingDTO;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.calendar.DateRange;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MeetingService {

	Meeting load(Integer id);

	MeetingItem loadMeetingItem(Integer id);

	List<Meeting> list(Date startDate, Date endDate, String attendeeName, Integer hospitalId, String tumourGroup);

	/**
	 * listBefore and listAfter take a single date plus the same attendee, hospital and tumour group
	 * filters that list takes with a range.
	 */
	List<Meeting> listBefore(Date date, String attendeeName, Integer hospitalId, String tumourGroups);

	List<Meeting> listAfter(Date date, String attendeeName, Integer hospitalId, String tumourGroups);

	int getMeetingCount();

	List<Meeting> listByAttendee(String selectedUsername);

	List<Meeting> listByAttendees(List<String> selectedUserNames, Date startDate, Date endDate, Integer hospitalId, String tumourGroup);

	List<Meeting> listMeetingsByCurrentUser(String username, Integer userId, Date startDate, Date endDate);

	List<Meeting> listAfterBySpeciality(String speciality);

	List<Meeting> findDuplicateMeeting(Date meetingDate, Date meetingEndTime, String location, Integer meetingHospital, String tumourGroup);
        
        List<String> getDisplayList(List<PatientInMeetingDTO> patients);

	List<PatientInMeetingDTO> filterByAllCriteria(Map<MeetingItem, Meeting> meetingMap, String patientForename, String patientSurname, String speciality, String meetingdate, String hospitalnumber, String clickedFrom, DateRange dateRage);

	void saveOrUpdate(Meeting meetingObject);

	void merge(Meeting meeting);

    void deleteMeeting(Meeting meeting);

	boolean isCreateMeetingAllowed();

	/**
	 * Overloads saveOrUpdate for a single MeetingItem, apart from saving a whole Meeting.
	 */
	void saveOrUpdate(MeetingItem item);

	Date findLastDiscussed(Integer patientId);

	int getFutureMeetingsMyPatientCount(Integer userId, Integer hospitalId);

	int getPastMeetingsMyPatientCount(Integer userId, Integer hospitalId);

	Map<Integer, Date> findNewestMeetingForPatientListByHospital(Integer hospitalId);

	/**
	 * noteId is a primitive int while patientId is an Integer, so a null note id cannot be passed.
	 */
	List<Object[]> getMeetingByPatientAndNote(Integer patientId, int noteId);

	List<MeetingItemBlog> getBlogPosts(Integer meetingId, Integer patientId);

	/**
	 * Blog posts are addressed by meeting id and patient id together; deleting also needs the post's
	 * own id.
	 */
	public void addBlogPost(Integer meetingId, Integer patientId, MeetingItemBlog blogPost);

	public void deleteBlogPost(Integer meetingId, Integer patientId, int blogPostId);

	/**
	 * Lock and unlock name the user as well as the item; isBlogLocked asks by the two ids only.
	 */
	public void lockMeetingBlog(Integer meetingId, Integer patientId, Integer userId);

	public void unlockMeetingBlog(Integer meetingId, Integer patientId, Integer userId);

	public boolean isBlogLocked(int meetingId, int patientId);

	void setMeetingResponses(MeetingItem meetingItem, List<ConsultationNote> patientConsultationNotes);

	List<MeetingDto> listMeetingsDetails(List<String> selectedUserNames, Date startDate, Date endDate, Integer hospitalId, String tumourGroup);

	/**
	 * Same filters as the overload above, with pageNumber and pageSize bounding which results
	 * come back.
	 */
	List<MeetingDto> listMeetingsDetails(List<String> selectedUserNames, Date startDate, Date endDate, Integer hospitalId, String tumourGroup, int pageNumber, int pageSize);

	List<Meeting> getPatientMeetings(Integer patientId);

	Map<MeetingItem, Meeting> getPastMeetingsMyPatient(Integer userId, Integer hospitalId);

	Map<MeetingItem, Meeting> getFutureMeetingsMyPatient(Integer userId, Integer hospitalId);

	List<PatientInMeetingDTO> convertMeetingListTODto(Map<MeetingItem, Meeting> meetingMap);

	Map<Integer, List<String>> getPatientSummaryReferences(Integer [] selectedIds);

	Meeting loadByGuid(String guid);

	boolean isUserInMeetingWithPatient(User user, Patient patient);

	/**
	 * The item is chosen from the given meeting by its guid string rather than by a numeric id.
	 */
	MeetingItem loadItemAndSetBlogItems(Meeting meeting, String itemGuid);
}
