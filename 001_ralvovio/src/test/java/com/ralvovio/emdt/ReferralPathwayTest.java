/*
 * The referral pathway jobs: the administrator creates and lists pathways, an eMDT user chooses
 * one (screen and JSON), and a pathway exported as XML is imported again after being deleted.
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.NamedListService;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ReferralPathwayTest extends WebAppTestSupport {

	private static final String PATHWAYS = "/emdt/referralsDefinition.form";

	/** Posts a new pathway whose one form group, named after the speciality, holds the one form. */
	private static MockHttpServletRequestBuilder create(MockHttpSession session, User clinician, String title, String speciality, String form) {
		return post(PATHWAYS).param("task", "2").param("title", title).param("speciality", speciality)
				.param("selectedHospital", "" + clinician.getHospital().getId()).param("clinicianList", clinician.getName().getFullname())
				.param("groups", speciality).param("checkBox" + speciality, "checked").param(speciality, form)
				.param("mandatoryForms", "Observations=" + form + "=1").param("nonMandatoryForms", "")
				.param("summariesList", "").param("published", "true").session(session).with(csrf());
	}

	private static void addFormGroup(MockHttpSession session, String name) throws Exception {
		mvc.perform(post(PATHWAYS).param("task", "9").param("newGroup", name).session(session).with(csrf()))
				.andExpect(forwardedUrl("/emdt/referralsDefinitionFormGroups.jsp"))
				.andExpect(request().attribute("successMsg", "Form Group " + name + " added successfully "));
	}

	private static ReferralsDefinition find(String title) {
		return context.getBean(ReferralsDefinitionService.class).getAllReferralsDefinition().stream()
				.filter(rd -> title.equals(rd.getTitle())).findFirst().orElse(null);
	}

	/** The speciality must be in the EMDT tumourGroup list for an import to accept it. */
	private static void addTumourGroup(String speciality) {
		NamedListService lists = context.getBean(NamedListService.class);
		NamedList list = lists.getLists().stream().filter(l -> "EMDT".equals(l.getDomain()) && "tumourGroup".equals(l.getName()))
				.findFirst().orElse(new NamedList("EMDT", "tumourGroup"));
		list.putValue(speciality, speciality);
		lists.saveOrUpdate(list);
	}

	@Test
	void pathwayIsCreatedListedAndChosen() throws Exception {
		String u = SetupTestData.unique();
		String form = SetupTestData.createForm("Ref" + u, "Referral" + u, "reason");
		MockHttpSession session = loginAdmin();
		User admin = ((WebApp) session.getAttribute("webapp")).getCurrentUser();
		mvc.perform(get(PATHWAYS).param("task", "1").session(session)).andExpect(forwardedUrl("/emdt/editReferralsDefinition.jsp"));
		addFormGroup(session, "Spec" + u);
		mvc.perform(create(session, admin, "Pathway " + u, "Spec" + u, form))
				.andExpect(forwardedUrl("/emdt/editReferralsDefinition.jsp"))
				.andExpect(request().attribute("successMsg", "Referral Pathway Pathway " + u + " created successfully "));
		ReferralsDefinition saved = find("Pathway " + u);
		assertEquals("Spec" + u, saved.getSpeciality());
		assertEquals(List.of("admin"), saved.getClinicians().stream().map(User::getUsername).toList());
		assertEquals(form, saved.getFormsSet().keySet().iterator().next().getFormFullPath());

		mvc.perform(get(PATHWAYS).session(session)).andExpect(forwardedUrl("../emdt/setReferralsDefinition.jsp"));
		mvc.perform(get(PATHWAYS).param("task", "8").param("goToPage", "emdt").session(session))
				.andExpect(forwardedUrl("selectSpeciality.jsp"));
		mvc.perform(post("/emdt/selectReferralsDefinition.form").session(session).with(csrf()))
				.andExpect(jsonPath("$.referralsDefinitionList[*].title", Matchers.hasItem("Pathway " + u)));
		mvc.perform(get("/emdt/validateReferralsDefinition.form").param("speciality", "Spec" + u).session(session))
				.andExpect(jsonPath("$.isSpecialistExists").value("Yes"));
	}

	@Test
	void pathwayWithMarkupInItsTitleIsRefused() throws Exception {
		String u = SetupTestData.unique();
		MockHttpSession session = loginAdmin();
		User admin = ((WebApp) session.getAttribute("webapp")).getCurrentUser();
		mvc.perform(create(session, admin, "<b>Bold " + u + "</b>", "Spec" + u, "/EMDT/None/None"))
				.andExpect(request().attribute("errorMsg", "Please enter a valid input for field title"));
		assertTrue(context.getBean(ReferralsDefinitionService.class).getAllReferralsDefinition().stream()
				.noneMatch(rd -> ("Spec" + u).equals(rd.getSpeciality())));
	}

	@Test
	void exportedPathwayIsImportedAfterItWasDeleted() throws Exception {
		String u = SetupTestData.unique();
		String form = SetupTestData.createForm("Exp" + u, "Referral" + u, "reason");
		addTumourGroup("Spec" + u);
		MockHttpSession session = loginAdmin();
		User admin = ((WebApp) session.getAttribute("webapp")).getCurrentUser();
		addFormGroup(session, "Spec" + u);
		mvc.perform(create(session, admin, "Moved " + u, "Spec" + u, form));
		Integer id = find("Moved " + u).getId();
		byte[] xml = mvc.perform(get(PATHWAYS).param("task", "12").param("referralsDefinitionId", "" + id).session(session))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Moved " + u + ".xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();
		mvc.perform(get(PATHWAYS).param("task", "4").param("referralsDefinitionId", "" + id).session(session))
				.andExpect(request().attribute("successMsg", "Referral Pathway Moved " + u + " deleted successfully "));

		mvc.perform(multipart("/emdt/importReferralsDefinition.form").file(new MockMultipartFile("document", "p.xml", "text/xml", xml))
				.session(session).with(csrf())).andExpect(redirectedUrl(PATHWAYS));
		assertEquals(List.of("Referral Pathway Moved " + u + " imported successfully "), session.getAttribute("referralDefinitionSuccessMessages"));
		ReferralsDefinition imported = find("Moved " + u);
		assertEquals("Spec" + u, imported.getSpeciality());
		assertEquals(form, imported.getFormsSet().keySet().iterator().next().getFormFullPath());

		mvc.perform(multipart("/emdt/importReferralsDefinition.form").file(new MockMultipartFile("document", "p.xml", "text/xml", xml))
				.session(session).with(csrf())).andExpect(redirectedUrl(PATHWAYS));
		assertEquals(List.of("Referral Pathway Moved " + u + " not imported because, Referral Pathway with Speciality Spec" + u + " already exists"),
				session.getAttribute("referralDefinitionErrorMessages"));
	}
}
