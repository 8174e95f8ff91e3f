/*
 * The filters registered for requests and the tag libraries: every tag of the .tld files under
 * WEB-INF names a loadable tag class with a setter for each attribute (else the JSPs using it do
 * not compile); the iText filter turns the iText XML of a letter page into a PDF; the session
 * check lets the public pages through, publishes the login domains and sends other requests of a
 * session without a login to the login page. The tags that do work run as a JSP runs them, over
 * a page context of the logged-in session.
 */
package com.ralvovio.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.autoforms.tags.FormWriteTag;
import com.ralvovio.emdt.BreachStatus;
import com.ralvovio.emdt.SetupTestData;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.BreachStatusTag;
import com.ralvovio.emdt.struts.GetPatientMeetings;
import com.ralvovio.emdt.struts.RunSummaryTag;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.webapp.ITextFilter;
import com.ralvovio.webapp.SessionCheckFilter;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webapp.services.UserService;
import com.ralvovio.webapp.taglib.FormObjectLabelTag;
import com.ralvovio.webapp.taglib.NamedListByFormDefinitionTag;
import com.ralvovio.webapp.taglib.NamedListTag;
import com.ralvovio.webapp.taglib.NamedListTagForSpring;
import com.ralvovio.webapp.taglib.OptionTag;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks the tag libraries and request filters by driving them directly with Spring's mock
 * request, response, page and filter objects. One test reads every .tld file under the web root
 * with a DOM parser and checks each declared tag against its class through bean introspection.
 * Another creates a form, patient, note, meeting, patient summary and named list, logs in as
 * admin, and runs each data tag over a page context on that session. It then reads what each tag
 * left in request or page scope or wrote to the response. The remaining tests run one tag, the
 * iText filter or the session check filter alone and check its output, headers or redirect.
 */
class FiltersAndTagsTest extends WebAppTestSupport {

	@AfterAll
	static void removePatients() {
		SetupTestData.removePatients();
	}

	@Test
	void everyTagOfTheTagLibrariesHasItsClassAndSetters() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root; listFiles returns null when that folder is absent.
		File[] tlds = new File("src/main/webapp/WEB-INF").listFiles((dir, name) -> name.endsWith(".tld"));
		// Exactly three tag library files are expected, so adding or removing a .tld file changes
		// this count.
		assertEquals(3, tlds.length);
		for (File tld : tlds) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tld);
			NodeList tags = doc.getElementsByTagName("tag");
			for (int i = 0; i < tags.getLength(); i++) {
				Element tag = (Element) tags.item(i);
				// Class.forName throws when the named tag class cannot be loaded, which fails the
				// test at that tag.
				Class<?> type = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
				List<PropertyDescriptor> props = Arrays.asList(Introspector.getBeanInfo(type).getPropertyDescriptors());
				NodeList attributes = tag.getElementsByTagName("attribute");
				for (int j = 0; j < attributes.getLength(); j++) {
					String name = ((Element) attributes.item(j)).getElementsByTagName("name").item(0).getTextContent();
					// An attribute passes only when introspection finds a property of that name
					// with a setter; the failure message names the class and the attribute.
					assertTrue(props.stream().anyMatch(p -> p.getName().equals(name) && p.getWriteMethod() != null), type + "." + name);
				}
			}
		}
	}

	@Test
	void tagsRunOverThePageOfALoggedInSession() throws Exception {
		String u = SetupTestData.unique();
		// Every name carries the same unique suffix so that the form, list and summary created
		// here cannot collide with those of other runs.
		String form = SetupTestData.createForm("TagGroup" + u, "Tag" + u, "weight");
		Patient patient = SetupTestData.createPatient("Tess", "Tag" + u, "F");
		SetupTestData.createNote(patient, form, Map.of("weight", "70"));
		Meeting meeting = new Meeting(new Date(), "Tag MDT " + u);
		meeting.getItems().add(new MeetingItem(patient));
		SetupTestData.persist(meeting);
		PatientSummary summary = new PatientSummary();
		summary.setTitle("Tag summary " + u);
		summary.setGuid(UUID.randomUUID().toString());
		summary.setCreatedBy(context.getBean(UserService.class).findByUsernames("admin").get(0));
		// The summary shows one field, weight, of the new form, whose note holds 70.
		summary.getSummaryForms().add(new SummaryForm(new ArrayList<>(List.of(new SummaryField("weight"))), form));
		context.getBean(PatientSummaryService.class).saveOrUpdate(summary);
		context.getBean(NamedListService.class).saveOrUpdate(new NamedList("Tag" + u,
				new ArrayList<>(List.of(new Pair("a", "All"), new Pair("l", "Local", "LOCAL"), new Pair("p", "Peer", "PEER"))), "EMDT"));
		MockHttpSession session = loginAdmin();
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setSession(session);
		// Every tag below except the label tag shares this page context, so a request attribute
		// set by one tag can be read in later steps.
		MockPageContext page = new MockPageContext(context.getServletContext(), request);

		RunSummaryTag runSummary = new RunSummaryTag();
		runSummary.setPageContext(page);
		runSummary.setPatientId(patient.getGuid());
		runSummary.setSummaryId(summary.getGuid());
		// The tag looks up the patient and summary by their guids and leaves a PatientSummaryView
		// in the request attribute summary.
		runSummary.doStartTag();
		runSummary.doEndTag();
		PatientSummaryView view = (PatientSummaryView) request.getAttribute("summary");
		assertEquals("Tag summary " + u, view.getLabel());
		// The value is reached through the forms map keyed by form label: the second entry of that
		// label's list, then its first page, section and field, whose first value has code 70.
		assertEquals("70", view.getFormsMap().get("Tag" + u).get(1).getPages().get(0).getSections().get(0).getFields().get(0).getValues()[0].getCode());

		GetPatientMeetings meetings = new GetPatientMeetings();
		meetings.setPageContext(page);
		meetings.setPatientId(patient.getId());
		meetings.doStartTag();
		meetings.doEndTag();
		// Only the meeting created above lists this new patient, so its title alone is expected.
		assertEquals(List.of("Tag MDT " + u), ((List<?>) request.getAttribute("patientMeetings")).stream().map(m -> ((Meeting) m).getTitle()).toList());

		BreachStatusTag breach = new BreachStatusTag();
		breach.setPageContext(page);
		breach.setVar("status");
		breach.setStartDate("01/01/2024");
		breach.setTestDate("26/01/2024");
		// The span from 1 to 26 January is 25 days, short of the 31-day breach limit, and with
		// warn set to 7 the tag stores a status with code warn in page scope under the var name.
		breach.setWarn(7);
		breach.setBreach(31);
		breach.doStartTag();
		breach.doEndTag();
		assertEquals("warn", ((BreachStatus) page.getAttribute("status")).getCode());

		NamedListTag list = new NamedListTag();
		list.setPageContext(page);
		list.setId("tagList");
		list.setDomain("EMDT");
		list.setName("Tag" + u);
		// Filtering by LOCAL keeps the pair with no hospital code and the LOCAL pair and drops the
		// PEER pair, which gives All and Local.
		list.setFilterHospCode("LOCAL");
		list.doStartTag();
		list.doEndTag();
		assertEquals(List.of("All", "Local"), ((NamedList) request.getAttribute("tagList")).getPairs().stream().map(Pair::getSecond).toList());

		// a list field of a note form, as the standard form renderer shows it: the form's lists for the user's hospital, one select per field
		FormField stage = new FormField("EMDT", "stage");
		stage.setInputType(5);
		stage.setOptionsMapDomain("EMDT");
		stage.setOptionsMapName("Tag" + u);
		FormSection section = new FormSection("EMDT", "section1");
		section.addChild(stage);
		FormPage formPage = new FormPage("EMDT", "page1");
		formPage.addChild(section);
		FormDefinition def = new FormDefinition("EMDT", "TagForm" + u);
		def.addChild(formPage);
		NamedListByFormDefinitionTag formLists = new NamedListByFormDefinitionTag();
		formLists.setPageContext(page);
		formLists.setId("formLists");
		formLists.setFormDefinition(def);
		formLists.setFilterHospCode("LOCAL");
		// The tag gathers the named lists used by the definition's fields, filtered by LOCAL, into
		// the request attribute formLists as a map keyed by domain and then list name.
		formLists.doStartTag();
		NamedListTagForSpring select = new NamedListTagForSpring();
		select.setPageContext(page);
		select.setDomain("EMDT");
		select.setName("Tag" + u);
		select.setPath("value[stage]");
		select.setId("stage");
		select.setCurrentValue("l");
		// The select takes the list already filtered by the previous tag instead of loading it
		// again, so no Peer option appears.
		select.setNlFromFormDefinition(((Map<String, Map<String, NamedList>>) request.getAttribute("formLists")).get("EMDT").get("Tag" + u));
		select.doStartTag();
		// The expected markup begins with an empty option, ends each option with CRLF, and marks l
		// as selected because it is the current value.
		assertEquals("<select name=\"value[stage]\" id=\"stage\"><option value=\"\" ></option>\r\n<option value=\"a\" >All</option>\r\n"
				+ "<option value=\"l\" selected=\"selected\" >Local</option>\r\n</select>", ((MockHttpServletResponse) page.getResponse()).getContentAsString());

		// the form of a notification rule or of a summary, as their lists show it: its label, not its path
		MockPageContext labelPage = new MockPageContext(context.getServletContext(), request);
		// A fresh page context gives the label tag its own response, so its output is not appended
		// to the select written above.
		FormObjectLabelTag label = new FormObjectLabelTag();
		label.setPageContext(labelPage);
		label.setName(form);
		label.doStartTag();
		// For the path returned by createForm, the tag writes the form's label, which is Tag plus
		// the suffix.
		assertEquals("Tag" + u, ((MockHttpServletResponse) labelPage.getResponse()).getContentAsString());
	}

	@Test
	void optionWhoseValueHoldsAnAmpersandIsSelectedForThatValue() throws Exception {
		MockPageContext page = new MockPageContext(context.getServletContext());
		OptionTag option = new OptionTag();
		option.setPageContext(page);
		option.setValue("Head & Neck");
		option.setCurrentValue("Head & Neck");
		option.doStartTag();
		option.doEndTag();
		// The ampersand is written escaped as &amp;, yet the option is still selected because the
		// current value matches the unescaped value.
		assertEquals("<option value=\"Head &amp; Neck\" selected=\"selected\"></option>", ((MockHttpServletResponse) page.getResponse()).getContentAsString());
	}

	@Test
	void fieldWithoutValuesIsWrittenAsTheIfEmptyText() throws Exception {
		MockPageContext page = new MockPageContext(context.getServletContext());
		// A note built from an empty ConsultationNote has no value for weight, so the tag writes
		// the ifEmpty text instead.
		page.setAttribute("note", new ConsultationNoteInstance(new ConsultationNote(), new FormDefinition("EMDT", "form")));
		FormWriteTag write = new FormWriteTag();
		write.setPageContext(page);
		write.setName("note");
		write.setProperty("weight");
		write.setIfEmpty("not recorded");
		write.doStartTag();
		assertEquals("not recorded", ((MockHttpServletResponse) page.getResponse()).getContentAsString());
	}

	@Test
	void letterPageIsReturnedAsPdf() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain ends in an inline servlet that writes a one-paragraph iText XML body, which
		// the filter converts once the chain returns.
		new ITextFilter().doFilter(new MockHttpServletRequest("GET", "/emdt/letters/letter.jsp"), response, new MockFilterChain(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				resp.getWriter().write("<itext><paragraph>Dear Doctor</paragraph></itext>");
			}
		}));
		assertEquals("application/pdf", response.getContentType());
		// The PDF is sent as a download named letter.pdf.
		assertEquals("attachment; filename=letter.pdf", response.getHeader("Content-disposition"));
		// A PDF file starts with the bytes %PDF, so the first five bytes show that the body is a
		// PDF and not the XML the servlet wrote.
		assertTrue(new String(response.getContentAsByteArray(), 0, 5).startsWith("%PDF"));
	}

	@Test
	void sessionCheckLetsPublicPagesThroughAndSendsOthersToTheLogin() throws Exception {
		SessionCheckFilter filter = new SessionCheckFilter();
		// init is called before any doFilter, in the same order a container would use.
		filter.init(new MockFilterConfig());
		MockHttpServletRequest open = new MockHttpServletRequest("POST", "/ralvovio/requestpassword.form");
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(open, new MockHttpServletResponse(), chain);
		// A non-null request on the mock chain shows that the filter passed the password-request
		// page on.
		assertNotNull(chain.getRequest());
		// The filter publishes the login domain list in the session; here it holds the single
		// entry localdirectory.
		assertEquals(List.of("localdirectory"), open.getSession().getAttribute("domains"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		chain = new MockFilterChain();
		filter.doFilter(new MockHttpServletRequest("GET", "/ralvovio/admin/index.form"), response, chain);
		// The admin page, requested with no logged-in session, never reaches the chain and is
		// redirected to the login form instead.
		assertNull(chain.getRequest());
		assertEquals("http://localhost:8080/ralvovio/login.form", response.getRedirectedUrl());
	}
}
