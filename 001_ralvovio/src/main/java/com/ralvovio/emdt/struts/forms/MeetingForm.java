/*
 * Binds a meeting to an edit screen, turning its Date values into separate date and time strings
 * and back. reset copies lock, virtual-meeting, past-meeting and hospital state from the meeting
 * into string fields. validate then checks the entered speciality, hospital, times and date. Most
 * getters read the meeting first and only use the entered strings when the meeting lacks a value,
 * so a meeting must be set before they are called. The per-patient accessors find meeting items by
 * the patient id, written as a string.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.AttendeeApproval;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingForm{

	private static final Logger log = LoggerFactory.getLogger(MeetingForm.class);

	/**
	 * HH is the 24-hour clock, so zero-padded times compare as plain strings in time order, which
	 * validate relies on.
	 */
	private static final String TIME_FORMAT = "HH:mm";
	private static final String DATE_FORMAT = "dd/MM/yyyy";

	private List<PatientSummary> patientSummaryList;

	// Meeting Id
	private String meetingId;

	private Meeting meeting;

	/**
	 * Holds the entered date in dd/MM/yyyy form. It is combined with a time string in
	 * getParsedDate.
	 */
	protected String startDate;

	private FormDomain formDomain;

	private String startTime;

	private String endTime;

	private String currentUser;

	private String pastMeeting;

	private String locked;

	private String selectedHospital;

	private String virtualMeeting;

	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public MeetingForm() {
		super();
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	/**
	 * Returns false for every class.
	 */
	public boolean supports(Class clazz) {
		return false;
	}

	/**
	 * currentUser must be non-null, because its username is read before any check. Returns this
	 * form so that calls can be chained.
	 */
	public MeetingForm reset(Meeting editMeeting, User currentUser, String isClone) {

		this.meeting = editMeeting;

		if (meeting != null && meeting.getId() != null) {
			this.setMeetingId(meeting.getId().toString());
		}
		// Concatenating with an empty string always gives a String, even when the username is
		// null.
		this.currentUser = (currentUser.getUsername() + "");

		if (editMeeting != null) {
			if (editMeeting.isLocked()) {
				this.setLocked("true");

			} else {
				this.setLocked("false");
			}

			if (this.meeting.getVirtualMeeting() != null && this.meeting.getVirtualMeeting()) {
				this.setVirtualMeeting("1");
			} else {
				this.setVirtualMeeting("0");
			}
		}
		
		// Runs after the lock check, so a clone is always unlocked, even when the source meeting
		// is locked.
		if(isClone!=null && isClone.equalsIgnoreCase("true"))
						this.setLocked("false");

		if (meeting != null) {
			this.setPastMeeting(meeting.getPastMeeting());
		}

		if (meeting != null && meeting.getHospital() != null) {
			// Stores the hospital id as text to match the selectedHospital input.
			selectedHospital = meeting.getHospital().getId().toString();
		}

		return this;
	}

	/**
	 * obj must be a MeetingForm with a meeting set. The times are read from this form's own
	 * fields. The first failing check returns its message; null means the input is valid.
	 */
	public String validate(Object obj) {
		MeetingForm meetingForm = (MeetingForm) obj;
		
		String tumourGroup = meetingForm.getMeeting().getTumourGroup();

		// An empty or blank speciality fails, but a null one passes this check.
		if (tumourGroup != null && tumourGroup.trim().equalsIgnoreCase("")) {
			return "Please select a Speciality.";
		}

		if (StringUtils.isEmpty(meetingForm.getSelectedHospital())) {
			return "Please select a Hospital.";
		}

		// meetings running from 23:xx into 00:xx are allowed to end "before" they start
		if (startTime.compareTo(endTime) >= 0) {
			// Example: start 23:30 and end 00:15 passes, while start 14:00 and end 13:00 fails,
			// and so do equal times.
			if (!(startTime.compareTo("23:00") >= 0 && startTime.compareTo("23:59") <= 0 && endTime.compareTo("00:00") >= 0 && endTime.compareTo("00:59") <= 0)) {
				return "The end time must be after the start time.";
			}
		}

		Date start = getParsedStartDate();
		Date currentDate = new Date();

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		Date firstDateFrompreviousWeek = cal.getTime();

		// Applies only to new meetings (no meetingId). A start that cannot be parsed is null and
		// skips the check. Example: a start eight days ago fails, a start six days ago passes.
		if (start != null && getMeetingId() == null && start.before(firstDateFrompreviousWeek)) {
			log.debug("** checking the meeting time: start is " + start.toString() + ", current date is "
					+ currentDate.toString());
			return "Date value can not be before the past week.";
		}

		return null;
	}

	/**
	 * Joins startDate with the given time, e.g. "05/03/2020" and "09:30" into "05/03/2020 09:30".
	 * A new formatter is made on each call because SimpleDateFormat keeps state while parsing.
	 * Returns null after logging a warning if parsing fails.
	 */
	private Date getParsedDate(String time) {
		try {
			return new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT).parse(startDate + " " + time);
		} catch (ParseException e) {
			log.warn("Unable to parse date " + startDate + " " + time);
			return null;
		}
	}

	public Date getParsedStartDate() {
		return getParsedDate(startTime);
	}

	public Date getParsedEndDate() {
		return getParsedDate(endTime);
	}

	/**
	 * Prefers the meeting's stored date; the entered string is returned only when the meeting has
	 * no date.
	 */
	public String getStartDate() {
		if (meeting.getDate() == null) {
			return startDate;
		}
		return new SimpleDateFormat(DATE_FORMAT).format(meeting.getDate());
	}

	public void setStartDate(String date) {
		this.startDate = date;
	}

	/**
	 * Returns the discussed flag of the first matching item as "true" or "false". If no item
	 * matches, it returns "false".
	 */
	public String getPatientIsDiscussed(String id) {
		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				return item.isDiscussed() ? "true" : "false";
			}
		}
		return "false";
	}

	/**
	 * Any value other than "true" clears the flag. Every item with a matching patient is updated,
	 * not just the first.
	 */
	public void setPatientIsDiscussed(String id, String value) {

		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {

			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				if ("true".equals(value)) {
					item.setDiscussed(true);

				} else {
					item.setDiscussed(false);
				}
			}
		}
	}

	/**
	 * Attendees are matched by attendee name. If a matching patient has no matching approval, the
	 * search goes on to later items; it returns null when nothing matches.
	 */
	public String getPatientAttendeeNotes(String patientId, String attendeeId) {

		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(patientId)) {
				Iterator<AttendeeApproval> attIter = item.getAttendeesApprovals().iterator();

				while (attIter.hasNext()) {
					AttendeeApproval approval = attIter.next();
					if (approval.getAttendeeName().equals(attendeeId)) {
						return approval.getComment();
					}

				}
			}
		}

		return null;
	}

	/**
	 * Sets the comment on every matching approval of every matching patient item.
	 */
	public void setPatientAttendeeNotes(String patientId, String attendeeId, String value) {

		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {

			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(patientId)) {
				Iterator<AttendeeApproval> attIter = item.getAttendeesApprovals().iterator();
				while (attIter.hasNext()) {
					AttendeeApproval approval = attIter.next();
					if (approval.getAttendeeName().equals(attendeeId)) {
						approval.setComment(value);
					}
				}
			}
		}
	}

	public String getPatientNotes(String id) {
		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				return item.getNotes();
			}
		}
		return null;
	}

	/**
	 * Like the other setters, it writes to every item whose patient id matches.
	 */
	public void setPatientNotes(String id, String value) {

		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				item.setNotes(value);
			}
		}
	}

	public String getPatientReasonNotes(String id) {
		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				return item.getReasonNotDiscussed();
			}
		}
		return null;
	}

	public void setPatientReasonNotes(String id, String value) {

		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				item.setReasonNotDiscussed(value);
			}
		}
	}

	public String getFollowUpDate(String id) {
		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				if (item.getFollowUpDate() != null) {
					return new SimpleDateFormat(DATE_FORMAT).format(item.getFollowUpDate());
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Parsing is lenient by default in SimpleDateFormat, so an out-of-range day such as 31/02
	 * rolls over into the next month.
	 */
	public void setFollowUpDate(String id, String value) {
		Iterator<MeetingItem> iter = meeting.getItems().iterator();
		while (iter.hasNext()) {
			MeetingItem item = iter.next();
			if (("" + item.getPatientDiscussed().getId()).equals(id)) {
				try {

					item.setFollowUpDate(new SimpleDateFormat(DATE_FORMAT).parse(value));
				} catch (ParseException e) {
					// an unparseable date leaves the follow-up date unchanged
				}
			}
		}
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	/**
	 * Like getStartDate, the meeting's date comes first and the entered time is used only when
	 * that date is missing.
	 */
	public String getStartTime() {
		if (meeting.getDate() == null) {
			return startTime;
		}
		return new SimpleDateFormat(TIME_FORMAT).format(meeting.getDate());
	}

	public void setStartTime(String time) {
		this.startTime = time;
	}

	public String getEndTime() {
		// Returns the entered time when there is no end date and either the meeting already exists
		// or it has no start to work from.
		if (meeting.getEndDate() == null && (meeting.getId() != null || meeting.getDate() == null)) {
			return endTime;
		}

		// new meetings without an end date default to ending one hour after the start
		if (meeting != null && meeting.getEndDate() == null) {
			// Reached only for a new meeting with a start date and no end date. Example: a 23:30
			// start gives 00:30. The result is also stored in endTime.
			Calendar c = Calendar.getInstance();
			c.setTime(meeting.getDate());
			c.add(Calendar.HOUR, 1);
			endTime = new SimpleDateFormat(TIME_FORMAT).format(c.getTime());

			return endTime;
		}

		// Otherwise the stored end date is formatted.
		String endtime = new SimpleDateFormat(TIME_FORMAT).format(meeting.getEndDate());
		return endtime;

	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public String getPastMeeting() {
		return pastMeeting;
	}

	public void setPastMeeting(String pastMeeting) {
		this.pastMeeting = pastMeeting;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}

	public String getSelectedHospital() {
		return selectedHospital;
	}

	public void setSelectedHospital(String selectedHospital) {
		this.selectedHospital = selectedHospital;
	}

	public List<PatientSummary> getPatientSummaryList() {
		return patientSummaryList;
	}

	public void setPatientSummaryList(List<PatientSummary> patientSummaryList) {
		this.patientSummaryList = patientSummaryList;
	}

	public FormDomain getFormDomain() {
		return formDomain;
	}

	public void setFormDomain(FormDomain formDomain) {
		this.formDomain = formDomain;
	}

	public String getVirtualMeeting() {
		return virtualMeeting;
	}

	/**
	 * An empty or null input is stored as "0" through a second call, so the field always holds
	 * text.
	 */
	public void setVirtualMeeting(String isVirtual) {
		if (StringUtils.isEmpty(isVirtual)) {
			this.setVirtualMeeting("0");
		} else {
			this.virtualMeeting = isVirtual;
		}
	}

	/**
	 * Maps bound property names to the labels shown to users. A new map is built on each call, so
	 * callers may change it freely.
	 */
	public Map<String, String> getParamsNamesToReplace() {

		Map<String, String> paramsNamesToReplace = new HashMap<String, String>();
		paramsNamesToReplace.put("selectedHospital", "Hospital");
		paramsNamesToReplace.put("virtualMeeting", "Virtual Meeting");
		paramsNamesToReplace.put("tumourGroup", "Speciality");
		paramsNamesToReplace.put("formPath", "Forms");
		paramsNamesToReplace.put("summaryId", "Summary");

		return paramsNamesToReplace;

	}

}
