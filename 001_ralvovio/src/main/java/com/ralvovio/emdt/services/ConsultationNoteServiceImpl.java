/*
 * Implements the consultation note service, using ConsultationNoteDAO for storage and
 * CommentsService for note comments. Most queries pass straight through to the DAO. The write
 * paths add side effects: stamping the modified date, locking with user and time, or marking a
 * note deleted instead of removing it. File attach and remove go through a FileUploadDispatcher
 * built around the submitted form; on success they append an audit entry to the form's pending
 * audit list, fill in the note id, then write the whole list. setValuesFromLastNote prefills a new
 * note field by field from fixed text, relative dates, the previous note in the care spell, or
 * patient and care spell properties.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.autoforms.FileUploadDispatcher;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.CommentUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.util.BeanUtils;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.HttpUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="consultationNoteService")
public class ConsultationNoteServiceImpl implements ConsultationNoteService {

  private static final Logger log = LoggerFactory.getLogger(ConsultationNoteServiceImpl.class);
  
  /**
   * Every storage call goes through this DAO, including the file attach and delete handed to
   * FileUploadDispatcher.
   */
  @Autowired
  private ConsultationNoteDAO consultationNoteDao;
  
  /**
   * Used for comment storage, comment lookup and the notification email sent after a comment is
   * saved.
   */
  @Autowired
  private CommentsService commentsService;
  
  @Override
  public List<ConsultationNote> getConsultationNotes(String formName) {
    return consultationNoteDao.list(formName);
  }

  @Override
  public List<ConsultationNote> list(CareSpell cs) {
    return consultationNoteDao.list(cs);
  }
  
  @Override
  public ConsultationNote load(int id) {
    return consultationNoteDao.load(id);
  }

  @Override
  public List<ConsultationNote> list(Patient patient, CareSpell careSpell, String formName) {
    return consultationNoteDao.list(patient, careSpell, formName);
  }

  @Override
  public List<CommentDTO> getCommentsList(Integer conNoteId) {

    List<Comments> comments = commentsService.loadFormComments(conNoteId);
    log.debug("CreateConsultationNoteAction ,execute() begin:Comments Size - " + comments.size());
    // Sort comments by date of comment
    Collections.sort(comments, new Comparator<Comments>() {
      @Override
      public int compare(Comments o1, Comments o2) {
        Comments cs1 = o1;
        Comments cs2 = o2;
        // Ascending by date of comment, so the DTO list runs oldest first; Collections.sort is
        // stable, so comments with equal dates keep the order the comments service returned.
        Date d1 = cs1.getDateOfComment();
        Date d2 = cs2.getDateOfComment();
        if (d1 == null || d2 == null) {
          return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
        }
        return d1.compareTo(d2);
      }
    });
    // convert entity to dto
    List<CommentDTO> commentsList = CommentUtils.convertCommentListToCommentsDTOList(comments);

    return commentsList;
  }

  @Override
  public FormView constructFormView(FormView fieldView, String formName, String labelValue) {
    fieldView.setLabelValue(labelValue);
    // Exact, case-sensitive match: form name "Response" with label "Reply" gives the button "Send
    // Reply", while any other form name, "response" included, gives "Save Reply".
    if ("Response".equals(formName)){
      fieldView.setButtonValue("Send " + labelValue);
    } else {
      fieldView.setButtonValue("Save " + labelValue);
    }
    fieldView.setFormName(formName);
    // The same view instance is modified and returned, so the caller's reference sees the changes
    // too.
    return fieldView;
  }

  /**
   * Lock a form and create the appropriate audit log
   * 
   * @param lNote
   * @param lUser
   * @param lPatient
   */
  @Override
  public void lockForm(ConsultationNote lNote, User lUser, Patient lPatient) {

    // lock the note
    lNote.setLocked(true);
    // The lock records the username, while the audit message below uses the display name from
    // getName.
    lNote.setLockedBy(lUser.getUsername());
    lNote.setLockedSince(new java.util.Date());
    // The lock is saved before the audit record is written, so if the save throws, no audit record
    // is created.
    consultationNoteDao.saveOrUpdate(lNote);
    
    // create the audit log record
    String action = "Form Locked";
    // With form name "Referral" and id 7 the message reads "Referral.id=7 was locked by user"
    // followed by the user's name.
    String msg = lNote.getFormName() + ".id=" + lNote.getId() + " was locked by user " + lUser.getName();
    Auditor.logAuditRecords(
        lUser.getId(), 
        lPatient.getId(), 
        action, 
        msg, "EMDT",
        lNote.getId());
  }

  @Override
  public void uploadNoteFile(final ConsultationNoteForm consultationNoteForm, final Patient patient,
      final String attachButtonName, final User modifiedByUser) throws Exception {
    // upload file
    final FileUploadDispatcher fud = new FileUploadDispatcher(consultationNoteForm);
    // The flag turns true only after uploadFile returns normally; any failure is logged and
    // rethrown as an IOException with a fixed message string, so the audit step below is skipped.
    boolean isFileUploadSuccess = false;
    try {
      fud.uploadFile(attachButtonName, patient, consultationNoteDao, modifiedByUser);
      isFileUploadSuccess = true;
    } catch (Exception ex) {
      log.error("Error uploading file " + ex, ex);
      throw new IOException("meeting.sendInvitation.fileNotAttached");
    }
    // The audit entry clones the form's current audit log and records the field name and the
    // uploaded file's original name under the action "Value Added".
    if (isFileUploadSuccess) {
      // add audit log for the uploaded file
      AuditLog auditLog =
          consultationNoteForm.getAuditLog().cloneAuditLog()
              .update(
                  consultationNoteForm.getNote().getFormName() + ".id=" + consultationNoteForm.getNote().getId()
                      + " name=" + attachButtonName + ",value="
                      + consultationNoteForm.getFileUpload().get(attachButtonName).getOriginalFilename(),
                  "Value Added", consultationNoteForm.getNote().getId());
      // The new entry joins any entries already pending on the form, and the whole list is then
      // written.
      consultationNoteForm.getAuditLogs().add(auditLog);
      // Must run before logging, so that pending entries without a form id get the note's current
      // id.
      this.updateNoteIdInAuditLog(consultationNoteForm);
      // Writes every pending entry on the form, not only the one added here.
      Auditor.logListofAuditRecords(consultationNoteForm.getAuditLogs());
    }
  }

  /**
   * Writes the stored note file to the response as an attachment.
   * 
   * @param response HTTPServletResponse
   * @param consultationNoteForm ConsultationNoteForm
   * @param patient Patient
   * @param fileName string
   * @throws IOException
   */
  @Override
  public void viewNoteFile(final HttpServletResponse response, final ConsultationNoteForm consultationNoteForm,
      final Patient patient, final String fileName) throws IOException {
    final FileUploadDispatcher fud = new FileUploadDispatcher(consultationNoteForm);
    // Both parts start empty: a name without a dot gives an empty extension, and a stored name too
    // short for the suffix gives an empty base name.
    String fileNameWithoutExt = "";
    String fileExtension = "";
    if (fileName != null) {
      // getting extension of the uploaded file.
      if (-1 != fileName.lastIndexOf(".")) {
        fileExtension = (fileName.substring((fileName.lastIndexOf(".") + 1)));
      }
      // Index of the extension's dot, or the full length when there is no dot. Example: for
      // "a/report" followed by a 21-character suffix and ".pdf", the name has 33 characters and
      // the extension "pdf" has 3, so length is 29.
      final int length = fileName.length() - fileExtension.length() - (-1 != fileName.lastIndexOf(".") ? 1 : 0);
      // getting actual filename (strip the 21 character suffix added on upload)
      if (length >= 21) {
        // Continuing the example, the base runs from just after the last slash, index 2, up to 29
        // - 21 = 8, giving "report"; when the dot index is under 21 the base stays empty.
        fileNameWithoutExt =
            fileName.substring(fileName.lastIndexOf("/") + 1, length - 21);
      }
      // Rebuilds the name shown to the user, e.g. "report" + "." + "pdf"; the dot is added only
      // when there is an extension.
      final StringBuilder originalFilename = new StringBuilder(fileNameWithoutExt);
      if (StringUtils.isNotEmpty(fileExtension)) {
        originalFilename.append(".");
        originalFilename.append(fileExtension);
      }
      // The file is looked up by the patient's GUID together with the stored file name; a null
      // result means nothing is written and the response is left untouched.
      final byte[] byteArray = fud.viewFile(patient.getGuid(), fileName);
      if (byteArray != null) {
        // get the output stream
        final OutputStream outputStream = response.getOutputStream();
        // Headers are set only once an output stream is obtained; quotes, carriage returns and
        // line feeds in the name become underscores so the Content-Disposition value stays one
        // quoted header line.
        if (outputStream != null) {
          // if byte array is not null, set in to the response
          response.addHeader("Content-Disposition",
              "attachment; filename=\"" + originalFilename.toString().replaceAll("[\"\\r\\n]", "_") + "\"");
          // setting the response header content Type
          String contentType = HttpUtils.getMimeTypeFromFileExtension(fileExtension);
          // The MIME type is chosen from the extension alone, not from the file's contents.
          response.setContentType(contentType);

          // set length
          response.setContentLength(byteArray.length);

          // set headers
          response.addHeader("Pragma", "public");
          response.addHeader("Cache-Control", "max-age=0");

          // expire immediately
          response.setDateHeader("Expires", 0);

          // Status is 200, OK - file was returned
          response.setStatus(HttpServletResponse.SC_OK);

          // The content length was set from this same array, so the declared length matches the
          // bytes written.
          outputStream.write(byteArray);
          outputStream.flush();
          // close the stream
          outputStream.close();
        }
      }
    }
  }


  /**
   * This method is used to delete an attached note file and audit the removal.
   * 
   * @param consultationNoteForm ConsultationForm
   * @param attachButtonName string
   * @param fileName string
   * @param user User
   */
  @Override
  public void deleteNoteFile(final ConsultationNoteForm consultationNoteForm, final String attachButtonName,
      final String fileName, final User user) {
    final FileUploadDispatcher fud = new FileUploadDispatcher(consultationNoteForm);
    // delete file
    boolean isFileDeleteSuccess = false;
    // Only an IOException is caught: it is logged, the flag stays false and no audit entry is
    // written; other exceptions propagate to the caller.
    try {
      fud.deleteFile(fileName, attachButtonName, consultationNoteDao, user);
      isFileDeleteSuccess = true;
    } catch (IOException exc) {
      log.error("Exception while deleting file.. " + exc);
    }
    // Unlike upload, the audit value is the stored file name passed in, and the action is "Value
    // Removed".
    if (isFileDeleteSuccess) {
      // add audit log for the removed file
      AuditLog auditLog =
          consultationNoteForm.getAuditLog().cloneAuditLog()
              .update(
                  consultationNoteForm.getNote().getFormName() + ".id=" + consultationNoteForm.getNote().getId()
                      + " name=" + attachButtonName + ",value=" + fileName, "Value Removed",
                  consultationNoteForm.getNote().getId());
      consultationNoteForm.getAuditLogs().add(auditLog);
      // As in uploadNoteFile, ids are filled in before the pending list is written.
      this.updateNoteIdInAuditLog(consultationNoteForm);
      Auditor.logListofAuditRecords(consultationNoteForm.getAuditLogs());
    }
  }

  @Override
  public List<FormValue> loadAccessionNumbers(final String fieldName) {
    return consultationNoteDao.loadAccessionNumbers(fieldName);
  }

  @Override
  public boolean saveComments(final String lComments, final Patient lPatient, final CareSpell lCareSpellObject,
      final User lUser, final FormView lField, final boolean lIsNewMeetingRequested, final Integer id, 
      final List<User> commmentNotificationUserList) {

    // Starts from the caller's flag, so the result is true if a new meeting was requested or a
    // comment was saved.
    boolean lStatus = lIsNewMeetingRequested;
    // With no note id, or with null comment text, nothing is stored or sent and the caller's flag
    // comes back as is; an empty string still counts as a comment.
    if (id != null) {
      final String lFromName = lField.getLabelValue();
      if (lComments != null) {
        final CommentDTO lCommentDTO = new CommentDTO();
        lCommentDTO.setComment(lComments);
        lCommentDTO.setFormName(lField.getFormName());
        lCommentDTO.setUsername(lUser.getUsername());
        lCommentDTO.setUserId(lUser.getId());
        lCommentDTO.setDateOfComment(new java.util.Date());
        lCommentDTO.setConsultationNoteId(id);
        // The comment is tagged with the commenting user's hospital code.
        lCommentDTO.setHospitalCode(lUser.getHospital().getHospitalCode());
        // save comments to database
        commentsService.addComments(lCommentDTO, lUser, null);

        // notify users of the new comment
        commentsService.sendCommentsEmail(lPatient, lUser, lCareSpellObject, id, lFromName, false, commmentNotificationUserList);

        // Reached only after both the save and the email call return without an exception.
        lStatus = true;
      }

    }

    return lStatus;
  }

  /**
   * Mark a note as deleted
   */
  @Override
  public void deleteNote(final Integer noteId) {
    // A soft delete: the row stays and only the deleted flag is set. The modified date is not
    // touched, because the DAO is called directly rather than through this class's saveOrUpdate.
    final ConsultationNote note = this.load(noteId);
    note.setDeleted(true);
    this.consultationNoteDao.saveOrUpdate(note);
  }

  @Override
  public List<ConsultationNote> getConsultationNotes(final CareSpell carespell) {
    // A null care spell gives an empty list without a DAO call; the other list overloads pass
    // their arguments to the DAO as they are.
    if(carespell == null) {
      return new ArrayList<>(0);
    }
    return this.consultationNoteDao.list(carespell);
  }

  @Override
  public List<ConsultationNote> list(final Patient patient, final String formName) {
    return this.consultationNoteDao.list(patient, formName);
  }
  
  @Override
  public List<ConsultationNote> list(final CareSpell carespell, final String formName) {
    return this.consultationNoteDao.list(carespell, formName);
  }

  /**
   * return summary notes for a patient
   * 
   * @param pSummary PatientSummary
   * @param patient Patient
   * @return List<consultationNoteDto>
   */
  @Override
  public List<consultationNoteDto> list(final PatientSummary pSummary, final Patient patient) {
    return this.consultationNoteDao.listSummaryNote(pSummary, patient);
  }

  @Override
  public List<consultationNoteDto> listNoteForMeeting(PatientSummary pSummary, Integer patientId){
    return consultationNoteDao.listMeetingSummaryNote(pSummary, patientId);
  }
  @Override
  public List<ConsultationNote> list(final Patient patient, final CareSpell carespell) {
    return this.consultationNoteDao.list(patient, carespell);
  }

  @Override
  public List<ConsultationNote> list(final Patient patient) {
    return this.consultationNoteDao.list(patient);
  }

  /**
   * Get the last consultation note for a form, return a consultation note instance based on that note
   * 
   * @param currentCareSpell
   * @param name
   * @param def
   * @return
   */
  @Override
  public ConsultationNoteInstance getLastCNInstance(final CareSpell currentCareSpell, final String name, 
      FormDefinition def) {

    ConsultationNote note = null;
    log.debug("Getting last consultation note for " + name);
    // currentCareSpell must be non-null, since its id is read before any check.
    note = this.findLast(currentCareSpell.getId(), name);
    // A missing definition or note is replaced with a new empty one, so a care spell with no note
    // of that form still yields a usable, empty instance.
    if (def == null){
      def = new FormDefinition();
    }
    if (note == null){
      note = new ConsultationNote();
    }
    return new ConsultationNoteInstance(note, def);
  }

  @Override
  public void saveOrUpdate(final ConsultationNote consultatioNote) {
    // Every save through this method stamps the current time as the modified date; lockForm and
    // deleteNote save through the DAO directly and skip this.
    consultatioNote.setModifiedDate(new java.util.Date());
    consultationNoteDao.saveOrUpdate(consultatioNote);
    
  }

  @Override
  public List<ConsultationNote> list() {
    return consultationNoteDao.list();
  }

  @Override
  public List<Integer> listConsultationNoteIds() {
    return consultationNoteDao.listConsultationNoteIds();
  }

  @Override
  public void evict(final ConsultationNote cn) {
    consultationNoteDao.evict(cn);
  }

  /**
   * List consultation notes after a date.
   * 
   * @param date The cut off date
   * @return The consultation notes after the date, grouped in a map by integer key.
   */
  @Override
  public Map<Integer, List<ConsultationNote>> listConsultationNoteAfter(final Date date) {
    return consultationNoteDao.listConsultationNoteAfter(date);
  }

  @Override
  public void setValuesFromLastNote(final FormDefinition fd, final ConsultationNote note, final Patient patient,
      final CareSpell currentCareSpell, final FormDomain domain) {
    // check for default values, set in the fields. If empty, then no value will be set.
    final List<AFObject> formFields = fd.find(FormField.class);
    // Overwritten by each mode 2 or mode 3 lookup before it is read, so no value carries over from
    // one field to the next.
    ConsultationNote lastNote = null;
    FormField field;
    for (final AFObject ff : formFields) {
      field = (FormField) ff;
      // Every mode only calls putValue and skips it when its source is empty, so an empty source
      // leaves the field as it was.
      switch (field.getDefaultValueMode()) {
        default:
          log.warn("Unhandled default value mode " + field.getDefaultValueMode());
          // no break to get same handling as mode 0
        case 0:
          // no default value: do nothing
          break;
        case 1:
          // default value text
          final String defaultValue = field.getDefaultValueText();
          // Blank text such as "  " sets nothing.
          if ((defaultValue != null) && (!StringUtils.isEmpty(defaultValue.trim()))) {
            // if default value is today then replace the default value with today's date
            if ("today".equals(defaultValue)) {
              // Only the exact lowercase text "today" lands here; "Today" fails this test and also
              // matches neither offset prefix, so it is stored as literal text.
              final String val = CalendarUtils.formatDate(new Date(), "dd/MM/yyyy");
              note.putValue(field.getName(), ValueData.getValueData(val, null));
            } else {
              // if the default value starts with today alter the date with the required amendment
              if ((defaultValue.toLowerCase().startsWith("today+"))
                  || (defaultValue.toLowerCase().startsWith("today-"))) {
                String newVal = "";
                try {
                  // The prefix check ignores case, but the number is parsed from the original
                  // text. "today+3" skips "today+" and parses 3; "today-2" skips only "today" and
                  // parses -2. Both signs then reach Calendar.add.
                  final int amount =
                      Integer.parseInt(defaultValue.substring(defaultValue.substring("today".length()).startsWith("+") ? "today+"
                          .length() : "today".length()));
                  final Calendar cal = new GregorianCalendar();
                  cal.setTime(new Date());
                  // Calendar.add rolls over month and year boundaries, so +3 from the 30th of a
                  // 31-day month lands on the 2nd of the next month.
                  cal.add(Calendar.DATE, amount);
                  newVal = CalendarUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
                } catch (Exception e) {
                  log.warn("Unable to set field " + field.getName() + " to default '" + defaultValue + "'. Reason: "
                      + e.toString());
                  // An unparsable offset such as "today+x" falls back to storing the raw default
                  // text.
                  newVal = defaultValue;
                }
                note.putValue(field.getName(), ValueData.getValueData(newVal, null));
              } else {
                // Any other non-blank text is stored as written, untrimmed.
                note.putValue(field.getName(), ValueData.getValueData(field.getDefaultValueText(), null));
              }
            }
          }
          break;
        case 2:
          // load from the last note of the same form
          lastNote = findLast(currentCareSpell.getId(), fd.getUniqueString());
          if (lastNote != null) {
            final ValueData[] vals = lastNote.getValueArray(field.getName());
            if ((vals != null) && (vals.length > 0)) {
              note.putValue(field.getName(), vals);
            }
          }
          break;
        case 3:
          // look up the specified external reference to load the value for this field
          final String extFormName = field.getExternalReferenceForm();
          final String extFieldName = field.getExternalReferenceField();
          if (StringUtils.isNotEmpty(extFormName) && StringUtils.isNotEmpty(extFieldName)) {
            // The reference form is compared with the fully qualified class names of Patient and
            // CareSpell; any other name is treated as another form's name.
            if (extFormName.equals(Patient.class.getName()) || extFormName.equals(CareSpell.class.getName())) {
              // find the value in the patient or care spell bean
              Object targetBean = null;
              if (extFormName.equals(Patient.class.getName())) {
                targetBean = patient;
              } else {
                targetBean = currentCareSpell;
              }
              if (targetBean != null) {
                try {
                  // The property is read by name as a string through BeanUtils; if reading it
                  // throws, the catch below logs the reason and the field is left unset.
                  final String val = BeanUtils.getProperty(targetBean, extFieldName);
                  if (StringUtils.isNotEmpty(val)) {
                    // Check for date, if so format according to standard format dd/MM/yyyy
                    if (extFieldName.compareTo("dateOfBirth") == 0) {
                      // For these three property names, the stored value comes from the patient's
                      // own getters, with dates formatted as dd/MM/yyyy, even when the reference
                      // points at the care spell. The BeanUtils string only decides whether
                      // anything is set.
                      note.putValue(field.getName(), ValueData.getValueData(CalendarUtils.formatDate(
                          patient.getDateOfBirth(), "dd/MM/yyyy"), null));
                    } else if (extFieldName.compareTo("dateOfDeath") == 0) {
                      note.putValue(field.getName(), ValueData.getValueData(CalendarUtils.formatDate(
                          patient.getDateOfDeath(), "dd/MM/yyyy"), null));
                    } else if (extFieldName.compareTo("currentAge") == 0) {
                      // use the patient's current age
                      note.putValue(field.getName(),
                          ValueData.getValueData(Integer.toString(patient.getCurrentAge()), null));
                    } else {
                      note.putValue(field.getName(), ValueData.getValueData(val, null));
                    }
                  }
                } catch (final Exception e) {
                  log.warn("Unable to get value from " + targetBean.getClass().getSimpleName() + " property "
                      + extFieldName + " reason: " + e.toString());
                }
              }
            } else {
              // find the last value on any form with the name specified in referencedField.form, get the value from
              // that form with the name specified in referencedField.name
              lastNote = findLast(currentCareSpell.getId(), extFormName);
              // create an instance to manage the fields
              FormDefinition def = (FormDefinition) domain.find(extFormName);
              // When the referenced form has no definition in the domain or no note in this care
              // spell, empty objects are used instead, so the lookup below finds no value.
              if (def == null) {
                def = new FormDefinition();
              }
              if (lastNote == null) {
                lastNote = new ConsultationNote();
              }
              // Mode 3 reads the value through a ConsultationNoteInstance built with the
              // referenced definition, while mode 2 reads the note's value array directly.
              final ConsultationNoteInstance lastCn = new ConsultationNoteInstance(lastNote, def);
              final ValueData[] vals = lastCn.getValue(extFieldName);
              if ((vals != null) && (vals.length > 0)) {
                note.putValue(field.getName(), vals);
              }
            }
          }
          break;
      }
    }
  }

  @Override
  public ConsultationNote findLast(final Integer careSpellId, final String formName) {
    // setValuesFromLastNote and getLastCNInstance both call this and treat a null result as no
    // previous note.
    return consultationNoteDao.findLast(careSpellId, formName);
  }

  @Override
  public void updateNoteIdInAuditLog(final ConsultationNoteForm cnf) {
    // Rebuilds the list in the same order and sets it back on the form. Example: with note id 42,
    // an entry with no form id and the message "Referral.id=null name=x,value=y" gets form id 42
    // and the message "Referral.id=42 name=x,value=y".
    final List<AuditLog> auditLogs = new ArrayList<AuditLog>();
    for (final AuditLog auditlogTemp : cnf.getAuditLogs()) {
      // Entries that already carry a form id are kept unchanged, so a second run leaves them
      // alone.
      if (auditlogTemp.getAuditFormId() == null) {
        auditlogTemp.setAuditFormId(cnf.getNote().getId());
        String auditactionMessage = auditlogTemp.getAuditactionMessage();
        // replaceAll treats "id=null" as a pattern, but it contains no special characters, so
        // every literal occurrence in the message is replaced.
        auditactionMessage = auditactionMessage.replaceAll("id=null", "id=" + cnf.getNote().getId());
        auditlogTemp.setAuditactionMessage(auditactionMessage);
      }
      auditLogs.add(auditlogTemp);
    }
    cnf.setAuditLogs(auditLogs);
  }

  @Override
  public ConsultationNote loadByGuid(String guid) {
    // Delegates to the DAO's GUID lookup; no check is made on the argument here.
    return consultationNoteDao.getConsultationNoteByGuid(guid);
  }
  
  @Override
  public List<Object[]> listGuidByNoteId(List<Integer> cnIdList){
    return this.consultationNoteDao.listGuidByNoteId(cnIdList);
  }
}
