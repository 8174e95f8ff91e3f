/*
 * Answers meeting-item questions for patients and users: last and next meeting dates, per-patient
 * date maps, counts and maps of a user's past or future meetings, and single-item lookups by
 * patient, meeting or GUID. Every method takes an EntityManager from JPAUtil, runs one JPQL query
 * inside a local transaction, rolls back on HibernateException and clears the context in finally,
 * so returned entities are detached. The report and count queries are assembled from optional
 * filters, and each condition that appends a clause must also bind that clause's parameter, or the
 * query fails. Failure handling differs by method: most return null, zero or an empty map, and a
 * few rethrow.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MeetingItemDAO;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.User;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("meetingItemDao")
public class HibernateMeetingItemDAO extends HibernateDAO<MeetingItem> implements MeetingItemDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernateMeetingItemDAO.class);

    @Override
    protected Query getListQuery(EntityManager entityManager)
    {
        return entityManager.createQuery("from MeetingItem");
    }

    @Override
    protected Class getTypeClass() {
        return MeetingItem.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Date findLastDiscussed(int patientId)
    {
        // Returns the latest meeting date at which this patient's item was marked discussed, or
        // null.
        log.debug("Finding last discussed date for patient " + patientId);

        Date lastDiscussedDate = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Date> list = null;
        try {
            tx.begin();
            // An aggregate with no group by always yields exactly one row. When the patient has no
            // discussed item, that row holds null, so the method returns null in that case as
            // well.
            Query q = entityManager
                    .createQuery("select MAX(m.date) from Meeting m join m.items as mi where mi.discussed = :isDiscussed and mi.patientDiscussed.id = :patientId");
            q.setParameter("patientId", patientId);
            q.setParameter("isDiscussed", true);
            list = (List<Date>) q.getResultList();

            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        // Guards against list being null after a swallowed HibernateException.
        if (list != null && list.size() > 0) {
            log.debug("result list.size() " + list.size());
            lastDiscussedDate = list.get(0);
            log.debug("Last discussed date is " + lastDiscussedDate);
        }

        return lastDiscussedDate;
    }

    @Override
    public List<Object[]> getLastDiscussedReport(String speciality, User primaryClinican, Date addedDate) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Each row is {Meeting, MeetingItem} of a patient's latest meeting where the patient was
        // discussed. Every optional filter tests cs, so once any filter is given, a patient
        // without a matching care spell drops out despite the left outer join.
        StringBuilder sb = new StringBuilder(
                "select m, mi from Meeting m join m.items as mi "
                + "left outer join mi.patientDiscussed as p "
                + "left outer join p.careSpells as cs where mi.discussed = true");

        // StringUtils.isNotEmpty treats null and "" the same way, so either value means no
        // speciality filter.
        if (StringUtils.isNotEmpty(speciality)) {
            sb.append(" and cs.primarySite = :speciality");
        }
        if (primaryClinican != null) {
            // The clinician is matched by username, not by entity id, which is why the parameter
            // is bound from getUsername().
            sb.append(" and cs.primaryClinician.username = :primaryClinican");
        }
        if (addedDate != null) {
            // Uses equality, so only care spells whose startDate equals addedDate pass.
            sb.append(" and cs.startDate = :startDate");
        }
        sb.append(" and m.date = (select max(m2.date) from Meeting m2 join m2.items as mi2"
                + " where mi2.discussed = true and mi2.patientDiscussed = mi.patientDiscussed)");

        // Creating the query and binding parameters happen before the try, so an error there
        // propagates without the rollback handling.
        Query q = entityManager.createQuery(sb.toString());
        if (StringUtils.isNotEmpty(speciality)) {
            q.setParameter("speciality", speciality);
        }
        if (primaryClinican != null) {
            q.setParameter("primaryClinican", primaryClinican.getUsername());
        }
        if (addedDate != null) {
            q.setParameter("startDate", addedDate);
        }

        List<Object[]> list = null;
        try {
            tx.begin();
            // If a HibernateException is swallowed below, list stays null and null is returned.
            list = q.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        return list;
    }

    @Override
    public List<Object[]> getNextMeetingReport(String speciality, User primaryClinican, Date addedDate) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Each row is {Meeting, MeetingItem} of a patient's earliest meeting strictly after now,
        // giving each patient's next meeting. Unlike the last-discussed report, items do not have
        // to be discussed.
        StringBuilder sb = new StringBuilder(
                "select  m, mi from Meeting m "
                + " join m.items as mi "
                + "left outer join mi.patientDiscussed as p "
                + "left outer join p.careSpells as cs where m.date > :now");

        if (StringUtils.isNotEmpty(speciality)) {
            sb.append(" and cs.primarySite = :speciality");
        }
        if (primaryClinican != null) {
            sb.append(" and cs.primaryClinician.username = :primaryClinican");
        }
        if (addedDate != null) {
            sb.append(" and cs.startDate = :startDate");
        }
        sb.append(" and m.date = (select min(m2.date) from Meeting m2 join m2.items as mi2"
                + " where m2.date > :now and mi2.patientDiscussed = mi.patientDiscussed)");

        Query q = entityManager.createQuery(sb.toString());
        if (StringUtils.isNotEmpty(speciality)) {
            q.setParameter("speciality", speciality);
        }
        if (primaryClinican != null) {
            q.setParameter("primaryClinican", primaryClinican.getUsername());
        }
        if (addedDate != null) {
            q.setParameter("startDate", addedDate);
        }
        // Bound at call time. A meeting dated exactly at this instant fails the strict > and is
        // not counted as upcoming.
        q.setParameter("now", new Date());
        List<Object[]> list;
        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            // Unlike getLastDiscussedReport, this method rethrows, so callers see failures instead
            // of a null list.
            throw e;
        }
        finally
        {
            entityManager.clear();
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, Date> findLastDiscussedForPatientList() {

        log.debug("Finding last discussed date for patients");

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // The inner join on patientDiscussed skips items with no patient, and each row is [patient
        // id, latest discussed meeting date].
        Query q = entityManager.createQuery("select patientDiscussed.id, MAX(m.date) from Meeting m join m.items as mi "
                + "join mi.patientDiscussed as patientDiscussed "
                + " where mi.discussed = :isDiscussed group by patientDiscussed.id");
        q.setParameter("isDiscussed", true);

        List<Object[]> list = null;
        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }

        // The map stays null both when there are no rows and after an error. For example, rows [7,
        // d1] and [9, d2] become {7=d1, 9=d2}.
        Map<Integer, Date> patientIdLastDiscussedMap = null;

        if (list != null && list.size() > 0) {
            patientIdLastDiscussedMap = new HashMap<Integer, Date>();
            for (Object[] objects : list) {
                patientIdLastDiscussedMap.put((Integer) objects[0], (Date) objects[1]);
            }
        }

        return patientIdLastDiscussedMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, Date> findNewestMeetingForPatientListByHospital(int hospitalId) {

        log.debug("Finding newest meeting date for patients");

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // The discussed flag is not checked here; the query is restricted to one hospital and
        // gives each patient's latest meeting there.
        Query q = entityManager.createQuery("select patientDiscussed.id, MAX(m.date) from Meeting m join m.items as mi "
                + "join mi.patientDiscussed as patientDiscussed "
                + "where m.hospital.id = :hospitalId group by patientDiscussed.id");
        q.setParameter("hospitalId", hospitalId);

        List<Object[]> list = null;
        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }

        Map<Integer, Date> patientIdNewestMeetingMap = null;

        if (list != null && !list.isEmpty()) {
            log.debug("result list.size() " + list.size());
            patientIdNewestMeetingMap = new HashMap<Integer, Date>();
            for (Object[] objects : list) {
                patientIdNewestMeetingMap.put((Integer) objects[0], (Date) objects[1]);
            }
        }

        return patientIdNewestMeetingMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getFutureMeetingsMyPatientCount(int userId, Integer hospitalId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        int meetingItemCount = 0;

        // The condition on a.user.id keeps only meetings the user attends. count(mi) has no
        // distinct, unlike the past count, and it ignores meetings without items because their mi
        // is null.
        StringBuilder sb = new StringBuilder(
                "select count(mi) from Meeting as m "
                        + "left join m.items as mi "
                        + "left join m.attendees as a where a.user.id = :userId and m.date >= :startDate");

        // A null or non-positive hospitalId means all hospitals. The same test repeats at binding
        // time and must stay identical to this one.
        if (hospitalId != null && hospitalId > 0) {
            sb.append(" and m.hospital.id =:hospitalId");
        }
        Query qry = entityManager.createQuery(sb.toString());
        qry.setParameter("userId", userId);
        // The >= here and the < in the past queries split time at the moment of each call, so a
        // meeting at exactly now counts as future.
        Date startDate = new Date();
        qry.setParameter("startDate", startDate);
        if (hospitalId != null && hospitalId > 0) {
            qry.setParameter("hospitalId", hospitalId);
        }
        try {
            tx.begin();
            // JPQL COUNT yields a Long, narrowed here to int. After a swallowed HibernateException
            // the method returns 0.
            meetingItemCount = ((Long) qry.getSingleResult()).intValue();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        return meetingItemCount;
    }

    @Override
    public int getPastMeetingsMyPatientCount(Integer userId, Integer hospitalId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        int meetingItemCount = 0;
        // Counts distinct items from the user's past meetings whose action is recorded but not
        // completed, because meetingItemActionCompleted is bound to false.
        StringBuilder sb = new StringBuilder(
                "select count(distinct mi) from Meeting as m "
                        + "left join m.items as mi "
                        + "left join m.attendees as a where a.user.id = :userId and m.date < :startDate");

        if (hospitalId != null && hospitalId > 0) {
            sb.append(" and m.hospital.id =:hospitalId");
        }
        sb.append(" and mi.meetingItemAction is not null and mi.meetingItemActionCompleted is not null and mi.meetingItemActionCompleted=:meetingItemActionCompleted");
        Query qry = entityManager.createQuery(sb.toString());
        qry.setParameter("userId", userId);
        Date startDate = new Date();
        qry.setParameter("startDate", startDate);
        if (hospitalId != null && hospitalId > 0) {
            qry.setParameter("hospitalId", hospitalId);
        }
        qry.setParameter("meetingItemActionCompleted", false);
        try {
            tx.begin();
            meetingItemCount = ((Long) qry.getSingleResult()).intValue();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        return meetingItemCount;
    }

    @Override
    public List<Object[]> getMeetingByPatientAndNote(Integer patientId, int consultationNoteId) {

        log.debug("Finding newest meeting date for patient " + patientId);

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Each row is {Meeting, MeetingItem} for the patient's items that carry this consultation
        // note id. A null list is returned only after a swallowed error.
        Query q = entityManager.createQuery("select  m, mi from Meeting m "
                + "join m.items as mi "
                + "where mi.patientDiscussed.id = :patientId "
                + "and mi.consultationNoteId = :consultationNoteId");
        q.setParameter("patientId", patientId);
        q.setParameter("consultationNoteId", consultationNoteId);

        List<Object[]> list = null;

        try {
            tx.begin();
            list = q.getResultList();
            tx.commit();
            // This line runs only after a successful commit, so list is non-null here.
            log.debug("result list.size() " + list.size());
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        return list;
    }

    @Override
    public MeetingItem findByPatientAndMeeting(int patientId, int meetingId) {

        log.debug("Finding meetingItem for patient " + patientId + " and meeting " + meetingId);

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        Query q = entityManager.createQuery("select mi from Meeting m "
                + "join m.items as mi "
                + "where mi.patientDiscussed.id = :patientId "
                + "and m.id = :meetingId");
        q.setParameter("patientId", patientId);
        q.setParameter("meetingId", meetingId);

        MeetingItem mi = null;

        try {
            tx.begin();
            // With no match the method returns null. More than one item for this patient in the
            // meeting rethrows NonUniqueResultException after rollback.
            mi = (MeetingItem) q.getSingleResult();

            tx.commit();
        }
        catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        catch (HibernateException | NonUniqueResultException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally
        {
            entityManager.clear();
        }
        log.debug("result  " + mi);
        return mi;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<MeetingItem, Meeting> getPastMeetingsMyPatient(Integer userId, Integer hospitalId) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        // new map(...) makes each row a Map keyed by the aliases "meeting" and "item".
        // getMeetingItemMeetingMap reads those same keys, so the aliases and the keys must change
        // together.
        StringBuilder sb = new StringBuilder(
                "select new map(m as meeting, mi as item) "
                        + "from Meeting as m "
                        + "left join m.items as mi "
                        + "left join m.attendees as a where a.user.id = :userId and m.date < :startDate");

        if (hospitalId != null && hospitalId > 0) {
            sb.append(" and m.hospital.id =:hospitalId");
        }
        sb.append(" and mi.meetingItemAction is not null and mi.meetingItemActionCompleted is not null and mi.meetingItemActionCompleted=:meetingItemActionCompleted");
        Query qry = entityManager.createQuery(sb.toString());
        qry.setParameter("userId", userId);
        Date startDate = new Date();
        qry.setParameter("startDate", startDate);
        if (hospitalId != null && hospitalId > 0) {
            qry.setParameter("hospitalId", hospitalId);
        }
        qry.setParameter("meetingItemActionCompleted", false);
        List<Map> results = null;
        try {
            tx.begin();
            results = qry.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        // On error, results is null and the helper turns it into an empty map.
        return getMeetingItemMeetingMap(results);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<MeetingItem, Meeting> getFutureMeetingsMyPatient(int userId, Integer hospitalId) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Future meetings have no action filter; only meetings with items (patients) give rows.
        StringBuilder sb = new StringBuilder(
                "select new map(m as meeting, mi as item) "
                        + " from Meeting as m "
                        + "join m.items as mi "
                        + "left join m.attendees as a where a.user.id = :userId and m.date >= :startDate");

        if (hospitalId != null && hospitalId > 0) {
            sb.append(" and m.hospital.id =:hospitalId");
        }
        Query qry = entityManager.createQuery(sb.toString());
        qry.setParameter("userId", userId);
        Date startDate = new Date();
        qry.setParameter("startDate", startDate);
        if (hospitalId != null && hospitalId > 0) {
            qry.setParameter("hospitalId", hospitalId);
        }

        List<Map> results = null;
        try {
            tx.begin();
            results = qry.getResultList();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            entityManager.clear();
        }
        return getMeetingItemMeetingMap(results);
    }

    /**
     * Turns item/meeting rows into item→meeting entries and never returns null. Because items are
     * the keys, repeated rows for one item collapse into a single entry. All rows with a null item
     * share one null key, and the last such row wins.
     */
    private Map<MeetingItem, Meeting> getMeetingItemMeetingMap(List<Map> results) {
        Map<MeetingItem, Meeting> resultsMap = new HashMap<MeetingItem, Meeting>();
        if (results != null && !results.isEmpty()) {
            for (Map o : results) {
                resultsMap.put((MeetingItem) o.get("item"), (Meeting) o.get("meeting"));
            }
        }
        return resultsMap;
    }

    @Override
    public MeetingItem loadByGuid(String meetingItemGuid) {
        log.debug("Finding meeting item corresponding to GUID {}", meetingItemGuid);

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Exactly one match is expected. An unknown GUID throws NoResultException, which neither
        // catch handles, so it reaches the caller after the finally rollback and clear.
        Query q = entityManager
                .createQuery("select  mi from MeetingItem mi where mi.guid = :meetingItemGuid");
        q.setParameter("meetingItemGuid", meetingItemGuid);
        MeetingItem meetingItem = null;
        try {
            tx.begin();
            meetingItem = (MeetingItem) q.getSingleResult();
            tx.commit();
            log.debug("found meetingItem ID= {}", meetingItem.getId());
        }
        catch (HibernateException e) {
            log.error("Exception looking for GUID {}", meetingItemGuid, e);
            if (tx.isActive()) {
                tx.rollback();
            }
        } catch (NonUniqueResultException nure) {
            log.error("More than one MeetingItem was found matching the unique GUID " + meetingItemGuid);
            if (tx.isActive()) {
                tx.rollback();
            }
        }
        finally
        {
            if (tx.isActive()) {
                tx.rollback();
            }
            entityManager.clear();
        }

        return meetingItem;
    }

}
