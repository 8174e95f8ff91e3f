/*
 * Turns a PatientSummaryView's forms list into one text line per field, walking forms, pages,
 * sections and fields in stored order; the forms map filled by runMeetingReport is not read, so
 * such views give an empty list.
 */
package com.ralvovio.emdt.reports;

import com.ralvovio.entities.autoforms.ValueData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Flattens a pre-existing PatientSummaryView into "label: values" lines
 *
 */
public class PatientSummaryViewFilter {

	private static final Logger log = LoggerFactory.getLogger(PatientSummaryViewFilter.class);

	PatientSummaryView psv;
	
	
	public PatientSummaryViewFilter(PatientSummaryView psv){
		this.psv = psv;
	}
	
	
	
	
	public List<String> getResults(){
		List<String> results = new ArrayList<String>();
		
		// Any exception ends the walk and is logged, and the lines gathered so far are returned.
		try {
			for (PatientSummaryFormView form : psv.getForms()){
				for (PatientSummaryPageView page : form.getPages()){
					for (PatientSummarySectionView section: page.getSections()){
						for (PatientSummaryFieldView field :section.getFields()){
							String label = field.getLabel();
								String values = "";
								// Non-null codes are joined with ', ' and null entries are
								// skipped; a null array prints (not entered).
								if (field.getValues() != null){
									for (ValueData s : field.getValues()) {
										if(s != null){
											if (values.length() > 0){
												values += ", ";
											}
											values += s.getCode();
										}
									}
								}
								else values = "(not entered)";
								results.add(label + ":      " + values);
						}
					}
				}
			}
		}
		catch (Exception e){
			log.warn("Patient summary walk ended early; results are incomplete", e);
		}
		
		return results;
	}
	
	
	
	
}
