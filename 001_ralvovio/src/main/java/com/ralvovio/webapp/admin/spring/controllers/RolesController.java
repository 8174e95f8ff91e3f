/*
 * Manages the list of roles for administrators: one page edits existing roles and adds a new one,
 * another lists active users grouped by role. Both GET handlers and the POST demand ROLE_ADMIN
 * from the session's WebApp and share a session-scoped "rolesForm". The POST adds the new role
 * unless one with the same value exists, saves the whole list, flashes a result message and
 * redirects, setting the redirect flag so the next GET shows the form as it is. reset loads the
 * stored roles into a form, and resetInventory fills its map of users per role.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.RolesForm;
import com.ralvovio.webapp.services.RolesService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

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

@SessionAttributes("rolesForm")
@Controller
public class RolesController {

	private static final Logger log = LoggerFactory.getLogger(RolesController.class);
	
	@Autowired
    private UserService userService;
	
	@Autowired
    private RolesService rolesService;

	/**
	 * Re-requests the same URL and flashes a blank form when a handler needs the session form and
	 * the session has none.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	 public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes) {
	   String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
	   redirectAttributes.addFlashAttribute("rolesForm", new RolesForm());
	   return "redirect:" + redirectUrl;
	
	 }
    
    @ModelAttribute("rolesForm")
    public RolesForm createRolesForm() {
    	return new RolesForm();
    }
    
	@RequestMapping(value = "/admin/updateRoles.form", method = RequestMethod.GET)
    protected String updateRolesFormBackingObject(final ModelMap modelMap,HttpServletRequest request,@ModelAttribute("rolesForm") RolesForm rolesForm) throws Exception {
		log.debug("in updateRolesFormBackingObject method of RolesController.");
		
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
    		throw new AccessDeniedException("Privilege violation");
    	}
		
        // A normal visit gets a new form filled by reset; right after the POST redirect the
        // flashed form is shown and its flag cleared, so a reload starts fresh.
        if(!rolesForm.isPrgRedirect()){
        	rolesForm=new RolesForm();
        	reset(rolesForm);
        	modelMap.put("rolesForm",rolesForm);
        } else { 
        	rolesForm.setPrgRedirect(false);
        }

        return "/admin/editRoles";
    }
	
	@RequestMapping(value = "/admin/rolesInventory.form", method = RequestMethod.GET)
    protected String rolesInventoryFormBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("rolesForm") final RolesForm rolesForm) throws Exception {
		log.debug("in rolesInventoryFormBackingObject method of RolesController.");
		
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
    		throw new AccessDeniedException("Privilege violation");
    	}
			
        // Unlike the edit page, this handler refills the form it was given rather than creating a
        // new one.
        if (!rolesForm.isPrgRedirect()) {
        	reset(rolesForm);
        	
        	// the inventory is only built when explicitly requested
    		if (request.getParameter("inventory") != null && request.getParameter("inventory").equals("true")) {
    			// Building the inventory loads every active user, so it runs only for the
    			// parameter value "true".
    			resetInventory(request, rolesForm);
    		}
        	
        	modelMap.put("rolesForm", rolesForm);
        } else {
        	rolesForm.setPrgRedirect(false);
        }

        return "/admin/rolesInventory";
    }

    @RequestMapping(value = "/admin/updateRoles.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("rolesForm") final RolesForm rolesForm, final HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
    	String redirectUrl = RequestUtils.prepareRedirectUrl(request);
    	log.debug("in onSubmit method of RolesController.");
    	
    	if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
    		throw new AccessDeniedException("Privilege violation");
    	}
    	
    	// The role list is the one bound from the posted form, so edits to existing roles are
    	// saved along with any new role.
    	List<Role> roles = rolesForm.getRoles();
    	Role newRole = rolesForm.getNewRole();
    	
    	// The flag turns false only when the new value equals an existing one exactly: with
    	// "ROLE_ADMIN" stored, "ROLE_ADMIN" is a duplicate but "role_admin" is not. An empty new
    	// value skips the check, so only the existing roles are saved.
    	boolean flag = true;
    	if (StringUtils.isNotEmpty(newRole.getValue())) {
    		for (Role role : roles) {
    			if (newRole.getValue().equals(role.getValue())) {
    				flag = false;
    				break;
    			}
    		}
    	}
    	
    	if (flag) {
    		if (StringUtils.isNotEmpty(newRole.getValue())) {
    			roles.add(newRole);
    		}
    		
    		rolesService.saveRoles(roles);
    		
    		if (StringUtils.isNotEmpty(newRole.getValue())) {
    			redirectAttributes.addFlashAttribute("successMsg", "Role with the name " + newRole.getValue() + " created successfully.");
    		} else {
    			redirectAttributes.addFlashAttribute("successMsg", "Roles updated successfully.");
    		}
    	} else {
    		// A duplicate saves nothing, not even edits to the existing roles.
    		redirectAttributes.addFlashAttribute("errorMsg", "Role with the name " + newRole.getValue() + " already exists.");
    	}
    	
    	// Reloading from the service makes the flashed form show the stored roles and a blank new
    	// role rather than the posted values.
    	reset(rolesForm);
    	
        rolesForm.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("rolesForm",rolesForm);
        return "redirect:"+redirectUrl;
    }
	
	/**
	 * Fills the form with a blank new role and the roles from the service, and clears any
	 * selection for deletion.
	 */
	public void reset(RolesForm rolesForm) {
		Role newRole = new Role();
		rolesForm.setNewRole(newRole);
		
		List<Role> roles = rolesService.getRoles();
		rolesForm.setRoles(roles);
		
		rolesForm.setSelectDelete(null);
	}
	
	/**
	 * Groups every active user by role; any exception is caught and its message set as the
	 * "errorMsg" request attribute, leaving the form's map unchanged.
	 */
	public void resetInventory(HttpServletRequest request, RolesForm rolesForm) {
		try {
			List<User> users = userService.getAllActiveUsers();
			
			Map<String, List<User>> userListByRole = rolesService.getRolesInventory(users);
			rolesForm.setUserListByRole(userListByRole);
		} catch (Exception e) {
			request.setAttribute("errorMsg", e.getMessage());
		}
	}
    
    
}
