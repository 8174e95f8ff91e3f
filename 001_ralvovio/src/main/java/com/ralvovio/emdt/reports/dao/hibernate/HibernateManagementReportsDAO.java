/*
 * Runs the monthly patient report as a single HQL query inside its own transaction, on the entity
 * manager from JPAUtil, and returns the raw rows.
 */
package com.ralvovio.emdt.reports.dao.hibernate;

import com.ralvovio.emdt.reports.dao.ManagementReportsDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("managementReportsDao")
public class HibernateManagementReportsDAO implements ManagementReportsDAO {
	
	private static final Logger log = LoggerFactory.getLogger(HibernateManagementReportsDAO.class);

	@Override
	public List<Object[]> getPatientReportByMonth() {
		  // Each row is [count, month, year, primarySite, hospitalName], built by joining patient,
		  // care spell, referrals definition and hospital. count(p) counts joined rows, so a
		  // patient is counted once per matching care spell. Rows come out ordered by year, then
		  // month.
		  String hql = "select count(p), month(p.creationDate), year(p.creationDate), cs.primarySite, h.hospitalName from Patient p, CareSpell cs, ReferralsDefinition rd, Hospitals h where cs.patient.id = p.id and rd.id = cs.referralsDefinition.id and h.id = rd.hospitalId group by month(p.creationDate), year(p.creationDate), cs.primarySite, h.hospitalName order by year(p.creationDate), month(p.creationDate)";
		    EntityManager entityManager = JPAUtil.getEntityManager();
		    EntityTransaction tx = null;
		    List<Object[]> list = null;
		    try {

		      tx = entityManager.getTransaction();
		      tx.begin();

		      Query query = entityManager.createQuery(hql);
		      list = query.getResultList();

		      tx.commit();
		    }
		    catch (HibernateException e) {
		      if (tx.isActive()) {
		        tx.rollback();
		      }

		      log.error("Exception occurred while listing: ", e);
		      throw e;
		    }
		    finally {
		      // Clearing in finally detaches whatever was loaded, whether the query succeeded or
		      // failed.
		      entityManager.clear();
		    }
		    return list;
	}

}
