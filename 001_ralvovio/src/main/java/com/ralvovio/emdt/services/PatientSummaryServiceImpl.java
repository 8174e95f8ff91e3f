/*
 * Manages saved PatientSummary reports, mostly by delegating to PatientSummaryDAO. saveOrUpdate
 * calls save for a summary without an id and merge otherwise. getPatientSummaryReferences asks the
 * meeting, notification, meeting-schedule and referrals-definition services which of the selected
 * summaries they refer to. It merges their answers into one map keyed by summary id, through
 * addToMap.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.reports.dao.PatientSummaryDAO;
import com.ralvovio.entities.reports.PatientSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("patientSummaryService")
public class PatientSummaryServiceImpl implements PatientSummaryService {

	@Autowired
	private PatientSummaryDAO patientSummaryDao;

	/**
	 * These four services are used only by getPatientSummaryReferences.
	 */
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private NotificationService notificationService;
	
	@Autowired
	private ReferralsDefinitionService referralsDefinitionService;
	
	@Autowired
	private MeetingScheduleService meetingScheduleService;
	
	@Override
	public List<PatientSummary> getPatientSummaries() {
		List<PatientSummary> patientSummary = patientSummaryDao.list();
		return patientSummary;
	}

	@Override
	public PatientSummary load(Integer id) {
		return patientSummaryDao.load(id);
	}

	@Override
	public List<PatientSummary> list(String createdBy) {
		return patientSummaryDao.list(createdBy);
	}

	@Override
	public PatientSummary findByTitle(String title) {
		return patientSummaryDao.findByTitle(title);
	}

	@Override
	public void saveOrUpdate(PatientSummary ps) {
		// A null id marks a summary not yet stored, so it is saved; otherwise merge writes its
		// state onto the stored copy.
		if (ps.getId() == null) {
			patientSummaryDao.save(ps);
		} else {
			patientSummaryDao.merge(ps);
		}
	}

	@Override
	public Integer deletePatientSummary(List<PatientSummary> listPatientSummary) {
		return patientSummaryDao.deletePatientSummary(listPatientSummary);
	}

	@Override
	public Map<Integer, List<String>> getPatientSummaryReferences(String[] selectedIds) {
		// Ids that are not numbers stay in place as null, so positions match selectedIds; for
		// example, ["4", "x"] becomes [4, null].
		Integer[] selectedIdsInt = new Integer[selectedIds.length];
		for (int i = 0; i < selectedIds.length; i++) {
			try {
				selectedIdsInt[i] = Integer.parseInt(selectedIds[i]);
			} catch (NumberFormatException nfe) {
				selectedIdsInt[i]=null;
			}
		}
		Map<Integer, List<String>>patientSummaryReferencesMap=new HashMap();
		// Results are appended in this order, so each summary's list holds meeting references
		// first, then notifications, schedules and referrals definitions.
		addToMap(patientSummaryReferencesMap,meetingService.getPatientSummaryReferences(selectedIdsInt));
		addToMap(patientSummaryReferencesMap,notificationService.getPatientSummaryReferences(selectedIdsInt));
		addToMap(patientSummaryReferencesMap,meetingScheduleService.getPatientSummaryReferences(selectedIdsInt));
		addToMap(patientSummaryReferencesMap,referralsDefinitionService.getPatientSummaryReferences(selectedIdsInt));
		return patientSummaryReferencesMap;
	}

	/**
	 * Null or empty source maps are ignored. Entries are copied into a list owned by the target
	 * map, so this code leaves the services' lists unchanged; for example, {3: [a]} then {3: [b]}
	 * gives {3: [a, b]}.
	 */
	private void addToMap(Map<Integer, List<String>> patientSummaryReferencesMap,
			Map<Integer, List<String>> referrencesMap) {
		if(referrencesMap!=null && referrencesMap.size()>0){
			for (Map.Entry<Integer, List<String>> entrySet : referrencesMap.entrySet()) {
				if(!patientSummaryReferencesMap.containsKey(entrySet.getKey())){
					patientSummaryReferencesMap.put(entrySet.getKey(), new ArrayList<String>());
				}
				for (String string : entrySet.getValue()) {//copy elements from one list to another
					patientSummaryReferencesMap.get(entrySet.getKey()).add(string);
				}

			}
		}
	}

	@Override
	public PatientSummary loadByGuid(String patientSummaryGuid) {
		return patientSummaryDao.loadByGuid(patientSummaryGuid);
	}

}
