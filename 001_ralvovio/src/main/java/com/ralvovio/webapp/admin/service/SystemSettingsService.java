/*
 * Declares how system options are read by active state or by key, and how their boolean values are
 * switched by id.
 */
package com.ralvovio.webapp.admin.service;

import com.ralvovio.entities.security.SystemOptionsKeyValue;

import java.util.List;

public interface SystemSettingsService
{

	void save(Integer[] selectedSystemOptionsArray);
	
	List<SystemOptionsKeyValue>  getActiveSystemOptionsKeyValue();
	
	SystemOptionsKeyValue  getBySystemKey(String key);
	
	void updateSystemOptionsKeyValue(Integer id,boolean value);
	
}
