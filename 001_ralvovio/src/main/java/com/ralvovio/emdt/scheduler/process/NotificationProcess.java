/*
 * Sends scheduled reminder emails and writes audit records in three cases: referrals still waiting
 * for a response, responses waiting for acknowledgement, and image transfers running past the
 * hours allowed for their transfer method. Each public method loads candidate records from a
 * service and builds a recipient list without duplicates. That list holds the named clinician or
 * the referral definition's clinicians, the referrer, and each one's supporting staff. The method
 * fills one MessagingDTO per record and passes it to MessagingEngine once per recipient, changing
 * only the to-user each time. getUserMap supplies lookups by username, and
 * getAllManagementClinicians filters active users by role.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.security.Role;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.RolesService;
import com.ralvovio.webapp.services.SupportingStaffService;
import com.ralvovio.webapp.services.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("notificationProcess")
public class NotificationProcess {

  private static final Logger log = LoggerFactory.getLogger(NotificationProcess.class);

  /**
   * Shared formatter for the requested and expected transfer times shown in the image-delay email.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("dd MMM yyyy HH:mm");

  /**
   * Action label written to an audit record for every email sent; the response reminder also
   * writes a second record under its own action label.
   */
  private String emailaction = "Email Message Sent";

  @Autowired
  private CareSpellService       careSpellService;

  @Autowired
  private ConsultationNoteService consultationNoteService;

  @Autowired
  private ReferralsPatientService referralsPatientService;


  @Autowired
  protected ImagingStatusService imagingStatusService;

  @Autowired
  protected HospitalsService hospitalsService;

  @Autowired
  protected SupportingStaffService supportingStaffService;

  @Autowired
  protected UserService userService;
  
  @Autowired
  protected RolesService rolesService;


  /**
   * Reminds the referred-to clinicians and their supporting staff about referrals still waiting for a response.
   */
  @Scheduled(cron = "${emdt.scheduler.referral.reminder.cron:0 0 7 * * *}")
  public void notifyReferralsProcess() {
    log.debug("**********Referrals Reminder Process Starts*******************");
    // Each loaded referral is handled on its own, so one referral's recipients and DTO never carry
    // over to the next.
    List<ReferralDetails> refDetailsList = this.referralsPatientService.loadReferralsToBeNotified();

    if (refDetailsList != null && !refDetailsList.isEmpty()) {
      log.debug("----- Number of referrals to be notified about: " + refDetailsList.size());

      for (ReferralDetails referralDetails : refDetailsList) {
        // The username map is rebuilt for every referral, so each iteration lists all users again;
        // the acknowledgement method builds it once per batch instead.
        Map<String, User> userMap = this.getUserMap();
        // The whole body is inside this try, so an exception on one referral is logged and the
        // loop moves on to the next referral.
        try {

          Patient patient = referralDetails.getCareSpell().getPatient();
          Hospitals referringHospital = this.hospitalsService.getHospitalById(referralDetails.getReferringFromHospitalId());
          String referredFromUsername = null;          
          if (referralDetails.getReferredFromUser() != null) {
            referredFromUsername = referralDetails.getReferredFromUser().getUsername();
            String referredTo = null;
            // referredTo becomes "Any" when the care spell has no primary clinician and its
            // referral is a team one; otherwise it is the primary clinician's username, or it
            // stays null when neither case holds, and null is then sent like "Any".
            if (referralDetails.getCareSpell().getReferralDetails() != null) {
              if (referralDetails.getCareSpell().getPrimaryClinician() == null && 
                  referralDetails.getCareSpell().getReferralDetails().getTeam()) {
                referredTo = "Any";
              } else if (referralDetails.getCareSpell().getPrimaryClinician() != null) {
                referredTo = referralDetails.getCareSpell().getPrimaryClinician().getUsername();
              }
            }
            List<User> toUsersList = null;
            // "Any" or null sends to every clinician on the care spell's referrals definition, as
            // the acknowledgement and image-delay reminders do; any other value sends to the
            // single user found in the map under that username.
            if (referredTo == null || "Any".equalsIgnoreCase(referredTo)) {
                toUsersList = referralDetails.getCareSpell().getReferralsDefinition().getClinicians();
            } else {
                toUsersList = new ArrayList<User>();
                toUsersList.add(userMap.get(referredTo));
            }

            log.info("Notifying: reminding to respond to referral for patient " + patient + " to users " + toUsersList);

            // Duplicates are removed with contains, which relies on User equality; for example,
            // two clinicians who share one staff member give that staff member a single email.
            ArrayList<User> usersToNotify = new ArrayList<User>();
            for (User clinicianUser : toUsersList) {
                // There will be cases when there are more than one user and the same supporting staff of more than one discussant
              if (!usersToNotify.contains(clinicianUser)) {
                  log.debug("Will mail user " + clinicianUser);
                  usersToNotify.add(clinicianUser);
              } else {
                  log.debug("Will not mail duplicate user " + clinicianUser);
              }
              Set<User> supportingStaffs = clinicianUser.getSupportingStaffs();
              if (supportingStaffs != null && !supportingStaffs.isEmpty()) {
                for (User staff : supportingStaffs) {
                  if (!usersToNotify.contains(staff)) {
                      log.debug("Will mail user " + staff);
                      usersToNotify.add(staff);
                  } else {
                      log.debug("Will not mail duplicate user " + staff);
                  }
                }
              }
            }

            User fromUser = userMap.get(referredFromUsername);
            // This placeholder text is what ends up in the audit message when the referrer is not
            // in the user map.
            String referredFromEmailAddress = "(error, missing user)";
            if (fromUser != null) {
              referredFromEmailAddress = fromUser.getEmail(); 
            } else {
              log.error("Some problem getting details for referred from user " + referredFromUsername);
            }
            // Each recipient gets two audit records: one under this action, carrying the patient's
            // NHS number, and one under emailaction, carrying the sender and recipient addresses.
            String emailAction = "Response Not Received";
            String emailSubject = "Reminder: Referrals sent by " + (fromUser != null ? fromUser.getFullName() : referredFromUsername) + " waiting for Response";
            CareSpell lCareSpell = null;

            if (toUsersList != null) {
              // One DTO is reused for all recipients, so every field except the to-user must be
              // set before the send loop.
              MessagingDTO lMessagingDTO = new MessagingDTO();
              lMessagingDTO.setlPatient(patient);
              lMessagingDTO.setCurrentUser(fromUser);
              lMessagingDTO.setlSubject(emailSubject);
              lCareSpell = referralDetails.getCareSpell();
              lMessagingDTO.setlCurrentCareSpell(lCareSpell);
              lMessagingDTO.setlReferralDetails(referralDetails);
              lMessagingDTO.setlReferringHospital(referringHospital);
              String serverLink = WebApp.properties.getProperty("server.url");
              // No separator is added after server.url, so the property value must end where the
              // path can follow directly.
              String link = serverLink + "referrals/viewPatient.form?patientId=" + patient.getGuid() 
                  + "&csId=" + lCareSpell.getId();
              lMessagingDTO.setLink(link);
              lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.REFERAL_REMINDER_SEND_RESPONSE);
              lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);


              // Sends and audits happen per recipient in list order: clinicians first, each
              // followed by their supporting staff.
              for (User toUser : usersToNotify) {
                 lMessagingDTO.setlToUser(toUser);
                 log.debug("-------- notify " + toUser);
                 MessagingEngine.messaging(lMessagingDTO);
                 String rspNotRecMsg = "Response not received for the patient NHS number="+patient.getNhsNumber();
                 Auditor.logAuditRecords(toUser.getId(), patient.getId(), emailAction, rspNotRecMsg , "REFERRALS", null);
                 String emailmessage = "Response not received email sent from " + referredFromEmailAddress + " to " + toUser.getEmail();
                 Auditor.logAuditRecords(toUser.getId(), patient.getId(), emailaction, emailmessage , "REFERRALS", null);
              }
            }
          } else {
              log.error("Skipping notification: Referred from user is null for patient " + patient);
          }
        }
        catch (Exception e) {
          log.error("Exception ::::::: ", e);
        }
      }
    }
    log.debug("**********Referrals Reminder Process Ends*******************");
  }

  /**
   * This method is to loop through the referrals for all patients and send a notification to users for pending
   * acknowledgements.
   */
  @Scheduled(cron = "${emdt.scheduler.acknowledgement.reminder.cron:0 15 7 * * *}")
  public void notifyAckProcess() {
    log.debug("**********Acknowledgement Reminder Process Starts*******************");
    // Loads the referrals whose responses still wait for acknowledgement by the referring side.
    List<ReferralDetails> refDetailsList = this.referralsPatientService.loadAckToBeNotified();

    if (refDetailsList != null && !refDetailsList.isEmpty()) {
      log.info("---- Number of referrals which need to be acknowledged: " + refDetailsList.size());
      // Built once and shared by every referral in this batch.
      Map<String, User> userMap = this.getUserMap();
      for (ReferralDetails referralDetails : refDetailsList) {
        try {
          Patient patient = referralDetails.getCareSpell().getPatient();
          String referredFrom = null;          
          if (referralDetails.getReferredFromUser() != null) {
            referredFrom = referralDetails.getReferredFromUser().getUsername();
          }
                  
          String referredTo = "";
          // For a non-team referral with a primary clinician, referredTo is that clinician's
          // username; otherwise it is "Any". With "Any", the map lookup finds a user only if one
          // has that literal username, so the subject then gets no name suffix.
          if (referralDetails.getCareSpell().getPrimaryClinician() != null && !referralDetails.getTeam()) {
            // specific user case
            if (referralDetails.getCareSpell().getPrimaryClinician() != null) {
              referredTo = referralDetails.getCareSpell().getPrimaryClinician().getUsername();
            }
          } else {
            referredTo = "Any";
          }
          User fromUser = userMap.get(referredFrom);
          String fromEmailAddress = fromUser != null ? fromUser.getEmail() : "(error, missing user)";
          User toUser = userMap.get(referredTo);
          String toEmailAddress = "";
          // The subject gains " from <full name>" only when the referred-to user was found in the
          // map.
          String emailSubject = "Reminder: Please acknowledge response";
          if (toUser != null) {
            emailSubject += " from " + toUser.getFullName();
          }

          //  --------------------------- prepare email send to users ----------------------------------------------- 
          ArrayList<User> usersToNotify = new ArrayList<User>();
          // The recipient order is the referrer, then the referrer's supporting staff, then the
          // referring specialist, then the specialist's staff, each added only if not already
          // present.
          if (fromUser != null) {
            usersToNotify.add(fromUser);
          }
          Set<User> supportingStaffs = fromUser != null ? fromUser.getSupportingStaffs() : null;
          if (supportingStaffs != null && !supportingStaffs.isEmpty()) {
            for (User staff : supportingStaffs) {
              if (!usersToNotify.contains(staff)) {
                log.debug("Will mail user " + staff);
                usersToNotify.add(staff);
              }
            }
          }
          
          User specialist = referralDetails.getReferringSpecialistUser();
          if (specialist != null && !usersToNotify.contains(specialist)) {
            usersToNotify.add(specialist);
          }
          
          supportingStaffs = specialist != null ? specialist.getSupportingStaffs() : null;
          if (supportingStaffs != null && !supportingStaffs.isEmpty()) {
            for (User staff : supportingStaffs) {
              if (!usersToNotify.contains(staff)) {
                log.debug("Will mail user " + staff);
                usersToNotify.add(staff);
              }
            }
          }
          
          // One DTO per referral is filled before the loop; only the to-user changes between
          // sends.
          MessagingDTO lMessagingDTO = new MessagingDTO();
          lMessagingDTO.setlPatient(patient);
          lMessagingDTO.setlSubject(emailSubject);
          CareSpell lCareSpell = referralDetails.getCareSpell();
          lMessagingDTO.setlCurrentCareSpell(lCareSpell);
          lMessagingDTO.setlReferralDetails(referralDetails);
          lMessagingDTO.setCurrentUser(fromUser);
          Integer lHospitalId = referralDetails.getReferringFromHospitalId();

          Hospitals lReferringHospital = hospitalsService.getHospitalById(lHospitalId);
          lMessagingDTO.setlReferringHospital(lReferringHospital);
          lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.REFERRAL_ACK);
          String serverLink = WebApp.properties.getProperty("server.url");
          String link = serverLink + "referrals/viewPatient.form?patientId=" + patient.getGuid() + "&csId=" + lCareSpell.getId();
          lMessagingDTO.setLink(link);
          lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);

          // --------------------------------------------- AUDITING ---------------------------------------------------
          for (User userToNotify : usersToNotify) {
            lMessagingDTO.setlToUser(userToNotify);
            MessagingEngine.messaging(lMessagingDTO);
            toEmailAddress = userToNotify.getEmail();
            String emailmessage = emailSubject + " from " + fromEmailAddress + "   to " + toEmailAddress;

            // An audit record is written only when the referred-to user was resolved, and it
            // records each recipient's own ID. For example, a team referral leaves toUser null, so
            // each send logs a warning instead of writing an audit record.
            Integer toUserId = null;
            if (toUser != null) {
              toUserId = userToNotify.getId();
            }
            if (toUserId != null) {
              Auditor.logAuditRecords(toUserId, patient.getId(), this.emailaction, emailmessage, "REFERRALS", null);
            } else {
              log.warn("Not saving audit log because user ID is null: " + emailmessage);
            }
          }
        }
        catch (Exception e) {
          log.error("Exception ::::::: ", e);
        }
      }
    }
    log.debug("**********Acknowledgement Reminder Process Ends*******************");
  }
  
  /**
   * @return a Map containing all the users with username as key.
   */
  private Map<String, User> getUserMap() {
    // Every user is keyed by username; if two users share a username, the one later in the list
    // replaces the earlier one.
    List<User> users = this.userService.list();
    Map<String, User> userMap = new HashMap<String, User>();
    for (User user : users) {
      userMap.put(user.getUsername(), user);
    }
    return userMap;

  }
  
  
  /** This method is used to get all the Management roles clinicians
   */
  public List<User> getAllManagementClinicians() throws HibernateException {

    // Get all the active users, then keep those with the management role
    List<User> activeUsersList = this.userService.getAllActiveUsers();
    // A user is added once for each role whose value is "ROLE_MANAGEMENT"; a null list from the
    // service gives an empty result.
    List<User> managementClinicians = new ArrayList<User>();

    if (activeUsersList != null) {

      for (User activeUser : activeUsersList) {
        for (Role role : activeUser.getRoles()) {
          if ("ROLE_MANAGEMENT".equals(role.getValue())) {
            managementClinicians.add(activeUser);
          }
        }
      }
    }
    return managementClinicians;
  }
   
  /** Notify users of image transfers that have not completed within the expected time. */
  @Scheduled(cron = "${emdt.scheduler.image.transfer.delay.cron:0 30 * * * *}")
  public void notifyImageTransferNotComplete() {
    log.debug("**********Notify delay in image transfer Starts*******************");
    List<ImageTransferMethod> imgTransferMethods = imagingStatusService.listImageTransferMethod();
    // When this property is set, a User holding only an email address and a name is put first on
    // every delay email's recipient list; it is built here and has no ID.
    String pacsAdmin =  WebApp.properties.getProperty("imaging.sysadmin.notification.email.address");
    User pacsAdminUser = null;
    if (StringUtils.isNotEmpty(pacsAdmin)) {
      pacsAdminUser = new User();
      pacsAdminUser.setEmail(pacsAdmin);
      pacsAdminUser.setForename("Imaging");
      pacsAdminUser.setSurname("Administrator");
    }

    // A single try wraps every method and every image, so one exception ends the remaining checks
    // for this run.
    try {
      if (imgTransferMethods != null && imgTransferMethods.size() > 0) {
        for (ImageTransferMethod imgTransferMethod : imgTransferMethods) {
          Integer maxHours = imgTransferMethod.getMaxHours();
          // Now check if the notification is required for this mode of image transfer.
          if (maxHours==null || maxHours == 0) {
            log.debug("Max hours value for notification is null or not zero.");
            log.debug("Hence no notification needed for image transfer method :" + imgTransferMethod.getDescription());
            continue;
          }
          log.debug("Checking for delayed images for " + imgTransferMethod.getDescription() + " delayed over " + imgTransferMethod.getMaxHours() + " hours...");
          // Passes this method's code and hour limit to the service, which returns the transfers
          // still in progress for that method.
          List<ImagingStatus> imagingStatusList = imagingStatusService.loadTransferInProgressImages(imgTransferMethod.getImgTransCode(), maxHours);
          if (imagingStatusList != null && imagingStatusList.size() > 0) {
            log.debug("number of images delayed: " + imagingStatusList.size());
            for (ImagingStatus imagingStatus : imagingStatusList) {


              // The expected time is the start time plus maxHours. For example, a start at 09:00
              // with maxHours 6 gives 15:00, formatted with SDF.
              Date date = imagingStatus.getStartDate();
              Calendar c2 = Calendar.getInstance();
              c2.setTime(date);
              c2.add(Calendar.HOUR, maxHours);
              String timeExpected = SDF.format(c2.getTime());

              // Reaches the referral through the chain consultation note, then care spell, then
              // referral details.
              ConsultationNote note = consultationNoteService.load(imagingStatus.getNoteId());
              CareSpell careSpell = careSpellService.load(note.getCareSpellId());
              String referredFromUserName = null;

              // ---- assigning actual values based on referrals data...
              User referredFromUser = null;
              ReferralDetails referralDetails = careSpell.getReferralDetails();
              Hospitals lHospital = null;
              String lHospitalName = null;
              String referredToUserName = null;
              // A fresh list is built for each image, starting with the imaging admin user when
              // one is configured.
              List<User> usersToNotify = new ArrayList<User>();
              if (pacsAdminUser != null) {
                usersToNotify.add(pacsAdminUser);
              }
              if (referralDetails != null) {
                referredFromUser = referralDetails.getReferredFromUser();
                if (referredFromUser != null) {
                  referredFromUserName = referralDetails.getReferredFromUser().getUsername();
                  usersToNotify.add(referredFromUser);
                }
                // The primary clinician is the named receiver for a non-team referral; otherwise
                // referredToUserName is "Any", which selects the referrals-definition branch
                // below.
                if (careSpell.getPrimaryClinician() != null 
                    && !referralDetails.getTeam()) {
                  if (careSpell.getPrimaryClinician() != null) {
                    referredToUserName = careSpell.getPrimaryClinician().getUsername();
                    usersToNotify.add(careSpell.getPrimaryClinician());
                  }
                } else {
                  referredToUserName = "Any";
                }
                Integer lReferringFromHospitalId = referralDetails.getReferringFromHospitalId();
                lHospital = hospitalsService.getHospitalById(lReferringFromHospitalId);
                if (lHospital != null) {
                  lHospitalName = lHospital.getHospitalName();
                }
              }

              // The referrer's hospital name is looked up by username and used only in the audit
              // text.
              String referredHospitalName = userService.findHospitalByReferrerName(referredFromUserName);
              Patient patient = imagingStatus.getPatient();
              String lAccessionNumber = imagingStatus.getAccessionNumber();
              String lModeOfTranfer = imagingStatus.getImageTransferMethod().getImgTransCode();
              String lTimeRequested = this.SDF.format(imagingStatus.getStartDate());

              Set<User> suppStaffsOfReferrer = referredFromUser != null ? referredFromUser.getSupportingStaffs() : null;
              if (suppStaffsOfReferrer != null) {
                for (User user : suppStaffsOfReferrer) {
                  if (!usersToNotify.contains(user)) {
                    usersToNotify.add(user);
                  }
                }
              }
              // For Specific user reciever
              if (!"Any".equalsIgnoreCase(referredToUserName)) {
                if (referralDetails != null && referralDetails.getReferredToUser() != null) {
                  if (!usersToNotify.contains(referralDetails.getReferredToUser())) {
                    usersToNotify.add(referralDetails.getReferredToUser());
                  }
                }

                Set<User> suppStaffsOfReciever = referralDetails != null && referralDetails.getReferredToUser() != null
                    ? referralDetails.getReferredToUser().getSupportingStaffs() : null;
                if (suppStaffsOfReciever != null) {
                  for (User user : suppStaffsOfReciever) {
                    if (!usersToNotify.contains(user)) {
                      usersToNotify.add(user);
                    }
                  }
                }
              // For management clinician reciever
              } else if (careSpell.getReferralsDefinition()!= null && careSpell.getReferralsDefinition().getClinicians() != null) {
                List<User> managementClinicians = careSpell.getReferralsDefinition().getClinicians();
                for(User clinician:managementClinicians) {
                  if (!usersToNotify.contains(clinician)) {
                    usersToNotify.add(clinician);
                  }
                  
                  Set<User> suppStaffsOfReciever = clinician.getSupportingStaffs();
                  if (suppStaffsOfReciever != null) {
                    for (User user : suppStaffsOfReciever) {
                      if (!usersToNotify.contains(user)) {
                        usersToNotify.add(user);
                      }
                    }
                  } 
                }
              }
              // The DTO is filled after the recipients are known; only the to-user changes inside
              // the send loop.
              MessagingDTO lMessagingDTO = new MessagingDTO();
              lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
              lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.IMAGE_TRANSFER_DELAYED);
              lMessagingDTO.setlPatient(patient);
              lMessagingDTO.setlCurrentCareSpell(careSpell);
              lMessagingDTO.setlAccessNumber(lAccessionNumber);
              lMessagingDTO.setlTimeRequested(lTimeRequested);
              lMessagingDTO.setlTimeExpected(timeExpected);
              lMessagingDTO.setlReferringHospital(lHospital);
              lMessagingDTO.setlModeOfTransfer(lModeOfTranfer);
              lMessagingDTO.setlRemoteHospitalName(lHospitalName);
              lMessagingDTO.setlReferralDetails(referralDetails);
              String serverLink = WebApp.properties.getProperty("server.url");
              String link = serverLink + "referrals/viewPatient.form?patientId=" + patient.getGuid() + "&csId=" + careSpell.getId();
              lMessagingDTO.setLink(link);

              for (User user : usersToNotify) {
                lMessagingDTO.setlToUser(user);
                MessagingEngine.messaging(lMessagingDTO);
                String emailmessage = "Delay in image transfer notification email from " + referredHospitalName
                    + " referred by" + referredFromUserName + " to " + user.getEmail();
                // Every audit record here carries the imaging status's user ID, not the
                // recipient's ID.
                Auditor.logAuditRecords(imagingStatus.getUserId(), imagingStatus.getPatient().getId(), this.emailaction, emailmessage,
                    "REFERRALS", null);
              }
              // The notified flag is saved only after all emails for this image are sent; an
              // exception before this point leaves the flag unsaved.
              imagingStatus.setNotified(true);
              imagingStatusService.saveImageStatus(imagingStatus);
            }
          }
        }
      }
    }
    catch (Exception e) {
      log.error("Exception ::::::: " + e);
    }
    pacsAdminUser = null;
    log.debug("**********Notify delay in image transfer Ends*******************");
  }
}
