/*
 * Declares operations on named attendee lists kept per tumour group: loading them, adding and
 * removing members, saving a list built from a meeting's attendees, and copying a list's members
 * into a meeting. addNewAttendee reports through its boolean whether the user was already listed.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;

import java.util.List;

public interface MdtListService {

	public List<MdtList> loadMdtList(String tumourGroup);

	public MdtList load(Integer id);

	public void deleteMdtListAttendebyId(Integer id);

	public boolean addNewAttendee(MdtList mdtList, List<User> userList, int attendeeId);

	public void removeAttendee(MdtList mdtList, String attendeeToDeleteUsername);

	public void saveMDTList(String mdtlistname, boolean insert, MdtList mdtListDetails, Meeting meeting);

	public void addMdtListToMeetingAttendees(MdtList mdtList, Meeting meeting);

	public void prepareMeeting(MdtList mdtList, Meeting m);

	public void delete(MdtList mdtList);

	public List<Attendee> getAttendeesListForMDT(MdtList mdtList);

}
