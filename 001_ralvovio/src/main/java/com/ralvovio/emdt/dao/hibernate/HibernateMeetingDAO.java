/*
 * Reads Meeting entities for the meeting screens through JPA criteria queries and JPQL. Each
 * public method gets an EntityManager from JPAUtil, opens a transaction, runs its query, commits,
 * and clears the persistence context in a finally block, so the meetings it returns are detached.
 * Most list methods gather optional filters (attendee username, date bounds, hospital id, tumour
 * group) into a Predicate list and share addHospitalAndSpecialityPredicates; when the list is
 * empty, no where clause is set. listMeetingsDetails runs three projection queries in one
 * transaction, paged meeting rows and then items and attendees for those meeting ids, and flattens
 * them into 24-slot Object[] rows. On a HibernateException, an active transaction is rolled back
 * and the exception is rethrown.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dto.MeetingAttendeeProjection;
import com.ralvovio.emdt.dto.MeetingBaseProjection;
import com.ralvovio.emdt.dto.MeetingItemProjection;
import com.ralvovio.entities.Meeting;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Hibernate based implementation for the MeetingDAO interface.
 */
@Repository("meetingDao")
public class HibernateMeetingDAO extends HibernateDAO<Meeting> implements MeetingDAO {
    /**
     * Written to only by listMeetingsDetails, which logs row counts and query time at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(HibernateMeetingDAO.class);

    /**
     * Returns distinct meetings, newest start date first, filtered by any mix of attendee
     * username, start-date range, hospital id and tumour group. The date range applies only when
     * both start and end are given; one bound on its own is ignored. between is inclusive at both
     * ends.
     */
    @Override
    public List<Meeting> list(Date start, Date end, String attendeeName, Integer hospitalId, String speciality) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        // The delegate is cast to a Hibernate Session so the transaction can be started through
        // Hibernate; this works only when Hibernate is the JPA provider behind JPAUtil.
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            List<Predicate> predicates = new ArrayList<>();

            // If attendeeName is provided, join meeting to attendee entity to user entity
            if (StringUtils.isNotEmpty(attendeeName)) {
                // The joins are declared LEFT, but the equality test on username drops rows that
                // have no attendee or user, so only meetings with a matching attendee remain.
                Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
                Join<?, ?> user = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);
                predicates.add(cb.equal(user.get("username"), attendeeName));
            }

            if (start != null && end != null) {
                predicates.add(cb.between(meeting.get("date"), start, end));
            }

            // Must run after predicates is created and before the where clause is set, because it
            // adds to that same list and may add the hospital join to this root.
            addHospitalAndSpecialityPredicates(cb, meeting, predicates, hospitalId, speciality);

            // distinct is needed because the attendee join yields one row for each matching
            // attendee row, and that can repeat a meeting.
            cq.select(meeting).distinct(true);

            // With no filters, the query has no where clause and returns every meeting.
            if (!predicates.isEmpty()) {
                cq.where(predicates.toArray(new Predicate[0]));
            }

            cq.orderBy(cb.desc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            // Clearing detaches every entity this manager loaded. Associations that were not
            // loaded before this point cannot be filled in through this manager afterwards.
            entityManager.clear();

        }
    }

    /**
     * Returns meetings together with the items whose meetingItemActionCompleted is false. A
     * null flag does not pass the SQL comparison, so those items are excluded too.
     */
    @Override
    public List<Meeting> listMeetingsWithActionsOutstanding() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();
        List<Meeting> list;

        try {
            // join fetch with a where on the fetched alias loads only the matching items into each
            // meeting's items collection, and a meeting with no matching item is not returned.
            Query q = entityManager
                    .createQuery("select m from Meeting m join fetch m.items as item where item.meetingItemActionCompleted = false order by m.date desc");
            list = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {

            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return list;
    }

    // Helper method for common predicates
    private void addHospitalAndSpecialityPredicates(CriteriaBuilder cb, Root<Meeting> meeting,
                                                           List<Predicate> predicates, Integer hospitalId, String tumourGroup) {
        // A null, zero or negative hospitalId means no hospital filter. The hospital join is added
        // only when the filter applies, so other queries stay free of it.
        if (hospitalId != null && hospitalId > 0) {
            Join<?, ?> hospital = meeting.join("hospital", jakarta.persistence.criteria.JoinType.LEFT);
            predicates.add(cb.equal(hospital.get("id"), hospitalId));
        }
        // The value is compared with the meeting's tumourGroup attribute, whatever the caller's
        // parameter is called. A null or empty string adds nothing.
        if (StringUtils.isNotEmpty(tumourGroup)) {
            predicates.add(cb.equal(meeting.get("tumourGroup"), tumourGroup));
        }
    }

    /**
     * Overrides the base class query. It selects every meeting, newest first, with no filters.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        // Return a simple query for list - the actual criteria queries are in the specific methods
        return entityManager.createQuery("from Meeting m order by m.date desc");
    }

    /**
     * Gives the generic base class the entity type it works with.
     */
    @Override
    protected Class getTypeClass() {
        return Meeting.class;
    }

    /**
     * Returns meetings that have not ended before the given date, combined with the optional
     * attendee, hospital and tumour group filters, newest start date first.
     */
    @Override
    public List<Meeting> listAfter(Date date, String attendeeName, Integer hospitalId, String speciality) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            List<Predicate> predicates = new ArrayList<>();

            // If attendeeName is provided, join meeting to attendee entity to user entity
            if (StringUtils.isNotEmpty(attendeeName)) {
                Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
                Join<?, ?> user = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);
                predicates.add(cb.equal(user.get("username"), attendeeName));
            }

            addHospitalAndSpecialityPredicates(cb, meeting, predicates, hospitalId, speciality);

            // This is always added, so the where clause is never empty here. It tests endDate
            // rather than date: a meeting from 09:00 to 11:00 is kept for a date of 10:00, even
            // though it started earlier.
            predicates.add(cb.greaterThanOrEqualTo(meeting.get("endDate"), date));

            cq.select(meeting).distinct(true);

            cq.where(predicates.toArray(new Predicate[0]));

            cq.orderBy(cb.desc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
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
     * Returns meetings that start on or before date (inclusive) when date is given, plus the
     * shared optional filters, newest first. A null date removes only the date bound.
     */
    @Override
    public List<Meeting> listBefore(Date date, String attendeeName, Integer hospitalId, String speciality) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            List<Predicate> predicates = new ArrayList<>();

            // If attendeeName is provided, join meeting to attendee entity to user entity
            if (StringUtils.isNotEmpty(attendeeName)) {
                Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
                Join<?, ?> user = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);
                predicates.add(cb.equal(user.get("username"), attendeeName));
            }

            addHospitalAndSpecialityPredicates(cb, meeting, predicates, hospitalId, speciality);

            if (date != null) {
                predicates.add(cb.lessThanOrEqualTo(meeting.get("date"), date));
            }

            cq.select(meeting).distinct(true);

            if (!predicates.isEmpty()) {
                cq.where(predicates.toArray(new Predicate[0]));
            }

            cq.orderBy(cb.desc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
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
     * Counts every meeting row. It uses the JPA EntityTransaction rather than a Hibernate Session,
     * unlike the list methods above.
     */
    @Override
    public int getMeetingCount() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        int res = 0;

        try {
            tx.begin();
            Query q = entityManager.createQuery("select count(m) from Meeting as m");
            entityManager.clear();
            // A JPQL count returns a Long. intValue narrows it, so a count above Integer.MAX_VALUE
            // would wrap around.
            res = ((Long) q.getSingleResult()).intValue();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return res;
    }

    /**
     * Returns distinct meetings attended by the given username, oldest first; this is the only
     * list here in ascending order. A null or empty name returns every meeting.
     */
    @Override
    public List<Meeting> listByAttendee(String attendeeName) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            // If attendeeName is provided, join meeting to attendee entity to user entity
            if (StringUtils.isNotEmpty(attendeeName)) {
                Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
                Join<?, ?> user = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);
                // where is set directly because this is the only predicate. Without it the query
                // runs unfiltered.
                cq.where(cb.equal(user.get("username"), attendeeName));
            }

            cq.select(meeting).distinct(true);
            cq.orderBy(cb.asc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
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
     * Get a list of meetings based on the following
     *
     * @param attendeeNames : a list of meeting attendee user names
     * @param meetingDate1  : if set then select the meetings on or after this date
     * @param meetingDate2  : if set then select the meetings before this date (on or before when both are set)
     */
    @Override
    public List<Meeting> listByAttendees(List<String> attendeeNames, Date meetingDate1, Date meetingDate2, Integer hospitalId, String speciality) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            List<Predicate> predicates = new ArrayList<>();

            // If attendeeNames are provided, join meeting to attendee entity to user entity
            if (attendeeNames != null && !attendeeNames.isEmpty()) {
                Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
                Join<?, ?> user = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);
                // Matches any username in the list. A null or empty list skips the attendee
                // filter, so it does not mean "match nothing".
                predicates.add(user.get("username").in(attendeeNames));
            }

            // Restrict the meeting start date: between both dates, on or after the first,
            // or before the second.
            if (meetingDate1 != null && meetingDate2 != null) {
                // Inclusive at both ends when both dates are set.
                predicates.add(cb.between(meeting.get("date"), meetingDate1, meetingDate2));
            } else if (meetingDate1 != null) {
                predicates.add(cb.greaterThanOrEqualTo(meeting.get("date"), meetingDate1));
            } else if (meetingDate2 != null) {
                // The bound is strict here. A meeting that starts exactly at meetingDate2 is
                // excluded when only meetingDate2 is given, but included when both dates are
                // given.
                predicates.add(cb.lessThan(meeting.get("date"), meetingDate2));
            }

            addHospitalAndSpecialityPredicates(cb, meeting, predicates, hospitalId, speciality);

            cq.select(meeting).distinct(true);

            if (!predicates.isEmpty()) {
                cq.where(predicates.toArray(new Predicate[0]));
            }

            cq.orderBy(cb.desc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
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
     * Works in two phases: first a criteria query collects matching meeting ids, then a JPQL query
     * loads those meetings with items, discussed patients and care spells fetched. It returns
     * null, not an empty list, when no id matches.
     */
    @Override
    public List<Meeting> listMeetingsByCurrentUser(String attendeeOrUserName, Integer userId, Date meetingDate1, Date meetingDate2) {
        EntityManager entityManager;

        List<Integer> meetingIdList;

        entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Integer> idQuery = cb.createQuery(Integer.class);
            Root<Meeting> meeting = idQuery.from(Meeting.class);
            // All joins are LEFT and are added unconditionally, so the predicate paths exist even
            // when the user filter is off. Each meeting is multiplied by items, care spells and
            // attendees, which is why the ids are selected distinct.
            Join<?, ?> items = meeting.join("items", jakarta.persistence.criteria.JoinType.LEFT);
            Join<?, ?> patient = items.join("patientDiscussed", jakarta.persistence.criteria.JoinType.LEFT);
            Join<?, ?> careSpells = patient.join("careSpells", jakarta.persistence.criteria.JoinType.LEFT);
            Join<?, ?> primaryClinician = careSpells.join("primaryClinician", jakarta.persistence.criteria.JoinType.LEFT);
            Join<?, ?> attendee = meeting.join("attendees", jakarta.persistence.criteria.JoinType.LEFT);
            Join<?, ?> attendeeUser = attendee.join("user", jakarta.persistence.criteria.JoinType.LEFT);

            List<Predicate> predicates = new ArrayList<>();

            // The value "Any", in any letter case, or null turns off the whole user filter,
            // leaving only the date bounds.
            if (attendeeOrUserName != null && !attendeeOrUserName.equalsIgnoreCase("Any")) {
                // Match on the primary clinician of a discussed patient's care spell
                Predicate clinicianPredicate = cb.like(primaryClinician.get("username"), "%" + attendeeOrUserName + "%");

                // OR with the patient's admitting physician
                if (userId != null) {
                    // With a userId, a meeting also qualifies when a discussed patient's
                    // admittingPhysician equals that id. Without a userId, only the clinician and
                    // attendee tests apply.
                    Predicate doctorPredicate = cb.equal(patient.get("admittingPhysician"), userId);
                    clinicianPredicate = cb.or(clinicianPredicate, doctorPredicate);
                }

                // OR with the meeting attendee
                Predicate attendeePredicate = cb.equal(attendeeUser.get("username"), attendeeOrUserName);

                // A meeting passes if any one test holds. For the name "smith", a primary
                // clinician "jsmith" matches by the like substring, but an attendee matches only
                // with the exact username "smith". Any % or _ in the name acts as a like wildcard.
                predicates.add(cb.or(attendeePredicate, clinicianPredicate));
            }

            // If meetingDate1 and meetingDate2 are entered then select meeting ids between these two dates, inclusive.
            if (meetingDate1 != null && meetingDate2 != null) {
                // Inclusive at both ends. Unlike listByAttendees, a lone upper bound below is also
                // inclusive.
                predicates.add(cb.between(meeting.get("date"), meetingDate1, meetingDate2));
            } else {
                if (meetingDate1 != null) {
                    predicates.add(cb.greaterThanOrEqualTo(meeting.get("date"), meetingDate1));
                }
                if (meetingDate2 != null) {
                    predicates.add(cb.lessThanOrEqualTo(meeting.get("date"), meetingDate2));
                }
            }

            // Only ids are projected, so phase one loads no entities and the joins only decide
            // which meetings qualify.
            idQuery.select(meeting.get("id")).distinct(true);

            if (!predicates.isEmpty()) {
                idQuery.where(predicates.toArray(new Predicate[0]));
            }

            idQuery.orderBy(cb.desc(meeting.get("date")));

            meetingIdList = entityManager.createQuery(idQuery).getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            // The same entityManager is cleared here and then used again for the second phase.
            entityManager.clear();
        }

        // A null or empty id list skips the second query and ends at the null return below.
        if (meetingIdList != null && !meetingIdList.isEmpty()) {
            // Phase two uses the JPA EntityTransaction on the same manager, not the Hibernate
            // Session transaction used above.
            EntityTransaction tx2 = entityManager.getTransaction();
            // With meeting id which correspond the criterion above, this select all
            // corresponding meetings with full detail.
            try {
                tx2.begin();
                // The fetch joins load items, patients and care spells now, so they are populated
                // on the detached meetings after clear. distinct collapses the repeated meeting
                // rows that the joined collections produce.
                Query q = entityManager
                        .createQuery("select distinct m from Meeting m left join fetch m.items as item" +
                                " left join fetch item.patientDiscussed as p left " +
                                "join fetch p.careSpells as cs where m.id in (:ids) order by m.date desc");
                // Every id from phase one goes into a single IN parameter, so the clause grows
                // with the number of matched meetings.
                q.setParameter("ids", meetingIdList);

                List<Meeting> meetingList = q.getResultList();
                tx2.commit();
                return meetingList;
            } catch (HibernateException e) {
                if (tx2.isActive()) {
                    tx2.rollback();
                }
                throw e;
            } finally {
                entityManager.clear();
            }
        }
        return null;
    }

    /**
     * List meetings for a given speciality filtering and ordering from the current date forward.
     */
    @Override
    public List<Meeting> listAfterBySpeciality(String speciality) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
        Root<Meeting> root = cq.from(Meeting.class);

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.equal(root.get("tumourGroup"), speciality));
        predicates.add(cb.greaterThanOrEqualTo(root.get("date"), new java.util.Date()));

        // The query is built before tx.begin. Only its execution sits inside the try, so an error
        // while building it escapes without a transaction having been opened.
        cq.where(predicates.toArray(new Predicate[0]));
        cq.orderBy(cb.asc(root.get("date")));

        List<Meeting> meetingList;
        try {
            tx.begin();
            meetingList = entityManager.createQuery(cq).getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }

        return meetingList;

    }

    /**
     * Finds meetings with exactly the same start and end time, narrowed by location, hospital and
     * tumour group only when those are given. An empty result means no clash for that slot.
     */
    @Override
    public List<Meeting> findDuplicateMeeting(Date startDate, Date endDate, String location, Integer hospitalId, String tumourGroup) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Meeting> cq = cb.createQuery(Meeting.class);
            Root<Meeting> meeting = cq.from(Meeting.class);

            List<Predicate> predicates = new ArrayList<>();

            // Both times must match exactly. A meeting that overlaps but starts or ends a minute
            // apart is not treated as a duplicate.
            predicates.add(cb.equal(meeting.get("date"), startDate));
            predicates.add(cb.equal(meeting.get("endDate"), endDate));

            if (StringUtils.isNotEmpty(location)) {
                predicates.add(cb.equal(meeting.get("location"), location));
            }

            addHospitalAndSpecialityPredicates(cb, meeting, predicates, hospitalId, tumourGroup);

            cq.select(meeting).distinct(true);
            cq.where(predicates.toArray(new Predicate[0]));
            cq.orderBy(cb.desc(meeting.get("date")));

            List<Meeting> meetingList = entityManager.createQuery(cq).getResultList();

            tx.commit();

            return meetingList;
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();

        }
    }


    // Default page size used when no pagination is given
    private static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * Delegates with page 0 and DEFAULT_PAGE_SIZE. The page counts meetings, not result rows, so
     * one page can produce many more than 100 rows.
     */
    @Override
    public List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String speciality) {
        return listMeetingsDetails(startDate, endDate, hospitalId, speciality, 0, DEFAULT_PAGE_SIZE);
    }

    /**
     * Lists meetings with related attendees and discussed patients using pagination.
     * Uses separate projection queries for meetings, items and attendees.
     *
     * @param startDate
     * @param endDate
     * @param hospitalId
     * @param speciality
     * @param pageNumber zero-based page number
     * @param pageSize number of records per page
     * @return list of meeting data objects
     */
    @Override
    public List<Object[]> listMeetingsDetails(Date startDate, Date endDate, Integer hospitalId, String speciality, int pageNumber, int pageSize) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        Session session = (Session) entityManager.getDelegate();

        Transaction tx = session.beginTransaction();

        try {
            // Timing starts before the first query, so the logged duration covers all three
            // queries and the row assembly.
            long queryStart = System.currentTimeMillis();

            // Query 1: Get meeting base data with pagination (projection)
            List<MeetingBaseProjection> meetings = fetchMeetingBaseData(
                entityManager, startDate, endDate, hospitalId, speciality, pageNumber, pageSize);

            // An empty page commits and returns an empty list without running the item and
            // attendee queries.
            if (meetings.isEmpty()) {
                tx.commit();
                log.debug("No meetings found matching criteria");
                return new ArrayList<>();
            }

            // Extract meeting IDs for subsequent queries
            List<Integer> meetingIds = new ArrayList<>();
            // Ids keep the page's date-descending order. This order has no effect on the later
            // queries, which only test membership.
            for (MeetingBaseProjection meeting : meetings) {
                meetingIds.add(meeting.getMeetingId());
            }

            // Query 2: Get meeting items for these meetings (projection)
            Map<Integer, List<MeetingItemProjection>> itemsByMeetingId = fetchMeetingItems(entityManager, meetingIds);

            // Query 3: Get meeting attendees for these meetings (projection)
            Map<Integer, List<MeetingAttendeeProjection>> attendeesByMeetingId = fetchMeetingAttendees(entityManager, meetingIds);

            // Assemble results into the Object[] row format
            List<Object[]> result = assembleMeetingDetails(meetings, itemsByMeetingId, attendeesByMeetingId);

            // The end time is taken before commit, so the commit is not part of the logged
            // duration.
            long queryEnd = System.currentTimeMillis();
            tx.commit();

            log.debug("Retrieved {} meeting records ({} result rows) in {} ms",
                meetings.size(), result.size(), queryEnd - queryStart);

            return result;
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
     * Load the basic meeting data with pagination using a projection.
     */
    private List<MeetingBaseProjection> fetchMeetingBaseData(
            EntityManager entityManager, Date startDate, Date endDate,
            Integer hospitalId, String speciality, int pageNumber, int pageSize) {

        // Builds the paged meeting projection. The hospital and tumour group filters are repeated
        // here instead of using the shared helper, because the hospital join must always exist for
        // the projected hospital columns.
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<MeetingBaseProjection> cq = cb.createQuery(MeetingBaseProjection.class);
        Root<Meeting> meeting = cq.from(Meeting.class);
        // The join is always LEFT, so meetings without a hospital still appear, with null hospital
        // id and name.
        Join<?, ?> hospitalJoin = meeting.join("hospital", JoinType.LEFT);

        List<Predicate> predicates = new ArrayList<>();

        if (hospitalId != null && hospitalId > 0) {
            predicates.add(cb.equal(hospitalJoin.get("id"), hospitalId));
        }

        if (StringUtils.isNotEmpty(speciality)) {
            predicates.add(cb.equal(meeting.get("tumourGroup"), speciality));
        }

        // Both dates: start date inclusive between them. Start only: start date on or after it.
        // End only: the meeting's endDate, not its start, must be on or before it. For example, an
        // end bound of 12:00 keeps a 10:00 to 11:00 meeting and drops a 10:00 to 13:00 one.
        if (startDate != null && endDate != null) {
            predicates.add(cb.between(meeting.get("date"), startDate, endDate));
        } else if (startDate != null) {
            predicates.add(cb.greaterThanOrEqualTo(meeting.get("date"), startDate));
        } else if (endDate != null) {
            predicates.add(cb.lessThanOrEqualTo(meeting.get("endDate"), endDate));
        }

        // The argument order must match a MeetingBaseProjection constructor exactly. A changed or
        // reordered argument makes the query fail when it is created.
        cq.select(cb.construct(MeetingBaseProjection.class,
            meeting.get("id"),
            meeting.get("title"),
            meeting.get("date"),
            meeting.get("endDate"),
            meeting.get("tumourGroup"),
            meeting.get("summaryId"),
            meeting.get("formPath"),
            meeting.get("location"),
            meeting.get("locked"),
            hospitalJoin.get("id"),
            hospitalJoin.get("hospitalName"),
            meeting.get("guid")
        ));

        if (!predicates.isEmpty()) {
            cq.where(predicates.toArray(new Predicate[0]));
        }

        // Pages are cut in this newest-first order.
        cq.orderBy(cb.desc(meeting.get("date")));

        TypedQuery<MeetingBaseProjection> query = entityManager.createQuery(cq);

        // The offset is pageNumber * pageSize, so page 2 with size 100 returns meetings 200 to
        // 299. A negative page or a non-positive size turns paging off and returns all matches.
        if (pageNumber >= 0 && pageSize > 0) {
            query.setFirstResult(pageNumber * pageSize);
            query.setMaxResults(pageSize);
        }

        return query.getResultList();
    }

    /**
     * Load all MeetingItems for the given meeting IDs using a projection.
     */
    private Map<Integer, List<MeetingItemProjection>> fetchMeetingItems(
            EntityManager entityManager, List<Integer> meetingIds) {

        // Returns early so no query runs with an empty IN list.
        if (meetingIds.isEmpty()) {
            return new HashMap<>();
        }

        // Inner join on items means meetings with no items produce no rows here. The LEFT join on
        // the patient keeps items with no patient, whose patient fields come back null. ORDER BY
        // m.id orders only across meetings; item order within a meeting is not set.
        TypedQuery<MeetingItemProjection> q = entityManager.createQuery(
            "SELECT NEW com.ralvovio.emdt.dto.MeetingItemProjection(" +
            "    m.id, mi.id, p.id, p.forename, p.surname, mi.discussed, mi.guid) " +
            "FROM Meeting m " +
            "JOIN m.items mi " +
            "LEFT JOIN mi.patientDiscussed p " +
            "WHERE m.id IN :meetingIds " +
            "ORDER BY m.id",
            MeetingItemProjection.class);
        q.setParameter("meetingIds", meetingIds);
        List<MeetingItemProjection> rows = q.getResultList();

        // Group items by meeting ID
        Map<Integer, List<MeetingItemProjection>> result = new HashMap<>();
        for (MeetingItemProjection row : rows) {
            // Groups rows by meeting id and keeps the query order inside each list. A meeting with
            // no items gets no key, and the assembly step treats that as an empty list.
            result.computeIfAbsent(row.getMeetingId(), k -> new ArrayList<>()).add(row);
        }
        return result;
    }

    /**
     * Load all MeetingAttendees for the given meeting IDs using a projection.
     */
    private Map<Integer, List<MeetingAttendeeProjection>> fetchMeetingAttendees(
            EntityManager entityManager, List<Integer> meetingIds) {

        if (meetingIds.isEmpty()) {
            return new HashMap<>();
        }

        // The same shape as the item query. Meetings without attendees produce no rows, and
        // attendees with no user come back with null user fields.
        TypedQuery<MeetingAttendeeProjection> q = entityManager.createQuery(
            "SELECT NEW com.ralvovio.emdt.dto.MeetingAttendeeProjection(" +
            "    m.id, u.id, u.username, u.forename, u.surname, u.email, a.attendedMeeting) " +
            "FROM Meeting m " +
            "JOIN m.attendees a " +
            "LEFT JOIN a.user u " +
            "WHERE m.id IN :meetingIds " +
            "ORDER BY m.id",
            MeetingAttendeeProjection.class);
        q.setParameter("meetingIds", meetingIds);
        List<MeetingAttendeeProjection> rows = q.getResultList();

        // Group attendees by meeting ID
        Map<Integer, List<MeetingAttendeeProjection>> result = new HashMap<>();
        for (MeetingAttendeeProjection row : rows) {
            // A meeting with no attendees has no entry in this map.
            result.computeIfAbsent(row.getMeetingId(), k -> new ArrayList<>()).add(row);
        }
        return result;
    }

    /**
     * Assemble the meeting data into the Object[] row format.
     *
     * Object[] structure:
     * [0] meetingId
     * [1] title
     * [2] date
     * [3] endDate
     * [4] tumourGroup
     * [5] summaryId
     * [6] formPath
     * [7] location
     * [8] locked
     * [9] hospitalId
     * [10] hospitalName
     * [11] attendeeUserId
     * [12] attendeeUsername
     * [13] attendeeForename
     * [14] attendeeSurname
     * [15] attendeeEmail
     * [16] attendedMeeting
     * [17] meetingItemId
     * [18] patientDiscussedId
     * [19] patientDiscussedForename
     * [20] patientDiscussedSurname
     * [21] discussed
     * [22] meetingGuid
     * [23] meetingItemGuid
     */
    private List<Object[]> assembleMeetingDetails(
            List<MeetingBaseProjection> meetings,
            Map<Integer, List<MeetingItemProjection>> itemsByMeetingId,
            Map<Integer, List<MeetingAttendeeProjection>> attendeesByMeetingId) {

        // Rows follow the page order of meetings. Each meeting yields one row, one row per item,
        // one row per attendee, or items times attendees: three items and two attendees give six
        // rows, and no items or attendees give a single row with only meeting fields.
        List<Object[]> result = new ArrayList<>();

        for (MeetingBaseProjection meeting : meetings) {
            Integer meetingId = meeting.getMeetingId();
            // A fresh empty list stands in for a missing key, so the branches below never see
            // null.
            List<MeetingItemProjection> items = itemsByMeetingId.getOrDefault(meetingId, new ArrayList<>());
            List<MeetingAttendeeProjection> attendees = attendeesByMeetingId.getOrDefault(meetingId, new ArrayList<>());

            // If no items and no attendees, create single row with nulls
            if (items.isEmpty() && attendees.isEmpty()) {
                result.add(buildResultRow(meeting, null, null));
            }
            // If no items but has attendees, create row for each attendee
            else if (items.isEmpty()) {
                for (MeetingAttendeeProjection attendee : attendees) {
                    result.add(buildResultRow(meeting, null, attendee));
                }
            }
            // If has items but no attendees, create row for each item
            else if (attendees.isEmpty()) {
                for (MeetingItemProjection item : items) {
                    result.add(buildResultRow(meeting, item, null));
                }
            }
            // If both exist, create Cartesian product
            else {
                for (MeetingItemProjection item : items) {
                    for (MeetingAttendeeProjection attendee : attendees) {
                        result.add(buildResultRow(meeting, item, attendee));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Build a single result row as Object[] from the projection values.
     */
    private Object[] buildResultRow(
            MeetingBaseProjection meeting,
            MeetingItemProjection item,
            MeetingAttendeeProjection attendee) {

        // All 24 slots start as null. Attendee or item slots stay null when that side is absent,
        // and callers must read columns by the positions listed above.
        Object[] row = new Object[24];

        // Meeting fields (0-10, 22)
        row[0] = meeting.getMeetingId();
        row[1] = meeting.getTitle();
        row[2] = meeting.getDate();
        row[3] = meeting.getEndDate();
        row[4] = meeting.getTumourGroup();
        row[5] = meeting.getSummaryId();
        row[6] = meeting.getFormPath();
        row[7] = meeting.getLocation();
        row[8] = meeting.getLocked();
        row[9] = meeting.getHospitalId();
        row[10] = meeting.getHospitalName();
        // The meeting guid sits at slot 22, after the item fields, not next to the other meeting
        // fields.
        row[22] = meeting.getGuid();

        // Attendee fields (11-16) - from projection
        if (attendee != null) {
            row[11] = attendee.getUserId();
            row[12] = attendee.getUsername();
            row[13] = attendee.getUserForename();
            row[14] = attendee.getUserSurname();
            row[15] = attendee.getEmail();
            row[16] = attendee.getAttendedMeeting();
        }

        // Item fields (17-21, 23) - from projection
        if (item != null) {
            row[17] = item.getItemId();
            row[18] = item.getPatientId();
            row[19] = item.getPatientForename();
            row[20] = item.getPatientSurname();
            row[21] = item.getDiscussed();
            row[23] = item.getItemGuid();
        }

        return row;
    }

    /**
     * Returns meetings that have at least one item discussing the given patient, newest first. The
     * inner join excludes meetings with no items.
     */
    @Override
    public List<Meeting> getPatientMeetings(Integer patientId) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Meeting> list;

        try {
            tx.begin();
            Query q = entityManager
                    .createQuery("select  m from Meeting m join m.items as mi where mi.patientDiscussed.id = :patientId order by m.date desc ");
            q.setParameter("patientId", patientId);
            list = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return list;
    }

    @Override
    public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        Query qry = entityManager.createQuery("select new map(m.title as meetingTitle, m.summaryId as summaryId) from Meeting as m where m.summaryId in( :selectedIds)");
        // selectedIds must not be null. Arrays.asList would throw before any transaction starts.
        qry.setParameter("selectedIds", Arrays.asList(selectedIds));

        List<Map> results;

        try {
            tx.begin();
            results = qry.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }

        Map<Integer, List<String>> resultsMap = new HashMap<>();

        if (results != null && !results.isEmpty()) {
            for (Map o : results) {
                // The cast requires summaryId to be mapped as an Integer; any other type throws
                // ClassCastException here.
                Integer summaryId = (Integer) (o.get("summaryId"));
                String meetingTitle = (String) (o.get("meetingTitle"));
                // A null title becomes "Meeting: 'null'" through string concatenation.
                meetingTitle = "Meeting: '" + meetingTitle + "'";
                // computeIfAbsent creates the list the first time a summaryId is seen, so ids that
                // share meetings collect every title.
                resultsMap.computeIfAbsent(summaryId, k -> new ArrayList<>()).add(meetingTitle);
            }
        }
        // The map is never null. It is empty when no meeting references any of the ids.
        return resultsMap;
    }

    @Override
    public Meeting loadByGuid(String meetingGuid) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();
            // distinct: the join on items would otherwise return the meeting once per item; a left join
            // so that a meeting with no items yet is found too
            Query q = entityManager.createQuery("select distinct m from Meeting m left join m.items as mi where m.guid = :meetingGuid ");
            q.setParameter("meetingGuid", meetingGuid);
            // getSingleResult throws when no meeting matches and when more than one distinct
            // meeting matches, so callers get an exception, not null, for an unknown guid.
            Meeting meeting = (Meeting) q.getSingleResult();
            tx.commit();
            return meeting;
        } catch (NoResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
    }
}
