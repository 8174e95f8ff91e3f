/*
 * Common state of the meeting list filters (all, planned, previous, recent and today's meetings):
 * the user the list is for, whether that user may see every meeting (admin or access to all
 * patients), the attendee name, the hospital and speciality to narrow to, and the page asked for.
 * A hospital id of 0 or less means every hospital; pages are counted from 0. Subclasses supply
 * getMeetings for their own date window.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.entities.User;

import java.io.Serializable;
import java.util.List;

public abstract class MeetingFilter implements MeetingListFilter, Serializable {

	private static final long serialVersionUID = -5204986360737451230L;

	/** Meetings per page when no page size is set. */
	private static final int DEFAULT_PAGE_SIZE = 100;

	private User user;
	private boolean userAdminOrCNSRole;
	private String attendeeName;
	private int hospitalFilterId;
	private String specialityFilterId;
	private int pageNumber;
	private int pageSize = DEFAULT_PAGE_SIZE;

	@Override
	public abstract List<MeetingDto> getMeetings();

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	/** True when the user may see all meetings, not only those it attends. */
	public boolean isUserAdminOrCNSRole() {
		return userAdminOrCNSRole;
	}

	@Override
	public void setUserAdminOrCNSRole(boolean userAdminOrCNSRole) {
		this.userAdminOrCNSRole = userAdminOrCNSRole;
	}

	public String getAttendeeName() {
		return attendeeName;
	}

	@Override
	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}

	public int getHospitalFilterId() {
		return hospitalFilterId;
	}

	@Override
	public void setHospitalFilterId(int hospitalFilterId) {
		this.hospitalFilterId = hospitalFilterId;
	}

	/** The speciality (tumour group) code, or null for all specialities. */
	public String getSpecialityFilterId() {
		return specialityFilterId;
	}

	@Override
	public void setSpecialityFilterId(String specialityFilterId) {
		this.specialityFilterId = specialityFilterId;
	}

	@Override
	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
