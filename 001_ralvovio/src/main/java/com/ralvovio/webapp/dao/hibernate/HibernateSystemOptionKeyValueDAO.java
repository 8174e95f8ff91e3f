/*
 * Reads and writes the SystemOptionsKeyValue switches of the messaging settings. Each call runs
 * in its own transaction on the EntityManager from JPAUtil, rolls back if a failure leaves it
 * active and rethrows, and closes the EntityManager afterwards, so returned entities are
 * detached. The active list feeds the system settings screen; the global list holds every switch
 * and is used by MessagingEngine, which also builds this DAO with new.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.security.SystemOptionsKeyValue;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.SystemOptionKeyValueDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("systemOptionKeyValueDao")
public class HibernateSystemOptionKeyValueDAO extends HibernateDAO<SystemOptionsKeyValue> implements SystemOptionKeyValueDAO {

    @Override
    protected Class getTypeClass() {
        return SystemOptionsKeyValue.class;
    }

    @Override
    protected Query getListQuery(final EntityManager entityManager) {
        return entityManager.createQuery("from SystemOptionsKeyValue o order by o.id asc");
    }

    /**
     * Saves all the options in one transaction: options without an id are inserted, the others
     * merged onto their stored rows.
     */
    @Override
    public void save(final List<SystemOptionsKeyValue> options) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            for (SystemOptionsKeyValue option : options) {
                if (option.getId() == null) {
                    entityManager.persist(option);
                } else {
                    entityManager.merge(option);
                }
            }
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.close();
        }
    }

    @Override
    public List<SystemOptionsKeyValue> getActiveSystemOptionsKeyValue() {
        return listByQuery("from SystemOptionsKeyValue o where o.active = true order by o.id asc");
    }

    @Override
    public List<SystemOptionsKeyValue> getGlobalSystemOptionsKeyValue() {
        return listByQuery("from SystemOptionsKeyValue o order by o.id asc");
    }

    /**
     * Returns null when no option has this key.
     */
    @Override
    public SystemOptionsKeyValue getBySystemKey(final String systemKey) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        SystemOptionsKeyValue option;
        try {
            tx.begin();
            Query query = entityManager.createQuery("select o from SystemOptionsKeyValue o where o.systemkey = :systemkey");
            query.setParameter("systemkey", systemKey);
            option = (SystemOptionsKeyValue) query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return null;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.close();
        }
        return option;
    }

    /**
     * Switches the option with this id on or off; an unknown id changes nothing.
     */
    @Override
    public void updateSystemOptionsKeyValue(final Integer id, final boolean value) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            SystemOptionsKeyValue option = entityManager.find(SystemOptionsKeyValue.class, id);
            if (option != null) {
                option.setEnabled(value);
            }
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.close();
        }
    }

    @SuppressWarnings("unchecked")
    private List<SystemOptionsKeyValue> listByQuery(final String jpql) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<SystemOptionsKeyValue> list;
        try {
            tx.begin();
            list = entityManager.createQuery(jpql).getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.close();
        }
        return list;
    }
}
