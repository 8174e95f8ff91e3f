/*
 * Declares the password-reset flow around ResetPasswordInfo records that are keyed by token. A
 * record is saved and gets an Integer id, then it is looked up, updated or deleted by token.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.entities.User;

import java.util.List;

/**
 * Interface that provides methods for creating and managing the passwords of users.
 * 
 */
public interface PasswordService {
    
    /** Creates and saves a ResetPasswordInfo object. */
    public Integer saveResetPasswordInfo(final ResetPasswordInfo resetPasswordInfo);


    /** Gets ResetPasswordInfo object based on the token. */
    public ResetPasswordInfo getResetPasswordInfoByToken(final String token);

    /** Deletes a ResetPasswordInfo object identified by token. */
    public void deleteResetPasswordInfoByToken(final String token);
    
    public void update(final ResetPasswordInfo resetPasswordInfo);

    /**
     * Takes a list of users and emails reset-password links to them.
     */
    public void emailResetPasswordLinks(final List<User> userList);
}
