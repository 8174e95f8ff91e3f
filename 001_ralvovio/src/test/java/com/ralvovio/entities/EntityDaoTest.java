/*
 * The entity layer on PostgreSQL: each entity group is saved and read back through the DAO beans
 * the screens use (users and roles; patients, care spells and consultation notes with their
 * values; meetings; referral pathways and imaging status; inbox messages; calendar events and
 * discussions), and the native SQL of the DAOs runs against the schema made from the entities.
 */
package com.ralvovio.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.DiscussionSubscription;
import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ImagingStatusDAO;
import com.ralvovio.webapp.Messaging.dao.InboxMessagesDao;
import com.ralvovio.webapp.calendar.EventFilter;
import com.ralvovio.webapp.calendar.dao.EventDAO;
import com.ralvovio.webapp.calendar.dao.UserCalendarDAO;
import com.ralvovio.webapp.calendar.dao.hibernate.HibernatePatientDiscussionDao;
import com.ralvovio.webapp.dao.RoleDAO;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.UserService;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EntityDaoTest extends WebAppTestSupport {

	/**
	 * Appends the first eight characters of a random UUID to the prefix, so "Lee" becomes
	 * something like "Lee3f2a9c1b". Names, hospital numbers and usernames then differ from those
	 * of earlier runs against the same database, and the lookups below that take element 0 find
	 * this test's row.
	 */
	static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * Reads the existing "admin" account through UserService. The tests use it as a known user to
	 * link to, as supporting staff, clinician, inbox owner and discussion recipient.
	 */
	static User admin() {
		return context.getBean(UserService.class).getUserByUsername("admin");
	}

	/** A new patient with one care spell, saved through the patient DAO and read back. */
	static Patient savedPatient() {
		Patient patient = new Patient();
		patient.setForename("Ann");
		patient.setSurname(unique("Lee"));
		patient.setHospitalNumber(unique("H"));
		CareSpell careSpell = new CareSpell();
		careSpell.setPrimarySite("Lung");
		patient.addCareSpell(careSpell);
		// The patient returned by saveOrUpdate is the one the tests keep. The care spell was added
		// through the patient and not saved on its own, so its id is only there if the save
		// cascaded to it.
		return context.getBean(PatientDAO.class).saveOrUpdate(patient);
	}

	@Test
	void userWithRolesAndSupportingStaffIsSavedAndReadBack() {
		UserDAO users = context.getBean(UserDAO.class);
		User user = new User();
		user.setUsername(unique("dao"));
		user.setPassword("x");
		user.setSurname("Dao");
		// The role is loaded from the database by its name rather than built here, so the user
		// refers to an existing role row.
		user.getRoles().add(context.getBean(RoleDAO.class).getRoleByRoleName("ROLE_EMDT"));
		user.getSupportingStaffs().add(admin());
		users.save(user);

		// The user is read back through UserService rather than the DAO that saved it. Roles and
		// supporting staff are therefore checked as another load path sees them.
		User back = context.getBean(UserService.class).getUserByUsername(user.getUsername());
		assertEquals("ROLE_EMDT", back.getRoles().get(0).getValue());
		assertEquals("admin", back.getSupportingStaffs().iterator().next().getUsername());
		// The lookup by guid must land on the same row as the lookup by username; the two are
		// compared by id.
		assertEquals(back.getId(), users.loadUserByGuid(user.getGuid()).getId());
	}

	@Test
	void patientCareSpellAndNoteValuesAreSavedAndFound() {
		Patient patient = savedPatient();
		CareSpell careSpell = patient.getCareSpells().get(0);
		// The care spell was saved only through its patient, so a non-null id shows the save
		// reached it.
		assertNotNull(careSpell.getId());
		// A fresh field name keeps loadAccessionNumbers(field) from matching values left by
		// earlier runs, so its first element is this note's value.
		String field = unique("acc");
		ConsultationNote note = new ConsultationNote();
		note.setFormName("/EMDT/Group/Imaging");
		note.setCareSpellId(careSpell.getId());
		note.putValue(field, new ValueData("A-1", "Accession"));
		ConsultationNoteDAO notes = context.getBean(ConsultationNoteDAO.class);
		notes.saveOrUpdate(note);

		// The note is found from the patient through the care spell id set on it. Element 0 is
		// this note because the patient is new and has only this one.
		ConsultationNote back = notes.list(patient).get(0);
		assertEquals("Accession", back.getValue(field).getLabel());
		// Looks the value up by care spell, form path and field name, which are the same three
		// keys the note was saved with.
		assertEquals("A-1", notes.getExternalVal(careSpell, "/EMDT/Group/Imaging", field).getValue().getCode());
		assertEquals("A-1", notes.loadAccessionNumbers(field).get(0).getValue().getCode());
	}

	@Test
	void meetingWithPatientItemIsSavedAndFoundForThePatient() {
		Patient patient = savedPatient();
		// The title is unique so the reloaded title proves the right meeting came back.
		Meeting meeting = new Meeting(new Date(), unique("Lung MDT"));
		meeting.getItems().add(new MeetingItem(patient));
		MeetingDAO meetings = context.getBean(MeetingDAO.class);
		meetings.save(meeting);

		Meeting back = meetings.loadByGuid(meeting.getGuid());
		assertEquals(meeting.getTitle(), back.getTitle());
		assertEquals(patient.getId(), back.getItems().get(0).getPatientDiscussed().getId());
		// The patient is new, so the only meeting it is found in is this one.
		assertEquals(back.getId(), meetings.getPatientMeetings(patient.getId()).get(0).getId());
		// This DAO is created with new, not taken from the Spring context. The row comes back from
		// native SQL as a plain Object, so it is cast to Number and both sides are compared as
		// int.
		Number itemId = (Number) new HibernatePatientDiscussionDao().getMeetingItemId(back.getId(), patient.getId()).get(0);
		assertEquals(back.getItems().get(0).getId().intValue(), itemId.intValue());
	}

	@Test
	void referralPathwayAndImagingStatusAreSavedAndFound() throws Exception {
		ReferralsDefinitionService pathways = context.getBean(ReferralsDefinitionService.class);
		String speciality = unique("Spec");
		// The speciality is unique, so getReferralsDefinitionBySpeciality returns this pathway as
		// element 0.
		ReferralsDefinition pathway = new ReferralsDefinition("Pathway", new Date(), new Date());
		pathway.setSpeciality(speciality);
		pathway.getClinicians().add(admin());
		// The pathway's forms are a map keyed by the form entry, with "f" as the value. The check
		// below reads the full path back from the key.
		pathway.getFormsSet().put(new ReferralsDefinitionForms("f", "/EMDT/G/f", "F", false, "Top Level", "F"), "f");
		pathways.createNewReferralsDefinition(pathway);
		ReferralsDefinition back = pathways.getReferralsDefinitionBySpeciality(speciality).get(0);
		assertEquals("admin", back.getClinicians().get(0).getUsername());
		assertEquals("/EMDT/G/f", back.getFormsSet().keySet().iterator().next().getFormFullPath());

		Patient patient = savedPatient();
		ImagingStatus status = new ImagingStatus();
		status.setAccessionNumber(unique("ACC"));
		status.setCurrentStatus(1);
		status.setStartDate(new Date());
		status.setLastModifiedDate(new Date());
		status.setPatient(patient);
		// The hospital is loaded by the org code "LOCAL". The later lookup by accession number
		// passes the same code.
		status.setHospital(context.getBean(HospitalsDAO.class).loadHospitalByOrgCode("LOCAL"));
		ImagingStatusDAO statuses = context.getBean(ImagingStatusDAO.class);
		statuses.save(status);
		ImagingStatus found = statuses.loadRecordByAccessionNumber(status.getAccessionNumber(), "LOCAL");
		assertEquals(patient.getId(), found.getPatient().getId());
		// The status is read back boxed and compared through intValue against the 1 stored above.
		assertEquals(1, found.getCurrentStatus().intValue());
	}

	@Test
	void inboxMessageIsSavedReadAndAcknowledged() {
		User user = admin();
		InboxMessagesDao inbox = context.getBean(InboxMessagesDao.class);
		// The admin inbox may already hold messages from other tests, so every check is relative
		// to this count. For example: 3 unread before, 4 after the save, and back to 3 after
		// acknowledging.
		int unread = inbox.getUnreadInboxMessagesCountByUser(user.getId());
		InboxMessages message = new InboxMessages();
		message.setMessageSubject(unique("subject"));
		message.setMessageContent("content");
		message.setCreatedate(new Date());
		message.setUser(user);
		inbox.saveInboxMessages(message);

		assertEquals(unread + 1, inbox.getUnreadInboxMessagesCountByUser(user.getId()));
		assertTrue(inbox.getInboxMessagesByUser(user.getId()).stream().anyMatch(m -> message.getMessageSubject().equals(m.getMessageSubject())));
		// Acknowledges by message id together with the owner's id; the id was assigned when the
		// message was saved.
		inbox.acknowledgeAll(List.of(message.getMessageId()), user.getId());
		assertEquals(unread, inbox.getUnreadInboxMessagesCountByUser(user.getId()));
	}

	@Test
	void calendarEventAndOpenDiscussionShowInTheCalendar() {
		String resource = unique("res");
		Date now = new Date();
		// One date is now and the other is an hour (3,600,000 ms) later. The int 2 given here is
		// what the list call below filters on.
		Event event = new Event(new Date(now.getTime() + 3600000), now, "Clinic", resource, 2, "confirmed", false);
		EventDAO events = context.getBean(EventDAO.class);
		events.save(event);
		// The range runs one day (86,400,000 ms) either side of now, so it covers the whole event.
		DateRange range = new DateRange(new Date(now.getTime() - 86400000), new Date(now.getTime() + 86400000));
		assertEquals("Clinic", events.list(range, 2, resource).get(0).getTitle());
		// The same range and resource with 3 instead of 2 returns nothing, so the int narrows the
		// result.
		assertTrue(events.list(range, 3, resource).isEmpty());

		User user = admin();
		PatientDiscussion discussion = new PatientDiscussion();
		discussion.setDiscussionTopic(unique("topic"));
		discussion.setPostedBy("admin");
		discussion.setPostedTo(user.getUsername());
		discussion.setStatus("open");
		discussion.setDeadLine(now);
		DiscussionHistory history = new DiscussionHistory();
		history.setUsername("someone else");
		history.setComments("please review");
		// Both sides of the link are set, the history's discussion and the discussion's history
		// list, before the single save below.
		history.setPatientDiscussion(discussion);
		discussion.getDiscussionHistory().add(history);
		// Saves the discussion and its history through a DAO built with new, as the meeting test
		// above does.
		new HibernatePatientDiscussionDao().saveOrUpdate(discussion);
		UserCalendar calendar = new UserCalendar(unique("owner"));
		DiscussionSubscription subscription = new DiscussionSubscription();
		subscription.setName("Discussions");
		calendar.getSubscriptions().add(subscription);
		UserCalendarDAO calendars = context.getBean(UserCalendarDAO.class);
		calendars.save(calendar);
		// The calendar is reloaded by owner, and its first subscription is cast back to
		// DiscussionSubscription. The events are therefore worked out by the persisted
		// subscription, not by the object built here.
		subscription = (DiscussionSubscription) calendars.load(calendar.getOwner()).getSubscriptions().get(0);
		// The filter is for admin over the same two-day range. The discussion's deadline of now
		// falls inside it, and the discussion is posted to admin.
		List<Event> discussionEvents = subscription.getEvents(new EventFilter(user, range), null);
		// anyMatch rather than an exact count, because admin may have other open discussions in
		// that range.
		assertTrue(discussionEvents.stream().anyMatch(e -> discussion.getDiscussionTopic().equals(e.getTitle())));
	}

	@Test
	void loginCountsComeFromTheAuditLog() throws Exception {
		// The admin login here is what gives the count below something to find within the window.
		loginAdmin();
		AuditLogDao audit = context.getBean(AuditLogDao.class);
		// The window runs one hour either side of now, so it takes in the login just made.
		Date from = new Date(System.currentTimeMillis() - 3600000);
		Date to = new Date(System.currentTimeMillis() + 3600000);
		assertTrue(audit.getNumberOfUserLoginsByMonth(from, to) > 0);
		Object[] top = audit.getTopTenActiveLoginAccountsByMonth(from, to).get(0);
		// Element 1 of each row is the login count, read as a Number since it comes from an
		// aggregate query.
		assertTrue(((Number) top[1]).intValue() > 0);
	}
}
