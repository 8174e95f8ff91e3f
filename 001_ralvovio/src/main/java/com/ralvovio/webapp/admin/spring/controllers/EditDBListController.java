/*
 * Serves the admin screens that list, filter, add, edit and delete rows of a database-backed named
 * list, building SQL text by concatenation and running it through JDBCHelper on a connection
 * opened from the session's application properties. A GET loads the list into a DBListForm; a POST
 * branches on the "method" parameter, and every POST branch returns a redirect. After a POST the
 * form is flashed with its prgRedirect flag set, so the GET that follows reuses it instead of
 * reloading. The "loadRecord" step puts the column names in the session under COLUMN_NAMES and, in
 * edit mode, the original key under primaryKeyValue; "save" reads both back, so it needs
 * loadRecord to have run first in the same session.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.JDBCHelper;
import com.ralvovio.emdt.export.ResultSetHandler;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.utils.EscapeSpecialCharactersHandler;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeps the form in the HTTP session so the POST, the redirect and the following GET all work on
 * the same DBListForm instance.
 */
@SessionAttributes("dbListform")
@Controller
public class EditDBListController 
{	
	private static final Logger log = LoggerFactory.getLogger(EditDBListController.class);
    
	/**
	 * Redirect target used by loadRecord and by save when validation or the database step fails,
	 * sending the user back to the single-row editor.
	 */
	private String editRecord="/admin/editDBListRow.jsp";
	
	@Autowired
	private NamedListService namedListService;
	@Autowired
	private HospitalsService hospitalsService;
	
	/**
	 * Raised when the "dbListform" session attribute is required but absent. Redirecting to the
	 * same URL with a fresh form as a flash attribute gives the retried request a form to bind to.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes) 
	{
		String redirectUrl=RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("dbListform",new DBListForm());
		return "redirect:"+redirectUrl;
	}
	
	/**
	 * Supplies an empty form when neither the session nor a flash attribute already holds one.
	 */
	@ModelAttribute("dbListform")
	public DBListForm createDbListForm()
	{
		return new DBListForm();
	}
	
	/**
	 * On a fresh visit (prgRedirect false) builds a new form, resolves the list through reset,
	 * clears the search and loads the rows. When the request is the GET after a POST redirect, the
	 * flashed form already holds the result, so only the flag is cleared and a later plain GET
	 * reloads.
	 */
	@RequestMapping(value=
		  {"/admin/editDBList.form","/admin/editDBListItem.form"},method=RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request,@ModelAttribute("dbListform") DBListForm dbListform) throws Exception
	{
		log.debug("Loading items from list");
		if(!dbListform.isPrgRedirect())
		{
			dbListform=new DBListForm();
			reset(request,dbListform);
			DatabaseNamedList dbNamedList=(DatabaseNamedList)dbListform.getNamedList();
			dbListform.setColumnNames(dbNamedList.getDisplayFieldNames());
			dbListform.setColumnValues(dbNamedList.getDisplayFieldNames());
			dbListform.setKeyFieldName(dbNamedList.getKeyFieldName());
			dbListform.setSrchValue("");
			try 
			{
				// The search value was just cleared, so this first load uses no search text. A
				// failure is shown through the "error" request attribute instead of aborting the
				// page.
				dbNamedList=namedListService.load(dbNamedList,getTableName(request),dbListform.getSrchValue(),dbListform.getColumnName(),dbNamedList.getKeyFieldName(),dbListform);
			} 
			catch (Exception e)
			{		
				request.setAttribute("error","Error while loading " + dbNamedList.getName() + " " + e.getMessage());
			}
			log.debug("Query: "+dbListform.getQuery());
			dbListform.setNamedList(dbNamedList);
			// The parameter was reassigned to a new form, so it is put back into the model
			// explicitly; otherwise the session would keep the old instance.
			modelMap.put("dbListform",dbListform);
		}
		else
		{
			dbListform.setPrgRedirect(false);
		}
		return "/admin/editDBList";
	}
	
	@RequestMapping(value="/admin/editDBListItem.form",method=RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("dbListform") final DBListForm dbListForm,HttpServletRequest request,BindingResult errors,final RedirectAttributes redirectAttributes) throws Exception 
	{
		String redirectUrl=RequestUtils.prepareRedirectUrl(request);
		// The value chooses the branch: save, add, loadRecord, delete or filter. "add" and any
		// unmatched value only reach the shared redirect at the end.
		String action=request.getParameter("method");
		if(action.equals("save"))
		{
			log.debug("save method Enter");
			String query=null;
			DatabaseNamedList dbNamedList=(DatabaseNamedList)dbListForm.getNamedList();
			try
			{
				// Column list stored by loadRecord. Only columns that arrive as request parameters
				// are kept, and the case-insensitive map lets fixed names such as HOSPITAL_CODE
				// match whatever case the database metadata returned.
				List<String> columnNames=(List<String>)request.getSession().getAttribute("COLUMN_NAMES");
				Map<String,String>  columnValuesMap=new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
				List<String> requestValues=new ArrayList<String>();
				for(String cName:columnNames)
				{
					if(cName!=null&&request.getParameter(cName)!=null)
					{
						columnValuesMap.put(cName, request.getParameter(cName).trim());
						// requestValues keeps the order of columnNames but skips columns with no
						// parameter, so positions shift when a field is missing.
						requestValues.add(request.getParameter(cName).trim());
					 }
				}
				setForm(dbListForm,request);		
				setFormColumnValues(requestValues,dbListForm);
				// Allows only one central hub hospital. Example: if "H1" is the hub, saving "H2"
				// with HOSPITAL_ISCENTRALHUB=1 stores an error in the session and redirects, while
				// re-saving "H1" passes.
				if(dbNamedList.getName().equals("Hospitals") && columnValuesMap.get("HOSPITAL_ISCENTRALHUB").equals("1"))
				{
					Hospitals centralHubHospital=hospitalsService.getCentralHubHospital();     
				    if(centralHubHospital!=null && !columnValuesMap.get("HOSPITAL_CODE").equals(centralHubHospital.getHospitalCode()))
				    {
				    	 request.getSession().setAttribute("errorMsg", "Can not create Mutiple Central Hub Hospitals");
				    	 return "redirect:"+editRecord;
				    }    
				}
				if(!isValidData(dbNamedList,columnValuesMap))
				{
					errors.reject(" Please enter valid Data");
					return "redirect:"+editRecord;
				}
		         
				// The connection is closed by try-with-resources on every return inside this
				// block, including the early validation redirects.
				try(Connection con=getConnectionToEMDTdb(getEMDTApplicationProperties(request)))
				{
				// Any mode other than "edit" is treated as an insert.
				if(!getMode(request).equalsIgnoreCase("edit"))
				{
					if(isPairExists(dbNamedList,columnValuesMap))
					{
						errors.reject("ListItem already exists for the the current primary key");
						return "redirect:"+editRecord;
					}
					query=generateInsertQuery(columnNames,columnValuesMap,getPrimaryKeyName(dbNamedList),request,dbNamedList);
					log.debug("insert query for extended data list is "+query);
				}
				else  //Edit Mode
				{	
					// When the key was changed in edit mode, the new key must not already be
					// taken, and the key column is rewritten first using the original key from the
					// session. This order matters: the following update locates the row by the new
					// key, so it would match nothing if the key were still the old one.
					if(!isPrimarykeyEqual(columnValuesMap,request,dbNamedList))  
					{
						if(isPairExists(dbNamedList,columnValuesMap))
						{
							errors.reject("ListItem already exists for the the current primary key");
							return "redirect:"+editRecord;
						}
						query=namedListService.generateUpdatePrimaryKeyQuery(dbNamedList,columnValuesMap,getPrimaryKeyrequestSession(request));
						executeUpdate(query,con);
					}
					query=generateUpdateQuery(columnNames,columnValuesMap,getPrimaryKeyName(dbNamedList),request,dbNamedList);
					log.debug("update quey for extended data list is "+query);
				} 
				// Runs either the insert or the update built above on the same connection.
				saveData(query,con);
				// Reloads the list so the redirected list screen shows the saved row, and sets an
				// added or updated message according to the mode.
				setDataForListScreen(request,redirectAttributes,dbListForm);
				dbListForm.setColumnNames(dbNamedList.getDisplayFieldNames());
				setkeyFieldNameToForm(dbListForm,dbNamedList);
				dbListForm.setPrgRedirect(true);
				redirectAttributes.addFlashAttribute("dbListform", dbListForm);
				return "redirect:"+redirectUrl;
				}
			}
			catch(ExportException e) 
			{
				log.warn("Exception: "+e);
				errors.reject("Error while saving " + dbNamedList.getName() + " " + e.getMessage());
				return "redirect:"+editRecord;
			}
			
		} 
		else if(action.equals("add"))
		{
			log.debug("Adding item to list");	
		}
		else if(action.equals("loadRecord"))
		{
			log.debug("Loading items from list");
			DatabaseNamedList dbNamedList=(DatabaseNamedList)dbListForm.getNamedList();
			ArrayList<String> columnNames=new ArrayList<String>();
			ArrayList<String> columnValues=new ArrayList<String>();
			// Add mode lists the table's columns with blank values; edit mode reads the row named
			// by the "key" parameter. Either way the column names end up in COLUMN_NAMES for the
			// later save.
			try(Connection con=getConnectionToEMDTdb(getEMDTApplicationProperties(request)))
			{
				if(!getMode(request).equalsIgnoreCase("edit"))
				{
					showAddMode(request,con,dbNamedList,columnNames,columnValues);
				}
				else
				{
					showEditMode(request,con,dbNamedList,columnNames,columnValues);
				}
			}
			catch (Exception e)
			{
				request.getSession().setAttribute("errorMsg","Error: "+e.getMessage());
				return "redirect:"+editRecord;
			}
			setForm(dbListForm,request);		
			dbListForm.setColumnNames(columnNames);
			dbListForm.setColumnValues(columnValues);
			dbListForm.setMode(getMode(request));
			request.getSession().setAttribute("COLUMN_NAMES",columnNames);
			return "redirect:"+editRecord;
		}
		else if(action.equals("delete")) 
		{	
			log.debug("Deleting items from list");	
			DatabaseNamedList dbNamedList=(DatabaseNamedList)dbListForm.getNamedList();		
			// Deletes the row by the "key" parameter, then removes the matching pair from the
			// in-memory list and finally reloads the form's list from ListManager by domain and
			// name.
			try(Connection con=getConnectionToEMDTdb(getEMDTApplicationProperties(request)))
			{
			String query=createDeletionQuery(dbNamedList,request);
			executeUpdate(query,con);
			}
			log.debug("Deleted List item successfully");
			errors.reject("ListItem deleted successfully");
			removePairFromNamedList(dbNamedList,request);
			setkeyFieldNameToForm(dbListForm,dbNamedList);
			ListSession.getListManager();
			NamedList namedList=ListManager.getList(getDomain(request),getTableName(request));
			dbListForm.setNamedList(namedList);
		} 	
		else if(action.equals("filter")) 
		{
			log.debug("updating list details from filter");
			DatabaseNamedList list=(DatabaseNamedList)dbListForm.getNamedList();
			// The key field name is trimmed before the reload, which then applies the form's
			// search value and selected column.
			String keyFieldName=list.getKeyFieldName().trim();
			dbListForm.setKeyFieldName(keyFieldName);
			try
			{
				list=namedListService.load(list,getTableName(request),dbListForm.getSrchValue(),dbListForm.getColumnName(),list.getKeyFieldName(),dbListForm);	
			}
			catch(Exception e){
				redirectAttributes.addFlashAttribute("error","error while updating list details from filter " + list.getName() + " " + e.getMessage());
			}
			dbListForm.setNamedList(list);
		}
		dbListForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("dbListform", dbListForm);
		return "redirect:"+redirectUrl;
	}

	
	/**
	 * The choice between the added and updated message follows the same "edit" mode test used by
	 * save.
	 */
	private void setDataForListScreen(HttpServletRequest request,RedirectAttributes redirectAttributes, DBListForm form)
	{
		updateNamedList(request,form);
		if(!getMode(request).equalsIgnoreCase("edit"))
		{
			redirectAttributes.addFlashAttribute("successMsg","ListItem added successfully");
		}	
		else
		{
			redirectAttributes.addFlashAttribute("successMsg","ListItem updated successfully");
		}
	}

	
	/**
	 * A list with autoflag 1 may omit the key so the database can supply it; otherwise the key
	 * must be non-blank and parse as an int. Examples: "12" is valid, "" and "1a" are not, and
	 * with autoflag 1 an absent key is valid but an empty one is not.
	 */
	private boolean isValidData(DatabaseNamedList dbNamedList, Map<String, String> columnValuesMap) 
	{
		String primarykeyValue=columnValuesMap.get(dbNamedList.getKeyFieldName());
		if(dbNamedList.getAutoflag()==1 && primarykeyValue==null)
		{
			return true;
		}
		if(null!=primarykeyValue&&primarykeyValue.trim().length()>0)
		{
			if(checkInt(primarykeyValue))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
		  return false;
		}
	}

	/**
	 * Returns true exactly when Integer.parseInt accepts the text; out-of-range input such as
	 * "2147483648" fails in parseInt and returns false.
	 */
	private boolean checkInt(String primarykeyValue)
	{
		try 
		{
			int primaryKey=Integer.parseInt(primarykeyValue);
			 if(primaryKey<=Integer.MAX_VALUE)
			 {
				 return true;
			 }
			 else
			 {
				return false; 
			 }
		}
		catch (NumberFormatException ne)
		{
			log.error("Please enter valid int "+ne);
			return false;
		}
	}


	private void saveData(String query, Connection con) 
	{
		executeUpdate(query,con);
		log.debug("ListItem is updated successfully");
	}


	/**
	 * Loads the list by the "domain" and "name" request parameters, not by the form's fields.
	 */
	private void updateNamedList(HttpServletRequest request,DBListForm form)
	{
		NamedList namedList=namedListService.load(getDomain(request),getTableName(request)); 
		form.setNamedList(namedList);
	}

	
	/**
	 * Compares as integers, so an entered "007" and a stored "7" count as equal and the
	 * key-rewrite step is skipped.
	 */
	private boolean isPrimarykeyEqual(Map<String,String> columnValues,HttpServletRequest request,DatabaseNamedList dbNamedList)
	{
		int enteredPrimaryKeyValue=Integer.parseInt(columnValues.get(dbNamedList.getKeyFieldName()));
		if(enteredPrimaryKeyValue==getPrimaryKeyrequestSession(request))
		{
			return true;
		}
		else
		{
			return false;
		} 
	}


	/**
	 * Reads the value stored by putPrimaryKeyinRequest during loadRecord in edit mode; it must be
	 * present and numeric here.
	 */
	private int getPrimaryKeyrequestSession(HttpServletRequest request)
	{
		return Integer.parseInt((String)request.getSession().getAttribute("primaryKeyValue"));
	}
		

	/**
	 * Looks the key up among the list's in-memory pairs by its integer value. A row with no key
	 * value (an auto-numbered insert) never counts as existing.
	 */
	private boolean isPairExists(DatabaseNamedList dbNamedList,Map<String, String> columnValues)
	{
		String colValue=columnValues.get(dbNamedList.getKeyFieldName());
		Pair pair=null;
	    if (colValue!=null)
	    {
	        pair=dbNamedList.getPairByfirst(Integer.valueOf(colValue.trim()));
	    }
		if(null==pair)
		{   
			return false;
		}
		else
		{
			return true;
		}
	}

	
	/**
	 * Copies name, domain and mode from the current request and the column list from the session
	 * into the form, so the redirected editor can show the same fields again.
	 */
	private void setForm(DBListForm form,HttpServletRequest request)
	{
		form.setName(getTableName(request));
		form.setDomain(getDomain(request));
		form.setColumnNames((ArrayList<String>)request.getSession().getAttribute("COLUMN_NAMES"));
		form.setMode(getMode(request));
	}
	
	
	private void setFormColumnValues(List<String> requestValues,DBListForm form)
	{
		form.setColumnValues(requestValues);
	}


	private String getDomain(HttpServletRequest request)
	{
		return request.getParameter("domain");
	}

	
	private String getPrimaryKeyName(DatabaseNamedList list)
	{
		return list.getKeyFieldName();
	}

	
	/**
	 * Builds "update T SET c1='v1', c2='v2' where key= 'k'" from every non-key column. Each column
	 * value must be present in columnValues, since it is trimmed directly.
	 */
	private String generateUpdateQuery(List<String> columnNames,Map<String, String> columnValues,String primaryKeyName,HttpServletRequest request,DatabaseNamedList dbNamedList) 
	{
		String tableName=dbNamedList.getTableName();
		StringBuffer query=new StringBuffer("update "+getOpenQuote(request)+tableName+getCloseQuote(request)+" SET");
		
		int noOfColumns=columnNames.size();
		for(int i=0;i<noOfColumns;i++)
		{
			String colName=columnNames.get(i);
			if(!colName.equals(primaryKeyName))
			{
			  // Decides whether a comma follows, so that the last non-key column has none even
			  // when the key is the final column. Example with [NAME, CODE, ID] and key ID: NAME
			  // gets a comma, CODE (i=1=n-2, last is ID) does not, and ID is skipped.
			  if(i<noOfColumns-1 && !(i==noOfColumns-2 && columnNames.get(noOfColumns-1).equals(primaryKeyName)))
			  {
				query.append(" "+getOpenQuote(request)+colName+getCloseQuote(request)+"='"+EscapeSpecialCharactersHandler.generateValidSqlToken(columnValues.get(colName).trim())+"',");
			  }
			else
			{
				query.append(" "+getOpenQuote(request)+colName+getCloseQuote(request)+"='"+EscapeSpecialCharactersHandler.generateValidSqlToken(columnValues.get(colName).trim())+"'");
			}
		  }
		}
		query.append(" where "+getOpenQuote(request)+primaryKeyName+getCloseQuote(request)+"= '"+columnValues.get(primaryKeyName)+"'");
	return query.toString();
	}

	
	/**
	 * Inserts by position with no column list, so columnNames must follow the table's column
	 * order, which showAddMode provides. Columns with no submitted value become DEFAULT, e.g. [ID,
	 * NAME] with ID absent gives "insert into T values ( DEFAULT, 'x')".
	 */
	private String generateInsertQuery(List<String> columnNames,Map<String, String> columnValues,String primaryKeyName,HttpServletRequest request,DatabaseNamedList dbNamedList) 
	{
		StringBuffer query=new StringBuffer("insert into "+getOpenQuote(request)+dbNamedList.getTableName()+getCloseQuote(request)+" values (");
		int noOfColumns=columnNames.size();
		for(int i=0;i<noOfColumns;i++)
		{
		   String colName=columnNames.get(i);
		   String colValue=columnValues.get(colName);
		   if(colValue!=null)
		   {
			if(i<noOfColumns-1)
			{
				query.append(" '"+EscapeSpecialCharactersHandler.generateValidSqlToken(colValue.trim())+"',");
			}
			else
			{
				query.append(" '"+EscapeSpecialCharactersHandler.generateValidSqlToken(colValue.trim())+"'");
			}
		   }
		   else
		   {
			query.append(i<noOfColumns-1 ? " DEFAULT," : " DEFAULT");
		   }
		}
		query.append(")");
	return query.toString();
	}

	
	private Properties getEMDTApplicationProperties(HttpServletRequest request)
	{
		// Requires the "emdt" session attribute to hold an EMDTApplication; its properties
		// describe the database connection.
		return ((EMDTApplication) request.getSession().getAttribute("emdt")).getProperties();
	}

	
	// Fills columnNames and columnValues with the columns and values of the record being edited
	private void showEditMode(HttpServletRequest  request,Connection con,DatabaseNamedList dbNamedList,List<String> columnNames,List<String> columnValues) 
	{
		
			String query="select * from "+getOpenQuote(request)+dbNamedList.getTableName()+getCloseQuote(request)+" where "+getOpenQuote(request)+dbNamedList.getKeyFieldName()+getCloseQuote(request)+"=' "+escapeKey(getKey(request))+"'";
			ResultSetHandler<Map<String, String>> handler=null;
			// The handler maps each column name to the string value of the row the cursor is on,
			// in result-set column order.
			handler=new ResultSetHandlerForExecute();
		    JDBCHelper.executeQuery(query,con,handler);
			Map<String,String> result=handler.getResult();
			// Saves the key as read from the database, which save later compares the entered key
			// against.
			putPrimaryKeyinRequest(result,dbNamedList,request);
			setColumnDetails(result,columnNames,columnValues);
	}
	
	private void putPrimaryKeyinRequest(Map<String, String> result,DatabaseNamedList dbNamedList,HttpServletRequest request)
	{
		request.getSession().setAttribute("primaryKeyValue",result.get(dbNamedList.getKeyFieldName()));
	}
	
	
	// Fills columnNames with the table's columns and columnValues with one empty value for each
	private void showAddMode(HttpServletRequest request,Connection con,DatabaseNamedList dbNamedList,List<String> columnNames,List<String> columnValues)throws Exception
	{	
		try
		{
			DatabaseMetaData metadata = con.getMetaData();
			// JDBC returns the columns ordered by ordinal position within a table, which is the
			// order the positional insert relies on. Any failure is logged and rethrown as a
			// checked Exception so loadRecord can report it.
			ResultSet resultSet = metadata.getColumns(null,null,dbNamedList.getTableName(), null);
			while (resultSet.next())
			{
				columnNames.add(resultSet.getString("COLUMN_NAME"));
				columnValues.add("");
			}
		}
		catch(Exception e)
		{
			log.error("unable to get the column details ",e);
			throw new Exception(e);
		}
	}
	
	private String getMode(HttpServletRequest request)
	{
		return request.getParameter("mode");
	}

	
	/**
	 * The handler's LinkedHashMap keeps result-set column order, so names and values are added as
	 * matching pairs at the same index.
	 */
	private void setColumnDetails(Map<String, String> result,List<String> columnNames,List<String> columnValues)
	{
		Set<String> keySet=result.keySet();
		Iterator<String> iterator=keySet.iterator();
		while(iterator.hasNext())
		{
			String hashkey=iterator.next();
			columnNames.add(hashkey);
			columnValues.add(result.get(hashkey));		
		}
	}
	
	/**
	 * Clears the search text and search column so the next list view is unfiltered.
	 */
	private void setkeyFieldNameToForm(DBListForm dbListform,DatabaseNamedList dbNamedList)
	{
		dbListform.setKeyFieldName(dbNamedList.getKeyFieldName());
		dbListform.setSrchValue("");
		dbListform.setColumnName("");
	}	

	
	private void executeUpdate(String query,Connection con)
	{
		JDBCHelper.executeUpdate(query,con);
	}

	
	private Connection getConnectionToEMDTdb(Properties properties)
	{
		return JDBCHelper.getConnectionToEMDTdb(properties);
	}

	
	/**
	 * Deletes by the key field with the escaped "key" request parameter as a quoted literal; table
	 * and column names are wrapped in the quote characters JDBCHelper gives for this request.
	 */
	private String createDeletionQuery(DatabaseNamedList dbNamedList,HttpServletRequest request)
	{
		log.debug("generateQuery Enter");
		String tableName=dbNamedList.getTableName();
		String key=escapeKey(getKey(request));
		String query="delete from "+getOpenQuote(request)+tableName+getCloseQuote(request)+" where "+getOpenQuote(request)+dbNamedList.getKeyFieldName()+getCloseQuote(request)+" = '"+key+"'";
		log.debug("query to be executed for deleting list item is " + query);
		log.debug("generateQuery Exit");
		return query;
	}
	
	// The key comes straight from the request, so it is escaped before being put into SQL
	private String escapeKey(String key)
	{
		return key==null?null:EscapeSpecialCharactersHandler.generateValidSqlToken(key);
	}
	
	private String getOpenQuote(HttpServletRequest request)
	{
		return JDBCHelper.getOpenQuote(request);
	}
	
	private String getCloseQuote(HttpServletRequest request)
	{
		return JDBCHelper.getCloseQuote(request);
	}


	private void removePairFromNamedList(DatabaseNamedList dbNamedList,HttpServletRequest request)
	{
		// Parses the "key" parameter as an integer to find the pair, so a non-numeric key throws
		// NumberFormatException here, after the database delete has already run.
		dbNamedList.getPairs().remove(dbNamedList.getPairByfirst(Integer.valueOf(getKey(request))));
	}
	
	private String getTableName(HttpServletRequest request)
	{
		return request.getParameter("name");
	}
	
	private String getKey(HttpServletRequest request)
	{
		return request.getParameter("key");
	}
	
	/**
	 * Resolves the list from the request, using "EMDT" when no domain is given. The list is cast
	 * to DatabaseNamedList, so a list of any other kind fails with ClassCastException.
	 */
	public void reset(HttpServletRequest request,DBListForm dbListForm)
	{
		String domain=request.getParameter("domain");
		if(StringUtils.isEmpty(domain))
		{
			domain="EMDT";
		}
		dbListForm.setDomain(domain);
		String name=request.getParameter("name");
		dbListForm.setName(name);
		NamedList namedList=namedListService.load(domain,name);
		dbListForm.setNamedList(namedList);
		dbListForm.setColumnNames(new ArrayList<>());
		DatabaseNamedList dbNamedList=(DatabaseNamedList)namedList;
		dbListForm.setColumnNames(dbNamedList.getDisplayFieldNames());
		dbListForm.setKeyFieldName(dbNamedList.getKeyFieldName());
		dbListForm.setDatabaseNamedLists(dbNamedList);
	}	
	
	
	/**
	 * Collects one row as column name to string value, and column name to database type name, both
	 * keeping column order; getResult returns only the values.
	 */
	private class ResultSetHandlerForExecute implements ResultSetHandler<Map<String, String>>
	{
		private Map<String, String> tableColumnDetails=new LinkedHashMap<String, String>();
		private Map<String, String> tableColumnTypeDetails=new LinkedHashMap<String, String>();
		
		@Override
		public void handle(ResultSet rs)
		{
			try
			{
				ResultSetMetaData  resultSetMetaData=rs.getMetaData();
			    for(int i=1;i<=resultSetMetaData.getColumnCount();i++)
			    {
			        // A repeated column name in the result set overwrites the earlier entry in
			        // both maps.
			        tableColumnDetails.put(resultSetMetaData.getColumnName(i), rs.getString(i));
			    	tableColumnTypeDetails.put(resultSetMetaData.getColumnName(i), resultSetMetaData.getColumnTypeName(i));
			    }
			}
			catch(SQLException e)
			{   
				log.error("Error",e);
				// Wrapped as an unchecked exception because handle cannot throw SQLException.
				throw new IllegalStateException(e);
			}
		}
		
		@Override
		public Map<String, String> getResult()
		{
			return tableColumnDetails;
		}
	}
}
