/*
 * Reads autoforms objects through JPA: each method begins a transaction on the entity manager from
 * JPAUtil, runs one query and commits. A HibernateException rolls back an active transaction
 * before it is rethrown, and the finally block clears the manager so returned entities are
 * detached and not tracked between calls.
 */
package com.ralvovio.autoforms;

import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormManager implements Serializable {

	private static final long serialVersionUID = -3624000413609209543L;

	private  static final Logger log = LoggerFactory.getLogger(FormManager.class);
	
	public FormManager() {		
	}

	/**
	 * Returns the lowest-id AFObject with this domain name, cast to FormDomain, with its children
	 * fetched by the same query; distinct removes the duplicate rows the join produces. With no
	 * match, get(0) throws IndexOutOfBoundsException.
	 */
	public FormDomain getDomain(String name) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		FormDomain fd = null;
		try {
			tx.begin();
			Query query = entityManager.createQuery("select distinct o from AFObject o left join fetch o.children where o.domainName = :name order by o.id asc");
			query.setParameter("name", name);
			fd = (FormDomain)query.getResultList().get(0);
			tx.commit();
		} catch(HibernateException e) {
			if (tx.isActive()) tx.rollback();
			log.error("No form domain!", e);
			throw e;
		} finally {
			if (tx.isActive()) tx.rollback();
			entityManager.clear();
		}		
		return fd;
	}

	/**
	 * The entity name is clazz's simple name, so clazz must be a mapped AFObject type. Returns
	 * null when nothing matches, and rethrows NonUniqueResultException when several do.
	 */
	public AFObject getFormObjectInDomain(String domainName, Class clazz, String name)  {		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		AFObject fo = null;
		try {
			tx.begin();

			Query query = entityManager.createQuery("from " + clazz.getSimpleName() + " as fo where fo.name = :name and fo.domainName = :domName");
			query.setParameter("name", name);
			query.setParameter("domName", domainName);
			fo = (AFObject)query.getSingleResult();
			tx.commit();			
		} catch (NoResultException nre) {
			if (tx.isActive()) tx.rollback();
			return fo;
		} catch (NonUniqueResultException nure) {
			if (tx.isActive()) tx.rollback();
			throw nure;
		} catch (HibernateException e) {
			if (tx.isActive()) tx.rollback();
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			entityManager.clear();
		}

		return fo;
	}

	/**
	 * Returns map of <formPath, formID>
	 * @param domain name of the form domain
	 * @return form paths mapped to form definition ids
	 */
	public Map<String, Integer> listAllForms(String domain) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		Map<String, Integer> resultsMap = new HashMap<String, Integer>();
		try {
			tx.begin();			

			// map(def.uniqueString, def.id)
			Query query = entityManager.createQuery("select new map(def.uniqueString as formPath, def.id as formId) from " + FormDefinition.class.getSimpleName() + " def where def.domainName = :domainName order by def.id asc");
			query.setParameter("domainName", domain);
			List<Map> results = (List<Map>) query.getResultList();

			for (Map o : results) {				
				resultsMap.put((String)o.get("formPath"), (Integer)o.get("formId"));
			}			
			tx.commit();
		} catch(HibernateException e) {
			if (tx.isActive()) tx.rollback();
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			entityManager.clear();
		}		
		return resultsMap;
	}

}
