/*
 * Serializable form holder for one uploaded MultipartFile together with PatientDocumentMetaData,
 * both as a single current entry and as a list of entries, plus a prgRedirect flag. The
 * constructor fills the metadata and the list up front, so their getters return non-null values
 * until a setter replaces them.
 */
package com.ralvovio.emdt.spring.dto;

import com.ralvovio.entities.PatientDocumentMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public class PatientFileUploadDto implements Serializable{

	private static final long serialVersionUID = 7793991999264039949L;
	private PatientDocumentMetaData patientDocumentMetaData;
    private MultipartFile file;
    private List<PatientDocumentMetaData> patientDocumentMetaDataList;
    
    private boolean prgRedirect = false;

    /**
     * Creating an empty metadata object and an empty ArrayList here lets callers read or add to
     * them at once without null checks.
     */
    public PatientFileUploadDto(){
    	patientDocumentMetaData = new PatientDocumentMetaData();
    	patientDocumentMetaDataList = new ArrayList<PatientDocumentMetaData>();
    }
    
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public PatientDocumentMetaData getPatientDocumentMetaData() {
		return patientDocumentMetaData;
	}

	public void setPatientDocumentMetaData(
			PatientDocumentMetaData patientDocumentMetaData) {
		this.patientDocumentMetaData = patientDocumentMetaData;
	}

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	public List<PatientDocumentMetaData> getPatientDocumentMetaDataList() {
		return patientDocumentMetaDataList;
	}

	/**
	 * Stores the given list reference itself, so later changes by the caller show through here,
	 * and null is accepted.
	 */
	public void setPatientDocumentMetaDataList(
			List<PatientDocumentMetaData> patientDocumentMetaDataList) {
		this.patientDocumentMetaDataList = patientDocumentMetaDataList;
	}

                         
}
