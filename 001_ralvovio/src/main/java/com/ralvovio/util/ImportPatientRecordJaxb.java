/*
 * Loads one patient record from an XML file named on the command line and merges it into stored
 * data. main unmarshals the file with the shared JAXB context that the constructor builds, so an
 * instance must be created first. importPatient links each care spell to stored users and referral
 * definitions by username or GUID. It then finds an existing patient by hospital number, then by
 * NHS number, and either merges into that patient or inserts the imported one. Finally,
 * consultation notes are paired with the stored notes of the resulting patient by GUID and their
 * form values merged.
 */
package com.ralvovio.util;

import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.export.ExportPatientRecordToXmlJaxb;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.webapp.services.UserService;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Service;

@Service("importPatientRecordJaxb")
public class ImportPatientRecordJaxb
{
	private static final Logger log = LoggerFactory.getLogger(ExportPatientRecordToXmlJaxb.class);

	/**
	 * Each service is fetched from the application context as the instance is created, so that
	 * context must already be available when main constructs the object.
	 */
	@Autowired
	private PatientService patientService = (PatientService) SpringApplicationContext.getBean("patientService");

	@Autowired
	private ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext
		.getBean("consultationNoteService");
	
	@Autowired
	private UserService userService = (UserService) SpringApplicationContext
		.getBean("userService");
	
	@Autowired
	private ReferralsDefinitionService referralsDefinitionService = (ReferralsDefinitionService) SpringApplicationContext
		.getBean("referralsDefinitionService");

	/**
	 * The context is static and is reassigned by every constructor call; main relies on the
	 * instance created just before it uses this field.
	 */
	private static JAXBContext jaxbContext = null;

	public ImportPatientRecordJaxb()
	{
		try
		{
			jaxbContext = JAXBContext.newInstance(PatientRecord.class);
		}
		catch (JAXBException e)
		{
			// On failure the context stays null and only an error is logged.
			log.error("Problem creating JAXBContext " + e, e);
		}
	}

	public static void main(String[] args)
	{
		// The first argument is the path of the XML file; any further arguments are ignored.
		if (args.length >= 1)
		{
			new ClassPathXmlApplicationContext("/WEB-INF/spring/mvc.xml");
			ImportPatientRecordJaxb app = new ImportPatientRecordJaxb();

			String filename = args[0];

			try
			{
				File file = new File(filename);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				PatientRecord patientRecord = (PatientRecord) jaxbUnmarshaller.unmarshal(file);
				app.importPatient(patientRecord);
			}
			catch (JAXBException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			System.out.println("No command line arguments found.");
		}
	}

	/**
	 * Works in three phases. It resolves references inside the imported care spells, saves the
	 * patient (merged or new), and then merges the consultation notes against that saved patient.
	 */
	private void importPatient(PatientRecord patientRecord)
	{
		// Check if patient is present and if not create. Otherwise add/overwrite the carespell
		Patient importedPatient = patientRecord.getPatient();
		// References are resolved before any existing patient is looked up, so both the insert
		// path and the copy path see linked users and definitions.
		for (CareSpell cs : importedPatient.getCareSpells())
		{
			
			if(StringUtils.isNotEmpty(cs.getKeyWorkerUsername())){
				// Takes the first user returned for the username.
				cs.setKeyWorker(userService.getUserByUsername(cs.getKeyWorkerUsername()));
			}
			if(StringUtils.isNotEmpty(cs.getPrimaryClinicianUsername())){
				cs.setPrimaryClinician(userService.getUserByUsername(cs.getPrimaryClinicianUsername()));
			}
			if(StringUtils.isNotEmpty(cs.getReferralsDefinitionGuid())){
				cs.setReferralsDefinition(referralsDefinitionService.getReferralsDefinitionByGuid(cs.getReferralsDefinitionGuid()));
			}
			if(cs.getReferralDetails() != null){
				if(StringUtils.isNotEmpty(cs.getReferralDetails().getReferredFromUsername())){
					cs.getReferralDetails().setReferredFromUser(userService.getUserByUsername(cs.getReferralDetails().getReferredFromUsername()));
				}
				if(StringUtils.isNotEmpty(cs.getReferralDetails().getReferredToUsername())){
					cs.getReferralDetails().setReferredToUser(userService.getUserByUsername(cs.getReferralDetails().getReferredToUsername()));
				}
				if(StringUtils.isNotEmpty(cs.getReferralDetails().getReferringSpecialistUserName())){
					cs.getReferralDetails().setReferringSpecialistUser(userService.getUserByUsername(cs.getReferralDetails().getReferringSpecialistUserName()));
				}
				if(StringUtils.isNotEmpty(cs.getReferralDetails().getReferralsDefinitionGuid())){
					cs.getReferralDetails().setReferralsDefinition(referralsDefinitionService.getReferralsDefinitionByGuid(cs.getReferralDetails().getReferralsDefinitionGuid()));
				}
				// Sets the back-references so the referral points to its care spell, and the care
				// spell points to the imported patient.
				cs.getReferralDetails().setCareSpell(cs);
			}
			cs.setPatient(importedPatient);
			
		}
		log.info("Loaded patient info from xml: " + importedPatient.getForename() + " "
			+ importedPatient.getSurname() + ", NHS num=" + importedPatient.getNhsNumber() + ", Hosp num="
			+ importedPatient.getHospitalNumber());
		// When neither identifier is present, the record is logged and skipped and nothing is
		// saved.
		if (StringUtils.isEmpty(importedPatient.getNhsNumber())
			&& StringUtils.isEmpty(importedPatient.getHospitalNumber()))
		{
			log.warn("Unable to import patient " + importedPatient.getForename() + " "
				+ importedPatient.getSurname() + " because neither NHS or Hospital numbers are present");
		}
		else
		{
			// look up whether the patient already exists
			Patient existingPatient = null;
			// The hospital number is tried first. The NHS number is searched only when that search
			// finds no patient or the hospital number is empty.
			if (StringUtils.isNotEmpty(importedPatient.getHospitalNumber()))
			{
				log.info("Looking for existing patient with hospital num " + importedPatient.getHospitalNumber());
				existingPatient = patientService.getPatientByHospitalNo(importedPatient.getHospitalNumber());
			}
			else
			{
				log.info("Hospital number is empty.");
			}
			if (existingPatient == null)
			{
				if (StringUtils.isNotEmpty(importedPatient.getNhsNumber()))
				{
					log.debug("Hospital number not found. Trying NHS number " + importedPatient.getNhsNumber());
					existingPatient = patientService.searchByNhsNumber(importedPatient.getNhsNumber());
				}
				else
				{
					log.debug("NHS number is empty");
				}
			}
			if (existingPatient != null)
			{
				log.info("Patient is already present: " + existingPatient);
				for (CareSpell cs : importedPatient.getCareSpells())
				{
					log.debug("Doing import carespell " + cs.getPrimarySite());
					// Care spells are matched by GUID. An unknown GUID adds a copy owned by the
					// existing patient; a known GUID has its stored spell overwritten from the
					// imported one.
					if (existingPatient.getCarespellByGuid(cs.getGuid()) == null)
					{
						log.info("Adding imported carespell " + cs.getGuid() + " to existing patient");
						CareSpell newcs = CareSpell.copy(cs);
						existingPatient.addCareSpell(newcs);
						newcs.setPatient(existingPatient);
					}
					else
					{
						log.debug("Existing patient already has import carespell " + cs.getGuid());
						existingPatient.getCarespellByGuid(cs.getGuid()).copyDataFrom(cs);
					}
				}
				// Patient fields are copied after the care spells are merged, and then the
				// existing entity is saved and read back with the ids of its added care spells.
				existingPatient.copyDataFrom(importedPatient);
				log.info("Updating the existing patient with ID " + existingPatient.getId());
				existingPatient = patientService.saveOrUpdate(existingPatient);
				// From here on importedPatient refers to the saved existing patient, so the note
				// lookups and care spell ids below use its records.
				importedPatient = existingPatient;// this is for doing
													// CN import below
			}
			else
			{
				log.info("Patient not present: " + importedPatient);
				log.debug("number of carespells for patient in xml: " + importedPatient.getCareSpells().size());
				log.info("Inserting patient "+importedPatient+" with carespell(s) "+importedPatient.getCareSpells().toString());
				patientService.saveOrUpdate(importedPatient);
			}
			// now for the CNs
			log.debug("About to process consultation notes");
			if (patientRecord.getConsultationNotes() != null)
			{
				// Stored notes are indexed by GUID so each imported note can be paired with its
				// stored copy.
				List<ConsultationNote> existingCnList = consultationNoteService.list(importedPatient);
				Map<String, ConsultationNote> consultationNoteGuidMap = new HashMap<String, ConsultationNote>();
				for (ConsultationNote consultationNote : existingCnList)
				{
					consultationNoteGuidMap.put(consultationNote.getGuid(), consultationNote);
				}
				log.debug("Number of forms: " + patientRecord.getConsultationNotes().size());
				ConsultationNote cn = null;
				for (ConsultationNoteExportWrapper cnw : patientRecord.getConsultationNotes())
				{
					ConsultationNote importedCn = cnw.getConsultationNote();
					cn = consultationNoteGuidMap.get(importedCn.getGuid());
					// A matched stored note takes the imported header fields but keeps its own
					// value map, which is merged below. An unmatched note is used as imported,
					// without the exporting database's id, so it is stored as a new note.
					if (cn != null)
					{
						cn.setLabel(importedCn.getLabel());
						cn.setCreatedByUser(importedCn.getCreatedByUser());
						cn.setModifiedByUser(importedCn.getModifiedByUser());
						cn.setCreationDate(importedCn.getCreationDate());
						cn.setModifiedDate(importedCn.getModifiedDate());
						cn.setDeleted(importedCn.isDeleted());
						cn.setEditable(importedCn.isEditable());
						cn.setFormName(importedCn.getFormName());
						cn.setGuid(importedCn.getGuid());
						cn.setLocked(importedCn.getLocked());
						cn.setLockedBy(importedCn.getLockedBy());
						cn.setLockedSince(importedCn.getLockedSince());
					}
					else
					{
						cn = importedCn;
						cn.setId(null);
					}

					log.debug("Importing form " + cn.getFormName());
					// Imported values are keyed by form field name; a later value with the same
					// name replaces an earlier one.
					Map<String, FormValue> formValueMapImported = new HashMap<String, FormValue>(500);
					for (FormValue fv : cnw.getNewFormValues())
					{
						formValueMapImported.put(fv.getName(), fv);
					}

					FormValue formValue;
					FormValue formValue1;
					Map<String, FormValue> formValueMap = cn.getValues();
					// A note with no value map starts from an empty one, so every imported value
					// is added to it.
					if (cn.getValues() == null)
					{
						formValueMap = new HashMap<String, FormValue>();
					}
					// Every imported field name is visited. Where both exist, the stored value
					// takes the imported values; a field the note lacks gets a new FormValue built
					// from the imported one. Stored fields the file lacks stay unchanged.
					for (String key : formValueMapImported.keySet())
					{
						 formValue = formValueMapImported.get(key);
						 formValue1 = formValueMap.get(key);
						
						if (formValue != null && formValue1 != null)
						{
							formValue1.setValues(formValue.getValues());
						}
						else if (formValue != null && formValue1 == null)
						{
							formValue1 = new FormValue();
							formValue1.setFvInstanceId(formValue.getFvInstanceId());
							formValue1.setName(formValue.getName());
							formValue1.setValues(formValue.getValues());
						}
						formValueMap.put(key, formValue1);
					}
					cn.setValues(formValueMap);
					// The care spell is found on the saved patient by the GUID carried in the
					// wrapper, and its id is stored on the note.
					cn.setCareSpellId(importedPatient.getCarespellByGuid(cnw.getCareSpellGuid()).getId());
					consultationNoteService.saveOrUpdate(cn);

				}
			}
		}

	}
}
