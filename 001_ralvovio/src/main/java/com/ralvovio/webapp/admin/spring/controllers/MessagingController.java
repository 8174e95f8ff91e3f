/*
 * Lets a user view and change which messaging notifications, by email and by inbox, a chosen user
 * receives, at both the admin and the referrals URL. The GET handler needs one of four roles.
 * Unless it follows a post-redirect-get, it fills a fresh form for the user named in the
 * selectedUser parameter, or for the current user. The POST handler saves the two submitted id
 * arrays as a map keyed by messaging type and reloads the form. It then flashes the form with the
 * user list, the active messaging ways, the selected user and a success message.
 * getMessagingFormDetails sets those lists as request attributes and fills the form's selections.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.struts.forms.MessagingForm;
import com.ralvovio.entities.User;
import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.service.MessagingService;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

@SessionAttributes("messagingForm")
@Controller
public class MessagingController {
	
	@Autowired
	private MessagingService messagingService;

	/**
	 * When Spring reports that the session-held form is missing, this redirects to the same URL
	 * with an empty form flashed.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("messagingForm", new MessagingForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("messagingForm")
	public MessagingForm createMessagingForm() {
		return new MessagingForm();
	}

	@RequestMapping(value = {"/admin/messaging.form", "/referrals/messaging.form"}, method = RequestMethod.GET)
	protected String formBackingObject(
			final ModelMap modelMap,
			HttpServletRequest request,
			@ModelAttribute("messagingForm") MessagingForm messagingForm
	) throws Exception {
		if (
			!((WebApp)request.getSession().getAttribute("webapp"))
				.isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_MANAGEMENT", "ROLE_REFERRAL")
		) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}

		if(!messagingForm.isPrgRedirect()) {
			messagingForm = new MessagingForm();
			// A non-numeric selectedUser makes parseInt throw NumberFormatException. With no
			// parameter, the current EMDT user's id is used.
			Integer userId = request.getParameter("selectedUser") != null ? Integer.parseInt(request.getParameter("selectedUser")) : null;
			if(userId == null) {
				EMDTApplication app = (EMDTApplication)request.getSession().getAttribute("emdt");
				userId = app.getCurrentUser().getId();
			}
			getMessagingFormDetails(request, messagingForm, userId);
			modelMap.put("messagingForm", messagingForm);
			// selectedUser is put on the model separately; the POST flashes it as well, because
			// the redirected GET skips this branch.
			modelMap.put("selectedUser", userId);
		} else {
			messagingForm.setPrgRedirect(false);
		}

		return "/admin/messaging";
	}

	@RequestMapping(value = {"/admin/messaging.form", "/referrals/messaging.form"}, method = RequestMethod.POST)
	protected String onSubmit(
			@ModelAttribute("messagingForm") final MessagingForm messagingForm,
			HttpServletRequest request,
			final RedirectAttributes redirectAttributes
	) throws Exception {
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		Integer selectedUserId = messagingForm.getSelectedUser();

		// Get submitted options for user
		Integer[] selectedEmailNotificationsId = messagingForm.getSelectedEmailNotifications();
		Integer[] selectedInboxNotificationsId = messagingForm.getSelectedInboxNotifications();

		// Both types are always put in the map, each with its array exactly as bound from the
		// request.
		Map<MessagingConstants.MessagingTypeEnum, Integer[]> selectedMessaingNotificationMap = new HashMap<>();
		selectedMessaingNotificationMap.put(MessagingConstants.MessagingTypeEnum.EMAIL, selectedEmailNotificationsId);
		selectedMessaingNotificationMap.put(MessagingConstants.MessagingTypeEnum.INBOX, selectedInboxNotificationsId);

		messagingService.saveUserSetting(selectedUserId, selectedMessaingNotificationMap);

		// Reloading rebuilds the form from the settings just saved and sets the request attributes
		// that are read below.
		getMessagingFormDetails(request, messagingForm, selectedUserId);

		// Send data back to frontend
		redirectAttributes.addFlashAttribute("activeMessagingWays", request.getAttribute("activeMessagingWays"));
		redirectAttributes.addFlashAttribute("activeUsersList", request.getAttribute("activeUsersList"));
		redirectAttributes.addFlashAttribute("saveSuccessMessage", "Preferences are saved.");
		redirectAttributes.addFlashAttribute("selectedUser", selectedUserId);

		messagingForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("messagingForm", messagingForm);

		return "redirect:" + redirectUrl;
	}

	/**
	 * Fills request attributes with the WebApp's users and the active messaging ways, then sets
	 * the form's user and its email and inbox selections from that user's saved settings.
	 */
	private void getMessagingFormDetails(
			HttpServletRequest request,
			MessagingForm messagingForm,
			Integer userId
	) {
		// Get user list to show in select
		WebApp webapp=(WebApp)request.getSession().getAttribute("webapp");
		List<User> activeUsersList = webapp.getUsers();
		request.setAttribute("activeUsersList", activeUsersList);

		// A null userId falls back to the id of the first user in the list.
		if(userId == null) userId = activeUsersList.get(0).getId();

		// Check active messaging options
		List<Messaging> messagingList = messagingService.getAllActiveMessagingWays();
		request.setAttribute("activeMessagingWays", messagingList);

		// Get notifications of user
		List<UserMessagingSettings> userPreferencesList = null;

		if(userId != null) {
			messagingForm.setSelectedUser(userId);

			userPreferencesList = messagingService.getUserSetting(userId);

			List<Integer> selectedEmailNotifications = new ArrayList<>();
			List<Integer> selectedInboxNotifications = new ArrayList<>();

			// Settings are split by comparing their type string with the enum constants' toString
			// values, and a type matching neither is skipped. For example, EMAIL/3, INBOX/3 and
			// EMAIL/5 give email [3, 5] and inbox [3].
			for (UserMessagingSettings userMessagingSettings : userPreferencesList) {
				if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.EMAIL.toString())) {
					selectedEmailNotifications.add(userMessagingSettings.getMessagingId());
				} else if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.INBOX.toString())) {
					selectedInboxNotifications.add(userMessagingSettings.getMessagingId());
				}
			}

			messagingForm.setSelectedEmailNotifications(selectedEmailNotifications.toArray(new Integer[selectedEmailNotifications.size()]));
			messagingForm.setSelectedInboxNotifications(selectedInboxNotifications.toArray(new Integer[selectedInboxNotifications.size()]));
		}
	}
}
