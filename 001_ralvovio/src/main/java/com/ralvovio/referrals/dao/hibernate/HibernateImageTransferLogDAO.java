/*
 * Reads ImageTransferLog rows through JPA Criteria queries. Each query is built on a JPAUtil
 * entity manager, run inside a begin/commit pair and followed by clear(), so the returned logs are
 * detached. One method filters by accession number and note id; the other picks iep entries whose
 * name shows neither failure nor completion. Both sort by eventDate ascending, and a
 * HibernateException is rolled back and rethrown unchanged.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.ImageTransferLogDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of the ImageTransferLogDAO interface.
 *
 */
@Repository("imageTransferLogDao")
public class HibernateImageTransferLogDAO extends HibernateDAO<ImageTransferLog> implements ImageTransferLogDAO {

    /**
     * List query for the HibernateDAO hook, with no filter or ordering.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery( " from ImageTransferLog imageTransferLog " );
    }
    
    /**
     * Tells the HibernateDAO base which entity type this DAO handles.
     */
    @Override
    protected Class getTypeClass() {
        return ImageTransferLog.class;
    }

    /**
     * This method retrieves the corresponding image log entries for the given
     * NoteID & accession number from the database
     *
     * @param accessionNumber
     * @param noteId
     * @return It returns the list of image transfer log entries from the database
     */
    @Override
    public List<ImageTransferLog> getImageTransferLog(final String accessionNumber, final Integer noteId) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<ImageTransferLog> cq = cb.createQuery(ImageTransferLog.class);
        Root<ImageTransferLog> root = cq.from(ImageTransferLog.class);
        List<Predicate> imageLog = new ArrayList<Predicate>();
        imageLog.add(cb.equal(root.get("imageAccessionNumber"), accessionNumber));
        imageLog.add(cb.equal(root.get("noteId"), noteId));
        // Predicates passed together to where() are combined with AND, so a row must match both
        // the accession number and the note id.
        cq.where(imageLog.toArray(new Predicate[0]));
        // Earliest eventDate first, so entries come back in time order.
        cq.orderBy(cb.asc(root.get("eventDate")));
        List<ImageTransferLog> imageTransferLog;
        try{
           tx.begin();
           // An empty list, not null, comes back when nothing matches.
           imageTransferLog = entityManager.createQuery(cq).getResultList();
           tx.commit();
       }catch(HibernateException e) {
           if(tx.isActive()){
           	tx.rollback();
           }
           throw(e);
       }finally {
           entityManager.clear();
       }
        return imageTransferLog;
    }

    @Override
    public List<ImageTransferLog> getIEPImageTransferLog() {
    	 
    	    EntityManager entityManager = JPAUtil.getEntityManager();
            EntityTransaction tx = entityManager.getTransaction();
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<ImageTransferLog> cq = cb.createQuery(ImageTransferLog.class);
            Root<ImageTransferLog> root = cq.from(ImageTransferLog.class);
            List<Predicate> imageLog = new ArrayList<Predicate>();
            // Keeps only rows whose transferMethod is exactly iep, then drops any whose event description
            // contains either text anywhere, since % matches any run of characters.
            imageLog.add(cb.equal(root.get("transferMethod"), "iep"));
            // Under SQL NOT LIKE rules, a row with a null description is dropped as well.
            imageLog.add(cb.not(cb.like(root.get("eventDescription"), "%Image transfer failed%")));
            imageLog.add(cb.not(cb.like(root.get("eventDescription"), "%transfer completed%")));
            cq.where(imageLog.toArray(new Predicate[0]));
            cq.orderBy(cb.asc(root.get("eventDate")));
            List<ImageTransferLog> imageTransferLog;
             
            try{
                tx.begin();
                imageTransferLog = entityManager.createQuery(cq).getResultList();
                tx.commit();
            }catch(HibernateException e) {
                if(tx.isActive()){
                tx.rollback();
                }
                throw(e);
            }finally {
                entityManager.clear();
            }
            return imageTransferLog;
            
    }
}
