/*
 * Runs the referral workflow for a patient's care spell: it builds the summary model of filled,
 * missing and required-group referral forms, saves drafts, submits referrals, places patients into
 * meetings from a booking form and deletes referral or patient data. Submission runs in a fixed
 * order: sendReferral marks and saves the referral, notifyUsersReceivingReferral emails the
 * recipients, and processImageTransfer with updateImgStatusAndTransferLog runs once per accession
 * number. After that a metadata consultation note is saved, the patient is reloaded and saved
 * again, and confirmation emails go out. The injected DAOs and services are the only state the
 * methods share, and no field holds per-request data. Comment notifications and referral emails
 * all go through MessagingEngine and write one audit record per message.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.NotificationEngine;
import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.service.ImageTransferRequestService;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.service.ReferralSummaryService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * implementation of referralsummary service
 *
 */

@Service("referralSummaryService")
public class ReferralsSummaryServiceImpl implements ReferralSummaryService {

    private static final Logger log = LoggerFactory.getLogger(ReferralsSummaryServiceImpl.class);

    /**
     * Audit action text written for every email this class sends, in both sendEmail overloads.
     */
    private final String emailaction = "Email Message Sent";

    /**
     * Written as the referred-to name in the metadata note when the referral goes to a team rather
     * than one clinician.
     */
    private static final String ANY = "Any";

    /**
     * Group name that marks image forms in a referral definition, and also the key of the map
     * built in populateMandatoryForms, so both uses must keep the same text.
     */
    private static final String IMAGES_AND_REPORTS = "Images and Reports";

    @Autowired
    private MeetingService meetingService;

    @Autowired
    private ConsultationNoteDAO consultationNoteDao;

    /**
     * Supplies the image transfer methods by organisation code or method code, and saves the
     * imaging status records.
     */
    @Autowired
    private ImagingStatusService imagingStatusService;

    @Autowired
    private PatientDAO patientDao;

    @Autowired
    private CareSpellDAO careSpellDao;

    @Autowired
    private ReferralDetailsDAO referralDetailsDao;

    @Autowired
    private HospitalsService hospitalsService;

    @Autowired
    private ImageTransferRequestService imageTransferRequestService;

    @Autowired
    private ImageTransferLogService imgTransLogservice;

    /**
     * Consulted only when the image interface class name contains "IEPImagingService", to read
     * back result messages for one accession number.
     */
    @Autowired
    private IEPImagingServiceApp iepImagingServiceApp;

    @Autowired
    private CommentsService commentsService;


    /**
     * Send an email to each user in the comment notification list, if any.
     */
    public void sendCommentsEmail(Patient patient, User currentUser, CareSpell careSpell,
            Integer consultationNoteId, String formName, Boolean value, List<User> commentNotificationUserList) {

        // Returns without doing anything when the list is null or empty, so a care spell is only
        // resolved when someone is going to be emailed.
        if (commentNotificationUserList != null && commentNotificationUserList.size() != 0) {
            // With no care spell given, the patient's own care spell list is sorted in place with
            // CareSpellComparator and its first element is used. This changes the order of the
            // patient's list, and get(0) throws IndexOutOfBoundsException if the patient has no
            // care spells.
            if (careSpell == null) {
                List<CareSpell> careSpellList = patient.getCareSpells();
                careSpellList.sort(new CareSpellComparator());
                careSpell = careSpellList.get(0);
            }
            // Sends one message and writes one audit record per list entry, so a user listed twice
            // is emailed twice.
            for (User userToEmail : commentNotificationUserList) {
                sendEmail(currentUser, patient, careSpell, userToEmail, formName);
            }
        }


    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getPrevAndNextPatientId(List<String> displayList,
            String currentPatientGuid) throws NumberFormatException {
        // Both keys are always put, so callers can read either one; a key's value is null when
        // there is no neighbour.
        Map<String, String> prevAndNextPatientIdMap = new HashMap<String, String>();
        String nextPatientId = null;
        String previousPatientId = null;
        // Linear scan for the first entry equal to the current id. For example, with [A, B, C] and
        // B the result is next=C, previous=A; with A it is next=B, previous=null; an id not in the
        // list gives null for both.
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i).equals(currentPatientGuid)) {
                if (i != displayList.size() - 1) {
                    nextPatientId = displayList.get(i + 1);
                }
                if (i != 0) {
                    previousPatientId = displayList.get(i - 1);
                }
                // Stops at the first match, so if the id appears twice only its first position
                // decides the neighbours.
                break;
            }
        }

        prevAndNextPatientIdMap.put("nextPatientId", nextPatientId);
        prevAndNextPatientIdMap.put("previousPatientId", previousPatientId);

        return prevAndNextPatientIdMap;
    }

    /**
     * Acts only on a new note (id still null) whose form name equals the configured booking form
     * name; any other note returns null. The happy path puts the patient into the meeting named by
     * the form's meeting id. Any exception on that path, including a bad id, switches to the
     * fallback, which builds a new meeting from the date and time fields or reuses a listed
     * meeting for the care spell's primary site. Only the fallback saves the meeting and returns
     * it; when the existing meeting is found, the patient is added in memory and the method ends
     * by returning null.
     */
    @Override
    public Meeting addBookingFormToMeeting(ConsultationNote note, Patient patient, CareSpell careSpell, User user, List<Meeting> meetings) throws Exception {

        // get booking form name
        String bookingFormName = WebApp.properties.getProperty("mdtBookingForm.formName", "MDTBookingForm");

        if ((note.getId() == null) && (bookingFormName != null) && (bookingFormName.equals(note.getFormName()))) {

            Meeting meeting = null;

            String meetingIdFormFieldKey = WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingId", "MeetingId");
            String meetingIdVal = ValueData.getCode(note.getValue(meetingIdFormFieldKey));

            try {
                // if meeting id is defined look up the meeting and add patient to it
                log.debug("Attempt adding patient to meeting");

                // parseInt throws NumberFormatException for a null, empty or non-numeric code, and
                // the catch below turns that into the creation path.
                Integer meetingId = Integer.parseInt(meetingIdVal);

                // If load returns null, addPatientToMeeting ignores it and the log line that
                // follows throws NullPointerException, which also leads to the fallback branch.
                meeting = meetingService.load(meetingId);

                addPatientToMeeting(note, meeting, patient);

                log.debug("Added patient to existing meeting " + meeting.getTitle());
            } catch (Exception e) {
                // if meeting id is null or otherwise we didn't find the meeting we want to add a new meeting automatically if date/time is entered

                log.debug("Attempt creating meeting");

                // lookup properties for fields
                String defaultTitle = WebApp.properties.getProperty("mdtBookingForm.defaultMeetingTitle", "Automatically booked");
                String meetingTitle = ValueData.getCode(note.getValue(WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingTitle", defaultTitle)));
                if (StringUtils.isEmpty(meetingTitle)) {
                    meetingTitle = defaultTitle;
                }
                String meetingSpeciality = ValueData.getCode(note.getValue(WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingSpeciality", "MeetingSpeciality")));

                // if spec is missing for any reason use the active care spell primary site
                if (StringUtils.isEmpty(meetingSpeciality)) {
                    meetingSpeciality = careSpell.getPrimarySite();
                    log.info("No property specified for MeetingSpeciality, or no corresponding form value found: defaulting to care spell " + careSpell.getPrimarySite());
                }

                String meetingDateVal = ValueData.getCode(note.getValue(WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingDate", "MeetingDate")));
                String meetingTime = ValueData.getCode(note.getValue(WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingTime", "MeetingTime")));

                // A new meeting is built only when both the date and the time are non-empty; if
                // either is missing, the code only tries to reuse a meeting from the list the
                // caller passed in.
                if (!StringUtils.isNotEmpty(meetingDateVal) || !StringUtils.isNotEmpty(meetingTime)) {
                    log.warn("Not creating new meeting since date or time missing");

                    // see if there is any existing meeting (system wide) for this cancer type which still allows adding
                    for (Meeting m : meetings) {
                        // if the tumour group matches then add the patient to it
                        if (m.getTumourGroup() != null && m.getTumourGroup().equals(careSpell.getPrimarySite())) {
                            if (!m.containsPatient(patient)) {
                                meeting = m;
                                addPatientToMeeting(note, meeting, patient);
                                break;
                            }
                        }
                    }

                } else {

                    // parse the date
                    try {
                        // Date and time are joined with one space and parsed as
                        // day/month/four-digit year plus 24-hour hours and minutes. Any failure is
                        // rethrown as a plain Exception whose message is the literal
                        // comma-separated pair of keys below.
                        Date meetingDate = CalendarUtils.parseDate(meetingDateVal + " " + meetingTime, "dd/MM/yyyy HH:mm");

                        // create a new meeting
                        meeting = new Meeting();
                        meeting.setTitle(meetingTitle);
                        meeting.setDate(meetingDate);
                        // End date equals start date, so the new meeting is created with no
                        // duration.
                        meeting.setEndDate(meetingDate);
                        meeting.setTumourGroup(meetingSpeciality);

                        // add the patient to the meeting
                        addPatientToMeeting(note, meeting, patient);

                        log.debug("Added patient to new meeting " + meeting.getTitle());
                    } catch (Exception e1) {
                        log.error("Unable to parse meeting date " + meetingDateVal + " " + meetingTime, e1);
                        throw new Exception("saveNote.failed,errors.saveNote.createMeeting.dateFormat");
                    }
                }

                // meeting is still null when date or time was missing and no listed meeting
                // matched; the method then returns null and nothing is saved.
                if (meeting != null) {
                    meetingService.saveOrUpdate(meeting);
                    // Writes the saved meeting's id back into the note's meeting-id field, so the
                    // note points at the meeting it booked.
                    note.putValue(meetingIdFormFieldKey, getValueData(meeting.getId().toString()));

                    return meeting;
                }
            }
        }

        return null;

    }

    @Override
    public Map<Integer, String> listAccessionNumbersForCurrentPatient(Patient patient, CareSpell carespell, List<String> imageFormNames) {

        // Maps each note id to the code of its AccessionNumber field, keeping only notes whose
        // form name is in imageFormNames. submitPatientRecordToHub then calls processImageTransfer
        // once for each key of this map.
        List<ConsultationNote> notes = consultationNoteDao.list(patient, carespell);
        Map<Integer, String> accessionNumbers = new HashMap<Integer, String>();
        if (notes != null) {
            for (ConsultationNote note : notes) {
                // imageFormNames must be non-null whenever the DAO returns notes, because contains
                // is called on it for every note.
                if (imageFormNames.contains(note.getFormName())) {
                    accessionNumbers.put(note.getId(), ValueData.getCode(note.getSingleValue("AccessionNumber")));
                }
            }
        }
        return accessionNumbers;
    }

    @Override
    public List<String> listFormInstancesForCurrentPatient(Patient patient, CareSpell carespell) {
        // Returns the form names of the notes saved for this patient and care spell; callers
        // compare these names with full form paths and with the prefixed names from
        // populateMandatoryForms.
        return consultationNoteDao.listFormNames(patient, carespell);

    }

    /**
     * Add patient to an existing meeting.
     *
     * @param meeting
     * @param patient
     */
    private void addPatientToMeeting(ConsultationNote note, Meeting meeting, Patient patient) {
        // Does nothing for a null meeting or one that already holds the patient, so calling it
        // again never adds a duplicate item.
        if ((meeting != null) && (!meeting.containsPatient(patient))) {
            MeetingItem mi = new MeetingItem();
            mi.setPatientDiscussed(patient);
            String meetingItemTypeKey = WebApp.properties.getProperty("mdtBookingForm.formFieldKey.meetingItemType", "MeetingItemType");
            String meetingItemType = ValueData.getCode(note.getValue(meetingItemTypeKey));

            // The item type is set only when the form supplies a non-empty value; otherwise the
            // MeetingItem keeps its default type.
            if (StringUtils.isNotEmpty(meetingItemType)) {
                mi.setType(meetingItemType);
            }

            // The item is added only to the in-memory collection; it is stored when the caller
            // saves the meeting.
            meeting.getItems().add(mi);
        }
    }

    /**
     * Wraps a plain code string in a ValueData so it can be stored with putValue on a note.
     */
    private ValueData getValueData(String code) {
        ValueData vd = new ValueData();
        vd.setCode(code);

        return vd;
    }

    /**
     * Builds the model map for the referral summary page. The referral definition is used only
     * when the care spell's referral details exist and their status equals the incomplete status;
     * otherwise an errorMsg is set and the form lists stay empty. The hasImage, entered,
     * to-be-entered and group keys are always written, and the transfer methods for orgCode are
     * always added.
     */
    @Override
    public Map<String, Object> getReferralsSummary(Patient patient, CareSpell currentCareSpell, String orgCode, boolean isFromNmdm) {
        Map<String, Object> myModel = new HashMap<>();
        List<String> filledForms = listFormInstancesForCurrentPatient(patient, currentCareSpell);
        List<String> filledFormNames = new ArrayList<>();
        Set<String> toBeEnteredFormNames = new HashSet<>();
        Set<String> groupsToBeEnteredFormNames = new HashSet<>();
        boolean hasImage = false;
        ReferralsDefinition referralsDefinition = null;
        if (currentCareSpell.getReferralDetails()!=null && currentCareSpell.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE))
            referralsDefinition = currentCareSpell.getReferralDetails().getReferralsDefinition();
        if (referralsDefinition!=null) {
            myModel.put("pathwayTitle", referralsDefinition.getTitle());
            myModel.put("referralDetails", currentCareSpell.getReferralDetails());
            // For each form in the definition, its label counts as entered when its full path is
            // among the filled forms, and as still to be entered only when it is not filled and is
            // mandatory. hasImage becomes true as soon as any form belongs to the images group,
            // whether it is filled or not.
            for (ReferralsDefinitionForms form : referralsDefinition.getFormsSet().keySet()){
                String name = form.getFormLabel();

                if (filledForms.contains(form.getFormFullPath())) {
                    filledFormNames.add(name);

                } else if (form.getIsMandatory()) {
                        toBeEnteredFormNames.add(name);
                    }

                if (form.getGroupName().equals(IMAGES_AND_REPORTS)) {
                    hasImage = true;
                }

            }

            // Each entry maps a GroupForms to a can't-be-empty flag. A group is reported as still
            // needing an entry only when it is not "Top Level", its flag is true, and none of its
            // forms is filled or mandatory. Example: a flagged group whose forms A and B are both
            // optional and unfilled is reported. If A were filled, or B mandatory, it would not be
            // reported, since B already appears on its own in the to-be-entered list.
            for (Object o2 : referralsDefinition.getGroupMap().entrySet()) {
                Map.Entry pairs = (Map.Entry) o2;
                GroupForms groupForm = (GroupForms) pairs.getKey();
                Boolean cantBeEmpty = (Boolean) pairs.getValue();
                boolean formAddedFlag = true;
                if (!groupForm.getGroupName().equals("Top Level") && cantBeEmpty) {
                    for (ReferralsDefinitionForms form : referralsDefinition.getFormsSet().keySet()) {
                        if (form.getGroupName().equals(groupForm.getGroupName())){
                            String name = form.getFormFullPath();
                            name = name.substring(name.lastIndexOf("/"));
                            if (filledForms.contains(form.getFormFullPath())||(form.getIsMandatory())) {
                                formAddedFlag = false;
                                break;
                            }
                        }
                    }

                }else{
                    formAddedFlag = false;
                }

                // formAddedFlag stays true only when the inner loop found no filled or mandatory
                // form in this group.
                if (formAddedFlag)
                    groupsToBeEnteredFormNames.add(groupForm.getGroupName());
            }

        } else {
            log.warn("Referral Definition not found");
            myModel.put("errorMsg", "Referral definition was not found");
        }

        myModel.put("hasImage",hasImage);
        myModel.put("enteredFormNames", filledFormNames);
        myModel.put("toBeEnteredFormNames", toBeEnteredFormNames);
        myModel.put("groupsToBeEnteredFormNames", groupsToBeEnteredFormNames);

        // Notes are added to the model only when they are non-null, so the page sees no notes key
        // at all when there are none.
        String notes = currentCareSpell.getReferralDetails() != null
                ? currentCareSpell.getReferralDetails().getReferralNotes() : null;
        if (notes != null) {
            myModel.put("notes", notes);
        }
        // send a list of image transfer options to the web page
        List<ImageTransferMapping> imageTransferMethods = imagingStatusService
                .loadImgTransferMethodsByOrgCode(orgCode);
        myModel.put("imageTransferMethods", imageTransferMethods);
        return myModel;
    }


    /**
     * Delete a patient and also any comments, consultation notes, care spells and referral details for it.
     *
     * @param patient
     * @param currentUser
     * @return True for success or false otherwise.
     */
    @Override
    public boolean deletePatientDetails(Patient patient, User currentUser) {

        // Works on the last care spell in the patient's list. The delete order is comments,
        // consultation notes, the care spell, its referral details, and finally the patient, which
        // is deleted only when this was the patient's only care spell.
        CareSpell currentcs = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
        // The referral id is read before anything is deleted, so it is still available when the
        // referral details are removed after the care spell.
        Integer[] referralDetailsIds = null;
        if (currentcs.getReferralDetails() != null) {
            referralDetailsIds = new Integer[1];
            referralDetailsIds[0] = currentcs.getReferralDetails().getReferralId();
        }
        boolean deleted = false;
        try {
            List<ConsultationNote> cnList = consultationNoteDao.list(currentcs);
            List<Integer> consultationNoteIds = new ArrayList<Integer>();
            if (cnList != null && cnList.size() >= 1) {
                for (ConsultationNote consultationNote : cnList) {
                    consultationNoteIds.add(consultationNote.getId());
                }
            }
            List<Integer> patientIdList = new ArrayList<Integer>();
            // Comments attached to the patient itself are included only when the patient is about
            // to be deleted too, that is when it has a single care spell.
            if (patient.getCareSpells().size() == 1) {
                patientIdList.add(patient.getId());
            }


            // Comments are found by the note ids and patient ids collected above and are deleted
            // before the notes they were looked up by.
            List<Comments> commentsList = commentsService.getPatientandFormComments(consultationNoteIds, patientIdList);
            if (commentsList != null) {
                for (Comments comments : commentsList) {
                    commentsService.delete(comments);
                }
            }


            if (cnList != null) {

                for (ConsultationNote consultationNote : cnList) {
                    consultationNoteDao.delete(consultationNote);
                }
            }
            Integer[] csIds = new Integer[1];
            csIds[0] = currentcs.getId();
            careSpellDao.delete(csIds);
            if (referralDetailsIds != null && referralDetailsIds.length > 0) {
                referralDetailsDao.delete(referralDetailsIds);
            }

            // The size is checked on the in-memory list, which still holds the deleted care spell,
            // so a size of 1 means this was the patient's last one.
            if (patient.getCareSpells().size() == 1) {
                Integer[] patientIds = new Integer[1];
                patientIds[0] = patient.getId();
                patientDao.delete(patientIds);
            }

            // deleted is set only after every delete has run, so the catch can tell a failed
            // delete from a failed audit write; both cases still return false.
            deleted = true;
            String patientDeletionMsg = "Patient: " + patient.getFullName() + ", NHS Number:" + patient.getNhsNumber();
            Auditor.logAuditRecords(currentUser.getId(), patient.getId(), "Patient Deleted", patientDeletionMsg, "REFERRALS", null);
        } catch (Exception e) {
            if (deleted) {
                log.error("Patient " + patient.getFullName() + " (id=" + patient.getId() + ") was deleted but the audit record failed to write: " + e.getMessage(), e);
            } else {
                log.error("failed to delete patient " + patient.getFullName() + ": " + e.getMessage(), e);
            }
            return false;
        }
        return true;

    }


    /**
     * Make sure that the referral is marked as saved
     *
     * @param patient
     * @param currentCareSpell
     * @param currentUser
     */
    @Override
    public Patient saveIncompleteReferral(Patient patient, CareSpell currentCareSpell, User currentUser,
                                          String notes) {
        // Replaces the argument with the instance held in the patient's own collection, so the
        // changes below are on the object that is saved with the patient.
        currentCareSpell = patient.getCarespellById(currentCareSpell.getId());
        // Without referral details only the care spell is re-added and the patient saved; no
        // status or hospital fields change.
        if (currentCareSpell.getReferralDetails() != null) {
            currentCareSpell.getReferralDetails().setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
            currentCareSpell.setModifiedDate(new Date());
            // The original referrer is kept once set, while both hospital ids are rewritten on
            // every save, the target one taken from the referral definition.
            if (currentCareSpell.getReferralDetails().getReferredFromUser() == null)
                currentCareSpell.getReferralDetails().setReferredFromUser(currentUser);
            currentCareSpell.getReferralDetails().setReferringFromHospitalId(currentUser.getHospital().getId());
            currentCareSpell.getReferralDetails().setReferringToHospitalId(currentCareSpell.getReferralDetails().getReferralsDefinition().getHospitalId());
            // Null notes leave any existing notes unchanged; an empty string replaces them.
            if (notes!=null) currentCareSpell.getReferralDetails().setReferralNotes(notes);
        }
        patient.addCareSpellForReferrals(currentCareSpell);
        // The patient returned by the DAO is used for the audit record, the XML export and the
        // return value.
        patient = patientDao.saveOrUpdate(patient);
        Auditor.logAuditRecords(currentUser.getId(), patient.getId(),
                "NMDM Submission saved for later", "Saved draft referral for patient", "REFERRALS", null);
        PatientXMLArchiver.exportPatientRecordToXML(patient,currentUser);
        return patient;
    }

    /**
     * Submits a referral. Steps run in order: sendReferral marks it referred and saves it, an
     * audit record is written, recipients are notified, and images are requested when both image
     * flags are true. Then a metadata note is saved and audited, the patient is reloaded and its
     * care spell re-linked to the same ReferralDetails object and saved, notification runs for the
     * note's form definition, confirmation emails go out, and the record is exported to XML.
     */
    @Override
    public void submitPatientRecordToHub(Patient patient, CareSpell currentCareSpell, User currentUser, Map<String, Object> myModel,
            String notes, String imageTransferMethodCode, Hospitals referredToHospital, boolean imageInterfaceEnabled, boolean imageTransferSupported, boolean submitter, FormDomain formDomain) throws HibernateException {
        Hospitals hospital = currentUser.getHospital();
        String orgCode = hospital.getHospitalCode();
        ReferralDetails referralDetails = currentCareSpell.getReferralDetails();
        // put all the mandatory forms that have been entered (so far) to a list to query later on
        List<String> filledForms = listFormInstancesForCurrentPatient(patient, currentCareSpell);
        String primarySite = currentCareSpell.getPrimarySite();
        // Only the images group is read from this map, to get the six image form names.
        Map<String, String[]> mandatoryForms = populateMandatoryForms(primarySite);
        // Send the referral
        sendReferral(patient, currentCareSpell, currentUser, notes);

        String refMsg = "Referred: " + patient.getFullName() + ", NHS Number: " + patient.getNhsNumber();
        Auditor.logAuditRecords(currentUser.getId(), patient.getId(), "Patient Referred", refMsg, "REFERRALS", null);

        // send an email to all relevant users notifying this referral
        notifyUsersReceivingReferral(patient, currentCareSpell, currentUser, submitter);

        // request images if transfer is supported
        String methodUsedToRequestImages = "";

        // The image block runs only when both flags are true; processImageTransfer checks them
        // again, but inside this block they always hold.
        if (imageInterfaceEnabled && imageTransferSupported) {
            // lookup the mandatory forms and extract only the ones user has chosen to enter.
            String[] imagingFormNames = mandatoryForms.get(IMAGES_AND_REPORTS);

            // get list of accession numbers from current patient referred
            log.info("Image request: Current patient has these image forms: ");

            List<String> filledInImagingFormNames = new ArrayList<>();
            // Keeps only the image forms that have been filled. For example, if only the prefixed
            // PreTreatmentCTScan and OtherScan forms were saved, the list holds those two names
            // and only their notes' accession numbers are requested.
            for (String name : imagingFormNames) {
                if (filledForms.contains(name)) {
                    filledInImagingFormNames.add(name);
                }
            }
            log.debug(filledInImagingFormNames.toString());

            // Request image using interface selected by user
            log.info("User chose to request images using method " + imageTransferMethodCode);

            // An unknown method code gives null: the transport description stays empty, the
            // interface class name stays null and the referral's image transport is left
            // unchanged.
            ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(imageTransferMethodCode);

            methodUsedToRequestImages = imageTransferMethod != null ? imageTransferMethod.getDescription() : "";

            String imgTransferInterfaceClassName = null;
            if (imageTransferMethod != null) {

                // get fully qualified implementation class name of the interface to request images
                imgTransferInterfaceClassName = imageTransferMethod
                        .getImageTransferInterface();

                currentCareSpell.getReferralDetails().setImageTransport(
                        imageTransferMethod.getDescription()
                );

            }
            // The accession map is limited to notes of the filled image forms, so an empty
            // filtered list yields no requests.
            Map<Integer, String> accessionNumbers = listAccessionNumbersForCurrentPatient(
                    patient, currentCareSpell, filledInImagingFormNames
            );
            if (accessionNumbers == null || accessionNumbers.isEmpty()) {
                log.warn("No image accession numbers found so no images requested.");
            } else {
                log.debug("Current user is " + currentUser.getUsername());
                // One transfer attempt, status record and log entry per note id that has an
                // accession number.
                for (Integer noteId : accessionNumbers.keySet()) {
                    processImageTransfer(patient, orgCode, referralDetails,
                            filledInImagingFormNames, imageTransferMethodCode,
                            imgTransferInterfaceClassName, accessionNumbers,
                            noteId, currentCareSpell, currentUser, imageInterfaceEnabled, imageTransferSupported
                    );
                }
                log.info("Images have been requested.");
            }
        }
        // Add "referred to" information
        String referredToClinicianOrTeamName = Boolean.TRUE.equals(referralDetails.getTeam()) ? ANY
                : referralDetails.getReferredToUser().getUsername();
        // This is a dummy form that just carries meta data -- not to be displayed.
        String formName = ReferralsUtil.getUniquePath() + "ReferralMetaData";

        // A consultation note with the prefixed ReferralMetaData form name stores who referred,
        // from which hospital, to whom, how images were requested and when. Its form definition
        // must be imported for the notification step below to run.
        ConsultationNote note = new ConsultationNote(formName, currentCareSpell);

        note.setCreatedByUser(currentUser);
        note.setModifiedByUser(currentUser);
        note.setEditable(true);
        String orgName = hospital.getHospitalName();

        note.putValue("ReferringUser", getValueData(currentUser.getUsername()));
        note.putValue("ReferringHospitalCode", getValueData(orgCode));
        note.putValue("ReferringHospitalName", getValueData(orgName));
        note.putValue("ReferredToUser",
                getValueData(referredToClinicianOrTeamName)
        );
        note.putValue("ImageTransport", getValueData(methodUsedToRequestImages));
        Date now = new Date();

        // Date and time come from the same instant, now, which is also written as the referral
        // date after the reload below.
        note.putValue("ReferralDate", getValueData(ReferralFieldConstants.sdf.format(now)));
        note.putValue("ReferralTime", getValueData(ReferralFieldConstants.sdfHour.format(now)));

        // The note is saved before the audit so that its id exists for the audit record.
        consultationNoteDao.saveOrUpdate(note);
        String action = "Form Saved";
        String actionMsg = note.getFormName() + ".id=" + note.getId();
        Auditor.logAuditRecords(currentUser.getId(), patient.getId(), action, actionMsg, "REFERRALS", note.getId());


        // Need an updated Patient to get the most recent caraspell and notify
        patient = patientDao.load(patient.getId());
        // After the reload, the care spell is taken from the fresh patient and the ReferralDetails
        // object from before the reload is attached to it again, with its date and back-reference
        // set, before the patient is saved.
        currentCareSpell = patient.getCarespellById(currentCareSpell.getId());
        currentCareSpell.setReferralDetails(referralDetails);
        currentCareSpell.getReferralDetails().setReferralDate(now);
        currentCareSpell.getReferralDetails().setCareSpell(currentCareSpell);
        currentCareSpell.setReferralDetails(currentCareSpell.getReferralDetails());
        patient.addCareSpellForReferrals(currentCareSpell);
        patientDao.saveOrUpdate(patient);
        // A missing definition only logs a setup error and skips notification; the rest of the
        // submission continues.
        FormDefinition def = (FormDefinition) formDomain.find(note.getFormName());
        if (def == null) {
            log.error("Setup error: unable to find definition for '" + formName + "'. "
                    + "Check the form definition is imported and check the webapp.property for 'emdt.basingstoke.uniqueStringPath'");
        } else {
            // notify about the saved form
            NotificationEngine.notify(currentUser, patient, def, note, formDomain);
        }

        // Send a referral confirmation to the current user
        sendSuccessEmail(patient, currentUser, currentUser, currentCareSpell, referredToHospital);

        // send copy of email to some other users
        User referringSpecialistUser = referralDetails.getReferringSpecialistUser();
        // The referring specialist gets a separate confirmation unless their username equals the
        // current user's, who has already been sent one.
        if (!referringSpecialistUser.getUsername().equals(currentUser.getUsername()))
            sendSuccessEmail(patient, currentUser, referringSpecialistUser, currentCareSpell, referredToHospital);
        try {
            // Each supporting staff member of the current user gets a confirmation; a null staff
            // set throws NullPointerException, which is caught and only logged.
            Set<User> supportingStaffList = currentUser.getSupportingStaffs();
            for (User user : supportingStaffList) {
                sendSuccessEmail(patient, currentUser, user, currentCareSpell, referredToHospital);
            }
        } catch (NullPointerException npe) {
            log.debug("Supporting staff is null" + npe.getMessage());
        }
        PatientXMLArchiver.exportPatientRecordToXML(patient, currentUser);
        patient = patientDao.load(patient.getId());
    }

    /**
     * Collects recipients in a HashSet, so a user reached twice, such as a clinician who is also
     * another clinician's supporting staff, is emailed once according to User equality. A team
     * referral notifies every clinician of the definition plus each one's supporting staff;
     * otherwise the referred-to user and their staff are notified. The emails go out only when
     * submitter is true.
     */
    private void notifyUsersReceivingReferral(Patient patient, CareSpell currentCareSpell, User currentUser, boolean submitter) {
        ReferralDetails referral = currentCareSpell.getReferralDetails();
        Set<User> usersToNotifyOfReferral = new HashSet<User>();

        // if a team is referred to, notify all of them. Otherwise just send to referred to clinician.
        boolean referringToTeam = false;
        // A null team flag is treated as not a team.
        if (referral.getTeam() != null && referral.getTeam()) {
            referringToTeam = true;
        }

        if (referringToTeam) {
            List<User> referralClinicianTeamMembers = referral.getReferralsDefinition().getClinicians();
            for (User referralTeamMember : referralClinicianTeamMembers) {
                usersToNotifyOfReferral.add(referralTeamMember);

                // Fetch all the supporting staffs of the respective user and add them to the list of users to be notified.

                log.info("Fetching all supporting staff for the user : " + referralTeamMember.getUsername());

                try {
                    Set<User> supportingStaffList = referralTeamMember.getSupportingStaffs();
                    // A null staff set raises NullPointerException here and is caught, so that
                    // member is still notified without staff.
                    if (supportingStaffList.size() > 0) {
                        log.info(" Copy of the email to be sent to supporting staff : " + supportingStaffList);
                        usersToNotifyOfReferral.addAll(supportingStaffList);
                    }
                } catch (NullPointerException NE) {
                    log.warn("Supporting staff list returned was null for " + referralTeamMember.getUsername());
                }
            }
        } else {
            User referringToClinician = referral.getReferredToUser();
            usersToNotifyOfReferral.add(referringToClinician);
            // Fetch all the supporting staffs of the respective user and add them to the list of users to be notified.

            log.info("Fetching all supporting staff for the user : " + referringToClinician.getUsername());

            try {
                Set<User> supportingStaffList = referringToClinician.getSupportingStaffs();
                if (supportingStaffList.size() > 0) {
                    log.info(" Copy of the email to be sent to supporting staff : " + supportingStaffList);
                    usersToNotifyOfReferral.addAll(supportingStaffList);
                }
            } catch (NullPointerException NE) {
                log.warn("Supporting staff list returned was null " + referringToClinician.getUsername());
            }
        }

        // send an email to all relevant users notifying this referral
        if (submitter) sendEmail(patient, currentUser, usersToNotifyOfReferral);
    }

    /**
     * Throws IllegalArgumentException before changing anything when the care spell has no referral
     * details. Otherwise it sets the status to referred, keeps an existing referrer, sets both
     * hospital ids and the referral date, applies non-null notes, and saves the patient. The
     * details object is the one taken from the argument before the care spell is re-resolved from
     * the patient.
     */
    private void sendReferral(Patient patient, CareSpell currentCareSpell, User currentUser, String notes) {
        ReferralDetails referralDetails = currentCareSpell.getReferralDetails();
        if (referralDetails == null) {
            throw new IllegalArgumentException("CareSpell ReferralDetails must not be null");
        }
        currentCareSpell = patient.getCarespellById(currentCareSpell.getId());
        currentCareSpell.setModifiedDate(new Date());
        String lReferredFrom = null;
        // Set referral status

        referralDetails.setReferralStatus(ReferralsUtil.STATUS_REFERRED);

        // Set referredFromUser
        if (referralDetails.getReferredFromUser() != null) {
            lReferredFrom = referralDetails.getReferredFromUser().getUsername();
        }
        // A missing referrer, or one whose username is empty, is replaced by the current user.
        if (StringUtils.isEmpty(lReferredFrom))
            referralDetails.setReferredFromUser(currentUser);

        // Set referredFromHospital
        referralDetails.setReferringFromHospitalId(currentUser.getHospital().getId());

        //Set referredToHospital
        referralDetails.setReferringToHospitalId(referralDetails.getReferralsDefinition().getHospitalId());

        // set referral date
        referralDetails.setReferralDate(new Date());

        if (notes != null) referralDetails.setReferralNotes(notes);

        // Finally add to patient and save
        patient.addCareSpellForReferrals(currentCareSpell);
        patient.setModifiedDate(new Date());
        patientDao.saveOrUpdate(patient);

    }

    /**
     * Send a patient referred message.
     *
     * @param patient
     * @param currentUser
     * @param messageRecipientUser
     */
    private void sendSuccessEmail(Patient patient, User currentUser, User messageRecipientUser, CareSpell lCareSpell, Hospitals centralHubHospital) {

        // Builds a patient-referred message for one recipient. The referring hospital is looked up
        // from the stored hospital id; if the lookup throws HospitalException the message is sent
        // with a null referring hospital. Unlike the two sendEmail methods, no messaging type is
        // set here.
        MessagingDTO lMessagingDTO = new MessagingDTO();

        lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.PATIENT_REFERRED);
        lMessagingDTO.setCurrentUser(currentUser);
        lMessagingDTO.setlPatient(patient);
        lMessagingDTO.setlToUser(messageRecipientUser);

        ReferralDetails lReferralDetails = lCareSpell.getReferralDetails();

        if (lReferralDetails != null) {
            Integer lReferringHospitalId = lReferralDetails.getReferringFromHospitalId();

            Hospitals lReferringHospital = null;
            try {
                lReferringHospital = hospitalsService.getHospitalById(lReferringHospitalId);
            } catch (HospitalException e) {
                e.printStackTrace();
            }

            lMessagingDTO.setlReferringHospital(lReferringHospital);

            lMessagingDTO.setlReferralDetails(lReferralDetails);
        }

        lMessagingDTO.setlCurrentCareSpell(lCareSpell);
        lMessagingDTO.setlHubHospital(centralHubHospital);

        MessagingEngine.messaging(lMessagingDTO);
    }

    /**
     * Sends one comment-made email and audits it. The link is the server.url property with the
     * comments report path appended directly, so any separating slash must come from the property
     * value.
     */
    private void sendEmail(User currentUser, Patient patient, CareSpell lCareSpell, User lToUser, String lFormname) {

        String emailSubject = "New comment notification";

        MessagingDTO lMessagingDTO = new MessagingDTO();

        lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);

        lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.COMMENT_MADE);
        lMessagingDTO.setCurrentUser(currentUser);
        lMessagingDTO.setlPatient(patient);
        lMessagingDTO.setlToUser(lToUser);
        lMessagingDTO.setlCurrentCareSpell(lCareSpell);
        lMessagingDTO.setLformName(lFormname);

        String serverLink = WebApp.properties.getProperty("server.url");
        String link = serverLink + "nationalMDT/commentsReport.form" + "?dateRange=Today";

        lMessagingDTO.setLink(link);

        MessagingEngine.messaging(lMessagingDTO);

        String emailMsg = emailSubject + " from  " + currentUser.getEmail() + ", to  " + lToUser.getEmail();

        Auditor.logAuditRecords(currentUser.getId(), patient.getId(), emailaction, emailMsg, "REFERRALS", null);
    }

    /**
     * Sends one new-patient-arrival email per recipient, each with its own DTO and audit record.
     * It uses the first care spell in the patient's list. The hospital lookup repeats for every
     * recipient; if it throws, the value from an earlier recipient, or null, is kept, and null
     * shows as "Unknown hospital".
     */
    private void sendEmail(Patient patient, User currentUser, Set<User> messageRecipients) {
        // Create Message Bean

        String fromEmailId = currentUser.getEmail();
        String emailSubject = "New Patient Referral Arrived from " + currentUser.getFullName();

        List<CareSpell> lCareSpellList = patient.getCareSpells();

        CareSpell lCareSpell = lCareSpellList.get(0);

        Hospitals referringHospital = null;

        for (User user : messageRecipients) {
            String toEmailAddress = user.getEmail();

            MessagingDTO lMessagingDTO = new MessagingDTO();

            lMessagingDTO.setlPatient(patient);

            lMessagingDTO.setlToUser(user);

            lMessagingDTO.setCurrentUser(currentUser);

            lMessagingDTO.setlSubject(emailSubject);

            lMessagingDTO.setlCurrentCareSpell(lCareSpell);

            lMessagingDTO.setlReferralDetails(lCareSpell.getReferralDetails());

            if (lCareSpell.getReferralDetails() != null) {
                Integer referringHospitalId = lCareSpell.getReferralDetails().getReferringFromHospitalId();
                try {
                    referringHospital = hospitalsService.getHospitalById(referringHospitalId);
                } catch (HospitalException e) {
                    e.printStackTrace();
                }
            }

            lMessagingDTO.setlRemoteHospitalName(referringHospital != null ? referringHospital.getHospitalName() : "Unknown hospital");
            lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.NEW_PATIENT_ARRIVAL);
            lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);

            MessagingEngine.messaging(lMessagingDTO);

            String message = emailSubject + ". Sender:   " + fromEmailId + ", recipient:  " + toEmailAddress;
            Auditor.logAuditRecords(currentUser.getId(), patient.getId(), emailaction, message, "REFERRALS", null);
        }
    }

    /**
     * @param patient
     * @param orgCode
     * @param referralDetails
     * @param filledInImagingFormNames
     * @param selectedMethodCode
     * @param imgTransferInterfaceClassName
     * @param accessionNumbers
     * @param noteId
     * @param currentCareSpell
     * @param imageInterfaceEnabled
     */
    private void processImageTransfer(Patient patient, String orgCode,
            ReferralDetails referralDetails, List<String> filledInImagingFormNames,
            String selectedMethodCode, String imgTransferInterfaceClassName,
            Map<Integer, String> accessionNumbers, Integer noteId,
            CareSpell currentCareSpell, User curerntUser, boolean imageInterfaceEnabled,
            boolean imageTransferSupported) {

        // A note id with a null accession number only logs; no status or transfer log is written
        // for it.
        String accessionNumber = accessionNumbers.get(noteId);

        log.info("Requesting image for current patient " + patient.getNhsNumber()
                + " from hospital org code " + orgCode + " accession number "
                + accessionNumber
                + " using method " + selectedMethodCode
                + " implementation class is " + imgTransferInterfaceClassName
        );
        if (accessionNumber != null) {
            String errorMessage = "";
            // Audit status -- image requested
            int imageStatus = ReferralsUtil.IMAGE_STATUS_REQUESTED;
            // A null, blank or literal "null" interface class name means no request is attempted,
            // and the status is recorded as still requested.
            if (imgTransferInterfaceClassName == null
                    || "null".equalsIgnoreCase(imgTransferInterfaceClassName)
                    || imgTransferInterfaceClassName.trim().length() == 0) {
            } else {
                log.debug("Image interface available? " + imageInterfaceEnabled);
                log.debug("Image transfer supported? " + imageTransferSupported);
                // With interfaces disabled, transfer unsupported or no filled image forms, the
                // status becomes cancelled and an audit record is written; the later update step
                // stores nothing when the form list is empty.
                if (!imageInterfaceEnabled || !imageTransferSupported
                        || filledInImagingFormNames == null
                        || filledInImagingFormNames.isEmpty()) {

                    // Audit status -- image failed because not available or transfer not supported or there are no imaging forms
                    imageStatus = ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED;
                    log.warn("Not requesting images using interface because interface is not available");
                    errorMessage = "Unable to request image because image requests are not enabled.";
                    String imgTransCancelAction = "Image Transfer Cancelled";
                    String imgTransCancelMsg = errorMessage + " for patient  " + patient.getId() + ", Nhs Number:" + patient.getNhsNumber();
                    Auditor.logAuditRecords(curerntUser.getId(), patient.getId(), imgTransCancelAction, imgTransCancelMsg, "REFERRALS", null);
                } else {
                    try {
                        // A true result records requested and audits the request, false records
                        // failed and audits that images did not arrive, and an exception records
                        // failed with its message but writes no audit record.
                        if (imageTransferRequestService.requestImageTransfer(
                                imgTransferInterfaceClassName,
                                patient,
                                orgCode,
                                accessionNumber,
                                referralDetails.getReferringHospitalNumber()
                        )) {
                            imageStatus = ReferralsUtil.IMAGE_STATUS_REQUESTED;
                            String imgReqAction = "Image Requested";
                            String imgReqMessage = "Patient Details " + patient.getId() + " Name:" + patient.getFullName() + " NHs Number:" + patient.getNhsNumber() + ", Accession Number " + accessionNumber;
                            Auditor.logAuditRecords(curerntUser.getId(), patient.getId(), imgReqAction, imgReqMessage, "REFERRALS", null);
                            errorMessage = "";
                        } else {
                            imageStatus = ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED;
                            errorMessage = "Unable to request images from remote hospital";
                            String imgNotArrAction = "Image Not Arrived";
                            String imgNotArrMsg = errorMessage + " for patient  " + patient.getId() + ", Nhs Number = " + patient.getNhsNumber();
                            Auditor.logAuditRecords(curerntUser.getId(), patient.getId(), imgNotArrAction, imgNotArrMsg, "REFERRALS", null);
                        }
                    } catch (Exception e) {
                        log.error("Unable to send request image transfer: "
                                + e.getMessage());
                        errorMessage = "Unable to request image. (error: "
                                + e.getMessage() + ")";
                        imageStatus = ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED;
                    }
                }
            }
            // record the imaging status and the transfer log entry for this accession number
            updateImgStatusAndTransferLog(patient, filledInImagingFormNames,
                    selectedMethodCode,
                    imgTransferInterfaceClassName, noteId, accessionNumber,
                    errorMessage, imageStatus, currentCareSpell, curerntUser);

        }
    }


    /**
     * @param patient
     * @param filledInImagingFormNames
     * @param selectedMethodCode
     * @param imgTransferInterfaceClassName
     * @param noteId
     * @param accessionNumber
     * @param errorMessage
     * @param imageStatus
     * @param currentCareSpell
     */
    private void updateImgStatusAndTransferLog(Patient patient,
            List<String> filledInImagingFormNames, String selectedMethodCode,
            String imgTransferInterfaceClassName, Integer noteId,
            String accessionNumber, String errorMessage, int imageStatus,
            CareSpell currentCareSpell, User currentUser) {
        // Nothing is stored when no image forms were filled, so the status and the transfer log
        // are written only for real imaging notes.
        Hospitals hospitals = currentUser.getHospital();
        if (filledInImagingFormNames != null && !filledInImagingFormNames.isEmpty()) {
            ImagingStatus imgStatus = new ImagingStatus();
            imgStatus.setAccessionNumber(accessionNumber);
            imgStatus.setNoteId(noteId);
            imgStatus.setLastModifiedDate(new Date());
            imgStatus.setStartDate(new Date());

            // The transfer method is fetched again by code, so the stored status refers to the
            // method the user selected.
            ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(selectedMethodCode);

            imgStatus.setImageTransferMethod(imageTransferMethod);

            imgStatus.setHospital(hospitals);
            imgStatus.setUserId(currentUser.getId());
            imgStatus.setPatient(patient);
            imgStatus.setErrorDescription(errorMessage);
            imgStatus.setNotified(false);
            imgStatus.setCarespellId(currentCareSpell.getId());
            imgStatus.setCurrentStatus(imageStatus);
            // Matched by substring on the class name. The image details for this one accession
            // number are read back, and each result with a message overwrites the error
            // description as "code : message", so the last such result wins.
            if (imgTransferInterfaceClassName != null
                    && imgTransferInterfaceClassName.contains("IEPImagingService")) {
                // while using imaging direct get the status again
                List<String> accessionNumbers = new ArrayList<String>();
                accessionNumbers.add(accessionNumber);
                List<IepImageDetails> iepImageDetails =
                        iepImagingServiceApp.loadIepImageDetailsListByAccessionNo(accessionNumbers);
                for (IepImageDetails iepImageDetails2 : iepImageDetails) {
                    if (iepImageDetails2.getResultMessage() != null) {
                        imgStatus.setErrorDescription(iepImageDetails2.getResultCode() + " : " + iepImageDetails2.getResultMessage());
                    }
                }

            }

            // A failed save is only logged, and the transfer log below is still written.
            try {
                imagingStatusService.saveImageStatusDetails(List.of(imgStatus));
                // add the patient to a meeting for this accession number
                if (2 == imgStatus.getCurrentStatus() && (!StringUtils.isEmpty(patient.getHospitalNumber()))) {
                    imagingStatusService.addPatientToMeeting(patient, imgStatus.getAccessionNumber(), currentUser);
                }

            } catch (Exception e) {
                log.error("Problem saving image status record for accession number '" + accessionNumber + "'", e);
            }
            updateImageTransferLog(imgStatus);
        }
    }


    /**
     * Builds a transfer log entry that mirrors the imaging status: accession number, note, method
     * code, user and patient. The event text comes from ReferralsUtil for the numeric status.
     */
    private void updateImageTransferLog(ImagingStatus imgStatus) {
        ImageTransferLog imgTransLog = new ImageTransferLog();
        imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
        imgTransLog.setNoteId(imgStatus.getNoteId());
        imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod() != null
                ? imgStatus.getImageTransferMethod().getImgTransCode() : null);

        Integer status = imgStatus.getCurrentStatus();
        String description = ReferralsUtil.getImagingStatusMessages(status);
        imgTransLog.setEventDescription(description);
        imgTransLog.setPatientId(imgStatus.getPatient().getId());
        imgTransLog.setEventDate(new Date());
        imgTransLog.setUserId(imgStatus.getUserId());
        // The error description is copied only when it is non-null; an empty string is still
        // copied.
        if (imgStatus.getErrorDescription() != null) {
            imgTransLog.setErrorDescription(imgStatus.getErrorDescription());
        }
        imgTransLogservice.saveImageTransferLogDetails(imgTransLog);

    }

    /**
     * Returns a new map with one key, the images group, listing six image form paths, each being
     * the unique path prefix followed by a scan form name, for example prefix plus
     * "PostChemoMRIScan". primarySite does not change the result.
     */
    @Override
    public Map<String, String[]> populateMandatoryForms(String primarySite) {
        Map<String, String[]> mandatoryForms = new HashMap<String, String[]>();
        String uniqueString = ReferralsUtil.getUniquePath();
        mandatoryForms.put("Images and Reports", new String[]{
                uniqueString + "PreTreatmentCTScan",
                uniqueString + "PreTreatmentMRIScan",
                uniqueString + "PreTreatmentPETCTScan",
                uniqueString + "PostChemoCTScan",
                uniqueString + "PostChemoMRIScan",
                uniqueString + "OtherScan"});
        return mandatoryForms;
    }

    /**
     * Removes only the referral from the last care spell, leaving the patient and its notes in
     * place. The referral id is read first, then the care spell is detached from its details and
     * saved (no id yet) or merged, and only then are the details deleted by id. Any exception is
     * logged and returns false without an audit record; success writes one audit record.
     */
    @Override
    public boolean deletePatientNMDMDetails(Patient patient, User currentUser) {
        CareSpell currentcs = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
        Integer[] referralDetailsIds = null;
        if (currentcs.getReferralDetails() != null) {
            referralDetailsIds = new Integer[1];
            referralDetailsIds[0] = currentcs.getReferralDetails().getReferralId();
        }
        try {
            currentcs.setReferralDetails(null);

            if (currentcs.getId() == null) {
                careSpellDao.save(currentcs);
            } else {
                careSpellDao.merge(currentcs);
            }
            if (referralDetailsIds != null && referralDetailsIds.length > 0) {
                referralDetailsDao.delete(referralDetailsIds);
            }
        } catch (Exception e) {
            log.error("failed to delete patient " + patient.getFullName() + ": " + e.getMessage());
            return false;
        }
        String pateintDeleteAction = "NMDM Submission deleted";
        String patientDeletionMsg = "NMDM Patient Details  Name:" + patient.getFullName() + ", NHS Number:" + patient.getNhsNumber();
        Auditor.logAuditRecords(currentUser.getId(), patient.getId(), pateintDeleteAction, patientDeletionMsg, "REFERRALS", null);
        return true;
    }
}
