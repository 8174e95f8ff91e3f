/*
 * The referral jobs through the dispatcher: a patient is referred on a pathway with two notes (a
 * referral letter and a CT scan with an accession number) and sent, which requests the images
 * from the IEP stand-in; the referral is then found in the referrals-in worklist, answered with a
 * response note and completed. The imaging jobs: a resend by BBRad, whose stand-in sends status
 * messages back to the imaging status socket server, shown by the tracking screen and the
 * transfer log; a PACS search answered by the PACS stand-in; and the detail report's CSV.
 * The stand-ins run in-process on the ports of imaging.properties.
 */
package com.ralvovio.referrals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.emdt.scheduler.process.ReportingExportProcess;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.stubs.bbrad.BbradStandIn;
import com.ralvovio.stubs.iep.IepStandIn;
import com.ralvovio.stubs.pacs.PacsStandIn;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ImageTransferLogDTO;
import com.ralvovio.referrals.dto.ImagingStatusListDTO;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.ResponseInfoDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.emdt.feeds.pas.InboundPasQueueService;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.referrals.dto.CommentsReportDTO;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.Messaging.service.InboxMessagesService;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Exercises the referrals and imaging screens against a shared database, with IepStandIn,
 * BbradStandIn and PacsStandIn servers and one published pathway that the class setup creates once
 * and all tests can use. Most tests start with refer, which stores a patient on the pathway
 * through the referral form; note then saves consultation notes on the patient's first care spell,
 * and send posts the summary page, which leaves an imaging status row keyed by accession number.
 * Each test logs in once and reuses that session, because summary, print and completion requests
 * name no patient and act on the one the session holds. Work finished on other threads, such as
 * status messages, mails and Quartz jobs, is awaited by polling with a deadline before the final
 * assertion.
 */
class ReferralsTest extends WebAppTestSupport {

	/**
	 * Path prefix of the referral forms. note() joins it to a form name, so "ReferralLetter"
	 * becomes /EMDT/Referrals/ReferralLetter, the path the class setup registers on the pathway.
	 */
	static final String PATH = "/EMDT/Referrals/";
	/**
	 * The nano clock modulo 10^9, written in base 36, at most six characters. For example,
	 * 123456789 becomes 21i3v9. It keeps the pathway, speciality, surnames and accession numbers
	 * of one run apart from other runs in the shared database.
	 */
	static final String SUFFIX = Long.toString(System.nanoTime() % 1000000000L, 36);
	/**
	 * Filled once from the test class path in the class setup. The IEP, BBRad and PACS objects
	 * take their ports from it.
	 */
	static Properties imaging = new Properties();
	/**
	 * Created and started once for the whole class. Tests that request, resend or search images
	 * all talk to these same instances.
	 */
	static IepStandIn iep;
	static BbradStandIn bbrad;
	static PacsStandIn pacs;
	/**
	 * Persisted by the class setup. refer() posts its id as referralDefId, so every referral in
	 * this class is made on it.
	 */
	static ReferralsDefinition pathway;

	/**
	 * Runs once before any test. It starts the image servers, then adds the two referral forms if
	 * they are absent, two form entries and a published pathway offering them, all in one
	 * transaction so they are committed together.
	 */
	@BeforeAll
	static void standInsAndPathway() throws Exception {
		try (InputStream in = ReferralsTest.class.getResourceAsStream("/imaging.properties")) {
			// If imaging.properties is not on the class path the stream is null and load throws,
			// so nothing in the class can run.
			imaging.load(in);
		}
		Map<String, String> institutions = new HashMap<String, String>();
		// LOCAL is the institution code that imagingStatus() looks up and that the BBRad studies
		// are added under later in this class.
		institutions.put("LOCAL", "Local Hospital");
		iep = new IepStandIn(imaging, institutions, 3600);
		iep.start(imaging);
		// Listens on server.port from the same properties. The resend tests add studies to it and
		// read the requests it received.
		bbrad = new BbradStandIn(Integer.parseInt(imaging.getProperty("server.port")), "localhost", 8082, 300);
		// Starts with an empty study list. pacsSearchReturnsTheStudiesItHolds adds the one study
		// it searches for.
		pacs = new PacsStandIn(Integer.parseInt(imaging.getProperty("pacs.port")), new ArrayList<PacsStandIn.Study>());

		// One entity manager and one transaction cover the form check, the two form entries and
		// the pathway. The application sees none of it before the commit below.
		EntityManager em = JPAUtil.getEntityManager();
		em.getTransaction().begin();
		// the pathway's forms in the first data's group of the referral forms, once (the database is shared)
		FormDomain domain = em.createQuery("from FormDomain where name = 'EMDT'", FormDomain.class).getResultList().get(0);
		// Only the CT scan form is looked for. Both forms are added together, so when the scan
		// form exists the letter form is taken to exist too.
		if (domain.find(PATH + "PreTreatmentCTScan") == null) {
			// The forms go under the /EMDT/Referrals group. The cast fails if that path names
			// something other than a group.
			FormGroup group = (FormGroup) domain.find("/EMDT/Referrals");
			group.addChild(form("ReferralLetter", "Letter"));
			group.addChild(form("PreTreatmentCTScan", "AccessionNumber", "DateOfScan"));
		}
		// These entries are new rows on every run, even when the forms themselves already existed
		// from an earlier run.
		ReferralsDefinitionForms letter = new ReferralsDefinitionForms("ReferralLetter", PATH + "ReferralLetter", "Referral letter", true, "Top Level", "Referral letter");
		ReferralsDefinitionForms scan = new ReferralsDefinitionForms("PreTreatmentCTScan", PATH + "PreTreatmentCTScan", "CT scan", false, "Images and Reports", "CT scan");
		em.persist(letter);
		em.persist(scan);
		// getSingleResult throws unless exactly one admin user exists. The admin's hospital
		// becomes the pathway's hospital, and the admin becomes its clinician.
		User admin = em.createQuery("from User where username = 'admin'", User.class).getSingleResult();
		Integer hospitalId = admin.getHospital().getId();
		pathway = new ReferralsDefinition("Pathway " + SUFFIX, new Date(), new Date());
		pathway.setSpeciality("Spec" + SUFFIX);
		pathway.setPublished(true);
		pathway.setHospitalId(hospitalId);
		pathway.getClinicians().add(admin);
		// The forms set maps each entry to its form name. Its two entries match the two notes that
		// referWithNotes saves and that send() expects on the summary page.
		pathway.getFormsSet().put(letter, letter.getFormName());
		pathway.getFormsSet().put(scan, scan.getFormName());
		em.persist(pathway);
		em.getTransaction().commit();
		em.close();
		// Runs after the commit, so the form domain the application holds is dropped and read
		// again with the forms added above.
		new EMDTApplication().invalidateFormDomain();
	}

	/** The referrals mail the administrator; later test classes look for their own first mail to that address. */
	@AfterAll
	static void forgetMails() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
		// the scheduled jobs' tests start their own IEP and PACS stand-ins on the same ports
		iep.stop();
		pacs.stop();
	}

	/**
	 * Builds an unsaved form with one page and one section. The section holds a text field for
	 * each given name, labelled with that name. For example, form("PreTreatmentCTScan",
	 * "AccessionNumber", "DateOfScan") yields two fields. The caller adds it to a group inside the
	 * class setup's open transaction.
	 */
	static FormDefinition form(String name, String... fields) {
		FormDefinition form = new FormDefinition("EMDT", name);
		form.setLabel(name);
		FormPage page = new FormPage("EMDT", "page1");
		page.setLabel("page1");
		FormSection section = new FormSection("EMDT", "section1");
		section.setLabel("section1");
		for (String fieldName : fields) {
			FormField field = new FormField("EMDT", fieldName);
			field.setLabel(fieldName);
			field.setInputType(FormField.TEXT);
			section.addChild(field);
		}
		page.addChild(section);
		form.addChild(page);
		return form;
	}

	static String nhsNumber() {
		// a valid NHS number (modulus 11 check digit), unique enough for the shared database
		Random random = new Random();
		while (true) {
			int[] d = new int[9];
			int sum = 0;
			StringBuilder s = new StringBuilder();
			// Weights run from 10 down to 2 over the nine digits. For example, 9,4,3,4,7,6,5,9,1
			// gives 90+36+24+28+42+30+20+27+2 = 299.
			for (int i = 0; i < 9; i++) {
				d[i] = random.nextInt(10);
				sum += d[i] * (10 - i);
				s.append(d[i]);
			}
			// 299 % 11 is 2, so the check digit is 9 and the number is 9434765919. A remainder of
			// 0 gives 11, which is written as 0.
			int check = 11 - sum % 11;
			if (check == 11) {
				check = 0;
			}
			// A check of 10 has no single digit, so those nine digits are thrown away and the loop
			// draws again. The method therefore always returns ten digits.
			if (check != 10) {
				return s.append(check).toString();
			}
		}
	}

	/** Refers a new patient on the pathway and returns it with its care spell saved. */
	static Patient refer(MockHttpSession session, String surname, String nhs) throws Exception {
		// The GET with addnew starts a new referral on the pathway for this session. The POST then
		// saves the patient with every party of the referral set to admin: clinician, referring
		// specialist, referred from and referred to.
		mvc.perform(get("/referrals/referralsPatient.form").session(session).param("addnew", "true")
				.param("referralDefId", pathway.getId().toString()).param("isReferral", "true"))
				.andExpect(forwardedUrl("referralsPatient.jsp"));
		// Only a redirect is expected here. A refused save forwards back to the page instead, as
		// inputMistakesAreShownNotSaved shows, and the lookup below would then fail.
		mvc.perform(post("/referrals/referralsPatient.form").session(session).with(csrf())
				.param("actionRequired", "SAVE").param("addReferralDetails", "true")
				.param("referralPatient.forename", "Ann").param("referralPatient.surname", surname)
				.param("referralPatient.nhsNumber", nhs).param("referralPatient.hospitalNumber", "H" + nhs)
				.param("referralPatient.sex", "F").param("selectedClinician", "admin").param("strDateOfBirth", "01/02/1960")
				.param("referringHospital", admin().getHospital().getId().toString()).param("referralMethod", "1")
				.param("referringSpecialistUser", "admin").param("referredFromUser", "admin").param("referredToUser", "admin"))
				.andExpect(status().is3xxRedirection());
		// The lookup takes the number in the form that formatNHSNumber gives, as every NHS number
		// lookup in this class does.
		Patient patient = context.getBean(PatientService.class).searchByNhsNumber(com.ralvovio.util.NhsNumberUtils.formatNHSNumber(nhs));
		assertNotNull(patient, "the referred patient is saved");
		return patient;
	}

	static User admin() {
		// Read through UserService on each call, so it reflects the admin row as it is at that
		// moment.
		return context.getBean(com.ralvovio.webapp.services.UserService.class).getUserByUsername("admin");
	}

	static MockHttpSession session() throws Exception {
		// Logs in anew on each call. Tests that need one patient across requests keep the returned
		// session in a variable.
		return loginAdmin();
	}


	/**
	 * Saves a single-value note on the patient's first care spell, created and modified by admin.
	 * The patient must have a care spell, or get(0) throws. The returned note's id is what the
	 * resend and amended-patient tests post as noteId.
	 */
	static ConsultationNote note(Patient patient, String form, String field, String value) {
		CareSpell careSpell = patient.getCareSpells().get(0);
		ConsultationNote note = new ConsultationNote(PATH + form, careSpell);
		note.setEditable(true);
		note.putValue(field, ValueData.getValueData(value, null));
		note.setCreatedByUser(admin());
		note.setModifiedByUser(admin());
		context.getBean(ConsultationNoteService.class).saveOrUpdate(note);
		return note;
	}

	/** Refers a patient with a referral letter and a CT scan note and sends it; returns the accession number. */
	static String referAndSend(MockHttpSession session, String nhs, String method) throws Exception {
		referWithNotes(session, nhs);
		send(session, method);
		// Must equal the value that referWithNotes put into the scan note. Status lookups and
		// BBRad requests find the images by this accession number.
		return "ACC" + nhs;
	}

	/** Refers a patient with a referral letter and a CT scan note (accession number ACC + nhs); returns the scan note. */
	static ConsultationNote referWithNotes(MockHttpSession session, String nhs) throws Exception {
		// Every patient referred this way shares the surname Referred plus the suffix, so tests
		// tell them apart only by NHS number.
		Patient patient = refer(session, "Referred" + SUFFIX, nhs);
		note(patient, "ReferralLetter", "Letter", "Please see this patient");
		return note(patient, "PreTreatmentCTScan", "AccessionNumber", "ACC" + nhs);
	}

	/** Sends the referral of the session's patient, requesting its images by the given method. */
	static void send(MockHttpSession session, String method) throws Exception {
		// The summary shows the session's current referral. Two entered forms and hasImage are
		// expected after referWithNotes has saved a letter and a scan note with an accession
		// number.
		MvcResult summary = mvc.perform(get("/referrals/referralssummary.form").session(session))
				.andExpect(forwardedUrl("referralsSummary.jsp")).andReturn();
		Map<?, ?> model = (Map<?, ?>) summary.getModelAndView().getModel().get("summaryModel");
		assertEquals(2, ((List<?>) model.get("enteredFormNames")).size());
		assertTrue((Boolean) model.get("hasImage"));
		// SEND posts the transfer method as it stands, such as iep or manual. It ends on the
		// message page with the success message in the query string.
		mvc.perform(post("/referrals/referralssummary.form").session(session).with(csrf())
				.param("actionRequired", "SEND").param("notes", "urgent").param("imgTransferMethods", method))
				.andExpect(redirectedUrlPattern("../referrals/referralsMessage.jsp?successMsg=*"));
	}

	static ImagingStatus imagingStatus(String accession) {
		// Looks up the status row by accession number within the LOCAL institution the image
		// servers are set up with.
		return context.getBean(ImagingStatusService.class).loadRecordByAccessionNumber(accession, "LOCAL");
	}

	static Patient patient(String nhs) {
		// Returns whatever searchByNhsNumber gives. saveDraftThenDelete expects null once the
		// patient has been deleted.
		return context.getBean(PatientService.class).searchByNhsNumber(com.ralvovio.util.NhsNumberUtils.formatNHSNumber(nhs));
	}

	static List<?> worklist(MockHttpSession session, String url) throws Exception {
		// Takes the worklist DTO from the model of a plain GET and reduces it to patient GUIDs, so
		// callers can test membership with contains.
		PatientSearchDTO dto = (PatientSearchDTO) mvc.perform(get(url).session(session)).andReturn().getModelAndView().getModel().get("patientSearchDto");
		return dto.getReferralsPatient().stream().map(p -> p.getPatient_guid()).toList();
	}

	/**
	 * One full round trip: send by IEP, find in referrals-in, respond, complete, then find the
	 * referral in the completed worklist and among the responses.
	 */
	@Test
	void referWithTwoNotesSendFindInReferralsInAndComplete() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		String accession = referAndSend(session, nhs, "iep");
		Patient patient = patient(nhs);
		// Right after the send the first care spell's referral is in the referred state.
		assertEquals(ReferralsUtil.STATUS_REFERRED, patient.getCareSpells().get(0).getReferralDetails().getReferralStatus());
		// the images were requested from the IEP stand-in, which gave the transaction its tracking number
		assertEquals(0, imagingStatus(accession).getCurrentStatus());
		// The IEP details are looked up by a list of accession numbers. The first row belongs to
		// this referral, because its accession number comes from a fresh NHS number.
		List<IepImageDetails> iepDetails = context.getBean(IEPImagingServiceApp.class).loadIepImageDetailsListByAccessionNo(List.of(accession));
		assertTrue(iepDetails.get(0).getTrackingNumber().startsWith("IEP"));

		assertTrue(worklist(session, "/referrals/referralsIn.form").contains(patient.getGuid()));
		// Viewing the patient by GUID must forward to the referral patient page before the
		// response is posted for it.
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient.getGuid()))
				.andExpect(forwardedUrl("referralsPatient.jsp"));
		// respond: the response note (entered on the note screen) gets a comment for the referrer
		note(patient, "Response", "Response", "Seen in clinic");
		// The response names the first care spell, the one refer() created with the referral.
		Integer csId = patient.getCareSpells().get(0).getId();
		// SHOW_PATIENT posts the comment and the acknowledgement for the referrer. It forwards to
		// the response note page, whose model must carry the note form, the acknowledged DTO and
		// the new comment.
		mvc.perform(post("/referrals/responsesFromReferral.form").session(session).with(csrf()).param("actionRequired", "SHOW_PATIENT")
				.param("id", patient.getId().toString()).param("csId", csId.toString()).param("comments", "Plan agreed")
				.param("clinicianList", "admin").param("isAcknowledged", "Yes"))
				.andExpect(forwardedUrl("../nationalMDT/responseNote.jsp")).andExpect(model().attributeExists("consultationNoteForm"))
				// the page's Acknowledged box posts "Yes" and shows the box ticked from the acknowledged DTO
				.andExpect(model().attribute("referralPatientDto", org.hamcrest.Matchers.hasProperty("acknowledged", org.hamcrest.Matchers.is(true))))
				.andExpect(request().attribute("commentsList", org.hamcrest.Matchers.hasItem(
						org.hamcrest.Matchers.hasProperty("comment", org.hamcrest.Matchers.containsString("Plan agreed")))));
		// The patient audit log, found by hospital number, must hold a Response Received entry
		// once the response is posted.
		AuditLogDTO audit = (AuditLogDTO) mvc.perform(get("/referrals/patientAuditLog.form").session(session)
				.param("hospitalNo", patient.getHospitalNumber())).andReturn().getModelAndView().getModel().get("auditLogDTO");
		assertTrue(audit.getAuditLogRecords().stream().anyMatch(a -> "Response Received".equals(a.getAuditAction())));
		// The EMDT comments report over the last week must list the comment posted above.
		CommentsReportDTO comments = (CommentsReportDTO) mvc.perform(get("/emdt/patientCommentsReport.form").session(session)
				.param("dateRange", "Week")).andExpect(forwardedUrl("/emdt/patientCommentsReport.jsp"))
				.andReturn().getModelAndView().getModel().get("commentsReportDTO");
		assertTrue(comments.getCommentDTOList().stream().anyMatch(c -> c.getComment().contains("Plan agreed")));
		// isCompleted on completes the session's referral and redirects back to the responses list
		// with a success message.
		mvc.perform(post("/referrals/completeReferral.form").session(session).with(csrf()).param("isCompleted", "on"))
				.andExpect(redirectedUrlPattern("responsesFromReferral.form?successMsg=*"));
		assertEquals(ReferralsUtil.STATUS_COMPLETED, patient(nhs).getCareSpells().get(0).getReferralDetails().getReferralStatus());
		// completing stamps the acknowledgement on the referral's ReferralMetaData note and on the referral
		assertNotNull(patient(nhs).getCareSpells().get(0).getReferralDetails().getAcknowledmentDate());
		assertTrue(worklist(session, "/referrals/completed.form").contains(patient.getGuid()));
		List<?> responses = (List<?>) mvc.perform(get("/referrals/responsesFromReferral.form").session(session))
				.andExpect(forwardedUrl("../referrals/responsesFromBasin.jsp")).andReturn().getModelAndView().getModel().get("responseDto");
		assertTrue(responses.stream().anyMatch(r -> patient.getId().equals(((ResponseInfoDTO) r).getPatientId())));
	}

	/**
	 * A manual send leaves status 0. The study is added to the BBRad object before the resend, so
	 * the BBRad request finds it and status messages follow.
	 */
	@Test
	void resendImagesByBbradUpdatesStatusAndTransferLog() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		String accession = referAndSend(session, nhs, "manual");
		ImagingStatus requested = imagingStatus(accession);
		assertEquals(0, requested.getCurrentStatus());
		bbrad.addStudy("LOCAL", accession);

		Patient patient = patient(nhs);
		// The patient is viewed first, so the resend below runs with this patient in the session.
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient.getGuid()));
		// The note id comes from the status row, so the resend targets the note that holds the
		// accession number.
		mvc.perform(post("/referrals/requestResendImages.form").session(session).with(csrf()).param("noteId", requested.getNoteId().toString())
				.param("accessionNum", accession).param("selectedMethod", "bbradauto"))
				.andExpect(status().is3xxRedirection())
				.andExpect(flash().attribute("successMsg", "The images have been requested again."));
		// Each request is recorded as institution/accession, for example LOCAL/ACC9434765919.
		assertTrue(bbrad.getReceived().contains("LOCAL/" + accession));
		// the stand-in reports the transfer in progress, then the study forwarded, to the socket server
		long until = System.currentTimeMillis() + 15000;
		// Status messages arrive on another thread, so the status is polled every 200 ms for up to
		// 15 seconds. The assert after the loop fails if status 2 never arrives.
		while (imagingStatus(accession).getCurrentStatus() != 2 && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
		assertEquals(2, imagingStatus(accession).getCurrentStatus());
		// The tracking screen for the patient must show the same status, 2, with its description.
		ImagingStatusListDTO tracking = (ImagingStatusListDTO) mvc.perform(get("/referrals/imgStatusTracking.form").session(session)
				.param("patientId", patient.getGuid())).andExpect(forwardedUrl("imgStatusTracking.jsp"))
				.andReturn().getModelAndView().getModel().get("imagingStatusListDTO");
		assertEquals(2, tracking.getListImagingStatus().get(0).getStatus());
		assertEquals("Image arrived", tracking.getListImagingStatus().get(0).getStatusDescription());

		// The transfer log for this note and accession must hold the resend request, the arrival
		// event and the bbradauto method.
		ImageTransferLogDTO log = (ImageTransferLogDTO) mvc.perform(get("/referrals/imageTransferLog.form").session(session)
				.param("noteId", requested.getNoteId().toString()).param("accNum", accession))
				.andExpect(forwardedUrl("/referrals/imageTransferLog.jsp")).andReturn().getModelAndView().getModel().get("imageTransLogDTO");
		assertTrue(log.getEventDescriptions().contains("Requesting resend of images"));
		assertTrue(log.getEventDescriptions().contains("Image has arrived - transfer completed"));
		assertTrue(log.getTransferMethods().contains("bbradauto"));
	}

	/** A resend posted without a transfer method comes back with the message that says why. */
	@Test
	void resendWithoutTransferMethodShowsWhy() throws Exception {
		// selectedMethod is left out, so the redirect flashes the error that asks for a transfer
		// method.
		mvc.perform(post("/referrals/requestResendImages.form").session(session()).with(csrf()).param("noteId", "1")
				.param("accessionNum", "ACC" + SUFFIX)).andExpect(status().is3xxRedirection())
				.andExpect(flash().attribute("errorMsg", "Please choose how the images are to be transferred."));
	}

	@Test
	void resendBeforeSendingKeepsOneStatusPerAccessionNumber() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		ConsultationNote scan = referWithNotes(session, nhs);
		// Here the resend comes before the send, so the resend creates the status row and the
		// later send finds it already there.
		mvc.perform(post("/referrals/requestResendImages.form").session(session).with(csrf()).param("noteId", scan.getId().toString())
				.param("accessionNum", "ACC" + nhs).param("selectedMethod", "manual"))
				.andExpect(flash().attribute("successMsg", "The images have been requested again."));
		send(session, "manual");
		// the send updates the resend's row, so the accession number still has one status
		assertEquals(0, context.getBean(ImagingStatusService.class).loadRecordByAccessionNum("ACC" + nhs, scan.getId()).getCurrentStatus());
	}

	/** A resend on a care spell without referral details (no imaging status yet) requests from the user's hospital. */
	@Test
	void resendOnACareSpellWithoutReferralDetailsUsesTheUsersHospital() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		// Built directly instead of through the referral form, so its Lung care spell has no
		// referral details and no hospital from them.
		Patient p = new Patient(java.util.UUID.randomUUID().toString(), 2);
		p.setForename("Ann");
		p.setSurname("Local" + SUFFIX);
		p.setHospitalNumber("H" + nhs);
		p.getCareSpells().add(new CareSpell(p, "Lung", new Date(), new Date(), java.util.UUID.randomUUID().toString(), false));
		PatientService patients = context.getBean(PatientService.class);
		Patient patient = patients.getPatientById(patients.saveOrUpdate(p).getId());
		// Posting the id to the EMDT patient search opens the patient for this session before the
		// note and the resend.
		mvc.perform(post("/emdt/patientSearch.form").param("id", patient.getId().toString()).session(session).with(csrf()));
		ConsultationNote scan = note(patient, "PreTreatmentCTScan", "AccessionNumber", "ACC" + nhs);
		mvc.perform(post("/referrals/requestResendImages.form").session(session).with(csrf()).param("noteId", scan.getId().toString())
				.param("accessionNum", "ACC" + nhs).param("selectedMethod", "manual"))
				.andExpect(flash().attribute("successMsg", "The images have been requested again."));
		// With no referral details to name a hospital, the status row must carry the logged-in
		// admin's hospital.
		assertEquals(admin().getHospital().getId(), context.getBean(ImagingStatusService.class)
				.loadRecordByAccessionNum("ACC" + nhs, scan.getId()).getHospital().getId());
	}

	/** A hospital edit whose hospital row is refused (a name over 50 characters) keeps its transfer methods as they were. */
	@Test
	void failedHospitalEditKeepsItsTransferMethods() throws Exception {
		MockHttpSession session = session();
		// nhsNumber() only supplies a value unlikely to repeat; with the E prefix it serves as the
		// hospital code.
		String code = "E" + nhsNumber();
		// task 2 adds the hospital with the manual method. It is then found by code to get the id
		// that the edits post.
		mvc.perform(post("/admin/listhospitals.form").param("task", "2").param("hospitalName", "Edit " + code).param("hospitalCode", code)
				.param("imageTransferMethod", "manual").param("meetingLocations", "").session(session).with(csrf()));
		Integer id = context.getBean(com.ralvovio.emdt.services.HospitalsService.class).loadHospitalByOrgCode(code).getId();
		// task 5 edits the hospital. The 51-character name is refused, so the request carries an
		// error and the stored methods must still be manual, not iep.
		mvc.perform(post("/admin/listhospitals.form").param("task", "5").param("hospitalId", id.toString()).param("hospitalName", "N".repeat(51))
				.param("hospitalCode", code).param("imageTransferMethod", "iep").param("meetingLocations", "").session(session).with(csrf()))
				.andExpect(request().attribute("errorMsg", org.hamcrest.Matchers.notNullValue()));
		assertEquals(List.of("manual"), context.getBean(ImagingStatusService.class).loadImgTransferMethodsByOrgCode(code).stream()
				.map(m -> m.getImgTansMethod().getImgTransCode()).toList());
		// The same edit with a valid name succeeds, with no error, and replaces manual by iep.
		mvc.perform(post("/admin/listhospitals.form").param("task", "5").param("hospitalId", id.toString()).param("hospitalName", "Edited " + code)
				.param("hospitalCode", code).param("imageTransferMethod", "iep").param("meetingLocations", "").session(session).with(csrf()))
				.andExpect(request().attribute("errorMsg", org.hamcrest.Matchers.nullValue()));
		assertEquals(List.of("iep"), context.getBean(ImagingStatusService.class).loadImgTransferMethodsByOrgCode(code).stream()
				.map(m -> m.getImgTansMethod().getImgTransCode()).toList());
	}

	/** The YES answer with the image study, on a scan note that has no imaging status yet, stores one for the note. */
	@Test
	void amendedPatientYesWithImageStudyStoresTheNotesImagingStatus() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		ConsultationNote scan = referWithNotes(session, nhs);
		// YES with the informBasingstoke flag, the form name and the note id runs on a scan note
		// that no send has touched, so the note has no status before this call.
		mvc.perform(get("/referrals/amendedPatientInformation.form").session(session).param("selectedValue", "YES")
				.param("informBasingstoke", "informBasingstoke").param("formName", "PreTreatmentCTScan")
				.param("consultationNoteFormId", scan.getId().toString()).param("imageTransferMethod", "manual"))
				.andExpect(status().isOk());
		// checkConsultationNotePresent finds the new status by note id. Its accession number must
		// be the scan note's value.
		assertEquals("ACC" + nhs, context.getBean(ImagingStatusService.class).checkConsultationNotePresent(scan.getId()).getAccessionNumber());
	}

	/** A BBRad status message of a failed transfer: the imaging note is saved under its form and the transfer-failed mail goes to the user who requested the images, who asked for it on the messaging screen. */
	@Test
	void failedBbradTransferReachesTheTransferFailedMessage() throws Exception {
		MockHttpSession session = session();
		// The messaging page lists the active messaging ways. The IMAGE_TRANSFER_FAILED way is
		// picked by key, and get() throws if it is absent.
		List<Messaging> ways = (List<Messaging>) mvc.perform(get("/admin/messaging.form").session(session)).andReturn().getRequest().getAttribute("activeMessagingWays");
		// Saving that way as an email notification for the admin is the setting that lets the
		// failure mail reach the admin's address.
		mvc.perform(post("/admin/messaging.form").session(session).with(csrf()).param("selectedUser", admin().getId().toString())
				.param("selectedEmailNotifications", ways.stream().filter(m -> m.getMessagingKey().equals("IMAGE_TRANSFER_FAILED")).findFirst().get().getMessagingId().toString()))
				.andExpect(flash().attribute("saveSuccessMessage", "Preferences are saved."));
		String nhs = nhsNumber();
		// Unlike the BBRad success test, no study is added to the BBRad object here.
		String accession = referAndSend(session, nhs, "manual");
		Patient patient = patient(nhs);
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient.getGuid()));
		// the stand-in holds no study with this accession number, so it reports the request failed
		mvc.perform(post("/referrals/requestResendImages.form").session(session).with(csrf()).param("noteId", imagingStatus(accession).getNoteId().toString())
				.param("accessionNum", accession).param("selectedMethod", "bbradauto"))
				.andExpect(flash().attribute("successMsg", "The images have been requested again."));
		// Polls the audit log every 200 ms for up to 15 seconds for the local PACS notification
		// mail entry.
		long until = System.currentTimeMillis() + 15000;
		while (!audited(session, patient, "Notification to PACS user locally") && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
		// After the failure report the status is 4, where the successful transfer in the other
		// test reached 2.
		assertEquals(4, imagingStatus(accession).getCurrentStatus());
		assertTrue(audited(session, patient, "Notification to PACS user locally"));
		until = System.currentTimeMillis() + 5000;
		// Received mails are polled separately every 100 ms for up to 5 seconds. The check needs
		// the admin's address and a body naming the accession number.
		while (!mailed(admin().getEmail(), "The transfer of images " + accession) && System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
		assertTrue(mailed(admin().getEmail(), "The transfer of images " + accession));
	}

	static boolean audited(MockHttpSession session, Patient patient, String message) throws Exception {
		// Fetches the patient's audit log anew on each call, so the polling loops see entries
		// written meanwhile. It matches only Email Message Sent entries whose message contains the
		// given text.
		com.ralvovio.emdt.audit.dto.AuditLogDTO log = (com.ralvovio.emdt.audit.dto.AuditLogDTO) mvc.perform(get("/referrals/patientAuditLog.form")
				.session(session).param("hospitalNo", patient.getHospitalNumber())).andReturn().getModelAndView().getModel().get("auditLogDTO");
		return log.getAuditLogRecords().stream().anyMatch(a -> "Email Message Sent".equals(a.getAuditAction()) && a.getAuditMessage().contains(message));
	}

	/** The send saves the ReferralMetaData note under the form of the first data, so a notification rule of that form mails. */
	@Test
	void sentReferralNotifiesByTheReferralMetaDataForm() throws Exception {
		MockHttpSession session = session();
		String subject = "Referred " + SUFFIX;
		// Opening the editor with id new starts a new notification. The three posts below add the
		// match, add the method and save, each posting the full parameter set.
		mvc.perform(get("/emdt/editNotification.form").param("id", "new").session(session));
		for (String method : new String[] { "addMatch", "addMethod", "save" }) {
			// The rule watches the ReferralMetaData form and matches its ReferringUser field
			// against admin, the referrer in every refer() call. Its description doubles as the
			// unique mail subject.
			mvc.perform(post("/emdt/editNotification.form").param("method", method).param("notification.description", subject)
					.param("notification.formName", PATH + "ReferralMetaData").param("notification.message.subject", subject)
					.param("notification.message.body", "B").param("newMatch.fieldName", "ReferringUser").param("newMatch.op", "0")
					.param("newMatch.value", "admin").param("newMethod.type", "0").param("newMethod.address", "meta" + SUFFIX + "@example.org")
					.session(session).with(csrf()));
		}
		NotificationService notifications = context.getBean(NotificationService.class);
		// The finally block deletes the rule by its description, so later sends in the shared
		// database no longer match it.
		try {
			referAndSend(session, nhsNumber(), "manual");
			long until = System.currentTimeMillis() + 5000;
			// Polls the received mails every 100 ms for up to 5 seconds for this subject.
			while (!mailed(subject) && System.currentTimeMillis() < until) {
				Thread.sleep(100);
			}
			assertTrue(mailed(subject));
		} finally {
			notifications.delete(notifications.list(PATH + "ReferralMetaData").stream().filter(n -> subject.equals(n.getDescription())).toList());
		}
	}

	static boolean mailed(String subject) throws Exception {
		// True when any received message has exactly this subject. A message without a subject
		// never matches.
		for (jakarta.mail.internet.MimeMessage m : smtp.getReceivedMessages()) {
			if (subject.equals(m.getSubject())) {
				return true;
			}
		}
		return false;
	}

	static boolean mailed(String address, String containing) throws Exception {
		// Only the first recipient of each message is compared; the body must then contain the
		// given text.
		for (jakarta.mail.internet.MimeMessage m : smtp.getReceivedMessages()) {
			if (address.equals(m.getAllRecipients()[0].toString()) && GreenMailUtil.getBody(m).contains(containing)) {
				return true;
			}
		}
		return false;
	}

	/** The reporting export of a sent referral's patient writes its notes, the ReferralMetaData note among them, to their forms' tables. */
	@Test
	void reportingExportOfASentReferralHoldsItsMetaDataNote() throws Exception {
		String nhs = nhsNumber();
		referAndSend(session(), nhs, "manual");
		// The export runs in this thread, and the query right after it relies on the rows being
		// written when the call returns.
		context.getBean("reportingExportProcess", ReportingExportProcess.class).startReportingExportProcess();
		// Reads the exported row straight from the reporting database by the patient's id. The
		// quoted table name keeps its mixed case in SQL.
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt_reporting", "emdt", "emdt");
				PreparedStatement st = c.prepareStatement("select referringuser from \"Referrals_ReferralMetaData\" where patient_id = ?")) {
			st.setInt(1, patient(nhs).getId());
			ResultSet rs = st.executeQuery();
			// The row must exist and name admin as the referring user.
			assertTrue(rs.next());
			assertEquals("admin", rs.getString(1));
		}
	}

	@Test
	void pacsSearchReturnsTheStudiesItHolds() throws Exception {
		// The PACS search is by hospital number, so a unique one isolates this study from others
		// added in earlier runs.
		String hospitalNumber = "PX" + SUFFIX;
		// The instance UIDs end in the nano clock, so each run adds new ones.
		pacs.addStudy(new PacsStandIn.Study(hospitalNumber, "", "Doe^Ann", "19600201", "20260110", "PACS" + SUFFIX, "CT",
				"1.2.826.0.1." + System.nanoTime(), "CT chest", "1.2.826.0.2." + System.nanoTime()));
		// The JSON must list exactly one study, with the accession number and study date given
		// above.
		mvc.perform(get("/referrals/applet/loadImage.form").session(session()).param("patientHospitalNumber", hospitalNumber))
				.andExpect(jsonPath("$.dcmQrDTOListSize").value(1))
				.andExpect(jsonPath("$.dcmQrDTOList[0].accessionNumber").value("PACS" + SUFFIX))
				.andExpect(jsonPath("$.dcmQrDTOList[0].studyDate").value("20260110"));
		// An unknown hospital number yields the noData marker instead of a list.
		mvc.perform(get("/referrals/applet/loadImage.form").session(session()).param("patientHospitalNumber", "none" + SUFFIX))
				.andExpect(jsonPath("$.PACSList").value("noData"));
	}

	@Test
	void detailReportCsvCountsTheReferrals() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		referAndSend(session, nhs, "manual");
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The range runs from today to tomorrow, both as dd/MM/yyyy; 86400000 ms is one day.
		String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
		// mode CSV returns the report as a named attachment. includeHosp yes adds hospital
		// numbers, quoted as CSV fields.
		MvcResult csv = mvc.perform(get("/referrals/refDetailReport.form").session(session).param("fromDate", today)
				.param("toDate", tomorrow).param("includeHosp", "yes").param("mode", "CSV"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"Referral Statistics Report.csv\";")).andReturn();
		// one row per referral, with the patient's hospital number when asked for
		assertTrue(csv.getResponse().getContentAsString().contains("\"H" + nhs + "\""));
		DetailReportListDTO report = (DetailReportListDTO) mvc.perform(get("/referrals/refDetailReport.form").session(session)
				.param("fromDate", today).param("toDate", tomorrow)).andExpect(forwardedUrl("referralsDetailsReportResult.jsp"))
				.andReturn().getModelAndView().getModel().get("detailReportListDTO");
		// At least one, not exactly one, because referrals sent today by other tests share the
		// database.
		assertTrue(report.getNumOfReferrals() >= 1);
	}

	@Test
	void inputMistakesAreShownNotSaved() throws Exception {
		MockHttpSession session = session();
		// A new referral is started, so the SAVE below has one to validate.
		mvc.perform(get("/referrals/referralsPatient.form").session(session).param("addnew", "true")
				.param("referralDefId", pathway.getId().toString()));
		// Without a surname the save is refused with a field error and the page is shown again.
		mvc.perform(post("/referrals/referralsPatient.form").session(session).with(csrf()).param("actionRequired", "SAVE")
				.param("addReferralDetails", "false").param("referralPatient.hospitalNumber", "H1").param("selectedClinician", "admin")
				.param("strDateOfBirth", "01/02/1960"))
				.andExpect(forwardedUrl("referralsPatient.jsp"))
				.andExpect(model().attributeHasFieldErrorCode("referralPatientDto", "errors", "errors.surname.required"));
		// A resend with no method redirects to the resend form, with the note id and accession
		// number in the query.
		mvc.perform(post("/referrals/requestResendImages.form").session(session).with(csrf()).param("noteId", "1").param("accessionNum", "A1"))
				.andExpect(redirectedUrl("../referrals/requestResendImages.form?accessionNum=A1&noteId=1"));
		// without dates the detail report shows an empty report
		mvc.perform(get("/referrals/refDetailReport.form").session(session)).andExpect(forwardedUrl("referralsDetailsReportResult.jsp"));
	}

	@Test
	void homesShowTheirCounters() throws Exception {
		MockHttpSession session = session();
		// The referrals home puts its counters in the session, not in the model.
		mvc.perform(get("/referrals/referralsHome.form").session(session)).andExpect(forwardedUrl("referralsHome.jsp"));
		assertNotNull(session.getAttribute("draftReferralsCount"));
		assertNotNull(session.getAttribute("inboxMessagesSize"));
		// The management home puts its four counters in the model instead.
		mvc.perform(get("/referrals/managementHome.form").session(session)).andExpect(forwardedUrl("managementHome.jsp"))
				.andExpect(model().attributeExists("referralsInCount", "unregisteredPatientsCount", "responsesSentCount", "completedCount"));
	}

	@Test
	void worklistSearchFindsTheReferredPatient() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		referAndSend(session, nhs, "manual");
		String guid = patient(nhs).getGuid();
		// The sent referral's patient must appear on the unregistered-patients worklist.
		assertTrue(worklist(session, "/referrals/unregisteredPatients.form").contains(guid));
		// SEARCH stores its result in the session and redirects, so the DTO is read from the
		// session attribute below.
		mvc.perform(post("/referrals/unregisteredPatients.form").session(session).with(csrf()).param("actionRequired", "SEARCH")
				.param("nhsNumber", com.ralvovio.util.NhsNumberUtils.formatNHSNumber(nhs))).andExpect(status().is3xxRedirection());
		PatientSearchDTO found = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
		// A search by this unique NHS number must leave exactly this patient.
		assertEquals(List.of(guid), found.getReferralsPatient().stream().map(p -> p.getPatient_guid()).toList());
		// Each screen forwards to a JSP of the same name under /referrals.
		for (String screen : new String[] { "inCompleteReferrals", "responseSent", "findExistingPatient" }) {
			mvc.perform(get("/referrals/" + screen + ".form").session(session)).andExpect(forwardedUrl("/referrals/" + screen + ".jsp"));
		}
		mvc.perform(get("/nationalMDT/referralsIn.form").session(session).param("action", "paginationAction"))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTreferralsIn.jsp"));
		mvc.perform(get("/referrals/expandPatientDetails.form").session(session).param("patientId", guid))
				.andExpect(status().isOk()).andExpect(jsonPath("$").isMap());
		// No senior staff are found for the admin, so the JSON carries size 0 and the error
		// message.
		mvc.perform(get("/referrals/chooseSeniorStaffs.form").session(session)).andExpect(jsonPath("$.seniorStaffListSize").value(0))
				.andExpect(jsonPath("$.errorMsg").value("No senior staff found."));
		// With Completed as the parent screen, the redirect goes to the completed worklist.
		session.setAttribute("parentScreen", "Completed");
		mvc.perform(get("/referrals/redirectToParentScreen.form").session(session)).andExpect(redirectedUrl("../referrals/completed.form"));
	}

	/** A completed-referrals search for a sender who has no account finds nothing. */
	@Test
	void completedSearchForASenderWithoutAccountFindsNothing() throws Exception {
		MockHttpSession session = session();
		mvc.perform(get("/referrals/completed.form").session(session));
		// A referredFrom name with no account finds nothing. The count comes from the DTO the
		// search leaves in the session.
		mvc.perform(post("/referrals/completed.form").session(session).with(csrf()).param("actionRequired", "SEARCH")
				.param("referredFrom", "Gone" + SUFFIX).param("referredTo", "All")).andExpect(status().is3xxRedirection());
		assertEquals(0, ((PatientSearchDTO) session.getAttribute("patientSearchDtoInSession")).getSearchResultCount());
	}

	/** Find existing patient: a search with hits lists the patient; one without hits flashes noResults, which both pages show. */
	@Test
	void findExistingPatientWithAndWithoutHits() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		referAndSend(session, nhs, "manual");
		mvc.perform(get("/referrals/findExistingPatient.form").session(session));
		MvcResult hits = mvc.perform(post("/referrals/findExistingPatient.form").session(session).with(csrf()).param("actionRequired", "SEARCH")
				.param("nhsNumber", com.ralvovio.util.NhsNumberUtils.formatNHSNumber(nhs))).andExpect(flash().attribute("noResults", org.hamcrest.Matchers.nullValue())).andReturn();
		// MockMvc does not follow redirects, so the target is requested by hand with the flash
		// attributes.
		mvc.perform(get(hits.getResponse().getRedirectedUrl()).session(session).flashAttrs(hits.getFlashMap()))
				.andExpect(forwardedUrl("/referrals/findExistingPatient.jsp")).andExpect(model().attribute("patientSearchDto",
						org.hamcrest.Matchers.hasProperty("searchResultCount", org.hamcrest.Matchers.is(1))));
		// Each entry gives the controller's path prefix before the slash and the expected JSP
		// after it. For example, nationalMDT/nationalMDTFindExistingPatient posts to
		// /nationalMDT/findExistingPatient.form and expects
		// /nationalMDT/nationalMDTFindExistingPatient.jsp.
		for (String area : new String[] { "referrals/findExistingPatient", "nationalMDT/nationalMDTFindExistingPatient" }) {
			mvc.perform(get("/" + area.split("/")[0] + "/findExistingPatient.form").session(session));
			MvcResult none = mvc.perform(post("/" + area.split("/")[0] + "/findExistingPatient.form").session(session).with(csrf())
					.param("actionRequired", "SEARCH").param("name", "Nobody" + SUFFIX)).andExpect(flash().attribute("noResults", 1)).andReturn();
			mvc.perform(get(none.getResponse().getRedirectedUrl()).session(session).flashAttrs(none.getFlashMap()))
					.andExpect(forwardedUrl("/" + area + ".jsp")).andExpect(model().attribute("noResults", 1));
		}
	}

	@Test
	void saveDraftThenDelete() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		// Referred without notes or a send, so the referral stays a draft.
		refer(session, "Draft" + SUFFIX, nhs);
		// SAVE stores the summary notes on the referral details and returns to the patient view.
		mvc.perform(post("/referrals/referralssummary.form").session(session).with(csrf()).param("actionRequired", "SAVE").param("notes", "later"))
				.andExpect(redirectedUrl("viewPatient.form"));
		assertEquals("later", patient(nhs).getCareSpells().get(0).getReferralDetails().getReferralNotes());
		// DELETE removes the draft along with its patient, so the lookup below finds none.
		mvc.perform(post("/referrals/referralssummary.form").session(session).with(csrf()).param("actionRequired", "DELETE"))
				.andExpect(redirectedUrlPattern("../referrals/referralsMessage.jsp?successMsg=*"));
		assertEquals(null, patient(nhs));
	}

	@Test
	void manualImageStatusUpdate() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		String accession = referAndSend(session, nhs, "manual");
		ImagingStatus requested = imagingStatus(accession);
		// The status screens take the note's GUID, read from the note whose id the status row
		// holds.
		String guid = context.getBean(ConsultationNoteService.class).load(requested.getNoteId()).getGuid();
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient(nhs).getGuid()));
		// The update page preselects the current status, which is 0 after a manual send.
		mvc.perform(get("/referrals/imgStatusUpdate.form").session(session).param("conNote", guid))
				.andExpect(forwardedUrl("/referrals/manualImgStatusUpdate.jsp")).andExpect(request().attribute("selectedStatus", 0));
		// Posting status 3 sets the status directly, with no image server involved.
		mvc.perform(post("/referrals/imgStatusUpdate.form").session(session).with(csrf()).param("conNote", guid)
				.param("accessionNum", accession).param("selectedStatus", "3"))
				.andExpect(flash().attribute("successMsg", "The image status has been updated."));
		assertEquals(3, imagingStatus(accession).getCurrentStatus());
	}

	@Test
	void imageArrivalFindsTheCareSpellOfTheAccessionNumber() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		String accession = referAndSend(session, nhs, "manual");
		String guid = context.getBean(ConsultationNoteService.class).load(imagingStatus(accession).getNoteId()).getGuid();
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient(nhs).getGuid()));
		// Status 2, posted by hand after the patient is viewed, must be stored against this
		// referral's accession number.
		mvc.perform(post("/referrals/imgStatusUpdate.form").session(session).with(csrf()).param("conNote", guid)
				.param("accessionNum", accession).param("selectedStatus", "2"))
				.andExpect(flash().attribute("successMsg", "The image status has been updated."));
		assertEquals(2, imagingStatus(accession).getCurrentStatus());
	}

	@Test
	void inboxAcknowledgesMessages() throws Exception {
		MockHttpSession session = session();
		InboxMessagesService inbox = context.getBean(InboxMessagesService.class);
		InboxMessages message = new InboxMessages();
		message.setMessageSubject("Subject " + SUFFIX);
		message.setMessageContent("Referral received");
		message.setCreatedate(new Date());
		message.setUser(admin());
		// The message is saved for the admin directly. Its id, read after the save, names it in
		// the acknowledge request.
		inbox.saveInboxMessages(message);
		mvc.perform(get("/referrals/inboxMessages.form").session(session).param("actionRequired", "acknowledge")
				.param("messageId", message.getMessageId().toString())).andExpect(forwardedUrl("inboxMessages.jsp"));
		// Reloaded through the service, the message must now be acknowledged.
		assertTrue(inbox.load(message.getMessageId()).isAcknowledged());
	}

	@Test
	void reportsShowTheirModels() throws Exception {
		MockHttpSession session = session();
		// Each report is requested once and checked only for its page and model attributes.
		mvc.perform(get("/referrals/commentsReport.form").session(session).param("dateRange", "Week"))
				.andExpect(forwardedUrl("commentsReport.jsp")).andExpect(model().attributeExists("commentsReportDTO"));
		mvc.perform(get("/referrals/notificationReport.form").session(session)).andExpect(forwardedUrl("notificationReport.jsp"))
				.andExpect(model().attributeExists("referralReport", "ackReport", "imageTransfer"));
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The summary and users reports take a fixed start date and today as their range.
		mvc.perform(post("/referrals/refSummaryReport.form").session(session).with(csrf()).param("fromDate", "01/01/2020").param("toDate", today))
				.andExpect(forwardedUrl("referralsSummaryReportResult.jsp")).andExpect(model().attributeExists("detailReportListDTO"));
		mvc.perform(post("/referrals/referralsUsersReport.form").session(session).with(csrf()).param("fromDate", "01/01/2020").param("toDate", today))
				.andExpect(forwardedUrl("referralsUsersReportResult.jsp")).andExpect(model().attributeExists("referralsUserReport", "totalSignIn"));
	}

	@Test
	void managementNotificationReportListsTheAcknowledgedReferralAwaitingItsResponse() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		referAndSend(session, nhs, "manual");
		// acknowledged, not yet answered; the referral went to admin
		EntityManager em = JPAUtil.getEntityManager();
		// The acknowledgement date is set on the referral details row through JPA in its own
		// transaction, not through a screen.
		em.getTransaction().begin();
		em.find(com.ralvovio.entities.ReferralDetails.class, patient(nhs).getCareSpells().get(0).getReferralDetails().getReferralId())
				.setAcknowledmentDate(new Date());
		em.getTransaction().commit();
		em.close();
		// The NHS number is read as stored, so it compares equal to the report's value.
		String nhsNumber = patient(nhs).getNhsNumber();
		// The admin's management report must list this referral among the acknowledged ones.
		com.ralvovio.referrals.dto.NotificationReportListDTO report = context.getBean(FrequencyService.class).getNotificatioReport(admin(), "management");
		assertTrue(report.getNotificationAckReportDTO().stream().anyMatch(r -> nhsNumber.equals(r.getNHSNumber())));
	}

	@Test
	void patientWithCheckDigitZeroIsSavedWithoutNhsNumberWarning() throws Exception {
		MockHttpSession session = session();
		String nhs;
		// Draws until the check digit is 0, which happens when the weighted sum is a multiple of
		// 11. That is about one valid draw in ten.
		do {
			nhs = nhsNumber();
		} while (!nhs.endsWith("0"));
		refer(session, "Zero" + SUFFIX, nhs);
		// Reopening the page shows an empty error message, so a 0 check digit raises no NHS number
		// warning.
		mvc.perform(get("/referrals/referralsPatient.form").session(session)).andExpect(model().attribute("errorMsg", ""));
	}

	@Test
	void notificationPreferencesAreSavedAndScheduled() throws Exception {
		MockHttpSession session = session();
		// prefDay2 ticks one day. Time 07:30 is stored as hour 7 and minutes 30.
		mvc.perform(post("/referrals/referralsFrequency.form").session(session).with(csrf()).param("prefDay2", "on")
				.param("time", "07:30").param("duration", "0"))
				.andExpect(flash().attribute("successMsg", "Your notification preferences have been saved."));
		FrequencyService frequencies = context.getBean(FrequencyService.class);
		Integer adminId = admin().getId();
		assertEquals(30, frequencies.getUserPrefTime(adminId).getPreferredMinutes());
		// The report job is keyed by the user's details as text, in group Report.
		JobKey job = new JobKey(frequencies.getUserDetails(adminId).toString(), "Report");
		// the controller's thread starts the scheduler and schedules the user's report job
		long until = System.currentTimeMillis() + 10000;
		// Polls every 100 ms for up to 10 seconds until the job exists.
		while (!scheduled(job) && System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
		assertTrue(scheduled(job));
		// saved again as the page shows it when opened again: hour and minutes with two digits, as the controller parses them
		mvc.perform(get("/referrals/referralsFrequency.form").session(session));
		com.ralvovio.emdt.audit.dto.FrequencyReportDTO shown = (com.ralvovio.emdt.audit.dto.FrequencyReportDTO) mvc.perform(get("/referrals/referralsFrequency.form")
				.session(session)).andReturn().getModelAndView().getModel().get("frequencyReportDTO");
		// The time is rebuilt as the page would post it: the hour padded to two digits and the
		// minutes as shown, such as 07:30. The hour must still read 7 after this second save.
		mvc.perform(post("/referrals/referralsFrequency.form").session(session).with(csrf()).param("prefDay2", "on")
				.param("time", String.format("%02d:%s", shown.getPreferredHour(), shown.getPreferredMins())).param("duration", "0"))
				.andExpect(flash().attribute("successMsg", "Your notification preferences have been saved."));
		assertEquals(7, frequencies.getUserPrefTime(adminId).getPreferredHour());
	}

	/** Every day ticked together with a weekday schedules the report for every day. */
	@Test
	void everyDayWithAWeekdayIsScheduledForEveryDay() throws Exception {
		MockHttpSession session = session();
		// prefDay8 together with a weekday means every day. The 08:15 time becomes a cron of
		// second 0, minute 15, hour 8.
		mvc.perform(post("/referrals/referralsFrequency.form").session(session).with(csrf()).param("prefDay2", "on").param("prefDay8", "on")
				.param("time", "08:15").param("duration", "0"))
				.andExpect(flash().attribute("successMsg", "Your notification preferences have been saved."));
		FrequencyService frequencies = context.getBean(FrequencyService.class);
		org.quartz.TriggerKey trigger = new org.quartz.TriggerKey(frequencies.getUserDetails(admin().getId()).toString(), "Report");
		long until = System.currentTimeMillis() + 10000;
		String cron = null;
		// The trigger is looked up under the same name and group as the job. Its cron is read
		// until it starts with the expected time or 10 seconds pass, allowing for the scheduler
		// not existing yet.
		while (System.currentTimeMillis() < until && (cron == null || !cron.startsWith("0 15 8 "))) {
			Thread.sleep(100);
			Scheduler scheduler = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
			org.quartz.Trigger t = scheduler == null ? null : scheduler.getTrigger(trigger);
			cron = t == null ? null : ((org.quartz.CronTrigger) t).getCronExpression();
		}
		// In Quartz cron syntax, day of month ? with day of week 1-7 fires on every day of the
		// week.
		assertEquals("0 15 8 ? * 1-7", cron == null ? null : cron.trim());
	}

	@Test
	void pageShownAfterSavingNotificationPreferencesShowsThemAsStored() throws Exception {
		MockHttpSession session = session();
		// prefDay4 ticks Wednesday, with the time 09:45.
		MvcResult saved = mvc.perform(post("/referrals/referralsFrequency.form").session(session).with(csrf()).param("prefDay4", "on")
				.param("time", "09:45").param("duration", "0")).andReturn();
		// The redirect after the save is followed with its flash attributes, giving the page as
		// shown after saving.
		com.ralvovio.emdt.audit.dto.FrequencyReportDTO shown = (com.ralvovio.emdt.audit.dto.FrequencyReportDTO) mvc.perform(get(saved.getResponse()
				.getRedirectedUrl()).session(session).flashAttrs(saved.getFlashMap())).andReturn().getModelAndView().getModel().get("frequencyReportDTO");
		// the page posts these again when saved unchanged
		assertTrue(shown.isPreferred_WendsDay());
		// The hour comes back without padding, so 09:45 reads 9:45.
		assertEquals("9:45", shown.getPreferredHour() + ":" + shown.getPreferredMins());
	}

	static boolean scheduled(JobKey job) throws Exception {
		// Before anything has started it, the scheduler is not registered and lookup gives null,
		// which counts as not scheduled.
		Scheduler scheduler = SchedulerRepository.getInstance().lookup("DefaultQuartzScheduler");
		return scheduler != null && scheduler.checkExists(job);
	}

	@Test
	void pasLookupAnswersWhatThePasDelivered() throws Exception {
		MockHttpSession session = session();
		String hospitalNumber = "PAS" + SUFFIX;
		PASData delivered = new PASData();
		delivered.setHospitalNumber(hospitalNumber);
		delivered.setSurname("Delivered");
		// the PAS engine's answer arrives through the web service, which stores it in the queue
		context.getBean(InboundPasQueueService.class).storeIncomingPasData(delivered);
		// The lookup answers from the queue by hospital number, with the stored surname and a
		// status message naming that number.
		mvc.perform(post("/emdt/pasLookup.form").session(session).with(csrf()).param("patientHospitalNumber", hospitalNumber))
				.andExpect(jsonPath("$.pasData.surname").value("Delivered"))
				.andExpect(jsonPath("$.statusMessage").value("Successfully retrieved PAS data for " + hospitalNumber));
	}

	@Test
	void imageViewerLaunchFileForAStoredSeries() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		// refer() names the patient Ann, so the folder is Ann_ followed by the surname and the NHS
		// number, then the accession folder.
		Patient patient = refer(session, "Viewer" + SUFFIX, nhs);
		// the retrieved series lies in the patient's image folder under the web root
		File folder = new File(session.getServletContext().getRealPath("/") + "imageview/" + patient.getForename() + "_"
				+ patient.getSurname() + "_" + patient.getNhsNumber() + "/ACC" + SUFFIX);
		// Only the folder is needed; no files are written into it.
		folder.mkdirs();
		try {
			// The response is a JNLP file whose content names the series zip under the accession
			// folder.
			mvc.perform(get("/referrals/applet/loadImageSeries.form").session(session).param("accessionNumber", "ACC" + SUFFIX)
					.param("seriesInstanceUID", "1.2.3"))
					.andExpect(content().contentType("application/x-java-jnlp-file"))
					.andExpect(content().string(org.hamcrest.Matchers.containsString("/ACC" + SUFFIX + "/1.2.3.zip")));
		} finally {
			// Removes the patient folder, then the imageview folder above it, which File.delete
			// removes only when it is empty.
			org.springframework.util.FileSystemUtils.deleteRecursively(folder.getParentFile());
			folder.getParentFile().getParentFile().delete();
		}
	}

	/** The print pack: the referred patient's notes become PDFs from the pages fetched at server.url; the JSON lists them and each downloads with its note's values. */
	@Test
	void printPatientPackListsThePdfsAndDownloadsOne() throws Exception {
		MockHttpSession session = session();
		String nhs = nhsNumber();
		referAndSend(session, nhs, "manual");
		mvc.perform(get("/referrals/viewPatient.form").session(session).param("patientId", patient(nhs).getGuid()));
		// Port 0 lets the system choose a free port, which is read back below to build server.url.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		// the page of a note (referrals.archive.JspFormDataConvertedTopdf under server.url): a page of the web application that,
		// fetched in the user's session, shows the values of the session's current note (formView), as that page does
		String notePage = com.ralvovio.webapp.WebApp.properties.getProperty("referrals.archive.JspFormDataConvertedTopdf");
		// Answers 200 with the session's current note values only when the page file exists and
		// the request carries this session's cookie, and 404 otherwise. The PDF text therefore
		// shows whether the session was passed on.
		server.createContext("/ralvovio/" + notePage, x -> {
			boolean page = new File("src/main/webapp", notePage).isFile()
					&& x.getRequestHeaders().getFirst("Cookie").equals("JSESSIONID=" + session.getId());
			byte[] body = ("<html><head><title>x</title></head><body><p>" + (page
					? ((com.ralvovio.entities.autoforms.FormView) session.getAttribute("formView")).getNote().getValuesMap().values() : "")
					+ "</p></body></html>").getBytes();
			x.sendResponseHeaders(page ? 200 : 404, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String serverUrl = com.ralvovio.webapp.WebApp.properties.getProperty("server.url");
		// server.url is global application state. It points at this server only during the request
		// and is restored in the finally block.
		com.ralvovio.webapp.WebApp.properties.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/ralvovio/");
		try {
			// The JSON must list a PDF for the CT scan note. The regex matches any name containing
			// Referrals_PreTreatmentCTScan and ending in pdf.
			MvcResult r = mvc.perform(post("/referrals/printPatientDetails.form").session(session).with(csrf()))
					.andExpect(jsonPath("$.filePathList[?(@.fileName =~ /.*Referrals_PreTreatmentCTScan.*pdf/)]").exists()).andReturn();
			String fileName = com.jayway.jsonpath.JsonPath.<List<String>>read(r.getResponse().getContentAsString(),
					"$.filePathList[?(@.fileName =~ /.*Referrals_PreTreatmentCTScan.*/)].fileName").get(0);
			// The file is downloaded by the name taken from that list.
			byte[] pdf = mvc.perform(get("/referrals/openPdfController.form").session(session).param("fileName", fileName))
					.andExpect(header().string("Content-Disposition", "attachment; filename=\"" + fileName + "\""))
					.andReturn().getResponse().getContentAsByteArray();
			// A PDF starts with %PDF, and its first page must show the scan note's accession
			// number.
			assertEquals("%PDF", new String(pdf, 0, 4));
			assertTrue(new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf)).getTextFromPage(1).contains("ACC" + nhs));
		} finally {
			com.ralvovio.webapp.WebApp.properties.setProperty("server.url", serverUrl);
			server.stop(0);
		}
	}
}
