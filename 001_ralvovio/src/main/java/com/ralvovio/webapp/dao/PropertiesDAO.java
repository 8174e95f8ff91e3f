/*
 * Declares data access for EmdtProperties, returning all properties as a name-to-value map or a
 * single entry by name.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.EmdtProperties;
import com.ralvovio.util.DataAccessObject;

import java.util.Map;

public interface PropertiesDAO extends DataAccessObject<EmdtProperties> {

    /**
     * Get a map of all the emdt properties as name value pairs
     */
    public Map<String, String> getAllProperties();


    /**
     * Returns the whole entity, not just its value, for one property name.
     */
    public EmdtProperties getEmdtProperties(final String name);

}
