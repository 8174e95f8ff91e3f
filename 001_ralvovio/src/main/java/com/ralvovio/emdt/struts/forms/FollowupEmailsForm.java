/*
 * Backs a page for sending follow-up emails about a meeting. It holds the meeting, lock state, the
 * selected recipients and flags for what to include. reset must run first: it loads the meeting,
 * clears the selections and copies the meeting's lock state. validate then checks the organiser's
 * address unless the action is "add".
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.StringUtils;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

public class FollowupEmailsForm {

    private static final long serialVersionUID = -282164197691853155L;
    private Meeting meeting;
    private Attendee newAttendee;
    private String action;
    /**
     * Holds the meeting's lock state as the text "true" or "false", set by reset.
     */
    private String locked;
    private Integer selectedUserId;
    /**
     * Public as well as exposed through getters and setters, so it can be set directly or through
     * binding; reset empties it rather than nulling it.
     */
    public String[] selected;
    public boolean includePatientDetails;
    public boolean includelink;
    private boolean prgRedirect = false;

    /**
     * @return the prgRedirect
     */
    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    /**
     * @param prgRedirect the prgRedirect to set
     */
    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * editMeeting must be non-null, since isLocked is called on it right away. The lock flag is
     * copied once here; a later change to the meeting's lock state is not reflected until the next
     * reset.
     */
    public void reset(Meeting editMeeting) {
        selected = new String[0];
        this.meeting = editMeeting;
        if (meeting.isLocked()) {
            setLocked("true");
        } else {
            setLocked("false");
        }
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

    /**
     * Returns null when valid, or an error message. An action of "add", in any case, skips every
     * check; any other action, including null, requires meeting to be set and the organiser
     * address to be non-empty and parseable.
     */
    public String validate(Object obj) {
        if (!"add".equalsIgnoreCase(getAction())) {
            if (StringUtils.isEmpty(meeting.getOrganiserEmailAddress())) {
                return "Organiser email is address required.";
            } else {
                // A malformed address makes either the InternetAddress constructor or validate
                // throw AddressException. Both are caught here and reported with the address
                // itself.
                try {
                    InternetAddress address = new InternetAddress(meeting.getOrganiserEmailAddress());
                    address.validate();
                } catch (AddressException e) {
                    return meeting.getOrganiserEmailAddress() + " is an invalid e-mail address.";
                }
            }
        }
        return null;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public Integer getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(Integer selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    public String[] getSelected() {
        return selected;
    }

    public void setSelected(String[] selected) {
        this.selected = selected;
    }

    public boolean isIncludePatientDetails() {
        return includePatientDetails;
    }

    public void setIncludePatientDetails(boolean includePatientDetails) {
        this.includePatientDetails = includePatientDetails;
    }

    public boolean isIncludelink() {
        return includelink;
    }

    public void setIncludelink(boolean includelink) {
        this.includelink = includelink;
    }
}
