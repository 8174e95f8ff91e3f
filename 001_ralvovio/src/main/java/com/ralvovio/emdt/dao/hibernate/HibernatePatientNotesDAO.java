/*
 * Reads patient notes through JPA. It gives the HibernateDAO base an HQL query for all rows and
 * the entity class, and adds a lookup of the notes for one patient. That lookup builds a criteria
 * query and runs it in its own transaction on the entity manager from JPAUtil. On a
 * HibernateException it rolls back if the transaction is still active and rethrows. It always
 * clears the entity manager afterwards, so the returned notes are detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.PatientNotesDAO;
import com.ralvovio.entities.PatientNotes;
import com.ralvovio.hibernate.HibernateDAO;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("patientNotesDao")
public class HibernatePatientNotesDAO extends HibernateDAO<PatientNotes> implements PatientNotesDAO {

	private final static Logger log = LoggerFactory.getLogger(HibernatePatientNotesDAO.class);

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		// HQL selecting every PatientNotes row, handed to the HibernateDAO base.
		return entityManager.createQuery("from PatientNotes");
	}

	@Override
	protected Class getTypeClass() {
		return PatientNotes.class;
	}

	@Override
	public List<PatientNotes> getPatientNotesByPatientId(Integer patientId) {

		log.debug("Entering getPatientNotesByPatientId");
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<PatientNotes> list = null;

		CriteriaBuilder cb =  entityManager.getCriteriaBuilder();
		CriteriaQuery<PatientNotes> cq = cb.createQuery(PatientNotes.class);
		Root<PatientNotes> root = cq.from(PatientNotes.class);
		List<Predicate> predicates = new ArrayList<>();

		// cq.where combines every predicate in this list with AND, and here there is only the
		// patientId match.
		predicates.add(cb.equal(root.get("patientId"), patientId));
		cq.where(predicates.toArray(new Predicate[predicates.size()]));
		try {
			tx.begin();
			list = entityManager.createQuery(cq).getResultList();
			tx.commit();
		} catch (HibernateException e) {
			// The transaction is rolled back only if it is still open, so a failure after commit
			// does not cause a second error.
			if (tx.isActive())tx.rollback();
			log.error("Exception occurred while delete of an integer array: ", e);
			throw e;
		} finally {
			// This runs after both success and failure, so no loaded notes stay in the entity
			// manager's persistence context.
			entityManager.clear();
		}
		log.debug("Exiting getPatientNotesByPatientId");
		return list;
	}

}
