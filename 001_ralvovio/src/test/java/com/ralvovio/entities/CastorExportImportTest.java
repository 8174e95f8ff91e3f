/*
 * The XML export and import through Castor and the mappings SerialiseContextCastorMapping merges:
 * what SerialiseContextXSLTView downloads (users, queries, summaries, pathways, notes, form
 * definitions and groups) and a patient record read back give the same objects, a lists.xml export
 * comes back through NamedListService into the stored lists, and the BBRad status messages of the
 * imaging tunnel are read.
 */
package com.ralvovio.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.imaging.bbrad.BBRadStatusUpdateMessage;
import com.ralvovio.emdt.imaging.bbrad.StatusUpdate;
import com.ralvovio.emdt.spring.CommentsWrapper;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.NamedListContainer;
import com.ralvovio.util.XMLExportUtils;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.UserExportInfo;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webapp.services.UserService;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.xml.Unmarshaller;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.ui.ModelMap;

/**
 * Reads XML back through Castor with the merged mapping, and writes objects to XML through an XSLT
 * source, so each round trip can be compared as text.
 */
class CastorExportImportTest extends WebAppTestSupport {

	/**
	 * The object returned depends on the root element and the merged mapping. Callers cast it to
	 * the type they expect.
	 */
	private static Object unmarshal(String xml) throws Exception {
		Unmarshaller unmarshaller = new Unmarshaller();
		unmarshaller.setMapping(SerialiseContextCastorMapping.getMapping());
		return unmarshaller.unmarshal(new StringReader(xml));
	}

	private static String marshal(Object data) throws Exception {
		StringWriter out = new StringWriter();
		// newTransformer() with no stylesheet copies the source unchanged, so the string is the
		// XML that XMLExportUtils produces for the object.
		TransformerFactory.newInstance().newTransformer().transform(XMLExportUtils.createXsltSource(data), new StreamResult(out));
		return out.toString();
	}

	@Test
	void downloadedContextImportsBackToTheSameObjects() throws Exception {
		// The stored admin is exported as a user and named as a pathway clinician.
		User admin = context.getBean(UserService.class).getUserByUsername("admin");
		SerialiseContext ctx = new SerialiseContext();
		UserExportInfo info = new UserExportInfo();
		info.setUser(admin.convertUserToDto());
		info.getRoles().add("ROLE_ADMIN");
		ctx.getUserExportInfos().add(info);
		QueryBuilder qb = new QueryBuilder("query", new Date(), new Date());
		qb.setGroupingCodesString("a=1");
		qb.getMatches().add(new QueryFieldMatch("weight", QueryFieldMatch.GREATER_THAN, "70", 0, "1", "2"));
		ctx.getQueryBuilders().add(qb);
		PatientSummary summary = new PatientSummary();
		summary.setTitle("Summary");
		summary.getSummaryForms().add(new SummaryForm("Form"));
		summary.getSummaryForms().get(0).getFormFields().add(new SummaryField("weight"));
		ctx.getPatientSummary().add(summary);
		ReferralsDefinition pathway = new ReferralsDefinition("Pathway", new Date(), new Date());
		pathway.setSpeciality("Lung");
		pathway.getClinicians().add(admin);
		pathway.getFormsSet().put(new ReferralsDefinitionForms("f", "/EMDT/G/f", "F", false, "Top Level", "F"), "f");
		// The export is expected to carry this group as a pathway-group element with
		// cant-be-empty="true".
		pathway.getGroupMap().put(new GroupForms("G", false), true);
		pathway.getSummaries().put(summary, "Summary");
		pathway.getFormSummaryMapOrder().add(new FormSummaryMapOrder("f", "Form", 1, "G", "f"));
		ctx.getReferralsDefinitions().add(pathway);
		ConsultationNote note = new ConsultationNote();
		note.setFormName("/EMDT/G/f");
		note.putValue("weight", new ValueData("70", "70 kg"));
		ctx.getConsultationNotes().add(new ConsultationNoteExportWrapper(note));
		FormDefinition form = new FormDefinition("Form", "form", "EMDT");
		FormPage page = new FormPage("Page", "page", "EMDT");
		FormSection section = new FormSection("Section", "section", "EMDT");
		// The definition is a tree of form, page, section and one field, which must come back with
		// the same shape.
		form.addChild(page);
		page.addChild(section);
		section.addChild(new FormField("Weight", "weight", "EMDT"));
		ctx.getFormDefinitions().add(form);
		ctx.getFormGroups().add(new FormGroup("Group", "group", "EMDT"));

		ModelMap model = new ModelMap();
		model.put("data", ctx);
		model.put("filename", "export.xml");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The view writes the XML for the "data" object into the response, using "filename" for
		// the download name.
		SerialiseContextXSLTView.createXsltSource(model, response);
		String xml = response.getContentAsString();

		assertTrue(xml.contains("<user-export-info><user ") && xml.contains("<pathway-group cant-be-empty=\"true\">")
				&& xml.contains("<form-page ") && xml.contains("<form-value name=\"weight\">"), xml);
		SerialiseContext back = (SerialiseContext) unmarshal(xml);
		// The original and the read-back context are compared through their marshalled XML rather
		// than as objects.
		assertEquals(marshal(ctx), marshal(back));
		assertEquals("admin", back.getUserExportInfos().get(0).getUser().convertDtoToUser().getUsername());
		// The hospital code comes back as LOCAL although this test never sets one on the user.
		assertEquals("LOCAL", back.getUserExportInfos().get(0).getUser().getHospitalCode());
		assertEquals("a=1", back.getQueryBuilders().get(0).getGroupingCodesString());
		ReferralsDefinition pathwayBack = back.getReferralsDefinitions().get(0);
		assertEquals("G", pathwayBack.getGroupMap().keySet().iterator().next().getGroupName());
		assertEquals("Summary", pathwayBack.getSummaries().keySet().iterator().next().getTitle());
		assertEquals("70 kg", back.getConsultationNotes().get(0).getNewFormValues().get(0).getValue().getLabel());
		assertEquals(note.getGuid(), back.getConsultationNotes().get(0).getConsultationNote().getGuid());
		// Exactly one FormField is found in the read-back tree, and the first child is still a
		// FormPage.
		assertEquals(1, back.getFormDefinitions().get(0).find(FormField.class).size());
		assertTrue(back.getFormDefinitions().get(0).getChildren().get(0) instanceof FormPage);
	}

	@Test
	void patientRecordReadsBackWithCareSpellsNotesAndComments() throws Exception {
		User admin = context.getBean(UserService.class).getUserByUsername("admin");
		// The patient and care spell are built only in memory, so the care spell has no id.
		Patient patient = new Patient();
		patient.setForename("Ann");
		patient.setSurname("Lee");
		patient.setNhsNumber("4010232137");
		CareSpell careSpell = new CareSpell();
		careSpell.setPrimarySite("Lung");
		careSpell.setPrimaryClinician(admin);
		careSpell.setReferralDetails(new ReferralDetails());
		careSpell.getReferralDetails().setReferredFromUser(admin);
		careSpell.getReferralDetails().setReferredToUser(admin);
		careSpell.getReferralDetails().setReferralsDefinition(new ReferralsDefinition("Pathway", new Date(), new Date()));
		careSpell.getReferralDetails().getReferralsDefinition().setSpeciality("Lung");
		patient.getCareSpells().add(careSpell);
		PatientRecord record = new PatientRecord();
		record.setPatient(patient);
		ConsultationNote note = new ConsultationNote();
		note.setFormName("/EMDT/G/f");
		note.putValue("weight", new ValueData("70", "70 kg"));
		record.getConsultationNotes().add(new ConsultationNoteExportWrapper(note));
		CommentsWrapper comment = new CommentsWrapper();
		comment.setComment("seen");
		comment.setConsultationNoteGuid(note.getGuid());
		record.getCommentsWrapper().add(comment);

		String xml = marshal(record);
		assertTrue(xml.contains("<care-spell ") && xml.contains("<referredFromUser ") && xml.contains("<comments>"), xml);
		PatientRecord back = (PatientRecord) unmarshal(xml);
		// Marshalling the read-back record gives exactly the same XML text.
		assertEquals(xml, marshal(back));
		assertEquals(patient.getGuid(), back.getPatient().getGuid());
		CareSpell careSpellBack = back.getPatient().getCareSpells().get(0);
		assertEquals("admin", careSpellBack.getReferralDetails().getReferredFromUser().getUsername());
		assertEquals("Lung", careSpellBack.getReferralDetails().getReferralsDefinition().getSpeciality());
		// The care spell still has no id after the round trip.
		assertNull(careSpellBack.getId());
		// Comments stay tied to their note through the note's GUID.
		assertEquals(note.getGuid(), back.getCommentsWrapper().get(0).getConsultationNoteGuid());
	}

	@Test
	void exportedListsImportThroughNamedListService() throws Exception {
		// A random 8-character suffix keeps the list name new in each run.
		String name = "castor" + UUID.randomUUID().toString().substring(0, 8);
		NamedList list = new NamedList("EMDT", name);
		list.putValue("r", "Red");
		// The second pair is limited to hospital code LOCAL, so it is only seen when reading the
		// list for that code.
		list.getPairs().add(new Pair("g", "Green", "LOCAL"));
		NamedListContainer lists = new NamedListContainer();
		lists.getNamedLists().add(list);
		NamedListService service = (NamedListService) context.getBean("namedListService");

		byte[] file = marshal(lists).getBytes("UTF-8");
		// Importing the same file twice reports one list each time. The count further down
		// confirms that only one list with this name is stored.
		assertEquals(1, service.importNamedLists(service.getNamedListsFromFile(new MockMultipartFile("document", file)), true));
		assertEquals(1, service.importNamedLists(service.getNamedListsFromFile(new MockMultipartFile("document", file)), true));

		// Reading with hospital code LOCAL includes the pair filtered to that code.
		NamedList stored = ListSession.getListManager().getList("EMDT", name, "LOCAL");
		assertEquals("Red", stored.getValue("r"));
		assertEquals("LOCAL", stored.getPair("g").getFilterHospitalCode());
		assertEquals(1, service.listByDomain("EMDT").stream().filter(l -> name.equals(l.getName())).count());
	}

	@Test
	void bbradStatusMessagesAreRead() throws Exception {
		// The study identifier comes from the demographics field tagged study_identifier. The
		// accession number and its issuing authority come from the metadata field tagged
		// accession_no.
		BBRadStatusUpdateMessage message = (BBRadStatusUpdateMessage) unmarshal("<study><demographics><nhs_no>4010232137</nhs_no>"
				+ "<field><value>S1</value><XMLtag>study_identifier</XMLtag></field></demographics><metadata>"
				+ "<bbrad_status>Forwarded</bbrad_status><request_status>Delivered</request_status><field><value>ACC1</value>"
				+ "<DICOM_tag>524368</DICOM_tag><assigning_authority>RX1</assigning_authority><XMLtag>accession_no</XMLtag>"
				+ "</field></metadata></study>");
		message.parseMessageContents();
		assertEquals("ACC1", message.getAccessionNumber());
		assertEquals("RX1", message.getAccNumIssuingAuthority());
		assertEquals("S1", message.getStudyIdentifier());
		// A Forwarded BBRad status with a Delivered request status is read as a completed
		// transfer.
		assertTrue(message.isTransferCompleted());

		// The transfer method is an attribute of the root element. The status code attribute is
		// read as the int 1.
		StatusUpdate update = (StatusUpdate) unmarshal("<status-update image-transfer-method=\"iep\"><status-update-message "
				+ "status-code=\"1\" error-code=\"0\"><image-id><accession-number>ACC2</accession-number></image-id>"
				+ "</status-update-message></status-update>");
		assertEquals("iep", update.getImageTransferMethod());
		assertEquals("ACC2", update.getStatusUpdateMessages().get(0).getImageId().getAccessionNumber());
		assertEquals(1, update.getStatusUpdateMessages().get(0).getStatusCode());
	}

	@Test
	void bbradCancelledRequestIsRecognised() throws Exception {
		BBRadStatusUpdateMessage message = (BBRadStatusUpdateMessage) unmarshal("<study><demographics><nhs_no>4010232137</nhs_no></demographics><metadata>"
				+ "<bbrad_status>Taken</bbrad_status><request_status>Cancelled</request_status></metadata></study>");
		// A Cancelled request status is read as a cancelled transfer.
		assertTrue(message.isTransferCancelled());
	}
}
