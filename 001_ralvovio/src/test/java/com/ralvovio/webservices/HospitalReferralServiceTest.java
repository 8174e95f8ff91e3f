/*
 * The hospital-to-hospital referral exchange: this hospital (LOCAL, the central hub)
 * refers to the peer hospital PEER through its referral client, which reaches
 * /webservices/receiveReferralService at the host the PEER row names; PEER is this same program,
 * so the referral, the care spell sent back, the updates and the status callbacks all arrive
 * here (in the one database both hospitals share). The login and the operations are also called directly through a CXF client.
 */
package com.ralvovio.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebServicesTestSupport;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;
import com.ralvovio.webservices.emdtservice.v1.utils.ReceiveReferralsUtil;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.service.ReferToHospitalService;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jakarta.xml.bind.JAXBContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HospitalReferralServiceTest extends WebServicesTestSupport {

	static final ReceiveReferralService peer = client(ReceiveReferralService.class, "receiveReferralService");
	static ReferToHospitalService referrals;
	static Hospitals hub;
	static User user;
	static ReferralsDefinition pathway;
	static FormDefinition form;

	/**
	 * The steps run in this order because the pathway needs the user and the form's name and path;
	 * the form's single field "weight" is the one that note() writes and weight() reads.
	 */
	@BeforeAll
	static void pathwayWithForm() throws Exception {
		referrals = context.getBean(ReferToHospitalService.class);
		hub = context.getBean(HospitalsDAO.class).getCentralHubHospital();
		user = newUser("ROLE_REFERRAL", "ROLE_EMDT");
		form = designForm("G" + unique(), "F" + unique(), "weight");
		pathway = newPathway(user, form.getName(), form.getPath().toString());
	}

	/**
	 * Fetches the patient again by guid, so care spells that the service calls add are visible;
	 * the Patient object a test already holds is not refreshed by those calls.
	 */
	static Patient reload(Patient p) {
		return context.getBean(PatientService.class).getPatientByGuid(p.getGuid());
	}

	/**
	 * Attaches the note to the patient's first care spell, so the patient must already have one;
	 * it is saved straight away, so later edits to the returned object stay in memory until
	 * something saves them.
	 */
	static ConsultationNote note(Patient p, String weight) {
		ConsultationNote note = new ConsultationNote(form.getPath().toString(), p.getCareSpells().get(0));
		note.putValue("weight", ValueData.getValueData(weight, null));
		context.getBean(ConsultationNoteDAO.class).saveOrUpdate(note);
		return note;
	}

	/**
	 * Reads the first note listed for the spell and expects it to hold a "weight" value; with no
	 * notes or no such value, this call throws instead of returning null.
	 */
	static String weight(CareSpell cs) {
		return context.getBean(ConsultationNoteDAO.class).list(cs).get(0).getValue("weight").getCode();
	}

	@Test
	void hospitalLogsInWithPasswordAndSecretHash() throws Exception {
		HospitalLoginRequest login = referrals.getHospitalLoginRequest(hub, context.getBean(HospitalsDAO.class).loadHospitalByOrgCode("PEER"));
		assertEquals("TOKEN_GENERATED_SUCCESSFULLY", peer.authenticateLogin(login).getResponseMessage());
		// Prefixing "0" changes the hash but leaves the password correct, so the failure comes
		// back as a response message rather than an exception.
		login.setSecretHash("0" + login.getSecretHash());
		assertEquals("TOKEN_GENERATION_FAILED", peer.authenticateLogin(login).getResponseMessage());
		// A wrong password makes the call throw, so this failure surfaces as an exception carrying
		// "Bad credentials", unlike the hash case above.
		login.setPassword("wrong");
		assertTrue(assertThrows(Exception.class, () -> peer.authenticateLogin(login)).getMessage().contains("Bad credentials"));
		// The unique suffix makes sure no hospital row has this code.
		login.setHospitalCode("NONE" + unique());
		assertTrue(assertThrows(Exception.class, () -> peer.authenticateLogin(login)).getMessage().contains("doesn't exist"));
	}

	@Test
	void specialitiesOfferedByThePeer() throws Exception {
		// List.equals compares size and order, so this holds only when the user is the single
		// clinician listed for the pathway's speciality.
		assertTrue(referrals.getReferringSpecialities("PEER").getReferringSpeciality().stream()
				.anyMatch(s -> pathway.getSpeciality().equals(s.getSpeciality()) && s.getClinicians().equals(List.of(user.getUsername()))));
		// An unknown session key gives null, not a fault.
		assertNull(peer.getReferringSpecialities("no-such-key"));
	}

	/**
	 * PEER shares this hospital's database, so the record's notes would arrive as copies of the
	 * very rows they come from (same guid): the referral is sent without notes here, and notes
	 * travel in the update test below.
	 */
	@Test
	void referralArrivesAndStatusCallbacksComeBack() throws Exception {
		Patient p = referredPatient(user, pathway, 1);
		// The patient starts with one care spell; the referral should add exactly one more, which
		// the count of 2 below checks.
		assertTrue(referrals.referToExternalHospital("PEER", pathway.getSpeciality(), user.getUsername(), p, user));

		List<CareSpell> spells = reload(p).getCareSpells();
		assertEquals(2, spells.size());
		// The received spell is found as the one whose guid differs from the spell the patient
		// started with.
		CareSpell received = spells.stream().filter(cs -> !cs.getGuid().equals(p.getCareSpells().get(0).getGuid())).findFirst().get();
		// On arrival the referral status is 1; the response below moves it to 2 and the
		// acknowledgement to 3, and each step is read back fresh through CareSpellDAO.
		assertEquals(1, received.getReferralDetails().getReferralStatus());
		assertEquals(hub.getId(), received.getReferralDetails().getReferringFromHospitalId());
		assertEquals(user.getUsername(), received.getPrimaryClinician().getUsername());
		// The comparison is by identity, which works because both spells come from the same list;
		// this checks that the original spell is now marked external.
		assertTrue(spells.stream().filter(cs -> cs != received).findFirst().get().getExternalcs());

		referrals.updateResponseSent(received, user);
		assertEquals(2, context.getBean(com.ralvovio.emdt.dao.CareSpellDAO.class).getCarespellByGuid(received.getGuid()).getReferralDetails().getReferralStatus());
		referrals.updateAcknowledgement(reload(p), received, user);
		assertEquals(3, context.getBean(com.ralvovio.emdt.dao.CareSpellDAO.class).getCarespellByGuid(received.getGuid()).getReferralDetails().getReferralStatus());
	}

	@Test
	void unknownSessionKeyIsNotReportedAsReceived() throws Exception {
		ReceiveReferralRequest request = new ReceiveReferralRequest();
		request.setSessionKey("no-such-key");
		request.setUsername(user.getUsername());
		request.setPassword(user.getPassword());
		// With an unknown key, referralsExternalHospital answers false, while updateReferrals
		// throws on the same request.
		assertFalse(peer.referralsExternalHospital(request));
		assertThrows(Exception.class, () -> peer.updateReferrals(request));
	}

	@Test
	void recordThatFailsUnmarshallingIsNotReportedAsReceived() throws Exception {
		File plain = File.createTempFile("record", ".xml");
		Files.writeString(plain.toPath(), "<unknown/>");
		File encrypted = new File(plain.getPath() + ".enc");
		// The content is encrypted with the same utility the receiver relies on, so decryption can
		// succeed and the failure shows up only at unmarshalling.
		ReceiveReferralsUtil.encryptPatientRecordFile(encrypted.getPath(), plain);
		ReceiveReferralRequest request = new ReceiveReferralRequest();
		// A real login supplies a valid session key, so the exception below cannot come from
		// authentication.
		request.setSessionKey(peer.authenticateLogin(referrals.getHospitalLoginRequest(hub,
				context.getBean(HospitalsDAO.class).loadHospitalByOrgCode("PEER"))).getSessionKey());
		request.setUsername(user.getUsername());
		request.setPassword(user.getPassword());
		request.setFile(encrypted);
		assertThrows(Exception.class, () -> peer.referralsExternalHospital(request));
	}

	/** The message reaches another hospital, where the sender's file is not. */
	@Test
	void recordTravelsInTheMessage() throws Exception {
		File record = File.createTempFile("record", ".xml");
		Files.writeString(record.toPath(), "<record/>");
		ReceiveReferralRequest request = new ReceiveReferralRequest();
		request.setFile(record);
		JAXBContext jaxb = JAXBContext.newInstance(ReceiveReferralRequest.class);
		StringWriter message = new StringWriter();
		// The file is deleted before unmarshalling, so the XML can only be read back if its
		// content was carried inside the marshalled message.
		jaxb.createMarshaller().marshal(request, message);
		Files.delete(record.toPath());
		// Unmarshalling produces a new file on disk, which the test deletes afterwards.
		File received = ((ReceiveReferralRequest) jaxb.createUnmarshaller().unmarshal(new StringReader(message.toString()))).getFile();
		assertEquals("<record/>", Files.readString(received.toPath()));
		Files.delete(received.toPath());
	}

	@Test
	void destinationCareSpellJoinsTheSourcePatient() throws Exception {
		Patient source = referredPatient(user, pathway, 1);
		// The sent patient has a fresh guid and shares only forename, surname and NHS number with
		// the source, so the spell landing under the source cannot come from a matching patient
		// guid.
		Patient sent = new Patient(UUID.randomUUID().toString(), 2);
		sent.setForename(source.getForename());
		sent.setSurname(source.getSurname());
		sent.setNhsNumber(source.getNhsNumber());
		CareSpell cs = new CareSpell(sent, pathway.getSpeciality(), new Date(), new Date(), UUID.randomUUID().toString(), false);
		// The referral starts at status 1, with the hub as the referring hospital.
		ReferralDetails rd = new ReferralDetails(1, hub.getId(), UUID.randomUUID().toString(), cs);
		rd.setReferralsDefinition(pathway);
		rd.setReferredFromUser(user);
		rd.setReferredToUser(user);
		cs.setReferralDetails(rd);
		sent.getCareSpells().add(cs);

		Hospitals peerRow = context.getBean(HospitalsDAO.class).loadHospitalByOrgCode("PEER");
		// The session key comes from a fresh login to PEER; the null argument is passed exactly as
		// shown.
		com.ralvovio.webservices.entity.ReceiveReferralRequest request = referrals.getReceiveReferralRequest(
				peer.authenticateLogin(referrals.getHospitalLoginRequest(hub, peerRow)), sent, user, hub.getHospitalCode(), null, user.getUsername());
		peer.updateSourceWithDestCarespell(request);
		CareSpell joined = reload(source).getCarespellByGuid(cs.getGuid());
		assertTrue(joined.getExternalcs());
		// The joined spell records the hub as the hospital it was referred to.
		assertEquals(hub.getId(), joined.getReferralDetails().getReferringToHospitalId());
	}

	@Test
	void updatesOfNotesAndCommentsReachTheReferringHospital() throws Exception {
		Patient p = referredPatient(user, pathway, 1);
		ConsultationNote note = note(p, "70");
		// The note was saved with 70, and this change to 80 is made only in memory; weight(cs)
		// reading 80 afterwards shows that updateReferrals stored the changed value.
		note.putValue("weight", ValueData.getValueData("80", null));
		Comments comment = new Comments();
		comment.setComment("Update " + unique());
		comment.setPatientId(p.getId());
		comment.setPageName("PatientForm");
		comment.setUserName(user.getUsername());
		comment.setDateOfComment(new Date());
		CareSpell cs = p.getCareSpells().get(0);
		referrals.updateReferrals(note, comment, p, cs, user, false);

		assertEquals("80", weight(cs));
		assertTrue(context.getBean(CommentsDAO.class).getPatientandFormComments(List.of(-1), List.of(p.getId())).stream()
				.anyMatch(c -> c.getComment().equals(comment.getComment())));
	}
}
