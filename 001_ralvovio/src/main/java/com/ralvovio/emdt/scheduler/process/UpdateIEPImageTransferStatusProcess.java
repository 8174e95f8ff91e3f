/*
 * Polls the IEP imaging service for its transactions and copies each one's status and last-updated
 * time onto local records. IepImageDetails rows are matched by accession number and ImagingStatus
 * rows by patient NHS number. Each changed ImagingStatus also gets a transfer log entry. Settings
 * come from imaging.properties, loaded once in the constructor; on every run they give the enabled
 * flag and the iep.status.* mapping from remote status names to local status names. A run stops
 * early if disabled, if the list call returns a non-zero result code, or if no transaction has an
 * NHS number.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.imaging.iep.api.ExisitingTransaction;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionResp;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.exception.IEPImageTransferException;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("updateIEPImageTransferStatusProcess")
public class UpdateIEPImageTransferStatusProcess {
	private static final Logger log = LoggerFactory.getLogger(UpdateIEPImageTransferStatusProcess.class);

	/**
	 * Stays null when imaging.properties is absent or cannot be loaded; otherwise it is set once
	 * by configureProperties.
	 */
	public Properties props;
	
	@Autowired private IEPImagingServiceApp iepImagingServiceApp;
	@Autowired private ImageTransferLogService imageTransferLogService;
	@Autowired private ImagingStatusService imagingStatusService;
	
	/**
	 * Load imaging.properties file from classpath
	 * If file URI cannot be found then IEP imaging service will be unavailable.
	 */
	public UpdateIEPImageTransferStatusProcess() {
		log.debug("Setting up IEP Imaging Interface");
		URL propsUrl = getClass().getResource("/imaging.properties");

		if (propsUrl != null) {
			try {
				URI propsUri = propsUrl.toURI();
				if (propsUri.getPath() == null) {
					log.warn("imaging.properties cannot be read as a file (" + propsUri + ") - IEP imaging service will not be available.");
					return;
				}
				File propsFile = new File(propsUri.getPath());
				FileWatchProperties fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties(new Properties())));
				fwp.load(propsFile);
				configureProperties(fwp);
			} catch (URISyntaxException uriSyntaxException) {
				log.error("URIException - IMG lookup will not be available. " + uriSyntaxException);
				uriSyntaxException.printStackTrace();
			} catch (IOException ioException) {
				log.error("IOException - IMG lookup will not be available. " + ioException);
				ioException.printStackTrace();
			}
		} else {
			log.warn("No imaging.properties found - IEP imaging service will not be available.");
		}
	}

	/**
	 * Keeps the first properties given; any later call leaves props unchanged and only logs.
	 */
	private void configureProperties(Properties prop) {
		//only configure properties if not already done. though this should only be called the once at initialisation
		if (props == null) {
			props = prop;
		} else {
			log.error("No properties given to configure IEP imaging access");
		}
	}
	
	/**
	 * Defaults to "true", so a missing key means enabled; any value other than "true" in any case
	 * disables the process.
	 */
	public boolean isEnabled() {
		boolean isEnabled = true;
		if (props == null) {
			return false;
		}
		String enabled = props.getProperty("enabled", "true");
		try {
			isEnabled = Boolean.parseBoolean(enabled);
		} catch (Exception e) {
			log.warn("imaging.properties setting '" + "enabled" + "' cannot be parsed to boolean: " + enabled);
		}
		return isEnabled;
	}
	
	@Scheduled(cron = "${emdt.scheduler.iep.status.cron:0 */15 * * * *}")
	public void updateIEPImageTransferStatus() throws IEPImageTransferException {
		log.info("Start --------------updateIEPImageTransferStatus");
		
		//Check if the iep interface is enabled. If not then do nothing.
		if (!isEnabled()) {
			log.info("Imaging interface is not enabled in imaging.properties, hence this process will do nothing.");
			return;
		}	
		
		ListTransactionResp listTransactionResp = iepImagingServiceApp.requestListTransactions();
		// A non-zero result code means the list is not used at all and nothing is updated.
		if (listTransactionResp.getResultCode() != 0) {
			log.error("Error getting list of IEP transactions: error code " + listTransactionResp.getResultCode() + ", message " + listTransactionResp.getResultMessage());
			return;
		}
		
		// The count is only logged.
		int i=0;
		try {
			i = listTransactionResp.getTransactions().getExisitingTransaction().size();
		} catch (Exception e) {
			//log and carry on, the count stays zero
			log.error("Failed to get number of transactions:  " + e);
		}
		
		log.info("Number of IEP transactions to check: " + i);
		
		List<String> nhsNumbers = new ArrayList<String>();
		List<String> accessionNos = new ArrayList<String>();
		Map<String, ExisitingTransaction> exisitingTransactionMap = new HashMap<String, ExisitingTransaction>();
		Map<String, ExisitingTransaction> exisitingTransactionAccessionNoMap = new HashMap<String, ExisitingTransaction>();
		
		// Transactions without an NHS number are skipped entirely, even for accession-number
		// matching; if two transactions share a key, the later one in list order wins in each map.
		for (ExisitingTransaction exisitingTransaction : listTransactionResp.getTransactions().getExisitingTransaction()) {
			if (StringUtils.isNotEmpty(exisitingTransaction.getRequestNhsNumber())) {
				nhsNumbers.add(exisitingTransaction.getRequestNhsNumber());
				accessionNos.add(exisitingTransaction.getRequestAccessionNumber());
				exisitingTransactionMap.put(exisitingTransaction.getRequestNhsNumber(), exisitingTransaction);
				exisitingTransactionAccessionNoMap.put(exisitingTransaction.getRequestAccessionNumber(), exisitingTransaction);
			}
		}
		
		// Remote timestamps are fourteen digits from year to second; when one cannot be parsed,
		// the warning is logged, the old date is kept and the new status is still saved.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// load all IepImageDetails by accession numbers and update them with the status change
		List<IepImageDetails> iepImageDetailsList = iepImagingServiceApp.loadIepImageDetailsListByAccessionNo(accessionNos);
		for (IepImageDetails iepImageDetails : iepImageDetailsList) {
			// Accession numbers are compared as strings, so getAccessionNo().toString() must match
			// the remote text exactly.
			if (exisitingTransactionAccessionNoMap.containsKey(iepImageDetails.getAccessionNo().toString())) {
				ExisitingTransaction exisitingTransaction = exisitingTransactionAccessionNoMap.get(iepImageDetails.getAccessionNo().toString());
				iepImageDetails.setStatusName(exisitingTransaction.getStatusName());
				try {
					iepImageDetails.setLastUpdated(sdf.parse(exisitingTransaction.getLastUpdated()));
				} catch (ParseException e) {
					log.warn("Problem updating imaging status date: " + e);
				}
				iepImagingServiceApp.saveIepImageDetails(iepImageDetails);
			}
		}
	
		log.info("Number of NHS numbers: " + nhsNumbers.size());
		
		if (nhsNumbers.size() == 0) {
			log.info("----- No existing transactions - exiting.");
			return;
		}
		
		List<ImagingStatus> imagingStatusList = imagingStatusService.loadIEPRequestedImagingStatus(nhsNumbers);
		List<ImagingStatus> imagingStatusListTemp = new ArrayList<ImagingStatus>();
		
		for (ImagingStatus imagingStatus : imagingStatusList) {
			log.debug("Checking image transfer id=" + imagingStatus.getId() + ", acc= " + imagingStatus.getAccessionNumber() + ", status= " + imagingStatus.getCurrentStatus());
			if (exisitingTransactionMap.containsKey(imagingStatus.getPatient().getNhsNumber().toString())) {
				
				ExisitingTransaction exisitingTransaction = exisitingTransactionMap.get(imagingStatus.getPatient().getNhsNumber().toString());
				
				// The remote status name is lower-cased and its spaces removed to form the key,
				// e.g. "Transfer Completed" becomes iep.status.transfercompleted, whose value
				// should be one of the names recognised by getImagingStatus.
				Object mappedStatus = props.get("iep.status."+ exisitingTransaction.getStatusName().toLowerCase().replaceAll(" ", ""));
				if (mappedStatus == null) {
					log.warn("No iep.status mapping for remote status '" + exisitingTransaction.getStatusName() + "', image transfer id=" + imagingStatus.getId() + " not updated.");
					continue;
				}
				String status = mappedStatus.toString();
				// A mapped name that getImagingStatus does not recognise sets the current status
				// to null.
				imagingStatus.setCurrentStatus(getImagingStatus(status));
				
				try {
					imagingStatus.setLastModifiedDate(sdf.parse(exisitingTransaction.getLastUpdated()));
				} catch (ParseException e) {
					log.warn("Problem updating imaging status date: " + e);
				}
								
				imagingStatusListTemp.add(imagingStatus);
			}
		}
		
		log.debug("No. of ImagingStatus to update: " + imagingStatusListTemp.size());
		
		// Saving happens only after all matches are collected; each save is followed by its own
		// transfer log entry.
		for (ImagingStatus imagingStatus : imagingStatusListTemp) {
			log.debug("Updating " + imagingStatus.getId());
			imagingStatusService.saveImageStatus(imagingStatus);
			updateImageTransferLog(imagingStatus);
		}
		
		log.debug("------exiting from updateIEPImageTransferStatus------");
	}
	
	/**
	 * Turns a configured status name into the matching ReferralsUtil constant by exact,
	 * case-sensitive comparison; any other name gives null.
	 */
	private Integer getImagingStatus(String status) {
		
		if (status.equals("IMAGE_STATUS_REQUESTED")) {
			return ReferralsUtil.IMAGE_STATUS_REQUESTED;
		}
		
		if (status.equals("IMAGE_STATUS_SENT_TRANSFERINPROGRESS")) {
			return ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS;
		}
		
		if (status.equals("IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED")) {
			return ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED;
		}
		
		if (status.equals("IMAGE_STATUS_TRANSFERCANCELED")) {
			return ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED;
		}

		if (status.equals("IMAGE_STATUS_TRANSFERFAILED")) {
			return ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED;
		}
		
		return null;
	}
	
	/**
	 * Any exception is caught and logged so that one failed log entry does not stop the remaining
	 * updates; the status itself has already been saved by then.
	 */
	private void updateImageTransferLog(ImagingStatus imgStatus) {
		try {
			ImageTransferLog imgTransLog = new ImageTransferLog();
			imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
			imgTransLog.setNoteId(imgStatus.getNoteId());
			imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode());
			Integer status = imgStatus.getCurrentStatus();
			String description = ReferralsUtil.getImagingStatusMessages( status);
			imgTransLog.setEventDescription(description);
			imgTransLog.setPatientId(imgStatus.getPatient().getId());
			imgTransLog.setEventDate(new Date());
			imgTransLog.setUserId(imgStatus.getUserId());
			imageTransferLogService.saveImageTransferLogDetails(imgTransLog);
		} catch (Exception e) {
			log.error("Problem saving image Image Transfer Log Details for accession number '" + imgStatus.getAccessionNumber() + "' and patient id is '" + imgStatus.getPatient().getId() + "'", e);
		}
	}
}
