/*
 * Carries the patient search criteria entered on the search page, the user list shown with it,
 * paging values for the result, and the result message and errors back to the page. It holds
 * values only: every accessor stores or returns its field unchanged, and no criteria are checked
 * here.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Patient search form is the data carry object from the patient search
 * interface to the action. It is used to represent a patient search.
 * 
 */
public class PatientSearchForm implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it stops previously serialized forms from
	 * loading.
	 */
	private static final long serialVersionUID = 1065466126098991688L;

	private String nhsNumber;
	private String hospitalNumber;
	private String name;
	/**
	 * dob is kept as entered text and not parsed here, unlike validatedDate, which is a Date.
	 */
	private String dob;
	private String patientStatus;
	private String primaryClinician;
	private String primarySite;
	/**
	 * int, so a new form has 0 rather than null.
	 */
	private int id;
	private Date validatedDate;
	private String scope;
	private String message;
	/**
	 * Starts as an empty list, not null; setEmdtUsers stores the caller's list by reference.
	 */
	private List<User> emdtUsers = new ArrayList<User>();
	/**
	 * Boxed Integers, so both are null until set and must be checked before unboxing.
	 */
	private Integer resultInToParts;
	private Integer resultPart;
    private boolean prgRedirect = false;
    /**
     * Null on a new form; holds a single message string rather than a list.
     */
    private String errors;



	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public String getDob() {
		return dob;
	}

	public String getHospitalNumber() {
		return hospitalNumber;
	}

	public String getName() {
		return name;
	}

	public String getNhsNumber() {
		return nhsNumber;
	}

	public void setDob(String string) {
		dob = string;
	}

	public void setHospitalNumber(String string) {
		hospitalNumber = string;
	}

	public void setName(String string) {
		name = string;
	}

	public void setNhsNumber(String string) {
		nhsNumber = string;
	}

	public int getId() {
		return id;
	}

	public void setId(int i) {
		id = i;
	}

	public Date getValidatedDate() {
		return validatedDate;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getPatientStatus() {
		return patientStatus;
	}

	public void setPatientStatus(String patientStatus) {
		this.patientStatus = patientStatus;
	}

	public String getPrimaryClinician() {
		return primaryClinician;
	}

	public void setPrimaryClinician(String primaryClinician) {
		this.primaryClinician = primaryClinician;
	}

	public String getPrimarySite() {
		return primarySite;
	}

	public void setPrimarySite(String primarySite) {
		this.primarySite = primarySite;
	}

	public List<User> getEmdtUsers() {
		return emdtUsers;
	}

	public void setEmdtUsers(List<User> emdtUsers) {
		this.emdtUsers = emdtUsers;
	}

	/**
	 * @return The result report from the last patient search.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setValidatedDate(Date validatedDate) {
		this.validatedDate = validatedDate;
	}

	public Integer getResultInToParts() {
		return resultInToParts;
	}

	public void setResultInToParts(Integer resultInToParts) {
		this.resultInToParts = resultInToParts;
	}

	public Integer getResultPart() {
		return resultPart;
	}

	public void setResultPart(Integer resultPart) {
		this.resultPart = resultPart;
	}

	/**
	 * @return any errors in the form.
	 */
	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}
}
