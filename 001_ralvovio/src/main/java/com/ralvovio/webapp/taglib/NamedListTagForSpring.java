/*
 * Renders a complete HTML select element for one named list and writes it straight to the page.
 * The list is chosen the same way as in NamedListTag, but without hospital-code narrowing. Each
 * pair becomes an option through addOption, which HTML-escapes the pair and marks it selected when
 * its value equals currentValue. addOption also records the matching label in currentLabel and
 * sets matchSelected. doStartTag reads matchSelected afterwards to decide whether the current
 * value must be added from the unfiltered list. Both fields are reset at the start of every
 * doStartTag, so their state belongs to a single rendering.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.NamedListFilter;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class NamedListTagForSpring extends TagSupport 
{	
	private static final long serialVersionUID = -1697326350456846133L;
	private static final Logger log = LoggerFactory.getLogger(NamedListTag.class);
	private String id;
	private String domain;
	private String name;
	private String filterName;
	private boolean includeEmpty;
	private String disabled;
	private String path;	
	public static final String FILTERLIST_CODE = "FILTERLIST_";
	public static final int FILTERLIST_CODE_LENGTH = 11;
	private String currentValue;	
	private String currentLabel;
	private NamedList nlFromFormDefinition;
	/**
	 * Set to true by addOption whenever an option matches currentValue. It is read only after all
	 * options have been written.
	 */
	boolean matchSelected = false;
	private static final String SYSTEM_DOMAIN = "SYSTEM";
	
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
		super.doStartTag();
		matchSelected = false;
		ListManager lm = ListSession.getListManager();
		NamedList nl=null;
		// A list from the form definition skips bean filtering. In the FILTERLIST_ branch, the
		// code after the marker is the only filter; for example, FILTERLIST_ABC selects ABC.
		if (this.nlFromFormDefinition != null && this.nlFromFormDefinition.getDomain().equals(this.domain) && this.nlFromFormDefinition.getName().equals(this.name)) 
		{
			nl = this.nlFromFormDefinition;
		}
		else if (this.filterName != null && this.filterName.contains(FILTERLIST_CODE)) 
		{
			String selectedCode = filterName.substring(filterName.indexOf(FILTERLIST_CODE) + FILTERLIST_CODE_LENGTH);
			nl = lm.getList(this.domain, this.name, selectedCode);
		} 
		else 
		{
			nl = ListManager.getList(this.domain, this.name);
			// Only the named bean filter applies here. If the lookup or the filter fails, the
			// error is logged and the list stays unfiltered.
			if (nl != null && StringUtils.isNotEmpty(this.filterName)) 
			{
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
		}
		
		StringBuffer sb = new StringBuffer();
		String label = "";
		String value = "";
		sb.append("<select name=\"");
		sb.append(StringEscapeUtils.escapeHtml4(path));
		sb.append("\"");
		sb.append(" id=\"");
		sb.append(StringEscapeUtils.escapeHtml4(id));
		sb.append("\"");

		// The disabled attribute is written only when its value is true in any letter case, and it
		// is echoed as given; for example, TRUE renders disabled="TRUE".
		if ("true".equalsIgnoreCase(disabled)) 
		{
			sb.append(" disabled=\"");
			sb.append(disabled);
			sb.append("\"");
		}
		sb.append(">");
		// An empty option always comes first. It counts as a match when currentValue is the empty
		// string.
		addOption(sb, label, value);

		// Cleared before the options are written, so a label from an earlier rendering does not
		// survive when no option matches.
		this.currentLabel = ""; 

		if (nl != null) 
		{
			// user lists of the system domain are grouped by hospital
			if (SYSTEM_DOMAIN.equals(this.domain) && ("All users".equals(this.name) || "EMDT Users".equals(this.name) || "AD Users".equals(this.name)))
			{
				// Requires a webapp object in the session. Its maps give the user ids for each
				// hospital id, the name for each hospital id, and the username for each user id. A
				// missing webapp throws NullPointerException.
				HttpServletRequest request=(HttpServletRequest) pageContext.getRequest();
				HttpSession session = request.getSession();
				WebApp webapp = (WebApp) session.getAttribute("webapp");
				for (Map.Entry<Integer, List<Integer>> entry : webapp.getUsersByHospitalIdMap().entrySet()) 
				{
					sb.append("<optgroup label=\"");
					sb.append(StringEscapeUtils.escapeHtml4(webapp.getHospMap().get(entry.getKey())));
					sb.append("\">");
					for (Integer userId : entry.getValue())
					{
						for (Pair p : nl.getPairs()) 
						{
							// Pairs are matched on their first element against the username.
							// Options follow the iteration order of the maps, and a user listed
							// under two hospitals appears in both groups.
							if (p != null && p.getFirst().equals(webapp.getUserIdUsernameMap().get(userId))) 
							{
								label = p.getSecond();
								value = p.getFirst();
								addOption(sb, label, value);
							}
						}
					}
					sb.append("</optgroup>\r\n");
				}	
			}
			else 
			{
				for (Pair p : nl.getPairs()) 
				{
					if (p != null) 
					{
						label = p.getSecond();
						value = p.getFirst();
						addOption(sb, label, value);
					}
				}
			}
			
			// add the current value from the unfiltered list when no rendered option matched it
			if (StringUtils.isNotEmpty(this.currentValue) && !matchSelected) 
			{
				// The list is looked up again without filtering, so a current value that the
				// filter hid still appears and stays selected. If the value occurs more than once,
				// one option is added per occurrence.
				nl = ListManager.getList(this.domain, this.name);
				if (nl != null)
				for (Pair p : nl.getPairs()) 
				{
					if (p != null && p.getFirst().equals(this.currentValue)) 
					{
						label = p.getSecond();
						value = p.getFirst();
						addOption(sb, label, value);
					}
				}
			}
		} 
		else 	
		{
			// When there is no list, the select still renders, holding the empty option and an
			// error option.
			addOption(sb, "*** List Configuration Error! ***", "");
			log.warn("NamedList tag unexpectedly null");
		}
		
		sb.append("</select>");
		
		JspWriter out = this.pageContext.getOut();
		try 
		{
			out.write(sb.toString());
		}
		catch (IOException e) 
		{
			throw new JspException("Error while rendering list " + this.name, e);
		}
		
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the label and value for output; currentValue is compared against the raw value, so
	 * a value containing & or < matches a currentValue given as is.
	 */
	protected void addOption(StringBuffer sb, String label, String value) 
	{
		label = StringEscapeUtils.escapeHtml4(label);
		String rawValue = value;
		value = StringEscapeUtils.escapeHtml4(value);
		
		sb.append("<option value=\"");
		sb.append(value);
		sb.append("\"");		
		boolean matched = false;
		if (rawValue.equals(this.currentValue)) 
		{
			// currentLabel keeps the escaped label of the last matching option.
			currentLabel = label;
			
			matched=true;
			matchSelected=true;
		}
		else 
		{
			matched=false;
		}			
		if (matched)
		{
			sb.append(" selected=\"selected\"");
		}			
		sb.append(" >");
		sb.append(label);
		sb.append("</option>\r\n");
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
	
	public boolean isIncludeEmpty() 
	{
		return this.includeEmpty;
	}

	public void setIncludeEmpty(boolean includeEmpty) 
	{
		this.includeEmpty = includeEmpty;
	}

	public String getDisabled() 
	{
		return this.disabled;
	}

	public void setDisabled(String disabled) 
	{
		this.disabled = disabled;
	}

	public String getPath() 
	{
		return this.path;
	}

	public void setPath(String path) 
	{
		this.path = path;
	}	


	public String getCurrentValue() 
	{
		return currentValue;
	}

	public void setCurrentValue(String currentValue) 
	{
		this.currentValue = currentValue;
	}

	public String getCurrentLabel() 
	{
		return currentLabel;
	}

	public void setCurrentLabel(String currentLabel) 
	{
		this.currentLabel = currentLabel;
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
