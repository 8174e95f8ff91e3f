/*
 * Looks up ImageTransferMethod rows by imgTransCode through JPQL on a JPAUtil entity manager,
 * returning either the whole entity or just its maxHours value. Both methods run the read in a
 * begin/commit pair and return null when no row has the code. NonUniqueResultException or
 * HibernateException is rolled back and rethrown, and clear() in finally leaves returned entities
 * detached.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.ImageTransferMethodDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of the ImageTransferMethodDAO interface.
 *
 */
@Repository("imageTransferMethodDao")
public class HibernateImageTransferMethodDAO extends HibernateDAO<ImageTransferMethod> implements ImageTransferMethodDAO {
    
    /**
     * List query for the HibernateDAO hook, with no filter or ordering.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery( " from ImageTransferMethod imageTransferMethod " );
    }
    
    /**
     * Tells the HibernateDAO base which entity type this DAO handles.
     */
    @Override
    protected Class getTypeClass() {
        return ImageTransferMethod.class;
    }

    /**
     * Fetch the image transfer method from the database
     *
     * @param imgTransCode
     *
     * @return ImageTransferMethod
     */
    @Override
    public ImageTransferMethod getImgTransferMethodByCode(String imgTransCode) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        ImageTransferMethod itm = null;
        try {
            tx.begin();
            // imgTransCode is written without the alias, so it resolves against the only entity in
            // the query; codes must be unique, because getSingleResult fails on duplicates.
            Query query = entityManager.createQuery("select imgTransMethod from ImageTransferMethod imgTransMethod "
                     + "where imgTransCode = :imgTransCode");
            query.setParameter("imgTransCode", imgTransCode);
            itm = (ImageTransferMethod) query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return itm;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return itm;
    }

    @Override
    public Integer getMaxhoursByTransferCode(String imgTransCode) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Selects only the maxHours attribute, so the single result is that value, cast to
        // Integer.
        Query query = entityManager.createQuery("select imgTransMethod." 
                + "maxHours" + " from ImageTransferMethod imgTransMethod "
                + "where imgTransCode = :imgTransCode");
         query.setParameter("imgTransCode", imgTransCode);
         Integer maxHours = null;

        try {
            tx.begin();
            // null comes back both when no method has this code and when its maxHours is null, so
            // callers cannot tell the two cases apart.
            maxHours = (Integer) query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return maxHours;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return maxHours;
    }
}
