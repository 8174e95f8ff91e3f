/*
 * Holds one image transfer row: accession number, patient and hospital details, when the transfer
 * was requested, the transfer method and a problem description, all as plain properties with no
 * logic.
 */
package com.ralvovio.referrals.dto;

import java.util.Date;

/**
 * 
 * PiP Image Transfers DTO
 *
 */
public class ImageTransfersDTO {

	private String accessionNumber;
	private String patientName;
	private String hospitalNumber;
	private String refHospName;
	/**
	 * dateRequested is the only non-String field. As a mutable java.util.Date it is stored and
	 * returned by reference, so changes made through the getter alter this object.
	 */
	private Date dateRequested;
	/**
	 * The method and problem description are free text and are not checked.
	 */
	private String imgTransMethod;
	private String probDescription;
	
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getHospitalNumber() {
		return hospitalNumber;
	}
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}
	public String getRefHospName() {
		return refHospName;
	}
	public void setRefHospName(String refHospName) {
		this.refHospName = refHospName;
	}
	public Date getDateRequested() {
		return dateRequested;
	}
	public void setDateRequested(Date dateRequested) {
		this.dateRequested = dateRequested;
	}
	public String getImgTransMethod() {
		return imgTransMethod;
	}
	public void setImgTransMethod(String imgTransMethod) {
		this.imgTransMethod = imgTransMethod;
	}
	public String getProbDescription() {
		return probDescription;
	}
	public void setProbDescription(String probDescription) {
		this.probDescription = probDescription;
	}
	public String getAccessionNumber() {
		return accessionNumber;
	}
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}
	
}
