/*
 * Static JPA metamodel for the User entity, used to build type-safe criteria queries and to look
 * up its named entity graphs. The persistence provider fills the volatile attribute and graph
 * fields at startup, and they stay null until then. The string constants give the same attribute
 * and graph names for string-based APIs, and they must match the entity's property names exactly.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.security.Role;

import jakarta.persistence.EntityGraph;
import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(User.class)
public abstract class User_ {

	/**
	 * Each constant equals the name of the matching attribute field below, for example USERNAME is
	 * "username" for the username attribute.
	 */
	public static final String ID = "id";
	public static final String PASSWORD = "password";
	public static final String USERNAME = "username";
	public static final String EMAIL = "email";
	public static final String FORENAME = "forename";
	public static final String MIDDLENAME = "middlename";
	public static final String NICKNAME = "nickname";
	public static final String PREFIX = "prefix";
	public static final String SUFFIX = "suffix";
	public static final String SURNAME = "surname";
	public static final String ACCOUNT_NON_EXPIRED = "accountNonExpired";
	public static final String ACCOUNT_NON_LOCKED = "accountNonLocked";
	public static final String CREDENTIALS_NON_EXPIRED = "credentialsNonExpired";
	public static final String ENABLED = "enabled";
	public static final String DELETED = "deleted";
	public static final String ENFORCE_STRONG_PASSWORD = "enforceStrongPassword";
	public static final String PASSWORD_CAN_EXPIRE = "passwordCanExpire";
	public static final String DATE_PASSWORD_LAST_CHANGED = "datePasswordLastChanged";
	public static final String DATE_ACCOUNT_EXPIRES = "dateAccountExpires";
	public static final String LDAP_USER = "ldapUser";
	public static final String HOSPITAL = "hospital";
	public static final String EXTERNAL_LDAP_ID = "externalLdapId";
	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String ROLES = "roles";
	public static final String GUID = "guid";
	public static final String SUPPORTING_STAFFS = "supportingStaffs";

	/**
	 * Full names of the entity graphs declared on User. A caller can pass one to
	 * EntityManager.getEntityGraph, or as a fetch or load hint, to control which associations are
	 * loaded with a query.
	 */
	public static final String GRAPH_GRAPH_USER_GRAPH = "graph.userGraph";
	public static final String GRAPH_GRAPH_USER_ROLE_GRAPH = "graph.userRoleGraph";
	public static final String GRAPH_GRAPH_GET_USER_ID = "graph.getUserId";
	public static final String GRAPH_GRAPH_USER_SUPPORTING_STAFF_GRAPH = "graph.userSupportingStaffGraph";
	
	public static volatile EntityType<User> class_;
	
	/**
	 * The second type argument is the Java type each criteria path returns, so
	 * root.get(User_.enabled) yields a Boolean expression.
	 */
	public static volatile SingularAttribute<User, Integer> id;
	public static volatile SingularAttribute<User, String> password;
	public static volatile SingularAttribute<User, String> username;
	public static volatile SingularAttribute<User, String> email;
	public static volatile SingularAttribute<User, String> forename;
	public static volatile SingularAttribute<User, String> middlename;
	public static volatile SingularAttribute<User, String> nickname;
	public static volatile SingularAttribute<User, String> prefix;
	public static volatile SingularAttribute<User, String> suffix;
	public static volatile SingularAttribute<User, String> surname;
	public static volatile SingularAttribute<User, Boolean> accountNonExpired;
	public static volatile SingularAttribute<User, Boolean> accountNonLocked;
	public static volatile SingularAttribute<User, Boolean> credentialsNonExpired;
	public static volatile SingularAttribute<User, Boolean> enabled;
	public static volatile SingularAttribute<User, Boolean> deleted;
	public static volatile SingularAttribute<User, Boolean> enforceStrongPassword;
	public static volatile SingularAttribute<User, Boolean> passwordCanExpire;
	public static volatile SingularAttribute<User, Date> datePasswordLastChanged;
	public static volatile SingularAttribute<User, Date> dateAccountExpires;
	public static volatile SingularAttribute<User, Boolean> ldapUser;
	/**
	 * hospital is a single-valued association to Hospitals, so a criteria query can join through
	 * it.
	 */
	public static volatile SingularAttribute<User, Hospitals> hospital;
	public static volatile SingularAttribute<User, String> externalLdapId;
	public static volatile SingularAttribute<User, Date> creationDate;
	public static volatile SingularAttribute<User, Date> modifiedDate;
	/**
	 * roles is typed as a list, but supportingStaffs below is a set of other User rows linking the
	 * entity to itself. The collection kind decides whether a criteria join uses ListJoin or
	 * SetJoin.
	 */
	public static volatile ListAttribute<User, Role> roles;
	public static volatile SingularAttribute<User, String> guid;
	public static volatile SetAttribute<User, User> supportingStaffs;

	/**
	 * Each field pairs with a GRAPH_ constant above. For example, _graph_userRoleGraph is the
	 * graph named "graph.userRoleGraph".
	 */
	public static volatile EntityGraph<User> _graph_userGraph;
	public static volatile EntityGraph<User> _graph_userRoleGraph;
	public static volatile EntityGraph<User> _graph_getUserId;
	public static volatile EntityGraph<User> _graph_userSupportingStaffGraph;
}
