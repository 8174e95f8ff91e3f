/*
 * Adds a patient, either the session's current one or several chosen by guid, to an upcoming
 * meeting whose tumour group matches a speciality. The GET handler works out the specialities and
 * the hospital, then builds a date-sorted map that holds existing unlocked future meetings plus
 * unsaved meetings generated from meeting schedules, and stores it on a session-scoped form. The
 * POST handler turns a chosen suggestion into a saved meeting, or reuses a duplicate. It then adds
 * each selected patient as a meeting item, may update a referral status, rebuilds the map and
 * redirects back with prgRedirect set, so the next GET renders the flashed form instead of
 * rebuilding it. The helpers create their own Calendar and date format per call, and each use of
 * calendar begins with setTime.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.dao.MeetingScheduleDAO;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.struts.forms.PatientsToNextMeetingForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.MeetingSchedule;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * The form lives in the session between the GET and the POST; when a request needs it and it is
 * absent, Spring raises HttpSessionRequiredException, which handleException below deals with.
 */
@SessionAttributes({"patientsToNextMeetingForm"})
@Controller
public class CurrentPatientToNextMeetingController {

	private static final Logger log = LoggerFactory.getLogger(CurrentPatientToNextMeetingController.class);
	public static final String MEETING_PATIENT_SESSION_KEY = "meetingPatient";
	
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private UserService userService;
	
	@Autowired 
	private PatientService patientService;
	
	@Autowired
	private HospitalsService hospitalsService;
	
	@Autowired
	private ReferralsPatientService referralsPatientService;
	
	@Autowired
	private MeetingScheduleDAO meetingScheduleDao;
	
	@Autowired
	private AccessControlService accessControlService;
	 
	@ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        // Keeps the query string so the retried request repeats the same task and parameters.
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

        // Add required form backing object to prevent further exceptions
        redirectAttributes.addFlashAttribute("patientsToNextMeetingForm", new PatientsToNextMeetingForm());

        return "redirect:" + redirectUrl;
    }
	 
	@ModelAttribute("patientsToNextMeetingForm")
	public PatientsToNextMeetingForm createFormObject() {
		// Used only when no session copy exists; on later requests Spring binds the session copy
		// instead of calling this.
		return new PatientsToNextMeetingForm();
	}
	
	
	 @RequestMapping(value = { "/emdt/addCurrentPatientToNextMeeting.form", "referrals/addCurrentPatientToNextMeeting.form","/nationalMDT/addCurrentPatientToNextMeeting.form" }, method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request, @ModelAttribute("patientsToNextMeetingForm") PatientsToNextMeetingForm patientsToNextMeetingForm) throws Exception {
		log.debug("formBackingObject start");
		
		if (!((WebApp) request.getSession().getAttribute("webapp"))
				.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		
		// Without a current patient there is nothing to add, so the user goes to the initial view
		// before any access check on a patient.
		if (app.getPatient() == null) {
			return "redirect:/initialView.jsp";
		}
		if (!accessControlService.patientAccess(app.getCurrentUser(), app.getPatient())) {
			throw new AccessDeniedException("Privilege violation: user does not have access to patient.");
		}
		
		// onSubmit sets prgRedirect and flashes the form, so after the redirect the form from the
		// POST is shown as is and only the flag is cleared; the next plain GET then builds afresh.
		if(!patientsToNextMeetingForm.isPrgRedirect()) {
			
			// Reassigning the parameter only changes the local variable; the new form reaches the
			// view and the session through modelMap at the end of this branch.
			patientsToNextMeetingForm = new PatientsToNextMeetingForm();
		 
		 	String task = request.getParameter("task");
		 	request.setAttribute("addToMeeting", true);
		 	
		 	if (StringUtils.isNotEmpty(task) && task.equals("selectNextMeeting")) { 
		 		
		 		List<String> speciality = new ArrayList<>();
		 		User currentUser = app.getCurrentUser();
		 		// The first user named admin stands in when the application has no current user,
		 		// because the hospital, organiser email and attendees below all read from a user.
		 		if (currentUser == null) {
		 			List<User> users = userService.findByUsernames("admin");
		 			currentUser = users.get(0);
		 		}
		 		Hospitals selectedHospital = getSelectedHospital(request, patientsToNextMeetingForm, currentUser);
		 		String site = request.getParameter("selectedspeciality");
		 		String isMultipleSelect = request.getParameter("isMultipleSelect");
		 		String[] selected;
		 		
		 		// In multiple-select mode a single parameter value holding a comma-separated list
		 		// is split, for example "a1,b2" becomes ["a1","b2"].
		 		if(StringUtils.isNotEmpty(isMultipleSelect) && isMultipleSelect.equals("true")) {
		 			
		 			selected = request.getParameterValues("selected");
		 			if(selected[0].contains(",")) {
		 				
		 				selected = selected[0].split(",");
		 			}
		 			
		 			// An explicit speciality parameter wins, and "allSpeciality" leaves the list
		 			// empty. An empty list matches no existing meetings, and it makes
		 			// createFutureMeetingList query schedules by hospital only, or all schedules.
		 			if (StringUtils.isNotEmpty(site)) {
		 				if(!site.equals("allSpeciality")) {
		 					speciality.add(site);
		 				}
		 			} else {			
		 				// Without a speciality parameter, the distinct specialities of every care
		 				// spell of every selected patient are collected; guids that resolve to no
		 				// patient are skipped.
		 				for (int i = 0; i < selected.length; i++) {
		 					Patient patient = patientService.getPatientByGuid(selected[i]);
							if (patient != null) {
			 					for(CareSpell careSpell : patient.getCareSpells()) {
			 						if (!speciality.contains(careSpell.getReferralsDefinition().getSpeciality())) {
			 							speciality.add(careSpell.getReferralsDefinition().getSpeciality());
			 						}
			 					}
							}
		 				}
		 			}
		 			
					 patientsToNextMeetingForm.setAddingCurrentPatient(false);
				}else {
					Patient patient = app.getPatient();
					selected = new String[1];
				 	selected[0] = patient.getGuid();
						 
					patientsToNextMeetingForm.setAddingCurrentPatient(true);
					
					if (StringUtils.isNotEmpty(site)) {
						if(!site.equals("allSpeciality")) {
							speciality.add(site);
						}
					} else {
						// For the current patient, the speciality comes from the current care
						// spell's referral definition, or else from its primary site; site is set
						// too, so the form shows the derived value as selected.
						CareSpell cs = app.getCurrentCareSpell();
						if (cs.getReferralsDefinition() != null) {
							speciality.add(cs.getReferralsDefinition().getSpeciality());
							site = cs.getReferralsDefinition().getSpeciality();
						} else {
							speciality.add(cs.getPrimarySite());
							site = cs.getPrimarySite();
						}
					}
				}
		 		
		 		patientsToNextMeetingForm.setSelectedspeciality(site);
				patientsToNextMeetingForm.setSpeciality(speciality);
				patientsToNextMeetingForm.setSelected(selected);
				
				Map<Meeting, Integer> futureMeetingMap = getFutureMeetingMap(speciality, session, currentUser, selectedHospital);
				
				// An empty map means that no existing meeting matched and no schedule produced a
				// meeting, so the page gets a message asking the user to pick a meeting manually.
				if (futureMeetingMap.size() <= 0) {
					
					log.warn("No suitable meeting templates were found");
					request.setAttribute("noSpecialtyErrMsg",
							"There is no meeting schedule for the chosen speciality and hospital, hence patient cannot be added to a meeting automatically. " 
					+ "Please select a meeting and then add the patient manually.  Alternatively, create a meeting schedule for this speciality and try again.");
				}
				
				patientsToNextMeetingForm.setFutureMeetingMap(futureMeetingMap);
				app.setMeetings(null);
				patientsToNextMeetingForm.setAction(null);
		 	}
		 	
		 	// Putting the form under the session attribute name replaces the session copy, so the
		 	// POST binds onto this form with its selection and specialities.
		 	modelMap.put("patientsToNextMeetingForm", patientsToNextMeetingForm);
		 	
		}else {
			patientsToNextMeetingForm.setPrgRedirect(false);
		}
		log.debug("exit formBackingObject");
		return "patientToNextMeeting";
	}
	
	 @RequestMapping(value = { "/emdt/addCurrentPatientToNextMeeting.form", "referrals/addCurrentPatientToNextMeeting.form","nationalMDT/addCurrentPatientToNextMeeting.form"  }, method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("patientsToNextMeetingForm") final PatientsToNextMeetingForm patientsToNextMeetingForm, HttpServletRequest request,
			BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {    
		log.info("start onSubmit");

		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		HttpSession session = request.getSession();
		
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		WebApp webapp =(WebApp) session.getAttribute("webapp");
		if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		User currentUser = app.getCurrentUser();
		if (currentUser == null) {
			List<User> users = userService.findByUsernames("admin");
			currentUser = users.get(0);
		}
		
		String hospId = patientsToNextMeetingForm.getSelectedHospital();
		Hospitals selectedHospital;
		// An empty hospital id becomes a null hospital, which removes the hospital filter from
		// both the meeting search and the schedule search.
		if(hospId.equals("")) {
			selectedHospital = null;
		}else {
			selectedHospital = hospitalsService.getHospitalById(Integer.parseInt(hospId));
		}
		
		// The GET after the redirect takes the prgRedirect branch, which skips setting
		// addToMeeting, so it is carried here as a flash attribute instead.
		redirectAttributes.addFlashAttribute("addToMeeting", true);  
		
		if(StringUtils.isNotEmpty(patientsToNextMeetingForm.getAction()) && patientsToNextMeetingForm.getAction().equals("addToSelectedMeeting")) { 
			String meetingId = patientsToNextMeetingForm.getMeetingId();
			
			// A suggested meeting not yet saved comes as "scheduleId=<id>,date=<yyyy-MM-dd>"
			if (meetingId.indexOf("scheduleId=") == 0) { 
				// Splitting "scheduleId=12,date=D" gives temp1 = ["scheduleId","12"] and temp2 =
				// ["date","D"].
				String[] temp = meetingId.split(",");
				 
				String[] temp1 = temp[0].split("=");
				String[] temp2 = temp[1].split("=");
			 
				MeetingSchedule meetingSchedule = meetingScheduleDao.load(Integer.parseInt(temp1[1]));
				Date futureDate = CalendarUtils.parseDate(temp2[1], "yyyy-MM-dd");
				
				// Start and end are the chosen day plus the schedule times in minutes; for
				// example, a start time of "09:30" adds 570 minutes.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(futureDate);
				Integer startTime = getStartTime(meetingSchedule);
				calendar.add(Calendar.MINUTE, startTime);
				Date startDate = calendar.getTime();
				
				calendar.setTime(futureDate);
				Integer endTime = getEndTime(meetingSchedule);
				calendar.add(Calendar.MINUTE, endTime);
				Date endDate = calendar.getTime();
	
				// Offset 0 keeps the computed dates, because setMeeting shifts by i*7 days.
				Meeting m = setMeeting(currentUser, meetingSchedule, startDate, endDate, 0); 
				
				// When a meeting with the same start, end, location, hospital and tumour group
				// already exists, the first one is reused and only gains the current user as an
				// email attendee if absent. The result is saved either way, and its id replaces
				// the suggestion string.
				List<Meeting> mList = meetingService.findDuplicateMeeting(m.getDate(),m.getEndDate(),m.getLocation(),m.getHospital().getId(),m.getTumourGroup()); 
					 
				if(mList != null && !mList.isEmpty()) {
					
					m = mList.get(0);
					
					if(m.getAttendeeById(currentUser.getId()) == null) {
						Attendee attendee = new Attendee();
						attendee.setUser(currentUser);
						attendee.setInviteMethod("email");
						m.getAttendees().add(attendee); 
					}
				}
				meetingService.saveOrUpdate(m);
				meetingId = m.getId().toString();
			} 
			
			// Ids of existing meetings come straight here; a meeting id that loads nothing sends
			// the user to the create-meeting page.
			Meeting meeting = meetingService.load(Integer.parseInt(meetingId));
			String createMeetingView = "../meetings/createAndEditMeeting.form?action=create";
			if (meeting == null) {
				return "redirect:" + createMeetingView;
			}
			
			String speciality = meeting.getTumourGroup();
			String[] selected = patientsToNextMeetingForm.getSelected() != null ? patientsToNextMeetingForm.getSelected() : new String[]{};
			
			// The selection may arrive as one comma-separated value, for example "a1,b2", and is
			// split as in the GET handler.
			if(selected.length > 0 && selected[0].contains(",")) {
				selected = selected[0].split(",");
			}
			
			 for (String id : selected) {
				Patient patient = patientService.getPatientByGuid(id);
				// Each patient is checked before being added. addPatientToMeeting saves per
				// patient, so a denial part way through leaves the earlier patients on the
				// meeting.
				if (!accessControlService.patientAccess(app.getCurrentUser(), patient)) {
					throw new AccessDeniedException("Privilege violation: user does not have access to patient.");
				}
				
				boolean alreadyInMeeting = false; 
				// Patients already discussed in this meeting are matched by equals and skipped
				// without a message.
				for (MeetingItem item : meeting.getItems()) {
					if (patient.equals(item.getPatientDiscussed())) { 
						alreadyInMeeting = true;
					}
				}
				if (!alreadyInMeeting) {
					log.info("add to meeting "+meeting.getId());
					addPatientToMeeting(patient, currentUser, meeting,webapp.isCoordinator());
					meeting = meetingService.load(meeting.getId());
					// Assign the NMDT referral
					if(meeting.getHospital().isVirtualHospital()) { 
						// The referral is read from the added patient's care spells (for the
						// session's patient, from the session's current care spell) and is used
						// only when it is referred to this meeting's hospital and still has status
						// STATUS_REFERRED; only coordinators move it on to
						// STATUS_ADDED_TO_MEETING.
						ReferralDetails referralDetails=null;
						List<CareSpell> careSpells = patient.equals(app.getPatient()) ? Collections.singletonList(app.getCurrentCareSpell()) : patient.getCareSpells();
						for (CareSpell careSpell : careSpells) {
							if(careSpell.getReferralDetails()!=null && meeting.getHospital().getId().equals(careSpell.getReferralDetails().getReferringToHospitalId()) &&   
									ReferralsUtil.STATUS_REFERRED.equals(careSpell.getReferralDetails().getReferralStatus()) )
								referralDetails=careSpell.getReferralDetails();
						}
							
							if(webapp.isCoordinator() && referralDetails!=null) {
								
								log.info("Update patient referral status to ASSIGNED for referral="+referralDetails.getReferralId());
								referralsPatientService.updateReferralDetailsStatus(referralDetails,ReferralsUtil.STATUS_ADDED_TO_MEETING);
							} else {
								log.debug("Not changing referral status for referral " + referralDetails);
							}
					 } 
					app.setMeetings(null);
				}
			}
			setPatientAddedSuccessMessage(redirectAttributes, speciality, meeting);
		
			// Each addition in the loop clears the meetings list, so a non-null list here means no
			// patient was added; the current meeting, if any, is then reloaded from the service.
			if(app.getMeetings() != null) { 
				app.setMeetings(null);
				if (app.getCurrentMeeting() != null) {
						Meeting tempMeeting = meetingService.load(app.getCurrentMeeting().getId());
						app.setCurrentMeeting(tempMeeting);
				}
			}
		}
		
		// The map is rebuilt on every POST from the specialities stored on the form during the
		// GET, so the page after the redirect reflects any newly saved meeting.
		Map<Meeting, Integer> futureMeetingMap = getFutureMeetingMap(patientsToNextMeetingForm.getSpeciality(), session, currentUser, selectedHospital);
		
		if (futureMeetingMap.size() <= 0) {
			log.warn("No suitable meeting templates were found");
			redirectAttributes.addFlashAttribute("noSpecialtyErrMsg",
					"There is no meeting schedule for the chosen speciality and hospital, hence patient cannot be added to a meeting automatically. " 
			+ "Please select a meeting and then add the patient manually.  Alternatively, create a meeting schedule for this speciality and try again.");
		}
		patientsToNextMeetingForm.setFutureMeetingMap(futureMeetingMap);
		patientsToNextMeetingForm.setPrgRedirect(true);
		
		redirectAttributes.addFlashAttribute("patientsToNextMeetingForm", patientsToNextMeetingForm);
		log.info("exit onSubmit");
		return "redirect:" + redirectUrl;
	}  
	
	private Map<Meeting, Integer> getFutureMeetingMap(List<String> speciality, HttpSession session, User currentUser, Hospitals selectedHospital) {
		// Builds the ordered map the page shows. Keys are meetings and values are null for
		// existing meetings or the schedule id for generated, unsaved ones. Existing meetings come
		// first, then generated ones top up the list, and everything is finally re-ordered by
		// start date.
		List<String> specialityList = new ArrayList<>();
		
		for(String specialityString : speciality) {
			if (StringUtils.isNotEmpty(specialityString)) {
				
				// Brackets are stripped and comma lists split; the joined string is kept as well,
				// so "[A,B]" yields "A", "B" and "A,B".
				specialityString = specialityString.replace("[", "");
				specialityString = specialityString.replace("]", "");
				
				if(specialityString.contains(",")) {
					specialityList.addAll(Arrays.asList(specialityString.split(",")));
				}
				specialityList.add(specialityString);
			}
		}
		
		Map<Meeting, Integer> futureMeetingMap = new LinkedHashMap<>();
		List<Meeting> meetings = getFutureMeetingsListBySpecialityAndHospital(session, currentUser, specialityList, selectedHospital);
		
		for (Meeting meeting : meetings) {
			futureMeetingMap.put(meeting, null);
		}
		
		// For example, with the default of 4 and one matching existing meeting, 3 meetings are
		// generated for each matching schedule; with 4 or more existing meetings none are
		// generated.
		int futureMeetingsToCreate = Integer.parseInt(WebApp.properties.getProperty("futureMeetingsToCreate", "4"));
		if (!meetings.isEmpty()) {
			futureMeetingsToCreate -= meetings.size();
		}
		if (futureMeetingsToCreate > 0) {
			futureMeetingMap.putAll(createFutureMeetingList(currentUser, specialityList, futureMeetingsToCreate, selectedHospital));
		}
		
		// Sorting a copy of the keys and reinserting them into a LinkedHashMap yields date order;
		// Collections.sort is stable, so meetings with equal start dates keep their earlier
		// relative order.
		List<Meeting> keys = new LinkedList<Meeting>(futureMeetingMap.keySet());
		Collections.sort(keys, new Comparator<Meeting>()
		         {
		           @Override
				public int compare(Meeting m1, Meeting m2) {
		             return m1.getDate().compareTo(m2.getDate());
		          }
		         });
		    
        Map<Meeting, Integer> sortedMap = new LinkedHashMap<Meeting, Integer>();
        for (Meeting key: keys) {
            sortedMap.put(key, futureMeetingMap.get(key));
        }
		
		return sortedMap;
	}
	
	private Hospitals getSelectedHospital(HttpServletRequest request, PatientsToNextMeetingForm patientsToNextMeetingForm, User currentUser) {
		// An absent hospId parameter selects the current user's hospital. An empty one means no
		// hospital and stores "" on the form. A non-numeric id or a failed lookup is logged and
		// returns null, leaving the form's selectedHospital unchanged.
		Hospitals selectedHospital = null; 
		String hospId = request.getParameter("hospId");
		if (hospId != null) {
			if (hospId.equals("")) {
				patientsToNextMeetingForm.setSelectedHospital("");
			} else {
				try {
					selectedHospital = hospitalsService.getHospitalById(Integer.parseInt(hospId));
					patientsToNextMeetingForm.setSelectedHospital(selectedHospital.getId().toString());
				}catch (NumberFormatException | HospitalException e) {
					log.warn("Problem with hospId param '" + hospId + "' : " + e.getMessage());
				}
			}
		} else {
			//by default set hospital id to the current user lead hospital id
			selectedHospital = currentUser.getHospital(); 
			patientsToNextMeetingForm.setSelectedHospital(selectedHospital.getId().toString());
		}
		return selectedHospital;
	}
	
	private List<Meeting> getFutureMeetingsListBySpecialityAndHospital(HttpSession session, User currentUser, List<String> specialityList, Hospitals selectedHospital) {
		// Keeps unlocked meetings whose tumour group equals an entry of specialityList and, when a
		// hospital is given, whose hospital has the same id. A repeated speciality adds the
		// meeting once per match, and getFutureMeetingMap counts each copy.
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		List<Meeting> list = new ArrayList<Meeting>();
		list = getMeetingList(webapp, currentUser);
		List<Meeting> meetings = new ArrayList<Meeting>(list.size());
		
		for(Meeting m : list) {
			for (String speciality : specialityList) {
				if ( speciality.equals(m.getTumourGroup()) && !m.isLocked()) {
					if (selectedHospital != null) {
						if (m.getHospital() != null && m.getHospital().getId().equals(selectedHospital.getId())) {
							meetings.add(m);
						}
					} else {
						meetings.add(m);
					}
				}
			}
		}		
		return meetings;
	}
	
	private List<Meeting> getMeetingList(WebApp webapp, User user) {
		// Users with the admin role or the all-patients role get every meeting after the current
		// time; others get what the service returns for their username.
		List<Meeting> list;
		
		if (webapp.hasAdminRole(user) || webapp.hasAccessToAllPatientsRole(user)) {
			list = meetingService.listAfter(new Date(), null, null, null);
		} else {
			list = meetingService.listAfter(new Date(), user.getUsername(), null, null);
		}
		return list;
	}
	
	private Map<Meeting, Integer> createFutureMeetingList(User currentUser, List<String> specialityList,  
			int futureMeetingsToCreate, Hospitals selectedHospital) {
		Map<Meeting, Integer> futureMeetingMap = new HashMap<>();
		Calendar calendar = Calendar.getInstance();
		
		Date nextMeetingDate = null;
		
		List<MeetingSchedule> meetingScheduleList; 
		if (specialityList.size() <= 0 && selectedHospital == null) {
			 meetingScheduleList = meetingScheduleDao.list();
		} else if (selectedHospital == null && specialityList.size() > 0)  { 
			 meetingScheduleList = meetingScheduleDao.loadBySpeciality(specialityList);
		} else if (selectedHospital != null && specialityList.size() <= 0) { 
			 meetingScheduleList = meetingScheduleDao.loadByHosspital(selectedHospital);
		} else {
			meetingScheduleList =  meetingScheduleDao.loadBySpecialityAndHospital(specialityList, selectedHospital);
		}
		
		if(meetingScheduleList != null && meetingScheduleList.size() > 0) {
			for(MeetingSchedule meetingSchedule : meetingScheduleList) {
				nextMeetingDate = new Date();
				
				Date futureDate = getFutureDate(nextMeetingDate, meetingSchedule);
				// futureDate is at the start of its day, so each time is that day plus the
				// schedule's minutes.
				calendar.setTime(futureDate);
				
				Integer startTime = getStartTime(meetingSchedule);
                calendar.add(Calendar.MINUTE, startTime);
                Date startDate = calendar.getTime();
				
				calendar.setTime(futureDate);
				Integer endTime = getEndTime(meetingSchedule);
                calendar.add(Calendar.MINUTE, endTime);
                Date endDate = calendar.getTime();
                // count is shared across the loop, so each new meeting starts from the week after
                // the previous one. For example, with 3 to create and week 1 taken, weeks 0, 2 and
                // 3 are kept.
                int count = 0;
                
				for(int i = 0; i < futureMeetingsToCreate; i++) { 
					
					List<Meeting> meetingFromDB = null;
					Meeting m = null;
					// Skip weeks that already have a matching meeting in the database
					do {
						m = setMeeting(currentUser, meetingSchedule, startDate, endDate, count); 
						meetingFromDB = meetingService.findDuplicateMeeting(m.getDate(),m.getEndDate(),m.getLocation(),m.getHospital().getId(),m.getTumourGroup());
						count++;
					} while (meetingFromDB != null && meetingFromDB.size() > 0);
					// The schedule id as value is what tells generated meetings apart from
					// existing ones, which map to null.
					futureMeetingMap.put(m, meetingSchedule.getId());
				}
			}
		}
		
		return futureMeetingMap;
	}
	
	private Meeting setMeeting(User currentUser, MeetingSchedule meetingSchedule, Date startDate, Date endDate, int i) {
		
		Meeting m = new Meeting();
		
		m.setTumourGroup(meetingSchedule.getSpeciality());
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, i*7);
		// The notes, title and date all use the shifted start held in calendar, so calendar must
		// not be reset before setDate.
		m.setNotes("Meeting created automatically on " + calendar.getTime());
		
		DateFormat sdfMeetingTitle = new SimpleDateFormat("HH:mm dd MMM yyyy");
		String specialityDescription = ListSession.getListManager().lookupList("EMDT", "speciality", meetingSchedule.getSpeciality());
		if (StringUtils.isEmpty(specialityDescription)) {
			log.warn("Missing item in list 'speciality' : " + m.getTumourGroup());
			specialityDescription = m.getTumourGroup();
		}
		m.setTitle(specialityDescription+ " MDT meeting " + sdfMeetingTitle.format(calendar.getTime()));
		
		m.setDate(calendar.getTime());
		calendar.setTime(endDate);
		calendar.add(Calendar.DAY_OF_MONTH, i*7);
		m.setEndDate(calendar.getTime());
		
		m.setOrganiserEmailAddress(currentUser.getEmail());
		m.setLocation(meetingSchedule.getLocation());
		m.setFormPath(meetingSchedule.getFormPath());
		if (meetingSchedule.getPatientSummary() != null) {
			m.setSummaryId(meetingSchedule.getPatientSummary().getId());
		}
		m.setHospital(meetingSchedule.getHospital());
		
		addAttendee(currentUser, meetingSchedule, m);
		m.setVirtualMeeting(meetingSchedule.getVirtualMeeting());
		
		return m;
	}

	private void addAttendee(User currentUser, MeetingSchedule meetingSchedule, Meeting m) {
		// Copies every schedule attendee as an email invite, then adds the current user only when
		// no schedule attendee has the same id, so the organiser appears exactly once.
		boolean addCurrentUser = true;
		for (User user : meetingSchedule.getAttendees()) {
			 
			Attendee attendee = new Attendee();
			attendee.setUser(user);
			attendee.setInviteMethod("email");
			m.getAttendees().add(attendee);
			
			if (user.getId().equals(currentUser.getId())) {
				addCurrentUser = false;
			}
		}
		
		if (addCurrentUser) {
			Attendee attendee = new Attendee();
			attendee.setUser(currentUser);
			attendee.setInviteMethod("email");
			m.getAttendees().add(attendee);
		}
	}
	
	private Date getFutureDate(Date nextMeetingDate, MeetingSchedule meetingSchedule)
	{
		 DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		 Calendar calendar = Calendar.getInstance();
		 String dateStr = sdf.format(nextMeetingDate);
		 try {
			nextMeetingDate = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		 
		 Date futureDate;
		 int count = 0;
		 do {
			// getDateOfWeekDay uses its own Calendar and the current time, so the week offset
			// comes only from count; each further loop pass moves the candidate seven days on.
			Date date = getDateOfWeekDay(meetingSchedule.getDayOfWeek());
			dateStr = sdf.format(date);
			 try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setTime(date);
							 
			Integer startTime = getStartTime(meetingSchedule);
			calendar.add(Calendar.MINUTE, startTime);
			calendar.add(Calendar.DAY_OF_MONTH, count*7);
			 futureDate = calendar.getTime();
			 count++;
		}while(futureDate.before(nextMeetingDate) || futureDate.equals(nextMeetingDate)) ;
		
		calendar.setTime(futureDate);
		CalendarUtils.setStartOfDay(calendar);
		futureDate = calendar.getTime();
		 
		return futureDate;
	}
	
	private void setPatientAddedSuccessMessage(RedirectAttributes redirectAttributes, String speciality, Meeting nextMeeting) {
		// The message shows the speciality description from the list manager, followed by the
		// meeting's start date and time in the two given formats.
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(nextMeeting.getDate());

		String specialityDescription = ListSession.getListManager().lookupList("EMDT", "speciality", speciality);
		String message = "Patient has been added to "+specialityDescription+" meeting scheduled for "+CalendarUtils.formatDate(nextMeeting.getDate(),"E dd MMM yyyy")+" at "+CalendarUtils.formatDate(nextMeeting.getDate(), "HH:mm")+".";
		redirectAttributes.addFlashAttribute("PatientAddedToMeetingMessage", message);
		redirectAttributes.addFlashAttribute("actionResponse","PatientAddedToMeeting");
	}
	
	private void addPatientToMeeting(Patient patient, User currentUser, Meeting meeting, boolean isCoordinator) {
		
		MeetingItem newItem = new MeetingItem();
				
		newItem.setPatientDiscussed(patient);
		newItem.setDiscussed(true);
		newItem.setMeetingItemActionCompleted(false);
		meeting.getItems().add(newItem);
		// NMDT coordinators get a distinct audit action
		String auditAction="Current Patient To Meeting";
		// Coordinators adding to a meeting at a virtual hospital are audited under a separate
		// action name.
		if(isCoordinator && meeting.getHospital().isVirtualHospital())
			auditAction="NMDM Submission Assigned";
		
		String meetingMsg = "Patient Details  Name: " + patient.getFullName() + ", Meeting Details Name: " + meeting.getTitle();
		Auditor.logAuditRecords(currentUser.getId(), patient.getId(),  auditAction, meetingMsg, //$NON-NLS-1$
				 "REFERRALS", null);  
		meetingService.saveOrUpdate(meeting); 
	}
	
	private Integer getEndTime(MeetingSchedule meetingSchedule) {
		// Converts "HH:mm" into minutes after midnight, for example "17:45" gives 17*60+45 = 1065.
		// A value without a colon makes substring throw StringIndexOutOfBoundsException, and
		// non-digits make parseInt throw NumberFormatException.
		String strEndTime = meetingSchedule.getEndTime();
		int indexOfColon = strEndTime.indexOf(":");
		String str1 = strEndTime.substring(0, indexOfColon);
		String str2 =  strEndTime.substring(indexOfColon+1, strEndTime.length());
		
		Integer int1 = Integer.parseInt(str1) * 60;
		Integer endTime  = int1 + Integer.parseInt(str2);
		return endTime;
	}
	
	private Integer getStartTime(MeetingSchedule meetingSchedule) {
		// Same conversion for the start time, for example "09:30" gives 9*60+30 = 570.
		String strStartTime = meetingSchedule.getStartTime();
		int indexOfColon = strStartTime.indexOf(":");
		String str1 = strStartTime.substring(0, indexOfColon);
		String str2 =  strStartTime.substring(indexOfColon+1, strStartTime.length());
		
		Integer int1 = Integer.parseInt(str1) * 60;
		Integer startTime  = int1 + Integer.parseInt(str2);
		return startTime;
	}
	
	private Date getDateOfWeekDay(String weekday) {
		// Days ahead are want minus today when the wanted day is today or later in the week,
		// otherwise want plus 7 minus today. For example, on Thursday (5) asking for Tuesday (3)
		// gives 3+7-5 = 5 days. The result keeps the current time of day, and an unknown name is
		// logged and returns null.
		try {
            int dayOfWeekIWant = dayOfWeekIWant(weekday);
            Calendar calendar = Calendar.getInstance();
            int currentdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeekIWant >= currentdayOfWeek) {
                dayOfWeekIWant -= currentdayOfWeek;
            } else {
                dayOfWeekIWant += (7 - currentdayOfWeek);
            }
 
            calendar.add(Calendar.DATE, dayOfWeekIWant);
            return calendar.getTime();
        } catch (Exception e) {
        	log.warn(e.getMessage());
        }
 
        return null;
	}
	
	private int dayOfWeekIWant(String dayOfWeekIWantString) throws Exception {
        // Matches English day names case-insensitively to the Calendar constants SUNDAY (1) to
        // SATURDAY (7); any other string throws.
        int dayOfWeekIWant;
 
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
}
