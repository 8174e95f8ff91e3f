/*
 * MdtList data access contract that adds two lookups: all lists for a speciality, and one list by
 * its id.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.event.MdtList;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface MdtListDAO extends DataAccessObject<MdtList>{

	List<MdtList> loadMdtList(String speciality);

	MdtList loadMdt(Integer mdtListId);



}
