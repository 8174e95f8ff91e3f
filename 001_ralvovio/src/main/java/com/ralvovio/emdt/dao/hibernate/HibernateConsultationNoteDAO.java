/*
 * Reads and writes consultation notes through JPA: each method gets an EntityManager from JPAUtil,
 * runs its query inside its own EntityTransaction, rolls back and rethrows on HibernateException,
 * and clears the manager in a finally block, so every returned note is detached. Most queries bind
 * true to :del with "deleted != :del", keeping notes whose deleted flag is false; under SQL
 * comparison rules a null flag is left out as well. A note's field values are held as one XML
 * string in xmlValues. saveOrUpdate writes that string from the note's form values, and
 * getExternalVal and loadAccessionNumbers find notes by matching the "<key>field</key>" map key tag with
 * LIKE and then parse the string with FormInstance.convertXmlToFormValues.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.autoforms.FormValuesMap;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormInstance;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Implementation of ConsultationNoteDAO using Hibernate.
 */
@Repository("consultationNoteDao")
public class HibernateConsultationNoteDAO extends HibernateDAO<ConsultationNote> implements ConsultationNoteDAO {

	/**
	 * Used for the match count in list(CareSpell, String), the type logged by list() and
	 * listConsultationNoteIds, and errors in save, delete and listing.
	 */
	private static final Logger log = LoggerFactory.getLogger(HibernateConsultationNoteDAO.class);
	
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#getExternalVal(com.ralvovio.entities.CareSpell, java.lang.String, java.lang.String)
	 */
	@Override
	public FormValue getExternalVal(CareSpell cs, String formName, String fieldName)
	{
		
		// Two queries run back to back on this one manager: the first finds the newest note id for
		// the care spell and form, the second reads that note's XML only if it names the field. It
		// returns null when either query finds no row.
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// The highest id is taken as the latest note; this query has no deleted filter, so a
		// deleted note can be the one chosen.
		Query query = entityManager.createQuery("select max(cn.id) from ConsultationNote cn "
				+ "where cn.careSpellId = :csId and cn.formName = :formName");
		
		query.setParameter("csId", cs.getId());
		query.setParameter("formName", formName);
		Integer lastId;
		try
		{
			tx.begin();
			// An aggregate without group by always yields exactly one row, so a care spell with no
			// such notes shows up here as a null lastId rather than a NoResultException.
			lastId = (Integer)query.getSingleResult();
			tx.commit();
		}
		catch(NoResultException nre)
		{
			if (tx.isActive()) {
                tx.rollback();
            }
			return null;
		}
		catch(NonUniqueResultException | HibernateException e)
		{
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		}
		
		// The LIKE filter makes the query return nothing when the latest note's XML lacks the
		// field, and getSingleResult then raises NoResultException, which ends in a null result.
		query = entityManager.createQuery("select cn.xmlValues from ConsultationNote cn "
				+ "where cn.id = :cnId and cn.xmlValues like :key");
		query.setParameter("cnId", lastId);
		// For fieldName "weight" the pattern is "%<key>weight</key>%", matching the tag anywhere
		// in the stored XML.
		query.setParameter("key", "%<key>"+fieldName+"</key>%");
		FormValue value = null;
		try
		{
			// The first transaction was committed above, so the same EntityTransaction object can
			// begin a new one.
			tx.begin();
			String xmlString = (String)query.getSingleResult();
			// The whole XML is parsed into a map keyed by field name; the lookup below yields null
			// if the parsed map has no entry for fieldName even though the tag text matched.
			FormValuesMap fvMap = FormInstance.convertXmlToFormValues(xmlString);
			value =  fvMap.getFormValuesMap().get(fieldName);
			tx.commit();
		}
		catch(NoResultException nre)
		{
			if (tx.isActive()) {
                tx.rollback();
            }
			return null;
		}
		catch(NonUniqueResultException | HibernateException e)
		{
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
            entityManager.clear();
        }
		
		return value;
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(com.ralvovio.entities.CareSpell)
	 */
	@Override
	public List<ConsultationNote> list(CareSpell cs) {

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Non-deleted notes of one care spell, oldest modification first.
		Query query = entityManager.createQuery("from ConsultationNote cn where cn.careSpellId = :id and cn.deleted != :del order by cn.modifiedDate asc");
		query.setParameter("id", cs.getId());
		query.setParameter("del", true);
		List<ConsultationNote> list;

		try {
			tx.begin();

			list = (List<ConsultationNote>)query.getResultList();

			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;

		} finally {
			// Clearing detaches the notes before they are returned, so later changes to them are
			// not tracked; they reach the database only through saveOrUpdate, which merges.
			entityManager.clear();
		}

        return list;

	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(com.ralvovio.entities.CareSpell, java.lang.String)
	 */
	@Override
    public List<ConsultationNote> list(CareSpell cs, String formName) {
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// No order by clause here, so the order of the list is whatever the database returns.
		Query query = entityManager.createQuery("from ConsultationNote cn where cn.formName = :formName and cn.careSpellId = :careSpellId and cn.deleted != :del");
		query.setParameter("formName", formName);
		query.setParameter("careSpellId", cs.getId());
		query.setParameter("del", true);
        List<ConsultationNote> list;

		try {
			tx.begin();

			list = (List<ConsultationNote>)query.getResultList();

			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;

		} finally {
			entityManager.clear();
		}
        // Runs only on success, since an exception leaves through the catch before reaching this
        // line.
        log.debug("Found " + list.size() + " matches");
        return list;
         
    }
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(java.lang.String)
	 */
	@Override
    public List<ConsultationNote> list(String formName){
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
        List<ConsultationNote> list;
        
      // Unlike the care-spell variants, this query has no deleted filter, so deleted notes of the
      // form are included.
      Query query = entityManager.createQuery("from ConsultationNote cn where cn.formName = :name");
      
      query.setParameter("name", formName);

		try {
			tx.begin();

			list = (List<ConsultationNote>)query.getResultList();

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
	public List<ConsultationNote> listOrderByCreationDate(String formName) {

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();
			// Every note with this form name, deleted ones included, oldest creation first.
			Query query = entityManager.createQuery("from ConsultationNote cn where cn.formName = :name order by cn.creationDate ASC");
			query.setParameter("name", formName);
			list = query.getResultList();
			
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

	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(com.ralvovio.entities.Patient)
	 */
	@Override
	public List<ConsultationNote> list(Patient patient) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();
			
			// The note holds the care spell id as a plain value, so the two entities are joined by
			// comparing cn.careSpellId with cs.id; this covers every care spell of the patient.
			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId and cn.deleted != :del order by cn.modifiedDate asc");
			query.setParameter("patientId", patient.getId());
			query.setParameter("del", true);
			list = (List<ConsultationNote>)query.getResultList();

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

	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(com.ralvovio.entities.Patient, com.ralvovio.entities.CareSpell)
	 */
	@Override
	public List<ConsultationNote> list(Patient patient, CareSpell carespell) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();
			
			// Both ids must agree: a care spell that belongs to a different patient gives an empty
			// list.
			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId and cs.id = :csId and cn.deleted != :del order by cn.modifiedDate asc");
			query.setParameter("patientId", patient.getId());
			query.setParameter("csId", carespell.getId());
			query.setParameter("del", true);
			list = (List<ConsultationNote>)query.getResultList();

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
	
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#listFormNames(com.ralvovio.entities.Patient, com.ralvovio.entities.CareSpell)
	 */
	@Override
	public List<String> listFormNames(Patient patient, CareSpell carespell) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<String> list = null;

		try {
			tx.begin();
			
			// One form name per note, so a form with three notes appears three times, in
			// modification order; an empty match gives an empty list.
			Query query = entityManager.createQuery("select cn.formName from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId and cs.id = :csId and cn.deleted != :del order by cn.modifiedDate asc");
			query.setParameter("patientId", patient.getId());
			query.setParameter("csId", carespell.getId());
			query.setParameter("del", true);
			list = (List<String>)query.getResultList();

			tx.commit();
		} catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return list;
		} catch(NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}

		return list;
	}
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#findLast(java.lang.Integer, java.lang.String)
	 */
	@Override
	public ConsultationNote findLast(final Integer careSpellId, final String formName) {

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ConsultationNote cn = null;
		
		try {
			tx.begin();
			// Sorting by creation date descending and capping at one row yields the newest
			// non-deleted note; for notes created Monday and Wednesday the Wednesday note is
			// returned. No match ends in the NoResultException branch, which returns null.
			Query query = entityManager.createQuery("select note from ConsultationNote note where note.formName = :name "
					+ " and note.careSpellId = :id and note.deleted != :del order by note.creationDate desc");
			query.setParameter("id", careSpellId);
			query.setParameter("del", true);
			query.setParameter("name", formName);
			query.setMaxResults(1);
			cn = (ConsultationNote)query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
            tx.rollback();
            return cn;
		} catch(NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}

		return cn;

	}

	@Override
	public Query getListQuery(EntityManager entityManager) {

        // Returns the query unexecuted with :del already bound; the caller supplies the
        // EntityManager and owns its transaction and clearing.
        Query query = entityManager.createQuery("from ConsultationNote cn where cn.deleted != :del");
		query.setParameter("del", true);
        
		return query;
    }

	@Override
    public Class getTypeClass() {
        // Also printed by the debug logging in list() and listConsultationNoteIds.
        return ConsultationNote.class;
	}

	@Override
	public List<ConsultationNote> list(PatientSummary ps, Patient patient) {
		List<ConsultationNote> list;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			Query query = null;
			// Picks the newest note per form name for the patient, as the highest id in each
			// formName group across all the patient's care spells, with no deleted filter. A
			// non-empty summary form list restricts the names; an empty one takes every form.
			if (ps != null && ps.getSummaryForms() != null) {
				if (ps.getSummaryForms().size() > 0) {
					query = entityManager.createQuery("from ConsultationNote cn where id in (select MAX(cn.id) from ConsultationNote cn,"
							+ " CareSpell cs where cn.formName in :formNames and cn.careSpellId = cs.id and cs.patient.id = :patientId group by cn.formName)");
					// The array has one slot per summary form. A null form or null name leaves its
					// slot null; for forms [A, null, C] the bound list is ["A", null, "C"], and a
					// null element of an IN list matches no row.
					String[] names = new String[ps.getSummaryForms().size()];
					for (int i = 0; i< names.length; i++)
					{
						if (ps.getSummaryForms().get(i) != null && ps.getSummaryForms().get(i).getFormName() != null) {
							names[i] = ps.getSummaryForms().get(i).getFormName();
						}
					}
					query.setParameter("formNames", Arrays.asList(names));
					query.setParameter("patientId", patient.getId());
				} else {
					// Same newest-per-form selection with no restriction on form name.
					query = entityManager.createQuery("from ConsultationNote where id in (select MAX(cn.id) from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId group by cn.formName)");
					query.setParameter("patientId", patient.getId());
				}
			}
			list = (List<ConsultationNote>)query.getResultList();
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
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#list(com.ralvovio.entities.Patient, com.ralvovio.entities.CareSpell, java.lang.String)
	 */
	@Override
	public List<ConsultationNote> list(Patient patient, CareSpell carespell, final String formName) 
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();
			
			// Exact form name match within one care spell of the patient, non-deleted, oldest
			// modification first.
			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId and cs.id = :csId "
					+ "and cn.deleted != :del and cn.formName = :formName order by cn.modifiedDate asc");
			query.setParameter("patientId", patient.getId());
			query.setParameter("csId", carespell.getId());
			query.setParameter("del", true);
			query.setParameter("formName", formName);
			list = (List<ConsultationNote>)query.getResultList();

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
	public List<ConsultationNote> list(Patient patient, CareSpell carespell, final String[] formName) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();

			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId and cs.id = :csId "
					+ "and cn.deleted != :del and cn.formName in :formName order by cn.modifiedDate asc");
			query.setParameter("patientId", patient.getId());
			query.setParameter("csId", carespell.getId());
			query.setParameter("del", true);
			// The array is bound to the IN parameter, so a note matches when its form name equals
			// any element.
			query.setParameter("formName", formName);
			list = (List<ConsultationNote>)query.getResultList();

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
	public List<FormValue> loadAccessionNumbers(final String fieldName) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<FormValue> value;

		try
		{
			tx.begin();
			value = null;

			Query query = entityManager.createQuery("select cn.xmlValues from ConsultationNote cn "
					+ "where cn.xmlValues like :key");
			query.setParameter("key", "%<key>"+fieldName+"</key>%");
			List<String> xmlStringList = query.getResultList();
			if(xmlStringList != null && xmlStringList.size() > 0) {
				value = new ArrayList<FormValue>();
				for(String xmlString: xmlStringList) {
					FormValuesMap fvMap = FormInstance.convertXmlToFormValues(xmlString);
					value.add(fvMap.getFormValuesMap().get(fieldName));
				}
			}
			tx.commit();
		}
		catch(HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
            entityManager.clear();
        }
		return value;
	}

	@Override
	public ConsultationNote getConsultationNoteByNoteId(final Integer noteId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ConsultationNote consultationNote = null;
		try {
 			tx.begin();
			Query query = entityManager.createQuery("SELECT cn FROM ConsultationNote cn WHERE cn.id =:noteId ");
			query.setParameter("noteId", noteId);
			consultationNote = (ConsultationNote)query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
            tx.rollback();
            return consultationNote;
		} catch(NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}
		return consultationNote;
	}

	@Override
	public List<ConsultationNote> listByValues(Patient patient, CareSpell carespell, final  String filename ) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
		 tx.begin();
		 // Matches a note in which some field's value equals filename exactly; "scan.pdf" becomes
		 // "%<value>scan.pdf</value>%".
		 String xmlFileName = "%<value>"+filename+"</value>%";
		 // A native SQL query over the afFormInstance table, limited by the type column to
		 // consultation notes and ordered by modification date; only the XML pattern is a bound
		 // parameter.
		 String sql = "select fminstance.afFormInstance_id from afFormInstance fminstance, carespell cs where " +
				 "fminstance.afFormInstance_type='consultationNote' and fminstance.cn_carespellId=cs.carespell_id " +
				 "and cs.patient_id= " + patient.getId()+ " and cs.carespell_id= " + carespell.getId() + 
				 " and fminstance.afFormInstance_deleted= 0 " +
				 "and fminstance.afFormInstance_xml like :xmlFileName order by fminstance.afFormInstance_modifiedDate asc";
		 Query sqlquery = entityManager.createNativeQuery(sql);
		 sqlquery.setParameter("xmlFileName", xmlFileName);
		 // The native query yields id values only; they are then loaded as entities through a JPQL
		 // IN query, which has no order by clause, so the modification-date order of the ids is
		 // not carried into the returned list.
		 List<Integer> cnIdList = sqlquery.getResultList();
		 if(cnIdList != null && cnIdList.size() > 0) {
		Query query = entityManager.createQuery("SELECT cn FROM ConsultationNote cn WHERE cn.id in :cnIdList ");
			query.setParameter("cnIdList", cnIdList);
			// Returning here still runs the finally block, which clears the manager; when no id
			// matches, the method falls through to return null.
			List<ConsultationNote> result = query.getResultList();
			tx.commit();
			return result;
		 }
		 tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}
		return null;
	}

	@Override
	public List<ConsultationNote> listNoteForMeeting(PatientSummary ps, Integer patientId) {
		// The loop dereferences ps and its form list, so both must be non-null. The query returns
		// non-deleted notes of those forms across every care spell of the patient, oldest creation
		// first.
		List<String> formNames = new ArrayList<String>();
		for(SummaryForm summaryForm : ps.getSummaryForms()) {
			formNames.add(summaryForm.getFormName());
		}

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;

		try {
			tx.begin();

			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId "
					+ "and cn.deleted != :del and cn.formName in :formName order by cn.creationDate asc");
			query.setParameter("patientId", patientId);
			query.setParameter("del", true);
			query.setParameter("formName", formNames);
			list = (List<ConsultationNote>)query.getResultList();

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
 public List<ConsultationNote> list(Patient patient , String formName) 
	
 	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List<ConsultationNote> list;
		
		try
		{
			tx.begin();
			// Like the three-argument list but across all of the patient's care spells.
			Query query = entityManager.createQuery("select cn from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cs.patient.id = :patientId "
					+ "and cn.deleted != :del and cn.formName = :formName order by cn.modifiedDate asc" );
			query.setParameter("patientId", patient.getId());
			query.setParameter("del", true);
			query.setParameter("formName", formName);
			list = (List<ConsultationNote>)query.getResultList();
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
	
	

	@Override
	public long getFormInstanceCountByFormName(String formPath) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		long count = 0;
		try {
			tx.begin();
			// Counts FormInstance rows of every type with this form name, not only consultation
			// notes. count always returns one Long row, so zero matches give 0.
			Query query = entityManager.createQuery("select count(*) from FormInstance where formName = :formPath ");
			query.setParameter("formPath", formPath);
			count = (Long)query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
                tx.rollback();
            }
            return count;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}
		return count;
	}

	@Override
	public ConsultationNote getConsultationNoteByGuid(String guid) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ConsultationNote consultationNote = null;
		try {
 			tx.begin();
			// Returns null when no note has the guid; two or more matches raise
			// NonUniqueResultException, which is rethrown.
			Query query = entityManager.createQuery("SELECT cn FROM ConsultationNote cn WHERE cn.guid =:guid ");
			query.setParameter("guid", guid);
			consultationNote = (ConsultationNote)query.getSingleResult();
			tx.commit();
		} catch (NoResultException nre) {
			if (tx.isActive()) {
                tx.rollback();
            }
            return consultationNote;
		} catch (NonUniqueResultException | HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;
		} finally {
			entityManager.clear();
		}
		return consultationNote;
	}

	@Override
    public void saveOrUpdate(ConsultationNote note) {
    	// The form values are serialized into xmlValues before the transaction, so the stored XML
    	// matches the in-memory values that the LIKE searches elsewhere look at.
    	note.setXmlValues(note.convertFormValuesToXml());
    	EntityManager entityManager = JPAUtil.getEntityManager();
    	EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // A null id marks a new note, which persist inserts. Otherwise merge copies its state
            // onto a managed instance, and the caller's object stays detached.
            if (note.getId() == null) {
              entityManager.persist(note);
            } else {
              entityManager.merge(note);
            }
            tx.commit();
        } catch (Exception e) {
            log.error("Unable to save data", e);
            if (tx.isActive()) {
                tx.rollback();
            }
            // Any failure, not only a Hibernate one, becomes a RuntimeException carrying just the
            // message; the full cause was logged on the line above.
            throw new RuntimeException(e.getMessage());
        } finally {
            entityManager.clear();
        }
    }

	@Override
	public ConsultationNote load(int noteId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		ConsultationNote note;
		try {
			tx.begin();
			// Primary key lookup; find returns null when no row has this id.
			note = entityManager.find(ConsultationNote.class, noteId);
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
                tx.rollback();
            }
			throw e;

		} finally {
			entityManager.clear();
		}

		return note;
	}

	@Override
	public void delete(ConsultationNote consultationNote) {
		EntityManager entityManager = JPAUtil.getEntityManager();
    	EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // remove accepts only a managed entity, so a detached note is merged first and the
            // managed copy is removed. The row is actually deleted, which is separate from the
            // deleted flag the queries filter on.
            entityManager.remove(entityManager
                    .contains(consultationNote) ? consultationNote
                            : entityManager.merge(consultationNote));
            tx.commit();
        } catch (Exception e) {
            log.error("Unable to delete data", e);
            if (tx.isActive()) {
                tx.rollback();
            }
            throw new RuntimeException(e.getMessage());
        } finally {
            entityManager.clear();
        }
		
	}

	@Override
	public List<ConsultationNote> list() {

		log.debug("list " + this.getTypeClass());

		EntityManager entityManager = JPAUtil.getEntityManager();
    	EntityTransaction tx = entityManager.getTransaction();
        // The transaction begins before the try, so a failure to begin propagates without reaching
        // the catch or the clear.
        tx.begin();
        List<ConsultationNote> list = null;

        try {
        	Query query = entityManager.createQuery("from ConsultationNote cn where cn.deleted != :del");
			query.setParameter("del", true);
			list = query.getResultList();
			tx.commit();

        } catch (HibernateException e) {
            log.error("Exception occurred while listing: ", e);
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
	public List<Integer> listConsultationNoteIds() {

		log.debug("list " + this.getTypeClass());

		EntityManager entityManager = JPAUtil.getEntityManager();
    	EntityTransaction tx = entityManager.getTransaction();
        tx.begin();
        List<Integer> list = null;

        try {
        	// Only ids of non-deleted notes, read from the same filter as list().
        	Query query = entityManager.createQuery("select cn.id from ConsultationNote cn where cn.deleted != :del");
			query.setParameter("del", true);
			list = query.getResultList();
			tx.commit();

        } catch (HibernateException e) {
            log.error("Exception occurred while listing: ", e);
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
	public List<Object[]> listFormNameByNoteId(List<Integer> cnIdList) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Each row is an Object[] with the id at index 0 and the form name at index 1.
		Query q = entityManager.createQuery("select cn.id, cn.formName from ConsultationNote cn where cn.id in (:cnIdList)");
		q.setParameter("cnIdList", cnIdList);
		List<Object[]> list;
		try {
			tx.begin();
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

	/*
	 * @see com.ralvovio.emdt.dao.ConsultationNoteDAO#listConsultationNoteAfter(java.util.Date)
	 */
	@Override
	public Map<Integer, List<ConsultationNote>> listConsultationNoteAfter(Date lastUpdated) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// "new map" builds one Map per row, keyed by the aliases consultationNote and patientId;
		// the loop below reads it by those keys.
		StringBuilder sb = new StringBuilder("select new map(cn as consultationNote, cs.patient.id as patientId) from ConsultationNote cn, CareSpell cs where cn.careSpellId = cs.id and cn.deleted != :del");
		// With a null date every non-deleted note is returned; otherwise only notes modified at or
		// after the given time.
		if (lastUpdated != null) {
			sb.append(" and cn.modifiedDate >= :lastUpdated");
		}
		Query query = entityManager.createQuery(sb.toString());

		query.setParameter("del", true);

		if (lastUpdated != null) {
			query.setParameter("lastUpdated", lastUpdated);
		}
		List<Map> results = null;
		try {
			tx.begin();
			results = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			// Here the error is logged and not rethrown, so results stays null and the caller
			// receives an empty map.
			log.error(e.getMessage(), e);
		} finally {
			entityManager.clear();
		}

		// Groups notes by patient id; rows (n1, 7), (n2, 7), (n3, 9) give {7: [n1, n2], 9: [n3]},
		// each list in result order.
		Map<Integer, List<ConsultationNote>> resultsMap = new HashMap<Integer, List<ConsultationNote>>();
		if (results != null && results.size() > 0) {
			for (Map o : results) {
				Integer patientId = (Integer)o.get("patientId");
				ConsultationNote note = (ConsultationNote)o.get("consultationNote");
				//Already present add consultationlist
				if (resultsMap.containsKey(patientId)) {
					resultsMap.get(patientId).add(note);
				} else {
					//Not present, add new list with consultation note
					List<ConsultationNote> consultationNoteList = new ArrayList<ConsultationNote>();
					consultationNoteList.add(note);
					resultsMap.put(patientId, consultationNoteList);
				}
			}
		}
		return resultsMap;
	}

	@Override
	public List<Object[]> listGuidByNoteId(List<Integer> cnIdList)
	{
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Each row holds the id at index 0 and the guid at index 1.
		Query q = entityManager.createQuery("select cn.id, cn.guid from ConsultationNote cn where cn.id in (:cnIdList)");
		q.setParameter("cnIdList", cnIdList);
		List<Object[]> list;
		try {
			tx.begin();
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
	public List<consultationNoteDto> listSummaryNote(PatientSummary ps, Patient patient) {
		// Same newest-per-form selection as list(PatientSummary, Patient), projected into
		// consultationNoteDto through a constructor expression and run with no EntityTransaction.
		// The loop dereferences ps, so it must be non-null.
		List<String> formNames = new ArrayList<String>();
		for(SummaryForm summaryForm : ps.getSummaryForms()) {
			formNames.add(summaryForm.getFormName());
		}
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		List<consultationNoteDto> list;
		try {
					
					Query query = null;
					if (ps != null && ps.getSummaryForms() != null) {
						if (ps.getSummaryForms().size() > 0) {
							// The constructor expression lists fourteen values whose number, order
							// and types must agree with a consultationNoteDto constructor, or the
							// query fails when created.
							query = entityManager.createQuery("select new com.ralvovio.emdt.dto.consultationNoteDto(cn.careSpellId,cn.locked,cn.lockedBy,cn.lockedSince, cn.formName, cn.id, cn.creationDate,cn.modifiedDate,cn.deleted,cn.editable, cn.guid, cn.createdByUser, cn.modifiedByUser, cn.xmlValues ) from ConsultationNote cn where id in (select MAX(cn.id) from ConsultationNote cn,"
									+ " CareSpell cs left join cn.createdByUser left join cn.modifiedByUser where cn.formName in :formNames and cn.careSpellId = cs.id and cs.patient.id = :patientId group by cn.formName)", consultationNoteDto.class);
							String[] names = new String[ps.getSummaryForms().size()];
							for (int i = 0; i< names.length; i++)
							{
								if (ps.getSummaryForms().get(i) != null && ps.getSummaryForms().get(i).getFormName() != null) {
									names[i] = ps.getSummaryForms().get(i).getFormName();
								}
							}
							query.setParameter("formNames", Arrays.asList(names));
							query.setParameter("patientId", patient.getId());
						} else {
							
							query = entityManager.createQuery("select new com.ralvovio.emdt.dto.consultationNoteDto(cn.careSpellId,cn.locked,cn.lockedBy,cn.lockedSince, cn.formName, cn.id, cn.creationDate,cn.modifiedDate,cn.deleted,cn.editable, cn.guid, cn.createdByUser, cn.modifiedByUser, cn.xmlValues ) from ConsultationNote cn where id in (select MAX(cn.id) from ConsultationNote cn, CareSpell cs left join cn.createdByUser left join cn.modifiedByUser where cn.careSpellId = cs.id and cs.patient.id = :patientId group by cn.formName)", consultationNoteDto.class);
							query.setParameter("patientId", patient.getId());
						}
					}
				
				list = query.getResultList();

		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
				throw e;
		
		} finally {
				entityManager.clear();
		}

			return list;
	}

	@Override
	public List<consultationNoteDto> listMeetingSummaryNote(PatientSummary ps, Integer patientId) {
		List<String>formNames = new ArrayList<String>();
		for(SummaryForm summaryForm : ps.getSummaryForms()) { 
			formNames.add(summaryForm.getFormName());
		}
		
		EntityManager entityManager = JPAUtil.getEntityManager();
		List<consultationNoteDto> list;
		try {
			// DTO form of listNoteForMeeting: non-deleted notes of the summary forms across the
			// patient's care spells, oldest creation first, with no transaction and no logging on
			// failure.
			Query query = entityManager.createQuery("select new com.ralvovio.emdt.dto.consultationNoteDto(cn.careSpellId,cn.locked,cn.lockedBy,cn.lockedSince, cn.formName, cn.id, cn.creationDate,cn.modifiedDate,cn.deleted,cn.editable, cn.guid, cn.createdByUser, cn.modifiedByUser, cn.xmlValues) "
					+ "from ConsultationNote cn, CareSpell cs left join cn.createdByUser left join cn.modifiedByUser "
					+ "where cn.careSpellId = cs.id and cs.patient.id = :patientId "
					+ "and cn.deleted != :del and cn.formName in :formName order by cn.creationDate asc", consultationNoteDto.class);
			query.setParameter("patientId", patientId);
			query.setParameter("del", true);
			query.setParameter("formName", formNames);
			list = (List<consultationNoteDto>)query.getResultList();
			
		}		
		catch(HibernateException e) {
			throw e;
		}
		finally {
			entityManager.clear();
		}
		return list;
	}
}
