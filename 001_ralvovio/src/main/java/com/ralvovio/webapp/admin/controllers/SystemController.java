/*
 * Renders the admin home page. It records "System" as the selected home page in the session and
 * fills the model with licence status, registered name, expiry date and days remaining from
 * LicenceService. It also caches the access properties in a static WebApp field. Any exception
 * during the licence lookup sets licenseValid to false, and the view is still returned.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.LicenceService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SystemController {
	
	
	@Autowired
	LicenceService licenceService;

	@RequestMapping(value = "/admin/index.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		session.setAttribute("selectedHomePage", "System");

		Properties accessProps = null;
		
		try{
			
			int days = licenceService.getDaysUntilLicenceExpiry();
			// Strictly greater than zero: 1 day left gives true, 0 gives false.
			modelMap.put("licenseValid", days > 0);
			
			accessProps = licenceService.getAccessProperties();
			// The cached copy is replaced only when new properties come back, so an earlier cached
			// value survives a null result.
			if(accessProps != null)
				WebApp.accessProperties = accessProps; //Cache the licensing properties
			
			modelMap.put("registered_name", accessProps.get("registered_name"));
			modelMap.put("valid_until", accessProps.get("valid_until"));
			modelMap.put("days_until_expiry", days);
		}
		catch(Exception e){
			modelMap.put("licenseValid", false);
			e.printStackTrace();
		}
	
		return "/admin/index";
	}

}
