/*
 * Declares the consultation note operations the rest of the program calls. These cover finding and
 * listing notes by patient, care spell and form name, reading and saving comments on a note,
 * locking and soft-deleting notes, and attaching, downloading and removing files on a note. It
 * also prefills a new note's fields from defaults and puts the note id into pending audit records.
 * The implementation in this document passes most lookups straight to a DAO and adds audit logging
 * and comment email around the write operations.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.referrals.dto.CommentDTO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ConsultationNoteService {

  List<ConsultationNote> getConsultationNotes(String formName);

  List<ConsultationNote> list(CareSpell cs);

  ConsultationNote load(int id);
  
  List<ConsultationNote> list(Patient p, CareSpell cs, String formName);

  List<CommentDTO> getCommentsList(Integer conNoteId);

  /**
   * Writes the label, a button caption and the form name onto the given view and returns that same
   * object; the implementation captions the button "Send" only for the form name "Response".
   */
  FormView constructFormView(FormView fv, String formName, String labelValue);

  public void lockForm(ConsultationNote lNote, User lUser, Patient lPatient);

  void uploadNoteFile(ConsultationNoteForm consultationNoteForm, Patient patient, String fileFieldName,
      User user) throws Exception;

  void viewNoteFile(HttpServletResponse response, ConsultationNoteForm consultationNoteForm,
      Patient patient, String fileName) throws IOException;

  void deleteNoteFile(ConsultationNoteForm consultationNoteForm, String fileFieldName, String fileName,
      User user);

  @Deprecated
  List<FormValue> loadAccessionNumbers(String fieldName);

  /**
   * Returns true when a comment was stored; otherwise it returns the lIsNewMeetingRequested flag
   * unchanged, so callers get both outcomes in one result.
   */
  public boolean saveComments(String lComments, Patient lPatient, CareSpell lCareSpellObject, User lUser,
      FormView lField, boolean lIsNewMeetingRequested, Integer id, List<User> commmentNotificationUserList);

  void deleteNote(Integer noteId);
  
  List<ConsultationNote> getConsultationNotes(CareSpell carespell);

  List<ConsultationNote> list(Patient patient, String formName);

  List<ConsultationNote> list(CareSpell carespell, String formName);

  List<consultationNoteDto> list(PatientSummary pSummary, Patient patient);

  List<consultationNoteDto> listNoteForMeeting(PatientSummary pSummary, Integer patientId);

  List<ConsultationNote> list(Patient patient, CareSpell carespell);

  List<ConsultationNote> list(Patient patient);

  ConsultationNote findLast(Integer careSpellId, String formName);

  /**
   * The implementation never returns null: a missing note or definition is replaced by an empty
   * one.
   */
  ConsultationNoteInstance getLastCNInstance(CareSpell currentCareSpell, String name, FormDefinition def);

  void saveOrUpdate(ConsultationNote consultatioNote);

  List<ConsultationNote> list();

  List<Integer> listConsultationNoteIds();

  void evict(ConsultationNote consultationNote);

  /**
   * List consultation notes after a date.
   * @param date The cut off date
   * @return The consultation notes after the date, grouped in a map by integer key.
   */
  Map<Integer, List<ConsultationNote>> listConsultationNoteAfter(Date date);

  void updateNoteIdInAuditLog(ConsultationNoteForm cnf);

  void setValuesFromLastNote(FormDefinition currentFormDefinition, ConsultationNote n, Patient lPatient,
      CareSpell currentCareSpell, FormDomain formDomain);

  ConsultationNote loadByGuid(String guid);

  public List<Object[]> listGuidByNoteId(List<Integer> cnIdList);

}
