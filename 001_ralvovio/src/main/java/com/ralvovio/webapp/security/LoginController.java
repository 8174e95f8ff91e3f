/*
 * Serves the login page and the landing route after login. Showing the login form first discards
 * any existing authentication, invalidating the session and clearing the security context. It then
 * prepares an optional login message from a stored property and reads the licence state,
 * publishing the access properties to WebApp and the days until expiry to the view. The landing
 * route checks the licence again and sends users to the admin index when it reports no days left,
 * otherwise to the initial view.
 */
package com.ralvovio.webapp.security;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.EmdtProperties;
import com.ralvovio.util.InputValidationUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.exception.LicenceException;
import com.ralvovio.webapp.services.LicenceService;
import com.ralvovio.webapp.services.PropertiesService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller to display a login screen.
 * 
 */
@Controller
public class LoginController {

    /** Logger for this class and subclasses */
    protected static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    private PropertiesService propertiesService;
    
    @Autowired
    private LicenceService licenceService;

    @RequestMapping(value = "/login.form", method = { RequestMethod.GET, RequestMethod.POST })
    protected String formBackingObject(HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("Showing login form");
        /*
         * There's a pitfall here. If they have logged in already, and then go to the login page, we need to clear out
         * any current authentication to show the login page.
         */
        Authentication auth = (Authentication) request.getUserPrincipal();
        // A principal on the request means someone is still logged in; both the session and the
        // security context are cleared so the form starts fresh.
        if (null != auth) {
            log.info("Logout previous session");
            HttpSession session = request.getSession();
            session.invalidate();
            new SecurityContextLogoutHandler().logout(request, response, auth);
        }

        EmdtProperties emdtProperties = propertiesService.getEmdtProperties("emdt_login_Screen_Message");
        // A missing property gives null, and then no loginScreenMessage attribute is set.
        String loginScreenMessage = emdtProperties != null ? emdtProperties.getValue() : null;

        // If a configured login message exists then display this to user
        // else display default login message
        if (StringUtils.isNotEmpty(loginScreenMessage)) {
            // Protection against HTML injection by checking for HTML in the logging screen message
            if (!InputValidationUtil.isHtml(loginScreenMessage)) {
                // Each found address is replaced in the message by a mailto link showing the same
                // address as its text.
                ArrayList<String> emails = StringUtils.getEmailAddressesInString(loginScreenMessage);
                if (!emails.isEmpty()) {
                    for (String emailString : emails) {
                        String email = "<a href='mailto:" + emailString + "'>" + emailString + "</a>";
                        loginScreenMessage = loginScreenMessage.replace(emailString, email);
                    }
                }
                // Set only when isHtml reports no HTML; a message with HTML is not shown at all.
                request.setAttribute("loginScreenMessage", loginScreenMessage);
            }
        }
        // Stays 0 if the licence service throws, so the view then shows zero days.
        int daysUntilLicenceExpiry = 0;
        try {
           daysUntilLicenceExpiry = licenceService.getDaysUntilLicenceExpiry();
        } catch (LicenceException e) { // just catch the exception here - the admin will deal with making an imported licence work (if they get access)
           log.warn("Licence issue = " + e);
        }
        // Read even when the expiry check failed; WebApp.accessProperties is only overwritten when
        // the service returns a non-null set.
        Properties licenceProperties = licenceService.getAccessProperties();
        if (licenceProperties != null) {
           WebApp.accessProperties = licenceProperties;
        }
        request.setAttribute("expiresInDays", daysUntilLicenceExpiry);
        log.info("Licence verified.  Expiry days = " + daysUntilLicenceExpiry);
        return "/login";
    }

    @RequestMapping(value = { "/defaultTarget", "/" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String defaultTarget(HttpServletRequest request) {
        // check licence

        int expiresInDays = 0;
        try {
           expiresInDays = licenceService.getDaysUntilLicenceExpiry();
        } catch (LicenceException e) { 
           log.warn("Licence problem on login {}", e.getMessage());
        }
        
        // Zero or a negative count, including the 0 kept after a LicenceException, counts as
        // expired and redirects to the admin index.
        if (expiresInDays <= 0) {  // its expired - forward to admin screen
           request.setAttribute("expiresInDays", expiresInDays);
           return "redirect:admin/index.form";
        }

        // Reads the application object stored under "emdt" in the session.
        EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
        emdt.getFormDomain();
        log.debug("request.getSession().getId(); = " + request.getSession().getId());
        return "initialView";
    }
}
