/*
 * Serves the admin page that lists ACL groups and deletes the ticked ones, keeping its form in the
 * HTTP session as "groupsForm". Both handlers first require the ROLE_ADMIN grant on the WebApp
 * session object. A POST deletes, reloads the groups into the same form, sets its
 * post-redirect-get flag and redirects. The next GET sees that flag, clears it and shows the form
 * as it is, while any other GET builds a fresh form.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.GroupsForm;
import com.ralvovio.webapp.services.AclGroupService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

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

@SessionAttributes("groupsForm")
@Controller
public class GroupsController {

	@Autowired
	private AclGroupService aclGroupService;

	/**
	 * Raised when the session-scoped form is gone; redirecting to the same URL with a new form in
	 * flash scope lets the retried request find one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("groupsForm", new GroupsForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("groupsForm")
	public GroupsForm createGroupsForm() {
		return new GroupsForm();
	}


	@RequestMapping(value = "/admin/groups.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("groupsForm") GroupsForm uf) throws Exception {
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
        // Only the GET that follows this controller's own redirect keeps the form; clearing the
        // flag makes a later reload rebuild it from the service.
        if(!uf.isPrgRedirect()) 
        {
        	uf = new GroupsForm();
        	reset(uf);
        	modelMap.put("groupsForm", uf);
		}
		else {
			uf.setPrgRedirect(false);
		}
        return "/admin/editGroups";
    }

    @RequestMapping(value = "/admin/groups.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("groupsForm") final GroupsForm uf, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception
    {
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		String[] sIds = uf.getSelected();
        // With nothing ticked the page is shown again directly, without a redirect or any service
        // call.
        if(sIds.length == 0)   
		{
			return "/admin/editGroups";
        }

        Integer[] ids = new Integer[sIds.length];
        for(int i=0; i<ids.length; i++){
        	// Each id must parse as an integer, e.g. "12" becomes 12; any other text throws
        	// NumberFormatException before any group is deleted.
        	ids[i] = Integer.valueOf(sIds[i]);
        }

        aclGroupService.deleteGroups(ids);

        reset(uf);
		
		uf.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("groupsForm", uf);
		
		return "redirect:" + redirectUrl;
    }
    
    public void reset(GroupsForm groupsForm){
    	// Clears the ticks and reloads every group, so the page shown after a delete no longer
    	// lists the removed ones.
    	groupsForm.selected = new String[0];
        List<AclGroup> groups = aclGroupService.getGroups();
        groupsForm.setGroups(groups);
    }
}
