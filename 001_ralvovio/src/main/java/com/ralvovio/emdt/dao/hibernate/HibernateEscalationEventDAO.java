/*
 * Looks up EscalationEvent entities: it supplies HibernateDAO's list query and entity type, and it
 * finds one event by exact title. The title lookup runs in its own transaction on the JPAUtil
 * EntityManager, which is cleared afterwards, so the result is detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.EscalationEventDAO;
import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("escalationEventDao")
public class HibernateEscalationEventDAO extends HibernateDAO<EscalationEvent> implements EscalationEventDAO 
{
	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return entityManager.createQuery("from EscalationEvent");
	}

	@Override
	protected Class getTypeClass() 
	{
		return EscalationEvent.class;
	}
	
	@Override
	public EscalationEvent getEscalationEventByEventTitle(String eventTitle) 
	{
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		EscalationEvent escalationEvent = null;
		try 
		{

			tx.begin();
			Query q = entityManager.createQuery("select eve from EscalationEvent eve where eve.title=:title");
			q.setParameter("title", eventTitle);
			// An unknown title returns null because NoResultException is caught after rollback; a
			// title shared by several events throws NonUniqueResultException.
			escalationEvent = (EscalationEvent) q.getSingleResult();
		    tx.commit();
		}
		catch (NoResultException nre) 
		{
		    if (tx.isActive()) 
		    {
		      tx.rollback();
		    }
		}
		catch (NonUniqueResultException | HibernateException e) 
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
		return escalationEvent ;	

	}

}
