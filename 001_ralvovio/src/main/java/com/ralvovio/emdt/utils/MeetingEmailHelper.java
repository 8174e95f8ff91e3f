/*
 * Collects the attendees that a user ticked on one of three meeting e-mail forms into a list
 * supplied by the caller. The form type is found with instanceof. Each branch parses the form's
 * selected ids as integers and adds every attendee of the form's meeting whose id equals one of
 * them. Any other object, or null, leaves the list unchanged.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.emdt.struts.forms.FollowupEmailsForm;
import com.ralvovio.emdt.struts.forms.MeetingInvitationForm;
import com.ralvovio.emdt.struts.forms.SendInvitationForm;
import com.ralvovio.entities.event.Attendee;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingEmailHelper
{
	private static final Logger log = LoggerFactory.getLogger(MeetingEmailHelper.class);
	
	/**
	 * The list is only appended to, never cleared, and an id that appears twice in selected adds
	 * its attendee twice. Example: selected {"5","x","7"} with attendees 5, 6 and 7 adds 5 then 7,
	 * while "x" is logged and skipped.
	 */
	public static void includeSelectedAttendeeToList(Object formObject, List<Attendee> selectedAttendees) {
		FollowupEmailsForm followupEmailForm = null;
		MeetingInvitationForm meetingInvitationForm = null;
		SendInvitationForm sendInvitationForm = null;
		
		if(formObject instanceof FollowupEmailsForm) {
			followupEmailForm = (FollowupEmailsForm)formObject;
		} else if(formObject instanceof MeetingInvitationForm) {
			meetingInvitationForm = (MeetingInvitationForm) formObject;
		} else if (formObject instanceof SendInvitationForm) {
			sendInvitationForm = (SendInvitationForm) formObject;
		}
			
		if(followupEmailForm != null) {
			// A null selected array or a meeting without attendees adds nothing, because of the
			// null checks in the loop conditions.
			for(int i=0; followupEmailForm.selected != null && i<followupEmailForm.selected.length; i++) {
				Integer selId;
				try {
					selId = Integer.valueOf(followupEmailForm.selected[i]);
					if(followupEmailForm.getMeeting() != null && followupEmailForm.getMeeting().getAttendees() != null) {
						for(int x=0; x<followupEmailForm.getMeeting().getAttendees().size(); x++) {
							// The attendee collection is copied into an ArrayList to reach it by
							// index, so matches follow that collection's iteration order.
							if(selId.equals(new ArrayList<Attendee>(followupEmailForm.getMeeting().getAttendees()).get(x).getId()))
								selectedAttendees.add(new ArrayList<Attendee>(followupEmailForm.getMeeting().getAttendees()).get(x));
					    }
					}
				}
				catch (NumberFormatException e) {
				   // this was no number skip
					log.debug("Error: " + e);
				}	
			}
		} else if (meetingInvitationForm != null) {
			// The same matching as the branch above, reading the public selected field of
			// MeetingInvitationForm.
			for(int i=0; meetingInvitationForm.selected != null && i<meetingInvitationForm.selected.length; i++) {
				Integer selId;
				try {
					selId = Integer.valueOf(meetingInvitationForm.selected[i]);
					if(meetingInvitationForm.getMeeting() != null && meetingInvitationForm.getMeeting().getAttendees() != null) {
						for(int x=0; x<meetingInvitationForm.getMeeting().getAttendees().size(); x++) {
							if(selId.equals(new ArrayList<Attendee>(meetingInvitationForm.getMeeting().getAttendees()).get(x).getId()))
								selectedAttendees.add(new ArrayList<Attendee>(meetingInvitationForm.getMeeting().getAttendees()).get(x));
					    }
					}
				}
				catch (NumberFormatException e) {
				   // this was no number skip
					log.debug("Error: " + e);
				}
				
			}			
		} else if (sendInvitationForm != null) {
			// Here the ids are read through getSelected() rather than a field, and the matching is
			// otherwise the same.
			for(int i=0; sendInvitationForm.getSelected() != null && i<sendInvitationForm.getSelected().length; i++) {
				Integer selId;
				try {
					selId = Integer.valueOf(sendInvitationForm.getSelected()[i]);
					if(sendInvitationForm.getMeeting() != null && sendInvitationForm.getMeeting().getAttendees() != null) {
						for(int x=0; x<sendInvitationForm.getMeeting().getAttendees().size(); x++) {
							if(selId.equals(new ArrayList<Attendee>(sendInvitationForm.getMeeting().getAttendees()).get(x).getId()))
								selectedAttendees.add(new ArrayList<Attendee>(sendInvitationForm.getMeeting().getAttendees()).get(x));
					    }
					}
				}
				catch (NumberFormatException e) {
				   // this was no number skip
					log.debug("Error: " + e);
				}	
			}
		}
	}
}
