/*
 * Reads and writes NamedList entities and their pairs through the EntityManager from JPAUtil,
 * giving each query or write its own EntityTransaction. Every method follows one pattern: begin,
 * run the query or persist/merge, commit, and on a HibernateException roll back if still active
 * and rethrow. Most methods then call clear(), which leaves returned entities detached, so reads
 * that callers need pairs from use a left join fetch to load the pairs before clear(). Lookups by
 * domain and name upper-case both sides, so they ignore case. Import and delete chain several
 * transactions, so a failure part way through leaves the earlier steps committed.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.NamedList;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;
import com.ralvovio.webapp.dao.NamedListDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate implementation of <code>NamedListDAO</code>.
 */

@SuppressWarnings({ "unchecked", "rawtypes" })
public class HibernateNamedListDAO extends HibernateDAO<NamedList> implements NamedListDAO {
    //~ Static fields/initializers =============================================

    /** Logger */
    private static final Logger log = LoggerFactory.getLogger(HibernateNamedListDAO.class);

    //~ Methods ================================================================

    /**
     * Save each NamedList in the supplied list, persisting new ones and merging existing ones
     * @param list the lists to save
     */
    @Override
    public void save(List<NamedList> list) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // iterate through the list, saving the data found there-in
        for (NamedList nl : list) {
            // Each list gets its own transaction, so lists saved before a failing one stay
            // committed, and the rethrown exception stops the loop at the failing list.
            try {
                // A null id marks a list never stored, so persist inserts it; any other id is
                // merged, which copies its state onto the stored row.
                tx.begin();
                // check to see if we have a saved value that needs to be merged
                if (nl.getId() == null) {
                    // if no id, persist it to the database
                    entityManager.persist(nl);
                } else {
                    // otherwise it needs to be merged
                    entityManager.merge(nl);
                }
                tx.commit();
            } catch (HibernateException e) {
                log.error("Error saving list. possible dupe: " + nl.getDomain() + ":" + nl.getName());
                if (tx.isActive()) {
                    tx.rollback();
                }
                throw e;
            } finally {
                // Clearing after every list detaches what was just saved, so the next merge starts
                // from an empty persistence context and the caller's objects are no longer
                // tracked.
                entityManager.clear();
            }
        }
    }

    /**
     * Load 1 or more NamedList using the supplied ids
     * @param ids the ids to load.
     * @param deep whether the pairs of each list are fetched as well
     * @return the matching lists ordered by name
     * @see com.ralvovio.webapp.dao.NamedListDAO#load(java.lang.Integer[], boolean)
     */
    @Override
    public List<NamedList> load(Integer[] ids, boolean deep) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = null;

        // The deep query fetch-joins pairs so they are filled in before clear() detaches the
        // lists; the shallow query does not fetch pairs at all.
        if (deep) {
            q = entityManager
                .createQuery("from NamedList nl left join fetch nl.pairs where nl.id in (:ids) order by nl.name asc");
        } else {
            q = entityManager.createQuery("from NamedList nl where nl.id in (:ids) order by nl.name asc");
        }
        // Arrays.asList binds the ids as one collection for the IN clause; a null array throws
        // NullPointerException here, before any transaction starts.
        q.setParameter("ids", Arrays.asList(ids));

        List<NamedList> list;
        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }

        // A collection fetch join can return a list once per pair, for example list A with 3 pairs
        // and B with 1 as [A, A, A, B]; the LinkedHashSet keeps the first of each, giving [A, B]
        // in the same name order.
        if (deep) {
            Set<NamedList> set = new LinkedHashSet<NamedList>(list.size());
            set.addAll(list);
            return new ArrayList<NamedList>(set);
        } else {
            return list;
        }
    }

    // Returns every NamedList with its pairs fetched, ordered by name, in one read-only
    // transaction; unlike the deep load and listByDomain, the result is returned as the query
    // produced it without collapsing repeated lists.
    @Override
    public List<NamedList> listNonLazy() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        List<NamedList> lists;
        try {
            tx.begin();
            Query q = entityManager.createQuery("select nl from NamedList nl left join fetch nl.pairs order by nl.name asc");
            lists = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return lists;
    }

    @Override
    public Class getTypeClass() {
        return NamedList.class;
    }

    // Orders by upper(nl.name), so this listing sorts without regard to case, while the other
    // queries here sort on name as stored.
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from NamedList as nl order by upper(nl.name) asc");
    }

    /**
     * Load the list of Pairs om the NamedList with the matching domain and name
     * @param domain the domain of the NamedList
     * @param name the name of the NamedList
     * @return the matching NamedList, null if not found
     */
    @Override
    public NamedList load(String domain, String name) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager
            .createQuery("select nl from NamedList nl left join fetch nl.pairs where upper(nl.domain) = :domain and upper(nl.name) = :name");
        // Both sides of each comparison are upper-cased, so "Admin" and "ADMIN" match; a null
        // domain or name throws NullPointerException here, before any transaction starts.
        q.setParameter("domain", domain.toUpperCase());
        q.setParameter("name", name.toUpperCase());

        List results;
        NamedList nl = null;
        try {
            tx.begin();
            results = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        // Only the first row is used; any further matches for the same domain and name are
        // ignored, and null is returned when there are none.
        if (results.size() > 0) {
            nl = (NamedList) results.get(0);
        }
        return nl;
    }

    /**
     * Load a list of NamedList for the matching domain
     * @param domain the domain to find values for
     * @return a list of NamedList objects with the matching domain
     */
    @Override
    public List<NamedList> listByDomain(String domain) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager
            .createQuery("select nl from NamedList nl left join fetch nl.pairs where upper(nl.domain) = :domain order by nl.name asc");
        // Only the domain is matched, ignoring case; every list in that domain comes back with its
        // pairs fetched.
        q.setParameter("domain", domain.toUpperCase());

        List<NamedList> lists;
        try {
            tx.begin();
            lists = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        // Collapses lists repeated by the pairs fetch join while keeping their order by name, as
        // the deep load does.
        return new ArrayList<NamedList>(new LinkedHashSet<NamedList>(lists));
    }

    /**
     * @see com.ralvovio.webapp.dao.NamedListDAO#delete(java.lang.Integer[])
     */
    @Override
    public int delete(Integer[] items) {
        // Runs three separate transactions: collect the pair ids of the given lists, delete those
        // pairs, then delete the lists; a failure in a later step leaves the earlier deletions
        // committed.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query pairIdQuery = entityManager
            .createQuery("select p.id from NamedList nl left outer join nl.pairs as p where nl.id in (:ids)");
        pairIdQuery.setParameter("ids", Arrays.asList(items));

        List results;
        try {
            tx.begin();
            results = pairIdQuery.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }

        Integer[] pairIds = new Integer[results.size()];
        for (int i = 0; i < results.size(); i++) {
            pairIds[i] = (Integer) results.get(i);
        }

        // Pairs are deleted by id in bulk before their lists, since a JPQL bulk delete of the
        // lists does not cascade to them.
        Query deletePairsQuery = entityManager.createQuery("delete Pair p where p.id in (:ids)");
        deletePairsQuery.setParameter("ids", Arrays.asList(pairIds));
        try {
            tx.begin();
            deletePairsQuery.executeUpdate();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }

        Query deleteListsQuery = entityManager.createQuery("delete NamedList nl where nl.id in (:ids)");
        deleteListsQuery.setParameter("ids", Arrays.asList(items));
        try {
            tx.begin();
            deleteListsQuery.executeUpdate();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }

        // Returns the number of ids passed in, not the rows affected: ids {3, 9} give 2 even if 9
        // matched nothing.
        return items.length;
    }

    /**
     * Import the collection of <code>NamedList</code> objects.
     * @param lists A collection of list to import.
     * @param deleteDuplicates Should duplicate lists be deleted.
     * @return the number of lists imported.
     */
    @Override
    public int importNamedLists(List<NamedList> lists, boolean deleteDuplicates) {
        // Each incoming list is checked for a stored list with the same domain and name, ignoring
        // case, optionally has that match removed, and is then saved, every step in its own
        // transaction.
        int importCount = 0;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        for (NamedList nl : lists) {
            // check to see if we have a duplicate list of same name
            NamedList dupe = findListByDomainAndName(entityManager, nl.getDomain(), nl.getName());
            // When deleteDuplicates is false the match is left in place and the import still goes
            // ahead.
            if (dupe != null) { // found a dupe
                if (log.isDebugEnabled()) {
                    log.debug("Found dupe list. " + nl.getDomain() + ":" + nl.getName());
                }
                if (deleteDuplicates) {
                    if (log.isDebugEnabled()) {
                        log.debug("Deleting dupe");
                    }
                    try {
                        tx.begin();
                        // The match comes back detached because the lookup clears the context, and
                        // remove accepts only managed entities, so a detached match is merged
                        // first to get a managed copy.
                        entityManager.remove(entityManager.contains(dupe) ? dupe : entityManager.merge(dupe));
                        tx.commit();
                    } catch (HibernateException e) {
                        if (tx.isActive()) {
                            tx.rollback();
                        }
                        log.error("Exception occurred while loading: ", e);
                        throw e;
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Importing list");
            }
            try {
                tx.begin();
                // Same rule as save: a null id is inserted with persist, any other id is merged.
                if (nl.getId() == null) {
                    entityManager.persist(nl);
                } else {
                    entityManager.merge(nl);
                }
                tx.commit();
            } catch (HibernateException e) {
                if (tx.isActive()) {
                    tx.rollback();
                }
                log.error("Exception occurred while loading: ", e);
                throw e;
            } finally {
                entityManager.clear();
            }

            // Counts every list written, whether or not a match was found or removed.
            importCount++;
        }

        return importCount;
    }

    /**
     * Find any list that has the same domain and name
     * @param entityManager the entity manager to query with
     * @param domain the domain to match, ignoring case
     * @param name the name to match, ignoring case
     * @return the first matching NamedList, null if not found
     */
    private NamedList findListByDomainAndName(EntityManager entityManager, String domain, String name) {
        // Runs on the caller's EntityManager and clears it afterwards, so the list returned is
        // detached from it.
        EntityTransaction tx = entityManager.getTransaction();
        Query dupeQuery = entityManager
            .createQuery("select nl from NamedList nl left join fetch nl.pairs where upper(nl.domain) = :domain and upper(nl.name) = :name");
        dupeQuery.setParameter("domain", domain.toUpperCase());
        dupeQuery.setParameter("name", name.toUpperCase());

        List results;
        try {
            tx.begin();
            results = dupeQuery.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        if (results.size() > 0) {
            return (NamedList) results.get(0);
        }
        return null;
    }

    @Override
    public NamedList load(String domain, String name, String filterCode) {
        return null;
    }

    @Override
    public NamedList getListByHospCode(String domain, String name, String filterHospCode) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        StringBuilder sb = new StringBuilder()
            .append(
                "select nl from NamedList nl left join fetch nl.pairs p where upper(nl.domain) = :domain and upper(nl.name) = :name");
        // The pair filter and its parameter are added under the same test, because binding a
        // parameter the query does not declare throws IllegalArgumentException.
        if (StringUtils.isNotEmpty(filterHospCode)) {
            // Filtering on p in the where clause drops lists that have no pair carrying this code,
            // since p is null for them.
            sb.append(" and p.filterHospitalCode= :filterHospitalCode");
        }
        Query q = entityManager.createQuery(sb.toString());
        q.setParameter("domain", domain.toUpperCase());
        q.setParameter("name", name.toUpperCase());
        if (StringUtils.isNotEmpty(filterHospCode)) {
            q.setParameter("filterHospitalCode", filterHospCode);
        }
        // Marks the query for Hibernate's query cache, which takes effect only when the query
        // cache is enabled.
        q.setHint("org.hibernate.cacheable", Boolean.TRUE);

        List results;
        NamedList nl = null;
        try {
            tx.begin();
            results = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        // As with load by domain and name, only the first row is returned, and null when nothing
        // matched.
        if (results.size() > 0) {
            nl = (NamedList) results.get(0);
        }
        return nl;

    }

    @Override
    public DatabaseNamedList load(DatabaseNamedList dnl, String name, String srchValue, String columnName,
            String keyFieldName, DBListForm dbListForm) throws Exception {
        return null;
    }

    @Override
    public String generateUpdatePrimaryKeyQuery(DatabaseNamedList dbNamedList, Map<String, String> columnValues,
            int primaryKeyValue) {
        return null;
    }
    
    @Override
    public List<NamedList> getListsAfter(Date lastUpdated){
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        List<NamedList> lists;
        try {
            tx.begin();
            // The >= makes the bound inclusive: a list whose modifiedDate equals lastUpdated is
            // returned along with later ones.
            Query q = entityManager.createQuery("select nl from NamedList nl left join fetch nl.pairs where nl.modifiedDate >= :lastUpdated order by nl.name asc");
            q.setParameter("lastUpdated", lastUpdated);
            lists = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return lists;
    }
}
