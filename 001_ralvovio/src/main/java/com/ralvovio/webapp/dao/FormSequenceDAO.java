/*
 * Declares data access for FormSequence entities, adding lookup by a set of names and listings of
 * sequence names.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.FormSequence;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

/**
 * Interface DAO for managing FormSequence entities
 */
public interface FormSequenceDAO extends DataAccessObject<FormSequence>{

    /**
     * Returns a list of entities found with their formSequenceName coming from names array.
     * @param formSequenceNames
     * @return List<FormSequence> depending on what's returned from the query.
     */
    public List<FormSequence> findByFormSequenceNames(String... formSequenceNames);

    /**
     * Returns names only, as Strings, except for the given form sequence id.
     */
    public List<String> getAllFormSequences(Integer dontGetFSId);

    public List<String> listOfFormSequenceNames();

}
