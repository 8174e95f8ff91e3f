/*
 * Drives the page that creates or edits a user, served under both the admin and referrals paths. A
 * GET loads the user named by the guid parameter, or makes a new one, checks access, copies the
 * password policy settings from the properties, keeps the user in the session as "edit_user" and
 * fills the form through reset. A POST validates the form, applies roles, status, admin-only
 * password and expiry settings, dates, lock state and hospital, then saves. It then flashes the
 * form with prgRedirect set, so the GET that follows shows that form instead of rebuilding it.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.validators.UserFormValidator;
import com.ralvovio.webapp.admin.struts.forms.UserForm;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;
import com.ralvovio.webapp.security.LoginAttemptService;
import com.ralvovio.webapp.services.RolesService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Controller to handle the page to edit an user
 */
@SessionAttributes({ "userForm" })
@Controller
public class UserController{

	// Holds the user's guid, not the numeric id; it is compared with the current user's getGuid().
	public static final String USER_ID_REQ_PARAM = "userId";
	private static final Logger log = LoggerFactory.getLogger(UserController.class);
	
	@Autowired
	private UserService userService;
	
	@Autowired	
	private RolesService rolesService;
	
	@Autowired	
	private HospitalsService hospitalsService;
	
	@Autowired
	private UserFormValidator validator;
	
	@Autowired
	private AccessControlService accessControlService;
	
	@Autowired
	private LoginAttemptService loginAttemptService;

	/**
	 * This is use in case of pages is directly accessed
	 * without going through request flow. i.e Direct url call
	 * which might result in a session loss
	 *
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		// Flashes an empty form under the session attribute name so that the redirected retry of
		// the same URL and query finds one.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("userForm", new UserForm());
		// Redirect to initial page.
		return "redirect:" + redirectUrl;
	}


	// Gives an empty form whenever the model does not already hold one from the session or a
	// flash.
	@ModelAttribute("userForm")
	public UserForm createUserForm() {

		return new UserForm();
	}
	
	/**
	 * Build a a JSP page using UserForms bean and send it through JSP form.
	 */
	@RequestMapping(value= {"/admin/userform.form","/referrals/userform.form"}, method={RequestMethod.GET})
	protected String formBackingObject(
			ModelMap modelMap,
			HttpServletRequest request,
			@ModelAttribute("userForm") UserForm userForm) throws Exception {
		
		// The admin role is required only when the URI contains "/admin/"; on the referrals path,
		// access to an existing user is still checked below.
		if (!((WebApp)(request.getSession().getAttribute("webapp"))).isAnyRoleGranted("ROLE_ADMIN")  && request.getRequestURI().contains("/admin/")) {
			throw new AccessDeniedException("Privilege violation");
		}
		//if not redirected from prg return form as normal
		if (!userForm.isPrgRedirect()) {
		
		// Replaces the incoming form so that values left over from a previous edit in the session
		// are not shown.
		userForm = new UserForm();
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");

		/*
		 * If no user id exists, create a new user object instead
		 * of trying to load an existing user from the database
		 * using the userId param.
		 */


		User user = null;
		try {
			
			// A missing or empty userId means a new, unsaved user.
			if(StringUtils.isNotEmpty( request.getParameter(USER_ID_REQ_PARAM)) ) {	//This is an exist user and not a new user

				String userId = request.getParameter(USER_ID_REQ_PARAM);
				// When editing oneself, the session's current user object is reused instead of
				// being loaded again.
				if (userId.equals(webapp.getCurrentUser().getGuid())){
					log.debug("Editing current user");
					user = webapp.getCurrentUser();
				} else {
					user =  userService.loadUserByGuid(userId);
					log.debug("Loading user");
					// An unknown guid only sets an error attribute for the view; processing goes
					// on to the access check with a null user.
					if (user == null) {
						log.error("The user specified doesn't seem to exist!. Requested id: " + userId);
						request.setAttribute("error", "The user specified doesn't seem to exist!. Requested id: " + userId );
					}				
				}
				
				// Runs only for existing users, so a new user needs no access check.
				if(!(accessControlService.userAccess(webapp.getCurrentUser(), user))){
					throw new AccessDeniedException("Privilege violation: no access to user");
				}				
			} else { // The param is a new user
				user = new User();
			}
			/*
			 * Setting the Password strength
			 */
			setPasswordStrengthValues(request);
			// These two calls overwrite the user's enforce-strong-password and can-expire flags
			// with the property defaults and expose them as session attributes.
			setEnforceStrngPwdVal(request, user);
			setPasswordCanExpire(request, user);
			session.setAttribute("edit_user", user);
		} catch (NumberFormatException e) {
			log.error("Unable tp parse userId param: " + request.getParameter(USER_ID_REQ_PARAM));
			request.setAttribute("error", "Unable tp parse userId param: " + request.getParameter(USER_ID_REQ_PARAM));
		}

		reset(userForm,  user, webapp.getCurrentUser());

		setAccountLocked(userForm);
		
		modelMap.addAttribute("userForm", userForm);
		} else {
			// The flashed form is already filled; clearing the flag makes a later plain GET
			// rebuild it.
			userForm.setPrgRedirect(false);
		}
		return "editUser"; // View name
	}

	/**
	 * 
	 * Handle form submission.
	 * 
	 * @return Return success path or error path.
	 */
	@RequestMapping(value= {"/admin/userform.form","/referrals/userform.form"}, method={RequestMethod.POST})
	protected String onSubmit(
			@ModelAttribute("userForm") final UserForm userForm,
			HttpServletRequest request,
			BindingResult result,
			final RedirectAttributes redirectAttributes) throws Exception {
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		// Errors are only collected here; the privilege checks below run before they are acted on.
		validator.validate(userForm, result);

			
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		boolean isAdmin = webapp.isAnyRoleGranted("ROLE_ADMIN");
		if (!isAdmin && request.getRequestURI().contains("/admin/")) {
			throw new AccessDeniedException("Privilege violation");
		}

		User user = userForm.getUser();
		// A null id marks a new user, which skips the access check.
		if (user.getId() != null && !(accessControlService.userAccess(webapp.getCurrentUser(), user))) {
			throw new AccessDeniedException("Privilege violation: no access to user");
		}
		// With errors the view is rendered directly, without a redirect, and the form is refilled
		// from the submitted user.
		if (result.hasErrors()) {
			reset(userForm,user,webapp.getCurrentUser());
			setAccountLocked(userForm);
			return "editUser";
		}
		
		// Unticked checkboxes send no parameter, so nulling the selections stops the session-held
		// form from keeping old values.
		if(request.getParameter("selectedRoles") == null){
			userForm.setSelectedRoles(null);
		}
		if(request.getParameter("selectedFilters") == null){
			userForm.setSelectedFilters(null);
		}
		
		//Update Roles as per Selected Roles
		if(isAdmin && "true".equals(request.getParameter("updateRoles"))){
			user.getRoles().clear();
			for(int i=0; userForm.getSelectedRoles() != null && i< userForm.getSelectedRoles().length; i++){
				for(Role role: userForm.getRoles()){
					if(role.getValue().equals(userForm.getSelectedRoles()[i])){

						boolean contains=false;
						for(Role alreadyAddedrole : user.getRoles()){
							if(role.getValue().equals(alreadyAddedrole.getValue())) {
								contains = true;
								break;
							}
						}

						//If role is not added then add it.
						if(!contains){
							user.getRoles().add(role);
						}
					}
					
				}				
			}
		}
		
		
		
		String isDeleted = request.getParameter("delete");
		setUserStatus(request,user, isDeleted);
		String isPaswordChanged=request.getParameter("isPaswordChanged");
		String fromAdmin=request.getParameter("fromAdmin");
		// Only an admin posting fromAdmin=true may change these fields. Boolean.parseBoolean gives
		// false for null or any text other than "true" in any case.
		if(isAdmin && fromAdmin!=null && fromAdmin.equalsIgnoreCase("true")){
			boolean enforceStrongPassword=false;
			try{
				enforceStrongPassword=Boolean.parseBoolean(request.getParameter("enforcePasswordHidden"));
			}catch(Exception e){
				log.warn("Problem with parsing enforcePasswordHidden"+e);
			}
			user.setEnforceStrongPassword(enforceStrongPassword);
			
			boolean passwordCanExpire=false;
			try{
				passwordCanExpire=Boolean.parseBoolean(request.getParameter("pwdExpireHddn"));
			}catch(Exception e){
				log.warn("Problem with parsing pwdExpireHddn"+e);
			}
			user.setPasswordCanExpire(passwordCanExpire);
			
			String accountExpDate = user.getStrdateAccountExpires();
			// An empty expiry string clears the account expiry date.
			if(StringUtils.isNotEmpty(accountExpDate)){
				user.setDateAccountExpires(CalendarUtils.stringToDate(accountExpDate));
			}else{
				user.setDateAccountExpires(null);
			}
		}
		
		// The creation date text is parsed as dd/MM/yyyy HH:mm:ss; on a parse failure the stack
		// trace is printed and the existing creation date stays.
		if (StringUtils.isNotEmpty(user.getStrCreationDate())) {
			/*the dateCreated and dateCreatedActual are in format 'dd/MM/yyyy HH:mm:ss' */
			String format="dd/MM/yyyy HH:mm:ss";
			DateFormat sdf = new SimpleDateFormat(format);
			try {
				user.setCreationDate(sdf.parse(user.getStrCreationDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// If the form says unlocked but the login service still blocks the username, the blocks
		// are cleared for every address.
		if(!userForm.isAccountLocked() && loginAttemptService.isBlockedFromAnyAddress(user.getUsername())){
			loginAttemptService.loginSucceededFromAllAddresses(user.getUsername());
		}


		user.setModifiedDate(new Date());
		
		//If hospital selected then update to its object in user model
		Hospitals lHospital=getSelectedUserHospital(userForm.getSelectedHospital());
		// A blank or non-numeric selection sets the hospital to null.
		user.setHospital(lHospital);
		
		userService.saveOrUpdate(user);
		String username = userForm.getUser().getUsername();
		String message = "User "+username+" has been saved";
		// The session copy is replaced with the saved user, which the later warning fields also
		// change.
		session.setAttribute("edit_user", user);
		request.setAttribute("msg", message);
		redirectAttributes.addFlashAttribute("msg",message);
		
		String editsupportingStaff = request.getParameter("editsupportingStaff");
		if (editsupportingStaff!=null && editsupportingStaff.equals("true")) {
			// Returns before the session refresh and the PRG setup below.
			return "redirect:../admin/supportingStaff.form";
		}else if(isPaswordChanged!=null && isPaswordChanged.equalsIgnoreCase("true")){
			// These warning values are set after saveOrUpdate, so they change only the in-memory
			// user that is also held in the session.
			user.setRemainingDaysPwdExpiryWarning(-5);
			user.setRemainingHrsPwdExpiryWarning(0L);
		}
		
		if("true".equalsIgnoreCase(isDeleted)){
			// A deleted user is sent to the list view directly, not by redirect.
			return "/admin/listUsers";
		}
		// Refreshes the session's user and hospital, which matters when the current user edited
		// themself.
		userService.resetUserAndHospitalFromSession(webapp);
		
		reset(userForm,user,webapp.getCurrentUser());
		setAccountLocked(userForm);
		// Tells the following GET to show this flashed form as it is.
		userForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("userForm", userForm);
		return "redirect:" + redirectUrl;
	}
	
	
	// Marks a user deleted when the delete parameter is "true" in any case, otherwise undeleted. A
	// missing user.enabled parameter, as sent by an unticked checkbox, disables the user; a
	// present one leaves the bound value.
	private void setUserStatus(HttpServletRequest request, User user, String deleted){
		String enabledStatus = null;
		enabledStatus = request.getParameter("user.enabled");
		
		if("true".equalsIgnoreCase(deleted)){
			
			String username = user.getUsername();
			WebApp webapp = (WebApp)(request.getSession().getAttribute("webapp"));
			user.setDeleted(true);
			// The username gets " deleted " and the current date appended; the audit message keeps
			// the old name read before this change.
			user.setUsername(user.getUsername()+ " deleted "+new Date());
			String action = "User Deleted";
			String msg = "User " + user.getFullName()+ " with username :"+username+ " deleted by " +webapp.getCurrentUser().getFullName();
			Auditor.logAuditRecords(webapp.getCurrentUser().getId(), null, action, msg, "REFERRALS", null);					
		}else{
			user.setDeleted(false);
			if(enabledStatus ==null){
				user.setEnabled(false);
			}	
		}
	}

	/**
	 * Calls HospitalService to get the Hospital on basis of id. Exception can be possibly
	 * when  there is no Hospital selected by user.
	 * 
	 * @return Hospitals for given id
	 */
	private Hospitals getSelectedUserHospital(String selectedHospital) {
		// Returns null for null, blank or non-numeric input; a HospitalException becomes an
		// IllegalStateException.
		int selectedHospitalId = 0;
		Hospitals lHospitals = null;
		if(selectedHospital!= null && selectedHospital.trim().length() !=0){
			try {
				selectedHospitalId =  Integer.parseInt(selectedHospital);
				lHospitals = hospitalsService.getHospitalById(selectedHospitalId);
			} catch ( NumberFormatException nfe) {
				log.debug("No Hospital selected");
			} catch (HospitalException e) {
				throw new IllegalStateException("Unable to load hospital " + selectedHospitalId, e);
			}
		}
		return lHospitals;
	}

	private void setPasswordCanExpire(HttpServletRequest request, User user) {
		// The property "true" in any case gives true; a missing or other value gives false. The
		// session attribute holds the matching string.
		String passwordCanExpire = WebApp.properties.getProperty("password.can.expire");
		if(passwordCanExpire!=null && passwordCanExpire.equalsIgnoreCase("true")){
			user.setPasswordCanExpire(true);
			request.getSession().setAttribute("passwordCanExpireVal", passwordCanExpire);
		}else{
			request.getSession().setAttribute("passwordCanExpireVal", "false");
			user.setPasswordCanExpire(false);
		}
	}

	/*
	 * Enforce Strong Password
	 */
	private void setEnforceStrngPwdVal(HttpServletRequest request, User user) {
		// Same rule as setPasswordCanExpire, for the enforce.strong.password property.
		String enforceStrngPwdVal = WebApp.properties.getProperty("enforce.strong.password");
		if(enforceStrngPwdVal!=null && enforceStrngPwdVal.equalsIgnoreCase("true")){
			user.setEnforceStrongPassword(true);
			request.getSession().setAttribute("enforceStrngPwdVal", enforceStrngPwdVal);
		}else{
			request.getSession().setAttribute("enforceStrngPwdVal", "false");
			user.setEnforceStrongPassword(false);
		}
	}



	// Fills the form from the user. It clears both password fields, lists all roles, and marks
	// selected the values of the user's roles: a user with roles X and Y gives selectedRoles
	// ["X","Y"]. It also sets the self-edit, new-user and hospital fields.
	public void reset(UserForm userForm, User user, User currentUser) {
		userForm.setUser(user);
		userForm.setPass1(null);
		userForm.setPass2(null);
		userForm.setRoles(rolesService.getRoles());
		
		String[] selectedRoles = new String[user.getRoles().size()];
		
		int i = 0;
		for(Role role: user.getRoles()){
			selectedRoles[i] = role.getValue();
			i++;
		}
		userForm.setSelectedRoles(selectedRoles);
		List<Role> roles = rolesService.getRoles();
		userForm.setRoles(roles);
		
		// loginUserIsEditingUser is set only to "yes" here and is never reset to another value in
		// this method.
		if( (currentUser!=null) && currentUser.getId().equals(user.getId()) ){
			userForm.setLoginUserIsEditingUser("yes");
		}


		// newUser is "true" only while the user has no id, that is, before its first save.
		if(user.getId() == null){
			userForm.setNewUser("true");
		}else{
			userForm.setNewUser("false");
		}
		
		// With no hospital the form's previous selectedHospital value is left as it was.
		if(user.getHospital() != null){
			String selectedHospital = user.getHospital().getId()+"";
			userForm.setSelectedHospital(selectedHospital);
		}
		

	}

	private void setPasswordStrengthValues(HttpServletRequest request) {
		// The raw property strings go to the view unparsed, so a missing property gives a null
		// attribute.
		String passwordMinimumLength = WebApp.properties.getProperty("password.minimum.length");
		String passwordIncludeNumeric = WebApp.properties.getProperty("password.include.numeric");
		String passwordIncludeUpperCase = WebApp.properties.getProperty("password.include.uppercase");
		String passwordIncludeSpecialChar = WebApp.properties.getProperty("password.include.non-alpha");

		request.setAttribute("passwordMinimumLength", passwordMinimumLength);
		request.setAttribute("passwordIncludeNumeric", passwordIncludeNumeric);
		request.setAttribute("passwordIncludeUpperCase", passwordIncludeUpperCase);
		request.setAttribute("passwordIncludeSpecialChar", passwordIncludeSpecialChar);

	}

	private void setAccountLocked(UserForm userForm) {
		// The lock flag comes from the login attempt service, not from the user entity.
		userForm.setAccountLocked(loginAttemptService.isBlockedFromAnyAddress(userForm.getUser().getUsername()));
	}

}
