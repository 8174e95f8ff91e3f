/*
 * Writes only option elements for a named list, meant to sit inside a select the page writes
 * itself, followed by an edit icon from doEndTag. doStartTag looks up the list, builds the match
 * array from the first values of its pairs, and emits one option per non-null pair. Each option is
 * marked selected when isMatched finds its value in match. doEndTag checks the session user's
 * admin role. It writes a plain edit image when disabled, a link calling editList for admins, and
 * nothing otherwise.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/*
 * This inserts an option list to a select HTML tag with options from a Named List.
 */
public class SelectFromListTag extends TagSupport
{
	private static final long serialVersionUID = 43086772337888183L;
	/**
	 * When true, or when the list is missing or empty, a blank option with empty label and value
	 * is emitted first.
	 */
	private boolean includeEmpty;
	private String  list;
	private String  domain;
	private String  category;
	private String  styleId;
	private String  property;
	private String  path;

	/**
	 * The values which are to be matched as selected.
	 */
	protected String[] match = null;
	
	/**
	 * Boolean variable used to indicate whether or not the
	 * select option should be disabled
	 */
	private boolean disabled;

	/**
	 * Iterate through the list values and display the values as select list.
	 * @throws JspException 
	 */	
	public int doStartTag() throws JspException
	{
		super.doStartTag();
		// May be null; every later use of nl is guarded, so a missing list yields just the blank
		// option.
		NamedList nl = ListManager.getList(domain, list);

		StringBuffer sb = new StringBuffer();
		String label = "";
		String value = "";
		List<Pair> pairs = null;
		if(nl != null){
			pairs = nl.getPairs();
		}
		
		if (pairs != null) 
		{
			// Collects the first value of each non-null pair, in list order, and these become the
			// values isMatched accepts.
			List<String> firstValues = new ArrayList<String>();
			for (Pair p : pairs) 
			{
				if (p != null) {
					firstValues.add(p.getFirst());
				}
			}
			match = firstValues.toArray(new String[0]);
		}
		// Guarantees isMatched always has an array to scan, even when the list has no pairs
		// collection.
		if (match == null) 
		{
			match = new String[0];
		}
		
		// The blank option is tested against match like any other value, so it is selected only if
		// "" is one of the matched values.
		if (includeEmpty || nl==null || nl.getSize() == 0) 
		{
			addOption(sb, label, value, isMatched(value));
		}
		if (nl != null)
		{
			Iterator i = nl.getPairIterator();
			while (i.hasNext()) 
			{
				Pair p = (Pair) i.next();
				if (p != null) 
				{
					label = p.getSecond();
					value = p.getFirst();
					// The selection decision is made here by isMatched and passed in, so addOption
					// itself does no comparison.
					addOption(sb, label, value, isMatched(value));
				}
			}
		}
		JspWriter out = pageContext.getOut();
		try 
		{
			out.write(sb.toString());
		} 
		catch (IOException e) 
		{
			throw new JspException(e);
		}
		return SKIP_BODY;
	}

	/**
	 * Returns true if the specified string matches any of the
	 * strings used to select list.
	 */
	public boolean isMatched(String value) 
	{
		if (match != null && value != null) 
		{
			for (String s : match) {
				if (value.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isIncludeEmpty()
	{
		return includeEmpty;
	}

	public void setIncludeEmpty(boolean includeEmpty)
	{
		this.includeEmpty = includeEmpty;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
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
	 * Both label and value are HTML-escaped before output, and each option ends with CRLF.
	 */
	protected void addOption(StringBuffer sb, String label, String value, boolean matched) 
	{
		label = StringEscapeUtils.escapeHtml4(label);
		value = StringEscapeUtils.escapeHtml4(value);
		sb.append("<option value=\""); 
		sb.append(value); 
		sb.append("\""); 
		if (matched) {
			sb.append(" selected=\"selected\""); 
		}
		sb.append(">");
		sb.append(label); 
		sb.append("</option>\r\n");
	}

	/**
	 * The markup is chosen before super.doEndTag runs. The admin role is checked from the
	 * EMDTApplication stored in the session under "emdt".
	 */
	public int doEndTag() throws JspException
	{
		HttpSession session = pageContext.getSession();

		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		WebApp webApp = app.getWebApp();
		boolean hasAdminRole = webApp.hasAdminRole(webApp.getCurrentUser());

		String editHref = "";
		// Disabled takes priority over the role check and shows the icon without a link, even for
		// admins.
		if (isDisabled())
		{
			editHref = "<img src='../images/16x16/edit.png'/>";
		}
		else if (hasAdminRole)
		{
			// Domain and list are HTML-escaped into the single-quoted arguments of editList.
			editHref = "<a title='Click to edit list' href=\"javascript:editList('" + StringEscapeUtils.escapeHtml4(domain) + "', '" + StringEscapeUtils.escapeHtml4(list) + "')\"><img src='../images/16x16/edit.png'/></a>";
		}
		int retVal = super.doEndTag();
		JspWriter out = pageContext.getOut();
		try {
			out.write(editHref);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return retVal;
	}

	public String getCategory(){
		return this.category;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
	
	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
	
}
