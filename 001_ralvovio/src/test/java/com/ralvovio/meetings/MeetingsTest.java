/*
 * The meeting jobs: list and filter meetings, create, edit, lock and delete a meeting, its
 * patients and attendees, open it and step through its items, record responses, actions and
 * virtual-meeting comments, send invitations and follow-up mails (read from the SMTP server on
 * this machine), and the patient meeting-history report.
 */
package com.ralvovio.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultHandlers.print;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.webapp.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class MeetingsTest extends WebAppTestSupport {

	static final String SFX = UUID.randomUUID().toString().substring(0, 8);
	static final String SITE = "Lung" + SFX;
	static Patient p1;
	static Patient p2;
	static int userId;

	@BeforeAll
	static void data() throws Exception {
		// The licence's meeting limit (emdt_max_meetings): the shared database holds other tests' meetings.
		WebApp.accessProperties.setProperty("emdt_max_meetings", "unlimited");
		userId = user("attendee" + SFX);
		com.ralvovio.webapp.services.UserService users = (com.ralvovio.webapp.services.UserService) context.getBean("userService");
		p1 = patient("Smith", users.loadUserById(userId));
		p2 = patient("Jones", users.findByUsernames("admin").get(0));
	}

	@AfterAll
	static void restore() {
		WebApp.accessProperties.remove("emdt_max_meetings");
	}

	static Patient patient(String surname, com.ralvovio.entities.User clinician) {
		Patient p = new Patient();
		p.setSurname(surname + SFX);
		p.setForename("Ann");
		p.setSex("F");
		p.setHospitalNumber("H" + SFX + surname);
		p.setPriority(0);
		p.setDateOfBirth(new Date(0));
		CareSpell cs = new CareSpell();
		cs.setPrimarySite(SITE);
		cs.setPrimaryClinician(clinician);
		p.addCareSpell(cs);
		return ((PatientService) context.getBean("patientService")).saveOrUpdate(p);
	}

	/** A user with the meetings role, made the way seed.sql makes the administrator. */
	static int user(String username) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement("INSERT INTO users (user_username, user_password, user_email, user_forename,"
					+ " user_surname, user_accountnonexpired, user_accountnonlocked, user_credentialsnonexpired, user_enabled, user_deleted,"
					+ " user_enforcestrongpassword, user_passwordcanexpire, user_ldapuser, hospital_id, user_creationdate, user_modifieddate, user_guid)"
					+ " SELECT ?, 'x', ?, 'Bob', ?, true, true, true, true, false, false, false, false, hospital_id, now(), now(), ?"
					+ " FROM hospitals WHERE hospital_code = 'LOCAL' RETURNING user_id");
			st.setString(1, username);
			st.setString(2, username + "@localhost");
			st.setString(3, username);
			st.setString(4, UUID.randomUUID().toString());
			ResultSet rs = st.executeQuery();
			rs.next();
			int id = rs.getInt(1);
			PreparedStatement role = c.prepareStatement("INSERT INTO user_roles (user_id, role_id) SELECT ?, role_id FROM roles WHERE role_value = 'ROLE_MEETINGS'");
			role.setInt(1, id);
			role.executeUpdate();
			return id;
		}
	}

	static EMDTApplication app(MockHttpSession session) {
		return (EMDTApplication) session.getAttribute("emdt");
	}

	/** Posts a form (checked by postChecks) and follows its redirect with the flashed attributes, as the browser does. */
	static ResultActions prg(MockHttpSession session, MockHttpServletRequestBuilder post, ResultMatcher... postChecks) throws Exception {
		MvcResult r = mvc.perform(post.session(session).with(csrf())).andExpectAll(postChecks).andReturn();
		String to = r.getResponse().getRedirectedUrl();
		assertNotNull(to, "no redirect");
		if (!to.startsWith("/")) {
			to = r.getRequest().getRequestURI().replaceAll("[^/]*$", "") + to;
		}
		java.util.Map<String, Object> flash = new java.util.HashMap<>(r.getFlashMap());
		flash.values().removeIf(java.util.Objects::isNull);
		return mvc.perform(get(to).session(session).flashAttrs(flash));
	}

	/** Creates a meeting through the create screen and opens it; the session then holds it as current. */
	static Meeting createMeeting(MockHttpSession session, String title) throws Exception {
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingOverview.jsp"))
				.andExpect(model().attributeExists("meetingForm"));
		String hospital = app(session).getCurrentUser().getHospital().getId().toString();
		prg(session, post("/meetings/createAndEditMeeting.form")
				.param("meeting.title", title).param("meeting.tumourGroup", SITE).param("selectedHospital", hospital)
				.param("startDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L)))
				.param("startTime", "10:00").param("endTime", "11:00").param("updateOnly", "true"), redirectedUrl("/meetings/createAndEditMeeting.form"), flash().attribute("message", "Meeting saved Successfully"));
		String guid;
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement("SELECT guid FROM meeting WHERE meeting_title = ?");
			st.setString(1, title);
			ResultSet rs = st.executeQuery();
			rs.next();
			guid = rs.getString(1);
		}
		mvc.perform(get("/meetings/selectMeeting.form").param("id", guid).session(session))
				.andExpect(forwardedUrl("/meetings/meetingHistory.jsp"));
		return app(session).getCurrentMeeting();
	}

	/** A meeting with the two patients, added on the meeting-patients screen. */
	static Meeting meetingWithPatients(MockHttpSession session) throws Exception {
		createMeeting(session, "Meeting " + UUID.randomUUID());
		mvc.perform(get("/meetings/addMeetingPatients.form").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingPatients.jsp"));
		prg(session, post("/meetings/addMeetingPatients.form")
				.param("patientAction", "addPatientsToMeeting").param("selected", p1.getGuid(), p2.getGuid())
				.param("patientIdsDisplayed", p1.getGuid(), p2.getGuid()), redirectedUrl("/meetings/addMeetingPatients.form"), flash().attribute("successMsg", "Patients added to meeting."));
		return app(session).getCurrentMeeting();
	}

	static MeetingService meetings() {
		return (MeetingService) context.getBean("meetingService");
	}

	/** A meeting with the two patients and a second attendee, added on the attendee screen, opened at its first item. */
	static Meeting openMeeting(MockHttpSession session) throws Exception {
		meetingWithPatients(session);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session)).andExpect(forwardedUrl("/meetings/addAttendees.jsp"));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add")
				.param("selectedUserId", "" + userId), redirectedUrl("/meetings/addMeetingAttendee.form"));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"), redirectedUrl("../meetings/viewMeetingAttendee.form"), flash().attribute("message", "Meeting Attendees added successfully."));
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session)).andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		return app(session).getCurrentMeeting();
	}

	@Test
	void meetingListFilterAndClose() throws Exception {
		MockHttpSession session = loginAdmin();
		createMeeting(session, "Listed " + SFX);
		String hospital = app(session).getCurrentUser().getHospital().getId().toString();
		mvc.perform(get("/meetings/setMeetingFilter.form").param("filterId", "2").param("hospitalFilterId", hospital).param("page", "-3").session(session))
				.andExpect(forwardedUrl("/meetings/meetingHistory.jsp")).andExpect(request().attribute("currentPage", 0));
		assertTrue(app(session).getFilter() instanceof com.ralvovio.emdt.PlannedMeetingFilter);
		assertEquals(Integer.valueOf(hospital), session.getAttribute("hospitalFilterIdSelected"));
		mvc.perform(get("/meetings/closeMeeting.form").session(session)).andExpect(redirectedUrl("setMeetingFilter.form?filterId=0"));
		assertEquals(null, app(session).getCurrentMeeting());
	}

	@Test
	void openResumeAndStepThroughItems() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String first = m.getCurrentItem().getGuid();
		mvc.perform(get("/meetings/navigateMeeting.form").param("action", "nextMeetingItem").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		assertTrue(!first.equals(app(session).getCurrentMeeting().getCurrentItem().getGuid()));
		assertEquals(app(session).getCurrentMeeting().getCurrentItem().getPatientDiscussed().getId(), app(session).getPatient().getId());
		mvc.perform(get("/meetings/selectMeetingItem.form").param("itemId", first).session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		assertEquals(first, app(session).getCurrentMeeting().getCurrentItem().getGuid());
		mvc.perform(get("/meetings/resumeMeeting.form").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(model().attributeExists("meetingItem"));
	}

	@Test
	void editLockUnlockAndDeleteMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "edit").param("page", "Overview").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingOverview.jsp")).andExpect(model().attribute("page", "Overview"));
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.location", "Room 4")
				.param("selectedHospital", "" + m.getHospital().getId()).param("startDate", new SimpleDateFormat("dd/MM/yyyy").format(m.getDate()))
				.param("startTime", "10:00").param("endTime", "11:00").param("lockOnly", "yes"), flash().attribute("message", "Meeting locked Successfully"));
		Meeting stored = meetings().load(m.getId());
		assertTrue(stored.isLocked());
		assertEquals("Room 4", stored.getLocation());
		prg(session, post("/meetings/createAndEditMeeting.form").param("unlockOnly", "yes"), flash().attribute("message", "Meeting unlocked Successfully"));
		assertTrue(!meetings().load(m.getId()).isLocked());
		prg(session, post("/meetings/createAndEditMeeting.form").param("deleteOnly", "true"), redirectedUrl("/meetings/resumeMeeting.form"));
		assertEquals(null, meetings().load(m.getId()));
	}

	@Test
	void meetingEndingBeforeItStartsIsRefused() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session));
		prg(session, post("/meetings/createAndEditMeeting.form")
				.param("meeting.title", "Backwards " + SFX).param("meeting.tumourGroup", SITE)
				.param("selectedHospital", app(session).getCurrentUser().getHospital().getId().toString())
				.param("startDate", "01/01/2030").param("startTime", "11:00").param("endTime", "10:00").param("updateOnly", "true"), flash().attribute("error", "The end time must be after the start time."));
		WebApp.accessProperties.setProperty("emdt_max_meetings", "0");
		try {
			mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session))
					.andExpect(forwardedUrl("/meetings/meetingHistory.jsp")).andExpect(request().attribute("errors", "CreateMeeting.max-meetings-acheived"));
		} finally {
			WebApp.accessProperties.setProperty("emdt_max_meetings", "unlimited");
		}
	}

	@Test
	void lockMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/lockMeeting.form").session(session))
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp")).andExpect(request().attribute("message", "Meeting locked Successfully"));
		assertTrue(meetings().load(m.getId()).isLocked());
	}

	@Test
	void searchAndRemoveMeetingPatients() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = meetingWithPatients(session);
		prg(session, post("/meetings/addMeetingPatients.form").param("patientAction", "").param("name", "Smith" + SFX)
				.param("nhsNumber", "").param("hospitalNumber", "").param("patientStatus", "").param("primaryClinician", "")
				.param("primarySite", "").param("scope", "all").param("resultPart", "1"), redirectedUrl("/meetings/addMeetingPatients.form"));
		java.util.List<?> found = (java.util.List<?>) session.getAttribute("searchpatient");
		assertEquals(1, found.size());
		prg(session, post("/meetings/addMeetingPatients.form")
				.param("patientAction", "removePatientFromMeeting").param("patientToDelete", p2.getGuid()), flash().attribute("successMsg", "Patients removed from meeting."));
		assertEquals(1, meetings().load(m.getId()).getItems().size());
	}

	@Test
	void addCurrentPatientToNextMeeting() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		prg(session, post("/meetings/addMeetingPatients.form")
				.param("patientAction", "removePatientFromMeeting").param("patientToDelete", app(session).getPatient().getGuid()));
		mvc.perform(get("/emdt/addCurrentPatientToNextMeeting.form").param("task", "selectNextMeeting").session(session))
				.andExpect(forwardedUrl("patientToNextMeeting.jsp")).andExpect(request().attribute("addToMeeting", true));
		com.ralvovio.emdt.struts.forms.PatientsToNextMeetingForm form =
				(com.ralvovio.emdt.struts.forms.PatientsToNextMeetingForm) session.getAttribute("patientsToNextMeetingForm");
		assertTrue(form.getFutureMeetingMap().keySet().stream().anyMatch(x -> x.getId().equals(m.getId())));
		prg(session, post("/emdt/addCurrentPatientToNextMeeting.form")
				.param("action", "addToSelectedMeeting").param("meetingId", "" + m.getId()), redirectedUrl("/emdt/addCurrentPatientToNextMeeting.form"), flash().attributeExists("PatientAddedToMeetingMessage"));
		assertEquals(2, meetings().load(m.getId()).getItems().size());
	}

	@Test
	void attendeesAndMdtList() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		assertEquals(2, meetings().load(m.getId()).getAttendees().size());
		mvc.perform(get("/meetings/viewMeetingAttendee.form").session(session))
				.andExpect(forwardedUrl("/meetings/meetingAttendeeSummary.jsp")).andExpect(model().attributeExists("meetingInviteForm"));
		mvc.perform(get("/meetings/mdtList.form").session(session)).andExpect(forwardedUrl("/meetings/mdtList.jsp"));
		prg(session, post("/meetings/mdtList.form").param("action", "Remember current attendees as MDT list")
				.param("mdtlistname", "List " + SFX), flash().attribute("message", " MDT List created successfully"));
		mvc.perform(get("/meetings/changeMeetingAttendee.form").session(session)).andExpect(forwardedUrl("/meetings/changeAttendees.jsp"));
		Integer other = meetings().load(m.getId()).getAttendees().stream().filter(a -> a.getUser().getId() == userId).findFirst().get().getId();
		prg(session, post("/meetings/changeMeetingAttendee.form").param("action", "Delete")
				.param("selected", "" + other), redirectedUrl("/meetings/changeMeetingAttendee.form"));
		assertEquals(1, meetings().load(m.getId()).getAttendees().size());
	}

	@Test
	void summarySwitchResponseActionAndBlog() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String item = m.getCurrentItem().getGuid();
		mvc.perform(get("/meetings/changeSummary.form").param("summaryId", "").param("forward", "patientSummary").session(session))
				.andExpect(forwardedUrl("/meetings/viewMeetingPatientSummary.jsp"));
		mvc.perform(post("/meetings/updateAction.form").param("itemId", item).param("patientDiscussed", "on")
				.param("meetingItemAction", "Scan " + SFX).session(session).with(csrf()))
				.andExpect(jsonPath("$.actionMessage").value("Action is saved successfully."));
		assertEquals("Scan " + SFX, meetings().loadMeetingItem(m.getCurrentItem().getId()).getMeetingItemAction());
		mvc.perform(post("/meetings/updateResponse.form").param("itemId", item).param("meetingResponseTitle", "Plan")
				.param("meetingResponseResponsetoPrimaryClinician", "Surgery").param("meetingResponseDateOfInformation", "01/02/2030")
				.session(session).with(csrf()))
				.andExpect(jsonPath("$.responseMessage").value("Response sent successfully."));
		mvc.perform(post("/meetings/virtualMeetingHandler.form").param("itemId", item).param("blogAction", "post")
				.param("blogComment", "Agree " + SFX).session(session).with(csrf()))
				.andExpect(jsonPath("$.blogListingSize").value(1));
		mvc.perform(post("/meetings/virtualMeetingHandler.form").param("itemId", item).param("blogAction", "lock").session(session).with(csrf()));
		mvc.perform(get("/meetings/virtualMeetingHandler.form").session(session).param("itemId", item).param("blogAction", "checklock"))
				.andExpect(jsonPath("$.locked").value(true));
	}

	@Test
	void patientMeetingHistoryReport() throws Exception {
		MockHttpSession session = loginAdmin();
		openMeeting(session);
		mvc.perform(get("/meetings/patientMeetingHistoryReport.form").param("patient", p1.getGuid()).session(session))
				.andExpect(forwardedUrl("patientMeetingHistoryReport.jsp"))
				.andExpect(model().attribute("patientMeetingReportDtoList", org.hamcrest.Matchers.hasSize(org.hamcrest.Matchers.greaterThan(0))));
	}

	@Test
	void reorderAndSortMeetingItems() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		java.util.List<com.ralvovio.entities.MeetingItem> items = new java.util.ArrayList<>(m.getItems());
		mvc.perform(post("/meetings/moveMeetingItem.form").param("dispatchMethod", "reOrderMeeting")
				.param(items.get(0).getGuid(), "1").param(items.get(1).getGuid(), "0").session(session).with(csrf()))
				.andExpect(forwardedUrl("/meetings/reOrderMeetingItems.jsp"));
		assertEquals(items.get(1).getGuid(), meetings().load(m.getId()).getItems().get(0).getGuid());
		mvc.perform(post("/meetings/moveMeetingItem.form").param("sortOrder", "desc").session(session).with(csrf()))
				.andExpect(forwardedUrl("/referrals/viewPatients.jsp"));
		assertEquals(p1.getId(), app(session).getCurrentMeeting().getItems().get(0).getPatientDiscussed().getId());
		mvc.perform(post("/meetings/moveMeetingItem.form").param("sortOrder", "asc").session(session).with(csrf()));
		assertEquals(p2.getId(), app(session).getCurrentMeeting().getItems().get(0).getPatientDiscussed().getId());
	}

	/** The mails received since start for this recipient with this subject. */
	static java.util.List<jakarta.mail.internet.MimeMessage> mails(String to, String subject) throws Exception {
		java.util.List<jakarta.mail.internet.MimeMessage> found = new java.util.ArrayList<>();
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			Thread.sleep(100);
			for (jakarta.mail.internet.MimeMessage msg : smtp.getReceivedMessages()) {
				if (msg.getSubject().equals(subject) && msg.getAllRecipients()[0].toString().contains(to)) {
					found.add(msg);
				}
			}
		}
		return found;
	}

	/** The invitation is sent with its calendar entry to the chosen attendees; its PDF is the meeting page fetched from server.url in the user's session. */
	@Test
	void sendInvitationsWithCalendarEntryAndPdf() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String title = m.getTitle();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		java.util.List<String> cookies = new java.util.ArrayList<>();
		server.createContext("/ralvovio/meetings/MeetingSummary.jsp", ex -> {
			cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
			byte[] page = ("<html><head><title>x</title></head><body><p>" + title + "</p></body></html>").getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		String serverUrl = WebApp.properties.getProperty("server.url");
		WebApp.properties.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/ralvovio/");
		try {
			mvc.perform(get("/meetings/sendInvitationToAttendee.form").session(session))
					.andExpect(forwardedUrl("/meetings/sendInvitationToAttendee.jsp")).andExpect(model().attributeExists("sendInvitationForm"));
			String[] ids = m.getAttendees().stream().map(a -> "" + a.getId()).toArray(String[]::new);
			mvc.perform(post("/meetings/sendInvitationToAttendee.form").param("selected", ids).param("meeting.cbOveriewWithLink", "on")
					.param("meeting.cbAttachPDF", "on").session(session).with(csrf()))
					.andExpect(redirectedUrl("../meetings/viewMeetingAttendee.form"))
					.andExpect(flash().attribute("messageList", java.util.List.of("Emails dispatched.")));
		} finally {
			WebApp.properties.setProperty("server.url", serverUrl);
			server.stop(0);
		}
		assertEquals(java.util.List.of("JSESSIONID=" + session.getId()), cookies);
		jakarta.mail.internet.MimeMessage mail = mails("attendee" + SFX + "@localhost", "Meeting invitation: " + title).get(0);
		assertEquals(1, mails("admin@localhost", "Meeting invitation: " + title).size());
		jakarta.mail.Multipart parts = (jakarta.mail.Multipart) mail.getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("Number of patients for discussion is 2."));
		assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).contains("SUMMARY:" + title));
		assertTrue(new String(parts.getBodyPart(2).getInputStream().readAllBytes()).startsWith("%PDF"));
	}

	/** The page for the PDF cannot be fetched (nothing listens at server.url): the invitation still goes out, without the PDF. */
	@Test
	void invitationGoesOutWhenThePdfCannotBeMade() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		String serverUrl = WebApp.properties.getProperty("server.url");
		WebApp.properties.setProperty("server.url", "http://localhost:1/ralvovio/");
		try {
			mvc.perform(get("/meetings/sendInvitationToAttendee.form").session(session));
			mvc.perform(post("/meetings/sendInvitationToAttendee.form").param("selected", "" + m.getAttendees().iterator().next().getId())
					.param("meeting.cbAttachPDF", "on").session(session).with(csrf()))
					.andExpect(flash().attribute("message", "Emails sent"));
		} finally {
			WebApp.properties.setProperty("server.url", serverUrl);
		}
		jakarta.mail.internet.MimeMessage mail = mails("@localhost", "Meeting invitation: " + m.getTitle()).get(0);
		assertEquals(2, ((jakarta.mail.Multipart) mail.getContent()).getCount());
	}

	@Test
	void followUpMails() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		mvc.perform(get("/meetings/editMeetingFollowupMails.form").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp")).andExpect(model().attributeExists("followupEmailsForm"));
		mvc.perform(post("/meetings/updateAction.form").param("itemId", m.getCurrentItem().getGuid()).param("patientDiscussed", "on")
				.session(session).with(csrf()));
		String[] ids = m.getAttendees().stream().map(a -> "" + a.getId()).toArray(String[]::new);
		prg(session, post("/meetings/editMeetingFollowupMails.form").param("action", "Send emails").param("selected", ids)
				.param("includePatientDetails", "true").param("includelink", "true"), flash().attribute("message", "Emails dispatched."))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp"));
		String body = ((jakarta.mail.Multipart) mails("attendee" + SFX + "@localhost", "Meeting Follow-up: " + m.getTitle()).get(0).getContent())
				.getBodyPart(0).getContent().toString();
		assertTrue(body.contains(m.getCurrentItem().getPatientDiscussed().getSurname().toUpperCase() + ", Ann"), body);
		assertTrue(body.contains(WebApp.properties.getProperty("server.url")), body);
		mvc.perform(post("/meetings/editMeetingFollowupMails.form").param("action", "Save").param("meeting.organiserEmailAddress", "not an address")
				.session(session).with(csrf()))
				.andExpect(forwardedUrl("/meetings/editMeetingFollowupMails.jsp"))
				.andExpect(request().attribute("error", "not an address is an invalid e-mail address."));
	}

	@Test
	void createMeetingAndList() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = meetingWithPatients(session);
		assertEquals(2, ((MeetingService) context.getBean("meetingService")).load(m.getId()).getItems().size());
		mvc.perform(get("/meetings/setMeetingFilter.form").param("filterId", "0").session(session))
				.andExpect(forwardedUrl("/meetings/meetingHistory.jsp"));
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session)).andDo(print())
				.andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
	}
}
