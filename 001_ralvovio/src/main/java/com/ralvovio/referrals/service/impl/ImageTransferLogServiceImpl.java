/*
 * Spring service that reads and writes image transfer log entries through ImageTransferLogDAO, and
 * turns an ImagingStatus into a new log entry describing its current status.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dao.ImageTransferLogDAO;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.util.ReferralsUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageTransferLogService")
public class ImageTransferLogServiceImpl implements ImageTransferLogService {

	@Autowired
	protected ImageTransferLogDAO imageTransferLogDao;

	@Override
	public List<ImageTransferLog> getImageTransferLog(String accessionNumber,Integer noteId) {
		List<ImageTransferLog> imgLog = imageTransferLogDao.getImageTransferLog(accessionNumber,noteId);
		return imgLog;
	}

	@Override
	public void saveImageTransferLogDetails(ImageTransferLog imgLog) {

		// A null id means the entry has not been stored yet, so it is inserted; otherwise it is
		// merged into the stored row.
		if (imgLog.getId() == null)
			imageTransferLogDao.save(imgLog);

		else
			imageTransferLogDao.merge(imgLog);
	}
	
	@Override
	public void updateImageTransferLog(ImagingStatus imgStatus ){
		// Builds an entry from the status: accession number, note, transfer method code, patient,
		// user and the current time. The status code is turned into text by ReferralsUtil, and the
		// entry is stored through saveImageTransferLogDetails.
		ImageTransferLog imgTransLog = new ImageTransferLog();
		
		imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
		imgTransLog.setNoteId(imgStatus.getNoteId());
		imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode());
		Integer status = imgStatus.getCurrentStatus();
		String description = ReferralsUtil.getImagingStatusMessages(status);
		imgTransLog.setEventDescription(description);
		imgTransLog.setPatientId(imgStatus.getPatient().getId());
		imgTransLog.setUserId(imgStatus.getUserId());
		imgTransLog.setEventDate(new Date());
		imgTransLog.setUserId(imgStatus.getUserId());
		saveImageTransferLogDetails(imgTransLog);	
	}
}
