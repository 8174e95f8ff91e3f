/*
 * Declares lookups of supporting and senior staff for a given user, returned as user id to
 * username maps or as a User list.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.User;

import java.util.List;
import java.util.Map;

public interface SupportingStaffService {

    public Map<Integer, String> getSupportingStaffsUserIdUserNameMap(final User user);

    public Map<Integer, String> getSeniorStaffsUserIdUserNameMap(final User currentLoggedUser);

    public List<User> getSeniorStaffsList(final User currentLoggedUser);
}
