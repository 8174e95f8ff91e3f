/*
 * PatientDocumentMetaData data access contract. It lists metadata by patient and note GUIDs,
 * optionally with a comment GUID, or by patient GUID and file name. It deletes entries by file
 * name together with a patient, note or comment GUID.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface PatientDocumentMetaDataDAO extends DataAccessObject<PatientDocumentMetaData>{

	public List<PatientDocumentMetaData> listPatientDocumentMetaData(String patientGuid, String noteGuid,String commentGuid);
	
	public List<PatientDocumentMetaData> listPatientDocumentMetaData(String patientGuid, String fileName);
	
	public void deleteByPatientGuidandFileName (String patientGuid,String fileName);
	
	public void deleteByNoteGuidandFileName (String noteGuid,String fileName);
	
	public void deleteByCommentsGuidandFileName (String commentsGuid,String fileName);
	
}
