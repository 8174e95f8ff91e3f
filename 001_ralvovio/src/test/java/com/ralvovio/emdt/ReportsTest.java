/*
 * The report jobs: general management reports, the meeting tracking report, the observations
 * report of the current patient, the rebuild of the reporting/export database with its mirror
 * services (patients, care spells, lists and one table per form), and the letter jobs (letter
 * JSPs, template-query associations, generation list, template download).
 */
package com.ralvovio.emdt;

import static com.ralvovio.emdt.SetupTestData.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.struts.forms.LetterForm;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.QueryAssociation;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.util.ProcessAndThreadUtils;
import com.ralvovio.webapp.services.NamedListService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Each test drives the web controllers through mvc with a logged-in admin session and checks the
 * forwarded view, the request or model attributes, or the response body. Patients, forms and notes
 * built through SetupTestData stay in the shared database until the class finishes.
 */
class ReportsTest extends WebAppTestSupport {

	/**
	 * Runs once after every test in the class has finished, so patients created by any test remain
	 * available to later tests in the same run.
	 */
	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	/**
	 * Reads the "results" model attribute that the report controllers fill. The tests only check
	 * rows from index 1 onwards; when a report has rows, the row at index 0 is not among the data
	 * rows asserted.
	 */
	private static Object[] results(MvcResult result) {
		return (Object[]) model(result, "results");
	}

	@Test
	void hospitalsReportListsANewHospitalWithItsMonthAsHtmlAndCsv() throws Exception {
		// The name and code carry unique suffixes, so the report row for this hospital cannot be
		// confused with rows for hospitals already in the shared database.
		Hospitals hospital = new Hospitals(new Date(), new Date());
		hospital.setHospitalName("General " + unique());
		hospital.setHospitalCode("G" + unique());
		persist(hospital);
		// The expected row is the name, the full month name and the four-digit year of the
		// creation date. Because the hospital is created now, these come from the current date in
		// the same formats.
		List<String> expected = List.of(hospital.getHospitalName(), new SimpleDateFormat("MMMM").format(new Date()),
				new SimpleDateFormat("yyyy").format(new Date()));
		MockHttpSession session = loginAdmin();

		// Task 3 selects the hospitals-created report, which the title attribute confirms. The
		// HTML view is a forward to the shared general reports page.
		Object[] rows = results(mvc.perform(get("/emdt/generalReports.form", session, "task", "3"))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andExpect(request().attribute("title", "Hospitals Created Report")).andReturn());
		assertTrue(Arrays.stream(rows).anyMatch(r -> Arrays.asList((Object[]) r).equals(expected)), "report rows: " + Arrays.deepToString(rows));
		// Adding view=csv writes the report straight into the response, so there is no forward
		// (null). The body is a header line followed by one comma-joined line per row, each ending
		// in a newline.
		String csv = mvc.perform(get("/emdt/generalReports.form", session, "task", "3", "view", "csv"))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		// The header line must come first. The hospital's line may appear anywhere among the other
		// hospitals.
		assertTrue(csv.startsWith("Hospital Name,Month,Year\n") && csv.contains(String.join(",", expected) + "\n"));
	}

	/** A meeting the given number of days from now with the patient on its list. */
	private static Date meeting(Patient patient, double days, boolean discussed) {
		// Builds one meeting for the patient's speciality, because the tumour group is taken from
		// the first care spell's primary site, and files it under the central hub hospital. It
		// returns the date as persisted so callers can format exactly that value.
		Meeting meeting = new Meeting();
		meeting.setTitle("Tracking");
		meeting.setTumourGroup(patient.getCareSpells().get(0).getPrimarySite());
		meeting.setHospital(context.getBean(HospitalsService.class).getCentralHubHospital());
		// The offset is computed in double before the cast, so fractional days survive. For
		// example, 7.05 days gives 7.05 × 86,400,000 = 609,120,000 ms ahead, and -10 gives
		// 864,000,000 ms back.
		meeting.setDate(new Date(System.currentTimeMillis() + (long) (days * 24 * 3600 * 1000)));
		MeetingItem item = new MeetingItem(patient);
		item.setDiscussed(discussed);
		meeting.getItems().add(item);
		return persist(meeting).getDate();
	}

	@Test
	void meetingTrackingReportListsThePatientsOfTheSpecialityWithTheirMeetings() throws Exception {
		// A unique site keeps this speciality's list down to the two patients created here, which
		// is why three rows are expected.
		String site = "Site" + unique();
		Patient waiting = SetupTestData.createPatient("Hana", "Waiting", "F", site);
		Patient discussed = SetupTestData.createPatient("Ivan", "Discussed", "M", site);
		// The discussed patient gets discussed meetings 20 and 10 days ago, an undiscussed one 5
		// days ago, and upcoming ones about 7 and 14 days ahead. The report should take the
		// 10-day-old meeting as the last and the 7.05-day one as the next.
		meeting(discussed, -20, true);
		Date last = meeting(discussed, -10, true);
		meeting(discussed, -5, false);
		Date next = meeting(discussed, 7.05, false);
		meeting(discussed, 14, false);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		MockHttpSession session = loginAdmin();

		Object[] rows = results(mvc.perform(post("/emdt/meetingtrackingReport.form", session, "selectedSpeciality", site))
				.andExpect(forwardedUrl("/emdt/meetingTrackingReportResult.jsp")).andReturn());
		// Two patients of the site plus the row at index 0 give three rows.
		assertEquals(3, rows.length, Arrays.deepToString(rows));
		// A patient with no meetings has today's date followed by four empty columns: last
		// meeting, days since, next meeting and days until.
		assertEquals(List.of("Hana", "Waiting", waiting.getHospitalNumber(), format.format(new Date()), "", "", "", ""),
				Arrays.asList((Object[]) rows[1]).subList(0, 8));
		// The last meeting is the most recent discussed one (10 days ago, shown as "10"), so the
		// undiscussed meeting 5 days ago is skipped. The next meeting is the nearest future one,
		// 7.05 days ahead, shown as "7".
		assertEquals(List.of("Ivan", "Discussed", discussed.getHospitalNumber(), format.format(new Date()), format.format(last), "10",
				format.format(next), "7"), Arrays.asList((Object[]) rows[2]).subList(0, 8));
		// In the CSV the line after the header is the waiting patient's, matching the order of the
		// HTML rows.
		assertTrue(mvc.perform(post("/emdt/meetingtrackingReport.form", session, "selectedSpeciality", site, "view", "csv")).andExpect(forwardedUrl(null))
				.andReturn().getResponse().getContentAsString().split("\n")[1].startsWith("Hana,Waiting," + waiting.getHospitalNumber() + ","));
	}

	/** The observations form the report reads (date taken, time taken, pulse); returns its path. */
	private static String observationsForm(EMDTApplication emdt) {
		// The form is created only when the form domain does not already hold the path, because
		// several tests share it and the database. The same path is returned either way.
		String form = "/EMDT/ChemoG1/ChemoF19";
		if (emdt.getFormDomain().find(form) == null) {
			SetupTestData.createForm("ChemoG1", "ChemoF19", "CF19P1DateTaken", "CF19P1TimeTaken", "CF19P1Pulse");
		}
		return form;
	}

	@Test
	void observationsReportShowsTheCurrentPatientsReadings() throws Exception {
		MockHttpSession session = loginAdmin();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		// With no current patient set on the session's EMDTApplication, the report sets the
		// patient-id-empty error message instead of producing rows.
		mvc.perform(get("/emdt/observationReport.form", session))
				.andExpect(request().attribute("errorMsg", com.ralvovio.referrals.util.ReferralsUtil.getMessage("error.audit.patientId.empty")));

		String form = observationsForm(emdt);
		Patient patient = SetupTestData.createPatient("Ida", "Obs" + unique(), "F");
		SetupTestData.createNote(patient, form, Map.of("CF19P1DateTaken", "01/02/2020", "CF19P1TimeTaken", "10:00", "CF19P1Pulse", "70"));
		SetupTestData.createNote(patient, form, Map.of("CF19P1DateTaken", "02/02/2020", "CF19P1TimeTaken", "11:00", "CF19P1Pulse", "72"));
		// The controller reads the current patient from the EMDTApplication object held in the
		// session. Setting it here takes effect on the next request.
		emdt.setPatient(patient);
		Object[] rows = results(mvc.perform(get("/emdt/observationReport.form", session))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andReturn());
		// There is one row per form field plus the row at index 0. Each row is a list whose first
		// item is the field name, followed by that field's values from every note. Because
		// containsAll is used, the order of the notes' values is not fixed.
		assertEquals(4, rows.length);
		assertEquals("CF19P1DateTaken", ((List<?>) rows[1]).get(0));
		assertTrue(((List<?>) rows[1]).containsAll(List.of("01/02/2020", "02/02/2020")));
		assertTrue(((List<?>) rows[2]).containsAll(List.of("CF19P1TimeTaken", "10:00", "11:00")));
		assertTrue(((List<?>) rows[3]).containsAll(List.of("CF19P1Pulse", "70", "72")));
	}

	@Test
	void observationsReportOfANoteWithoutDateAndTimeShowsItsReading() throws Exception {
		MockHttpSession session = loginAdmin();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		Patient patient = SetupTestData.createPatient("Iva", "Obs" + unique(), "F");
		SetupTestData.createNote(patient, observationsForm(emdt), Map.of("CF19P1Pulse", "68"));
		emdt.setPatient(patient);
		Object[] rows = results(mvc.perform(get("/emdt/observationReport.form", session))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andReturn());
		// A note holding only the pulse yields a single data row, whose list is exactly the field
		// name and its one value.
		assertEquals(2, rows.length, Arrays.deepToString(rows));
		assertEquals(List.of("CF19P1Pulse", "68"), rows[1]);
	}

	@Test
	void rebuiltReportingDatabaseHoldsThePatientsAndTheFormsTable() throws Exception {
		// The reporting schema is created in the emdt_reporting database before the export fills
		// it.
		runScript("emdt_reporting", "/reporting.sql");
		String u = unique();
		// Form names carry the unique suffix so the per-form table name is new in each run.
		String form = SetupTestData.createForm("Rep" + u, "Visit" + u, "weight", "remark");
		Patient patient = SetupTestData.createPatient("Gina", "Rep" + u, "F");
		SetupTestData.createNote(patient, form, Map.of("weight", "64", "remark", "well"));
		// A named list with one pair whose value is unique lets the lists and listitems mirror
		// tables be checked below.
		context.getBean(NamedListService.class).saveOrUpdate(new NamedList("Rep" + u, new java.util.ArrayList<>(List.of(new Pair("k", "v" + u))), "EMDT"));
		MockHttpSession session = loginAdmin();
		// With initially=true the page is only shown and no export is started.
		mvc.perform(get("/emdt/ReportingExport.form", session, "initially", "true"))
				.andExpect(forwardedUrl("/emdt/reportingExport.jsp"));
		// The POST starts the export on a background thread and returns the started message at
		// once, before any data is written.
		mvc.perform(post("/emdt/ReportingExport.form", session))
				.andExpect(request().attribute("message", "Reporting export started successfully"));
		// This polls every 100 ms while the thread named ReportingExportControllerThread still
		// exists, for at most 3000 rounds (300 seconds). After that it continues either way.
		for (int i = 0; i < 3000 && ProcessAndThreadUtils.getThread("ReportingExportControllerThread") != null; i++) {
			Thread.sleep(100);
		}
		// Once the thread is gone, exporting is allowed again and the first results entry reports
		// the patient count.
		MvcResult status = mvc.perform(get("/emdt/ReportingExport.form", session, "initially", "true"))
				.andExpect(request().attribute("allowExport", true)).andReturn();
		assertTrue(((List<?>) model(status, "results")).get(0).toString().startsWith("Patients exported: "));

		// This connects directly to the reporting database, whose URL is the shared prefix
		// followed by the database name.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt")) {
			assertEquals("Rep" + u, one(c, "select patient_surname from patients where patient_id = ?", patient.getId()));
			assertEquals("LOCAL", one(c, "select carespell_site from carespell where patient_id = ?", patient.getId()));
			// Each form has its own table named "<group>_<form>", quoted because the name is mixed
			// case, with one column per field. The || operator joins the two values with a space.
			assertEquals("64 well", one(c, "select weight || ' ' || remark from \"Rep" + u + "_Visit" + u + "\" where patient_id = ?", patient.getId()));
			assertEquals("v" + u, one(c, "select listvalue from listitems i join lists l on l.listid = i.listid where listname = ?", "Rep" + u));
		}
	}

	/**
	 * Binds the single parameter and returns the first column of the first row, or null when the
	 * query matches nothing. Any further rows are ignored.
	 */
	private static String one(Connection c, String sql, Object parameter) throws Exception {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			st.setObject(1, parameter);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}


	@Test
	void lettersListShowsTheLetterJsps() throws Exception {
		// The letters are found through the session's servlet context on disk, as in a container.
		MockHttpSession login = loginAdmin();
		// This session's servlet context reads resources from src/main/webapp on disk, so the
		// controller can find the letter JSPs as files.
		MockHttpSession session = new MockHttpSession(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
		// Copies every attribute name and value from the login session, so the new session is
		// logged in as the admin too.
		Collections.list(login.getAttributeNames()).forEach(name -> session.setAttribute(name, login.getAttribute(name)));
		LetterForm form = (LetterForm) model(mvc.perform(get("/emdt/letterActions.form", session))
				.andExpect(forwardedUrl("/emdt/letters.jsp")).andReturn(), "letterForm");
		// Each letter is listed with its name and its URL under /emdt/letters.
		assertTrue(form.getLetters().stream().anyMatch(l -> "PatientLetter".equals(l.getName()) && "/emdt/letters/PatientLetter.jsp".equals(l.getUrl())));
	}

	/**
	 * Loads the letter generation page and streams the template-query associations it lists. It is
	 * called after saving and after deleting to see the stored state.
	 */
	private static Stream<QueryAssociation> associations(MockHttpSession session) throws Exception {
		return ((TemplateQueryList) model(mvc.perform(get("/emdt/letterGenerate.form", session))
				.andExpect(forwardedUrl("/emdt/letterGenerate.jsp")).andReturn(), "templateQueryList")).getQueryAssociationList().stream();
	}

	@Test
	void templateAssociatedWithAQueryIsListedDownloadedAndRemoved() throws Exception {
		MockHttpSession session = loginAdmin();
		// Creates and saves a query through the query builder screens and returns its id, which
		// the association must carry.
		int queryId = QueryBuilderTest.newQuery(session, "Letter query", new String[] { "surname", "8", "" });
		// A unique file name keeps this template's association separate from any left over by
		// other runs.
		String template = "letter-" + SetupTestData.unique() + ".doc";
		byte[] body = ("Dear Doctor " + template).getBytes(StandardCharsets.UTF_8);
		// Templates live in a "templates" folder under the patient files location.
		// createDirectories does nothing if the folder already exists.
		Path templates = Path.of(((EMDTApplication) session.getAttribute("emdt")).getPatientFilesUrl(), "templates");
		Files.createDirectories(templates);
		Files.write(templates.resolve(template), body);

		// The association page maps each template file name to the queries it can be paired with.
		// The query with the new id is picked from the entry for this file.
		QueryAssociation form = (QueryAssociation) model(mvc.perform(get("/emdt/createAssociation.form", session))
				.andExpect(forwardedUrl("/emdt/letterCreatedView.jsp")).andReturn(), "templateQueryList");
		QueryBuilder query = (QueryBuilder) form.getQueryAssociationMap().get(template).stream()
				.filter(q -> ((QueryBuilder) q).getId() == queryId).findFirst().orElseThrow();
		// The selected value is the query description, the query id and the template name joined
		// by commas. Saving redirects back to the generation page.
		mvc.perform(post("/emdt/createAssociation.form", session, "actionHint", "save")
				.param("template_name", "select", query.getDescription() + "," + queryId + "," + template))
				.andExpect(redirectedUrl("letterGenerate.form"));
		assertEquals(Integer.valueOf(queryId), associations(session).filter(qa -> template.equals(qa.getTemplate_name())).findFirst().orElseThrow().getQuery_id());

		// The template is addressed by a path relative to the patient files location. Its bytes
		// come back unchanged as application/msword, written to the response with no forward.
		assertArrayEquals(body, mvc.perform(get("/emdt/letterDoc.form", session, "templateName", "templates/" + template))
				.andExpect(content().contentType("application/msword")).andExpect(forwardedUrl(null))
				.andReturn().getResponse().getContentAsByteArray());
		// A path that steps up with ".." is refused with the invalid-URL message instead of being
		// served.
		mvc.perform(get("/emdt/letterDoc.form", session, "templateName", "../" + template))
				.andExpect(model().attribute("message", "Url you entered is not valid!"));

		// Associations are deleted by template name. The generation page no longer lists this name
		// afterwards.
		mvc.perform(post("/emdt/createAssociation.form", session, "actionHint", "delete", "deleteData", template))
				.andExpect(redirectedUrl("letterGenerate.form"));
		assertTrue(associations(session).noneMatch(qa -> template.equals(qa.getTemplate_name())));
	}

	@Test
	void deletingATemplateWithNoAssociationReturnsToTheLetterPage() throws Exception {
		MockHttpSession session = loginAdmin();
		// Deleting a template name that has no association still ends in the redirect to the
		// generation page.
		mvc.perform(post("/emdt/createAssociation.form", session, "actionHint", "delete", "deleteData", "letter-" + SetupTestData.unique() + ".doc"))
				.andExpect(redirectedUrl("letterGenerate.form"));
	}
}
