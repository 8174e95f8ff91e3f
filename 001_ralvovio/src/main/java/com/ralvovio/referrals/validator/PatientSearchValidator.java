/*
 * Validates the patient search form. An empty date of birth passes; otherwise it must be exactly
 * ten characters and must parse, and the parsed Date is stored back on the DTO through
 * setValidatedDate.
 */
package com.ralvovio.referrals.validator;

import com.ralvovio.referrals.dto.PatientSearchDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class PatientSearchValidator implements Validator
{
	public static final SimpleDateFormat cal = new SimpleDateFormat("dd/MM/yyyy");	
	
	@Override
	public boolean supports(Class clazz)
	{
		return clazz.equals(PatientSearchDTO.class);
	}

	@Override
	public void validate(Object command, Errors errors)
	{
		PatientSearchDTO dto = (PatientSearchDTO) command;
		String dob = dto.getDob();
		if (StringUtils.isNotEmpty(dob))
		{
			// The length check catches unpadded input before parsing: "1/2/2020" is eight
			// characters and rejected, while "01/02/2020" is ten.
			if (dob.length() != 10)
			{
				errors.rejectValue("errors", "errors.patientSearch.badDate", "Could not validate the date of birth. Please ensure it is in dd/MM/yyyy format.");
			}
			else
			{
				try
				{
					// The date is parsed with the DTO's own format, and validatedDate is set only
					// when parsing succeeds.
					dto.setValidatedDate(((SimpleDateFormat) PatientSearchDTO.cal.clone()).parse(dob));
				}
				catch (ParseException e)
				{
					errors.rejectValue("errors", "errors.patientSearch.badDate", "Could not validate the date of birth. Please ensure it is in dd/MM/yyyy format.");
				}
			}
		}	
	}
	

}
