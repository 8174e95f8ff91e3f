/*
 * A named group of users that access control lists can grant permissions to, stored in the
 * principal table under principal_type "group". The members are kept as usernames in the
 * acl_group_members table and are loaded with the group. A user is contained in the group when
 * their username is a member.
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

@Entity
@DiscriminatorValue("group")
public class AclGroup extends AclPrincipal {

	private static final long serialVersionUID = -1184739450122376620L;

	private Set<String> members = new HashSet<String>();

	public AclGroup() {
	}

	public AclGroup(final String name) {
		super(name);
	}

	/**
	 * Usernames of the members.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "acl_group_members", joinColumns = @JoinColumn(name = "principal_id"))
	@Column(name = "member_username", nullable = false)
	@OnDelete(action = OnDeleteAction.CASCADE)
	public Set<String> getMembers() {
		return members;
	}

	public void setMembers(final Set<String> members) {
		this.members = members;
	}

	/**
	 * Adds the user's username to the members; adding a member twice keeps one entry.
	 */
	public void addMember(final User u) {
		members.add(u.getUsername());
	}

	@Override
	public boolean contains(final User u) {
		return u != null && members.contains(u.getUsername());
	}
}
