/*
 * Carries a meeting's discussed patients, which of them are checked, and the patient search fields
 * between the page and the action. reset is the entry point before display: it takes the meeting,
 * marks every meeting item's patient as selected, clears the displayed ids and pending delete,
 * then clears the search fields and fills the username and user id name maps. The maps are only
 * added to while at least one of them is empty, so once both hold entries, later user lists do not
 * change the names.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This form carries the patients discussed at a meeting and the patient search
 * parameters between the page and the action. It behaves both as a presenter
 * of the user data, and as a collector for the user data that is entered into
 * the form.
 * 
 */
public class MeetingPatientForm {

	private Meeting meeting;

	/**
	 * Ids of patients listed on the page; reset clears it to null.
	 */
	private String[] patientIdsDisplayed;
	/**
	 * Patient ids as strings, one per checked box; reset fills it from the meeting items.
	 */
	private String[] selected;

	private String action;
	private String patientAction;
	private String nhsNumber;
	private String hospitalNumber;
	private String name;
	private String dob;
	private String patientStatus;
	private String primaryClinician;
	private String primarySite;
	/**
	 * resetPatientSearch sets it back to 0, the int default.
	 */
	private int id;
	private Date validatedDate;
	private String scope;
	private String message;
	/**
	 * Username to display name and user id to display name; built in resetPatientSearch, and only
	 * while either map is empty.
	 */
	private Map<String, String> userMap = new HashMap<String, String>();
	private Map<Integer, String> userIdMap = new HashMap<Integer, String>();
	private List<User> emdtUsers = new ArrayList<User>();
	private String patientToDelete;
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * Resets the form ready for display, setting the patient search parameters
	 * to null, and the patients discussed list to the specified items.
	 * 
	 * @param editMeeting
	 */
	public void reset(Meeting editMeeting, List<User> users) {
		// meeting must be set first, because setItemsToSelected reads its items.
		meeting = editMeeting;

		setItemsToSelected();
		patientIdsDisplayed = null;
		patientToDelete = null;
		// users becomes emdtUsers and feeds the name maps.
		resetPatientSearch(users);
	}

	/**
	 * Set all the items in the meeting as 'selected' so they are checked for
	 * display.
	 */
	public void setItemsToSelected() {
		// One entry per meeting item; a meeting with no items gives an empty array, not null.
		selected = new String[meeting.getItems().size()];
		for (int i = 0; i < selected.length; i++) {
			// Copying the items into a list allows positional access; entry i is the patient id of
			// the i-th item in the collection's iteration order, so every discussed patient starts
			// checked.
			MeetingItem mi = new ArrayList<MeetingItem>(meeting.getItems()).get(i);
			selected[i] = mi.getPatientDiscussed().getId().toString();
		}
	}

	/**
	 * Resets the search parameters to blank values.
	 */
	private void resetPatientSearch(List<User> users) {
		nhsNumber = null;
		hospitalNumber = null;
		name = null;
		dob = null;
		id = 0;
		validatedDate = null;
		scope = null;
		primaryClinician = null;
		patientStatus = null;
		primarySite = null;
		message = null;
		// The list is stored as given, not copied.
		this.emdtUsers = users;
		// users is only iterated when a map is empty, and must be non-null then.
		if (userMap.isEmpty() || userIdMap.isEmpty()) {
			for (User user : users) {
				// Name is forename, a space, then surname; a missing forename gives just the
				// surname, a missing surname leaves a trailing space, e.g. "Ann ", and both
				// missing give an empty string.
				StringBuilder userForeAndSurName = new StringBuilder("");
				if (user.getForename() != null) {
					userForeAndSurName.append(user.getForename());
					userForeAndSurName.append(" ");
				}
				if (user.getSurname() != null) {
					userForeAndSurName.append(user.getSurname());
				}
				// A repeated username or id overwrites the earlier entry, so the last user in the
				// list wins.
				userMap.put(user.getUsername(), userForeAndSurName.toString());
				userIdMap.put(user.getId(), userForeAndSurName.toString());
			}
		}
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	/**
	 * @return The set of items that are to be 'selected' to appear as check
	 *         boxes in the patient list dealt with by this form.
	 */
	public String[] getSelected() {
		return selected;
	}

	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	/**
	 * @return The set of patient ids that are currently displayed in the list
	 *         that is managed by this form.
	 */
	public String[] getPatientIdsDisplayed() {
		return patientIdsDisplayed;
	}

	public void setPatientIdsDisplayed(String[] patientIdsDisplayed) {
		this.patientIdsDisplayed = patientIdsDisplayed;
	}

	public String getNhsNumber() {
		return nhsNumber;
	}

	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}

	public String getHospitalNumber() {
		return hospitalNumber;
	}

	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getPatientStatus() {
		return patientStatus;
	}

	public void setPatientStatus(String patientStatus) {
		this.patientStatus = patientStatus;
	}

	public String getPrimaryClinician() {
		return primaryClinician;
	}

	public void setPrimaryClinician(String primaryClinician) {
		this.primaryClinician = primaryClinician;
	}

	public String getPrimarySite() {
		return primarySite;
	}

	public void setPrimarySite(String primarySite) {
		this.primarySite = primarySite;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getValidatedDate() {
		return validatedDate;
	}

	public void setValidatedDate(Date validatedDate) {
		this.validatedDate = validatedDate;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * @return The last search result report for display.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Map of usernames to full names
	 */
	public Map<String, String> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
	}

	/**
	 * Map of user ids to full names
	 */
	public Map<Integer, String> getUserIdMap() {
		return userIdMap;
	}

	public void setUserIdMap(Map<Integer, String> userIdMap) {
		this.userIdMap = userIdMap;
	}

	public List<User> getEmdtUsers() {
		return emdtUsers;
	}

	public void setEmdtUsers(List<User> emdtUsers) {
		this.emdtUsers = emdtUsers;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPatientToDelete() {
		return patientToDelete;
	}

	public void setPatientToDelete(String patientToDelete) {
		this.patientToDelete = patientToDelete;
	}

	public String getPatientAction() {
		return patientAction;
	}

	public void setPatientAction(String patientAction) {
		this.patientAction = patientAction;
	}

}
