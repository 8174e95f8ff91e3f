/*
 * Handles requests denied for missing authority. It logs a warning with URI, message, referrer,
 * cause, user and IP, writes an audit record when the session holds an EMDTApplication, and then
 * redirects to accessDenied.jsp.
 */
package com.ralvovio.webapp.security;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * We use this to handle when user visits a resource w/o the authority(s)
 */
public class CustomAccessDeniedHandler implements AccessDeniedHandler {
    private static final Logger log = LoggerFactory.getLogger(CustomAccessDeniedHandler.class);

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException exc) throws IOException {
        // May be null when nothing is authenticated; the user part of the message is then left
        // out.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        
        // Get as much information as possible about the request that generated the exception
        String logMessage = "Attempt to access the protected URL: " + request.getRequestURI() + ". ";
        logMessage += "Message: " + exc.getMessage() + ". ";
        // An absent Referer header is appended as the text "null".
        logMessage += "Referrer: " + request.getHeader("Referer") + ". ";
        if (exc.getCause() != null) {
        	logMessage += "Cause: " + exc.getCause() + ". ";
        }
        if (auth != null) {
        	logMessage += "User: " + auth.getName() + ". ";
        }
        logMessage += "IP address: " + request.getRemoteAddr();
        
        log.warn(logMessage);

        // Record the access violation with the auditor
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        // Without an application object in the session no audit record is written, but the
        // redirect still happens.
        if (app != null) {   
            User user = app.getCurrentUser();
            // The patient id is passed as null when no patient is current.
            Auditor.logAuditRecords(user.getId(), (app.getPatient() != null ? app.getPatient().getId() : null), "Access Violation",
                    "Access denied: " + exc.getMessage() + ". URL: " + request.getRequestURI() + ", IP address: " + request.getRemoteAddr(), "EMDT", null);
        }

        // Prefixing the context path keeps the redirect valid when the webapp is deployed under a
        // non-root path.
        response.sendRedirect(request.getContextPath() + "/accessDenied.jsp");          
    }
}
