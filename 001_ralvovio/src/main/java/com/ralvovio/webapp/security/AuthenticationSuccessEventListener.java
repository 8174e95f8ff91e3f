/*
 * On each interactive login success, builds a remote-address and user-name key and passes it to
 * LoginAttemptService.loginSucceeded, in the same ip:name form the failure listener reports.
 */
package com.ralvovio.webapp.security;

import jakarta.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.stereotype.Component;

/**
 * Application listener for tracking successful login events
 *
 */
@Component
public class AuthenticationSuccessEventListener implements ApplicationListener<InteractiveAuthenticationSuccessEvent> {

    @Autowired(required = false)
    HttpSession httpSession;
    
    @Autowired
    Environment env;

    @Autowired
    private LoginAttemptService loginAttemptService;

    public void onApplicationEvent(InteractiveAuthenticationSuccessEvent appEvent) {
        // The casts assume web form details and a UserDetails principal; any other types throw
        // ClassCastException here.
        WebAuthenticationDetails auth = (WebAuthenticationDetails) appEvent.getAuthentication().getDetails();
        UserDetails ud = (UserDetails) appEvent.getAuthentication().getPrincipal();
        loginAttemptService.loginSucceeded(auth.getRemoteAddress() + ":" + ud.getUsername());
    }
}
