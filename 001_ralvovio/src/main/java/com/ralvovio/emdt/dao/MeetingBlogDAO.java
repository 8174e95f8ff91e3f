/*
 * MeetingItemBlog data access contract with one lookup that returns the blog entries for a given
 * meeting and patient.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface MeetingBlogDAO  extends  DataAccessObject<MeetingItemBlog>{

	List<MeetingItemBlog> listBlogForMeetingPatient(int meetingId, int patientId);

	
}
