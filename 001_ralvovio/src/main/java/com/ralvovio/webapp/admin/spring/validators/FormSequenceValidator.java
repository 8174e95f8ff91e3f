/*
 * Checks a FormSequence's name, increment and format mask, and records each failure as a field
 * error on the given Errors instead of throwing.
 */
package com.ralvovio.webapp.admin.spring.validators;

import com.ralvovio.entities.FormSequence;
import com.ralvovio.util.StringUtils;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class FormSequenceValidator implements Validator {

	
	public boolean supports(Class clazz) {
		return clazz.equals(FormSequence.class);
	}

	
	@Override
	public void validate(Object obj, Errors errors) {
		
		
		// The cast assumes supports() was checked first; any other object type throws
		// ClassCastException here.
		FormSequence formSequence = (FormSequence) obj;
		String name = formSequence.getName();
		Integer increment = formSequence.getIncrement();
		String formatMask = formSequence.getFormatMask();


		if (StringUtils.isEmpty(name)) 
		{
			errors.rejectValue("name", "Please specify a name for the form sequence.");
		}

		// An increment of 0 passes; only a missing or negative value is rejected.
		if (increment == null || increment.intValue() < 0)
		{
			errors.rejectValue("increment", "Please specify a valid increment.");
		}

		// the format mask may only contain '0' and '#'
		if (formatMask != null && StringUtils.isNotEmpty(formatMask))
		{
			char[] chArray = formatMask.toCharArray();
			for(char ch : chArray)
			{
				// The reject runs once per bad character, so a mask such as "A0B" adds two
				// formatMask errors.
				if(ch != '0' && ch != '#')
				{
					errors.rejectValue("formatMask", "Please specify a valid formatMask.");
				}
			}
			
		}
		
	}

}
