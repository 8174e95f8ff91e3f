/*
 * Support of the meetings-area tests: two patients with a care spell of this run's speciality, a
 * second user with the meetings role, meetings made, filled and opened through the meeting
 * screens as a user does, mails read from the SMTP server on this machine, and a small web
 * server standing where server.url points, for the pages the program fetches from itself.
 */
package com.ralvovio.meetings;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

abstract class MeetingsTestSupport extends WebAppTestSupport {

	static final String SFX = UUID.randomUUID().toString().substring(0, 8);
	static final String SITE = "Lung" + SFX;
	static final long DAY = 86400000L;
	static Patient p1;
	static Patient p2;
	static int userId;
	/** The cookie of the last request the page server answered. */
	static volatile String pageCookie;

	@BeforeAll
	static void data() throws Exception {
		// The licence's meeting limit (emdt_max_meetings): the shared database holds other tests' meetings.
		WebApp.accessProperties.setProperty("emdt_max_meetings", "unlimited");
		if (p1 == null) {
			userId = user("attendee" + SFX);
			UserService users = (UserService) context.getBean("userService");
			p1 = patient("Smith", users.loadUserById(userId), SITE);
			p2 = patient("Jones", users.findByUsernames("admin").get(0), SITE);
		}
	}

	@AfterAll
	static void restore() {
		WebApp.accessProperties.remove("emdt_max_meetings");
	}

	static Patient patient(String surname, User clinician, String site) {
		Patient p = new Patient();
		p.setSurname(surname + SFX);
		p.setForename("Ann");
		p.setSex("F");
		p.setHospitalNumber("H" + SFX + surname);
		p.setPriority(0);
		p.setDateOfBirth(new Date(0));
		CareSpell cs = new CareSpell();
		cs.setPrimarySite(site);
		cs.setPrimaryClinician(clinician);
		p.addCareSpell(cs);
		return ((PatientService) context.getBean("patientService")).saveOrUpdate(p);
	}

	/** A user with the password admin and the roles given (the meetings role by default), made as seed.sql makes the administrator. */
	static int user(String username, String... roles) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement("INSERT INTO users (user_username, user_password, user_email, user_forename,"
					+ " user_surname, user_accountnonexpired, user_accountnonlocked, user_credentialsnonexpired, user_enabled, user_deleted,"
					+ " user_enforcestrongpassword, user_passwordcanexpire, user_ldapuser, hospital_id, user_creationdate, user_modifieddate, user_guid)"
					+ " SELECT ?, user_password, ?, 'Bob', ?, true, true, true, true, false, false, false, false, hospital_id, now(), now(), ?"
					+ " FROM users WHERE user_username = 'admin' RETURNING user_id");
			st.setString(1, username);
			st.setString(2, username + "@localhost");
			st.setString(3, username);
			st.setString(4, UUID.randomUUID().toString());
			ResultSet rs = st.executeQuery();
			rs.next();
			PreparedStatement role = c.prepareStatement("INSERT INTO user_roles (user_id, role_id) SELECT ?, role_id FROM roles WHERE role_value = ANY (?)");
			role.setInt(1, rs.getInt(1));
			role.setArray(2, c.createArrayOf("varchar", roles.length == 0 ? new String[] {"ROLE_MEETINGS"} : roles));
			role.executeUpdate();
			return rs.getInt(1);
		}
	}

	static EMDTApplication app(MockHttpSession session) {
		return (EMDTApplication) session.getAttribute("emdt");
	}

	static MeetingService meetings() {
		return (MeetingService) context.getBean("meetingService");
	}

	/** Posts a form (checked by postChecks) and follows its redirect with the flashed attributes, as the browser does. */
	static ResultActions prg(MockHttpSession session, MockHttpServletRequestBuilder post, ResultMatcher... postChecks) throws Exception {
		MvcResult r = mvc.perform(post.session(session).with(csrf())).andExpectAll(postChecks).andReturn();
		String to = r.getResponse().getRedirectedUrl();
		assertNotNull(to, "no redirect");
		if (!to.startsWith("/")) {
			to = r.getRequest().getRequestURI().replaceAll("[^/]*$", "") + to;
		}
		Map<String, Object> flash = new HashMap<>(r.getFlashMap());
		flash.values().removeIf(Objects::isNull);
		return mvc.perform(get(to).session(session).flashAttrs(flash));
	}

	/** Creates a meeting on a day to come through the create screen and opens it; the session then holds it as current. */
	static Meeting createMeeting(MockHttpSession session, String title, String site) throws Exception {
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingOverview.jsp"));
		Date day = new Date(System.currentTimeMillis() + DAY * (1 + new Random().nextInt(2000)));
		prg(session, post("/meetings/createAndEditMeeting.form").param("meeting.title", title).param("meeting.tumourGroup", site)
				.param("selectedHospital", "" + app(session).getCurrentUser().getHospital().getId())
				.param("startDate", new SimpleDateFormat("dd/MM/yyyy").format(day)).param("startTime", "10:00").param("endTime", "11:00")
				.param("updateOnly", "true"), redirectedUrl("/meetings/createAndEditMeeting.form"), flash().attribute("message", "Meeting saved Successfully"));
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement("SELECT guid FROM meeting WHERE meeting_title = ?");
			st.setString(1, title);
			ResultSet rs = st.executeQuery();
			rs.next();
			mvc.perform(get("/meetings/selectMeeting.form").param("id", rs.getString(1)).session(session))
					.andExpect(forwardedUrl("/meetings/meetingHistory.jsp"));
		}
		return app(session).getCurrentMeeting();
	}

	/** A meeting with the two patients (or the ones given), added on the meeting-patients screen. */
	static Meeting meetingWithPatients(MockHttpSession session, Patient... patients) throws Exception {
		patients = patients.length == 0 ? new Patient[] {p1, p2} : patients;
		String[] guids = Arrays.stream(patients).map(Patient::getGuid).toArray(String[]::new);
		createMeeting(session, "Meeting " + UUID.randomUUID(), patients[0].getCareSpells().get(0).getPrimarySite());
		mvc.perform(get("/meetings/addMeetingPatients.form").session(session)).andExpect(forwardedUrl("/meetings/editMeetingPatients.jsp"));
		prg(session, post("/meetings/addMeetingPatients.form").param("patientAction", "addPatientsToMeeting")
				.param("selected", guids).param("patientIdsDisplayed", guids), flash().attribute("successMsg", "Patients added to meeting."));
		return app(session).getCurrentMeeting();
	}

	/** A meeting with the two patients and a second attendee, added on the attendee screen, opened at its first item. */
	static Meeting openMeeting(MockHttpSession session) throws Exception {
		meetingWithPatients(session);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(session)).andExpect(forwardedUrl("/meetings/addAttendees.jsp"));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + userId),
				redirectedUrl("/meetings/addMeetingAttendee.form"));
		prg(session, post("/meetings/addMeetingAttendee.form").param("action", "Save"),
				redirectedUrl("../meetings/viewMeetingAttendee.form"), flash().attribute("message", "Meeting Attendees added successfully."));
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session)).andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		return app(session).getCurrentMeeting();
	}

	/** The mails received so far for this recipient with this subject. */
	static List<MimeMessage> mails(String to, String subject) throws Exception {
		List<MimeMessage> found = new ArrayList<>();
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			Thread.sleep(100);
			for (MimeMessage msg : smtp.getReceivedMessages()) {
				if (msg.getSubject().equals(subject) && msg.getAllRecipients()[0].toString().contains(to)) {
					found.add(msg);
				}
			}
		}
		return found;
	}

	/**
	 * A web server on this machine answering the page at /ralvovio/ + page with a small HTML page
	 * and keeping the request's cookie in pageCookie.
	 */
	static HttpServer pageServer(String page) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ralvovio/" + page, ex -> {
			pageCookie = ex.getRequestHeaders().getFirst("Cookie");
			byte[] body = ("<html><head><title>x</title></head><body><p>" + page + "</p></body></html>").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/**
	 * A form (group, form, page, section and one text field) built on the form designer's screen
	 * (createChild on each level); returns the form definition as the form domain holds it.
	 */
	static FormDefinition designForm(MockHttpSession session, String form, String field) throws Exception {
		AFObject o = app(session).getFormDomain();
		for (int type = 0; type < 5; type++) {
			String name = new String[] {"G" + form, form, "p1", "s1", field}[type];
			String path = o.getPath().toString();
			mvc.perform(get("/emdt/formObject.form").param("type", "" + type).param("id", "" + o.getId()).session(session));
			prg(session, post("/emdt/formObject.form").param("type", "" + type).param("id", "" + o.getId()).param("method", "createChild")
					.param("newName", name).param("newLabel", name + " label"));
			o = app(session).getFormDomain().find(path + "/" + name);
		}
		return (FormDefinition) o.getParent().getParent().getParent();
	}
}
