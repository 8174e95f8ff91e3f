/*
 * JPA entity for one comment in a patient discussion thread, kept in the DiscussionHistory table.
 * It holds the comment text, the username of its writer and when it was written, and belongs to
 * its PatientDiscussion through the thread_Id column. A new entry is dated at construction.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "DiscussionHistory")
public class DiscussionHistory implements Serializable {

	private static final long serialVersionUID = 2406517347651640371L;

	private Long id;
	private PatientDiscussion patientDiscussion;
	private String comments;
	private String username;
	private Date commentDate = new Date();

	public DiscussionHistory() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", nullable = false, updatable = false)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "thread_Id")
	public PatientDiscussion getPatientDiscussion() {
		return patientDiscussion;
	}

	public void setPatientDiscussion(PatientDiscussion patientDiscussion) {
		this.patientDiscussion = patientDiscussion;
	}

	@Column(name = "comments", columnDefinition = "TEXT")
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Column(name = "username")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "comment_Date")
	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}
}
