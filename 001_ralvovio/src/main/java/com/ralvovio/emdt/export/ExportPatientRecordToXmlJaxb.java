/*
 * Builds a PatientRecord from a copy of the patient, the consultation notes that match one of its
 * care spells, and the patient-detail comments. It then marshals the record with JAXB into a
 * timestamped XML file in the configured archive directory and logs an audit record. The class
 * runs as a Runnable. Its constructor fetches both services from the Spring application context,
 * so that context must be up before an instance is made. The JAXB context is created once when the
 * class loads and is shared by every run; a new Marshaller is made per run.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.spring.CommentsWrapper;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportPatientRecordToXmlJaxb implements Runnable {
	private static final Logger log = LoggerFactory
			.getLogger(ExportPatientRecordToXmlJaxb.class);

	private ConsultationNoteService consultationNoteService;

	private Patient patient;
	private User user;
	private CommentsService commentsService;
	/**
	 * Set once by the static block below for PatientRecord; it stays null if creating the context
	 * threw.
	 */
	private static JAXBContext jaxbContext = null;
	
	static {
		try {
			jaxbContext = JAXBContext.newInstance(PatientRecord.class);
		} catch (JAXBException e) {
			log.error("Problem creating JAXBContext " +e,e);
		}
	}

	public ExportPatientRecordToXmlJaxb(Patient patient, User user) {
		this.patient = patient;
		this.user = user;
		consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
		commentsService = (CommentsService) SpringApplicationContext.getBean("commentsService");
	}

	public void run() {
		log.debug("start ExportPatientRecordToxml.run()");
		long ms = System.currentTimeMillis();
		PatientRecord pr = new PatientRecord();
		Patient p2 = Patient.copy(patient);
		p2.setValuesFormXml();
		pr.setPatient(p2);
		List<ConsultationNote> notes = consultationNoteService.list(patient);
		List<ConsultationNoteExportWrapper> wrappedNotes = new ArrayList<ConsultationNoteExportWrapper>();
		// Holds every note's id mapped to its guid, including notes later skipped for lack of a
		// care spell. Comments use it to refer to notes by guid.
		Map<Integer, String> consultationNoteGuidMap = new HashMap<Integer, String>();
		for (ConsultationNote note : notes) {
			consultationNoteGuidMap.put(note.getId(), note.getGuid());
			// The care spell is looked up on p2, the exported object, while notes and comments are
			// loaded using the original patient.
			CareSpell cs = p2.getCarespellById(note.getCareSpellId());
			if (log.isDebugEnabled()) {
				log.debug("Adding note " + note + " for carespell " + cs);
			}
			// A note whose care spell id matches none of p2's care spells is left out of the
			// export.
			if (cs != null) {
				ConsultationNoteExportWrapper wrapper = new ConsultationNoteExportWrapper(
						note);
				wrapper.setPrimarySite(cs.getPrimarySite());
				wrapper.setCareSpellGuid(cs.getGuid());
				wrappedNotes.add(wrapper);
			}
		}
		pr.setConsultationNotes(wrappedNotes);
		List<CommentsWrapper> commentsWrapperList = new ArrayList<CommentsWrapper>();
		List<Comments> commentList = commentsService.loadPatientDetailsComments(patient.getId());
		for (Comments comments : commentList) {
			CommentsWrapper commentsWrapper = new CommentsWrapper();
			// Each comment gets the patient's guid and the id-to-guid map, so it can name the
			// notes it belongs to.
			commentsWrapper.setValues(comments, patient.getGuid(), consultationNoteGuidMap);
			commentsWrapperList.add(commentsWrapper);
		}
		pr.setCommentsWrapper(commentsWrapperList);

		if (log.isDebugEnabled()) {
			log.debug("Exporting patient record " + p2 + ", num notes "
					+ notes.size());
		}
		String fileName = getFileName();
		File outputStream = new File(fileName);
		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			// False turns off indentation, so the XML is written without extra whitespace.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			marshaller.marshal(pr, outputStream);
    		final String pdfAction="Patient Details XML Generated";
    		final String pdfMsg="XML Generated for Patient, Details: Name: "+patient.getFullName()+", Nhs Number:"+patient.getNhsNumber();
    		Integer userId= (user!=null)?user.getId():null;
    		// Reached only when marshal returns normally; a JAXBException skips the audit and is
    		// only logged, not rethrown.
    		Auditor.logAuditRecords(userId, patient.getId(), pdfAction, pdfMsg,"REFERRALS",null);
		} catch (JAXBException e) {
			log.error("Problem writing XML: " + e, e);
		}
		
		// The time covers loading notes and comments as well as writing, and is logged whether or
		// not the write succeeded.
		log.info(String.format("End export to xml. Took %d ms",(System.currentTimeMillis()-ms)));
	}

	/**
	 * The name is the directory, then "patient_", the NHS number without spaces, "_", the cleaned
	 * forename and "_" if present, the cleaned surname, "_", the birth date as yyyyMMdd and "_" if
	 * present, then "TS", a UTC timestamp and ".xml".
	 */
	private String getFileName() {
		String destinationDirectoryPath = WebApp.properties.getProperty("emdt.archive.xml.location");
		if (destinationDirectoryPath != null
				&& destinationDirectoryPath.trim().length() > 0) {
			File file = new File(destinationDirectoryPath);
			boolean exists = file.exists();
			if (!exists) {
				try {
					boolean success = (new File(destinationDirectoryPath))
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
		// Appended as is, with no separator added, so the configured path needs its own trailing
		// separator for the file to land inside that directory.
		stringBuilder.append(destinationDirectoryPath);
		stringBuilder.append("patient");
		stringBuilder.append("_");

		if (StringUtils.isNotEmpty(patient.getNhsNumber())) {
			stringBuilder.append(patient.getNhsNumber().replaceAll(" ", ""));
		}
		stringBuilder.append("_");

		if (patient.getForename() != null) {

			// Drops every character except letters, digits, spaces and parentheses, then turns
			// spaces into underscores; "Mary-Ann O'Neil" becomes "MaryAnn_ONeil".
			String str = patient.getForename().replaceAll("[^a-zA-Z 0-9()]+",
					"");
			stringBuilder.append(str.replaceAll(" ", "_"));
			stringBuilder.append("_");
		}

		// Unlike the forename, the surname is used with no null check, so it must be set.
		String str = patient.getSurname().replaceAll("[^a-zA-Z 0-9()]+", "");
		stringBuilder.append(str.replaceAll(" ", "_"));

		stringBuilder.append("_");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		if (patient.getDateOfBirth() != null) {
			stringBuilder.append(sdf.format(patient.getDateOfBirth()));
			stringBuilder.append("_");
		}
		stringBuilder.append("TS");

		// A single S prints milliseconds without padding, so 5 ms past 14:03:09 UTC gives
		// "...140309.5".
		sdf = new SimpleDateFormat("yyyyMMdd.HHmmss.S");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		stringBuilder.append(sdf.format(new Date()));
		stringBuilder.append(".xml");
		return stringBuilder.toString();
	}
}
