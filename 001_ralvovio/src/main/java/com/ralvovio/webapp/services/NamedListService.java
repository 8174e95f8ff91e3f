/*
 * Declares operations on NamedList records. It covers lookup by domain and name, the user
 * prefix and suffix lists, saving, bulk import, loading by id, filtering by domain or by
 * date, and reading lists from an uploaded file. It also covers loading and key-update queries for
 * lists backed by a database table.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.NamedList;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.springframework.web.multipart.MultipartFile;

/**
 * Interface for performing operation on {@link NamedList}
 * 
 */
public interface NamedListService {

    /**
     * Load list by list domain and list name.
     * 
     * @param domain list domain
     * @param name list name
     */
    public NamedList load(final String domain, final String name);

    /**
     * Returns user suffix.
     * 
     * @return
     *          user sufixes eg. Dr, Prof etc.
     */
    public List<String> loadUserSuffix();

    /**
     * Returns user prefix.
     * 
     * @return
     *          user prefix eg. Mr, Ms etc.
     */
    public List<String> loadUserPrefix();

    /**
     * Saves or updates NamedList
     * 
     * @param namedList
     *          namedList to be saved
     */
    public void saveOrUpdate(final NamedList namedList);

    /**
     * Takes the lists to import and a flag for whether existing lists are overwritten, and returns
     * an int.
     */
    public int importNamedLists(final List<NamedList> namedLists, final boolean importOverwriteFlag);

    /**
     * Loads the lists whose ids are given, with a flag for deep loading.
     */
    public List<NamedList> load(final Integer[] namedListIds, final boolean deep);

    public List<NamedList> getLists();
    
    /**
     * Fills a DatabaseNamedList using the given table name, search value, search column and key
     * field name plus the form, and may throw any Exception.
     */
    public DatabaseNamedList load(DatabaseNamedList dbnl, final String name, final String srchValue,
                final String srchCol, final String keyFieldName, DBListForm form) throws Exception;
    
    /**
     * Builds an update query as a String from the value map for the given primary key value.
     */
    public String generateUpdatePrimaryKeyQuery(DatabaseNamedList dbnl, Map<String, String> valueMap, int primaryKeyValue);

    public List<NamedList> listByDomain(final String domain);
    
    /**
     * Returns lists selected relative to the given Date.
     */
    public List<NamedList> getListsAfter(final Date date);
    
    /**
     * Reads NamedList objects from an uploaded multipart file, so Castor mapping, marshalling and
     * validation errors pass to the caller.
     */
    public List<NamedList> getNamedListsFromFile(final MultipartFile file)throws MappingException, MarshalException, ValidationException;
}
