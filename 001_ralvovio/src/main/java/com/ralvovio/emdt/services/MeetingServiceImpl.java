/*
 * Provides the meeting service by passing most calls to three DAOs: meetings, meeting items and
 * item blogs. The methods that do their own work filter and convert results, enforce a
 * configurable cap on how many meetings may be created, and edit an item's blog by loading it,
 * changing it and merging it back. The main conversion turns flat query rows into MeetingDto
 * objects, each holding lists of attendees and items. No state is kept between calls apart from
 * the injected DAOs.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.MeetingBlogDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dao.MeetingItemDAO;
import com.ralvovio.emdt.dto.MeetingAttendeeDto;
import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.dto.MeetingItemDto;
import com.ralvovio.emdt.spring.dto.PatientInMeetingDTO;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("meetingService")
public class MeetingServiceImpl implements MeetingService {

	/**
	 * Used when the emdt_max_meetings property is absent or is not a number.
	 */
	private static final int EMDT_MAX_MEETINGS = 20; // Default maximum limit.

	@Autowired
	private MeetingDAO meetingDao;
	
	@Autowired
	private MeetingItemDAO meetingItemDao;
	
	@Autowired
	private MeetingBlogDAO meetingBlogDao;
	
	@Override
	public Meeting load(Integer meetingId) {
		return meetingDao.load(meetingId);
	}

	@Override
	public List<Meeting> list(Date start, Date end, String attendeeName, Integer hospitalId, String speciality) {
		return meetingDao.list(start,end, attendeeName, hospitalId, speciality);
	}
	
	@Override
	public List<Meeting> listBefore(Date date, String attendeeName, Integer hospitalId, String speciality) {
		return meetingDao.listBefore(date, attendeeName, hospitalId, speciality);
	}

	@Override
	public List<Meeting> listAfter(Date date, String attendeeName, Integer hospitalId, String speciality) {
		return meetingDao.listAfter(date, attendeeName, hospitalId, speciality);
	}

	@Override
	public int getMeetingCount() {
		return meetingDao.getMeetingCount();
	}
	
	@Override
	public List<Meeting> listByAttendee(String attendeeName) {
		return meetingDao.listByAttendee(attendeeName);
	}

	@Override
	public List<Meeting> listByAttendees(List<String> attendeeNames, Date meetingDate1, Date meetingDate2, Integer hospitalId, String speciality) {
		return meetingDao.listByAttendees(attendeeNames, meetingDate1, meetingDate2, hospitalId, speciality);
	}

	@Override
	public  List<Meeting> listMeetingsByCurrentUser(String attendeeOrUserName,Integer userId, Date meetingDate1, Date meetingDate2) {
		return meetingDao.listMeetingsByCurrentUser(attendeeOrUserName, userId, meetingDate1, meetingDate2);
	}
	
	@Override
	public List<Meeting> listAfterBySpeciality(String speciality) {
		return meetingDao.listAfterBySpeciality(speciality);
	}
	
	@Override
	public List<Meeting> findDuplicateMeeting(Date startDate,Date endDate, String location, Integer hospitalId, String tumourGroup) {
		return meetingDao.findDuplicateMeeting(startDate,endDate,location,hospitalId,tumourGroup);
	}
	
	
	@Override
	public List<String> getDisplayList(List<PatientInMeetingDTO> meetingDTOList) {
		List<String> displayList = new ArrayList<String>();
		for(PatientInMeetingDTO patientInMeetingDTO:meetingDTOList){
			displayList.add(patientInMeetingDTO.getMeetingItem().getPatientDiscussed().getGuid());
		}
		return displayList;
	}	

	
	
	/**
	 * Keeps only the map entries that pass every criterion that was given, then wraps them as
	 * DTOs. When nothing matches it returns null rather than an empty list, so callers must check
	 * for null.
	 */
	@Override
	public List<PatientInMeetingDTO> filterByAllCriteria(Map<MeetingItem, Meeting> meetingAndItemMap, String patientForename, String patientSurname, String speciality, String meetingdate,String hospitalnumber,
			String clickedFrom,DateRange range) {
		MeetingItem item;
		Meeting meeting;
		List<PatientInMeetingDTO> meetingDTOList = null;
		Map<MeetingItem, Meeting> meetingAndItemMapNew = new HashMap<MeetingItem, Meeting>();
		
		for(Entry<MeetingItem, Meeting> meetingAndItemEntry :meetingAndItemMap.entrySet()) {
			item = meetingAndItemEntry.getKey();
			meeting = meetingAndItemEntry.getValue();
			
			// Each criterion either is not given or must match
			if(StringUtils.isEmpty(patientForename) || (StringUtils.isNotEmpty(patientForename) &&  item.getPatientDiscussed().getForename().equalsIgnoreCase(patientForename))) {
				if(StringUtils.isEmpty(patientSurname) || (StringUtils.isNotEmpty(patientSurname) &&  item.getPatientDiscussed().getSurname().equalsIgnoreCase(patientSurname))) {
					if(StringUtils.isEmpty(speciality) || (StringUtils.isNotEmpty(speciality) &&  meeting.getTumourGroup().equalsIgnoreCase(speciality))) {
						if(StringUtils.isEmpty(hospitalnumber) || (StringUtils.isNotEmpty(hospitalnumber) &&  item.getPatientDiscussed().getHospitalNumber().equalsIgnoreCase(hospitalnumber))) {
							// Only the presence of meetingdate is tested here; the comparison uses
							// range. Both bounds are strict, so a meeting dated exactly at range
							// start or end is left out.
							if(StringUtils.isEmpty(meetingdate) || (StringUtils.isNotEmpty(meetingdate) &&  (meeting.getDate().after(range.getStart()) && meeting.getDate().before(range.getEnd())))) {
								meetingAndItemMapNew.put(item, meeting); 	
							}
						}
					}
				}
			}
		}
		if(!meetingAndItemMapNew.isEmpty())
			meetingDTOList = convertMeetingListTODto(meetingAndItemMapNew);
		
		return meetingDTOList;
	}
	
	@Override
	public void saveOrUpdate(Meeting meeting) {
		// A null id marks an entity that was never stored, so it is inserted; any other id is
		// merged onto the stored row.
		if(meeting.getId() == null){
			meetingDao.save(meeting);
		}
		else{
			merge(meeting);
		}
	}

	@Override
	public void merge(Meeting meeting) {
		meetingDao.merge(meeting);
	}
	
	@Override
	public void deleteMeeting(Meeting meeting) {
		meetingDao.delete(meeting);

	}
	/**
	 * Returns true without counting when the property is "unlimited". Otherwise a numeric property
	 * replaces the default, and an unparsable one keeps 20. For example, with the property "5" and
	 * 5 stored meetings, 5 < 5 is false, so creation is refused.
	 */
	@Override
	public boolean isCreateMeetingAllowed() {
		// Get the current limit
		int max = EMDT_MAX_MEETINGS; // Default limit.
		String maxMeetings = WebApp.accessProperties.getProperty("emdt_max_meetings");
		if (maxMeetings != null) {
			if ("unlimited".equals(maxMeetings)) {
				return true;
			} else {

				// Parse the limit
				try {
					max = Integer.parseInt(maxMeetings);
				} catch (NumberFormatException e) {
					// Any problem and the default will be used
				}
			}
		}

		// Find number of current meetings & test
		return meetingDao.getMeetingCount() < max;
	}

	/**
	 * Uses the same null-id rule as saveOrUpdate(Meeting): a new item is saved, an existing one is
	 * merged.
	 */
	@Override
	public void saveOrUpdate(MeetingItem item) {
		if(item.getId() == null) {
			meetingItemDao.save(item);
		} else {
			meetingItemDao.merge(item);
		}
	}
	
	@Override
	public Date findLastDiscussed(Integer id) {
		return meetingItemDao.findLastDiscussed(id);
	}
	
	@Override
	public int getFutureMeetingsMyPatientCount(Integer userId,
			Integer hospitalId) {
		return meetingItemDao.getFutureMeetingsMyPatientCount(userId, hospitalId);
	}

	@Override
	public int getPastMeetingsMyPatientCount(Integer userId, Integer hospitalId) {
		return meetingItemDao.getPastMeetingsMyPatientCount( userId, hospitalId);
	}

	@Override
	public Map<Integer,Date> findNewestMeetingForPatientListByHospital(Integer hospitalId) {
		return meetingItemDao.findNewestMeetingForPatientListByHospital(hospitalId);
	}

	@Override
	public List<Object[]> getMeetingByPatientAndNote(Integer patientId, int consultationNoteId) {
		return meetingItemDao.getMeetingByPatientAndNote(patientId, consultationNoteId);
	}
	
	@Override
	public List<MeetingItemBlog> getBlogPosts(Integer meetingId,Integer patientId) {
		
		List<MeetingItemBlog> blogPosts = meetingBlogDao.listBlogForMeetingPatient(meetingId, patientId);
		
		return blogPosts;
	}

	/**
	 * The DAO lookup takes patientId before meetingId, the reverse of this method's parameters.
	 * The post is added to the item's comment set, and the item is merged so the change is stored
	 * with it.
	 */
	@Override
	public void addBlogPost(Integer meetingId, Integer patientId, MeetingItemBlog blogPost) {

		MeetingItem mi = meetingItemDao.findByPatientAndMeeting(patientId, meetingId);
		mi.getBlogComments().add(blogPost);
		meetingItemDao.merge(mi);
	}
	
	@Override
	public void lockMeetingBlog(Integer meetingId, Integer patientId,Integer userId) {
		
		MeetingItem mi = meetingItemDao.findByPatientAndMeeting(patientId, meetingId);
		mi.setBloggingAllowed(false);
		meetingItemDao.merge(mi);
	}
	
	@Override
	public void unlockMeetingBlog(Integer meetingId, Integer patientId, Integer userId){
		
		MeetingItem mi = meetingItemDao.findByPatientAndMeeting(patientId, meetingId);
		mi.setBloggingAllowed(true);
		meetingItemDao.merge(mi);
	}
	

	@Override
	public void deleteBlogPost(Integer meetingId, Integer patientId, int blogPostId) {

		
		MeetingItem mi = meetingItemDao.findByPatientAndMeeting(patientId, meetingId);
		Set<MeetingItemBlog> posts = mi.getBlogComments();
		
		for(MeetingItemBlog post:posts) {
			if(post.getId() == blogPostId) {
				posts.remove(post);
				// Stops right after the removal so the loop never steps on through the set it has
				// just changed.
				break;
			}
		}
		
		meetingItemDao.merge(mi);
	}
	
	@Override
	public boolean isBlogLocked(int meetingId, int patientId) {
		boolean locked = true;
		MeetingItem mi = meetingItemDao.findByPatientAndMeeting(patientId, meetingId);

		if(mi != null) {
			if(mi.getBloggingAllowed()) {
				locked = false;
			}
		}
		
		return locked;
	}
	@Override
	public void setMeetingResponses(MeetingItem currentMeetingItem, List<ConsultationNote> responseForms){
		if (responseForms !=null && ! responseForms.isEmpty()) {
			ConsultationNote consultationNote = responseForms.get(0);
			if (consultationNote.getValue("dateOfInformation") != null)
				currentMeetingItem.getMeetingResponse().setDateOfInformation(consultationNote.getValue("dateOfInformation").getCode());
			
			if (consultationNote.getValue("Response") != null)
				currentMeetingItem.getMeetingResponse().setResponsetoPrimaryClinician(consultationNote.getValue("Response").getCode());

			if(consultationNote.getValue("title") != null)
				currentMeetingItem.getMeetingResponse().setTitle(consultationNote.getValue("title").getCode());
			
		}
	}
	
	@Override
	public List<MeetingDto> listMeetingsDetails(List<String> attendeeNames, Date startDate, Date endDate, Integer hospitalId, String speciality) {
			List<Object[]> meetingsDetailsList = meetingDao.listMeetingsDetails(startDate, endDate, hospitalId, speciality);
			return convertToMeetingDtoList(attendeeNames, meetingsDetailsList);
	}
	
	@Override
	public List<MeetingDto> listMeetingsDetails(List<String> attendeeNames, Date startDate, Date endDate, Integer hospitalId, String speciality, int pageNumber, int pageSize){
			List<Object[]> meetingsDetailsList = meetingDao.listMeetingsDetails(startDate, endDate, hospitalId, speciality, pageNumber, pageSize);			
			return convertToMeetingDtoList(attendeeNames, meetingsDetailsList);
	}
	
	/**
	 * Rebuilds MeetingDto objects from flat rows, one row per meeting, attendee and item
	 * combination. Column 0 is the meeting id, 1 to 10 and 22 are meeting fields, 11 to 16 are
	 * attendee fields, and 17 to 21 and 23 are item fields.
	 */
	private List<MeetingDto> convertToMeetingDtoList(List<String> attendeeNames, List<Object[]> meetingsDetailsList){
		List<MeetingDto> meetingDtoList = new ArrayList<MeetingDto>();
		
		// Group the results by Meeting
		Map<Integer,List<Object[]>> meetingIdResultsMap = new HashMap<Integer,List<Object[]>>();
		for(Object[] object : meetingsDetailsList){
			// The first row seen for a meeting id starts that meeting's list, and later rows are
			// added to it.
			if(meetingIdResultsMap.get(object[0])!= null){ //Meeting id
				meetingIdResultsMap.get(object[0]).add(object);
			}else{
				List<Object[]> newlist = new ArrayList<Object[]>();
				newlist.add(object);
				meetingIdResultsMap.put((Integer)object[0], newlist); //Meeting id
			}
		}
		// Filter by attendee
		if(attendeeNames != null){
			Map<Integer,List<Object[]>> meetingIdResultsMapByAttendees = new HashMap<Integer,List<Object[]>>();
			for(Entry<Integer,List<Object[]>> entry : meetingIdResultsMap.entrySet()){
				for(Object[] object : entry.getValue()){
					if(attendeeNames.contains(object[12])){ //Attendee username
						meetingIdResultsMapByAttendees.put(entry.getKey(), entry.getValue());
						break;
					}
				}
			}
			meetingIdResultsMap = meetingIdResultsMapByAttendees;
		}
		
		// Convert each list of meeting object[] to a MeetingDto object
		for(Entry<Integer,List<Object[]>> meetingDtoResults : meetingIdResultsMap.entrySet()){
			
			// Group the attendees by AttendeeId (set) 
			Map<Integer,Object[]> attendeesUserIdResultsMap = new HashMap<Integer,Object[]>();
			for(Object[] object: meetingDtoResults.getValue()){
				// Removes duplicate attendees by user id, keeping the first row for each. Rows
				// with no attendee add nothing, so a meeting with no attendees gets an empty list.
				if(object[11] != null && !attendeesUserIdResultsMap.containsKey((Integer)object[11])){ // Attendees user id
					attendeesUserIdResultsMap.put((Integer)object[11], object); // Attendees user id
				}
			}
			
			// Group the meeting items by ItemId (set) 
			Map<Integer,Object[]> meetingItemsIdResultsMap = new HashMap<Integer,Object[]>();
			for(Object[] object: meetingDtoResults.getValue()){
				// Removes duplicate items by item id in the same way, since the join repeats each
				// item once for every attendee.
				if(object[17] != null && !meetingItemsIdResultsMap.containsKey((Integer)object[17])){ // MeetingItem id
					meetingItemsIdResultsMap.put((Integer)object[17], object); // MeetingItem id
				}
			}
			
			MeetingDto meetingDto = new MeetingDto();
			
			// Meeting-level fields are all taken from the group's first row, because every row in
			// the group carries the same meeting columns.
			meetingDto.setMeeting_id(meetingDtoResults.getValue().get(0)[0]!= null ? (Integer)meetingDtoResults.getValue().get(0)[0] : null); //Meeting Id
			meetingDto.setMeeting_title(meetingDtoResults.getValue().get(0)[1]!= null ? (String)meetingDtoResults.getValue().get(0)[1] : null); //Meeting Title
			meetingDto.setMeeting_date(meetingDtoResults.getValue().get(0)[2]!= null ? (Date)meetingDtoResults.getValue().get(0)[2] : null); //Meeting Date
			meetingDto.setMeeting_endDate(meetingDtoResults.getValue().get(0)[3]!= null ? (Date)meetingDtoResults.getValue().get(0)[3] : null); //Meeting EndDate
			meetingDto.setMeeting_tumourGroup(meetingDtoResults.getValue().get(0)[4]!= null ? (String)meetingDtoResults.getValue().get(0)[4] : null); //Meeting TumourGroup
			meetingDto.setMeeting_summaryId(meetingDtoResults.getValue().get(0)[5]!= null ? (Integer)meetingDtoResults.getValue().get(0)[5] : null); //Meeting SummaryId
			meetingDto.setMeeting_formPath(meetingDtoResults.getValue().get(0)[6]!= null ? (String)meetingDtoResults.getValue().get(0)[6] : null); //Meeting FormPath
			meetingDto.setMeeting_location(meetingDtoResults.getValue().get(0)[7]!= null ? (String)meetingDtoResults.getValue().get(0)[7] : null); //Meeting Location
			meetingDto.setMeeting_locked(meetingDtoResults.getValue().get(0)[8]!= null ? (Boolean)meetingDtoResults.getValue().get(0)[8] : null); //Meeting Locked
			
			meetingDto.setMeeting_hospital_id(meetingDtoResults.getValue().get(0)[9]!= null ? (Integer)meetingDtoResults.getValue().get(0)[9] : null); //Meeting Hospital id
			meetingDto.setMeeting_hospital_hospitalName(meetingDtoResults.getValue().get(0)[10]!= null ? (String)meetingDtoResults.getValue().get(0)[10] : null); //Meeting Hospital name
			
			meetingDto.setMeeting_guid(meetingDtoResults.getValue().get(0)[22]!= null ? (String)meetingDtoResults.getValue().get(0)[22] : null); //Meeting Guid
			
			// Attendees	
			List<MeetingAttendeeDto> meetingAttendeeDtoList = new ArrayList<MeetingAttendeeDto>();
			for(Entry<Integer,Object[]> meetingAttendeeDtoResults : attendeesUserIdResultsMap.entrySet()){
				Object[] attendeeRow = meetingAttendeeDtoResults.getValue();
				MeetingAttendeeDto meetingAttendeeDto = new MeetingAttendeeDto();
				meetingAttendeeDto.setMeeting_attendees_user_id((Integer)attendeeRow[11]); // Attendees user id
				meetingAttendeeDto.setMeeting_attendees_user_username((String)attendeeRow[12]); // Attendees user username
				meetingAttendeeDto.setMeeting_attendees_user_forename((String)attendeeRow[13]); // Attendees user forename
				meetingAttendeeDto.setMeeting_attendees_user_surname((String)attendeeRow[14]); // Attendees user surname
				meetingAttendeeDto.setMeeting_attendees_user_email((String)attendeeRow[15]); // Attendees user email
				meetingAttendeeDto.setMeeting_attendees_attendedMeeting((Boolean)attendeeRow[16]); // Attendees attendedMeeting
				
				meetingAttendeeDtoList.add(meetingAttendeeDto);
			}
			meetingDto.setMeetingAttendeeDtoList(meetingAttendeeDtoList);

			// Meeting items
			List<MeetingItemDto> meetingItemDtoList = new ArrayList<MeetingItemDto>();
			for(Entry<Integer,Object[]> meetingItemsDtoResults : meetingItemsIdResultsMap.entrySet()){
				Object[] itemRow = meetingItemsDtoResults.getValue();
				MeetingItemDto meetingItemDto = new MeetingItemDto();
				meetingItemDto.setMeeting_items_id((Integer)itemRow[17]); // MeetingItem id
				meetingItemDto.setMeeting_items_patientDiscussed_id((Integer)itemRow[18]); // MeetingItem patientDiscussed id
				meetingItemDto.setMeeting_items_patientDiscussed_forename((String)itemRow[19]); // MeetingItem patientDiscussed forename
				meetingItemDto.setMeeting_items_patientDiscussed_surname((String)itemRow[20]); // MeetingItem patientDiscussed surname
				meetingItemDto.setMeeting_items_discussed((Boolean)itemRow[21]); // MeetingItem discussed
				meetingItemDto.setMeeting_items_guid((String)itemRow[23]); // MeetingItem guid
				
				meetingItemDtoList.add(meetingItemDto);
			}
			meetingDto.setMeetingItemDtoList(meetingItemDtoList);
			
			meetingDtoList.add(meetingDto);
		}
		
		// HashMap iteration order is arbitrary, so the result is ordered by MeetingDto's own
		// natural ordering.
		Collections.sort(meetingDtoList);
		
		return meetingDtoList;
	}
	
	@Override
	public MeetingItem loadMeetingItem(Integer meetingItemId) {
		return meetingItemDao.load(meetingItemId);
	}
	
	@Override
	public List<Meeting> getPatientMeetings(Integer patientId) {
		return meetingDao.getPatientMeetings(patientId);
	}

	@Override
	public Map<MeetingItem, Meeting> getPastMeetingsMyPatient(Integer userId,
			Integer hospitalId) {
		return meetingItemDao.getPastMeetingsMyPatient( userId, hospitalId);
	        
	}

	@Override
	public Map<MeetingItem, Meeting> getFutureMeetingsMyPatient(Integer userId,Integer hospitalId) {
		return meetingItemDao.getFutureMeetingsMyPatient(userId,hospitalId);
	}

	@Override
	public List<PatientInMeetingDTO> convertMeetingListTODto(Map<MeetingItem, Meeting> meetingAndItemMap) {
		
		List<PatientInMeetingDTO> meetingDTOList = new ArrayList<PatientInMeetingDTO>();

		if(!meetingAndItemMap.isEmpty()) {
			
			for(Entry<MeetingItem, Meeting> meetingAndItemEntry :meetingAndItemMap.entrySet()) {
				PatientInMeetingDTO patientInMeetingDTO = new PatientInMeetingDTO();
				patientInMeetingDTO.setMeeting(meetingAndItemEntry.getValue());
				patientInMeetingDTO.setMeetingItem(meetingAndItemEntry.getKey());
				
				meetingDTOList.add(patientInMeetingDTO);
			}
		}	
		
		return meetingDTOList;
	}
	
	@Override
	public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
		return meetingDao.getPatientSummaryReferences(selectedIds);
	}

	@Override
	public Meeting loadByGuid(String meetingGuid) {
		return meetingDao.loadByGuid(meetingGuid);
	}

	/**
	 * Checks if user is an attendee of any of the meetings in which current patient
	 * is a part of.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isUserInMeetingWithPatient(User user, Patient patient) {

		// result
		boolean userInMeeting = false;
		
		// fetch patient meetings
		List<Meeting> meetings = meetingDao.getPatientMeetings(patient.getId());
		
		// Returns true at the first attendee whose user id matches, checking the patient's
		// meetings one by one. Ids are compared with equals, since Integer objects compared with
		// == match by reference.
		if(meetings != null) {
			// get attendees
			for(Meeting m:meetings) {
				for(Attendee attendee:m.getAttendees()) {
					if(attendee.getUser().getId().equals(user.getId())) {
						return true;
					}
				}
			}
		}

		return userInMeeting;
	}
	

	/**
	 * Loads the meeting item with the given guid.
	 * 
	 * @param currentMeeting
	 * @param currentItemGuid
	 */
	@Override
	public MeetingItem loadItemAndSetBlogItems(Meeting currentMeeting, String currentItemGuid) {
		
		// get patient list item
		MeetingItem currentItem = meetingItemDao.loadByGuid(currentItemGuid);
		
		return currentItem;
	}

	
}
