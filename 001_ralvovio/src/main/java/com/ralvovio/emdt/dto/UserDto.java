/*
 * Builds a read-mostly copy of a user and the user's hospital, either from a User entity or from
 * separately supplied values. Both constructors fill fields through private setters, so after
 * construction only hospital and guid can be changed from outside. The hospital getters read
 * through the nested HospitalDto, and return null when no hospital has been set.
 */
package com.ralvovio.emdt.dto;

import com.ralvovio.entities.User;
import com.ralvovio.entities.contact.Name;

import java.util.Date;

public class UserDto {
	private Integer id;
	private String username;
	private String password;
	private String email;
	private String forename;
	private String surname;
	private String middleName;
	private String fullName;
	private String suffix;
	private String prefix;
	private Name name;
	private boolean enabled;
	private boolean deleted;
	private HospitalDto hospital;
	/**
	 * The explicit false matches the primitive default, and both constructors overwrite it.
	 */
	private boolean ldapUser = false;
	private String strCreationDate;
	private Date creationDate;
	private Date modifiedDate;
	private String guid;
	    
	/**
	 * Copies every field from the entity, including password, middle name, prefix, suffix, the
	 * Name object and both dates.
	 */
	public UserDto(User u) {
        // Only the next statement is guarded. A null hospital leaves the field null, while every
        // later copy runs whatever the indentation suggests.
        if(u.getHospital() != null)
        	this.setHospital(new HospitalDto(u.getHospital()));
            this.setId(u.getId());
            this.setName(u.getName());
            this.setUsername(u.getUsername());
            this.setPassword(u.getPassword());
            this.setForename(u.getForename());
            this.setSurname(u.getSurname());
            this.setMiddleName(u.getMiddlename());
            this.setFullName(u.getFullName());
            this.setPrefix(u.getPrefix());
            this.setSuffix(u.getSuffix());
            this.setEmail(u.getEmail());
            this.setEnabled(u.isEnabled());
            this.setLdapUser(u.isLdapUser()); 
            this.setDeleted(u.isDeleted());
            this.setCreationDate(u.getCreationDate());
            this.setModifiedDate(u.getModifiedDate()); 
            this.setStrCreationDate(u.getStrCreationDate());
            this.setGuid(u.getGuid());
    }

	
	/**
	 * Fills only the fields passed in. Password, middleName, prefix, suffix, name, deleted and the
	 * dates keep their defaults of null or false.
	 */
	public UserDto(Integer Id, String username, String email,
			String forename, String surname, String fullName, Boolean enabled,
			Boolean ldapUser, Integer hospitalId, String hospitalName,
			String hospitalCode, String guid) {
		 // A HospitalDto is always built here, even when all three hospital values are null, so
		 // hospital is never null after this constructor.
		 HospitalDto hospital = new HospitalDto(hospitalId, hospitalName, hospitalCode);
		 this.setHospital(hospital);
         this.setId(Id);
         this.setUsername(username);
         this.setForename(forename);
         this.setSurname(surname);
         this.setFullName(fullName);
         this.setEmail(email);
         // enabled and ldapUser arrive as Boolean but the setters take boolean, so passing null
         // for either throws NullPointerException during unboxing.
         this.setEnabled(enabled);
         this.setLdapUser(ldapUser); 
         this.setGuid(guid);
	}

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public String getForename() {
		return forename;
	}

	public String getSurname() {
		return surname;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Returns null when hospital is null, which the entity constructor leaves when the User has
	 * none. The same holds for the two getters below.
	 */
	public Integer getHospitalId() {
		return hospital == null ? null : hospital.getId();
	}
	
	public String getHospitalName() {
		return hospital == null ? null : hospital.getHospitalName();
	}
	public String getHospitalCode() {
		return hospital == null ? null : hospital.getHospitalCode();
	}

	public boolean isLdapUser() {
		return ldapUser;
	}

	public String getStrCreationDate() {
		return strCreationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Private setters, so only the constructors in this class can assign these fields.
	 */
	private void setId(Integer id) {
		this.id = id;
	}

	private void setUsername(String username) {
		this.username = username;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	private void setEmail(String email) {
		this.email = email;
	}

	private void setForename(String forename) {
		this.forename = forename;
	}

	private void setSurname(String surname) {
		this.surname = surname;
	}

	private void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	private void setFullName(String fullName) {
		this.fullName = fullName;
	}

	private void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	private void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	private void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	private void setStrCreationDate(String strCreationDate) {
		this.strCreationDate = strCreationDate;
	}

	private void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	private void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public Name getName() {
		return name;
	}

	private void setName(Name name) {
		this.name = name;
	}
	
	public HospitalDto getHospital() {
		return hospital;
	}

	/**
	 * Public, unlike most setters, so a caller can replace the hospital after construction. This
	 * also changes what getHospitalId, getHospitalName and getHospitalCode return.
	 */
	public void setHospital(HospitalDto hospital) {
		this.hospital = hospital;
	}
	
	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
}
