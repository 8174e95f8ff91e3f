/*
 * JPA entity for a discussion thread about a patient, kept in the PatientDiscussion table and
 * keyed by its thread id. It records who posted it and to whom (a username or "all"), its topic,
 * status ("open" while running), start, end and deadline dates, and the patient id as a plain
 * value. The thread's comments are DiscussionHistory rows that point back through thread_Id; they
 * are saved with the thread and loaded with it, so a thread read in a closed session still lists
 * its history. addDiscussionHistory links a new entry to the thread.
 */
package com.ralvovio.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@Entity
@Table(name = "PatientDiscussion")
public class PatientDiscussion implements Serializable {

	private static final long serialVersionUID = -5104962412581795873L;

	private Long threadId;
	private String postedBy;
	private String postedTo;
	private Date startDate;
	private Date endDate;
	private Date deadLine;
	private String status;
	private String discussionTopic;
	private Integer patientId;
	private Set<DiscussionHistory> discussionHistory = new HashSet<DiscussionHistory>();

	public PatientDiscussion() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "thread_Id", nullable = false, updatable = false)
	public Long getThreadId() {
		return threadId;
	}

	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	@Column(name = "posted_By")
	public String getPostedBy() {
		return postedBy;
	}

	public void setPostedBy(String postedBy) {
		this.postedBy = postedBy;
	}

	@Column(name = "posted_To")
	public String getPostedTo() {
		return postedTo;
	}

	public void setPostedTo(String postedTo) {
		this.postedTo = postedTo;
	}

	@Column(name = "start_Date")
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Column(name = "end_Date")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * A thread without a real deadline holds 1900-01-01 00:00, which the calendar query leaves
	 * out.
	 */
	@Column(name = "dead_line")
	public Date getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(Date deadLine) {
		this.deadLine = deadLine;
	}

	@Column(name = "status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Column(name = "discussion_Topic")
	public String getDiscussionTopic() {
		return discussionTopic;
	}

	public void setDiscussionTopic(String discussionTopic) {
		this.discussionTopic = discussionTopic;
	}

	@Column(name = "patient_Id")
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	/**
	 * Owned by DiscussionHistory.patientDiscussion; every operation on the thread cascades to the
	 * entries.
	 */
	@OneToMany(mappedBy = "patientDiscussion", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	public Set<DiscussionHistory> getDiscussionHistory() {
		return discussionHistory;
	}

	public void setDiscussionHistory(Set<DiscussionHistory> discussionHistory) {
		this.discussionHistory = discussionHistory;
	}

	/**
	 * Adds the entry to this thread's history and points the entry at this thread, which is the
	 * side that writes thread_Id.
	 */
	public void addDiscussionHistory(DiscussionHistory history) {
		history.setPatientDiscussion(this);
		discussionHistory.add(history);
	}
}
