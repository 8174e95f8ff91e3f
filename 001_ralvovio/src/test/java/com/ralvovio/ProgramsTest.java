/*
 * The programs with a main(): each is run through its own main, as from the command line, on the
 * PostgreSQL databases: the password hash, the import of one patient record XML file (which starts
 * the programs' Spring configuration /WEB-INF/spring/mvc.xml) and the WMUH export of the patients
 * on the data warehouse's cancer waiting list (its stand-in view in the PAS database).
 */
package com.ralvovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.emdt.feeds.WmuhExporter;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.HashPwd;
import com.ralvovio.util.ImportPatientRecordJaxb;
import com.ralvovio.util.SpringApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.jupiter.api.Test;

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
		try {
			ImportPatientRecordJaxb.main(new String[] { file.toString() });
		}
		finally {
			// main starts its own Spring configuration; the other tests go on with the program's context
			context.getBean(SpringApplicationContext.class).setApplicationContext(context);
			Files.delete(file);
		}
		Patient patient = context.getBean("patientService", PatientService.class).getPatientByHospitalNo(hospitalNumber);
		assertEquals("Record", patient.getSurname());
		assertEquals("Breast", patient.getCareSpells().get(0).getPrimarySite());
	}

	@Test
	void wmuhExporterWritesThePatientsOfTheCancerWaitingList() throws Exception {
		String first = "W" + suffix();
		String second = "W" + suffix();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_pas", "emdt", "emdt")) {
			c.createStatement().execute(Files.readString(Path.of("../stubs/wmuh/warehouse.sql")));
			for (String pmi : new String[] { first, second }) {
				sql(c, "insert into cancer_ptl (pmi_number, uni_epi_num, \"Urgent Suspected Cancer Type\", \"Consultant Name\", ref_datereceive) "
						+ "values (?, ?, ?, 'Dr Who', date '2024-03-01')", pmi, "EP" + pmi, "Suspected cancer " + pmi);
				sql(c, "insert into cancerinterfacepatientdetails (localpatientidentifier, nhsnumber, forename, surname, dob, sex) "
						+ "values (?, '9434765919', 'Wm', ?, date '1950-01-02', 'M')", pmi, "Uh" + pmi);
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
