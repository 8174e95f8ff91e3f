/*
 * Data access contract for ConsultationNote entities, with lookups by care spell, patient, form
 * title or name, meeting and GUID. Most queries return whole notes. A few return raw Object[]
 * rows, id lists, a count or consultationNoteDto summaries for lighter listings. It also
 * redeclares saveOrUpdate, load, delete and list from the generic contract.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.emdt.dto.consultationNoteDto;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ConsultationNoteDAO extends DataAccessObject<ConsultationNote> {

	FormValue getExternalVal(CareSpell careSpell, String formName, String fieldName);

	List<ConsultationNote> list(CareSpell careSpell);

	List<ConsultationNote> list(String formName);

	List<ConsultationNote> list(Patient patient);

	List<ConsultationNote> list(CareSpell careSpell, String title);

	ConsultationNote findLast(Integer careSpellId, String title);

	List<ConsultationNote> list(PatientSummary patientSummary, Patient patient);

	List<ConsultationNote> list(Patient patient, CareSpell careSpell);

	List<String> listFormNames(Patient patient, CareSpell careSpell);

	List<ConsultationNote> list(Patient patient, CareSpell careSpell,String formName);

	/**
	 * The array overload takes several form names in one call, unlike the single-name overload
	 * above.
	 */
	List<ConsultationNote> list(Patient patient, CareSpell careSpell, String[] formName);
	@Deprecated
	List<FormValue> loadAccessionNumbers(String fieldName);

	public ConsultationNote getConsultationNoteByNoteId(Integer noteId);

	List<ConsultationNote> listOrderByCreationDate(String formName);

	List<ConsultationNote> listByValues(Patient patient, CareSpell careSpell, String filename);

	List<ConsultationNote> listNoteForMeeting(PatientSummary patientSummary, Integer patientId);

	List<ConsultationNote> list(Patient patient, String formName);
	
	public long getFormInstanceCountByFormName(String formName);
	
	public ConsultationNote getConsultationNoteByGuid(String guid);
	
	public void saveOrUpdate(ConsultationNote entity);
	
	public ConsultationNote load(int id);
	
	@Override
	public void delete(ConsultationNote consultationNote);
	
	@Override
	public List<ConsultationNote> list();

	List<Integer> listConsultationNoteIds();
	
	/**
	 * Takes a list of note ids, such as one from listConsultationNoteIds, and returns Object[]
	 * rows; callers must know the column order of those rows.
	 */
	List<Object[]> listFormNameByNoteId(List<Integer> consultationNoteIds);

	Map<Integer,List<ConsultationNote>> listConsultationNoteAfter(Date lastResetDate);
	
	List<Object[]> listGuidByNoteId(List<Integer> weekOldNoteIds);
	
	List<consultationNoteDto> listSummaryNote(PatientSummary patientSummary, Patient patient);
	
	List<consultationNoteDto> listMeetingSummaryNote(PatientSummary patientSummary, Integer patientId);
}
