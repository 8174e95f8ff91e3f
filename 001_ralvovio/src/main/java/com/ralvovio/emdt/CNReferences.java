/*
 * Copies consultation note field values between notes, and from patient and care spell data into
 * notes. The two services are looked up by bean name once, when the class is first loaded.
 * updateReferencedFields pushes synced values from a saved note into the latest note of the
 * referenced form in the same care spell. updateFormsequenceFields stamps a new note with the next
 * number from a named form sequence. updateFromReferencedFields fills an unlocked note from
 * Patient or CareSpell properties, or from the last instance of another form.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.FormSequenceService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.FormSequence;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.BeanUtils;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.exception.FormSequenceProcessException;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CNReferences {

	private static final Logger log = LoggerFactory.getLogger(CNReferences.class);

	private static ConsultationNoteService consultationNoteService = (ConsultationNoteService)SpringApplicationContext.getBean("consultationNoteService");
	private static FormSequenceService formSequenceService = (FormSequenceService)SpringApplicationContext.getBean("formSequenceService");

	/** Go through the active Ralvovio Consultation Note fields and see if any are marked for sync and if they are update the matching field in the other note
	 * 
	 * @param fd this definition
	 * @param note the note being saved
	 * @param currentCareSpell the active carespell
	 */
	public static void updateReferencedFields(FormDefinition fd, ConsultationNote note, CareSpell currentCareSpell, User modifiedByUser) {
		
		// Only fields flagged syncWithReference that name both a form and a field are pushed, and
		// the target is always the most recent note of that form in currentCareSpell.
		for(AFObject o : fd.find(FormField.class)) {
			FormField ff = (FormField)o;
			if(ff.isSyncWithReference()) {
				String otherForm = ff.getExternalReferenceForm();
				String otherField = ff.getExternalReferenceField();
				if(StringUtils.isNotEmpty(otherForm) && StringUtils.isNotEmpty(otherField)) {
					ConsultationNote lastNote = consultationNoteService.findLast(currentCareSpell.getId(), otherForm);
					// Check that the old note is not the current note
					if(lastNote != null && !lastNote.getId().equals(note.getId())) {
						log.debug("Found last note. id = " + lastNote.getId());
						log.debug("setting " + otherField + " to " + note.getValue(ff.getName()));
						// The whole value array is copied, so multi-valued fields carry over
						// intact.
						lastNote.putValue(otherField, note.getValueArray(ff.getName()));
						log.debug("Saving note. id = " + lastNote.getId());
						lastNote.setModifiedByUser(modifiedByUser);
						consultationNoteService.saveOrUpdate(lastNote);
					}
				}
			}
		}
		
	}
	public static void updateFormsequenceFields(FormDefinition fd, ConsultationNote note, User modifiedByUser) 
	{
		log.debug("Inside updateFormsequenceFields");
		// Only a note with no id yet is numbered, so editing an existing note does not consume
		// sequence values.
		if(note.getId()!=null)
		{
			log.debug("This is an existing consultation note, so we do not update the form sequence field");
			return;
		}
		for(AFObject o : fd.find(FormField.class)) 
		{
			FormField ff = (FormField)o;
			// default value mode 4 takes the value from a form sequence
			if(ff.getDefaultValueMode()==FormField.DEFAULT_VAL_SEQUENCE)
			{
				
				String sequenceName = ff.getDefaultSequenceName();
				if(sequenceName!=null 
						&& !sequenceName.equals("") 
						&& !sequenceName.trim().equals("")){
					List<FormSequence> formSequences = formSequenceService.findByFormSequenceNames(sequenceName);
					if(formSequences!=null && !formSequences.isEmpty())
					{
						// When several sequences share the name, only the first returned is used.
						FormSequence formSequence = formSequences.get(0);
						int increment = formSequence.getIncrement();
						int currentValue = formSequence.getCurrentValue();
						// For example, a current value of 41 with increment 1 stores 42 and uses
						// 42 in the generated code.
						int incrementedValue = currentValue+ increment;
						formSequence.setCurrentValue(incrementedValue);
						try {
							formSequenceService.saveOrUpdate(formSequence);
						} catch (FormSequenceProcessException e) {
							log.error("Unable to save form sequence " + sequenceName, e);
							continue;
						}
						//construct the next sequence string
						String prefix = formSequence.getPrefix();
						String suffix = formSequence.getSuffix();
						String incrementedString  =String.valueOf(incrementedValue);
						String formatMask = formSequence.getFormatMask();
						// Zero-padding takes the leading characters of the mask; mask "00000" with
						// value 42 pads by 5-2=3 characters to "00042", and a value as long as the
						// mask is left as is.
						if(formatMask!=null 
								&& formatMask.startsWith("0")
								&& incrementedString.length()<formatMask.length())
						{
							int length = formatMask.length()-incrementedString.length();
							incrementedString = formatMask.substring(0,length)+incrementedString;
						}
						String defaultSequenceString = prefix+incrementedString+suffix;
						log.debug("Generated Sequence Number :::::: "+defaultSequenceString);
						ValueData vd = new ValueData();
						vd.setCode(defaultSequenceString);
						note.putValue(ff.getName(), vd);
						note.setModifiedByUser(modifiedByUser);
						// The note is saved once for each sequence-driven field it contains.
						consultationNoteService.saveOrUpdate(note);
						
					}
					
				}
			}

		}
	}
	/** Go through the active fields in the here referenced form and see if any are marked for sync and if they are update the matching field in the note
	 * 
	 * @param fd
	 * @param note
	 * @param currentCareSpell
	 */
	public static void updateFromReferencedFields(FormDefinition fd, ConsultationNote note, boolean all, Patient patient, CareSpell currentCareSpell, FormDomain domain) {
		// Locked notes are left unchanged.
		if(!note.getLocked()) {
			// loop through the current form definition and look for any fields marked for sync with reference 
			Iterator iter = fd.find(FormField.class).iterator();
			while(iter.hasNext()) {
				FormField field = (FormField)iter.next();
			
				// Only default value mode 3 (an external reference) is handled; every other mode
				// is ignored.
				switch(field.getDefaultValueMode()) {
					case FormField.DEFAULT_VAL_OTHER_FORM:
						String extFormName = field.getExternalReferenceForm();
						String extFieldName = field.getExternalReferenceField();
						// When all is true, every mode-3 field is filled, whether or not it is
						// flagged for sync.
						if(all || field.isSyncWithReference()) {
							if(StringUtils.isNotEmpty(extFormName) && StringUtils.isNotEmpty(extFieldName)) {
								// Check for a link to the Ralvovio demographics entities
								if(extFormName.equals(Patient.class.getName()) || extFormName.equals(CareSpell.class.getName())) {
									// could be Patient or CareSpell
									Object targetBean = extFormName.equals(Patient.class.getName()) ? patient : currentCareSpell; 
									if(targetBean != null) {
										try {
											String val = BeanUtils.getProperty(targetBean, extFieldName);
											if(StringUtils.isNotEmpty(val)) {
												ValueData vd = new ValueData();
												// Birth and death dates are read from patient and
												// formatted as dd/MM/yyyy rather than taken from the
												// property string.
												if(extFieldName.compareTo("dateOfBirth")==0){
													vd.setCode(CalendarUtils.formatDate(patient.getDateOfBirth(), "dd/MM/yyyy"));
												}
												else if(extFieldName.compareTo("dateOfDeath")==0){
													vd.setCode(CalendarUtils.formatDate(patient.getDateOfDeath(), "dd/MM/yyyy"));
												} else {
													vd.setCode(val);
												}
												note.putValue(field.getName(), vd);
											}
										} catch(Exception e) {
											log.warn("Unable to get value from " + targetBean.getClass().getSimpleName() + " property " + extFieldName + " reason: " + e.toString());
										}
									}
								} else {
									// For any other form, the value comes from the last instance
									// of that form in the care spell; a missing instance or an
									// empty value leaves the field untouched.
									FormDefinition def = (FormDefinition)domain.find(extFormName);
									ConsultationNoteInstance lastCn = consultationNoteService.getLastCNInstance(currentCareSpell, extFormName,def);
									if(lastCn != null) {
										ValueData[] vals = lastCn.getValue(extFieldName);
										if(vals != null && vals.length > 0) {
											note.putValue(field.getName(), vals);
										}
									}
								}
							}
						}
						
						break;
					default:
						// no action
					};
			}
		}
	}

}
