/*
 * Reads and writes Hospitals rows and their ImageTransferMapping rows through JPA. Each public
 * method takes an entity manager from JPAUtil, does its work inside an EntityTransaction and calls
 * clear() in a finally block, so every entity it returns comes back detached. Lookups return null
 * when no row matches; more than one match or a HibernateException is rolled back, logged and
 * rethrown. Create, edit and delete roll back the open transaction and wrap any failure in
 * HospitalException. deleteHospitalBasedOnId calls loadHospitalBasedOnId to fetch the hospital
 * before it opens its own transaction.
 */
package com.ralvovio.referrals.dao.hibernate;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.exception.HospitalException;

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

/**
 * Hibernate implementation of the HospitalsDAO interface.
 *
 */
@Repository("hospitalsDao")
public class HibernateHospitalsDAO extends HibernateDAO<Hospitals> implements HospitalsDAO {

    private static final Logger log = LoggerFactory.getLogger(HibernateHospitalsDAO.class);
    
    /**
     * Base query for the HibernateDAO list hook: all hospitals sorted by name, A to Z.
     */
    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery( " from Hospitals hospitals order by hospitals.hospitalName asc " );
    }
    
    /**
     * Tells the HibernateDAO base which entity type this DAO handles.
     */
    @Override
    protected Class getTypeClass() {
        return Hospitals.class;
    }
    
    /**
     * Loads the given hospital details.
     *
     * @param hospitalId
     *
     * @return
     */
    public Hospitals loadHospitalBasedOnId(final Integer hospitalId) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Hospitals hospital;
        try {
            tx.begin();
            // find returns null when no hospital has this id, so callers get null rather than an
            // exception.
            hospital = entityManager.find(Hospitals.class, hospitalId);
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            // clear() detaches everything the manager holds, so the hospital returned below is
            // detached and later changes to it are not saved unless it is merged.
            entityManager.clear();
        }
        return hospital;
    }

    @Override
    public Hospitals loadHospitalByOrgCode(final String orgCode) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Hospitals hospital = null;
        try {
            tx.begin();
            // hospitalCode is matched exactly through a bound parameter, and getSingleResult
            // expects at most one hospital per code.
            Query q = entityManager.createQuery("select hospitals from Hospitals hospitals where hospitals." 
                    + "hospitalCode" + "= :orgCode");
            q.setParameter("orgCode", orgCode);
            hospital = (Hospitals) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            return hospital;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
        return hospital;
    }

    /**
     * Gets the list of all hospitals
     *
     * @return it reuturns the list of all hospitals
     */
    @Override
    public List<Hospitals> getAllHospitals() {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Hospitals> hospitalList;
        try {
            tx.begin();
            // Uses the same ordering as getListQuery, hospitalName ascending; an empty table gives
            // an empty list.
            Query q = entityManager.createQuery("from Hospitals hospitals order by " + "hospitalName" + " asc");
            hospitalList = q.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
        return hospitalList;
    }

    /**
     * This method saves the new hospital in the database
     *
     * @param hospitalsDTO It holds the new hospital info that needs to be
     * created
     *
     * @return It returns the hospitals object
     */
    @Override
    public Hospitals createNewHospital(HospitalsDTO hospitalsDTO) throws HospitalException {
        log.debug("START::createNewHospital() of HibernateHospitalsDAO");
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Integer hospitalId = null;
        // The new entity is filled from the DTO before the transaction starts, and centralHub is
        // always false for a created hospital, whatever the DTO holds.
        Hospitals hospital = new Hospitals();
        List<ImageTransferMapping> imageTransferMappings = hospitalsDTO.getImageTransferMapping();
        hospital.setHospitalName(hospitalsDTO.getHospitalName());
        hospital.setHospitalCode(hospitalsDTO.getHospitalCode());
        hospital.setHospitalDesc(hospitalsDTO.getHospitalDesc());
        hospital.setCentralHub(false);
        hospital.setMeetingLocations(hospitalsDTO.getMeetingLocations());
        try {
            tx.begin();
                // The hospital is persisted first so its id can be read and copied onto each
                // mapping; the hospital and all its mappings commit together or not at all.
                entityManager.persist(hospital);
                hospitalId = hospital.getId();
                // A null mapping list from the DTO throws here, inside the try, and ends as a
                // HospitalException after the rollback.
                for(ImageTransferMapping imageTransferMapping : imageTransferMappings) {
                    imageTransferMapping.setHospitalId(hospitalId);
                    entityManager.persist(imageTransferMapping);
                }
            tx.commit();
        } catch (Exception e) {
            log.error("Error while creating a New Hospital" + e);
            if(tx.isActive()){
            tx.rollback();
            }
            throw new HospitalException("Error while creating a New Hospital", e);
        } finally {
            entityManager.clear();
        }
        //Setting new hospital id to return
        hospital.setId(hospitalId);
        log.debug("END::createNewHospital() of HibernateHospitalsDAO");
        return hospital;
    }

    /**
     * This method deletes the given hospital from the database.
     *
     * @param hospitalId
     * @return It returns the boolean ture or false
     */
    @Override
    public Boolean deleteHospitalBasedOnId(final Integer hospitalId, List<ImageTransferMapping> imageTransferMappingsList) throws HospitalException {
        log.debug("START::deleteHospitalBasedOnId() of HibernateHospitalsDAO");
        boolean result = false;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        //load the hospital based on the hospital id
        Hospitals hospital = loadHospitalBasedOnId(hospitalId);
        
        try {
            tx.begin();
            //deleting the corresponding image transfer methods for the hospital
            for(ImageTransferMapping imageTransferMapping : imageTransferMappingsList){
            // remove only accepts managed instances, so a detached mapping is merged first and the
            // managed copy that merge returns is removed.
            entityManager.remove(entityManager.contains(imageTransferMapping) ? imageTransferMapping : entityManager.merge(imageTransferMapping));
            }
                // The hospital is removed after its mappings and in the same transaction, so a
                // failure in either rolls back both.
                entityManager.remove(entityManager.contains(hospital)?hospital:entityManager.merge(hospital));
            tx.commit();
            // result becomes true only after the commit, and every failure throws, so this method
            // never returns false.
            result = true;
        } catch (Exception e) {
            log.debug("Error while deleting a New Hospital" + e);
            if(tx.isActive()){
            tx.rollback();
            }
            throw new HospitalException("Error while deleting a New Hospital", e);
        } finally {
            entityManager.clear();
        }
        log.debug("END::deleteHospitalBasedOnId() of HibernateHospitalsDAO");
        return result;
    }

    /**
     * This method edits the given hospital info into the database.
     *
     * @param hospitalsDTO It holds the hospital info to be edited
     * @return It returns the boolean ture or false
     */
    @Override
    public Boolean editHospitalBasedOnId(final HospitalsDTO hospitalsDTO, final List<ImageTransferMapping> imgTrnsfrMappngsNew, final List<ImageTransferMapping> imgTrnsfrMappngsRemove)
            throws HospitalException {
        log.debug("START::editHospitalBasedOnId() of HibernateHospitalsDAO");
        boolean result = false;

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // A fresh object carrying the DTO's id is built instead of loading the row, and merge
        // later copies all of its fields onto the stored hospital with that id, so every field
        // must come from the DTO.
        Hospitals hospital = new Hospitals();
        List<ImageTransferMapping> imageTransferMappings = hospitalsDTO.getImageTransferMapping();
        hospital.setId(hospitalsDTO.getHospitalId());
        hospital.setHospitalName(hospitalsDTO.getHospitalName());
        hospital.setHospitalCode(hospitalsDTO.getHospitalCode());
        hospital.setHospitalDesc(hospitalsDTO.getHospitalDesc());
        hospital.setCentralHub(hospitalsDTO.isCentralHub());
        hospital.setMeetingLocations(hospitalsDTO.getMeetingLocations());
        hospital.setVirtualHospital(hospitalsDTO.isVirtualhospital());
        // When the DTO has no creation date, merge writes whatever value the new object starts
        // with.
        if(hospitalsDTO.getCreationDate() != null) {
        	hospital.setCreationDate(hospitalsDTO.getCreationDate());	
        }
        
        // Stamped with the current time on every edit.
        hospital.setModifiedDate(new Date());
        try {
            // One transaction for the whole edit, so a failing step rolls back the earlier ones.
            tx.begin();
            //new image transfer mapping persisting in the database
            for(ImageTransferMapping imgeTrnsfrMappngNew : imgTrnsfrMappngsNew){
                // New mappings are linked to the DTO's hospital id before they are persisted.
                imgeTrnsfrMappngNew.setHospitalId(hospitalsDTO.getHospitalId());
                entityManager.persist(imgeTrnsfrMappngNew);
            }
            //image transfer mapping deletion in the database
            for(ImageTransferMapping imgeTrnsfrMappngRemove : imgTrnsfrMappngsRemove) {
                // Same managed-or-merge pattern as in deleteHospitalBasedOnId, because remove
                // rejects detached instances.
                entityManager.remove(entityManager.contains(imgeTrnsfrMappngRemove) ? imgeTrnsfrMappngRemove : entityManager.merge(imgeTrnsfrMappngRemove));
            }

            //exiting mappings edit in the database
            for(ImageTransferMapping imageTransferMapping : imageTransferMappings){
                // The DTO's existing mappings are merged, which updates their rows by id.
                entityManager.merge(imageTransferMapping);
            }
            //merging of hospital info into the database
            // The hospital goes last, and the commit after its merge stores it together with its
            // mapping changes; a failure at any step is rolled back below.
            entityManager.merge(hospital);
            tx.commit();
            // Set only after this commit; as in delete, every failure throws, so false is never
            // returned.
            result = true;
        } catch (Exception e) {
            log.error("Error while editing a New Hospital"+e);
            if(tx.isActive()){
            tx.rollback();
            }
            throw new HospitalException("Error while editing a New Hospital", e);
        } finally {
            entityManager.clear();
        }
        log.debug("END::editHospitalBasedOnId() of HibernateHospitalsDAO");
        return result;
    }

    /**
     * This method checks for duplicate entry of hospital code in the database
     *
     * @param hospitalCode
     * @param hospitalId
     * @return It returns the boolean ture or false
     */
    @Override
    public Boolean isHospitalCodeExists(final String hospitalCode, final Integer hospitalId) throws HospitalException {
        log.debug("START::isHospitalCodeExists() of HibernateHospitalsDAO");
        boolean result = false;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // Every hospital with this code is fetched, but only the first row is examined below.
            Query q = entityManager.createQuery("from Hospitals hospitals where hospitals." + "hospitalCode" + " = :hospitalCode");
            q.setParameter("hospitalCode", hospitalCode);
            List resultList = q.getResultList();
            if (resultList == null || resultList.size() == 0) {
                result = false;
                log.debug("This hospital code does not exists");
            } else {
                Hospitals hospital = (Hospitals) resultList.get(0);
                // No id means a hospital is being created, so any match counts as a duplicate.
                if (hospitalId == null) {
                    result = true;
                } else if (hospitalId != null) {
                    // With an id, the match is ignored when it is that same hospital. Example: the
                    // code is held by hospital 5; hospitalId 5 gives false, 7 gives true, null
                    // gives true.
                    if (hospital.getId().equals(hospitalId)) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
                log.debug("This hospital code exists");
            }
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            // Only HibernateException is wrapped here, and it is not logged.
            throw new HospitalException("Error while checking duplicate hospital code", e);
        } finally {
            entityManager.clear();
        }
        log.debug("END::isHospitalCodeExists() of HibernateHospitalsDAO");
        return result;
    }

    @Override
    public Hospitals getCentralHubHospital() {
        log.debug("START::getCentralHubHospital() of HibernateHospitalsDAO");
        Hospitals hospital = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // At most one central hub is expected: none returns null, while two or more throw
            // NonUniqueResultException after logging.
            Query q = entityManager.createQuery("select hospitals from Hospitals hospitals where hospitals." 
                    + "centralHub" + "= true");
            hospital = (Hospitals) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
        log.debug("END::getCentralHubHospital() of HibernateHospitalsDAO");
        return hospital;
    }
    
    @Override
    public Hospitals getVirtualHospital() {
        log.debug("START::getVirtualHospital() of HibernateHospitalsDAO");
        Hospitals hospital = null;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            // Same pattern as getCentralHubHospital, keyed on virtualHospital = true: null when
            // there is none, NonUniqueResultException when there are several.
            Query q = entityManager.createQuery("select hospitals from Hospitals hospitals where hospitals." 
                    + "virtualHospital" + "= true");
            hospital = (Hospitals) q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error("Exception occurred while loading: ", e);
            throw e;
        } finally {
            entityManager.clear();
        }
        log.debug("END::getVirtualHospital() of HibernateHospitalsDAO");
        return hospital;
	}

	@Override
	public List<Object[]> getHospDetails() {
		log.debug("START::getHospIdNameMap() of HibernateHospitalsDAO");
		List<Object[]> list;
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			// The projection returns Object[] rows holding {id, hospitalName, hospitalCode} in
			// that index order, sorted by name, as scalar values rather than entities.
			Query q = entityManager.createQuery("select hospitals.id, hospitals.hospitalName, "
					+ "hospitals.hospitalCode from Hospitals hospitals order by "+ "hospitals.hospitalName" + " asc");
			list = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			log.error("Exception occurred while loading: ", e);
			throw e;
		} finally {
			entityManager.clear();
		}
		return list;
	}
}
