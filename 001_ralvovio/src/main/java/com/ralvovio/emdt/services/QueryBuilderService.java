/*
 * Declares operations on QueryBuilder queries: saving, loading by id, copying, listing, deleting
 * by ids, and running a query against a FormDomain. A query can be run either by id with a patient
 * id, or from a QueryBuilder with patient and hospital ids, and both forms take an option.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.autoforms.FormDomain;

import java.util.List;
import java.util.Map;

public interface QueryBuilderService {
	public void saveQueryBuilder(QueryBuilder queryBuilder);
	public QueryBuilder getQueryBuilderById(int queryId);
	public QueryBuilder createCopy(QueryBuilder queryBuilderById);
	public Object[] runQuery(Integer queryId, FormDomain domain, int curr_patientid, String option);
	public Object[] StripDuplicates(Object[] values);
	public List<Map> runQueryMerge(QueryBuilder queryBuilder, FormDomain formDomain, Integer curr_patientid,String option);
	public Object getFormValues(FormDomain formDomain, QueryFieldMatch mapping, String[] values);
	void deleteQueries(Integer... queryIds);
	public List<QueryBuilder> getQueries();
	public List<QueryBuilder> getQueriesList(boolean isAccessAllPatients);
	public Object[] runQuery(QueryBuilder queryBuilder, FormDomain form, Integer curr_patientid, Integer curr_userHospitalId, String option);

}
