/*
 * The EMDT client integration service: each SOAP operation of emdtWebService called
 * through a CXF client at /webservices/emdtService, the JSON operations through the dispatcher at
 * /restservices/emdtService/*.form with a logged-in session; and its in-program client,
 * the server-to-server referral service, pushing a referral and a note to the other eMDT server (this
 * program, as the settings name it).
 */
package com.ralvovio.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ralvovio.WebServicesTestSupport;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientFilesService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.SendResponseRequest;
import com.ralvovio.webservices.server.EMDTService;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class EmdtWebServiceTest extends WebServicesTestSupport {

	/**
	 * One proxy per class, created when the class loads and used by every SOAP call in the tests
	 * below.
	 */
	static final EMDTService emdt = client(EMDTService.class, "emdtService");
	static User user;
	static ReferralsDefinition pathway;
	/**
	 * The form name goes both into the pathway and into every note request; services report it
	 * back as the form name followed by " label".
	 */
	static String form;
	/**
	 * Session key issued to user at login; every helper-built request carries it with user's name,
	 * so the two must stay paired.
	 */
	static String key;
	/**
	 * Kept so the last test can hand the same definition to the server-to-server note method.
	 */
	static FormDefinition def;

	@BeforeAll
	static void referrerWithPathway() throws Exception {
		// ROLE_WEBSERVICE is what lets this user log in to the service; a user holding only
		// ROLE_EMDT is refused with "has no permissions".
		user = newUser("ROLE_WEBSERVICE", "ROLE_REFERRAL", "ROLE_EMDT");
		// The unique suffix keeps form and group names from clashing with those made by other
		// tests or earlier runs against the same data.
		form = "F" + unique();
		def = designForm("G" + unique(), form, "weight");
		// The pathway ties the form name to the designed definition's path, which is what makes
		// the form mandatory for referred patients.
		pathway = newPathway(user, form, def.getPath().toString());
		// The login has to follow newUser, since the account must exist before authenticateLogin
		// can issue a key for it.
		key = token(user.getUsername(), PASSWORD).getSessionKey();
	}

	/**
	 * Failures surface as exceptions from the proxy, not as a response object, so tests wrap this
	 * in assertThrows and inspect the message.
	 */
	static LoginResponse token(String username, String password) throws Exception {
		LoginRequest request = new LoginRequest();
		request.setUsername(username);
		request.setPassword(password);
		return emdt.authenticateLogin(request);
	}

	/**
	 * The same request shape serves acknowledgeResponse, getReferralsSummary and
	 * submitPatientToHub, all keyed only by session, user and patient guid.
	 */
	static AcknowledgeResponseRequest ack(Patient p) {
		AcknowledgeResponseRequest request = new AcknowledgeResponseRequest();
		request.setSessionKey(key);
		request.setUsername(user.getUsername());
		request.setGuid(p.getGuid());
		return request;
	}

	/** The pathway form with weight 72 for the patient, with the given attachments. */
	static CreateNoteRequest note(Patient p, List<File> attachments) {
		CreateNoteRequest request = new CreateNoteRequest();
		request.setSessionKey(key);
		request.setUsername(user.getUsername());
		request.setGuid(p.getGuid());
		request.setFormName(form);
		// The value is stored as code "72", which formFieldsFilledSummaryAndSubmissionToHub reads
		// back from the saved note's weight field.
		request.setFieldValueMap(Map.of("weight", ValueData.getValueData("72", null)));
		// Tests pass an empty list rather than null when a note has no files.
		request.setAttachments(attachments);
		return request;
	}

	/**
	 * A null patient yields a null guid, which getReferringDetails accepts to list pathways
	 * without any patient.
	 */
	static ReferringRequest referring(Patient p) {
		ReferringRequest request = new ReferringRequest();
		request.setSessionKey(key);
		request.setLoginUserName(user.getUsername());
		request.setGuid(p == null ? null : p.getGuid());
		request.setToBeFetchedList(new ArrayList<>(List.of("Speciality")));
		return request;
	}

	/**
	 * Looks the patient up again by guid, because the object the test holds does not see status or
	 * note changes the service made afterwards.
	 */
	static Patient reload(Patient p) {
		return context.getBean(PatientService.class).getPatientByGuid(p.getGuid());
	}

	/**
	 * Reads the last care spell, so the patient must have at least one; for example, a patient
	 * referred with status 1 reads 2 after sendResponse and 3 after acknowledgeResponse.
	 */
	static int status(Patient p) {
		List<com.ralvovio.entities.CareSpell> spells = reload(p).getCareSpells();
		return spells.get(spells.size() - 1).getReferralDetails().getReferralStatus();
	}

	@Test
	void tokenForRightPasswordAndWebServiceRoleOnly() throws Exception {
		// The built-in webservice account logs in with its own credentials and gets a key plus the
		// success message.
		LoginResponse ok = token("webservice", "webservice");
		assertEquals("TOKEN_GENERATED_SUCCESSFULLY", ok.getResponseMessage());
		assertNotNull(ok.getSessionKey());
		// A wrong password and an unknown user both fail with "Bad credentials", so the message
		// does not reveal which part was wrong.
		assertTrue(assertThrows(Exception.class, () -> token("webservice", "wrong")).getMessage().contains("Bad credentials"));
		User noRole = newUser("ROLE_EMDT");
		assertTrue(assertThrows(Exception.class, () -> token(noRole.getUsername(), PASSWORD)).getMessage().contains("has no permissions"));
		assertTrue(assertThrows(Exception.class, () -> token("nobody" + unique(), PASSWORD)).getMessage().contains("Bad credentials"));

		// The JSON endpoints need a logged-in web session, and each POST needs a CSRF token
		// besides.
		MockHttpSession session = loginAdmin();
		mvc.perform(post("/restservices/emdtService/authenticateLogin.form").param("username", "webservice")
				.param("password", "webservice").session(session).with(csrf()))
				.andExpect(jsonPath("$.responseMessage").value("TOKEN_GENERATED_SUCCESSFULLY"));
		// the password is taken from the body only, never from a URL
		assertFalse(mvc.perform(get("/restservices/emdtService/authenticateLogin.form").param("username", "webservice")
				.param("password", "webservice").session(session)).andReturn().getResponse().getContentAsString().contains("TOKEN_GENERATED"));
	}

	@Test
	void worklistHoldsPatientsReferredByTheUser() throws Exception {
		// A fresh referrer keeps this worklist limited to the two patients created just below.
		User referrer = newUser("ROLE_WEBSERVICE", "ROLE_REFERRAL");
		// The last argument sets the starting referral status; 0 here matches the tracking status
		// code requested later.
		Patient p1 = referredPatient(referrer, pathway, 0);
		Patient p2 = referredPatient(referrer, pathway, 0);
		PatientWorkListRequest request = new PatientWorkListRequest();
		request.setSessionKey(token(referrer.getUsername(), PASSWORD).getSessionKey());
		request.setUsername(referrer.getUsername());
		request.setTrackingStatusCode(0);
		// Newest first: p2 was referred after p1 and is listed before it.
		assertEquals(List.of(p2.getGuid(), p1.getGuid()), emdt.getPatientWorklist(request).getPatientList().stream()
				.map(Patient::getGuid).collect(Collectors.toList()));

		// Code 4 is rejected outright rather than returning an empty list.
		request.setTrackingStatusCode(4);
		assertTrue(assertThrows(Exception.class, () -> emdt.getPatientWorklist(request)).getMessage().contains("invalid Tracking Status Code"));
		request.setTrackingStatusCode(0);
		// A missing key throws, whereas an unknown but present key returns a result whose result
		// field is null.
		request.setSessionKey(null);
		assertTrue(assertThrows(Exception.class, () -> emdt.getPatientWorklist(request)).getMessage().contains("invalid session key"));

		// The username is switched along with the key, because the shared key belongs to user and
		// not to the referrer.
		request.setSessionKey(key);
		request.setUsername(user.getUsername());
		// Gson serialises the same request object as the JSON body, so both transports are fed
		// identical fields.
		mvc.perform(post("/restservices/emdtService/getPatientWorklist.form").session(loginAdmin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content(new com.google.gson.Gson().toJson(request)))
				.andExpect(jsonPath("$.result").value("Success"));
	}

	@Test
	void responseSentAndAcknowledged() throws Exception {
		// Status 1 is the state a response can be sent from; the checks below move it to 2, then
		// 3.
		Patient p = referredPatient(user, pathway, 1);
		SendResponseRequest response = new SendResponseRequest();
		response.setSessionKey(key);
		response.setUsername(user.getUsername());
		response.setGuid(p.getGuid());
		response.setResponse("Seen, treat.");
		response.setTitle("Response");
		response.setDateOfInformation(new Date());
		assertTrue(emdt.sendResponse(response));
		// The response is saved as a note under the /EMDT/Referrals/Response form, with the text
		// in its Response field.
		ConsultationNote note = context.getBean(ConsultationNoteDAO.class).list(reload(p), "/EMDT/Referrals/Response").get(0);
		assertEquals("Seen, treat.", note.getValue("Response").getCode());
		assertEquals(2, status(p));

		assertTrue(emdt.acknowledgeResponse(ack(p)));
		assertEquals(3, status(p));
		AcknowledgeResponseRequest unknown = ack(p);
		// An unknown guid makes acknowledgeResponse throw "doesn't exist" instead of returning
		// false.
		unknown.setGuid("no-such-guid");
		assertTrue(assertThrows(Exception.class, () -> emdt.acknowledgeResponse(unknown)).getMessage().contains("doesn't exist"));
	}

	@Test
	void unknownSessionKeySendsNoResponseAndReportsNoWorklist() throws Exception {
		Patient p = referredPatient(user, pathway, 1);
		SendResponseRequest response = new SendResponseRequest();
		response.setSessionKey("no-such-key");
		response.setUsername(user.getUsername());
		response.setGuid(p.getGuid());
		response.setResponse("Seen, treat.");
		// With an unknown key, sendResponse returns false instead of throwing, and the status
		// below stays at 1.
		assertFalse(emdt.sendResponse(response));
		assertEquals(1, status(p));
		PatientWorkListRequest worklist = new PatientWorkListRequest();
		worklist.setSessionKey("no-such-key");
		worklist.setUsername(user.getUsername());
		worklist.setTrackingStatusCode(0);
		// The worklist call does not throw for this key; it returns an object with a null result.
		assertNull(emdt.getPatientWorklist(worklist).getResult());
	}

	@Test
	void referringDetailsAndPatientPathway() throws Exception {
		Patient p = referredPatient(user, pathway, 0);
		assertTrue(emdt.getReferringDetails(referring(null)).getReferralPathwaysList().stream()
				.anyMatch(rp -> rp.getReferralsDefinition().getTitle().equals(pathway.getTitle())));
		com.ralvovio.webservices.entity.ReferralPathways rp = emdt.getReferralPathwayForAPatient(referring(p));
		// Mandatory forms come back as labels, and the clinicians list holds only the pathway's
		// user.
		assertEquals(List.of(form + " label"), rp.getMandatoryForms());
		assertEquals(List.of(user.getUsername()), rp.getClinicians());
		ReferringRequest noKey = referring(p);
		noKey.setSessionKey(null);
		// Unlike sendResponse, this call throws when the key is missing.
		assertThrows(Exception.class, () -> emdt.getReferralPathwayForAPatient(noKey));
	}

	@Test
	void patientCreatedForReferralOnceOnly() throws Exception {
		CreatePatientRequest request = new CreatePatientRequest();
		request.setSessionKey(key);
		request.setUsername(user.getUsername());
		request.setReferralsPatientDTO(newReferral());
		assertTrue(emdt.createPatientReferral(request));
		// The patient is found by hospital number, which newReferral makes unique for each call.
		Patient p = context.getBean(PatientService.class).list(null, null, request.getReferralsPatientDTO().getReferralPatient().getHospitalNumber(), null).get(0);
		ReferralDetails rd = p.getCareSpells().get(0).getReferralDetails();
		assertEquals(user.getUsername(), rd.getReferredFromUser().getUsername());
		assertEquals(pathway.getId(), rd.getReferralsDefinition().getId());
		// Referred-to, referred-from and referring-specialist all resolve to user, the selected
		// clinician and caller.
		assertEquals(user.getUsername(), rd.getReferredToUser().getUsername());
		assertEquals(user.getUsername(), rd.getReferringSpecialistUser().getUsername());
		assertEquals(0, rd.getReferralStatus());
		// Sending the same request again fails with "already exists" and creates no second
		// patient.
		assertTrue(assertThrows(Exception.class, () -> emdt.createPatientReferral(request)).getMessage().contains("already exists"));
	}

	/**
	 * Builds a referral for the shared pathway with fresh surname, hospital number and NHS number,
	 * so each call describes a new patient.
	 */
	static ReferralsPatientDTO newReferral() {
		ReferralsPatientDTO dto = new ReferralsPatientDTO();
		dto.getReferralPatient().setForename("New");
		dto.getReferralPatient().setSurname("Referral" + unique());
		dto.getReferralPatient().setHospitalNumber("H" + unique());
		dto.getReferralPatient().setNhsNumber(String.valueOf(System.nanoTime()).substring(0, 10));
		dto.setStrDateOfBirth("01/02/1960");
		// The care spell's primary site is the pathway's speciality, linking the referral to that
		// pathway.
		dto.getCurrentCareSpell().setPrimarySite(pathway.getSpeciality());
		// An empty ReferralDetails is supplied for the service to fill with users, pathway and
		// status.
		dto.getCurrentCareSpell().setReferralDetails(new ReferralDetails());
		dto.setReferralsDefinition(pathway);
		dto.setSelectedClinician(user.getUsername());
		return dto;
	}

	@Test
	void referralCreatedThroughJsonTakesItsFormWithAFileAndGoesToTheHub() throws Exception {
		String hospitalNumber = "H" + unique();
		// The JSON body is written by hand; referralsDefinition carries only id and speciality,
		// and the response body is the literal "true".
		mvc.perform(post("/restservices/emdtService/createPatientReferral.form").session(loginAdmin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"sessionKey\":\"" + key + "\",\"username\":\"" + user.getUsername()
						+ "\",\"referralsPatientDTO\":{\"referralPatient\":{\"surname\":\"Json" + unique() + "\",\"hospitalNumber\":\"" + hospitalNumber
						+ "\",\"nhsNumber\":\"" + String.valueOf(System.nanoTime()).substring(0, 10) + "\"},\"strDateOfBirth\":\"01/02/1960\",\"selectedClinician\":\""
						+ user.getUsername() + "\",\"referralsDefinition\":{\"id\":" + pathway.getId() + ",\"speciality\":\"" + pathway.getSpeciality() + "\"},\"currentCareSpell\":{\"referralDetails\":{}}}}"))
				.andExpect(content().string("true"));
		Patient p = context.getBean(PatientService.class).list(null, null, hospitalNumber, null).get(0);
		// A patient created through JSON gets the pathway's mandatory form just as a SOAP-created
		// one does.
		assertEquals(List.of(form + " label"), emdt.getReferralPathwayForAPatient(referring(p)).getMandatoryForms());

		// A temporary file with content "scan" stands as the attachment uploaded with the note.
		File scan = File.createTempFile("scan", ".txt");
		Files.writeString(scan.toPath(), "scan");
		assertTrue(emdt.createForm(note(p, List.of(scan))));
		// Saved notes carry the form's full path, so they are matched by the "/" + form suffix.
		ConsultationNote saved = context.getBean(ConsultationNoteDAO.class).list(reload(p)).stream()
				.filter(n -> n.getFormName().endsWith("/" + form)).findFirst().get();
		// The uploaded file is listed by patient guid and note guid, tying it to this note.
		PatientDocumentMetaData file = context.getBean(PatientFilesService.class).listPatientDocumentMetaData(p.getGuid(), saved.getGuid(), null).get(0);
		// The note's UploadedReport field records a path ending in the stored file name, and the
		// uploader is user.
		assertTrue(saved.getValue("UploadedReport").getCode().endsWith("/" + file.getFileName()));
		assertEquals(user.getId(), file.getUploadedBy().getId());

		// With the mandatory form filled, submitting to the hub moves the status from 0 to 1.
		assertTrue(emdt.submitPatientToHub(ack(p)));
		assertEquals(1, status(p));
	}

	@Test
	void formFieldsFilledSummaryAndSubmissionToHub() throws Exception {
		// The designed form's first field is weight.
		assertEquals("weight", emdt.listFields(form, user.getUsername()).get(0).getFieldName());
		Patient p = referredPatient(user, pathway, 0);
		assertEquals(List.of(form + " label"), new ArrayList<>(emdt.getReferralsSummary(ack(p)).getToBeEnteredFormNames()));
		// Before the mandatory form is entered, submission fails with "can not be empty".
		assertTrue(assertThrows(Exception.class, () -> emdt.submitPatientToHub(ack(p))).getMessage().contains("can not be empty"));

		assertTrue(emdt.createForm(note(p, new ArrayList<>())));
		ConsultationNote saved = context.getBean(ConsultationNoteDAO.class).list(reload(p)).stream()
				.filter(n -> n.getFormName().endsWith("/" + form)).findFirst().get();
		assertEquals("72", saved.getValue("weight").getCode());

		// Once every mandatory form is entered, the to-be-entered list is null, not empty.
		assertTrue(emdt.getReferralsSummary(ack(p)).getToBeEnteredFormNames() == null);
		assertTrue(emdt.submitPatientToHub(ack(p)));
		assertEquals(1, status(p));
	}

	@Test
	void meetingsOfTheUserAndTheirPatients() throws Exception {
		Patient p = referredPatient(user, pathway, 0);
		Meeting meeting = new Meeting(new Date(), "Meeting " + unique());
		Attendee attendee = new Attendee();
		attendee.setUser(user);
		meeting.getAttendees().add(attendee);
		meeting.getItems().add(new MeetingItem(p));
		// The meeting has user as attendee and the patient as its one item, so both JSON calls
		// below should find them.
		context.getBean(MeetingService.class).saveOrUpdate(meeting);
		MockHttpSession session = loginAdmin();
		// One day is 86,400,000 ms; the range runs from a day before now to a day after, in epoch
		// milliseconds, so it covers the meeting dated now.
		long day = 24L * 3600 * 1000;
		String range = "{\"start\":" + (System.currentTimeMillis() - day) + ",\"end\":" + (System.currentTimeMillis() + day) + "}";
		// The JSON keys are matched exactly as the service names them, spelling included.
		mvc.perform(post("/restservices/emdtService/getMeetingList.form").session(session).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"sessionKey\":\"" + key + "\",\"username\":\"" + user.getUsername()
						+ "\",\"dateRange\":" + range + "}"))
				.andExpect(jsonPath("$.meeetingList[?(@.Meeting_title == '" + meeting.getTitle() + "')]").exists());
		mvc.perform(post("/restservices/emdtService/getMeetingPatients.form").session(session).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"sessionKey\":\"" + key + "\",\"username\":\"" + user.getUsername()
						+ "\",\"meetiingGuid\":\"" + meeting.getGuid() + "\"}"))
				.andExpect(jsonPath("$.patientList[0].guid").value(p.getGuid()));
	}

	/** The referral screen with referral method 2 (server to server) passes the referral to the other server's client. */
	@Test
	void referralScreenWithServerToServerMethodUsesItsClient() throws Exception {
		// Both requests share one session: the GET opens the new-referral screen for the pathway,
		// then the POST saves it.
		MockHttpSession session = loginAdmin();
		String hospitalNumber = "H" + unique();
		// Taken before the requests, so the count below only includes logins made by this test.
		Date since = new Date();
		mvc.perform(get("/referrals/referralsPatient.form").session(session).param("addnew", "true").param("referralDefId", "" + pathway.getId())
				.param("isReferral", "true"));
		// referralMethod 2 sends the save through the server-to-server client; the other fields
		// fill the patient and referral users.
		mvc.perform(post("/referrals/referralsPatient.form").session(session).with(csrf()).param("actionRequired", "SAVE")
				.param("addReferralDetails", "true").param("referralPatient.forename", "Ann").param("referralPatient.surname", "Peer" + unique())
				.param("referralPatient.nhsNumber", String.valueOf(System.nanoTime()).substring(0, 10)).param("referralPatient.hospitalNumber", hospitalNumber)
				.param("referralPatient.sex", "F").param("selectedClinician", "admin").param("strDateOfBirth", "01/02/1960")
				.param("referringHospital", "" + user.getHospital().getId()).param("referralMethod", "2").param("referringSpecialistUser", "admin")
				.param("referredFromUser", "admin").param("referredToUser", "admin"));
		Patient p = context.getBean(PatientService.class).list(null, null, hospitalNumber, null).get(0);
		// The saved care spell keeps method 2.
		assertEquals(2, p.getCareSpells().get(0).getReferralDetails().getReferralMethod());
		// the client logged in to the other server (this program) with the account the settings name
		EntityManager em = JPAUtil.getEntityManager();
		// Each login leaves a ServiceTransactionInfo row; at least one for the webservice account
		// since the start shows the client logged in.
		long tokens = em.createQuery("select count(t) from ServiceTransactionInfo t where t.user.username = 'webservice' and t.createdDate >= :since",
				Long.class).setParameter("since", since).getSingleResult();
		// The entity manager is opened by hand, so it is closed by hand.
		em.close();
		assertTrue(tokens > 0);
	}

	@Test
	void referralPushedToTheOtherServer() throws Exception {
		// The bean is fetched by name and used as the ReferralService; because the other server is
		// this program, the pushed referral shows up as a local patient.
		ReferralsPatientDTO dto = newReferral();
		((ReferralService) context.getBean("serverToServerReferralService")).setReferralMethodDetails(dto, user, null);
		Patient p = context.getBean(PatientService.class).list(null, null, dto.getReferralPatient().getHospitalNumber(), null).get(0);
		assertEquals(user.getUsername(), p.getCareSpells().get(0).getReferralDetails().getReferredFromUser().getUsername());
	}

	/** A note of a patient the other server doesn't know is not created there, and the caller learns it. */
	@Test
	void noteTheOtherServerDoesNotCreateIsReported() {
		// The note has only a form name and no patient, so the other server cannot create it; the
		// method signals this with IllegalStateException.
		ConsultationNote note = new ConsultationNote();
		note.setFormName(form);
		assertThrows(IllegalStateException.class, () -> ((ReferralService) context.getBean("serverToServerReferralService"))
				.setConsultationNoteByReferralMethod(user, note, def));
	}
}
