/*
 * Form bean for editing a user and changing a password: the user, the roles offered and the role
 * values selected, the selected filters and hospital id, the two new password entries and the
 * current password, the last validation message, whether the user is new ("true"/"false"),
 * whether the logged-in user is editing their own account ("yes"/"no"), whether the account is
 * locked by failed logins, and the prgRedirect flag.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;

import java.io.Serializable;
import java.util.List;

public class UserForm implements Serializable
{
	private static final long serialVersionUID = 4405716375591693260L;

	private User user;
	private List<Role> roles;
	private String[] selectedRoles;
	private String[] selectedFilters;
	private String selectedHospital;
	private String pass1;
	private String pass2;
	private String currentPass;
	/**
	 * The last message set by a validator; null when the last validation passed.
	 */
	private String errors;
	private String newUser = "false";
	/**
	 * "yes" only when the logged-in user edits their own account, so the current password must be
	 * given to change it.
	 */
	private String loginUserIsEditingUser = "no";
	private boolean accountLocked;
	private boolean prgRedirect = false;

	public User getUser() { return user; }
	public void setUser(User user) { this.user = user; }

	public List<Role> getRoles() { return roles; }
	public void setRoles(List<Role> roles) { this.roles = roles; }

	public String[] getSelectedRoles() { return selectedRoles; }
	public void setSelectedRoles(String[] selectedRoles) { this.selectedRoles = selectedRoles; }

	public String[] getSelectedFilters() { return selectedFilters; }
	public void setSelectedFilters(String[] selectedFilters) { this.selectedFilters = selectedFilters; }

	public String getSelectedHospital() { return selectedHospital; }
	public void setSelectedHospital(String selectedHospital) { this.selectedHospital = selectedHospital; }

	public String getPass1() { return pass1; }
	public void setPass1(String pass1) { this.pass1 = pass1; }

	public String getPass2() { return pass2; }
	public void setPass2(String pass2) { this.pass2 = pass2; }

	public String getCurrentPass() { return currentPass; }
	public void setCurrentPass(String currentPass) { this.currentPass = currentPass; }

	public String getErrors() { return errors; }
	public void setErrors(String errors) { this.errors = errors; }

	public String getNewUser() { return newUser; }
	public void setNewUser(String newUser) { this.newUser = newUser; }

	public String getLoginUserIsEditingUser() { return loginUserIsEditingUser; }
	public void setLoginUserIsEditingUser(String loginUserIsEditingUser) { this.loginUserIsEditingUser = loginUserIsEditingUser; }

	public boolean isAccountLocked() { return accountLocked; }
	public void setAccountLocked(boolean accountLocked) { this.accountLocked = accountLocked; }

	public boolean isPrgRedirect() { return prgRedirect; }
	public void setPrgRedirect(boolean prgRedirect) { this.prgRedirect = prgRedirect; }
}
