/*
 * Declares how image transfer log entries are read, saved and updated; a lookup needs both an
 * accession number and a note id.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImagingStatus;

import java.util.List;

public interface ImageTransferLogService {
	public List<ImageTransferLog> getImageTransferLog(
			final String accessionNumber, final Integer noteId);

	public void saveImageTransferLogDetails(ImageTransferLog imgLog);

	public void updateImageTransferLog(ImagingStatus imgStatus );

}
