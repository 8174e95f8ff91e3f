/*
 * Declares the login-request flow: an applicant gives a username and email, admins and the user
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
    public void applyForLogin(final String username, final String email);

    public void notifyAdmin(final User admin, final User user, final String msg);

    public void notifyUser(final User user);

    public RequestLoginAccountInfo getRequestLoginAccountInfoByToken(final String token);
    
    public void update(final RequestLoginAccountInfo resetPasswordInfo);
}
