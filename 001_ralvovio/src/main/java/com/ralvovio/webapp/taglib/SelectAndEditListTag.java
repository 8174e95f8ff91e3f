/*
 * Renders an HTML select whose options come from a named list looked up by domain and list name,
 * then adds either a read-only label or an edit link after it. doStartTag writes the select.
 * Through addOption it marks the option whose raw value equals currentValue and records that
 * option's label in currentLabel. doEndTag then reads currentLabel, so it depends on doStartTag
 * having run first for the same tag instance. In read-only mode the select is hidden and the label
 * is shown in a div. Otherwise admin users get a link that calls editList with the domain and
 * list.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.text.StringEscapeUtils;

/*
 * Displays a select HTML tag with options from a Named List
 * and adds a link (next to the select) which allows a user with the right permissions to maintain the list. 
 */

public class SelectAndEditListTag extends TagSupport 
{
	private static final long serialVersionUID = -116567575555314160L;
	private boolean includeEmpty;
	private String  list;
	private String  domain;
	private String  disabled;
	private String  path;
	/**
	 * Compared against the raw option value, before it is HTML-escaped for output.
	 */
	private String  currentValue;
	/**
	 * Set by addOption when an option matches currentValue, and read by doEndTag in read-only
	 * mode. The label stored here is already HTML-escaped.
	 */
	private String  currentLabel;
	private boolean patientInfoReadonly;
	private String  id;
	
	public int doStartTag() throws JspException 
	{
		super.doStartTag();
		ListSession.getListManager();
		NamedList nl = ListManager.getList(domain, list);
		
		StringBuffer sb = new StringBuffer();
		String  label = "";
		String  value = "";
		sb.append("<select name=\"");
		sb.append(StringEscapeUtils.escapeHtml4(path));
		sb.append("\"");
		sb.append(" id=\"");
		// Falls back to path for the element id, so name and id are the same when no id attribute
		// is given.
		if (StringUtils.isNotEmpty(id)) {
			sb.append(StringEscapeUtils.escapeHtml4(id));
		} else {
			sb.append(StringEscapeUtils.escapeHtml4(path));
		}
		sb.append("\"");
		// Read-only mode hides the select with display:none rather than disabling it. The browser
		// still submits the selected value, and doEndTag shows its label instead.
		if (patientInfoReadonly) 
		{
			sb.append(" style=\"");
			sb.append("display:none;");
			sb.append("\"");
		}
		else if ("referralPatient.sex".equalsIgnoreCase(path)) 
		{
			sb.append(" style=\"");
			sb.append("width:100px");
			sb.append("\"");
		}
		// Only a case-insensitive "true" adds the attribute, and the caller's own string is echoed
		// as its value, so "TRUE" yields disabled="TRUE".
		if ("true".equalsIgnoreCase(disabled)) {
			sb.append(" disabled=\"");
			sb.append(disabled);
			sb.append("\"");
		}
		sb.append(">");
		// Adds a blank option (empty label and value) when asked for one or when the list has no
		// entries, so the select never renders with zero options. A currentValue of "" selects it.
		if (includeEmpty || nl == null || nl.getSize() == 0) {
			addOption(sb, label, value);
		}
		
		// Iterate through the list
		currentLabel = "";
		Iterator i = (nl != null) ? nl.getPairIterator() : Collections.emptyIterator();
		while (i.hasNext()) {
			Pair p = (Pair)i.next();
			// Null pairs are skipped without output.
			if (p != null) {
				label = p.getSecond();
				value = p.getFirst();
				addOption(sb, label, value);
			}
		}
		sb.append("</select>");
		JspWriter out = pageContext.getOut();
		try
		{
			out.write(sb.toString());
		}
		catch(IOException e)
		{
			throw new JspException(e);
		}
		return SKIP_BODY;
	}

	public boolean isIncludeEmpty()
	{
		return includeEmpty;
	}

	public void setIncludeEmpty(boolean includeEmpty)
	{
		this.includeEmpty = includeEmpty;
	}

	public String getList()
	{
		return list;
	}

	public void setList(String list)
	{
		this.list = list;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}
	
	/**
	 * Escapes both label and value before writing, and compares the raw value with
	 * currentValue. If several options equal currentValue, each gets selected and currentLabel
	 * keeps the last one's label.
	 */
	protected void addOption(StringBuffer sb, String label, String value) 
	{
		String rawValue = value;
		value = StringEscapeUtils.escapeHtml4(value);
		label = StringEscapeUtils.escapeHtml4(label);
		sb.append("<option value=\""); 
		sb.append(value); 
		sb.append("\""); 
		boolean matched = false;
		if (rawValue.equals(currentValue)) {
			currentLabel = label;
			matched = true;
		} else {
			matched = false;
		}
		if (matched) {
			sb.append(" selected=\"selected\""); 
		}
		sb.append(">");
		sb.append(label); 
		sb.append("</option>\r\n");
	}
	
	/**
	 * Runs after doStartTag and writes either the hidden select's label or the edit link, never
	 * both.
	 */
	public int doEndTag() throws JspException
	{
		HttpSession session = pageContext.getSession();
		int retVal = super.doEndTag();
		if (patientInfoReadonly) 
		{
			String str = "<div>" + currentLabel + "</div>";
			JspWriter out = pageContext.getOut();
			try {
				out.write(str);
			} catch (IOException e) {
				throw new JspException(e);
			}
		} 
		else
		{
			// Expects an EMDTApplication stored in the session under "emdt" to decide whether the
			// current user has the admin role.
			EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
			WebApp webApp = app.getWebApp();
			boolean hasAdminRole = webApp.hasAdminRole(webApp.getCurrentUser());

			String editHref = "";
			// The link is written only when disabled is not "true" and the user has the admin
			// role. Otherwise an empty string is written and nothing appears.
			if (!"true".equalsIgnoreCase(getDisabled()) && hasAdminRole)
			{
				editHref = "<a title='Click to edit list' href=\"javascript:editList('" + StringEscapeUtils.escapeHtml4(domain) + "', '" + StringEscapeUtils.escapeHtml4(list) + "')\"><img src='../images/16x16/edit.png'/></a>";
			}

			JspWriter out = pageContext.getOut();
			try {
				out.write(editHref);
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		return retVal;
	}

	public String getDisabled() 
	{
		return disabled;
	}

	public void setDisabled(String disabled) 
	{
		this.disabled = disabled;
	}

	public String getPath() 
	{
		return path;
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

	public boolean isPatientInfoReadonly() 
	{
		return patientInfoReadonly;
	}

	public void setPatientInfoReadonly(boolean patientInfoReadonly) 
	{
		this.patientInfoReadonly = patientInfoReadonly;
	}

	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}
}
