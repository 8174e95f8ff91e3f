/*
 * Runs read-only queries over referral records for notification jobs, patient search lists and
 * patient counts. Every public method follows the same pattern. It takes the entity manager from
 * JPAUtil, begins a transaction on its underlying Hibernate Session, runs one query and commits.
 * On HibernateException it rolls back and rethrows, and in finally it clears the entity manager,
 * so returned entities are detached. The two notification loaders share one helper driven by a
 * status and a day count read from properties. listPatients delegates to buildPatientsQuery, which
 * builds both the filters and the select list. The NMDM paths also restrict results to the virtual
 * hospital that hospitalsDao returns.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;
import com.ralvovio.referrals.dto.ReferralPatientsProjectionsDto;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("referralDetailsDao")
public class HibernateReferralDetailsDAO extends HibernateDAO<ReferralDetails> implements ReferralDetailsDAO {

	/**
	 * Used only by the NMDM branches to look up the virtual hospital; when that lookup gives null,
	 * no hospital restriction is added.
	 */
	@Autowired
	protected HospitalsDAO hospitalsDao;

	private static final Logger log = LoggerFactory.getLogger(HibernateReferralDetailsDAO.class);

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return entityManager.createQuery(" from ReferralDetails ");
	}

	@Override
	protected Class getTypeClass() {
		return ReferralDetails.class;
	}

	@Override
	public List<ReferralDetails> loadReferralsToBeNotified() {

		// Selects referrals still in the referred status whose care spell has not been modified
		// for the configured number of days.
		Integer referralStatus = ReferralsUtil.STATUS_REFERRED;
		String strElapsedTime = WebApp.properties.getProperty("emdt.referral.notification.elapsed.days");

		return getToBeNotifiedByReferralStatus(referralStatus, strElapsedTime);
	}

	@Override
	public List<ReferralDetails> loadAckToBeNotified() {

		Integer referralStatus = ReferralsUtil.STATUS_RESPONSE_SENT;
		String strElapsedTime = WebApp.properties.getProperty("emdt.acknowledgement.notification.elapsed.days");

		return getToBeNotifiedByReferralStatus(referralStatus, strElapsedTime);
	}

	/**
	 * Shared by both notification loaders: the referral status and day count differ, and the
	 * cutoff logic and query are the same.
	 */
	private List<ReferralDetails> getToBeNotifiedByReferralStatus(Integer referralStatus, String strElapsedTime) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();
		Transaction tx = session.beginTransaction();
		Calendar cutoff = Calendar.getInstance();
		cutoff.setTime(new Date());

		// Two days applies when the property is absent or not a number; Integer.parseInt(null)
		// also throws NumberFormatException, so a missing property takes this path.
		int elapsedTime = -2; // Default
		try {
			// Negated so that the add below moves backwards in time: a value of "5" gives -5 and a
			// cutoff five days before now, while a negative value such as "-3" moves the cutoff
			// three days into the future.
			elapsedTime = -Integer.parseInt(strElapsedTime);
		} catch (NumberFormatException e) {
			// Do not log error as we will still proceed with default
		}
		// Time-of-day fields are kept, so the cutoff is the current instant shifted by whole
		// calendar days, not midnight.
		cutoff.add(Calendar.DATE, elapsedTime);

		CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
		CriteriaQuery<ReferralDetails> criteriaQuery = criteriaBuilder.createQuery(ReferralDetails.class);
		Root<ReferralDetails> referralDetailsRoot = criteriaQuery.from(ReferralDetails.class);
		// Although the join is LEFT, the modifiedDate comparison is not true when the care spell
		// is missing, so referrals without one never match.
		Join<Object, Object> careSpell = referralDetailsRoot.join("careSpell", JoinType.LEFT);

		// Create predicate for referralStatus
		final Predicate statusPredicate = criteriaBuilder.equal(referralDetailsRoot.get("referralStatus"), referralStatus);

		// Create predicate for modifiedDate
		final Predicate modifiedDatePredicate = criteriaBuilder.lessThanOrEqualTo(careSpell.get("modifiedDate"), cutoff.getTime());

		// Combine predicates with an AND operation
		criteriaQuery.select(referralDetailsRoot).where(criteriaBuilder.and(statusPredicate, modifiedDatePredicate));

		final List<ReferralDetails> refList;
		try {
			refList = entityManager.createQuery(criteriaQuery).getResultList();
			// The commit only ends the transaction begun above; nothing is written.
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			// Runs on success and failure alike, detaching the loaded entities so callers hold
			// unmanaged objects.
			entityManager.clear();
		}
		return refList;

	}

	/**
	 * List patients on the basis of parameters provided.
	 */
	@Override
	public List<Object[]> listPatients(String name, String nhsNumber, String hospitalNumber, Date dob, String[] referredTo, String[] referredFrom,
									   String primarySite, String patientStatus, Integer[] referralStatus, Boolean isRegistered,
									   Integer referringHospital, boolean isFromNmdm) {

		// Unlike the count methods, this runs a query built elsewhere, so adding a filter means
		// changing buildPatientsQuery.
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();

		Transaction tx = session.beginTransaction();

		final List<Object[]> patientDetailsList;

		try {
			TypedQuery<Object[]> query = buildPatientsQuery(entityManager, name, nhsNumber, hospitalNumber, dob, referredTo,
					referredFrom, primarySite, patientStatus, referralStatus, isRegistered, referringHospital, isFromNmdm);

			// Each row holds one value per selected DTO field, in the order the projection loop
			// added them.
			patientDetailsList = query.getResultList();

			tx.commit();

		} catch (HibernateException he) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw he;
		} finally {
			entityManager.clear();
		}

		return patientDetailsList;
	}

	/**
	 * Each filter is added only when its argument is non-null and non-empty, and all predicates
	 * are ANDed. The select list is derived by reflection from ReferralPatientsProjectionsDto
	 * field names, not written out here.
	 */
	private TypedQuery<Object[]> buildPatientsQuery(EntityManager entityManager, String name, String nhsNumber, String hospitalNumber,
													Date dob, String[] referredTo, String[] referredFrom, String primarySite, String patientStatus, Integer[] referralStatus,
													Boolean isRegistered, Integer referringHospital, boolean isFromNmdm) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);

		// Define the root entities
		Root<ReferralDetails> rd = cq.from(ReferralDetails.class);

		// Define the joins
		Join<ReferralDetails, CareSpell> careSpell = rd.join("careSpell", JoinType.LEFT);
		// These joins serve the filters only; the projection loop below creates its own joins from
		// the root.
		Join<CareSpell, Patient> patient = careSpell.join("patient", JoinType.LEFT);
		Join<CareSpell, User> primaryClinician = careSpell.join("primaryClinician", JoinType.LEFT);
		Join<ReferralDetails, User> referredFromUser = rd.join("referredFromUser", JoinType.LEFT);
		Join<ReferralDetails, User> referringSpecialistUser = rd.join("referringSpecialistUser", JoinType.LEFT);
		// A collection join from the patient back to all of its care spells; the equality
		// predicate added near the end keeps only the referral's own care spell.
		Join<Patient, CareSpell> cSpell = patient.join("careSpells", JoinType.LEFT);

		// Define predicates
		List<Predicate> predicates = new ArrayList<>();

		// Referral Status
		if (referralStatus != null && referralStatus.length > 0) {
			// The cast passes the array as the varargs list, one IN value per element.
			predicates.add(rd.get("referralStatus").in((Object[]) referralStatus));
		}

		// Referring Hospital
		if (referringHospital != null && referringHospital != -1) {
			predicates.add(cb.equal(rd.get("referringFromHospitalId"), referringHospital));
		}

		// Referred From Filters.
		if (referredFrom != null && referredFrom.length != 0) {
			// Outside NMDM mode, only the referring specialist's username is matched.
			Predicate inSpecialist = referringSpecialistUser.get("username").in((Object[]) referredFrom);
			// In NMDM mode a referral matches when either the referring user or the referring
			// specialist is in the list.
			if (isFromNmdm) {
				Predicate inReferredFrom = referredFromUser.get("username").in((Object[]) referredFrom);
				predicates.add(cb.or(inReferredFrom, inSpecialist));
			} else {
				predicates.add(inSpecialist);
			}
		}

		if (isFromNmdm) {
			final Hospitals virtualHospital = hospitalsDao.getVirtualHospital();
			// Being a LEFT join, this alone drops no rows; only the predicate below narrows to the
			// virtual hospital.
			final Join<ReferralDetails, ?> referralsDefinition = rd.join("referralsDefinition", JoinType.LEFT);
			if (virtualHospital != null) {
				predicates.add(cb.equal(referralsDefinition.get("hospitalId"), virtualHospital.getId()));
			}
		}

		// CareSpell Status
		if (StringUtils.isNotEmpty(patientStatus)) {
			log.debug("add restriction cs.patientStatus = " + patientStatus);
			predicates.add(cb.equal(careSpell.get("status"), patientStatus));
		}

		// Primary Site
		if (StringUtils.isNotEmpty(primarySite)) {
			log.debug("add restriction cs.primarySite = " + primarySite);
			predicates.add(cb.equal(careSpell.get("primarySite"), primarySite));
		}

		// Referred To Filter
		if (referredTo != null && referredTo.length != 0) {
			// "Any" is matched case-insensitively anywhere in the array, and when present every
			// other name in the array is ignored.
			boolean containsAny = false;
			for (String str : referredTo) {
				if ("Any".equalsIgnoreCase(str)) {
					containsAny = true;
					break;
				}
			}
			if (containsAny) {
				Predicate unassignedTeam = cb.and(
						cb.isNull(primaryClinician.get("username")),
						cb.isTrue(rd.get("team"))
				);
				// LIKE '%' is true for every non-null username. The OR therefore keeps referrals
				// with any assigned clinician, plus team referrals with no clinician.
				Predicate anyClinician = cb.like(primaryClinician.get("username"), "%");
				predicates.add(cb.or(unassignedTeam, anyClinician));
			} else {
				predicates.add(primaryClinician.get("username").in((Object[]) referredTo));
			}
		}

		// Name
		if (StringUtils.isNotEmpty(name)) {
			// A substring match on the full name, so "son" matches any name containing those
			// letters.
			predicates.add(cb.like(patient.get("fullName"), "%" + name + "%"));
		}

		// NHS Number
		if (StringUtils.isNotEmpty(nhsNumber)) {
			predicates.add(cb.equal(patient.get("nhsNumber"), nhsNumber));
		}

		// Date of Birth
		if (dob != null) {
			// Matches any date of birth between the start and end of the range that CalendarUtils
			// derives from dob, not only the exact value.
			DateRange range = CalendarUtils.getStartAndEndDate(dob);
			predicates.add(cb.between(patient.get("dateOfBirth"), range.getStart(), range.getEnd()));
		}

		// Hospital Number
		if (StringUtils.isEmpty(hospitalNumber) && referralStatus != null && referralStatus.length == 1 &&
				referralStatus[0].equals(ReferralsUtil.STATUS_REFERRED)) {
			// Reached only when no hospital number is given and the status filter is exactly the
			// single referred status. isRegistered true keeps patients with a hospital number,
			// while false or null keeps those without one.
			if (Boolean.TRUE.equals(isRegistered)) {
				predicates.add(cb.isNotNull(patient.get("hospitalNumber")));
			} else {
				predicates.add(cb.isNull(patient.get("hospitalNumber")));
			}
		} else if (StringUtils.isNotEmpty(hospitalNumber)) {
			// A given hospital number is matched exactly. With no number and any other status
			// filter, no hospital-number condition is added.
			predicates.add(cb.equal(patient.get("hospitalNumber"), hospitalNumber));
		}

		// Without this, the careSpells collection join would repeat each referral once per care
		// spell of its patient.
		predicates.add(cb.equal(cSpell.get("id"), careSpell.get("id")));

		// Build the select list from DTO field names when they follow the join path naming scheme.
		Field[] fields = ReferralPatientsProjectionsDto.getFields();
		// Column order in each result row follows the order of the fields array returned above.
		List<Selection<?>> selections = new ArrayList<>();
		// Keyed by the dotted association path, so fields sharing a path prefix reuse one join
		// rather than each adding its own LEFT join.
		Map<String, From<?, ?>> joinCache = new HashMap<>();
		joinCache.put("", rd);

		for (Field field : fields) {
			String[] parts = field.getName().split("_"); // Split the field name into parts
			// The first part is never used as a path segment. With exactly two parts the inner
			// loop does not run, and the attribute is read from the root: x_referralStatus selects
			// rd.referralStatus.
			if (parts.length < 2) {
				continue; // Must have at least entity and attribute
			}

			// Traverse the path and use join()
			From<?, ?> current = rd; // Start with the root
			// Tracing x_careSpell_patient_fullName: the key becomes "careSpell" and then
			// "careSpell.patient", and fullName is selected from the patient join.
			StringBuilder joinPath = new StringBuilder();
			// Iterate through the path and use join()
			for (int i = 1; i < parts.length - 1; i++) { // Skip the last part, which is the attribute
				String association = parts[i];
				if (!joinPath.isEmpty()) {
					joinPath.append('.');
				}
				joinPath.append(association);
				// A cache hit reuses the join built for an earlier field; on a miss a new LEFT
				// join from the current node is created and stored under the full path.
				From<?, ?> cached = joinCache.get(joinPath.toString());
				if (cached != null) {
					current = cached;
				} else {
					Join<?, ?> joined = current.join(association, JoinType.LEFT);
					joinCache.put(joinPath.toString(), joined);
					current = joined;
				}
			}

			// Get the attribute from the joined entity
			String attribute = parts[parts.length - 1]; // Last part is the attribute name
			selections.add(current.get(attribute));
		}
		// multiselect with an Object[] query gives one array per row, matching the listPatients
		// return type.
		cq.multiselect(selections);

		// An empty predicate list yields no WHERE restriction, so only the care spell equality
		// above always applies.
		cq.where(predicates.toArray(new Predicate[0]));
		return entityManager.createQuery(cq);
	}

	/**
	 * Get the count of patients on the basis of all referrals.
	 */
	@Override
	public Integer getPatientCount(String[] userName, Integer[] referralStatus) {
		// Counts distinct patients, so a patient with several matching referrals counts once. Only
		// active care spells are considered, and there is no hospital filter.
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();

		Transaction tx = session.beginTransaction();

		Integer patientCount = 0;

		try {
			final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			final CriteriaQuery<Long> cq = cb.createQuery(Long.class);

			final Root<ReferralDetails> rd = cq.from(ReferralDetails.class);

			final Join<ReferralDetails, CareSpell> careSpell = rd.join("careSpell", JoinType.LEFT);
			final Join<CareSpell, Patient> patient = careSpell.join("patient", JoinType.LEFT);
			final Join<CareSpell, User> primaryClinician = careSpell.join("primaryClinician", JoinType.LEFT);

			final List<Predicate> predicates = new ArrayList<>();

			// Referral Status
			if (referralStatus != null && referralStatus.length > 0) {
				predicates.add(rd.get("referralStatus").in((Object[]) referralStatus));
			}

			// CareSpell Status
			predicates.add(cb.equal(careSpell.get("status"), "active"));

			// Referred To Filter
			if (userName != null && userName.length > 0) {
				// An exact username IN list; there is no "Any" handling here, unlike
				// getNMDMpatientCount.
				predicates.add(primaryClinician.get("username").in((Object[]) userName));
			}

			cq.select(cb.countDistinct(patient.get("id")));
			cq.where(predicates.toArray(new Predicate[0]));

			final Long result = entityManager.createQuery(cq).getSingleResult();
			// A null result is mapped to zero, so callers always get a number.
			patientCount = result == null ? 0 : result.intValue();

			tx.commit();
		} catch (HibernateException hex) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw hex;
		} finally {
			entityManager.clear();
		}

		return patientCount;

	}

	@Override
	public Integer getNMDMpatientCount(String[] referredTo, String[] referredFrom, Integer[] referralStatus, Integer referringHospital) {

		// Applies the NMDM-mode filters of buildPatientsQuery, plus a fixed active care spell
		// status, then returns a count instead of rows.
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();

		Transaction tx = session.beginTransaction();

		Integer patientCount = 0;
		try {
			final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			final CriteriaQuery<Long> cq = cb.createQuery(Long.class);

			final Root<ReferralDetails> rd = cq.from(ReferralDetails.class);
			final Join<ReferralDetails, CareSpell> careSpell = rd.join("careSpell", JoinType.LEFT);
			final Join<CareSpell, User> primaryClinician= careSpell.join("primaryClinician", JoinType.LEFT);
			final Join<ReferralDetails, User> referredFromUser = rd.join("referredFromUser", JoinType.LEFT);
			final Join<ReferralDetails, User> referringSpecialistUser = rd.join("referringSpecialistUser", JoinType.LEFT);

			final List<Predicate> predicates = new ArrayList<>();

			// Referral Status
			if (referralStatus != null && referralStatus.length > 0) {
				predicates.add(rd.get("referralStatus").in((Object[]) referralStatus));
			}

			// CareSpell Status
			predicates.add(cb.equal(careSpell.get("status"), "active"));

			// Referring Hospital
			if (referringHospital != null && referringHospital != -1) {
				predicates.add(cb.equal(rd.get("referringFromHospitalId"), referringHospital));
			}

			// Referred From Filter
			if (referredFrom != null && referredFrom.length > 0) {
				Predicate inReferredFrom = referredFromUser.get("username").in((Object[]) referredFrom);
				Predicate inSpecialist = referringSpecialistUser.get("username").in((Object[]) referredFrom);
				predicates.add(cb.or(inReferredFrom, inSpecialist));
			}

			// Looked up on every call. A null virtual hospital adds no restriction, unlike
			// listNMDMReferrals, which always filters by the id it is given.
			final Hospitals virtualHospital = hospitalsDao.getVirtualHospital();
			final Join<ReferralDetails, ?> referralsDefinition = rd.join("referralsDefinition", JoinType.LEFT);
			if (virtualHospital != null) {
				predicates.add(cb.equal(referralsDefinition.get("hospitalId"), virtualHospital.getId()));
			}

			// Referred To Filter
			if (referredTo != null && referredTo.length > 0) {
				boolean containsAny = false;
				for (String str : referredTo) {
					if ("Any".equalsIgnoreCase(str)) {
						containsAny = true;
						break;
					}
				}
				if (containsAny) {
					Predicate unassignedTeam = cb.and(
							cb.isNull(primaryClinician.get("username")),
							cb.isTrue(rd.get("team"))
					);
					// As in buildPatientsQuery, this keeps referrals with any non-null clinician
					// or unassigned team referrals.
					Predicate anyClinician = cb.like(primaryClinician.get("username"), "%");
					predicates.add(cb.or(unassignedTeam, anyClinician));
				} else {
					predicates.add(primaryClinician.get("username").in((Object[]) referredTo));
				}
			}

			// Counts rows of the referral root, not distinct patients as getPatientCount does.
			cq.select(cb.count(rd));
			cq.where(predicates.toArray(new Predicate[0]));
			final Long result = entityManager.createQuery(cq).getSingleResult();
			patientCount = result == null ? 0 : result.intValue();

			tx.commit();

		} catch (HibernateException hex ) {
			// Only the NMDM methods log before rethrowing; the rest rethrow silently.
			log.error("Error getting NMDM patient count", hex);
			if (tx.isActive()) {
				tx.rollback();
			}
			throw hex;
		} finally {
			entityManager.clear();
		}

		return patientCount;
	}

	@Override
	public List<ReferralDetails> listNMDMReferrals(Integer virtualHospitalId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();

		Transaction tx = session.beginTransaction();

		final List<ReferralDetails> rdList;
		try {
			final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			final CriteriaQuery<ReferralDetails> cq = cb.createQuery(ReferralDetails.class);

			final Root<ReferralDetails> rd = cq.from(ReferralDetails.class);
			// These LEFT joins add no conditions; only the referralsDefinition join is used in the
			// filter.
			rd.join("careSpell", JoinType.LEFT);

			final Join<ReferralDetails, ?> referralsDefinition = rd.join("referralsDefinition", JoinType.LEFT);
			rd.join("referringSpecialistUser", JoinType.LEFT);
			rd.join("referredFromUser", JoinType.LEFT);
			rd.join("referredToUser", JoinType.LEFT);


			// The virtual hospital id comes from the caller, so a null id compares against null
			// and matches no rows.
			cq.select(rd).where(cb.equal(referralsDefinition.get("hospitalId"), virtualHospitalId));
			rdList = entityManager.createQuery(cq).getResultList();

			tx.commit();

		} catch (HibernateException hex ) {
			log.error("Error getting NMDM referrals", hex);
			if (tx.isActive()) {
				tx.rollback();
			}
			throw hex;
		} finally {
			entityManager.clear();
		}

		return rdList;
	}

	@Override
	public List<ReferralDetails> listReferralsToHospital(Integer hospitalId) {
		// Checked only when assertions are enabled with -ea; otherwise a null id reaches the
		// query.
		assert hospitalId != null;
		final EntityManager entityManager = JPAUtil.getEntityManager();
		final Session session = (Session) entityManager.getDelegate();
		final Transaction tx = session.beginTransaction();

		// join fetch on careSpell is an inner join. Referrals without a care spell are therefore
		// excluded, and each care spell is loaded in the same query.
		final String jpql = "select rd from ReferralDetails rd left join rd.referralsDefinition join fetch rd.careSpell where rd.referralsDefinition.hospitalId =:hospitalId";

		final List<ReferralDetails> rdList;
		try {
			final Query query = entityManager.createQuery(jpql);
			query.setParameter("hospitalId", hospitalId);

			rdList = query.getResultList();

			tx.commit();

		} catch (HibernateException he) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw he;
		} finally {
			// Clearing after the fetch join leaves each detached referral with its care spell
			// already loaded.
			entityManager.clear();
		}

		return rdList;
	}

}
