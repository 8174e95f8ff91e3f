/*
 * JPA entity for one attendee's view on a meeting item: the attendee's name, whether they agreed
 * and an optional comment. Rows live in the attendeeApproval table and belong to their meeting
 * item through the item's meetingitem_id join column and attendeeapproval_index order column,
 * both mapped on MeetingItem.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "attendeeApproval")
public class AttendeeApproval implements Serializable {

	private static final long serialVersionUID = 7652303180785011532L;

	private Integer id;
	private boolean agreed;
	private String comment;
	private String attendeeName;

	public AttendeeApproval() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "attendeeapproval_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "attendeeapproval_agreed", nullable = false)
	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	@Column(name = "attendeeapproval_comment", columnDefinition = "TEXT")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name = "attendeeapproval_attendeeName")
	public String getAttendeeName() {
		return attendeeName;
	}

	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}
}
