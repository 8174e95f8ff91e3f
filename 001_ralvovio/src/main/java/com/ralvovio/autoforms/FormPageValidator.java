/*
 * Checks the values a FormInstance holds for each FormField of a FormPage and collects a
 * ValidationError for every broken rule. isValid drives the run: for each field it first applies
 * validateRequired, and only if that passes it picks one type check by input type code. Each type
 * check reads only the first value and treats a missing or blank code as valid. Failures go
 * through addError into the shared errors list, and isValid's result is just whether that list is
 * still empty.
 */
package com.ralvovio.autoforms;

import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormInstance;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.GenericValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator class for a FormPage. Builds a list of ValidationError objects.
 */
public class FormPageValidator {

	private static final Logger log = LoggerFactory.getLogger(FormPageValidator.class);
	
	private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
	private static final String DEFAULT_TIME_FORMAT = "HH:mm";
		
	protected FormPage page;
	/**
	 * Filled only by addError and never cleared, so reusing one validator for a second isValid
	 * call still reports the first call's errors; 50 is only the starting capacity.
	 */
	protected List<ValidationError> errors = new ArrayList<ValidationError>(50);
	/**
	 * Shared by validateDate and validateTime, which re-apply their pattern on each call; the
	 * constructor makes it strict, so invalid dates such as 29/02/2015 and times such as 25:70 fail
	 * to parse instead of rolling over.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
	
	public FormPageValidator(FormPage page){
		this.page = page;
		sdf.setLenient(false);
	}

	
	public boolean isValid(FormInstance instance) {
		
		log.debug("Validating FormPage");
		//validate each field
		List fields = page.find(FormField.class);
		Iterator itr = fields.iterator();
		while(itr.hasNext()){
			
			FormField field = (FormField) itr.next();
					
			// The checks below treat a null or empty array as no input.
			ValueData[] values = instance.getValues(field.getName());
			boolean valid = validateRequired(field,values);
			// A required field with no value already has its error, so the type check is skipped
			// to avoid a second message for it.
			if(!valid) continue;
			// Any code other than 1, 2, 3, 4, 6 and 7 gets only the required check.
			switch(field.getInputType()){
				case FormField.TEXT: // text
					valid = validateTextPattern(field, values);
					break;
				case FormField.URL: // url
					valid = validateUrl(field, values);
					break;
				case FormField.DOUBLE: // double
					valid = validateDouble(field, values);
					break;
				case FormField.LONG: // long
					valid = validateLong(field, values);
					break;
				case FormField.DATE: // date
					valid = validateDate(field, values);
					break;
				case FormField.TIME: // time
					valid = validateTime(field, values); 
					break;
			
					//no validation for the other input types
			}
		}
		
		log.debug("Is valid? "+(errors.size()==0));
		return errors.size()==0;
	}
	
	/**
	 * Parses the first value with the field's pattern, or HH:mm when none is set. Parsing is
	 * strict, so 25:70 fails instead of rolling over. parse(String) reads from the start, so
	 * "10:30pm" passes under HH:mm.
	 */
	public boolean validateTime(FormField field, ValueData[] values) {
		
		log.debug("validating against pattern");
		String pattern = field.getPattern();
		log.debug("pattern = "+pattern);
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		
		log.debug("value = "+value);
		
		//check for blank. If blank but required, handled by validateRequired()
		if (StringUtils.isEmpty(value)){  
			return true;
		}
		
		boolean valid =false;
		
		if (StringUtils.isEmpty(pattern)) {
			pattern = DEFAULT_TIME_FORMAT;
		}
		sdf.applyPattern(pattern);
		
		try {
			sdf.parse(value);
			valid = true;
		} catch (ParseException e) {
			valid = false;
			addError(field, values, field.getLabel()+" does not seem to be a time in the format "+pattern);
		}
		
		return valid;
	}


	/**
	 * Parses strictly with the field's pattern or dd/MM/yyyy, then rejects dates before 1753 and
	 * dates ValidationUtils.isValidDate refuses, each with its own message; for example 31/12/1752
	 * parses but fails the 1753 check.
	 */
	public boolean validateDate(FormField field, ValueData[] values) {
		
		log.debug("validating against pattern");
		String pattern = field.getPattern();
		log.debug("pattern = "+pattern);
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		
		if (StringUtils.isEmpty(value)){
			return true;
		}
		
		boolean valid =false;
		
		if (StringUtils.isEmpty(pattern)) {
			pattern = DEFAULT_DATE_FORMAT;
		}
		sdf.applyPattern(pattern);
		
		try {
			
			Date parsedDate = sdf.parse(value);
			valid = true;
			
			//date must not be before 01/01/1753
			Date dateCompareTo = new Date("01/01/1753");
			if (parsedDate.before(dateCompareTo)) {
				
				addError(field, values, field.getLabel()+" can not have a date earlier than the year 1753." 
										+ ": Format expected : " + pattern);
				// valid is already true after the parse, so returning here is what makes the
				// result false.
				return false;
			}
			
			// Also check the date is valid.
			boolean isValidDate = ValidationUtils.isValidDate(parsedDate);			
			if (!isValidDate) {
				
				addError(field, values, "Invalid Date."  + ": Format expected : " + pattern);
				return false;
			}
			
		} catch (ParseException e) {
			log.error(e.getMessage(), e);			
			valid = false;
		} 		
		
		// Only a ParseException leaves valid false at this point.
		if(!valid) {
			
			addError(field, values, field.getLabel()+" does not seem to be a date in the format "+pattern);
		}
		
		return valid;
	}


	/**
	 * Both bounds are optional, inclusive and checked independently, so if min exceeds max one
	 * value can collect two errors. Example: min "0" and value "-1" give "must be greater than
	 * 0.0".
	 */
	public boolean validateDouble(FormField field, ValueData[] values) {
		log.debug("validating against url");
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		log.debug("value = "+value);
		
		//check for blank. If blank but required, handled by validateRequired()
		if(StringUtils.isEmpty(value)){
			return true;
		}
		
		boolean valid = false;
		try{
			double num = Double.parseDouble(value);
			valid = true;
			if(StringUtils.isNotEmpty(field.getMin())){
				double min = Double.parseDouble(field.getMin());
				if(num<min) {
					valid = false;
					addError(field, values, field.getLabel()+" must be greater than "+min);
				}
			}
			if(StringUtils.isNotEmpty(field.getMax())){
				double max = Double.parseDouble(field.getMax());
				if(num>max) {
					valid = false;
					addError(field, values, field.getLabel()+" must be less than "+max);
				}
			}
		}catch(NumberFormatException e){
			valid = false;
			addError(field, values, field.getLabel() +" doesn't seem to be a valid number.");
		}
		return valid;
	}


	/**
	 * "3.5" or a number beyond the long range throws and counts as not a number; max "10" accepts
	 * 10 and rejects 11.
	 */
	public boolean validateLong(FormField field, ValueData[] values) {
		log.debug("validating against url");
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		log.debug("value = "+value);
		
		//check for blank. If blank but required, handled by validateRequired()
		if(StringUtils.isEmpty(value)){
			return true;
		}
		
		boolean valid = false;
		try{
			long num = Long.parseLong(value);
			valid = true;
			if(StringUtils.isNotEmpty(field.getMin())){
				long min = Long.parseLong(field.getMin());
				if(num < min) {
					valid = false;
					addError(field, values, field.getLabel()+" must be "+min+" or greater.");
				}
			}
			if(StringUtils.isNotEmpty(field.getMax())){
				long max = Long.parseLong(field.getMax());
				if(num >max) {
					valid = false;
					addError(field, values, field.getLabel()+" must be "+max+" or less");
				}
			}
		}catch(NumberFormatException e){
			valid = false;
			addError(field, values, field.getLabel() +" doesn't seem to be a valid number.");
		}
		return valid;
	}

	public boolean validateTextPattern(FormField field, ValueData[] values) {
		
		log.debug("validating against pattern");
		String pattern = field.getPattern();
		log.debug("pattern = "+pattern);
		
		// With no pattern any text passes.
		if (StringUtils.isEmpty(pattern)) return true;
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		log.debug("value = "+value);
		
		//check for blank. If blank but required, handled by validateRequired()
		if(StringUtils.isEmpty(value)){
			return true;
		}
		
		boolean valid = GenericValidator.matchRegexp(value, pattern);
		if(!valid) addError(field, values, field.getLabel()+" does not match the pattern "+field.getPattern());
		return valid;
	}


	public boolean validateUrl(FormField field, ValueData[] values) {
		log.debug("validating against url");
		
		if (values == null || values.length==0) return true;
		String value = ValueData.getCode(values[0]);
		log.debug("value = "+value);
		
		//check for blank. If blank but required, handled by validateRequired()
		if(StringUtils.isEmpty(value)){
			return true;
		}
		
		boolean valid = GenericValidator.isUrl(value);
		if(!valid) addError(field, values, field.getLabel()+" is not a valid url.");
		return valid;
	}


	/**
	 * Counts a value as missing only when the array is null or empty; an array holding a blank
	 * code passes here, and the type checks then accept the blank too.
	 */
	public boolean validateRequired(FormField field, ValueData[] values) {
		
		if(field.isRequired()){
			log.debug("field "+field.getName()+" is required");
			
			//if there is no value, or an empty array, add an error
			if(values==null || values.length == 0) {
				addError(field, values, field.getLabel()+" is required.");
				return false;
			} 
		}
		return true;
	}

	/**
	 * The message is stored as the final text. The recorded value joins all codes with no
	 * separator, so "12" and "ab" give "12ab", and null values give an empty string.
	 */
	private void addError(FormField field, ValueData[] values,
			String messageKey) {
		log.debug("field is not valid. Adding error");
		
		StringBuilder text = new StringBuilder();
		if(values!=null){
			for(ValueData s : values){
				text.append(s.getCode());
			}
		}
		errors.add(new ValidationError(field, text.toString(), messageKey));
	}


	/**
	 * Returns the live list, so a caller's changes carry into later isValid results.
	 */
	public List<ValidationError> getErrors() {
		return this.errors;
	}
}
