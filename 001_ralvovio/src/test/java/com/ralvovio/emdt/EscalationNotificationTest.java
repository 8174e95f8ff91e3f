/*
 * The administration jobs of escalations, notification rules and the activity-report frequency
 * (the saved preference and the Quartz job that mails the report on its schedule).
 */
package com.ralvovio.emdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.EscalationService;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.emdt.struts.forms.NotificationForm;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.Frequency;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.webapp.WebApp;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.springframework.mock.web.MockHttpSession;

class EscalationNotificationTest extends WebAppTestSupport {

	@Test
	void escalationRuleIsSavedForItsEventWithItsRecipients() throws Exception {
		String u = SetupTestData.unique();
		MockHttpSession session = loginAdmin();
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		mvc.perform(get("/emdt/escalation.form").session(session)).andExpect(forwardedUrl("/emdt/escalation.jsp"))
				.andExpect(request().attribute("eventList", org.hamcrest.Matchers.notNullValue()));
		mvc.perform(post("/emdt/escalation.form").param("action", "addEvent").param("newEvent", "Event " + u).session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/escalation.form"));
		EscalationService service = context.getBean(EscalationService.class);
		Integer eventId = service.getEscalationEventByEventTitle("Event " + u).getId();

		mvc.perform(post("/emdt/escalation.form").param("action", "save").param("title", "").param("escalationEventId", "" + eventId)
				.session(session).with(csrf())).andExpect(flash().attribute("errorMsg", "Please select a Title for the Escalation."));
		mvc.perform(post("/emdt/escalation.form").param("action", "save").param("title", "Escalation " + u).param("days", "3")
				.param("enabled", "true").param("escalationEventId", "" + eventId).param("recepientsIdList", "" + adminId)
				.session(session).with(csrf())).andExpect(flash().attribute("successMsg", "Escalation Saved Successfully "));
		Escalation saved = service.getEscalationByEvent(eventId);
		assertEquals("Escalation " + u, saved.getTitle());
		assertEquals(Integer.valueOf(3), saved.getDays());
		assertEquals("admin", saved.getRecepients().get(0).getUsername());

		mvc.perform(get("/emdt/escalation.form").session(session));
		mvc.perform(post("/emdt/escalation.form").param("action", "save").param("title", "Second " + u)
				.param("escalationEventId", "" + eventId).session(session).with(csrf()))
				.andExpect(flash().attribute("errorMsg", "Escalation already present for this event type "));
		mvc.perform(post("/emdt/escalation.form").param("action", "deleteEvent").param("eventToEditOrDelete", "" + eventId)
				.session(session).with(csrf())).andExpect(flash().attribute("errMsg", "This Event is used in some escalations, please check to delete."));
	}

	@Test
	void notificationRuleRefusesAnInvalidAddressAndIsListedAndDeleted() throws Exception {
		String u = SetupTestData.unique();
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/emdt/editNotification.form").param("id", "new").session(session)).andExpect(forwardedUrl("/emdt/editNotification.jsp"));
		mvc.perform(post("/emdt/editNotification.form").param("method", "addMethod").param("newMethod.type", "0")
				.param("newMethod.address", "nurse-at-localhost").session(session).with(csrf()))
				.andExpect(flash().attribute("errorMsg", "Not a valid email address: nurse-at-localhost"));
		NotificationForm form = (NotificationForm) session.getAttribute("notificationForm");
		assertTrue(form.getNotification().getMethods().isEmpty());

		mvc.perform(post("/emdt/editNotification.form").param("method", "addMethod").param("newMethod.type", "0")
				.param("newMethod.address", "nurse@example.org").session(session).with(csrf()));
		mvc.perform(post("/emdt/editNotification.form").param("method", "save").param("notification.description", "Rule " + u)
				.param("notification.message.subject", "Changed").session(session).with(csrf()))
				.andExpect(flash().attribute("message", "Notification Rule " + u + " saved."));
		NotificationService service = context.getBean(NotificationService.class);
		Notification saved = service.list().stream().filter(n -> ("Rule " + u).equals(n.getDescription())).findFirst().orElseThrow();
		assertEquals("nurse@example.org", saved.getMethods().get(0).getAddress());

		mvc.perform(get("/emdt/notification.form").param("method", "deleteSelected").param("selected", "" + saved.getId()).session(session))
				.andExpect(forwardedUrl("/emdt/notifications.jsp"));
		assertFalse(service.list().stream().anyMatch(n -> saved.getId().equals(n.getId())));
	}

	@Test
	void reportFrequencyIsSavedAndScheduledAsACronJob() throws Exception {
		MockHttpSession session = loginAdmin();
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		mvc.perform(post("/emdt/frequency.form").param("prefDay2", "2").param("prefDay4", "4").param("time", "09:30").param("duration", "0")
				.session(session).with(csrf()))
				.andExpect(redirectedUrl("/emdt/frequency.form"))
				.andExpect(flash().attribute("successMsg", "Your activity report frequency has been updated."));
		FrequencyService service = context.getBean(FrequencyService.class);
		Frequency saved = service.getUserPrefTime(adminId);
		assertEquals("2,4", saved.getPreferredDay());
		assertEquals(Integer.valueOf(9), saved.getPreferredHour());
		assertEquals(Integer.valueOf(30), saved.getPreferredMinutes());

		TriggerKey key = new TriggerKey("" + service.getUserDetails(adminId), "Report");
		Scheduler scheduler = null;
		CronTrigger trigger = null;
		for (int i = 0; i < 50 && trigger == null; i++) {
			Thread.sleep(100);
			scheduler = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
			trigger = scheduler == null ? null : (CronTrigger) scheduler.getTrigger(key);
		}
		assertNotNull(trigger);
		assertEquals("0 30 9 ? * 2,4 ", trigger.getCronExpression());
		assertTrue(scheduler.isStarted() && !scheduler.isShutdown());
		assertNotNull(trigger.getNextFireTime());

		mvc.perform(post("/emdt/frequency.form").param("prefDay8", "8").param("time", "18:05").param("duration", "2")
				.session(session).with(csrf()));
		for (int i = 0; i < 50 && "0 30 9 ? * 2,4 ".equals(((CronTrigger) scheduler.getTrigger(key)).getCronExpression()); i++) {
			Thread.sleep(100);
		}
		assertEquals("0 5 18/2 ? * 1-7 ", ((CronTrigger) scheduler.getTrigger(key)).getCronExpression());
	}
}
