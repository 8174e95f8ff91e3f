/*
 * Loads access control lists by resource name through JPA and keeps each one it finds in an
 * in-memory map for the manager's lifetime. hasPermission gets the list through findAcl. It
 * returns the caller's default when no list exists or when the list leaves the permission
 * unspecified. save inserts new lists and merges stored ones.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Acl;
import com.ralvovio.exception.UnspecifiedAccessException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AclManager {
	/**
	 * Only non-null results are cached, so a resource without an ACL is queried again on every
	 * lookup. Lists passed to save are not put here.
	 */
	private Map<String, Acl> cache = new HashMap<String, Acl>(50);
	private static final Logger log = LoggerFactory.getLogger(AclManager.class);

	public Acl findAcl(String resource) {
		Acl acl = cache.get(resource);
		if (acl == null) {
			acl = loadAcl(resource);
			if (acl != null) {
				cache.put(resource, acl);
			}
		}
		return acl;
	}

	private Acl loadAcl(String resource) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		// The fetch join loads the entries together with the list, so they are still readable
		// after clear() detaches it.
		Query query = entityManager.createQuery(
				"from Acl acl left join fetch acl.entries where acl.name = :name");
		query.setParameter("name", resource);

		Acl acl = null;
		try {
			tx.begin();
			acl = (Acl) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			// No ACL for this resource; null is returned
			if (tx.isActive())
				tx.rollback();
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive())
				tx.rollback();
			log.error("Exception occurred while loading: ", e);
			throw e;
		} finally {
			// Runs on every path, so the returned Acl is always detached from the entity manager.
			entityManager.clear();
		}

		return acl;
	}

	public void save(Acl acl) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		try {
			tx.begin();
			// A null id means the list has never been stored, so it is inserted; otherwise its
			// state is merged onto the stored row.
			if (acl.getId() == null) {
				entityManager.persist(acl);
			} else {
				entityManager.merge(acl);
			}
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())
				tx.rollback();
			log.error("Exception occurred while save: ", e);
			throw e;
		} finally {
			entityManager.clear();
		}
	}

	/**
	 * A missing ACL and an UnspecifiedAccessException both return _default, so the caller decides
	 * the outcome for resources that are not configured.
	 */
	public boolean hasPermission(String resource, User user, int permission, boolean _default) {
		Acl acl = findAcl(resource);
		if (acl == null) {
			return _default;
		}
		try {
			boolean perm = acl.hasPermission(user, permission);
			return perm;
		} catch (UnspecifiedAccessException e) {
			log.debug("Perm unspecified returning default = " + _default);
			return _default;
		}
	}
}
