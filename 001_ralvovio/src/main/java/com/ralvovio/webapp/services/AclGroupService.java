/*
 * Declares access to AclGroup records: lookup by name or id, saving, listing all groups or those
 * of one user, and bulk deletion of users, roles and groups by id arrays.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;

import java.util.List;

public interface AclGroupService {

    public AclGroup findGroup(final String name);

    public void save(final AclGroup aclGroup);

    void deleteUsers(final Integer[] ids);

    void deleteRoles(final Integer[] ids);

    void deleteGroups(final Integer[] ids);

    List<AclGroup> getGroups();

    List<AclGroup> getGroups(final User user);

    /**
     * A generic lookup that takes any entity class and returns an untyped Object.
     */
    Object find(final Class entityClass, final Integer id);

    AclGroup load(final String groupName);
}
