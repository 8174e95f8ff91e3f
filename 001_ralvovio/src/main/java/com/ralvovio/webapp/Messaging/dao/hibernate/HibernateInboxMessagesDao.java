/*
 * Reads and writes users' inbox messages through JPQL queries. Each method opens its own
 * transaction on the entity manager obtained from JPAUtil, commits, rolls back and rethrows on
 * HibernateException, and always clears the entity manager in finally. Because of that clear,
 * every entity returned is detached, so edits to it reach the database only when passed back
 * through saveInboxMessages or merge. The acknowledged flag ties the methods together:
 * acknowledgeAll sets it, and getUnreadInboxMessagesCountByUser counts the messages where it is
 * still false. getTypeClass and getListQuery supply the entity class and listing query to the
 * HibernateDAO base class.
 */
package com.ralvovio.webapp.Messaging.dao.hibernate;

import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.Messaging.dao.InboxMessagesDao;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of the {@link InboxMessages} DAO interface
 */

@Repository("inboxMessagesDao")
public class HibernateInboxMessagesDao extends HibernateDAO<InboxMessages> implements InboxMessagesDao {

    @Override
    protected Class getTypeClass() {
        return InboxMessages.class;
    }

    /**
     * Listing query for the base class; unlike getInboxMessagesByUser it neither filters by user
     * nor orders the rows.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from InboxMessages messages");
    }

    @Override
    public List<InboxMessages> getInboxMessagesByUser(int usedId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<InboxMessages> res;
        try {
            tx.begin();
            // Newest first by createdate; a user with no messages gets an empty list rather than
            // null.
            Query q = entityManager.createQuery("from InboxMessages messages where messages.user.id = :usedId order by messages.createdate desc");
            q.setParameter("usedId", usedId);
            res = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }

        return res;

    }

    @Override
    public void saveInboxMessages(InboxMessages inboxMessages) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // A null messageId marks an entity that was never stored, so persist inserts it;
            // otherwise merge copies the detached state onto the row with that id.
            if (inboxMessages.getMessageId() == null) {
                entityManager.persist(inboxMessages);
            } else {
                entityManager.merge(inboxMessages);
            }
            tx.commit();
        } catch (HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }

    }

    @Override
    public int getUnreadInboxMessagesCountByUser( Integer usedId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Only the user's unacknowledged messages are counted; the query is built before the
        // transaction begins.
        Query q = entityManager.createQuery("select count(messages) from InboxMessages as messages where messages.user.id = :usedId and messages.acknowledged = :acknowledged");
        q.setParameter("usedId", usedId);
        q.setParameter("acknowledged", false);
        int res;
        try {
            tx.begin();
            // A JPQL count comes back as a Long and is narrowed to int here, so 3 unread messages
            // return as 3L and then 3.
            res = ((Long) q.getSingleResult()).intValue();
            tx.commit();
        } catch (HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }

        return res;

    }

    @Override
    public InboxMessages load(int messageId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        InboxMessages res = null;
        try {
            tx.begin();
            Query q = entityManager.createQuery("from InboxMessages messages where messages.messageId = :messageId ");
            q.setParameter("messageId", messageId);
            // getSingleResult throws both when nothing matches and when more than one row matches;
            // the two cases are handled differently below.
            res = (InboxMessages) q.getSingleResult();
            tx.commit();
        }catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
            return res;
        } catch (NonUniqueResultException | HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }

        return res;

    }

    @Override
    public void merge(InboxMessages inboxMessages) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // Unlike saveInboxMessages, this always merges, so an entity with a null messageId is
            // inserted as a new row.
            entityManager.merge(inboxMessages);
            tx.commit();
        } catch (HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public void acknowledgeAll( List<Integer> idList, Integer usedId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Bulk update: only ids in idList that also belong to usedId are marked acknowledged, so
        // this lowers the unread count for this user only. For example, idList [4, 7] where
        // message 7 belongs to another user updates message 4 alone.
        Query q = entityManager.createQuery("update InboxMessages messages set messages.acknowledged = :acknowledged where messages.messageId in (:idList) and messages.user.id = :usedId ");
        q.setParameter("acknowledged", true);
        q.setParameter("idList", idList);
        q.setParameter("usedId", usedId);
        try {
            tx.begin();
            // A bulk update bypasses the persistence context, so entities loaded earlier keep the
            // old flag; the clear in finally discards them.
            q.executeUpdate();
            tx.commit();
        } catch (HibernateException e) {
            if ( tx.isActive() )
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }

    }
}
