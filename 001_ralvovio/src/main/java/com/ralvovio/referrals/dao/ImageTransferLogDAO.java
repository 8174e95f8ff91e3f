/*
 * Declares lookups of image transfer log entries, either by accession number and note id or those
 * for IEP.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface ImageTransferLogDAO extends
		DataAccessObject<ImageTransferLog> {

	List<ImageTransferLog> getImageTransferLog(String accessionNumber, Integer noteId);

	List<ImageTransferLog> getIEPImageTransferLog();

}
