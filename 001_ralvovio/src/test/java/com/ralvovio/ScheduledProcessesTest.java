/*
 * The background jobs: each scheduled process is started as its schedule starts it, by calling the
 * scheduled method of the bean from the program's own context, on data this test puts in the
 * PostgreSQL databases; mails are read from the SMTP server on this machine. The PAS feeds keep
 * their licence gate, so with no licence the process does nothing and the feed is checked at the
 * service the process calls. The image status polls run against the IEP and PACS stand-ins,
 * started in-process on the ports of imaging.properties.
 */
package com.ralvovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.AccessLogTimerTask;
import com.ralvovio.emdt.feeds.pas.InboundPasQueueServiceImpl;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.emdt.scheduler.process.CalendarReminderProcess;
import com.ralvovio.emdt.scheduler.process.EscalatedNotificationsProcess;
import com.ralvovio.emdt.scheduler.process.ManagementReportsProcess;
import com.ralvovio.emdt.scheduler.process.NotificationProcess;
import com.ralvovio.emdt.scheduler.process.PASPatientResultSetProcess;
import com.ralvovio.emdt.scheduler.process.ReportingExportProcess;
import com.ralvovio.emdt.scheduler.process.UpdateIEPImageTransferStatusProcess;
import com.ralvovio.emdt.scheduler.process.UpdatePacsImageTransferStatusProcess;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PASDataService;
import com.ralvovio.emdt.services.PASPatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.process.NotificationReportingJob;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.stubs.iep.IepStandIn;
import com.ralvovio.stubs.pacs.PacsStandIn;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.WebApp;

import jakarta.mail.Address;
import jakarta.mail.internet.MimeMessage;
import jakarta.persistence.EntityManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.springframework.mock.web.MockHttpSession;

class ScheduledProcessesTest extends WebAppTestSupport {

	/**
	 * One day in milliseconds (86,400,000). The tests subtract multiples of it from the current
	 * time, so 5 * DAY gives a referral five days old and 10 * DAY one ten days old.
	 */
	private static final long DAY = TimeUnit.DAYS.toMillis(1);

	@Test
	void notificationReportChosenOnTheFrequencyScreenStaysScheduled() throws Exception {
		// The superclass provides the admin login, mvc, context, smtp and DB_URL used throughout
		// this class. The current user's id names the stored frequency row, and that row names the
		// job.
		MockHttpSession session = loginAdmin();
		Integer adminId = ((WebApp) session.getAttribute("webapp")).getCurrentUser().getId();
		TriggerKey key = null;
		Scheduler scheduler = null;
		// a user's first choice is only stored (the job is named by the stored row), the next is scheduled
		for (int i = 0; i < 2 && scheduler == null; i++) {
			// Each post chooses a report at 03:17 with the day flag prefDay8. The loop posts at
			// most twice and stops as soon as a running scheduler holds the trigger. One post is
			// enough when the row already exists, for example from an earlier run.
			mvc.perform(post("/referrals/referralsFrequency.form").session(session).with(csrf())
					.param("prefDay8", "on").param("time", "03:17").param("duration", "0"))
					.andExpect(redirectedUrl("/referrals/referralsFrequency.form"));
			// The key is rebuilt after every post, because the first post may be the one that
			// creates the stored row the name is taken from.
			key = new TriggerKey(context.getBean(FrequencyService.class).getUserDetails(adminId).toString(), "Report");
			// This polls 50 times at 100 ms, up to five seconds per post. A scheduler found under
			// the default Quartz name counts only if it holds this trigger.
			for (int wait = 0; wait < 50 && scheduler == null; wait++) {
				Thread.sleep(100);
				Scheduler made = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
				scheduler = made != null && made.getTrigger(key) != null ? made : null;
			}
		}
		assertNotNull(scheduler, "no running scheduler holds the report");
		assertTrue(scheduler.isStarted() && !scheduler.isShutdown());
		// The cron fields read: second 0, minute 17, hour 3, any day of month, every month, days
		// of week 1 to 7. So the chosen time lands in the trigger as 03:17 on every weekday
		// number.
		assertEquals("0 17 3 ? * 1-7", ((CronTrigger) scheduler.getTrigger(key)).getCronExpression().trim());
		// The job shares the trigger's name and the Report group, so looking it up this way
		// confirms the trigger fires the notification job.
		assertEquals(NotificationReportingJob.class, scheduler.getJobDetail(new JobKey(key.getName(), "Report")).getJobClass());
	}

	@Test
	void referralReminderMailsTheClinicianOfAnOverdueReferral() throws Exception {
		User referrer = user();
		User clinician = user();
		// This enables e-mail for the clinician on the reminder's messaging key. Without that row
		// the process has no e-mail preference for the user to act on.
		mailSettings(clinician, "REFERAL_REMINDER_SEND_RESPONSE");
		Patient patient = referredPatient(referrer, clinician, null, new Date(System.currentTimeMillis() - 5 * DAY));

		// The process is called directly, as its schedule would call it. The mail is read back
		// from the local SMTP server.
		context.getBean("notificationProcess", NotificationProcess.class).notifyReferralsProcess();

		String link = "referrals/viewPatient.form?patientId=" + patient.getGuid();
		// mailsTo waits until a mail to the clinician contains the link, so a slow send does not
		// fail the test before ten seconds.
		assertTrue(mailsTo(clinician.getEmail(), link).contains(link));
	}

	/** A non-team referral without a primary clinician reminds the clinicians of its pathway. */
	@Test
	void referralReminderWithoutPrimaryClinicianMailsThePathwaysClinicians() throws Exception {
		User referrer = user();
		User clinician = user();
		mailSettings(clinician, "REFERAL_REMINDER_SEND_RESPONSE");
		// The pathway belongs to the local hospital and lists the clinician. The referral below
		// gets no primary clinician, so only the pathway can lead to this recipient.
		ReferralsDefinition pathway = new ReferralsDefinition();
		pathway.setTitle("jobs pathway " + suffix());
		pathway.setHospitalId(localHospital().getId());
		pathway.getClinicians().add(clinician);
		persist(pathway);
		Patient patient = referredPatient(referrer, null, pathway, new Date(System.currentTimeMillis() - 5 * DAY));

		context.getBean("notificationProcess", NotificationProcess.class).notifyReferralsProcess();

		String link = "referrals/viewPatient.form?patientId=" + patient.getGuid();
		assertTrue(mailsTo(clinician.getEmail(), link).contains(link));
	}

	/** An answered referral without a referring specialist still reminds its referrer to acknowledge the response. */
	@Test
	void acknowledgementReminderWithoutReferringSpecialistMailsTheReferrer() throws Exception {
		User referrer = user();
		mailSettings(referrer, "REFERRAL_ACK");
		Patient patient = referredPatient(referrer, user(), null, new Date(System.currentTimeMillis() - 5 * DAY));
		// The status is moved to response sent directly in the database. The referral then stands
		// as answered without going through the screens.
		runSql("emdt", "update referral_details set referral_status = ? where referral_id = ?", ReferralsUtil.STATUS_RESPONSE_SENT,
				patient.getCareSpells().get(0).getReferralDetails().getReferralId());

		context.getBean("notificationProcess", NotificationProcess.class).notifyAckProcess();

		String link = "referrals/viewPatient.form?patientId=" + patient.getGuid();
		assertTrue(mailsTo(referrer.getEmail(), link).contains(link));
	}

	@Test
	void escalationQueryWithTwoMatchesMailsItsRecipientForEach() throws Exception {
		// The escalation query matches referrals of the virtual hospital, so the pathway, and with
		// it both referrals, is placed there.
		Hospitals virtualHospital = virtualHospital();
		User referrer = user();
		User recipient = user();
		ReferralsDefinition pathway = new ReferralsDefinition();
		pathway.setTitle("jobs pathway " + suffix());
		pathway.setHospitalId(virtualHospital.getId());
		persist(pathway);
		Date tenDaysAgo = new Date(System.currentTimeMillis() - 10 * DAY);
		Patient firstPatient = referredPatient(referrer, null, pathway, tenDaysAgo);
		Patient secondPatient = referredPatient(referrer, null, pathway, tenDaysAgo);
		EscalationEvent event = new EscalationEvent();
		event.setTitle("Days since referral");
		// The escalation is enabled, names only the fresh recipient, and uses the event titled
		// Days since referral. Its mails therefore go to an address no other test uses.
		Escalation escalation = persist(new Escalation("jobs escalation", 7, true, new ArrayList<>(List.of(recipient)), event));

		context.getBean("escalatedNotificationsProcess", EscalatedNotificationsProcess.class).startProcess();

		// the query matches every overdue referral of the virtual hospital, these two among them
		String first = "hospital number " + firstPatient.getHospitalNumber();
		String second = "hospital number " + secondPatient.getHospitalNumber();
		String mails = mailsTo(recipient.getEmail(), first, second);
		assertTrue(mails.contains(first) && mails.contains(second) && mails.contains("more than 10 days since referral"), mails);
		// The escalation is switched off afterwards. Later runs of the process on the shared
		// database then no longer mail for it.
		runSql("emdt", "update escalation set enabled = false where id = ?", escalation.getId());
	}

	@Test
	void calendarReminderIsMailedToTheOwnerOfAnEventDue() throws Exception {
		User owner = user();
		long now = System.currentTimeMillis();
		// 3600000 ms is one hour. The event's dates lie one and two hours ahead, and it belongs to
		// the owner through the UserResource: prefix with the username.
		Event event = new Event(new Date(now + 2 * 3600000), new Date(now + 3600000), "Jobs event " + suffix(), "UserResource:" + owner.getUsername(),
				Event.PUBLIC, "busy", true);
		// The reminder falls two minutes (120000 ms) from now, so the event counts as due when the
		// process runs.
		event.setReminderDate(new Date(now + 120000));
		persist(event);

		context.getBean("calendarReminderProcess", CalendarReminderProcess.class).startProcess();

		String subject = "Event Reminder : " + event.getTitle();
		String mails = mailsTo(owner.getEmail(), subject, "calendar/eventActions.form?id=" + event.getId());
		// The subject comes first in the text mailsTo builds. Starting with it shows that this
		// mail is the reminder and not some other mail to the owner.
		assertTrue(mails.startsWith(subject), mails);
		assertTrue(mails.contains("calendar/eventActions.form?id=" + event.getId()), mails);
	}

	@Test
	void monthlyUsageReportIsMailedToTheRecipient() throws Exception {
		context.getBean("managementReportsProcess", ManagementReportsProcess.class).startProcess();

		// No texts are passed, so mailsTo waits only for the first mail to this address. The check
		// is then made on the subject and the first body line.
		assertTrue(mailsTo("usage-report@localhost").startsWith("eMDT usage report: Local Hospital\nCustomer name : Local Hospital"));
	}

	@Test
	void reportingExportCopiesThePatientsMadeToTheReportingDatabase() throws Exception {
		User referrer = user();
		// The patient is referred today, with no clinician or pathway. The export is only expected
		// to copy it, whatever its referral state.
		Patient patient = referredPatient(referrer, null, null, new Date());

		context.getBean("reportingExportProcess", ReportingExportProcess.class).startReportingExportProcess();

		// The reporting database is a separate PostgreSQL database, read over plain JDBC. Exactly
		// one row with the patient's id must exist there.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt");
				PreparedStatement st = c.prepareStatement("select count(*) from patients where patient_id = ?")) {
			st.setInt(1, patient.getId());
			ResultSet rs = st.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void staleEditLockIsReleasedByTheTimerTask() {
		User holder = user();
		User other = user();
		// Any object serves as the locked item. A random string keeps this lock apart from locks
		// made by other tests in the same JVM.
		Object note = "note-" + suffix();
		AccessLog.accessItem(holder, note);
		// The holder's access leaves lock data that another user sees. Its since date is then
		// moved 31 minutes into the past, so the timer task finds an old lock.
		assertNotNull(AccessLog.getLockData(other, note));
		AccessLog.getLockData(other, note).since.setTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));

		new AccessLogTimerTask().run();

		assertNull(AccessLog.getLockData(other, note));
	}

	@Test
	void pasFeedsAreGatedByTheLicenceAndTheirServicesImportAndRefreshThePatients() throws Exception {
		String hospitalNumber = "PAS" + suffix();
		runSql("emdt_pas", "insert into pas_data (hospital_number, surname, forename, ralvovio_clinic_group_code, sap_instution_code, last_appointment_date) "
				+ "values (?, 'Feed', 'Clinic', 'MRF_BRE', 'LOCAL', now())", hospitalNumber);
		specialityMapping();

		// No licence is installed, so the scheduled process does nothing. No patient with the new
		// hospital number appears.
		context.getBean("pasPatientResultSetProcess", PASPatientResultSetProcess.class).startProcess();
		assertEquals(0, count("select count(*) from patient where patient_hospnum = ?", hospitalNumber));

		PASDataService pasDataService = context.getBean("pasDataService", PASDataService.class);
		// The feed is then run at the service the process calls. This shows the clinic feed row,
		// mapped through MRF_BRE, becomes one patient.
		context.getBean(PASPatientService.class).updatePASPatients(pasDataService.findPatientsInClinicsFeed());
		assertEquals(1, count("select count(*) from patient where patient_hospnum = ?", hospitalNumber));

		// the refresh of the patients from PAS (the other PAS process) takes what PAS now holds
		runSql("emdt_pas", "update pas_data set surname = 'Refreshed' where hospital_number = ?", hospitalNumber);
		// The refresh reads PAS again, so the changed surname must reach the same patient row
		// rather than a new one.
		context.getBean(PASPatientService.class).updateEMDTPatientsFromPASData();
		assertEquals(1, count("select count(*) from patient where patient_hospnum = ? and patient_surname = 'Refreshed'", hospitalNumber));
	}

	@Test
	void pasFeedWithTwoRecordsOfOneNewHospitalNumberMakesOnePatient() throws Exception {
		String hospitalNumber = "PAS" + suffix();
		specialityMapping();
		List<PASData> feed = new ArrayList<>();
		// Two records carry the same new hospital number in one feed. The assertion below shows
		// the service makes only one patient of them.
		for (int i = 0; i < 2; i++) {
			PASData record = new PASData();
			record.setHospitalNumber(hospitalNumber);
			record.setSurname("Twice");
			record.setForename("Feed");
			record.setRalvovioClinicGroupCode("MRF_BRE");
			record.setSapInstutionCode("LOCAL");
			record.setLastAppointmentDate(new Date());
			feed.add(record);
		}

		context.getBean(PASPatientService.class).updatePASPatients(feed);

		assertEquals(1, count("select count(*) from patient where patient_hospnum = ?", hospitalNumber));
	}

	@Test
	void iepTransferCompletedInTheStandInTurnsTheImagingStatusArrived() throws Exception {
		Patient patient = referredPatient(user(), null, null, new Date());
		// This adds up to 999999999 to 9000000000, giving a ten-digit number from 9000000000 to
		// 9999999998. It is written to the row and to the object, so the IEP request carries it.
		String nhs = Long.toString(9000000000L + (long) (Math.random() * 999999999L));
		runSql("emdt", "update patient set patient_nhsnum = ? where patient_id = ?", nhs, patient.getId());
		patient.setNhsNumber(nhs);
		String accession = "IEPJ" + suffix();
		Integer id = imagingStatus(patient, accession, "iep", null).getId();
		// a transaction the stand-in reports completed at once (steps of no seconds)
		IepStandIn iep = new IepStandIn(imaging(), java.util.Map.of("LOCAL", "Local Hospital"), 0);
		iep.start(imaging());
		try {
			context.getBean(IEPImagingServiceApp.class).requestCreateTransactionResp(patient, accession, "LOCAL");

			context.getBean("updateIEPImageTransferStatusProcess", UpdateIEPImageTransferStatusProcess.class).updateIEPImageTransferStatus();
		} finally {
			iep.stop();
		}

		// count returns the first column of the first row, so here it reads the status value
		// itself rather than a row count.
		assertEquals(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED, count("select current_status from imaging_status where id = ?", id));
		assertEquals("Completed", context.getBean(IEPImagingServiceApp.class).loadIepImageDetailsListByAccessionNo(List.of(accession)).get(0).getStatusName());
	}

	@Test
	void imageRequestedFromPacsAndFoundThereIsMarkedArrived() throws Exception {
		Patient patient = referredPatient(user(), null, null, new Date());
		ConsultationNote scan = new ConsultationNote("/EMDT/Jobs/Scan", patient.getCareSpells().get(0));
		scan.putValue("DateOfScan", ValueData.getValueData("10/01/2026", null));
		context.getBean(ConsultationNoteService.class).saveOrUpdate(scan);
		String accession = "PACSJ" + suffix();
		// The request is linked to the scan note by its id. The requests set aside below are the
		// ones with no note.
		Integer id = imagingStatus(patient, accession, "manual", scan.getId()).getId();
		PacsStandIn pacs = new PacsStandIn(Integer.parseInt(imaging().getProperty("pacs.port")), new ArrayList<PacsStandIn.Study>(List.of(
				new PacsStandIn.Study(patient.getHospitalNumber(), "", "Jobs^Patient", "19700101", "20260110", accession, "CT",
						"1.2.826.0.1." + System.nanoTime(), "CT chest", "1.2.826.0.2." + System.nanoTime()))));
		// requests left open by other tests without a note would stop the run (the shared database): set aside meanwhile
		runSql("emdt", "update imaging_status set current_status = current_status + 100 where note_id is null and current_status in (0, 1)");
		try {
			UpdatePacsImageTransferStatusProcess process = context.getBean("updateImageTransferStatusProcess", UpdatePacsImageTransferStatusProcess.class);
			process.updateImageTransferStatusProcess();
			process.updateImageTransferStatus();
		} finally {
			// Restoring the shifted statuses inside finally returns the other tests' requests to 0
			// and 1 even when the process fails.
			runSql("emdt", "update imaging_status set current_status = current_status - 100 where note_id is null and current_status in (100, 101)");
			pacs.stop();
		}

		assertEquals(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED, count("select current_status from imaging_status where id = ?", id));
		// Exactly one log row for the accession shows the transfer was recorded once.
		assertEquals(1, count("select count(*) from image_transfer_log where image_accession_number = ?", accession));
	}

	@Test
	void stalePasQueryIsExpiredAndAFreshOneKept() throws Exception {
		InboundPasQueueServiceImpl queue = context.getBean("inboundPasQueueService", InboundPasQueueServiceImpl.class);
		PASData stale = new PASData();
		stale.setHospitalNumber("STALE" + suffix());
		// The first entry is stored, then the test waits 5.1 seconds before storing the second.
		// The first is therefore more than five seconds older when expiry runs.
		queue.storeIncomingPasData(stale);
		Thread.sleep(5100);
		PASData fresh = new PASData();
		fresh.setHospitalNumber("FRESH" + suffix());
		queue.storeIncomingPasData(fresh);

		queue.expireStaleRequestsAndResults();

		// The fresh entry is still held and comes back as the same object.
		assertEquals(fresh, queue.getPasData(fresh.getHospitalNumber()));
		PASData asked = null;
		try {
			asked = queue.getPasData(stale.getHospitalNumber()); // no longer held: asked of PAS again
		} catch (Exception noPasEngine) {
			// the PAS engine is not on this machine
		}
		// A stale entry that was dropped either ends in an exception here, where no PAS engine
		// runs, or returns null. Both leave asked null.
		assertNull(asked);
	}

	@Test
	void pathologyResultFromTheFeedIsImportedIntoThePatientsResultNote() throws Exception {
		User user = user();
		Patient patient = referredPatient(user, null, null, new Date());
		String order = "LOJ" + suffix();
		ConsultationNote result = new ConsultationNote("/EMDT/Results/PathologyResults", patient.getCareSpells().get(0));
		result.putValue("LabOrderNumber", ValueData.getValueData(order, null));
		result.putValue("ReportEditDate", ValueData.getValueData("01 Jan 2020, 10:00", null));
		context.getBean(ConsultationNoteService.class).saveOrUpdate(result);
		JPAUtil.getPathologyEntityManager().close(); // the feed's table, as the start makes it
		// The feed row matches the note by lab order number and the patient by hospital number,
		// and carries the result name Benign.
		runSql("emdt_pathology", "insert into cancer_biopsy_report_vw (lab_order_number, sap_mpi, ltr_set_id, ltr_name, report_edit_dt) values (?, ?, 1, ?, now())",
				order, patient.getHospitalNumber(), "Benign");
		// The form tree EMDT/Results/PathologyResults mirrors the result note's form path, so the
		// update looks at that form.
		FormDomain domain = new FormDomain("EMDT");
		FormGroup results = new FormGroup("EMDT", "Results");
		results.addChild(new FormDefinition("EMDT", "PathologyResults"));
		domain.addChild(results);

		context.getBean(PathologyFeedsLookUpService.class).updatePathologyForms(patient, user, patient.getCareSpells().get(0), null, domain);

		ConsultationNote imported = context.getBean(ConsultationNoteService.class).load(result.getId());
		assertEquals("Benign", ValueData.getCode(imported.getSingleValue("LTRName")));
		// The imported note is expected to be locked by the user who ran the update.
		assertEquals(user.getUsername(), imported.getLockedBy());
	}

	// ---- data made for the tests

	private static String suffix() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * This commits in its own transaction, then clears the EntityManager. The returned entity is
	 * detached but holds its generated id, which later SQL and lookups use.
	 */
	private static <T> T persist(T entity) {
		EntityManager em = JPAUtil.getEntityManager();
		em.getTransaction().begin();
		em.persist(entity);
		em.getTransaction().commit();
		em.clear();
		return entity;
	}

	private static Hospitals localHospital() {
		EntityManager em = JPAUtil.getEntityManager();
		// getSingleResult needs exactly one hospital with the code LOCAL. It throws if none or
		// several exist.
		Hospitals local = em.createQuery("from Hospitals where hospitalCode = 'LOCAL'", Hospitals.class).getSingleResult();
		em.clear();
		return local;
	}

	private static Hospitals virtualHospital() throws Exception {
		// The insert runs only when no virtual hospital exists. Repeated runs therefore keep a
		// single one, as the getSingleResult below requires.
		runSql("emdt", "insert into hospitals (hospital_name, hospital_code, hospital_description, hospital_iscentralhub, hospital_isvirtualhospital, creation_date, modified_date) "
				+ "select ?, ?, ?, false, true, now(), now() where not exists (select 1 from hospitals where hospital_isvirtualhospital)",
				"National MDT", "NMDM", "Virtual hospital of the national meetings");
		EntityManager em = JPAUtil.getEntityManager();
		Hospitals virtual = em.createQuery("from Hospitals where virtualHospital = true", Hospitals.class).getSingleResult();
		em.clear();
		return virtual;
	}

	private static User user() {
		// The random suffix keeps usernames unique across runs. The localhost address lets the
		// local SMTP server receive the user's mail.
		String name = "jobs" + suffix();
		User user = new User();
		user.setUsername(name);
		user.setPassword("x");
		user.setEmail(name + "@localhost");
		user.setForename("Jobs");
		user.setSurname(name);
		user.setHospital(localHospital());
		return persist(user);
	}

	private static void mailSettings(User user, String event) throws Exception {
		// This is an insert from a select. If no messaging row has the key, nothing is inserted
		// and the user gets no e-mail setting.
		runSql("emdt", "insert into user_messaging_settings (user_id, messaging_id, type, preference, isactive) "
				+ "select ?, messaging_id, 'EMAIL', true, true from messaging where messaging_key = ?", user.getId(), event);
	}

	/** A patient referred from the referrer, to the clinician or the pathway, on the date given. */
	private static Patient referredPatient(User referrer, User clinician, ReferralsDefinition pathway, Date referred) throws Exception {
		Patient patient = new Patient();
		patient.setForename("Jobs");
		patient.setSurname("Patient" + suffix());
		patient.setHospitalNumber("H" + suffix());
		patient.setDateOfBirth(new Date(0));
		CareSpell careSpell = new CareSpell();
		careSpell.setPrimarySite("Breast");
		careSpell.setPrimaryClinician(clinician);
		careSpell.setReferralsDefinition(pathway);
		ReferralDetails referral = new ReferralDetails();
		referral.setReferralStatus(ReferralsUtil.STATUS_REFERRED);
		referral.setReferredFromUser(referrer);
		referral.setReferringFromHospitalId(localHospital().getId());
		referral.setReferralDate(referred);
		referral.setReferralsDefinition(pathway);
		careSpell.setReferralDetails(referral);
		patient.addCareSpell(careSpell);
		persist(patient);
		// The care spell's modified date is set to the referral date after the persist, so it no
		// longer holds the time of the save.
		runSql("emdt", "update carespell set carespell_modified_date = ? where carespell_id = ?", new java.sql.Timestamp(referred.getTime()), careSpell.getId());
		return patient;
	}

	private static Properties imaging() throws Exception {
		Properties imaging = new Properties();
		try (java.io.InputStream in = ScheduledProcessesTest.class.getResourceAsStream("/imaging.properties")) {
			imaging.load(in);
		}
		return imaging;
	}

	/** An open (requested) image transfer of the patient's care spell, by the method given. */
	private static ImagingStatus imagingStatus(Patient patient, String accession, String method, Integer noteId) {
		EntityManager em = JPAUtil.getEntityManager();
		ImagingStatus status = new ImagingStatus();
		status.setAccessionNumber(accession);
		status.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_REQUESTED);
		status.setStartDate(new Date());
		// The transfer method is looked up by its code, such as iep or manual. getSingleResult
		// throws when the code is missing.
		status.setImageTransferMethod(em.createQuery("from ImageTransferMethod where imgTransCode = :code", ImageTransferMethod.class)
				.setParameter("code", method).getSingleResult());
		status.setPatient(em.find(Patient.class, patient.getId()));
		status.setHospital(localHospital());
		status.setCarespellId(patient.getCareSpells().get(0).getId());
		status.setNoteId(noteId);
		// The EntityManager is cleared before persist, which saves the status in its own
		// transaction.
		em.clear();
		return persist(status);
	}

	/** The clinic group to speciality mapping the PAS import reads (an administrator's list): MRF_BRE is Breast. */
	private static void specialityMapping() throws Exception {
		// Both inserts skip rows that already exist. The pair is added only while the list has no
		// pair, so repeated runs keep the single MRF_BRE to Breast mapping.
		runSql("emdt", "insert into namedlist (nl_name, nl_domain, nl_creationdate, nl_modifieddate) select 'SpirePASSpecialityMapping', 'EMDT', now(), now() "
				+ "where not exists (select 1 from namedlist where nl_name = 'SpirePASSpecialityMapping' and nl_domain = 'EMDT')");
		runSql("emdt", "insert into pair (pair_first, pair_second, namedlist_id, child_index) select 'MRF_BRE', 'Breast', nl_id, 0 from namedlist "
				+ "where nl_name = 'SpirePASSpecialityMapping' and nl_domain = 'EMDT' and not exists (select 1 from pair where namedlist_id = nl_id)");
		// The cached copy of the list is dropped, so the next read takes the rows just inserted.
		new ListManager().clearListCacheEntry("EMDT", "SpirePASSpecialityMapping");
	}

	private static void runSql(String database, String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL + database, "emdt", "emdt"); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// setObject lets callers pass Integer, String or Timestamp values without naming
				// their SQL types.
				st.setObject(i + 1, params[i]);
			}
			st.execute();
		}
	}

	private static int count(String sql, Object param) throws Exception {
		// This always queries the emdt database and binds a single parameter.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt"); PreparedStatement st = c.prepareStatement(sql)) {
			st.setObject(1, param);
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	// ---- mails

	/**
	 * Subjects and bodies of the mails received for the address, once there is one and they hold
	 * every text expected, or after ten seconds.
	 */
	private static String mailsTo(String address, String... expected) throws Exception {
		String mails = "";
		// The loop makes 100 passes at 100 ms, about ten seconds. Each pass rebuilds the text from
		// every message received so far, so earlier mails are read again.
		for (int i = 0; i < 100; i++) {
			mails = "";
			for (MimeMessage mail : smtp.getReceivedMessages()) {
				for (Address to : mail.getAllRecipients()) {
					if (to.toString().equals(address)) {
						// A mail is appended once for each recipient entry equal to the address.
						mails += mail.getSubject() + "\n" + mail.getContent() + "\n";
					}
				}
			}
			// An empty result never counts as done, even when no texts are expected. The last text
			// gathered is returned either way, so a failing assertion shows what did arrive.
			boolean all = !mails.isEmpty();
			for (String text : expected) {
				all &= mails.contains(text);
			}
			if (all) {
				break;
			}
			Thread.sleep(100);
		}
		return mails;
	}
}
