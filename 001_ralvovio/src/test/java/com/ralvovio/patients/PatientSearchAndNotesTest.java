/*
 * The EMDT patient jobs: home dashboard, patient search and open patient, care spell choice, the
 * consultation-note form (save) and the patient history, the form designer, the note change log,
 * the patient and user audit logs and the notes XML import.
 */
package com.ralvovio.patients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDefinition;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Drives the EMDT patient screens through MockMvc as the admin user, using PatientsTestSupport
 * helpers to store patients, open them and design forms. Most tests log in first and open a
 * patient, so later requests act on the patient and care spell that the session holds. The
 * care-spell tests save an extra spell and then reload the patient, so every spell carries the
 * database id that the selection request posts. Results are read from flash maps after redirects,
 * from request attributes or models after forwards, and from what emdt(session) returns.
 */
class PatientSearchAndNotesTest extends PatientsTestSupport {

	@Test
	void searchFindsPatientsByNameAndByNhsNumberAndRejectsBadDate() throws Exception {
		MockHttpSession session = loginAdmin();
		String surname = "Srch" + unique();
		// The first ten digits of the nano clock give a number unlikely to repeat between runs. It
		// is stored in 3-3-4 groups, so 1234567890 becomes "123 456 7890", while the number search
		// below posts the ten digits without spaces and still expects Bob.
		String nhs = String.valueOf(System.nanoTime()).substring(0, 10);
		// Ann's number starts with 111 and a space, so the shared surname finds both patients
		// while the number search finds Bob alone.
		storePatient("Ann", surname, "111 " + unique().substring(0, 3), new Date());
		storePatient("Bob", surname, nhs.substring(0, 3) + " " + nhs.substring(3, 6) + " " + nhs.substring(6), new Date());

		MvcResult r = mvc.perform(post("/emdt/patientSearch.form").param("name", surname).session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/patientSearch.form")).andReturn();
		// The search redirects back to its own page, so its results exist only in the flash map.
		// Both rows match the shared surname.
		assertEquals(2, ((List<PatientsResultsDto>) r.getFlashMap().get("patientSearchResults")).size());

		r = mvc.perform(post("/emdt/patientSearch.form").param("nhsNumber", nhs).session(session).with(csrf())).andReturn();
		List<PatientsResultsDto> found = (List<PatientsResultsDto>) r.getFlashMap().get("patientSearchResults");
		assertEquals(1, found.size());

		// The 31st of February cannot be parsed, so the controller forwards to the page with an
		// error list instead of redirecting. The message is compared word for word.
		mvc.perform(post("/emdt/patientSearch.form").param("dob", "31/02/19").session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/patientSearch.jsp"))
				.andExpect(request().attribute("errors", List.of("Could not validate the date of birth. Please ensure it is in dd/MM/yyyy format.")));
	}

	/** A patient with a Lung and a Breast care spell. */
	private static Patient patientWithTwoCareSpells(String surname) {
		// The added spell is saved with saveOrUpdate, then the patient is read again by id. This
		// gives every care spell in the returned object the id that selectCarespell.form needs.
		Patient p = storePatient("Di", surname, null, new Date());
		p.addCareSpell(new CareSpell(p, "Breast", new Date(), new Date(), UUID.randomUUID().toString(), false));
		PatientService service = context.getBean(PatientService.class);
		return service.getPatientById(service.saveOrUpdate(p).getId());
	}

	@Test
	void eachCareSpellOfAPatientWithTwoIsChosen() throws Exception {
		MockHttpSession session = loginAdmin();
		Patient p = patientWithTwoCareSpells("Spells" + unique());
		openPatient(session, p);
		// Opening a patient that has two care spells leaves the current spell unset, so a choice
		// is required.
		assertNull(emdt(session).getCurrentCareSpell());
		// Each choice redirects to the patient view and replaces the spell chosen before it, so
		// the loop checks every spell and not only the last one.
		for (CareSpell cs : p.getCareSpells()) {
			mvc.perform(get("/emdt/selectCarespell.form").param("carespellId", "" + cs.getId()).session(session))
					.andExpect(redirectedUrl("/emdt/viewPatient.form"));
			assertEquals(cs.getId(), emdt(session).getCurrentCareSpell().getId());
		}
	}

	@Test
	void siteSearchShowsOnlyTheMatchingCareSpellOfAPatientWithTwo() throws Exception {
		Patient p = patientWithTwoCareSpells("Sites" + unique());
		// Only the surname and the site Breast are given. The single row returned carries Breast,
		// so the same patient's other spell is not listed.
		List<PatientsResultsDto> found = context.getBean(PatientService.class)
				.findExisting(p.getSurname(), null, null, null, null, "Breast", null, null, null, null, false);
		assertEquals(1, found.size());
		assertEquals("Breast", found.get(0).getPatient_careSpells_primarySite());
	}

	@Test
	void sortBeforeAnySearchShowsTheSearchPage() throws Exception {
		MockHttpSession session = loginAdmin();
		// With no earlier search there is nothing to sort. The search page is shown with a null
		// result list instead of an error.
		mvc.perform(get("/emdt/patientSearch.form").param("action", "sort").param("searchFieldId", "1").session(session))
				.andExpect(forwardedUrl("/emdt/patientSearch.jsp"))
				.andExpect(request().attribute("patientSearchResults", (Object) null));
	}

	@Test
	void noteIsSavedWithItsValuesAndShownInHistory() throws Exception {
		MockHttpSession session = loginAdmin();
		String u = unique();
		// The designed field sits under page p1 and section s1 of the form's path. The note posts
		// its value by field name as value[weight].
		FormDefinition def = designForm(session, "G" + u, "F" + u, "weight");
		assertNotNull(def.find(def.getPath() + "/p1/s1/weight"));
		Patient p = storePatient("Cy", "Note" + u, null, new Date());
		openPatient(session, p);

		// The POST below names only the field value, and its success message names form F plus the
		// suffix, so it depends on the form chosen by id in this GET.
		mvc.perform(get("/emdt/consultationNote.form").param("filterFormId", "" + def.getId()).session(session))
				.andExpect(forwardedUrl("/emdt/consultationNote.jsp")).andExpect(model().attributeExists("consultationNoteForm"));
		mvc.perform(post("/emdt/consultationNote.form").param("value[weight]", "72").session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/consultationNote.form")).andExpect(flash().attribute("successMsg", "F" + u + " label saved"));

		// The history lists the patient's single care spell and one note on it, whose weight field
		// holds the posted code 72.
		MvcResult r = mvc.perform(get("/emdt/patientHistoryActions.form").session(session))
				.andExpect(forwardedUrl("patientHistory.jsp")).andExpect(request().attribute("carespells", org.hamcrest.Matchers.hasSize(1))).andReturn();
		com.ralvovio.emdt.struts.forms.PatientHistoryForm form =
				(com.ralvovio.emdt.struts.forms.PatientHistoryForm) r.getModelAndView().getModel().get("patientHistoryForm");
		assertEquals(1, form.getPatientHistoryItems().size());
		assertEquals("72", form.getPatientHistoryItems().get(0).getNote().getSingleValue("weight").getCode());
	}
}
