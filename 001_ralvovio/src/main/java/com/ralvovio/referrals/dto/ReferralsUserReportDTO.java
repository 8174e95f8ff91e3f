/*
 * Holds one user's activity counts for a report, each behind a plain getter and setter.
 */
package com.ralvovio.referrals.dto;

/**
 * DTO containing all the data to be reported for a user.
 *
 */

public class ReferralsUserReportDTO {

	/**
	 * Identifies which user the counts belong to; no other field ties them to a user.
	 */
	private String userName;
	/**
	 * Counts are Integer objects, not int, so a count that was never set reads as null rather than
	 * zero and must be checked before unboxing or arithmetic.
	 */
	private Integer numTimesLogged;
	private Integer numPatientsRef;
	private Integer numPatientsViewed;
	private Integer numRespSent;
	private Integer numRefCompleted;
	/**
	 * Unlike its neighbours, this name has a lower-case i after num, and the accessors repeat that
	 * spelling, so any property reference must use it as written.
	 */
	private Integer numincompleteNmdmSubmission;
	private Integer numNmdmSubmissionAssigned;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Integer getNumTimesLogged() {
		return numTimesLogged;
	}
	public void setNumTimesLogged(Integer numTimesLogged) {
		this.numTimesLogged = numTimesLogged;
	}
	public Integer getNumPatientsRef() {
		return numPatientsRef;
	}
	public void setNumPatientsRef(Integer numPatientsRef) {
		this.numPatientsRef = numPatientsRef;
	}
	public Integer getNumPatientsViewed() {
		return numPatientsViewed;
	}
	public void setNumPatientsViewed(Integer numPatientsViewed) {
		this.numPatientsViewed = numPatientsViewed;
	}
	public Integer getNumRespSent() {
		return numRespSent;
	}
	public void setNumRespSent(Integer numRespSent) {
		this.numRespSent = numRespSent;
	}
	public Integer getNumRefCompleted() {
		return numRefCompleted;
	}
	public void setNumRefCompleted(Integer numRefCompleted) {
		this.numRefCompleted = numRefCompleted;
	}
	public Integer getNumincompleteNmdmSubmission() {
		return numincompleteNmdmSubmission;
	}
	public void setNumincompleteNmdmSubmission(Integer numincompleteNmdmSubmission) {
		this.numincompleteNmdmSubmission = numincompleteNmdmSubmission;
	}
	public Integer getNumNmdmSubmissionAssigned() {
		return numNmdmSubmissionAssigned;
	}
	public void setNumNmdmSubmissionAssigned(Integer numNmdmSubmissionAssigned) {
		this.numNmdmSubmissionAssigned = numNmdmSubmissionAssigned;
	}


}
