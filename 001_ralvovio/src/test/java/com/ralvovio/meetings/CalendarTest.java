/*
 * The calendar jobs, for a user of its own with the calendar role: changing the view and the date,
 * adding an event to the user's calendar, its reminder mailed, and subscriptions (the meetings
 * subscription shows the user's meetings as events; enabling subscriptions and choosing who may
 * edit the calendar).
 */
package com.ralvovio.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.emdt.scheduler.process.CalendarReminderProcess;
import com.ralvovio.entities.PatientDiscussion;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.MeetingSubscription;
import com.ralvovio.entities.calendar.WeekView;
import com.ralvovio.entities.event.Event;
import com.ralvovio.webapp.calendar.CalendarModule;
import com.ralvovio.webapp.calendar.dao.hibernate.HibernatePatientDiscussionDao;
import com.ralvovio.webapp.calendar.services.CalendarService;

import jakarta.mail.internet.MimeMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class CalendarTest extends MeetingsTestSupport {

	/**
	 * Creates a fresh user with the calendar and meetings roles and logs it in, passing "admin" as
	 * login's second argument. Each test therefore starts from a calendar of its own, stored under
	 * a new username.
	 */
	static MockHttpSession calendarUser() throws Exception {
		String name = "cal" + java.util.UUID.randomUUID().toString().substring(0, 8);
		user(name, "ROLE_CALENDAR", "ROLE_MEETINGS");
		return login(name, "admin");
	}

	/**
	 * Collects the events one DAY either side of the given day from the CalendarModule the session
	 * holds under "calendar". The tests read that attribute straight after login.
	 */
	static List<Event> events(MockHttpSession session, Date day) {
		DateRange range = new DateRange();
		range.setStart(new Date(day.getTime() - DAY));
		range.setEnd(new Date(day.getTime() + DAY));
		return ((CalendarModule) session.getAttribute("calendar")).getEvents(range);
	}

	@Test
	void changeViewAndDate() throws Exception {
		MockHttpSession session = calendarUser();
		// "changeBoth" sets the view and the date in one request; the date is given as dd/MM/yyyy.
		mvc.perform(get("/calendar/calendarActions.form").param("method", "changeBoth").param("view", "week").param("date", "17/12/2030")
				.session(session)).andExpect(forwardedUrl("index.jsp"));
		CalendarModule cal = (CalendarModule) session.getAttribute("calendar");
		assertTrue(cal.getCurrentView() instanceof WeekView);
		assertEquals("17/12/2030", new SimpleDateFormat("dd/MM/yyyy").format(cal.getCurrentDate()));
		// "2030-12-18" does not match dd/MM/yyyy, so the request reports the pattern. The check
		// after it shows the date from the earlier request is kept.
		mvc.perform(get("/calendar/calendarActions.form").param("method", "changeDate").param("date", "2030-12-18").session(session))
				.andExpect(forwardedUrl("index.jsp"))
				.andExpect(request().attribute("error", "The date is not in the correct format. Use the date pattern dd/MM/yyyy"));
		assertEquals("17/12/2030", new SimpleDateFormat("dd/MM/yyyy").format(cal.getCurrentDate()));
	}

	/** A discussion the database refuses (a topic over 255 characters) is reported to the caller, not taken as saved. */
	@Test
	void refusedDiscussionSaveIsReported() {
		PatientDiscussion pd = new PatientDiscussion();
		// A 300-character topic is 45 over the 255 limit the test description gives.
		pd.setDiscussionTopic("T".repeat(300));
		pd.setStatus("open");
		assertThrows(RuntimeException.class, () -> new HibernatePatientDiscussionDao().save(pd));
	}

	@Test
	void addEventToOwnCalendar() throws Exception {
		MockHttpSession session = calendarUser();
		CalendarModule cal = (CalendarModule) session.getAttribute("calendar");
		// The first subscription of the new user's calendar is the one created with it, and its
		// resource id is where the event is saved.
		String resource = cal.getUserCalendar().getSubscriptions().get(0).getResourceId();
		// A GET with id "new" opens the edit page with a form seeded from the date, title,
		// location and category parameters.
		mvc.perform(get("/calendar/eventActions.form").param("id", "new").param("type", "event").param("date", "20/12/2030")
				.param("title", "Clinic").param("location", "Room 2").param("category", "Clinic").session(session))
				.andExpect(forwardedUrl("/calendar/editEvent.jsp")).andExpect(model().attributeExists("occurenceForm"));
		// a post without a method comes back to the form as it was
		prg(session, post("/calendar/eventActions.form").param("occurence.title", "Clinic " + SFX),
				redirectedUrl("/calendar/eventActions.form"), flash().attributeExists("occurenceForm"))
				.andExpect(forwardedUrl("/calendar/editEvent.jsp"))
				.andExpect(model().attribute("occurenceForm", org.hamcrest.Matchers.hasProperty("occurence",
						org.hamcrest.Matchers.hasProperty("title", org.hamcrest.Matchers.is("Clinic " + SFX)))));
		// The save posts only the resource id. The title it stores is the "Clinic " + SFX kept
		// from the post before, which is what the event check below finds.
		mvc.perform(post("/calendar/eventActions.form").param("method", "save").param("occurence.resourceId", resource)
				.session(session).with(csrf())).andExpect(redirectedUrl("/calendar/calendarActions.form"));
		// the user's own calendar (the subscription made with it) shows its events once enabled
		mvc.perform(post("/calendar/enableSubscriptions.form").param("selected", "Default").session(session).with(csrf()));
		List<Event> events = events(session, new SimpleDateFormat("dd/MM/yyyy").parse("20/12/2030"));
		// Exactly one event on that day, because the user's calendar was created in this test.
		assertEquals(1, events.size());
		assertEquals("Clinic " + SFX, events.get(0).getTitle());
		// Saving an event does not add a subscription: the stored calendar still has just the one
		// it was created with.
		assertEquals(1, ((CalendarService) context.getBean("calendarService")).load(cal.getCurrentUser().getUsername()).getSubscriptions().size());
	}

	/** An event's page opened more often than the connection pool holds still shows the event each time. */
	@Test
	void eventPageOpenedManyTimesStillAnswers() throws Exception {
		MockHttpSession session = calendarUser();
		CalendarModule cal = (CalendarModule) session.getAttribute("calendar");
		mvc.perform(get("/calendar/eventActions.form").param("id", "new").param("type", "event").param("date", "21/12/2030")
				.param("title", "Often " + SFX).session(session));
		// The title saved here comes from the form opened by the GET just before, in the same
		// session.
		mvc.perform(post("/calendar/eventActions.form").param("method", "save").param("occurence.resourceId",
				cal.getUserCalendar().getSubscriptions().get(0).getResourceId()).session(session).with(csrf()));
		mvc.perform(post("/calendar/enableSubscriptions.form").param("selected", "Default").session(session).with(csrf()));
		// The event's id is taken from the session calendar once the Default subscription is
		// enabled.
		Integer id = events(session, new SimpleDateFormat("dd/MM/yyyy").parse("21/12/2030")).get(0).getId();
		// Each of the 30 requests loads the event again by id, and the title check shows every
		// load returned it.
		for (int i = 0; i < 30; i++) {
			mvc.perform(get("/calendar/eventActions.form").param("id", "" + id).session(session))
					.andExpect(model().attribute("occurenceForm", org.hamcrest.Matchers.hasProperty("occurence",
							org.hamcrest.Matchers.hasProperty("title", org.hamcrest.Matchers.is("Often " + SFX)))));
		}
	}

	/** An event with its times and a reminder set on its page; the reminder process, run as its schedule runs it, mails the owner. */
	@Test
	void eventReminderSetOnThePageIsMailed() throws Exception {
		MockHttpSession session = calendarUser();
		CalendarModule cal = (CalendarModule) session.getAttribute("calendar");
		// These two patterns match the page's separate date and time fields.
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy"), time = new SimpleDateFormat("HH:mm");
		// The reminder is two minutes (120,000 ms) from now and the start one hour after the
		// reminder. For example, a reminder at 10:02 gives a start at 11:02 on the same day.
		Date reminder = new Date(System.currentTimeMillis() + 120000), start = new Date(reminder.getTime() + 3600000);
		mvc.perform(get("/calendar/eventActions.form").param("id", "new").param("type", "event").param("date", day.format(start)).session(session));
		// "31-12-2030" is not in the dd/MM/yyyy form, so the save is refused with a flash error
		// and the edit page comes back.
		prg(session, post("/calendar/eventActions.form").param("method", "save").param("startDate", "31-12-2030"),
				redirectedUrl("/calendar/eventActions.form"), flash().attributeExists("error")).andExpect(forwardedUrl("/calendar/editEvent.jsp"));
		mvc.perform(post("/calendar/eventActions.form").param("method", "save").param("occurence.title", "Reminder " + SFX)
				.param("occurence.resourceId", cal.getUserCalendar().getSubscriptions().get(0).getResourceId())
				.param("startDate", day.format(start)).param("startTime", time.format(start)).param("endDate", day.format(start))
				.param("endTime", time.format(start)).param("reminderDate", day.format(reminder)).param("reminderTime", time.format(reminder))
				.session(session).with(csrf())).andExpect(redirectedUrl("/calendar/calendarActions.form"));
		// Runs the reminder process bean directly instead of waiting for its schedule to fire.
		context.getBean("calendarReminderProcess", CalendarReminderProcess.class).startProcess();
		List<MimeMessage> mails = mails(cal.getCurrentUser().getEmail(), "Event Reminder : Reminder " + SFX);
		// Five M letters in SimpleDateFormat give the full month name, so the body must read like
		// "05 March 2031 11:02".
		assertTrue(!mails.isEmpty() && ((String) mails.get(0).getContent())
				.contains("Event Start Date : " + new SimpleDateFormat("dd MMMMM yyyy HH:mm").format(start)));
	}

	@Test
	void meetingSubscriptionEditorsAndEnabledSubscriptions() throws Exception {
		MockHttpSession session = calendarUser();
		CalendarModule cal = (CalendarModule) session.getAttribute("calendar");
		String username = cal.getCurrentUser().getUsername();
		// Creating with type "meeting" gives a subscription whose implementation class is
		// MeetingSubscription.
		mvc.perform(get("/calendar/subscription.form").param("method", "create").param("type", "meeting").session(session))
				.andExpect(forwardedUrl("editSubscription.jsp"))
				.andExpect(model().attribute("subscriptionForm", org.hamcrest.Matchers.hasProperty("subscription",
						org.hamcrest.Matchers.hasProperty("implementationClass", org.hamcrest.Matchers.is("MeetingSubscription")))));
		// The save works on the subscription form made by the create request above, held in the
		// same session.
		mvc.perform(post("/calendar/subscription.form").param("method", "save").param("subscription.name", "Meetings")
				.param("subscription.enabled", "true").param("subscription.bgColour", "#ffcc00").session(session).with(csrf()))
				.andExpect(redirectedUrl("/calendar/calendarActions.form"));
		assertTrue(((CalendarService) context.getBean("calendarService")).load(username).getSubscriptions().stream()
				.anyMatch(s -> s instanceof MeetingSubscription && "Meetings".equals(s.getName()) && "#ffcc00".equals(s.getBgColour())));
		// the user's meetings come in as events of the subscription
		MockHttpSession admin = loginAdmin();
		// Admin creates a meeting and adds the calendar user as an attendee. That attendance is
		// what the new subscription turns into events.
		com.ralvovio.entities.Meeting m = createMeeting(admin, "Calendar " + SFX, SITE);
		mvc.perform(get("/meetings/addMeetingAttendee.form").session(admin));
		// Adding and saving are separate posts; the attendee is posted with Add and then stored
		// with Save.
		prg(admin, post("/meetings/addMeetingAttendee.form").param("action", "Add").param("selectedUserId", "" + cal.getCurrentUser().getId()));
		prg(admin, post("/meetings/addMeetingAttendee.form").param("action", "Save"));
		// Events on the meeting's day include the meeting, with the meeting's title and type
		// "meeting".
		assertTrue(events(session, m.getDate()).stream().anyMatch(e -> ("Calendar " + SFX).equals(e.getTitle()) && "meeting".equals(e.getType())));
		// Selecting only "Default" turns the Meetings subscription off, so the meeting event is
		// gone in the check below.
		mvc.perform(post("/calendar/enableSubscriptions.form").param("selected", "Default").session(session).with(csrf()))
				.andExpect(redirectedUrl("/calendar/calendarActions.form"));
		assertTrue(events(session, m.getDate()).stream().noneMatch(e -> "meeting".equals(e.getType())));
		mvc.perform(post("/calendar/changeEditors.form").param("selected", "admin").session(session).with(csrf()))
				.andExpect(redirectedUrl("/calendar/calendarActions.form"));
		// The editors come back as a collection; copying it to a list compares it against exactly
		// ["admin"].
		assertEquals(List.of("admin"), List.copyOf(((CalendarService) context.getBean("calendarService")).load(username).getEditors()));
	}

	/** In one session: the editors changed three times, two subscriptions added and one of them removed. */
	@Test
	void editorsAndSubscriptionsChangedAgainInOneSession() throws Exception {
		MockHttpSession session = calendarUser();
		CalendarService calendars = (CalendarService) context.getBean("calendarService");
		String username = ((CalendarModule) session.getAttribute("calendar")).getCurrentUser().getUsername();
		// Three rounds: set admin, add webservice, then drop admin. Each round is compared as a
		// set, so the order of editors is not checked; for example, round two must hold exactly
		// {"admin", "webservice"}.
		for (String[] editors : new String[][] {{"admin"}, {"admin", "webservice"}, {"webservice"}}) {
			mvc.perform(post("/calendar/changeEditors.form").param("selected", editors).session(session).with(csrf()))
					.andExpect(redirectedUrl("/calendar/calendarActions.form"));
			assertEquals(Set.of(editors), Set.copyOf(calendars.load(username).getEditors()));
		}
		// Each subscription is named after its type, so the remove below can find the meeting one
		// by name.
		for (String type : new String[] {"meeting", "discussion"}) {
			mvc.perform(get("/calendar/subscription.form").param("method", "create").param("type", type).session(session));
			mvc.perform(post("/calendar/subscription.form").param("method", "save").param("subscription.name", type)
					.param("subscription.enabled", "true").session(session).with(csrf())).andExpect(redirectedUrl("/calendar/calendarActions.form"));
		}
		// Removal is a GET naming the subscription, and it redirects back to the calendar.
		mvc.perform(get("/calendar/subscription.form").param("method", "remove").param("name", "meeting").session(session))
				.andExpect(redirectedUrl("/calendar/calendarActions.form"));
		// The calendar keeps Default first and the discussion subscription after it once the
		// meeting one is removed.
		assertEquals(List.of("Default", "discussion"), calendars.load(username).getSubscriptions().stream().map(s -> s.getName()).toList());
	}
}
