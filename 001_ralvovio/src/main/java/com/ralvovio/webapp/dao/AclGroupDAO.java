/*
 * Declares data access for ACL groups on top of the generic DataAccessObject operations. It adds
 * lookup by name or id, role lookup, bulk deletion of users, roles and groups from id arrays, and
 * listing all groups or the groups of one user.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.entities.security.AclRole;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

/**
 * DAO interface containing method definitions for performing CRUD operations on {@link AclGroup AclGroups}.
 */
public interface AclGroupDAO extends DataAccessObject<AclGroup> {

    /**
     * Find entity by name
     *
     * @param name
     * @return
     */
    public AclGroup load(final String name);

    /**
     * Load an ACL Group with the given name.
     *
     * @param name
     * @return
     */
    public AclGroup findGroup(final String name);

    /**
     * Load an ACL Role with the given name.
     *
     * @param name
     * @return
     */
    public AclRole findRole(final String name);


    /**
     * Deletes the users with the given ids.
     *
     * @param deleteIds An Integer array containing a list of user ids.
     */
    public void deleteUsers(Integer[] deleteIds);

    /**
     * Takes an Integer array of role ids, like the other bulk delete methods.
     */
    public void deleteRoles(Integer[] deleteIds);

    /**
     * Deletes the groups with the given ids.
     *
     * @param deleteIds An Integer array containing a list of aclgroup ids.
     */
    public void deleteGroups(Integer[] deleteIds);

    /**
     * Returns a list of all of the {@link AclGroup AclGroups} contained in the database
     *
     * @return List
     */
    public List<AclGroup> getGroups();


    /**
     * Return a list of groups for a specific user.
     *
     * @param user
     * @return
     */
    public List<AclGroup> getGroups(final User user);

    /**
     * Untyped lookup by entity class and Integer id; the result is an Object, so callers must cast
     * it to use it.
     */
    public Object find(final Class clazz, final Integer id);

}
