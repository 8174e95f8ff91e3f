/*
 * The referral pathway jobs: the administrator creates and lists pathways, an eMDT user chooses
 * one (screen and JSON), and a pathway exported as XML is imported again after being deleted.
 */
package com.ralvovio.emdt;

import static com.ralvovio.emdt.SetupTestData.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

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

/**
 * Each test logs in as admin and names its form, speciality and pathway with unique(); pathways
 * are found again by title through the service.
 */
class ReferralPathwayTest extends WebAppTestSupport {

	/**
	 * Single dispatcher; the "task" number picks the job, as the expected pages and messages show:
	 * 1 and 3 open the edit page, 2 creates, 4 deletes, 8 leads to the speciality choice, 9 adds a
	 * form group and 12 exports.
	 */
	private static final String PATHWAYS = "/emdt/referralsDefinition.form";

	/** Adds a form group named after the speciality, then creates a pathway whose group holds the one form. */
	private static void create(MockHttpSession session, String title, String speciality, String form) throws Exception {
		// The group must exist before the create request, which names it in groups and, under the
		// speciality's own name, lists the form.
		mvc.perform(post(PATHWAYS, session, "task", "9", "newGroup", speciality)).andExpect(forwardedUrl("/emdt/referralsDefinitionFormGroups.jsp"))
				.andExpect(request().attribute("successMsg", "Form Group " + speciality + " added successfully "));
		// The admin's hospital id and full name come from the WebApp object held in the session,
		// so the logged-in user becomes the pathway's clinician.
		User admin = ((WebApp) session.getAttribute("webapp")).getCurrentUser();
		// The pathway is published with its one form given as mandatory; the edit-page test reads
		// the group's flag back as true.
		mvc.perform(post(PATHWAYS, session, "task", "2", "title", title, "speciality", speciality, "selectedHospital", "" + admin.getHospital().getId(),
				"clinicianList", admin.getName().getFullname(), "groups", speciality, "checkBox" + speciality, "checked", speciality, form,
				"mandatoryForms", "Observations=" + form + "=1", "nonMandatoryForms", "", "summariesList", "", "published", "true"))
				.andExpect(forwardedUrl("/emdt/editReferralsDefinition.jsp"))
				.andExpect(request().attribute("successMsg", "Referral Pathway " + title + " created successfully "));
	}

	private static ReferralsDefinition find(String title) {
		// Searches every stored pathway; the first with the same title wins and null means none.
		return context.getBean(ReferralsDefinitionService.class).getAllReferralsDefinition().stream()
				.filter(rd -> title.equals(rd.getTitle())).findFirst().orElse(null);
	}

	@Test
	void pathwayIsCreatedListedAndChosen() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Ref" + u, "Referral" + u, "reason");
		MockHttpSession session = loginAdmin();
		// Task 1 opens the edit page before any pathway is created.
		mvc.perform(get(PATHWAYS, session, "task", "1")).andExpect(forwardedUrl("/emdt/editReferralsDefinition.jsp"));
		create(session, "Pathway " + u, "Spec" + u, form);
		ReferralsDefinition saved = find("Pathway " + u);
		assertEquals("Spec" + u, saved.getSpeciality());
		// The only clinician is the admin whose full name the create request sent.
		assertEquals(List.of("admin"), saved.getClinicians().stream().map(User::getUsername).toList());
		assertEquals(form, saved.getFormsSet().keySet().iterator().next().getFormFullPath());

		// Without a task the request forwards to the relative page
		// ../emdt/setReferralsDefinition.jsp.
		mvc.perform(get(PATHWAYS, session)).andExpect(forwardedUrl("../emdt/setReferralsDefinition.jsp"));
		mvc.perform(get(PATHWAYS, session, "task", "8", "goToPage", "emdt")).andExpect(forwardedUrl("selectSpeciality.jsp"));
		mvc.perform(post("/emdt/selectReferralsDefinition.form", session))
				.andExpect(jsonPath("$.referralsDefinitionList[*].title", Matchers.hasItem("Pathway " + u)));
		// The answer is Yes because the pathway just created holds that speciality.
		mvc.perform(get("/emdt/validateReferralsDefinition.form", session, "speciality", "Spec" + u)).andExpect(jsonPath("$.isSpecialistExists").value("Yes"));
	}

	/** The edit page gets the saved "Must have forms" flag of each group, so saving the page again keeps it. */
	@Test
	void mustHaveFormsOfAGroupReachTheEditPage() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Must" + u, "Referral" + u, "reason");
		MockHttpSession session = loginAdmin();
		create(session, "Must " + u, "Spec" + u, form);
		ReferralsDefinition shown = (ReferralsDefinition) mvc.perform(get(PATHWAYS, session, "task", "3", "referralsDefinitionId", "" + find("Must " + u).getId()))
				.andExpect(forwardedUrl("/emdt/editReferralsDefinition.jsp")).andReturn().getModelAndView().getModel().get("referralsDefinition");
		// The values view is copied into a list so assertEquals compares elements with List.of;
		// one group gives one flag, true.
		assertEquals(List.of(true), new java.util.ArrayList<>(shown.getGroupMap().values()));
	}

	@Test
	void pathwayWithMarkupInItsTitleIsRefused() throws Exception {
		String u = unique();
		// Only title and speciality are sent and the error names the title field; find returning
		// null shows nothing was stored.
		mvc.perform(post(PATHWAYS, loginAdmin(), "task", "2", "title", "<b>Bold " + u + "</b>", "speciality", "Spec" + u))
				.andExpect(request().attribute("errorMsg", "Please enter a valid input for field title"));
		assertNull(find("<b>Bold " + u + "</b>"));
	}

	@Test
	void exportedPathwayIsImportedAfterItWasDeleted() throws Exception {
		String u = unique();
		String form = SetupTestData.createForm("Exp" + u, "Referral" + u, "reason");
		// The speciality must be in the EMDT tumourGroup list for an import to accept it.
		NamedListService lists = context.getBean(NamedListService.class);
		// Reuses the stored EMDT tumourGroup list or starts a new one, then adds the speciality as
		// both key and value and saves it.
		NamedList tumourGroups = lists.getLists().stream().filter(l -> "EMDT".equals(l.getDomain()) && "tumourGroup".equals(l.getName()))
				.findFirst().orElse(new NamedList("EMDT", "tumourGroup"));
		tumourGroups.putValue("Spec" + u, "Spec" + u);
		lists.saveOrUpdate(tumourGroups);
		MockHttpSession session = loginAdmin();
		create(session, "Moved " + u, "Spec" + u, form);
		String id = "" + find("Moved " + u).getId();
		// Task 12 returns the pathway as an XML attachment named after its title, written straight
		// to the response.
		byte[] xml = mvc.perform(get(PATHWAYS, session, "task", "12", "referralsDefinitionId", id))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Moved " + u + ".xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();
		// The pathway is deleted so the import below has to create it again rather than find it.
		mvc.perform(get(PATHWAYS, session, "task", "4", "referralsDefinitionId", id))
				.andExpect(request().attribute("successMsg", "Referral Pathway Moved " + u + " deleted successfully "));

		MockMultipartFile file = new MockMultipartFile("document", "p.xml", "text/xml", xml);
		// After a redirect to the pathway page, messages come back in session attributes, one list
		// for successes and one for errors.
		mvc.perform(multipart("/emdt/importReferralsDefinition.form").file(file).session(session).with(csrf())).andExpect(redirectedUrl(PATHWAYS));
		assertEquals(List.of("Referral Pathway Moved " + u + " imported successfully "), session.getAttribute("referralDefinitionSuccessMessages"));
		ReferralsDefinition imported = find("Moved " + u);
		// The imported pathway keeps its speciality and its form.
		assertEquals("Spec" + u + form, imported.getSpeciality() + imported.getFormsSet().keySet().iterator().next().getFormFullPath());

		// The same file a second time is refused, because a pathway with this speciality now
		// exists.
		mvc.perform(multipart("/emdt/importReferralsDefinition.form").file(file).session(session).with(csrf())).andExpect(redirectedUrl(PATHWAYS));
		assertEquals(List.of("Referral Pathway Moved " + u + " not imported because, Referral Pathway with Speciality Spec" + u + " already exists"),
				session.getAttribute("referralDefinitionErrorMessages"));
	}
}
