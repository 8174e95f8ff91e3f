/*
 * Reads Escalation rules and finds the referrals they apply to. getEscalationByEvent resolves the
 * single escalation attached to an escalation event id and returns null when there is none.
 * executeEscalationQuery turns the escalation's day count into a cutoff date and returns one
 * virtual hospital's referrals that still have no response after that cutoff. Both methods use the
 * JPAUtil EntityManager inside a transaction, roll back and rethrow on failure, and clear the
 * EntityManager afterwards.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.EscalationDAO;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("escalationDao")
public class HibernateEscalationDAO extends HibernateDAO<Escalation> implements EscalationDAO 
{
	@Autowired protected HospitalsDAO hospitalsDao;

	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return entityManager.createQuery("from Escalation");
	}

	@Override
	protected Class getTypeClass() {
		return Escalation.class;
	}
	@Override
	public Escalation getEscalationByEvent(Integer escalationEventId) 
	{
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		Escalation escalation = null;
		try 
		{

			tx.begin();
			Query q = entityManager.createQuery("select e from Escalation e join e.event as eve where eve.id=:id");
			q.setParameter("id", escalationEventId);
			// With no matching escalation, NoResultException is caught after rollback and null is
			// returned; two or more escalations for the event are rethrown as
			// NonUniqueResultException.
			escalation = (Escalation) q.getSingleResult();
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
		return escalation ;	

	}
	
	@Override
    public List<ReferralDetails> executeEscalationQuery(Escalation escalation,int virtualHospitalId)
    {
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		// The cutoff is now minus the escalation's days, keeping the current time of day: 5 days
		// on 10 June at 14:00 gives 5 June at 14:00. A null days value throws NullPointerException
		// before the transaction begins.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -escalation.getDays().intValue() ); 
		Date endOfGracePeriod = cal.getTime();

	    List<ReferralDetails> referralDetailsList;

	    try 
	    {

			tx.begin();

			// A referral qualifies when its status is one of the listed statuses, it belongs to
			// the given hospital, it has no response sent date and it was referred strictly before
			// the cutoff. The inner joins also drop referrals without a care spell or patient.
			Query q = entityManager.createQuery("select rd from ReferralDetails rd join rd.careSpell as cs join cs.patient as p where rd.referralStatus in :referralStatusList and rd.referralsDefinition.hospitalId =:virtualHospitalId and rd.responseSentDate is null and rd.referralDate is not null and rd.referralDate < :endOfGracePeriod");
			q.setParameter("endOfGracePeriod", endOfGracePeriod);
			q.setParameter("virtualHospitalId", virtualHospitalId);
			// Binding a list to the IN parameter expands it to one value per status.
			List<Integer> referralStatuses = Arrays.asList(ReferralsUtil.STATUS_REFERRED, ReferralsUtil.STATUS_RESPONSE_SENT, ReferralsUtil.STATUS_ADDED_TO_MEETING);
			q.setParameter("referralStatusList", referralStatuses);
			
			referralDetailsList = (List<ReferralDetails>) q.getResultList();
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
		

		return referralDetailsList ;	
    }

}
