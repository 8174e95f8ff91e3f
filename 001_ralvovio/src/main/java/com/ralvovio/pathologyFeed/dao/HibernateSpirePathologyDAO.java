/*
 * Read-only data access for pathology feed rows, backed by the pathology persistence unit from
 * JPAUtil. Only findSpirePathologyResultsByHospNumber reaches the database. Each write method logs
 * a warning with a fresh exception, so the log shows the caller's stack, and changes nothing; the
 * bulk readers return null.
 */
package com.ralvovio.pathologyFeed.dao;

import com.ralvovio.entities.feeds.SpirePathology;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSpirePathologyDAO  implements SpirePathologyDAO {

	private static final Logger log = LoggerFactory.getLogger(HibernateSpirePathologyDAO.class);

	public HibernateSpirePathologyDAO() {
	}

	@Override
	public List<SpirePathology> list() {
		// The new Exception is logged only to capture the caller's stack trace; nothing is thrown
		// and the caller receives null.
		log.warn("Not implemented as it would return too much data", new Exception());
		return null;
	}

	@Override
	public SpirePathology load(Integer id) {
		return null;
	}

	@Override
	public void save(SpirePathology item) {
		// Nothing is persisted; the warning with its stack trace is the only effect, and the same
		// holds for every write method below.
		log.warn("This is Read Only", new Exception());

	}

	@Override
	public void update(SpirePathology item) {
		log.warn("This is Read Only", new Exception());
	}

	public void saveOrUpdate(SpirePathology item) {
		log.warn("This is Read Only", new Exception());
	}

	@Override
	public void merge(SpirePathology item) {
		log.warn("This is Read Only", new Exception());
	}

	@Override
	public void delete(SpirePathology item) {
		log.warn("This is Read Only", new Exception());
	}

	@Override
	public void delete(List<SpirePathology> items) {
		log.warn("This is Read Only", new Exception());
	}

	@Override
	public int delete(Integer[] items) {
		log.warn("This is Read Only", new Exception());
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SpirePathology> findSpirePathologyResultsByHospNumber(String hospitalNumber) {

		EntityManager entityManager = null;
		EntityTransaction tx = null;

		String jpql = "select sp from SpirePathology as sp"
				+ " where sp.sapMpi = :hospitalNumber";

		List<SpirePathology> list = new ArrayList<SpirePathology>(0);

		try {
			// Each call opens its own transaction on the pathology entity manager, so no
			// persistence state is shared between calls.
			entityManager = JPAUtil.getPathologyEntityManager();
			tx = entityManager.getTransaction();
			tx.begin();
			// Matches rows whose sapMpi equals the given hospital number; with no matching row
			// getResultList yields an empty list rather than null.
			list = entityManager.createQuery(jpql).setParameter("hospitalNumber", hospitalNumber).getResultList();
			tx.commit();

		} catch (NoResultException nre) {
			// Rollback is attempted only while the transaction is still active, so an already
			// committed or never started transaction is left alone.
			if (tx != null && tx.isActive())
				tx.rollback();
			return null;
		} catch (HibernateException e) {
			// The error is logged here and then rethrown unchanged, so callers still see the
			// original HibernateException after the rollback.
			log.error("Pathology error: " + e, e);
			if (tx != null && tx.isActive())
				tx.rollback();
			throw e;
		} finally {
			// Clearing detaches every entity loaded in this call, so the returned list holds
			// detached objects whether the query succeeded or failed.
			if (entityManager != null)
				entityManager.clear();
		}

		return list;
	}

	@Override
	public List<SpirePathology> list(List<Integer> idList) {
		return null;
	}

	@Override
	public void evict(SpirePathology item) {
		log.warn("This is Read Only", new Exception());
	}
}
