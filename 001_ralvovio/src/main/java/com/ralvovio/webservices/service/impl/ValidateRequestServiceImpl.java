/*
 * Checks incoming web service requests before they are served, and turns each accepted request
 * into a RequestValidationResponse that carries the resolved User and, where a patient is
 * addressed, the resolved Patient. The token request path looks the user up by username, matches
 * the password through the injected PasswordEncoder and requires one of three role values. Every
 * other path instead requires a non-null session key and a username that resolves through UserDAO.
 * Request-specific checks follow, such as a tracking status range or a patient guid that must
 * resolve through PatientDAO. Each failed check throws, so every returned response is marked
 * valid.
 */
package com.ralvovio.webservices.service.impl;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.MeetingListRequest;
import com.ralvovio.webservices.entity.MeetingPatientsRequest;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.RequestValidationResponse;
import com.ralvovio.webservices.entity.SendResponseRequest;
import com.ralvovio.webservices.service.ValidateRequestService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean named validateRequestService; its collaborators arrive by field
 * injection, and it holds no per-request state of its own.
 */
@Service("validateRequestService")
public class ValidateRequestServiceImpl implements ValidateRequestService {

   private static final Logger LOGGER = LoggerFactory.getLogger(ValidateRequestServiceImpl.class);

   @Autowired
   private UserDAO userDao;

   @Autowired
   private PatientDAO patientDao;

   /**
    * Injection is optional, so the context can start without a PasswordEncoder bean; only
    * validateTokenRequest reads this field.
    */
   @Autowired(required = false)
   private PasswordEncoder passwordEncoder;

   @Override
   public RequestValidationResponse validateTokenRequest(LoginRequest request)
         throws Exception {

      // Never changes, because each failed check throws instead, so the response built below is
      // always valid.
      boolean valid = true;

      User user = null;

      if (request == null) {

         LOGGER.info("invalid Login Request");
         throw new Exception("invalid Login Request");

      }
      // Both credentials must be non-null; what remains of their content is left to the user
      // lookup and the password match.
      if ((request.getUsername() == null) || (request.getPassword() == null)) {

         LOGGER.info("invalid Login Request");
         throw new Exception("invalid Login Request parameters");

      }

      // Only the first user the DAO returns is used; any further matches for the same username are
      // ignored.
      List<User> userList = userDao.findByUsernames(request.getUsername());
      if (userList != null && !userList.isEmpty()) {
         user = userList.get(0);
      }

      // An unknown user and a user with a null or empty role list get the same "Bad credentials"
      // SecurityException as a wrong password, while the log keeps the username.
      if ((user == null) || (user.getRoles() == null)
            || ((user.getRoles() != null) && (user.getRoles().size() <= 0))) {

         String mes = "Username: " + request.getUsername() + " doesn't exist";
         LOGGER.error(mes);
         throw new SecurityException("Bad credentials");

      }
      // Compares the raw request password with the stored value from user.getPassword() through
      // the encoder's matches, so the stored form must suit the configured encoder.
      if (!passwordEncoder.matches(request.getPassword(), user.getPassword())) {
         throw new SecurityException("Bad credentials");
      }

      List<Role> roles = user.getRoles();
      boolean hasWebservicesRole = false;
      // Any one of ROLE_WEBSERVICE, ROLE_ACCESS_ALL_PATIENTS or ROLE_ADMIN is enough, and the loop
      // stops at the first match; values are compared exactly, case included.
      for (Role role : roles) {
         if (role.getValue().equals("ROLE_WEBSERVICE")
               || role.getValue().equals("ROLE_ACCESS_ALL_PATIENTS")
               || role.getValue().equals("ROLE_ADMIN")) {
            hasWebservicesRole = true;
            break;
         }
      }
      // Runs only after the password matched, and fails with a plain Exception naming the user
      // rather than a SecurityException.
      if (!hasWebservicesRole) {
         String mes = "user " + user.getFullName() + " has no permissions.";
         LOGGER.error(mes);
         throw new Exception(mes);
      }

      // A token response never carries a patient.
      return newValidateReqResponse(valid, user, null);

   }

   @Override
   public RequestValidationResponse validatePatientWorkListRequest(
         PatientWorkListRequest patientWorkListRequest) throws Exception {

      boolean valid = true;
      if (patientWorkListRequest == null) {

         LOGGER.info("invalid Patient WorkList Request");
         throw new Exception("invalid PatientWorkList Request");

      }
      // Session and user are checked before the status code, so a request with both a bad user and
      // a bad code reports the user error.
      User user =
            validateSessionAndUsername(
                  patientWorkListRequest.getSessionKey(),
                  patientWorkListRequest.getUsername());

      // Accepted codes are 0 to 3 inclusive: a code of 3 passes, while -1 or 4 throws.
      if ((patientWorkListRequest.getTrackingStatusCode() < 0)
            || (patientWorkListRequest.getTrackingStatusCode() > 3)) {

         LOGGER.info("invalid Tracking Status Code");
         throw new Exception(
               "invalid PatientWorkList Request parameters: invalid Tracking Status Code.");

      }

      return newValidateReqResponse(valid, user, null);

   }

   @Override
   public RequestValidationResponse validateSendResponseRequest(
         SendResponseRequest sendResponseRequest) throws Exception {

      boolean valid = true;
      if (sendResponseRequest == null) {

         LOGGER.info("invalid send Response Request");
         throw new Exception("invalid send Response Request");

      }

      User user =
            validateSessionAndUsername(
                  sendResponseRequest.getSessionKey(),
                  sendResponseRequest.getUsername());

      // The guid is required here; an empty or unknown guid throws only after the user has been
      // resolved.
      Patient patient = validatePatient(sendResponseRequest.getGuid());

      return newValidateReqResponse(valid, user, patient);

   }

   @Override
   public RequestValidationResponse validateAcknowledgeResponseRequest(
         AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception {

      boolean valid = true;
      if (acknowledgeResponseRequest == null) {

         LOGGER.info("invalid acknowledge Response Request");
         throw new Exception("invalid acknowledge Response Request");

      }
      User user =
            validateSessionAndUsername(
                  acknowledgeResponseRequest.getSessionKey(),
                  acknowledgeResponseRequest.getUsername());

      Patient patient = validatePatient(acknowledgeResponseRequest.getGuid());

      return newValidateReqResponse(valid, user, patient);

   }

   /**
    * Unlike the send and acknowledge paths, the patient guid is optional here and the username
    * comes from getLoginUserName.
    */
   @Override
   public RequestValidationResponse validateReferringRequest(
         ReferringRequest referringRequest) throws Exception {

      Patient patient = null;
      boolean valid = true;
      if (referringRequest == null) {
         LOGGER.info("invalid Referring Request");
         throw new Exception("invalid Referring Request");
      }
      User user =
            validateSessionAndUsername(
                  referringRequest.getSessionKey(),
                  referringRequest.getLoginUserName());

      // With an empty guid no lookup happens, and the response carries a null patient.
      if (!StringUtils.isEmpty(referringRequest.getGuid())) {

         patient = validatePatient(referringRequest.getGuid());

      }

      return newValidateReqResponse(valid, user, patient);

   }

   /**
    * Shared by every request type except the token request: only the presence of the session key
    * is checked here, and the username is resolved through ValidateUser.
    */
   private User validateSessionAndUsername(String sessionKey, String username)
         throws Exception {

      User user = null;
      if (sessionKey == null) {

         LOGGER.info("invalid Request, invalid session Key");
         throw new Exception("invalid Request parameters, invalid session key.");

      }
      // The null user passed in is discarded; ValidateUser either returns a freshly looked-up user
      // or throws.
      user = ValidateUser(username, user);

      return user;

   }

   /*
    * (non-Javadoc)
    * @see
    * com.ralvovio.webservices.service.ValidateRequestService#ValidateUser(java.lang.String
    * , com.ralvovio.entities.User)
    */
   @Override
   public User ValidateUser(String username, User user) throws Exception {

      // The incoming user argument is never read, because the lookup result below overwrites it.
      if (StringUtils.isEmpty(username)) {

         LOGGER.info("Username not specified");
         throw new Exception(
               "invalid Request parameters, Username not specified.");

      }
      // As in the token path, the first matching user wins; a null or empty list falls through to
      // the exception.
      List<User> userList = userDao.findByUsernames(username);
      if (userList != null && !userList.isEmpty()) {

         user = userList.get(0);
         return user;

      }
      LOGGER.info("User with username " + username + " doesn't exists");
      throw new Exception("User with username " + username + " doesn't exists");

   }

   /**
    * Resolves a guid to a Patient and throws on an empty guid or when PatientDAO returns null, so
    * callers never receive a null patient.
    */
   private Patient validatePatient(String patientGuid) throws Exception {
      Patient patient = null;
      if (StringUtils.isEmpty(patientGuid)) {

         LOGGER.info("guid not specified");
         throw new Exception("invalid send Response Request parameters");

      }
      patient = patientDao.getPatientByGuid(patientGuid);
      if (patient == null) {

         LOGGER.info("patient with Guid " + patientGuid + " doesn't exist.");
         throw new Exception("patient with Guid " + patientGuid
               + " doesn't exist.");

      }
      return patient;
   }

   /**
    * Packs the three values into a new response; the user or patient may be null where a request
    * type has none.
    */
   private RequestValidationResponse newValidateReqResponse(boolean valid, User user, Patient patient) {

      RequestValidationResponse response = new RequestValidationResponse();
      response.setValidReq(valid);
      response.setUser(user);
      response.setPatient(patient);
      return response;

   }

   @Override
   public RequestValidationResponse validateCreatePatientRequest(
         CreatePatientRequest createPatientRequest) throws Exception {
      boolean valid = true;
      if (createPatientRequest == null) {
         LOGGER.info("invalid Create Patient Request");
         throw new Exception("invalid Create Patient Request");

      }
      User user =
            validateSessionAndUsername(
                  createPatientRequest.getSessionKey(),
                  createPatientRequest.getUsername());

      // Only the presence of the referral DTO is checked; its contents are not inspected here.
      if (createPatientRequest.getReferralsPatientDTO() == null) {
         LOGGER.info("invalid Request parameters, ReferralsPatientDTO not specified.");
         throw new Exception(
               "invalid Request parameters, ReferralsPatientDTO not specified..");
      }

      return newValidateReqResponse(valid, user, null);

   }

   @Override
   public RequestValidationResponse validateCreateNoteRequest(
         CreateNoteRequest createNoteRequest) throws Exception {

      boolean valid = true;
      if (createNoteRequest == null) {

         LOGGER.info("invalid acknowledge Response Request");
         throw new Exception("invalid acknowledge Response Request");

      }
      User user =
            validateSessionAndUsername(
                  createNoteRequest.getSessionKey(),
                  createNoteRequest.getUsername());

      // A note must target an existing patient, resolved the same way as for send and acknowledge
      // requests.
      Patient patient = validatePatient(createNoteRequest.getGuid());

      return newValidateReqResponse(valid, user, patient);
   }

   @Override
   public RequestValidationResponse validatMeetingListRequest(
         MeetingListRequest meetingListRequest) throws Exception {

      boolean valid = true;
      if (meetingListRequest == null) {

         LOGGER.info("invalid List Meeting  Request");
         throw new Exception("invalid List Meeting Request");

      }
      // Beyond the null check, a meeting list request needs only a session key and a username that
      // resolves.
      User user =
            validateSessionAndUsername(
                  meetingListRequest.getSessionKey(),
                  meetingListRequest.getUsername());

      return newValidateReqResponse(valid, user, null);

   }

   @Override
   public RequestValidationResponse validateMeetingPatientsRequest(
         MeetingPatientsRequest meetingPatientsRequest) throws Exception {

      boolean valid = true;
      // The meeting guid is checked for emptiness before the session, but it is never looked up,
      // so the response carries no patient.
      if ((meetingPatientsRequest == null)
            || (StringUtils
                  .isEmpty(meetingPatientsRequest.getMeetiingGuid()))) {

         LOGGER.info("invalid List Meeting Patients  Request");
         throw new Exception("invalid List Meeting Patients Request");

      }
      User user =
            validateSessionAndUsername(
                  meetingPatientsRequest.getSessionKey(),
                  meetingPatientsRequest.getUsername());

      return newValidateReqResponse(valid, user, null);
   }

}
