/*
 * Declares data access for Hospitals entities. It covers lookup by org code, listing, creation
 * from a HospitalsDTO, and edits and deletes that also take image transfer mappings. It also
 * offers a code uniqueness check that is given a hospital id, and access to the central hub and
 * virtual hospitals.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.util.DataAccessObject;
import com.ralvovio.webapp.exception.HospitalException;

import java.util.List;

/**
 * Inherits the operations of DataAccessObject<Hospitals> besides those declared here.
 */
public interface HospitalsDAO extends DataAccessObject<Hospitals> {

	
	/**
	 * Description: Method used to fetch hospital Object based on the org code
	 */
	public Hospitals loadHospitalByOrgCode(String code);
	
	/**
	 * Description: Method used to fetch all hospitals 
	 */
	public List<Hospitals> getAllHospitals();
	

	/**
	 * 
	 * Description: Method used to save the hospital details. 
	 * 
	 * @param hospitalDTO
	 * @throws HospitalException
	 */
	public Hospitals createNewHospital(HospitalsDTO hospitalDTO) throws HospitalException;

	/**
	 * 
	 * Description: Method is used to edit the hospital details based on the hospital id.
	 * 
	 * @param hospitalDTO
	 * @throws HospitalException
	 */
	public Boolean editHospitalBasedOnId(HospitalsDTO hospitalDTO, List<ImageTransferMapping> addedMappings, List<ImageTransferMapping> deletedMappings) throws HospitalException;

	/**
	 * 
	 * Description: Methos is used to check if hospitalCode alredy exists. 
	 * 
	 * @param hospitalCode
	 * @throws HospitalException
	 */
	public Boolean isHospitalCodeExists(String hospitalCode, Integer hospitalId) throws HospitalException;

	/**
	 * 
	 * Description: Method is used to delete the hospital based on the id.
	 * 
	 * @param hospitalId
	 * @throws HospitalException
	 */
	public Boolean deleteHospitalBasedOnId(Integer hospitalId, List<ImageTransferMapping> mappings) throws HospitalException;
	
	/**
	 * Returns a single Hospitals record, not a list.
	 */
	public Hospitals getCentralHubHospital();
	
	public Hospitals getVirtualHospital();

	/**
	 * Returns untyped Object[] rows, so callers depend on the column order the implementation
	 * uses.
	 */
	public List<Object[]> getHospDetails();
}
