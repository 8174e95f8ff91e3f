/*
 * Declares access to image transfer mappings, with one query that lists a hospital's mappings by
 * its id.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface ImageTransferMappingDAO extends DataAccessObject<ImageTransferMapping>{

	List<ImageTransferMapping> getImgTransferMethodsByHospId(Integer hospitalId);

}
