package com.ralvovio.webservices.service.impl;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.feeds.pas.InboundPasQueueService;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;
import com.ralvovio.webservices.service.ServiceAction;
import com.ralvovio.webservices.service.SpireServiceAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Webservice actions on patients.
 * <p>
 * The method 'updatePatient' looks up and updates a patient by hospital number.
 * <p>
 * This method looks up the single pre-existing patient based on the hospital number
 * submitted (mandatory).<br>
 * <br>
 * If found, the patient's details are then updated with the data in the Spire patient
 * demographics object. If the lookup returns more than one possible match or no matches
 * then the patient details are not updated. If there is no result returned a new patient
 * is not created.<br>
 * <br>
 * The method 'mergePatientId' updates the hospital number on one existing patient:
 * <ul>
 * <li>If no previous patient exists with the PRIOR hospital number the method fails on
 * logic.</li>
 * <li>If no patient exists with the NEW hospital number the hospital number is
 * updated.</li>
 * <li>If a previous patient exists with the NEW hospital number the method fails on
 * logic.</li>
 * <li>The returned message is 'merged' instead of 'updated'</li>
 * </ul>
 * <p>
 */
@Service("spireServiceAction")
public class SpireServiceActionImpl implements SpireServiceAction {

   private static final Logger log = LoggerFactory.getLogger(SpireServiceActionImpl.class);

   @Autowired
   private ServiceAction serviceAction;

   @Autowired
   private PatientDAO patientDao;

   @Autowired
   private InboundPasQueueService inboundPasQueueService;

   /**
    * Saves a new patient.
    * <p>
    * Warning: do not use if it already exists, otherwise duplicate will be added to repo.
    * <p>
    * 
    * @see com.ralvovio.webservices.service.SpireServiceAction#savePatient(com.ralvovio.webservices.entity.PatientDemographicsDTO,
    *      com.ralvovio.entities.User)
    */
   @Override
   public String savePatient(PatientDemographicsDTO patientDto, User user) {

      log.debug("-- START createPatient web service");

      try {

         Patient patient = new Patient();
         patient.setCreationDate(new Date());
         patient.setModifiedDate(new Date());

         patientDto.copyToPatient(patient);

         if (serviceAction.validatePatientDataForCreate(patient)) {

            patient = patientDao.saveOrUpdate(patient);
            log.debug("Created patient with ID " + patient.getId());

            String action = "Patient Created";
            String message =
                  "Patient with name: "
                        + patient.getFullName()
                        + ", Hospital Number: "
                        + (patient.getHospitalNumber() == null ? "Not Available" : (patient.getHospitalNumber() + " created via webservice"));

            Auditor.logAuditRecords(user.getId(), patient.getId(), action, message, "REFERRALS", null);

         }

      } catch (Exception e) {

         log.warn(e.getMessage(), e);
         return e.getMessage();

      }

      log.debug("-- END createPatient web service");
      return "Patient created successfully.";

   }

   /**
    * Updates the details of an existing patient.
    * <p>
    * Looks up the patient by hospital number and updates attributes.
    */
   @Override
   public String updatePatient(PatientDemographicsDTO patientDto, User user) {

      List<Patient> existingPatients = null;

      log.debug("-- START updatePatient web service");

      if (StringUtils.isNotEmpty(patientDto.getHospitalNumber())) {

         // Lookup existing patient
         log.info("Looking for existing patient with hospital num " + patientDto.getHospitalNumber());
         existingPatients = patientDao.list(null, null, patientDto.getHospitalNumber(), null);
         if (existingPatients == null) {
            existingPatients = new ArrayList<Patient>();
         }
         log.debug("Number of patients found = " + existingPatients.size());
         String msg;
         if (existingPatients.size() == 1) {

            Patient existingPatient = existingPatients.get(0);
            existingPatient.setModifiedDate(new Date()); // Set modified time to now.
            patientDto.copyToPatient(existingPatient);

            log.info("Updating the existing patient with ID " + existingPatient.getId());
            patientDao.merge(existingPatient);

            String action = "Patient Details Updated";
            String message =
                  "Patient with name: "
                        + existingPatient.getFullName()
                        + ", Hospital Number: "
                        + (existingPatient.getHospitalNumber() == null ? "Not Available" : (existingPatient.getHospitalNumber() + " updated via webservice"));

            Auditor.logAuditRecords(user.getId(), existingPatient.getId(), action, message, "REFERRALS", null);
            log.debug("-- END updatePatient web service");
            return "Patient updated successfully.";

         } else if (existingPatients.size() > 1) {

            msg =
                  "Error: More than one matching patient was found. This should not be possible.  " + "Patient will not be updated. "
                        + "Patient hospital number = " + patientDto.getHospitalNumber();
            log.warn(msg);
            return msg;

         }
         // else size == 0
         msg = String.format("Error: No patient was found matching hospital number '%s', hence cannot be updated.", patientDto.getHospitalNumber());
         log.info(msg);
         return msg;

      }

      final String msg = "Error: Patient hospital number is mandatory but was not present.";
      log.warn(msg);
      return msg;

   }

   /**
    * Updates the hospital number for a patient while retaining other known demographic
    * data.
    * <p>
    * Looks up the patient by prior hospital number then updates the hospital number.
    * <p>
    * If the update adds or replaces a hospital number already used on another patient
    * record the update fails.
    * <p>
    * If the prior patient ID is supplied but doesn't exist in the repository the method
    * exits with an error.
    * <p>
    * If the prior patient ID exists in the repository more than once, the method exits
    * with an error.
    * <p>
    * Mandatory; Patient Prior Hospital Number<br>
    * Mandatory; Patient new Hospital Number
    * <p>
    * 
    * @param priorPatientId - the hospital number for the patient record being updated
    * @param newPatientId - the new hospital number to apply to the single patient record
    * @param user - the user requesting the update
    */
   @Override
   public String mergePatientId(String priorPatientId, String newPatientId, User user) {

      List<Patient> existingPatients = null;

      log.debug("-- START mergePatientId web service");

      log.info(String.format("Start mergePatientId: prior hospital number %s, new patient hospital number %s", priorPatientId, newPatientId));

      if (StringUtils.isEmpty(priorPatientId)) {
         final String msg = "Error: Prior patient hospital number parameter is mandatory but was not present.";
         log.warn(msg);
         return msg;
      }
      if (StringUtils.isEmpty(newPatientId)) {
         final String msg = "Error: New patient hospital number is mandatory but was not present.";
         log.warn(msg);
         return msg;
      }

      // Check patient with the merge 'new' hospital number does not exist in the
      // system.
      log.debug("Checking for existing patient with proposed hospital num " + newPatientId);
      existingPatients = patientDao.list(null, null, newPatientId, null);
      if (existingPatients != null && !existingPatients.isEmpty()) {
         final String msg = "Error: Cannot proceed with merge because a patient already exists with the proposed merge hospital number " + newPatientId;
         log.error(msg);
         return msg;
      }

      // Lookup existing patient
      log.debug("Looking for existing patient with hospital num " + priorPatientId);
      existingPatients = patientDao.list(null, null, priorPatientId, null);
      if (existingPatients == null || existingPatients.isEmpty()) {
         final String msg = "Error: no patient was found with the specified hospital number " + priorPatientId;
         log.error(msg);
         return msg;
      } else if (existingPatients.size() > 1) {
         final String msg = "Error: Duplicate patients were found with the specified hospital number " + priorPatientId;
         log.warn(msg);
         return msg;
      }

      // So we have just one record to update
      Patient existingPatient = existingPatients.get(0);
      log.info(String.format("Updating the existing patient with ID %d : Prior hospital number %s, new patient hospital number %s",
            existingPatient.getId(),
            priorPatientId,
            newPatientId));
      existingPatient.setHospitalNumber(newPatientId); // Mandatory actual merge part
      existingPatient.setModifiedDate(new Date());

      patientDao.merge(existingPatient);

      String action = "Patient Details Updated";

      String message =
            "Merged Patient Details for : " + existingPatient.getFullName() + ", Prior Hospital Number: " + priorPatientId + ", New Hospital Number: "
                  + newPatientId + " updated via webservice";

      Auditor.logAuditRecords(user.getId(), existingPatient.getId(), action, message, "REFERRALS", null);
      log.debug("-- END mergePatientId web service");
      return "Patient merged successfully.";

   }

   private String[] splitAddress(String multiLineAddress) {

      if (multiLineAddress == null) {
         String[] emptyAddress = { "", "", "", "" };
         return emptyAddress;
      }
      String[] addressArray = org.apache.commons.lang3.StringUtils.split(multiLineAddress, "\n", 5);
      return addressArray;
   }

   @Override
   public String patientDemographicsListener(PatientDemographicsDTO patientDto, User user) {
      log.debug("-- START patientDemographicsListener web service");
      try {

         Patient patient = new Patient();
         patientDto.copyToPatient(patient);
         PASData pd = new PASData();
         log.debug("Add to PASData queue: " + patient);
         convertPatientDtoToPASData(patientDto, pd);

         inboundPasQueueService.storeIncomingPasData(pd);

      } catch (Exception e) {
         log.warn("patientDemographicsListener error: " + e);
         return e.getMessage();
      }

      log.debug("-- END patientDemographicsListener web service");
      return "Patient demographics received successfully.";
   }

   protected void convertPatientDtoToPASData(PatientDemographicsDTO patientDto, PASData pd) {

      pd.setTitle(patientDto.getTitle());
      pd.setForename(patientDto.getForename());
      pd.setSurname(patientDto.getSurname());
      pd.setHospitalNumber(patientDto.getHospitalNumber());
      pd.setNhsNumber(NhsNumberUtils.formatNHSNumber(patientDto.getNhsNumber()));
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      if (StringUtils.isNotEmpty(patientDto.getDateOfBirth())) {
         try {
            pd.setDateOfBirth(sdf.parse(patientDto.getDateOfBirth()));
         } catch (ParseException e) {

         }
      }
      if (StringUtils.isNotEmpty(patientDto.getDateOfDeath())) {
         try {
            pd.setDateOfDeath(sdf.parse(patientDto.getDateOfDeath()));
         } catch (ParseException e) {

         }
      }

      Boolean deathIndicator = null;
      try {
         deathIndicator = StringUtils.isNotEmpty(patientDto.getDeceased());
      } catch (Exception e) {
      }
      if (deathIndicator != null) pd.setDeathIndicator(deathIndicator);

      String[] addressArray = splitAddress(patientDto.getAddress());
      if (addressArray != null) {
         int l = addressArray.length;
         if (l > 0) pd.setAddress1(addressArray[0]);
         if (l > 1) pd.setAddress2(addressArray[1]);
         if (l > 2) pd.setAddress3(addressArray[2]);
         if (l > 3) pd.setAddress4(addressArray[3]);
      }
      pd.setCountry(patientDto.getCountry());
      pd.setEthnicCode(patientDto.getEthnicGroup());
      pd.setHomePostcode(patientDto.getPostCode());
      pd.setHomeTelephone(patientDto.getHomePhone());
      pd.setMaritalStatus(patientDto.getMaritalStatus());
      pd.setPatientEmailAddress(patientDto.getEmailAddress());
      pd.setPatientMobile(patientDto.getMobilePhone());
      pd.setWorkTelephone(patientDto.getWorkPhone());
      pd.setReligion(patientDto.getReligion());
      pd.setSexCode(patientDto.getGender());

      // GP Details
      pd.setGpEmailAddress(patientDto.getGpEmailAddress());
      pd.setGpFaxNumber(patientDto.getGpFaxNumber());
      pd.setGpGmpCode(patientDto.getGpGmpCode());
      pd.setGpForename(patientDto.getGpForename());
      pd.setGpSurname(patientDto.getGpSurname());
      pd.setGpPostcode(patientDto.getGpPostCode());

      addressArray = splitAddress(patientDto.getGpPracticeAddress());
      if (addressArray != null) {
         int l = addressArray.length;
         if (l > 0) pd.setGpAddress1(addressArray[0]);
         if (l > 1) pd.setGpAddress2(addressArray[1]);
         if (l > 2) pd.setGpAddress3(addressArray[2]);
         if (l > 3) pd.setGpAddress4(addressArray[3]);
      }

      pd.setGpTelephoneNumber(patientDto.getGpPhoneNumber());

      pd.setNokForenames(patientDto.getNokForename());
      pd.setNokSurname(patientDto.getNokSurname());
      pd.setNokAddress(patientDto.getNokAddress());
      pd.setNokCountry(patientDto.getNokCountry());
      pd.setNokPostcode(patientDto.getNokPostCode());
      pd.setNokTelephoneNumber1(patientDto.getNokTelephoneNumber1());
      pd.setNokTelephoneNumber2(patientDto.getNokTelephoneNumber2());

      pd.setNokRelationship(patientDto.getNokRelationshipToPatient());
   }

}
