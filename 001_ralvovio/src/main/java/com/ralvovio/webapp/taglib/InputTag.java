/*
 * Adjusts the dynamic attributes of an input element and then hands them to the inherited
 * writeTag, which renders them under the name returned by getTagName.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.jsp.JspException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders an HTML input tag, formatting a Date value with the given pattern.
 */
public class InputTag extends DynamicAttributesTag 
{
	private static final Logger log = LoggerFactory.getLogger(InputTag.class);
	
	@Override
	public void doTag() throws JspException, IOException 
	{
		try
		{
			Object value = this.attributes.get("value");
			
			if (value != null)
			{
				String pattern = (String) this.attributes.get("pattern");
				
				// Only a Date value that comes with a pattern attribute is replaced by formatted
				// text; any other value is written unchanged.
				if ((value instanceof Date) && (pattern != null))
				{
					this.attributes.put("value", new SimpleDateFormat(pattern).format((Date) value));
				}				
			}
		}
		catch(RuntimeException e)
		{
			log.error(e.getMessage(), e);
		}
		
		
		writeTag();
	}

	@Override
	protected String getTagName() 
	{
		return "input";
	}
}
