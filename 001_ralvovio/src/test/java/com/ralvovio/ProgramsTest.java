/*
 * The programs with a main(): each is run through its own main, as from the command line, on the
 * PostgreSQL databases: the password hash, the import of one patient record XML file (which starts
 * the programs' Spring configuration /WEB-INF/spring/mvc.xml), also of a record the program exported,
 * the note timings and the WMUH export of the patients on the data warehouse's cancer waiting list
 * (its stand-in view in the PAS database).
 */
package com.ralvovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.emdt.export.ExportPatientRecordToXmlJaxb;
import com.ralvovio.emdt.feeds.WmuhExporter;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.HashPwd;
import com.ralvovio.util.ImportPatientRecordJaxb;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.scalability.FormInstanceTimings;

import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ProgramsTest extends WebAppTestSupport {

	@Test
	void hashPwdPrintsASaltedHashOfThePassword() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			HashPwd.main(new String[] { "s3cret" });
		}
		finally {
			System.setOut(out);
		}
		// two hex digits of random salt, then the hash of the password with that salt
		String hash = printed.toString().trim();
		assertTrue(hash.matches("[0-9A-F]{10}"), hash);
		assertTrue(new HashPwd().matches("s3cret", hash));
		assertEquals("1F533412C0", HashPwd.getHashedPassword("1f", "secret"));
	}

	@Test
	void importPatientRecordJaxbStoresThePatientOfTheFile() throws Exception {
		String hospitalNumber = "IMP" + suffix();
		Path file = Files.createTempFile("patient", ".xml");
		Files.writeString(file, "<patientRecord><patient hospitalNumber=\"" + hospitalNumber + "\" sex=\"F\">"
				+ "<forename>Imported</forename><surname>Record</surname>"
				+ "<care-spell primary-site=\"Breast\" status=\"active\"/></patient></patientRecord>");
		importRecord(file);
		Files.delete(file);
		Patient patient = context.getBean("patientService", PatientService.class).getPatientByHospitalNo(hospitalNumber);
		assertEquals("Record", patient.getSurname());
		assertEquals("Breast", patient.getCareSpells().get(0).getPrimarySite());
	}

	@Test
	void importPatientRecordJaxbStoresThePatientWhoseKeyWorkerIsUnknownHere() throws Exception {
		String hospitalNumber = "IMP" + suffix();
		Path file = Files.createTempFile("patient", ".xml");
		Files.writeString(file, "<patientRecord><patient hospitalNumber=\"" + hospitalNumber + "\" sex=\"F\">"
				+ "<forename>Imported</forename><surname>Worker</surname>"
				+ "<care-spell primary-site=\"Breast\" status=\"active\" key-worker=\"elsewhere" + suffix() + "\"/></patient></patientRecord>");
		importRecord(file);
		Files.delete(file);
		Patient patient = context.getBean("patientService", PatientService.class).getPatientByHospitalNo(hospitalNumber);
		assertEquals("Worker", patient.getSurname());
		assertEquals(null, patient.getCareSpells().get(0).getKeyWorker());
	}

	@Test
	void importPatientRecordJaxbStoresAnExportedRecordThenUpdatesItOnTheSecondImport() throws Exception {
		PatientService patients = context.getBean("patientService", PatientService.class);
		ConsultationNoteService notes = context.getBean("consultationNoteService", ConsultationNoteService.class);
		Patient p = patientWithNote("Exported" + suffix());
		ConsultationNote note = notesOf(p).get(0);
		new ExportPatientRecordToXmlJaxb(p, null).run();
		Path file = Files.list(Path.of(WebApp.properties.getProperty("emdt.archive.xml.location")))
				.filter(f -> f.getFileName().toString().contains(p.getSurname())).findFirst().get();
		// the file adds a care spell with its note to the stored patient (as another site's record of the patient)
		String guid = UUID.randomUUID().toString();
		String xml = Files.readString(file).replace(p.getCareSpells().get(0).getGuid(), UUID.randomUUID().toString())
				.replace(note.getGuid(), guid).replace("\"Lung\"", "\"Breast\"");
		for (String grade : new String[] { "G3", "G4" }) {
			Files.writeString(file, xml.replace("G3", grade));
			importRecord(file);
			Patient stored = patients.getPatientByHospitalNo(p.getHospitalNumber());
			assertEquals(2, stored.getCareSpells().size());
			assertEquals(2, notesOf(stored).size());
			ConsultationNote imported = notes.loadByGuid(guid);
			assertEquals("Breast", stored.getCarespellById(imported.getCareSpellId()).getPrimarySite());
			assertEquals(grade, imported.getSingleValue("grade").getCode());
		}
		Files.delete(file);
	}

	/** An exported note keeps the time of day of its creation date. */
	@Test
	void exportedNoteKeepsTheTimeOfItsCreationDate() throws Exception {
		Patient p = patientWithNote("Timed" + suffix());
		ConsultationNote note = notesOf(p).get(0);
		new ExportPatientRecordToXmlJaxb(p, null).run();
		Path file = Files.list(Path.of(WebApp.properties.getProperty("emdt.archive.xml.location")))
				.filter(f -> f.getFileName().toString().contains(p.getSurname())).findFirst().get();
		NodeList notes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName("consultation-note");
		Files.delete(file);
		assertEquals(note.getCreationDate().getTime(),
				DatatypeConverter.parseDateTime(((Element) notes.item(0)).getAttribute("creation-date")).getTimeInMillis());
	}

	/** The program times loads and saves of notes 169, 70873 and 1221 (made here as copies of a stored note) and of a copy of each that it saves; all keep the values. */
	@Test
	void formInstanceTimingsPrintsItsTimings() throws Exception {
		Patient p = patientWithNote("Timed" + suffix());
		int stored = notesOf(p).get(0).getId();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			for (String id : new String[] { "169", "70873", "1221" }) {
				sql(c, "insert into afforminstance (afforminstance_type, afforminstance_id, afforminstance_creationdate, afforminstance_deleted, "
						+ "afforminstance_editable, afforminstance_formname, guid, afforminstance_modifieddate, afforminstance_xml, cn_carespellid, locked) "
						+ "select afforminstance_type, ?::int, now(), false, true, afforminstance_formname, ?, now(), afforminstance_xml, cn_carespellid, false "
						+ "from afforminstance where afforminstance_id = ?::int and not exists (select 1 from afforminstance where afforminstance_id = ?::int)",
						id, UUID.randomUUID().toString(), "" + stored, id);
			}
			// notes left by an earlier run are set back to the stored note's values and care spell
			sql(c, "update afforminstance set afforminstance_xml = s.afforminstance_xml, cn_carespellid = s.cn_carespellid from afforminstance s "
					+ "where s.afforminstance_id = ?::int and afforminstance.afforminstance_id in (169, 70873, 1221)", "" + stored);
			sql(c, "select setval(pg_get_serial_sequence('afforminstance', 'afforminstance_id'), (select max(afforminstance_id) from afforminstance))");
		}
		// 10 loads and saves of each instead of 1000, to keep the test short
		Field iterations = FormInstanceTimings.class.getDeclaredField("ITERATIONS");
		iterations.setAccessible(true);
		iterations.setInt(null, 10);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FormInstanceTimings.main(new String[0]);
		}
		finally {
			System.setOut(out);
			iterations.setInt(null, 1000);
			context.getBean(SpringApplicationContext.class).setApplicationContext(context);
		}
		assertTrue(printed.toString().contains("Testing form: SACT with many small fields"), printed.toString());
		assertEquals(3, printed.toString().split("ratio write old / write xml").length - 1, printed.toString());
		assertTrue(printed.toString().endsWith("Finished.\n"), printed.toString());
		// the timed notes, loaded and saved again unchanged, and their XML copies hold the stored note's value
		List<ConsultationNote> notes = notesOf(p);
		assertEquals(7, notes.size());
		for (ConsultationNote note : notes) {
			assertEquals("G3", note.getSingleValue("grade").getCode());
		}
	}

	@Test
	void wmuhExporterWritesThePatientsOfTheCancerWaitingList() throws Exception {
		String first = "W" + suffix();
		String second = "W" + suffix();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pas", "emdt", "emdt")) {
			c.createStatement().execute(Files.readString(Path.of("../stubs/wmuh/warehouse.sql")));
			for (String pmi : new String[] { first, second }) {
				waitingListPatient(c, pmi, "Dr Who", "Wm", "M");
			}
		}
		Path exported = Path.of("ExportedPatients.xml");
		try {
			WmuhExporter.main(new String[0]);
			String xml = Files.readString(exported);
			assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<serialise-context>\n"));
			for (String pmi : new String[] { first, second }) {
				// the suspected cancer type is not in the primary site list, so the default site is used
				assertTrue(xml.contains("<patient  dob=\"1950-01-02T00:00:00.000Z\" hospital-number=\"" + pmi
						+ "\" nhs-number=\"9434765919\" sex=\"M\">\n<care-spell primary-site=\"LGI\" start-date=\"2024-03-01T00:00:00.000Z\""), xml);
				assertTrue(xml.contains("<surname><![CDATA[Uh" + pmi + "]]></surname>"));
				assertTrue(xml.contains("<form-value name=\"PatientPathwayIdentifier\">\n<values xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
						+ "xsi:type=\"java:java.lang.String\"><![CDATA[EP" + pmi + "]]></values>"));
			}
		}
		finally {
			Files.deleteIfExists(exported);
			try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pas", "emdt", "emdt")) {
				sql(c, "delete from cancer_ptl where pmi_number in (?, ?)", first, second);
				sql(c, "delete from cancerinterfacepatientdetails where localpatientidentifier in (?, ?)", first, second);
			}
		}
	}

	/** A consultant with an ampersand and a forename with an accent are written as XML that reads back to them. */
	@Test
	void wmuhExporterWritesAConsultantWithAnAmpersandAndAnAccentedForename() throws Exception {
		String pmi = "W" + suffix();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pas", "emdt", "emdt")) {
			c.createStatement().execute(Files.readString(Path.of("../stubs/wmuh/warehouse.sql")));
			waitingListPatient(c, pmi, "Dr Smith & Jones", "Zo\u00eb", "F");
		}
		Path exported = Path.of("ExportedPatients.xml");
		try {
			WmuhExporter.main(new String[0]);
			NodeList patients = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exported.toFile()).getElementsByTagName("patient");
			Element patient = null;
			for (int i = 0; i < patients.getLength(); i++) {
				if (pmi.equals(((Element) patients.item(i)).getAttribute("hospital-number"))) {
					patient = (Element) patients.item(i);
				}
			}
			assertEquals("Dr Smith & Jones", ((Element) patient.getElementsByTagName("care-spell").item(0)).getAttribute("primary-clinician"));
			assertEquals("Zo\u00eb", patient.getElementsByTagName("forename").item(0).getTextContent());
		}
		finally {
			Files.deleteIfExists(exported);
			try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pas", "emdt", "emdt")) {
				sql(c, "delete from cancer_ptl where pmi_number = ?", pmi);
				sql(c, "delete from cancerinterfacepatientdetails where localpatientidentifier = ?", pmi);
			}
		}
	}

	/** A patient on the data warehouse's cancer waiting list (referred on 1 March 2024) with its demographics. */
	private static void waitingListPatient(Connection c, String pmi, String consultant, String forename, String sex) throws Exception {
		sql(c, "insert into cancer_ptl (pmi_number, uni_epi_num, \"Urgent Suspected Cancer Type\", \"Consultant Name\", ref_datereceive) "
				+ "values (?, ?, ?, ?, date '2024-03-01')", pmi, "EP" + pmi, "Suspected cancer " + pmi, consultant);
		sql(c, "insert into cancerinterfacepatientdetails (localpatientidentifier, nhsnumber, forename, surname, dob, sex) "
				+ "values (?, '9434765919', ?, ?, date '1950-01-02', ?)", pmi, forename, "Uh" + pmi, sex);
	}

	/** A patient with a Lung care spell and one note holding the value grade G3, stored through the services. */
	private static Patient patientWithNote(String surname) {
		Patient p = new Patient(UUID.randomUUID().toString(), 0);
		p.setForename("Ex");
		p.setSurname(surname);
		p.setHospitalNumber("H" + surname);
		p.addCareSpell(new CareSpell(p, "Lung", new Date(), new Date(), UUID.randomUUID().toString(), false));
		p = context.getBean("patientService", PatientService.class).saveOrUpdate(p);
		ConsultationNote note = new ConsultationNote("/EMDT/Grading/Grade", p.getCareSpells().get(0));
		note.putValue("grade", new ValueData("G3", "G3"));
		context.getBean("consultationNoteService", ConsultationNoteService.class).saveOrUpdate(note);
		return p;
	}

	private static List<ConsultationNote> notesOf(Patient p) {
		return context.getBean("consultationNoteService", ConsultationNoteService.class).list(p);
	}

	/** Runs the import program on the file; it starts its own Spring configuration, so the other tests go on with the program's context. */
	private static void importRecord(Path file) {
		try {
			ImportPatientRecordJaxb.main(new String[] { file.toString() });
		}
		finally {
			context.getBean(SpringApplicationContext.class).setApplicationContext(context);
		}
	}

	private static void sql(Connection c, String sql, String... params) throws Exception {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setString(i + 1, params[i]);
			}
			st.execute();
		}
	}

	private static String suffix() {
		return UUID.randomUUID().toString().substring(0, 8);
	}
}
