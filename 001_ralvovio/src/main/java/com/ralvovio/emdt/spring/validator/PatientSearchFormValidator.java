/*
 * Checks the optional date of birth on a patient search. When present, it must be exactly 10
 * characters and parse with the shared dd/MM/yyyy format. The parsed date is stored back on the
 * form for the search to use.
 */
package com.ralvovio.emdt.spring.validator;

import com.ralvovio.emdt.struts.forms.PatientSearchForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class PatientSearchFormValidator implements Validator {

    public static final SimpleDateFormat cal = new SimpleDateFormat("dd/MM/yyyy");

    public boolean supports(Class clazz) {
        return clazz.equals(PatientSearchForm.class) ;
    }

    public void validate(Object command, Errors errors) {

        PatientSearchForm dto = (PatientSearchForm)command ;

        String dob = dto.getDob() ;

        if (StringUtils.isNotEmpty(dob))
        {
            // The parser accepts fewer digits, so "1/2/2001" (8 characters) would parse; the
            // length check rejects it first.
            if (dob.length() != 10)
            {
                errors.rejectValue("errors", "errors.patientSearch.badDate","Could not validate the date of birth. Please ensure it is in dd/MM/yyyy format.");
            }
            else
            {
                try {
                    // The validated date is set only when parsing succeeds.
                    SimpleDateFormat parser = (SimpleDateFormat) cal.clone();
                    parser.setLenient(false);
                    dto.setValidatedDate(parser.parse(dob)) ;
                } catch (ParseException e) {
                    errors.rejectValue("errors", "errors.patientSearch.badDate","Could not validate the date of birth. Please ensure it is in dd/MM/yyyy format.");
                }
            }
        }
    }

}
