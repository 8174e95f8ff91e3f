/*
 * Thrown by a TypeConverter when a form field's text cannot be turned into the field's type; the
 * message names the value, and the cause, when given, is the parse failure.
 */
package com.ralvovio.spring.mvc.xmlforms;

/**
 * Exception raised when an input field value cannot be converted.
 */
public class TypeConversionException extends Exception
{
  private static final long serialVersionUID = -3164862094357745012L;

  public TypeConversionException(String message)
  {
    super(message);
  }

  public TypeConversionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
