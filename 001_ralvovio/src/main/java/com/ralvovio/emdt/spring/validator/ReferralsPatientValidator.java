/*
 * Validates a referral patient DTO according to its action, and fills the patient's dates as a
 * side effect. SAVE requires a surname, a hospital number and a clinician. It parses the optional
 * date-of-birth and date-of-death strings with the DTO's shared formatter into the patient. Each
 * date is then checked for year, validity, future dates and the 1753 cutoff. Empty date strings
 * clear the stored dates. SEARCH requires only an NHS number, and any other action is not checked.
 */
package com.ralvovio.emdt.spring.validator;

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
public class ReferralsPatientValidator implements Validator {
    private static final Logger log = LoggerFactory.getLogger (ReferralsPatientValidator.class) ;

    public boolean supports(Class clazz) {
        return clazz.equals(ReferralsPatientDTO.class) ;
    }

    public void validate(Object command, Errors errors) {

        log.debug("Entered validatePatientData.....");

        ReferralsPatientDTO referralsPatientDTO = (ReferralsPatientDTO)command ;

        // The action match is case-sensitive; any other value, including null, produces no errors.
        if ("SAVE".equals(referralsPatientDTO.getActionRequired())) {

            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, so this is 1 January 1753 at midnight.
            c.set(1753, Calendar.JANUARY, 1, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date year1753 = c.getTime();

            Patient referralPatient = referralsPatientDTO.getReferralPatient();

            String selectedClinician = referralsPatientDTO.getSelectedClinician();

            if (com.ralvovio.util.StringUtils.isEmpty(referralPatient.getSurname())) {
                errors.rejectValue("errors", "errors.surname.required", "Patient Surname is required.");
            }

            if (com.ralvovio.util.StringUtils.isEmpty(referralPatient.getHospitalNumber())) {
                errors.rejectValue("errors", "errors.hospnum.required", "Hospital number is required.");
            }

            if (StringUtils.isEmpty(selectedClinician)) {
                // The error code equals the message text, so the same text serves as code and as
                // default message.
                errors.rejectValue("errors", "Please choose a clinician.", "Please choose a clinician.");
            }

            if (com.ralvovio.util.StringUtils.isNotEmpty(referralsPatientDTO.getStrDateOfBirth())) {
                try {
                    String dateOfBirth = referralsPatientDTO.getStrDateOfBirth();
                    // The parsed date stays on the patient even if a later check rejects it.
                    referralPatient.setDateOfBirth(ReferralsPatientDTO.sdf.parse(dateOfBirth));

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(referralPatient.getDateOfBirth());

                    // Years 0–99 are rejected, but the checks below still run. Year 85 would
                    // therefore also fail the 1753 cutoff and may add several errors for one
                    // input.
                    if (cal.get(Calendar.YEAR) < 100) {
                        errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
                    }

                    boolean isValidFormat = ValidationUtils.isValidDate(referralPatient.getDateOfBirth());

                    if (!isValidFormat) {

                        errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
                    }
                    else {
                        Date today = new Date();
 
                        // Compared with the current moment, so a birth date later today counts as
                        // in the future.
                        if (referralPatient.getDateOfBirth().after(today))
                            errors.rejectValue("errors", "errors.dateofbirth.range", "Date of Birth can not be greater than the current date.");

                        if (referralPatient.getDateOfBirth().before(year1753))
                            errors.rejectValue("errors", "errors.dateofbirth.format", "Date of Birth can not have a date earlier than the year 1753, Format expected : dd/MM/yyyy.");
                    }
                } catch (ParseException e) {
                    log.error("Bad DOB: " + referralsPatientDTO.getStrDateOfBirth(), e);
                    errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");

                } catch (Exception e) {
                    log.error("Bad DOB: " + referralsPatientDTO.getStrDateOfBirth(), e);
                    errors.rejectValue("errors", "errors.dateofbirth.format", "Please ensure Date of Birth is in dd/MM/yyyy format.");
                }
            }

            // An empty string clears any date of birth already on the patient instead of keeping
            // it.
            if (com.ralvovio.util.StringUtils.isEmpty(referralsPatientDTO.getStrDateOfBirth())) {
                referralPatient.setDateOfBirth(null);
            }

            // Mirrors the date-of-birth checks, using the date-of-death message codes.
            if (com.ralvovio.util.StringUtils.isNotEmpty(referralsPatientDTO.getStrDateOfDeath())) {
                try {
                    String dateOfDeath = referralsPatientDTO.getStrDateOfDeath();
                    referralPatient.setDateOfDeath(ReferralsPatientDTO.sdf.parse(dateOfDeath));

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(referralPatient.getDateOfDeath());

                    if (cal.get(Calendar.YEAR) < 100) {
                        errors.rejectValue("errors", "errors.dateofdeath.format", "Please ensure Date of Death is in dd/MM/yyyy format.");
                    }

                    boolean isValidFormat = ValidationUtils.isValidDate(referralPatient.getDateOfDeath());

                    if (!isValidFormat) {
                        errors.rejectValue("errors", "errors.dateofdeath.format", "Please ensure Date of Death is in dd/MM/yyyy format.");
                    }
                    else {

                        Date today = new Date();

                        if (referralPatient.getDateOfDeath().after(today))
                            errors.rejectValue("errors", "errors.dateofdeath.range", "Date of Death can not be greater than the current date.");

                        if (referralPatient.getDateOfDeath().before(year1753))
                            errors.rejectValue("errors", "errors.dateofdeath.format", "Date of Death can not have a date earlier than the year 1753, Format expected : dd/MM/yyyy.");
                    }
                } catch (ParseException e)
                {
                    log.error("Bad DOD: " + referralsPatientDTO.getStrDateOfDeath(), e);
                    errors.rejectValue("errors", "errors.dateofdeath.format", "Please ensure Date of Death is in dd/MM/yyyy format.");

                } catch (Exception e)
                {
                    log.error("Bad DOD: " + referralsPatientDTO.getStrDateOfDeath(), e);
                    errors.rejectValue("errors", "errors.dateofdeath.format", "Please ensure Date of Death is in dd/MM/yyyy format.");
                }
            }

            // An empty date-of-death string likewise clears the stored date.
            if (com.ralvovio.util.StringUtils.isEmpty(referralsPatientDTO.getStrDateOfDeath())) {
                referralPatient.setDateOfDeath(null);
            }
        }
        else if ("SEARCH".equals(referralsPatientDTO.getActionRequired())) {
            // A search needs only the NHS number; no other patient fields are checked here.
            if (com.ralvovio.util.StringUtils.isEmpty(referralsPatientDTO.getReferralPatient().getNhsNumber())) {
                errors.rejectValue("errors", "errors.nhsnum.required", "NHS number is required.");
            }
        }
    }
}
