/*
 * Runs saved query-builder definitions against patient, care-spell, meeting and form data, and
 * turns the raw rows from QueryBuilderDAO into a table. Element 0 of the result is a header array
 * and each later element is an Object[] of display strings. For each row, every field match either
 * reads a core property from the row map or finds the form note whose name equals the match's
 * parent name. Each form match is tested with its operator, and the outcomes are combined with
 * BooleanLexicalUtil to decide whether the row is kept. The kept rows then pass through
 * StripDuplicates and an optional single-column sort. Named-list labels, user names and date
 * formatting turn stored codes into readable text along the way.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.QueryBuilderDAO;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormInstance;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.BooleanLexical;
import com.ralvovio.util.BooleanLexicalUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.QBFormFieldsMappingBean;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webapp.services.UserService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The Query Builder Service implement class, which will provide the query builder business logic.
 * @see QueryBuilderService for method description.
 *
 */
@Service("queryBuilderService")
public class QueryBuilderServiceImpl implements QueryBuilderService {

	private static final Logger log = LoggerFactory.getLogger(QueryBuilderServiceImpl.class);
	/**
	 * Placeholder written into any cell whose value is null, empty, or a file match with no names.
	 */
	private static final String NOT_FOUND_VALUE = "-";

	@Autowired
	protected QueryBuilderDAO queryBuilderDao;
	
	@Autowired
	protected NamedListService namedListService;
	
	@Autowired
	protected UserService userService;
	
	/**
	 * Static, so a change made through setDateFormat affects every instance and every later call
	 * of toString and the audit-date columns.
	 */
	protected static String dateFormat = "dd/MM/yyyy";
	/**
	 * Keys are the match's parent name, a dot, and its real property name, for example
	 * "patient.sex". The value is the name of a named list in the "EMDT" domain that holds the
	 * display labels for that property's codes.
	 */
	private static Map<String, String> propertyToNamedListName = new HashMap<String, String>(100);
	private static final String TIME_FORMAT = "HH:mm";
	
	static {
		// map core property names to named list names
		propertyToNamedListName.put("patient.sex", "SexCode");
		propertyToNamedListName.put("patient.maritalStatus", "MaritalStatus");
		propertyToNamedListName.put("patient.nationality", "Nationality");
		propertyToNamedListName.put("patient.language", "Language");
		propertyToNamedListName.put("patient.religion", "Religion");
		propertyToNamedListName.put("patient.ethnicity", "Ethnicity");
		propertyToNamedListName.put("carespell.primarySite", "PrimarySite");
		propertyToNamedListName.put("carespell.primaryClinician", "PrimaryClinician");
		propertyToNamedListName.put("carespell.keyWorker", "KeyWorker");
	}

	/**
	 * A null id marks a query that was never stored, so it is saved as new; otherwise merge writes
	 * the detached copy over the stored one.
	 */
	@Override
	public void saveQueryBuilder(QueryBuilder qb) {
		if(qb.getId() == null)
			queryBuilderDao.save(qb);
		else 
			queryBuilderDao.merge(qb);
	}

	@Override
	public QueryBuilder getQueryBuilderById(int id) {
		return queryBuilderDao.load(id);
	}
	
	@Override
	public QueryBuilder createCopy(QueryBuilder src)
	{
		QueryBuilder cpy = new QueryBuilder(src);
		return cpy;
	}
	
	/**
	 * Returns an empty array, with no header row, when the id is unknown. Otherwise it delegates
	 * with no hospital id.
	 */
	@Override
	public Object[] runQuery(Integer queryId, FormDomain formDomain, int curr_patientid, String option)
	{
		QueryBuilder qb = getQueryBuilderById(queryId);
		if (qb == null) {
			log.warn("No query found with id " + queryId);
			return new Object[0];
		}
		return runQuery(qb, formDomain, curr_patientid, null, option);
	}
	
	/**
	 * Processes flat DAO rows, one per note, each carrying an "id" and a "cn" note. With the
	 * "recent" records filter, consecutive rows sharing an id are collected first and processed
	 * together when the last row of the run arrives.
	 */
	public Object[] runQuery1(QueryBuilder qb, FormDomain formDomain, Integer curr_patientid, String option)
	{
		// temp named lists cache
		Map<String, NamedList> nlCache = new HashMap<String, NamedList>(50); 
		
		if (qb.getMatches().size() == 0) {
			log.info("Nothing to query!!");
			return new Object[0];
		}
		
		log.debug("PatientId in QueryBuilderService: " + curr_patientid);
		List<Map> results = queryBuilderDao.runQuery(qb, curr_patientid, null, option);
		log.debug("Got results: " + results);		

		List<Object[]> rows = new ArrayList<Object[]>(results.size());
		
		List<String> headerRow = new ArrayList<String>(100);
		for (QueryFieldMatch qfm : qb.getMatches()) {
			if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO)
				addHeaderRow(qb, formDomain, headerRow, qfm);
		}
		boolean hasNotes = false;
		rows.add(headerRow.toArray(new Object[headerRow.size()]));
		
		// Find all matches to the query
		// For each check all fields
		log.debug("Now looking for matches to query criteria");
		Map<Integer, String> userMap = getUserMap();
		
		Map<String, String> previousValues = new HashMap<String, String>();
		// Starts at -1 so that the increment at the top of the loop makes it the index of the
		// current result.
		int count=-1;
		List<ConsultationNote> consultationNoteList = new ArrayList<ConsultationNote>();
		boolean clearFlag = false;
		for (Map result : results) {
			count++;
			
			/* 
			 * We are now creating a list based on Map.
			 * Each time, this should ONLY contain the ids that match the ones in the row (Map).
			 * 
			 * So each time, we will first check if the next element in the results array has same "id".
			 * If yes, we will add it to the consultationNoteList.
			 * Otherwise, we will directly process this row, stating that we are done with this set of items.
			 * 
			 */
			
			//If the filter is set to the most recent forms
			if(qb.getRecords_Filter().equalsIgnoreCase("recent"))
			{
				//If the clear flag is true, clear the list. 
				if(clearFlag){
					consultationNoteList.clear();
					clearFlag=false;
				}

				//This is done to handle the last entry in the table.
				if((count+1)<results.size()){
					Integer nextPatientId = Integer.class.cast(results.get(count+1).get("id"));
					if(nextPatientId.equals(result.get("id")))
					{
						consultationNoteList.add((ConsultationNote) result.get("cn"));
						continue;
					}
					else
					{
						consultationNoteList.add((ConsultationNote) result.get("cn"));
						clearFlag=true;
					}
				}				
				else				
					consultationNoteList.add((ConsultationNote) result.get("cn"));
			}
			
			List<Object> row = new ArrayList<Object>(100);
			List<BooleanLexical> booleanExpressions = new ArrayList<BooleanLexical>();
			
			for (QueryFieldMatch qfm : qb.getMatches()) {
				log.debug("qfm=" + qfm.getFieldParentName() + "." + qfm.getFieldName());
				Object value = null;
				
				// Any parent name other than the three core entities is taken as a form name.
				if( ! ("patient".equals(qfm.getFieldParentName()) || "carespell".equals(qfm.getFieldParentName())  || "meeting".equals(qfm.getFieldParentName()) ))  { // it's a form 
					hasNotes = true;
					ConsultationNote cn = null;
					if(qb.getRecords_Filter().equalsIgnoreCase("recent"))
					{
						// With no break, the last note in the list whose form name matches wins.
						for(ConsultationNote consultationNote:consultationNoteList)
						{
							if(qfm.getFieldParentName().equals(consultationNote.getFormName()))
								cn=consultationNote;
						}
					}
					else
						cn = (ConsultationNote) result.get("cn");
					
					if (null != qfm.getFieldParentName() && null != cn && qfm.getFieldParentName().equals(cn.getFormName())) {
						// could be value, data or identity, we don't know which
						
						// check we have a criteria match
						boolean match = false;
						
						// Op codes run 0 equal, 1 not equal, 2 contains, 3 not contains, 4 empty,
						// 5 not empty, 6 greater than, 7 less than, 8 any. Here, empty and not
						// empty test only whether the note's value map holds the field.
						switch (qfm.getOp()) {
							case QueryFieldMatch.EQUAL:
								match = cn.equal(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.NOT_EQUAL:
								match = !cn.equal(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.CONTAINS:
								match = cn.contains(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.DOES_NOT_CONTAIN:
								match = !cn.contains(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.EMPTY:
								if (cn.getValues().get(qfm.getFieldName()) == null) { match = true; } // no data!
								break;
							case QueryFieldMatch.IS_NOT_EMPTY:
								if (cn.getValues().get(qfm.getFieldName()) != null) { match = true; } // some data!
								break;
							case QueryFieldMatch.GREATER_THAN:
								match = cn.greaterThan(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.LESS_THAN:
								match = cn.lessThan(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.NO_CONDITION:
								match = true;
								break;
						}

						// Only form matches whose note was found add a term here. Core-property
						// matches never take part in the filter.
						BooleanLexical booleanLexical = new BooleanLexical();
						booleanLexical.setBoolExpn(match);
						
						// set the operator and bracket flags of this filter for the boolean expression
						BooleanLexicalUtil.evaluateNSetOperator(booleanLexical,qfm);
						
						booleanExpressions.add(booleanLexical);								

						if (! match) {
							if(log.isDebugEnabled())
								log.debug("No match: skipping row");
						}
						else {
							if(log.isDebugEnabled())
								log.debug("match found");
						}
						
						String[] values2 = null;
						
						 // Input type 10 reads note metadata instead of field values: 101
						 // creator's full name, 102 modifier's full name, 103 creation date, 104
						 // modified date, with dates in dateFormat.
						 if (qfm.getInputType()== FormField.METADATA)
						 {
							 if (qfm.getFieldType()== FormField.Audit_Created_By)
								 {
								 if (cn.getCreatedByUser() != null) {
									 values2 = new String[] { cn.getCreatedByUser().getFullName() };
									}
								 
								 }
							 else if (qfm.getFieldType()== FormField.Audit_Modified_By)
							 {
								 
								 if (cn.getModifiedByUser() != null) {values2 = new String[] { cn.getModifiedByUser().getFullName() }; }

							 }
							 else if (qfm.getFieldType()== FormField.Audit_Created_On)
							 {
								 if (cn.getCreationDate() != null) {values2 = new String[] { CalendarUtils.formatDate(cn.getCreationDate(), dateFormat) }; }

							 }
							 else if (qfm.getFieldType()== FormField.Audit_Modified_On)
							 {
								 if (cn.getModifiedDate() != null) {values2 = new String[] { CalendarUtils.formatDate(cn.getModifiedDate(), dateFormat) }; }

							 }
						 }
						 else
						 {
							 values2 = getStringValueDataArray(cn.getValueArray(qfm.getFieldName()));
						 }
						
						if (values2 != null && values2.length > 0) {
							
							// Output 3 asks for named-list labels instead of raw codes.
							if ( qfm.getOutput()  == QueryFieldMatch.OUTPUT_YES_DESC) {
								// look in named lists for matches
								value = getFormValues(formDomain, qfm, values2);
							}
							else {
								value = values2;
							}

							if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO)
								previousValues.put(qfm.getFieldName(), toString(value));
						}
					}
				}
				else { // it's some patient data
					String property = qfm.getRealPropertyName();
				
					// The row holds the physician as a user id. A value that does not parse leaves
					// id 0, and a missing user yields "", which the placeholder step below turns
					// into "-".
					if("admittingPhysician".equals(qfm.getFieldName())){
						Integer userId = 0;
						try{
							userId = Integer.valueOf(String.valueOf(result.get(property)));
						}
						catch(NumberFormatException nfe){}
						String userName = userMap.get(userId);
						if(userName != null){
							value = userName;
						} else {
							value = "";
						}
					}
					else 
						value = result.get(property);
					if (value != null) {
						// Only String values are translated. The named list is found from the
						// parent and real property name, and an unknown code keeps its raw value.
						if ( qfm.getOutput()  == QueryFieldMatch.OUTPUT_YES_DESC && value instanceof String) {
							// look in named lists for matches
							String nlName = propertyToNamedListName.get(qfm.getFieldParentName() + "." + property);
							if (nlName != null) {
								NamedList nl = getNamedList(nlName, nlCache);
								if (nl != null) {
									String label = nl.getValue((String)value);
									if (label != null) {
										value = label;
									}
								}
							}
						}
					}
					
				}	
				if (value == null || (value instanceof String && StringUtils.isEmpty((String)value )) ) {
					value = NOT_FOUND_VALUE;
				}
				// Output 1 matches still take part in filtering but add no cell, keeping rows the
				// same width as the header.
				if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO){

				// Input type 9 is a file field; the cell shows only the file names that pass the
				// match operator.
				if(FormField.FILE == qfm.getInputType())
				  {

					String fileVal=getValueIfTypeIsFile(value, qfm);

					if(fileVal!=null&&fileVal.length()!=0)
						row.add(toString(fileVal));
					else
						row.add(NOT_FOUND_VALUE);
				  }

				else row.add(toString(value));
				}
			}

            // A row whose form matches fail the combined expression is dropped, but the header row
            // added earlier always stays.
            boolean includeRow= BooleanLexicalUtil.evaluateExpression(booleanExpressions);
		   if(includeRow) {
			   if(log.isDebugEnabled())
			  	 log.debug("Adding row " + row );
			   rows.add(row.toArray(new Object[row.size()]));
		   }
		}
		
		//Get the StripDuplicates results
		Object[] theResults=StripDuplicates(rows.toArray(new Object[rows.size()]));
					
		//Remove historical forms if required, !hasNotes avoids the processing of the criteria when no forms are involved
		if(qb.getRecords_Filter().equalsIgnoreCase("recent")&&hasNotes)
		{
		   log.debug("*** Removing historical forms");
		   Object newResults[]=new Object[theResults.length];
		   for(int i=0;i<theResults.length;i++)
				   newResults[i]=theResults[i];
		   log.debug("Chopped off historical forms. results now " + newResults);
		   theResults=newResults;
		}
		 
		return getTheResultsToReturn(qb, theResults);
	}

	/**
	 * Splits the stored value into file names with FormInstance.createFileName and keeps the names
	 * that satisfy the match's operator. Comparisons ignore case, and kept names are joined with
	 * ", ". Returns null when no names can be made and "" when none pass; the callers show "-" for
	 * both.
	 */
	private String getValueIfTypeIsFile(Object value, QueryFieldMatch qfm){
		String[] fileNames = FormInstance.createFileName(toString(value));
		 if (fileNames != null) {
			   String fileNameDisplayed="";
			   for(String fileName:fileNames)
			   {
             	//equals
				if(qfm.getOp()==QueryFieldMatch.EQUAL)
				{
					if(fileName!=null&&qfm.getValue()!=null&&fileName.toUpperCase().equals(qfm.getValue().toUpperCase()))
					{
						if("".equals(fileNameDisplayed))
							fileNameDisplayed+=fileName;
						else
							fileNameDisplayed+=", "+fileName;
					}
		        }
				//not equal
				else if(qfm.getOp()==QueryFieldMatch.NOT_EQUAL)
				{
					if(fileName!=null&&qfm.getValue()!=null&&!fileName.toUpperCase().equals(qfm.getValue().toUpperCase()))
					{
						if("".equals(fileNameDisplayed))
						   {
							// For not equal, not contains and any, an empty first name is shown as
							// "-" so the cell is not blank.
							if(fileName.equals("")) fileName=NOT_FOUND_VALUE;
							fileNameDisplayed=fileName;
			                }
						else
						fileNameDisplayed+=", "+fileName;
					}

		        }
				//contains
				else if(qfm.getOp()==QueryFieldMatch.CONTAINS)
				{
					if(fileName!=null&&qfm.getValue()!=null&&fileName.toUpperCase().contains(qfm.getValue().toUpperCase()))
					{
						if("".equals(fileNameDisplayed))
							fileNameDisplayed+=fileName;
						else
							fileNameDisplayed+=", "+fileName;
					}
		        }
				//not contains
				else if(qfm.getOp()==QueryFieldMatch.DOES_NOT_CONTAIN)
				{
					if(fileName!=null&&qfm.getValue()!=null&&!fileName.toUpperCase().contains(qfm.getValue().toUpperCase()))
					{
						if("".equals(fileNameDisplayed))
						   {
						   if(fileName.equals("")) fileName=NOT_FOUND_VALUE;
							fileNameDisplayed=fileName;
			                }
						else
						 fileNameDisplayed+=", "+fileName;

					}

		         }
				//empty
				else if(qfm.getOp()==QueryFieldMatch.EMPTY)
				{
					// The empty operator yields "-" if any name is null; it never lists names.
					if(fileName==null)
					 fileNameDisplayed=NOT_FOUND_VALUE;
				 }
				//not empty
				else if(qfm.getOp()==QueryFieldMatch.IS_NOT_EMPTY)
				{

					if(fileName!=null)
						{
						 if("".equals(fileNameDisplayed))
								fileNameDisplayed+=fileName;
							else
								fileNameDisplayed+=", "+fileName;
						}
				 }
				//Less than
			   else if(qfm.getOp()==QueryFieldMatch.LESS_THAN)
				{
					// Less and greater than compare the upper-cased strings, so "B.PDF" is greater
					// than "A.PDF" and "10.PDF" is less than "9.PDF".
					if(fileName!=null&&qfm.getValue()!=null&&fileName.toUpperCase().compareTo(qfm.getValue().toUpperCase())<0)
				     {
						if("".equals(fileNameDisplayed))
							fileNameDisplayed+=fileName;
						else
							fileNameDisplayed+=", "+fileName;
					}
				 }
			   //Greater than
			   else if(qfm.getOp()==QueryFieldMatch.GREATER_THAN)
				{
					if(fileName!=null&&qfm.getValue()!=null&&fileName.toUpperCase().compareTo(qfm.getValue().toUpperCase())>0)
				     {
						if("".equals(fileNameDisplayed))
							fileNameDisplayed+=fileName;
						else
							fileNameDisplayed+=", "+fileName;
					}
				 }
			    //Any
				  else if(qfm.getOp()==QueryFieldMatch.NO_CONDITION)

				   {
					  if("".equals(fileNameDisplayed))
					   {
						if(fileName.equals("")) fileName=NOT_FOUND_VALUE;
						fileNameDisplayed=fileName;
		                }
						else
						 fileNameDisplayed+=", "+fileName;

				  }


		  }

			   return fileNameDisplayed;

		 }
		 return null;

	}
	
	/**
	 * With the "fieldLabels" header filter, core fields take labels from the
	 * QBFormFieldsMappingBean maps and form fields take them from the form domain. Otherwise the
	 * raw field name is the heading.
	 */
	private void addHeaderRow(QueryBuilder qb, FormDomain formDomain, List<String> headerRow, QueryFieldMatch qfm) {
		if("fieldLabels".equalsIgnoreCase(qb.getHeader_Filter()))
		{
			if("patient".equalsIgnoreCase(qfm.getFieldParentName())){
				headerRow.add(QBFormFieldsMappingBean.patientsMap.get(qfm.getFieldName()));
			}
			else if("carespell".equalsIgnoreCase(qfm.getFieldParentName())){
				headerRow.add(QBFormFieldsMappingBean.careSpellsMap.get(qfm.getFieldName()));
			}
			else if("meeting".equalsIgnoreCase(qfm.getFieldParentName())){
				headerRow.add(QBFormFieldsMappingBean.meetingsMap.get(qfm.getFieldName()));
			} else {
				headerRow.add(formDomain.find(AFObject.FIELD, qfm.getFieldName()).getLabel());
			}
		}
		else
		{
			headerRow.add(qfm.getFieldName());
		}
		
	}
	
	/**
	 * Picks the first match whose sort order is "1" or "2". Its position among the matches that
	 * add a cell (output not 1) becomes the column index. Without such a match the rows are
	 * returned in DAO order.
	 */
	private Object[] getTheResultsToReturn(QueryBuilder qb, Object[] theResults)
	{
			//SORT FUNCTION CALL
			Integer sortByColumn=null;
			int tempSortByColumn=-1;
			String sortByOrder=null;
			for (QueryFieldMatch qfm : qb.getMatches()) {
				if (qfm.getOutput() == QueryFieldMatch.OUTPUT_NO)
					continue;
				tempSortByColumn++;
				if (qfm.getSortByOrder()!=null&&(qfm.getSortByOrder().trim().equalsIgnoreCase("1")||qfm.getSortByOrder().trim().equalsIgnoreCase("2"))){
					sortByColumn = tempSortByColumn;
					sortByOrder = qfm.getSortByOrder();
					break;
				}
			}
						
			if(sortByColumn!=null&&sortByOrder!=null&&!sortByOrder.trim().equalsIgnoreCase("0")){
				List fixedResults = sortFunctionality(theResults, sortByColumn, sortByOrder);
				return fixedResults.toArray();
			}
			else
				return theResults;
	}
	
	/**
	 * Sorts the data rows while keeping the header first. Cells are compared as numbers when both
	 * parse as doubles, else as dd/MM/yyyy dates, else as case-insensitive text. Order "2"
	 * reverses the ascending result.
	 */
	private List sortFunctionality(Object[] theResults,Integer sortByColumn,String sortByOrder) {	
		
		final int finalSortByColumn = sortByColumn;
			
		List fixedResults = new ArrayList(Arrays.asList(theResults));
		// The header is removed before sorting so it cannot be compared with data, and it is put
		// back at index 0 afterwards.
		Object[] tempHeader=(Object[]) fixedResults.get(0);
		fixedResults.remove(0);
		
		Collections.sort(fixedResults , new Comparator<Object[]>() {
		@Override
		public int compare(Object[] o1, Object[] o2) {
				String s1 = (String)o1[finalSortByColumn];
				String s2 = (String)o2[finalSortByColumn];
				try
				{
					  // Numeric comparison puts "9" before "10", where text comparison would put
					  // "10" first.
					  Double num1 = Double.valueOf(s1);
					  Double num2 = Double.valueOf(s2);
					  return num1.compareTo(num2);
					
				}
				catch(NumberFormatException e)
				{
						try
						{
							// Reached only when a cell does not parse as a number. Mixed cells
							// such as "12" and "-" fall through to the text comparison.
							Date d1 = CalendarUtils.parseDate(s1, "dd/MM/yyyy");
							Date d2 = CalendarUtils.parseDate(s2, "dd/MM/yyyy");
							return d1.compareTo(d2);
						}
						catch(ParseException te)
						{
							return s1.compareToIgnoreCase(s2);
						}
					}
				}
			  }
			);
			
		 if(sortByOrder.trim().equalsIgnoreCase("2"))
			{
				Collections.reverse(fixedResults);
			}
		    fixedResults.add(0, tempHeader);

		    return fixedResults;
	}

	/**
	 * Maps user id to username (not full name) for every user the UserService lists. It is built
	 * once per query run.
	 */
	private Map<Integer, String>  getUserMap(){
		List<User> users = userService.list();
		Map<Integer, String> userMap = new HashMap<Integer, String>();
		
		for(User user : users){
			userMap.put(user.getId(), user.getUsername());
		}
		return userMap;
	}
	
	
	/**
	 * Drops rows that repeat the row just before them. A row is kept only if some column differs,
	 * ignoring case, from the same column of the previous row, and only adjacent repeats are
	 * removed. Example: header, A|x, a|X, B|y gives header, A|x, B|y.
	 */
	@Override
	public Object[] StripDuplicates(Object[] results){
		
		
		Object prevRow[] = null;
		for(int i = results.length-1;i>0;i--)
		{
			Object[] row = (Object[])results[i];
			log.debug("row "+ i);
			prevRow=row;
		}
		
		log.debug("*** Removing duplicates");
		List<Object> fixedResults = new ArrayList<Object>();
		// The header is always kept. The loop then starts at index 0, so the header is compared
		// with itself, found not distinct, and is not added a second time.
		fixedResults.add(results[0]);
			prevRow = (Object[])results[0];
		
		for(int i = 0;i<results.length;i++)
		{
			Object[] row = (Object[])results[i];
			log.debug("row "+ i +" is "+row[0].toString());
			
			//i) If first row, don't delete
			//ii) Else delete duplicates and retain only distinct rows
			
			boolean distinct = false;
			
			for(int n = 0;!distinct && n<row.length;n++)
			   {
				
				log.debug("item: "+ row[n]);
				
				// A null in the previous row's column never counts as a change for that column.
				if(prevRow!=null && prevRow[n]!=null && !row[n].toString().equalsIgnoreCase(prevRow[n].toString()))
					{
					distinct=true;
					log.debug("Found a change - row is distinct");
					}
				}
				
				//The next row is compared against this one
				prevRow = row;
				
				if(distinct)
					{log.debug("Adding the row because it is distinct: " + row[0].toString());
					fixedResults.add(row);}
		}
		return fixedResults.toArray();
		
	}
	
	/**
	 * Returns the DAO rows as they come, with none of the matching, labelling or dedup that
	 * runQuery applies.
	 */
	@Override
	public List<Map> runQueryMerge(QueryBuilder qb, FormDomain formDomain, Integer curr_patientid, String option)
	{
				
		List<Map> results = queryBuilderDao.runQuery(qb, curr_patientid, null, option);
		
		return results;
	}

	/**
	 * Per-call cache keyed by list name, filled on first use of each list. A list that failed to
	 * load is stored as null and is looked up again on the next use.
	 */
	private NamedList getNamedList(String nlName, Map<String, NamedList> nlCache) {
		NamedList nl = nlCache.get(nlName);
		if (nl == null) {
			nl = namedListService.load("EMDT", nlName);
			nlCache.put(nlName, nl);
		}
		return nl;
	}


	/**
	 * Arrays are sorted in place before joining with " | ", so ["b","a"] becomes "a | b" and the
	 * caller's array is reordered. Null elements are skipped, dates use dateFormat, and anything
	 * else uses its own toString.
	 */
	public String toString(Object value) {
		if (value instanceof Object[]) {
			Object[] vals = (Object[]) value;
			Arrays.sort(vals);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < vals.length; i++) {
				if (vals[i] != null) { 
					sb.append(vals[i].toString());
					if (i < vals.length - 1) {
						sb.append(" | ");
					}
				}
			}
			return sb.toString();
		}
		else if (value instanceof Date) {
			return CalendarUtils.formatDate((Date)value, dateFormat);
		}
		else {
			return value.toString();
		}
	}
	
	/**
	 * Resolves the form definition by the match's parent name, then the field by name, then the
	 * field's options named list. Each code is replaced with its label, and codes with no label
	 * keep their value; for example ["M","X"] with only M mapped gives ["Male","X"]. If any step
	 * finds nothing, the codes are returned unchanged, with a warning when the definition, field
	 * or list name is missing.
	 */
	@Override
	public Object getFormValues(FormDomain formDomain, QueryFieldMatch qfm, String[] values) {
		
		Object value = null;
		
		// get FormField for this field name
		
		FormDefinition formDefinition = (FormDefinition) formDomain.find(qfm.getFieldParentName());
		if (formDefinition != null) {
			FormField formField = formDefinition.getField(qfm.getFieldName());
			if (formField != null) {
				
				if (formField.getOptionsMapDomain() != null && formField.getOptionsMapName() != null) {
					// try to get the NamedList from the FormField
					NamedList nl = namedListService.load(formField.getOptionsMapDomain(), formField.getOptionsMapName());
					if (nl != null) {
						String [] newValues = new String[values.length];
						for (int i=0 ; i < values.length ; i++) {
							String newValue = nl.getValue(values[i]);
							if (newValue == null) 
								newValue = values[i];	// fall through
							
							newValues[i] = newValue;
						}
						value = newValues;
					}
					else {
						value = values;
					}
				}
				else {
					log.warn("Supposed to use NamedList value but FormField does not have named list specified");
					value = values;
				}	
			}
			else {
				log.warn("Supposed to use NamedList value but FormField could not be found. Form Definition name = " 
						+ qfm.getFieldParentName() + " FormField name = " + qfm.getFieldName());
				value = values;
			}
		}
		else {
			log.warn("Supposed to use NamedList value but FormDefinition could not be found. Form Definition name = " 
						+ qfm.getFieldParentName());
			value = values;
		}
		
		return value;	
	}
	
	
	@Override
	public void deleteQueries(Integer...ids) {
		queryBuilderDao.delete(ids);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String newDateFormat) {
		QueryBuilderServiceImpl.dateFormat = newDateFormat;
	}

	/**
	 * Main query path. The DAO may narrow results by patient and the user's hospital. Each group
	 * of notes for one subject becomes at most one output row, and that row is then filtered by
	 * the boolean expression built from the form matches.
	 */
	@Override
	public Object[] runQuery(QueryBuilder qb, FormDomain formDomain, Integer curr_patientid,Integer curr_userHospitalId, String option)
	{
		// temp named lists cache
		Map<String, NamedList> nlCache = new HashMap<String, NamedList>(50); 
		
		// A query with no matches returns an empty array, not even a header row.
		if (qb.getMatches().size() == 0) {
			log.info("Nothing to query!!");
			return new Object[0];
		}
		
		log.debug("PatientId in QueryBuilderService: " + curr_patientid);

		List<Map> results = queryBuilderDao.runQuery(qb, curr_patientid, curr_userHospitalId, option);

		log.debug("Number of results: "+ results.size());		

		List<Object[]> rows = new ArrayList<Object[]>(results.size()); 
		
		List<String> headerRow = new ArrayList<String>(100);
		// Header cells are added in match order and skip output-1 matches, which keeps them
		// aligned with the cells each row adds.
		for (QueryFieldMatch qfm : qb.getMatches()) {
			if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO){
				addHeaderRow(qb, formDomain, headerRow, qfm);
			}
		}

		rows.add(headerRow.toArray(new Object[headerRow.size()]));
		
		// Find all matches to the query
		// For each check all fields
		log.debug("Now looking for matches to query criteria");
		Map<Integer, String> userMap = getUserMap();
		
		Map<String, String> previousValues = new HashMap<String, String>();
		// The DAO result is read as one map at index 0 whose keys run "grp0", "grp1" and so on
		// without gaps; the loop counts up to the map's size.
		Map<String, List<Map>> groupedResult = results.get(0);
		for(int i = 0; i < groupedResult.size(); i++) {
			List<Map> group = groupedResult.get("grp" + i);
			
			// collect the notes of this group; the first entry holds the core data
			List<ConsultationNote> consultationNoteList = new ArrayList<ConsultationNote>();
			
			// The first entry of a group supplies the core patient, care-spell and meeting
			// properties. Every entry contributes its "note".
			Map result = group.get(0);
			
			for(Map map : group) {
				ConsultationNote note = (ConsultationNote)map.get("note");
				consultationNoteList.add(note);
			}
			
			List<Object> row = new ArrayList<Object>(100);
			List<BooleanLexical> booleanExpressions = new ArrayList<BooleanLexical>();
			
			for (QueryFieldMatch qfm : qb.getMatches()) {
				log.debug("qfm=" + qfm.getFieldParentName() + "." + qfm.getFieldName());
				Object value = null;
				
				if( ! ("patient".equals(qfm.getFieldParentName()) || "carespell".equals(qfm.getFieldParentName())  || "meeting".equals(qfm.getFieldParentName()) ))  { // it's a form 
					ConsultationNote cn = null;
					
					// The first note whose form name equals the match's parent name is used. If no
					// note matches, the match adds no cell value and no boolean term.
					for(ConsultationNote consultationNote:consultationNoteList)
					{
						if(qfm.getFieldParentName().equals(consultationNote.getFormName())) {
							cn = consultationNote;
							break;
						}
					}
					
					if (null != qfm.getFieldParentName() && null != cn && qfm.getFieldParentName().equals(cn.getFormName())) {
						// could be value, data or identity, we don't know which

						// check we have a criteria match
						boolean match = false;

						switch (qfm.getOp()) {
							case QueryFieldMatch.EQUAL:
								match = cn.equal(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.NOT_EQUAL:
								match = !cn.equal(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.CONTAINS:
								match = cn.contains(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.DOES_NOT_CONTAIN:
								match = !cn.contains(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.EMPTY:
								// Unlike the flat-row path, empty and not empty are decided by the
								// note itself, using the field, value and input and field types.
								if (cn.empty(qfm.getFieldName(), qfm.getValue(), qfm.getInputType(), qfm.getFieldType())) {
									match = true;
								} // no data!
								break;
							case QueryFieldMatch.IS_NOT_EMPTY:
								if (cn.notEmpty(qfm.getFieldName(), qfm.getValue(), qfm.getInputType(), qfm.getFieldType())) {
									match = true;
								} // some data!
								break;
							case QueryFieldMatch.GREATER_THAN:
								match = cn.greaterThan(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.LESS_THAN:
								match = cn.lessThan(qfm.getFieldName(), qfm.getValue(),true,qfm.getInputType(),qfm.getFieldType());
								break;
							case QueryFieldMatch.NO_CONDITION:
								match = true;
								break;
						}

						BooleanLexical booleanLexical = new BooleanLexical();
						booleanLexical.setBoolExpn(match);
						
						// set the operator and bracket flags of this filter for the boolean expression
						BooleanLexicalUtil.evaluateNSetOperator(booleanLexical,qfm);
						
						booleanExpressions.add(booleanLexical);								

						if (! match) {
							if(log.isDebugEnabled())
								log.debug("No match: skipping row");
						}
						else {
							if(log.isDebugEnabled())
								log.debug("match found");
						}
						
						String[] values2 = null;
						
						 if (qfm.getInputType()== FormField.METADATA)
						 {
							 if (qfm.getFieldType()== FormField.Audit_Created_By)
								 {
								 if (cn.getCreatedByUser() != null) {
									 values2 = new String[] { cn.getCreatedByUser().getFullName() };
									}
								 
								 }
							 else if (qfm.getFieldType()== FormField.Audit_Modified_By)
							 {
								 
								 if (cn.getModifiedByUser() != null) {values2 = new String[] { cn.getModifiedByUser().getFullName() }; }

							 }
							 else if (qfm.getFieldType()== FormField.Audit_Created_On)
							 {
								 if (cn.getCreationDate() != null) {values2 = new String[] { CalendarUtils.formatDate(cn.getCreationDate(), dateFormat) }; }

							 }
							 else if (qfm.getFieldType()== FormField.Audit_Modified_On)
							 {
								 if (cn.getModifiedDate() != null) {values2 = new String[] { CalendarUtils.formatDate(cn.getModifiedDate(), dateFormat) }; }

							 }
						 }
						 else
						 {
							 // Stored value codes are used, so they need output 3 to be turned
							 // into labels.
							 values2 = getStringValueDataArray(cn.getValueArray(qfm.getFieldName()));
						 }
						
						if (values2 != null && values2.length > 0) {
							
							if ( qfm.getOutput()  == QueryFieldMatch.OUTPUT_YES_DESC) {
								// look in named lists for matches
								value = getFormValues(formDomain, qfm, values2);
							}
							else {
								value = values2;
							}

							// Records the display text of each shown form field by field name for
							// this run.
							if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO)
								previousValues.put(qfm.getFieldName(), toString(value));
						}
					}
				}
				else { // it's some patient data
					String property = qfm.getRealPropertyName();
				
					if("admittingPhysician".equals(qfm.getFieldName())){
						Integer userId = 0;
						try{
							userId = Integer.valueOf(String.valueOf(result.get(property)));
						}
						catch(NumberFormatException nfe){}
						String userName = userMap.get(userId);
						if(userName != null){
							value = userName;
						} else {
							value = "";
						}
					}
					else if ("startTime".equals(qfm.getFieldName())){
						value = result.get("date");
						value = new SimpleDateFormat(TIME_FORMAT).format(value);
					}
					else 
						value = result.get(property);
					if (value != null) {
						if ( qfm.getOutput()  == QueryFieldMatch.OUTPUT_YES_DESC && value instanceof String) {
							// look in named lists for matches
							String nlName = propertyToNamedListName.get(qfm.getFieldParentName() + "." + property);
							if (nlName != null) {
								NamedList nl = getNamedList(nlName, nlCache);
								if (nl != null) {
									String label = nl.getValue((String)value);
									if (label != null) {
										value = label;
									}
								}
							}
						}
					}
					
				}	
				// Null or empty values become "-" before rendering, so every shown match fills
				// exactly one cell.
				if (value == null || (value instanceof String && StringUtils.isEmpty((String)value )) ) {
					value = NOT_FOUND_VALUE;
				}
				if(qfm.getOutput() != QueryFieldMatch.OUTPUT_NO){

				if(FormField.FILE == qfm.getInputType())
				  {

					String fileVal=getValueIfTypeIsFile(value, qfm);

					if(fileVal!=null&&fileVal.length()!=0)
						row.add(toString(fileVal));
					else
						row.add(NOT_FOUND_VALUE);
				  }

				else row.add(toString(value));
				}
			}

            boolean includeRow= BooleanLexicalUtil.evaluateExpression(booleanExpressions);
		   if(includeRow) {
			   if(log.isDebugEnabled())
			  	 log.debug("Adding row " + row );
			   rows.add(row.toArray(new Object[row.size()]));
		   }
		}
		
		// Duplicates are removed before sorting, so only rows that were adjacent in DAO order are
		// merged.
		Object[] theResults=StripDuplicates(rows.toArray(new Object[rows.size()]));
		return getTheResultsToReturn(qb, theResults);
	}
	

	/**
	 * Returns the codes of the non-null entries, packed at the front of an array the length of the
	 * input. Null input gives null.
	 */
	private String[] getStringValueDataArray(
			ValueData[] valueDataArray) {
		String[] values = null;
		if (valueDataArray != null) {
			values = new String[valueDataArray.length];
			int k = 0;
			for (ValueData valueData : valueDataArray) {
				if(valueData != null) {
					values[k] = valueData.getCode();
					k++;
				}
			}
		}
		return values;
	}
	
	@Override
	public List<QueryBuilder> getQueries() {
		return queryBuilderDao.list();
	}
	
	/**
	 * Keeps queries whose patients filter is "current". When the caller may access all patients,
	 * every query is returned.
	 */
	@Override
	public List<QueryBuilder> getQueriesList(boolean isAccessAllPatients){
		log.debug("Begin getQueriesList....");
		List<QueryBuilder> queryBuilderList = new ArrayList<QueryBuilder>();
		for(QueryBuilder queryBuilder : getQueries()){
			//Add if the patients filter is set to current or access to all the patients is available
			if("current".equalsIgnoreCase(queryBuilder.getPatients_Filter()) || isAccessAllPatients){
				queryBuilderList.add(queryBuilder);
			}
		}
		log.debug("End getQueriesList....");
		return queryBuilderList;
	}
}
