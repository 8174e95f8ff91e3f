/*
 * Logs the user out and redirects to the login form. If the session holds the "emdt" application
 * object, an audit record with the user's id and full name is written first. The session is then
 * invalidated, and a new one is given the domain list and the lowercased AD authentication setting
 * for the login page. Finally any Spring Security authentication is cleared.
 */
package com.ralvovio.webapp.security;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller to display a logout screen.
 * 
 */
@Controller
public class LogoutController {
  private static final Logger log = LoggerFactory.getLogger(LogoutController.class);

  @RequestMapping(value = "/logout.form", method = { RequestMethod.GET, RequestMethod.POST })
  protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
    HttpSession session = request.getSession();
    EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
    
    // With no "emdt" attribute, such as after expiry, no audit record is written but logout
    // continues.
    if (app != null) {
        /*
         * Storing the details related to the user, like user id and user name, and the
         * logout action performed
         */
        String logoutAction = "User LogOut";
        String logOutMsg = "User Details UserId: " + app.getCurrentUser().getId() + " ,UserName : " + app.getCurrentUser().getFullName();
        Auditor.logAuditRecords(app.getCurrentUser().getId(), null, logoutAction, logOutMsg, "REFERRALS", null);
    }
    // Runs after the audit step, which still reads the user from this session.
    session.invalidate();
    // getSession() after invalidate creates a new session, so these attributes survive to the
    // redirected login page.
    request.getSession().setAttribute("domains", WebApp.getDomains());
    request.getSession().setAttribute("ADAuthentication", WebApp.getADAuthentication().toLowerCase());
    Authentication auth = SecurityContextHolder.getContext().getAuthentication();
    // Null when no one is authenticated, and then there is nothing to clear.
    if (auth!=null){    
      new SecurityContextLogoutHandler().logout(request, response, auth);
    }
    return "redirect:login.form";
  }
}
