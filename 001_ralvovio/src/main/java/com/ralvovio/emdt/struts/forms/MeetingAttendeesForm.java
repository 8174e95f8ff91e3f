/*
 * Binds the attendee list of one meeting for editing and checks it before saving. getAttendee lets
 * indexed form input reach attendee positions that do not exist yet by adding blank attendees.
 * validate returns an error message, or null when the input is acceptable.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingAttendeesForm {
	/**
	 * validate only checks attendees when the action equals this text exactly.
	 */
	private static final String SAVE = "Save";
	private static final Logger log = LoggerFactory.getLogger(MeetingAttendeesForm.class);
    private String[] selected;
    private Meeting meeting;
    private String action;
    private String errors;

    private boolean prgRedirect = false;
    
    public boolean isPrgRedirect() {
		return prgRedirect;
	}
	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
	public Meeting getMeeting() {
        return meeting;
    }
    
    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the selected
     */
    public String[] getSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(String[] selected) {
        this.selected = selected;
    }
    
   	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	/**
	 * Requires a meeting to be set. Keeps attendees in a LinkedHashSet so that iteration order,
	 * and therefore the index, stays stable. Example: with one attendee and index 2, two blank
	 * attendees are added, the size becomes 3, and the third is returned.
	 */
	public Attendee getAttendee(int index) {
        if (meeting.getAttendees() == null) {
            meeting.setAttendees(new LinkedHashSet<Attendee>());
        } else if (!(meeting.getAttendees() instanceof LinkedHashSet)) {
            meeting.setAttendees(new LinkedHashSet<Attendee>(meeting.getAttendees()));
        }
        while (index >= meeting.getAttendees().size()) {
            meeting.getAttendees().add(new Attendee());
            meeting.setAttendees(meeting.getAttendees());
        }
        // Sets cannot be indexed, so a list copy is made on every call to find the entry at that
        // position.
        return new ArrayList<Attendee>(meeting.getAttendees()).get(index);
    }
    
   
    public void reset(Meeting editmeeting) {
        this.meeting=editmeeting;
        
    }
    
    /**
     * The target argument is not read. The first failing check decides the returned message.
     */
    public String validate(Object target) {
		log.debug("Action form " + action );
		if (SAVE.equals(action)) {
			if (getMeeting().getAttendees() == null || getMeeting().getAttendees().size() == 0) {
				return "Please add at least one attendee .";
			}
			for (Attendee att : getMeeting().getAttendees()) {
				if (att.getUser() == null) {
					return "Attendee cannot be empty";
				}
			}
		}
		return null;
	}
    
}
