/*
 * Backs a patient search form and its results. It carries the entered criteria as text, a hospital
 * selection with its list of choices, the result rows, and a count and error text set by whoever
 * runs the search.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.Hospitals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientSearchDTO {

	/**
	 * Static, so every instance and caller shares this one formatter. The pattern gives a
	 * two-digit day, a two-digit month and a four-digit year, separated by slashes. Nothing in
	 * this class calls it.
	 */
	public static final SimpleDateFormat cal = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Starts as an empty list so a form with no search run yet still has rows to read; the setter
	 * swaps in the caller's list by reference.
	 */
	private List <RefarralPatientsResultsDto> referralsPatient = new ArrayList<RefarralPatientsResultsDto>(); 
	private String nhsNumber;
	private String name;
	/**
	 * Entered as text and never parsed here; a Date is produced only if a caller converts it, for
	 * example with cal.
	 */
	private String dob;
	private String primarySite;
	private String scope;
	private String hospitalNumber;
	private String referredFrom;
	private String referredTo;
	private String actionRequired;
	/**
	 * A single String rather than a collection, so several messages must be joined into it by
	 * whoever sets it.
	 */
	private String errors;
	private Date validatedDate;
	/**
	 * Starts at 0 rather than null, but it is boxed, so a caller can still set it to null; nothing
	 * keeps it equal to referralsPatient.size().
	 */
	private Integer searchResultCount = 0;
	/**
	 * The selected hospital as an Integer id, while hospitalNumber is a separate String field and
	 * hospitalsList supplies the options.
	 */
	private Integer hospital;
	private String referralStatus;
	private List <Hospitals> hospitalsList = new ArrayList<Hospitals>();
	/**
	 * Defaults to false; the class only stores the flag, and whoever sets it decides what it
	 * triggers.
	 */
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}
	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
	public List<RefarralPatientsResultsDto> getReferralsPatient() {
		return referralsPatient;
	}
	public void setReferralsPatient(
			List<RefarralPatientsResultsDto> referralsPatient) {
		this.referralsPatient = referralsPatient;
	}
	public String getNhsNumber() {
		return nhsNumber;
	}
	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getPrimarySite() {
		return primarySite;
	}
	public void setPrimarySite(String primarySite) {
		this.primarySite = primarySite;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public String getActionRequired() {
		return actionRequired;
	}
	public void setActionRequired(String actionRequired) {
		this.actionRequired = actionRequired;
	}
	public String getErrors() {
		return errors;
	}
	public void setErrors(String errors) {
		this.errors = errors;
	}
	public Date getValidatedDate() {
		return validatedDate;
	}
	public void setValidatedDate(Date validatedDate) {
		this.validatedDate = validatedDate;
	}
	public Integer getSearchResultCount() {
		return searchResultCount;
	}
	public void setSearchResultCount(Integer searchResultCount) {
		this.searchResultCount = searchResultCount;
	}
	public String getReferredFrom() {
		return referredFrom;
	}
	public void setReferredFrom(String referredFrom) {
		this.referredFrom = referredFrom;
	}
	public String getReferredTo() {
		return referredTo;
	}
	public void setReferredTo(String referredTo) {
		this.referredTo = referredTo;
	}
	public String getReferralStatus() {
		return referralStatus;
	}
	public void setReferralStatus(String referralStatus) {
		this.referralStatus = referralStatus;
	}
	public Integer getHospital() {
		return hospital;
	}
	public void setHospital(Integer hospital) {
		this.hospital = hospital;
	}
	public List<Hospitals> getHospitalsList() {
		return hospitalsList;
	}
	public void setHospitalsList(List<Hospitals> hospitalsList) {
		this.hospitalsList = hospitalsList;
	}
	public String getHospitalNumber() {
		return hospitalNumber;
	}
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}
	
}
