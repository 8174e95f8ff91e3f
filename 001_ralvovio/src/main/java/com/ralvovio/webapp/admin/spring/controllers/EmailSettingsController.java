/*
 * Lets an administrator send a test email through a chosen SMTP host and see the result. Both
 * handlers first require ROLE_ADMIN from the WebApp object in the session and throw
 * AccessDeniedException otherwise. Unless the request follows a submit's redirect, the GET handler
 * fills a fresh form from the webapp.smtp.host, webapp.email.from and webapp.smtp.authentication
 * properties, plus the current user's address as recipient. The POST handler sends the message
 * through ReferralsEmailEngine, flashes the returned message, any error and the form, and
 * redirects back with prgRedirect set.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.struts.forms.EmailSettingsForm;
import com.ralvovio.referrals.exception.EmailEngineException;
import com.ralvovio.referrals.util.ReferralsEmailEngine;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * EmailSettingsController to test SMTP Server emails.
 */
@SessionAttributes("emailSettingsForm")
@Controller
public class EmailSettingsController {

	private static final Logger log = LoggerFactory.getLogger(EmailSettingsController.class);

	public static final String USER_ID_REQ_PARAM = "userId";

	/**
	 * Redirects to the same URL and query string with a fresh flashed form when the session form
	 * is missing.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("emailSettingsForm", new EmailSettingsForm());
		return "redirect:" + redirectUrl;
	}

	/**
	 * The form is kept in the session under this name between the GET and the POST.
	 */
	@ModelAttribute("emailSettingsForm")
	public EmailSettingsForm createEmailSettingsForm() {
		return new EmailSettingsForm();
	}

	/**
	 * This method does the data to be displayed on page on Get request
	 * 
	 * @param modelMap
	 * @param request
	 * @param emailSettingsForm
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/emailSettings.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("emailSettingsForm") EmailSettingsForm emailSettingsForm)
			throws Exception {

		log.debug("START:: getEmailSettingsPage () in EmailSettings");
		// The role is read from the WebApp object in the session, so the page is refused to any
		// user lacking ROLE_ADMIN.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}

		// A fresh load starts from the configured settings. A request that follows a submit keeps
		// the flashed form so the entered values stay visible.
		if (!emailSettingsForm.isPrgRedirect()) {
			emailSettingsForm = new EmailSettingsForm();
			emailSettingsForm.setSmtpHost(WebApp.properties.getProperty("webapp.smtp.host"));
			emailSettingsForm.setFromAddress(WebApp.properties.getProperty("webapp.email.from"));
			// Boolean.valueOf yields true only for "true", ignoring case, so a missing or other
			// value means unauthenticated.
			emailSettingsForm.setAuthenticated(Boolean.valueOf(WebApp.properties.getProperty("webapp.smtp.authentication")));
			WebApp app = (WebApp) request.getSession().getAttribute("webapp");
			// The current user's email is the default recipient, so the test reaches the
			// administrator running it.
			emailSettingsForm.setToAddress(app.getCurrentUser().getEmail());
			emailSettingsForm.setSubject("Test email");
			emailSettingsForm.setMessage("This is a test email from eMDT.");
			request.setAttribute("direct", "direct");
			modelMap.put("emailSettingsForm", emailSettingsForm);
		}
		else {
			// it is a prgRedirect request, just reset the flag
			emailSettingsForm.setPrgRedirect(false);
		}

		log.debug("END:: getEmailSettingsPage () in EmailSettings");
		return "/admin/emailSettings";
	}

	@RequestMapping(value = "/admin/emailSettings.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("emailSettingsForm") final EmailSettingsForm emailSettingsForm,
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		log.debug("START:: sendTestEmail () in EmailSettings");
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		String sentMailMessage = null;

		try {
			// The engine's return value becomes the success message. If EmailEngineException is
			// thrown, sentMailMessage stays null and the exception object itself is flashed under
			// "error".
			sentMailMessage = new ReferralsEmailEngine().sendTestEmail(emailSettingsForm.getSmtpHost(),
					emailSettingsForm.getFromAddress(), emailSettingsForm.getMessage(), emailSettingsForm.getToAddress(),
					emailSettingsForm.getSubject());

		}
		catch (EmailEngineException emailEngineException) {
			log.error("Failed to sent the test mail, reason=", emailEngineException);
			redirectAttributes.addFlashAttribute("error", emailEngineException);
		}
		redirectAttributes.addFlashAttribute("sentMailMessage", sentMailMessage);
		redirectAttributes.addFlashAttribute("emailSettingsForm", emailSettingsForm);
		// The flash map holds this same form instance, so setting the flag after adding it still
		// reaches the redirected GET, which then keeps the form.
		emailSettingsForm.setPrgRedirect(true);
		log.debug("END:: sendTestEmail () in EmailSettings");
		return "redirect:" + redirectUrl;
	}
}
