/*
 * Lookup and save operations for AFObject entities, by name, by domain name plus name, or by
 * numeric id.
 */
package com.ralvovio.autoforms.dao;

import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDomain;

public interface AFObjectDAO {
	 
	public AFObject load(Class clazz, String name);
	public AFObject saveOrUpdateWithTx(AFObject obj);
	public AFObject getObjectBasedonLabel(Class clazz, String name);
	public FormDomain getDomain(String name);
	public void evict(AFObject afObject);
	public AFObject getFormObjectInDomain(String domName, Class clazz, String name);
	public AFObject load(int afObjectId);
}
