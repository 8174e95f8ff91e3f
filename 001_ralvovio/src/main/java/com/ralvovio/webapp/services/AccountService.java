/*
 * Declares the login-request flow: an applicant gives an email and name, admins and the user
 * are notified, and RequestLoginAccountInfo records are found by token and updated.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.RequestLoginAccountInfo;
import com.ralvovio.entities.User;

/**
 * Interface that provides methods for creating and managing the account of users.
 * 
 */
public interface AccountService {
    public void applyForLogin(final String email, final String name);

    public void notifyAdmin(final User user, final User admin, final String accountCreationReqdate);

    public void notifyUser(final User user);

    public RequestLoginAccountInfo getRequestLoginAccountInfoByToken(final String token);
    
    public void update(final RequestLoginAccountInfo requestLoginAccountInfo);
}
