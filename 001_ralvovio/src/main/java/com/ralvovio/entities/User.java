/*
 * JPA entity for an application user in the users table, mapped through its getters, and also the
 * Spring Security UserDetails of a logged-in user. It holds the login name and encoded password,
 * the parts of the person's name, the account flags, password and account expiry settings, the
 * user's hospital, roles (user_roles join table) and supporting staff (user_supporting_staff join
 * table, users who act for this user). Roles and supporting staff are loaded with the user, so they
 * can still be read after the entity manager is cleared. A new user gets a random guid, by which
 * screens address it, and creation and modification times of now.
 *
 * The granted authorities are not stored: they are the list given to the constructor or to
 * setAuthorities (for example by a directory login), or else the user's enabled roles. Several
 * other transient properties carry screen state: the creation and account expiry dates as text,
 * the password expiry warning counts set at login and the post/redirect/get flag.
 */
package com.ralvovio.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvovio.entities.contact.Name;
import com.ralvovio.entities.security.Role;
import com.ralvovio.webapp.UserDto;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.NamedEntityGraphs;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlTransient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * When Jackson writes a user as JSON it leaves out the proxy properties, the password and the
 * supporting staff, whose users point back to other users.
 */
@Entity
@Table(name = "users")
@NamedEntityGraphs({
	@NamedEntityGraph(name = "graph.userGraph", attributeNodes = { @NamedAttributeNode("hospital"),
			@NamedAttributeNode("roles"), @NamedAttributeNode("supportingStaffs") }),
	@NamedEntityGraph(name = "graph.userRoleGraph", attributeNodes = { @NamedAttributeNode("roles") }),
	@NamedEntityGraph(name = "graph.getUserId", attributeNodes = { @NamedAttributeNode("id") }),
	@NamedEntityGraph(name = "graph.userSupportingStaffGraph", attributeNodes = { @NamedAttributeNode("supportingStaffs") })
})
@JsonIgnoreProperties({ "hibernateLazyInitializer", "handler", "password", "supportingStaffs", "authorities" })
public class User implements UserDetails {

	private static final long serialVersionUID = -6526416180446325493L;

	/**
	 * Format of the creation date as text, the same one the user screen parses back.
	 */
	private static final String CREATION_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Format of the account expiry date as text, as entered on the user screen.
	 */
	private static final String ACCOUNT_EXPIRY_DATE_FORMAT = "dd/MM/yyyy";

	private Integer id;
	private String password;
	private String username;
	private String email;
	private String forename;
	private String middlename;
	private String nickname;
	private String prefix;
	private String suffix;
	private String surname;
	private boolean accountNonExpired = true;
	private boolean accountNonLocked = true;
	private boolean credentialsNonExpired = true;
	private boolean enabled = true;
	// The flags below are nullable in the table; the queries count null as false
	private Boolean deleted = Boolean.FALSE;
	private Boolean enforceStrongPassword = Boolean.FALSE;
	private Boolean passwordCanExpire = Boolean.FALSE;
	private Date datePasswordLastChanged = new Date();
	private Date dateAccountExpires;
	private Boolean ldapUser = Boolean.FALSE;
	private Hospitals hospital;
	private String externalLdapId;
	private Date creationDate = new Date();
	private Date modifiedDate = new Date();
	private List<Role> roles = new ArrayList<Role>();
	private String guid = UUID.randomUUID().toString();
	private Set<User> supportingStaffs = new HashSet<User>();

	// Not stored; null means "the enabled roles"
	private List<GrantedAuthority> authorities;

	// Screen state, not stored
	private String strCreationDate;
	private String strdateAccountExpires;
	private int remainingDaysPwdExpiryWarning;
	private long remainingHrsPwdExpiryWarning;
	private boolean prgRedirect = false;

	public User() {
	}

	/**
	 * Builds a user from the details of an authenticated principal, for example one that a
	 * directory server returned. A null flag counts as true, since the principal then set no
	 * restriction. The authorities are copied into a new list, which becomes the user's
	 * authorities in place of its roles.
	 */
	public User(String username, String password, Boolean enabled, Boolean accountNonExpired,
			Boolean credentialsNonExpired, Boolean accountNonLocked,
			Collection<? extends GrantedAuthority> authorities) {
		this.username = username;
		this.password = password;
		this.enabled = enabled == null || enabled.booleanValue();
		this.accountNonExpired = accountNonExpired == null || accountNonExpired.booleanValue();
		this.credentialsNonExpired = credentialsNonExpired == null || credentialsNonExpired.booleanValue();
		this.accountNonLocked = accountNonLocked == null || accountNonLocked.booleanValue();
		this.authorities = new ArrayList<GrantedAuthority>();
		if (authorities != null) {
			this.authorities.addAll(authorities);
		}
	}

	/**
	 * Removes from users every user whose id is the id of one of usersToRemove. The users are
	 * matched by id because the two lists usually hold separately loaded copies.
	 */
	public static void removeUsers(List<User> users, List<User> usersToRemove) {
		if (users == null || usersToRemove == null) {
			return;
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (User user : usersToRemove) {
			if (user != null && user.getId() != null) {
				ids.add(user.getId());
			}
		}
		for (Iterator<User> i = users.iterator(); i.hasNext();) {
			User user = i.next();
			if (user != null && ids.contains(user.getId())) {
				i.remove();
			}
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "user_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The encoded password; empty for directory users, who log in against the directory.
	 */
	@Override
	@Column(name = "user_password")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The login name. A deleted user keeps its row under a changed name, so names stay unique.
	 */
	@Override
	@Column(name = "user_username", nullable = false, unique = true)
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "user_email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "user_forename")
	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	@Column(name = "user_middlename")
	public String getMiddlename() {
		return middlename;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	/**
	 * The name the directory server knows the user by (its common name).
	 */
	@Column(name = "user_nickname")
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The title, held as a key of the userPrefix list.
	 */
	@Column(name = "user_prefix")
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Held as a key of the userSuffix list.
	 */
	@Column(name = "user_suffix")
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Column(name = "user_surname")
	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	@Override
	@Column(name = "user_accountNonExpired", nullable = false)
	public boolean isAccountNonExpired() {
		return accountNonExpired;
	}

	public void setAccountNonExpired(boolean accountNonExpired) {
		this.accountNonExpired = accountNonExpired;
	}

	@Override
	@Column(name = "user_accountNonLocked", nullable = false)
	public boolean isAccountNonLocked() {
		return accountNonLocked;
	}

	public void setAccountNonLocked(boolean accountNonLocked) {
		this.accountNonLocked = accountNonLocked;
	}

	@Override
	@Column(name = "user_credentialsNonExpired", nullable = false)
	public boolean isCredentialsNonExpired() {
		return credentialsNonExpired;
	}

	public void setCredentialsNonExpired(boolean credentialsNonExpired) {
		this.credentialsNonExpired = credentialsNonExpired;
	}

	/**
	 * A disabled user cannot log in.
	 */
	@Override
	@Column(name = "user_enabled", nullable = false)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Users are not removed but marked deleted; null is read as not deleted.
	 */
	@Column(name = "user_deleted")
	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	@Transient
	public boolean isDeleted() {
		return Boolean.TRUE.equals(deleted);
	}

	@Column(name = "user_enforceStrongPassword")
	public Boolean getEnforceStrongPassword() {
		return enforceStrongPassword;
	}

	public void setEnforceStrongPassword(Boolean enforceStrongPassword) {
		this.enforceStrongPassword = enforceStrongPassword;
	}

	@Column(name = "user_passwordCanExpire")
	public Boolean getPasswordCanExpire() {
		return passwordCanExpire;
	}

	public void setPasswordCanExpire(Boolean passwordCanExpire) {
		this.passwordCanExpire = passwordCanExpire;
	}

	/**
	 * Password expiry is counted from this date.
	 */
	@Column(name = "user_datePasswordLastChanged")
	public Date getDatePasswordLastChanged() {
		return datePasswordLastChanged;
	}

	public void setDatePasswordLastChanged(Date datePasswordLastChanged) {
		this.datePasswordLastChanged = datePasswordLastChanged;
	}

	/**
	 * Null for an account that never expires.
	 */
	@Column(name = "user_dateAccountExpires")
	public Date getDateAccountExpires() {
		return dateAccountExpires;
	}

	public void setDateAccountExpires(Date dateAccountExpires) {
		this.dateAccountExpires = dateAccountExpires;
	}

	/**
	 * True for a user whose login is checked against a directory server; null is read as false.
	 */
	@Column(name = "user_ldapUser")
	public Boolean getLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(Boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	@Transient
	public boolean isLdapUser() {
		return Boolean.TRUE.equals(ldapUser);
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "hospital_id")
	public Hospitals getHospital() {
		return hospital;
	}

	public void setHospital(Hospitals hospital) {
		this.hospital = hospital;
	}

	/**
	 * The directory server's id of the user (its SID).
	 */
	@Column(name = "user_externalLdapId")
	public String getExternalLdapId() {
		return externalLdapId;
	}

	public void setExternalLdapId(String externalLdapId) {
		this.externalLdapId = externalLdapId;
	}

	@Column(name = "user_creationDate")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "user_modifiedDate")
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Roles are shared rows; saving a user changes only its links to them.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "user_roles", joinColumns = @JoinColumn(name = "user_id", nullable = false),
			inverseJoinColumns = @JoinColumn(name = "role_id", nullable = false))
	@Fetch(FetchMode.SELECT)
	@BatchSize(size = 50)
	public List<Role> getRoles() {
		return roles;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	@Column(name = "user_guid", nullable = false, unique = true, updatable = false)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The users who support this user. A user is one of the senior staff of each user in this set.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "user_supporting_staff", joinColumns = @JoinColumn(name = "user_id", nullable = false),
			inverseJoinColumns = @JoinColumn(name = "supporting_staff_id", nullable = false))
	@Fetch(FetchMode.SELECT)
	@BatchSize(size = 50)
	public Set<User> getSupportingStaffs() {
		return supportingStaffs;
	}

	public void setSupportingStaffs(Set<User> supportingStaffs) {
		this.supportingStaffs = supportingStaffs;
	}

	/**
	 * The authorities set for this login, or else one authority for each enabled role.
	 */
	@Override
	@Transient
	@XmlTransient
	public List<GrantedAuthority> getAuthorities() {
		if (authorities != null) {
			return authorities;
		}
		List<GrantedAuthority> enabledRoles = new ArrayList<GrantedAuthority>();
		if (roles != null) {
			for (Role role : roles) {
				if (role.isEnabled()) {
					enabledRoles.add(new SimpleGrantedAuthority(role.getValue()));
				}
			}
		}
		return enabledRoles;
	}

	public void setAuthorities(List<GrantedAuthority> authorities) {
		this.authorities = authorities;
	}

	@Transient
	public Name getName() {
		return new Name(prefix, forename, middlename, surname, suffix);
	}

	/**
	 * The forename and surname separated by a space, leaving out an empty part; for example "Ann
	 * Lee".
	 */
	@Transient
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		if (forename != null && forename.trim().length() > 0) {
			sb.append(forename.trim());
		}
		if (surname != null && surname.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(surname.trim());
		}
		return sb.toString();
	}

	/**
	 * The text set by the user screen, or else the creation date in CREATION_DATE_FORMAT (null
	 * when there is no creation date).
	 */
	@Transient
	public String getStrCreationDate() {
		if (strCreationDate == null && creationDate != null) {
			return new SimpleDateFormat(CREATION_DATE_FORMAT).format(creationDate);
		}
		return strCreationDate;
	}

	public void setStrCreationDate(String strCreationDate) {
		this.strCreationDate = strCreationDate;
	}

	/**
	 * The text set by the user screen, or else the account expiry date in
	 * ACCOUNT_EXPIRY_DATE_FORMAT (null when the account does not expire).
	 */
	@Transient
	public String getStrdateAccountExpires() {
		if (strdateAccountExpires == null && dateAccountExpires != null) {
			return new SimpleDateFormat(ACCOUNT_EXPIRY_DATE_FORMAT).format(dateAccountExpires);
		}
		return strdateAccountExpires;
	}

	public void setStrdateAccountExpires(String strdateAccountExpires) {
		this.strdateAccountExpires = strdateAccountExpires;
	}

	/**
	 * Whole days left before the password expires, set at login inside the warning period; 0 when
	 * no warning is due.
	 */
	@Transient
	public int getRemainingDaysPwdExpiryWarning() {
		return remainingDaysPwdExpiryWarning;
	}

	public void setRemainingDaysPwdExpiryWarning(int remainingDaysPwdExpiryWarning) {
		this.remainingDaysPwdExpiryWarning = remainingDaysPwdExpiryWarning;
	}

	/**
	 * Hours left before the password expires when less than a day is left; 0 otherwise.
	 */
	@Transient
	public long getRemainingHrsPwdExpiryWarning() {
		return remainingHrsPwdExpiryWarning;
	}

	public void setRemainingHrsPwdExpiryWarning(long remainingHrsPwdExpiryWarning) {
		this.remainingHrsPwdExpiryWarning = remainingHrsPwdExpiryWarning;
	}

	@Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * A copy for the users export.
	 */
	public UserDto convertUserToDto() {
		return new UserDto(this);
	}

	/**
	 * Two users are equal when they have the same id; a user not yet saved equals only itself.
	 * The id is read through getId so that a lazy proxy compares by its real id.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof User)) {
			return false;
		}
		Integer otherId = ((User) other).getId();
		return getId() != null && getId().equals(otherId);
	}

	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return username;
	}
}
