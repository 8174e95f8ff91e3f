/*
 * Finds the UserHospital rows for a user id. One method returns only the hospital id of the first
 * match; the other returns the single entity, or null when none exists. Both use the JPA
 * EntityTransaction directly, begin it after the query is built, and clear the entity manager in
 * finally.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.UserHospital;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.UserHospitalDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;

public class HibernateUserHospitalDAO extends HibernateDAO<UserHospital> implements UserHospitalDAO{

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return entityManager.createQuery("from UserHospital ");
	}

	@Override
	protected Class getTypeClass() {
		return UserHospital.class;
	}

	@Override
	public Integer findHospitalIdOfUser(Integer userIdNum) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		String queryS = "select userHosp from UserHospital userHosp where userId = :userIdNum";

		Query q = entityManager.createQuery(queryS);
		q.setParameter("userIdNum", userIdNum);

		final List<UserHospital> userHospitals;
		try {
			tx.begin();

			userHospitals = q.getResultList();

			tx.commit();

		} catch (HibernateException he) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw he;
		} finally {
			entityManager.clear();
		}

		Integer hospId = null;
		// Returns null when there are no rows. When several rows exist, the first one in database
		// order wins, because the query has no ORDER BY.
		if (userHospitals != null && userHospitals.size() > 0) {
			hospId = userHospitals.get(0).getHospitalId();
		}
		return hospId;
	}

	@Override
	public UserHospital loadUserHospital(Integer userIdNum) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		String queryS = "select userHosp from UserHospital userHosp where userId = :userIdNum";

		Query q = entityManager.createQuery(queryS);
		q.setParameter("userIdNum", userIdNum);

		UserHospital userHospital = null;

		try {
			tx.begin();
			userHospital = (UserHospital) q.getSingleResult();

			tx.commit();

		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return userHospital;
		} catch (NonUniqueResultException | HibernateException he) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw he;
		} finally {
			entityManager.clear();
		}

		return userHospital;
	}

}
