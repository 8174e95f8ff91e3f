/*
 * Looks up one named list by domain and name and stores it as a request attribute named by id,
 * without writing any output. doStartTag uses the first of three sources that applies. The first
 * is a list already supplied from a form definition with the same domain and name. The second is a
 * list chosen by a code carried inside filterName. The third is the ListManager list, narrowed to
 * the page's hospital code and optionally passed through a NamedListFilter bean.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.NamedListFilter;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class NamedListTag extends TagSupport 
{	
	private static final long serialVersionUID = -1697326350456846133L;
	private static final Logger log = LoggerFactory.getLogger(NamedListTag.class);
	private String id;
	private String domain;
	private String name;
	private String filterName;	
	private String filterHospCode;
	private NamedList nlFromFormDefinition;
	/**
	 * A filterName that contains this marker carries a selection code after it.
	 * FILTERLIST_CODE_LENGTH is the marker's length, 11.
	 */
	public static final String FILTERLIST_CODE = "FILTERLIST_";
	public static final int FILTERLIST_CODE_LENGTH = 11;
	
	public String getFilterName() 
	{
		return this.filterName;
	}
	
	public void setFilterName(String filterName) 
	{
		this.filterName = filterName;
	}

	@Override
	public int doStartTag() throws JspException 
	{
		ListManager lm = ListSession.getListManager();
		// A list from the form definition is used as it is, with no hospital or bean filtering.
		// Its domain and name must not be null, or equals throws.
		if (this.nlFromFormDefinition != null && this.nlFromFormDefinition.getDomain().equals(this.domain) && this.nlFromFormDefinition.getName().equals(this.name)) 
		{
			this.pageContext.getRequest().setAttribute(this.id, this.nlFromFormDefinition);
		}
		else if (this.filterName != null && this.filterName.contains(FILTERLIST_CODE)) 
		{
			// Everything after the first marker is taken as the code; for example, FILTERLIST_ABC
			// gives ABC. In this branch filterName is not used as a bean name, and the result is
			// stored even when it is null.
			String selectedCode = filterName.substring(filterName.indexOf(FILTERLIST_CODE) + FILTERLIST_CODE_LENGTH);
			NamedList nl = lm.getList(this.domain, this.name, selectedCode);
			this.pageContext.getRequest().setAttribute(this.id, nl);
		} 
		else 
		{
			NamedList nl = ListManager.getList(this.domain, this.name);
			if (nl != null)
			{
				nl = getDisplayNamedList(nl);
			}
			// The session records the domain and name last handled by this branch. They are set
			// even when no list is found.
			this.pageContext.getSession().setAttribute("domainNameTemp", this.domain);
			this.pageContext.getSession().setAttribute("nameTemp", this.name);
			
			if (nl != null) 
			{
				if (StringUtils.isNotEmpty(this.filterName)) 
				{
					// If the bean cannot be found or the filter fails, the error is logged and the
					// hospital-narrowed list is stored instead.
					try 
					{
						NamedListFilter filter = WebApplicationContextUtils
								.getWebApplicationContext(this.pageContext.getServletContext())
								.getBean(this.filterName, NamedListFilter.class);
						nl = filter.filter((HttpServletRequest) this.pageContext.getRequest(), nl);
					}
					catch(Exception e) 
					{
						log.error("Couldn't find NamedListFilter " + this.filterName, e);
					}					
				}				
				// Nothing is stored when no list is found, so the attribute under id stays unset
				// or keeps any earlier value.
				this.pageContext.getRequest().setAttribute(this.id, nl);
			}	
		}
		
		return SKIP_BODY;
	}

	/**
	 * Builds a new list with the same domain and name that holds only the pairs visible for
	 * filterHospCode; the source list is not changed. Null pairs are dropped. Pairs with no
	 * hospital code, or with Global in any letter case, are kept. Other pairs are kept only on an
	 * exact, case-sensitive match. For example, with H1, pairs coded null, GLOBAL, H1 and H2 give
	 * the first three.
	 */
	private NamedList getDisplayNamedList(NamedList nl)
	{
		NamedList nltemp = new NamedList();
		nltemp.setDomain(nl.getDomain());
		nltemp.setName(nl.getName());
		List<Pair> tempPair = new ArrayList<Pair>();
		for (Pair pair : nl.getPairs()) 
		{
			if (pair != null) 
			{
				if (StringUtils.isEmpty(pair.getFilterHospitalCode()) || pair.getFilterHospitalCode().equalsIgnoreCase("Global"))
				{
					tempPair.add(pair);
				}
				else 
				{
					if (pair.getFilterHospitalCode().equals(filterHospCode))
					{
						tempPair.add(pair);
					}
				}
			}
		}
		nltemp.setPairs(tempPair);
		return nltemp;
	}
	
	public String getDomain() 
	{
		return this.domain;
	}
	
	public void setDomain(String domain) 
	{
		this.domain = domain;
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
	
	public String getName() 
	{
		return this.name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}

	public String getFilterHospCode() 
	{
		return filterHospCode;
	}

	public void setFilterHospCode(String filterHospCode) 
	{
		this.filterHospCode = filterHospCode;
	}

	public NamedList getNlFromFormDefinition() 
	{
		return nlFromFormDefinition;
	}

	public void setNlFromFormDefinition(NamedList nlFromFormDefinition) 
	{
		this.nlFromFormDefinition = nlFromFormDefinition;
	}
}
