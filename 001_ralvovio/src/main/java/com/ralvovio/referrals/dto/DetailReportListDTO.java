/*
 * Gathers the data for one report: a list of per-referral DetailReportDTO rows, referral counts by
 * state, the hospitals involved, and patients in meetings. All fields are plain properties with no
 * logic, filled by callers and read back unchanged.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.emdt.spring.dto.PatientInMeetingDTO;
import com.ralvovio.entities.Hospitals;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Report data for Consultant Portal
 *
 */
public class DetailReportListDTO {
	
	/**
	 * The only initialised field, so getDetailReportList returns an empty list on a new object and
	 * callers can add rows without a null check, unless setDetailReportList has been given null.
	 * The setter replaces the list reference rather than copying it.
	 */
	private List<DetailReportDTO> detailReportList = new ArrayList<DetailReportDTO>();
	/**
	 * Counts are boxed Integers that start null, and nothing here keeps numOfReferrals equal to
	 * the sum of the state counts.
	 */
	private Integer numOfReferralsWaitingResp;
	private Integer numOfReferralsCompleted;
	private Integer numOfReferrals;
	private Integer numOfReferralsWaitingAck;
	private Integer numOfReferralsAssigned;
	private Integer numOfReferralsInDraft;
	private Integer numOfActionsFromMeeting;
	/**
	 * Unlike detailReportList, hospitals and meetingDTOList start null until they are set.
	 */
	private List<Hospitals> hospitals;
	/**
	 * Separate from the timeTakenForReferral on each DetailReportDTO row, and this class does not
	 * compute it from them.
	 */
	private Integer timeTakenForReferral;
	private List<PatientInMeetingDTO> meetingDTOList;

	public Integer getTimeTakenForReferral() {
		return timeTakenForReferral;
	}

	public void setTimeTakenForReferral(Integer timeTakenForReferral) {
		this.timeTakenForReferral = timeTakenForReferral;
	}

	public List<DetailReportDTO> getDetailReportList() {
		return detailReportList;
	}

	public void setDetailReportList(List<DetailReportDTO> detailReportList) {
		this.detailReportList = detailReportList;
	}

	public Integer getNumOfReferralsWaitingResp() {
		return numOfReferralsWaitingResp;
	}

	public void setNumOfReferralsWaitingResp(Integer numOfReferralsWaitingResp) {
		this.numOfReferralsWaitingResp = numOfReferralsWaitingResp;
	}

	public Integer getNumOfReferralsCompleted() {
		return numOfReferralsCompleted;
	}

	public void setNumOfReferralsCompleted(Integer numOfReferralsCompleted) {
		this.numOfReferralsCompleted = numOfReferralsCompleted;
	}

	public Integer getNumOfReferrals() {
		return numOfReferrals;
	}

	public void setNumOfReferrals(Integer numOfReferrals) {
		this.numOfReferrals = numOfReferrals;
	}

	public List<Hospitals> getHospitals() {
		return hospitals;
	}

	public void setHospitals(List<Hospitals> hospitals) {
		this.hospitals = hospitals;
	}

	public Integer getNumOfReferralsWaitingAck() {
		return numOfReferralsWaitingAck;
	}

	public void setNumOfReferralsWaitingAck(Integer numOfReferralsWaitingAck) {
		this.numOfReferralsWaitingAck = numOfReferralsWaitingAck;
	}

	public Integer getNumOfReferralsAssigned() {
		return numOfReferralsAssigned;
	}

	public void setNumOfReferralsAssigned(Integer numOfReferralsAssigned) {
		this.numOfReferralsAssigned = numOfReferralsAssigned;
	}

	public Integer getNumOfReferralsInDraft() {
		return numOfReferralsInDraft;
	}

	public void setNumOfReferralsInDraft(Integer numOfReferralsInDraft) {
		this.numOfReferralsInDraft = numOfReferralsInDraft;
	}

	public Integer getNumOfActionsFromMeeting() {
		return numOfActionsFromMeeting;
	}

	public void setNumOfActionsFromMeeting(Integer numOfActionsFromMeeting) {
		this.numOfActionsFromMeeting = numOfActionsFromMeeting;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it reach this object.
	 */
	public List<PatientInMeetingDTO> getMeetingDTOList() {
		return meetingDTOList;
	}

	public void setMeetingDTOList(List<PatientInMeetingDTO> meetingDTOList) {
		this.meetingDTOList = meetingDTOList;
	}

}
