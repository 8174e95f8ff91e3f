/*
 * Sends patient referrals and later referral updates from the central hub hospital to other
 * hospitals through a ReceiveReferralService client, and imports a referred care spell that
 * arrives back. Every outgoing call follows the same order: load the hub as source and the
 * destination hospital, build a client from the destination's queue and host name, log in with the
 * hub's code, password and a secret hash, then send the next request with the session key that
 * login returned. Referral and update payloads are built as PatientRecord objects, marshalled to
 * XML, written to a file and encrypted into a second file that is attached to the request.
 * updateSourceWithDestCarespell handles the inbound side: it checks the token and the user,
 * unmarshals the record and attaches its last care spell to the local patient with the same NHS
 * number.
 */
package com.ralvovio.webservices.service.impl;

import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.emdt.spring.CommentsWrapper;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.XMLExportUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;
import com.ralvovio.webservices.emdtservice.v1.utils.JMSClient;
import com.ralvovio.webservices.emdtservice.v1.utils.ReceiveReferralsUtil;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;
import com.ralvovio.webservices.exceptions.ServiceException;
import com.ralvovio.webservices.service.ReferToHospitalService;
import com.ralvovio.webservices.service.token.ServiceTransactionInfoUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

/**
 * Spring registers this class under the bean name "referToHospitalService"; every field is an
 * injected DAO or helper, so no per-call data is kept in fields between calls.
 */
@Service("referToHospitalService")
public class ReferToHospitalServiceImpl implements ReferToHospitalService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReferToHospitalServiceImpl.class);

	@Autowired
	private HospitalsDAO hospitalsDao;

	@Autowired
	private ServiceTransactionInfoUtil transactionInfoUtil;

	@Autowired
	private ConsultationNoteDAO consultationNoteDao;

	@Autowired
	private CommentsDAO commentsDao;

	@Autowired
	private HibernateReferralsDefinitionDAO referralsDefinitionDao;

	@Autowired
	private PatientDAO patientDao;

	@Autowired
	private UserDAO userDao;

	/**
	 * @param hospCode
	 * @return the existing Referring Speciality
	 * @throws ServiceException
	 * @throws Exception
	 *             get the existing Referring Speciality for remote call
	 */
	@Override
	public ReferringSpecialityResponse getReferringSpecialities(String hospCode) throws ServiceException, Exception {

		LOGGER.debug("Enter method() ReferToHospitalServiceImpl.getReferringSpecialities");

		// The source is always the central hub hospital; its code and credentials identify this
		// side to the remote hospital.
		Hospitals srchospitals = hospitalsDao.getCentralHubHospital();
		// hospCode is an organisation code; the hospital it loads supplies the queue and host used
		// to reach the remote service.
		Hospitals desthospitals = hospitalsDao.loadHospitalByOrgCode(hospCode);

		ReceiveReferralService receiveReferralService = getReceiveReferralService(desthospitals);
		ReferringSpecialityResponse referringSpecialityResponse = null;

		// Login to remote server first
		HospitalLoginRequest hospitalLoginRequest = getHospitalLoginRequest(srchospitals, desthospitals);

		// Each public method logs in again right before its remote call and uses the session key
		// only for that call; no key is kept between methods.
		LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);
		referringSpecialityResponse = receiveReferralService.getReferringSpecialities(loginResponse
				.getSessionKey());

		LOGGER.debug("Exist method() ReferToHospitalServiceImpl.getReferringSpecialities");

		return referringSpecialityResponse;
	}

	/**
	 * Builds the Hospital Login request.
	 * 
	 * @param srchospitals
	 * @param desthospitals
	 * @return the hospitalLoginRequest invoking the remote call
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	@Override
	public HospitalLoginRequest getHospitalLoginRequest(Hospitals srchospitals, Hospitals desthospitals)
			throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException {
		// The request carries the source hospital's code and stored password, plus a hash that
		// transactionInfoUtil derives from the source and destination pair passed in.
		HospitalLoginRequest hospitalLoginRequest = new HospitalLoginRequest();
		hospitalLoginRequest.setHospitalCode(srchospitals.getHospitalCode());
		hospitalLoginRequest.setPassword(srchospitals.getPassword());
		// The three checked exceptions declared on this method can only come from this hash call.
		final String secretHash = transactionInfoUtil.getHospitalsPrivateKey(srchospitals, desthospitals);

		hospitalLoginRequest.setSecretHash(secretHash);

		return hospitalLoginRequest;

	}

	/**
	 * @param hospCode
	 * @param specaility
	 * @param primaryClinician
	 * @param patient
	 * @param user
	 * @return the true if Referential is successful between Hospitals
	 * @throws ServiceException
	 * @throws Exception
	 *             Refer To External Hosp by authenticating to the remote server
	 *             first and then sending the referral request.
	 */
	@Override
	public boolean referToExternalHospital(String hospCode, String specaility, String primaryClinician,
			Patient patient, User user) throws ServiceException, Exception {

		boolean response = false;

		// The hub code read here becomes srcHospitalCode in the request, telling the remote side
		// which hospital the referral comes from.
		Hospitals srchospitals = hospitalsDao.getCentralHubHospital();
		String srcHospitalCode = srchospitals.getHospitalCode();

		Hospitals desthospitals = hospitalsDao.loadHospitalByOrgCode(hospCode);

		ReceiveReferralService receiveReferralService = getReceiveReferralService(desthospitals);

		// Login to remote server first
		HospitalLoginRequest hospitalLoginRequest = getHospitalLoginRequest(srchospitals, desthospitals);

		LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);

		// If login produced no session key, getReceiveReferralRequest returns null, no XML is
		// written, and that null is what is passed to referralsExternalHospital.
		ReceiveReferralRequest receiveReferralRequest = getReceiveReferralRequest(loginResponse, patient, user,
				srcHospitalCode, specaility, primaryClinician);
		// Once logged in invoke referral to external hospital service
		response = receiveReferralService.referralsExternalHospital(receiveReferralRequest);

		return response;
	}

	/**
	 * 
	 * @param loginResponse
	 * @param patient
	 * @param user
	 * @param srcHospitalCode
	 * @param specaility
	 * @param primaryClinician
	 * @return the receiveReferralRequest carrying the encrypted patient record
	 *         file and the session key, or null if there is no session key
	 */

	@Override
	public ReceiveReferralRequest getReceiveReferralRequest(LoginResponse loginResponse, Patient patient, User user,
			String srcHospitalCode, String specaility, String primaryClinician) {
		ReceiveReferralRequest receiveReferralRequest = null;
		// The patient XML is written and encrypted only when a non-empty session key came back
		// from login.
		if (loginResponse != null && StringUtils.isNotEmpty(loginResponse.getSessionKey())) {

			// Writes the whole patient record into the archive location and returns the full path
			// of that XML file.
			String fileName = createPatientRecordXml(patient);
			String encryptedFileName = fileName.substring(0, fileName.length() - 4) + "Encrypted.xml";
			receiveReferralRequest = new ReceiveReferralRequest();

			File f = new File(fileName);
			// Encryption runs only when the XML file exists; File only names a path, so setFile
			// receives the encrypted path whether or not encryption ran in this call.
			if (f.exists()) {
				ReceiveReferralsUtil.encryptPatientRecordFile(encryptedFileName, f);
			}
			File file = new File(encryptedFileName);
			receiveReferralRequest.setSessionKey(loginResponse.getSessionKey());
			receiveReferralRequest.setSrcHospitalCode(srcHospitalCode);
			receiveReferralRequest.setSpecaility(specaility);
			receiveReferralRequest.setClinicianUsername(primaryClinician);
			receiveReferralRequest.setFile(file);
			receiveReferralRequest.setUsername(user.getUsername());
			// The referring user's username and password travel in the request in addition to the
			// hub-level session key.
			receiveReferralRequest.setPassword(user.getPassword());
		}
		return receiveReferralRequest;
	}

	/**
	 * This method creates the XML with all the details of the patient to be
	 * exported
	 * 
	 * @param patient
	 *            The patient to be exported
	 */
	private String createPatientRecordXml(Patient patient) {
		// need to keep a record of the guid for the consultation notes (to map
		// to the comments that need to be exported)
		Map<Integer, String> noteIdandGuidMap = new HashMap<>();
		// Every note id is collected here, including notes whose care spell is not found below, so
		// comments on those notes are still fetched and exported.
		List<Integer> consultationNoteIds = new ArrayList<>();
		List<Integer> patientIds = new ArrayList<>();

		// Only this patient's id is passed to the comments query, so it still takes a list.
		patientIds.add(patient.getId());

		PatientRecord pr = new PatientRecord();
		// No filtering, add all the patients details
		pr.setPatient(patient);

		// All consultation notes of the patient are loaded; each is then kept or skipped by its
		// care spell.
		List<ConsultationNote> notes = consultationNoteDao.list(patient);

		// Only notes belonging to one of the patient's care spells are exported
		List<ConsultationNoteExportWrapper> wrappedNotes = new ArrayList<>();

		for (ConsultationNote note : notes) {
			noteIdandGuidMap.put(note.getId(), note.getGuid());
			consultationNoteIds.add(note.getId());
			// A null care spell means the note's careSpellId matches none of this patient's care
			// spells; such a note is left out of the export.
			CareSpell cs = patient.getCarespellById(note.getCareSpellId());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Adding note " + note + " for carespell " + cs);
			}
			if (cs != null) {
				ConsultationNoteExportWrapper wrapper = new ConsultationNoteExportWrapper(note);
				// We still need to set the primary site if this note is part of
				// an emDT record
				wrapper.setPrimarySite(cs.getPrimarySite());
				wrappedNotes.add(wrapper);
			}
		}

		// The list is set even when empty, so a patient without matching notes still exports an
		// empty notes section.
		pr.setConsultationNotes(wrappedNotes);

		// get the list of comments based on the consultation note ids and
		// convert them to a CommentsWrapper
		List<CommentsWrapper> commentsWrapper = new ArrayList<>();
		// Querying by both note ids and patient ids returns comments on the patient form as well
		// as comments on the patient's notes.
		List<Comments> commentsList = commentsDao.getPatientandFormComments(consultationNoteIds, patientIds);

		// The wrapper list is set on the record only when at least one comment was found.
		if (!commentsList.isEmpty()) {
			for (Comments comments : commentsList) {

				// The map turns the comment's note id into the note guid, since exported comments
				// refer to notes by guid; a comment without a note id, or with one not in the map,
				// gets null here.
				String consultationNoteGuid = noteIdandGuidMap.get(comments.getConsultationNoteId());
				CommentsWrapper cw = convertCommentsToCommentsWrapper(comments, patient.getGuid(),
						consultationNoteGuid);
				commentsWrapper.add(cw);
			}
			pr.setCommentsWrapper(commentsWrapper);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Exporting patient record " + patient);
		}

		// Building the name also creates the archive directory if it is missing.
		String fileName = getFileName(patient);

		DOMSource source = null;
		try {
			// Castor turns the record into a DOM source; the four checked exceptions are printed
			// and rethrown unchecked, so no file name is returned for a record that was not written.
			source = XMLExportUtils.createXsltSource(pr);
		} catch (MarshalException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ValidationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (MappingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		XMLExportUtils.convertDomSourceToXml(fileName, source);

		return fileName;
	}

	/**
	 * 
	 * @param comments
	 * @param patientGuid
	 * @param consultationNoteGuid
	 * @return the CommentsWrapper
	 */
	private CommentsWrapper convertCommentsToCommentsWrapper(Comments comments, String patientGuid,
			String consultationNoteGuid) {

		// Text, date, hospital code, page name, user name and guid are copied unchanged; only the
		// link to a patient or note is decided below.
		CommentsWrapper cw = new CommentsWrapper();

		cw.setComment(comments.getComment());
		cw.setDateOfComment(comments.getDateOfComment());
		cw.setHospitalCode(comments.getHospitalCode());
		cw.setPageName(comments.getPageName());

		// A comment is tied to the patient only if it has a patient id and its page name equals
		// "PatientForm"; otherwise a note id ties it to the note guid, and with neither it gets no
		// link. Example: patient id set, page "PatientForm", note id 12, gives a patient guid and
		// no note guid.
		if (comments.getPatientId() != null && comments.getPageName().equals("PatientForm")) {
			cw.setPatientGuid(patientGuid);
		} else if (comments.getConsultationNoteId() != null) {
			cw.setConsultationNoteGuid(consultationNoteGuid);
		}
		cw.setUserName(comments.getUserName());
		cw.setGuid(comments.getGuid());

		return cw;

	}

	/**
	 * This will create and return a ReceiveReferralService instance based on
	 * the queue name and host name of the destination hospital
	 * 
	 * @return ReceiveReferralService instance
	 */

	@Override
	public ReceiveReferralService getReceiveReferralService(Hospitals desthospitals) {

		// The destination hospital's stored queue name and host name are all that is needed to
		// build the client; every public method calls this once per remote operation.
		String destinationJmsQueueName = desthospitals.getQueueName();
		String destinationHostName = desthospitals.getHostName();

		ReceiveReferralService receiveReferralService = JMSClient.setUpReferralServiceClient(
				destinationJmsQueueName, destinationHostName);
		return receiveReferralService;
	}

	/**
	 * This method constructs a file name for use when creating an XML file
	 * containing details of an exported patient
	 * 
	 * @param patient
	 *            The patient who has been exported
	 * @return File name e.g.
	 *         patient_12345_First_Last_19821231_TS20200101.120000.0.xml
	 */
	private String getFileName(Patient patient) {
		// The archive directory comes from the emdt.archive.xml.location property; it is created
		// with its parents when missing, and a failed mkdirs is only logged, so a name is returned
		// either way.
		String destinationDirectoryPath = WebApp.properties.getProperty("emdt.archive.xml.location");
		if (destinationDirectoryPath != null && destinationDirectoryPath.trim().length() > 0) {
			// Check that the directory exists, if not - create it
			File file = new File(destinationDirectoryPath);
			boolean exists = file.exists();

			if (!exists) {
				try {
					Boolean success = (new File(destinationDirectoryPath)).mkdirs();
					if (success) {
						LOGGER.debug("Directory created successfully.");
					} else {
						LOGGER.debug("Directory can not be created.");
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

		}

		StringBuilder stringBuilder = new StringBuilder();
		// The directory path is followed directly by "patient" with no separator added, so the
		// property value must end with a path separator for the file to land inside that
		// directory.
		stringBuilder.append(destinationDirectoryPath);
		stringBuilder.append("patient");
		stringBuilder.append("_");
		// Spaces are removed from the NHS number, e.g. "123 456 7890" becomes "1234567890"; the
		// NHS number and surname are always read, while forename and date of birth are optional.
		stringBuilder.append(patient.getNhsNumber().replaceAll(" ", ""));
		stringBuilder.append("_");
		if (patient.getForename() != null) {
			// The regex drops every character except letters, digits, spaces and parentheses, then
			// spaces become underscores: "Mary-Jane O'Neil" becomes "MaryJane ONeil" and then
			// "MaryJane_ONeil".
			String str = patient.getForename().replaceAll("[^a-zA-Z 0-9()]+", "");
			stringBuilder.append(str.replaceAll(" ", "_"));
			stringBuilder.append("_");
		}
		String str = patient.getSurname().replaceAll("[^a-zA-Z 0-9()]+", "");
		stringBuilder.append(str.replaceAll(" ", "_"));
		stringBuilder.append("_");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The date of birth part, formatted as yyyyMMdd, and its underscore are left out entirely
		// when no date is recorded.
		if (patient.getDateOfBirth() != null) {
			stringBuilder.append(sdf.format(patient.getDateOfBirth()));
			stringBuilder.append("_");
		}
		// UTC timestamp of the export
		stringBuilder.append("TS");
		// The time is formatted in UTC; the single S prints milliseconds without padding, so a
		// time of 12:00:00.005 becomes "120000.5" and 12:00:00.123 becomes "120000.123".
		sdf = new SimpleDateFormat("yyyyMMdd.HHmmss.S");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		stringBuilder.append(sdf.format(new Date()));
		stringBuilder.append(".xml");

		return stringBuilder.toString();
	}

	/**
	 * After validating the session token and the referring user, imports the
	 * last care spell of the received patient record into the existing patient
	 * with the same NHS number and marks that patient as referred out.
	 * 
	 * @param receiveReferralRequest
	 * @throws Exception
	 */
	@Override
	public void updateSourceWithDestCarespell(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		// Both the session token and the referring user must be valid; if either check fails the
		// method imports nothing and throws.
		if (transactionInfoUtil.hasValidReceivedToken(receiveReferralRequest.getSessionKey())
				&& transactionInfoUtil.validateReferringUser(receiveReferralRequest)) {

			// The request's srcHospitalCode names the sending hospital; its id is written as
			// referringToHospitalId on both the imported and the existing care spell.
			Hospitals referredToHosp = hospitalsDao.loadHospitalByOrgCode(receiveReferralRequest
					.getSrcHospitalCode());

			// A null document means nothing is imported and the method throws.
			Document document = ReceiveReferralsUtil.getPatientRecordDocument(receiveReferralRequest
					.getFile());
			if (document != null) {
				// The same Castor mapping used for serialisation turns the DOM back into a
				// PatientRecord.
				Mapping m = SerialiseContextCastorMapping.getMapping();
				Unmarshaller unmarshaller = new Unmarshaller();
				try {
					unmarshaller.setMapping(m);
					PatientRecord patientRecord = null;

					// Any exception thrown from here on, including the missing-patient one below,
					// is replaced by a generic "error Processing the xml file" exception, so its
					// own message and cause are not passed on.
					patientRecord = (PatientRecord) unmarshaller.unmarshal(document);

					if (patientRecord != null) {
						Patient importedPatient = patientRecord.getPatient();
						// find the patient in destination database and link
						// careSpell to it
						Patient existingPatient = patientDao.getPatientByNhsNumber(importedPatient
								.getNhsNumber());
						// The import needs a patient that already exists locally with the same NHS
						// number; it never creates a patient.
						if (existingPatient == null) {
							throw new Exception("invalid Request, No Patient with NHS Number :"
									+ importedPatient.getNhsNumber() + " found.");
						}

						// Only the last care spell in the imported list is taken; an empty list
						// throws and ends in the generic error.
						CareSpell importedPatientCareSpell = importedPatient.getCareSpells().get(
								importedPatient.getCareSpells().size() - 1);
						String importedSpeciality = importedPatientCareSpell.getReferralDetails()
								.getReferralsDefinition().getSpeciality();

						// The speciality is resolved against local definitions, and the first
						// match is used below; no match ends in the generic error.
						List<ReferralsDefinition> referralsDefinitionImported = referralsDefinitionDao
								.getReferralsDefinitionBySpeciality(importedSpeciality);

						String selectedClinician = receiveReferralRequest.getClinicianUsername();
						String referredFromUserName = importedPatientCareSpell.getReferralDetails()
								.getReferredFromUser().getUsername();
						String referredToUserName = importedPatientCareSpell.getReferralDetails()
								.getReferredToUser().getUsername();

						// Users are matched locally by username; a name with no local match leaves
						// that user as null on the care spell.
						User referredToUser = getUserByUserName(referredToUserName);
						User referredFrom = getUserByUserName(referredFromUserName);
						User primaryClinician = getUserByUserName(selectedClinician);

						// The imported care spell now belongs to the existing patient and is
						// flagged as external, with the clinician chosen in the request as its
						// primary clinician.
						importedPatientCareSpell.setPatient(existingPatient);
						importedPatientCareSpell.setExternalcs(true);
						importedPatientCareSpell.setPrimaryClinician(primaryClinician);
						// Reset the referral Id on the imported
						// careSpell.referralDetail, since we
						// have created a new carespell. The original one
						// will be persisted now.
						importedPatientCareSpell.getReferralDetails().setReferralId(null);
						// The local referred-from and referred-to users and the local definition
						// replace the ones unmarshalled from the file.
						importedPatientCareSpell.getReferralDetails().setReferredFromUser(referredFrom);
						importedPatientCareSpell.getReferralDetails().setReferredToUser(referredToUser);
						importedPatientCareSpell.getReferralDetails().setReferralsDefinition(
								referralsDefinitionImported.get(0));

						importedPatientCareSpell.getReferralDetails().setReferringToHospitalId(
								referredToHosp.getId());
						// Now persist the imported carespell to the
						// existing patient

						CareSpell cs = existingPatient.getCareSpells().get(
								existingPatient.getCareSpells().size() - 1);
						// The existing patient's last care spell is taken before the import is
						// added and gets the same referring hospital id.
						cs.getReferralDetails().setReferringToHospitalId(referredToHosp.getId());

						// Both spells go through addCareSpellForReferrals, the imported one first,
						// before the patient is flagged as referred out and saved.
						existingPatient.addCareSpellForReferrals(importedPatientCareSpell);
						existingPatient.addCareSpellForReferrals(cs);
						existingPatient.setReferredOut(true);

						// saveOrUpdate returns the saved patient, so the local reference is
						// replaced, and cs is fetched again from it by guid.
						existingPatient = patientDao.saveOrUpdate(existingPatient);
						cs = existingPatient.getCarespellByGuid(cs.getGuid());
					}
				} catch (Exception e) {
					throw new Exception("error Processing the xml file");
				}
			} else {
				throw new Exception("error reading the patient record file");
			}
		} else {
			throw new Exception("invalid session key or referring credentials");
		}
	}

	/**
	 * Returns the first user that findByUsernames finds for the name, or null when there is none.
	 */
	private User getUserByUserName(String referredFromUserName) {
		List<User> lUserList = userDao.findByUsernames(referredFromUserName);
		User lReferredFrom = null;
		if (!lUserList.isEmpty()) {
			lReferredFrom = lUserList.get(0);
		}
		return lReferredFrom;
	}

	@Override
	public void updateReferrals(ConsultationNote note, Comments comments, Patient patient,
			CareSpell currentCareSpell, User user, boolean updatePatientDetails) throws Exception {

		PatientRecord pr = new PatientRecord();

		// The update is written to the archive location under the patient's export name, as a referral is.
		String fileName = getFileName(patient);

		// Patient details go into the update only on request; otherwise the record carries just
		// the note and/or comment given.
		if (updatePatientDetails)
			pr.setPatient(patient);

		if (note != null) {
			List<ConsultationNoteExportWrapper> wrappedNotes = new ArrayList<>();
			// A note whose care spell is not on the patient yields an empty notes list, and the
			// update is still sent.
			CareSpell cs = patient.getCarespellById(note.getCareSpellId());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Adding note " + note + " for carespell " + cs);
			}
			if (cs != null) {
				ConsultationNoteExportWrapper wrapper = new ConsultationNoteExportWrapper(note);
				// The care spell guid is set on the wrapper here, which the full export in
				// createPatientRecordXml does not do.
				wrapper.setCareSpellGuid(cs.getGuid());

				// We still need to set the primary site if this note is part of
				// an emDT record
				wrapper.setPrimarySite(cs.getPrimarySite());
				wrappedNotes.add(wrapper);
			}

			pr.setConsultationNotes(wrappedNotes);
		}

		if (comments != null) {
			// convert the comment to a CommentsWrapper, linked to its
			// consultation note if it has one
			List<CommentsWrapper> commentsWrapper = new ArrayList<>();
			String consultationNoteGuid = null;
			// With no id-to-guid map at hand, the note is loaded by id to get the guid the comment
			// must refer to.
			if (comments.getConsultationNoteId() != null) {
				ConsultationNote consultationNote = consultationNoteDao.load(comments.getConsultationNoteId());
				consultationNoteGuid = consultationNote.getGuid();
			}

			CommentsWrapper cw = convertCommentsToCommentsWrapper(comments, patient.getGuid(), consultationNoteGuid);
			commentsWrapper.add(cw);

			pr.setCommentsWrapper(commentsWrapper);

		}

		DOMSource source = XMLExportUtils.createXsltSource(pr);
		XMLExportUtils.convertDomSourceToXml(fileName, source);

		String encryptedFileName = fileName.substring(0, fileName.length() - 4) + "Encrypted.xml";

		ReceiveReferralRequest receiveReferralRequest = new ReceiveReferralRequest();

		File f = new File(fileName);
		if (f.exists()) {
			ReceiveReferralsUtil.encryptPatientRecordFile(encryptedFileName, f);
		}
		File file = new File(encryptedFileName);

		// send the update to the hospital the care spell was referred from
		Hospitals srchospitals = hospitalsDao.getCentralHubHospital();
		String srcHospitalCode = srchospitals.getHospitalCode();

		// The update goes to the hospital recorded as referring-from on the current care spell,
		// that is, the hospital that sent the referral.
		Hospitals desthospitals = hospitalsDao.load(currentCareSpell.getReferralDetails()
				.getReferringFromHospitalId());

		ReceiveReferralService receiveReferralService = getReceiveReferralService(desthospitals);

		// Login to remote server first
		HospitalLoginRequest hospitalLoginRequest = getHospitalLoginRequest(srchospitals, desthospitals);

		LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);

		// The session key is used as returned, with no check for null or empty, unlike
		// getReceiveReferralRequest.
		receiveReferralRequest.setSessionKey(loginResponse.getSessionKey());
		receiveReferralRequest.setSrcHospitalCode(srcHospitalCode);
		receiveReferralRequest.setFile(file);
		receiveReferralRequest.setUsername(user.getUsername());
		receiveReferralRequest.setPassword(user.getPassword());

		receiveReferralService.updateReferrals(receiveReferralRequest);

	}

	@Override
	public void updateResponseSent(CareSpell carespell, User currentUser) throws Exception {
		// The same login sequence as the other methods, but the request carries no file; the care
		// spell guid alone tells the remote side which referral the response belongs to.
		Hospitals desthospitals = hospitalsDao
				.load(carespell.getReferralDetails().getReferringFromHospitalId());
		Hospitals srchospitals = hospitalsDao.getCentralHubHospital();
		String srcHospitalCode = srchospitals.getHospitalCode();

		ReceiveReferralService receiveReferralService = getReceiveReferralService(desthospitals);
		// Login to remote server first
		HospitalLoginRequest hospitalLoginRequest = getHospitalLoginRequest(srchospitals, desthospitals);

		LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);
		ReceiveReferralRequest receiveReferralRequest = new ReceiveReferralRequest();

		receiveReferralRequest.setSessionKey(loginResponse.getSessionKey());
		receiveReferralRequest.setSrcHospitalCode(srcHospitalCode);
		receiveReferralRequest.setUsername(currentUser.getUsername());
		receiveReferralRequest.setPassword(currentUser.getPassword());
		receiveReferralRequest.setCarespellGuid(carespell.getGuid());

		receiveReferralService.updateResponseSent(receiveReferralRequest);
	}

	@Override
	public void updateAcknowledgement(Patient patient, CareSpell careSpell, User user) throws Exception {

		// Mirrors updateResponseSent, with the same guid-only request, but ends in
		// updateAcknowledgement on the remote service.
		Hospitals desthospitals = hospitalsDao.load(careSpell.getReferralDetails()
				.getReferringFromHospitalId());
		Hospitals srchospitals = hospitalsDao.getCentralHubHospital();
		String srcHospitalCode = srchospitals.getHospitalCode();

		ReceiveReferralService receiveReferralService = getReceiveReferralService(desthospitals);
		// Login to remote server first
		HospitalLoginRequest hospitalLoginRequest = getHospitalLoginRequest(srchospitals, desthospitals);

		LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);
		ReceiveReferralRequest receiveReferralRequest = new ReceiveReferralRequest();

		receiveReferralRequest.setSessionKey(loginResponse.getSessionKey());
		receiveReferralRequest.setSrcHospitalCode(srcHospitalCode);
		receiveReferralRequest.setUsername(user.getUsername());
		receiveReferralRequest.setPassword(user.getPassword());
		receiveReferralRequest.setCarespellGuid(careSpell.getGuid());

		receiveReferralService.updateAcknowledgement(receiveReferralRequest);

	}

}
