/*
 * Checks a PACS archive for imaging studies of a patient and, when any are found, marks an imaging
 * request's transfer as complete. updateImageStatusfromPacs reads the scan date from the
 * consultation note linked to the imaging status and runs a study-level query through
 * searchPacsForImageStudies. On a non-empty result it hands the status to the transfer-status
 * process, first for the database update and then for the log entry. The two search methods differ
 * only in the query level they pass to Dcm4cheFacade, and both report query failures as an empty
 * list rather than throwing.
 */
package com.ralvovio.emdt.imaging.pacs;

import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.scheduler.process.UpdatePacsImageTransferStatusProcess;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.DcmQrDTO;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class PACSService {
	
    private static final Logger log = LoggerFactory.getLogger(PACSService.class);
    
    private UpdatePacsImageTransferStatusProcess updateImageTransferStatusProcess;
    @Autowired
    private ConsultationNoteDAO consultationNoteDAO;
    
    public void updateImageStatusfromPacs( Patient patient, Date studyDate1, ImagingStatus imagingStatus  ) throws Exception
    {
    	// The update goes ahead only when the patient has a hospital number or an NHS number.
    	if ( StringUtils.isNotEmpty(patient.getHospitalNumber()) || 
    			StringUtils.isNotEmpty(patient.getNhsNumber()) )
		{
    		ConsultationNote consultationNote = consultationNoteDAO.getConsultationNoteByNoteId( imagingStatus.getNoteId() );

    		// Stays null when no note is found for the imaging status's note id, and the search is
    		// then given a null study date.
    		Date dicomStudyDate = null;
    		if (consultationNote != null) {
    			ValueData studyDateString = consultationNote.getSingleValue("DateOfScan");
    			try
    			{
    				// The form keeps the scan date in the code of its DateOfScan value, read with
    				// the shared CalendarUtils.sdf1 pattern; a value that does not fit ends the
    				// update without touching the imaging status.
    				dicomStudyDate = CalendarUtils.sdf1.parse(studyDateString.getCode());
    			}
    			catch (ParseException e )
    			{
    				log.warn("Unable to do PACS search/update because of exception parsing date value from form.  Date value is " + studyDateString);
    				return;
    			}
    		}
    			
			List<DcmQrDTO> imagesList = searchPacsForImageStudies( 
					patient.getHospitalNumber(), patient.getNhsNumber(), patient.getDateOfBirth(),
	                dicomStudyDate, null, null );
			
			// Any single match counts as the images having arrived; a failed query yields an empty
			// list and so leaves the status unchanged.
			if (imagesList  != null && imagesList .size() > 0 ) 
			{
				log.debug("Number of responses from PACS is " + imagesList.size() );
				// The completed status is written to the database before the transfer log entry is
				// made for the same imaging status.
				updateImageTransferStatusProcess.updateImageTransferStatusCompletedInDatabase( imagingStatus );
				updateImageTransferStatusProcess.updateImageTransferLog( imagingStatus );
			}
	
		}
    }

	public UpdatePacsImageTransferStatusProcess getUpdateImageTransferStatusProcess() {
		return updateImageTransferStatusProcess;
	}

	@Autowired
	@Lazy
	public void setUpdateImageTransferStatusProcess(
			UpdatePacsImageTransferStatusProcess updateImageTransferStatusProcess) {
		this.updateImageTransferStatusProcess = updateImageTransferStatusProcess;
	}


	public List<DcmQrDTO> searchPacsForImageStudies( String patientHospitalNumber, String patientNhsNumber, 
			Date patientDOB, Date studyDate, String modality, String accessionNumber ) 
	{
		// A new facade is created for each search, so nothing is shared between calls on this
		// service.
		Dcm4cheFacade dcm4che = new Dcm4cheFacade();
		
		List<DcmQrDTO> results = new ArrayList<DcmQrDTO>();
		
		try {
			results = dcm4che.performPacsFind("STUDY", patientHospitalNumber, 
					patientNhsNumber, patientDOB, studyDate, modality, accessionNumber);
		} catch (IOException | InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// here for callers further up the stack.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			log.error(e.getMessage(), e);
		}
		

		// Empty when the query threw; otherwise whatever the facade returned.
		return results;
	}
	
	public List<DcmQrDTO> searchPacsForImageSeries( String patientHospitalNumber, String patientNhsNumber, 
			Date patientDOB, Date studyDate, String modality, String accessionNumber ) 
	{
		Dcm4cheFacade dcm4che = new Dcm4cheFacade();
		
		List<DcmQrDTO> results = new ArrayList<DcmQrDTO>();
		
		try 
		{
			// Same query as searchPacsForImageStudies, but with the query level SERIES instead of
			// STUDY.
			results = dcm4che.performPacsFind("SERIES", patientHospitalNumber, 
					patientNhsNumber, patientDOB, studyDate, 
					modality, accessionNumber);
		} 
		catch (IOException | InterruptedException e) 
		{
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			log.error(e.getMessage(), e);
		}
		
		return results;
	}
	

}
