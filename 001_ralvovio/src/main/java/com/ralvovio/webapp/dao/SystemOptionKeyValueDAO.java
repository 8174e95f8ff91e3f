/*
 * Declares access to SystemOptionsKeyValue entries: batch save, active and global listings, lookup
 * by key, and setting a boolean value by id.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.security.SystemOptionsKeyValue;

import java.util.List;

/**
 * Unlike the other DAOs here, this one does not extend DataAccessObject, so only the methods
 * listed below are available.
 */
public interface SystemOptionKeyValueDAO {

    void save(final List<SystemOptionsKeyValue> option);

    /**
     * Gets the list of active system Options KeyValues
     *
     * @return the list of active systemOptionsKeyValue
     */
    List<SystemOptionsKeyValue> getActiveSystemOptionsKeyValue();

    /**
     * Gets the list of all SystemOptionsKeyValue
     * @return the list of all systemOptionsKeyValue
     */
    public List<SystemOptionsKeyValue> getGlobalSystemOptionsKeyValue();

    /**
     * Looks up a single entry by its key string.
     */
    SystemOptionsKeyValue getBySystemKey(String systemKey);

    /**
     * This method may be used to update the SystemOptions KeyValue
     * @param id
     * @param value
     */
    void updateSystemOptionsKeyValue(Integer id, boolean value);
}
