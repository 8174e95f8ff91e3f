/*
 * Implements the schedule service as a pass-through to the schedule DAO, with one decision of its
 * own: saveOrUpdate picks save or merge from whether the schedule has an id. Filters, the evict
 * call and the patient summary lookup are handed on unchanged.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.MeetingScheduleDAO;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.MeetingSchedule;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("meetingScheduleService")
public class MeetingScheduleServiceImpl implements MeetingScheduleService {

	@Autowired
	private MeetingScheduleDAO meetingScheduleDao;

	@Override
	public List<MeetingSchedule> loadBySpeciality(List<String> speciality) {
		return meetingScheduleDao.loadBySpeciality(speciality);
	}

	@Override
	public List<MeetingSchedule> loadBySpecialityAndHospital(
			List<String> selectedSpecialities, Hospitals selectedHospital) {
		return meetingScheduleDao.loadBySpecialityAndHospital(selectedSpecialities, selectedHospital);
	}

	@Override
	public List<MeetingSchedule> loadByHosspital(Hospitals selectedHospital) {
		return meetingScheduleDao.loadByHosspital(selectedHospital);
	}

	@Override
	public void delete(MeetingSchedule ms) {
		meetingScheduleDao.delete(ms);
	}

	@Override
	public List<MeetingSchedule> list() {
		return meetingScheduleDao.list();
	}

	@Override
	public void saveOrUpdate(MeetingSchedule meetingSchedule) {
		// A null id marks a new schedule, which is saved; any id, including zero, sends the
		// schedule to merge.
		if (null == meetingSchedule.getId()){
			this.meetingScheduleDao.save(meetingSchedule);
		}else{
			this.meetingScheduleDao.merge(meetingSchedule);
		}

	}

	@Override
	public MeetingSchedule load(Integer id) {
		return meetingScheduleDao.load(id);
	}

	@Override
	public List<MeetingSchedule> filterBySpecialityAndHospital(
			String specialityFilter, Hospitals hospitalFilter) {
		return meetingScheduleDao.filterBySpecialityAndHospital(specialityFilter, hospitalFilter);
	}

	@Override
	public void evict(MeetingSchedule tempMeetingSchedule) {
		meetingScheduleDao.evict(tempMeetingSchedule);

	}

	@Override
	public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {

		// The DAO's map is returned as is, with no copy or null check here.
		return meetingScheduleDao.getPatientSummaryReferences(selectedIds);

	}


}
