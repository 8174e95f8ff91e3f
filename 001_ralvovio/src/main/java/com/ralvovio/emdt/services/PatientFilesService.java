/*
 * Defines patient document operations: streaming a stored file to an HTTP response, uploading and
 * deleting files, and reading and writing the metadata rows that describe those files.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

public interface PatientFilesService {
    
    public void viewFile(HttpServletResponse response, 
            String fileName, 
            String destinationDirectoryPath) throws IOException;
    
    public void deleteFile(Patient patient, String fileName);
    
    /**
     * The implementation returns true when the file is stored and reports every failure by
     * throwing IOException, never by returning false.
     */
    public boolean uploadFile(String destinationDirectoryPath, 
            PatientDocumentMetaData patientDocumentMetaData) throws IOException;
    
    public List<PatientDocumentMetaData> listPatientDocumentMetaData(final String patientGuid, final String noteGuid, final String commentsGuid);
    
    public List<PatientDocumentMetaData> listPatientDocumentMetaData(final String patientGuid, final String fileName);
    
    public void save(PatientDocumentMetaData patientDocumentMetaData);
    
    /**
     * The implementation removes matching metadata rows only and leaves the file on disk
     * untouched.
     */
    public void deleteByCommentsGuidandFileName(String commentsGuid, String fileName);
    
}
