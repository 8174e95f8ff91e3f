/*
 * Read-only view of a form node, giving its name, its attributes and its child elements.
 */
package com.ralvovio.spring.mvc.xmlforms;

import java.util.List;

/**
 * Describes a general purpose form element
 *
 */
public interface FormElement
{
  public String getName();
  public String getAttribute(String name);
  public List<FormElement> getChildren();
}
