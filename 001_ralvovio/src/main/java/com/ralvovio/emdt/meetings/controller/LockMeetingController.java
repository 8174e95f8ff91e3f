/*
 * Locks the meeting held as current in the session's EMDTApplication ("emdt") on a GET, for users
 * with ROLE_ADMIN or ROLE_MEETING_ADMIN. The meeting is saved as locked, each item's consultation
 * note is locked, and discussion blogging is switched off on items that allow it, with an audit
 * record for each change. The cached meetings list is cleared so it reloads. The note form for the
 * current item is then built and handed to EmdtUtil before viewPatients renders.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LockMeetingController {

	@Autowired
	private MeetingService meetingService;
	@Autowired
	private ConsultationNoteService consultationNoteService;

	/**
	 * A user lacking both roles gets AccessDeniedException before anything changes. The session
	 * must hold a current meeting; the steps run in order: meeting, notes, blogs, then audit.
	 */
	@RequestMapping(value = "/meetings/lockMeeting.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp"))
				.isAnyRoleGranted("ROLE_ADMIN", "ROLE_MEETING_ADMIN")) {
			throw new AccessDeniedException(
					"Privilege violation: user does not have appropriate roles");
		}
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session
				.getAttribute("emdt");
		Meeting meeting = app.getCurrentMeeting();
		meeting.setLocked(true);
		meetingService.saveOrUpdate(meeting);
		lockMeetingItemNotes(meeting, app);
		lockMeetingItemBlogs(meeting, app);
		// reset meetings list so it gets reloaded next time needed
		app.setMeetings(null);

		String msg = "Locked Meeting.  Meeting date: " + meeting.getDate()
				+ ", speciality: " + meeting.getTumourGroup() + ", hospital "
				+ meeting.getHospital().getHospitalName();
		Auditor.logAuditRecords(app.getCurrentUser().getId(), null,
				"Lock Meeting", msg,
				"EMDT", null);
		// The success message goes in a request attribute, not a flash attribute, since this
		// handler renders a view directly rather than redirecting.
		request.setAttribute("message", "Meeting locked Successfully");

		FormDomain formDomain = app.getFormDomain();
		// The note form is built for the session meeting's current item only after the locking
		// steps above.
		ConsultationNoteForm consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(
				app.getCurrentMeeting(),
				app.getCurrentMeeting().getCurrentItem(), formDomain,
				session.getServletContext().getRealPath("/"), app
						.getCurrentUser());
		EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, app,
				consultationNoteForm);
		return "/meetings/viewPatients";
	}

	/**
	 * For each item with a note id, it loads the note, marks it locked by the current user's
	 * username from now, records the user as modifier, saves it and audits it against the patient.
	 * Items without a note are skipped.
	 */
	private void lockMeetingItemNotes(Meeting m, EMDTApplication app) {
		for (MeetingItem meetingItem : m.getItems()) {
			if (meetingItem.getConsultationNoteId() != null) {

				ConsultationNote note = consultationNoteService
						.load(meetingItem.getConsultationNoteId());
				note.setLocked(true);
				note.setLockedBy(app.getCurrentUser().getUsername());
				note.setLockedSince(new Date());
				note.setModifiedByUser(app.getCurrentUser());
				consultationNoteService.saveOrUpdate(note);
				String action = "Form Locked";
				String msg = "Form with id  =" + note.getId() + " of Patient "
						+ meetingItem.getPatientDiscussed().getFullName()
						+ " locked by user " + app.getCurrentUser().getName();
				Auditor.logAuditRecords(app.getCurrentUser().getId(),
						meetingItem.getPatientDiscussed().getId(), action, msg,
						"EMDT", null);
			}
		}
	}

	/**
	 * Only items with blogging allowed change: each is set to false, saved through meetingService
	 * and audited against its patient. Items already switched off produce no save and no audit
	 * record.
	 */
	private void lockMeetingItemBlogs(Meeting m, EMDTApplication app) {
		for (MeetingItem meetingItem : m.getItems()) {
			if (meetingItem.getBloggingAllowed()) {
				meetingItem.setBloggingAllowed(false);
				meetingService.saveOrUpdate(meetingItem);
				String action = "Lock Virtual Meeting Discussion";
				String msg = "Virtual meeting discussion was locked by user "
						+ app.getCurrentUser().getName();
				Auditor.logAuditRecords(app.getCurrentUser().getId(),
						meetingItem.getPatientDiscussed().getId(), action, msg,
						"EMDT", null);
			}
		}
	}
}
