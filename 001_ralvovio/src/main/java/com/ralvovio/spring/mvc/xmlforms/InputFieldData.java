/*
 * State kept for one input field of an XML form, by field id: the page it is on and whether it is
 * currently required, valid and relevant. A new field is valid, relevant and not required until a
 * merge or a validation pass says otherwise.
 */
package com.ralvovio.spring.mvc.xmlforms;

/**
 * Data about an input field of a form being processed.
 */
public class InputFieldData
{
  private final String id;
  /**
   * 1-based, like the page numbers of XMLFormControllerContext; 0 until set.
   */
  private int page;
  private boolean required = false;
  private boolean valid = true;
  private boolean relevant = true;

  public InputFieldData(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }

  public int getPage()
  {
    return page;
  }

  public void setPage(int page)
  {
    this.page = page;
  }

  public boolean isRequired()
  {
    return required;
  }

  public void setRequired(boolean required)
  {
    this.required = required;
  }

  public boolean isValid()
  {
    return valid;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }

  public boolean isRelevant()
  {
    return relevant;
  }

  public void setRelevant(boolean relevant)
  {
    this.relevant = relevant;
  }
}
