/*
 * Support of the patients-area tests: a patient with one care spell stored through the patient
 * service (as the referral screens store them), a consultation-note form built through the form
 * designer's own screen, and a session in which a patient is open.
 */
package com.ralvovio.patients;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;

import java.util.Date;
import java.util.UUID;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

abstract class PatientsTestSupport extends WebAppTestSupport {

	/** A short random suffix keeping this run's names apart from other runs' rows. */
	static String unique() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	static Patient storePatient(String forename, String surname, String nhsNumber, Date dob) {
		Patient p = new Patient(UUID.randomUUID().toString(), 2);
		p.setForename(forename);
		p.setSurname(surname);
		p.setFullName(forename + " " + surname);
		p.setNhsNumber(nhsNumber);
		p.setHospitalNumber("H" + unique());
		p.setDateOfBirth(dob);
		CareSpell cs = new CareSpell(p, "Lung", new Date(), new Date(), UUID.randomUUID().toString(), false);
		p.getCareSpells().add(cs);
		PatientService service = context.getBean(PatientService.class);
		return service.getPatientById(service.saveOrUpdate(p).getId());
	}

	/** Opens the patient (and its only care spell) from the patient search screen. */
	static void openPatient(MockHttpSession session, Patient p) throws Exception {
		mvc.perform(post("/emdt/patientSearch.form").param("id", "" + p.getId()).session(session).with(csrf()));
	}

	/** Follows a post-redirect-get redirect as the browser does, with the flashed attributes. */
	static MvcResult follow(MockHttpSession session, MvcResult post) throws Exception {
		return mvc.perform(get(post.getResponse().getRedirectedUrl()).session(session).flashAttrs(post.getFlashMap())).andReturn();
	}

	static EMDTApplication emdt(MockHttpSession session) {
		return (EMDTApplication) session.getAttribute("emdt");
	}

	/**
	 * Builds group, form, page, section and one text field named by the caller through the form
	 * designer (createChild on each level) and returns the form definition as the domain holds it.
	 */
	static FormDefinition designForm(MockHttpSession session, String group, String form, String field) throws Exception {
		FormDomain domain = emdt(session).getFormDomain();
		AFObject o = createChild(session, domain, 0, group);
		o = createChild(session, o, 1, form);
		FormDefinition def = (FormDefinition) o;
		o = createChild(session, o, 2, "p1");
		o = createChild(session, o, 3, "s1");
		createChild(session, o, 4, field);
		return (FormDefinition) emdt(session).getFormDomain().find(def.getPath().toString());
	}

	private static AFObject createChild(MockHttpSession session, AFObject parent, int type, String name) throws Exception {
		String path = parent.getPath().toString();
		mvc.perform(get("/emdt/formObject.form").param("type", "" + type).param("id", "" + parent.getId()).session(session));
		follow(session, mvc.perform(post("/emdt/formObject.form").param("type", "" + type).param("id", "" + parent.getId())
				.param("method", "createChild").param("newName", name).param("newLabel", name + " label")
				.session(session).with(csrf())).andReturn());
		return emdt(session).getFormDomain().find(path + "/" + name);
	}

	/** Opens the note form of the open patient and saves one value through it; returns the note. */
	static com.ralvovio.entities.autoforms.ConsultationNote saveNote(MockHttpSession session, FormDefinition def,
			String field, String value) throws Exception {
		mvc.perform(get("/emdt/consultationNote.form").param("filterFormId", "" + def.getId()).session(session));
		mvc.perform(post("/emdt/consultationNote.form").param("value[" + field + "]", value).session(session).with(csrf()));
		return ((com.ralvovio.emdt.struts.forms.ConsultationNoteForm) session.getAttribute("consultationNoteForm")).getNote();
	}
}
