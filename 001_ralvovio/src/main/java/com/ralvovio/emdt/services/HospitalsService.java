/*
 * Contract for hospital master data. It covers loading hospitals by id, by code, or as the virtual
 * or central hub hospital, and creating, editing and deleting them as DTOs together with their
 * image transfer mappings. It also checks code uniqueness and clears the hospital maps cached on
 * WebApp.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.exception.HospitalException;

import java.util.List;
import java.util.Map;

public interface HospitalsService {
	
	
	public Hospitals getHospitalById(Integer id) throws HospitalException;
	
	public List<HospitalsDTO> getAllHospitalsDto();
	
	public HospitalsDTO loadHospitalBasedOnId(Integer id);

	public Boolean deleteHospitalBasedOnId(Integer id) throws HospitalException;
	
	/**
	 * Implemented to return the refreshed list of all hospitals, or null when the created hospital
	 * has no id.
	 */
	public List<HospitalsDTO> createNewHospital(HospitalsDTO hospital) throws HospitalException;
	
	public Boolean editHospitalBasedOnId(HospitalsDTO hospital) throws HospitalException;

	public Boolean isHospitalCodeExists(String hospitalCode,Integer id) throws HospitalException;
	
	public List<ImageTransferMethod> getAllImageTransferMethods() throws HospitalException;

	public Hospitals getVirtualHospital();
	public Hospitals loadHospitalByOrgCode(String code);
	
	public List<Hospitals> getAllHospitals();
	
	public Hospitals getCentralHubHospital();
	
	public Map<Integer, Hospitals> getHospitalsByIdMap();
	
	public List<Object[]> getHospDetails();
	

	public void resetHospitalFromSession(WebApp webapp);

}
