package com.ralvovio.webapp.admin;

import com.ralvovio.webapp.ModuleBase;
import com.ralvovio.webapp.WebApp;

public class AdminModule extends ModuleBase {

	public AdminModule() {
		
	}

	@Override
	public void init() {
		
	}

	/**
	 * Is create users enabled.
	 *
	 * @return true, if is create users enabled
	 */
	public boolean isCreateUsersEnabled() {
		return "true".equals(WebApp.accessProperties.getProperty("admin_create_users"));
	}

	/**
	 * Is create roles enabled.
	 *
	 * @return true, if is create roles enabled
	 */
	public boolean isCreateRolesEnabled() {
		return "true".equals(WebApp.accessProperties.getProperty("admin_create_roles"));
	}

	/**
	 * Is create groups enabled.
	 *
	 * @return true, if is create groups enabled
	 */
	public boolean isCreateGroupsEnabled() {
		return "true".equals(WebApp.accessProperties.getProperty("admin_create_groups"));
	}
}
