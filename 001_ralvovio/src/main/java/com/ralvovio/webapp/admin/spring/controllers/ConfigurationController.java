/*
 * Spring MVC admin controller that shows and saves EMDT properties, holding the form object in the
 * session under "emdtProperties" and following a Post/Redirect/Get flow. A GET checks the admin
 * role, loads the login screen message property, publishes the full property list and refreshes
 * the static WebApp.properties. A POST rejects a new entry whose key already exists, otherwise
 * saves, then flashes the list, messages and the object with prgRedirect set before redirecting.
 * The next GET sees that flag, skips reloading and clears it.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.EmdtProperties;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.PropertiesService;

import jakarta.servlet.http.HttpServletRequest;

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
 * Everything that relates to EMDT Properties
 */
@SessionAttributes("emdtProperties")
@Controller
public class ConfigurationController {
	
	private static final Logger log = LoggerFactory.getLogger(ConfigurationController.class);


	@Autowired
	private PropertiesService propertiesService;
	
	
	
	/**
	 * If the session attribute is missing, redirect back to the same URL with a fresh EmdtProperties.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		// The query string is kept so the retried GET gets the same parameters, and the flashed
		// blank object fills the missing session attribute.
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("emdtProperties", new EmdtProperties());
        return "redirect:"+ redirectUrl;
    }
	
	

	/**
	 * Supplies a blank EmdtProperties when no "emdtProperties" is already in the model.
	 */
	@ModelAttribute("emdtProperties")
    public EmdtProperties createEmdtProperties() {
        return new EmdtProperties();
    }
	

	/**
	 * Display Configuration Page 
	 */
	@RequestMapping(value = "/admin/configuration.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("emdtProperties") EmdtProperties emdtProperties) throws Exception {

        // Admin access is decided by the WebApp object stored in the session under "webapp".
        WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");

        if (!webApp.isAnyRoleGranted("ROLE_ADMIN")) {
            throw new AccessDeniedException("Privilege violation");
        }

        List<EmdtProperties> emdtPropertiesList;

       /*
        * Prg forward redirect.
        */

       if (!emdtProperties.isPrgRedirect()) {
       	emdtProperties= propertiesService.getEmdtProperties("emdt_login_Screen_Message");
       	if (emdtProperties == null) {
       		// A missing login message gets a placeholder with that key and empty values, so the
       		// form can still create it.
       		emdtProperties = new EmdtProperties("emdt_login_Screen_Message", "", "");
           }
       	modelMap.put("emdtProperties", emdtProperties);
           // Refreshes the shared static property cache with every page load.
           WebApp.properties = propertiesService.getAllProperties();
           emdtPropertiesList = propertiesService.list();
           request.setAttribute("emdtPropertiesList", emdtPropertiesList);
           log.info("Existing formBackingObject()");
       } 
       
       else {
           // Clearing the flag makes a later plain GET reload from the service.
           emdtProperties.setPrgRedirect(false);
       }
       // Only isLoginMessage=yes selects the login message view; an absent or other value shows
       // the configuration view.
       if((request.getParameter("isLoginMessage") != null) && request.getParameter("isLoginMessage").equals("yes"))
       	  return "/admin/loginMessage";
       else return "/admin/configuration";
   }

    /**
     * This method is used to save a new configuration or update an existing configuration
     * Note that on successful creation or updation, you will get the new list of configurations in redirectAttributes with an attribute key 'emdtPropertiesList'
     */
	@RequestMapping(value = "/admin/configuration.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("emdtProperties") final EmdtProperties emdtProperties, HttpServletRequest request,
			BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		boolean save;
		List<EmdtProperties> emdtPropertiesList = propertiesService.list();
		save=true;
		// The duplicate check applies only to new entries (id null); for example, posting key "x"
		// with no id while "x" is listed flashes errorMsg and saves nothing.
		if (emdtProperties.getId() == null) {
			for (EmdtProperties emdtPropertiesTemp : emdtPropertiesList) {
				if (emdtPropertiesTemp.getKey().equals(emdtProperties.getKey())) {
					redirectAttributes.addFlashAttribute("errorMsg", "This configuration already exists.");
					save = false;
					break;
				}
			}
		}
			if(save) {
				if(emdtProperties.getId() != null) {
				
					// Detaches each instance loaded by list() before the submitted entity, which
					// shares an id with one of them, is saved.
					for(EmdtProperties tempEmdtProperties : emdtPropertiesList) {
				propertiesService.evict(tempEmdtProperties);
		  		}
				}
	       propertiesService.saveOrUpdate(emdtProperties);
				redirectAttributes.addFlashAttribute("successMsg", "configuration Saved Successfully");
				// Reloading after the save makes the flashed list show the change; when saving was
				// refused, the pre-save list is flashed instead.
				emdtPropertiesList=propertiesService.list();
				WebApp.properties = propertiesService.getAllProperties();
				
			}
		   
		redirectAttributes.addFlashAttribute("emdtPropertiesList", emdtPropertiesList);		
		// Tells the following GET to reuse the flashed data rather than reload.
		emdtProperties.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("emdtProperties", emdtProperties);
		return "redirect:" + redirectUrl;
	}
	
	
}
