package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingScheduleService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.MeetingSchedule;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.User;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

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

@SessionAttributes({"meetingSchedule"})
@Controller
public class MeetingScheduleController {
	private static final Logger log = LoggerFactory.getLogger(MeetingScheduleController.class);

	@Autowired
	private MeetingScheduleService meetingScheduleService;
	@Autowired
	private HospitalsService hospitalsService;
	@Autowired
	private NamedListService namedListService;

	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request,
									final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("meetingSchedule", new MeetingSchedule());

		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("meetingSchedule")
	public MeetingSchedule setupForm() {
		return new MeetingSchedule();
	}

	@RequestMapping(value= "/meetings/meetingSchedule.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("meetingSchedule") MeetingSchedule meetingSchedule) throws Exception {
		log.info("Entering formBackingObject()....");

		// First, ensure the user has the right role
		WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
		if(!webapp.isAnyRoleGranted(new String[]{"ROLE_MEETING_ADMIN", "ROLE_NMDT_COORD"})) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		// check if it is a PRG redirect, else refresh the data
		if(!meetingSchedule.isPrgRedirect()) {
			meetingSchedule = new MeetingSchedule();
			if(request.getParameter("actionRequired") != null && request.getParameter("meetingScheduleId") != null) {
				Integer id = Integer.parseInt(request.getParameter("meetingScheduleId"));

				if(request.getParameter("actionRequired").equals("delete")){
					meetingSchedule = meetingScheduleService.load(id);
					meetingScheduleService.delete(meetingSchedule);
					request.setAttribute("successMsg", "Meeting Schedule deleted successfully for Speciality " + meetingSchedule.getSpecialityDescription());
					meetingSchedule = new MeetingSchedule();
				}
				else if(request.getParameter("actionRequired").equals("edit")){
					meetingSchedule = meetingScheduleService.load(id);
					if(meetingSchedule.getHospital() != null)
						meetingSchedule.setSelectedHospital(meetingSchedule.getHospital().getId().toString());
					if(meetingSchedule.getPatientSummary() != null)
						meetingSchedule.setPatientSummaryId(meetingSchedule.getPatientSummary().getId());
				}
			}
			else
				meetingSchedule = new MeetingSchedule();

			setAttendessIsList(meetingSchedule);

			List<MeetingSchedule> meetingScheduleList = meetingScheduleService.list();

			request.setAttribute("meetingScheduleList", meetingScheduleList);
			modelMap.put("meetingSchedule", meetingSchedule);
			log.info("Existing formBackingObject()");
		}
		else if(meetingSchedule.isPrgRedirect())
			meetingSchedule.setPrgRedirect(false);

		return "/meetings/meetingSchedule";
	}

	@RequestMapping(value= "/meetings/meetingSchedule.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("meetingSchedule") final MeetingSchedule meetingSchedule, HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		if(!webapp.isAnyRoleGranted(new String[]{"ROLE_MEETING_ADMIN", "ROLE_NMDT_COORD"})) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		// First, get the list of all users
		List<User> userList = webapp.getUsers();
		boolean save;

		// get the existing list of all meeting schedules
		List<MeetingSchedule> meetingScheduleList = meetingScheduleService.list();
		// check for action, add the new record to the list and refresh the web page
		if(StringUtils.isNotEmpty(meetingSchedule.getAction()) && meetingSchedule.getAction().equals("addAttendee")) {
			boolean duplicate;
			if(meetingSchedule.getNewAttendeeId() == null) {
				redirectAttributes.addFlashAttribute("errMsg", "Please select an attendee.");
			}
			else {
				duplicate = addNewAttendee(meetingSchedule, userList, true);
				if(duplicate)
					redirectAttributes.addFlashAttribute("errMsg", "Attendee is present already.");
			}
		}
		else if(StringUtils.isNotEmpty(meetingSchedule.getAction()) && meetingSchedule.getAction().equals("removeAttendee")) {
			if(meetingSchedule.getNewAttendeeId() == null) {
				redirectAttributes.addFlashAttribute("errMsg", "Please select an attendee.");
			}
			else
				this.removeAttendee(meetingSchedule, userList);
		}
		else if(StringUtils.isNotEmpty(meetingSchedule.getAction()) && meetingSchedule.getAction().equals("filterList")) {
			String specialityFilter = null;
			Hospitals hospitalFilter = null;
			if(StringUtils.isNotEmpty(meetingSchedule.getSpecialityFilter()) ||
					StringUtils.isNotEmpty(meetingSchedule.getHospitalFilter())) {
				specialityFilter = meetingSchedule.getSpecialityFilter();
				if(StringUtils.isNotEmpty(meetingSchedule.getHospitalFilter()))
					hospitalFilter = hospitalsService.getHospitalById(Integer.parseInt(meetingSchedule.getHospitalFilter()));

			}

			meetingScheduleList = meetingScheduleService.filterBySpecialityAndHospital(specialityFilter, hospitalFilter);
		}
		else {
			// check that a speciality is selected
			if(StringUtils.isEmpty(meetingSchedule.getSpeciality()))
				redirectAttributes.addFlashAttribute("errorMsg", "Please select the Speciality to be scheduled.");
			else if(StringUtils.isEmpty(meetingSchedule.getSelectedHospital()))
				redirectAttributes.addFlashAttribute("errorMsg", "Please select a Hospital.");
			else if(meetingSchedule.getStartTime().compareTo(meetingSchedule.getEndTime()) < 0  ||
					(((meetingSchedule.getStartTime().compareTo("23:00") >= 0 &&
							meetingSchedule.getStartTime().compareTo("23:59") <= 0) &&
							(meetingSchedule.getEndTime().compareTo("00:00") >= 0 &&
									meetingSchedule.getEndTime().compareTo("00:59") <= 0)))) {
				// set the flag that the data will be saved, depending on duplication etc
				save = true;
				EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
				// set the description of the selected speciality
				List<Pair> pairs = namedListService.load("EMDT", "Speciality").getPairs();
				for(Pair pair : pairs) {
					if(meetingSchedule.getSpeciality().equals(pair.getFirst())) {
						meetingSchedule.setSpecialityDescription(pair.getSecond());
						break;
					}
				}

				// if there is a patient summary id in the parameter, then set the patient summary
				if(meetingSchedule.getPatientSummaryId() != null) {
					for(PatientSummary ps : emdt.getPatientSummaries()) {
						if(ps.getId().equals(meetingSchedule.getPatientSummaryId())) {
							meetingSchedule.setPatientSummary(ps);
							meetingSchedule.setPatientSummaryId(ps.getId());
							break;
						}
					}
				}

				// set the hospital
				Hospitals hospital = hospitalsService.getHospitalById(Integer.parseInt(meetingSchedule.getSelectedHospital()));
				meetingSchedule.setHospital(hospital);

				// add the selected attendees
				addNewAttendee(meetingSchedule, userList, false);

				// if it is a new record, then check for duplicates
				if(meetingSchedule.getId() == null) {
					for (MeetingSchedule meetingScheduleTemp : meetingScheduleList) {
						if(meetingScheduleTemp.getHospital() == meetingSchedule.getHospital() &&
								meetingScheduleTemp.getSpeciality().equals(meetingSchedule.getSpeciality()) &&
								meetingScheduleTemp.getDayOfWeek().equals(meetingSchedule.getDayOfWeek()) &&
								meetingScheduleTemp.getStartTime().equals(meetingSchedule.getStartTime()) &&
								meetingScheduleTemp.getEndTime().equals(meetingSchedule.getEndTime())){
							redirectAttributes.addFlashAttribute("errorMsg", "This Meeting Schedule exists already by name " + meetingSchedule.getSpecialityDescription());
							save = false;
							break;
						}
					}
				}

				// if the meeting schedule is still to be saved
				if(save) {
					// if the ID is not null, then it is an edit, so evict the listed schedules from the session
					if(meetingSchedule.getId() != null) {
						// evict each object from session
						for (MeetingSchedule tempMeetingSchedule : meetingScheduleList) {
							meetingScheduleService.evict(tempMeetingSchedule);
						}
					}

					meetingScheduleService.saveOrUpdate(meetingSchedule);
					redirectAttributes.addFlashAttribute("successMsg", "Meeting schedule updated for speciality " + meetingSchedule.getSpecialityDescription());
					// refresh the list after save
					meetingScheduleList = meetingScheduleService.list();
				}
			}
			else {
				redirectAttributes.addFlashAttribute("errorMsg", "The end time must be after the start time.");
			}
		}

		setAttendessIsList(meetingSchedule);

		redirectAttributes.addFlashAttribute("meetingScheduleList", meetingScheduleList);

		// set the redirect flag in the object, so that the next GET call does not refresh the data
		meetingSchedule.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("meetingSchedule", meetingSchedule);

		return "redirect:" + redirectUrl;
	}

	/**
	 * This method removes the selected attendee from the meeting
	 * @param meetingSchedule
	 * @param userList
	 */
	private void removeAttendee(MeetingSchedule meetingSchedule, List<User> userList) {
		// create a list of users
		List<User> attendeesList = new ArrayList<>();

		// add the existing attendees
		for(Integer id : meetingSchedule.getAttendeesIdList()) {
			for(User user : userList) {
				if(user.getId().equals(id)) {
					attendeesList.add(user);
				}
			}
		}

		// remove the selected attendee
		for(User user : userList) {
			if(user.getId().equals(meetingSchedule.getNewAttendeeId())) {
				attendeesList.remove(user);
				break;
			}
		}

		meetingSchedule.setNewAttendeeId(null);
		meetingSchedule.setAction(null);

		meetingSchedule.setAttendees(attendeesList);
	}

	/**
	 * This method sets the attendees id list
	 * @param meetingSchedule
	 */
	private void setAttendessIsList(MeetingSchedule meetingSchedule) {
		// set the attendees ids list
		List<Integer> attendeesIdList = new ArrayList<>();
		for(User user : meetingSchedule.getAttendees()) {
			attendeesIdList.add(user.getId());
		}
		meetingSchedule.setAttendeesIdList(attendeesIdList);
	}

	/**
	 * This method either adds a new attendee to the list or sets the existing ones
	 * @param meetingSchedule
	 * @param userList
	 * @param addNewAttendee
	 */
	private boolean addNewAttendee(MeetingSchedule meetingSchedule, List<User> userList, boolean addNewAttendee) {
		// create a list of users
		List<User> attendeesList = new ArrayList<>();

		// add the existing attendees
		for(Object o : meetingSchedule.getAttendeesIdList()) {
			Integer id = Integer.parseInt(o.toString());
			for(User user : userList) {
				if(user.getId().equals(id)) {
					attendeesList.add(user);
				}
			}
		}

		// add the new attendee, only if not present already
		boolean duplicate = false;
		if(addNewAttendee) {
			for(User attendee : attendeesList) {
				if(attendee.getId().equals(meetingSchedule.getNewAttendeeId())) {
					duplicate = true;
					break;
				}
			}
			if(!duplicate) {
				for(User user : userList) {
					if(user.getId().equals(meetingSchedule.getNewAttendeeId())) {
						attendeesList.add(user);
						break;
					}
				}
			}
		}

		meetingSchedule.setNewAttendeeId(null);
		meetingSchedule.setAction(null);

		meetingSchedule.setAttendees(attendeesList);
		return duplicate;
	}
}
