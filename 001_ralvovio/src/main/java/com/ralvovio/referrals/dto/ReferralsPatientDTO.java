/*
 * Holds the state of one referral patient form: the Patient and CareSpell it carries, the chosen
 * clinician and referring specialist, comments from the UI, and flags such as the PAS lookup
 * result and acknowledgement. Dates of birth and death travel as dd/MM/yyyy strings.
 * changeStrToDate copies the birth string into the patient, and the two date-to-string methods go
 * the other way. The string fields and the patient's Date therefore agree only after one of these
 * methods is called. getParamsNamesToReplace maps some field names to readable labels.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.util.SynchronizedDateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferralsPatientDTO implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after compatible edits; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5663187330856531767L;

	private static final Logger log = LoggerFactory.getLogger(ReferralsPatientDTO.class);

	private String actionRequired;		//action to take on the referral

	/**
	 * Starts as an empty Patient so changeStrToDate can set the date of birth without a null
	 * check; after setReferralPatient(null), that method throws NullPointerException when given a
	 * non-empty string.
	 */
	private Patient referralPatient = new Patient();

	private String selectedClinician;

	private List<User> allUsers;

	// format of the string dates of birth and death, shared by all requests, so its calls are
	// synchronized
	public static final SimpleDateFormat sdf = new SynchronizedDateFormat("dd/MM/yyyy");
	/**
	 * Setting this string does not touch the patient's Date; only changeStrToDate moves the value
	 * across.
	 */
	private String strDateOfBirth;
	private String strDateOfDeath;	// date of death, if it exists
	private String errors;

	private boolean overseasOrPrivate; // true if the referral was made via overseas or privately

	private String selectedReferringSpJobTitle;
	private String selectedReferringSpName;

	private Integer latestCareSpellId;
	/**
	 * Starts as an empty CareSpell, so the getter returns a usable object before any setter is
	 * called.
	 */
	private CareSpell currentCareSpell = new CareSpell();

	private String comments; // carries the comment input from the UI

	private List<CommentDTO> lCommentsListDTO = new ArrayList<CommentDTO>(); // carries the patient comments

	private boolean pasPatient = false; // true if patient found in PAS

	private PASData pASData;

 	private ReferralsDefinition referralsDefinition;

 	private boolean acknowledged;

 	private String referredTo;
	private String meetingDate;

	// true when the page is reached through a post/redirect/get redirect
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public String getActionRequired() {
		return actionRequired;
	}

	public void setActionRequired(String actionRequired) {
		this.actionRequired = actionRequired;
	}

	public Patient getReferralPatient() {
		return referralPatient;
	}

	public void setReferralPatient(Patient referralPatient) {
		this.referralPatient = referralPatient;
	}

	public String getSelectedClinician() {
		return selectedClinician;
	}

	public void setSelectedClinician(String selectedClinician) {
		this.selectedClinician = selectedClinician;
	}

	public List<User> getAllUsers() {
		return allUsers;
	}

	public void setAllUsers(List<User> allUsers) {
		this.allUsers = allUsers;
	}

	public String getStrDateOfBirth() {
		return strDateOfBirth;
	}

	public void setStrDateOfBirth(String strDateOfBirth) {
		this.strDateOfBirth = strDateOfBirth;
	}

	/**
	 * @return the strDateOfDeath
	 */
	public String getStrDateOfDeath() {
		return strDateOfDeath;
	}

	/**
	 * @param strDateOfDeath the strDateOfDeath to set
	 */
	public void setStrDateOfDeath(String strDateOfDeath) {
		this.strDateOfDeath = strDateOfDeath;
	}


	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	public boolean isOverseasOrPrivate() {
		return overseasOrPrivate;
	}

	public void setOverseasOrPrivate(boolean overseasOrPrivate) {
		this.overseasOrPrivate = overseasOrPrivate;
	}

	public String getSelectedReferringSpJobTitle() {
		return selectedReferringSpJobTitle;
	}

	public void setSelectedReferringSpJobTitle(String selectedReferringSpJobTitle) {
		this.selectedReferringSpJobTitle = selectedReferringSpJobTitle;
	}

	public String getSelectedReferringSpName() {
		return selectedReferringSpName;
	}

	public void setSelectedReferringSpName(String selectedReferringSpName) {
		this.selectedReferringSpName = selectedReferringSpName;
	}

	public Integer getLatestCareSpellId() {
		return latestCareSpellId;
	}

	public void setLatestCareSpellId(Integer latestCareSpellId) {
		this.latestCareSpellId = latestCareSpellId;
	}

	public CareSpell getCurrentCareSpell() {
		return currentCareSpell;
	}

	public void setCurrentCareSpell(CareSpell currentCareSpell) {
		this.currentCareSpell = currentCareSpell;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	/**
	 * Parses a dd/MM/yyyy string into the patient's date of birth, so 05/03/1970 gives 5 March
	 * 1970. Null or empty input is ignored, and a parse failure is only logged at debug level,
	 * leaving the previous date in place.
	 */
	public void changeStrToDate(String dob) {
		if (dob != null && dob.length() != 0) {
			try {
				// The shared format is lenient by default, so an out-of-range day such as
				// 31/02/1970 rolls over to 3 March 1970 instead of failing.
				this.referralPatient.setDateOfBirth(sdf.parse(dob));
			} catch (ParseException e) {
				log.debug("date parse error", e);
			}
		}
	}

	public void changeDateOfBirthToStr(Date dob) {
		if(dob != null) {
			// Produces the same dd/MM/yyyy pattern that changeStrToDate reads, so a round trip
			// gives back the same calendar day.
			this.strDateOfBirth = sdf.format(dob);
		}
		else {
			// A null date clears the string, so an earlier value is not shown for a patient with
			// no date of birth.
			this.strDateOfBirth = null;
		}
	}

	public void changeDateOfDeathToStr(Date dod) {
		if(dod != null) {
			this.strDateOfDeath = sdf.format(dod);
		}
		else {
			// Clearing on null stops a date of death from an earlier call from staying on the
			// form.
			this.strDateOfDeath = null;
		}
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<CommentDTO> getlCommentsListDTO() {
		return lCommentsListDTO;
	}

	public void setlCommentsListDTO(List<CommentDTO> lCommentsListDTO) {
		this.lCommentsListDTO = lCommentsListDTO;
	}

	public ReferralsDefinition getReferralsDefinition() {
		return referralsDefinition;
	}

	public void setReferralsDefinition(ReferralsDefinition referralsDefinition) {
		this.referralsDefinition = referralsDefinition;
	}

	public boolean isPasPatient() {
		return pasPatient;
	}

	public void setPasPatient(boolean pasPatient) {
		this.pasPatient = pasPatient;
	}

	public PASData getpASData() {
		return pASData;
	}

	public void setpASData(PASData pASData) {
		this.pASData = pASData;
	}

	public String getReferredTo() {
		return referredTo;
	}

	public void setReferredTo(String referredTo) {
		this.referredTo = referredTo;
	}

	public String getMeetingDate() {
		return meetingDate;
	}

	public void setMeetingDate(String meetingDate) {
		this.meetingDate = meetingDate;
	}

	/**
	 * Builds a new map on every call that links three field names to labels, for example
	 * strDateOfBirth to Date of Birth. A field with no entry gets no label from this map, and
	 * changes to the returned map do not affect later calls.
	 */
	public Map<String, String> getParamsNamesToReplace() {
		Map<String, String> paramsNamesToReplace = new HashMap<String, String>();
        paramsNamesToReplace.put("selectedClinician", "clinician");
        paramsNamesToReplace.put("strDateOfBirth", "Date of Birth");
        paramsNamesToReplace.put("strDateOfDeath", "Date of Death");
        return paramsNamesToReplace;
	}
}
