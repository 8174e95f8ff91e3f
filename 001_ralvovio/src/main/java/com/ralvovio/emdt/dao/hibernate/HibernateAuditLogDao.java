/*
 * Queries and writes the audit trail. Each read method takes the EntityManager from JPAUtil and
 * wraps one JPQL, criteria or native SQL query in a transaction. On HibernateException it rolls
 * back and rethrows, and it clears the EntityManager in finally. The reads filter AuditLog rows by
 * user, patient, module and form, or by combined criteria, newest first where ordered, and they
 * count or rank 'User LogIn' rows over a date range. The two log methods never touch the
 * EntityManager; they pass a composed action and message to Auditor.logAuditRecords.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("auditLogDao")
public class HibernateAuditLogDao extends HibernateDAO<AuditLog> implements AuditLogDao
{

	@Override
	public List<AuditLog> getUserAuditLog(String userId)
	{
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		List<AuditLog> results = null;
		try 
		{
			// A null or empty id returns null before any transaction begins; the finally block
			// still clears the EntityManager.
			if (userId == null || userId.equals("")) return results;
			
			tx.begin();
		    Query query = entityManager.createQuery("SELECT ar FROM AuditLog AS ar WHERE ar.audituserId = :userId ORDER BY ar.auditDate DESC");
		    // A non-numeric id throws NumberFormatException, which is not a HibernateException and
		    // so propagates past the catch.
		    query.setParameter("userId", Integer.parseInt(userId));
		    results = query.getResultList();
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
		finally {
		    entityManager.clear();
		}
		return results;	
	}

	
	
	@Override
	public List<AuditLog> getPatientAuditLog(Integer patientId) 
	{
	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		List<AuditLog> results = null;
		try 
		{
			tx.begin();
		    Query query = entityManager.createQuery("SELECT ar FROM AuditLog AS ar WHERE ar.auditpatientId = :patientId ORDER BY ar.auditDate DESC");
		    query.setParameter("patientId", patientId);
		    results = query.getResultList();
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
		return results;
	}



	@Override
	public List<AuditLog> getChangeAuditLog(String module, Integer formId) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		List<AuditLog> results = null;
		try 
		{
			tx.begin();
		    // Both the module and the form id must match; the parentheses around :formId do not
		    // change the comparison.
		    Query query = entityManager.createQuery("SELECT al FROM AuditLog al WHERE al.auditModule = :module and al.auditFormId = (:formId) order by al.auditDate desc");
		    query.setParameter("module", module);
		    query.setParameter("formId", formId);
		    results = query.getResultList();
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
		return results;
	}
	

	/**
	 * Both HibernateDAO hooks return null here; every audit query below builds its own query.
	 */
	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return null;
	}



	@Override
	protected Class getTypeClass() 
	{
		return null;
	}


	@Override
	public List<AuditLog> getAuditLogByCriteria(Integer userId, Date fromDate, Date toDate,String eventType) 
	{

		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		List<AuditLog> auditLogList = null;
		try 
		{
			tx.begin();
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		    CriteriaQuery<AuditLog> cq = cb.createQuery(AuditLog.class);
		    Root<AuditLog> root = cq.from(AuditLog.class);

		    // Each supplied argument adds one predicate, and where combines them with AND.
		    List<Predicate> auditLogCriteria = new ArrayList<Predicate>();
		    if (userId!=null) 
		    {
		      auditLogCriteria.add(cb.equal(root.get("audituserId"), userId));
		    }
		    // The date range applies only when both ends are given, and between includes both
		    // ends: a range from 1 to 31 March keeps rows stamped exactly on either date.
		    if (fromDate!=null && toDate != null)
		    {
		    	auditLogCriteria.add(cb.between(root.get("auditDate"), fromDate, toDate));
		    }
		    // A null or empty value, or 'All events' in any letter case, leaves results
		    // unfiltered; any other value must equal auditResult exactly.
		    if (StringUtils.isNotEmpty(eventType) && !eventType.equalsIgnoreCase("All events"))
		    {
		    	auditLogCriteria.add(cb.equal(root.get("auditResult"), eventType));
		    }
		    
		    // With no predicates the array is empty and the query returns every audit row.
		    cq.where(auditLogCriteria.toArray(new Predicate[auditLogCriteria.size()]));
		    auditLogList = entityManager.createQuery(cq).getResultList();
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
		return auditLogList;
	}


	@Override
	public Integer getNumberOfUserLoginsByMonth(Date startDate, Date endDate) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    int result = 0;
		try 
		{
			tx.begin();
			// Counts login rows, not distinct users: one user logging in three times adds three.
			Query q = entityManager.createNativeQuery("SELECT COUNT(a.audit_user_id) AS NumberOfLogins FROM AUDIT_LOG a where audit_result='User LogIn' and audit_date BETWEEN :startDate and :endDate ");

			q.setParameter("startDate", startDate);
			q.setParameter("endDate", endDate);
			
			// The native count may come back as Long, BigInteger or a similar type, so it is
			// parsed from its string form; a count above Integer.MAX_VALUE throws
			// NumberFormatException.
			result = Integer.parseInt(String.valueOf(q.getSingleResult()));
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
		return result;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List getTopTenActiveLoginAccountsByMonth(Date startDate, Date endDate) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    Query q;
	    List results = null;

		try 
		{
			tx.begin();
			// Groups login rows by user id with the most logins first, so each result row is an
			// Object array of user id and count. The LEFT JOIN to users selects no columns from
			// users.
			q = entityManager.createNativeQuery("SELECT a.audit_user_id, COUNT(a.audit_user_id) AS NumberOfLogins FROM AUDIT_LOG a LEFT JOIN users users ON a.audit_user_id=users.user_id where audit_result='User LogIn' and audit_date BETWEEN :startDate and :endDate GROUP BY audit_user_id order by  NumberOfLogins DESC");
			// Caps the ranking at ten rows: with twelve active users, the two with the fewest
			// logins are dropped.
			q.setMaxResults(10);
			q.setParameter("startDate", startDate);
			q.setParameter("endDate", endDate);
			results = q.getResultList();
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
		
		// The SELECT executes inside the transaction, before it commits and before the
		// EntityManager is cleared in finally.
		return results;
	}
	
	/**
	 * Passes the user's id, an action and a message naming that user to the auditor, with null as
	 * the second and last arguments; user must be non-null because its id and full name are read.
	 */
	@Override
	public void logLoginFailure(User user) {
  
        String action = "User LogIn Failed";
        String message = "User login failed for user UserId:" + user.getId() + ", UserName :" + user.getFullName();
 
        Auditor.logAuditRecords(
                user.getId(),// audit user id - get the userid who caused the action
                null,      
                action,          //user event action
                message,          //user event message
                "REFERRALS", 
                null);
         
    }
	
	/**
	 * Same as logLoginFailure except for the action and message text.
	 */
	@Override
    public void logUserAccountLock(User user) {
          
        String action = "User Account Locked";
        String message = "Account Locked for user UserId:" + user.getId()+ ", UserName :" + user.getFullName();
 
        Auditor.logAuditRecords(
                user.getId(),// audit user id - get the userid who caused the action
                null,      
                action,          //user event action
                message,          //user event message
                "REFERRALS", 
                null);
         
    }
	
}
