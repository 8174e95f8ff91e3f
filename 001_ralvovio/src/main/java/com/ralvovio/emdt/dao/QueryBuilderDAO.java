/*
 * QueryBuilder data access contract: lists QueryBuilder entries for a form name, and runs
 * one with a patient id, a user hospital id and an option, returning raw Map rows.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;

public interface QueryBuilderDAO extends DataAccessObject<QueryBuilder>{

	List<QueryBuilder> list(String formName);
	List<Map> runQuery(QueryBuilder qb,Integer curr_patientid, Integer curr_userHospitalId, String option);
}
