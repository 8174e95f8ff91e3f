/*
 * Builds a nested patient summary view (form, page, section, field) from a saved summary
 * definition, the autoform definitions in a FormDomain and the patient's consultation notes. Both
 * entry points fetch notes through the shared consultation note service and match them to each
 * summary form by form name. They then walk the form definition's pages and sections, keeping only
 * those for which the summary form reports a selected field with a value. Matched field values are
 * rewritten for display: codes become named-list labels, file lists become file names, and in
 * runReport audit fields take the note's creator, modifier or dates. runReport fills one form list
 * with a single note per form, while runMeetingReport fills a map of per-form lists holding every
 * matching note.
 */
package com.ralvovio.emdt.reports;

import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientSummaryReport {

	private static final Logger log = LoggerFactory.getLogger(PatientSummaryReport.class);
	/**
	 * Looked up once, when the class is first initialized, so the consultationNoteService bean has
	 * to be obtainable from the application context before either report method is first called.
	 */
	private static ConsultationNoteService consultationNoteService = 		 (ConsultationNoteService) 					SpringApplicationContext.getBean("consultationNoteService");

	/**
	 * Pattern passed to CalendarUtils.formatDate for the creation and modified date audit fields.
	 */
	private static String dateFormat = "dd MMM yyyy HH:mm:ss";
	
	/**
	 * Returns a view with at most one form view per summary form that has a form name; summary and
	 * its creator must be non-null because their getters are called without checks.
	 */
	public static PatientSummaryView runReport(Patient patient, PatientSummary summary, FormDomain domain)
	{
		PatientSummaryView view = new PatientSummaryView();
		List<consultationNoteDto> notes = consultationNoteService.list(summary, patient);
		
		view.setLabel(summary.getTitle());
		view.setCreatedBy(summary.getCreatedBy().getUsername());
		
		//loop through summary fields and group into logical sections
		for (SummaryForm summaryForm : summary.getSummaryForms())
		{
			if (summaryForm.getFormName() != null)
			{
				// The loop does not stop at the first match, so when several notes share the form
				// name the last one in the service's list order is used.
				consultationNoteDto note = null; 
				//find the consultation note that corresponds to the given summary form - we will deal with at most one 'later' note.
				for(int i=0;i < notes.size();i++) {
					if(notes!= null && notes.get(i) !=null && notes.get(i).getFormName()!= null)
					{
						
						if (notes.get(i).getFormName().equals(summaryForm.getFormName())) {
							note = 	notes.get(i);
						}
					}
				}	
				
				// The form view is added before it is filled and even when no definition or note
				// is found, so such summary forms still show up as an empty entry, without a label
				// when the definition is missing.
				PatientSummaryFormView formView = new PatientSummaryFormView();
				view.getForms().add(formView);
				
				
				
				FormDefinition formDef = (FormDefinition)domain.find(summaryForm.getFormName());
				if (formView != null && formDef != null){
				formView.setLabel(formDef.getLabel());
				formView.setFormId(formDef.getId());
				}
				
				// Pages, sections and fields are only built when both a matching note and a
				// definition exist.
				if (note != null && formDef != null)
				{
					formView.setConsultationNoteId(note.getId());
					formView.setConsultationNoteGuid(note.getGuid());
					//now, loop through the pages...
					for (AFObject formPage : formDef.getChildren())
					{
						
						// A page is kept only when hasFieldAndValue accepts the FormField objects
						// found under it against the note's values; sections are filtered the same
						// way below.
						if (summaryForm.hasFieldAndValue(formPage.find(FormField.class), note.getValues()))
						{
							PatientSummaryPageView pageView = new PatientSummaryPageView();
							pageView.setLabel(formPage.getLabel());
							formView.getPages().add(pageView);
							
							//the page contains a selected field, so process the sections as well...
							for (AFObject formSection : formPage.getChildren())
							{
								if (summaryForm.hasFieldAndValue(formSection.find(FormField.class), note.getValues()))
								{
									PatientSummarySectionView sectionView = new PatientSummarySectionView();
									sectionView.setLabel(formSection.getLabel());
									pageView.getSections().add(sectionView);								
									
									//Add the field view for each form field - use loops to match field name to definition
									for (SummaryField field : summaryForm.getFormFields())
									{
										for (AFObject formField : formSection.getChildren())
										{
											if (field.getFieldName().equals(formField.getName()))
											{
												PatientSummaryFieldView fieldView = new PatientSummaryFieldView();
												fieldView.setLabel(formField.getLabel());
												String nlDomain = ((FormField)formField).getOptionsMapDomain();
												String nlName = ((FormField)formField).getOptionsMapName();
												

												ValueData[] finalValue = null;
												

												ValueData[] values = note.getValues(formField.getName());
												// When the field has an options map, each stored
												// code is looked up in the named list and replaced
												// by a new ValueData holding the label; for example,
												// a code mapped to the label Yes becomes a value
												// whose code is Yes. Codes without a label keep
												// their original value, and null entries stay null.
												if (nlName != null && values!= null && values.length > 0) {
													//get copy from list manager
													ListSession.getListManager();
												    NamedList nl = ListManager.getList(nlDomain, nlName);

												
													//Replace all values with new
													ValueData[] newVals = new ValueData[values.length];
													
													for (int i=0; i < values.length; i++) {
														if (values[i] != null){
														String label = nl.getValue(values[i].getCode());
														newVals[i] = label!=null ? ValueData.getValueData(label, null): values[i];
														}
													}
													
													
													finalValue = newVals;

												}
												else
													finalValue = values;
												
												
												   FormField formFld = (FormField)formField;
												   
												     fieldView.setType(formFld.getInputType());
												     fieldView.setName(formFld.getName());
												   
												
												   // For input type 9 the codes are '|'-separated
												   // paths; each path's second '/'-separated segment is
												   // split at its last dot, the base name loses its
												   // last 21 characters when it has at least 21, and
												   // the names are joined with ', '. For example,
												   // dir/a.pdf|dir/b.txt becomes a.pdf, b.txt. Only the
												   // first slot of the result array is filled; the rest
												   // stay null.
												   if(values!=null && values.length !=0 && formFld.getInputType()==FormField.FILE ){
													   ValueData[] fileArr = new ValueData[values.length];
													   
													   if(finalValue!=null)
													   {
														   
														   String files = "";
													   
														   for(ValueData fileValue : finalValue)
														   {
															   
															   String[] individualFiles = fileValue.getCode().split("\\|");
															   if(individualFiles.length > 0)
															   {
																   int count = 1;
																   for(String filePath : individualFiles)
																   {
																	   
																	   String[] fileName = filePath.split("/");
																	   if(fileName.length >1)
																	   {
																		   int dot = fileName[1].lastIndexOf(".");
																		   String nameOfFile = dot >= 0 ? fileName[1].substring(0,dot) : fileName[1];
																		   if(nameOfFile.length() >= 21)
																			   nameOfFile = nameOfFile.substring(0,nameOfFile.length() - 21);
																		   String fileExtension = dot >= 0 ? fileName[1].substring(dot) : "";
																		   files += nameOfFile;
																		   files += fileExtension;
																		   if(count != individualFiles.length)
																			   files +=", ";
																	   }
																	   count++;
																   }
																   fileArr[0] = ValueData.getValueData(files, null);
															   }
														   }
														   
														   
														   
													   }
														log.debug("finalValue is : "+ finalValue);
														finalValue=fileArr;
												   } else if (formFld.getInputType()==FormField.METADATA){
													   
													   ValueData[] auditArray = new ValueData[1];
													   
													   
													   if(formFld.getFieldType()==FormField.Audit_Created_By){
														    auditArray[0] = ValueData.getValueData(note.getCreatedByUser().getName().toString(), null);
													   } else if(formFld.getFieldType()==FormField.Audit_Modified_By){
														   
														   auditArray[0] = ValueData.getValueData(note.getModifiedByUser().getName().toString(), null);
											
														   
													   }else if(formFld.getFieldType()==FormField.Audit_Created_On){
														    auditArray[0] = ValueData.getValueData(CalendarUtils.formatDate(note.getCreationDate(), dateFormat), null);
													   }else if(formFld.getFieldType()==FormField.Audit_Modified_On){
														   auditArray[0] = ValueData.getValueData(CalendarUtils.formatDate(note.getModifiedDate(), dateFormat), null);
													   }
																													   
													   finalValue = auditArray;
												   }
												
												// finalValue is null when the note holds no values
												// for the field and no branch above replaced it.
												fieldView.setValues(finalValue);
												sectionView.getFields().add(fieldView);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Unlike runReport, fills the view's forms map rather than its forms list, keyed by each
	 * definition's label; each entry holds a header form view with only label and id, followed by
	 * one fully built form view per matching note.
	 */
	public static PatientSummaryView runMeetingReport(Integer patientId, PatientSummary summary, FormDomain domain)
	{
		PatientSummaryView view = new PatientSummaryView();
		long startTime = System.currentTimeMillis();
		List<consultationNoteDto> notes = consultationNoteService.listNoteForMeeting(summary, patientId);
		log.debug("Notes found: " + notes.size());
		
		view.setLabel(summary.getTitle());
		view.setCreatedBy(summary.getCreatedBy().getUsername());
		
		//loop through summary fields and group into logical sections
		for (SummaryForm summaryForm : summary.getSummaryForms())
		{
			if (summaryForm.getFormName() != null)
			{
				consultationNoteDto cnNote = null; 
				// Every matching note is kept in service list order; cnNote only ever holds the
				// latest match.
				List<consultationNoteDto> noteList = new ArrayList<consultationNoteDto>();
				
				//collect all consultation notes that correspond to the given summary form
				for(int i=0; i < notes.size(); i++) {
					if(notes!= null && notes.get(i) !=null && notes.get(i).getFormName()!= null){
						if (notes.get(i).getFormName().equals(summaryForm.getFormName())) {
							cnNote = notes.get(i);
							noteList.add(cnNote);
						}
					}
				}
				log.debug("Notes matching summary form "+ summaryForm.getFormName() + ": " + noteList.size());
				
				List<PatientSummaryFormView> patientSummaryFormViewList = new ArrayList<PatientSummaryFormView>();
				FormDefinition formDef = (FormDefinition)domain.find(summaryForm.getFormName());
				
				//Skip summary forms whose definition can't be found
				if (formDef == null) {
					log.warn("Skipping missing form definition for name " + summaryForm.getFormName());
					continue;
				}
				
				
				
				
				// Header entry: it carries the definition's label and id but no note id, guid or
				// pages, and always sits first in the list, even when no note matches.
				PatientSummaryFormView formView = new PatientSummaryFormView();
				formView.setLabel(formDef.getLabel());
				formView.setFormId(formDef.getId());
				patientSummaryFormViewList.add(formView);
				
				// Null notes are skipped; a fresh form view is made per note and reassigned to
				// formView, so each note's pages go into its own view.
				for (consultationNoteDto note : noteList) {
					if(note !=null){
					formView = new PatientSummaryFormView();
					formView.setLabel(formDef.getLabel());
					formView.setFormId(formDef.getId());
					
					formView.setConsultationNoteId(note.getId());
					formView.setConsultationNoteGuid(note.getGuid());
											
					//Now, loop through the pages...
					for (AFObject formPage : formDef.getChildren())
					{
						if (summaryForm.hasFieldAndValue(formPage.find(FormField.class), note.getValues()))
						{
							PatientSummaryPageView pageView = new PatientSummaryPageView();
							pageView.setLabel(formPage.getLabel());
							formView.getPages().add(pageView);
							
							//the page contains a selected field, so process the sections as well...
							for (AFObject formSection : formPage.getChildren())
							{
								if (summaryForm.hasFieldAndValue(formSection.find(FormField.class), note.getValues()))
								{
									PatientSummarySectionView sectionView = new PatientSummarySectionView();
									sectionView.setLabel(formSection.getLabel());
									pageView.getSections().add(sectionView);								
									
									//Add the field view for each form field - use loops to match field name to definition
									for (SummaryField field : summaryForm.getFormFields())
									{
										for (AFObject formField : formSection.getChildren())
										{
											if (field.getFieldName().equals(formField.getName()))
											{
												PatientSummaryFieldView fieldView = new PatientSummaryFieldView();
												fieldView.setLabel(formField.getLabel());
												String nlDomain = ((FormField)formField).getOptionsMapDomain();
												String nlName = ((FormField)formField).getOptionsMapName();
												

												ValueData[] finalValue = null;
												

												ValueData[] values = note.getValues(formField.getName());
												if (nlName != null && values!= null && values.length > 0) {
													//get copy from list manager
													ListSession.getListManager();
												    NamedList nl = ListManager.getList(nlDomain, nlName);

												
													//Replace all values with new
													ValueData[] newVals = new ValueData[values.length];
													
													for (int i=0; i < values.length; i++) {
														if (values[i] != null){
														String label = nl.getValue(values[i].getCode());
														newVals[i] = label!=null ? ValueData.getValueData(label, null): values[i];
														}
													}
													
													
													finalValue = newVals;

												}
												else
													finalValue = values;
												
												
												   FormField formFld = (FormField)formField;
												   
												     fieldView.setType(formFld.getInputType());
												     fieldView.setName(formFld.getName());
												   
												
												   // This if has the type check below as its body, so
												   // only input type 9 fields with stored values are
												   // post-processed; there is no input type 10 audit
												   // branch here, so such fields show their stored
												   // values or named-list labels like any other field.
												   if(values!=null && values.length !=0 )
												   if( formFld.getInputType() == FormField.FILE ){
													   ValueData[] fileArr = new ValueData[values.length];
													   
													   if(finalValue!=null)
													   {
														   
														   String files = "";
													   
														   for(ValueData fileValue : finalValue)
														   {
															   
															   String[] individualFiles = fileValue.getCode().split("\\|");
															   if(individualFiles.length > 0)
															   {
																   int count = 1;
																   for(String filePath : individualFiles)
																   {
																	   
																	   String[] fileName = filePath.split("/");
																	   if(fileName.length >1)
																	   {
																		   int dot = fileName[1].lastIndexOf(".");
																		   String nameOfFile = dot >= 0 ? fileName[1].substring(0,dot) : fileName[1];
																		   if(nameOfFile.length() >= 21)
																			   nameOfFile = nameOfFile.substring(0,nameOfFile.length() - 21);
																		   String fileExtension = dot >= 0 ? fileName[1].substring(dot) : "";
																		   files += nameOfFile;
																		   files += fileExtension;
																		   if(count != individualFiles.length)
																			   files +=", ";
																	   }
																	   count++;
																   }
																   fileArr[0] = ValueData.getValueData(files, null);
															   }
														   }
													   }
														log.debug("finalValue is : "+ finalValue);
														finalValue=fileArr;
												  }
												fieldView.setValues(finalValue);
												sectionView.getFields().add(fieldView);
											}
										}
									}
								}
							}
						}
					}
				
					patientSummaryFormViewList.add(formView);
					}
					
				}
				
				// Summary forms whose definitions share a label write to the same key.
				view.getFormsMap().put(formDef.getLabel(), patientSummaryFormViewList);
			}
		}
		
		// Elapsed time covers the note query and all view building.
		log.info("Summary created in " + (System.currentTimeMillis() - startTime) + "ms. ");
		
		return view;
	}
	
}
