/*
 * Wraps a DOM Element as a FormElement, mapping name, attributes and children straight onto the
 * DOM calls.
 */
package com.ralvovio.spring.mvc.xmlforms;

import com.ralvovio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLFormElement implements FormElement
{

	protected Element element;
	
	public XMLFormElement(Element element)
	{
		super();
		// The assert runs only when assertions are enabled; otherwise a null element fails later,
		// on first use.
		assert element != null;
		this.element = element;
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.spring.mvc.xmlforms.FormElement#getChildren()
	 */
	@Override
	public List<FormElement> getChildren()
	{
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		// A new list of fresh wrappers is built on every call, and only child nodes that are
		// Elements are wrapped.
		List<FormElement> feList = new ArrayList<FormElement>(length);
		for (int i=0; i < length; ++i)
		{
			if (children.item(i) instanceof Element)
			{
				feList.add(new XMLFormElement((Element) children.item(i)));
			}
		}
		return feList;
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.spring.mvc.xmlforms.FormElement#getName()
	 */
	@Override
	public String getName()
	{
		return element.getTagName();
	}

	@Override
	public String getAttribute(String name)
	{
		String attr = element.getAttribute(name);
		// DOM returns an empty string for a missing attribute, so a missing attribute and an empty
		// one both come back as null.
		return StringUtils.isNotEmpty(attr) ? attr : null;
	}


}
