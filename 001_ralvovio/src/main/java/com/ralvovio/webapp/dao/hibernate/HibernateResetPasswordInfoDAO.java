/*
 * Stores ResetPasswordInfo records, finds one by token and deletes by token, each call in its own
 * transaction on the EntityManager from JPAUtil. Save and delete roll back on Hibernate
 * failures, save by returning null and delete by logging and rethrowing. The token lookup returns null only when
 * nothing matches and rethrows other errors after logging them.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.ResetPasswordInfoDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("resetPasswordInfodao")
public class HibernateResetPasswordInfoDAO extends HibernateDAO<ResetPasswordInfo> implements ResetPasswordInfoDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernateResetPasswordInfoDAO.class);

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from ResetPasswordInfo rpi");
    }

    @Override
    protected Class getTypeClass() {
        return ResetPasswordInfo.class;
    }

    /**
     * Returns the id read right after persist, inside the transaction; a HibernateException rolls
     * the transaction back and makes the method return null instead of throwing.
     */
    @Override
    public Integer saveResetPasswordInfo(ResetPasswordInfo resetPasswordInfo) {
        EntityTransaction transaction = null;
        EntityManager entityManager = null;
        Integer id = null;

        try {
            entityManager = JPAUtil.getEntityManager();
            transaction = entityManager.getTransaction();
            transaction.begin();
            entityManager.persist(resetPasswordInfo);
            id = resetPasswordInfo.getId();
            transaction.commit();
        } catch (HibernateException hibernateException) {
            if (transaction != null) {
                transaction.rollback();
            }
            log.error("Error while saving ResetPasswordInfo :" + hibernateException.getMessage());
        }
        return id;
    }

    @Override
    public ResetPasswordInfo getResetPasswordInfoByToken(String token) {
        ResetPasswordInfo resetPasswordInfo = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            Query q = entityManager.createQuery("from ResetPasswordInfo rpi where rpi.token = :token");
            q.setParameter("token", token);
            // getSingleResult throws NoResultException for an unknown token and
            // NonUniqueResultException when several rows share it.
            resetPasswordInfo = (ResetPasswordInfo) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Error while fetching ResetPasswordInfo By Token :" + e.getMessage());
            throw e;
        } finally {
            entityManager.clear();
        }
        return resetPasswordInfo;
    }

    @Override
    public void deleteResetPasswordInfoByToken(String token) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {

            tx.begin();
            // Bulk delete of every row with this token; a token with no row affects zero rows and
            // is not an error.
            Query q = entityManager.createQuery("delete from ResetPasswordInfo rpi where rpi.token = :token");
            q.setParameter("token", token);
            q.executeUpdate();
            tx.commit();
        } catch (HibernateException hibernateException) {
            // Failures are rolled back, logged and rethrown, so the caller knows the token was
            // not deleted.
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Error while deleting ResetPasswordInfo By Token :" + hibernateException.getMessage());
            throw hibernateException;
        }
    }
}
