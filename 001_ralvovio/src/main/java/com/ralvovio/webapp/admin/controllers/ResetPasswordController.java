/*
 * Serves the password-reset page for links that carry a token with a check digit appended, and
 * handles the form post that sets the new password. The GET handler checks the check digit, looks
 * up the reset record, marks the link as used and puts the token's user in the model. The POST
 * handler checks the record again, stores the encoded password, marks the record as updated and
 * redirects back. The "user" session attribute carries a prgRedirect flag, so the GET that follows
 * a POST only clears the flag and shows the page, without handling the token again.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.entities.User;
import com.ralvovio.util.EncodeDecodeUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.PasswordService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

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

@SessionAttributes("user")
@Controller
public class ResetPasswordController {

	private static final Logger log = LoggerFactory.getLogger(ResetPasswordController.class);

	@Autowired
	private PasswordService passwordService;

	@Autowired
	private UserService userService;

	@Autowired(required = false)
	private PasswordEncoder passwordEncoder;

	/**
	 * Runs when the "user" session attribute is missing. It redirects to the same URL and query
	 * string, and passes a fresh User as a flash attribute so the handler can bind "user" after
	 * the redirect.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("user", new User());

		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("user")
	public User createUser() {
		return new User();
	}

	@RequestMapping(value = "/resetpassword.form", method = RequestMethod.GET)
	protected String requestResetPassword(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("user") User user) throws Exception {
		// A false flag means a direct visit to the link, so the token is processed. A true flag
		// means this GET is the redirect after a POST, so only the flag is cleared and any flashed
		// messages are shown.
		if (!user.isPrgRedirect()) {
			user = new User();
			log.debug("Entering handleRequestInternal..........");
			if (request.getParameter("action") != null && request.getParameter("action").equals("resetpassword")) {
				// Each reset-link request with action=resetpassword waits one second before any
				// token checks.
				int seconds = 1;
				int milliSeconds = seconds * 1000;
				Thread.sleep(milliSeconds);
				String enforceStrngPwdVal = WebApp.properties.getProperty("enforce.strong.password");
				// The page gets "false" unless the property is "true" in any letter case.
				if (enforceStrngPwdVal != null && enforceStrngPwdVal.equalsIgnoreCase("true")) {
					request.setAttribute("enforceStrngPwdVal", enforceStrngPwdVal);
				} else {
					request.setAttribute("enforceStrngPwdVal", "false");
				}

				if (request.getParameter("tkn") != null && request.getParameter("tkn").length() > 0) {
					String tokenWithCheckdigit = request.getParameter("tkn");
					// The last character is the check digit. For "abc7" the token is "abc" and the
					// digit is 7. A non-digit last character gives -1 for the comparison.
					String token = tokenWithCheckdigit.substring(0, tokenWithCheckdigit.length() - 1);
					int chkDigit = EncodeDecodeUtils.getCheckDigit(token);
					Character c = tokenWithCheckdigit.charAt(tokenWithCheckdigit.length() - 1);
					String s = c.toString();
					int chkDigitfromUrl = Character.isDigit(c) ? Integer.parseInt(s) : -1;
					if (chkDigitfromUrl == chkDigit) {
						ResetPasswordInfo resetPasswordInfo = passwordService.getResetPasswordInfoByToken(token);
						// A missing, expired or already-used record only sets the error message.
						// Control still reaches the block below whenever a record exists.
						if (resetPasswordInfo == null || ((resetPasswordInfo != null) && (resetPasswordInfo.isTokenExpired(resetPasswordInfo.getCreatedDate()) || resetPasswordInfo.getIsUrlUsed()))) {
							request.setAttribute("errMsg", "session expired, please click Continue to request for a new token.");
						}
						// The first time the link is opened it is marked used, so a second visit
						// gets the expired message. The page's user is then the account that owns
						// the token.
						if (resetPasswordInfo != null) {

							Integer userId = resetPasswordInfo.getUserId();
							user = userService.loadUserById(userId);
							resetPasswordInfo.setIsUrlUsed(true);
							passwordService.update(resetPasswordInfo);
							String passwordAction = "Reset Password Request";
							String passwordMsg = "Reset Password Request by " + user.getUsername() + " for user " + user.getUsername();
							Auditor.logAuditRecords(user.getId(), null, passwordAction, passwordMsg, "EMDT", null);

						}
					} else {
						request.setAttribute("errMsg", "The request cannot be fulfilled, suspicious URL supplied. Please click Continue to request for a new token.");
					}
				} else {
					request.setAttribute("errMsg", "The link does not contain a token,please click Continue to request for a new token .");
				}

			}
			modelMap.addAttribute("user", user);
		} else {
			user.setPrgRedirect(false);
		}
		return "/resetpassword";
	}

	@RequestMapping(value = "/showresetpassword.form", method = RequestMethod.GET)
	protected String showForm() {

		return "/resetpassword";
	}

	@RequestMapping(value = "/resetpassword.form", method = RequestMethod.POST)
	protected String resetPassword(@ModelAttribute("user") final User user, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		// The redirect target is computed before the checks, so the success and failure paths both
		// redirect to the same URL.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		if (user != null) {
			String tokenWithCheckdigit = request.getParameter("tkn");

			ResetPasswordInfo resetPasswordInfo = null;
			if (tokenWithCheckdigit != null && tokenWithCheckdigit.length() > 0) {
				// The check digit is removed here but not checked. The record is found by the
				// token alone.
				String token = tokenWithCheckdigit.substring(0, tokenWithCheckdigit.length() - 1);
				resetPasswordInfo = passwordService.getResetPasswordInfoByToken(token);
			}

			// A null isPasswordUpdated counts as not updated. Once the flag is true, the same
			// token cannot change the password a second time.
			if (resetPasswordInfo != null && !resetPasswordInfo.isTokenExpired(resetPasswordInfo.getCreatedDate()) && !Boolean.TRUE.equals(resetPasswordInfo.getIsPasswordUpdated())) {
				User tokenUser = userService.loadUserById(resetPasswordInfo.getUserId());
				String encodedPassword = passwordEncoder.encode(user.getPassword());
				tokenUser.setPassword(encodedPassword);
				tokenUser.setDatePasswordLastChanged(new Date());
				// The form user also gets the encoded value, so the plain password is not what is
				// flashed back through the redirect.
				user.setPassword(encodedPassword);
				userService.saveOrUpdate(tokenUser);

				resetPasswordInfo.setIsPasswordUpdated(true);

				passwordService.update(resetPasswordInfo);

				redirectAttributes.addFlashAttribute("successMsg", "Password Changed successfully , click Continue to login to the Application.");
				String passwordAction = "Password changed";
				String passwordMsg = "Password changed by " + tokenUser.getUsername() + " for user " + tokenUser.getUsername();
				Auditor.logAuditRecords(tokenUser.getId(), null, passwordAction, passwordMsg, "EMDT", null);
			} else {
				redirectAttributes.addFlashAttribute("errMsg", "session expired, please click Continue to request for a new token.");
			}
		}
		// Setting the flag before flashing the user makes the following GET skip token processing
		// and just show the flashed message.
		user.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("user", user);
		return "redirect:" + redirectUrl;
	}
}
