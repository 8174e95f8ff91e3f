/*
 * One user in an XML export of users (SerialiseContext.userExportInfos, mapped by
 * UserExportInfo.cmf.xml): the account as a UserDto, the values of its enabled roles, and the
 * usernames of its supporting staff. Roles and staff go by name so that the import can match them
 * to the records of the receiving installation.
 */
package com.ralvovio.webapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserExportInfo implements Serializable {

	private static final long serialVersionUID = 7714372406113394630L;

	private UserDto user;

	private List<String> roles = new ArrayList<>();

	private List<String> supportingStaffs = new ArrayList<>();

	public UserDto getUser() {
		return user;
	}

	public void setUser(UserDto user) {
		this.user = user;
	}

	/** Role values, for example ROLE_ADMIN. */
	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	/** Usernames of the user's supporting staff. */
	public List<String> getSupportingStaffs() {
		return supportingStaffs;
	}

	public void setSupportingStaffs(List<String> supportingStaffs) {
		this.supportingStaffs = supportingStaffs;
	}

	@Override
	public String toString() {
		return "UserExportInfo[user=" + (user != null ? user.getUsername() : null) + ", roles=" + roles
				+ ", supportingStaffs=" + supportingStaffs + "]";
	}
}
