/*
 * Implements AFObjectDAO over JPA. Every method takes an EntityManager from JPAUtil, works inside
 * an EntityTransaction, and rolls it back before rethrowing a HibernateException. The finally
 * block always calls clear(), which detaches every managed entity, so callers get detached objects
 * whose lazy associations are not loaded unless the query fetched them. Name-based queries use
 * clazz.getSimpleName() as the entity name, so the class passed must be a mapped entity whose
 * simple name matches its entity name.
 */
package com.ralvovio.autoforms.dao.hibernate;

import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("afObjectDao")
public class HibernateAFObjectDAO implements AFObjectDAO {
	private static final Logger log = LoggerFactory.getLogger(HibernateAFObjectDAO.class);
	

	

	/**
	 * Method loads an AFObject
	 * @param clazz
	 * @param name
	 * @return the object, or null if none has that name
	 */
	public AFObject load(Class clazz,String name){

		log.debug("load " + clazz.getSimpleName() + " named = "+name);
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		AFObject afo = null;
		try
		{
			tx.begin();
			Query query = entityManager.createQuery ("from "+clazz.getSimpleName()+" afo where afo.name = :name");
			query.setParameter("name", name);
			afo = (AFObject)query.getSingleResult();
			tx.commit();
		}
		catch (NoResultException nre)
		{
			if(tx.isActive())
				tx.rollback();
		}
		catch (HibernateException | NonUniqueResultException e)
		{
			if(tx.isActive())
				tx.rollback();
			log.error("Exception occurred while load: ", e);
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return afo;
	}
	
	/**
	 * A null id means a new row, so the item is persisted; otherwise it is merged. With merge the
	 * returned object is the argument, not the managed copy merge produces, so state set during
	 * the merge is not seen on it.
	 */
	public AFObject saveOrUpdateWithTx(AFObject item) {
		
		log.debug("saveOrUpdate " + getTypeClass());
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction txJPA = entityManager.getTransaction();
		
		try
		{
			txJPA.begin();
			if (item.getId() == null)
				entityManager.persist(item);
			else
				entityManager.merge(item);
			txJPA.commit();
		}
		catch(HibernateException e)
		{
			if(txJPA.isActive())
				txJPA.rollback();
			log.error("Exception occurred while saveOrUpdateNoTx: ", e);
			throw(e);
		}
		finally
		{
			entityManager.clear();
		}
		return item;
	}
	
	
	protected Query getListQuery (EntityManager entityManager)
	{
		Query query = entityManager.createQuery("from AFObject");
			query.setParameter("del", true);
		return query;
	}

	/**
	 * Used here only in the saveOrUpdateWithTx log message.
	 */
	protected Class getTypeClass() {
		return AFObject.class;
	}
	
	/**
	 * Filters on name like load, but takes the first of any matches instead of failing on
	 * duplicates, and returns null when there are none.
	 */
	public AFObject getObjectBasedonLabel(Class clazz, String name)
	{
		log.debug("load " + clazz.getSimpleName() + " named = " + name);
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		AFObject lAFObject = null;
		try
		{
			tx.begin();
			Query query = entityManager.createQuery("from "+clazz.getSimpleName()+" afo where afo.name = :name");
			query.setParameter("name", name);
			List afoList = query.getResultList();
			
			if(null != afoList && !afoList.isEmpty())
			    lAFObject = (AFObject) afoList.get(0);
			tx.commit();
		}
		catch(HibernateException e)
		{
			if(tx.isActive())
				tx.rollback();
			log.error("Exception occurred while getObjectBasedonLabel: ", e);
			throw(e);
		}
		finally
		{
			entityManager.clear();
		}
		return lAFObject;
	}

	/**
	 * The fetch join loads children in the same query, and distinct keeps the join from repeating
	 * the parent. Ordering by id makes get(0) the lowest id with that domain name. An empty result
	 * makes get(0) throw, and that exception is not caught here.
	 */
	public FormDomain getDomain(String name) {
		FormDomain fd = null;
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try
		{
			tx.begin();
			// fetch the children together with the domain
			Query query = entityManager.createQuery("select distinct o from AFObject o left join fetch o.children " +
					"where o.domainName = :name order by o.id asc");
			query.setParameter("name",name);
			fd  = (FormDomain) query.getResultList().get(0);
			tx.commit();
		}
		catch(HibernateException e)
		{
			if(tx.isActive())
				tx.rollback();
			log.error("Exception occurred while getDomain: ", e);
			throw(e);
		}
		finally
		{
			if(tx.isActive())
				tx.rollback();
			entityManager.clear();
		}
		return fd;
	}
	
	/**
	 * Evict the afObject
	 * @param afObject
	 */
	public void evict(AFObject afObject){
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try
		{
			tx.begin();
			entityManager.detach(afObject);
			tx.commit();
		}
		catch(HibernateException e)
		{
			if(tx.isActive())
				tx.rollback();
			log.error("Exception occurred while evict: ", e);
			throw(e);
		}
		finally
		{
			entityManager.clear();
		}
	}

	@Override
	public AFObject getFormObjectInDomain(String domainName, Class clazz, String name) {
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		AFObject fo = null;
		try
		{
			tx.begin();
			Query query = entityManager.createQuery("from "+clazz.getSimpleName()+" as fo where fo.name = :name and fo.domainName = :domName");
			query.setParameter("name", name);
			query.setParameter("domName", domainName);
			fo = (AFObject)query.getSingleResult();
			tx.commit();
		}
		catch (NoResultException nre)
		{
			if(tx.isActive())
				tx.rollback();
		}
		catch (NonUniqueResultException nure)
		{
			if(tx.isActive())
				tx.rollback();
			throw nure;
		}
		catch(HibernateException e)
		{
			if(tx.isActive())
				tx.rollback();
			log.error("Exception occurred while getFormObjectInDomain: ", e);
			throw(e);
		}
		finally
		{
			entityManager.clear();
		}
		return fo;
	}

	@Override
	public AFObject load(int afObjectId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		AFObject afObject = null;
		try
		{
			tx.begin();
			afObject = entityManager.find(AFObject.class, afObjectId);
			tx.commit();
		}
		catch (HibernateException e)
		{
			if (tx.isActive())
				tx.rollback();
			log.error("Exception occurred while load: ", e);
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return afObject;
	}
}
