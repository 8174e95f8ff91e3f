/*
 * Declares the persistence contract for patient discussion threads: saving and merging
 * discussions, fetching threads by id, topic or recipient, attaching history comments from a form,
 * and looking up the users, patients and meetings tied to a patient.
 */
package com.ralvovio.webapp.calendar.dao;

import com.ralvovio.emdt.struts.forms.PatientDiscussionForm;
import com.ralvovio.entities.DiscussionHistory;
import com.ralvovio.entities.PatientDiscussion;
import com.ralvovio.entities.User;
import com.ralvovio.util.DataAccessObject;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public interface PatientDiscussionDao extends DataAccessObject<PatientDiscussion> {
	
	public List<User> getUsers();
	
	public void save(PatientDiscussion pd);
	
	public List<PatientDiscussion> getDiscussionData(Long threadId);
	
	public List getThreadId(String dtopic, String postedby);
	
	public void saveOrUpdate(PatientDiscussion pd);
	
	public void update(PatientDiscussion pd);
	
	/**
	 * The implementation builds a history entry from the form's comments, attaches it to the
	 * discussion with the given id, and saves it through update.
	 */
	public void getClass(Session session, Long discussionId, PatientDiscussionForm patientDiscussionForm);
	
	public void getComments(ArrayList<PatientDiscussion> patientDiscussionList, DiscussionHistory dhistory_obj, PatientDiscussionForm patientDiscussionForm, HttpServletRequest request);
	
	public List<PatientDiscussion> getDiscussionDataByUser(String postedTo);
	
	  public List getPatientFullName(int CurrentPatientID);
	    public List getMeetingId(int CurrentPatientID);
	    public List<Integer> getMeetingItemId(int CurrentMeetingID, int patientId);
	 
	
	/**
	 * The implementation only checks whether calFlag is null; a non-null value adds an extra
	 * deadline filter.
	 */
	public List<PatientDiscussion> getDiscussionPostedTo(String postedTo, String calFlag); 
}
