/*
 * Portable copy of a user account for the XML export and import of users (UserExportInfo, mapped
 * by UserDto.cmf.xml). It carries the account data that makes sense on another installation:
 * names, e-mail, the encoded password, flags and dates, and the hospital by code and name. Ids,
 * roles and supporting staff are left out; roles and staff travel by name in UserExportInfo.
 * convertDtoToUser builds a new, unsaved User from it.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds a flat copy of one account's fields so that it can be written to XML and read back without
 * the User entity's ids and associations. Export goes through the User constructor, which reads
 * each field from the entity. Import goes the other way: the no-argument constructor and the
 * setters fill the fields, then convertDtoToUser builds the entity. The two Boolean flag fields
 * and the hospital code decide what convertDtoToUser sets, so a value left null on import leaves
 * the matching User property untouched.
 */
public class UserDto implements Serializable {

	/**
	 * Serialization checks this value, so changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = -1203542364129458707L;

	private String username;
	private String password;
	private String email;
	private String prefix;
	private String forename;
	private String middlename;
	private String surname;
	private String suffix;
	private String nickname;
	/**
	 * These primitive flags stay false when the import sets none, and convertDtoToUser then passes
	 * false on.
	 */
	private boolean enabled;
	private boolean deleted;
	private boolean ldapUser;
	private String externalLdapId;
	/**
	 * Boxed so that an absent value is kept as null, distinct from false; see the null checks in
	 * convertDtoToUser.
	 */
	private Boolean enforceStrongPassword;
	private Boolean passwordCanExpire;
	private Date datePasswordLastChanged;
	private Date dateAccountExpires;
	private Date creationDate;
	private Date modifiedDate;
	private String guid;
	private String hospitalCode;
	private String hospitalName;

	/**
	 * Leaves every reference field null and every flag false until the setters fill them.
	 */
	public UserDto() {
	}

	/**
	 * The user must not be null, since its getters are called at once.
	 */
	public UserDto(User user) {
		this.username = user.getUsername();
		// The value is exported exactly as the User holds it; nothing here encodes or decodes it.
		this.password = user.getPassword();
		this.email = user.getEmail();
		this.prefix = user.getPrefix();
		this.forename = user.getForename();
		this.middlename = user.getMiddlename();
		this.surname = user.getSurname();
		this.suffix = user.getSuffix();
		this.nickname = user.getNickname();
		this.enabled = user.isEnabled();
		this.deleted = user.isDeleted();
		this.ldapUser = user.isLdapUser();
		this.externalLdapId = user.getExternalLdapId();
		this.enforceStrongPassword = user.getEnforceStrongPassword();
		this.passwordCanExpire = user.getPasswordCanExpire();
		this.datePasswordLastChanged = user.getDatePasswordLastChanged();
		this.dateAccountExpires = user.getDateAccountExpires();
		this.creationDate = user.getCreationDate();
		this.modifiedDate = user.getModifiedDate();
		this.guid = user.getGuid();
		// A user without a hospital leaves both code and name null, so convertDtoToUser makes no
		// hospital for it.
		if (user.getHospital() != null) {
			this.hospitalCode = user.getHospital().getHospitalCode();
			this.hospitalName = user.getHospital().getHospitalName();
		}
	}

	/**
	 * A new User (no id, not saved) with this account data. Its hospital, when the export named
	 * one, is an unsaved Hospitals holding only the code and name, for the importer to look up.
	 */
	public User convertDtoToUser() {
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		user.setEmail(email);
		user.setPrefix(prefix);
		user.setForename(forename);
		user.setMiddlename(middlename);
		user.setSurname(surname);
		user.setSuffix(suffix);
		user.setNickname(nickname);
		user.setEnabled(enabled);
		user.setDeleted(deleted);
		user.setLdapUser(ldapUser);
		user.setExternalLdapId(externalLdapId);
		// Skipping null avoids unboxing null into the setter and keeps whatever the new User
		// already holds; an export with no enforceStrongPassword value, for example, leaves the
		// User's default in place.
		if (enforceStrongPassword != null) {
			user.setEnforceStrongPassword(enforceStrongPassword);
		}
		if (passwordCanExpire != null) {
			user.setPasswordCanExpire(passwordCanExpire);
		}
		user.setDatePasswordLastChanged(datePasswordLastChanged);
		user.setDateAccountExpires(dateAccountExpires);
		user.setCreationDate(creationDate);
		user.setModifiedDate(modifiedDate);
		// The guid is carried over unchanged, so the imported user keeps the value it had at
		// export.
		user.setGuid(guid);
		// The code alone decides whether a hospital is made: with the code null and the name set,
		// the user gets no hospital.
		if (hospitalCode != null) {
			Hospitals hospital = new Hospitals();
			hospital.setHospitalCode(hospitalCode);
			hospital.setHospitalName(hospitalName);
			user.setHospital(hospital);
		}
		return user;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getMiddlename() {
		return middlename;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	public String getExternalLdapId() {
		return externalLdapId;
	}

	public void setExternalLdapId(String externalLdapId) {
		this.externalLdapId = externalLdapId;
	}

	/**
	 * Returns null when the value was absent, which callers must tell apart from false.
	 */
	public Boolean getEnforceStrongPassword() {
		return enforceStrongPassword;
	}

	public void setEnforceStrongPassword(Boolean enforceStrongPassword) {
		this.enforceStrongPassword = enforceStrongPassword;
	}

	public Boolean getPasswordCanExpire() {
		return passwordCanExpire;
	}

	public void setPasswordCanExpire(Boolean passwordCanExpire) {
		this.passwordCanExpire = passwordCanExpire;
	}

	public Date getDatePasswordLastChanged() {
		return datePasswordLastChanged;
	}

	public void setDatePasswordLastChanged(Date datePasswordLastChanged) {
		this.datePasswordLastChanged = datePasswordLastChanged;
	}

	public Date getDateAccountExpires() {
		return dateAccountExpires;
	}

	public void setDateAccountExpires(Date dateAccountExpires) {
		this.dateAccountExpires = dateAccountExpires;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	/**
	 * Setting only the name gives no hospital on conversion; the code must be set too.
	 */
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
}
