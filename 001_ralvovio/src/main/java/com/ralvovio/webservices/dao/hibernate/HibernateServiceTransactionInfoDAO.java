/*
 * Hibernate DAO for ServiceTransactionInfo: the list query and type class plug into HibernateDAO,
 * and findByToken matches one record by its sessionKey inside its own transaction.
 */
package com.ralvovio.webservices.dao.hibernate;

import com.ralvovio.entities.ServiceTransactionInfo;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webservices.dao.ServiceTransactionInfoDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("serviceTransactionInfoDao")
public class HibernateServiceTransactionInfoDAO extends HibernateDAO<ServiceTransactionInfo> implements
ServiceTransactionInfoDAO {

	private static final Logger log = LoggerFactory.getLogger(HibernateServiceTransactionInfoDAO.class);

	@Override
	protected Query getListQuery(EntityManager session) {
		return session.createQuery("from ServiceTransactionInfo info");
	}
	
	@Override
	protected Class getTypeClass() {
		return ServiceTransactionInfo.class;
	}
	
	@Override
	public ServiceTransactionInfo findByToken(String key) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ServiceTransactionInfo serviceTransactionInfo = null; 
		
		// Binds the key as a named parameter, matched against the sessionKey field.
		Query q = entityManager.createQuery("from ServiceTransactionInfo info where info.sessionKey = :sessionKey");
		q.setParameter("sessionKey", key);
		try{
			tx.begin();
			serviceTransactionInfo = (ServiceTransactionInfo) q.getSingleResult();
			tx.commit();
		}catch(NoResultException nre){
			if(tx.isActive()){
				tx.rollback();
			}
		}catch(NonUniqueResultException | HibernateException e){
			if(tx.isActive()){
				tx.rollback();
			}
			log.error("Error while fetching ServiceTransactionInfo By key :" + e.getMessage());
			throw e;
		}finally{
			// Runs on every path, so the returned entity is detached from this EntityManager.
			entityManager.clear();
		}
		return serviceTransactionInfo;
	}


}
