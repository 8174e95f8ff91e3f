/*
 * Builds a PatientRecord holding a copy of the patient and the consultation notes that belong to
 * one of its care spells. It turns the record into a DOM source with XMLExportUtils and writes it
 * through an identity Transformer to a timestamped file in the configured archive directory. An
 * audit record is logged only after a successful write. The class runs as a Runnable, and its
 * constructor looks up the note service in the Spring application context. Checked exceptions from
 * conversion and writing are logged and not rethrown, so the caller's thread sees none of them.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.XMLExportUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportPatientRecordToxml implements Runnable {
	private static final Logger log = LoggerFactory
			.getLogger(ExportPatientRecordToxml.class);

	private ConsultationNoteService consultationNoteService;

	private Patient patient;

	private User user;

	public ExportPatientRecordToxml(Patient patient, User user) {
		this.patient = patient;
		this.user = user;
		// Fetched once per instance, so the Spring application context must be ready before
		// construction.
		consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
	}

	public void run() {
		log.debug("start ExportPatientRecordToxml.run()");
		long ms = System.currentTimeMillis();
		PatientRecord pr = new PatientRecord();
		Patient p2 = Patient.copy(patient);
		pr.setPatient(p2);
		List<ConsultationNote> notes = consultationNoteService.list(patient);
		List<ConsultationNoteExportWrapper> wrappedNotes = new ArrayList<ConsultationNoteExportWrapper>();
		for (ConsultationNote note : notes) {
			// Care spells are searched on the copy p2, the object that goes into the record.
			CareSpell cs = p2.getCarespellById(note.getCareSpellId());
			if (log.isDebugEnabled()) {
				log.debug("Adding note " + note + " for carespell " + cs);
			}
			// A note with no matching care spell is dropped from the export.
			if (cs != null) {
				ConsultationNoteExportWrapper wrapper = new ConsultationNoteExportWrapper(
						note);
				// Only the care spell's primary site is carried onto the wrapper.
				wrapper.setPrimarySite(cs.getPrimarySite());
				wrappedNotes.add(wrapper);
			}
		}
		pr.setConsultationNotes(wrappedNotes);
		if (log.isDebugEnabled()) {
			log.debug("Exporting patient record " + p2);
		}
		// The name is taken before conversion, so its timestamp marks the start of the write
		// rather than its end.
		String fileName = getFileName();
		
		DOMSource source = null;
		try {
			// Conversion to DOM comes first; if it throws, no file is written and no audit record
			// is logged.
			source = XMLExportUtils.createXsltSource(pr);

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = null;
			// A Transformer made without a stylesheet is an identity transform, so the DOM is
			// copied to the stream unchanged.
			transformer = transformerFactory.newTransformer();
			File outputStream = new File(fileName);
			// The path string is passed, so StreamResult treats it as a system id and opens the
			// file itself.
			StreamResult result = new StreamResult(outputStream.getPath());
			transformer.transform(source, result);
    		final String pdfAction="Patient Details XML Generated";
    		final String pdfMsg="XML Generated for Patient, Details: Name: "+patient.getFullName()+", Nhs Number:"+patient.getNhsNumber();
    		Integer userid=user!=null?user.getId():null;
    		// The user id may be null when no user was given; the audit record is still written.
    		Auditor.logAuditRecords(userid, patient.getId(), pdfAction, pdfMsg,"REFERRALS",null);
		} catch (TransformerException e) {
			log.error(e + " exporting to xml ",e);
		} catch (MarshalException e) {
			log.error(e + " exporting to xml ",e);
		} catch (ValidationException e) {
			log.error(e + " exporting to xml ",e);
		} catch (ParserConfigurationException e) {
			log.error(e + " exporting to xml ",e);
		} catch (MappingException e) {
			log.error(e + " exporting to xml ",e);
		}
		
		// The duration is logged whether the export succeeded or failed.
		log.info(String.format("End export to xml. Took %d ms",(System.currentTimeMillis()-ms)));
	}

	/**
	 * The result is the directory, "patient_", the NHS number without spaces, "_", the forename
	 * plus "_" if present, the surname, "_", the birth date yyyyMMdd plus "_" if present, "TS", a
	 * UTC timestamp and ".xml".
	 */
	private String getFileName() {
		String destinationDirectoryPath = WebApp.properties
				.getProperty("emdt.archive.xml.location");
		if (destinationDirectoryPath != null
				&& destinationDirectoryPath.trim().length() > 0) {
			File file = new File(destinationDirectoryPath);
			boolean exists = file.exists();
			if (!exists) {
				try {
					Boolean success = (new File(destinationDirectoryPath))
							.mkdirs();
					if (success) {
						log.debug("Directory created successfully.");
					} else {
						log.error("Directory can not be created.");
					}
				} catch (RuntimeException e) {
					log.error(
							"Error checking folder " + destinationDirectoryPath,
							e);
				}
			}
		}
		StringBuilder stringBuilder = new StringBuilder();
		// No separator is added, so the configured path must already end with one.
		stringBuilder.append(destinationDirectoryPath);
		stringBuilder.append("patient");
		stringBuilder.append("_");
		
		if(StringUtils.isNotEmpty(patient.getNhsNumber())){
			stringBuilder.append(patient.getNhsNumber().replaceAll(" ", ""));
		}
		stringBuilder.append("_");

		if(patient.getForename()!=null){

		// Keeps only letters, digits, spaces and parentheses, then spaces become underscores; "Jo
		// Ann-Lee" becomes "Jo_AnnLee".
		String str=patient.getForename().replaceAll("[^a-zA-Z 0-9()]+","");
		stringBuilder.append(str.replaceAll(" ", "_"));
		stringBuilder.append("_");
		}

		// The surname has no null check, so it must be present.
		String str=patient.getSurname().replaceAll("[^a-zA-Z 0-9()]+","");
		stringBuilder.append(str.replaceAll(" ", "_"));

		stringBuilder.append("_");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		if(patient.getDateOfBirth()!=null){
		stringBuilder.append(sdf.format(patient.getDateOfBirth()));
		stringBuilder.append("_");
		}
		stringBuilder.append("TS");

		// A single S prints milliseconds unpadded, so 42 ms gives a suffix like ".42".
		sdf = new SimpleDateFormat("yyyyMMdd.HHmmss.S");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		stringBuilder.append(sdf.format(new Date()));
		stringBuilder.append(".xml");
		return stringBuilder.toString();
	}
}
