/*
 * Holds one discussion thread's topic, people, dates, status, filter and comments for the patient
 * discussion pages, plus lists of users, discussions and history entries. The copy constructor
 * builds a new form from an existing one, and the no-argument constructor leaves every field at
 * its default.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.DiscussionHistory;
import com.ralvovio.entities.User;

import java.util.ArrayList;

public class PatientDiscussionForm {
	
	private static final long serialVersionUID = 1L;
	protected String discussionTopic;
	protected int threadId;
	protected String submitName;
	protected String postedBy;
	protected String postedTo;
	/**
	 * Dates are plain strings; this class neither parses nor checks their format.
	 */
	protected String startDate;
	protected String endDate;
	protected String deadLine;
	protected String status;
	protected String topics_filter;
	protected String comments;
	/**
	 * The history object and the three lists start non-null, so their getters return objects
	 * rather than null on a new form.
	 */
	protected DiscussionHistory dhistory =  new DiscussionHistory();
	protected ArrayList<User> user = new ArrayList<User>();
	/**
	 * Raw list with no element type; callers must cast what they read from it.
	 */
	protected ArrayList patientDiscussionList = new ArrayList();
	protected ArrayList<DiscussionHistory> dissHistory = new ArrayList<DiscussionHistory>();
	
	/**
	 * Builds a copy of pd; dhistory, patientDiscussionList and dissHistory are not taken from pd
	 * and keep the new objects from their initialisers.
	 */
	public PatientDiscussionForm(PatientDiscussionForm pd) {
		
		// Copies the scalar fields one by one; pd must be non-null.
		this.discussionTopic = pd.getDiscussionTopic();
		this.threadId = pd.getThreadId();
		this.postedBy = pd.getPostedBy();
		this.postedTo = pd.getPostedTo();
		this.startDate = pd.getStartDate();
		this.endDate = pd.getEndDate();
		this.deadLine = pd.getDeadLine();
		this.status = pd.getStatus();
		this.topics_filter = pd.getTopics_filter();
		// The user list is shared, not copied: both forms hold the same ArrayList, so adding to
		// one shows in the other.
		this.user = pd.getUser();
		this.comments = pd.getComments();
		this.submitName = pd.getSubmitName();
	}
	
	public PatientDiscussionForm(){
		
	}

	public String getDiscussionTopic() {
		return discussionTopic;
	}

	public void setDiscussionTopic(String discussionTopic) {
		this.discussionTopic = discussionTopic;
	}
	
	public String getPostedBy() {
		return postedBy;
	}

	public void setPostedBy(String postedBy) {
		this.postedBy = postedBy;
	}
	
	public String getPostedTo() {
		return postedTo;
	}

	public void setPostedTo(String postedTo) {
		this.postedTo = postedTo;
	}

	/**
	 * Returns the constant 1L; it is static, so call it on the class.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTopics_filter() {
		return topics_filter;
	}

	public void setTopics_filter(String topics_filter) {
		this.topics_filter = topics_filter;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public DiscussionHistory getDhistory() {
		return dhistory;
	}

	public void setDhistory(DiscussionHistory dhistory) {
		this.dhistory = dhistory;
	}

	public ArrayList<User> getUser() {
		return user;
	}

	public void setUser(ArrayList<User> user) {
		this.user = user;
	}

	public ArrayList getPatientDiscussionList() {
		return patientDiscussionList;
	}

	public void setPatientDiscussionList(ArrayList patientDiscussionList) {
		this.patientDiscussionList = patientDiscussionList;
	}

	public ArrayList<DiscussionHistory> getDissHistory() {
		return dissHistory;
	}

	public void setDissHistory(ArrayList<DiscussionHistory> dissHistory) {
		this.dissHistory = dissHistory;
	}

	public String getSubmitName() {
		return submitName;
	}

	public void setSubmitName(String submitName) {
		this.submitName = submitName;
	}
}
