/*
 * The meeting jobs: list and filter meetings, create, edit, lock and delete a meeting, its
 * patients and attendees, open it and step through its items, record responses, actions and
 * virtual-meeting comments, send invitations and follow-up mails (read from the SMTP server on
 * this machine), the PDFs made from pages fetched at server.url, the patient reports, re-ordering,
 * the meeting form and meeting schedules.
 */
package com.ralvovio.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.emdt.PlannedMeetingFilter;
import com.ralvovio.emdt.services.MdtListService;
import com.ralvovio.emdt.struts.forms.PatientsToNextMeetingForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.webapp.WebApp;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Multipart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

class MeetingsTest extends MeetingsTestSupport {

	/**
	 * Pattern used for every startDate parameter posted to the meeting forms.
	 */
	static final SimpleDateFormat DMY = new SimpleDateFormat("dd/MM/yyyy");

	@Test
	void meetingListFilterAndClose() throws Exception {
		MockHttpSession session = loginAdmin();
		createMeeting(session, "Listed " + SFX, SITE);
		String hospital = "" + app(session).getCurrentUser().getHospital().getId();
		// filterId 2 is the one that selects PlannedMeetingFilter, as checked next. A page of -3
		// is shown as page 0.
		mvc.perform(get("/meetings/setMeetingFilter.form").param("filterId", "2").param("hospitalFilterId", hospital).param("page", "-3").session(session))
				.andExpect(forwardedUrl("/meetings/meetingHistory.jsp")).andExpect(request().attribute("currentPage", 0));
		assertTrue(app(session).getFilter() instanceof PlannedMeetingFilter);
		// The hospital filter is kept in the session as an Integer, not as the posted string.
		assertEquals(Integer.valueOf(hospital), session.getAttribute("hospitalFilterIdSelected"));
		// Closing the meeting clears it from the application and redirects to the list with
		// filterId 0.
		mvc.perform(get("/meetings/closeMeeting.form").session(session)).andExpect(redirectedUrl("setMeetingFilter.form?filterId=0"));
		assertNull(app(session).getCurrentMeeting());
		// With no current meeting, resuming falls back to the meeting history page; with one open
		// it shows the patients page.
		mvc.perform(get("/meetings/resumeMeeting.form").session(session)).andExpect(forwardedUrl("/meetings/meetingHistory.jsp"));
	}

	@Test
	void openResumeAndStepThroughItems() throws Exception {
		MockHttpSession session = loginAdmin();
		// The guid of the first current item is kept to step back to it later.
		String first = openMeeting(session).getCurrentItem().getGuid();
		mvc.perform(get("/meetings/navigateMeeting.form").param("action", "nextMeetingItem").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		MeetingItem current = app(session).getCurrentMeeting().getCurrentItem();
		assertNotEquals(first, current.getGuid());
		// Moving to the next item also moves the application's current patient to that item's
		// patient.
		assertEquals(current.getPatientDiscussed().getId(), app(session).getPatient().getId());
		mvc.perform(get("/meetings/selectMeetingItem.form").param("itemId", first).session(session)).andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		assertEquals(first, app(session).getCurrentMeeting().getCurrentItem().getGuid());
		mvc.perform(get("/meetings/resumeMeeting.form").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(model().attributeExists("meetingItem"));
	}

	/** Next and previous patient on a meeting that has no patients yet stay on the meeting page. */
	@Test
	void stepThroughMeetingWithoutPatients() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = createMeeting(session, "Empty " + SFX, SITE);
		// Both directions are tried on a meeting with no items; each stays on the patients page
		// and leaves the meeting current.
		for (String action : new String[] {"nextMeetingItem", "previousMeetingItem"}) {
			mvc.perform(get("/meetings/navigateMeeting.form").param("action", action).session(session))
					.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		}
		assertEquals(m.getId(), app(session).getCurrentMeeting().getId());
	}

	@Test
	void editLockUnlockAndDeleteMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "edit").param("page", "Overview").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingOverview.jsp")).andExpect(model().attribute("page", "Overview"));
		// "lockOnly" locks the meeting, and the same post also stores the new location, as both
		// checks below show.
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.location", "Room 4").param("selectedHospital", "" + m.getHospital().getId())
				.param("startDate", DMY.format(m.getDate())).param("startTime", "10:00").param("endTime", "11:00").param("lockOnly", "yes"),
				flash().attribute("message", "Meeting locked Successfully"));
		assertTrue(meetings().load(m.getId()).isLocked());
		assertEquals("Room 4", meetings().load(m.getId()).getLocation());
		// Unlocking needs no other fields in the post.
		prg(session, post("/meetings/createAndEditMeeting.form").param("unlockOnly", "yes"), flash().attribute("message", "Meeting unlocked Successfully"));
		assertTrue(!meetings().load(m.getId()).isLocked());
		// After the delete the meeting can no longer be loaded, so load returns null.
		prg(session, post("/meetings/createAndEditMeeting.form").param("deleteOnly", "true"), redirectedUrl("/meetings/resumeMeeting.form"));
		assertNull(meetings().load(m.getId()));
	}

	@Test
	void meetingEndingBeforeItStartsIsRefused() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session));
		// An end time of 10:00 before a start of 11:00 is refused with a flash error.
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.title", "Backwards " + SFX).param("meeting.tumourGroup", SITE)
				.param("selectedHospital", "" + app(session).getCurrentUser().getHospital().getId()).param("startDate", "01/01/2030")
				.param("startTime", "11:00").param("endTime", "10:00").param("updateOnly", "true"),
				flash().attribute("error", "The end time must be after the start time."));
		// The limit is set on the shared static properties. The finally block puts it back to
		// "unlimited" so meetings can still be created elsewhere in the same JVM.
		WebApp.accessProperties.setProperty("emdt_max_meetings", "0");
		try {
			mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session))
					.andExpect(forwardedUrl("/meetings/meetingHistory.jsp")).andExpect(request().attribute("errors", "The licence does not allow any more meetings."));
		} finally {
			WebApp.accessProperties.setProperty("emdt_max_meetings", "unlimited");
		}
	}

	/** A new meeting posted back unsaved shows the end time chosen for it, not one hour after its start. */
	@Test
	void unsavedNewMeetingShowsItsChosenEndTime() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session));
		// Without updateOnly the post does not save. The form shown after the redirect must still
		// carry 12:30, not 11:00, which is one hour after the start.
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.title", "Unsaved " + SFX).param("meeting.tumourGroup", SITE)
				.param("selectedHospital", "" + app(session).getCurrentUser().getHospital().getId()).param("startDate", "01/01/2030")
				.param("startTime", "10:00").param("endTime", "12:30"))
				.andExpect(model().attribute("meetingForm", Matchers.hasProperty("endTime", Matchers.is("12:30"))));
	}

	@Test
	void lockMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		// Locking through this GET stays on the patients page and reports success there.
		mvc.perform(get("/meetings/lockMeeting.form").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(request().attribute("message", "Meeting locked Successfully"));
		assertTrue(meetings().load(m.getId()).isLocked());
	}

	@Test
	void searchAndRemoveMeetingPatients() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = meetingWithPatients(session);
		// The name search is posted with every other filter empty and scope "all"; it stores its
		// hits in the session under "searchpatient".
		prg(session, post("/meetings/addMeetingPatients.form").param("patientAction", "").param("name", "Smith" + SFX).param("nhsNumber", "")
				.param("hospitalNumber", "").param("patientStatus", "").param("primaryClinician", "").param("primarySite", "")
				.param("scope", "all").param("resultPart", "1"), redirectedUrl("/meetings/addMeetingPatients.form"));
		assertEquals(1, ((List<?>) session.getAttribute("searchpatient")).size());
		// The patient is removed by guid, and the meeting keeps its other item, so one item is
		// left.
		prg(session, post("/meetings/addMeetingPatients.form").param("patientAction", "removePatientFromMeeting").param("patientToDelete", p2.getGuid()),
				flash().attribute("successMsg", "Patients removed from meeting."));
		assertEquals(1, meetings().load(m.getId()).getItems().size());
	}

	@Test
	void attendeesAndMdtList() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		assertEquals(2, meetings().load(m.getId()).getAttendees().size());
		mvc.perform(get("/meetings/viewMeetingAttendee.form").session(session))
				.andExpect(forwardedUrl("/meetings/meetingAttendeeSummary.jsp")).andExpect(model().attributeExists("meetingInviteForm"));
		mvc.perform(get("/meetings/mdtList.form").session(session)).andExpect(forwardedUrl("/meetings/mdtList.jsp"));
		// The action value is the button label. The expected flash message begins with a space and
		// must match exactly.
		prg(session, post("/meetings/mdtList.form").param("action", "Remember current attendees as MDT list").param("mdtlistname", "List " + SFX),
				flash().attribute("message", " MDT List created successfully"));
		// a third attendee added since the meeting was opened stays when another one is deleted
		int third = user("third" + SFX);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + third));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"));
		mvc.perform(get("/meetings/changeMeetingAttendee.form").session(session)).andExpect(forwardedUrl("/meetings/changeAttendees.jsp"));
		// The attendee row of the user with id userId is picked, and its row id, not the user id,
		// is posted for deletion.
		Integer other = meetings().load(m.getId()).getAttendees().stream().filter(a -> a.getUser().getId() == userId).findFirst().get().getId();
		prg(session, post("/meetings/changeMeetingAttendee.form").param("action", "Delete").param("selected", "" + other),
				redirectedUrl("/meetings/changeMeetingAttendee.form"));
		// Two attendees at open, three after the add, then two after one delete; the third, added
		// after opening, is not dropped.
		assertEquals(2, meetings().load(m.getId()).getAttendees().size());
	}

	/** A meeting prepared from an MDT list gets new attendee rows: the rows that carry the list entries' ids stay with their meetings. */
	@Test
	void meetingPreparedFromAnMdtListLeavesOtherAttendeesAlone() throws Exception {
		MockHttpSession session = loginAdmin();
		openMeeting(session);
		prg(session, post("/meetings/mdtList.form").param("action", "Remember current attendees as MDT list").param("mdtlistname", "Prepared " + SFX));
		MdtListService lists = (MdtListService) context.getBean("mdtListService");
		// The list is found among those of SITE by its unique name.
		MdtList list = lists.loadMdtList(SITE).stream().filter(l -> ("Prepared " + SFX).equals(l.getMdtListName())).findFirst().get();
		Meeting m = createMeeting(session, "Prepared " + SFX, SITE);
		// A direct JDBC connection to the emdt database, closed by try-with-resources, reads the
		// attendee table as it is stored.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			// Aggregates "attendee_id:meeting_id" for each attendee row whose id is one of the
			// list's entry ids, ordered by id, for example "41:7,42:7". Equal text before and
			// after prepareMeeting shows none of those rows moved to the new meeting or changed.
			PreparedStatement st = c.prepareStatement("SELECT string_agg(attendee_id || ':' || meeting_id, ',' ORDER BY attendee_id) FROM attendee"
					+ " WHERE attendee_id IN (SELECT mdt_list_attendee_id FROM mdt_list_attendee_details WHERE mdt_list_id = ?)");
			st.setInt(1, list.getId());
			ResultSet rs = st.executeQuery();
			rs.next();
			String before = rs.getString(1);
			lists.prepareMeeting(list, m);
			// The same statement is run again after prepareMeeting, so the two strings are built
			// the same way.
			rs = st.executeQuery();
			rs.next();
			assertEquals(before, rs.getString(1));
		}
		// The new meeting still gets two attendees from the list.
		assertEquals(2, meetings().load(m.getId()).getAttendees().size());
	}

	/** Attendees added in two rounds: one taken off the meeting between them can be added again. */
	@Test
	void attendeesAddedInTwoRounds() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = createMeeting(session, "Rounds " + SFX, SITE);
		int first = user("first" + SFX);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + first));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + userId));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"));
		// The row id of the first user's attendee entry, which is what the delete below takes.
		Integer attendee = meetings().load(m.getId()).getAttendees().stream().filter(a -> a.getUser().getId() == first).findFirst().get().getId();
		mvc.perform(get("/meetings/changeMeetingAttendee.form").session(session));
		prg(session, post("/meetings/changeMeetingAttendee.form").param("action", "Delete").param("selected", "" + attendee));
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session));
		// Adding the removed user again must leave no error in the flash.
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + first),
				flash().attribute("error", Matchers.nullValue()));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"));
		// The first user is counted once though added twice, with a delete between the two adds.
		assertEquals(3, meetings().load(m.getId()).getAttendees().size());
	}

	/** A name typed in for someone who is no user of the program does not stop the picked attendees being saved. */
	@Test
	void typedInAttendeeWithoutUserDoesNotStopTheSave() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = createMeeting(session, "Typed " + SFX, SITE);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + userId));
		// An empty user id with a typed username and address stands for someone who is not a user.
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "")
				.param("newAttendee.user.username", "nobody" + SFX).param("newAttendee.user.email", "nobody" + SFX + "@localhost"));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"),
				redirectedUrl("../meetings/viewMeetingAttendee.form"), flash().attribute("message", "Meeting Attendees added successfully."));
		assertEquals(2, meetings().load(m.getId()).getAttendees().size());
	}

	/**
	 * Summary switch, action, response and virtual-meeting comments; with the PDF archive on, the
	 * action also archives the meeting page, fetched from server.url in the user's session.
	 */
	@Test
	void summarySwitchActionResponseBlogAndArchive() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String item = m.getCurrentItem().getGuid();
		// An empty summaryId with forward "patientSummary" opens the meeting's patient summary
		// page.
		mvc.perform(get("/meetings/changeSummary.form").param("summaryId", "").param("forward", "patientSummary").session(session))
				.andExpect(forwardedUrl("/meetings/viewMeetingPatientSummary.jsp"));
		HttpServer server = pageServer("meetings/printPatientsInCurrentMeeting.jsp");
		Path dir = Files.createTempDirectory("archive");
		// A clone of all properties is kept. The finally block clears and refills them, so every
		// key set here is undone.
		Properties saved = (Properties) WebApp.properties.clone();
		// server.url points at the local page server's port, so the archive's page fetch goes
		// there.
		WebApp.properties.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/ralvovio/");
		WebApp.properties.setProperty("emdt.archive.pdf.enabled", "true");
		WebApp.properties.setProperty("emdt.archive.pdf.location", dir + "/");
		try {
			// updateAction answers with JSON; the action message is read from it.
			mvc.perform(post("/meetings/updateAction.form").param("itemId", item).param("patientDiscussed", "on")
					.param("meetingItemAction", "Scan " + SFX).session(session).with(csrf()))
					.andExpect(jsonPath("$.actionMessage").value("Action is saved successfully."));
			// The archive file may appear only after the response, so the directory is polled up
			// to 100 times at 100 ms, about ten seconds. If none appears, files[0] ends the test
			// with an exception.
			File[] files = new File[0];
			for (int i = 0; i < 100 && files.length == 0; i++) {
				Thread.sleep(100);
				files = dir.toFile().listFiles();
			}
			assertTrue(files[0].getName().startsWith("Meeting_at_" + m.getHospital().getHospitalName()), files[0].getName());
			// A PDF file begins with the bytes "%PDF".
			assertTrue(new String(Files.readAllBytes(files[0].toPath())).startsWith("%PDF"));
			// The cookie the page server saw must be this session's id, which shows the page was
			// fetched in the user's session.
			assertEquals("JSESSIONID=" + session.getId(), pageCookie);
		} finally {
			WebApp.properties.clear();
			WebApp.properties.putAll(saved);
			server.stop(0);
		}
		// The action text is stored on the item whatever happened with the archive.
		assertEquals("Scan " + SFX, meetings().loadMeetingItem(m.getCurrentItem().getId()).getMeetingItemAction());
		mvc.perform(post("/meetings/updateResponse.form").param("itemId", item).param("meetingResponseTitle", "Plan")
				.param("meetingResponseResponsetoPrimaryClinician", "Surgery").param("meetingResponseDateOfInformation", "01/02/2030")
				.session(session).with(csrf())).andExpect(jsonPath("$.responseMessage").value("Response sent successfully."));
		// Posting the first comment on the item gives a listing of size 1.
		mvc.perform(post("/meetings/virtualMeetingHandler.form").param("itemId", item).param("blogAction", "post")
				.param("blogComment", "Agree " + SFX).session(session).with(csrf())).andExpect(jsonPath("$.blogListingSize").value(1));
		// Locking the comments, then the checklock request reports locked as true.
		mvc.perform(post("/meetings/virtualMeetingHandler.form").param("itemId", item).param("blogAction", "lock").session(session).with(csrf()));
		mvc.perform(get("/meetings/virtualMeetingHandler.form").session(session).param("itemId", item).param("blogAction", "checklock"))
				.andExpect(jsonPath("$.locked").value(true));
	}

	/** The patient's meeting-history report, and my patients in meetings searched by surname. */
	@Test
	void patientMeetingHistoryAndMyPatientsInMeetings() throws Exception {
		MockHttpSession session = loginAdmin();
		openMeeting(session);
		mvc.perform(get("/meetings/patientMeetingHistoryReport.form").param("patient", p1.getGuid()).session(session))
				.andExpect(forwardedUrl("patientMeetingHistoryReport.jsp"))
				.andExpect(model().attribute("patientMeetingReportDtoList", Matchers.hasSize(Matchers.greaterThan(0))));
		// The search posts and is redirected to a GET carrying action=SEARCH and the same
		// parameters; the empty hospital stays as an empty parameter.
		MvcResult r = mvc.perform(post("/emdt/patientInMeeting.form").param("patientSurname", p1.getSurname()).param("selectedHospital", "")
				.session(session).with(csrf())).andReturn();
		assertEquals("/emdt/patientInMeeting.form?action=SEARCH&patientSurname=" + p1.getSurname() + "&selectedHospital=",
				r.getResponse().getRedirectedUrl());
		// The redirect is followed by hand in the same session to run the search.
		mvc.perform(get(r.getResponse().getRedirectedUrl()).session(session)).andExpect(forwardedUrl("patientInMeeting.jsp"));
		List<?> list = (List<?>) session.getAttribute("meetingList");
		assertTrue(list.size() > 0);
		// The list shown has as many entries as the meetings found.
		assertEquals(list.size(), ((List<?>) session.getAttribute("displayList")).size());
	}

	/** A meeting date with a two-digit year or a day past the month's end is reported, not searched silently. */
	@Test
	void myPatientsInMeetingsReportsAMeetingDateThatIsNoDate() throws Exception {
		MockHttpSession session = loginAdmin();
		// A two-digit year and day 32 are both rejected with the format message, and the search
		// page is shown again.
		for (String date : new String[] {"15/01/25", "32/01/2025"}) {
			mvc.perform(get("/emdt/patientInMeeting.form").param("action", "SEARCH").param("meetingdate", date).param("selectedHospital", "")
					.session(session)).andExpect(forwardedUrl("patientInMeeting.jsp"))
					.andExpect(request().attribute("errorMsg", "Please ensure meeting date is in dd/mm/yyyy format."));
		}
	}

	@Test
	void reorderAndSortMeetingItems() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		List<MeetingItem> items = new ArrayList<>(m.getItems());
		// Each item guid is sent as a parameter name with its new position as the value. Giving
		// the first item 1 and the second 0 swaps them, as the check below shows.
		mvc.perform(post("/meetings/moveMeetingItem.form").param("dispatchMethod", "reOrderMeeting")
				.param(items.get(0).getGuid(), "1").param(items.get(1).getGuid(), "0").session(session).with(csrf()))
				.andExpect(forwardedUrl("/meetings/reOrderMeetingItems.jsp"));
		assertEquals(items.get(1).getGuid(), meetings().load(m.getId()).getItems().get(0).getGuid());
		// A sortOrder with no dispatchMethod sorts the current meeting in the application and
		// forwards to the referrals patients page.
		mvc.perform(post("/meetings/moveMeetingItem.form").param("sortOrder", "desc").session(session).with(csrf()))
				.andExpect(forwardedUrl("/referrals/viewPatients.jsp"));
		assertEquals(p1.getId(), app(session).getCurrentMeeting().getItems().get(0).getPatientDiscussed().getId());
		// Sorting ascending puts a different patient first than descending did.
		mvc.perform(post("/meetings/moveMeetingItem.form").param("sortOrder", "asc").session(session).with(csrf()));
		assertEquals(p2.getId(), app(session).getCurrentMeeting().getItems().get(0).getPatientDiscussed().getId());
	}

	/** A meeting with a patient who has no primary clinician is sorted by clinician, that patient first when ascending. */
	@Test
	void sortMeetingWithPatientWithoutClinician() throws Exception {
		MockHttpSession session = loginAdmin();
		Patient none = patient("Hazel", null, SITE);
		meetingWithPatients(session, p1, none);
		// The meeting is selected before sorting, as in the other tests that use
		// meetingWithPatients.
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
		mvc.perform(post("/meetings/moveMeetingItem.form").param("sortOrder", "asc").session(session).with(csrf()))
				.andExpect(forwardedUrl("/referrals/viewPatients.jsp"));
		assertEquals(none.getId(), app(session).getCurrentMeeting().getItems().get(0).getPatientDiscussed().getId());
	}

	/** A re-order posted from a session without the meetings application leaves another user's meeting as it is. */
	@Test
	void reorderWithoutTheApplicationLeavesOtherMeetingsAlone() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		List<MeetingItem> items = new ArrayList<>(m.getItems());
		mvc.perform(post("/meetings/moveMeetingItem.form").param("dispatchMethod", "reOrderMeeting")
				.param(items.get(0).getGuid(), "0").param(items.get(1).getGuid(), "1").session(session).with(csrf()));
		MockHttpSession other = loginAdmin();
		// The second session has no "emdt" attribute, so it holds no meetings application.
		other.removeAttribute("emdt");
		// The reversed order posted from that session goes to the patients page and leaves the
		// stored order as the first session set it.
		mvc.perform(post("/meetings/moveMeetingItem.form").param("dispatchMethod", "reOrderMeeting")
				.param(items.get(0).getGuid(), "1").param(items.get(1).getGuid(), "0").session(other).with(csrf()))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		assertEquals(items.get(0).getGuid(), meetings().load(m.getId()).getItems().get(0).getGuid());
	}

	/** The invitation is sent with its calendar entry to the chosen attendees; its PDF is the meeting page fetched from server.url in the user's session. */
	@Test
	void sendInvitationsWithCalendarEntryAndPdf() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		HttpServer server = pageServer("meetings/MeetingSummary.jsp");
		// The old server.url is kept and put back in finally, together with stopping the page
		// server.
		String serverUrl = WebApp.properties.getProperty("server.url");
		WebApp.properties.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/ralvovio/");
		try {
			mvc.perform(get("/meetings/sendInvitationToAttendee.form").session(session))
					.andExpect(forwardedUrl("/meetings/sendInvitationToAttendee.jsp")).andExpect(model().attributeExists("sendInvitationForm"));
			// Every attendee of the meeting is selected, by attendee row id.
			String[] ids = m.getAttendees().stream().map(a -> "" + a.getId()).toArray(String[]::new);
			mvc.perform(post("/meetings/sendInvitationToAttendee.form").param("selected", ids).param("meeting.cbOveriewWithLink", "on")
					.param("meeting.cbAttachPDF", "on").session(session).with(csrf()))
					.andExpect(redirectedUrl("../meetings/viewMeetingAttendee.form")).andExpect(flash().attribute("messageList", List.of("Emails dispatched.")));
		} finally {
			WebApp.properties.setProperty("server.url", serverUrl);
			server.stop(0);
		}
		// Admin must receive exactly one invitation.
		assertEquals(1, mails("admin@localhost", "Meeting invitation: " + m.getTitle()).size());
		// The invitation has three parts: the text, the calendar entry and the PDF.
		Multipart parts = (Multipart) mails("attendee" + SFX + "@localhost", "Meeting invitation: " + m.getTitle()).get(0).getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("Number of patients for discussion is 2."));
		// The calendar part carries the meeting title on a SUMMARY: line.
		assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).contains("SUMMARY:" + m.getTitle()));
		assertTrue(new String(parts.getBodyPart(2).getInputStream().readAllBytes()).startsWith("%PDF"));
		assertEquals("JSESSIONID=" + session.getId(), pageCookie);
	}

	/** The page for the PDF cannot be fetched (nothing listens at server.url): the invitation still goes out, without the PDF. */
	@Test
	void invitationGoesOutWhenThePdfCannotBeMade() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String serverUrl = WebApp.properties.getProperty("server.url");
		// Nothing listens on port 1, so fetching the page for the PDF fails.
		WebApp.properties.setProperty("server.url", "http://localhost:1/ralvovio/");
		try {
			mvc.perform(get("/meetings/sendInvitationToAttendee.form").session(session));
			mvc.perform(post("/meetings/sendInvitationToAttendee.form").param("selected", "" + m.getAttendees().iterator().next().getId())
					.param("meeting.cbAttachPDF", "on").session(session).with(csrf())).andExpect(flash().attribute("message", "Emails sent"));
		} finally {
			WebApp.properties.setProperty("server.url", serverUrl);
		}
		// Two parts, the text and the calendar entry, with no PDF.
		assertEquals(2, ((Multipart) mails("@localhost", "Meeting invitation: " + m.getTitle()).get(0).getContent()).getCount());
	}

	/** The invitation names the meeting's speciality by its label in the list EMDT/tumourGroup of the first data. */
	@Test
	void invitationNamesTheSpeciality() throws Exception {
		MockHttpSession session = loginAdmin();
		// The speciality is posted as the code "UpperGI"; the mail must show its label.
		Meeting m = createMeeting(session, "Speciality " + SFX, "UpperGI");
		mvc.perform(get("/meetings/sendInvitationToAttendee.form").session(session));
		mvc.perform(post("/meetings/sendInvitationToAttendee.form").param("selected", "" + m.getAttendees().iterator().next().getId())
				.param("meeting.cbOveriewWithLink", "on").session(session).with(csrf())).andExpect(flash().attribute("message", "Emails sent"));
		String body = ((Multipart) mails("@localhost", "Meeting invitation: " + m.getTitle()).get(0).getContent()).getBodyPart(0).getContent().toString();
		// The label line is checked with its exact spacing.
		assertTrue(body.contains("Speciality:      Upper GI"), body);
	}

	@Test
	void followUpMails() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/editMeetingFollowupMails.form").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp")).andExpect(model().attributeExists("followupEmailsForm"));
		// The current item is marked as discussed before the follow-up mails are sent.
		mvc.perform(post("/meetings/updateAction.form").param("itemId", m.getCurrentItem().getGuid()).param("patientDiscussed", "on").session(session).with(csrf()));
		String[] ids = m.getAttendees().stream().map(a -> "" + a.getId()).toArray(String[]::new);
		prg(session, post("/meetings/editMeetingFollowupMails.form").param("action", "Send emails").param("selected", ids)
				.param("includePatientDetails", "true").param("includelink", "true"), flash().attribute("message", "Emails dispatched."))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp"));
		String body = ((Multipart) mails("attendee" + SFX + "@localhost", "Meeting Follow-up: " + m.getTitle()).get(0).getContent())
				.getBodyPart(0).getContent().toString();
		// The patient appears in the mail as the upper-case surname, a comma and the forename,
		// e.g. "SMITH, Ann".
		assertTrue(body.contains(m.getCurrentItem().getPatientDiscussed().getSurname().toUpperCase() + ", Ann"), body);
		// With includelink set, the body carries the server.url link.
		assertTrue(body.contains(WebApp.properties.getProperty("server.url")), body);
		// An organiser address that is not an e-mail address is refused on Save, and the page
		// names the value.
		mvc.perform(post("/meetings/editMeetingFollowupMails.form").param("action", "Save").param("meeting.organiserEmailAddress", "not an address")
				.session(session).with(csrf()))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp"))
				.andExpect(request().attribute("error", "not an address is an invalid e-mail address."));
	}

	/** A meeting schedule, and the next meeting it suggests for the current patient of its speciality, made when the patient is added. */
	@Test
	void meetingScheduleSuggestsTheNextMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		String site = "Skin" + SFX;
		String hospital = "" + app(session).getCurrentUser().getHospital().getId();
		mvc.perform(get("/meetings/meetingSchedule.form").session(session))
				.andExpect(forwardedUrl("/meetings/meetingSchedule.jsp")).andExpect(model().attributeExists("meetingSchedule"));
		// An end time of 13:00 before 14:00 is refused.
		prg(session, post("/meetings/meetingSchedule.form").param("speciality", site).param("selectedHospital", hospital)
				.param("dayOfWeek", "Wednesday").param("startTime", "14:00").param("endTime", "13:00"),
				flash().attribute("errorMsg", "The end time must be after the start time."));
		// A valid schedule is saved; the success message literally reads "speciality null", as the
		// check expects.
		prg(session, post("/meetings/meetingSchedule.form").param("speciality", site).param("selectedHospital", hospital).param("dayOfWeek", "Wednesday")
				.param("startTime", "14:00").param("endTime", "15:00").param("location", "Room 9").param("attendeesIdList", "" + userId),
				flash().attribute("successMsg", "Meeting schedule updated for speciality null")).andExpect(forwardedUrl("/meetings/meetingSchedule.jsp"));
		Patient p = patient("Green", null, site);
		meetingWithPatients(session, p);
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
		mvc.perform(get("/emdt/addCurrentPatientToNextMeeting.form").param("task", "selectNextMeeting").session(session))
				.andExpect(forwardedUrl("patientToNextMeeting.jsp"));
		PatientsToNextMeetingForm form = (PatientsToNextMeetingForm) session.getAttribute("patientsToNextMeetingForm");
		// the meeting the patient is in, and three made from the schedule
		assertEquals(4, form.getFutureMeetingMap().size());
		// Entries made from the schedule carry a schedule id as the value, so the first non-null
		// value picks one of them.
		Map.Entry<Meeting, Integer> next = form.getFutureMeetingMap().entrySet().stream().filter(e -> e.getValue() != null).findFirst().get();
		assertEquals("Room 9", next.getKey().getLocation());
		// The choice is posted as text, for example "scheduleId=12,date=2031-01-08", which names
		// the schedule and the day instead of an existing meeting id.
		String suggestion = "scheduleId=" + next.getValue() + ",date=" + new SimpleDateFormat("yyyy-MM-dd").format(next.getKey().getDate());
		prg(session, post("/emdt/addCurrentPatientToNextMeeting.form").param("action", "addToSelectedMeeting").param("meetingId", suggestion),
				flash().attributeExists("PatientAddedToMeetingMessage"));
		// The meeting made from the schedule is found among future meetings by its speciality and
		// location.
		Meeting made = meetings().listAfter(new Date(), null, null, null).stream()
				.filter(x -> site.equals(x.getTumourGroup()) && "Room 9".equals(x.getLocation())).findFirst().get();
		assertEquals(p.getId(), made.getItems().get(0).getPatientDiscussed().getId());
		// The meeting made from the schedule has two attendees.
		assertEquals(2, made.getAttendees().size());
	}

	/** Several patients selected in a list go to the chosen meeting together. */
	@Test
	void selectedPatientsGoToTheChosenMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = meetingWithPatients(session, p1);
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
		// The three new patients' guids are sent as one comma-separated value.
		String selected = patient("Ash", null, SITE).getGuid() + "," + patient("Birch", null, SITE).getGuid() + "," + patient("Elm", null, SITE).getGuid();
		mvc.perform(get("/emdt/addCurrentPatientToNextMeeting.form").param("task", "selectNextMeeting").param("isMultipleSelect", "true")
				.param("selected", selected).param("selectedspeciality", SITE).session(session)).andExpect(forwardedUrl("patientToNextMeeting.jsp"));
		prg(session, post("/emdt/addCurrentPatientToNextMeeting.form").param("action", "addToSelectedMeeting").param("meetingId", "" + m.getId()),
				flash().attributeExists("PatientAddedToMeetingMessage"));
		// One item from before plus the three selected patients makes four.
		assertEquals(4, meetings().load(m.getId()).getItems().size());
	}

	/** A consultation note filled in during the meeting is linked to the item, and its meeting report can be printed. */
	@Test
	void consultationNoteInMeetingAndItsReport() throws Exception {
		MockHttpSession session = loginAdmin();
		// The form's name gets a suffix of nanoTime % 1000 on top of SFX, and the form has one
		// field, "weight".
		FormDefinition def = designForm(session, "F" + SFX + System.nanoTime() % 1000, "weight");
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "edit").session(session));
		// Setting the meeting's form path makes the patients page offer that form for each item.
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.formPath", def.getPath().toString())
				.param("selectedHospital", "" + m.getHospital().getId()).param("startDate", DMY.format(m.getDate()))
				.param("startTime", "10:00").param("endTime", "11:00").param("updateOnly", "true"), flash().attribute("message", "Meeting saved Successfully"));
		String item = m.getCurrentItem().getGuid();
		mvc.perform(get("/meetings/selectMeetingItem.form").param("itemId", item).session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(model().attributeExists("consultationNoteForm"));
		// The field is posted as "value[weight]"; "isFromMeeting" and the item guid tie the note
		// to the meeting item.
		mvc.perform(post("/meetings/consultationNote.form").param("isMeetingNote", "isFromMeeting").param("meetingItemGuid", item)
				.param("value[weight]", "72").session(session).with(csrf()))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(request().attribute("noteSavedSuccess", "Form saved successfully"));
		// The item carries the saved note's id once the note is stored.
		Integer noteId = meetings().loadMeetingItem(m.getCurrentItem().getId()).getConsultationNoteId();
		assertNotNull(noteId);
		mvc.perform(get("/emdt/patientMeetingReport.form").param("noteId", "" + noteId).session(session))
				.andExpect(forwardedUrl("../meetings/printPatientMeetingReport.jsp"));
		// After the report is opened, the session's current item carries the same note id.
		assertEquals(noteId, app(session).getCurrentMeeting().getCurrentItem().getConsultationNoteId());
		// An id 100,000 above the saved one is assumed to match no note, so the error page is
		// shown.
		mvc.perform(get("/emdt/patientMeetingReport.form").param("noteId", "" + (noteId + 100000)).session(session))
				.andExpect(forwardedUrl("../errors.jsp")).andExpect(request().attribute("error", "No Meeting Report was Found for this patient"));
	}
}
