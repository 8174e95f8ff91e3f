/*
 * Checks a referral patient form DTO, with the checks chosen by the DTO's action value. For "SAVE"
 * a surname is required. A non-empty date-of-birth string is parsed with the DTO's shared date
 * format, written onto the patient, and rejected if its year is below 100, if ValidationUtils
 * refuses it, if it is after now, or if it is before 1753. An empty string clears the patient's
 * date of birth, so validation also copies the date onto the entity. For "SEARCH" only the NHS
 * number is required, and any other action passes with no errors.
 */
package com.ralvovio.referrals.validator;

import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.ValidationUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class NMDMPatientValidator implements Validator {

  private static final Logger log = LoggerFactory.getLogger(NMDMPatientValidator.class);

  /**
   * Uses exact class equality, so a subclass of ReferralsPatientDTO is not reported as supported.
   */
  public boolean supports(Class clazz) {
    return clazz.equals(com.ralvovio.referrals.dto.ReferralsPatientDTO.class);
  }

  public void validate(Object command, Errors errors) {
    log.debug("Entered validatePatientData.....");
    ReferralsPatientDTO referralsPatientDTO = (ReferralsPatientDTO) command;

    //If an update has been requested then perform validations.
    if("SAVE".equals(referralsPatientDTO.getActionRequired())) {

      Patient referralPatient = referralsPatientDTO.getReferralPatient();    	
      if (StringUtils.isEmpty(referralPatient.getSurname())) {

        // Every message is bound to the field path "errors" rather than to the property at fault,
        // so they are shown together.
        errors.rejectValue("errors", "errors.surname.required", "Patient Surname is required.");
      }

      if (StringUtils.isNotEmpty(referralsPatientDTO.getStrDateOfBirth())) {
        try {
          String dateOfBirth =  referralsPatientDTO.getStrDateOfBirth();
          // The parsed date is set on the patient before any range check, so a rejected date still
          // stays on the entity. On a parse failure the previous value is left in place.
          referralPatient.setDateOfBirth( ReferralsPatientDTO.sdf.parse(dateOfBirth));

          Calendar cal = Calendar.getInstance();
          cal.setTime(referralPatient.getDateOfBirth());

          //Reject years with fewer than three digits as a format error.
          if(cal.get(Calendar.YEAR) < 100) {
            errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
          }

          boolean isValidFormat = ValidationUtils.isValidDate(referralPatient.getDateOfBirth());
          if(!isValidFormat) {		  
            errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
          }
          else {
            // The future and 1753 checks run only when ValidationUtils accepts the date.
            Date today = new Date();
            if (referralPatient.getDateOfBirth().after(today)) {
              errors.rejectValue("errors", "errors.dateofbirth.range", "Date of Birth can not be greater than the current date.");
            }

            // The cutoff is 1 January 1753 at midnight in the default time zone.
            Calendar c = Calendar.getInstance();
            c.set(1753, Calendar.JANUARY, 1, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date year1753 = c.getTime();
            if (referralPatient.getDateOfBirth().before(year1753)) {
              errors.rejectValue("errors", "errors.dateofbirth.format", "Date of Birth can not have a date earlier than the year 1753, Format expected : dd/MM/yyyy.");
            }
          }//validation for date range
        }
        catch (ParseException e) {
          log.error("Bad DOB: " + referralsPatientDTO.getStrDateOfBirth(), e);
          errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
        }
        catch (Exception e) {
          // Any other exception from parsing or checking is logged and reported as the same format
          // error instead of reaching the caller.
          log.error("Bad DOB: " + referralsPatientDTO.getStrDateOfBirth(), e);
          errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
        } 
      }

      //Setting DOB to null if no date of birth was entered.    	
      if (StringUtils.isEmpty(referralsPatientDTO.getStrDateOfBirth()))
        referralPatient.setDateOfBirth(null);
    }
    else if("SEARCH".equals(referralsPatientDTO.getActionRequired())) {

      // For SEARCH only the NHS number is checked, and the date of birth is neither parsed nor
      // cleared.
      if (StringUtils.isEmpty(referralsPatientDTO.getReferralPatient().getNhsNumber()))
      {
        errors.rejectValue("errors", "errors.nhsnum.required", "NHS number is required.");
      }
    }

  }
}
