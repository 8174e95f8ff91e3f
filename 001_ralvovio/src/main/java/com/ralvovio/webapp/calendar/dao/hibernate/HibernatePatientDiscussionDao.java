/*
 * Reads and writes patient discussions and their history, plus related users, patients and
 * meetings, through Hibernate sessions from HibernateSession and JPA native queries from JPAUtil.
 * Most write methods begin a transaction, persist or merge, and commit; save, saveOrUpdate and
 * update log and rethrow exceptions. Read methods either return an empty list on error or let the
 * exception propagate.
 * getClass and getComments link the data to the form: the first adds a form comment to a
 * discussion's history, and the second copies that history back into the form.
 */
package com.ralvovio.webapp.calendar.dao.hibernate;

import com.ralvovio.emdt.struts.forms.PatientDiscussionForm;
import com.ralvovio.entities.DiscussionHistory;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDiscussion;
import com.ralvovio.entities.User;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.calendar.dao.PatientDiscussionDao;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernatePatientDiscussionDao extends HibernateDAO<PatientDiscussion>
		implements PatientDiscussionDao {

	private static final Logger log = LoggerFactory.getLogger(PatientDiscussionDao.class);

	@Override
	protected Class getTypeClass() {
		return null;
	}

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return null;
	}

	public List<User> getUsers() {

		List<User> results = new ArrayList<>();

		// The try-with-resources closes the session after commit; any exception is logged and the
		// empty list created above is returned instead.
		try (Session session = HibernateSession.currentSession()) {

			Transaction tx = session.beginTransaction();
			
			TypedQuery<User> query = session.createQuery("from User as user", User.class);
			results = query.getResultList();
			
			tx.commit();

		} catch (Exception e) {

			log.error(e.getMessage(), e);
		}

		return results;
	}

	public void save(PatientDiscussion pd) {
		
		try (Session session = HibernateSession.currentSession()) {

			Transaction tx = session.beginTransaction();
			session.persist(pd);
			tx.commit();

		} catch (Exception e) {

			log.error(e.toString());
			throw new RuntimeException(e);
		}
	}

	public List<PatientDiscussion> getDiscussionData(Long threadId) {

		List<PatientDiscussion> results = new ArrayList<>();

		// A null id returns null instead of an empty list, so callers must test for both.
		if (threadId == null)
			return null;
		try (Session session = HibernateSession.currentSession()) {

			Transaction tx = session.beginTransaction();
			
			TypedQuery<PatientDiscussion> query = session
					.createQuery("from PatientDiscussion as patientdiscussion where patientdiscussion.threadId=" + threadId,
							PatientDiscussion.class);
			results = query.getResultList();
			
			tx.commit();

		} catch (Exception e) {

			log.error(e.toString());
		}

		return results;
	}

	public List getThreadId(String dtopic, String postedby) {
		
		Session session = HibernateSession.currentSession();

		CriteriaBuilder builder = session.getCriteriaBuilder();

		CriteriaQuery<PatientDiscussion> criteriaQuery = builder.createQuery(PatientDiscussion.class);

		List<Predicate> predicates = new ArrayList<Predicate>();

		Root<PatientDiscussion> discussionRoot = criteriaQuery.from(PatientDiscussion.class);

		// Both values are used as LIKE patterns exactly as given; no wildcards are added, so
		// without % or _ they act like an equality test.
		predicates.add(builder.like(discussionRoot.get("discussionTopic"), dtopic));

		predicates.add(builder.like(discussionRoot.get("postedBy"), postedby));

		criteriaQuery.where(predicates.toArray(new Predicate[] {}));

		TypedQuery<PatientDiscussion> query = session.createQuery(criteriaQuery);

		List results = query.getResultList();

		return results;
	}

	public void saveOrUpdate(PatientDiscussion pd) {
		
		try (Session session = HibernateSession.currentSession()) {

			Transaction tx = session.beginTransaction();
			// A discussion whose patientId is null is inserted with persist; any other goes
			// through merge.
			if (pd.getPatientId() == null) {
				session.persist(pd);
			} else {
				session.merge(pd);
			}
            tx.commit();

		} catch (Exception e) {

			log.error(e.toString());
			throw new RuntimeException(e);
		}
	}

	public void update(PatientDiscussion pd) {
		
		try (Session session = HibernateSession.currentSession()) {

			Transaction tx = session.beginTransaction();
			
			// merge copies the state of pd onto a managed instance; pd itself stays detached after
			// the commit.
			session.merge(pd);
			tx.commit();

		} catch (Exception e) {

			log.error(e.toString());
			throw new RuntimeException(e);
		}
	}

	public void getClass(Session session, Long discussionId, PatientDiscussionForm patientDiscussionForm) {

		PatientDiscussion pDis1 = session.getReference(PatientDiscussion.class, discussionId);

		DiscussionHistory DisH = new DiscussionHistory();

		DisH.setComments(patientDiscussionForm.getComments());
		pDis1.addDiscussionHistory(DisH);

		// The new history entry is saved through update, which merges and commits in a transaction
		// it begins itself.
		update(pDis1);
	}

	public void getComments(ArrayList<PatientDiscussion> patientDiscussionList, DiscussionHistory dhistory_obj,
			PatientDiscussionForm patientDiscussionForm, HttpServletRequest request) {

		if (patientDiscussionList != null && !patientDiscussionList.isEmpty()) {

			// Only the first discussion in the list is read and the rest are ignored; a null or
			// empty list leaves the form untouched.
			PatientDiscussion pDiscuss = patientDiscussionList.get(0);
			Set<DiscussionHistory> dhistory = pDiscuss.getDiscussionHistory();

			ArrayList<DiscussionHistory> dhistList = new ArrayList<DiscussionHistory>();

			for (DiscussionHistory discussionHistory : dhistory) {

				// Reassigning the parameter changes nothing for the caller, since Java passes the
				// reference by value.
				dhistory_obj = discussionHistory;
				dhistList.add(dhistory_obj);
				// Set inside the loop, so the attribute appears only when the discussion has at
				// least one history entry.
				request.setAttribute("patientDiscussion", "patientDiscussion");
			}
			patientDiscussionForm.setDissHistory(dhistList);
		}
	}

	public List<PatientDiscussion> getDiscussionDataByUser(String postedTo) {

		TypedQuery<PatientDiscussion> query;		
		Transaction tx;
		// Only discussions in the open status and addressed to postedTo are returned.
		String status = "open";

		try (Session session = HibernateSession.currentSession()) {

			tx = session.beginTransaction();
			
			StringBuilder sb = new StringBuilder(
					"from PatientDiscussion as patientdiscussion where patientdiscussion.postedTo=:postedTo");
			sb.append(" and patientdiscussion.status= :status");

			query = session.createQuery(sb.toString(), PatientDiscussion.class);
			query.setParameter("postedTo", postedTo);

			query.setParameter("status", status);

			List<PatientDiscussion> results = query.getResultList();

			tx.commit();

			return results;
		}
	}

	public List<Patient> getPatientFullName(int CurrentPatientID) {
		Transaction tx;
		TypedQuery<Patient> q;
		try (Session session = HibernateSession.currentSession()) {

			tx = session.beginTransaction();
			// Whole Patient entities with the matching id are returned, not a formatted name.
			q = session.createQuery("from Patient as p where p.id=:CurrentPatientID", Patient.class);
			q.setParameter("CurrentPatientID", CurrentPatientID);

			List<Patient> results = q.getResultList();
			tx.commit();
			return results;
		}

	}

	public List<Integer> getMeetingId(int CurrentPatientID) {
		
		Session session = HibernateSession.currentSession();
		Transaction tx = session.beginTransaction();
		// Returns ids of meetings that discuss the patient on the latest such meeting date; two
		// meetings on that date both appear, and because of the join a meeting with two items for
		// the patient appears twice.
		TypedQuery<Integer> q = session.createQuery(
				"select meeting.id from Meeting meeting join meeting.items as mi where mi.patientDiscussed.id =:CurrentPatientID and meeting.date = (select MAX(m.date) from Meeting m join m.items as mi where mi.patientDiscussed.id =:CurrentPatientID) ", Integer.class);
		q.setParameter("CurrentPatientID", CurrentPatientID);
		
		tx.commit();
		return q.getResultList();

	}

	public List<Integer> getMeetingItemId(int CurrentMeetingID, int patientId) {

		Session session = HibernateSession.currentSession();
		Transaction tx = session.beginTransaction();
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		
		// MAX yields one row even when nothing matches, so the list holds one element, which is
		// null when the meeting has no item for that patient.
		Query nativeQuery = entityManager.createNativeQuery("select max(meetingitem_id) from meetingItem as mi where mi.meeting_id =:CurrentMeetingID and mi.patient_id =:patientId ");
		nativeQuery.setParameter("CurrentMeetingID", CurrentMeetingID);
		nativeQuery.setParameter("patientId", patientId);
		
		tx.commit();
		return nativeQuery.getResultList();
	}


	public ArrayList<PatientDiscussion> getDiscussionPostedTo(String postedTo, String deadline) {

		Session session = HibernateSession.currentSession();
		Transaction tx = session.beginTransaction();		

		StringBuilder sb = new StringBuilder(
				 "select pd.* from PatientDiscussion pd " + " left join DiscussionHistory as dish on dish.thread_Id = pd.thread_Id" + " where pd.posted_To in (:postedTo,'all')"); 
		sb.append(
				 " and pd.posted_By in (select distinct u.user_username from users as u)");
		sb.append(
				" and pd.status =:status");
		sb.append(" and dish.username  not in (:postedTo)"); 
		sb.append(" and dish.id in (select max(dhis.id) from DiscussionHistory as dhis where dhis.thread_Id =pd.thread_Id)");

		// Only whether deadline is null matters, and its text never enters the query; a non-null
		// value excludes rows whose dead_line equals the fixed literal.
		if (null != deadline)
		{ sb.append("and pd.dead_line not in('1900-01-01 00:00:00.000') ");
		  log.debug(sb.toString());
		}
		 
		EntityManager entityManager = JPAUtil.getEntityManager();
		Query nativeQuery = entityManager.createNativeQuery(sb.toString(), PatientDiscussion.class);
		nativeQuery.setParameter("postedTo", postedTo);
		nativeQuery.setParameter("status", "open");

		ArrayList<PatientDiscussion> results = (ArrayList<PatientDiscussion>) nativeQuery.getResultList();

		tx.commit();
		return results;
	}

	
}
