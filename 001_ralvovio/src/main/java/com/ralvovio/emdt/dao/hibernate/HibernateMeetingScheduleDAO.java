/*
 * Provides read-only lookups of MeetingSchedule rows by speciality, hospital or both, plus a
 * summary-id lookup of speciality descriptions. Every method follows the same sequence: get an
 * EntityManager from JPAUtil, run the query inside a begin/commit transaction, roll back on
 * HibernateException and always clear the manager in finally. Clearing detaches whatever was
 * loaded, so callers always receive detached entities and later changes to them are not tracked.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MeetingScheduleDAO;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.MeetingSchedule;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Used for data access objects. This class is used to access data for the
 * MeetingSchedule object. This class extends HibernateDAO for default CRUD methods.
 *
 */
@Repository("meetingScheduleDao")
public class HibernateMeetingScheduleDAO extends HibernateDAO<MeetingSchedule> implements MeetingScheduleDAO {
    /**
     * Hook used by the inherited base-class methods: an unfiltered, unordered query over all
     * MeetingSchedule rows.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from MeetingSchedule");
    }

    @Override
    protected Class getTypeClass() {
        return MeetingSchedule.class;
    }


    @Override
    public List<MeetingSchedule> loadBySpeciality(List<String> specialities) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        List<MeetingSchedule> list;

        try {

            // Even this read runs inside an explicit transaction. Only a HibernateException
            // triggers the rollback below; other runtime exceptions skip it, although the finally
            // block still runs.
            tx.begin();

            Query q = entityManager.createQuery("select ms from MeetingSchedule ms where ms.speciality in :speciality");
            q.setParameter("speciality", specialities);
            list = q.getResultList();
            tx.commit();


        } catch (HibernateException e) {
            // The commit may already have ended the transaction, so rollback is attempted only
            // while it is still active.
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            // Empties the manager's persistence context on success and on failure alike.
            entityManager.clear();
        }

        return list;
    }

    @Override
    public List<MeetingSchedule> loadBySpecialityAndHospital(List<String> specialityList, Hospitals selectedHospital) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        List<MeetingSchedule> list;

        try {

            tx.begin();

            Query q = entityManager.createQuery("select ms from MeetingSchedule ms where ms.speciality in :speciality and ms.hospital = :selectedHospital");
            q.setParameter("speciality", specialityList);
            q.setParameter("selectedHospital",selectedHospital);
            list = q.getResultList();
            tx.commit();


        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public List<MeetingSchedule> loadByHosspital(Hospitals selectedHospital) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        List<MeetingSchedule> list;

        try {

            tx.begin();

            Query q = entityManager.createQuery("select ms from MeetingSchedule ms where ms.hospital = :selectedHospital");
            q.setParameter("selectedHospital", selectedHospital);
            q.setParameter("selectedHospital",selectedHospital);
            list = q.getResultList();
            tx.commit();


        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public List<MeetingSchedule> filterBySpecialityAndHospital(String specialityFilter, Hospitals hospitalFilter){
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<MeetingSchedule> cq = cb.createQuery(MeetingSchedule.class);
        Root<MeetingSchedule> root = cq.from(MeetingSchedule.class);

        List<Predicate> predicates = new ArrayList<>();

        if (StringUtils.isNotEmpty(specialityFilter)) {
            predicates.add(cb.equal(root.get("speciality"), specialityFilter));
        }

        if (hospitalFilter != null) {
            predicates.add(cb.equal(root.get("hospital"), hospitalFilter));
        }

        // With no predicates, where() is given an empty array, which clears any restriction, so
        // ("", null) returns every schedule.
        cq.where(predicates.toArray(new Predicate[0]));

        List<MeetingSchedule> list;

        try {
            tx.begin();

            list = entityManager.createQuery(cq).getResultList();
            tx.commit();

        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }

        return list;
    }

    @Override
    public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        Query qry = entityManager.createQuery("select new map(m.specialityDescription as specialityDescription, m.patientSummary.id as summaryId) from MeetingSchedule as m " +
            "where m.patientSummary.id in( :selectedIds)");
        // The query is built outside the try block. A null array makes Arrays.asList throw
        // NullPointerException before any transaction begins.
        qry.setParameter("selectedIds", Arrays.asList(selectedIds));

        List<Map> results = null;

        try {

            tx.begin();

            results = qry.getResultList();
            tx.commit();

        } catch (HibernateException e) {
            // The exception is rethrown after rollback so the caller sees the error.
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }

        Map<Integer, List<String>> resultsMap = new HashMap<>();

        if(results != null && results.size() > 0){
            // Groups rows by summary id and keeps their order: rows (A,5), (B,5), (C,7) give {5:
            // ["Meeting Schedule: A", "Meeting Schedule: B"], 7: ["Meeting Schedule: C"]}. A null
            // description becomes "Meeting Schedule: null".
            for(Map o : results) {
                Integer summaryId = (Integer) o.get("summaryId");
                String specialityDescription = (String) o.get("specialityDescription");
                specialityDescription = "Meeting Schedule: " + specialityDescription;
                if (resultsMap.containsKey(summaryId)) {
                    resultsMap.get(summaryId).add(specialityDescription);
                } else {
                    List<String> specialityDescriptionBySummaryIdList = new ArrayList<>();
                    specialityDescriptionBySummaryIdList.add(specialityDescription);
                    resultsMap.put(summaryId, specialityDescriptionBySummaryIdList);
                }
            }
        }

        return resultsMap;
    }

}
