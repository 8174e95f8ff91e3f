/*
 * MeetingItem data access contract for a patient's discussion history. It provides last-discussed
 * dates, past and future meetings with matching counts filtered by hospital, report rows by
 * speciality and primary clinician, and lookups by patient, meeting, note or GUID.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.User;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MeetingItemDAO extends DataAccessObject<MeetingItem> {
	
	public Date findLastDiscussed(int patientId);
	
	public List<Object[]> getLastDiscussedReport(String specialty, User primaryClinican, Date addedDate);

	public List<Object[]> getNextMeetingReport(String specialty, User primaryClinican, Date addedDate);
	
	public Map<Integer, Date> findLastDiscussedForPatientList();

	public int getFutureMeetingsMyPatientCount(int userId, Integer hospitalId);

	public int getPastMeetingsMyPatientCount(Integer userId,	Integer hospitalId);
	
	public Map<Integer, Date> findNewestMeetingForPatientListByHospital(int hospitalId);
	
	public List<Object[]> getMeetingByPatientAndNote(Integer patientId, int noteId);
	
	public MeetingItem findByPatientAndMeeting(int patientId, int meetingId);
	
	/**
	 * Maps each MeetingItem to its Meeting, so one result holds both entities. The count methods
	 * above take the same user and hospital arguments.
	 */
	Map<MeetingItem, Meeting> getPastMeetingsMyPatient(Integer userId, Integer hospitalId);
	
	Map<MeetingItem, Meeting> getFutureMeetingsMyPatient(int userId, Integer hospitalId);

	public MeetingItem loadByGuid(String meetingItemGuid);
}
