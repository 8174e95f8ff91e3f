/*
 * Holds the meeting being edited, the attendee to add, the MDT list choices and the submitted
 * action, and checks them in validate before the action uses them. The action string picks the
 * check: loading a saved MDT list, saving the attendees as a named list, or by default the
 * organiser email; the add action only gets the attendee check.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.util.StringUtils;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Meeting invitation form that carries the meeting invitation data between the
 * page and the action.
 */
public class MeetingInvitationForm {

	private Meeting meeting;
	private Attendee newAttendee;
	 private String action;
	private List<MdtList> mdtListLists = new ArrayList<MdtList>();
    private Integer selectedmdtList;
    private String mdtlistname;
    private boolean locked = false;
    private Integer selectedUserId;
    private List<User> users;
    public String[] selected;
    /**
     * Action values are compared case-insensitively in validate, so "load mdt" or "SAVE MDT" also
     * match.
     */
    private static final String LOADMDT = "Load MDT";
    private static final String SAVEMDT = "save MDT";

    private boolean prgRedirect = false;

    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

	public String getMdtlistname() {
		return mdtlistname;
	}

	public void setMdtlistname(String mdtlistname) {
		this.mdtlistname = mdtlistname;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	public Attendee getNewAttendee() {
		return newAttendee;
	}

	public void setNewAttendee(Attendee newAttendee) {
		this.newAttendee = newAttendee;
	}
	

	public List<MdtList> getMdtListLists() {
		return mdtListLists;
	}

	public void setMdtListLists(List<MdtList> mdtListLists) {
		this.mdtListLists = mdtListLists;
	}

	public Integer getSelectedmdtList() {
		return selectedmdtList;
	}

	public void setSelectedmdtList(Integer selectedmdtList) {
		this.selectedmdtList = selectedmdtList;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public Integer getSelectedUserId() {
		return selectedUserId;
	}

	public void setSelectedUserId(Integer selectedUserId) {
		this.selectedUserId = selectedUserId;
	}

	public List<User> getUsers() {
		return users;
	}
	
	public String[] getSelected(){
		return selected;
	}
	public void setSelected(String[] selected){
		this.selected=selected;
	}

	/**
	 * check on the user inputs. e.g, they enter a valid organiser email
	 * address.
	 * 
	 * @return The error message to display if the form cannot be submitted, or
	 *         null if the information entered is valid.
	 */
	public String validate() {
		// Runs for every action: any attendee row with no user stops validation here, before the
		// action-specific checks below.
		for (Attendee att : meeting.getAttendees()) {
			if (att.getUser() == null) {
				return "Attendee cannot be empty";
			} 
		}
		
	// With no attendees and any action but add or Load MDT, this message is returned before the
	// branches below; action "save MDT" with no attendees never reaches the list name checks.
	if(!"add".equalsIgnoreCase(getAction()) && !(LOADMDT.equalsIgnoreCase(getAction())) && meeting.getAttendees()!=null && (meeting.getAttendees().size()==0)){
			return " Meeting Attendees added successfully.";
		} 
		
		else if (LOADMDT.equalsIgnoreCase(getAction())) {	
			// A selected list id of 0 means no MDT list was picked.
			if (getSelectedmdtList() == 0)
				return "Please select one MDT List name.";
		} else if (SAVEMDT.equalsIgnoreCase(getAction())) {
			if (StringUtils.isEmpty(getMdtlistname())) {
				return "Please Enter MDT List Name.";
			}else if((getMdtlistname().trim().length()) > 50){
				
				setMdtlistname(getMdtlistname());
		
				// Length is counted after trimming, so a 52-character entry with one space at each
				// end (50 after trim) passes, while 51 non-space characters fail.
				return "MDT List Name cannot be greater than 50.";
			}
		} else if (!"add".equalsIgnoreCase(getAction())) {
			// Any other action except add, including a null action, falls here and requires a
			// well-formed organiser email.
			if (StringUtils.isEmpty(meeting.getOrganiserEmailAddress())) {
				return "Organiser email address is required.";
			}
			try {
				// The constructor parses the address and validate applies the stricter syntax
				// checks; either throws AddressException, which is reported with the entered text.
				InternetAddress address = new InternetAddress(meeting.getOrganiserEmailAddress());
				address.validate();
			} catch (AddressException e) {
				return meeting.getOrganiserEmailAddress()+" is an invalid e-mail address.";
			}
		}
		return null;
	}

}
