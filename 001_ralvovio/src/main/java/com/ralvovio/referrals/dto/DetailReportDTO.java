/*
 * Collects the details of one referral for a report row: hospital numbers, where the referral came
 * from, and a series of dates for the referral, scans, reports and responses. Every date is held
 * as a String, so any formatting happens before the setters run, and nothing here parses or
 * compares the dates. Besides the fixed date fields, a String-keyed map of date strings can carry
 * further dates, and an Integer records the time taken for the referral.
 */
package com.ralvovio.referrals.dto;

import java.util.Map;

/**
 * 
 * DTO for all details for a given referral
 *
 */
public class DetailReportDTO {
	/**
	 * Hospital numbers and the NHS number are text, so leading zeros are kept.
	 */
	private String referringHosiptalNum;
	private String basingstokeHosiptalNum;
	private String nhsNum;
	private String referredFrom;
	/**
	 * As a String, an empty or malformed value is stored as is, so any date arithmetic must parse
	 * it first.
	 */
	private String referralDate;
	private String referralsDateOfInformation;
	private String preCTDateOfScan;
	private String preMRIDateOfScan;
	private String prePETCTDateOfScan;
	private String postChemoCTDateOfScan;
	private String postChemoMRIDateOfScan;
	private String otherScanDateOfScan;
	private String dateOfReport;
	private String dateOfDocument;
	private String responseDateOfInformation;
	/**
	 * Package-private, unlike the other fields, so classes in com.ralvovio.referrals.dto can read or
	 * replace the map without the accessors. It starts null and is stored and returned by
	 * reference, so a caller that adds entries through getDateFieldsMap changes this object's map.
	 */
	Map<String,String> dateFieldsMap;
	/**
	 * Boxed Integer, so null means not set, and the unit is not fixed here.
	 */
	private Integer timeTakenForReferral;
	/**
	 * Kept apart from referralDate, and nothing here orders the two or derives one from the other.
	 */
	private String acknowlegedDate;

	public String getReferringHosiptalNum() {
		return referringHosiptalNum;
	}

	public void setReferringHosiptalNum(String referringHosiptalNum) {
		this.referringHosiptalNum = referringHosiptalNum;
	}

	public String getBasingstokeHosiptalNum() {
		return basingstokeHosiptalNum;
	}

	public void setBasingstokeHosiptalNum(String basingstokeHosiptalNum) {
		this.basingstokeHosiptalNum = basingstokeHosiptalNum;
	}

	public String getNhsNum() {
		return nhsNum;
	}

	public void setNhsNum(String nhsNum) {
		this.nhsNum = nhsNum;
	}

	public String getReferredFrom() {
		return referredFrom;
	}

	public void setReferredFrom(String referredFrom) {
		this.referredFrom = referredFrom;
	}

	public String getReferralDate() {
		return referralDate;
	}

	public void setReferralDate(String referralDate) {
		this.referralDate = referralDate;
	}

	public String getReferralsDateOfInformation() {
		return referralsDateOfInformation;
	}

	public void setReferralsDateOfInformation(String referralsDateOfInformation) {
		this.referralsDateOfInformation = referralsDateOfInformation;
	}

	public String getPreCTDateOfScan() {
		return preCTDateOfScan;
	}

	public void setPreCTDateOfScan(String preCTDateOfScan) {
		this.preCTDateOfScan = preCTDateOfScan;
	}

	public String getPreMRIDateOfScan() {
		return preMRIDateOfScan;
	}

	public void setPreMRIDateOfScan(String preMRIDateOfScan) {
		this.preMRIDateOfScan = preMRIDateOfScan;
	}

	public String getPrePETCTDateOfScan() {
		return prePETCTDateOfScan;
	}

	public void setPrePETCTDateOfScan(String prePETCTDateOfScan) {
		this.prePETCTDateOfScan = prePETCTDateOfScan;
	}

	public String getPostChemoCTDateOfScan() {
		return postChemoCTDateOfScan;
	}

	public void setPostChemoCTDateOfScan(String postChemoCTDateOfScan) {
		this.postChemoCTDateOfScan = postChemoCTDateOfScan;
	}

	public String getPostChemoMRIDateOfScan() {
		return postChemoMRIDateOfScan;
	}

	public void setPostChemoMRIDateOfScan(String postChemoMRIDateOfScan) {
		this.postChemoMRIDateOfScan = postChemoMRIDateOfScan;
	}

	public String getOtherScanDateOfScan() {
		return otherScanDateOfScan;
	}

	public void setOtherScanDateOfScan(String otherScanDateOfScan) {
		this.otherScanDateOfScan = otherScanDateOfScan;
	}

	public String getDateOfReport() {
		return dateOfReport;
	}

	public void setDateOfReport(String dateOfReport) {
		this.dateOfReport = dateOfReport;
	}

	public String getDateOfDocument() {
		return dateOfDocument;
	}

	public void setDateOfDocument(String dateOfDocument) {
		this.dateOfDocument = dateOfDocument;
	}

	public String getResponseDateOfInformation() {
		return responseDateOfInformation;
	}

	public void setResponseDateOfInformation(String responseDateOfInformation) {
		this.responseDateOfInformation = responseDateOfInformation;
	}

	public Integer getTimeTakenForReferral() {
		return timeTakenForReferral;
	}

	public void setTimeTakenForReferral(Integer timeTakenForReferral) {
		this.timeTakenForReferral = timeTakenForReferral;
	}

	public String getAcknowlegedDate() {
		return acknowlegedDate;
	}

	public void setAcknowlegedDate(String acknowlegedDate) {
		this.acknowlegedDate = acknowlegedDate;
	}

	public Map<String, String> getDateFieldsMap() {
		return dateFieldsMap;
	}

	/**
	 * Replaces the reference outright, so passing null makes getDateFieldsMap return null.
	 */
	public void setDateFieldsMap(Map<String, String> dateFieldsMap) {
		this.dateFieldsMap = dateFieldsMap;
	}

}
