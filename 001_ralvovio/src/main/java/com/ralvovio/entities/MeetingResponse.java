/*
 * Plain holder for three strings: a date, a title and a response text. The date is kept as a
 * string, so nothing here parses or checks its format.
 */
package com.ralvovio.entities;

public class MeetingResponse {

	/**
	 * Kept as text and never converted to a Date.
	 */
	private String dateOfInformation;
	private String title;
	private String responsetoPrimaryClinician;

	/**
	 * @return the dateOfInformation
	 */
	public String getDateOfInformation() {
		return dateOfInformation;
	}

	/**
	 * @param dateOfInformation the dateOfInformation to set
	 */
	public void setDateOfInformation(String dateOfInformation) {
		this.dateOfInformation = dateOfInformation;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the responsetoPrimaryClinician
	 */
	public String getResponsetoPrimaryClinician() {
		return responsetoPrimaryClinician;
	}

	/**
	 * @param responsetoPrimaryClinician the responsetoPrimaryClinician to set
	 */
	public void setResponsetoPrimaryClinician(String responsetoPrimaryClinician) {
		this.responsetoPrimaryClinician = responsetoPrimaryClinician;
	}

}
