/*
 * Lets administrators choose which active users act as supporting staff for a given user, using a
 * session-scoped SupportingStaffForm and post-redirect-get. Both handlers require ROLE_ADMIN,
 * resolve the target user from the userId parameter or session attributes, and check through
 * AccessControlService that the current WebApp user may access that user. The GET handler puts the
 * target, its supporting staff and the other active users into session attributes for the view.
 * The POST handler rebuilds the staff set from the submitted ids, saves the user, refreshes those
 * session attributes and redirects. A non-numeric userId is caught and reported rather than
 * thrown.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.entities.User;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.SupportingStaffForm;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("supportingStaffForm")
@Controller
public class SupportingStaffController {

	private static final Logger log = LoggerFactory.getLogger(SupportingStaffController.class);
	
	private static final String USER_ID_REQ_PARAM = "userId";
	/**
	 * View returned by the POST when the target user is not found or userId is not a number;
	 * setFailure can replace it.
	 */
	private String failure = "/errors";
	
	@Autowired
    private UserService userService;
	@Autowired
 	private AccessControlService accessControlService;
        
    /**
     * Recovers from a missing session form by redirecting to the same URL and query string with a
     * new SupportingStaffForm flashed in.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
	 public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes) {
	   String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
	   redirectAttributes.addFlashAttribute("supportingStaffForm",new SupportingStaffForm());
	   return "redirect:" + redirectUrl;
	
	 }

    @ModelAttribute("supportingStaffForm")
    public SupportingStaffForm setupForm() {
        return new SupportingStaffForm();
    }
    
    
    @RequestMapping(value="/admin/supportingStaff.form", method=RequestMethod.GET)
    protected String formBackingObject( ModelMap modelMap, HttpServletRequest request, @ModelAttribute("supportingStaffForm") SupportingStaffForm supportingStaffForm) throws Exception {

    	if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
    		throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
    	}

    	
		// A form flashed by the POST is shown once with its flag cleared. The session attributes
		// that the POST set are reused without reloading anything.
		if(supportingStaffForm.isPrgRedirect()){
			supportingStaffForm.setPrgRedirect(false);
			return "/admin/editSupportingStaff";
		} else {
			supportingStaffForm = new SupportingStaffForm();
		}
		
		User user = null;
		try {
			HttpSession session = request.getSession();	
			WebApp webapp=(WebApp) session.getAttribute("webapp");
			String userIdString=request.getParameter(USER_ID_REQ_PARAM); 			
			Integer userId = null;
			// A blank or whitespace-only userId counts as absent; a non-numeric one throws
			// NumberFormatException, which the catch below handles.
			if(userIdString!=null && !userIdString.trim().equals("")){
				userId=Integer.valueOf(userIdString);
			}
			// The target comes first from the userId parameter, then from the id of a User in the
			// currentUser request attribute, then from the edit_user session attribute. If all of
			// these give null, the currentUser session attribute is used. An id equal to the
			// logged-in user's id reuses the WebApp's user object instead of loading it.
			if(userId==null){
				// fall back to a user passed in the request
				User currentUser = (User)request.getAttribute("currentUser");
				if(currentUser!=null) userId=currentUser.getId();
			}
			if(userId==null){
				// fall back to the user being edited in the session
				user = (User)session.getAttribute("edit_user");
			}
			else if(userId.equals(webapp.getCurrentUser().getId())) {
				log.debug("Editing current user");
				user = webapp.getCurrentUser();
			} else {
				user = userService.loadUserById(userId);
				log.debug("Loading user");
			}
			if(user==null) user = (User)session.getAttribute("currentUser");
			// A missing user only sets an error attribute, and the page still renders. An existing
			// user must pass the access check, or the request ends in AccessDeniedException.
			if(user == null) {
				log.error("The user specified doesn't seem to exist!. Requested id: "+userId);
				request.setAttribute("error", "The user specified doesn't seem to exist!. Requested id: "+userId);
			} else {
				if( ! accessControlService.userAccess(webapp.getCurrentUser(), user)){
					throw new AccessDeniedException("Privilege violation: user does not have permission to access this user");
				}
			}
			
			if (user != null) {
				Set<User> supportingStaffs = user.getSupportingStaffs();
				List<User> allUsers = userService.getAllActiveUsers();
				// The candidate list is built by removing the target's current staff and the
				// target itself from all active users.
				List<User> removeFromAllUsers = new ArrayList<User>(supportingStaffs);
				removeFromAllUsers.add(user);
				User.removeUsers(allUsers, removeFromAllUsers);
				
				boolean isCurrentUser = false;
				// Compared by id rather than by object, because the target may have been loaded
				// separately from the WebApp's user.
				if(user.getId().equals(webapp.getCurrentUser().getId()))
					isCurrentUser = true;
				
				// These session attributes, not the form, carry the data the edit page shows. The
				// POST falls back to currentUser when no userId is sent.
				session.setAttribute("currentUser", user);
				session.setAttribute("isCurrentUser", isCurrentUser);
				session.setAttribute("supportingStaffs", supportingStaffs);
				session.setAttribute("allUsers",allUsers);
			}
		} catch (NumberFormatException e) {
			log.error("Unable to parse userId param: "+request.getParameter(USER_ID_REQ_PARAM));
			request.setAttribute("error","Unable to parse userId param: "+request.getParameter(USER_ID_REQ_PARAM));
		}
		
		supportingStaffForm.reset(request);
		modelMap.put("supportingStaffForm",supportingStaffForm);
        return "/admin/editSupportingStaff";
    }

    @RequestMapping(value="/admin/supportingStaff.form", method=RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("supportingStaffForm") final SupportingStaffForm supportingStaffForm, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
    	if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
    		throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
    	}

    	String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		User user = null;
		try {
			String userIdString=request.getParameter(USER_ID_REQ_PARAM); 			
			Integer userId = null;
			if(userIdString!=null && !userIdString.trim().equals("")){
				userId=Integer.valueOf(userIdString);
			}

			HttpSession session = request.getSession();	
			WebApp webapp=(WebApp) session.getAttribute("webapp");
			// Without a userId, the target is the currentUser session attribute left by the GET;
			// this lookup does not consult edit_user or request attributes.
			if(userId==null){
				user = (User)session.getAttribute("currentUser");
			}
			else if(userId.equals(webapp.getCurrentUser().getId())) {
				log.info("Editing current user");
				user = webapp.getCurrentUser();
			} else {
				user = userService.loadUserById(userId);
				log.info("Loading user "+userId);
			}
			if(user == null) {
				log.error("The user specified doesn't seem to exist!. Requested id: "+userId);
				return failure;
			}
			if( ! accessControlService.userAccess(webapp.getCurrentUser(), user)){
				throw new AccessDeniedException("Privilege violation: user does not have permission to access this user");
			}
			List<User> allUsers = userService.getAllActiveUsers();
			Set<User> supportingStaffs = new HashSet<User>();
			
			// Each submitted id is matched against active users only, and an id with no active
			// user is dropped. A null id list gives an empty set, which clears the user's staff on
			// save. For example, ids [4, 9] with only user 4 active yields a set holding user 4.
			if (supportingStaffForm.getSupportingStaffIds() != null) {
				for (Integer supportingStaffId : supportingStaffForm.getSupportingStaffIds()) {
					for (User nextUser : allUsers) {
						if (nextUser.getId().equals(supportingStaffId)) {
							supportingStaffs.add(nextUser);
							break;
						}
					}
				}
			}

			user.setSupportingStaffs(supportingStaffs);
			userService.saveOrUpdate(user);
			
			
			// After saving, the candidate list is all active users minus the newly saved staff.
			User.removeUsers(allUsers,new ArrayList<User>(user.getSupportingStaffs()));
			
			// The user is both flashed and stored in the session, and staffInfoSaved is flashed
			// for the page shown after the redirect.
			redirectAttributes.addFlashAttribute("currentUser", user);
			session.setAttribute("currentUser", user);
			session.setAttribute("supportingStaffs", user.getSupportingStaffs());
			session.setAttribute("allUsers",allUsers);
			redirectAttributes.addFlashAttribute("staffInfoSaved", true);
		} catch (NumberFormatException e) {
			log.error("Unable to parse userId param: "+request.getParameter(USER_ID_REQ_PARAM));
			return failure;
		}
		// The redirect flag makes the next GET show this form and the refreshed session attributes
		// without rebuilding them.
		supportingStaffForm.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("supportingStaffForm",supportingStaffForm);
        return "redirect:"+redirectUrl;
    }
    
    public void setFailure(String failure) {
		this.failure = failure;
	}
    
}
