/*
 * Serializable pairing of one MeetingItem with its Meeting, the unit PatientInMeetingComparator
 * sorts: it reads the discussed patient from the item and the id, date, tumour group and hospital
 * from the meeting.
 */
package com.ralvovio.emdt.spring.dto;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;

import java.io.Serializable;

public class PatientInMeetingDTO implements Serializable{
	
	private static final long serialVersionUID = -980091651085497228L;
	
	private MeetingItem meetingItem;
	private Meeting meeting;
	public MeetingItem getMeetingItem() {
		return meetingItem;
	}
	public void setMeetingItem(MeetingItem meetingItem) {
		this.meetingItem = meetingItem;
	}
	public Meeting getMeeting() {
		return meeting;
	}
	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}
}
