/*
 * Describes one referral pathway a hospital accepts: its title, its speciality, the usernames of
 * its clinicians and the names of its forms and summaries. ReferringSpecialityResponse carries a
 * list of these.
 */
package com.ralvovio.webservices.dto;

import java.io.Serializable;
import java.util.List;

public class ReferringSpeciality implements Serializable {

	private static final long serialVersionUID = -5271030926934857312L;

	private String title;
	private String speciality;
	/**
	 * Both lists are null until set.
	 */
	private List<String> clinicians;
	private List<String> formsAndSummaries;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public List<String> getClinicians() {
		return clinicians;
	}
	public void setClinicians(List<String> clinicians) {
		this.clinicians = clinicians;
	}
	public List<String> getFormsAndSummaries() {
		return formsAndSummaries;
	}
	public void setFormsAndSummaries(List<String> formsAndSummaries) {
		this.formsAndSummaries = formsAndSummaries;
	}

}
