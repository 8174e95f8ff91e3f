/*
 * Runs the self-service account application for a user who received an emailed link. The GET
 * handler splits the link's tkn value into a token and a final check digit, then looks up the
 * pending request and accepts it only if it is unexpired and unused. On success it marks the link
 * used and stores the request's email in the session under applyAccountEmail. The POST handler
 * refuses to save anything unless that session email exists. Otherwise it creates a disabled user,
 * notifies the admin and the user, then redirects with flash attributes. It sets the user's
 * prgRedirect flag so that the next GET shows the flashed result instead of checking a token
 * again.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.RequestLoginAccountInfo;
import com.ralvovio.entities.User;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.EncodeDecodeUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.AccountService;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeps the "user" model attribute in the HTTP session between this controller's requests, so the
 * user flashed by the POST is what the redirected GET receives.
 */
@SessionAttributes("user")
@Controller
public class ApplyLoginAccountController {
	
	private static final Logger log = LoggerFactory.getLogger(ApplyLoginAccountController.class);

	@Autowired
	private AccountService accountService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private NamedListService namedListService;
	
	/**
	 * The POST handler calls encode on this field, so account creation needs a PasswordEncoder
	 * bean to be present.
	 */
	@Autowired(required = false)
	private PasswordEncoder passwordEncoder;

	/**
 	 * handles exception of HttpSessionRequiredException.
 	 * it will addflashattribute user and redirects to our target page
 	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(final HttpServletRequest request,final RedirectAttributes redirectAttributes) {
		// Rebuilds the current URL with its query string so the retry lands on the same page, with
		// a fresh flashed User seeding the missing session attribute.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("user", new User());
		return "redirect:" + redirectUrl;
	}
	/**
	 * put user form backing object into the model.
	 */
	@ModelAttribute("user")
	public User createUser() {
		return new User();
	}
	
	/**
	 * This method is used for showing applyforaccount form.
	 * @param modelMap
	 * @param request
	 * @param user
	 * @return applyforlogin view
	 * @throws Exception
	 */
	@RequestMapping(value = "/applyforaccount.form",method = RequestMethod.GET)
	protected String requestApplyforaccount(final ModelMap modelMap, final HttpServletRequest request, @ModelAttribute("user") User user) throws Exception {
		
		log.debug("Entering handleRequestInternal..........");
		// A true prgRedirect means this GET follows the POST redirect, so the flashed user and
		// messages are shown unchanged and the flag is cleared so a reload rebuilds the form.
		if (!user.isPrgRedirect()) {
		user= new User();
		int seconds = 1;
		int milliSeconds = seconds * 1000;
		// Every fresh form load pauses for one second (1 * 1000 ms) before doing any work.
		Thread.sleep(milliSeconds);
			
			// The user from getEmdtUser carries the password-policy flags and is kept disabled, so
			// the account stays inactive until it is activated.
			user = this.getEmdtUser(request);
			user.setEnabled(false);
			List<Hospitals> hospList=hospitalsService.getAllHospitals();
			request.setAttribute("hospList",hospList);
			
			// load the available choices for the suffix drop down list
			List<String> suffixList = namedListService.loadUserSuffix();
			request.setAttribute("suffixList",suffixList);
			
			// load the available choices for the prefix drop down list
			List<String> prefixList = namedListService.loadUserPrefix();
			request.setAttribute("prefixList",prefixList);

			// A request parameter takes precedence over a request attribute of the same name, and
			// token checking runs unless the action equals "submit", ignoring case.
			String action = (String)(request.getParameter("action")!=null?request.getParameter("action"):request.getAttribute("action"));
			
			if (action == null || (action != null && !action.equalsIgnoreCase("submit"))) {
				if ((request.getParameter("tkn") != null) && (request.getParameter("tkn").length() > 0)) {
					
				String tokenWithCheckdigit = request.getParameter("tkn");
				//This is the tokenWithCheckdigit from the parameter tkn,
				//we will calulate checkdigit for this token.
				String token = tokenWithCheckdigit.substring(0, tokenWithCheckdigit.length() - 1);
				int chkDigit = EncodeDecodeUtils.getCheckDigit(token);
				
				Character c = tokenWithCheckdigit.charAt(tokenWithCheckdigit.length() - 1);
				//the checkdigit from request parameter will be string character, it will be converted to 
				//integer and stored in variable chkDigitfromUrl.
				String s = c.toString();
				// Character.digit returns -1 when the final character is not a decimal digit.
				int chkDigitfromUrl = Character.digit(s.charAt(0), 10);
				//Here we will do the matching of values.
				if(chkDigitfromUrl==chkDigit) {	
					RequestLoginAccountInfo requestLoginAccountInfo = accountService.getRequestLoginAccountInfoByToken(token);
				
					// Accepts only a record that was found, has not expired relative to its
					// creation date, and whose URL is unused; marking it used and persisting it
					// makes each link work once.
					if (requestLoginAccountInfo != null && (requestLoginAccountInfo == null || (!requestLoginAccountInfo.isTokenExpired(requestLoginAccountInfo.getCreatedDate()) && !requestLoginAccountInfo.getIsUrlUsed()))) {
						if (requestLoginAccountInfo != null) {
							user.setEmail(requestLoginAccountInfo.getEmail());
							// The POST handler checks this session value as proof that a valid
							// link was opened and refuses to submit without it.
							request.getSession().setAttribute("applyAccountEmail", requestLoginAccountInfo.getEmail());
							requestLoginAccountInfo.setIsUrlUsed(true);
							accountService.update(requestLoginAccountInfo);
							request.setAttribute("isadmin", false);	// user not admin, redirect link
							// The POST handler reads a parameter of the same name and passes it to
							// the admin notification.
							String accountCreationReqdate = CalendarUtils.formatDate(requestLoginAccountInfo.getCreatedDate(),"dd MMMMM yyyy HH:mm");
							request.setAttribute("accountCreationReqdate", accountCreationReqdate);
						}
					} else {
						// Shown when no record matches the token, the token has expired, or the
						// link was already used.
						request.setAttribute("errMsg", "session expired, please click Continue to request for a new token.");
					}
				}else {
					request.setAttribute("errMsg","The request cannot be fulfilled, suspicious URL supplied. Please click Continue to request for a new token.");
				}
			}else{
				request.setAttribute("errMsg","The link does not contain a token,please click Continue to request for a new token .");
			}
			}
	
			modelMap.addAttribute("user", user);
			
		}else {
			user.setPrgRedirect(false);
		}
		return "applyforlogin";
	}
	
	/**
	 * This method is to apply for new account by getting user preference details and save into database and send emails to admin.
	 * @param user
	 * @param request
	 * @param redirectAttributes
	 * @return redirect to the prepared redirect url
	 * @throws Exception
	 */
	@RequestMapping(value = "/applyforaccount.form", method = RequestMethod.POST)
	protected String applyforaccount(@ModelAttribute("user") final User user, final HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		String redirectUrl;
		redirectUrl = RequestUtils.prepareRedirectUrl(request);
		String tokenEmail = (String) request.getSession().getAttribute("applyAccountEmail");
		// If no validated link was opened in this session, nothing is saved and only an error
		// message is flashed.
		if(user != null && tokenEmail == null) {
			redirectAttributes.addFlashAttribute("errorMsg", "The request cannot be fulfilled. Please click Continue to request for a new token.");
		} else if(user != null) {
			if(userService.isNewUserDuplicate(user.getUsername())){
				redirectAttributes.addFlashAttribute("errorMsg", "duplicate-user.");
			}else{
				
				// The hospital comes from the hospitalCode request parameter, looked up by
				// organisation code.
				String hospitalCode=request.getParameter("hospitalCode");
				Hospitals hospital=hospitalsService.loadHospitalByOrgCode(hospitalCode);
				user.setHospital(hospital);
				user.setDeleted(false);
				user.setEnabled(false);
				// The submitted password is replaced by its encoded form before saving, and the
				// account is stored as not deleted and disabled.
				user.setPassword(passwordEncoder.encode(user.getPassword()));
				userService.saveOrUpdate(user);
				// Removing the session email after saving means this session cannot create a
				// second account from the same validated link.
				request.getSession().removeAttribute("applyAccountEmail");
				List<User> userList = userService.findByUsernames("admin");
				// The admin notice goes to the first user returned for username "admin", so at
				// least one must exist; if none exists, get(0) throws after the user is already
				// saved.
				User admin = userList.get(0);				
				String accountCreationReqdate = request.getParameter("accountCreationReqdate");
				accountService.notifyAdmin(user, admin, accountCreationReqdate);
				accountService.notifyUser(user);	
				redirectAttributes.addFlashAttribute("successMsg", "Login account has been created successfully and is being reviewed for activation.");
			}
		}
		// Flashing the user with prgRedirect set lets the redirected GET render the messages
		// without revalidating a token.
		user.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("user", user);
		return "redirect:" + redirectUrl;
	}
	
	//Get the user object to set some parameters on UI
	private User getEmdtUser(HttpServletRequest request){
		
		User user = new User();
		String enforceStrngPwdVal = WebApp.properties.getProperty("enforce.strong.password");
		if((enforceStrngPwdVal!=null) && (enforceStrngPwdVal.equalsIgnoreCase("true"))){
			user.setEnforceStrongPassword(true);
			request.getSession().setAttribute("enforceStrngPwdVal",enforceStrngPwdVal);
		}else{
			request.getSession().setAttribute("enforceStrngPwdVal","false");
			user.setEnforceStrongPassword(false);
		}
		
		String passwordCanExpire = WebApp.properties.getProperty("password.can.expire");
		if((passwordCanExpire!=null) && (passwordCanExpire.equalsIgnoreCase("true"))){
			user.setPasswordCanExpire(true);
			request.getSession().setAttribute("passwordCanExpireVal",passwordCanExpire);
		}else{
			request.getSession().setAttribute("passwordCanExpireVal","false");
			user.setPasswordCanExpire(false);
		}

		return user;
	}
	
	
}
