/*
 * Writes one self-closing image element to the JSP output, carrying a url attribute and any of
 * nine optional attributes. The container sets the attributes through the setters, then calls
 * doStartTag. doStartTag first turns a relative url into an absolute one built from the current
 * request URL. It then writes each non-null attribute as name="value" in a fixed order and closes
 * the element.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;

public class ITextImageTag extends TagSupport
{
	private static final long serialVersionUID = -6670365600969605838L;
	private String url;
	private String align;
	private String underlying;
	private String textwrap;
	private String alt;
	private String absolutex;
	private String absolutey;
	private String plainwidth;
	private String plainheight;
	private String rotation;
	
	@Override
	public int doStartTag() throws JspException 
	{
		HttpServletRequest request = (HttpServletRequest) super.pageContext.getRequest();
		
		// relative URLs are resolved against the directory of the current request
		if (this.url.indexOf(":/") == -1) 
		{
			StringBuffer reqURI = request.getRequestURL();
			this.url = reqURI.substring(0, reqURI.lastIndexOf("/"))+ "/" +  this.url;
		}		
		try 
		{
			JspWriter out = super.pageContext.getOut();
			// url is written without a null check, so setUrl must have been called; a null url
			// already throws NullPointerException at the indexOf test above.
			out.write("<image url=\"" + this.url + "\" ");
			
			// Each optional attribute is written only when its setter received a non-null value.
			// An empty string still produces an empty attribute.
			if (align != null)
			{
				out.write("align=\"" + this.align + "\" ");
			}
			
			if (underlying != null) 
			{
				out.write("underlying=\"" + this.underlying + "\" ");
			}
			
			if (textwrap != null)
			{
				out.write("textwrap=\"" + this.textwrap + "\" ");
			}
			
			if (alt != null)
			{
				out.write("alt=\"" + this.alt + "\" ");
			}
			
			if (absolutex != null)
			{
				out.write("absolutex=\"" + this.absolutex + "\" ");
			}
			
			if (absolutey != null)
			{
				out.write("absolutey=\"" + this.absolutey + "\" ");
			}
			
			if (plainwidth != null)
			{
				out.write("plainwidth=\"" + this.plainwidth + "\" ");
			}
			
			if (plainheight != null)
			{
				out.write("plainheight=\"" + this.plainheight + "\" ");
			}
			
			if (rotation != null)
			{
				out.write("rotation=\"" + this.rotation + "\" ");
			}
			
			out.write("/>");
		} 
		catch (IOException e) 
		{
			// A write failure becomes a JspException, so the page's own error handling receives
			// it.
			throw new JspException(e);
		}
			
		// 0 is the value of SKIP_BODY, so any body of this tag is not evaluated.
		return 0;
	}

	public String getAbsolutex() 
	{
		return absolutex;
	}
	
	public void setAbsolutex(String absolutex) 
	{
		this.absolutex = absolutex;
	}

	public String getAbsolutey() 
	{
		return absolutey;
	}
	
	public void setAbsolutey(String absolutey) 
	{
		this.absolutey = absolutey;
	}

	public String getAlign() 
	{
		return align;
	}
	
	public void setAlign(String align) 
	{
		this.align = align;
	}

	public String getAlt() 
	{
		return alt;
	}
	
	public void setAlt(String alt) 
	{
		this.alt = alt;
	}

	public String getPlainheight() 
	{
		return plainheight;
	}
	
	public void setPlainheight(String plainheight) 
	{
		this.plainheight = plainheight;
	}

	public String getPlainwidth() 
	{
		return plainwidth;
	}
	
	public void setPlainwidth(String plainwidth) 
	{
		this.plainwidth = plainwidth;
	}

	public String getRotation() 
	{
		return rotation;
	}
	
	public void setRotation(String rotation) 
	{
		this.rotation = rotation;
	}

	public String getTextwrap() 
	{
		return textwrap;
	}
	
	public void setTextwrap(String textwrap) 
	{
		this.textwrap = textwrap;
	}

	public String getUnderlying() 
	{
		return underlying;
	}
	
	public void setUnderlying(String underlying) 
	{
		this.underlying = underlying;
	}

	public String getUrl() 
	{
		return url;
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}	
}
