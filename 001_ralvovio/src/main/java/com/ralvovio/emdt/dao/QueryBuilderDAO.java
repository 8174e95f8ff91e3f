/*
 * QueryBuilder data access contract: lists QueryBuilder entries for a speciality string, and runs
 * one with a limit, an Integer speciality and a GUID, returning raw Map rows.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;

public interface QueryBuilderDAO extends DataAccessObject<QueryBuilder>{

	List<QueryBuilder> list(String speciality);
	List<Map> runQuery(QueryBuilder qb,Integer limit, Integer speciality, String guid);
}
