/*
 * Shows and processes the change-password page for the user held in a session-scoped "userForm",
 * under both the admin and the referrals path. The GET requires a selected user and that the
 * logged-in user may access that user, then exposes the password strength settings to the page.
 * The POST requires ROLE_ADMIN on the admin path, runs the validator, and requires and verifies
 * the current password when users change their own. It then stores the newly encoded password,
 * stamps dates, writes an audit record and redirects to the user form page. Both handlers fall
 * back to the user list view when the form holds no user.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.entities.User;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.validators.PasswordValidator;
import com.ralvovio.webapp.admin.struts.forms.UserForm;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("userForm")
@Controller
public class PasswordController {
	 public static final String USER_ID_REQ_PARAM = "userId";
	 private static final Logger log  = LoggerFactory.getLogger(PasswordController.class);
     @Autowired
     private UserService userService;
     @Autowired
     private PasswordValidator validator;
     @Autowired
     private AccessControlService accessControlService;
     /**
      * Used both to check the typed current password against the stored encoded one and, through
      * WebApp.setUserPassword, to encode the new password.
      */
     @Autowired
 	private PasswordEncoder passwordEncoder;
       

      /**
       * Supplies an empty form only when the session does not hold a userForm yet.
       */
      @ModelAttribute("userForm")
      public UserForm setupForm() {
          return new UserForm();
      }

      @RequestMapping(value = { "/admin/userPassword.form", "/referrals/userPassword.form" }, method = RequestMethod.GET)
      protected String formBackingObject(final ModelMap modelMap, final HttpServletRequest request, @ModelAttribute("userForm") UserForm userForm) throws Exception {
          User user  = userForm.getUser();
          log.debug("Change password");
  		// With no selected user, the user list view is returned with an "error" request attribute
  		// instead of the change page.
  		if (user == null) {
  			log.warn("Please select the user to change/Reset Password. User not in session");
  			request.setAttribute("error", "Please select the user to change/Reset Password. User not in session");
  			return "/admin/listUsers";
  		}
  		HttpSession session = request.getSession();	
  		WebApp webapp=(WebApp) session.getAttribute("webapp");
  		// The access service decides whether the logged-in user may act on the selected user; a
  		// refusal aborts the request with AccessDeniedException.
  		if( ! accessControlService.userAccess(webapp.getCurrentUser(), user)){
  			throw new AccessDeniedException("Privilege violation: no access to user");
  		}

          setPasswordStrengthValues(request);
          return "changePassword";
      }
      
      /**
       * Copies four password settings from WebApp.properties into request attributes for the page;
       * an absent property gives a null attribute. It runs on the GET and again when the POST
       * redisplays the page with errors, because request attributes do not outlast a request.
       */
      private void setPasswordStrengthValues(final HttpServletRequest request) {
  		String passwordMinimumLength = WebApp.properties.getProperty("password.minimum.length");
  		String passwordIncludeNumeric = WebApp.properties.getProperty("password.include.numeric");
  		String passwordIncludeUpperCase = WebApp.properties.getProperty("password.include.uppercase");
  		String passwordIncludeSpecialChar = WebApp.properties.getProperty("password.include.non-alpha");
  		request.setAttribute("passwordMinimumLength", passwordMinimumLength);
  		request.setAttribute("passwordIncludeNumeric", passwordIncludeNumeric);
  		request.setAttribute("passwordIncludeUpperCase", passwordIncludeUpperCase);
  		request.setAttribute("passwordIncludeSpecialChar", passwordIncludeSpecialChar);
  	}

      @RequestMapping(value = {"/admin/userPassword.form", "/referrals/userPassword.form" }, method = RequestMethod.POST)
      protected String onSubmit(@ModelAttribute("userForm") final UserForm userForm, final HttpServletRequest request, BindingResult result, final RedirectAttributes redirectAttributes) throws Exception {

			// Only URIs containing "/admin/" demand ROLE_ADMIN; a post to the referrals path
			// passes this check without it.
			if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN") && request.getRequestURI().contains("/admin/")) {
				throw new AccessDeniedException("Privilege violation");
			}

  		HttpSession session = request.getSession();
  		WebApp webapp=(WebApp) session.getAttribute("webapp");

  		User user = userForm.getUser();
  		if (user == null) {
  			log.warn("Please select the user to change/Reset Password. User not in session");
  			request.setAttribute("error", "Please select the user to change/Reset Password. User not in session");
  			return "/admin/listUsers";
  		}
        // The validator records its errors in result, and the current password checks below add to
        // the same result, so all errors show together.
        validator.validate(userForm,result);
  		// only validate currentPass when logged in user is editing their own
  		// password not when admin is editing it!
  		if ((Objects.equals(webapp.getCurrentUser().getId(), user.getId()) || userForm.getLoginUserIsEditingUser().equalsIgnoreCase("yes")) && StringUtils.isNotEmpty(user.getPassword())) {
  			if (StringUtils.isEmpty(userForm.getCurrentPass())) {
  			
  			userForm.setErrors("You must enter your current password.");
  			// The message text doubles as the error code for the currentPass field.
  			result.rejectValue("currentPass","You must enter your current password.");
  			}
  			else if (!passwordEncoder.matches(userForm.getCurrentPass(), user.getPassword())) {
  			
  			// Reached when matches finds that the typed password does not fit the stored encoded
  			// one.
  			userForm.setErrors("Current password provided does not verify.");
  			result.rejectValue("currentPass","Current password provided does not verify.");
  			
  			}
  		}

  		// Any error redisplays the page without a redirect, so the strength settings must be set
  		// again first.
  		if (result.hasErrors()) {
  			setPasswordStrengthValues(request);
  			log.info(userForm.getErrors());
  			return "changePassword";
  		}
  		
  		//Update user's password
  		WebApp.setUserPassword(user, userForm.getPass1(),passwordEncoder);
  		// Both dates are set before saveOrUpdate, so the stored user carries them with the new
  		// password.
  		user.setModifiedDate(new Date());

  		user.setDatePasswordLastChanged(new Date());
  		log.info("Updating password for user id=" + user.getId());
  		userService.saveOrUpdate(user);
  		
  		final String passwordAction = "Password changed";
        String passwordMsg = "Password changed by " + webapp.getCurrentUser().getUsername()
				+ " for user " + user.getUsername();
		// The audit source depends on the acting user: "EMDT" for an admin, "REFERRALS" otherwise;
		// the message names both actor and target, e.g. "Password changed by <actor> for user
		// <target>".
		if (webapp.hasAdminRole(webapp.getCurrentUser())) {				
			Auditor.logAuditRecords(webapp.getCurrentUser().getId(),	null, passwordAction, passwordMsg, "EMDT", null);
		}else {
			Auditor.logAuditRecords(webapp.getCurrentUser().getId(),	null, passwordAction, passwordMsg, "REFERRALS", null);
		}
  		
  		String message = "Password changed.";
  					
  		// The message goes both to the request and to the flash attributes, so it also reaches the
  		// page shown after the redirect.
  		session.setAttribute("edit_user", user);
  		request.setAttribute("msg", message);
  		redirectAttributes.addFlashAttribute("msg",message);
  		redirectAttributes.addFlashAttribute("userForm", userForm);
  	     // The relative redirect names the user by GUID, not by numeric id.
  	     return "redirect:userform.form?userId="+user.getGuid();
      }
}
