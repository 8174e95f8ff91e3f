/*
 * Offers role lookups and saves through RoleDAO, and user-by-role queries through UserDAO.
 * getRolesInventory groups the given users under the value of each known role. doesUserHaveRole
 * checks granted authorities for LDAP users and the role list for all other users.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.webapp.dao.RoleDAO;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.RolesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

/**
 * Role Service class
 */
@Service("rolesService")
public class RolesServiceImpl implements RolesService {
	
	private static final Logger log = LoggerFactory.getLogger(RolesServiceImpl.class);
    
	@Autowired
	private RoleDAO roleDao;
	
	@Autowired
	private UserDAO userDao;

	public RolesServiceImpl() {
		
	}

	@Override
	public List<Role> getRoles() {
		return roleDao.list();
	}

	@Override
	public void saveRoles(List<Role> roles) {
		roleDao.save(roles);
	}

	@Override
	public Map<String, List<User>> getRolesInventory(List<User> users) {
		// A bucket is made for every non-null role from the DAO, so roles with no users still
		// appear with an empty list. A user's role whose value is not among them is ignored.
		List<Role> roles = getRoles();
		Map<String, List<User>> userListByRole = new HashMap<String, List<User>>();
		for (Role role : roles) {
			if(role != null){
				userListByRole.put(role.getValue(), new ArrayList<User>());
			}
		}
		for (User user : users) {
			if(user.getRoles()!= null && user.getRoles().size() > 0){
				List<Role>roleList = null;
				// A RuntimeException from this second getRoles call is logged and leaves roleList
				// null, so that user is skipped and the inventory still completes.
				try{
					roleList = user.getRoles();
				}catch(RuntimeException e){
					log.error("error while getting Roles" + e.getMessage());
				}
				if(roleList != null && roleList.size() > 0){
					for (Role role : roleList) {
						// A user is added once for each matching role, so a user with two known
						// roles appears in both lists.
						if(userListByRole.containsKey(role.getValue())){
							userListByRole.get(role.getValue()).add(user);
						}
					}	
				}
			}
		}
		return userListByRole;
	}

	@Override
	public void saveOrUpdateRole(Role newRole) {
		// A null id means the role is new and gets inserted; otherwise the role is merged.
		if(newRole.getId()==null){
			roleDao.save(newRole);								
		}else{
			roleDao.merge(newRole);						
		}
	}

	@Override
	public List<Role> list() {
		return roleDao.list();
	}

	@Override
	public Role getRoleByRoleName(String roleName) {
		return roleDao.getRoleByRoleName(roleName);	
	}
	
	@Override
	public List<Role> listEnabled(boolean isEnabled) {
		return roleDao.listEnabled(isEnabled);
	}
	
	@Override
	public boolean doesUserHaveRole(String givenRole, User user)
	{
		// LDAP users match case-insensitively against each authority's toString, while other users
		// need exact equality with a role value. For example, "admin" matches the authority
		// "ADMIN" but not the role value "ADMIN".
		if (user.isLdapUser())
		{
		    //retrieve all GrantedAuthorities for LDAPUser and check if passed role present.
			List<GrantedAuthority> gal= user.getAuthorities();
		    if(gal!=null && gal.size() > 0){	
		        for(GrantedAuthority grantedAuthority: gal)
		        {
		        	 if(givenRole.equalsIgnoreCase(grantedAuthority.toString()))
		        		 return true;
		        }
		    }
		    return false;
		} else	{
			for (Role role : user.getRoles())
			{
				if (givenRole.equals(role.getValue()))
					return true;
			}
			return false;
		}
	}
	
	@Override
	public List<Integer> listUsersByRole(String roleName) {
		return userDao.listUsersByRole(roleName);
	}
}
