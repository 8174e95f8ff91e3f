/*
 * MeetingSchedule data access contract with lookups by a list of specialities, by a hospital, or
 * by both, plus a search-string filter within one hospital.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.MeetingSchedule;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;

public interface MeetingScheduleDAO extends DataAccessObject<MeetingSchedule>  {
	List<MeetingSchedule> loadBySpeciality(List<String> specialities);
	List<MeetingSchedule> loadBySpecialityAndHospital(List<String> specialities, Hospitals hospital);
	List<MeetingSchedule> loadByHosspital(Hospitals hospital);
	List<MeetingSchedule> filterBySpecialityAndHospital(String searchString, Hospitals hospital);
	/**
	 * Same signature as in MeetingDAO and NotificationDAO: patient summary ids go in, and a list of
	 * strings comes out for each Integer key.
	 */
	Map<Integer,List<String>> getPatientSummaryReferences(Integer[] selectedIds);

}
