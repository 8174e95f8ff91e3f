/*
 * Static helpers behind the meeting screens, which fetch their services by bean name from the
 * Spring context on each call. One path opens or builds the consultation note for a meeting item,
 * picks its care spell from the meeting's tumour group and wraps it in a form view. Another
 * gathers imaging notes whose transfer has completed into status DTOs with elapsed hours. A third
 * renders the meeting print page to a PDF on disk in a background thread. The rest pick a care
 * spell by pathway and attach response notes to a meeting item; only the logger and a date format
 * are shared statics.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.HttpUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class MeetingUtils {

    private static final Logger log = LoggerFactory.getLogger(MeetingUtils.class);

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    /**
     * Get the Meeting Item record's consultationNote (or create a new one) for
     * the meeting form and wrap it in a ConsultationNoteForm.
     *
     * @param meeting
     *            - Meeting
     * @param meetingItem
     *            - Meeting Item
     * @param formDomain
     *            - Form Domain
     * @param realPath
     *            - Real Path
     * @param user
     *            - Adding User
     * @return consultationNoteForm - form holding the ConsultationNote (either the
     *         existing one, or a newly created one)
     */
    public static ConsultationNoteForm getMeetingItemConsultationNote(Meeting meeting, MeetingItem meetingItem,
            FormDomain formDomain, String realPath, User user) {

        // Fetched by bean name on each call, since these static helpers hold no injected services.
        final ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
        ConsultationNoteForm consultationNoteForm = new ConsultationNoteForm();

        FormDefinition fd = null;

        // With no form path, or a path the form domain cannot resolve, fd stays null and the
        // caller gets a ConsultationNoteForm on which reset was never called.
        if (meeting.getFormPath() != null) {
            fd = (FormDefinition) formDomain.find(meeting.getFormPath());
        }

        if (fd != null) {
            ConsultationNote note = null;

            // An existing note is reused only if the item points at one and it is not flagged
            // deleted; a deleted note is treated as absent and a fresh one is built.
            if (meetingItem != null && meetingItem.getConsultationNoteId() != null) {
                note = consultationNoteService.load(meetingItem.getConsultationNoteId());

                if (note.isDeleted()) {
                    note = null;
                }
            }

            if (note == null) {
                note = new ConsultationNote();
                note.setCreatedByUser(user);
                note.setModifiedByUser(user);
                note.setFormName(fd.getPath().toString());
                note.setFormName(fd.getPath().toString());
                // The first spell whose primary site or referral speciality equals the meeting's
                // tumour group wins, else the patient's first spell. Example: spells [A with site
                // X, B with speciality Y] give B at a meeting for group Y and A at a meeting for
                // group Z. With no spells csid stays null and the note gets a null care spell id.
                Integer csid = null;
                List<CareSpell> csList = meetingItem != null ? meetingItem.getPatientDiscussed().getCareSpells() : null;

                if (csList == null || csList.size() == 0) {
                    log.error("Current meeting patient does not have any carespells!  Why?");
                } else {
                    for (CareSpell careSpell : csList) {
                        if ((StringUtils.isNotEmpty(careSpell.getPrimarySite()) && careSpell
                                .getPrimarySite().equals(meeting.getTumourGroup()))
                                || (careSpell.getReferralsDefinition() != null && careSpell
                                        .getReferralsDefinition().getSpeciality()
                                        .equals(meeting.getTumourGroup()))) {
                            // speciality is used as the multidisciplinary group

                            csid = careSpell.getId();
                            break;
                        }
                    }
                    if (csid == null) {
                        csid = csList.get(0).getId();
                    }
                }
                log.debug("setting note.csid to " + csid
                        + ", was previously " + note.getCareSpellId());
                note.setCareSpellId(csid);
            }

            // Locking flows one way: a locked meeting marks the note both locked and read-only,
            // while an unlocked meeting leaves the note's own lock in force.
            if (meeting.isLocked() || note.getLocked()) {
                note.setEditable(false);
                note.setLocked(true);
            } else {
                note.setEditable(true);
            }

            FormView formView = new FormView(fd, note, realPath, "emdt");
            // The letter template is looked for under the tiles forms folder, in a subfolder named
            // after the note's form path.
            String letterPath = realPath + "/webapp/emdt/tiles/forms/" + note.getFormName()
                    + "/letter.jsp";
            consultationNoteForm.reset(formView, letterPath);
        }

        return consultationNoteForm;
    }

    /**
     *    Get Imaging details for a specific Patient for Imaging record.
     *
     * @param formDomain
     *            - Form Domain
     * @param meetingItem
     *            - Meeting Item
     * @return imagingStatusList - imaging status details.
     */
    public static List<ImagingStatusDTO> imagingRecord(FormDomain formDomain,MeetingItem meetingItem) {

        final ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
        List<ImagingStatusDTO> imagingStatusList = new ArrayList<ImagingStatusDTO>();
        //Check for property ENABLED and do not go further if its not enabled
        String imagingEnabled = WebApp.properties.getProperty("emdt.meeting.imaging.enabled");
        // Imaging runs when the property is missing or empty, and for any value except exactly
        // "false", so "False" or "no" still enable it.
        if(StringUtils.isEmpty(imagingEnabled)||(StringUtils.isNotEmpty(imagingEnabled) && !imagingEnabled.equals("false") ))
        {
        Patient currentPatient = meetingItem.getPatientDiscussed();

        if(currentPatient.getCareSpells() == null || currentPatient.getCareSpells().size() == 0) {
            return imagingStatusList;
        }
        // Only the first care spell, in whatever order the list currently holds, is searched for
        // imaging notes.
        CareSpell currentCareSpell = currentPatient.getCareSpells().get(0);

        List<ConsultationNote> notes = consultationNoteService.list(currentPatient, currentCareSpell);
        for (ConsultationNote consultationNote : notes) {

            // Notes made with these three referral forms are skipped even if they carry an
            // accession number.
            if ((consultationNote.getFormName()!=null&&consultationNote.getFormName().equals("/EMDT/Referrals/ImageStatusUpdate")) ||
                    (consultationNote.getFormName()!=null&&consultationNote.getFormName().equals("/EMDT/Referrals/ReferralMetaData")) ||
                    (consultationNote.getFormName()!=null&&consultationNote.getFormName().equals("/EMDT/Referrals/Response")))
            {continue;}

            Boolean isImage = false;

            //Check the corresponding consultationnote has accession number or not
            for (String formValue : consultationNote.getKeys()) {
                if (formValue.equals("AccessionNumber")) {
                    isImage = true;

                    break;
                }
            }
            if (isImage) {

                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                String accessionNumber = ValueData.getCode(consultationNote.getValue("AccessionNumber"));
                // An absent DateOfScan becomes the empty string, which fails parsing; the parse
                // error is printed and date stays null, as it does for any text not in dd/MM/yyyy
                // form.
                String dateOfScan = consultationNote.getValue("DateOfScan") != null ? consultationNote.getValue("DateOfScan").getCode() : "";
                Date date = null;
                if(dateOfScan!=null){
                    try {
                        date = df.parse(dateOfScan);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if(accessionNumber!=null&&accessionNumber.trim().length()>0){
                    ImagingStatusService imagingStatusService = (ImagingStatusService) SpringApplicationContext.getBean("imagingStatusService");
                    ImagingStatus imagingStatusRecord = imagingStatusService.loadRecordByAccessionNum(accessionNumber, consultationNote.getId());
                    // Only accessions whose status record has the arrived/transfer-completed
                    // status are returned; a missing record or any other status drops the note.
                    if(imagingStatusRecord!=null&&imagingStatusRecord.getCurrentStatus().equals(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED))
                    {
                        FormDefinition def = (FormDefinition) formDomain.find(consultationNote.getFormName());
                        ImagingStatusDTO imagingStatus = new ImagingStatusDTO();
                        imagingStatus.setFormId(def.getId());

                        imagingStatus.setNoteId(consultationNote.getId());
                        imagingStatus.setNoteGuid(consultationNote.getGuid());
                        imagingStatus.setFormName(consultationNote.getFormName());
                        imagingStatus.setDescription(def.getLabel());
                        imagingStatus.setFormName(def.getName());

                        // Walks the pages, sections and fields of the form definition, casting
                        // every third-level child to FormField. Each field with input type 9
                        // overwrites the report names with its stored value split on '|', so
                        // "a.pdf|b.pdf" gives two names, and only the last such field is kept.
                        for (AFObject formPage : def.getChildren()){
                            for (AFObject formSection : formPage.getChildren()){
                                for (AFObject formFieldObject : formSection.getChildren()){

                                    FormField formField = (FormField) formFieldObject;
                                    int inputType = formField.getInputType();

                                    if(9 == inputType){

                                        String valueFromDatabase =  consultationNote.getValue(formField.getName()) != null ? consultationNote.getValue(formField.getName()).getCode() : "" ;
                                        if(valueFromDatabase != null){
                                            String fileNames[] = valueFromDatabase.split("\\|");

                                            imagingStatus.setReportNames(fileNames);
                                        }
                                    }
                                }
                            }
                        }

                        imagingStatus.setAccessionNum(accessionNumber);
                        imagingStatus.setStatus(imagingStatusRecord.getCurrentStatus());
                        imagingStatus.setRequestedDate(imagingStatusRecord.getStartDate());

                        if(date != null){
                            imagingStatus.setDateOfScan(date);
                        }else{
                            log.debug("date of scan is empty or null for record.");
                        }

                        // The description is derived from the status just copied from the imaging
                        // record.
                        imagingStatus.setStatusDescription(ReferralsUtil.getImgStatusMessagesForTracking(imagingStatus.getStatus()));

                        if(imagingStatus.getStatus().equals(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED)){

                            imagingStatus.setArrivedDate(consultationNote.getModifiedDate());
                        }
                        // Max and elapsed hours are filled only when the record's transfer method
                        // resolves to a method with a non-zero maximum; otherwise those DTO fields
                        // are left unset.
                        ImageTransferMethod imgTransferMethod = imagingStatusService.getImgTransMethod(imagingStatusRecord.getImageTransferMethod().getImgTransCode());
                        if(imgTransferMethod!=null)
                        {
                            Integer maxHours = imgTransferMethod.getMaxHours();
                            if (maxHours!=null&&maxHours!=0) {
                                Date dateRequested = imagingStatusRecord.getStartDate();
                                imagingStatus.setMaxHours(maxHours);
                                Date currentDate = new Date();
                                SDF.format(currentDate);
                                //get the difference in hours
                                long elapsedTime = getElapsedTime(dateRequested, currentDate);
                                imagingStatus.setElapsedTime(elapsedTime);
                            }
                        }
                        imagingStatusList.add(imagingStatus);
                    }
                }
            }
        }}
        return imagingStatusList;
    }



    /**
     * Take 2 dates, and return the difference in whole hours
     *
     * @param d1
     *            - Date1
     * @param d2
     *            - Date2
     * @return long - difference in hours
     */
    private static long getElapsedTime(Date d1, Date d2) {
        // Integer division truncates toward zero. With d1 at 10:00 and d2 at 13:59 the gap is
        // 14,340,000 ms, giving 3 hours; if d2 is 90 minutes before d1 the result is -1.
        long milis1 = d1.getTime();
        long milis2 = d2.getTime();

        long diff = milis2 - milis1;
        long diffHours = diff / (60 * 60 * 1000);

        return diffHours;
    }
    /**
     * When Patient has more than one care spell - this will change the
     * carespell to be within the pathway of the first sorted carespell.
     *
     * @param myPatient
     *            - Patient
     * @param cs
     *            - CareSpell returned when the patient has no carespells
     * @return the carespell to use
     */
    public static CareSpell interPathwaySwitch(Patient myPatient, CareSpell cs) {
        // With no care spells the passed-in cs is returned untouched, so callers supply the
        // fallback.
        if (myPatient.getCareSpells() != null && myPatient.getCareSpells().size() > 0) {

            List<CareSpell> carespellList = myPatient.getCareSpells();
            // Sorts the list returned by getCareSpells in place, by CareSpell's natural order,
            // before picking the first entry.
            Collections.sort(carespellList);

            ReferralsDefinition referralDefinition = carespellList.get(0).getReferralsDefinition();
            // Looks up the patient's spell on the same pathway as the first sorted spell; if none
            // is found, the first sorted spell itself is used.
            cs = myPatient.getCarespellByPathway(referralDefinition);

            if (cs == null) {
                cs = carespellList.get(0);
            }

        }

        return cs;
    }

    /**
     * In a background thread, the contents of the meeting page are converted to
     * PDF and saved in the archive folder on the local disk.
     *
     * @param sessionId
     *            - Session Id
     * @param currentUser
     *            - User calling this method
     * @param meeting
     *            - Meeting
     */

    public static void archiveMeetingDetails(final String sessionId, final User currentUser,
            final Meeting meeting) {

        // The work runs on a new thread named archive_meeting_details, so the caller returns at
        // once and never sees the outcome.
        new Thread("archive_meeting_details") {
            @Override
            public void run() {
                try {
                    String isArchiveEnabled = WebApp.properties.getProperty("emdt.archive.pdf.enabled");
                    // Archiving happens only when the property is "true" in any letter case;
                    // anything else, including absence, just logs at debug.
                    if ("true".equalsIgnoreCase(isArchiveEnabled)) {

                        String jsessionid = sessionId;
                        String jspUrl = "meetings/printPatientsInCurrentMeeting.jsp";
                        String urlString = WebApp.properties.getProperty("server.url") + jspUrl;

                        // The caller's session id is reused to fetch the print page as that user;
                        // only when it is empty does the thread log on with a fixed account to get
                        // one.
                        if (StringUtils.isEmpty(jsessionid)) {
                            String jsessionid_full = HttpUtils.logon(urlString, "admin", "PASSWORD_PLACEHOLDER");
                            jsessionid = HttpUtils.getSessionId(jsessionid_full);
                        }

                        String destinationDirectoryPath = WebApp.properties.getProperty("emdt.archive.pdf.location");
                        // The PDF is written inside the location folder, whether or not the
                        // location ends in a separator.
                        if (destinationDirectoryPath != null && destinationDirectoryPath.trim().length() >0) {

                            File directory = new File(destinationDirectoryPath);
                            // Create the archive folder if it does not already exist
                            if (!directory.exists()) {
                                try {
                                    // mkdirs reports failure by returning false rather than
                                    // throwing, so the exists check below is what decides whether
                                    // to continue.
                                    directory.mkdirs();
                                    log.info("Created archive folder " + destinationDirectoryPath);
                                } catch (Exception e) {
                                    log.error("Archive folder did not exist and could not create it : " + destinationDirectoryPath, e);
                                }
                            }
                            if (directory.exists()) {
                                // Fetches the JSP over HTTP with the session, turns the response
                                // into XHTML, parses it to a DOM, then renders that DOM to PDF
                                // bytes.
                                HttpURLConnection connection = JspToPdfUtils.openConnection(urlString,jsessionid);
                                ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);
                                Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, false);

                                SimpleDateFormat sdfMtgDate = new SimpleDateFormat("dd_MMM_yyyy_HHmm");
                                // The name combines hospital name, meeting date to the minute and
                                // archive time to the second, so repeat archives of one meeting
                                // get distinct files unless two are made within the same second.
                                String pdfName = "Meeting_at_"+meeting.getHospital().getHospitalName()+"_on_"+sdfMtgDate.format(meeting.getDate());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MMM_yyyy_HHmmss");
                                byte[] buff = JspToPdfUtils.getByteArray(document, urlString);
                                pdfName = pdfName+"_archive_date_"+ dateFormat.format(new Date());
                                String fullDestinationFilePath = new File(directory, pdfName + ".pdf").getPath();
                                log.debug("Name of PDF is :" + fullDestinationFilePath);
                                File destinationFile = new File(fullDestinationFilePath);
                                FileOutputStream out = new FileOutputStream(destinationFile);
                                try {
                                    out.write(buff);
                                    out.flush();
                                } finally {
                                    out.close();
                                }

                                String action = "Meeting Archive";
                                String pdfMsg = "Meeting Details archived  Name: "+meeting.getTitle()+", meeting date :"+meeting.getDate();
                                // The audit record is written only after the PDF file has been
                                // written and closed.
                                Auditor.logAuditRecords(currentUser.getId(), null, action, pdfMsg, "REFERRALS", null);
                            } else {
                                log.warn("The archive folder does not exist: " + destinationDirectoryPath);
                            }
                        } else {
                            log.error("Setup error: Archive folder property is missing empty. Check property emdt.archive.pdf.location");
                        }
                    } else {
                        log.debug("PDF arhive not enabled.");
                    }
                } catch (IOException ioe) {
                    // Any failure, whether HTTP, rendering or file, is logged only at debug level
                    // and ends the thread.
                    log.debug("IOException Occured While Converting to PDF." + ioe);
                } catch (Exception e) {
                    log.debug("Exception Occured While Converting to PDF." + e);
                }
            }
        }.start();
    }

    /**
     * Finds the care spell's notes made with the Response form, whose path is the referrals unique
     * path plus "Response", and hands them to the meeting service to attach to the item.
     */
    public static void setMeetingResponses(CareSpell currentCareSpell, MeetingItem item) {
        ConsultationNoteService consultationNoteService=(ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
        MeetingService meetingService=(MeetingService) SpringApplicationContext.getBean("meetingService");
        List<ConsultationNote> responseForms = consultationNoteService.list(currentCareSpell, ReferralsUtil.getUniquePath()+"Response");
        meetingService.setMeetingResponses(item, responseForms);
    }

}
