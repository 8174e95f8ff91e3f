/*
 * Base for simple tags that write one HTML element. Any JSP attributes collected by
 * setDynamicAttribute become the element's attributes, while subclasses name the element and may
 * enable a body. writeTag emits the opening tag with the collected attributes, then either the
 * body followed by a closing tag, or a self-closing "/>".
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.util.Hl7HtmlUtil;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.DynamicAttributes;
import jakarta.servlet.jsp.tagext.SimpleTagSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base tag class for handling dynamic attributes; 
 */
public abstract class DynamicAttributesTag extends SimpleTagSupport implements DynamicAttributes {

	private static final Logger log = LoggerFactory.getLogger(DynamicAttributesTag.class);

	/**
	 * Keyed by local name only, so a repeated attribute keeps its last value and the uri is
	 * discarded.
	 */
	protected Map<String, Object> attributes = new HashMap<String, Object>(50);

	// Allow ignore certain attributes if value is null or an empty string 
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		if (value == null) return;
		
		// Empty strings are never stored; values of other types are stored whatever their content.
		if (value instanceof String && StringUtils.isEmpty((String) value)) return;

		if (log.isDebugEnabled()) log.debug("Setting attr " + localName + " to " + value);
		attributes.put(localName, value);
	}
	
	protected abstract String getTagName();
	
    protected void writeTag() throws JspException, IOException {
    	String tagName = getTagName();
    	
        JspWriter out = getJspContext().getOut();
        out.write("<" + tagName + buildAttributeString());
        
        if( hasBody()) {
        	out.write(">");
    		// The body runs between the opening and closing tags, so its output lands inside the
    		// element.
    		invokeBody();
    		out.write("</" + tagName + ">");
    	}
    	else {
    		out.write("/>");
    	}
    }

    protected boolean hasBody() {
		// By default, assume NO body - over-rided for more complex tags
        return false;
    }
    
    // Overrideable by concrete classes
    protected void invokeBody() throws JspException, IOException {
        // Passing null makes the fragment write to the current JSP writer.
        getJspBody().invoke(null);
    }
    
    protected String buildAttributeString() {
		StringBuilder sb = new StringBuilder();
		// Iterates a HashMap, so attribute order in the output is not fixed; each entry becomes a
		// space, the key, and the escaped value in double quotes, as in ` key="value"`.
		for (String key : attributes.keySet()) {
			Object value = attributes.get(key);
			// Also skips non-String values whose toString is empty.
			if (StringUtils.isNotEmpty(value.toString())) {
				sb.append(' ');
				sb.append(key);
				sb.append('=');
				sb.append("\"" + Hl7HtmlUtil.escapeHtml(value.toString()) + "\"");
			}
		}
		
    	return sb.toString();
    }
}
