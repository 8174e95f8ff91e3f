/*
 * A read-only, persisted subscription that shows meetings from the meeting service as calendar
 * events. It fetches the meetings in the filter's date range, restricted to the current web user
 * unless that user has admin or all-patients access. Each meeting becomes a non-editable event of
 * type "meeting" with a link to the meeting, wrapped with the subscription's colours. Save and
 * delete do nothing.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.HTMLViewEvent;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

@Entity
@DiscriminatorValue("meeting")
public class MeetingSubscription extends CalendarSubscription {

	private static final long serialVersionUID = 4495611321473597023L;

	public MeetingSubscription(boolean enabled, String name) {
		super(enabled,name);
	}
	
	public MeetingSubscription(boolean enabled, String name, String bgColour, String fgColour, String owner) {
		super(enabled,name,bgColour,fgColour,owner);
	}

	
	public MeetingSubscription() {
		
	}
	
	@Override
	public void delete(Event event) {
		
	}

	@Transient 
	@Override
	public boolean isWritable() {
		return false;
	}

	
	@Override
	public List<Event> getEvents(EventFilter filter, WebApp webApp) {
		List<MeetingDto> meetings = getMeetings(filter, webApp);
		List<Event> events = new ArrayList<Event>(meetings.size());
		Event e;
		// The event id comes from the meeting id, while the edit link uses the meeting's guid. The
		// category is fixed to "eMDT Meeting" for every meeting.
		for (MeetingDto m : meetings) {
			e = new Event();
			e.setTitle(m.getMeeting_title());
			e.setStartDate(m.getMeeting_date());
			e.setEndDate(m.getMeeting_endDate());
			e.setCategory("eMDT Meeting");
			e.setId(m.getMeeting_id());
			e.setEditable(false);
			e.setEditUrl("../meetings/selectMeeting.form?id=" + m.getMeeting_guid());
			e.setType("meeting");
			
			HTMLViewEvent viewable = new HTMLViewEvent(e);
			viewable.setBgColour(this.bgColour);
			viewable.setFgColour(this.fgColour);
			events.add(viewable);
		}
		return events;
	}

	private List<MeetingDto> getMeetings(EventFilter filter, WebApp webApp) {
		MeetingService meetingService = (MeetingService) SpringApplicationContext.getBean("meetingService");
		
		List<String> userList = null; //null for admin users and users with access to all patients
		// The role checks use the web app's current user, not the filter's user.
		if (!webApp.hasAdminRole(webApp.getCurrentUser()) && !webApp.hasAccessToAllPatientsRole(webApp.getCurrentUser())) {
			userList = new ArrayList<String>();
			userList.add(webApp.getCurrentUser().getUsername());
		}
		List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, filter.getDateRange().getStart(), filter.getDateRange().getEnd(), null, null);
		return meetingDtoList;
	}
	
	@Transient 
	public String getResourceId() {
		// Built from the prefix and the subscription name, with no separator.
		return "MeetingResource"+name;
	}

	@Override
	public void save(Event event) {
		
	}
}
