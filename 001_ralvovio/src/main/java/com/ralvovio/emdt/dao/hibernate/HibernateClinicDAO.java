/*
 * Reads Clinic entities: those linked to a patient, those matching optional search fields, all
 * clinics or those tied to a user, plus a total count. Every method takes the EntityManager from
 * JPAUtil and clears it in finally, rolling back and rethrowing on HibernateException. findClinics
 * and list begin their transaction on the Hibernate Session obtained from getDelegate, while the
 * other methods use the JPA EntityTransaction. In every case the query runs before commit. The
 * criteria searches add one predicate per supplied field and combine them with AND.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.ClinicDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Clinic;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Repository;

@Repository("clinicDao")
public class HibernateClinicDAO extends HibernateDAO<Clinic> implements ClinicDAO 
{

	@Override
	public List<Clinic> listClinicsForPatient(Patient p) 
	{

	    EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
		List<Clinic> results = null;
		try 
		{
			tx.begin();
		    // Matches clinics whose patients collection holds the given patient id; p must be
		    // non-null.
		    TypedQuery<Clinic> query = entityManager.createQuery("from Clinic c where c.patients.id = :patientId", Clinic.class);
		    query.setParameter("patientId", p.getId());
		    results = query.getResultList();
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
		finally {
		    entityManager.clear();
		}

		return results;
	}

	@Override
	public List<Clinic> findClinics(DateRange dateRange, String speciality, String institutionCode,
			String consultantCode, String clinicCode, String consultantForename, String consultantSurname) 
	{

	    EntityManager entityManager = JPAUtil.getEntityManager();
	    // Here the transaction comes from the Hibernate Session behind the EntityManager rather
	    // than from getTransaction.
	    Session session = (Session) entityManager.getDelegate();
		Transaction tx = session.beginTransaction();
	    CriteriaBuilder criteriaBuilder =  entityManager.getCriteriaBuilder();;
	    CriteriaQuery<Clinic> criteriaQuery = criteriaBuilder.createQuery(Clinic.class);
	    Root<Clinic> clinicRoot = criteriaQuery.from(Clinic.class);
	    // A null or empty text field adds no predicate, so a call with every argument null returns
	    // every clinic.
	    List<Predicate> predicates = new ArrayList<Predicate>();
	    if (StringUtils.isNotEmpty(speciality)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("speciality"), speciality));
	    }
	    if (StringUtils.isNotEmpty(institutionCode)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("institutionCode"), institutionCode));
	    }
	    if (StringUtils.isNotEmpty(consultantCode)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("consultantCode"), consultantCode));
	    }
	    if (StringUtils.isNotEmpty(clinicCode)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("clinicCode"), clinicCode));
	    }
	    // With both dates set, clinicDate must lie between them, inclusive; with only one set,
	    // clinicDate must equal it exactly. A range with only 1 May as its start keeps clinics
	    // dated 1 May.
	    if(dateRange != null)
	    {
		    if(dateRange.getStart() !=null && dateRange.getEnd()!=null)
		    {
		    	predicates.add(criteriaBuilder.between(clinicRoot.get("clinicDate"), dateRange.getStart(),dateRange.getEnd()));
		    }
		    else
			    if(dateRange.getStart() !=null)
			    {
			    	predicates.add(criteriaBuilder.equal(clinicRoot.get("clinicDate"),dateRange.getStart()));
			    }
			    else
				    if(dateRange.getEnd() !=null)
				    {
				    	predicates.add(criteriaBuilder.equal(clinicRoot.get("clinicDate"),dateRange.getEnd()));
				    }
	    }

	    if (StringUtils.isNotEmpty(consultantForename)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("consultantForename"), consultantForename));
	    }
	    if (StringUtils.isNotEmpty(consultantSurname)) 
	    {
	      predicates.add(criteriaBuilder.equal(clinicRoot.get("consultantSurname"), consultantSurname));
	    }
	    
		// the restrictions must be set before the query is created from the criteria
		criteriaQuery.where( predicates.toArray( new Predicate[predicates.size()]));
		TypedQuery<Clinic> query = entityManager.createQuery(criteriaQuery);
		List<Clinic> results;

    	
	    
	    try 
	    {
			// Results are read before commit, and the clear in finally then detaches them.
			results = query.getResultList();
			tx.commit();
		}
		catch (HibernateException e) 
		{
		    if (tx.isActive()) {
		      tx.rollback();
		    }
		    throw e;
		} 
		finally {
		    entityManager.clear();
		}
		return results;
	}

	@Override
	protected Class getTypeClass()
	{
		return Clinic.class;
	}

	@Override
	protected Query getListQuery(EntityManager entityManager) 
	{
		return entityManager.createQuery("from Clinic c order by c.clinicDate desc, c.speciality, c.consultantSurname, c.consultantForename");
	}

	@Override
	public int getClinicsCount() {
		EntityManager entityManager = JPAUtil.getEntityManager();
	    EntityTransaction tx = entityManager.getTransaction();
	    int count;
		try{
			tx.begin();
		    // count(*) yields a Long, which intValue narrows to int; a count above
		    // Integer.MAX_VALUE would wrap.
		    count = ((Long) entityManager.createQuery("select count(*) from Clinic").getSingleResult()).intValue();
		    tx.commit();
		}
		catch (HibernateException e) {
		    if (tx.isActive()) {
		      tx.rollback();
		    }
		    throw e;
		} 
		finally {
		    entityManager.clear();
		}
		return count;
	}

	/**
	 * With a null user no where clause is set, so every clinic is returned.
	 */
	@Override
	public List<Clinic> list(User filterByUser) 
	{

	    EntityManager entityManager = JPAUtil.getEntityManager();
	    Session session = (Session) entityManager.getDelegate();
		Transaction tx = session.beginTransaction();

	    CriteriaBuilder criteriaBuilder =  entityManager.getCriteriaBuilder();;
	    CriteriaQuery<Clinic> criteriaQuery = criteriaBuilder.createQuery(Clinic.class);
	    Root<Clinic> clinicRoot = criteriaQuery.from(Clinic.class);

	    if (filterByUser != null) 
	    {
	    	
	    	// Patients, their care spells and the primary clinician are all left-joined, so a
	    	// patient without care spells can still match on admittingPhysician.
	    	Join <Clinic, Patient>  patientJoin = clinicRoot.join("patients",JoinType.LEFT);
	    	Join <Patient,CareSpell> careSpellJoin = patientJoin.join("careSpells", JoinType.LEFT);
	    	Join<CareSpell,User> primaryClinicianJoin = careSpellJoin.join("primaryClinician", JoinType.LEFT);
	    	
	    	// A row matches when the user is the care spell's primary clinician by username, or
	    	// when the patient's admittingPhysician equals the user's id. Distinct is applied,
	    	// so each matching clinic appears once.
	    	Predicate restriction = criteriaBuilder.or(criteriaBuilder.equal(primaryClinicianJoin.get("username"),filterByUser.getUsername()),
		    		   criteriaBuilder.equal(patientJoin.get("admittingPhysician"),filterByUser.getId()));
	    	criteriaQuery.select( clinicRoot).distinct(true).where(restriction);



	    }
	    
	    List<Clinic> list;

	    
	    try {
			TypedQuery<Clinic> query = entityManager.createQuery(criteriaQuery);
			list = query.getResultList();
			tx.commit();
		}
		catch (HibernateException e) 
		{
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

}
