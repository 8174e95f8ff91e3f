/*
 * Polls PACS for imaging requests that are still requested or in transfer, and settles each one.
 * For every ImagingStatus row it loads the linked consultation note and reads its scan date. It
 * then searches PACS by the local hospital number, then the NHS number, then the referring
 * hospital number. A hit marks the status completed. A missing note, a blank date or an
 * unparseable date cancels the request. No hits, or any other error, leave it open for the next
 * run. Both settled outcomes append an ImageTransferLog row through updateImageTransferLog, which
 * must run after the status is set.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.imaging.pacs.PACSService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.DcmQrDTO;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Scheduled process for updating image transfer status & image transfer log table
 *
 */
@Component("updateImageTransferStatusProcess")
public class UpdatePacsImageTransferStatusProcess {
	
	private static final Logger log = LoggerFactory.getLogger(UpdatePacsImageTransferStatusProcess.class);
	
	public Properties props;
	
	@Autowired
	private ConsultationNoteService consultationNoteService;
	@Autowired
	private ImageTransferLogService imageTransferLogService;
	
	@Autowired
	private ImagingStatusService imagingStatusService;
	
	@Autowired
	private PACSService pacsService;
	
	/**
	 * Loads /imaging.properties from the classpath into a chain of property wrappers and hands the
	 * outer one to configureProperties. A missing resource only logs a warning. URI or I/O
	 * failures are logged and leave props unset.
	 */
	public void updateImageTransferStatusProcess() {
		log.debug("Setting up updateImageTransferStatusProcess");
		
		URL fileURL = this.getClass().getResource("/imaging.properties");
		if (fileURL != null) {
			try {
				URI fileURI;
				fileURI = fileURL.toURI();
				if (fileURI.getPath() == null) {
					log.warn("imaging.properties cannot be read as a file (" + fileURI + ").");
					return;
				}
				File file = new File(fileURI.getPath());
				FileWatchProperties fwp;
				fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties(new Properties())));
				fwp.load(file);
				configureProperties(fwp);
				
			} catch (URISyntaxException uriSyntaxException) {
				log.error("URIException " + uriSyntaxException);
				uriSyntaxException.printStackTrace();
			} catch (IOException ioException) {
				log.error("IOException " + ioException);
				ioException.printStackTrace();
			}
		} else {
			log.warn("No imaging.properties found.");
		}
	
	}
	
	public void configureProperties( Properties props)
	{
		// Keeps only the first Properties object: once props is set, later calls leave it
		// unchanged and only log an error.
		if(this.props == null)
		{
			this.props = props;
		}
		else
		{
			log.error("No properties given to configure");
		}
	}
	
	/**
	 * Checks PACS for image requests still in progress and updates the imaging status & image transfer log
	 */
	@Scheduled(cron = "${emdt.scheduler.pacs.status.cron:0 */30 * * * *}")
	public void updateImageTransferStatus() throws Exception{
		
		log.debug("Loading--------------updateImageTransferStatus");
		// Only rows in these two states are rechecked. The completed and cancelled states set by
		// the helpers below drop a row out of later runs.
		Integer[] status = new Integer[] {ReferralsUtil.IMAGE_STATUS_REQUESTED, ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS};
		List<ImagingStatus> imageRequestsInProgressList = imagingStatusService.loadImagingBasedOnStatus(status);
		// For each study to be checked:
		if (imageRequestsInProgressList != null) {
			Patient patient = null;
			ConsultationNote consultationNote = null;
			{
				log.debug("Num image transfers in progress: " + imageRequestsInProgressList.size());
				for (ImagingStatus imagingStatus : imageRequestsInProgressList) {
					patient = imagingStatus.getPatient();
					boolean cancelRequest = false;
					// Reset for each study. It is written to the record only when cancelRequest
					// ends up true, so the no-images and generic-error messages reach the log
					// alone.
					String errorMessage = "";
					consultationNote = consultationNoteService.load(imagingStatus.getNoteId());
					if (consultationNote != null) {
						// Retrieve study date from the original consultation note
						String studyDate = ValueData.getCode(consultationNote.getSingleValue("DateOfScan"));
						// A null or empty DateOfScan skips the PACS search entirely and cancels
						// the request below.
						if (studyDate != null && studyDate.length() > 0) {
							// Parse the date
							Date dicomStudyDate = null;
							try {
								// The value is trimmed before parsing with CalendarUtils.sdf1. A
								// ParseException here cancels the request, because nothing has
								// been searched yet.
								dicomStudyDate = CalendarUtils.sdf1.parse(studyDate.trim());
								log.debug("Checking PACS: study date " + studyDate + ", accession number " + imagingStatus.getAccessionNumber() +
										", hosp num " + patient.getHospitalNumber() + ", NHS num " + patient.getNhsNumber());
								
								// Check PACS using the local hospital number first, if the patient has one.
								List<DcmQrDTO> imagesList = null;
								// An empty hospital number skips this search and leaves imagesList
								// null, which forces the NHS search below even when no NHS number
								// is present.
								if (StringUtils.isNotEmpty(patient.getHospitalNumber())) {
									log.info("Searching PACS for image study using local hospital number...");
									imagesList = pacsService.searchPacsForImageStudies(patient.getHospitalNumber(),
											null, patient.getDateOfBirth(), dicomStudyDate, null, null);
								}
								// If no hospital number was defined, or no image study was found by that number, search using NHS number if present
								if (imagesList == null || (imagesList.isEmpty() && StringUtils.isNotEmpty(patient.getNhsNumber()))) {
									// Runs when the first search was skipped (list null), or when
									// it found nothing and the patient has an NHS number. For
									// example, a hospital number with zero hits and a blank NHS
									// number means no second search.
									log.info("Searching PACS for image study using NHS number...");
									imagesList = pacsService.searchPacsForImageStudies(null,
											patient.getNhsNumber(), patient.getDateOfBirth(), dicomStudyDate, null, null);
								}
								// If no image study was found by NHS number, search using referral hospital number
								if (imagesList == null || imagesList.isEmpty()) {
									// The referring hospital number is tried whenever the list is
									// still null or empty. The care spell is chosen by
									// the note's care spell id. Any exception in this lookup goes
									// to the generic handler below, which keeps the request open.
									Integer csid = consultationNote.getCareSpellId();
									CareSpell cs = patient.getCarespellById(csid);
									ReferralDetails rd = cs.getReferralDetails();
									if (rd != null && StringUtils.isNotEmpty(rd.getReferringHospitalNumber())) {
										String referringHospitalNumber = rd.getReferringHospitalNumber();
										log.info("Searching PACS for image study using referring hospital number " + referringHospitalNumber);
										imagesList = pacsService.searchPacsForImageStudies(referringHospitalNumber, null, patient.getDateOfBirth(), dicomStudyDate, null, null);
									}
								}

								if (imagesList != null && imagesList.size() > 0) {
									log.info(imagesList.size() + " Images found in PACS - updating status for accession number " + imagingStatus.getAccessionNumber());
									// if images were found then mark the database as completed now
									updateImageTransferStatusCompletedInDatabase(imagingStatus);
									// Set after the status save, so this 0 is what the completion
									// log entry records as its user id.
									imagingStatus.setUserId(0);
									// update the transfer log to set as completed
									updateImageTransferLog(imagingStatus);
									cancelRequest = false;
								} else {
									// No hits do not cancel the request: cancelRequest stays
									// false, so the same study is searched again on the next run.
									String s = "No images found in PACS for accession number '" + imagingStatus.getAccessionNumber() + "', patient " + patient;
									log.warn(s);
									errorMessage += s;
								}
							} catch (ParseException e) {
								log.warn("Unable to parse study date '" + studyDate + "' for patient " + patient.getId(), e);
								if (errorMessage.length() != 0)
									errorMessage += ", ";
								errorMessage += "Problem parsing study date '" +
												studyDate + "'";
								cancelRequest = true;
							} catch (Exception e) {
								log.error("Problem checking image status for patient " + patient.getId(), e);
								if (errorMessage.length() != 0)
									errorMessage += ", ";
								errorMessage += e.getMessage();
								// Other failures, such as an error from the PACS search, keep the
								// request open for retry rather than cancelling it.
								cancelRequest = false;
							} 
						} else { // study date blank 
							log.debug("Skipping blank study date in consultation note ID " + imagingStatus.getNoteId());		
							if (errorMessage.length() != 0)
								errorMessage += ", ";
							errorMessage += "study date is blank";
							cancelRequest = true;
						}			
					} else { // consultationNote not found
						log.warn("Unable to locate consultation note for ID " + imagingStatus.getNoteId());
						if (errorMessage.length() != 0)
							errorMessage += ", ";
						errorMessage += "Unable to find image form with ID " + imagingStatus.getNoteId();
						cancelRequest = true;
					}			

					if (cancelRequest) {
						log.info("Cancelling image request for " + imagingStatus.getAccessionNumber());
						// Cancel the outstanding image request for this study
						imagingStatus.setErrorDescription("Cancelling image request. Reason: " + errorMessage);
						updateImageTransferStatusCancelledInDatabase(imagingStatus);
						// Cleared after the save, so the cancellation log entry carries a null
						// user id, unlike the 0 used for completions.
						imagingStatus.setUserId(null);
						// update the transfer log to set as cancelled
						updateImageTransferLog(imagingStatus);
					}			
				}
			}

		} else {
			log.warn("List of imagingStatus is unexpectedly null");
		}
		log.debug("------exiting from updateImageTransferStatus------");
	}
	
	/**
	 * Updates the imagestatus to completed in the db
	 * @param imagingStatus
	 */
	public void updateImageTransferStatusCompletedInDatabase(ImagingStatus imagingStatus) {
		imagingStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED);
		// Changes the passed object in place and then saves it, so the caller's instance carries
		// the new status into updateImageTransferLog.
		imagingStatusService.updateImagingStatus(imagingStatus);
	}
	
	/**
	 * Updates imagestatus to cancelled in the db
	 * @param imagingStatus
	 */
	public void updateImageTransferStatusCancelledInDatabase(ImagingStatus imagingStatus) {
		imagingStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED);
		imagingStatusService.updateImagingStatus(imagingStatus);
	}

	/**
	 * Update image transfer log data
	 */
	public void updateImageTransferLog(ImagingStatus imgStatus) {
		 
		 // Any failure while building or saving the entry is logged and swallowed, so one bad row
		 // does not stop the loop in updateImageTransferStatus.
		 try{
			// Builds a new entry on every call. It copies the accession number, note id, transfer
			// method code and patient from the status, and stamps the current time.
			ImageTransferLog imgTransLog = new ImageTransferLog();
			imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
			imgTransLog.setNoteId(imgStatus.getNoteId());
			imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode());
			Integer status = imgStatus.getCurrentStatus();
			// The description is looked up from the current status code, which is why both callers
			// set the status before logging.
			String descrition = ReferralsUtil.getImagingStatusMessages(status); 	
			imgTransLog.setEventDescription(descrition);
			imgTransLog.setPatientId(imgStatus.getPatient().getId());
			imgTransLog.setEventDate(new Date());
			imgTransLog.setUserId(imgStatus.getUserId());
			imageTransferLogService.saveImageTransferLogDetails(imgTransLog);
			
		}catch(Exception e){
			log.error("Problem saving image Image Transfer Log Details for accession number '" + imgStatus.getAccessionNumber() +
					"' and patient id is '" + imgStatus.getPatient().getId() + "'"
					, e);
		}
	}

}
