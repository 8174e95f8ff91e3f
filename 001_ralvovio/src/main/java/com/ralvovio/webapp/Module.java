/*
 * Contract for a webapp module. ModuleFactory creates implementations reflectively through a
 * no-argument constructor. It then calls setModuleInfo, setProperties, setWebApp and
 * setCurrentUser, and calls init last. A module whose construction or init throws is logged and
 * never handed out.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.User;

import java.util.Properties;

/**
 * A {@link Module} represents a specific area of the functionality of the
 * webapp. All modules compose the WebApp itself.
 */

public interface Module {

	// Module properties (from webapp.properties + module_name.properties)
	public void setProperties(Properties props);
	public Properties getProperties();
	
	// The user currently logged
	public void setCurrentUser(User user);
	public User getCurrentUser();
		
	// Module itself
	public void setModuleInfo(ModuleInfo module);
	public ModuleInfo getModuleInfo();
	
	// The WebApp container
	public void setWebApp(WebApp webApp);
	public WebApp getWebApp();

	
	
	/**
	 * Initialization method intended for the implementation of this interface.
	 * This method will be called after setting all members: Properties, current
	 * user, moduleInfo, etc.
	 */
	public void init();

}
