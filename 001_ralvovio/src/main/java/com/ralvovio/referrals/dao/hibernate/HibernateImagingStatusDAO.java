/*
 * Reads and updates ImagingStatus rows through JPA, finding them by accession number together with
 * a note id, patient id or hospital code, by note id, by patient and carespell, or by status and
 * transfer method. Most methods get an EntityManager from JPAUtil, run one query inside their own
 * transaction and clear the manager in a finally block, so the entities they return are detached.
 * Single-row lookups turn "no row" into null or false but rethrow when more than one row matches.
 * To change a record, a caller edits the detached object and hands it to updateImagingStatus,
 * which merges it back.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImageTransferMethod_;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.imaging.ImagingStatus_;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.ImagingStatusDAO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this repository under the bean name imagingStatusDao; the two protected
 * overrides below give the generic base class its list query and entity type.
 */
@Repository("imagingStatusDao")
public class HibernateImagingStatusDAO extends HibernateDAO<ImagingStatus> implements ImagingStatusDAO {
	@Override
	protected Query getListQuery(EntityManager entityManager) {
		// Unfiltered HQL, so the base class's list query covers every ImagingStatus row.
		return entityManager.createQuery("from ImagingStatus ");
	}

	@Override
	protected Class getTypeClass() {
		return ImagingStatus.class;
	}
	
	/**
	 * Returns true only when exactly one row matches both the accession number and the note id and
	 * its currentStatus equals IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED; no matching row gives
	 * false, and two or more matching rows throw NonUniqueResultException.
	 */
	@Override
	public boolean isImageArrived(String accessionNumber, Integer consultationNoteId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where accessionNumber = :accessionNumber and noteId = :consultationNoteId");
		query.setParameter("accessionNumber", accessionNumber);
		query.setParameter("consultationNoteId", consultationNoteId);

		ImagingStatus imagingStatus = null;

		try {			
			// The read runs inside a transaction, and each catch rolls back only while the
			// transaction is still active, because a failure during commit can leave none to roll
			// back.
			tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return false;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			// This runs on every path, including the early return of false, so the persistence
			// context never carries the loaded entity into the next call.
			entityManager.clear();
		}

		// The constant is on the left of equals, so a null currentStatus gives false rather than
		// an exception.
		if (imagingStatus != null && ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED.equals(imagingStatus.getCurrentStatus())) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the same query as isImageArrived but returns the detached record itself, or null when
	 * nothing matches.
	 */
	@Override
	public ImagingStatus loadRecordByAccessionNum(String accessionNumber, Integer consultationNoteId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where accessionNumber = :accessionNumber and noteId = :consultationNoteId");
		query.setParameter("accessionNumber", accessionNumber);
		query.setParameter("consultationNoteId", consultationNoteId);
		ImagingStatus imagingStatus = null;
		try {
		    tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			// imagingStatus has not been assigned yet, so a lookup with no match returns null.
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}
	
	/**
	 * Matches on the accession number alone, so if rows for different notes share the number,
	 * getSingleResult throws NonUniqueResultException instead of picking one.
	 */
	public ImagingStatus loadRecordByAccessionNum(String accessionNumber) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where accessionNumber = :accessionNumber");
		query.setParameter("accessionNumber", accessionNumber);
		ImagingStatus imagingStatus = null;
		try {
		    tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}			
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}

	@Override
	public ImagingStatus getImgStatusByAccessionNumAndPatientId(String accessionNumber, Integer patientId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where accessionNumber = :accessionNumber and imagingStatus.patient.id = :patientId");
		query.setParameter("accessionNumber", accessionNumber);
		query.setParameter("patientId", patientId);
		ImagingStatus imagingStatus = null;
		try {
		    tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();			
		}
		return imagingStatus;
	}
	
	@Override
	public ImagingStatus loadRecordByAccessionNumber(String accessionNumber) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where accessionNumber = :accessionNumber");
		query.setParameter("accessionNumber", accessionNumber);
		ImagingStatus imagingStatus = null;
		try {
		    tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}

	@Override
	public ImagingStatus loadRecordByAccessionNumber(String remoteAccessionNumber, String remoteHospitalOrgCode) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("select imagingStatus from ImagingStatus imagingStatus where imagingStatus.accessionNumber = :accessionNumber and imagingStatus.hospital.hospitalCode = :organisationCode");
		query.setParameter("accessionNumber", remoteAccessionNumber);
		query.setParameter("organisationCode", remoteHospitalOrgCode);
		ImagingStatus imagingStatus = null;
		try {
			tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}			
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}
	
	/**
	 * Unlike the other lookups, this one opens no transaction and does not clear the manager, so
	 * the returned entities stay attached to it.
	 */
	@Override
	public List<ImagingStatus> loadTransferInProgressImages(String imageTransferMethod, Integer maxHours) {	
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// The cutoff is now minus maxHours; for example, with maxHours 6 at 14:00 the cutoff is
		// 08:00, so only transfers started at or before 08:00 qualify. A null maxHours fails when
		// it is unboxed.
		calendar.add(Calendar.HOUR, -maxHours);
		
		CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();				
		CriteriaQuery<ImagingStatus> crit = criteriaBuilder.createQuery(ImagingStatus.class);
		Root<ImagingStatus> imagingStatusRoot = crit.from(ImagingStatus.class);
		
		// This is a LEFT join, but the equality on imgTransCode below never holds for a null code,
		// so rows without a transfer method are still excluded.
		Join<ImagingStatus, ImageTransferMethod> join = imagingStatusRoot.join(ImagingStatus_.imageTransferMethod, JoinType.LEFT);
		
		// All four conditions must hold: the status is transfer-in-progress, the transfer started
		// at or before the cutoff, notified is false, and the method code equals the argument.
		Predicate restriction = criteriaBuilder.and(
				criteriaBuilder.equal(imagingStatusRoot.get(ImagingStatus_.currentStatus), ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS),
				criteriaBuilder.lessThanOrEqualTo(imagingStatusRoot.get(ImagingStatus_.startDate), calendar.getTime()),
				criteriaBuilder.equal(imagingStatusRoot.get(ImagingStatus_.notified), false),
				criteriaBuilder.equal(join.get(ImageTransferMethod_.imgTransCode), imageTransferMethod));

		crit.select(imagingStatusRoot).where(restriction);
		List<ImagingStatus> imagingStatusList = entityManager.createQuery(crit).getResultList();
		
		return imagingStatusList;
	}
	
	/**
	 * A note with no row gives null, as in the other single-row lookups; several rows raise
	 * NonUniqueResultException, which reaches the caller.
	 */
	@Override
	public ImagingStatus checkConsultationNotePresent(Integer noteId) {
		ImagingStatus imagingStatus = null;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("from ImagingStatus imagingStatus where noteId = :noteId");
		query.setParameter("noteId", noteId);
		try {
			tx.begin();
			imagingStatus = (ImagingStatus) query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
				tx.rollback();
			}
			return imagingStatus;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}
	
	/**
	 * merge copies the state of the given object onto a managed instance and commits it; the
	 * argument itself stays detached, and clear then drops the managed copy.
	 */
	@Override
	public void updateImagingStatus(ImagingStatus imagingStatus) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			entityManager.merge(imagingStatus);
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();			
		}
	}
	
	/**
	 * Returns every row for the patient and carespell pair, as a list that is empty when none
	 * match.
	 */
	@Override
	public List<ImagingStatus> getImgStatusByPatientIdAndCarespellId(Integer patientId, Integer carespellId) {
		List<ImagingStatus> imagingStatus = null;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("from ImagingStatus imagingStatus where patient.id = :patientId and imagingStatus.carespellId = :carespellId");
		query.setParameter("patientId", patientId);
		query.setParameter("carespellId", carespellId);
		try {
			tx.begin();
			imagingStatus = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatus;
	}
		
	/**
	 * Selects rows for any of the given NHS numbers whose transfer method code is "iep" and whose
	 * currentStatus is one of the two codes in the status array.
	 */
	@Override
	public List<ImagingStatus> loadIEPRequestedImagingStatus(List<String> nhsNumbers) {		
		Integer[] status = new Integer[]{ 0, 1 }; 
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("from ImagingStatus imagingStatus where patient.nhsNumber IN (:nhsNumbers)"
						+ " and imagingStatus.imageTransferMethod.imgTransCode =:modeOfTransfer and imagingStatus.currentStatus in (:currentStatus)");
		query.setParameter("modeOfTransfer", "iep");
		query.setParameter("nhsNumbers", nhsNumbers);
		// Arrays.asList turns the array into a collection, which is what an IN parameter binds to.
		query.setParameter("currentStatus", Arrays.asList(status));
		List<ImagingStatus> imagingStatusList = null;
		try {
		    tx.begin();
			imagingStatusList = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();			
		}
		return imagingStatusList;
	}
	
	/**
	 * The caller's status codes are bound as a collection for the IN clause; a null array fails in
	 * Arrays.asList before any transaction starts.
	 */
	@Override
	public List<ImagingStatus> loadImagingBasedOnStatus(Integer[] status) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query query = entityManager
				.createQuery("from ImagingStatus imagingStatus where imagingStatus.currentStatus IN (:status)");
		query.setParameter("status", Arrays.asList(status));
		List<ImagingStatus> imagingStatusList = null;
		try {
		    tx.begin();
			imagingStatusList = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return imagingStatusList;
	}
}
