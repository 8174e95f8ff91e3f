/*
 * Meeting data access contract. It covers date-range, before and after queries filtered by
 * speciality, status and role, attendee and current-user lookups, duplicate detection, raw detail
 * rows, patient meetings, meetings with outstanding actions and lookup by GUID.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Meeting;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MeetingDAO extends DataAccessObject<Meeting>{

	List <Meeting> list(Date startData, Date endData, String speciality, Integer meetingStatusId, String role);
	List <Meeting> listBefore(Date date, String speciality, Integer meetingStatusId, String role);
	List <Meeting> listAfter(Date date, String speciality, Integer meetingStatusId, String role);
	
	int getMeetingCount();
	
	List<Meeting> listByAttendee(String userName);
	
	List<Meeting> listByAttendees(List<String> userNames, Date startDate, Date endDate, Integer hospitalId, String role);

	List<Meeting> listMeetingsByCurrentUser(String userName, Integer hospitalId, Date startDate, Date endDate);
	
	List<Meeting> listAfterBySpeciality(String string);

	List<Meeting> findDuplicateMeeting(Date normalizeTime, Date normalizeEndTime, String format, Integer hospitalId, String status);


	List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String role);
	/**
	 * Paged form of the overload above: it takes the same filters plus a first-result offset and a
	 * maximum row count.
	 */
	List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String role, int firstResult, int maxResults);

	List<Meeting> getPatientMeetings(Integer id);
	
	/**
	 * Takes an array of patient ids and returns a list of strings under each Integer key.
	 * MeetingScheduleDAO and NotificationDAO declare the same signature.
	 */
	Map<Integer,List<String>> getPatientSummaryReferences(Integer[] patientsIds);
	
	public Meeting loadByGuid(String meetingGuid);
	
	List<Meeting> listMeetingsWithActionsOutstanding();

}
