/*
 * Reads ReportingExportDetails records through the HibernateDAO base and finds the export that
 * started most recently overall and the completed export that started most recently. Both lookups
 * use a MAX(startTime) subquery and run in their own transaction. Both return null when nothing
 * matches, roll back and rethrow when the query fails or matches more than one row, and clear the
 * entity manager afterwards.
 */
package com.ralvovio.emdt.reports.dao.hibernate;

import com.ralvovio.emdt.reports.dao.ReportingExportDetailsDAO;
import com.ralvovio.entities.reports.ReportingExportDetails;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("reportingExportDetailsDao")
public class HibernateReportingExportDetailsDAO extends HibernateDAO<ReportingExportDetails> implements ReportingExportDetailsDAO {
    /**
     * Status value bound to :exportStatus when looking for the last completed export.
     */
    private static Integer EXPORT_COMPLETED = 2;

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from ReportingExportDetails red order by red.id");
    }

    @Override
    protected Class getTypeClass() {
        return ReportingExportDetails.class;
    }
    
    @Override
	public ReportingExportDetails getLatestReportingExportDetails() {
    	EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    // The subquery takes the latest start time over all records, and the outer query returns
	    // the row with that time. Two records sharing it make getSingleResult throw
	    // NonUniqueResultException, which is rethrown after rollback.
	    Query q = entityManager.createQuery("from ReportingExportDetails red where red.startTime =(SELECT MAX(red1.startTime) FROM ReportingExportDetails red1)");
	    ReportingExportDetails reportingExportDetails = null;
	    
		try {
			tx.begin();
			reportingExportDetails = (ReportingExportDetails) q.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			// no entity found: roll back and return null
	        if (tx.isActive()) {
	            tx.rollback();
	        }		 		      
			return reportingExportDetails;
	      }
		catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		}
		finally {
			entityManager.clear();
		}
		return reportingExportDetails;
	}
    
    @Override
    public ReportingExportDetails getLastCompletedReportingExportDetails() {
    	EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    // Only the subquery filters on exportStatus. The outer query matches by startTime alone,
	    // so it returns the row whose start time equals the latest start among completed exports.
	    Query q = entityManager.createQuery("from ReportingExportDetails red where red.startTime =" + "(SELECT MAX(red1.startTime) FROM ReportingExportDetails red1 where red1.exportStatus= :exportStatus)");
	    q.setParameter("exportStatus", EXPORT_COMPLETED);
	    ReportingExportDetails reportingExportDetails = null;
	    
		try {
			tx.begin();
			reportingExportDetails = (ReportingExportDetails) q.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			// no entity found: roll back and return null
	        if (tx.isActive()) {
	            tx.rollback();
	        }		 		      
			return reportingExportDetails;
	      }
		catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		}
		finally {
			entityManager.clear();
		}
		return reportingExportDetails;
	
    }
}
