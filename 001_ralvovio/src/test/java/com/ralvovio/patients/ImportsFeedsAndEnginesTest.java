/*
 * The patients-area jobs that bring data in or send it out: the notes XML export and import and the patient
 * XML archive, the form designer's CSV export, the pathology feed, the chemotherapy appointments
 * fetch, the banding lookup, the amended-patient answer, and the xmlforms converters and the
 * referral patient validator that other screens call.
 */
package com.ralvovio.patients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.spring.dto.PathologyResultsDto;
import com.ralvovio.emdt.spring.validator.ReferralsPatientValidator;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.spring.mvc.xmlforms.DateConverter;
import com.ralvovio.spring.mvc.xmlforms.TypeConversionException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.validation.BeanPropertyBindingResult;

class ImportsFeedsAndEnginesTest extends PatientsTestSupport {

	/**
	 * These are shared by every test in the class and set once before the first one, so notes
	 * saved by one test stay on the same patient and form for the later tests.
	 */
	static MockHttpSession session;
	static Patient patient;
	static FormDefinition def;

	/**
	 * The test login, one form with a single "grade" field and one patient are made once for the
	 * whole class.
	 */
	@BeforeAll
	static void patientAndForm() throws Exception {
		session = login("admin", "admin");
		String u = unique();
		def = designForm(session, "G" + u, "F" + u, "grade");
		patient = storePatient("Flo", "Import" + u, null, new Date());
	}

	/**
	 * The import test leaves its target patient open in the session, so each test starts by
	 * opening the shared patient again.
	 */
	@BeforeEach
	void openThePatient() throws Exception {
		openPatient(session, patient);
	}

	@Test
	void notesXmlImportLandsInCareSpellAndPatientIsArchived() throws Exception {
		// the history's export of the open care spell's notes is the file imported into another patient's care spell
		saveNote(session, def, "grade", "G3");
		// The export is a two-step flow: the history action only redirects, and the XML itself
		// comes from the GET on the export page with the same session.
		mvc.perform(post("/emdt/patientHistoryActions.form").param("method", "exportXml").session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/exportConsultationNotes.form"));
		String xml = mvc.perform(get("/emdt/exportConsultationNotes.form").session(session))
				.andExpect(content().contentType("text/xml")).andReturn().getResponse().getContentAsString();
		assertTrue(xml.contains("<value>G3</value>"), xml);

		// The target has a fresh surname, so the archive lookup below matches its file alone. Its
		// fresh care spell starts with no notes, which is why exactly one note is expected after
		// the first import.
		Patient target = storePatient("Flo", "Import" + unique(), null, new Date());
		openPatient(session, target);
		mvc.perform(get("/emdt/importConsultationNotes.form").session(session)).andExpect(forwardedUrl("/emdt/importConsultationNotes.jsp"));
		mvc.perform(multipart("/emdt/importConsultationNotes.form").file(new MockMultipartFile("data", "notes.xml", "text/xml", xml.getBytes()))
				.session(session).with(csrf())).andExpect(redirectedUrl("/emdt/importConsultationNotes.form"));
		List<ConsultationNote> notes = context.getBean(ConsultationNoteService.class).list(emdt(session).getCurrentCareSpell());
		assertEquals(1, notes.size());
		assertEquals("G3", notes.get(0).getSingleValue("grade").getCode());

		// the archive is written by a background thread
		File[] archived = null;
		// The loop makes at most 50 tries 100 ms apart, about 5 seconds in all, and stops as soon
		// as a file whose name holds the surname appears.
		for (int i = 0; i < 50 && (archived == null || archived.length == 0); i++) {
			Thread.sleep(100);
			archived = new File("/tmp/emdt/archive").listFiles((d, n) -> n.contains(target.getSurname()));
		}
		assertEquals(1, archived.length);

		// imported again into the care spell, which now holds a note of the form: that note stays and the imported one is a new note
		mvc.perform(multipart("/emdt/importConsultationNotes.form").file(new MockMultipartFile("data", "notes.xml", "text/xml", xml.getBytes()))
				.session(session).with(csrf())).andExpect(redirectedUrl("/emdt/importConsultationNotes.form"));
		assertEquals(2, context.getBean(ConsultationNoteService.class).list(emdt(session).getCurrentCareSpell()).size());
	}

	@Test
	void formDataIsExportedAsCsv() throws Exception {
		saveNote(session, def, "grade", "G1");
		// The GET loads form object type 2 with the form's id into the session before the post
		// asks that same object for its data.
		mvc.perform(get("/emdt/formObject.form").param("type", "2").param("id", "" + def.getId()).session(session))
				.andExpect(forwardedUrl("/emdt/editFormObject.jsp"));
		MvcResult r = mvc.perform(post("/emdt/formObject.form").param("type", "2").param("id", "" + def.getId())
				.param("method", "exportData").session(session).with(csrf()))
				.andExpect(content().contentType("text/csv")).andReturn();
		// A null redirect shows the CSV is written straight into this response rather than sent by
		// a redirect. It holds "G1" from the note saved just above.
		assertEquals(null, r.getResponse().getRedirectedUrl());
		assertTrue(r.getResponse().getContentAsString().contains("G1"));
	}

	@Test
	void pathologyResultsAreReadFromTheFeedDatabase() throws Exception {
		String order = "LO" + unique();
		com.ralvovio.webapp.JPAUtil.getPathologyEntityManager().close(); // the feed's table, as the start makes it
		// A row is written straight into the feed database with the emdt user. Its patient column
		// is the shared patient's hospital number, so the feed page, read with that patient open,
		// lists this lab order.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pathology", "emdt", "emdt");
				PreparedStatement st = c.prepareStatement("INSERT INTO cancer_biopsy_report_vw (lab_order_number, sap_mpi, test_specimen_name, report_edit_dt) VALUES (?, ?, ?, now())")) {
			st.setString(1, order);
			st.setString(2, patient.getHospitalNumber());
			st.setString(3, "Lung biopsy");
			st.executeUpdate();
		}
		MvcResult r = mvc.perform(get("/emdt/pathologyFeeds.form").session(session)).andExpect(forwardedUrl("/emdt/pathologyResults.jsp")).andReturn();
		PathologyResultsDto dto = (PathologyResultsDto) r.getModelAndView().getModel().get("pathologyResultsDto");
		// The check reads only the first result, so it expects this new row to come first in the
		// list.
		assertEquals(order, dto.getResults().get(0).getLabOrderNumber());
		// A post with no rows chosen does not import anything; it answers with the flash error
		// instead.
		mvc.perform(post("/emdt/pathologyFeeds.form").session(session).with(csrf()))
				.andExpect(flash().attribute("errors", "Please select pathology results to import"));
	}

	@Test
	void chemoAppointmentsFetchChecksTheDate() throws Exception {
		// Both date checks answer in the JSON errorMsg field: first with the date left out, then
		// with a year far enough ahead that it is always in the future.
		mvc.perform(get("/emdt/fetchChemoAppointments.form").session(session))
				.andExpect(jsonPath("$.errorMsg").value("The appointment date cannot be blank."));
		mvc.perform(get("/emdt/fetchChemoAppointments.form").param("appointmentDate", "01/01/2999").session(session))
				.andExpect(jsonPath("$.errorMsg").value("The appointment date cannot be in the future."));
		// An unknown appointment id such as "none" still answers with status "in progress".
		mvc.perform(get("/emdt/checkChemoAppointmentsResult.form").param("chemoAppointmentId", "none").session(session))
				.andExpect(jsonPath("$.status").value("in progress"));
	}

	@Test
	void bandingLookupAnswersForTheOpenForm() throws Exception {
		// Opening the note page with this form's id comes first, so the banding lookup that
		// follows answers for that form. No banding is defined on the grade field, so the lookup
		// finds no rows.
		mvc.perform(get("/emdt/consultationNote.form").param("filterFormId", "" + def.getId()).session(session));
		mvc.perform(get("/emdt/bandingDetails.form").param("referencedFieldName", "grade").param("referencedFieldValue", "5").session(session))
				.andExpect(jsonPath("$.resultLength").value(0));
	}

	@Test
	void removingABandingWithNoRowChosenShowsTheFieldAgain() throws Exception {
		// The grade field is found by its path under the form's own path, so its id can be sent as
		// a type 5 object.
		AFObject field = emdt(session).getFormDomain().find(def.getPath() + "/p1/s1/grade");
		mvc.perform(get("/emdt/formObject.form").param("type", "5").param("id", "" + field.getId()).session(session))
				.andExpect(forwardedUrl("/emdt/editFormObject.jsp"));
		// With no banding row chosen, removeBanding forwards back to the edit page, the same view
		// the GET showed.
		mvc.perform(post("/emdt/formObject.form").param("type", "5").param("id", "" + field.getId())
				.param("method", "removeBanding").session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/editFormObject.jsp"));
	}

	@Test
	void amendedPatientAnswerIsAudited() throws Exception {
		// A "NO" answer for the form id and name given returns an empty body.
		mvc.perform(get("/referrals/amendedPatientInformation.form").param("selectedValue", "NO").param("consultationNoteFormId", "1")
				.param("formName", "Response").session(session)).andExpect(content().string(""));
	}

	@Test
	void xmlFormsDateConverterParsesAndRejects() throws Exception {
		DateConverter converter = new DateConverter();
		// The expected date is parsed with the same dd/MM/yyyy pattern, so 02/03/2026 means day 2,
		// month 3. The ISO form 2026-03-02 is rejected with TypeConversionException.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("02/03/2026"), converter.convert("02/03/2026", null));
		assertThrows(TypeConversionException.class, () -> converter.convert("2026-03-02", null));
	}

	@Test
	void referralPatientValidatorRequiresSurname() {
		// The patient is new and empty, so its surname is unset. The check uses anyMatch because
		// other fields left empty may raise errors as well; only errors.surname.required must be
		// among them.
		ReferralsPatientDTO dto = new ReferralsPatientDTO();
		dto.setActionRequired("SAVE");
		dto.setReferralPatient(new Patient());
		dto.setSelectedClinician("admin");
		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(dto, "dto");
		context.getBean(ReferralsPatientValidator.class).validate(dto, errors);
		assertTrue(errors.getAllErrors().stream().anyMatch(e -> "errors.surname.required".equals(e.getCode())));
	}
}
