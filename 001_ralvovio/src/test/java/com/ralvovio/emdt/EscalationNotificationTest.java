/*
 * The administration jobs of escalations, notification rules, the activity-report frequency (the
 * saved preference and the Quartz job that mails the report on its schedule) and the IEP set-up
 * screen, which asks the IEP stand-in for the hub's delivery nodes and writes the chosen one into
 * /imaging.properties.
 */
package com.ralvovio.emdt;

import static com.ralvovio.emdt.SetupTestData.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.EscalationService;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.emdt.struts.forms.NotificationForm;
import com.ralvovio.entities.Escalation;
import com.ralvovio.emdt.imaging.iep.api.DeliveryNode;
import com.ralvovio.entities.Frequency;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.stubs.iep.IepStandIn;
import com.ralvovio.webapp.WebApp;

import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Drives the administration controllers through MockMvc on an admin session, then checks the
 * stored results through the matching Spring services. The escalation tests create an event, save
 * an escalation for it with the admin as recipient, check the refusals for a missing title, a
 * second escalation on the same event and deleting an event in use, and delete the escalation
 * alone. The notification test covers an invalid address, saving, listing and deleting a rule. The
 * frequency tests poll the Quartz scheduler until the report trigger carries the expected cron
 * expression. The IEP test changes /imaging.properties and restores it in a finally block.
 */
class EscalationNotificationTest extends WebAppTestSupport {

	/**
	 * All escalation actions post to this one path, and the action parameter selects which one
	 * runs.
	 */
	private static final String ESCALATION = "/emdt/escalation.form";
	private static final String NOTIFICATION = "/emdt/editNotification.form";

	@Test
	void escalationRuleIsSavedForItsEventWithItsRecipients() throws Exception {
		String u = unique();
		MockHttpSession session = loginAdmin();
		// The admin's user id comes from the WebApp object that login placed in the session, and
		// it is posted as the escalation's recipient.
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		mvc.perform(get(ESCALATION, session)).andExpect(forwardedUrl("/emdt/escalation.jsp"))
				.andExpect(request().attribute("eventList", Matchers.notNullValue()));
		mvc.perform(post(ESCALATION, session, "action", "addEvent", "newEvent", "Event " + u)).andExpect(redirectedUrl(ESCALATION));
		EscalationService service = context.getBean(EscalationService.class);
		// The event's id is read back by its title and posted as a string in every later request.
		String eventId = "" + service.getEscalationEventByEventTitle("Event " + u).getId();

		// An empty title is refused with a flash error before anything is saved.
		mvc.perform(post(ESCALATION, session, "action", "save", "title", "", "escalationEventId", eventId))
				.andExpect(flash().attribute("errorMsg", "Please select a Title for the Escalation."));
		mvc.perform(post(ESCALATION, session, "action", "save", "title", "Escalation " + u, "days", "3", "enabled", "true",
				"escalationEventId", eventId, "recepientsIdList", "" + adminId))
				.andExpect(flash().attribute("successMsg", "Escalation Saved Successfully "));
		Escalation saved = service.getEscalationByEvent(Integer.valueOf(eventId));
		// Title, days and the first recipient's username are joined so that one assertion covers
		// all three stored values.
		assertEquals("Escalation " + u + " 3 admin", saved.getTitle() + " " + saved.getDays() + " " + saved.getRecepients().get(0).getUsername());

		mvc.perform(get(ESCALATION, session));
		// A second escalation for an event that already has one is refused.
		mvc.perform(post(ESCALATION, session, "action", "save", "title", "Second " + u, "escalationEventId", eventId))
				.andExpect(flash().attribute("errorMsg", "Escalation already present for this event type "));
		// Deleting the event is refused while the escalation uses it, and this refusal comes under
		// errMsg, not errorMsg.
		mvc.perform(post(ESCALATION, session, "action", "deleteEvent", "eventToEditOrDelete", eventId))
				.andExpect(flash().attribute("errMsg", "This Event is used in some escalations, please check to delete."));
	}

	@Test
	void deletingAnEscalationKeepsItsEvent() throws Exception {
		String u = unique();
		MockHttpSession session = loginAdmin();
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		mvc.perform(get(ESCALATION, session));
		mvc.perform(post(ESCALATION, session, "action", "addEvent", "newEvent", "Event " + u)).andExpect(redirectedUrl(ESCALATION));
		EscalationService service = context.getBean(EscalationService.class);
		Integer eventId = service.getEscalationEventByEventTitle("Event " + u).getId();
		mvc.perform(post(ESCALATION, session, "action", "save", "title", "Escalation " + u, "days", "3", "enabled", "true",
				"escalationEventId", "" + eventId, "recepientsIdList", "" + adminId))
				.andExpect(flash().attribute("successMsg", "Escalation Saved Successfully "));
		Integer escalationId = service.getEscalationByEvent(eventId).getId();

		mvc.perform(get(ESCALATION, session));
		// Deletion goes through a GET with actionRequired, and its message is a request attribute,
		// not a flash attribute.
		mvc.perform(get(ESCALATION, session, "actionRequired", "delete", "escalationId", "" + escalationId))
				.andExpect(request().attribute("successMsg", "Escalation deleted successfully"));
		assertNull(service.getEscalationByEvent(eventId));
		// Only the escalation is removed; its event can still be found by title.
		assertNotNull(service.getEscalationEventByEventTitle("Event " + u));
	}

	@Test
	void notificationRuleRefusesAnInvalidAddressAndIsListedAndDeleted() throws Exception {
		String u = unique();
		MockHttpSession session = loginAdmin();
		mvc.perform(get(NOTIFICATION, session, "id", "new")).andExpect(forwardedUrl("/emdt/editNotification.jsp"));
		// An address with no @ is refused with an error that quotes the address.
		mvc.perform(post(NOTIFICATION, session, "method", "addMethod", "newMethod.type", "0", "newMethod.address", "nurse-at-hospital"))
				.andExpect(flash().attribute("errorMsg", "Not a valid email address: nurse-at-hospital"));
		// The rule being edited is held in the session as notificationForm, and the refused
		// address left its method list empty.
		assertTrue(((NotificationForm) session.getAttribute("notificationForm")).getNotification().getMethods().isEmpty());

		mvc.perform(post(NOTIFICATION, session, "method", "addMethod", "newMethod.type", "0", "newMethod.address", "nurse@example.org"));
		// The save posts only the description and subject, but the stored rule still holds the
		// address added by the previous post, which the session form kept.
		mvc.perform(post(NOTIFICATION, session, "method", "save", "notification.description", "Rule " + u, "notification.message.subject", "Changed"))
				.andExpect(flash().attribute("message", "Notification Rule " + u + " saved."));
		NotificationService service = context.getBean(NotificationService.class);
		// The service lists every rule, so the new one is found by its unique description.
		Notification saved = service.list().stream().filter(n -> ("Rule " + u).equals(n.getDescription())).findFirst().orElseThrow();
		assertEquals("nurse@example.org", saved.getMethods().get(0).getAddress());

		// deleteSelected takes the ids of the rules to remove and then shows the list page.
		mvc.perform(get("/emdt/notification.form", session, "method", "deleteSelected", "selected", "" + saved.getId()))
				.andExpect(forwardedUrl("/emdt/notifications.jsp"));
		assertFalse(service.list().stream().anyMatch(n -> saved.getId().equals(n.getId())));
	}

	/** Waits for the controller's background thread to schedule the report with the given cron expression. */
	private static CronTrigger trigger(TriggerKey key, String cron) throws Exception {
		// Polls up to 50 times at 100 ms intervals, about five seconds in all, because the
		// controller schedules the job on its own thread.
		for (int i = 0; i < 50; i++) {
			Scheduler scheduler = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
			// The scheduler may not exist yet during the first polls, and that counts as not
			// found.
			CronTrigger trigger = scheduler == null ? null : (CronTrigger) scheduler.getTrigger(key);
			// A trigger still holding an earlier expression is ignored, so the wait continues
			// until the reschedule has taken effect.
			if (trigger != null && trigger.getCronExpression().equals(cron)) {
				// The matched trigger only fires while its scheduler runs, so the scheduler must
				// be started and not shut down.
				assertTrue(scheduler.isStarted() && !scheduler.isShutdown());
				return trigger;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no report scheduled with " + cron);
	}

	@Test
	void reportFrequencyIsSavedAndScheduledAsACronJob() throws Exception {
		MockHttpSession session = loginAdmin();
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		// Each chosen day is posted as its own prefDayN parameter, along with the time as HH:mm
		// and a duration.
		mvc.perform(post("/emdt/frequency.form", session, "prefDay2", "2", "prefDay4", "4", "time", "09:30", "duration", "0"))
				.andExpect(redirectedUrl("/emdt/frequency.form"))
				.andExpect(flash().attribute("successMsg", com.ralvovio.referrals.util.ReferralsUtil.getMessage("success.setfrequency.status.updated")));
		FrequencyService service = context.getBean(FrequencyService.class);
		Frequency saved = service.getUserPrefTime(adminId);
		// Days 2 and 4 are stored as 2,4, and 09:30 is stored as hour 9 and minute 30.
		assertEquals("2,4 9:30", saved.getPreferredDay() + " " + saved.getPreferredHour() + ":" + saved.getPreferredMinutes());

		// The trigger is named after the user details the service returns for the admin, within
		// the Report group.
		TriggerKey key = new TriggerKey("" + service.getUserDetails(adminId), "Report");
		// The expression means second 0, minute 30, hour 9, any day of the month, every month,
		// weekdays 2 and 4; the trailing space is part of the expected string because the poll
		// compares with equals.
		assertNotNull(trigger(key, "0 30 9 ? * 2,4 ").getNextFireTime());
		mvc.perform(post("/emdt/frequency.form", session, "prefDay8", "8", "time", "18:05", "duration", "2"));
		// Day 8 becomes the weekday range 1-7, and duration 2 becomes the hour step 18/2, which
		// fires at minute 5 of hours 18, 20 and 22.
		assertNotNull(trigger(key, "0 5 18/2 ? * 1-7 ").getNextFireTime());
	}
	@Test
	void pageShownAfterSavingTheReportFrequencyShowsItAsStored() throws Exception {
		MockHttpSession session = loginAdmin();
		// The POST's redirect target and flash map are replayed in a GET, the same way a browser
		// follows the redirect.
		MvcResult saved = mvc.perform(post("/emdt/frequency.form", session, "prefDay2", "2", "prefDay4", "4", "time", "07:05", "duration", "2")).andReturn();
		com.ralvovio.emdt.audit.dto.FrequencyReportDTO shown = (com.ralvovio.emdt.audit.dto.FrequencyReportDTO) model(mvc.perform(
				get(saved.getResponse().getRedirectedUrl(), session).flashAttrs(saved.getFlashMap())).andReturn(), "frequencyReportDTO");
		// the page posts these again when saved unchanged
		assertTrue(shown.isPreferred_MonDay() && shown.isPreferred_WendsDay());
		// Days 2 and 4 come back as Monday and Wednesday, the minute as 5 without a leading zero,
		// and the duration as 2.
		assertEquals("7:05 2", shown.getPreferredHour() + ":" + shown.getPreferredMins() + " " + shown.getDuration());
	}

	@SuppressWarnings("unchecked")
	@Test
	void iepSetupListsTheHubsDeliveryNodesAndSavesTheChosenOne() throws Exception {
		Properties imaging = new Properties();
		// The controller rewrites this classpath file, so it is opened directly as a file to read
		// the saved value back.
		File file = new File(getClass().getResource("/imaging.properties").toURI());
		try (InputStream in = new FileInputStream(file)) {
			imaging.load(in);
		}
		// The configured node is kept so that the finally block can write it back.
		String node = imaging.getProperty("iep.deliveryNode");
		// IepStandIn is given the imaging settings and a single LOCAL hospital, which the page
		// then shows as the central hub.
		IepStandIn iep = new IepStandIn(imaging, Map.of("LOCAL", "Local Hospital"), 3600);
		boolean started = true;
		try {
			// A WebServiceException here means an instance is already serving; started then stays
			// false so this test leaves that instance running.
			iep.start(imaging);
		} catch (WebServiceException alreadyRunning) {
			started = false; // the referrals tests leave the same stand-in running
		}
		MockHttpSession session = loginAdmin();
		try {
			MvcResult page = mvc.perform(get("/admin/iepSetup.form", session)).andExpect(forwardedUrl("../admin/iepSetup.jsp")).andReturn();
			// The hub reports exactly one delivery node, the one named in the properties file.
			assertEquals(List.of(node), ((List<DeliveryNode>) model(page, "deliveryNodeList")).stream().map(DeliveryNode::getDeliveryNodeName).toList());
			assertEquals(node, model(page, "iepDeliveryNode"));
			assertEquals("LOCAL", ((Hospitals) model(page, "centralHubHospital")).getHospitalCode());

			// Saving answers with JSON that holds successMsg and writes the node into the
			// properties file.
			mvc.perform(get("/admin/iepSetupDeliveryNode.form", session, "deliveryNode", "Other node")).andExpect(jsonPath("$.successMsg").value("saved successfully."));
			try (InputStream in = new FileInputStream(file)) {
				// Loading the file into the same Properties object replaces the earlier value of
				// the key with the file's new one.
				imaging.load(in);
			}
			assertEquals("Other node", imaging.getProperty("iep.deliveryNode"));
		} finally {
			// Writing the original node back undoes the change to the file even when an assertion
			// has failed.
			mvc.perform(get("/admin/iepSetupDeliveryNode.form", session, "deliveryNode", node));
			if (started) {
				iep.stop();
			}
		}
	}
}
