/*
 * The letter jobs: the list of letter JSPs, the association of a template file with a query, the
 * letter generation list and the template download.
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.struts.forms.LetterForm;
import com.ralvovio.entities.QueryAssociation;
import com.ralvovio.entities.QueryBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

class LettersTest extends WebAppTestSupport {

	@Test
	void lettersListShowsTheLetterJsps() throws Exception {
		// The letters are found through the session's servlet context on disk, as in a container.
		MockHttpSession login = loginAdmin();
		MockHttpSession session = new MockHttpSession(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
		for (String name : java.util.Collections.list(login.getAttributeNames())) {
			session.setAttribute(name, login.getAttribute(name));
		}
		LetterForm form = (LetterForm) mvc.perform(get("/emdt/letterActions.form").session(session))
				.andExpect(forwardedUrl("/emdt/letters.jsp")).andReturn().getModelAndView().getModel().get("letterForm");
		assertTrue(form.getLetters().stream().anyMatch(l -> "PatientLetter".equals(l.getName()) && "/emdt/letters/PatientLetter.jsp".equals(l.getUrl())));
	}

	@Test
	void templateAssociatedWithAQueryIsListedDownloadedAndRemoved() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/emdt/editQueryBuilder.form").session(session));
		String location = mvc.perform(post("/emdt/editQueryBuilder.form").session(session).with(csrf()).param("description", "Letter query")
				.param("patients_Filter", "current").param("records_Filter", "all").param("actionHint", "addNewMatch")
				.param("newMatch.fieldParentName", "patient").param("newMatch.fieldName", "surname").param("newMatch.op", "8"))
				.andReturn().getResponse().getRedirectedUrl();
		Integer queryId = Integer.valueOf(location.substring(location.indexOf('=') + 1));
		String template = "letter-" + SetupTestData.unique() + ".doc";
		byte[] body = ("Dear Doctor " + template).getBytes(StandardCharsets.UTF_8);
		String templates = ((EMDTApplication) session.getAttribute("emdt")).getPatientFilesUrl() + "/templates";
		Files.createDirectories(Path.of(templates));
		Files.write(Path.of(templates, template), body);

		QueryAssociation form = (QueryAssociation) mvc.perform(get("/emdt/createAssociation.form").session(session))
				.andExpect(forwardedUrl("/emdt/letterCreatedView.jsp")).andReturn().getModelAndView().getModel().get("templateQueryList");
		QueryBuilder query = (QueryBuilder) form.getQueryAssociationMap().get(template).stream()
				.filter(q -> ((QueryBuilder) q).getId().equals(queryId)).findFirst().orElseThrow();
		mvc.perform(post("/emdt/createAssociation.form").param("actionHint", "save")
				.param("template_name", "select", query.getDescription() + "," + query.getId() + "," + template).session(session).with(csrf()))
				.andExpect(redirectedUrl("letterGenerate.form"));

		QueryAssociation saved = ((com.ralvovio.emdt.TemplateQueryList) mvc.perform(get("/emdt/letterGenerate.form").session(session))
				.andExpect(forwardedUrl("/emdt/letterGenerate.jsp")).andReturn().getModelAndView().getModel().get("templateQueryList"))
				.getQueryAssociationList().stream().filter(qa -> template.equals(qa.getTemplate_name())).findFirst().orElseThrow();
		assertEquals(query.getId(), saved.getQuery_id());

		byte[] download = mvc.perform(get("/emdt/letterDoc.form").param("templateName", "templates/" + template).session(session))
				.andExpect(content().contentType("application/msword")).andExpect(forwardedUrl(null))
				.andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(body, download);
		mvc.perform(get("/emdt/letterDoc.form").param("templateName", "../" + template).session(session))
				.andExpect(model().attribute("message", "Url you entered is not valid!"));

		mvc.perform(post("/emdt/createAssociation.form").param("actionHint", "delete").param("deleteData", template).session(session).with(csrf()))
				.andExpect(redirectedUrl("letterGenerate.form"));
		assertTrue(((com.ralvovio.emdt.TemplateQueryList) mvc.perform(get("/emdt/letterGenerate.form").session(session)).andReturn()
				.getModelAndView().getModel().get("templateQueryList")).getQueryAssociationList().stream()
				.noneMatch(qa -> template.equals(qa.getTemplate_name())));
	}
}
