/*
 * Common base of the webapp modules (EMDTApplication, CalendarModule, AdminModule). It holds what
 * ModuleFactory hands every module before calling init: the module's properties (webapp.properties
 * overlaid by <module>.properties), its ModuleInfo, the WebApp of the session and the logged-in
 * user. Subclasses read these through the protected fields and put their own set-up in init.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.User;

import java.io.Serializable;
import java.util.Properties;

public abstract class ModuleBase implements Module, Serializable {

	private static final long serialVersionUID = 4125563218409312870L;

	/** Module properties: the module's own file with webapp.properties as defaults. */
	protected Properties properties;

	/** The user logged into the session this module belongs to. */
	protected User currentUser;

	/** The WebApp of the session this module belongs to. */
	protected WebApp webApp;

	/** The modules.xml entry this module was created from. */
	protected ModuleInfo moduleInfo;

	@Override
	public void setProperties(Properties props) {
		this.properties = props;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public void setCurrentUser(User user) {
		this.currentUser = user;
	}

	@Override
	public User getCurrentUser() {
		return currentUser;
	}

	@Override
	public void setModuleInfo(ModuleInfo module) {
		this.moduleInfo = module;
	}

	@Override
	public ModuleInfo getModuleInfo() {
		return moduleInfo;
	}

	@Override
	public void setWebApp(WebApp webApp) {
		this.webApp = webApp;
	}

	@Override
	public WebApp getWebApp() {
		return webApp;
	}

	/**
	 * Sets the module up; called by ModuleFactory once properties, module info, WebApp and current
	 * user are set.
	 */
	@Override
	public abstract void init();
}
