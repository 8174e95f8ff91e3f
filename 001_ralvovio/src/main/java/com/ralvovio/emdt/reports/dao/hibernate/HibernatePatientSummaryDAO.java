/*
 * Stores and queries PatientSummary entities through the HibernateDAO base, using the shared
 * EntityManager from JPAUtil. Each method runs its query inside a transaction and rolls back and
 * rethrows on HibernateException. Each method also clears the entity manager in finally, so the
 * entities it returns are detached from it.
 */
package com.ralvovio.emdt.reports.dao.hibernate;

import com.ralvovio.emdt.reports.dao.PatientSummaryDAO;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("patientSummaryDao")
public class HibernatePatientSummaryDAO
    extends HibernateDAO<PatientSummary>
    implements PatientSummaryDAO {
    private static final Logger log = LoggerFactory.getLogger(HibernatePatientSummaryDAO.class);

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        // Unfiltered query handed to the base class, ordered by id so listings come back in a
        // stable order.
        return entityManager.createQuery("from PatientSummary ps order by ps.id");
    }

    @Override
    protected Class getTypeClass() {
        return PatientSummary.class;
    }
    
    @Override
    public PatientSummary load(Integer patientSummaryId) {
        // A null id is rejected before any entity manager work. An id with no row returns null
        // instead of throwing.
        if (patientSummaryId == null) {
            throw new IllegalArgumentException("Parameter patientSummaryId cannot be null");
        }

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        // The join fetch loads createdBy together with the summary, so the creator is filled in
        // even though the manager is cleared before returning. Because it is an inner join, a
        // summary with no createdBy is not found.
        Query query =
            entityManager.createQuery("select ps from PatientSummary ps join fetch ps.createdBy where ps.id = :id");
        query.setParameter("id", patientSummaryId);

        PatientSummary result = null;
        try {
            tx.begin();
            result = (PatientSummary)(query.getSingleResult());
            tx.commit();
        } catch (NoResultException nre) {
            // no entity found: roll back and return null
            if (tx.isActive()) {
                tx.rollback();
            }
            return result;
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error(e.getMessage(), e);
            throw e;
        } finally {
            entityManager.clear();
        }

        return result;
    }

    @Override
	public List<PatientSummary> list(String createdBy) {
    	// A null creator falls back to the inherited unfiltered list(). An empty string skips the
    	// where clause below, so it also returns every summary ordered by id.
    	if(createdBy == null) {
    		return list();
    	}
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<PatientSummary> list;
        try {
            tx.begin();
            StringBuilder queryString = new StringBuilder("from PatientSummary ps");

            if (StringUtils.isNotEmpty(createdBy)) {
                // Matches against the username of the createdBy user, so callers pass a login
                // name, not an id.
                queryString.append(" where ps.createdBy.username = :creator");
            }
            queryString.append(" order by ps.id");
            Query q = entityManager.createQuery(queryString.toString());

            if (StringUtils.isNotEmpty(createdBy)) {
                q.setParameter("creator", createdBy);
            }
            list = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            entityManager.clear();
        }
        return list;
    }
    
    @Override
    public PatientSummary findByTitle(String title) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager.createQuery("from PatientSummary ps where ps.title = :title");
        q.setParameter("title", title);

        // Stays null when no summary has this title; the open transaction is rolled back before
        // returning it.
        PatientSummary ps = null;
        try {
            tx.begin();
            ps = (PatientSummary)q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            // no entity found: roll back and return null
        	if (tx.isActive()) {
                tx.rollback();
            }
        	return ps;
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            entityManager.clear();
        }
        return ps;
    }

	@Override
	public Integer deletePatientSummary(List<PatientSummary> list) {
		Integer result = -1;
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		// Each summary is deleted in its own transaction. A detached instance is merged first
		// because remove accepts only managed entities. Clearing after each item keeps the next
		// merge independent. An empty list runs nothing and returns -1.
		for (PatientSummary patientSummary : list) {
			
		      tx = entityManager.getTransaction();
		      tx.begin();
		      try {
		        entityManager.remove(entityManager.contains(patientSummary) ? patientSummary : entityManager.merge(patientSummary));
		        tx.commit();
		      }
		      catch (HibernateException e) {
		        // The failing id is recorded but the exception is rethrown. The method therefore
		        // only returns normally, with -1, once every item has committed, and deletions
		        // before a failure stay committed.
		        result = patientSummary.getId();
		        if (tx.isActive()) {
		        	tx.rollback();
		        }

		        log.error("Exception occurred while delete of an integer array: ", e);
		        throw e;
		      }
		      finally {
		        entityManager.clear();
		      }
		}
		return result;
	}

	@Override
	public PatientSummary loadByGuid(String guid) {
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    Query q = entityManager.createQuery("from PatientSummary ps where ps.guid = :guid");
	    q.setParameter("guid", guid);
	    try {
	      tx.begin();
	      PatientSummary ps = (PatientSummary)q.getSingleResult();
	      tx.commit();
	      return ps;
	    }
	    catch (NoResultException nre) {
	      // A guid with no match returns null. More than one match rolls back and rethrows
	      // NonUniqueResultException.
	      if (tx.isActive()) {
	    	  tx.rollback();
	      }
	      return null;
	    }
	    catch (NonUniqueResultException nure) {
	      if (tx.isActive()) {
	    	  tx.rollback();
	      }
	      throw nure;
	    }
	    catch (HibernateException e) {
	      if (tx.isActive()) {
	    	  tx.rollback();
	      }

	      log.error("Exception occurred while delete of an integer array: ", e);
	      throw e;
	    }
	    finally {
	      entityManager.clear();
	    }
	}
}
