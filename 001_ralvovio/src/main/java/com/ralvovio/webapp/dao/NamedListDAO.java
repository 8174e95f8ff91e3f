/*
 * Declares data access for NamedList entities. It covers batch save, loading by an id array, by
 * domain and name with an optional filter code, or by hospital code, plus listing a domain,
 * importing lists and finding lists newer than a date. It also declares operations on
 * DatabaseNamedList definitions that take a name, search value, column and key field directly as
 * parameters.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.NamedList;
import com.ralvovio.util.DataAccessObject;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extends the generic DataAccessObject for NamedList, so the operations on a single entity come
 * from there and only the list-specific ones are declared here.
 */
public interface NamedListDAO extends DataAccessObject<NamedList> {

         /**
          * Batch form of save that takes a whole list.
          */
         public void save(final List<NamedList> namedLists);

         /**
          * Loads by an array of ids; the deep flag is passed along to fetch the pairs as well.
          */
         public List<NamedList> load(final Integer[] ids, boolean deep);

         /**
          * Get a list of lists which are not lazy.
          *
          */
         public List<NamedList> listNonLazy();

         /**
         * Given a key return a value for a key
         * @param domain
         * @param name
         * @return
         */
        public NamedList load(final String domain, final String name);

        /**
         *
         * @param domain
         * @param name
         * @param filterCode
         * @return
         */
        public NamedList load(final String domain, final String name, final String filterCode);

        /**
         *
         * @param domain
         * @return
         */
        public List<NamedList> listByDomain(final String domain);

        /**
         *
         * @param importLists
         * @param deleteDuplicates
         * @return
         */
        public int importNamedLists(final List<NamedList> importLists, boolean deleteDuplicates);

        /**
         *
         * @param domain
         * @param name
         * @param filterHospCode
         * @return
         */
        public NamedList getListByHospCode(final String domain, final String name, final String filterHospCode);

        /**
         *
         * @param dnl
         * @param name
         * @param srchValue
         * @param columnName
         * @param keyFieldName
         * @param dbListForm
         * @return
         * @throws Exception
         */
        public DatabaseNamedList load(final DatabaseNamedList dnl, final String name, final String srchValue,
                final String columnName, final String keyFieldName, final DBListForm dbListForm) throws Exception;

        /**
         *
         * @param dnl
         * @param columnValues
         * @param primaryKeyValue
         * @return
         */
        public String generateUpdatePrimaryKeyQuery(final DatabaseNamedList dnl, final Map<String, String> columnValues, final int primaryKeyValue);
        
        /**
         * Load the lists that have been created after the specified date
         * @param date 
         * @return List<NamedList>
         */
        public List<NamedList> getListsAfter(Date date);

}
