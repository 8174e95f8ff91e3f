/*
 * Reads MdtList entities through the EntityManager from JPAUtil: all rows, the rows of one tumour
 * group, or one row by id. Each public load method begins a transaction and runs one of the
 * getListQuery overloads before committing. On HibernateException it rolls back if the transaction
 * is active and rethrows. It always clears the EntityManager in finally, so the entities it
 * returns are detached. The no-argument getListQuery and getTypeClass supply the HibernateDAO
 * hooks.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MdtListDAO;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of the MDTLIST DAO.
 */
@Repository("mdtListDao")
public class HiberanteMDTListDAO  extends HibernateDAO<MdtList> implements MdtListDAO 
{
	
	
    @Override
	protected Class getTypeClass()
	{
		return MdtList.class;
	}
	 
	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return entityManager.createQuery("from MdtList m order by id");
	}
	
	
	/**
	 * Matches mdtTumourGroup exactly, binds the value as a named parameter and orders the rows by
	 * id.
	 */
	public Query getListQuery(EntityManager entityManager,String creteria)
	{
		Query query = entityManager.createQuery("from MdtList m  where m.mdtTumourGroup = :creteria order by m.id");
		query.setParameter("creteria", creteria);
		return query;
	}

	public Query getListQuery(EntityManager entityManager,int id)
	{
		// The id is appended to the query text instead of being bound, so each distinct id
		// produces a different query string.
		return entityManager.createQuery("from MdtList m  where m.id = "+id);
	}
	
	@Override
	public List<MdtList> loadMdtList(String creteria) 
	{
		   
		    EntityManager entityManager = JPAUtil.getEntityManager();
		    EntityTransaction tx = entityManager.getTransaction();
		    List<MdtList> list = null;
			try 
			{
				tx.begin();
				Query query = getListQuery(entityManager,creteria);
				list = query.getResultList();
			    tx.commit();
			}
			catch (HibernateException e) 
			{
			    if (tx.isActive()) {
			      tx.rollback();
			    }
			    throw e;
			} 
			finally 
			{
			    // Runs on both success and failure, and detaches whatever the query loaded.
			    entityManager.clear();
			}
			return list;
    }

	@Override
	public MdtList loadMdt(Integer id) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    List<MdtList> list = null;
		try 
		{
			tx.begin();
			Query query = getListQuery(entityManager,id.intValue());
			list = query.getResultList();
		    tx.commit();
		}
		catch (HibernateException e) 
		{
		    if (tx.isActive()) 
		    {
		      tx.rollback();
		    }
		    throw e;
		} 
		finally 
		{
		    entityManager.clear();
		}
		// When no row has the id, the list is empty and null is returned;
		// otherwise the first row is returned.
		return list.isEmpty() ? null : list.get(0);
	
	}

}
