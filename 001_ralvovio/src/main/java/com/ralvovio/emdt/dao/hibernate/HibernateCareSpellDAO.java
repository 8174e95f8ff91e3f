/*
 * Looks up CareSpell entities: it supplies HibernateDAO's list query and entity type, and it
 * fetches one care spell by guid. The guid lookup takes the JPAUtil EntityManager, runs one query
 * inside a transaction, rolls back on failure and clears the EntityManager in finally, so the
 * returned entity is detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("careSpellDao")
public class HibernateCareSpellDAO extends HibernateDAO<CareSpell> implements CareSpellDAO 
{

	@Override
	protected Query getListQuery(EntityManager entityManager)
	{
		return entityManager.createQuery("from CareSpell");
	}

	@Override
	protected Class getTypeClass() 
	{
		return CareSpell.class;
	}

    @Override
    public CareSpell getCarespellByGuid(String careSpellGuid)
    {
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		CareSpell cs = null;
		try 
		{
			tx.begin();
		    Query query = entityManager.createQuery("from CareSpell cs where cs.guid = :guid");
		    query.setParameter("guid", careSpellGuid);
			// An unknown guid raises NoResultException, which is caught after rollback, so the
			// method returns null; more than one match is rethrown as NonUniqueResultException.
			cs = (CareSpell) query.getSingleResult();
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
		finally {
		    entityManager.clear();
		}
		return cs;	
    }
}
