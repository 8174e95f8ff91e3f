/*
 * Sorts the items list in place by up to three form-field keys and writes no output. doStartTag
 * clears the field-definition cache and removes duplicate keys. It then sorts once per key, from
 * least to most significant. Because Collections.sort is stable, the sortKey1 order wins, with
 * ties kept in sortKey2 and then sortKey3 order. Each comparison finds the ConsultationNote in
 * each element and takes the form value stored under the key. It resolves the key's FormField from
 * the note's form definition (cached in formFieldMap) and compares the values according to the
 * field's input type. Missing or unparsable values sort after present ones.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortFormTag extends TagSupport
{

	private static final long serialVersionUID = 9189672048190337995L;
	
	private static final Logger log = LoggerFactory.getLogger(SortFormTag.class);
	/**
	 * Elements are either ConsultationNote objects or collections that contain one. The comparator
	 * assumes both elements being compared are the same kind.
	 */
	private List items;	
	private String sortKey1;
	private String sortKey2;
	private String sortKey3;
	/**
	 * Maps a field name to the first FormField found for it. It lives for one doStartTag call.
	 */
	private Map<String, FormField> formFieldMap;

	@Override
	public int doStartTag() throws JspException 
	{		
		// Resets the cache first so field definitions found for an earlier items list are not
		// reused.
		resetFormFieldMap();
		correctionsToSortKey();
		// Keys are applied least significant first. Each later stable sort keeps the earlier order
		// among its ties, so sortKey1 decides first.
		if(sortKey3!=null)
		{
			sortItemsByListName(sortKey3);
		}
		if(sortKey2!=null)
		{
			sortItemsByListName(sortKey2);
		}		
		// Always applied, so sortKey1 must be set. The key corrections also call equals on it
		// whenever another key is present.
		sortItemsByListName(sortKey1);
		return SKIP_BODY;
	}
	
	
	/** 
	 * Correction to sort the keys which may be duplicated.
	 * 
	 * E.g. In some cases:
	 * SortKey1 -- SortKey2 -- SortKey3
	 * s1       --     s2   --  s1  
	 * s1       --     s2   --  s2
	 * s1       --     s2   --  s3
	 * 
	 * We want to transfer them to correct ones as:
	 * SortKey1 -- SortKey2 -- SortKey3
	 * s1       --     s2   --  null  
	 * s1       --     s2   --  s3
	 * 
	 */
	
	private void correctionsToSortKey()
	{
		// Example: keys (a, a, b) become (a, b, null), and (a, b, a) or (a, b, b) become (a, b,
		// null), so no field is sorted twice.
		if(sortKey2!=null && sortKey3!=null)
		{
			if(sortKey1.equals(sortKey2) && !sortKey3.equals(sortKey2))
			{
				this.sortKey2 = sortKey3;
				this.sortKey3 = null;
			}
			else if(sortKey1.equals(sortKey3) || sortKey2.equals(sortKey3))
			{
				// With all three keys equal, for example (a, a, a), both lower keys are cleared,
				// leaving (a, null, null).
				if(sortKey1.equals(sortKey3) && sortKey2.equals(sortKey3))
				{
					this.sortKey3 = null;
					this.sortKey2 = null;
				}
				this.sortKey3 = null;
			}
		}
		else if (sortKey2!=null && sortKey3==null)
		{
			if(sortKey1.equals(sortKey2))
			{
				this.sortKey2 = null;
			}
		}
		else if (sortKey2==null && sortKey3!=null)
		{
			// A lone sortKey3 is moved up to sortKey2, then dropped if it repeats sortKey1. For
			// example, (a, null, c) becomes (a, c, null) and (a, null, a) becomes (a, null, null).
			this.sortKey2 = sortKey3;
			this.sortKey3 = null;
			if(sortKey1.equals(sortKey2))
			{
				this.sortKey2 = null;
			}
		}
		
	}
	
	private void sortItemsByListName(final String sortKey)
	{
		Collections.sort(items, new Comparator(){
			public int compare(Object o1, Object o2)
			{   
				int returnValue = 0;
				ConsultationNote cn1 = null;
				ConsultationNote cn2 = null;
				// Only the first argument's type is checked, and the second is cast the same way.
				if(o1 instanceof Collection)
				{
					Collection coll1 = (Collection) o1;
					Collection coll2 = (Collection) o2;
					cn1 = getConsultationNoteFromCollection(coll1);
					cn2 = getConsultationNoteFromCollection(coll2);
				}
				else if(o1 instanceof ConsultationNote)
				{
					cn1 = (ConsultationNote) o1;
					cn2 = (ConsultationNote) o2;
				}
				// If either side has no ConsultationNote, the pair counts as equal and keeps its
				// current relative order.
				if(cn1 != null && cn2 != null)
				{
					returnValue = getReturnValue(cn1, cn2, sortKey);
				}
		    	return returnValue;
			}
		});		
	}
	
	/**
	 * Returns the first ConsultationNote in the collection's iteration order, or null when there
	 * is none.
	 */
	private ConsultationNote getConsultationNoteFromCollection(Collection collection)
	{
		Object object = null;
		ConsultationNote cn = null;
		Iterator iterator = collection.iterator();
		while(iterator.hasNext())
		{
			object = iterator.next();
			if(object instanceof ConsultationNote)
			{
				cn = (ConsultationNote) object;
				break;
			}
		}
		return cn;
	}

	public List getItems() 
	{
		return items;
	}

	public void setItems(List items) 
	{
		this.items = items;
	}
	
	/**
	 * Caches each NamedList in page scope under its list name, so repeated lookups during a sort
	 * reuse it. The cache key ignores the domain.
	 */
	public String getValueFromNamedList(String key,String listName,String domain) throws JspException 
	{
		NamedList nl = null;
		String value = null;
		if (pageContext.getAttribute(listName) == null) 
		{
			ListSession.getListManager();
			nl = ListManager.getList(domain, listName);
			pageContext.setAttribute(listName, nl);
		} 
		else 
		{
			nl = (NamedList) pageContext.getAttribute(listName);
		}
		if(nl!=null)
		{
			value = nl.getValue(key);
		}
		return value;
	}
		
	private FormValue getFormValue(ConsultationNote consultationNote,String formValueKey)
	{
		// The note's values map is keyed by field name, which is the sort key here.
		FormValue formValue = consultationNote.getValues().get(formValueKey);
		return formValue;
	}

	
	/**
	 * A note lacking a value for the key sorts after one that has it. Any exception is logged and
	 * the pair is treated as equal, so a failure leaves the order unchanged rather than stopping
	 * the page.
	 */
	private int getReturnValue(ConsultationNote cn1, ConsultationNote cn2, String sortKey)
	{
		String value1  = null;
		String value2  = null;
		FormValue formValue1 = null;
		FormValue formValue2 = null;
		FormField formField =  null;
		int returnValue = 0;
		try
		{
			formValue1 = getFormValue( cn1, sortKey);
			formValue2 = getFormValue( cn2, sortKey);
			if(formValue1!=null && formValue2!=null)
			{
				// The field definition is taken from cn1's form and used to read both notes'
				// values.
				formField = getFormField( cn1, sortKey);
				if(formField!=null)
				{
					value1 = getValue(formValue1,formField) ;
					value2 = getValue(formValue2,formField) ;
				}
				// Without a field definition both values stay null, and the result stays 0.
				if(value1!=null && value2!=null)
				{							
					returnValue = compareByFormFieldDataType(value1,value2,formField);
				}
				else if(value1==null && value2!=null)
				{
					returnValue = +1;
				}
				else  if(value1!=null && value2==null)
				{
					returnValue = -1;
				}					
			}
			else if(formValue1==null && formValue2!=null)
			{
				returnValue = +1;
			}
			else  if(formValue1!=null && formValue2==null)
			{
				returnValue = -1;
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return returnValue;
	}
	

	 /**
	  * Checks the cache first. On a miss it walks domain, group, form definition (the one whose
	  * path string equals the note's form name), page, section, and field. The first field with
	  * the given name is cached and returned.
	  */
	 public FormField getFormField(ConsultationNote consultationNote,String afObjectName)
	 {
	    FormField formField = null ;

	    formField = getFormFieldMap().get(afObjectName);

	    String formName = consultationNote.getFormName();

	    if(formField==null)
	    {
        //Search the matching form definition for the field with the given name
	    	HttpSession session = pageContext.getSession();
	      EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
	      FormDomain formDomain = emdt.getFormDomain();

	      for (AFObject formGroup : formDomain.getChildren())
	      {
	        for (AFObject formDef : formGroup.getChildren())
	        {
	          if (formName != null && formName.equals(formDef.getPath().toString()))
	          {
	            for (AFObject formPage : formDef.getChildren())
	            {
	              for (AFObject formSection : formPage.getChildren())
	              {
	                for (AFObject formFieldObject : formSection.getChildren())
	                {
	                	// Every section child is cast to FormField, so sections are expected to
	                	// hold only fields.
	                	FormField candidate = (FormField) formFieldObject;
	                    if (candidate.getName().equals(afObjectName))
	                    {
	                    	formField = candidate;
	                    	getFormFieldMap().put(afObjectName, formField);	                      
	                        return formField;
	                    }
	                }
	              }
	            }
	          }
	        }
	      }
	    }
	     
	    return formField;
	  }
	 
	 
	  /**
	   * For input type 5, the stored code is translated through the field's named list, so the
	   * list's text is compared rather than the code. For other types the code is used as is.
	   */
	  public String getValue(FormValue formValue, FormField formField) throws Exception
	  {
	    String value = null;
	   
	    if(formField!=null)
	    {
		    if (formField.getInputType().intValue() == FormField.LIST)
		    {
		      value = getValueFromNamedList(ValueData.getCode(formValue.getValue()), formField.getOptionsMapName(), formField.getOptionsMapDomain());
		    }
		    else 
		    {
		      value = ValueData.getCode(formValue.getValue());
		    }     	    
	    }
	    
	    return value;

	  }
	  
	  
	  /**
	   * Types 1, 5 and 6 compare as case-insensitive text, 4 and 7 as parsed dates, 2 as longs and
	   * 3 as doubles. Any other type, or a null field, counts as equal.
	   */
	  public int compareByFormFieldDataType(String value1,String value2,FormField formField)
	  {
			int returnValue = 0;
			
			if(formField!=null)
			{ 
				Integer inputType = formField.getInputType();
				if(inputType.intValue() == FormField.TEXT || inputType.intValue() == FormField.LIST || inputType.intValue() == FormField.URL)
				{   	             
					returnValue = value1.compareToIgnoreCase(value2);
				}
				else if(inputType.intValue() == FormField.DATE || inputType.intValue() == FormField.TIME)
				{
				  returnValue = compareDates(value1,value2,formField,inputType);
				}
				else if(inputType.intValue() == FormField.LONG)
				{
					returnValue = compareLongValues(value1,value2);
				}
				else if(inputType.intValue() == FormField.DOUBLE)
				{
				  returnValue = compareDoubleValues(value1,value2);
				}
			}
			
			return returnValue;
	  }

	  /**
	   * Compares numerically, so "10" sorts after "9", unlike in text order. A value that fails to
	   * parse sorts after one that parses, and two failures count as equal.
	   */
	  private int compareLongValues(String value1,String value2)
	  {
			int returnValue = 0;
			Long number1 = null;
			Long number2 = null;
			try
			{
				number1 = Long.valueOf(value1);
			}
			catch(NumberFormatException e)
			{
				number1 = null;
				log.debug("NumberFormatException :"+e);
			}
			try
			{
				number2 = Long.valueOf(value2);
			}
			catch(NumberFormatException e)
			{
				number2 = null;
				log.debug("NumberFormatException :"+e);
			}

			if(number1!=null && number2!=null)
			{							
				returnValue = number1.compareTo(number2);
			}
			else if(number1==null && number2!=null)
			{
				returnValue = +1;
			}
			else  if(number1!=null && number2==null)
			{
				returnValue = -1;
			}					
			
			return returnValue;  
	  }
	  
	  /**
	   * Works the same way as compareLongValues but allows decimals and exponents, for example
	   * "2.5" before "10".
	   */
	  private int compareDoubleValues(String value1,String value2)
	  {
			int returnValue = 0;
			Double number1 = null;
			Double number2 = null;
			try
			{
				number1 = Double.valueOf(value1);
			}
			catch(NumberFormatException e)
			{
				number1 = null;
				log.debug("NumberFormatException :"+e);
			}
			try
			{
				number2 = Double.valueOf(value2);
			}
			catch(NumberFormatException e)
			{
				number2 = null;
				log.debug("NumberFormatException :"+e);
			}

			if(number1!=null && number2!=null)
			{							
					returnValue = number1.compareTo(number2);
			}
			else if(number1==null && number2!=null)
			{
					returnValue = +1;
			}
			else  if(number1!=null && number2==null)
			{
					returnValue = -1;
			}					
			
			return returnValue;
	  }
	  
	  
	  private int compareDates(String value1,String value2,FormField formField,Integer inputType)
	  {
			int returnValue = 0;
			String pattern = null;
			
			// The field's own pattern wins when it is not blank. Otherwise type 4 uses dd/MM/yy
			// and any other type uses HH:mm.
			if(formField.getPattern()!=null && !"".equals(formField.getPattern().trim()))
			{
				pattern = formField.getPattern();
			}
			else if(inputType.intValue() == FormField.DATE)
			{
				pattern = "dd/MM/yy";  
			}
			else 
			{
				pattern = "HH:mm"; 
			}
			Date date1 = null;
			Date date2 = null;
			try
			{
				date1 = convertStringToDate(value1,pattern);
			}
			catch(ParseException e)
			{
				date1 = null;
			}
			try
			{
				date2 = convertStringToDate(value2,pattern);
			}
			catch(ParseException e)
			{
				date2 = null;
			}
			  
			// Values compare chronologically once parsed. Unparsable values sort after parsed
			// ones, and two unparsable values count as equal.
			if(date1!=null && date2!=null)
			{							
					returnValue = date1.compareTo(date2);
			}
			else if(date1==null && date2!=null)
			{
					returnValue = +1;
			}
			else  if(date1!=null && date2==null)
			{
					returnValue = -1;
			}					
			return returnValue;
	  }
	  
	  /**
	   * Builds a new SimpleDateFormat for each call, since that class must not be shared across
	   * threads. Its default parse reads from the start of the string and may accept text after
	   * the pattern.
	   */
	  public Date convertStringToDate(String value,String pattern) throws ParseException
	  {
			Date date = null;
			DateFormat formatter = new SimpleDateFormat(pattern);
			date = formatter.parse(value);
			
			return date;
	  }
	  
	  public String getSortKey1() 
		{
			return sortKey1;
		}

		public void setSortKey1(String sortKey1) 
		{
			this.sortKey1 = sortKey1;
		}

		public String getSortKey2() 
		{
			return sortKey2;
		}

		public void setSortKey2(String sortKey2) 
		{
			this.sortKey2 = sortKey2;
		}

		public String getSortKey3() 
		{
			return sortKey3;
		}

		public void setSortKey3(String sortKey3) 
		{
			this.sortKey3 = sortKey3;
		}

		/**
		 * Cache of form fields looked up by name.
		 */
		public Map<String, FormField> getFormFieldMap()
		{
			return formFieldMap;
		}

		public void setFormFieldMap(Map<String, FormField> formFieldMap)
		{
			this.formFieldMap = formFieldMap;
		}
		
		/**
		 * Reset the formFieldMap at the start of each tag invocation.
		 */
		private void resetFormFieldMap()
		{
			// Starts each invocation with an empty HashMap so getFormField searches the form
			// domain again.
			this.formFieldMap= new HashMap<String, FormField>();
		}


}
