/*
 * Meeting data access contract. It covers date-range, before and after queries filtered by
 * attendee, hospital and speciality, attendee and current-user lookups, duplicate detection, raw detail
 * rows, patient meetings, meetings with outstanding actions and lookup by GUID.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Meeting;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MeetingDAO extends DataAccessObject<Meeting>{

	List <Meeting> list(Date start, Date end, String attendeeName, Integer hospitalId, String speciality);
	List <Meeting> listBefore(Date date, String attendeeName, Integer hospitalId, String speciality);
	List <Meeting> listAfter(Date date, String attendeeName, Integer hospitalId, String speciality);
	
	int getMeetingCount();
	
	List<Meeting> listByAttendee(String userName);
	
	List<Meeting> listByAttendees(List<String> userNames, Date startDate, Date endDate, Integer hospitalId, String speciality);

	List<Meeting> listMeetingsByCurrentUser(String userName, Integer userId, Date startDate, Date endDate);
	
	List<Meeting> listAfterBySpeciality(String speciality);

	List<Meeting> findDuplicateMeeting(Date startDate, Date endDate, String location, Integer hospitalId, String tumourGroup);


	List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String speciality);
	/**
	 * Paged form of the overload above: it takes the same filters plus a zero-based page number and a
	 * page size.
	 */
	List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String speciality, int pageNumber, int pageSize);

	List<Meeting> getPatientMeetings(Integer id);
	
	/**
	 * Takes an array of patient summary ids and returns a list of strings under each Integer key.
	 * MeetingScheduleDAO and NotificationDAO declare the same signature.
	 */
	Map<Integer,List<String>> getPatientSummaryReferences(Integer[] selectedIds);
	
	public Meeting loadByGuid(String meetingGuid);
	
	List<Meeting> listMeetingsWithActionsOutstanding();

}
