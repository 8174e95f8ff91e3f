/*
 * Reacts to Spring Security bad-credentials failures by logging the principal and then reporting a
 * key of client IP and submitted user name to LoginAttemptService.loginFailed.
 */
package com.ralvovio.webapp.security;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.stereotype.Component;

/**
 * This is our failed authentication event listener for our security configuration. It
 * reports each failed authentication attempt, keyed by client IP and user name, to the
 * login attempt service.
 *
 */
@Component
public class AuthenticationFailureListener implements ApplicationListener<AuthenticationFailureBadCredentialsEvent> {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationFailureListener.class);

    @Autowired
    private LoginAttemptService loginAttemptService;

    /**
     * Optional injection; in a singleton Spring supplies a proxy that resolves to the current
     * request.
     */
    @Autowired(required = false)
    private HttpServletRequest request;

    public void onApplicationEvent(AuthenticationFailureBadCredentialsEvent e) {
        log.info("Authentication failed for user: " + e.getAuthentication().getPrincipal());
        String ip = loginAttemptService.getClientIP(request);
        loginAttemptService.loginFailed(ip + ":" + request.getParameter("username"));
    }
}
