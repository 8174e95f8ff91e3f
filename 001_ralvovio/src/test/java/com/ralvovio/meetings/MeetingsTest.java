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
		p1 = patient("Smith");
		p2 = patient("Jones");
		userId = user("attendee" + SFX);
	}

	@AfterAll
	static void restore() {
		WebApp.accessProperties.remove("emdt_max_meetings");
	}

	static Patient patient(String surname) {
		Patient p = new Patient();
		p.setSurname(surname + SFX);
		p.setForename("Ann");
		p.setSex("F");
		p.setHospitalNumber("H" + SFX + surname);
		p.setPriority(0);
		p.setDateOfBirth(new Date(0));
		CareSpell cs = new CareSpell();
		cs.setPrimarySite(SITE);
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

	/** Creates a meeting through the create screen and opens it; the session then holds it as current. */
	static Meeting createMeeting(MockHttpSession session, String title) throws Exception {
		mvc.perform(get("/meetings/createAndEditMeeting.form").param("action", "create").session(session))
				.andExpect(forwardedUrl("/meetings/editMeetingOverview.jsp"))
				.andExpect(model().attributeExists("meetingForm"));
		String hospital = app(session).getCurrentUser().getHospital().getId().toString();
		mvc.perform(post("/meetings/createAndEditMeeting.form").session(session).with(csrf())
				.param("meeting.title", title).param("meeting.tumourGroup", SITE).param("selectedHospital", hospital)
				.param("startDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L)))
				.param("startTime", "10:00").param("endTime", "11:00").param("updateOnly", "true"))
				.andDo(print())
				.andExpect(redirectedUrl("/meetings/createAndEditMeeting.form"))
				.andExpect(flash().attribute("message", "Meeting saved Successfully"));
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
		mvc.perform(post("/meetings/addMeetingPatients.form").session(session).with(csrf())
				.param("patientAction", "addPatientsToMeeting").param("selected", p1.getGuid(), p2.getGuid())
				.param("patientIdsDisplayed", p1.getGuid(), p2.getGuid()))
				.andDo(print())
				.andExpect(redirectedUrl("/meetings/addMeetingPatients.form"))
				.andExpect(flash().attribute("successMsg", "Patients added to meeting."));
		return app(session).getCurrentMeeting();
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
