/*
 * Reads MeetingItemBlog comments: either all of them, newest first, or only those on one patient's
 * item within one meeting. The filtered read runs in a local transaction. On a HibernateException
 * it logs and returns null instead of throwing, and it always clears the EntityManager so the
 * returned comments are detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MeetingBlogDAO;
import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("meetingBlogDao")
public class HibernateMeetingBlogDAO extends HibernateDAO<MeetingItemBlog> implements MeetingBlogDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernateMeetingBlogDAO.class);
    @Override
    @SuppressWarnings("unchecked")
    public List<MeetingItemBlog> listBlogForMeetingPatient(int meetingId, int patientId) {
        List<MeetingItemBlog> list = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();

            // Walks from Meeting to its items and then to each item's blogComments, keeping only
            // the requested meeting and patient. Comments are sorted by dateOfComment descending,
            // so index 0 is the newest.
            Query q = entityManager.createQuery("select mib from Meeting as m "
                    + "join m.items as mi join mi.blogComments as mib "
                    + "where m.id= :meetingId and mi.patientDiscussed.id = :patientId order by mib.dateOfComment desc");
            q.setParameter("patientId", patientId);
            q.setParameter("meetingId", meetingId);
            list = (List<MeetingItemBlog>) q.getResultList();
            // JPA's getResultList returns an empty list, never null, when nothing matches, so
            // size() needs no guard on this path.
            log.debug("result list.size() " + list.size());

            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            // The exception is logged and not rethrown, so callers receive null on a database
            // error and an empty list when there are simply no comments.
            log.error("Database error while listing meetingItemBlogs: " + e, e);
        }
        finally
        {
            entityManager.clear();
        }
        return list;
    }

    @Override
    protected Class getTypeClass() {
        return MeetingItemBlog.class;
    }

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        // Uses the same newest-first ordering as the per-meeting query.
        return entityManager.createQuery("from MeetingItemBlog mib order by mib.dateOfComment desc");
    }

}
