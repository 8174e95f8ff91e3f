/*
 * The report jobs: general management reports, the meeting tracking report, the observations
 * report of the current patient, and the rebuild of the reporting/export database with its mirror
 * services (patients, care spells, lists and one table per form).
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.ProcessAndThreadUtils;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

class ReportsTest extends WebAppTestSupport {

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	private static Object[] results(MvcResult result) {
		return (Object[]) result.getModelAndView().getModel().get("results");
	}

	@Test
	void hospitalsReportListsANewHospitalWithItsMonthAsHtmlAndCsv() throws Exception {
		Hospitals hospital = new Hospitals(new Date(), new Date());
		hospital.setHospitalName("General " + SetupTestData.unique());
		hospital.setHospitalCode("G" + SetupTestData.unique());
		EntityManager em = JPAUtil.getEntityManager();
		em.getTransaction().begin();
		em.persist(hospital);
		em.getTransaction().commit();
		em.close();
		List<String> expected = List.of(hospital.getHospitalName(), new SimpleDateFormat("MMMM").format(new Date()),
				new SimpleDateFormat("yyyy").format(new Date()));
		MockHttpSession session = loginAdmin();

		Object[] rows = results(mvc.perform(get("/emdt/generalReports.form").param("task", "3").session(session))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andExpect(request().attribute("title", "Hospitals Created Report")).andReturn());
		assertTrue(Arrays.stream(rows).anyMatch(r -> Arrays.asList((Object[]) r).equals(expected)), "report rows: " + Arrays.deepToString(rows));
		String csv = mvc.perform(get("/emdt/generalReports.form").param("task", "3").param("view", "csv").session(session))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		assertTrue(csv.startsWith("Hospital Name,Month,Year\n") && csv.contains(String.join(",", expected) + "\n"));
	}

	/** A meeting on the given day with the patient on its list. */
	private static void meeting(Patient patient, Date date, boolean discussed) {
		Meeting meeting = new Meeting();
		meeting.setTitle("Tracking");
		meeting.setDate(date);
		MeetingItem item = new MeetingItem(patient);
		item.setDiscussed(discussed);
		meeting.getItems().add(item);
		EntityManager em = JPAUtil.getEntityManager();
		em.getTransaction().begin();
		em.persist(meeting);
		em.getTransaction().commit();
		em.close();
	}

	@Test
	void meetingTrackingReportListsThePatientsOfTheSpecialityWithTheirMeetings() throws Exception {
		String site = "Site" + SetupTestData.unique();
		Patient waiting = SetupTestData.createPatient("Hana", "Waiting", "F", site);
		Patient discussed = SetupTestData.createPatient("Ivan", "Discussed", "M", site);
		long day = 24L * 3600 * 1000;
		meeting(discussed, new Date(System.currentTimeMillis() - 20 * day), true);
		meeting(discussed, new Date(System.currentTimeMillis() - 10 * day), true);
		meeting(discussed, new Date(System.currentTimeMillis() - 5 * day), false);
		meeting(discussed, new Date(System.currentTimeMillis() + 7 * day + 3600 * 1000), false);
		meeting(discussed, new Date(System.currentTimeMillis() + 14 * day), false);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		MockHttpSession session = loginAdmin();

		Object[] rows = results(mvc.perform(post("/emdt/meetingtrackingReport.form").param("selectedSpeciality", site).session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/meetingTrackingReportResult.jsp")).andReturn());
		assertEquals(3, rows.length, Arrays.deepToString(rows));
		assertEquals(List.of("Hana", "Waiting", waiting.getHospitalNumber(), format.format(new Date()), "", "", "", ""),
				Arrays.asList((Object[]) rows[1]).subList(0, 8));
		assertEquals(List.of("Ivan", "Discussed", discussed.getHospitalNumber(), format.format(new Date()),
				format.format(new Date(System.currentTimeMillis() - 10 * day)), "10",
				format.format(new Date(System.currentTimeMillis() + 7 * day + 3600 * 1000)), "7"), Arrays.asList((Object[]) rows[2]).subList(0, 8));
		String csv = mvc.perform(post("/emdt/meetingtrackingReport.form").param("selectedSpeciality", site).param("view", "csv")
				.session(session).with(csrf())).andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		assertTrue(csv.split("\n")[1].startsWith("Hana,Waiting," + waiting.getHospitalNumber() + ","));
	}

	@Test
	void observationsReportShowsTheCurrentPatientsReadings() throws Exception {
		MockHttpSession session = loginAdmin();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		mvc.perform(get("/emdt/observationReport.form").session(session))
				.andExpect(request().attribute("errorMsg", "Please select a patient first."));

		String form = "/EMDT/ChemoG1/ChemoF19";
		if (emdt.getFormDomain().find(form) == null) {
			SetupTestData.createForm("ChemoG1", "ChemoF19", "CF19P1DateTaken", "CF19P1TimeTaken", "CF19P1Pulse");
		}
		Patient patient = SetupTestData.createPatient("Ida", "Obs" + SetupTestData.unique(), "F");
		SetupTestData.createNote(patient, form, Map.of("CF19P1DateTaken", "01/02/2020", "CF19P1TimeTaken", "10:00", "CF19P1Pulse", "70"));
		SetupTestData.createNote(patient, form, Map.of("CF19P1DateTaken", "02/02/2020", "CF19P1TimeTaken", "11:00", "CF19P1Pulse", "72"));
		emdt.setPatient(patient);
		Object[] rows = results(mvc.perform(get("/emdt/observationReport.form").session(session))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andReturn());
		assertEquals(4, rows.length);
		assertEquals("CF19P1DateTaken", ((List<?>) rows[1]).get(0));
		assertTrue(((List<?>) rows[1]).containsAll(List.of("01/02/2020", "02/02/2020")));
		assertTrue(((List<?>) rows[2]).containsAll(List.of("CF19P1TimeTaken", "10:00", "11:00")));
		assertTrue(((List<?>) rows[3]).containsAll(List.of("CF19P1Pulse", "70", "72")));
	}

	@Test
	void rebuiltReportingDatabaseHoldsThePatientsAndTheFormsTable() throws Exception {
		runScript("emdt_reporting", "/reporting.sql");
		String u = SetupTestData.unique();
		String form = SetupTestData.createForm("Rep" + u, "Visit" + u, "weight", "remark");
		Patient patient = SetupTestData.createPatient("Gina", "Rep" + u, "F");
		SetupTestData.createNote(patient, form, Map.of("weight", "64", "remark", "well"));
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/emdt/ReportingExport.form").param("initially", "true").session(session))
				.andExpect(forwardedUrl("/emdt/reportingExport.jsp"));
		mvc.perform(post("/emdt/ReportingExport.form").session(session).with(csrf()))
				.andExpect(request().attribute("message", "Reporting export started successfully"));
		for (int i = 0; i < 1200 && ProcessAndThreadUtils.getThread("ReportingExportControllerThread") != null; i++) {
			Thread.sleep(100);
		}
		MvcResult status = mvc.perform(get("/emdt/ReportingExport.form").param("initially", "true").session(session))
				.andExpect(request().attribute("allowExport", true)).andReturn();
		assertTrue(((List<?>) status.getModelAndView().getModel().get("results")).get(0).toString().startsWith("Patients exported: "));

		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt")) {
			assertEquals("Rep" + u, one(c, "select patient_surname from patients where patient_id = ?", patient.getId()));
			assertEquals("LOCAL", one(c, "select carespell_site from carespell where patient_id = ?", patient.getId()));
			assertEquals("64 well", one(c, "select weight || ' ' || remark from \"Rep" + u + "_Visit" + u + "\" where patient_id = ?", patient.getId()));
			assertEquals("tumourGroup", one(c, "select listname from lists where listname = ?", "tumourGroup"));
		}
	}

	private static String one(Connection c, String sql, Object parameter) throws Exception {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			st.setObject(1, parameter);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
