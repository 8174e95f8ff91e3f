/*
 * The query builder jobs (edit, run as HTML and CSV, run in the background, delete, export and
 * import as XML) and the SQL console on the reporting database, through the dispatcher as an
 * eMDT user runs them.
 */
package com.ralvovio.emdt;

import static com.ralvovio.emdt.SetupTestData.*;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Each test logs in as admin and builds names from unique(); queries are made on the edit screen
 * by newQuery and then run, exported or changed through the service.
 */
class QueryBuilderTest extends WebAppTestSupport {

	private static final String EDIT = "/emdt/editQueryBuilder.form";

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	/** Makes a query on the edit screen with one patient condition per {field, op, value}; returns its id. */
	static int newQuery(MockHttpSession session, String name, String[]... conditions) throws Exception {
		mvc.perform(get(EDIT, session)).andExpect(forwardedUrl("/emdt/editQuery.jsp"));
		String location = null;
		// Every condition is posted with the same description, patient as parent and
		// innerLogicalOpr 1; the redirect is kept because its query string carries the query id.
		for (String[] c : conditions) {
			location = mvc.perform(post(EDIT, session, "description", name, "patients_Filter", "all", "records_Filter", "all",
					"actionHint", "addNewMatch", "newMatch.fieldParentName", "patient", "newMatch.fieldName", c[0],
					"newMatch.op", c[1], "newMatch.value", c[2], "newMatch.innerLogicalOpr", "1"))
					.andReturn().getResponse().getRedirectedUrl();
			// The redirect location is relative, so "/emdt/" is prepended; following it brings the
			// edit page back for the next condition.
			mvc.perform(get("/emdt/" + location, session)).andExpect(forwardedUrl("/emdt/editQuery.jsp"));
		}
		// The id is everything after the first '=' of the last redirect, so "x?id=42" gives 42;
		// with no conditions location stays null and this throws NullPointerException.
		return Integer.parseInt(location.substring(location.indexOf('=') + 1));
	}

	@Test
	void queryWithTwoConditionsFindsItsPatientsAsHtmlAndCsv() throws Exception {
		String surname = "Qb" + unique();
		SetupTestData.createPatient("Anna", surname, "F");
		SetupTestData.createPatient("Bert", surname, "M");
		SetupTestData.createPatient("Cleo", "Other" + surname, "F");
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "Women " + surname, new String[] { "surname", "0", surname }, new String[] { "sex", "0", "F" });

		// The first row is the header, so 2 rows mean one patient: Anna, the only woman with that
		// surname; Bert fails the sex condition and Cleo's surname only ends with it.
		Object[] rows = (Object[]) model(mvc.perform(get("/emdt/runQBQuery.form", session, "queryId", "" + id))
				.andExpect(forwardedUrl("/emdt/runQueryHtmlView.jsp")).andReturn(), "results");
		assertEquals(2, rows.length);
		assertArrayEquals(new Object[] { surname, "F" }, (Object[]) rows[1]);
		// The CSV is named after the query description and, like the HTML rows, holds the header
		// line and one data line.
		String csv = mvc.perform(get("/emdt/runQBQuery.form", session, "queryId", "" + id, "view", "csv"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Women " + surname + ".csv\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString();
		assertEquals(surname + ",F", csv.split("\n")[1]);
		assertEquals(2, csv.split("\n").length);
	}

	/** A condition shown in no column, before the sorted one, does not move the sort to another column. */
	@Test
	void hiddenConditionBeforeTheSortedFieldKeepsTheSortOnThatField() throws Exception {
		String surname = "Srt" + unique();
		SetupTestData.createPatient("Cleo", surname, "F");
		SetupTestData.createPatient("Anna", surname, "F");
		SetupTestData.createPatient("Bert", surname, "M");
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "Sorted " + surname, new String[] { "surname", "0", surname }, new String[] { "forename", "8", "" });
		QueryBuilderService service = context.getBean(QueryBuilderService.class);
		QueryBuilder qb = service.getQueryBuilderById(id);
		// Output 1 on the surname condition takes it out of the results, as the expected header of
		// forename alone shows, while the forename condition becomes sort key 1.
		qb.getMatches().get(0).setOutput(1);
		qb.getMatches().get(1).setSortByOrder("1");
		service.saveQueryBuilder(qb);

		Object[] rows = (Object[]) model(mvc.perform(get("/emdt/runQBQuery.form", session, "queryId", "" + id))
				.andExpect(forwardedUrl("/emdt/runQueryHtmlView.jsp")).andReturn(), "results");
		// The patients were created Cleo, Anna, Bert, so forename order, not creation order, is
		// what puts Anna first.
		assertArrayEquals(new Object[][] { { "forename" }, { "Anna" }, { "Bert" }, { "Cleo" } }, rows);
	}

	@Test
	void greaterThanConditionDoesNotMatchAnEqualValue() {
		// 70 against a greater-than condition with value 70 must not match, so the comparison is
		// strict.
		assertFalse(new QueryFieldMatch("weight", QueryFieldMatch.GREATER_THAN, "70", 0, "1", "2").matches(new String[] { "70" }));
	}

	@Test
	void textForPatientIdIsRefusedOnTheEditScreen() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get(EDIT, session));
		// Field id takes numbers only, so the text value twelve sends the user back to the edit
		// page with a field error on newMatch.value.
		mvc.perform(post(EDIT, session, "description", "By id", "patients_Filter", "all", "records_Filter", "all", "actionHint", "addNewMatch",
				"newMatch.fieldParentName", "patient", "newMatch.fieldName", "id", "newMatch.op", "0", "newMatch.value", "twelve"))
				.andExpect(forwardedUrl("/emdt/editQuery.jsp"))
				.andExpect(model().attributeHasFieldErrorCode("queryBuilder", "newMatch.value", "QeuryFieldMatch.value.invalid"));
	}

	@Test
	void backgroundRunKeepsItsCsvForTheSession() throws Exception {
		String surname = "Bg" + unique();
		SetupTestData.createPatient("Dora", surname, "F");
		MockHttpSession session = loginAdmin();
		int id = newQuery(session, "Background " + surname, new String[] { "surname", "0", surname });
		// The first answer comes at once with status in progress; the run then finishes in the
		// background and sets qbResultStatus plus the id in the session.
		mvc.perform(get("/emdt/runAsynchronousQBQuery.form", session, "queryId", "" + id)).andExpect(jsonPath("$.status").value("in progress"));
		// Polls up to 100 times, 100 ms apart, about 10 seconds; the loop ends quietly on timeout
		// and the status check below is what fails.
		for (int i = 0; i < 100 && session.getAttribute("qbResultStatus" + id) == null; i++) {
			Thread.sleep(100);
		}
		mvc.perform(get("/emdt/checkQBQueryResult.form", session, "queryId", "" + id)).andExpect(jsonPath("$.status").value("completed"));
		String csv = mvc.perform(get("/emdt/downloadCSVView.form", session, "queryId", "" + id)).andReturn().getResponse().getContentAsString();
		// Compares from "surname".length() characters before the first newline, so only the end of
		// the header line and the data line after it are checked.
		assertEquals("surname\n" + surname + "\n", csv.substring(csv.indexOf('\n') - "surname".length()));
		// Downloading takes the kept result out of the session, so the attribute is gone
		// afterwards.
		assertNull(session.getAttribute("qbResult" + id));
	}

	@Test
	void exportedQueryImportsBackAsAnEqualQueryThatCanBeDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		String name = "Exported " + unique();
		int id = newQuery(session, name, new String[] { "surname", "2", "Smi" }, new String[] { "sex", "0", "M" });
		byte[] xml = mvc.perform(post("/emdt/exportQueries.form", session, "selected", "" + id))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"query-definitions.xml\""))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsByteArray();
		// The XML is uploaded as the "document" part of a multipart request, sent with the session
		// and a CSRF token.
		mvc.perform(multipart("/emdt/importQueryBuilder.form").file(new MockMultipartFile("document", "q.xml", "text/xml", xml))
				.session(session).with(csrf())).andExpect(redirectedUrl("/emdt/importQueryBuilder.form"))
				.andExpect(flash().attribute("numberInsertedQueries", 1));
		QueryBuilderService service = context.getBean(QueryBuilderService.class);
		// The import adds a new query with the same description, so it is picked by description
		// and an id other than the original's.
		QueryBuilder imported = service.getQueryBuilderById(service.getQueries().stream()
				.filter(q -> name.equals(q.getDescription()) && q.getId() != id).findFirst().orElseThrow().getId());
		QueryBuilder original = service.getQueryBuilderById(id);
		assertEquals(original.getMatches().size(), imported.getMatches().size());
		for (int i = 0; i < original.getMatches().size(); i++) {
			// Field, op and value of each pair of conditions are joined so one assertion compares
			// them, pair by pair in order.
			assertEquals(original.getMatches().get(i).getFieldName() + original.getMatches().get(i).getOp() + original.getMatches().get(i).getValue(),
					imported.getMatches().get(i).getFieldName() + imported.getMatches().get(i).getOp() + imported.getMatches().get(i).getValue());
		}
		assertEquals("admin", imported.getOwner().getUsername());

		mvc.perform(post("/emdt/deleteQueries.form", session, "selected", "" + imported.getId())).andExpect(redirectedUrl("/emdt/queries.jsp"));
		assertTrue(service.getQueries().stream().noneMatch(q -> q.getId().equals(imported.getId())));
	}

	@Test
	void sqlConsoleRunsQueriesOnTheReportingDatabase() throws Exception {
		MockHttpSession session = loginAdmin();
		String word = "x" + unique(), sql = "select '" + word + "' as word";
		// The console's result rows start with the column names, here the alias word, followed by
		// the one selected value.
		Object[] rows = (Object[]) model(mvc.perform(post("/emdt/sqlqueries.form", session, "actionRequired", "executeQuery", "queryToExecute", sql))
				.andExpect(forwardedUrl("sqlqueries.jsp")).andReturn(), "results");
		assertArrayEquals(new Object[][] { { "word" }, { word } }, rows);
		mvc.perform(post("/emdt/sqlqueries.form", session, "actionRequired", "saveQuery", "queryToExecute", sql))
				.andExpect(model().attribute("savedQueryList", hasItem(sql)));
		// csvResult is sent without a query and still returns the rows of the last query executed
		// in this session.
		assertEquals("word\n" + word + "\n", mvc.perform(post("/emdt/sqlqueries.form", session, "actionRequired", "csvResult"))
				.andExpect(forwardedUrl(null)).andReturn().getResponse().getContentAsString());
		// A failing query does not throw but puts the database's message, which names the table,
		// into errors.
		mvc.perform(post("/emdt/sqlqueries.form", session, "actionRequired", "executeQuery", "queryToExecute", "select * from no_such_table"))
				.andExpect(model().attribute("errors", containsString("no_such_table")));

		String table = "console_" + unique();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt")) {
			// The table is created straight on the reporting database so the console's table list
			// and column lookup have a known table to find.
			c.createStatement().execute("create table " + table + " (word text, amount integer)");
		}
		mvc.perform(get("/emdt/sqlqueries.form", session)).andExpect(model().attribute("reportingExportTableList", hasItem(table)));
		// Columns were created as word, amount but come back as amount, word, and contains checks
		// that exact order.
		mvc.perform(get("/emdt/fetchColumnQueries.form", session, "tableName", table))
				.andExpect(jsonPath("$.columnNamesByTableList").value(contains("amount", "word")))
				.andExpect(jsonPath("$.columnNamesByTableListSize").value(2));
	}
}
