/*
 * Holds the inputs for managing MDT lists on a meeting: the lists available, the list chosen to
 * load or delete, a name for saving, and the submitted action label. validate(meeting) first
 * checks that every attendee has a user. It then applies the checks for the chosen action and
 * returns the first error message it finds, or null when every check passes. The remaining members
 * are plain accessors.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MDTListForm {

	/**
	 * The submitted action is compared with these three labels using equalsIgnoreCase, so it must
	 * carry the same text, in any case. An action matching none of them skips every
	 * action-specific check.
	 */
	private static final String LOADMDT = "Add current meeting attendees from MDT list";
	private static final String SAVEMDT = "Remember current attendees as MDT list";
	private static final String DELETEMDT = "Delete MDT";

	/**
	 * Starts as an empty list, so getMdtListLists is non-null until setMdtListLists replaces it.
	 */
	private List<MdtList> mdtListLists = new ArrayList<MdtList>();
	/**
	 * validate treats both null and 0 as meaning no list has been chosen.
	 */
	private Integer selectedmdtList;
	private String mdtlistname;
	private String action;
	private Integer selectedmdtListDel;
	private Integer newAttendeeId;
	private Integer mdtBeingEdited;
	private String attendeeToDeleteUserName;
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public Integer getSelectedmdtListDel() {
		return selectedmdtListDel;
	}

	public void setSelectedmdtListDel(Integer selectedmdtListDel) {
		this.selectedmdtListDel = selectedmdtListDel;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the mdtListLists
	 */
	public List<MdtList> getMdtListLists() {
		return mdtListLists;
	}

	/**
	 * @param mdtListLists
	 *            the mdtListLists to set
	 */
	public void setMdtListLists(List<MdtList> mdtListLists) {
		this.mdtListLists = mdtListLists;
	}

	/**
	 * @return the selectedmdtList
	 */
	public Integer getSelectedmdtList() {
		return selectedmdtList;
	}

	/**
	 * @param selectedmdtList
	 *            the selectedmdtList to set
	 */
	public void setSelectedmdtList(Integer selectedmdtList) {
		this.selectedmdtList = selectedmdtList;
	}

	/**
	 * @return the mdtlistname
	 */
	public String getMdtlistname() {
		return mdtlistname;
	}

	/**
	 * @param mdtlistname
	 *            the mdtlistname to set
	 */
	public void setMdtlistname(String mdtlistname) {
		this.mdtlistname = mdtlistname;
	}

	/**
	 * @return the newAttendeeId
	 */
	public Integer getNewAttendeeId() {
		return newAttendeeId;
	}

	/**
	 * @param newAttendeeId
	 *            the newAttendeeId to set
	 */
	public void setNewAttendeeId(Integer newAttendeeId) {
		this.newAttendeeId = newAttendeeId;
	}

	/**
	 * @return the mdtBeingEdited
	 */
	public Integer getMdtBeingEdited() {
		return mdtBeingEdited;
	}

	/**
	 * @param mdtBeingEdited
	 *            the mdtBeingEdited to set
	 */
	public void setMdtBeingEdited(Integer mdtBeingEdited) {
		this.mdtBeingEdited = mdtBeingEdited;
	}

	/**
	 * @return the attendeeToDeleteUserName
	 */
	public String getAttendeeToDeleteUserName() {
		return attendeeToDeleteUserName;
	}

	/**
	 * @param attendeeToDeleteUserName
	 *            the attendeeToDeleteUserName to set
	 */
	public void setAttendeeToDeleteUserName(String attendeeToDeleteUserName) {
		this.attendeeToDeleteUserName = attendeeToDeleteUserName;
	}

	/**
	 * The attendee loop runs for every action, including unmatched ones. It returns at the first
	 * attendee whose user is null, and it needs getAttendees to return a non-null collection. When
	 * the attendee checks and the checks for the action all pass, the method returns null.
	 */
	@SuppressWarnings("deprecation")
	public String validate(Meeting meeting) {

		for (Attendee att : meeting.getAttendees()) {
			if (att.getUser() == null) {
				return "Attendee cannot be empty";
			}
		}

		if (LOADMDT.equalsIgnoreCase(getAction())) {
			// The selection is checked before the lock. A locked meeting with no list chosen
			// therefore reports the selection message, not "Meeting is closed."
			if (this.getSelectedmdtList() == null
					|| (this.getSelectedmdtList() != null && this
							.getSelectedmdtList().intValue() == 0)) {
				return "Please select one MDT List name";
			}

			if (meeting.isLocked()) {
				return "Meeting is closed.";
			}

		} else if (SAVEMDT.equalsIgnoreCase(getAction())) {
			// An empty attendee set fails here. Saving a list needs at least one attendee to
			// remember.
			if (meeting.getAttendees() != null
					&& meeting.getAttendees().size() == 0) {
				return "Please add at least one attendee ";
			}
			// The length limit is measured after trimming. A 52-character name that ends in two
			// spaces counts as 50 characters and passes.
			if (StringUtils.isEmpty(this.getMdtlistname())) {
				return " Please Enter MDT List Name";
			} else if (this.getMdtlistname().trim().length() > 50) {
				this.setMdtlistname(this.getMdtlistname());
				return "MDT List Name cannot be greater than 50";
			}
		} else if (DELETEMDT.equalsIgnoreCase(getAction())) {
			// Deleting uses the separate selectedmdtListDel value, with the same rule that null or
			// 0 means nothing was chosen.
			if (this.getSelectedmdtListDel() == null
					|| this.getSelectedmdtListDel().intValue() == 0) {
				return "Please select one MDT List name";
			}
		}
		return null;
	}
}
