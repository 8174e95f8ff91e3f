/*
 * Reads and writes referral pathway definitions and their form groups through JPA. Every method
 * takes an entity manager from JPAUtil and wraps its work in a resource-local transaction. On
 * failure it rolls back if that transaction is still active, and it clears the entity manager in a
 * finally block. So returned entities are always detached, and a later write must merge them.
 * Queries filter by hospital, speciality, published flag or guid, and writes persist form entries
 * before the definition that holds them. Some failures are rethrown as they are, others wrapped in
 * ReferralsDefinitionException.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("referralsDefinitionDao")
public class HibernateReferralsDefinitionDAO extends HibernateDAO<ReferralsDefinition>{

	private final static Logger log = LoggerFactory.getLogger(HibernateReferralsDefinitionDAO.class);

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		// HQL for every ReferralsDefinition row, used by the HibernateDAO base.
		return entityManager.createQuery(" from ReferralsDefinition");
	}

	@Override
	protected Class<ReferralsDefinition> getTypeClass() {
		return ReferralsDefinition.class;
	}

	/**
	 * Loads by primary key; find returns null when no row has this id, and the result is detached
	 * by the clear in finally.
	 */
	public ReferralsDefinition loadReferralsDefinitionById(Integer id) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ReferralsDefinition referralsDefinition = null;
		try {
			tx.begin();
			referralsDefinition = entityManager.find(ReferralsDefinition.class, id);
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			throw e;
		} finally {
			entityManager.clear();
		}
		return referralsDefinition;
	}

	/**
	 * Returns one hospital's definitions whose published flag is not false, sorted by orderIndex
	 * ascending. Hibernate and all other exceptions roll back and are wrapped in
	 * ReferralsDefinitionException, with the hospital id in the message.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> getAllReferralsDefinitionByHopitalId(Integer hospitalId) throws ReferralsDefinitionException {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ReferralsDefinition> referralsDefinitionList = null;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.published != false "
					+ "and rd.hospitalId = :hospitalId order by rd.orderIndex");
			q.setParameter("hospitalId", hospitalId);
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw new ReferralsDefinitionException("Error while fetching referral Pathway with  hospitalId " + hospitalId, hibernateException);
		} catch (Exception exception) {
			if (tx.isActive())tx.rollback();
			throw new ReferralsDefinitionException("Error while fetching referral Pathway with hospitalId " + hospitalId, exception);			
		} finally {
			entityManager.clear();
		}
		return referralsDefinitionList;
	}

	/**
	 * Every definition, whatever its hospital or published flag; a HibernateException is logged
	 * and rethrown unwrapped.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> getAllReferralsDefinition() {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ReferralsDefinition> referralsDefinitionList;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition");
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			entityManager.clear();
		}
		return referralsDefinitionList;
	}

	/**
	 * Like getAllReferralsDefinition but keeps only rows whose published flag is not false, across
	 * all hospitals and in no set order.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> getPublishedReferralsDefinitions() {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ReferralsDefinition> referralsDefinitionList;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition where published != false");
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			entityManager.clear();
		}
		return referralsDefinitionList;
	}

	/**
	 * Inserts a new definition in two transactions. The form entries are persisted and committed
	 * first, so they are already stored when the definition that refers to them is persisted. A
	 * failure in the second transaction leaves the committed forms in place. Any exception is
	 * wrapped in ReferralsDefinitionException.
	 */
	public ReferralsDefinition createNewReferralsDefinition(ReferralsDefinition referralsDefinition) throws ReferralsDefinitionException {
		log.debug("START::createNewReferralsDefinition() of HibernateReferralsDefinitionDAO");
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Integer id = null;

		try {
			tx.begin();
			// Only the keys of getFormsSet are persisted here; the map's values are not touched.
			for (ReferralsDefinitionForms ReferralsDefinitionForm : referralsDefinition.getFormsSet().keySet()) {
				entityManager.persist(ReferralsDefinitionForm);
			}
			tx.commit();
			tx.begin();
			entityManager.persist(referralsDefinition);
			// The id is read while the entity is still managed, before the clear in finally.
			id = referralsDefinition.getId();
			tx.commit();
		} catch (Exception hibernateException) {
			if (tx.isActive())tx.rollback();
			log.debug("Error while creating a New ReferralsDefinition" + hibernateException);
			throw new ReferralsDefinitionException("Error while creating a New ReferralsDefinition", hibernateException);
		} finally {
			entityManager.clear();
		}

		// The captured id is written back onto the returned object after the entity manager has
		// been cleared.
		referralsDefinition.setId(id);
		log.debug("END::createNewReferralsDefinition() of HibernateReferralsDefinitionDAO");

		return referralsDefinition;
	}

	/**
	 * Deletes by id and returns true; every failure throws instead, so false is never returned.
	 */
	public Boolean deleteReferralsDefinitionBasedOnId(Integer id) throws ReferralsDefinitionException {
		log.debug("START::deleteReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		boolean result = false;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			ReferralsDefinition referralsDefinition = loadReferralsDefinitionById(id);
			// The entity comes from loadReferralsDefinitionById, which clears its entity manager,
			// so it may be detached here. remove accepts only managed instances, hence the merge
			// when contains is false.
			entityManager.remove(entityManager.contains(referralsDefinition) ? referralsDefinition : entityManager.merge(referralsDefinition));
			tx.commit();
			result = true;
		} catch (Exception hibernateException) {
			if (tx.isActive())tx.rollback();
			log.error("Error while deleting ReferralsDefinition" + hibernateException);
			throw new ReferralsDefinitionException("Error while deleting ReferralsDefinition", hibernateException);
		} finally {
			entityManager.clear();
		}
		log.debug("END::deleteReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		return result;
	}

	/**
	 * Saves changes to an existing definition and its form entries: forms first in their own
	 * committed transaction, then a merge of the definition. Only a HibernateException is wrapped;
	 * other exceptions propagate unchanged. Returns true whenever it returns normally.
	 */
	public Boolean editReferralsDefinitionBasedOnId(ReferralsDefinition referralsDefinition) throws ReferralsDefinitionException {
		log.debug("START::editReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		boolean result = false;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			// New forms are persisted, existing ones are merged
			for (ReferralsDefinitionForms ReferralsDefinitionForm : referralsDefinition.getFormsSet().keySet()) {
				// A null formsId marks a form entry that has not been stored yet.
				if (ReferralsDefinitionForm.getFormsId() == null) {
					entityManager.persist(ReferralsDefinitionForm);
				} else {
					entityManager.merge(ReferralsDefinitionForm);
				}
			}

			tx.commit();
			tx.begin();
			// merge copies the detached definition's state onto a managed instance; the argument
			// itself stays detached.
			entityManager.merge(referralsDefinition);
			tx.commit();
			result = true;
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			log.debug("Error while editing  ReferralsDefinition " + hibernateException);
			throw new ReferralsDefinitionException("Error while editing ReferralsDefinition", hibernateException);
		} finally {
			entityManager.clear();
		}
		log.debug("END::editReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		return result;
	}

	/**
	 * True when at least one definition in any hospital has exactly this speciality, since the
	 * parameter is compared with =. Only a HibernateException is wrapped.
	 */
	public Boolean isReferralsDefinitionExists(String speciality) throws ReferralsDefinitionException {

		log.debug("START::isReferralsDefinitionExists() of HibernateReferralsDefinitionDAO");
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ReferralsDefinition> resultList;
		boolean result = false;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.speciality = :speciality");
			q.setParameter("speciality", speciality);
			resultList = q.getResultList();
			if (resultList.isEmpty()) {
				log.debug("This speciality does not exists");
			} else {
				result = true;
				log.debug("This speciality exists");
			}
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw new ReferralsDefinitionException("Error while checking duplicate speciality ", hibernateException);
		} finally {
			entityManager.clear();
		}

		log.debug("END::isReferralsDefinitionExists() of HibernateReferralsDefinitionDAO");
		return result;
	}

	/**
	 * Every GroupForms row, unfiltered; failures are logged and rethrown unwrapped.
	 */
	@SuppressWarnings("unchecked")
	public List<GroupForms> getAllFormGroups() {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<GroupForms> groupForms;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from GroupForms");
			groupForms = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			log.error("Exception occurred while delete of an integer array: ", e);
			throw e;
		} finally {
			entityManager.clear();
		}
		return groupForms;
	}

	/**
	 * Persists a new form group and returns the same object, carrying the id read while it was
	 * managed. A HibernateException becomes a ReferralsDefinitionException whose message includes
	 * the original exception text.
	 */
	public GroupForms addNewGroupForms(GroupForms groupForm) throws ReferralsDefinitionException {
		log.debug("START::addNewGroupForms() of HibernateReferralsDefinitionDAO");
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Integer id = null;
		try {
			tx.begin();
			entityManager.persist(groupForm);
			id = groupForm.getFormGroupId();
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			log.debug("Error while creating a New GroupForms" + hibernateException);
			throw new ReferralsDefinitionException("Error while creating a New GroupForms" + hibernateException);
		} finally {
			entityManager.clear();
		}
		// The id captured inside the transaction is set back after the clear has detached the
		// entity.
		groupForm.setFormGroupId(id);
		log.debug("END::addNewGroupForms() of HibernateReferralsDefinitionDAO");
		return groupForm;
	}

	/**
	 * Follows the same load, then merge-if-detached, then remove steps as
	 * deleteReferralsDefinitionBasedOnId, for a form group loaded through loadGroupFormById. Only
	 * a HibernateException is wrapped.
	 */
	public Boolean deleteGroupFormBasedOnId(int id) throws ReferralsDefinitionException {
		log.debug("START::deleteReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		boolean result = false;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			GroupForms groupForm = loadGroupFormById(id);
			entityManager.remove(entityManager.contains(groupForm) ? groupForm : entityManager.merge(groupForm));
			tx.commit();
			result = true;
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			log.debug("Error while deleting GroupForms" + hibernateException);
			throw new ReferralsDefinitionException("Error while deleting GroupForms" + hibernateException);
		} finally {
			if (tx.isActive())tx.rollback();
			entityManager.clear();
		}
		log.debug("END::deleteReferralsDefinitionBasedOnId() of HibernateReferralsDefinitionDAO");
		return result;
	}


	/**
	 * Primary-key lookup of a form group: null when no row has this id, and detached in every case
	 * after the clear.
	 */
	public GroupForms loadGroupFormById(int id) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		GroupForms groupForm;
		try {
			tx.begin();
			groupForm = entityManager.find(GroupForms.class, id);
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			log.error("Exception occurred while delete of an integer array: ", e);
			throw e;
		} finally {
			entityManager.clear();
		}
		return groupForm;
	}

	/**
	 * All definitions with exactly this speciality, in every hospital, published or not.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> getReferralsDefinitionBySpeciality(String speciality) throws ReferralsDefinitionException {
		log.debug("START::getReferralsDefinitionBySpeciality() of HibernateReferralsDefinitionDAO");
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List <ReferralsDefinition> referralsDefinitionList = null;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.speciality = :speciality");
			q.setParameter("speciality", speciality);
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw new ReferralsDefinitionException("Error while fetching referral Pathway with speciality " + speciality, hibernateException);
		} finally {
			entityManager.clear();
		}
		log.debug("END::getReferralsDefinitionBySpeciality() of HibernateReferralsDefinitionDAO");
		return referralsDefinitionList;
	}

	/**
	 * Narrows the speciality match to one hospital, since both conditions must hold.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> getReferralsDefinitionByHospitalAndSpeciality(Integer hospitalId, String speciality) throws ReferralsDefinitionException {
		log.debug("START::getReferralsDefinitionByHospitalAndSpeciality() of HibernateReferralsDefinitionDAO");
		List <ReferralsDefinition> referralsDefinitionList = null;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.speciality = :speciality and rd.hospitalId = :hospitalId");
			q.setParameter("speciality", speciality);
			q.setParameter("hospitalId", hospitalId);
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw new ReferralsDefinitionException("Error while fetching referral Pathway with speciality " + speciality + " and hospitalId " + hospitalId, hibernateException);
		} finally {
			entityManager.clear();
		}
		log.debug("END::getReferralsDefinitionByHospitalAndSpeciality() of HibernateReferralsDefinitionDAO");
		return referralsDefinitionList;
	}

	public List<ReferralsDefinition> getReferralsDefinitionByFormPath(String formPath) {
		return null;
	}

	/**
	 * All definitions of one hospital, published or not and in no set order; a HibernateException
	 * is rethrown as it is.
	 */
	@SuppressWarnings("unchecked")
	public List<ReferralsDefinition> listNmdmPathways(Integer hospitalId) {
		log.debug("START::listNmdmPathways() of HibernateReferralsDefinitionDAO");
		List <ReferralsDefinition> referralsDefinitionList = null;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.hospitalId = :hospitalId");
			q.setParameter("hospitalId", hospitalId);
			referralsDefinitionList = q.getResultList();
			tx.commit();
		} catch (HibernateException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw hibernateException;
		} finally {
			entityManager.clear();
		}
		log.debug("END::listNmdmPathways() of HibernateReferralsDefinitionDAO");
		return referralsDefinitionList;
	}

	@SuppressWarnings("unchecked")
	public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();

		// select new map returns each row as a Map keyed by the aliases, which the loop below
		// reads by name.
		String query = "select new map(rd.title as referralsDefinitionTitle, fsmo.summaryId as summaryId) from ReferralsDefinition as rd join rd.formSummaryMapOrder as fsmo where fsmo.summaryId in( :selectedIds)";
		Query qry = entityManager.createQuery(query);
		// The array is turned into a list so it can be bound to the in clause.
		qry.setParameter("selectedIds", Arrays.asList(selectedIds));

		List<Map> results = null;
		try {
			tx.begin();
			results = qry.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())tx.rollback();
			throw e;
		} finally {
			entityManager.clear();
		}

		Map<Integer, List<String>> resultsMap = new HashMap<Integer, List<String>>();

		// Groups the rows by summary id, appending to an existing list or starting a new one.
		if (results != null && results.size() > 0) {
			List<String> referralsDefinitionTitleBySummaryIdList;
			for (Map o : results) {
				Integer summaryId = (Integer) o.get("summaryId");
				String referralsDefinitionTitle = (String) o.get("referralsDefinitionTitle");
				referralsDefinitionTitle = "Referral Pathway :" + referralsDefinitionTitle;
				if (resultsMap.containsKey(summaryId)) {
					resultsMap.get(summaryId).add(referralsDefinitionTitle);
				} else {
					referralsDefinitionTitleBySummaryIdList = new ArrayList<String>();
					referralsDefinitionTitleBySummaryIdList.add(referralsDefinitionTitle);
					resultsMap.put(summaryId, referralsDefinitionTitleBySummaryIdList);
				}
			}
		}
		return resultsMap;
	}

	public ReferralsDefinition getReferralsDefinitionByGuid(String guid) {
		log.debug("START::getReferralsDefinitionByGuid() of HibernateReferralsDefinitionDAO");
		ReferralsDefinition referralsDefinition = null;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			Query q = entityManager.createQuery("from ReferralsDefinition rd where rd.guid = :guid");
			q.setParameter("guid", guid);
			// getSingleResult needs exactly one row with this guid; none or several raise a JPA
			// exception instead of returning null.
			referralsDefinition =(ReferralsDefinition) q.getSingleResult();
			tx.commit();
		} catch (RuntimeException hibernateException) {
			if (tx.isActive())tx.rollback();
			throw hibernateException;
		} finally {
			entityManager.clear();
		}
		log.debug("END::getReferralsDefinitionByGuid() of HibernateReferralsDefinitionDAO");
		return referralsDefinition;
	}

}
