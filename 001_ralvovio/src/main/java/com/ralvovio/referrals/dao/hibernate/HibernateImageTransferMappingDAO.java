/*
 * Reads the ImageTransferMapping rows of one hospital. The JPQL query is built on a JPAUtil entity
 * manager, run inside a begin/commit pair, and the manager is cleared afterwards, so the mappings
 * returned are detached.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.ImageTransferMappingDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of the ImageTransferMappingDAO interface.
 *
 */
@Repository("imageTransferMappingDao")
public class HibernateImageTransferMappingDAO extends HibernateDAO<ImageTransferMapping>
        implements ImageTransferMappingDAO {
    
    /**
     * List query for the HibernateDAO hook, covering every mapping of every hospital.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery( " from ImageTransferMapping imageTransferMapping " );
    }
    
    @Override
    protected Class getTypeClass() {
        return ImageTransferMapping.class;
    }

    /**
     * Find the list of image transfer methods for the given hospital.
     *
     * @param hospitalId
     *
     * @return List of ImageTransferMapping
     */
    @Override
    public List<ImageTransferMapping> getImgTransferMethodsByHospId(final Integer hospitalId) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // The query is created before the transaction begins but only executed inside it;
        // hospitalId is a plain attribute here, so rows are matched on the stored id value.
        Query q = entityManager.createQuery("select imgMap from ImageTransferMapping imgMap where imgMap." 
                + "hospitalId" + " = :hospitalId");
        q.setParameter("hospitalId", hospitalId);
        List<ImageTransferMapping> list;
        try{
           tx.begin();
           // An unknown hospital id yields an empty list rather than null.
           list = q.getResultList();
           tx.commit();
       }catch(HibernateException e) {
           if(tx.isActive()){
           	tx.rollback();
           }
           throw(e);
       }finally {
           // After clear() the mappings are detached, so changing them has no effect until they
           // are merged.
           entityManager.clear();
       }
        return list;
    }
}
