/*
 * Looks up, searches, counts and saves Patient entities through JPA, using HQL strings for simple
 * lookups and Criteria queries for searches that left-join a patient's care spells, their primary
 * clinician and their referral details. Every query method gets an EntityManager from JPAUtil and
 * runs inside its own transaction, either a JPA EntityTransaction or a Hibernate Transaction taken
 * from the unwrapped Session. Each one clears the manager in a finally block, so every returned
 * entity is detached. The searches, counts and listings share private helpers: addSearchPredicates
 * for the name, NHS number, hospital number and birth-date filters, buildDtoSelections for the
 * PatientsResultsDto columns, resolvePath for sorting, getReferralStatus for the accepted referral
 * states and removeDuplicate for order-preserving de-duplication. findExisting and
 * findExistingCount build the same filters, so a page and its total agree.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean registered as patientDao. Every query method below has the same shape:
 * begin, query, commit, roll back only if still active on HibernateException and rethrow, then
 * clear the manager in finally. saveOrUpdate instead delegates to the merge, save and load methods
 * inherited from HibernateDAO.
 */
@Repository("patientDao")
public class HibernatePatientDAO extends HibernateDAO<Patient> implements PatientDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernatePatientDAO.class);

    @Override
    protected Class getTypeClass() {
        return Patient.class;
    }

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        Query q = entityManager.createQuery("from Patient");
        return q;
    }

    /**
     * JPQL count returns a Long, which is narrowed with intValue, so a count above
     * Integer.MAX_VALUE would wrap to a negative number.
     */
    public int getPatientCount() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        int res;
        try {
            tx.begin();
            Query q = entityManager.createQuery("select count(p) from Patient as p");
            Long count = (Long) q.getSingleResult();
            res = count.intValue();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            log.error(e.getMessage(), e);
            throw e;

        } finally {
            // Runs on success and on failure alike, detaching anything the query loaded so that
            // the manager carries no entities into the next call.
            entityManager.clear();
        }
        return res;
    }

    @Override
    public Integer getPatientCount(String tumourGroup) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<Patient> patient = cq.from(Patient.class);
            // The LEFT join keeps patients that have no care spells. Their joined primarySite is
            // null, so they pass the isNull branch and are counted too.
            Join<Patient, CareSpell> careSpells = patient.join("careSpells", JoinType.LEFT);

            Predicate siteIsNullOrGroup = cb.or(
                    cb.isNull(careSpells.get("primarySite")),
                    cb.equal(careSpells.get("primarySite"), tumourGroup)
            );

            // countDistinct on the id counts a patient once even when several of its care spells
            // match. Example: a patient with spells at sites A and null is counted once for group
            // B, through the null spell, while a patient whose only spell is at site A is not
            // counted for B.
            cq.select(cb.countDistinct(patient.get("id")));
            cq.where(siteIsNullOrGroup);

            Long result = entityManager.createQuery(cq).getSingleResult();
            tx.commit();
            // Guards against a null aggregate so that callers always receive a number, 0 when
            // nothing matched.
            return result == null ? 0 : result.intValue();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    /**
     * Exact, untrimmed match on hospitalNumber. Returns null when no patient has the number. When
     * more than one does, it rolls back and rethrows the NonUniqueResultException.
     */
    public Patient getPatientByHospitalNo(String hospitalNumber) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager.createQuery("from Patient p where p.hospitalNumber =:hospitalNumber");
        q.setParameter("hospitalNumber", hospitalNumber);
        Patient res = null;
        try {
            tx.begin();
            res = (Patient) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
        return res;
    }
    
    

	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.PatientDAO#lsitPatientByHospitalNo(java.util.List)
	 */
	@Override
	public List<Patient> lsitPatientByHospitalNo(List<String> hospNumList) {
		// Loads every patient whose hospital number appears in hospNumList with one IN query.
		// Numbers without a match add nothing, numbers shared by several patients add all of them,
		// and the order is undefined because the query has no order by.
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        
        List<Patient>  res;
        try {
            tx.begin();
            
            Query q = entityManager.createQuery("from Patient p where p.hospitalNumber in (:hospitalNumbers)");
            q.setParameter("hospitalNumbers", hospNumList);
            
             res = q.getResultList();
            tx.commit();
        }catch (HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
		 
		return res;
	}

	/**
	 * Finds the patients a user is linked to, either as primary clinician on any of their care
	 * spells or as the patient's admittingPhysician. admittingPhysician is compared directly with
	 * the user's id.
	 */
	public List<Patient> getPatientsByUser(User user) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, User> primaryClinician = cs.join("primaryClinician", JoinType.LEFT);
            Predicate byClinician = cb.equal(primaryClinician.get("id"), user.getId());
            Predicate byAdmitting = cb.equal(patient.get("admittingPhysician"), user.getId());
            // distinct(true) collapses the one-row-per-care-spell output of the joins.
            // removeDuplicate then filters the list again in memory and keeps the first occurrence
            // of each patient.
            cq.select(patient).distinct(true);
            cq.where(cb.or(byClinician, byAdmitting));
            List<Patient> patientList = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return removeDuplicate(patientList);
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }
    
    

    @Override
    public Patient getPatientFromConsultationNoteId(Integer consultationNoteId) {
        // Walks from the consultation note to its care spell through cn.careSpellId, then from the
        // care spell to its patient, using a theta-style join in the from clause. Returns null
        // when the note id matches nothing.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        tx.begin();
        Query q = entityManager.createQuery("select p from Patient p, ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = p.id and cn.id=:consultationNoteId");
        q.setParameter("consultationNoteId", consultationNoteId);
        Patient res = null;
        try {
            res = (Patient) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
        return res;
    }

    /**
     * join fetch is an inner join, so a patient with no care spells is treated as absent and null
     * is returned. For a patient that is found, the care spells are loaded by the same query, so
     * they stay readable after clear detaches the patient.
     */
    public Patient getPatientByNhsNumber(String nhsNumber) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Patient res = null;
        try {
            tx.begin();
            Query q = entityManager.createQuery("select p from Patient p join fetch p.careSpells cs where p.nhsNumber =:nhsNumber");
            q.setParameter("nhsNumber", nhsNumber);
            res = (Patient) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
        return res;
    }

    @Override
	public List<Patient> checkIfDuplicateHospitalNum(String hospitalNumber, Integer id) {
		// Returns the other patients that share hospitalNumber, leaving out the patient with the
		// given id, so that editing a patient does not clash with its own record. An empty list
		// means no other patient holds the number.
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();
		Transaction tx = session.beginTransaction();
		try {
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
			Root<Patient> patient = cq.from(Patient.class);
			cq.select(patient);
			cq.where(
					cb.and(
							cb.equal(patient.get("hospitalNumber"), hospitalNumber),
							cb.notEqual(patient.get("id"), id)
					)
			);
			List<Patient> res = entityManager.createQuery(cq).getResultList();
			tx.commit();
			return res;
		} catch (HibernateException e) {
			if (tx.isActive()) tx.rollback();
			throw e;
		} finally {
			entityManager.clear();
		}
	}

    @Override
	public List<Patient> checkIfDuplicateNhsNum(String nhsNumber, Integer id) {
		// The same check as checkIfDuplicateHospitalNum, but on nhsNumber. Both compare the value
		// exactly and do not trim it the way addSearchPredicates does.
		EntityManager entityManager = JPAUtil.getEntityManager();
		Session session = (Session) entityManager.getDelegate();
		Transaction tx = session.beginTransaction();
		try {
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
			Root<Patient> patient = cq.from(Patient.class);
			cq.select(patient);
			cq.where(
					cb.and(
							cb.equal(patient.get("nhsNumber"), nhsNumber),
							cb.notEqual(patient.get("id"), id)
					)
			);
			List<Patient> res = entityManager.createQuery(cq).getResultList();
			tx.commit();
			return res;
		} catch (HibernateException e) {
			if (tx.isActive()) tx.rollback();
			throw e;
		} finally {
			entityManager.clear();
		}
	}

    @Override
    public Patient getPatientByGuid(String guid) {
        // Returns the patient with this guid, or null when there is none. Only the miss is logged
        // at info level, together with the guid searched for.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Patient res = null;
        try {
            tx.begin();
            Query q = entityManager.createQuery("from Patient p where p.guid =:guid");
            q.setParameter("guid", guid);

            res = (Patient) q.getSingleResult();

            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
            log.info("no patient found for guid " + guid);
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
        return res;
    }

    /**
     * Lists the patients that have at least one care spell whose referral status is present and is
     * not STATUS_INCOMPLETE.
     */
    public List<Patient> listReferredPatients() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, ReferralDetails> rd = cs.join("referralDetails", JoinType.LEFT);
            cq.select(patient).distinct(true);
            // In SQL, an inequality with NULL is never true. Care spells without referral details,
            // and patients without care spells, therefore fail this test, and the left joins
            // behave like inner joins for this query.
            cq.where(cb.notEqual(rd.get("referralStatus"), ReferralsUtil.STATUS_INCOMPLETE));
            List<Patient> patientList = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return patientList;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    /**
     * Returns only the ids of every patient with exactly this hospital number. More than one id
     * means the number is shared. The query is created before the transaction begins, which JPA
     * allows.
     */
    public List<Integer> listPatientIdByHospitalNumber(String hospitalNumber) {
        log.debug("Finding patient");
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        Query query = entityManager.createQuery("select p.id from Patient p where p.hospitalNumber = :hospitalNumber");
        query.setParameter("hospitalNumber", hospitalNumber);
        List<Integer> list;
        try {
            list = query.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
        return list;

    }

    /**
     * The NHS-number twin of listPatientIdByHospitalNumber, with the same exact, untrimmed match
     * and an id-only result.
     */
    public List<Integer> listPatientIdByNhsNumber(String nhsNumber) {
        log.debug("Finding patient");
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        Query query = entityManager.createQuery("select p.id from Patient p where p.nhsNumber = :nhsNumber");
        query.setParameter("nhsNumber", nhsNumber);
        List<Integer> list;
        try {
            list = query.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
        return list;

    }

    @Override
    public List<Patient> list(String name, String nhsNumber, String hospitalNumber, Date dob) {
        // Free-text patient search. Each non-empty argument adds one ANDed filter through
        // addSearchPredicates, and with no arguments at all every patient is returned.
        log.debug("Finding patient");
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
            Root<Patient> patient = cq.from(Patient.class);

            List<Predicate> predicates = new ArrayList<>();
            addSearchPredicates(cb, patient, predicates, name, nhsNumber, hospitalNumber, dob);

            cq.select(patient);
            // The where clause is set only when some filter exists. Otherwise the query stays
            // unrestricted rather than being given an empty conjunction.
            if (!predicates.isEmpty()) {
                cq.where(predicates.toArray(new Predicate[0]));
            }

            List<Patient> list = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return removeDuplicate(list);

        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
    }

    @Override
    public List<Object[]> findExisting(String name, String nhsNumber, String hospitalNumber, Date dob,
                                       String primaryClinician, String primarySite,
                                       String patientStatus, Integer userId, Integer firstResult, Integer maxResult, boolean fetchOnlyReferrals) {
        log.debug("Finding patients with patient status == " + patientStatus + " or clinician == " + primaryClinician + " and primary site is " + primarySite);
        // The query itself comes from buildFindExistingQuery. Each row is an Object[] in
        // PatientsResultsDto field order, and paging applies only when both firstResult and
        // maxResult are non-null.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            TypedQuery<Object[]> query = buildFindExistingQuery(entityManager, name, nhsNumber, hospitalNumber, dob, primaryClinician,
                    primarySite, patientStatus, userId, firstResult, maxResult, fetchOnlyReferrals);
            List<Object[]> patientDetailsList = query.getResultList();
            tx.commit();
            return patientDetailsList;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
    }

    @Override
    public Integer findExistingCount(String name, String nhsNumber, String hospitalNumber, Date dob,
                                     String primaryClinician, String primarySite,
                                     String patientStatus, Integer userId, boolean fetchOnlyReferrals) {
        log.debug("Finding count of patients with patient status == " + patientStatus + " or clinician == " + primaryClinician + " and primary site is " + primarySite);
        // Counts what findExisting returns. It rebuilds the same joins, search filters, site,
        // status, clinician and referral predicates as buildFindExistingQuery, but without the
        // column projection or paging. Any change to one of the two must be mirrored in the other,
        // or totals and pages will disagree.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, User> pc = cs.join("primaryClinician", JoinType.LEFT);
            Join<CareSpell, ReferralDetails> rd = cs.join("referralDetails", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();
            addSearchPredicates(cb, patient, predicates, name, nhsNumber, hospitalNumber, dob);

            // All care-spell predicates apply to the same joined row. Site, status, clinician and
            // referral state must therefore all hold for one care spell, not be spread across
            // several spells of one patient.
            if (StringUtils.isNotEmpty(primarySite)) {
                predicates.add(cb.equal(cs.get("primarySite"), primarySite));
            }

            if (StringUtils.isNotEmpty(patientStatus)) {
                predicates.add(cb.equal(cs.get("status"), patientStatus));
            }

            // Worked cases: clinician "smi" with userId 7 matches a username containing smi,
            // admittingPhysician 7 or clinician id 7. "Any", in any case, with userId 7 matches
            // clinician id 7 or admittingPhysician 7. "Any" alone adds no clinician filter. userId
            // 7 alone behaves like "Any" with 7.
            if (StringUtils.isNotEmpty(primaryClinician) || userId != null) {
                if (StringUtils.isNotEmpty(primaryClinician) && userId != null) {
                    if (!primaryClinician.equalsIgnoreCase("Any")) {
                        predicates.add(cb.or(
                                cb.like(pc.get("username"), "%" + primaryClinician + "%"),
                                cb.equal(patient.get("admittingPhysician"), userId),
                                cb.equal(pc.get("id"), userId)
                        ));
                    } else {
                        predicates.add(cb.or(
                                cb.equal(pc.get("id"), userId),
                                cb.equal(patient.get("admittingPhysician"), userId)
                        ));
                    }
                } else if (StringUtils.isNotEmpty(primaryClinician)) {
                    if (!primaryClinician.equalsIgnoreCase("Any")) {
                        predicates.add(cb.like(pc.get("username"), "%" + primaryClinician + "%"));
                    }
                } else {
                    predicates.add(cb.or(
                            cb.equal(pc.get("id"), userId),
                            cb.equal(patient.get("admittingPhysician"), userId)
                    ));
                }
            }

            // getReferralStatus builds a fresh list of the five accepted states on each call.
            List<Integer> statusList = getReferralStatus();
            // With fetchOnlyReferrals, the care spell must have referral details in an accepted
            // state, because IN on a null status is never true. Otherwise, care spells with no
            // referral details also pass, which is how unreferred patients get in.
            if (fetchOnlyReferrals) {
                predicates.add(rd.get("referralStatus").in(statusList));
            } else {
                predicates.add(cb.or(cb.isNull(cs.get("referralDetails")), rd.get("referralStatus").in(statusList)));
            }

            // Counts each patient id once, however many joined care-spell, clinician or referral
            // rows satisfy the predicates.
            cq.select(cb.countDistinct(patient.get("id")));
            cq.where(predicates.toArray(new Predicate[0]));

            Long result = entityManager.createQuery(cq).getSingleResult();
            tx.commit();
            return result == null ? 0 : result.intValue();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
    }


    /**
     * Searches only among patients discussed at the next meeting. It first finds the earliest
     * meeting date at or after the current time, then lists the items of meetings held on exactly
     * that date. It returns null, not an empty list, when there is no upcoming meeting.
     */
    public List<Patient> findInNextMeeting(String name, String nhsNumber, String hospitalNumber, Date dob, String primarySite) {
        Date nextMeetingDate;
        Date fromDate = new Date();
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // MIN over no rows returns a single null row rather than no rows. The null check after the
        // try block is therefore what detects that no meeting is upcoming.
        Query q = entityManager.createQuery("select MIN(m.date) from Meeting m where m.date >= :fromDate");
        q.setParameter("fromDate", fromDate);
        try {
            tx.begin();
            nextMeetingDate = (Date) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive())
                tx.rollback();
            return null;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
        //if no next meeting date is available then return null
        if (nextMeetingDate == null) {
            log.debug("No next meeting available for patient search");
            return null;
        }
        // Every optional clause appended here needs its matching setParameter below, under the
        // same condition. JPA rejects a parameter name the query does not declare, and it fails
        // when a declared one is left unbound.
        StringBuilder sb = new StringBuilder("select mi.patientDiscussed from Meeting m join m.items as mi where m.date = :nextDate");
        if (StringUtils.isNotEmpty(name)) {
            // Unlike addSearchPredicates, this name match neither collapses double spaces nor
            // trims, and the later birth-date match is exact equality rather than a range.
            sb.append(" and mi.patientDiscussed.fullName LIKE :name");
        }
        if (StringUtils.isNotEmpty(nhsNumber)) {
            sb.append(" and mi.patientDiscussed.nhsNumber = :nhsNumber");
        }
        if (StringUtils.isNotEmpty(hospitalNumber)) {
            sb.append(" and mi.patientDiscussed.hospitalNumber = :hospNumber");
        }
        if (dob != null) {
            sb.append(" and mi.patientDiscussed.dateOfBirth = :dob");
        }
        sb.append(" order by m.date asc");
        q = entityManager.createQuery(sb.toString());
        if (StringUtils.isNotEmpty(name)) {
            // The name is wrapped in % on both sides, so a search for Lee becomes %Lee% and
            // matches it anywhere in fullName.
            q.setParameter("name", "%" + name + "%");
        }
        if (StringUtils.isNotEmpty(nhsNumber)) {
            q.setParameter("nhsNumber", nhsNumber);
        }
        if (StringUtils.isNotEmpty(hospitalNumber)) {
            q.setParameter("hospNumber", hospitalNumber);
        }
        if (dob != null) {
            q.setParameter("dob", dob);
        }
        q.setParameter("nextDate", nextMeetingDate);
        try {
            // The same EntityTransaction object is begun a second time. JPA allows this because
            // the first transaction was committed or rolled back above.
            tx.begin();
            List<Patient> list = (List<Patient>) q.getResultList();
            tx.commit();
            return removeDuplicate(list);
        } catch (HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }

    }


    @Override
    public List<Patient> getPatientsForMeetingTrackingReport(List<Integer> patientsNotToFetchList, String speciality, User primaryClinican, Date addedDate) {
        // Patient list for the meeting tracking report. Patients whose ids are listed are
        // excluded, and the remaining patients are narrowed by the speciality, clinician and
        // start-date filters given.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();

            // The NOT IN filter is added only for a non-empty list, so a null or empty list
            // excludes nobody.
            if (patientsNotToFetchList != null && !patientsNotToFetchList.isEmpty()) {
                predicates.add(cb.not(patient.get("id").in(patientsNotToFetchList)));
            }

            if (StringUtils.isNotEmpty(speciality)) {
                predicates.add(cb.equal(cs.get("primarySite"), speciality));
            }

            // The clinician join is made only when a clinician is given. It matches any primary
            // clinician whose username contains primaryClinican's username as a substring.
            if (primaryClinican != null) {
                Join<CareSpell, User> pc = cs.join("primaryClinician", JoinType.LEFT);
                predicates.add(cb.like(pc.get("username"), "%" + primaryClinican.getUsername() + "%"));
            }

            // startDate must equal addedDate exactly, so any time part stored with either value
            // must match too.
            if (addedDate != null) {
                predicates.add(cb.equal(cs.get("startDate"), addedDate));
            }

            cq.select(patient).distinct(true);
            if (!predicates.isEmpty()) {
                cq.where(predicates.toArray(new Predicate[0]));
            }

            List<Patient> patientListfromDb = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return removeDuplicate(patientListfromDb);
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public List<Object[]> getPatientsToBeInList(Set<Integer> patientsToBeInList) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            // Null or empty input returns a new empty list without querying the database. The
            // transaction is still committed, so it is never left open.
            if (patientsToBeInList == null || patientsToBeInList.isEmpty()) {
                tx.commit();
                return new ArrayList<>();
            }

            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
            Root<Patient> patient = cq.from(Patient.class);
            // These joins are not referenced again here, but buildDtoSelections reuses them for
            // its columns. The care-spell left join yields one row per care spell, so a patient
            // can appear in several rows.
            Join<Object, Object> cs = patient.join("careSpells", JoinType.LEFT);
            cs.join("primaryClinician", JoinType.LEFT);

            cq.multiselect(buildDtoSelections(PatientsResultsDto.getFields(), patient));
            cq.where(patient.get("id").in(patientsToBeInList));

            List<Object[]> patientDetailsList = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return patientDetailsList;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public List<Object[]> list(Set<Integer> patientsInMeeting, boolean isAdmin, String sortProp, String sortOrder, Integer firstResult,
                               Integer maxResult, String primarySite) {
        // Lists patients that are candidates for a meeting as PatientsResultsDto rows. Patients
        // already in patientsInMeeting are excluded, and the rows can be sorted and paged.
        log.debug("List of patient ids already present in the meeting : " + patientsInMeeting);
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            cs.join("primaryClinician", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();

            // Skipped for a null or empty set, so no patient is excluded in that case.
            if (patientsInMeeting != null && !patientsInMeeting.isEmpty()) {
                predicates.add(cb.not(patient.get("id").in(patientsInMeeting)));
            }

            // A row qualifies when its care spell has no site or has the given site. Patients with
            // no care spell also pass, since the left join gives them a null site.
            predicates.add(cb.or(
                    cb.isNull(cs.get("primarySite")),
                    cb.equal(cs.get("primarySite"), primarySite)
            ));

            cq.multiselect(buildDtoSelections(PatientsResultsDto.getFields(), patient));
            cq.where(predicates.toArray(new Predicate[0]));

            // sortProp may be a dotted path, which resolvePath turns into left joins. sortOrder
            // "asc" in any case sorts ascending, and every other value, null included, sorts
            // descending.
            if (sortProp != null) {
                Path<?> sortPath = resolvePath(patient, sortProp);
                Order order = "asc".equalsIgnoreCase(sortOrder)
                        ? cb.asc(sortPath)
                        : cb.desc(sortPath);
                cq.orderBy(order);
            }

            var query = entityManager.createQuery(cq);
            // Paging is applied only when both bounds are given. Otherwise the full result is
            // returned.
            if (firstResult != null && maxResult != null) {
                query.setFirstResult(firstResult);
                query.setMaxResults(maxResult);
            }

            List<Object[]> patientDetailsList = query.getResultList();
            tx.commit();
            return patientDetailsList;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public Integer getNumberOfPatientsAddedByMonth(Date startDate, Date endDate) {
        // Counts patients with a care spell started in the half-open range [startDate, endDate).
        // Passing the first instant of one month and of the next covers that whole month once and
        // never counts a boundary instant twice.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, ReferralDetails> rd = cs.join("referralDetails", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();

            predicates.add(cb.greaterThanOrEqualTo(cs.get("startDate"), startDate));
            predicates.add(cb.lessThan(cs.get("startDate"), endDate));

            // A care spell counts when it has no referral details, or when it has details whose
            // status is non-null and is not STATUS_INCOMPLETE. Details carrying a null status
            // therefore fail both branches.
            Predicate referralOk =
                    cb.or(
                            cb.isNull(cs.get("referralDetails")),
                            cb.and(
                                    cb.isNotNull(cs.get("referralDetails")),
                                    cb.notEqual(rd.get("referralStatus"), ReferralsUtil.STATUS_INCOMPLETE)
                            )
                    );

            predicates.add(referralOk);

            // countDistinct makes a patient with several qualifying spells in the range count
            // once.
            cq.select(cb.countDistinct(patient.get("id")));
            cq.where(predicates.toArray(new Predicate[0]));

            Long count = entityManager.createQuery(cq).getSingleResult();
            tx.commit();
            return count == null ? 0 : count.intValue();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public Integer getNumberOfReferralsAddedByMonth(Date startDate, Date endDate) {
        // Same range and distinct counting as getNumberOfPatientsAddedByMonth, but only care
        // spells that have referral details with a status other than STATUS_INCOMPLETE count.
        // Spells without a referral are excluded.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, ReferralDetails> rd = cs.join("referralDetails", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();

            predicates.add(cb.greaterThanOrEqualTo(cs.get("startDate"), startDate));
            predicates.add(cb.lessThan(cs.get("startDate"), endDate));

            predicates.add(cb.isNotNull(cs.get("referralDetails")));
            predicates.add(cb.notEqual(rd.get("referralStatus"), ReferralsUtil.STATUS_INCOMPLETE));

            cq.select(cb.countDistinct(patient.get("id")));
            cq.where(predicates.toArray(new Predicate[0]));

            Long count = entityManager.createQuery(cq).getSingleResult();
            tx.commit();
            return count == null ? 0 : count.intValue();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public List<Patient> listExistingPatients(String name, String nhsNumber, Date dob, String[] referredTo, String[] referredFrom, String primarySite, String patientStatus, Integer[] referralStatus) {
        // Referral-list search across care spells, clinicians and referring users, newest
        // care-spell change first. All filters are ANDed, and every care-spell filter must hold on
        // the same care spell.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Patient> cq = cb.createQuery(Patient.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, User> pc = cs.join("primaryClinician", JoinType.LEFT);
            Join<CareSpell, ReferralDetails> rd = cs.join("referralDetails", JoinType.LEFT);
            Join<ReferralDetails, User> referredFromUser = rd.join("referredFromUser", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();
            // A null hospital number is passed, so this search never filters on hospital number.
            addSearchPredicates(cb, patient, predicates, name, nhsNumber, null, dob);

            if (StringUtils.isNotEmpty(patientStatus)) {
                predicates.add(cb.equal(cs.get("status"), patientStatus));
            }

            if (StringUtils.isNotEmpty(primarySite)) {
                predicates.add(cb.equal(cs.get("primarySite"), primarySite));
            }

            if (referredTo != null && referredTo.length != 0) {
                // check if referredTo contains "Any"
                boolean containsAny = false;
                for (String str : referredTo) {
                    if ("Any".equalsIgnoreCase(str)) {
                        containsAny = true;
                        break;
                    }
                }

                // When "Any" appears in referredTo, a spell also qualifies if it has no primary
                // clinician username and its referral is marked as a team referral. The literal
                // "Any" stays in the IN list as well, where it only matches a username equal to
                // it.
                if (containsAny) {
                    // unassigned team OR matching usernames
                    Predicate unassignedTeam = cb.and(
                            cb.isNull(pc.get("username")),
                            cb.isTrue(rd.get("team"))
                    );
                    // The cast passes the array as the varargs list itself, so each username
                    // becomes its own IN value.
                    Predicate inUsernames = pc.get("username").in((Object[]) referredTo);

                    predicates.add(cb.or(unassignedTeam, inUsernames));
                } else {
                    predicates.add(pc.get("username").in((Object[]) referredTo));
                }
            }

            if (referralStatus != null && referralStatus.length > 0) {
                // Restricts to the listed referral states. Care spells without referral details
                // fail this filter because their status is null.
                predicates.add(rd.get("referralStatus").in((Object[]) referralStatus));
            }

            if (referredFrom != null && referredFrom.length != 0) {
                predicates.add(referredFromUser.get("username").in((Object[]) referredFrom));
            }

            cq.select(patient);
            cq.where(predicates.toArray(new Predicate[0]));
            // Ordered by the care spell's modifiedDate, newest first. removeDuplicate keeps the
            // first occurrence of each patient, so this ordering survives de-duplication.
            cq.orderBy(cb.desc(cs.get("modifiedDate")));

            List<Patient> list = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return removeDuplicate(list);

        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    @Override
    public boolean checkPatientHasUserRole(User user, Integer patientId) {
        // Returns true when the given patient has the user as primary clinician on any care spell,
        // or as admittingPhysician. countDistinct on a single id can only be 0 or 1.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> cq = cb.createQuery(Long.class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, User> primaryClinician = cs.join("primaryClinician", JoinType.LEFT);

            Predicate idMatch = cb.equal(patient.get("id"), patientId);
            Predicate byClinician = cb.equal(primaryClinician.get("id"), user.getId());
            Predicate byAdmitting = cb.equal(patient.get("admittingPhysician"), user.getId());

            cq.select(cb.countDistinct(patient.get("id")));
            cq.where(cb.and(
                    idMatch,
                    cb.or(byClinician, byAdmitting)
            ));

            Long count = entityManager.createQuery(cq).getSingleResult();
            tx.commit();
            return count != null && count > 0;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }
    
    @Override
    public Patient saveOrUpdate(Patient patient) {
        // A non-null id is taken to mean the patient already exists and is merged. Otherwise it is
        // saved as new.
        if (patient.getId() != null) {
            merge(patient);
        } else {
            save(patient);
        }
        // Returns whatever load yields for the patient's id after the write. For a new patient,
        // this depends on save setting the generated id on the object passed in.
        return load(patient.getId());
    }

    @Override
    public List<Object[]> listPatientIdNameMap(List<Integer> patientIdList) {
        // Each row is an Object[] holding the id and then fullName. Ids with no matching patient
        // are simply absent, and the row order is undefined.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager.createQuery("select p.id, p.fullName from Patient p where p.id in(:patientIdList)");
        q.setParameter("patientIdList", patientIdList);
        List list;
        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
        return list;
    }

    /* (non-Javadoc)
     * @see com.ralvovio.emdt.dao.PatientDAO#findNotReferredPatients(java.lang.String, java.lang.String, java.lang.String, java.util.Date, java.lang.String, java.lang.String, java.lang.String, java.lang.Integer)
     */
    @Override
    public List<Object[]> findNotReferredPatients(String name, String nhsNumber, String hospitalNumber, Date dob,
                                                  String primaryClinician, String primarySite, String patientStatus, Integer userId) {
        log.debug("Finding patients with patient status == " + patientStatus + " or clinician == "
                + primaryClinician + " and primary site is " + primarySite);
        // Like findExisting, but it returns only patients whose matching care spell has no
        // referral details, and it has no paging. The clinician rules differ: with a userId, only
        // admittingPhysician is compared with it, never the primary clinician's id.
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Transaction tx = session.beginTransaction();
        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
            Root<Patient> patient = cq.from(Patient.class);
            Join<Patient, CareSpell> cs = patient.join("careSpells", JoinType.LEFT);
            Join<CareSpell, User> pc = cs.join("primaryClinician", JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();
            addSearchPredicates(cb, patient, predicates, name, nhsNumber, hospitalNumber, dob);

            if (StringUtils.isNotEmpty(primarySite)) {
                predicates.add(cb.equal(cs.get("primarySite"), primarySite));
            }

            if (StringUtils.isNotEmpty(patientStatus)) {
                predicates.add(cb.equal(cs.get("status"), patientStatus));
            }

            // Worked cases: "smi" with userId 7 matches a username containing smi or
            // admittingPhysician 7. "Any" with 7 matches admittingPhysician 7 only. "Any" alone
            // adds nothing. userId 7 alone matches admittingPhysician 7.
            if (StringUtils.isNotEmpty(primaryClinician) || userId != null) {
                if (StringUtils.isNotEmpty(primaryClinician) && userId != null) {
                    if (!primaryClinician.equalsIgnoreCase("Any")) {
                        predicates.add(cb.or(
                                cb.like(pc.get("username"), "%" + primaryClinician + "%"),
                                cb.equal(patient.get("admittingPhysician"), userId)
                        ));
                    } else {
                        predicates.add(cb.equal(patient.get("admittingPhysician"), userId));
                    }
                } else if (StringUtils.isNotEmpty(primaryClinician)) {
                    if (!primaryClinician.equalsIgnoreCase("Any")) {
                        predicates.add(cb.like(pc.get("username"), "%" + primaryClinician + "%"));
                    }
                } else {
                    predicates.add(cb.equal(patient.get("admittingPhysician"), userId));
                }
            }

            // Keeps care spells without referral details. A patient with no care spell also
            // passes, because the left join yields nulls for the whole care-spell row.
            predicates.add(cb.isNull(cs.get("referralDetails")));

            cq.multiselect(buildDtoSelections(PatientsResultsDto.getFields(), patient));
            cq.where(predicates.toArray(new Predicate[0]));

            List<Object[]> patientDetailsList = entityManager.createQuery(cq).getResultList();
            tx.commit();
            return patientDetailsList;
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvovio.emdt.dao.PatientDAO#getPatientsAfter(java.util.Date)
     */
    @Override
    public List<Patient> getPatientsAfter(Date lastUpdated) {
        // Returns patients with modifiedDate at or after lastUpdated. The bound is inclusive, so a
        // patient stamped exactly at lastUpdated is returned again on the next call with the same
        // value.
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Patient> res;
        try {
            tx.begin();

            Query q = entityManager.createQuery("from Patient p where p.modifiedDate >=:lastUpdated");
            q.setParameter("lastUpdated", lastUpdated);

            res = q.getResultList();

            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
        return res;
    }

    @Override
    public Map<Integer, String> getPatientIdGuidMap(List<Integer> patientIdList) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // select new map makes each row a Map keyed by the aliases patientId and guid. Those
        // aliases are the keys read below.
        Query q = entityManager.createQuery("select new map(p.id as patientId ,p.guid as guid) from Patient p where p.id in(:patientIdList)");
        q.setParameter("patientIdList", patientIdList);
        List<Map> results = null;
        try {
            tx.begin();
            results = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive())
                tx.rollback();
            throw e;
        } finally {
        	entityManager.clear();
        }
        // Rebuilds the rows into one id-to-guid map. A null or empty result gives an empty map,
        // never null.
        Map<Integer, String> resultsMap = new HashMap<>();
        if (results != null && !results.isEmpty()) {
            for(Map o :results) {
                Integer patientId = (Integer) o.get("patientId");
                String guid = (String) o.get("guid");
                resultsMap.put(patientId, guid);
            }
        }
        return resultsMap;
    }

    // ── Helper: build the criteria query for findExisting ────────

    private TypedQuery<Object[]> buildFindExistingQuery(EntityManager entityManager, String name, String nhsNumber,
                                                       String hospitalNumber, Date dob,
                                                       String primaryClinician, String primarySite,
                                                       String patientStatus, Integer userId,
                                                       Integer firstResult, Integer maxResult, boolean fetchOnlyReferrals) {
        // Builds the row query for findExisting. It left-joins care spells, their primary
        // clinician and their referral details, applies the shared filters, and projects the
        // PatientsResultsDto columns. It does not run the query.
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
        Root<Patient> patient = cq.from(Patient.class);
        Join<Patient, CareSpell> careSpellJoin = patient.join("careSpells", JoinType.LEFT);
        Join<CareSpell, User> userJoin = careSpellJoin.join("primaryClinician", JoinType.LEFT);
        Join<CareSpell, ReferralDetails> referralDetailsJoin = careSpellJoin.join("referralDetails", JoinType.LEFT);

        List<Predicate> predicates = new ArrayList<>();
        addSearchPredicates(cb, patient, predicates, name, nhsNumber, hospitalNumber, dob);

        if (StringUtils.isNotEmpty(primarySite)) {
            predicates.add(cb.equal(careSpellJoin.get("primarySite"), primarySite));
        }

        if (StringUtils.isNotEmpty(patientStatus)) {
            predicates.add(cb.equal(careSpellJoin.get("status"), patientStatus));
        }

        // The same clinician rules as findExistingCount. With a userId, a row matches when the
        // user is the care spell's clinician or the patient's admittingPhysician, and a non-"Any"
        // name adds a username-substring alternative.
        if (StringUtils.isNotEmpty(primaryClinician) || userId != null) {
            if (StringUtils.isNotEmpty(primaryClinician) && userId != null) {
                if (!primaryClinician.equalsIgnoreCase("Any")) {
                    predicates.add(cb.or(
                            cb.like(userJoin.get("username"), "%" + primaryClinician + "%"),
                            cb.equal(patient.get("admittingPhysician"), userId),
                            cb.equal(userJoin.get("id"), userId)
                    ));
                } else {
                    predicates.add(cb.or(
                            cb.equal(userJoin.get("id"), userId),
                            cb.equal(patient.get("admittingPhysician"), userId)
                    ));
                }
            } else if (StringUtils.isNotEmpty(primaryClinician)) {
                if (!primaryClinician.equalsIgnoreCase("Any")) {
                    predicates.add(cb.like(userJoin.get("username"), "%" + primaryClinician + "%"));
                }
            } else {
                predicates.add(cb.or(
                        cb.equal(userJoin.get("id"), userId),
                        cb.equal(patient.get("admittingPhysician"), userId)
                ));
            }
        }

        // Accepted referral states. Rows without referral details pass only when
        // fetchOnlyReferrals is false.
        List<Integer> statusList = getReferralStatus();
        if (fetchOnlyReferrals) {
            predicates.add(referralDetailsJoin.get("referralStatus").in(statusList));
        } else {
            predicates.add(cb.or(cb.isNull(careSpellJoin.get("referralDetails")),
                    referralDetailsJoin.get("referralStatus").in(statusList)));
        }

        // buildDtoSelections reuses careSpellJoin and userJoin from the root, so the projected
        // care-spell columns come from the same joined care-spell row that the predicates tested.
        cq.multiselect(buildDtoSelections(PatientsResultsDto.getFields(), patient));
        cq.where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> query = entityManager.createQuery(cq);
        // setFirstResult and setMaxResults are set only as a pair, so a single bound on its own is
        // ignored.
        if (firstResult != null && maxResult != null) {
            query.setFirstResult(firstResult);
            query.setMaxResults(maxResult);
        }
        return query;
    }

    // ── Helper: add search predicates for name, nhsNumber, hospitalNumber, dob

    private void addSearchPredicates(CriteriaBuilder cb, Root<Patient> patient,
                                     List<Predicate> predicates, String name,
                                     String nhsNumber, String hospitalNumber, Date dob) {
        // On the database side, every double space in fullName is replaced by one space before the
        // substring match. Example: a stored "Ann  Lee" becomes "Ann Lee" and matches the search
        // "Ann Lee". The search text itself is not trimmed or normalised.
        if (StringUtils.isNotEmpty(name)) {
            Expression<String> normalizedName = cb.function("replace", String.class,
                    patient.get("fullName"), cb.literal("  "), cb.literal(" "));
            predicates.add(cb.like(normalizedName, "%" + name + "%"));
        }
        if (StringUtils.isNotEmpty(nhsNumber)) {
            // The NHS number is trimmed before the exact comparison, so " 123 " matches a stored
            // "123".
            predicates.add(cb.equal(patient.get("nhsNumber"), nhsNumber.trim()));
        }
        if (StringUtils.isNotEmpty(hospitalNumber)) {
            predicates.add(cb.equal(patient.get("hospitalNumber"), hospitalNumber.trim()));
        }
        if (dob != null) {
            // The birth date matches anywhere inside the DateRange that CalendarUtils derives from
            // dob. BETWEEN includes both the start and the end.
            DateRange range = CalendarUtils.getStartAndEndDate(dob);
            predicates.add(cb.between(patient.get("dateOfBirth"), range.getStart(), range.getEnd()));
        }
    }

    /**
     * Build JPA CriteriaQuery selections for DTO result mapping.
     * Field names are split on '_': the first segment is ignored, the middle
     * segments are association paths joined (left, cached, reusing joins already
     * made on the root) from the root, and
     * the last segment is the selected attribute. Fields without '_' are skipped.
     */
    private List<Selection<?>> buildDtoSelections(Field[] fields, Root<?> root) {
        List<Selection<?>> selections = new ArrayList<>();
        // Caches joins by their dotted association path. Example: the field
        // x_careSpells_primaryClinician_username joins careSpells under the key careSpells, then
        // primaryClinician under careSpells.primaryClinician, and selects username. A later field
        // using either path reuses those joins.
        Map<String, From<?, ?>> joinCache = new HashMap<>();
        joinCache.put("", root);
        cacheJoins(root, "", joinCache);

        for (Field field : fields) {
            String[] parts = field.getName().split("_");
            // A field name with no underscore yields no column, so it does not shift the positions
            // of the other columns.
            if (parts.length < 2) continue;

            From<?, ?> current = root;
            StringBuilder joinPath = new StringBuilder();

            // Starts at index 1 and stops before the last part. The first segment is never used as
            // a join, and a two-part name such as x_fullName selects straight from the root.
            for (int i = 1; i < parts.length - 1; i++) {
                String association = parts[i];
                if (joinPath.length() > 0) {
                    joinPath.append('.');
                }
                joinPath.append(association);

                From<?, ?> cached = joinCache.get(joinPath.toString());
                if (cached != null) {
                    current = cached;
                } else {
                    Join<?, ?> j = current.join(association, JoinType.LEFT);
                    joinCache.put(joinPath.toString(), j);
                    current = j;
                }
            }

            String attribute = parts[parts.length - 1];
            // Columns are added in the order of the fields array. Each Object[] row from the
            // calling queries follows that order.
            selections.add(current.get(attribute));
        }
        return selections;
    }

    private void cacheJoins(From<?, ?> from, String prefix, Map<String, From<?, ?>> joinCache) {
        for (Join<?, ?> j : from.getJoins()) {
            String path = prefix.isEmpty() ? j.getAttribute().getName() : prefix + "." + j.getAttribute().getName();
            joinCache.putIfAbsent(path, j);
            cacheJoins(j, path, joinCache);
        }
    }

    /**
     * Resolve a sort path: "firstName" → root.get, "primaryClinician.name" → root.join(...).get(...)
     */
    private Path<?> resolvePath(Root<?> root, String dottedPath) {
        // A blank or dot-free name is read directly from the root. A null name is passed straight
        // to root.get.
        if (dottedPath == null || dottedPath.isBlank() || !dottedPath.contains(".")) {
            return root.get(dottedPath);
        }
        String[] parts = dottedPath.split("\\.");
        From<?, ?> current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            // Every call makes fresh LEFT joins, even if the caller already joined the same
            // association, so a dotted sort path adds its own join to the query.
            current = current.join(parts[i], JoinType.LEFT);
        }
        return current.get(parts[parts.length - 1]);
    }

    private List<Integer> getReferralStatus() {
        // Returns a new mutable list on each call, so callers may change it freely. These five
        // states are the only referral statuses that findExisting and findExistingCount accept.
        List<Integer> statusList = new ArrayList<>();
        statusList.add(ReferralsUtil.STATUS_INCOMPLETE);
        statusList.add(ReferralsUtil.STATUS_REFERRED);
        statusList.add(ReferralsUtil.STATUS_RESPONSE_SENT);
        statusList.add(ReferralsUtil.STATUS_COMPLETED);
        statusList.add(ReferralsUtil.STATUS_ADDED_TO_MEETING);
        return statusList;
    }

    private List<Patient> removeDuplicate(List<Patient> patientListfromDb) {
        // Keeps the first occurrence of each patient and preserves the incoming order. contains
        // relies on Patient.equals and scans the growing list, so the cost grows quadratically
        // with the list size. A null input gives an empty list.
        List<Patient> patientList = new ArrayList<>();
        if (patientListfromDb != null) {
            for (Patient p : patientListfromDb) {
                if (!patientList.contains(p)) {
                    patientList.add(p);
                }
            }
        }
        return patientList;

    }

}
