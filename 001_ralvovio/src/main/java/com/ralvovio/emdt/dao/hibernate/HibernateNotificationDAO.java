/*
 * Reads Notification rows: all of them in modification order, those belonging to a form, a single
 * one by id, and descriptions grouped by patient-summary id. Each method opens a transaction on
 * the JPAUtil EntityManager, rolls back if it is still active on failure, and clears the manager
 * in finally, so returned entities are detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.NotificationDAO;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Used for data access objects. This class is used to access data for the
 * Notification object. This class extends HibernateDAO for default CRUD methods.
 *
 */
@Repository("notificationDao")
public class HibernateNotificationDAO extends HibernateDAO<Notification> implements NotificationDAO {

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        // The default list is sorted by modifiedDate ascending, oldest first; the other queries
        // here apply no ordering.
        return entityManager.createQuery("from Notification n order by n.modifiedDate asc");
    }

    @Override
    protected Class getTypeClass() {
        return Notification.class;
    }

    @Override
    public List<Notification> list(String formName) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        List<Notification> results;

        try{
            tx.begin();

            Query query = entityManager.createQuery("from Notification n where n.formName = :name");
            query.setParameter("name", formName);
            results = query.getResultList();

            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }
        return results;
    }

    @Override
    public Notification getNotification(Integer id) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        Notification notification = null;

        try{
            tx.begin();

            Query query = entityManager.createQuery("from Notification n where n.id = :id");
            query.setParameter("id", id);
            notification  = (Notification) query.getSingleResult();

            tx.commit();
        } catch (NoResultException nre) {
            // no match - return null
            if (tx.isActive()) {
                // Ends the still-open transaction before returning; the finally block clears the
                // manager afterwards.
                tx.rollback();
            }
            return notification;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }
        return notification;
    }

    @Override
    public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        Query qry = entityManager.createQuery("select new map(n.description as notificationDescription, n.patientSummaryId as summaryId) from Notification as n " +
            "where n.patientSummaryId in( :selectedIds)");
        qry.setParameter("selectedIds", Arrays.asList(selectedIds));

        List<Map> results = null;

        try {

            tx.begin();

            results = qry.getResultList();
            tx.commit();

        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }

        Map<Integer, List<String>> resultsMap = new HashMap<>();

        if(results != null && results.size() > 0){
            // Example: rows ("Sent", 3), ("Read", 3) give {3: ["Notification :Sent", "Notification
            // :Read"]}. Summary ids with no notifications do not appear.
            for(Map o : results) {
                Integer summaryId = (Integer) o.get("summaryId");
                String notificationDescription = (String) o.get("notificationDescription");
                notificationDescription = "Notification :" + notificationDescription;
                if (resultsMap.containsKey(summaryId)) {
                    resultsMap.get(summaryId).add(notificationDescription);
                } else {
                    List<String> notificationDescriptionBySummaryIdList = new ArrayList<>();
                    notificationDescriptionBySummaryIdList.add(notificationDescription);
                    resultsMap.put(summaryId, notificationDescriptionBySummaryIdList);
                }
            }
        }

        return resultsMap;
    }

}
