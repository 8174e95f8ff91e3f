/*
 * Reads FormSequence entities and their names through JPA. Each query method takes an
 * EntityManager from JPAUtil and runs the read inside a local transaction. On HibernateException
 * it rolls back and rethrows, and a finally block clears the persistence context. Three lookups
 * are offered: sequences whose names are in a given set (a Criteria IN), every sequence name (a
 * Criteria projection), and every name except one id (JPQL with an optional NOT IN).
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.FormSequence;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.FormSequenceDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CompoundSelection;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Registered as the Spring repository bean "formSequenceDao".
 */
@Repository("formSequenceDao")
public class HibernateFormSequenceDAO extends HibernateDAO<FormSequence> implements FormSequenceDAO {

	/**
	 * Base list query for HibernateDAO; rows come back ordered by name, ascending.
	 */
	@Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from FormSequence formSequence order by formSequence.name asc");
    }
    
    @Override
    protected Class getTypeClass() {
        return FormSequence.class;
    }

	/**
	 * Matches sequences whose name is among the varargs; a name given twice still yields each
	 * matching row once, since IN tests membership.
	 */
	@Override
	public List<FormSequence> findByFormSequenceNames(String... formSequenceNames) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<FormSequence> cq = cb.createQuery(FormSequence.class);
        Root<FormSequence> root = cq.from(FormSequence.class);

        // The single IN predicate goes through a list because CriteriaQuery.where takes an array.
        List<Predicate> predicates = new ArrayList<Predicate>();

        predicates.add(root.get("name").in(Arrays.asList(formSequenceNames)));

        cq.where(predicates.toArray(new Predicate[predicates.size()]));

        List<FormSequence> list;

        try {
            tx.begin();
            list = entityManager.createQuery(cq).getResultList();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        } finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public List<String> listOfFormSequenceNames() {

    	EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

    	CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<String> cq = cb.createQuery(String.class);
        Root<FormSequence> root = cq.from(FormSequence.class);
        // Projects only the name column, so the query returns strings rather than entities; no
        // ORDER BY is set, so order is up to the database.
        CompoundSelection<String> projection = cb.construct(String.class, new Selection[]{root.get("name")});
        cq.select(projection);

        List<String> list;

        try {
            tx.begin();
            list = entityManager.createQuery(cq).getResultList();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        } finally {
            entityManager.clear();
        }

        return list;
    }
    
    /* (non-Javadoc)
     * @see com.ralvovio.webapp.dao.FormSequenceDAO#getAllFormSequences(java.lang.Integer)
     */
	@Override
	public List<String> getAllFormSequences(Integer dontGetFSId) {

		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

		// The trailing space lets the WHERE clause be appended directly.
		String queryString = "select fs.name from FormSequence fs ";
		if(dontGetFSId != null){
			queryString += "where fs.id not in (:dontGetFSIds)";
		}

		Query q = entityManager.createQuery(queryString);

		if (dontGetFSId != null) {
			// The single id is wrapped in a one-element list to fill the collection-valued NOT IN
			// parameter.
			List<Integer> dontGetFSIds = new ArrayList<Integer>();
			dontGetFSIds.add(dontGetFSId);
			q.setParameter("dontGetFSIds",dontGetFSIds);
		}

        List<String> formSequenceNames;

        try {
            tx.begin();
            formSequenceNames = q.getResultList();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        } finally {
            entityManager.clear();
        }

		return formSequenceNames;
	}

}
