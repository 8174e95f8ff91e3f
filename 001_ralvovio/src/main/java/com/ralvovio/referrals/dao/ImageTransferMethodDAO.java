/*
 * Declares access to image transfer methods keyed by transfer code, including the Integer max
 * hours value for a code.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.util.DataAccessObject;

public interface ImageTransferMethodDAO extends DataAccessObject<ImageTransferMethod>{

	ImageTransferMethod getImgTransferMethodByCode(String transferCode);

	Integer getMaxhoursByTransferCode(String transferCode);

}
