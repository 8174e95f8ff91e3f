/*
 * Two entry points that nothing in the program calls through the dispatcher: the form-group import
 * (ImportManager, a caller API reading Castor XML of a SerialiseContext into a form domain), and the
 * Checklist chart servlet that CustomDispatcherServlet registers at /selectForm.ajax, called here
 * with the session of a user who logged in through the security chain.
 */
package com.ralvovio.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.SetupTestData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.util.XMLExportUtils;
import com.ralvovio.webapp.importer.ImportManager;
import com.ralvovio.webapp.jfreechart.action.JFreeConstant;
import com.ralvovio.webapp.jfreechart.action.SelectFormServlet;
import com.ralvovio.webapp.serialisation.SerialiseContext;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Runs two code paths directly from the test instead of through a dispatched request. The first
 * serialises a new form group holding one form definition to XML, passes that XML to ImportManager
 * for the EMDT domain, and reads both objects back through the same AFObjectDAO to check their
 * parent links. The second adds two scored Checklist notes for a new patient, runs
 * SelectFormServlet on the logged-in admin session, and checks the weekly and monthly series it
 * leaves in that session.
 */
class CallerApisAndChartTest extends WebAppTestSupport {

	@Test
	void importedFormGroupIsSavedUnderTheDomain() throws Exception {
		// The unique suffix keeps the group and form names apart from those saved by earlier runs,
		// because the lookups below search by name within the domain.
		String name = "imported" + SetupTestData.unique();
		FormGroup group = new FormGroup(name, name, "EMDT");
		group.addChild(new FormDefinition(name + "form", name + "form", "EMDT"));
		SerialiseContext ctx = new SerialiseContext();
		ctx.getFormGroups().add(group);
		StringWriter xml = new StringWriter();
		// A transformer created with no stylesheet copies its source unchanged, so this writes the
		// context's XML into the string.
		TransformerFactory.newInstance().newTransformer().transform(XMLExportUtils.createXsltSource(ctx), new StreamResult(xml));

		AFObjectDAO dao = context.getBean(AFObjectDAO.class);
		// The XML is encoded as UTF-8 bytes and imported under the EMDT domain object, which is
		// fetched from the same DAO that later reads the result.
		new ImportManager(dao).doImport(dao.getDomain("EMDT"), new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));

		AFObject saved = dao.getFormObjectInDomain("EMDT", FormGroup.class, name);
		assertEquals(dao.getDomain("EMDT").getId(), saved.getParent().getId());
		AFObject form = dao.getFormObjectInDomain("EMDT", FormDefinition.class, name + "form");
		assertEquals(saved.getId(), form.getParent().getId());
	}

	@SuppressWarnings("unchecked")
	@Test
	void checklistChartHoldsTheWeeklyAndMonthlySeries() throws Exception {
		MockHttpSession session = loginAdmin();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		// The Checklist form is created only when the domain has none, so the test runs whether or
		// not earlier data already holds one.
		if (emdt.getFormDomain().find(2, "Checklist") == null) {
			SetupTestData.createForm("checklists" + SetupTestData.unique(), "Checklist", "AssessmentDate", "score");
		}
		String form = ((FormDefinition) emdt.getFormDomain().find(2, "Checklist")).getUniqueString();
		Patient patient = SetupTestData.createPatient("Chart", "Patient" + SetupTestData.unique(), "M");
		try {
			for (String[] note : new String[][] { { "10/01/2024", "4" }, { "14/02/2024", "2" } }) {
				SetupTestData.createNote(patient, form, Map.of("AssessmentDate", note[0], "score", note[1]));
			}
			// Before the servlet reads the session, the session's application is pointed at the
			// patient's first care spell, where the two notes were made.
			emdt.setCurrentCareSpell(patient.getCareSpells().get(0));
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/selectForm.ajax");
			request.setSession(session);
			request.setParameter("selectKey", "score");
			request.setParameter("selectLabel", "Score");
			MockHttpServletResponse response = new MockHttpServletResponse();

			new SelectFormServlet().service(request, response);

			// The servlet's whole body is success. The expected series place 10 January 2024 in
			// week 2 and month 1, and 14 February in week 7 and month 2, each keyed to its score
			// of 4 or 2.
			assertEquals("success", response.getContentAsString());
			// The notes come back in the database's order, so the series are compared as maps.
			assertEquals(Map.of(2, 4, 7, 2), ((Map<String, Object>) session.getAttribute(JFreeConstant.CHART_MAP)).get("seriesMap"));
			assertEquals(Map.of(1, 4, 2, 2), ((Map<String, Object>) session.getAttribute(JFreeConstant.CHART_MAP_MONTHLY)).get("seriesMap"));
		} finally {
			// Removing the created patients in finally keeps them out of later tests even when an
			// assertion fails.
			SetupTestData.removePatients();
		}
	}
}
