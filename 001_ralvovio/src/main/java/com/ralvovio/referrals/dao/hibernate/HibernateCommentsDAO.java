/*
 * Reads and writes Comments entities through JPA, with every public method opening its own short
 * transaction on an EntityManager taken from JPAUtil. Each method follows the same path: build a
 * JPQL query with named parameters, begin the transaction, run the query or persist, then commit.
 * On a HibernateException it rolls back only if the transaction is still active, then rethrows.
 * The finally block always clears the persistence context, so any entity returned here comes back
 * detached. Lookups filter by page name, consultation note, patient, attached file, guid or date
 * range.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.Comments;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository("commentsDao")
public class HibernateCommentsDAO extends HibernateDAO<Comments> implements CommentsDAO 
{
	private static final Logger log = LoggerFactory.getLogger(HibernateCommentsDAO.class);


	/**
	 * Names Comments as the entity class handled by the inherited HibernateDAO.
	 */
	@Override
	protected Class getTypeClass() 
	{
		return Comments.class;
	}


	/**
	 * Supplies the unfiltered listing query, the only query in this class with no parameters and
	 * no ordering.
	 */
	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return entityManager.createQuery(" from Comments");
	}
	
	/**
	* This method dedicated to save LLC Comments instance
	* @param lLCCommentsObject
	*/
	@Override
	public void saveComments(Comments lLCCommentsObject)
	{	EntityManager entityManager = JPAUtil.getEntityManager();
		// The transaction belongs to the same EntityManager that persists the entity, so commit is
		// what writes the insert.
		EntityTransaction tx = entityManager.getTransaction();
		 try 
			{
				tx.begin();
				entityManager.persist(lLCCommentsObject);
				tx.commit();
			}
			catch (HibernateException e) 
			{
				// The isActive check avoids calling rollback on a transaction that already ended,
				// which would throw and hide the original exception.
				if (tx.isActive()) {
		            tx.rollback();
		        }
				log.error("Problem saving comment for patient ID=" + lLCCommentsObject.getPatientId().toString(), e);
				throw e;
			} finally 
			{
				// Clearing after commit detaches the object that was passed in, so later changes
				// to it are not tracked.
				entityManager.clear();
			}
	}
	
	
	/**
	* This method dedicated to get records for LLCComments instance based on Page name and Consultation Note Id
	* @param formName
	* @param noteId
	* @return LLCCommentsList
	*/	
	@Override
	public List<Comments> getAllCommentsBasedOnCurrentCareSpellFormNameConsultationNoteId(String formName, Integer noteId)
	{	EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Newest comments come first because of the descending sort on dateOfComment; both
		// parameters must match for a row to be returned.
		Query lQuery=entityManager.createQuery("from Comments com where com.pageName = :formName and com.consultationNoteId = :noteId order by dateOfComment desc");
		lQuery.setParameter("formName", formName);
		lQuery.setParameter("noteId", noteId);
		List<Comments> lCommentsList = null;
		try 
		{
			tx.begin();
			lCommentsList = (List<Comments>) lQuery.getResultList();
			tx.commit();
		}
		catch (HibernateException e) 
		{
			if (tx.isActive())
			{
	            tx.rollback();
	        }
			log.error("Exception occurred while loading: ",e);
			throw e;
		} finally 
		{
			entityManager.clear();
		}
		return lCommentsList;		
	}
	
	/**
	* This method dedicated to get list of comments based on page name and patient id
	* @param formName
	* @param patientId
	* @return LLCCommentsList
	*/	
	@Override
	public List<Comments> getAllCommentsBasedOnFormNameAndPatientId(String formName, Integer patientId)
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Same shape as the note-based lookup, but it filters on patientId instead of
		// consultationNoteId, again newest first.
		Query lQuery=entityManager.createQuery("from Comments com where com.pageName = :formName and com.patientId = :patientId order by dateOfComment desc");
		lQuery.setParameter("formName",formName);
		lQuery.setParameter("patientId", patientId);
		List<Comments> lCommentsList = null;
		try 
		{
			tx.begin();
			lCommentsList = (List<Comments>) lQuery.getResultList();
			tx.commit();
		}
		catch (HibernateException e) 
		{
			if (tx.isActive())
			{
	            tx.rollback();
	        }
			log.error("Exception occurred while loading: ",e);
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return lCommentsList;		
	}
	
	@Override
	public List<Comments> loadFormComments(Integer noteId) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Selects every comment for the note regardless of page name, newest first; unlike its
		// neighbours it rethrows without logging.
		Query query = entityManager.createQuery("from Comments com where com.consultationNoteId = :noteId order by dateOfComment desc");
		query.setParameter("noteId", noteId);
		List<Comments> commentsList = null;
		try 
		{
			tx.begin();
			commentsList = query.getResultList();
			tx.commit();
		} 
		catch (HibernateException e)
		{
			if (tx.isActive()) 
			{
	            tx.rollback();
	        }
			
			throw e;
		} 
		finally 
		{
			entityManager.clear();
		}
		return commentsList;
	}

	@Override
	public List<Comments> loadPatientDetailsComments(Integer patientId) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<Comments> commentsList = null;
		try
		{
			tx.begin();
			// The "consultationNoteId is null" condition keeps only patient-level comments that
			// are not attached to any consultation note.
			Query query = entityManager.createQuery("from Comments com where com.patientId = :patientId and com.consultationNoteId is null order by dateOfComment desc");
			query.setParameter("patientId", patientId);
			commentsList = query.getResultList();
			tx.commit();
		}
		catch(HibernateException e) 
		{
			if (tx.isActive())
			{
	            tx.rollback();
	        }
			log.error("Exception occurred while loading: ", e);
			throw e;
		} 
		finally 
		{
			entityManager.clear();
		}
		return commentsList;
	}

	@Override
	public List<Comments> listPatientComments(int patientId, Date startDate, Date endDate, Boolean allComments) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<Comments> commentsList = null;
		try
		{
			tx.begin();
			Query query = null;
			// allComments is a Boolean that is unboxed here, so a null value throws before any
			// query runs; true ignores both dates.
			if(allComments)
			{
				query = entityManager.createQuery("select comments from Comments comments where comments.patientId = :patientId order by comments.dateOfComment");
				query.setParameter("patientId", patientId);
				
			}
			else
			{
				// JPQL between is inclusive on both ends, so comments dated exactly at startDate
				// or endDate are kept; results are sorted oldest first.
				query = entityManager.createQuery("select comments from Comments comments where comments.patientId = :patientId and comments.dateOfComment between :startDate and :endDate order by comments.dateOfComment");
				query.setParameter("patientId", patientId);
				query.setParameter("startDate", startDate);
				query.setParameter("endDate", endDate);
			}
			commentsList = query.getResultList();
			tx.commit();
		}
		catch(HibernateException e) 
		{
			if (tx.isActive())
			{
	            tx.rollback();
	        }
			log.error("Problem listing comments for id " + patientId, e);
			throw e;
		} 
		finally 
		{
			entityManager.clear();
		}
		return commentsList;
	}
	
	@Override
	public List<Comments> getLoggedInUserComments(List<Integer> consultationNoteIds, List<Integer> patientIds, Date startDate, Date endDate, Boolean allComments) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<Comments> list = null;
		try 
		{
			tx.begin();
			Query query = null;
			if(allComments){
				// A comment is returned if its note id is in the first list or its patient id is
				// in the second; no date filter is applied.
				query=entityManager.createQuery("select comments from Comments comments where comments.consultationNoteId in (:consultationNoteIds) or comments.patientId in (:patientIds) order by comments.dateOfComment");
				
			}
			else{
				// The parentheses make the date range apply to both alternatives; without them,
				// note matches would bypass the range.
				query=entityManager.createQuery("select comments from Comments comments where (comments.consultationNoteId in (:consultationNoteIds) or comments.patientId in (:patientIds)) and comments.dateOfComment between :startDate and :endDate order  by comments.dateOfComment");
				query.setParameter("startDate", startDate);
				query.setParameter("endDate", endDate);
			}
			// Both lists are bound after the branch because both query texts name these two
			// parameters.
			query.setParameter("consultationNoteIds", consultationNoteIds);
			query.setParameter("patientIds", patientIds);
			list = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
	            tx.rollback();
	        }
			log.error("Exception occurred while loading: ",e);
			throw e;
		} 
		finally
		{
			entityManager.clear();
		}
		return list;
	}

	/**
	 * Loads the comments of the given consultation notes and, when patient ids are given, of those patients too.
	 * @param consultationNoteIds
	 * @param patientIds
	 * @return list of Comments
	 */
	@Override
	public List<Comments> getPatientandFormComments(List<Integer> consultationNoteIds, List<Integer> patientIds)
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<Comments> list = null;
		try
		{
			tx.begin();
			Query query = null;
			StringBuilder sb = new StringBuilder();
			sb.append("select comments from Comments comments where comments.consultationNoteId in (:consultationNoteIds)");
			// The patient clause is added only for a non-empty list; for example, note ids [4, 9]
			// with patientIds [] selects only comments on notes 4 and 9.
			if(patientIds != null && patientIds.size() > 0)
			{
				sb.append(" or comments.patientId in (:patientIds)");
			}
			query = entityManager.createQuery(sb.toString());
			query.setParameter("consultationNoteIds", consultationNoteIds);
			// The same test gates the binding, because setting a parameter that the query text
			// does not declare makes JPA throw IllegalArgumentException.
			if(patientIds != null && patientIds.size() > 0)
			{
				query.setParameter("patientIds", patientIds);
			}
			// No order by is applied here, so row order is left to the database.
			list = query.getResultList();
			tx.commit();
		}
		catch (HibernateException e)
		{
			if(tx.isActive())
			{
				tx.rollback();
			}
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return list;
	}

	/**
	* This method dedicated to get the LLCComments instance based on consultationNoteId and attached file
	* @param conNoteId
	* @param attachedFile
	* @return the matching comment, or null if there is none
	*/	
	@Override
	public Comments getCommentBasedOnConsultationNoteIdAndAttachedFile(Integer conNoteId, String attachedFile) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query lQuery=entityManager.createQuery("from Comments com where com.consultationNoteId = :noteId and com.attachedNotes =:attachedNotes");  
		lQuery.setParameter("noteId", conNoteId);
		lQuery.setParameter("attachedNotes", attachedFile);
		Comments lComments = null;
		try 
		{
			tx.begin();
			// getSingleResult requires exactly one matching row; zero and several rows are handled
			// separately below.
			lComments = (Comments) lQuery.getSingleResult();					
			tx.commit();			
		}
		catch (NoResultException nre)
		{
			if (tx.isActive()) {
	            tx.rollback();
	        }
			return lComments;	
		}
		catch (NonUniqueResultException | HibernateException e) 
		{
			if(tx.isActive())
			{
				tx.rollback();
			}
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return  lComments;
	}
	/**
	* This method dedicated to get the LLCComments instances with Uploaded File
	* @return list of Comments
	*/
	@SuppressWarnings("unchecked")
	@Override
	public List<Comments> listFileUploadedComments()
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Any comment with a non-null attachedNotes value counts as having an uploaded file.
		Query lQuery=entityManager.createQuery("from Comments com where com.attachedNotes is not null");
		List<Comments> list; 
		try 
		{
			tx.begin();
			list=(List<Comments>) lQuery.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if(tx.isActive())
			{
				tx.rollback();
			}
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		return list;
	}
	
	/**
	 * This method is used to load Comments by using guid.
	 * @param guid
	 * @return the matching comment, or null if there is none
	 */
	@Override
	public Comments loadCommentByGuid(String guid)
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		Query lQuery=entityManager.createQuery("from Comments com where com.guid =:guid");
		lQuery.setParameter("guid", guid);
		Comments lComments = null;
		try
		{
			tx.begin();
			// Exactly one comment per guid is expected; a missing guid yields null, and a
			// duplicated guid rethrows NonUniqueResultException.
			lComments = (Comments) lQuery.getSingleResult();
			tx.commit();
		}
		catch (NoResultException nre) 
		{
			if(tx.isActive())
				tx.rollback();
			
			return lComments;
		}catch (NonUniqueResultException | HibernateException e) 
		{
			if(tx.isActive())
			{
				tx.rollback();
			}
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		
		return lComments;
	}
	
	@Override
	public List<Comments> getCommentsByDate(Date startDate, Date endDate, boolean allComments) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<Comments> list=null;
		Query query =null;
		
		// When allComments is true, both dates are ignored and every comment is returned oldest
		// first; otherwise the inclusive range applies.
		if(allComments)
		{
			query = entityManager.createQuery("select comments from Comments comments order by comments.dateOfComment");
		}
		else
		{
			query = entityManager.createQuery("select comments from Comments comments where comments.dateOfComment between :startDate and :endDate order  by comments.dateOfComment");
			query.setParameter("startDate", startDate);
			query.setParameter("endDate", endDate);
		}
		
		try 
		{
			tx.begin();
			list = query.getResultList();
			tx.commit();
		} 
		catch (HibernateException e) 
		{
			if (tx.isActive()) 
			{
	            tx.rollback();
	        }
			throw e;
		}
		finally
		{
			entityManager.clear();
		}
		
		return list;
	}

}
