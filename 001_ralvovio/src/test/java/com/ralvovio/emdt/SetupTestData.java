/*
 * Test data of the set-up and reports tests, written the way the screens write it: forms in the
 * EMDT form tree, patients with a care spell, consultation notes with their values. Names carry a
 * random suffix because the database is shared; removePatients takes the tests' patients (and the
 * meetings they were put on) out again so that the licence's patient limit is not used up.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.export.Domain;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SetupTestData {

	private static final List<Integer> patientIds = new ArrayList<>();

	private SetupTestData() {
	}

	/** A GET of the session with parameters given as name, value, name, value... */
	static MockHttpServletRequestBuilder get(String url, MockHttpSession session, String... params) {
		return params(MockMvcRequestBuilders.get(url).session(session), params);
	}

	/** A POST of the session, with the CSRF token, and parameters given as name, value, ... */
	static MockHttpServletRequestBuilder post(String url, MockHttpSession session, String... params) {
		return params(MockMvcRequestBuilders.post(url).session(session).with(SecurityMockMvcRequestPostProcessors.csrf()), params);
	}

	static MockHttpServletRequestBuilder params(MockHttpServletRequestBuilder request, String... params) {
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request;
	}

	static Object model(MvcResult result, String name) {
		return result.getModelAndView().getModel().get(name);
	}

	public static String unique() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/** A form group holding one form with one page and section of text fields; returns the form's path. */
	public static String createForm(String groupName, String formName, String... fieldNames) {
		EntityManager em = JPAUtil.getEntityManager();
		try {
			em.getTransaction().begin();
			FormDomain domain = em.createQuery("from FormDomain where name = 'EMDT'", FormDomain.class).getResultList().get(0);
			FormGroup group = label(new FormGroup("EMDT", groupName));
			FormDefinition form = label(new FormDefinition("EMDT", formName));
			FormPage page = label(new FormPage("EMDT", "page1"));
			FormSection section = label(new FormSection("EMDT", "section1"));
			for (String fieldName : fieldNames) {
				FormField field = label(new FormField("EMDT", fieldName));
				field.setInputType(FormField.TEXT);
				section.addChild(field);
			}
			page.addChild(section);
			form.addChild(page);
			group.addChild(form);
			domain.addChild(group);
			em.getTransaction().commit();
			invalidateForms();
			return form.getUniqueString();
		} finally {
			em.close();
		}
	}

	private static <T extends com.ralvovio.entities.autoforms.AFObject> T label(T o) {
		o.setLabel(o.getName());
		return o;
	}

	/** The form caches of the session module, the query builder and the export mirror reload the tree. */
	static void invalidateForms() {
		new EMDTApplication().invalidateFormDomain();
		((Domain) SpringApplicationContext.getBean("domain")).invalidate();
	}

	public static <T> T persist(T entity) {
		EntityManager em = JPAUtil.getEntityManager();
		try {
			em.getTransaction().begin();
			em.persist(entity);
			em.getTransaction().commit();
			return entity;
		} finally {
			em.close();
		}
	}

	public static Patient createPatient(String forename, String surname, String sex) {
		return createPatient(forename, surname, sex, "LOCAL");
	}

	static Patient createPatient(String forename, String surname, String sex, String site) {
		Patient patient = new Patient();
		patient.setForename(forename);
		patient.setSurname(surname);
		patient.setSex(sex);
		patient.setHospitalNumber("H" + unique());
		patient.setDateOfBirth(new Date(0));
		CareSpell careSpell = new CareSpell();
		careSpell.setPrimarySite(site);
		careSpell.setPatient(patient);
		patient.getCareSpells().add(careSpell);
		patientIds.add(persist(patient).getId());
		return patient;
	}

	public static ConsultationNote createNote(Patient patient, String formPath, Map<String, String> values) {
		ConsultationNote note = new ConsultationNote(formPath, patient.getCareSpells().get(0));
		note.setCreationDate(new Date());
		note.setModifiedDate(new Date());
		note.setGuid(UUID.randomUUID().toString());
		values.forEach((field, value) -> note.putValue(field, new ValueData(value, value)));
		note.setXmlValues(note.convertFormValuesToXml());
		return persist(note);
	}

	/** Deletes the patients these tests made, with their care spells and notes. */
	public static void removePatients() {
		EntityManager em = JPAUtil.getEntityManager();
		try {
			em.getTransaction().begin();
			for (Integer id : patientIds) {
				Patient patient = em.find(Patient.class, id);
				if (patient != null) {
					em.createQuery("select distinct m from Meeting m join m.items i where i.patientDiscussed.id = :id", Meeting.class)
							.setParameter("id", id).getResultList().forEach(em::remove);
					for (CareSpell careSpell : patient.getCareSpells()) {
						em.createQuery("delete from ConsultationNote where careSpellId = :cs").setParameter("cs", careSpell.getId()).executeUpdate();
					}
					em.remove(patient);
				}
			}
			em.getTransaction().commit();
			patientIds.clear();
		} finally {
			em.close();
		}
	}
}
