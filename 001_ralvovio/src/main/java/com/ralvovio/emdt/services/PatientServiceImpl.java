/*
 * Implements patient lookups, searches and checks, mostly by delegating to PatientDAO. The search
 * methods take raw Object[] rows from the DAO (one per patient and care spell) and may first drop
 * repeated patient and care-spell pairs with removeDuplicates. They may then keep only each
 * patient's newest care spell with getLatestCarespellonly, before mapping columns to
 * PatientsResultsDto in convertdetailstoPatientsResultsDto. Entity-based searches go through
 * convertPatientstoResultsDto instead, and can add last-discussed meeting dates from
 * MeetingItemDAO. Limits come from WebApp.properties and WebApp.accessProperties.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.MeetingItemDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dao.PatientNotesDAO;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientNotes;
import com.ralvovio.entities.User;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Patient service class implementation
 *
 */
@Service("patientService")
public class PatientServiceImpl implements PatientService {
	/**
	 * Cap on total patients used by isCreatePatientAllowed when the emdt_max_patients access
	 * property is absent or not a number.
	 */
	private final static int EMDT_MAX_PATIENTS = 20;

	@Autowired
	public PatientDAO patientDao;

	/**
	 * Used only to fetch last-discussed meeting dates for findInNextMeeting.
	 */
	@Autowired
	private MeetingItemDAO meetingItemDao;
	
	/**
	 * Backs only the deprecated getPatientNotesByPatientId.
	 */
	@Autowired
	private PatientNotesDAO patientNotesDao;



	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.services.PatientService#list()
	 */
	@Override
	public List<Patient> list() {
		return patientDao.list();
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.services.PatientService#getPatientById(java.lang.Integer)
	 */
	@Override
	public Patient getPatientById(Integer id) {
		return patientDao.load(id);
	}

	@Override
	public List<Patient> getPatientsByUser(User user) {
		return patientDao.getPatientsByUser(user);
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.emdt.services.PatientService#listReferredPatients()
	 */
	@Override
	public List<Patient> listReferredPatients() {
		return patientDao.listReferredPatients();
	}

	@Override
	public List<Patient> list(String name, String nhsNumber, String hospitalNumber, Date dob) {
		return patientDao.list(name, nhsNumber, hospitalNumber, dob);
	}


	@Override
	public List<PatientsResultsDto> findExisting(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, Integer firstResult, Integer maxResult, boolean fetchOnlyReferrals) {


		// The DAO applies firstResult and maxResult, so paging happens before duplicates are
		// removed, and a page may hold fewer than maxResult entries.
		List<Object[]> patientList = patientDao.findExisting(name, nhsNumber, hospitalNumber, dob, primaryClinician, primarySite, patientStatus, userId, firstResult, maxResult, fetchOnlyReferrals);
		// The returned list replaces the DAO's list and no longer follows the query order; see
		// removeDuplicates.
		patientList=removeDuplicates(patientList);
		List<PatientsResultsDto> patientsResultsDtoList = convertdetailstoPatientsResultsDto(patientList);

		return patientsResultsDtoList;
	}
	
	@Override
	public Integer findExistingCount(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, boolean fetchOnlyReferrals) {
		return patientDao.findExistingCount(name, nhsNumber, hospitalNumber, dob, primaryClinician, primarySite, patientStatus, userId, fetchOnlyReferrals);
	}
	
	@Override
	public List<PatientsResultsDto> convertdetailstoPatientsResultsDto(List<Object[]> patientDetailsList) {
		List<PatientsResultsDto> patientsResultsDtoList = new ArrayList<PatientsResultsDto>();
		// Each row must hold at least 16 columns in the fixed order read below, from 0 (patient
		// id) to 15 (guid). A column of another type fails its cast with ClassCastException, and
		// an empty input gives an empty list.
		for (Object[] values : patientDetailsList) {
			PatientsResultsDto  patientsResultsDto = new PatientsResultsDto();
			patientsResultsDto.setPatient_id((Integer) values[0]);
			patientsResultsDto.setPatient_surname((String) values[1]);
			patientsResultsDto.setPatient_forename((String) values[2]);
			patientsResultsDto.setPatient_hospitalNumber((String)values[3]);
			patientsResultsDto.setPatient_nhsNumber((String)values[4]);
			patientsResultsDto.setPatient_careSpells_primaryClinician_username((String)values[5]);
			patientsResultsDto.setPatient_careSpells_id((Integer)values[6]);
			patientsResultsDto.setPatient_careSpells_primarySite((String) values[7]);
			patientsResultsDto.setPatient_careSpells_status((String)values[8]);
			patientsResultsDto.setPatient_priority((Integer)values[9]);
			patientsResultsDto.setPatient_dateOfBirth((Date)values[10]);
			patientsResultsDto.setPatient_dateOfDeath((Date)values[11]);
			patientsResultsDto.setPatient_admittingPhysician((Integer)values[12]);
			patientsResultsDto.setPatient_deathIndicator((Boolean)values[13]);
			// Column 14, the care spell's modified date, is also the value getLatestCarespellonly
			// compares.
			patientsResultsDto.setPatient_careSpells_modifiedDate((Date)values[14]);
			patientsResultsDto.setPatient_guid((String)values[15]);
			patientsResultsDtoList.add(patientsResultsDto);
		}

		return patientsResultsDtoList;
		
	}

	@Override
	public Integer getPatientMaxLimit() {
		// 1000 is also kept when the property is missing, because Integer.parseInt(null) throws
		// NumberFormatException. For example, "250" gives 250, while "abc" gives 1000 and prints a
		// message to standard output.
		int patientMaxLimit = 1000;

		String patientMaxString = null;
		patientMaxString  = WebApp.properties.getProperty("patients.maxlimit");
		try {
			patientMaxLimit = Integer.parseInt(patientMaxString);
		} catch (NumberFormatException nfex) {
			System.out.println("parse exception for setting 'patients.maxlimit' = " + patientMaxString);
		}
		return patientMaxLimit;
	}

	@Override
	public List<String> getDisplayList(List<PatientsResultsDto> patients) {
		List<String>displayList=new ArrayList<String>();
		// Adds one guid per DTO in list order, so a patient with rows for two care spells appears
		// twice.
		for (PatientsResultsDto patient:patients){
			displayList.add(patient.getPatient_guid());
		}
		return displayList;
	}

	@Override
	public List<PatientsResultsDto> findInNextMeeting(String name, String nhsNumber, String hospitalNumber, Date dob, String primarySite, boolean setLastDiscussedAtMeetingDate) {
		List<PatientsResultsDto> patientsResultsDtoList = new ArrayList<PatientsResultsDto>();
		List<Patient> patientList = patientDao.findInNextMeeting(name, nhsNumber, hospitalNumber, dob, primarySite);
		// A null DAO result gives an empty list, not null.
		if (patientList != null) {
			Map<Integer, PatientsResultsDto> patientsResultsDtoMap = convertPatientstoResultsDto(patientList);
			// Either branch builds the list from the map's values, so results follow HashMap order
			// by patient id, not the DAO's order.
			if(setLastDiscussedAtMeetingDate){
				patientsResultsDtoList=setLastDiscussedAtMeetingDate(patientsResultsDtoMap);
			}
			else{
				patientsResultsDtoList = new ArrayList<PatientsResultsDto>(patientsResultsDtoMap.values());	
			}
		}
		return patientsResultsDtoList;
	}

	private List<PatientsResultsDto>setLastDiscussedAtMeetingDate(Map<Integer, PatientsResultsDto> patientsResultsDtoMap) {
		List<Integer> patientIdList=new ArrayList<Integer>();
		patientIdList.addAll(patientsResultsDtoMap.keySet());

		// This DAO call takes no patient list; its entries are applied one by one by looking up
		// each patient id in the DTO map.
		Map<Integer, Date>patientIdLastDiscussedMap=meetingItemDao.findLastDiscussedForPatientList();
		if (patientIdLastDiscussedMap != null && patientIdLastDiscussedMap.size()>0){
			for (Map.Entry<Integer, Date> entry : patientIdLastDiscussedMap.entrySet()) {
				PatientsResultsDto patientsResultsDto = patientsResultsDtoMap.get(entry.getKey());
				if (patientsResultsDto != null) {
					patientsResultsDto.setLastDiscussedAtMeeting(entry.getValue());
				}
			}
		}
		return new ArrayList<PatientsResultsDto>(patientsResultsDtoMap.values());

	}


	@Override
	public Map<Integer, PatientsResultsDto> convertPatientstoResultsDto(List<Patient> patientList) {
		Map<Integer, PatientsResultsDto> patientsResultsDtoMap=new HashMap<Integer, PatientsResultsDto>();
		if (patientList != null) {
			for (Patient patient:patientList) {
				// Only the first Patient seen for an id becomes a DTO, and later entries with the
				// same id are skipped.
				if(!patientsResultsDtoMap.containsKey(patient.getId())){
					PatientsResultsDto patientsResultsDto=new PatientsResultsDto();
					patientsResultsDto.setPatient_id(patient.getId());
					patientsResultsDto.setPatient_guid(patient.getGuid());
					patientsResultsDto.setPatient_surname(patient.getSurname());
					patientsResultsDto.setPatient_forename(patient.getForename());
					patientsResultsDto.setPatient_hospitalNumber(patient.getHospitalNumber());
					patientsResultsDto.setPatient_nhsNumber(patient.getNhsNumber());
					// Only the first care spell is read, so each patient needs at least one. The
					// clinician username stays unset when that spell has no primary clinician.
					if(patient.getCareSpells().get(0).getPrimaryClinician()!=null){
					patientsResultsDto.setPatient_careSpells_primaryClinician_username(patient.getCareSpells().get(0).getPrimaryClinician().getUsername());
					}
					patientsResultsDto.setPatient_priority(patient.getPriority());
					patientsResultsDto.setPatient_dateOfBirth(patient.getDateOfBirth());
					patientsResultsDto.setPatient_dateOfDeath(patient.getDateOfDeath());
					patientsResultsDto.setPatient_deathIndicator(patient.getDeathIndicator());
					patientsResultsDtoMap.put(patient.getId(), patientsResultsDto);
				}
			}
		}
		return patientsResultsDtoMap;
	}



	@Override
	public Patient searchByNhsNumber(String nhsNo) {
		Patient resultedPatient = patientDao.getPatientByNhsNumber(nhsNo);
		return resultedPatient;
	}

	@Override
	public boolean checkIfHospitalNumberExists(Patient patient) {
		// When StringUtils.isNotEmpty rejects the number, the method returns false without
		// querying.
		if (StringUtils.isNotEmpty(patient.getHospitalNumber())) {
			
			List<Integer> patientList = this.patientDao.listPatientIdByHospitalNumber(patient.getHospitalNumber());
			// A new patient (null id) clashes with any match. A saved patient clashes when two or
			// more rows share the number, or when the single row is another id. For example,
			// patient 7 with ids [7] gives false, and with [8] gives true.
			if (patient.getId() == null) {
				return patientList.size() > 0;
			} else {
				if (patientList.size() > 1) {
					return true;
				} else if (patientList.size() == 1) {
					return !(patientList.get(0).equals(patient.getId()));
				}
			}
		}
		return false;
	}

	@Override
	public boolean checkIfNhsNumberExists(Patient patient) {
		// Same rule as checkIfHospitalNumberExists, with the id test done first. For example,
		// saved patient 7 with ids [7] gives false, and with [7, 9] gives true.
		if (patient.getId() == null) {
			if (StringUtils.isNotEmpty(patient.getNhsNumber())) {
				return patientDao.listPatientIdByNhsNumber(patient.getNhsNumber()).size() > 0;
			}
		} else {
			if (StringUtils.isNotEmpty(patient.getNhsNumber())) {
				List<Integer> ids = patientDao.listPatientIdByNhsNumber(patient.getNhsNumber());
				if (ids.size() == 0)
					return false;
				else if (ids.size() == 1 && patient.getId().equals(ids.get(0)))
					return false;
				else 
					return true;
			}
		}
		return false;
	}

	@Override
	public Patient saveOrUpdate(Patient patient) {
		return patientDao.saveOrUpdate(patient);
	}
	
	@Override
	public boolean isCreatePatientAllowed() {
		// Falls back to EMDT_MAX_PATIENTS (20) when the property is absent or cannot be parsed;
		// "unlimited" skips the count query entirely.
		int max = EMDT_MAX_PATIENTS;
		
		String maxPatients = WebApp.accessProperties.getProperty("emdt_max_patients");

		if (maxPatients != null) {
			
			if ("unlimited".equals(maxPatients)) {
				return true;
			}
			
			try {
				max = Integer.parseInt(maxPatients);
			} catch (NumberFormatException e) {
				// keep the default maximum
			}
		}
		
		// The test is strict less-than: with a max of 20, a count of 19 allows one more patient
		// and a count of 20 does not.
		return patientDao.getPatientCount() < max;
		
	}

	@Override
	public void evict(Patient patient) {
		patientDao.evict(patient);
	}

	@Override
	public List<PatientNotes> getPatientNotesByPatientId(Integer patientId) {
		return patientNotesDao.getPatientNotesByPatientId(patientId);
	}
	

	@Override
	public List<Object[]> getPatientsToBeInList(Set<Integer> patientsToBeInList) {
		return patientDao.getPatientsToBeInList(patientsToBeInList);
	}

	@Override
	public List<PatientsResultsDto> listPatientsInMeetingResult(Set<Integer> patientsInMeeting, boolean isAdmin, String sortProp, String sortOrder, int firstResult, int maxResult, String primarySite) {
		// Meeting patients' rows come first, and the DAO's search rows are appended to the same
		// list.
		List<Object[]> patientList=getPatientsToBeInList(patientsInMeeting);
		patientList.addAll(patientDao.list(patientsInMeeting, isAdmin, sortProp, sortOrder, firstResult, maxResult, primarySite));
		// Changes patientList in place to one row per patient id. Each id stays at its first
		// position, so a meeting patient stays ahead even when a later row replaces its data.
		getLatestCarespellonly(patientList);
		List<PatientsResultsDto> patientsResultsDtoList = convertdetailstoPatientsResultsDto(patientList);
		return patientsResultsDtoList;
	}



	/**
	 * Keeps, per patient id (column 0), the row with the latest modified date (column 14); on a
	 * tie the earlier row stays. LinkedHashMap keeps each id where its first row was, so rows (5,
	 * Jan), (6, Feb), (5, Mar) become (5, Mar), (6, Feb).
	 */
	private void getLatestCarespellonly(List<Object[]> patientList) {
		LinkedHashMap<Integer, Object[]>patientIdPatientDetailsMap=new LinkedHashMap<Integer, Object[]>();
		for(Object[] object:patientList){
			if(patientIdPatientDetailsMap.containsKey((Integer)object[0])){
				Date cs1ModifiedDate=(Date) patientIdPatientDetailsMap.get((Integer)object[0])[14];
				Date cs2ModifiedDate=(Date) object[14];
				if(cs2ModifiedDate.after(cs1ModifiedDate)){
					patientIdPatientDetailsMap.put((Integer)object[0], object);
				}
			}
			else{
				patientIdPatientDetailsMap.put((Integer)object[0], object);
			}
		}
		// The caller's list is cleared and refilled rather than replaced, so callers see the
		// result through their own reference.
		patientList.clear();
		for(Map.Entry<Integer, Object[]> entry : patientIdPatientDetailsMap.entrySet()) {
			patientList.add(entry.getValue());
		}

	}

	@Override
	public Integer getPatientCount(String tumourGroup) {
		return patientDao.getPatientCount(tumourGroup);
	}

	@Override
	public int getPatientCount() {
		return patientDao.getPatientCount();
	}

	@Override
	public Patient getPatientByHospitalNo(String hospitalNo) {	
		return patientDao.getPatientByHospitalNo(hospitalNo);
	}

	@Override
	public boolean checkPatientHasUserRole(User user, Integer patientId) {
		return patientDao.checkPatientHasUserRole(user, patientId);
	}

	@Override
	 public Map<Integer, List<PatientsResultsDto>> getPatientsByCarespellMap(List<PatientsResultsDto> patients) {
		// A HashMap, so the order of patients in the map is unspecified, while each list keeps its
		// DTOs in input order.
		Map<Integer, List<PatientsResultsDto>> patientsCarespellMap = new HashMap<>();
		for(PatientsResultsDto patient: patients){
			if(patientsCarespellMap.get(patient.getPatient_id()) != null){
				patientsCarespellMap.get(patient.getPatient_id()).add(patient);
			}else{
				List<PatientsResultsDto> patientsResultsDtoList = new ArrayList<>();
				patientsResultsDtoList.add(patient);
				patientsCarespellMap.put(patient.getPatient_id(), patientsResultsDtoList);
			}
		}
		return patientsCarespellMap;
	}

	@Override
	public List<Patient> getPatientsAfter(Date lastUpdated) {
		return patientDao.getPatientsAfter(lastUpdated);
	}
	
	@Override
	public List<Patient> list(List<Integer> ids) {
		List<Patient> list = patientDao.list(ids);
		return list;
	}

	
	@Override
	public List<PatientsResultsDto> searchMeetingPatiets(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite,String patientStatus,Integer userId,Integer firstResult, Integer maxResult,boolean fetchOnlyReferrals) {
		// Runs the same query as findExisting, but after duplicates are removed each patient is
		// cut down to its most recent care spell.
		List<Object[]> patientList = patientDao.findExisting(name, nhsNumber, hospitalNumber, dob, primaryClinician, primarySite, patientStatus,userId,firstResult,maxResult,fetchOnlyReferrals);
		patientList = removeDuplicates(patientList);
		getLatestCarespellonly(patientList);
		List<PatientsResultsDto> patientsResultsDtoList = convertdetailstoPatientsResultsDto(patientList);
		return patientsResultsDtoList;
	}
	/**
	 * Keys rows by patient id (column 0) and care-spell id (column 6) joined with "_", for example
	 * "7_12". A later row with the same key replaces the earlier one, and the result is a new list
	 * in HashMap order, so callers must use the returned value.
	 */
	private List<Object[]> removeDuplicates(List<Object[]> patientList) {
		Map<String,Object[]> removeDuplicate=new HashMap<String,Object[]>();
		for(Object[] objects:patientList){
			removeDuplicate.put(objects[0]+"_"+objects[6], objects);
		}
		patientList=new ArrayList<Object[]>(removeDuplicate.values());
		return patientList;
	}
	
	@Override
	public Patient getPatientByGuid(String patientGuid) {
		return patientDao.getPatientByGuid(patientGuid);
	}

	@Override
	public Map<Integer, String> getPatientIdGuidMap(List<Integer> patientIdList) {		
		return patientDao.getPatientIdGuidMap(patientIdList);
	}


}
