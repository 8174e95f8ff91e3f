/*
 * Declares lookup, listing, filtering and persistence of meeting schedules, selected by speciality
 * names, by hospital, or by both.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.MeetingSchedule;

import java.util.List;
import java.util.Map;

public interface MeetingScheduleService {

	public List<MeetingSchedule> loadBySpeciality(List<String> speciality);

	public List<MeetingSchedule> loadBySpecialityAndHospital(
			List<String> selectedSpecialities, Hospitals selectedHospital);

	public List<MeetingSchedule> loadByHosspital(Hospitals selectedHospital);

	public void delete(MeetingSchedule ms);

	public List<MeetingSchedule> list();

	public void saveOrUpdate(MeetingSchedule meetingSchedule);

	public MeetingSchedule load(Integer id);

	public List<MeetingSchedule> filterBySpecialityAndHospital(
			String specialityFilter, Hospitals hospitalFilter);

	public void evict(MeetingSchedule tempMeetingSchedule);

	/**
	 * Takes an array of Integer ids and returns lists of strings keyed by Integer.
	 */
	public Map<Integer, List<String>> getPatientSummaryReferences(
			Integer[] selectedIds);

}
