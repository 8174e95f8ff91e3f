/*
 * IepImageDetails data access contract: a lookup of the details stored for a set of accession
 * numbers, and a save that inserts new details or updates stored ones.
 */
package com.ralvovio.emdt.imaging.iep.dao;

import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface IEPImageServiceDAO extends DataAccessObject<IepImageDetails> {

	List<IepImageDetails> loadIepImageDetailsListByAccessionNo(List<String> accessionNos);

	void saveIepImageDetails(IepImageDetails iepImageDetails);

}
