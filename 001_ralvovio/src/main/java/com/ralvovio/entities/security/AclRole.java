/*
 * A role that access control lists can grant permissions to, stored in the principal table under
 * principal_type "role". Its name is a role value such as ROLE_ADMIN. A user is contained in the
 * role when they hold an enabled role (or, for directory users, a granted authority) of that name,
 * or when their username is listed among the members kept in the acl_role_members table.
 */
package com.ralvovio.entities.security;

import com.ralvovio.entities.User;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.springframework.security.core.GrantedAuthority;

@Entity
@DiscriminatorValue("role")
public class AclRole extends AclPrincipal {

	private static final long serialVersionUID = 2951167460233107554L;

	private Set<String> members = new HashSet<String>();

	public AclRole() {
	}

	public AclRole(final String name) {
		super(name);
	}

	/**
	 * Usernames of users given this role directly in the access lists.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "acl_role_members", joinColumns = @JoinColumn(name = "principal_id"))
	@Column(name = "member_username", nullable = false)
	@OnDelete(action = OnDeleteAction.CASCADE)
	public Set<String> getMembers() {
		return members;
	}

	public void setMembers(final Set<String> members) {
		this.members = members;
	}

	@Override
	public boolean contains(final User u) {
		if (u == null) {
			return false;
		}
		if (members.contains(u.getUsername())) {
			return true;
		}
		// getAuthorities gives the authorities set at login, or else the user's enabled roles
		for (GrantedAuthority authority : u.getAuthorities()) {
			if (name != null && name.equals(authority.getAuthority())) {
				return true;
			}
		}
		return false;
	}
}
