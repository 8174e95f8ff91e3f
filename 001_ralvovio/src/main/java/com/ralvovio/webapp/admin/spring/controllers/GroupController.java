/*
 * Edits an access-control group's name and member list for administrators. GET picks the group
 * from the id parameter: a new empty group for "new", a stored group for a numeric id, or the
 * editGroup session attribute when no id is given. It also lists all active users to choose from.
 * POST replaces the group's members with the users whose usernames are in the form's selected
 * array and saves the group, unless another group with a different id already has that name. Both
 * handlers require ROLE_ADMIN, and the form follows the same redirect-after-post pattern with a
 * prgRedirect flag.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.GroupForm;
import com.ralvovio.webapp.services.AclGroupService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;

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

/**
 * Handles acl.group editing.
 */
@SessionAttributes("groupForm")
@Controller
public class GroupController {

	private static final Logger log = LoggerFactory.getLogger(GroupController.class);

	@Autowired
	private UserService userService;

	@Autowired
	private AclGroupService aclGroupService;

	/**
	 * Redirects to the same URL and query string with a fresh flashed form when the session form
	 * is missing.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("groupForm", new GroupForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("groupForm")
	public GroupForm createGroupForm() {
		return new GroupForm();
	}

	@RequestMapping(value = "/admin/group.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("groupForm") GroupForm groupForm) throws Exception {
		// The role is read from the WebApp object in the session; a user lacking ROLE_ADMIN gets
		// AccessDeniedException.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		if (!groupForm.isPrgRedirect()) {
			// not a prgRedirect request, clean up form
			groupForm = new GroupForm();
			HttpSession session = request.getSession();
			String idVal = request.getParameter("id");
			reset(groupForm, idVal, session);
			modelMap.put("groupForm", groupForm);
		}
		else {
			// it is a prgRedirect request, just reset the flag
			groupForm.setPrgRedirect(false);
		}

		return "/admin/editGroup";
	}

	@RequestMapping(value = "/admin/group.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("groupForm") final GroupForm groupForm, HttpServletRequest request,
			final RedirectAttributes redirectAttributes) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		AclGroup group = groupForm.getGroup();
		// The group is null when reset could not load it, so the save is skipped and an error is
		// flashed instead.
		if (group == null) {
			redirectAttributes.addFlashAttribute("errorMsg", "group not found");
			return "redirect:" + redirectUrl;
		}
		// Membership is rebuilt from scratch, so an empty or missing selection saves the group
		// with no members.
		group.getMembers().clear();
		if (groupForm.selected != null && groupForm.selected.length > 0) {
			List<User> users = this.userService.findByUsernames(groupForm.selected);
			for (User u : users) {
				group.addMember(u);
			}
		}

		// check if there is another group with same name
		AclGroup existingGroup = aclGroupService.findGroup(group.getName());
		// A group found by the same name counts as a conflict only if its id differs. A new group
		// with no id therefore also conflicts with any existing group of that name.
		if (existingGroup != null && !existingGroup.getId().equals(group.getId())) {
			redirectAttributes.addFlashAttribute("errorMsg", "group already exists" + group.getName());
		}
		else {
			aclGroupService.save(group);
		}

		// The form is flashed with the flag set in both outcomes, so the GET shows the submitted
		// state and any error.
		groupForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("groupForm", groupForm);
		return "redirect:" + redirectUrl;

	}

	/**
	 * This method set the AclGroup for the selected id and the session, also gets all
	 * active User(s) and set it to resetForm
	 * 
	 * @param resetForm
	 * @param idVal
	 * @param session
	 */
	public void reset(GroupForm resetForm, String idVal, HttpSession session) {
		AclGroup group = null;
		// An id of "new" starts a blank group, and any other id is parsed as an Integer and
		// loaded. Parse or load failures are only logged and leave the group null.
		if (idVal != null) {
			if ("new".equals(idVal)) {
				group = new AclGroup();
			}
			else {
				try {
					group = (AclGroup) aclGroupService.find(AclGroup.class, Integer.valueOf(idVal));
				}
				catch (Exception e) {
					log.error("Unable to load group.", e);
				}
			}
		}
		else {
			// With no id parameter, the group from the previous load in this session is reused.
			group = (AclGroup) session.getAttribute("editGroup");
		}
		resetForm.setGroup(group);
		// The chosen group, possibly null, is stored under editGroup so a later GET without an id
		// reopens it.
		session.setAttribute("editGroup", group);

		// All active users are offered as candidates each time the form is reset.
		List<User> users = userService.getAllActiveUsers();
		resetForm.setUsers(users);
	}

}
