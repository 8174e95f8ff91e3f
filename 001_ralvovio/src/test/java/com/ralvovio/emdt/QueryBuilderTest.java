/*
 * The query builder jobs (edit, run as HTML and CSV, run in the background, delete, export and
 * import as XML) and the SQL console on the reporting database, through the dispatcher as an
 * eMDT user runs them.
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

class QueryBuilderTest extends WebAppTestSupport {

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	/** Makes a query on the edit screen with one condition per {field, op, value}; returns its id. */
	private static int newQuery(MockHttpSession session, String name, String[]... conditions) throws Exception {
		mvc.perform(get("/emdt/editQueryBuilder.form").session(session)).andExpect(forwardedUrl("/emdt/editQuery.jsp"));
		String location = null;
		for (String[] c : conditions) {
			location = mvc.perform(post("/emdt/editQueryBuilder.form").session(session).with(csrf())
					.param("description", name).param("patients_Filter", "all").param("records_Filter", "all")
					.param("actionHint", "addNewMatch").param("newMatch.fieldParentName", "patient")
					.param("newMatch.fieldName", c[0]).param("newMatch.op", c[1]).param("newMatch.value", c[2])
					.param("newMatch.output", "0").param("newMatch.innerLogicalOpr", "1"))
					.andReturn().getResponse().getRedirectedUrl();
			mvc.perform(get("/emdt/" + location).session(session)).andExpect(forwardedUrl("/emdt/editQuery.jsp"));
		}
		return Integer.parseInt(location.substring(location.indexOf('=') + 1));
	}

	@Test
	void queryWithTwoConditionsFindsItsPatientsAsHtmlAndCsv() throws Exception {
		String surname = "Qb" + SetupTestData.unique();
		SetupTestData.createPatient("Anna", surname, "F");
		SetupTestData.createPatient("Bert", surname, "M");
		SetupTestData.createPatient("Cleo", "Other" + surname, "F");
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "Women " + surname, new String[] { "surname", "0", surname }, new String[] { "sex", "0", "F" });

		MvcResult html = mvc.perform(get("/emdt/runQBQuery.form").param("queryId", "" + id).session(session))
				.andExpect(forwardedUrl("/emdt/runQueryHtmlView.jsp")).andReturn();
		Object[] rows = (Object[]) html.getModelAndView().getModel().get("results");
		assertEquals(2, rows.length);
		assertArrayEquals(new Object[] { surname, "F" }, (Object[]) rows[1]);

		String csv = mvc.perform(get("/emdt/runQBQuery.form").param("queryId", "" + id).param("view", "csv").session(session))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Women " + surname + ".csv\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		assertEquals(surname + ",F", csv.split("\n")[1]);
		assertEquals(2, csv.split("\n").length);
	}

	@Test
	void textForPatientIdIsRefusedOnTheEditScreen() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/emdt/editQueryBuilder.form").session(session));
		mvc.perform(post("/emdt/editQueryBuilder.form").session(session).with(csrf())
				.param("description", "By id").param("patients_Filter", "all").param("records_Filter", "all")
				.param("actionHint", "addNewMatch").param("newMatch.fieldParentName", "patient")
				.param("newMatch.fieldName", "id").param("newMatch.op", "0").param("newMatch.value", "twelve"))
				.andExpect(forwardedUrl("/emdt/editQuery.jsp"))
				.andExpect(model().attributeHasFieldErrorCode("queryBuilder", "newMatch.value", "QeuryFieldMatch.value.invalid"));
	}

	@Test
	void backgroundRunKeepsItsCsvForTheSession() throws Exception {
		String surname = "Bg" + SetupTestData.unique();
		SetupTestData.createPatient("Dora", surname, "F");
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "Background " + surname, new String[] { "surname", "0", surname });

		mvc.perform(get("/emdt/runAsynchronousQBQuery.form").param("queryId", "" + id).session(session))
				.andExpect(jsonPath("$.status").value("in progress"));
		for (int i = 0; i < 100 && session.getAttribute("qbResultStatus" + id) == null; i++) {
			Thread.sleep(100);
		}
		mvc.perform(get("/emdt/checkQBQueryResult.form").param("queryId", "" + id).session(session))
				.andExpect(jsonPath("$.status").value("completed"));
		String csv = mvc.perform(get("/emdt/downloadCSVView.form").param("queryId", "" + id).session(session))
				.andReturn().getResponse().getContentAsString();
		assertEquals("surname\n" + surname + "\n", csv.substring(csv.indexOf('\n') - "surname".length()));
		assertNull(session.getAttribute("qbResult" + id));
	}

	@Test
	void deleteRemovesTheSelectedQueries() throws Exception {
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "To delete", new String[] { "surname", "0", "Nobody" });
		mvc.perform(post("/emdt/deleteQueries.form").param("selected", "" + id).session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/queries.jsp"));
		QueryBuilderService service = context.getBean(QueryBuilderService.class);
		assertTrue(service.getQueries().stream().noneMatch(q -> q.getId() == id));
	}

	@Test
	void exportedQueryImportsBackAsAnEqualQuery() throws Exception {
		MockHttpSession session = loginAdmin();
		String name = "Exported " + SetupTestData.unique();
		int id = newQuery(session, name, new String[] { "surname", "2", "Smi" }, new String[] { "sex", "0", "M" });
		byte[] xml = mvc.perform(post("/emdt/exportQueries.form").param("selected", "" + id).session(session).with(csrf()))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"query-definitions.xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();

		mvc.perform(multipart("/emdt/importQueryBuilder.form").file(new MockMultipartFile("document", "q.xml", "text/xml", xml))
				.session(session).with(csrf())).andExpect(redirectedUrl("/emdt/importQueryBuilder.form"))
				.andExpect(flash().attribute("numberInsertedQueries", 1));
		QueryBuilderService service = context.getBean(QueryBuilderService.class);
		QueryBuilder imported = service.getQueryBuilderById(service.getQueries().stream()
				.filter(q -> name.equals(q.getDescription()) && q.getId() != id).findFirst().orElseThrow().getId());
		QueryBuilder original = service.getQueryBuilderById(id);
		assertEquals(original.getMatches().size(), imported.getMatches().size());
		for (int i = 0; i < original.getMatches().size(); i++) {
			assertEquals(original.getMatches().get(i).getFieldName(), imported.getMatches().get(i).getFieldName());
			assertEquals(original.getMatches().get(i).getOp(), imported.getMatches().get(i).getOp());
			assertEquals(original.getMatches().get(i).getValue(), imported.getMatches().get(i).getValue());
		}
		assertEquals("admin", imported.getOwner().getUsername());
	}

	@Test
	void sqlConsoleRunsQueriesOnTheReportingDatabase() throws Exception {
		MockHttpSession session = loginAdmin();
		String sql = "select 'x" + SetupTestData.unique() + "' as word";
		MvcResult result = mvc.perform(post("/emdt/sqlqueries.form").session(session).with(csrf())
				.param("actionRequired", "executeQuery").param("queryToExecute", sql))
				.andExpect(forwardedUrl("sqlqueries.jsp")).andReturn();
		Object[] rows = (Object[]) result.getModelAndView().getModel().get("results");
		assertArrayEquals(new Object[] { "word" }, (Object[]) rows[0]);
		assertEquals(sql.substring(8, 17), ((Object[]) rows[1])[0]);

		mvc.perform(post("/emdt/sqlqueries.form").session(session).with(csrf()).param("actionRequired", "saveQuery").param("queryToExecute", sql))
				.andExpect(model().attribute("savedQueryList", org.hamcrest.Matchers.hasItem(sql)));
		String csv = mvc.perform(post("/emdt/sqlqueries.form").session(session).with(csrf()).param("actionRequired", "csvResult"))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		assertEquals("word\n" + sql.substring(8, 17) + "\n", csv);

		mvc.perform(post("/emdt/sqlqueries.form").session(session).with(csrf()).param("actionRequired", "executeQuery")
				.param("queryToExecute", "select * from no_such_table")).andExpect(model().attribute("errors",
						org.hamcrest.Matchers.containsString("no_such_table")));

		String table = "console_" + SetupTestData.unique();
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt")) {
			c.createStatement().execute("create table " + table + " (word text, amount integer)");
		}
		mvc.perform(get("/emdt/sqlqueries.form").session(session))
				.andExpect(model().attribute("reportingExportTableList", org.hamcrest.Matchers.hasItem(table)));
		mvc.perform(get("/emdt/fetchColumnQueries.form").param("tableName", table).session(session))
				.andExpect(jsonPath("$.columnNamesByTableList").value(org.hamcrest.Matchers.contains("amount", "word")))
				.andExpect(jsonPath("$.columnNamesByTableListSize").value(2));
	}
}
