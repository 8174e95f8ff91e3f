/*
 * Looks up Frequency rows by user id, returning either the whole entity or only its
 * activityReportFrequencyId, and gives the base class the entity type and an unfiltered list
 * query. Both lookups follow the same sequence: take an EntityManager from JPAUtil, run one query
 * in a local transaction, roll back on failure, and always clear the persistence context before
 * returning.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.FrequencyDAO;
import com.ralvovio.entities.Frequency;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("frequencyDao")
public class HibernateFrequencyDAO extends HibernateDAO<Frequency> implements FrequencyDAO {
    @Override
    public Query getListQuery(EntityManager entityManager)
    {
        // Matches every Frequency, with no filter and no ordering.
        Query query = entityManager.createQuery("from Frequency frequency ");
        return query;
    }
    @Override
    public Class getTypeClass() {
        return Frequency.class;
    }
    @Override
    public void saveOrUpdateFrequency(Frequency freq) {
    }
    @Override
    @SuppressWarnings("unchecked")
    public Frequency getUserPrefTime(Integer id) {
        // A user with no row gets null, because NoResultException only rolls back. Two or more
        // rows for the same user rethrow NonUniqueResultException after rollback.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Frequency frequency = null;
        try {
            tx.begin();
            Query query = entityManager.createQuery("FROM Frequency frequency WHERE frequency.user_id = :userId");
            query.setParameter("userId", id);
            frequency = (Frequency) query.getSingleResult();

            tx.commit();
        }
        catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally
        {
            // Clearing detaches whatever was loaded, so edits to the returned Frequency are not
            // tracked by this EntityManager.
            entityManager.clear();
        }
        return frequency;
    }
    @Override
    public Integer getUserDetails(int id) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Integer primaryId = null;
        try {
            tx.begin();
            // Only the activityReportFrequencyId value is selected, so the single result is cast
            // straight to Integer instead of to a Frequency.
            Query query = entityManager.createQuery("SELECT activityReportFrequencyId FROM Frequency frequency WHERE user_id = :userId");
            query.setParameter("userId", id);
            primaryId = (Integer) query.getSingleResult();

            tx.commit();
        }
        catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally
        {
            entityManager.clear();
        }
        return primaryId;
    }
}
