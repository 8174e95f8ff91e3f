package com.ralvovio.webapp.dao;

import com.ralvovio.entities.security.Role;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

/**
 * DAO interface containing method definitions for performing CRUD operations on {@link Role Roles}.
 */
public interface RoleDAO extends DataAccessObject<Role> {

    /**
     * Save the list of roles
     */
    public void save(final List<Role> roles);

    /**
     * Return a list of roles which are either enabled or disabled
     *
     * @param enable
     * @return
     */
    public List<Role> listEnabled(final boolean enable);
    
    /**
     * Get the Role object by its name
     * 
     * @param roleName
     * @return
     */
    public Role getRoleByRoleName(String roleName);
    
}
