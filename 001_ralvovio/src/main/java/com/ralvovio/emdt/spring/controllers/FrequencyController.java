/*
 * Lets an admin view and save the current user's schedule for notification email reports, then
 * registers a Quartz cron job built from that schedule. The GET handler loads the user's stored
 * Frequency into a FrequencyReportDTO and turns the comma-separated day codes into checkbox flags.
 * The POST handler reads the day, time and duration request parameters and saves them through
 * FrequencyService. It then redirects with a flash message and starts a background thread that
 * rereads the saved row, builds a cron expression and schedules the job. Both handlers expect the
 * "webapp" and "emdt" session attributes to be set.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.audit.dto.FrequencyReportDTO;
import com.ralvovio.entities.Frequency;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.process.NotificationEmailsReport;
import com.ralvovio.referrals.process.NotificationReportingJob;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeping the DTO in the session lets the GET and POST handlers work on the same object; when it
 * is required but absent, Spring raises HttpSessionRequiredException.
 */
@SessionAttributes(names = {"frequencyReportDTO"})
@Controller
public class FrequencyController {

	@Autowired
	private FrequencyService frequencyService;

	private static final Logger log = LoggerFactory.getLogger(FrequencyController.class);

	// Recovers from a missing session DTO by redirecting to the same URL, query string included,
	// with a fresh DTO flashed, so the retried request has a model attribute.
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(final HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("frequencyReportDTO", new FrequencyReportDTO());
		return "redirect:"+redirectUrl;
	}

	// Supplies a blank DTO when neither the session nor a flash attribute provides one.
	@ModelAttribute("frequencyReportDTO")
	public FrequencyReportDTO createFrequencyReportDTO() {
		return new FrequencyReportDTO();
	}

	@RequestMapping(value = "/emdt/frequency.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("frequencyReportDTO") FrequencyReportDTO frequencyReportDTO) throws Exception {

		log.info("Entering formBackingObject()....");

		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
		}

		// A DTO flagged as arriving through a redirect is shown as is, and its flag is cleared so
		// that the next plain GET reloads from the store; otherwise the form is rebuilt from the
		// saved Frequency row.
		if (!frequencyReportDTO.isPrgRedirect()) {
			frequencyReportDTO = new FrequencyReportDTO();
			HttpSession session = request.getSession();

			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

			User currentUser = app.getCurrentUser();
			Integer userId = currentUser.getId();

			Frequency freq = frequencyService.getUserPrefTime(userId);

			String day = null;
			Integer hour = null;
			Integer min = null;
			Integer duration = null;

			if (freq != null) {
				day = freq.getPreferredDay();
				hour = freq.getPreferredHour();
				min = freq.getPreferredMinutes();
				duration = freq.getPreferredDuration();

				// Day codes 1 to 7 map Sunday through Saturday, and 8 means every day; for example
				// "2,4" sets the Monday and Wednesday flags, and an empty string sets none.
				if (day.length() >= 1) {
					String days[] = day.split(",");
					for (String selected : days) {
						if (selected.equalsIgnoreCase("1"))
							frequencyReportDTO.setPreferred_SunDay(true);
						if (selected.equalsIgnoreCase("2"))
							frequencyReportDTO.setPreferred_MonDay(true);
						if (selected.equalsIgnoreCase("3"))
							frequencyReportDTO.setPreferred_TuesDay(true);
						if (selected.equalsIgnoreCase("4"))
							frequencyReportDTO.setPreferred_WendsDay(true);
						if (selected.equalsIgnoreCase("5"))
							frequencyReportDTO.setPreferred_ThursDay(true);
						if (selected.equalsIgnoreCase("6"))
							frequencyReportDTO.setPreferred_FriDay(true);
						if (selected.equalsIgnoreCase("7"))
							frequencyReportDTO.setPreferred_SaturDay(true);
						if (selected.equalsIgnoreCase("8"))
							frequencyReportDTO.setPreferred_EveryDay(true);
					}
				}

				frequencyReportDTO.setPreferredHour(hour);
				// Minutes are padded to two digits for display, so 5 becomes "05" and 30 stays
				// "30"; a null minute leaves the field unset.
				if (min != null && min < 10)
					frequencyReportDTO.setPreferredMins("0" + min);
				else if (min != null)
					frequencyReportDTO.setPreferredMins(min.toString());
				frequencyReportDTO.setDuration(duration);
			} else {
				log.info("Data is notavailable in frequencyReportDTO");
			}

			log.info("Existing formBackingObject()");
			// Putting the reloaded DTO under the same name replaces the one bound from the
			// session.
			modelMap.put("frequencyReportDTO", frequencyReportDTO);

		} else {
			frequencyReportDTO.setPrgRedirect(false);
		}

		return "/emdt/frequency";

	}

	@RequestMapping(value = "/emdt/frequency.form", method = RequestMethod.POST )
	protected String onSubmit(@ModelAttribute("frequencyReportDTO") final FrequencyReportDTO frequencyReportDTO, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {

		// The same redirect target serves the parse-error path and the normal path.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		log.debug("Entering onSubmit ()FrequencyController.... ");

		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

		WebApp webapp = (WebApp)session.getAttribute("webapp");

		Frequency frequencyUpdate = new Frequency();
		User user = app.getCurrentUser();
		final Integer user_id = user.getId();
		// Each checked prefDayN parameter adds its submitted value, not N, to the list and sets
		// the matching flag; the values are joined in order of N, so checked boxes sending "2" and
		// "4" give "2,4".
		ArrayList<String> prefDays = new ArrayList<String>();
		if (request.getParameter("prefDay1") != null) {
			prefDays.add(request.getParameter("prefDay1"));
			frequencyUpdate.setPreferred_SunDay(true);
		}
		if (request.getParameter("prefDay2") != null) {
			prefDays.add(request.getParameter("prefDay2"));
			frequencyUpdate.setPreferred_MonDay(true);
		}
		if (request.getParameter("prefDay3") != null) {
			prefDays.add(request.getParameter("prefDay3"));
			frequencyUpdate.setPreferred_TuesDay(true);
		}
		if (request.getParameter("prefDay4") != null) {
			prefDays.add(request.getParameter("prefDay4"));
			frequencyUpdate.setPreferred_WendsDay(true);
		}
		if (request.getParameter("prefDay5") != null) {
			prefDays.add(request.getParameter("prefDay5"));
			frequencyUpdate.setPreferred_ThursDay(true);
		}
		if (request.getParameter("prefDay6") != null) {
			prefDays.add(request.getParameter("prefDay6"));
			frequencyUpdate.setPreferred_FriDay(true);
		}
		if (request.getParameter("prefDay7") != null) {
			prefDays.add(request.getParameter("prefDay7"));
			frequencyUpdate.setPreferred_SaturDay(true);
		}
		if (request.getParameter("prefDay8") != null) {
			prefDays.add(request.getParameter("prefDay8"));
			frequencyUpdate.setPreferred_EveryDay(true);
		}

		String prefDay = "";
		String tempDay = "";
		Integer hours = null;
		Integer minutes = null;
		Integer prefDuration = 0;

		if (prefDays != null && prefDays.size() > 0) {
			for (int i = 0; i < prefDays.size(); i++) {
				tempDay = prefDays.get(i);
				prefDay = prefDay + tempDay + ",";
				log.info("in side for == " + prefDay);
			}
			// Drops the trailing comma; when no day is checked, prefDay stays the empty string.
			prefDay = prefDay.substring(0, prefDay.length() - 1);
		}

		String time = request.getParameter("time");
		if (time != null) {
			// The time is expected as "HH:mm", so "09:30" gives hours 9 and minutes 30; a shorter
			// or non-numeric value throws out of the handler before anything is saved.
			hours = Integer.parseInt(time.substring(0, 2));
			minutes = Integer.parseInt(time.substring(3, 5));
		}

		String duration = request.getParameter("duration");
		// A missing or blank duration keeps 0, which the cron builder reads as no repeat; an
		// unparseable one returns the user to the form with an error and saves nothing.
		if (duration != null && !duration.equalsIgnoreCase("")) {
			try {
				prefDuration = Integer.parseInt(duration);
			} catch (NumberFormatException numFormatException) {
				numFormatException.printStackTrace();
				redirectAttributes.addFlashAttribute("errorMsg", "Failed to Update.");
				redirectAttributes.addFlashAttribute("frequencyReportDTO", frequencyReportDTO);
				return "redirect:"+redirectUrl;
			}
		}

		log.debug("in side controller== " + prefDay + " == " + hours + ":" + minutes + " === " + prefDuration + " == " + user_id);

		// Puts the user's existing row id, if there is one, on the entity so the save is tied to
		// that row; null is set when the user has none.
		final Integer uniqueId = frequencyService.getUserDetails(user_id);
		if (uniqueId != null) {
			frequencyUpdate.setActivityReportFrequencyId(uniqueId);
		} else {
			frequencyUpdate.setActivityReportFrequencyId(null);
		}

		frequencyUpdate.setUser_id(user_id);
		frequencyUpdate.setPreferredDay(prefDay);
		frequencyUpdate.setPreferredHour(hours);
		frequencyUpdate.setPreferredMinutes(minutes);
		frequencyUpdate.setPreferredDuration(prefDuration);

		String successMsg = "";
		String errorMessage = "";
		// Exactly one of the two flash messages is set, chosen by the save result.
		if (frequencyService.saveFrequencyReminder(frequencyUpdate)) {
			successMsg = ReferralsUtil.getMessage("success.setfrequency.status.updated");
		} else {
			errorMessage = "Failed to Update.";
		}
		if (errorMessage.length() == 0) {
			redirectAttributes.addFlashAttribute("successMsg", successMsg);
		} else {
			redirectAttributes.addFlashAttribute("errorMsg", errorMessage);
		}

		// Scheduling runs on its own thread so the redirect does not wait for Quartz; it starts
		// even when the save failed, and any exception is only logged.
		new Thread(){

			@Override
			public void run() {
				try {
					log.info("Entered : notificationEmailReportScheduler()");
					notificationEmailReportScheduler( user, webapp);
				} catch (Exception exp) {
					log.error("Problem in creating the report:  "+ exp.getMessage());
				}

			}

		}.start();

		// Flashes the submitted DTO to the GET that follows the redirect.
		redirectAttributes.addFlashAttribute("frequencyReportDTO", frequencyReportDTO);
		return "redirect:"+redirectUrl;
	}

	// Sets role flags from the session's WebApp and the user, and these decide the report content
	// handed to the job. The job and its trigger are both identified by the user's Frequency row
	// id in group "Report", so saving again replaces the earlier schedule instead of adding a
	// second one.
	private void notificationEmailReportScheduler(User user, WebApp webapp) {

		log.info("Inside Notification Reporting Scheduler:");

		boolean isReferer = false;
		boolean isMgtUser = false;
		boolean isAdmin = false;

		if (webapp.isRoleReferrals()) {
			isReferer = true;
		}

		if (webapp.isRoleManagement()) {
			isMgtUser = true;
		}

		if (webapp.hasAdminRole(user) || webapp.hasAccessToAllPatientsRole(user)) {
			isAdmin = true;
		}


		NotificationEmailsReport	notificationEmailsReport	=	new NotificationEmailsReport( isAdmin, isMgtUser, isReferer, user );

		Integer uniqueId = frequencyService.getUserDetails( user.getId());

		// With the default configuration, Quartz hands each new StdSchedulerFactory the same named
		// scheduler, so repeated saves reuse one scheduler.
		SchedulerFactory schedFact	=	new StdSchedulerFactory();
		Scheduler scheduler			=	null;
		try
		{
			scheduler	=	schedFact.getScheduler();
			scheduler.start();
		} catch (SchedulerException e1) {
			e1.printStackTrace();
			log.error("Unable to start the report scheduler: " + e1.getMessage());
			return;
		}
		JobBuilder jobBuilder		=	JobBuilder.newJob(NotificationReportingJob.class);
		JobDataMap data				=	new JobDataMap();
		data.put("report", notificationEmailsReport);

		// The job data holds an entry whose key is the user id and whose value is the job class
		// name, plus the report object under "report".
		JobDetail jobDetail			=	jobBuilder.usingJobData(user.getId().toString(), NotificationReportingJob.class.getName()).usingJobData(data).withIdentity(uniqueId.toString(), "Report").build();
		String cron	=	buildCronExpression( user.getId());
		Trigger trigger	=TriggerBuilder.newTrigger().withIdentity(uniqueId.toString(),"Report")
			.startNow()
			.withSchedule(CronScheduleBuilder.cronSchedule(cron))
			.build();

		try {
			// The true flag replaces any existing job and trigger with the same identity.
			scheduler.scheduleJob(jobDetail, java.util.Set.of(trigger), true);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}

	}

	// Builds a Quartz cron string in the order seconds, minutes, hours, day of month, month, day
	// of week. For example, day "2,4", hour 9, minute 30 and duration 0 give "0 30 9 ? * 2,4 ".
	// With duration 3 the hour field becomes "9/3", which fires at 9, 12, 15, 18 and 21.
	private String buildCronExpression(Integer id) {

		log.info("CRONEXPRESSION BUILDER");

		String every_Day					=		"8";
		String cron_everyDay_exp			=		"1-7";
		String cron_questionmark			=		"?";
		String cron_duration_mark			=		"/";
		String cron_space					=		" ";
		String cron_star					=		"*";

		// Reads the schedule back from the store rather than from the request, so it reflects what
		// was saved; a row without an hour or minute makes toString throw, and the calling thread
		// logs that failure instead of scheduling.
		Frequency freq = frequencyService.getUserPrefTime(id);
		String day		=	freq.getPreferredDay();
		String seconds	=	"0";
		Integer hour	=	freq.getPreferredHour();
		Integer min		=	freq.getPreferredMinutes();
		Integer duration	=	freq.getPreferredDuration();


		StringBuilder	sb	=	new StringBuilder();
		sb.append(seconds);
		sb.append(cron_space);
		sb.append(min.toString());
		sb.append(cron_space);
		if( duration != 0) {
			sb.append(hour.toString());
			sb.append(cron_duration_mark);
			sb.append(duration.toString());
			sb.append(cron_space);
		} else {
			sb.append(hour.toString());
			sb.append(cron_space);
		}

		// Quartz needs "?" in one of the two day fields when the other is set, so day of month is
		// left unspecified here.
		sb.append(cron_questionmark);
		sb.append(cron_space);
		sb.append(cron_star);
		sb.append(cron_space);
		// Code "8" anywhere in the list overrides the others and becomes "1-7", which Quartz reads
		// as Sunday through Saturday.
		if( java.util.Arrays.asList(day.split(",")).contains(every_Day) ) {
			sb.append(cron_everyDay_exp);
			sb.append(cron_space);
		} else {
			sb.append(day);
			sb.append(cron_space);
		}
		log.info("Final CronExpression : "+ sb.toString());
		return sb.toString();
	}

}
