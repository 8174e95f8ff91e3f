/*
 * Declares operations on QueryBuilder queries: saving, loading by id, copying, listing, deleting
 * by ids, and running a query against a FormDomain. A query can be run either by id with a page
 * number, or from a QueryBuilder with first and max results, and both forms take a sort order.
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
	public Object[] runQuery(Integer queryId, FormDomain domain, int page, String sortOrder);
	public Object[] StripDuplicates(Object[] values);
	public List<Map> runQueryMerge(QueryBuilder queryBuilder, FormDomain formDomain, Integer queryId,String sortOrder);
	public Object getFormValues(FormDomain completedForm, QueryFieldMatch mapping, String[] mergeItems);
	void deleteQueries(Integer... queryIds);
	public List<QueryBuilder> getQueries();
	public List<QueryBuilder> getQueriesList(boolean lookupQuery);
	public Object[] runQuery(QueryBuilder queryBuilder, FormDomain form, Integer firstResultAsInteger, Integer maxResultAsInteger, String sortOrder);

}
