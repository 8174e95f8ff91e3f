/*
 * Generic JPA data access base class. Each public operation gets an EntityManager from JPAUtil and
 * runs its work inside one resource-local transaction, then commits. On a HibernateException it
 * rolls back any still-active transaction, logs and rethrows. Subclasses supply the entity class
 * through getTypeClass, which drives the find calls and the entity names in the JPQL strings, and
 * they supply the full listing query through getListQuery. Every method ends by clearing the
 * EntityManager in a finally block, so nothing stays managed between calls: returned entities are
 * detached, and objects passed in must be reattached before they can be removed.
 */
package com.ralvovio.hibernate;

import com.ralvovio.util.DataAccessObject;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.PersistentObjectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Common Data Access methods for database queries
 * </p>
 *
 */
public abstract class HibernateDAO<T> implements DataAccessObject<T> {

    /**
     * Logger for this class
     */
    private static final Logger log = LoggerFactory.getLogger(HibernateDAO.class);

    /**
     * Returns null when no row has this id, because find does so. A null id makes find throw
     * IllegalArgumentException, which is not caught here.
     */
    @Override
    public T load(Integer id) {
        log.debug("find " + getTypeClass() + " id = " + id);

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        T t = null;

        try {
            tx.begin();
            // The cast is unchecked; it relies on getTypeClass returning the class bound to T.
            t = (T) entityManager.find(getTypeClass(), id);
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            // Clearing detaches the loaded entity, so later changes the caller makes to it are not
            // written unless it is passed back to merge or update.
            entityManager.clear();
        }

        return t;
    }

    @Override
    public List<T> list() {
        log.debug("list " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<T> list = null;

        try {
            tx.begin();
            // Ordering, fetching and filtering of the full listing are entirely up to the
            // subclass's getListQuery. The query is created on this same EntityManager, so it runs
            // inside the transaction just begun.
            Query query = this.getListQuery(entityManager);
            list = query.getResultList();
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while listing: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public List<T> list(List<Integer> idList) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<T> list;

        try {
            tx.begin();

            // The entity name is taken as the class's simple name, so this works only when the
            // entity is mapped under that name and has a property called id. For ids [3, 7] it
            // selects the rows whose id is 3 or 7; ids with no row are simply absent from the
            // result.
            Query q = entityManager.createQuery("from " + getTypeClass().getSimpleName() + " t where t.id in (:ids)");
            q.setParameter("ids", idList);
            list = q.getResultList();

            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while listing from an integer array: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        return list;
    }

    /**
     * Runs a criteria query for clazz whose where clause is the conjunction of all given
     * predicates. With no predicates, where is called with an empty array and sets no restriction,
     * so every row of clazz is returned.
     */
    public List<T> list(Class clazz, Predicate... predicate) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> cq = cb.createQuery(clazz);
        cq.from(clazz);
        List<Predicate> predicates = new ArrayList<Predicate>(Arrays.asList(predicate));
        cq.where(predicates.toArray(new Predicate[] {}));

        List<T> list;
        try {
            tx.begin();
            list = entityManager.createQuery(cq).getResultList();
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while listing: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public void delete(T item) {
        log.debug("delete " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();
            // remove accepts only managed instances. A detached item is therefore merged first,
            // and the managed copy returned by merge is removed; this is the usual case, since
            // every method here clears the manager.
            entityManager.remove(entityManager.contains(item) ? item : entityManager.merge(item));
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while delete: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public void save(T item) {
        log.debug("save " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();

            // persist makes the item itself managed, and the insert is issued at commit. If the
            // item is detached and already has an id, Hibernate throws PersistentObjectException;
            // the first catch block rolls back, logs and rethrows it the same way as other
            // Hibernate errors.
            entityManager.persist(item);
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the
            // end
        } catch (PersistentObjectException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while save: ", e);
            throw e;
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while save: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public void merge(T item) {
        log.debug("merge " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();
            // merge copies the item's state onto a managed instance, loading or creating one as
            // needed. The returned copy is discarded, and the passed item itself does not become
            // managed.
            entityManager.merge(item);
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while merge: ", e);
            throw e;
        } catch (Exception e) {
            log.error("Exception occurred while merge: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public void update(T item) {
        log.debug("update " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();

            // Same effect as merge: the item's state is copied onto a managed instance and written
            // at commit.
            entityManager.merge(item);
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while update: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public void delete(List<T> items) {
        log.debug("delete items " + getTypeClass());

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();

            // All removals share one transaction, so a failure on any item also rolls back the
            // deletes of the items before it.
            for (T item : items) {
                entityManager.remove(entityManager.contains(item) ? item : entityManager.merge(item));
            }

            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while delete of a list: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public int delete(Integer[] items) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        int count = 0;

        try {
            tx.begin();

            // A bulk JPQL delete runs directly in the database and skips the merge/remove path
            // used by the other delete methods, so entity cascades are not applied. The count
            // returned is the number of rows deleted, for example 2 for ids {4, 9} when both
            // exist.
            Query q = entityManager.createQuery("delete " + getTypeClass().getSimpleName() + " t where t.id in (:ids)");
            q.setParameter("ids", Arrays.asList(items));
            count = q.executeUpdate();
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Exception occurred while delete of an integer array: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }

        return count;
    }


    /**
     * Derived class should implement this method to return the real class of
     * the type parameter
     *
     * @return Class
     */
    protected abstract Class getTypeClass();


    /**
     * Implement this method to set join fetches, ordering, etc.
     *
     * @param entityManager EntityManager for this session
     * @return Query
     */

    protected abstract Query getListQuery(EntityManager entityManager);

    /**
     * Evict an object from the session.
     *
     * @param object Object to evict from the session.
     */
    @Override
    public void evict(T object) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();
            // Detaching stops tracking only this object; the clear in finally then detaches
            // everything else the manager holds as well.
            entityManager.detach(object);
            tx.commit();

            // tx.commit handles the flush, done once for each transaction at the end
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            throw e;
        } finally {
            entityManager.clear();
        }
    }
}
