/*
 * Looks up and deletes PatientDocumentMetaData rows keyed by patient, note or comments GUID
 * together with a file name. The list methods build Criteria queries from whichever GUIDs are
 * present, and the delete methods issue bulk JPQL deletes. All of them obtain the EntityManager
 * from JPAUtil, wrap the work in a transaction and clear the manager in finally. Because a bulk
 * delete bypasses the persistence context, this clearing also ensures no stale managed copy of a
 * deleted row stays in that manager.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.PatientDocumentMetaDataDAO;
import com.ralvovio.entities.PatientDocumentMetaData;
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
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Used for data access objects. This class is used to access data for the
 * PatientDocumentMetaData object. This class extends HibernateDAO for default CRUD
 * methods.
 *
 */
@Repository("patientDocumentMetaDataDao")
public class HibernatePatientDocumentMetaDataDAO  extends HibernateDAO<PatientDocumentMetaData> implements
    PatientDocumentMetaDataDAO {

    /**
     * Traces entry and exit of the list and delete methods and logs a failed patient-level delete.
     */
    private static final Logger log = LoggerFactory.getLogger(HibernatePatientDocumentMetaDataDAO.class);


    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from PatientDocumentMetaData");
    }

    @Override
    protected Class getTypeClass() {
        return PatientDocumentMetaData.class;
    }


    @Override
    public List<PatientDocumentMetaData> listPatientDocumentMetaData(String patientGuid, String noteGuid, String commentsGuid) {

        log.debug("Entering listPatientDocumentMetaData");

        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();


        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<PatientDocumentMetaData> cq = cb.createQuery(PatientDocumentMetaData.class);
        Root<PatientDocumentMetaData> root = cq.from(PatientDocumentMetaData.class);

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.equal(root.get("patientGuid"), patientGuid));

        // A note GUID with no comments GUID selects only the note's own documents: rows that carry
        // a commentsGuid are excluded by the IS NULL test. Example: ("P1", "N1", null) matches
        // patientGuid=P1, noteGuid=N1 and commentsGuid IS NULL.
        if (StringUtils.isNotEmpty(noteGuid) && StringUtils.isEmpty(commentsGuid)) {
            predicates.add(cb.equal(root.get("noteGuid"), noteGuid));
            predicates.add(cb.isNull(root.get("commentsGuid")));
        } else {

            // Otherwise each non-empty GUID adds an equality test. ("P1", "N1", "C1") requires
            // both, ("P1", null, "C1") matches on the comment only, and ("P1", null, null) returns
            // every document of the patient.
            if (StringUtils.isNotEmpty(noteGuid)) {
                predicates.add(cb.equal(root.get("noteGuid"), noteGuid));
            }

            if (StringUtils.isNotEmpty(commentsGuid)) {
                predicates.add(cb.equal(root.get("commentsGuid"), commentsGuid));
            }
        }

        cq.where(predicates.toArray(new Predicate[0]));

        List<PatientDocumentMetaData> list;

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

        log.debug("Exiting listPatientDocumentMetaData");
        return list;
    }

    @Override
    public List<PatientDocumentMetaData> listPatientDocumentMetaData(String patientGuid, String fileName) {

        log.debug("Entering listPatientDocumentMetaData");

        // A missing argument is logged and returns null, not an empty list, so callers must check
        // for null.
        if (StringUtils.isEmpty(patientGuid) || StringUtils.isEmpty(fileName)) {
            log.error("Missing arguments");
            return null;
        }

        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();


        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<PatientDocumentMetaData> cq = cb.createQuery(PatientDocumentMetaData.class);
        Root<PatientDocumentMetaData> root = cq.from(PatientDocumentMetaData.class);

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.equal(root.get("patientGuid"), patientGuid));
        predicates.add(cb.equal(root.get("fileName"), fileName));

        cq.where(predicates.toArray(new Predicate[0]));

        List<PatientDocumentMetaData> list;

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

        log.debug("Exiting listPatientDocumentMetaData");
        return list;
    }

    @Override
    public void deleteByPatientGuidandFileName(String patientGuid, String fileName) {

        log.debug("Entering listPatientDocumentMetaDataByPatientGuid");

        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        Query q = entityManager
            .createQuery("delete from PatientDocumentMetaData patientDocumentMetaData where patientDocumentMetaData.patientGuid = :patientGuid and patientDocumentMetaData.fileName=:fileName");
        q.setParameter("patientGuid", patientGuid);
        q.setParameter("fileName", fileName);

        try {

            tx.begin();
            q.executeUpdate();
            tx.commit();

        } catch (Exception e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        }
        finally {
            entityManager.clear();
        }
        log.debug("Exiting listPatientDocumentMetaDataByPatientGuid");
    }


    @Override
    public void deleteByNoteGuidandFileName(String noteGuid, String fileName) {

        log.debug("Entering listPatientDocumentMetaDataByPatientGuid");

        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();

            Query q = entityManager
                .createQuery("delete from PatientDocumentMetaData patientDocumentMetaData where patientDocumentMetaData.noteGuid = :noteGuid and patientDocumentMetaData.fileName=:fileName");
            q.setParameter("noteGuid", noteGuid);
            q.setParameter("fileName", fileName);
            q.executeUpdate();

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
        log.debug("Exiting listPatientDocumentMetaDataByPatientGuid");
    }


    @Override
    public void deleteByCommentsGuidandFileName(String commentsGuid, String fileName) {

        log.debug("Entering listPatientDocumentMetaDataByPatientGuid");

        EntityManager entityManager = JPAUtil.getEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();

            Query q = entityManager
                .createQuery("delete from PatientDocumentMetaData patientDocumentMetaData where patientDocumentMetaData.commentsGuid = :commentsGuid and patientDocumentMetaData.fileName=:fileName");
            q.setParameter("commentsGuid", commentsGuid);
            q.setParameter("fileName", fileName);
            q.executeUpdate();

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
        log.debug("Exiting listPatientDocumentMetaDataByPatientGuid");
    }

}
