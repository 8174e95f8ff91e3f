/*
 * Groups the status details of one request item with the list of Field entries that hold its
 * request data. The status details are two status strings, a status timestamp kept as text, the
 * acquiring organisation id, an internal status and a count of DICOM objects. All accessors store
 * and return values directly. The only initial value is an empty, mutable field list, so a new
 * instance can take fields through getFieldList().add without calling setFieldList.
 */
package com.ralvovio.emdt.imaging.bbrad;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about a single RequestItem.
 */
public class Metadata {

	/**
	 * BBRaD status
	 */
	private String bbradStatus;

	/**
	 * DateTime indicating when the BBRaD status was updated
	 */
	private String bbradStatusUpdated;

	/**
	 * request item status
	 */
	private String requestStatus;

	/**
	 * id of the acquiring organisation for this request
	 */
	private String acquiringOrganisationId;

	/**
	 * internal status
	 */
	private String internalStatus;

	/**
	 * number of DICOM objects for this request
	 */
	private Integer dicomObjects;

	/**
	 * list of Field objects, which hold the request field data
	 */
	private List<Field> fieldList = new ArrayList<Field>();

	/**
	 * @return The BBRaD status
	 */
	public String getBbradStatus() {
		return bbradStatus;
	}

	/**
	 * @param bbradStatus The bbradStatus to set.
	 */
	public void setBbradStatus(String bbradStatus) {
		this.bbradStatus = bbradStatus;
	}

	/**
	 * @return the bbradStatusUpdated
	 */
	public String getBbradStatusUpdated() {
		return bbradStatusUpdated;
	}

	/**
	 * @param bbradStatusUpdated the bbradStatusUpdated to set
	 */
	public void setBbradStatusUpdated(String bbradStatusUpdated) {
		this.bbradStatusUpdated = bbradStatusUpdated;
	}

	/**
	 * @return The Request status
	 */
	public String getRequestStatus() {
		return requestStatus;
	}

	/**
	 * @param requestStatus the request Status to set
	 */
	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	/**
	 * @return The acquiringOrganisationId
	 */
	public String getAcquiringOrganisationId() {
		return acquiringOrganisationId;
	}

	/**
	 * @param acquiringOrganisationId The acquiringOrganisationId to set.
	 */
	public void setAcquiringOrganisationId(String acquiringOrganisationId) {
		this.acquiringOrganisationId = acquiringOrganisationId;
	}

	/**
	 * @return The internalStatus
	 */
	public String getInternalStatus() {
		return internalStatus;
	}

	/**
	 * @param internalStatus The internalStatus to set.
	 */
	public void setInternalStatus(String internalStatus) {
		this.internalStatus = internalStatus;
	}

	/**
	 * @return The dicomObjects
	 */
	public Integer getDicomObjects() {
		// A boxed Integer, so null means the count was never set; unboxing it straight into an int
		// would throw a NullPointerException.
		return dicomObjects;
	}

	/**
	 * @param dicomObjects The dicomObjects to set.
	 */
	public void setDicomObjects(Integer dicomObjects) {
		this.dicomObjects = dicomObjects;
	}

	/**
	 * @return The fieldList
	 */
	public List<Field> getFieldList() {
		// Returns the stored list itself, so adding to or removing from it changes this object.
		return fieldList;
	}

	/**
	 * @param fieldList The fieldList to set.
	 */
	public void setFieldList(List<Field> fieldList) {
		// Replaces the list by reference; passing null makes getFieldList return null afterwards,
		// as no empty list is recreated.
		this.fieldList = fieldList;
	}

}
