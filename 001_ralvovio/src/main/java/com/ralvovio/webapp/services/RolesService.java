/*
 * Declares role management: listing roles, all or only enabled ones, saving them singly or in
 * bulk, finding a role by name, and checking which users hold a role.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;

import java.util.List;
import java.util.Map;

public interface RolesService {
    public List<Role> getRoles();

    public void saveRoles(final List<Role> roleList);

    /**
     * Returns, for the given users, a map from a String key to a list of users.
     */
    public Map<String, List<User>> getRolesInventory(final List<User> users);

    public void saveOrUpdateRole(final Role role);

    public List<Role> list();

    public Role getRoleByRoleName(final String roleName);
    
    public List<Role> listEnabled(final boolean roleEnabled);

    /**
     * Tests one user against a role given by name.
     */
    public boolean doesUserHaveRole(final String role, final User user);

    public List<Integer> listUsersByRole(final String role);
}
