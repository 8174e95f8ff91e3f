/*
 * Checks a submitted QueryBuilder before the controller acts on it, recording problems in Spring's
 * Errors under field paths that match the form bindings. validate checks the description and both
 * filters, then each match by index, and the pending new match only when the action is
 * "addNewMatch". When there is more than one grouping code and the records filter is not "recent",
 * every grouping code must be non-blank. In that case validateGroupingCodesInputTypes also looks
 * up each grouped field in the "EMDT" form domain and requires all of them to fall into the same
 * input-type group from getGroup.
 */
package com.ralvovio.emdt.spring.querybuilder;

import com.ralvovio.autoforms.FormManager;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.util.CalendarUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class QueryBuilderValidator implements Validator {

	/**
	 * Matches only the exact QueryBuilder class, not subclasses.
	 */
	public boolean supports(Class clazz) {
		return QueryBuilder.class.equals(clazz);
	}

	public void validate(Object target, Errors errors) {

		QueryBuilder qb = (QueryBuilder) target;

		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "description", "QueryBuilder.description.required", "Name is required");

		// Separate from the blank check, so a name longer than 255 characters gets only the length
		// error.
		if (qb.getDescription() != null && qb.getDescription().length() > 255) {
			errors.rejectValue("description",
					"QueryBuilder.description.invalidLength", 
					"Value must not exceed 255 chars");
		}

		//validate Patient filters
		if(qb.getPatients_Filter() == null || qb.getPatients_Filter().equalsIgnoreCase("")){
			// Runs only when the filter is null or empty, so the required error is added just for
			// a missing selection.
			ValidationUtils.rejectIfEmpty(errors, "patients_Filter", "QueryBuilder.patients_Filter.required", "Please make patient selection");
		}
		
		if(qb.getRecords_Filter() == null || qb.getRecords_Filter().equalsIgnoreCase("")){
			ValidationUtils.rejectIfEmpty(errors, "records_Filter", "QueryBuilder.records_Filter.required", "Please make record selection");
		}

		// The "matches[i]" prefix ties each error to the row it came from, e.g.
		// "matches[2].value".
		for (int i = 0; i < qb.getMatches().size(); i++) {
			QueryFieldMatch qfm = qb.getMatches().get(i);
			validateQueryFieldMatch(qfm, errors, "matches[" + i + "]", qb.getMatches());
		}
		
		if ("addNewMatch".equals(qb.getActionHint())) {
			validateQueryFieldMatch(qb.getNewMatch(), errors, "newMatch", qb.getMatches());
		} 
		
		// Each grouping code's error path uses its form-name key, e.g. "groupingCodes[formA]".
		if (qb.getGroupingCodes() != null && qb.getGroupingCodes().size() > 1 &&
				 !"recent".equals(qb.getRecords_Filter())) {
			for (Map.Entry<String, String> entry : qb.getGroupingCodes().entrySet()) {

				String qfmFormName = entry.getKey();

				ValidationUtils.rejectIfEmptyOrWhitespace(errors, "groupingCodes["+qfmFormName +"]", "groupingCodes["+qfmFormName +"]", "Grouping code can not be empty");
			}
			
			validateGroupingCodesInputTypes(qb, errors);
		}

	}

	
	
	/**
	 * Form and field names are always required. Value checks apply only to operations that take a
	 * value, and several rejections can pile up on one match, e.g. a blank date gets both the
	 * required error and the date-format error. Patient "id" must parse as an int. Patient birth
	 * and death dates, and the meeting date, must parse as dd/MM/yyyy, and a meeting startTime
	 * must parse with CalendarUtils.timeFormat.
	 */
	private void validateQueryFieldMatch(QueryFieldMatch qfm,Errors errors, String prefix, List<QueryFieldMatch> matches) {
		
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, prefix + ".fieldParentName", "QueryFieldMatch.fieldParentName", "Form name must be specified");
		
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, prefix + ".fieldName", "QueryFieldMatch.fieldName", "A field must be specified");
		
		
		// operations 8, 5 and 4 take no value
		if (qfm.getOp() != QueryFieldMatch.NO_CONDITION && qfm.getOp() != QueryFieldMatch.IS_NOT_EMPTY && qfm.getOp() != QueryFieldMatch.EMPTY) {
			ValidationUtils.rejectIfEmptyOrWhitespace(errors, prefix + ".value", "QueryFieldMatch.value.required", "A value must be specified");
		
			if (qfm.getValue() != null && qfm.getValue().length() > 255) {
				errors.rejectValue(prefix + ".value", 
						"QueryFieldMatch.value.invalidLength", 
						"Value must not exceed 255 chars");
			}
			
			
			if ("patient".equals(qfm.getFieldParentName())) {
				
				if ("id".equals(qfm.getFieldName()) 
						|| "dateOfBirth".equals(qfm.getFieldName()) 
						|| "dateOfDeath".equals(qfm.getFieldName())) {
					
					if (qfm.getOp() == QueryFieldMatch.CONTAINS || qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN)
						errors.rejectValue(prefix + ".op", "QeuryFieldMatch.op.invalid", "This operation is invalid for date and number fields");
						
					
					if ("id".equals(qfm.getFieldName())) {
						
						try {
							Integer.parseInt(qfm.getValue());
							
						} catch ( NumberFormatException e) {
							errors.rejectValue(prefix + ".value", "QeuryFieldMatch.value.invalid", "Value must be a number for this field");
						}
						
					} else {
						try {
							CalendarUtils.parseDate(qfm.getValue(), "dd/MM/yyyy");
						} catch (ParseException e) {
							errors.rejectValue(prefix + ".value", "QeuryFieldMatch.value.invalid", "Value must be a date for this field");
						}
					}
					
				}
			} else if ("meeting".equals(qfm.getFieldParentName())) {
				
				if ("date".equals(qfm.getFieldName()) 
						|| "startTime".equals(qfm.getFieldName()) 
						|| "discussed".equals(qfm.getFieldName())) {
					
					if (qfm.getOp() == QueryFieldMatch.CONTAINS || qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN)
						errors.rejectValue(prefix + ".op", "QeuryFieldMatch.op.invalid", "This operation is invalid for date and number and boolean fields");
						
					if ("discussed".equals(qfm.getFieldName())) {
						
						if (qfm.getOp() == QueryFieldMatch.LESS_THAN || qfm.getOp() == QueryFieldMatch.GREATER_THAN)
							errors.rejectValue(prefix + ".op", "QeuryFieldMatch.op.invalid", "This operation is invalid for boolean fields");
							
						// The check ignores case, so "Yes" or "FALSE" pass, but "y" is rejected.
						if (!qfm.getValue().equalsIgnoreCase("yes") && !qfm.getValue().equalsIgnoreCase("no") 
								&& !qfm.getValue().equalsIgnoreCase("true") && !qfm.getValue().equalsIgnoreCase("false")) {
							errors.rejectValue(prefix + ".value", "QeuryFieldMatch.value.invalid", "Value must be either yes or no");
						}
							
						
					} else {	
						
						if ("date".equals(qfm.getFieldName())) {
							try {
								CalendarUtils.parseDate(qfm.getValue(), "dd/MM/yyyy");
							} catch (ParseException e) {
								errors.rejectValue(prefix + ".value", "QeuryFieldMatch.value.invalid", "Value must be a date for this field");
							}
						}
						
						if ("startTime".equals(qfm.getFieldName())) {
							try {
								Date dt = CalendarUtils.timeFormat.parse(qfm.getValue());
								
								Calendar cal = Calendar.getInstance();
								cal.setTime(dt);
							} catch (ParseException e) {
								errors.rejectValue(prefix + ".value", "QeuryFieldMatch.value.invalid", "Value must be a time for this field");
								e.printStackTrace();
							}
						}
					}
				}
			}
			
		} else {
			// For operations without a value, whatever value was entered is blanked on the object
			// itself, and the controller later saves that object.
			qfm.setValue("");
		}
	}



	/**
	 * Each grouping entry maps a form path to a field name. The lookup walks form group, form
	 * definition, page, section and field, and records getGroup of the field whose path and name
	 * both match. It expects every child of a section to be a FormField. An entry with no matching
	 * field adds nothing to the map. If two recorded groups differ, one error is added and the
	 * comparison stops; for example, a DATE field (group 2) paired with a TEXT field (group 1) is
	 * rejected.
	 */
	public void validateGroupingCodesInputTypes(QueryBuilder qb, Errors errors) {

		Map<String, Integer> groupCodesMap = new HashMap<String, Integer>();

		for (Map.Entry<String, String> entry : qb.getGroupingCodes().entrySet()) {

			String qfmFormName = entry.getKey();
			String qfmFormField = entry.getValue();

			for (AFObject formGroup : getFormDomain().getChildren()) {

				for (AFObject formDef : formGroup.getChildren()) {

					@SuppressWarnings("static-access")
					String formName = formDef.getPath().toString();

					if(qfmFormName.equals(formName)){

						for (AFObject formPage : formDef.getChildren()) {
							for (AFObject formSection : formPage.getChildren()) {
								for (AFObject formFieldObject : formSection.getChildren()) {

									FormField formField = (FormField) formFieldObject;

									if(formField.getName().equals(qfmFormField)){
										groupCodesMap.put(qfmFormName, getGroup(formField.getInputType()));
									}

								}
							}
						}
					}
				}
			}
		}

		// -1 works as "nothing seen yet" because getGroup only returns 0 to 3.
		int grpCode = -1;

		for (Map.Entry<String, Integer> entry : groupCodesMap.entrySet()) {

			if(grpCode == -1){
				grpCode = entry.getValue();
				continue;
			}

			if(grpCode != entry.getValue()){

				errors.rejectValue("groupingCodes", "groupingCodes", "Grouping code does not have similar data type, hence canot be grouped");
				break;
			}

		}


	}

	// maps a field input type to the group of input types that can be grouped together
	private int getGroup(Integer inputType) {
		// Returns 1 for NONE, TEXT, LONG, DOUBLE and FILE, 2 for DATE, 3 for TIME, and 0 for any
		// other type. So a LONG field can be grouped with a TEXT field, but a DATE field cannot be
		// grouped with a TIME field.
		int[] grp1 = {FormField.NONE, FormField.TEXT, FormField.LONG, FormField.DOUBLE, FormField.FILE};

		int[] grp2 = {FormField.DATE};

		int[] grp3 = {FormField.TIME};

		for(int i: grp1){
			if(inputType == i){
				return 1;
			}
		}

		for(int i: grp2){
			if(inputType == i){
				return 2;
			}
		}

		for(int i: grp3){
			if(inputType == i){
				return 3; 
			}
		}
		return 0;

	}


	/**
	 * Each call builds a new FormManager and asks it for the "EMDT" domain, and the caller above
	 * calls this once per grouping entry.
	 */
	public FormDomain getFormDomain() {
		FormManager am = new FormManager();

		FormDomain domain = null;

		domain = am.getDomain("EMDT");
		return domain;
	}

}
