/*
 * Groups one patient and that patient's referring hospital with the list of imaging-status rows
 * shown for them. It is a plain holder with no logic.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.Patient;

import java.util.List;

public class ImagingStatusListDTO {
	
	private Patient patient;
	private String referringHospital;
	/**
	 * Null until set; the setter keeps the caller's list instead of copying it, so later edits to
	 * that list show through here.
	 */
	private List<ImagingStatusDTO> listImagingStatus;
	
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public String getReferringHospital() {
		return referringHospital;
	}
	public void setReferringHospital(String referringHospital) {
		this.referringHospital = referringHospital;
	}
	public List<ImagingStatusDTO> getListImagingStatus() {
		return listImagingStatus;
	}
	public void setListImagingStatus(List<ImagingStatusDTO> listImagingStatus) {
		this.listImagingStatus = listImagingStatus;
	}
		
}
