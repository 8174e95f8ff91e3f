/*
 * Holds one result of an imaging query at study or series level, with every value kept as a
 * String, including dates, counts and the query level. Most fields are public and also have
 * matching getters and setters that only read or write them, so direct field access and the
 * accessors are interchangeable. The one private field, numberOfStudyRelatedInstances, can be
 * reached only through its accessors. No value is parsed, validated or derived here.
 */
package com.ralvovio.referrals.dto;

public class DcmQrDTO {
	/**
	 * UIDs are stored as given, with no uniqueness or format check.
	 */
	public String studyInstanceUID;
	public String studyDate;
	public String studyDescription;
	public String studyComments;
	public String seriesDescription;
	public String seriesInstanceUID;
	/**
	 * Numbers such as seriesNumber and the instance counts stay as text, so sorting them as
	 * strings puts 10 before 9. Convert them to numbers first wherever numeric order matters.
	 */
	public String seriesNumber;
	public String numberOfSeriesRelatedInstances;
	public String modality;
	public String modalitiesInStudy;
	public String accessionNumber;
	public String issuerOfAccessionNumber;
	public String patientName;
	public String patientID;
	/**
	 * Dates are unparsed text in whatever format the producer used, and this class neither checks
	 * nor converts them.
	 */
	public String dateOfBirth;
	public String otherPatientIDs;
	public String placerOrderNumber;
	public String referringPhysicianGMCNo;
	public String referringPhysicianName;
	public String institutionName;
	public String studyID;
	public String queryLevel;
	/**
	 * The only field with a default: a new object reports Download until setViewDownload replaces
	 * it, while every other field starts null.
	 */
	public String viewDownload = "Download";
	/**
	 * Private, unlike its neighbours, so code in other classes must use
	 * getNumberOfStudyRelatedInstances and setNumberOfStudyRelatedInstances rather than the field.
	 */
	private String numberOfStudyRelatedInstances;
	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}
	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}
	public String getSeriesDescription() {
		return seriesDescription;
	}
	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}
	public String getNumberOfSeriesRelatedInstances() {
		return numberOfSeriesRelatedInstances;
	}
	public String getNumberOfStudyRelatedInstances() {
		return numberOfStudyRelatedInstances;
	}
	public void setNumberOfSeriesRelatedInstances(
			String numberOfSeriesRelatedInstances) {
		this.numberOfSeriesRelatedInstances = numberOfSeriesRelatedInstances;
	}
	public String getModality() {
		return modality;
	}
	public void setModality(String modality) {
		this.modality = modality;
	}
	public String getSeriesInstanceUID() {
		return seriesInstanceUID;
	}
	public void setSeriesInstanceUID(String seriesInstanceUID) {
		this.seriesInstanceUID = seriesInstanceUID;
	}
	public String getAccessionNumber() {
		return accessionNumber;
	}
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}
	public String getSeriesNumber() {
		return seriesNumber;
	}
	public void setSeriesNumber(String seriesNumber) {
		this.seriesNumber = seriesNumber;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPatientID() {
		return patientID;
	}
	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getStudyDate() {
		return studyDate;
	}
	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}
	public String getViewDownload() {
		return viewDownload;
	}
	public void setViewDownload(String viewDownload) {
		this.viewDownload = viewDownload;
	}
	public String getIssuerOfAccessionNumber() {
		return issuerOfAccessionNumber;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in
	 * issuerOfAccessionNumber unchanged.
	 */
	public void setIssuerOfAccessionNumber(String accessionNumberAssigningAuthority) {
		this.issuerOfAccessionNumber = accessionNumberAssigningAuthority;
	}
	public String getStudyDescription() {
		return studyDescription;
	}
	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}
	public String getStudyComments() {
		return studyComments;
	}
	public void setStudyComments(String studyComments) {
		this.studyComments = studyComments;
	}
	public String getOtherPatientIDs() {
		return otherPatientIDs;
	}
	public void setOtherPatientIDs(String otherPatientIDs) {
		this.otherPatientIDs = otherPatientIDs;
	}
	public String getPlacerOrderNumber() {
		return placerOrderNumber;
	}
	public void setPlacerOrderNumber(String placerOrderNumber) {
		this.placerOrderNumber = placerOrderNumber;
	}
	public String getReferringPhysicianGMCNo() {
		return referringPhysicianGMCNo;
	}
	public void setReferringPhysicianGMCNo(String referringPhysicianGMCNo) {
		this.referringPhysicianGMCNo = referringPhysicianGMCNo;
	}
	public String getReferringPhysicianName() {
		return referringPhysicianName;
	}
	public void setReferringPhysicianName(String referringPhysicianName) {
		this.referringPhysicianName = referringPhysicianName;
	}
	public String getStudyID() {
		return studyID;
	}
	public void setStudyID(String studyID) {
		this.studyID = studyID;
	}
	public String getQueryLevel() {
		return queryLevel;
	}
	public void setQueryLevel(String queryLevel) {
		// queryLevel is free text, and nothing here restricts it to a fixed set of values.
		this.queryLevel = queryLevel;
	}
	public String getModalitiesInStudy() {
		return modalitiesInStudy;
	}
	public void setModalitiesInStudy(String modalitiesInStudy) {
		this.modalitiesInStudy = modalitiesInStudy;
	}
	/**
	 * The parameter is named number but is stored as the study-level instance count, kept separate
	 * from numberOfSeriesRelatedInstances.
	 */
	public void setNumberOfStudyRelatedInstances(String number) {
		this.numberOfStudyRelatedInstances = number;
		
	}
	public String getInstitutionName() {
		return institutionName;
	}
	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}
	
}
