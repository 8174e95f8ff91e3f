/*
 * Carries one hospital between the hospital admin screens, HospitalsService and HospitalsDAO: its
 * id, name, code, description, central-hub and virtual-hospital flags, dates, meeting locations
 * and the image transfer methods it offers. Both lists start empty, so callers can add entries
 * through the getters on a new DTO.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.imaging.ImageTransferMapping;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A plain mutable bean with no checks: each getter returns the stored value as it is and each
 * setter overwrites it, so the list getters hand out the DTO's own lists, not copies.
 */
public class HospitalsDTO {

	/**
	 * Null until set, since it is a wrapper Integer.
	 */
	private Integer hospitalId;
	private String hospitalName;
	private String hospitalCode;
	private String hospitalDesc;
	/**
	 * Both flags are primitive booleans, so a new DTO is neither a central hub nor a virtual
	 * hospital until they are set.
	 */
	private boolean centralHub;
	private boolean virtualhospital;
	private Date creationDate;
	private Date modifiedDate;
	private List<String> meetingLocations = new ArrayList<String>();
	/**
	 * Each entry is an ImageTransferMapping entity that carries its own transfer method and
	 * preferred flag.
	 */
	private List<ImageTransferMapping> imageTransferMapping = new ArrayList<ImageTransferMapping>();

	public Integer getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(Integer hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getHospitalCode() {
		return hospitalCode;
	}
	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}
	public String getHospitalDesc() {
		return hospitalDesc;
	}
	public void setHospitalDesc(String hospitalDesc) {
		this.hospitalDesc = hospitalDesc;
	}
	public boolean isCentralHub() {
		return centralHub;
	}
	public void setCentralHub(boolean centralHub) {
		this.centralHub = centralHub;
	}
	public boolean isVirtualhospital() {
		return virtualhospital;
	}
	public void setVirtualhospital(boolean virtualhospital) {
		this.virtualhospital = virtualhospital;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public Date getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	public List<String> getMeetingLocations() {
		return meetingLocations;
	}
	/**
	 * Stores the caller's list itself, so later changes through either reference show up in both.
	 */
	public void setMeetingLocations(List<String> meetingLocations) {
		this.meetingLocations = meetingLocations;
	}
	public List<ImageTransferMapping> getImageTransferMapping() {
		return imageTransferMapping;
	}
	/**
	 * Replaces the starting empty list with the caller's list, which the DTO then shares with the
	 * caller.
	 */
	public void setImageTransferMapping(List<ImageTransferMapping> imageTransferMapping) {
		this.imageTransferMapping = imageTransferMapping;
	}

}
