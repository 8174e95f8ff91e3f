/*
 * The patient summary jobs: define a summary (list, create, add a form, save), choose and re-order
 * its fields, view it for a patient, export it as XML and import it back.
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.reports.PatientSummaryFieldView;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.reports.PatientSummary;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

class PatientSummaryTest extends WebAppTestSupport {

	private static final String ACTIONS = "/emdt/patientSummaryActions.form";

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	/** Defines a summary of one form on the screens and chooses its fields; returns it as stored. */
	private static PatientSummary defineSummary(MockHttpSession session, String title, String formPath, String... fields) throws Exception {
		mvc.perform(get(ACTIONS).param("method", "list").session(session)).andExpect(forwardedUrl("/emdt/listPatientSummaries.jsp"));
		mvc.perform(post(ACTIONS).param("method", "create").session(session).with(csrf())).andExpect(redirectedUrl(ACTIONS));
		mvc.perform(post(ACTIONS).param("method", "addForm").param("newFormName", formPath).session(session).with(csrf()));
		mvc.perform(post(ACTIONS).param("method", "save").param("patientSummary.title", title).session(session).with(csrf()))
				.andExpect(flash().attribute("message", "Patient Summary saved successfully"));
		mvc.perform(get("/emdt/summaryFormActions.form").param("sf_index", "0").session(session))
				.andExpect(forwardedUrl("/emdt/editSummaryForm.jsp")).andExpect(request().attribute("formDef", org.hamcrest.Matchers.notNullValue()));
		PatientSummaryService service = context.getBean(PatientSummaryService.class);
		String guid = service.findByTitle(title).getGuid();
		mvc.perform(post("/emdt/summaryFormActions.form").param("method", "save").param("selected", fields).session(session).with(csrf()))
				.andExpect(redirectedUrl(ACTIONS + "?method=load&id=" + guid));
		return service.findByTitle(title);
	}

	private static List<String> fieldNames(PatientSummary summary) {
		return summary.getSummaryForms().get(0).getFormFields().stream().map(f -> f.getFieldName()).collect(Collectors.toList());
	}

	@Test
	void summaryDefinedAndReorderedOnTheScreensShowsThePatientsValues() throws Exception {
		String u = SetupTestData.unique();
		String form = SetupTestData.createForm("Group" + u, "Obs" + u, "weight", "height", "colour");
		Patient patient = SetupTestData.createPatient("Ella", "Sum" + u, "F");
		SetupTestData.createNote(patient, form, Map.of("weight", "70", "height", "180", "colour", "red"));
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Size " + u, form, "weight", "height");
		assertEquals(List.of("weight", "height"), fieldNames(summary));

		mvc.perform(get("/emdt/summaryFieldActions.form").param("method", "move").param("matchIndex", "0").param("moveMatchAmmount", "1").session(session))
				.andExpect(forwardedUrl("/emdt/summaryFieldReorder.jsp"));
		mvc.perform(post("/emdt/summaryFieldActions.form").param("method", "save").session(session).with(csrf()))
				.andExpect(redirectedUrl("../emdt/patientSummaryActions.form?method=load&id=" + summary.getGuid()));
		assertEquals(List.of("height", "weight"), fieldNames(context.getBean(PatientSummaryService.class).findByTitle("Size " + u)));

		PatientSummaryView view = (PatientSummaryView) mvc.perform(post(ACTIONS).param("method", "view").param("patientId", "" + patient.getId())
				.param("id", summary.getGuid()).session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/viewPatientSummary.jsp")).andReturn().getRequest().getAttribute("summary");
		List<PatientSummaryFieldView> shown = view.getFormsMap().get("Obs" + u).get(1).getPages().get(0).getSections().get(0).getFields();
		assertEquals(List.of("height=180", "weight=70"), shown.stream().map(f -> f.getName() + "=" + f.getValues()[0].getCode()).collect(Collectors.toList()));
	}

	@Test
	void summaryWithoutTitleIsNotSaved() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(post(ACTIONS).param("method", "create").session(session).with(csrf()));
		mvc.perform(post(ACTIONS).param("method", "save").param("patientSummary.title", " ").session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/editPatientSummary.jsp")).andExpect(model().attributeHasErrors("patientSummaryForm"));
	}

	@Test
	void exportedSummaryImportsBackEqual() throws Exception {
		String u = SetupTestData.unique();
		String form = SetupTestData.createForm("Group" + u, "Lab" + u, "hb", "wbc");
		MockHttpSession session = loginAdmin();
		PatientSummary summary = defineSummary(session, "Blood " + u, form, "wbc", "hb");
		byte[] xml = mvc.perform(post("/emdt/exportPatientSummary.form").param("selected", "" + summary.getId()).session(session).with(csrf()))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"patient-summary-export.xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();
		mvc.perform(post(ACTIONS).param("method", "delete").param("selected", "" + summary.getId()).session(session).with(csrf()));
		PatientSummaryService service = context.getBean(PatientSummaryService.class);
		assertNull(service.findByTitle("Blood " + u));

		boolean allowed = context.getBean(PatientService.class).isCreatePatientAllowed();
		mvc.perform(multipart("/emdt/importPatientSummary.form").file(new MockMultipartFile("document", "s.xml", "text/xml", xml))
				.session(session).with(csrf()))
				.andExpect(redirectedUrl(allowed ? "/emdt/importPatientSummary.form" : "/emdt/patientSearch.form"));
		if (allowed) {
			PatientSummary imported = service.findByTitle("Blood " + u);
			assertEquals(summary.getGuid(), imported.getGuid());
			assertEquals(form, imported.getSummaryForms().get(0).getFormName());
			assertEquals(List.of("wbc", "hb"), fieldNames(imported));
			assertEquals("admin", imported.getCreatedBy().getUsername());
		}
	}
}
