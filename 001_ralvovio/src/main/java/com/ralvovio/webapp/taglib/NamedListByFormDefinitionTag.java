/*
 * Collects every drop-down list used by a form definition's fields and publishes all of them as
 * one request attribute named by id. getAllListFields walks the definition three levels deep and
 * groups list keys by options domain. getNamedListMap asks the ListManager for each domain's
 * lists, optionally passes each list through a NamedListFilter bean from the Spring context, and
 * files it under its domain and then its list name. formDefinition must be set before doStartTag
 * runs.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.util.NamedListFilter;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class NamedListByFormDefinitionTag extends TagSupport
{
	private static final long serialVersionUID = -1697326350456846133L;
	/**
	 * Logs under the NamedListTag category, so messages from both tags share one logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(NamedListTag.class);
	private String id;
	private FormDefinition formDefinition;
	private String filterName;
	private String filterHospCode;

	@Override
	public int doStartTag() throws JspException 
	{
		Map<String,Map<String,NamedList>> namedListMap = getNamedListMap();
		if (namedListMap != null) 
		{
			// The attribute is a map from options domain to a map from list name to list. When the
			// form has no drop-down fields, the map is empty but is still stored.
			this.pageContext.getRequest().setAttribute(this.id, namedListMap);
		}	
		
		return SKIP_BODY;
	}
	
	private Map<String,Map<String,NamedList>> getNamedListMap()
	{
		Map<String,Map<String,NamedList>> namedListMap = new HashMap<>();
		ListManager listManager = ListSession.getListManager();
		Map<String,List<String>> allListFields = getAllListFields();
		for (Map.Entry<String,List<String>> listNamesByDomain : allListFields.entrySet()) 
		{
			// Makes one call per domain, passing that domain's de-duplicated keys. Only the values
			// of the returned map are used; its keys are ignored.
			Map<String,NamedList> namedLists = listManager.getListsByFormDefinition(listNamesByDomain.getKey(), listNamesByDomain.getValue(), true);
			for (Map.Entry<String,NamedList> namedListentry : namedLists.entrySet()) 
			{	
				NamedList namedList = namedListentry.getValue();
				// When a filter bean name is set, every list is run through that bean. A missing
				// bean or a failing filter is logged, and the unfiltered list is kept.
				if (StringUtils.isNotEmpty(this.filterName)) 
				{
					try 
					{
						NamedListFilter filter = WebApplicationContextUtils
								.getWebApplicationContext(this.pageContext.getServletContext())
								.getBean(this.filterName, NamedListFilter.class);
						namedList = filter.filter((HttpServletRequest) this.pageContext.getRequest(), namedList);
					}
					catch(Exception e) 
					{
						log.error("Couldn't find NamedListFilter " + this.filterName, e);
					}					
				}
				// Lists are filed under their own getName(), so two lists with the same name in
				// one domain leave only the last one.
				Map<String,NamedList> tempMap = new HashMap<>();
				tempMap.put(namedList.getName(), namedList);
				// The first list of a domain creates that domain's inner map; later lists are
				// merged into it.
				if (namedListMap.get(listNamesByDomain.getKey()) != null)
				{
					namedListMap.get(listNamesByDomain.getKey()).putAll(tempMap);
				}
				else
				{
					namedListMap.put(listNamesByDomain.getKey(), tempMap);
				}
			}
		}
		
		return namedListMap;
	}
	
	private Map<String,List<String>> getAllListFields()
	{
		Map<String,List<String>> allListFields = new HashMap<>();
		// Assumes a fixed tree of children, sections and fields. Every object at the third level
		// must be a FormField, or the cast throws ClassCastException.
		for (AFObject ob : this.formDefinition.getChildren()) 
		{
			for (AFObject section : ob.getChildren()) 
			{
				for (AFObject field : section.getChildren()) 
				{
					FormField fld = (FormField)field;
					// input type 5 is a drop-down list
					if (fld.getInputType().intValue() == FormField.LIST)
					{
						if (allListFields.get(fld.getOptionsMapDomain()) == null)
						{
							List<String> list = new ArrayList<>();
							allListFields.put(fld.getOptionsMapDomain(),list);
						}
						
						// if filterHospitalCode is not empty in the field, else use page filterHospCode
						if (StringUtils.isNotEmpty(fld.getFilterHospitalCode())) 
						{
							// Each key has the form
							// <optionsMapName>_filterHospitalCode_<code>_filterHospitalCode_true.
							// For example, name Wards with code H1 gives
							// Wards_filterHospitalCode_H1_filterHospitalCode_true. A null page
							// filterHospCode is concatenated as the text null.
							allListFields.get(fld.getOptionsMapDomain()).add(fld.getOptionsMapName()+"_filterHospitalCode_"+fld.getFilterHospitalCode()+"_filterHospitalCode_"+"true");
						}
						else
						{
							allListFields.get(fld.getOptionsMapDomain()).add(fld.getOptionsMapName()+"_filterHospitalCode_"+this.filterHospCode+"_filterHospitalCode_"+"true");
						}
					}
				}
			}
		}
		
		// remove duplication
		Map<String,List<String>> pruned = new HashMap<String,List<String>>();
		for (Map.Entry<String,List<String>> entry : allListFields.entrySet()) 
		{
			// Copying through a LinkedHashSet drops repeated keys while keeping first-seen order,
			// so two fields that share a list request it only once.
			List<String> list = new ArrayList<>(new LinkedHashSet<String>(entry.getValue()));
			pruned.put(entry.getKey(), list);	
		}
		return pruned;
	}
	
	@Override
	public String getId() 
	{
		return this.id;
	}
	
	public void setId(String id) 
	{
		this.id = id;
	}

	public FormDefinition getFormDefinition() 
	{
		return formDefinition;
	}

	public void setFormDefinition(FormDefinition formDefinition) 
	{
		this.formDefinition = formDefinition;
	}

	public String getFilterName() 
	{
		return filterName;
	}

	public void setFilterName(String filterName) 
	{
		this.filterName = filterName;
	}

	public String getFilterHospCode() 
	{
		return filterHospCode;
	}

	public void setFilterHospCode(String filterHospCode) 
	{
		this.filterHospCode = filterHospCode;
	}

}
