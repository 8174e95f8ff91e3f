/*
 * Stores RequestLoginAccountInfo records, finds one by token and deletes by token, each call in
 * its own transaction on the EntityManager from JPAUtil, with the context cleared afterwards. Save
 * and the lookup do not rethrow a Hibernate failure: save returns null and the lookup returns null,
 * while delete logs and rethrows it. A caller of save or the lookup therefore learns of an error
 * only through a null result, which for the lookup looks the same as an unknown token.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.RequestLoginAccountInfo;
import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.RequestLoginAccountInfoDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("requestLoginAccountInfoDao")
public class HibernateRequestLoginAccountInfoDAO extends HibernateDAO<RequestLoginAccountInfo> implements
        RequestLoginAccountInfoDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernateResetPasswordInfoDAO.class);

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from RequestLoginAccountInfo la");
    }

    @Override
    protected Class getTypeClass() {
        return RequestLoginAccountInfo.class;
    }

    @Override
    public Integer saveRequestLoginAccountInfo(RequestLoginAccountInfo requestLoginAccountInfo) {
        // Returns the id read right after persist, inside the transaction; on a HibernateException
        // the transaction is rolled back and null is returned instead of an exception.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Integer id = null;
        EntityTransaction transaction = null;
        try {
            transaction = entityManager.getTransaction();
            transaction.begin();
            entityManager.persist(requestLoginAccountInfo);
            id = requestLoginAccountInfo.getId();
            transaction.commit();
        } catch (HibernateException hibernateException) {
            // The transaction is null only if getTransaction itself failed, so this guard skips
            // the rollback in that case.
            if (transaction != null) {
                transaction.rollback();
            }
            log.error("Error while saving RequestLoginAccountInfo :" + hibernateException.getMessage());
        } finally {
            entityManager.clear();
        }
        return id;
    }

    @Override
    public RequestLoginAccountInfo getRequestLoginAccountInfoByToken(String token) {
        RequestLoginAccountInfo requestLoginAccountInfo = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            Query q = entityManager.createQuery("from RequestLoginAccountInfo la where la.token = :token");
            q.setParameter("token", token);
            // getSingleResult throws NoResultException for an unknown token and
            // NonUniqueResultException when several rows share it.
            requestLoginAccountInfo = (RequestLoginAccountInfo) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Error while fetching RequestLoginAccountInfo By Token :" + e.getMessage());
        } finally {
            entityManager.clear();
        }
        return requestLoginAccountInfo;
    }

    @Override
    public void deleteRequestLoginAccountInfoByToken(String token) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // Bulk delete of every row with this token; a token with no row affects zero rows and
            // is not an error.
            Query q = entityManager.createQuery("delete from RequestLoginAccountInfo la where la.token = :token");
            q.setParameter("token", token);
            q.executeUpdate();
            tx.commit();
        } catch (HibernateException hibernateException) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Error while deleting RequestLoginAccountInfo By Token :" + hibernateException.getMessage());
            throw hibernateException;
        } finally {
            entityManager.clear();
        }
    }
}
