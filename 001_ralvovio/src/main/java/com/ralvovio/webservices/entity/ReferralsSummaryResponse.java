/*
 * Summarises a referral's forms and images: whether an image exists, which forms are filled, which
 * forms and groups are still to be entered, free notes, and the image transfer mappings. JAXB
 * binds it as the root element ReferralsSummaryResponse.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.imaging.ImageTransferMapping;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@XmlRootElement(name = "ReferralsSummaryResponse")
public class ReferralsSummaryResponse implements Serializable {
	
	private static final long serialVersionUID = 2672846106480344212L;
	
	/**
	 * A Boolean rather than a boolean, so it has three states: true, false, and null when never
	 * set.
	 */
	private Boolean hasImage;
	/**
	 * Because this is a List, filled names may repeat and keep their order, while the two
	 * to-be-entered collections are Sets and hold each name only once.
	 */
	private List<String> filledFormNames;
	private Set<String> toBeEnteredFormNames;
	private Set<String> groupsToBeEnteredFormNames;
	private String notes;
	private List<ImageTransferMapping> imageTransferMethods;
	
	public Boolean getHasImage() {
		return hasImage;
	}
	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}
	public List<String> getFilledFormNames() {
		return filledFormNames;
	}
	public void setFilledFormNames(List<String> filledFormNames) {
		this.filledFormNames = filledFormNames;
	}
	public Set<String> getToBeEnteredFormNames() {
		return toBeEnteredFormNames;
	}
	public void setToBeEnteredFormNames(Set<String> toBeEnteredFormNames) {
		this.toBeEnteredFormNames = toBeEnteredFormNames;
	}
	public Set<String> getGroupsToBeEnteredFormNames() {
		return groupsToBeEnteredFormNames;
	}
	public void setGroupsToBeEnteredFormNames(Set<String> groupsToBeEnteredFormNames) {
		this.groupsToBeEnteredFormNames = groupsToBeEnteredFormNames;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public List<ImageTransferMapping> getImageTransferMethods() {
		return imageTransferMethods;
	}
	public void setImageTransferMethods(List<ImageTransferMapping> imageTransferMethods) {
		this.imageTransferMethods = imageTransferMethods;
	}
	

}
