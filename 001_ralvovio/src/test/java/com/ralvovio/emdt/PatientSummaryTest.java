/*
 * The patient summary jobs: define a summary (list, create, add a form, save), choose and re-order
 * its fields, view it for a patient, export it as XML and import it back.
 */
package com.ralvovio.emdt;

import static com.ralvovio.emdt.SetupTestData.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.reports.PatientSummary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Each test logs in as admin with its own mock session and builds its names from unique(), so a
 * lookup by title finds only that test's summary.
 */
class PatientSummaryTest extends WebAppTestSupport {

	/**
	 * Single dispatcher for the summary screens; the "method" request parameter picks the action,
	 * such as list, create, addForm, save, load, view or delete.
	 */
	private static final String ACTIONS = "/emdt/patientSummaryActions.form";

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	/**
	 * Looked up from the Spring context on each call, which lets the static helpers use it without
	 * an injected field.
	 */
	private static PatientSummaryService service() {
		return context.getBean(PatientSummaryService.class);
	}

	/** Defines a summary of one form on the screens and chooses its fields; returns it as stored. */
	private static PatientSummary defineSummary(MockHttpSession session, String title, String form, String... fields) throws Exception {
		// The steps rely on the session in this order: create starts a new summary there, addForm
		// and the titled save act on it, and sf_index=0 opens its first form, the only one added.
		mvc.perform(get(ACTIONS, session, "method", "list")).andExpect(forwardedUrl("/emdt/listPatientSummaries.jsp"));
		mvc.perform(post(ACTIONS, session, "method", "create")).andExpect(redirectedUrl(ACTIONS));
		// The addForm response is not checked; the non-null formDef on the form screen below is
		// what shows the form was added.
		mvc.perform(post(ACTIONS, session, "method", "addForm", "newFormName", form));
		mvc.perform(post(ACTIONS, session, "method", "save", "patientSummary.title", title))
				.andExpect(flash().attribute("message", "Patient Summary saved successfully"));
		mvc.perform(get("/emdt/summaryFormActions.form", session, "sf_index", "0"))
				.andExpect(forwardedUrl("/emdt/editSummaryForm.jsp")).andExpect(request().attribute("formDef", Matchers.notNullValue()));
		// Each name in fields becomes one value of the repeated "selected" parameter, and the
		// stored order follows it; the expected redirect can call findByTitle only because the
		// titled save has already stored the summary.
		mvc.perform(post("/emdt/summaryFormActions.form", session, "method", "save").param("selected", fields))
				.andExpect(redirectedUrl(ACTIONS + "?method=load&id=" + service().findByTitle(title).getGuid()));
		return service().findByTitle(title);
	}

	/** The stored rows that the count query finds for an id (a reopened summary hides duplicates at one index). */
	private static int rows(String countQuery, int id) throws Exception {
		// Reads the emdt database over plain JDBC, outside the web application; the query must
		// take one int parameter and give one row whose first column is the count, as SELECT
		// count(*) does.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement(countQuery);
			st.setInt(1, id);
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Only the first summary form is read, in its stored order; a summary with no forms makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	private static List<String> fieldNames(PatientSummary summary) {
		return summary.getSummaryForms().get(0).getFormFields().stream().map(f -> f.getFieldName()).toList();
	}

	@Test
	void summaryDefinedAndReorderedOnTheScreensShowsThePatientsValues() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Group" + u, "Obs" + u, "weight", "height", "colour");
		Patient patient = SetupTestData.createPatient("Ella", "Sum" + u, "F");
		SetupTestData.createNote(patient, form, Map.of("weight", "70", "height", "180", "colour", "red"));
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Size " + u, form, "weight", "height");
		assertEquals(List.of("weight", "height"), fieldNames(summary));

		// Moving match 0 by one place turns weight, height into height, weight, which the save on
		// the next request stores and the assertion below reads back from the service.
		mvc.perform(get("/emdt/summaryFieldActions.form", session, "method", "move", "matchIndex", "0", "moveMatchAmmount", "1"))
				.andExpect(forwardedUrl("/emdt/summaryFieldReorder.jsp"));
		mvc.perform(post("/emdt/summaryFieldActions.form", session, "method", "save"))
				.andExpect(redirectedUrl("../emdt/patientSummaryActions.form?method=load&id=" + summary.getGuid()));
		assertEquals(List.of("height", "weight"), fieldNames(service().findByTitle("Size " + u)));

		PatientSummaryView view = (PatientSummaryView) mvc.perform(post(ACTIONS, session, "method", "view", "patientId", "" + patient.getId(),
				"id", summary.getGuid())).andExpect(forwardedUrl("/emdt/viewPatientSummary.jsp")).andReturn().getRequest().getAttribute("summary");
		// The shown fields follow the re-ordered order and leave out colour, which was never
		// selected; each value code is the one stored in the note, 180 for height and 70 for
		// weight.
		assertEquals(List.of("height=180", "weight=70"), view.getFormsMap().get("Obs" + u).get(1).getPages().get(0).getSections().get(0)
				.getFields().stream().map(f -> f.getName() + "=" + f.getValues()[0].getCode()).toList());
	}

	/** Twice in one session a field is added and the fields re-ordered; the reopened summary has each field once, in order. */
	@Test
	void summaryReorderedTwiceShowsEachFieldOnce() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Group" + u, "Vit" + u, "pulse", "temp", "rate");
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Vitals " + u, form, "pulse");
		// Each round reloads the stored summary, opens its only form, saves one more field through
		// saveAndReorder, then moves match 0 and saves again, so a duplicate from either save
		// would show below.
		for (String field : new String[] {"temp", "rate"}) {
			mvc.perform(get(ACTIONS, session, "method", "load", "id", summary.getGuid()));
			mvc.perform(get("/emdt/summaryFormActions.form", session, "sf_index", "0"));
			mvc.perform(post("/emdt/summaryFormActions.form", session, "method", "saveAndReorder", "selected", field))
					.andExpect(forwardedUrl("/emdt/summaryFieldReorder.jsp"));
			mvc.perform(get("/emdt/summaryFieldActions.form", session, "method", "move", "matchIndex", "0", "moveMatchAmmount", "1"));
			mvc.perform(post("/emdt/summaryFieldActions.form", session, "method", "save"));
		}
		mvc.perform(get(ACTIONS, session, "method", "load", "id", summary.getGuid())).andExpect(forwardedUrl("/emdt/editPatientSummary.jsp"));
		// The session copy after load shows the order; the count on the summaryField table shows
		// whether any field was stored twice, which would give more than 3 rows.
		assertEquals(List.of("pulse", "temp", "rate"), fieldNames((PatientSummary) session.getAttribute("patientSummary")));
		assertEquals(3, rows("SELECT count(*) FROM summaryField WHERE sf_id = ?", summary.getSummaryForms().get(0).getId()));
	}

	/** A form added to a stored summary and then given its fields in the same session is stored once. */
	@Test
	void formAddedToAStoredSummaryIsStoredOnce() throws Exception {
		String u = unique();
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Two " + u, SetupTestData.createForm("Group" + u, "A" + u, "pulse"), "pulse");
		mvc.perform(get(ACTIONS, session, "method", "load", "id", summary.getGuid()));
		mvc.perform(post(ACTIONS, session, "method", "addForm", "newFormName", SetupTestData.createForm("Other" + u, "B" + u, "temp")));
		mvc.perform(post(ACTIONS, session, "method", "save", "patientSummary.title", "Two " + u));
		// sf_index 1 opens the second form; saving its fields must not insert that form again, so
		// the count expects the first and second form only.
		mvc.perform(get("/emdt/summaryFormActions.form", session, "sf_index", "1"));
		mvc.perform(post("/emdt/summaryFormActions.form", session, "method", "save", "selected", "temp"));
		assertEquals(2, rows("SELECT count(*) FROM summaryForm WHERE ps_id = ?", summary.getId()));
	}

	/** A summary id that matches none, loaded more often than the connection pool holds, still answers each time. */
	@Test
	void unknownSummaryLoadedManyTimesStillAnswers() throws Exception {
		MockHttpSession session = loginAdmin();
		// Every round must forward to the list and report an error, so a failure in any of the 30
		// rounds fails the test; each id gets a fresh suffix.
		for (int i = 0; i < 30; i++) {
			mvc.perform(get(ACTIONS, session, "method", "load", "id", "none" + unique()))
					.andExpect(forwardedUrl("/emdt/listPatientSummaries.jsp")).andExpect(model().attributeHasErrors("patientSummaryForm"));
		}
	}

	@Test
	void noteWhoseValuesCannotBeReadIsNotShownAsEmpty() {
		// The note wraps an empty ConsultationNote; its XML is cut off after an opening tag, and
		// getValues must throw IllegalStateException rather than return no values.
		consultationNoteDto note = new consultationNoteDto(new ConsultationNote());
		note.setXmlValues("<formValuesMap><formValue>");
		assertThrows(IllegalStateException.class, note::getValues);
	}

	@Test
	void summaryWithoutTitleIsNotSaved() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(post(ACTIONS, session, "method", "create"));
		// A title of one space counts as missing: the request returns to the edit page with errors
		// on patientSummaryForm.
		mvc.perform(post(ACTIONS, session, "method", "save", "patientSummary.title", " "))
				.andExpect(forwardedUrl("/emdt/editPatientSummary.jsp")).andExpect(model().attributeHasErrors("patientSummaryForm"));
	}

	@Test
	void exportedSummaryImportsBackEqual() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Group" + u, "Lab" + u, "hb", "wbc");
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Blood " + u, form, "wbc", "hb");
		// Summaries are exported by their numeric id; forwardedUrl(null) checks that the XML is
		// written straight to the response, with no page forwarded to.
		byte[] xml = mvc.perform(post("/emdt/exportPatientSummary.form", session, "selected", "" + summary.getId()))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"patient-summary-export.xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();
		// Deleting first, and checking the title is gone, means the summary found after the import
		// can only be the imported one.
		mvc.perform(post(ACTIONS, session, "method", "delete", "selected", "" + summary.getId()));
		assertNull(service().findByTitle("Blood " + u));

		// Without a licence the import is refused once the database holds its 20 patients.
		boolean allowed = context.getBean(PatientService.class).isCreatePatientAllowed();
		// Both outcomes are accepted: when new patients are allowed the import redirects back
		// without errors, otherwise it returns to the upload page with errors on fileUploadBean.
		mvc.perform(multipart("/emdt/importPatientSummary.form").file(new MockMultipartFile("document", "s.xml", "text/xml", xml))
				.session(session).with(csrf()))
				.andExpect(allowed ? redirectedUrl("/emdt/importPatientSummary.form") : forwardedUrl("/emdt/importPatientSummary.jsp"))
				.andExpect(allowed ? model().hasNoErrors() : model().attributeHasErrors("fileUploadBean"));
		if (allowed) {
			PatientSummary imported = service().findByTitle("Blood " + u);
			// Guid, form name and creator are joined into one string so a single assertion
			// compares all three with the exported summary, whose creator was admin.
			assertEquals(summary.getGuid() + form + "admin", imported.getGuid() + imported.getSummaryForms().get(0).getFormName()
					+ imported.getCreatedBy().getUsername());
			assertEquals(List.of("wbc", "hb"), fieldNames(imported));
		}
	}
}
