/*
 * Handles discussion requests for the meeting and patient held in the session's application
 * object. The blogAction parameter picks lock, unlock, delete, checklock or, for any other value,
 * adding a comment. Lock, unlock and delete need the meeting-admin or admin role; otherwise only
 * an access-violation audit record is written. Each change that succeeds clears the cached
 * meetings through setMeetings(null). Every request ends by reloading the posts from
 * MeetingService and returning them with their count as a JSON map. The three helper methods below
 * write an audit record before calling the matching service method.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.entities.User;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Public class MeetingItemBlogController
 *
 * This controller handles add/delete/unlock/lock of blog comments in meeting items
 *
 */
@Controller
public class MeetingItemBlogController {
	private static final Logger   log                    = LoggerFactory.getLogger(MeetingItemBlogController.class);
	@Autowired
	private MeetingService        meetingService;
	
	
	/**
	 * Method formBackingObject
	 *
	 * Handles the blog action of the request and returns the current blog listing
	 *
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/meetings/virtualMeetingHandler.form", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json")
	@ResponseBody
	protected Map<String, Object> formBackingObject (HttpServletRequest request)
			throws Exception {
		
		log.debug("MeetingItemBlogController start. method: " + request.getMethod());
		
		// Check roles
		WebApp webapp = (WebApp) (request.getSession().getAttribute("webapp"));
		// The role check runs before any parameter is read, and failing it throws
		// AccessDeniedException, so no map is returned.
		if( !webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_MEETING_ADMIN", "ROLE_NMDT_COORD") ){
			throw new AccessDeniedException(
			                                "Privilege violation: user does not have appropriate roles");
		}
		
		// The current user, meeting and patient all come from this session object; every branch
		// below keys the blog by current meeting id and patient id.
		EMDTApplication app = (EMDTApplication) request.getSession().getAttribute("emdt");
		User userMakingComment = app.getCurrentUser();
		String blogComment = request.getParameter("blogComment");
		String blogAction = request.getParameter("blogAction");
		Map<String, Object> modelMap = new HashMap<String, Object>();
		
		// Trimming makes a comment of only spaces count as empty, so the default branch does not
		// save it.
		if(blogComment != null )
			blogComment = blogComment.trim();	
		
		String meetingItemGuid = request.getParameter("itemId");
		Integer meetingItemId = null;
		
		// Turns the client's item guid into the database id by scanning the current meeting's
		// items; the first match wins, and meetingItemId stays null when none match.
		for(MeetingItem item: app.getCurrentMeeting().getItems()){
			if(item.getGuid().equals(meetingItemGuid)){
				meetingItemId = item.getId();
				break;
			}
		}

		log.debug("blogAction: " + blogAction);
		log.debug("meetingItemId: " + meetingItemGuid);
		
		// Actions match case-insensitively, and any value other than the four named ones falls
		// through to the add-comment branch.
		if(blogAction.equalsIgnoreCase("lock")){
			
			// A user with only ROLE_MEETINGS passes the entry check but not this one, so the
			// attempt is audited and the blog stays as it was.
			if(!app.getWebApp().isMeetingAdmin() && !app.getWebApp().isAdminRole() ){
				// Log an audit record
				String action = "Access Violation";
				String msg = "Unauthorised attempt to lock blog by: " + userMakingComment.getFullName() + " : " + blogComment;
				Auditor.logAuditRecords(userMakingComment.getId(), app.getPatient().getId(), action, msg, "EMDT", null);	
			} else {
				lockBlog(app.getCurrentMeeting().getId(), app.getPatient().getId(), userMakingComment.getId(), userMakingComment.getFullName());
				// Clearing the cached meetings follows each successful change, here and in the
				// unlock, delete and add branches.
				app.setMeetings(null); 
			}
			
		} else if(blogAction.equalsIgnoreCase("unlock")){
			
			if(!app.getWebApp().isMeetingAdmin() && !app.getWebApp().isAdminRole() ){
				// Log an audit record
				String action = "Access Violation";
				String msg = "Unauthorised attempt to unlock blog by: " + userMakingComment.getFullName() + " : " + blogComment;
				Auditor.logAuditRecords(userMakingComment.getId(), app.getPatient().getId(), action, msg, "EMDT", null);	
			} else {
				unlockBlog(app.getCurrentMeeting().getId(), app.getPatient().getId(), userMakingComment.getId(), userMakingComment.getFullName());
				app.setMeetings(null);
			}
			
		} else if(blogAction.equalsIgnoreCase("delete")){
			
			if(!app.getWebApp().isMeetingAdmin() && ! app.getWebApp().isAdminRole() ){
				// Log an audit record
				String action = "Access Violation";
				String msg = "Unauthorised attempt to delete blog comment by: " + userMakingComment.getFullName() + " : " + blogComment;
				Auditor.logAuditRecords(userMakingComment.getId(), app.getPatient().getId(), action, msg, "EMDT", null);	
				
			} else  if( meetingService.isBlogLocked(app.getCurrentMeeting().getId(), app.getPatient().getId()) ) {
				// A locked blog refuses deletion and puts a message in the response instead; lock
				// and unlock do not check the current lock state first.
				log.warn("Attempt to delete from locked blog");
				modelMap.put("message", "Attempt to delete from locked blog");
				
			} else {
			
				String postIdParam = request.getParameter("blogPostId");
				try {
					// A missing or non-numeric blogPostId makes parseInt throw
					// NumberFormatException, which is logged and leaves the blog unchanged.
					int postId = Integer.parseInt(postIdParam);
					deleteBlogPost(postId, app.getCurrentMeeting().getId(), app.getPatient().getId(), userMakingComment.getId(), userMakingComment.getFullName());
					app.setMeetings(null);
				} catch(NumberFormatException pe) {
					log.warn("Bad post ID to delete " + postIdParam);
				}
			}
		} else if(blogAction.equalsIgnoreCase("checklock")){
			
			// checklock only reports the state; the listing is still added to the map below.
			boolean locked =  meetingService.isBlogLocked(app.getCurrentMeeting().getId(), app.getPatient().getId());
			modelMap.put("locked", locked);
			
		} else  {
			
			// The lock state is read once and used twice: a locked blog skips the save and also
			// adds a message, even when the comment is empty.
			boolean locked =  meetingService.isBlogLocked(app.getCurrentMeeting().getId(), app.getPatient().getId());
			// Save new comment
			if( StringUtils.isNotEmpty(blogComment) && !locked ) {
				MeetingItemBlog blog = new MeetingItemBlog();
				blog.setComment(blogComment);
				blog.setDateOfComment(new java.util.Date());
				blog.setMeetingItemId(meetingItemId);
				blog.setUserMakingComment(userMakingComment);
				log.debug("Adding blog post: " + blog);
				
				// The post is stored under the current meeting and patient, and the item link
				// comes from the guid lookup above.
				meetingService.addBlogPost(app.getCurrentMeeting().getId(), app.getPatient().getId(), blog);
				
				// Log an audit record
				String action = "Virtual MDT Comment Added";
				String msg = "Virtual MDT comment by: " + userMakingComment.getFullName() + " : " + blogComment;
				Auditor.logAuditRecords(userMakingComment.getId(), app.getPatient().getId(), action, msg, "EMDT", null);
				
				// Refresh cache
				app.setMeetings(null);
			}
			if(locked)
				modelMap.put("message", "Attempt to comment from locked blog");
		}
		
		// Reload the blog to get the latest record
		List<MeetingItemBlog> blogListing = meetingService.getBlogPosts(app.getCurrentMeeting().getId(), app.getPatient().getId());
		// The listing is reloaded after every action, refused ones included, so the response
		// always carries the stored posts.
		log.debug("number of blog items for this patient: " + blogListing.size());			
		modelMap.put("blogListing", blogListing);
		// For example, three stored posts give blogListingSize 3 next to the three-entry list.
		modelMap.put("blogListingSize", (blogListing.size()));		
		
		log.debug("MeetingItemBlogController finish");
		
		return modelMap;
	}
	

	/**
	 * Method lockBlog
	 *
	 * Locks the blog
	 *
	 * @param meetingId
	 * @param patientId
	 * @param userId
	 * @param userName
	 */
	public void lockBlog(int meetingId, int patientId, int userId, String userName) {
		log.debug("Locking blog");
		String action = "Lock Virtual Meeting Discussion";
		String msg = "Virtual meeting discussion was locked by user " + userName;
		// The audit record is written before the service call, so it is already logged if the lock
		// call then throws.
		Auditor.logAuditRecords(userId, patientId, action, msg, "EMDT", null);
		meetingService.lockMeetingBlog(meetingId, patientId, userId);
	}
	
	/**
	 * Method unlockBlog
	 *
	 * unlocks the blog
	 *
	 * @param meetingId
	 * @param patientId
	 * @param userId
	 * @param userName
	 */
	public void unlockBlog(int meetingId, int patientId, int userId, String userName) {
		log.debug("Unlocking blog");
		String action = "Unlock Virtual Meeting Discussion";
		String msg = "Virtual meeting discussion was unlocked by user " + userName;
		Auditor.logAuditRecords(userId, patientId, action, msg, "EMDT", null);
		// The unlock call mirrors lockBlog, with the audit record written first.
		meetingService.unlockMeetingBlog(meetingId, patientId, userId);
	}
	
	
	/**
	 * Method deleteBlogPost
	 *
	 * deletes the blog post
	 *
	 * @param meetingBlogId
	 * @param meetingId
	 * @param patientId
	 * @param userId
	 * @param userName
	 */
	public void deleteBlogPost(int meetingBlogId, int meetingId, int patientId, int userId, String userName){
		log.debug("Delete blog post " + meetingBlogId);
		String action = "Delete Virtual Meeting Discussion Comment";
		String msg = "Virtual meeting discussion post was deleted by user " + userName;
		Auditor.logAuditRecords(userId, patientId, action, msg, "EMDT", null);
		// The argument order differs from this method's own: the service takes meetingId and
		// patientId first and the post id last.
		meetingService.deleteBlogPost(meetingId, patientId, meetingBlogId);
	}
	
	/**
	 * @return the meetingService
	 */
	public MeetingService getMeetingService() {
		return meetingService;
	}

	/**
	 * @param meetingService
	 *            the meetingService to set
	 */
	public void setMeetingService(MeetingService meetingService) {
		this.meetingService = meetingService;
	}

}
