/*
 * Manages imaging status records keyed by accession number and uses them to add patients to
 * speciality meetings. Most methods pass straight through to the imaging status, transfer method,
 * transfer mapping and transfer log DAOs, inserting rows with no id and merging the rest.
 * addPatientToMeeting finds the care spell whose consultation note carries the given accession
 * number and takes its speciality. It then either appends the patient to the first meeting
 * returned by listAfterBySpeciality, or builds a new meeting from that speciality's weekly
 * schedules. getDateOfWeekDay and dayOfWeekIWant turn a schedule's day name into the next date on
 * that day.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dao.MeetingScheduleDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.MeetingSchedule;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ImageTransferLogDAO;
import com.ralvovio.referrals.dao.ImageTransferMappingDAO;
import com.ralvovio.referrals.dao.ImageTransferMethodDAO;
import com.ralvovio.referrals.dao.ImagingStatusDAO;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.dao.UserDAO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imagingStatusService")
public class ImagingStatusServiceImpl implements ImagingStatusService {
	
	@Autowired
	protected ImagingStatusDAO  imagingStatusDao;
	
	@Autowired
	protected HospitalsDAO  hospitalsDao;
	
	@Autowired
	protected ImageTransferMappingDAO  imageTransferMappingDao;
	
	@Autowired
	protected ImageTransferMethodDAO imageTransferMethodDao;
	
	@Autowired
	protected ImageTransferLogDAO imageTransferLogDao;
	
	@Autowired
	private ConsultationNoteDAO consultationNoteDao;
	
	@Autowired
	private MeetingScheduleDAO meetingScheduleDao;
	
	@Autowired
	private UserDAO userDao;
	
	@Autowired
	private MeetingDAO meetingDao;
	
	public boolean checkIfImageArrived(String accessionNumber,Integer consultationNoteId){
		return imagingStatusDao.isImageArrived(accessionNumber,consultationNoteId);
	}
	
	public ImagingStatus loadRecordByAccessionNum(String accessionNumber,Integer consultationNoteId){
		return imagingStatusDao.loadRecordByAccessionNum(accessionNumber,consultationNoteId);
	}

	 @Override
	 public ImagingStatus getImgStatusByAccessionNumAndPatientId(String accessionNumber, Integer patientId) {
		 return imagingStatusDao.getImgStatusByAccessionNumAndPatientId(accessionNumber,patientId);
	 }
	 
	

	/**
	 * Upserts each status in list order, using accession number plus note id as the key that
	 * decides between updating a stored row and storing the incoming object.
	 */
	public void saveImageStatusDetails(List<ImagingStatus> imgStatusList){
	for (ImagingStatus imagingStatus : imgStatusList) {
	ImagingStatus imgsta =  loadRecordByAccessionNum(imagingStatus.getAccessionNumber(),imagingStatus.getNoteId());
	
	// No stored row matches this pair, so a null id means an insert, while an object that already
	// has an id is merged anyway.
	if (imgsta == null) {
		if(imagingStatus.getId() ==null)
			imagingStatusDao.save(imagingStatus);
		else
			imagingStatusDao.merge(imagingStatus);
	}else{
		// Only status, start date, last modified date, transfer method and user id are copied onto
		// the stored row; every other field of the incoming object, including its id, is ignored.
		imgsta.setCurrentStatus(imagingStatus.getCurrentStatus());
		imgsta.setStartDate(imagingStatus.getStartDate());
		imgsta.setLastModifiedDate(imagingStatus.getLastModifiedDate());
		imgsta.setImageTransferMethod(imagingStatus.getImageTransferMethod());
		imgsta.setUserId(imagingStatus.getUserId());
		imagingStatusDao.merge(imgsta);
	}
    }
	
	}
	
/**
 * Does no lookup by accession number and note id first, unlike saveImageStatusDetails; the id
 * alone chooses insert or merge.
 */
public void saveImageStatus(ImagingStatus imgStatus){
	if(imgStatus.getId()==null)
		imagingStatusDao.save(imgStatus);
	else
		imagingStatusDao.merge(imgStatus);
	
}

/**
 * The org code must match a hospital, because that hospital's id is read directly to fetch its
 * transfer mappings.
 */
public List<ImageTransferMapping> loadImgTransferMethodsByOrgCode(String orgCode){
	Hospitals hospital = hospitalsDao.loadHospitalByOrgCode(orgCode);
	List<ImageTransferMapping> imageTransferMappings = imageTransferMappingDao.getImgTransferMethodsByHospId(hospital.getId());
	return imageTransferMappings;
}

public ImageTransferMethod getImgTransMethod(String imgTransCode){

	return imageTransferMethodDao.getImgTransferMethodByCode(imgTransCode);
}

public ImagingStatus checkConsultationNotePresent(Integer noteId){
	return imagingStatusDao.checkConsultationNotePresent(noteId);
}

public void updateImagingStatus(ImagingStatus imagingStatus){
	imagingStatusDao.updateImagingStatus(imagingStatus);
}

	@Override
	public void addPatientToMeeting(Patient patient, String accessionNumber,User currentUser) {
	 
	List<ConsultationNote> notes = consultationNoteDao.list(patient);

		 CareSpell careSpell = null;
		 
		 // Notes are scanned in list order, and the first one whose AccessionNumber value equals
		 // the argument selects the care spell; later matches are never looked at.
		 for (ConsultationNote consultationNote : notes) {
		
		  if(consultationNote.getValue("AccessionNumber") != null && accessionNumber.equals(ValueData.getCode(consultationNote.getValue("AccessionNumber")))){

		      careSpell = patient.getCarespellById(consultationNote.getCareSpellId());
			  break; //found the consultationNote & careSpell
		    }
		}
		 
		 // With no current user, the first user found for the username admin is used for the audit
		 // entries and, for a new meeting, as organiser and attendee.
		 if(currentUser == null)
		 {
		 String[] username = {"admin"};
		 List<User> users = userDao.findByUsernames(username);
		 currentUser = users.get(0);
		 }

		if (careSpell == null) {
			return;
		}

		List<String> specialityList = new ArrayList<String>();
		String speciality = null;
		// Without a referrals definition, speciality stays null and specialityList stays empty, so
		// both the meeting search and the schedule lookup run with no speciality.
		if (careSpell.getReferralsDefinition() != null) {
			speciality = careSpell.getReferralsDefinition().getSpeciality();
			specialityList.add(speciality);
		}

		List<Meeting> meetingList = meetingDao.listAfterBySpeciality(speciality);

		Boolean patientFound = false;
		Boolean meetingHasPatient = false;
		// Check to see if there is any meeting for the patient speciality.
		if (!meetingList.isEmpty()) {
			// The patient already counts as booked when any item in any listed meeting has the
			// same NHS number; then nothing is saved or audited.
			for (Meeting meeting : meetingList) {
				List<MeetingItem> items = new ArrayList<MeetingItem>(meeting.getItems());
				for (MeetingItem meetingItem : items) {
					if (meetingItem.getPatientDiscussed().getNhsNumber().equals(patient.getNhsNumber())) {
						patientFound = true;
						break;
					}
				}
				if (patientFound) {
					meetingHasPatient = true;
					break; 
				}
			}
			if (!meetingHasPatient) {
				// The patient goes onto the first meeting in the list as a new item holding only
				// the patient, and the whole meeting is then saved or merged before the audit
				// entry is written.
				Meeting meeting = meetingList.get(0);
			
			    MeetingItem newItem = new MeetingItem();
                
				newItem.setPatientDiscussed(patient);
				
				meeting.getItems().add(newItem);
			
				if(meeting.getId()==null)
					meetingDao.save(meeting);
				else
					meetingDao.merge(meeting);
				
				String auditAction = "Patient added to meeting";
				String meetingMsg = "Patient Details Name:  "+ newItem.getPatientDiscussed().getFullName() +", Meeting Details, Name: " + meeting.getTitle();
				Auditor.logAuditRecords(currentUser.getId(), newItem.getPatientDiscussed().getId(), auditAction, meetingMsg, "EMDT", null);
			}
		} else {
			// With no meeting for the speciality, a new one is built, but it is only stored when
			// at least one schedule exists for the speciality.
			Meeting newMeeting = new Meeting();
			newMeeting.setTumourGroup(speciality);
			newMeeting.setNotes("Meeting for Speciality " + speciality);
			newMeeting.setTitle(speciality + "Meeting" + new Date());

			Date date;
			
			DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			List<MeetingSchedule> meetingScheduleList = meetingScheduleDao.loadBySpeciality(specialityList);

			if (meetingScheduleList != null && meetingScheduleList.size() > 0) {
				// Only the first schedule is used: it sets the meeting's start, end and hospital,
				// appends one attendee and patient item, writes an audit entry before saving, and
				// saves or merges it.
				MeetingSchedule meetingSchedule = meetingScheduleList.get(0);

				date = getDateOfWeekDay(meetingSchedule.getDayOfWeek());
				// Formatting to dd/MM/yyyy and parsing back drops the time of day, leaving
				// midnight on the target day; if parsing fails, date keeps its time of day.
				String dateStr = sdf.format(date);

				try {
					date = sdf.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				String strStartTime = meetingSchedule.getStartTime();
				int indexOfColon = strStartTime.indexOf(":"); // find the index of ':'

				String hoursPart = strStartTime.substring(0, indexOfColon);
				// this will give you digits before ':' (hours)

				String minutesPart = strStartTime.substring(indexOfColon + 1, strStartTime.length());
				// this will give you digits after ':' (minutes)
				Integer hoursInMinutes = Integer.parseInt(hoursPart) * 60;
				// Times are minutes since midnight: "09:30" splits at the colon into 9 and 30,
				// giving 9 * 60 + 30 = 570. The text needs a colon with digits on both sides,
				// or substring or parseInt throws.
				Integer startTime = hoursInMinutes + Integer.parseInt(minutesPart);

				calendar.add(Calendar.MINUTE, startTime);
				newMeeting.setDate(calendar.getTime());

				// The calendar goes back to the same midnight, so the end time is also counted
				// from midnight, not from the start: "11:15" adds 675 minutes.
				calendar.setTime(date);
				String strEndTime = meetingSchedule.getEndTime();
				indexOfColon = strEndTime.indexOf(":"); // find the index of ':'

				hoursPart = strEndTime.substring(0, indexOfColon);
				// this will give you digits before ':' (hours)

				minutesPart = strEndTime.substring(indexOfColon + 1, strEndTime.length());
				// this will give you digits after ':' (minutes)
				hoursInMinutes = Integer.parseInt(hoursPart) * 60;
				Integer endTime = hoursInMinutes + Integer.parseInt(minutesPart);

				calendar.add(Calendar.MINUTE, endTime);
				newMeeting.setEndDate(calendar.getTime());

				newMeeting.setOrganiserEmailAddress(currentUser.getEmail());

				
			   Attendee attendee = new Attendee();
			   attendee.setUser(currentUser);
			   attendee.setInviteMethod("email");
				
			   newMeeting.getAttendees().add(attendee);
				newMeeting.setHospital(meetingSchedule.getHospital());

				MeetingItem item = new MeetingItem();
			    item.setPatientDiscussed(patient);
				newMeeting.getItems().add(item);

				String auditAction = "Patient added to meeting";
				String meetingMsg = "Patient Details Name:  " + patient.getFullName() + ", Meeting Details, Name: " + newMeeting.getTitle();
				Auditor.logAuditRecords(currentUser.getId(), patient.getId(), auditAction, meetingMsg, "EMDT", null);

				if(newMeeting.getId()==null)
					meetingDao.save(newMeeting);
				else
					meetingDao.merge(newMeeting);
			} // end of if check for meeting schedule
		} // end of else
		
	}

	/**
	 * Returns the next date strictly after today on the named weekday, keeping the current time of
	 * day. Using Calendar's Sunday=1 to Saturday=7 with today Wednesday (4): Friday (6) adds 6 - 4
	 * = 2 days, Monday (2) adds 2 + (7 - 4) = 5, and Wednesday adds 4 + 3 = 7, a week on.
	 */
	private Date getDateOfWeekDay(String weekday) {
		Calendar c1 = null;
		try {
			int dayOfWeekIWant = dayOfWeekIWant(weekday);
			Calendar calendar = Calendar.getInstance();
			int currentdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			if (dayOfWeekIWant > currentdayOfWeek) {
				dayOfWeekIWant = dayOfWeekIWant - currentdayOfWeek;
			} else {
				dayOfWeekIWant = dayOfWeekIWant + (7 - currentdayOfWeek);
			}

			calendar.add(Calendar.DAY_OF_MONTH, dayOfWeekIWant);

			c1 = calendar;
			return c1.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches the day name case-insensitively to a Calendar constant; any other text, null
	 * included, throws a checked Exception.
	 */
	private int dayOfWeekIWant(String dayOfWeekIWantString) throws Exception {
		int dayOfWeekIWant = 0;

		if ("sunday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.SUNDAY;
		} else if ("monday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.MONDAY;
		} else if ("tuesday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.TUESDAY;
		} else if ("wednesday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.WEDNESDAY;
		} else if ("thursday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.THURSDAY;
		} else if ("friday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.FRIDAY;
		} else if ("saturday".equalsIgnoreCase(dayOfWeekIWantString)) {
			dayOfWeekIWant = Calendar.SATURDAY;
		} else {
			throw new Exception("Invalid input, it must be \"DAY_OF_WEEK HOUR\"");
		}
		return dayOfWeekIWant;
	}
	
	@Override
	public ImagingStatus loadRecordByAccessionNumber(String accessionNumber) {
		return imagingStatusDao.loadRecordByAccessionNumber(accessionNumber);
	}
	
	@Override
	public Integer getMaxhoursByTransferCode(String modeOftrans) {
		return imageTransferMethodDao.getMaxhoursByTransferCode(modeOftrans);
	}

	@Override
	public ImagingStatus loadRecordByAccessionNumber(
			String accessionNumber, String remoteHospitalOrgCode) {
		return imagingStatusDao.loadRecordByAccessionNumber(accessionNumber,remoteHospitalOrgCode);
	}

	/**
	 * Uses the same insert-or-merge rule as the status saves, decided only by whether the log has
	 * an id.
	 */
	@Override
	public void saveImageTransferLogDAO(ImageTransferLog imgTransLog) {
		if(imgTransLog.getId()==null)
			imageTransferLogDao.save(imgTransLog);
		else
			imageTransferLogDao.merge(imgTransLog);
	}

	@Override
	public List<ImageTransferMethod> listImageTransferMethod() {
		return imageTransferMethodDao.list();
	}

	@Override
	public List<ImagingStatus> loadTransferInProgressImages(String imgTransCode, Integer maxHours) {
		return imagingStatusDao.loadTransferInProgressImages(imgTransCode,maxHours);
	}

	@Override
	public List<ImagingStatus> loadImagingBasedOnStatus(Integer[] status) {
		return imagingStatusDao.loadImagingBasedOnStatus(status);
	}
	
	@Override
	public List<ImagingStatus> loadIEPRequestedImagingStatus(List<String> nhsNumbers) {
		return imagingStatusDao.loadIEPRequestedImagingStatus(nhsNumbers);
	}
}
