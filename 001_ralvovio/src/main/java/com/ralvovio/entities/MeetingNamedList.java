/*
 * Builds a read-only key/value list of meetings that take place after the moment it is
 * constructed, looked up through the Spring-registered "meetingService". Each key is the meeting
 * id as a string, and each value is an HTML-escaped line made of title, date and item count. The
 * list is filled once, in the constructor, so it does not change after that.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.SpringApplicationContext;

import java.util.Date;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class MeetingNamedList extends NamedList {
	
	private static final long serialVersionUID = 4243398160113050477L;

	public MeetingNamedList(String domain, String name) {
		super(domain, name);
		
		// The bean is fetched by name, so the Spring context must already be running when this
		// list is built.
		MeetingService meetingService =(MeetingService) SpringApplicationContext.getBean("meetingService");
		List<Meeting> meetings = meetingService.listAfter(new Date(), null, null, null);
		if (meetings.isEmpty()) {
			// The empty key keeps the list from being empty and holds a placeholder line.
			putValue("","(no meetings planned)");
		} else {
			for(Meeting m : meetings) {
				StringBuilder meetingDesc = new StringBuilder(m.getTitle());
				meetingDesc.append(" - "+ CalendarUtils.formatDate(m.getDate(),"dd/MM/yyyy HH:mm"));
				// Counts the meeting's items, so getItems() must be readable at this point.
				meetingDesc.append(" ("+m.getItems().size()+" patients)");
				
				putValue(m.getId().toString(),StringEscapeUtils.escapeHtml4(meetingDesc.toString()));
			}
		}
	}
	
	/**
	 * Returns false because the contents come from the meeting service rather than from stored
	 * pairs.
	 */
	@Override
	public boolean isEditable() {
		return false;
	}

}
