/*
 * Declares reading and upkeep of EmdtProperties records: loading by id, listing, saving, deleting,
 * evicting, looking up one property, and getting all values as a Properties object.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.EmdtProperties;

import java.util.List;
import java.util.Properties;

/**
 * Interface that needs to be implemented by services that manage Properties
 * 
 */

public interface PropertiesService {

    /**
     * Returns properties
     * 
     * @return Properties
     */
    public Properties getAllProperties();

    public EmdtProperties load(final Integer id);

    public void delete(final EmdtProperties properties);

    public List<EmdtProperties> list();

    public void evict(final EmdtProperties properties);

    public void saveOrUpdate(final EmdtProperties properties);

    /**
     * Looks up a single EmdtProperties record by its property String.
     */
    public EmdtProperties getEmdtProperties(final String property);

}
