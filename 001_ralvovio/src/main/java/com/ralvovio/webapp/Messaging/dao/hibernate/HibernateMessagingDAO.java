/*
 * Reads messaging entries through JPQL, each call in its own transaction on the JPAUtil entity
 * manager. The transaction is rolled back and the exception rethrown on HibernateException, and
 * the manager is cleared afterwards, so results are detached. The two lookups return only entries
 * whose active flag is true, while the listing query given to the base class covers every entry.
 */
package com.ralvovio.webapp.Messaging.dao.hibernate;

import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.Messaging.dao.MessagingDao;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("messagingDao")
public class HibernateMessagingDAO extends HibernateDAO<Messaging> implements MessagingDao {

    @Override
    public List<Messaging> getAllActiveMessagingWays () {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Messaging> list;

        try {
            tx.begin();
            // Inactive entries are excluded; when none are active, the result is an empty list.
            Query q = entityManager.createQuery("from Messaging u where u.active = :isActive");
            q.setParameter("isActive", true);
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

        return list;
    }

    @Override
    protected Class getTypeClass() {
        return Messaging.class;
    }

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from Messaging m");
    }


    @Override
    public Messaging getMessagingByEventType(String key) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        Messaging messaging = null;
        try {
            tx.begin();
            // Matches messagingKey among active entries only, so an inactive entry with the same
            // key counts as absent.
            Query q = entityManager.createQuery("from Messaging u where u.active = :isActive and u.messagingKey= :key");
            q.setParameter("isActive", true);
            q.setParameter("key", key);
            messaging = (Messaging) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return messaging;

        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return messaging;
    }

}
