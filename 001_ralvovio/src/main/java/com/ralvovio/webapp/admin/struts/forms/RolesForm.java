/*
 * Form bean for the roles page, holding the roles listed, a Role being created, the values picked
 * for deletion, users grouped under a String key, and the prgRedirect flag. Every accessor stores
 * and returns the given reference as is.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This is a object composed of one new role and a list of roles, together
 * with the roles selected for deletion and the users listed by role.
 */
public class RolesForm implements Serializable
{    
	private static final long serialVersionUID = -4907309163484560759L;
	private List<Role> roles;
    private Role newRole;
    private String[] selectDelete;
    /**
     * Null until setUserListByRole is called, so readers must allow for a missing map.
     */
    private Map<String, List<User>> userListByRole;
    
    private boolean prgRedirect = false;
    
    public boolean isPrgRedirect() {
		return prgRedirect;
	}
	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
    
    public Role getNewRole() { return newRole; }
    public void setNewRole(Role newRole)  { this.newRole = newRole; }

    public List<Role> getRoles()          { return roles; }        
    public void setRoles(List<Role> _roles)  { this.roles = _roles; }

    public String[] getSelectDelete()                    { return selectDelete; }
    public void setSelectDelete(String[] args)           { this.selectDelete = args; } 

    public Map<String, List<User>> getUserListByRole()           { return userListByRole; }
    public void setUserListByRole(Map<String, List<User>> args)  { this.userListByRole = args; }


}//end-class
