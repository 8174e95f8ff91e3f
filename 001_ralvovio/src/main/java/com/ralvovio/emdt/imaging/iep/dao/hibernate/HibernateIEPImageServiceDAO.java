/*
 * Reads and writes IepImageDetails rows through JPA. It gives the HibernateDAO base an HQL query
 * for all rows and the entity class, and adds a lookup by accession numbers, run in its own
 * transaction on the entity manager from JPAUtil and ordered by row id so the latest request for
 * a number comes last. The save inserts details without an id and merges those that have one. On
 * a HibernateException the lookup rolls back if the transaction is still active and rethrows; the
 * entity manager is always cleared afterwards, so the returned details are detached.
 */
package com.ralvovio.emdt.imaging.iep.dao.hibernate;

import com.ralvovio.emdt.imaging.iep.dao.IEPImageServiceDAO;
import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("iepImageServiceDao")
public class HibernateIEPImageServiceDAO extends HibernateDAO<IepImageDetails> implements IEPImageServiceDAO {

	private static final Logger log = LoggerFactory.getLogger(HibernateIEPImageServiceDAO.class);

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return entityManager.createQuery("from IepImageDetails iepImageDetails");
	}

	@Override
	protected Class getTypeClass() {
		return IepImageDetails.class;
	}

	/**
	 * An empty or null list returns an empty list without querying.
	 */
	@Override
	public List<IepImageDetails> loadIepImageDetailsListByAccessionNo(List<String> accessionNos) {
		log.debug("Entering loadIepImageDetailsListByAccessionNo");
		if (accessionNos == null || accessionNos.isEmpty()) {
			return new ArrayList<IepImageDetails>();
		}
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		TypedQuery<IepImageDetails> query = entityManager.createQuery(
				"select iepImageDetails from IepImageDetails iepImageDetails"
				+ " where iepImageDetails.accessionNo in (:accessionNos) order by iepImageDetails.iepImgId",
				IepImageDetails.class);
		query.setParameter("accessionNos", accessionNos);
		List<IepImageDetails> list;
		try {
			tx.begin();
			list = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			log.error("Exception occurred while loading IEP image details: ", e);
			throw e;
		} finally {
			entityManager.clear();
		}
		log.debug("Exiting loadIepImageDetailsListByAccessionNo");
		return list;
	}

	@Override
	public void saveIepImageDetails(IepImageDetails iepImageDetails) {
		if (iepImageDetails.getIepImgId() == null) {
			save(iepImageDetails);
		} else {
			merge(iepImageDetails);
		}
	}

}
