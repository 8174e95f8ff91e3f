/*
 * Queries PASData through a separate EntityManager from JPAUtil.getPASEntityManager rather than
 * the main one. It implements the DAO interface directly, with no base class. Only the two finder
 * methods and initialise touch the database. Every write method only logs a warning, so callers
 * get no exception and no change is made.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.PASDataDAO;
import com.ralvovio.entities.PASData;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Used for data access objects. This class is used to access data for the
 * PASData object. Write operations are not supported.
 *
 */
@Repository("pasDataDAOdao")
public class HibernatePASDataDAO implements PASDataDAO {

    /**
     * Used to record rejected write calls and the progress of initialise.
     */
    private static final Logger log = LoggerFactory.getLogger(HibernatePASDataDAO.class);

    @Override
    public List<PASData> findPASData(String hospitalNumber) {
        EntityManager entityManager = JPAUtil.getPASEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<PASData> cq = cb.createQuery(PASData.class);
        Root<PASData> root = cq.from(PASData.class);

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.equal(root.get("hospitalNumber"), hospitalNumber));

        cq.where(predicates.toArray(new Predicate[0]));

        List<PASData> list;

        try {
            tx.begin();

            list = entityManager.createQuery(cq).getResultList();

            tx.commit();
        } catch (RuntimeException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally {
            entityManager.clear();
        }
        entityManager.clear();
        return list;
    }


    @Override
    public List<PASData> findPatientsInClinicsFeed() {
        EntityManager entityManager = JPAUtil.getPASEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<PASData> cq = cb.createQuery(PASData.class);
        Root<PASData> root = cq.from(PASData.class);

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.like(root.get("ralvovioClinicGroupCode"), "MRF_BRE"));

        cq.where(predicates.toArray(new Predicate[0]));

        List<PASData> list;

        try {
            tx.begin();

            list = entityManager.createQuery(cq).getResultList();

            tx.commit();
        } catch (RuntimeException e) {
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
    public void delete(List<PASData> items) {
        // The new Exception is logged only for its stack trace, so the log shows which caller
        // tried to write; nothing is thrown.
        log.warn("This is Read Only", new Exception());
    }

    @Override
    public void delete(PASData item) {
        log.warn("This is Read Only", new Exception());
    }

    @Override
    public List<PASData> list() {
        log.warn("Not implemented! This would be a Bad Idea.");
        // Deliberately loads nothing. Callers get null, not an empty list, and must check for it.
        return null;
    }

    @Override
    public PASData load(Integer id) {
        return null;
    }

    @Override
    public void save(PASData item) {
        log.warn("This is Read Only", new Exception());
    }


    public void saveOrUpdate(PASData item) {
        log.warn("This is Read Only", new Exception());
    }

    @Override
    public void merge(PASData item) {
        log.warn("This is Read Only", new Exception());
    }

    @Override
    public void update(PASData item) {
        log.warn("This is Read Only", new Exception());
    }

    @Override
    public int delete(Integer[] items) {
        log.warn("This is Read Only", new Exception());
        // Reports zero rows deleted, because no delete runs.
        return 0;
    }


    @Override
    public void initialise(String queryToRun) {

        EntityManager entityManager = JPAUtil.getPASEntityManager();
        final EntityTransaction tx = entityManager.getTransaction();

        // A null or empty query returns before begin(), so no transaction is opened.
        if (StringUtils.isEmpty(queryToRun)) {
            log.debug("No PAS initialisation query found - nothing to do.");
            return;
        }

        try {

            tx.begin();

            // Initialise PAS
            log.info("Running PAS initialisation query '" + queryToRun + "'");

            Query sq = entityManager.createNativeQuery(queryToRun);
            // executeUpdate is required for a native statement that returns no result set, and it
            // must run inside the active transaction.
            sq.executeUpdate();

            tx.commit();
        }
        catch (RuntimeException e) {

            // On failure the transaction is rolled back, the error is logged and the
            // exception is rethrown. This method has no finally block that clears the
            // manager.
            if (tx.isActive()) {
                tx.rollback();
            }

            log.error("Unable to initialise PAS connection: " + e, e);

            throw e;
        }

        log.debug("End of PAS initialisation.");
    }


    @Override
    public List<PASData> list(List<Integer> idList) {
        return null;
    }

    @Override
    public void evict(PASData item) {
        // Evicting is refused like the write methods: only a warning with a stack trace is logged.
        log.warn("This is Read Only", new Exception());
    }
}
