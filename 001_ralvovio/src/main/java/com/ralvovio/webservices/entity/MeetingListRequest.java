/*
 * Asks for the meetings in a date range, optionally narrowed to a hospital code and a speciality,
 * with a session key and username, bound as the JAXB root element MeetingListRequest.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.calendar.DateRange;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "MeetingListRequest")
public class MeetingListRequest implements Serializable {

	private static final long serialVersionUID = 1094628372564826503L;

	private String sessionKey;
	private String username;
	/**
	 * Organisation code of the hospital; empty or null means meetings of every hospital.
	 */
	private String hospitalCode;
	/**
	 * getMeetingList reads its start and end, so a request must carry one.
	 */
	private DateRange dateRange;
	private String speciality;

	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getHospitalCode() {
		return hospitalCode;
	}
	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}
	public DateRange getDateRange() {
		return dateRange;
	}
	public void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

}
