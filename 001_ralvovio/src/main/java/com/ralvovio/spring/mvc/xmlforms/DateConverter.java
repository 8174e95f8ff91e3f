/*
 * Turns a form field's text into a Date through CalendarUtils.parseDate, using a day/month/year
 * pattern when the field gives none, and reports failures as TypeConversionException.
 */
package com.ralvovio.spring.mvc.xmlforms;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of type converter for converting a string into a date
 */
public class DateConverter implements TypeConverter
{
  private static final Logger log = LoggerFactory.getLogger(DateConverter.class);

  /**
   * The date string is assumed to be in the format dd/MM/yyyy unless it is specified in the pattern
   * parameter.
   *
   */
  @Override
  public Object convert(String value, String pattern) throws TypeConversionException
  {
    // A pattern judged empty falls back to dd/MM/yyyy; XMLFormControllerContext hands over null
    // when a field has no pattern attribute.
    if (StringUtils.isEmpty(pattern))
    {
      pattern = "dd/MM/yyyy";
    }

    if (log.isDebugEnabled())
    {
      log.debug("Converting date value " + value + " with pattern " + pattern);
    }

    try
    {
      return CalendarUtils.parseDate(value, pattern);
    }
    catch (ParseException e)
    {
      String msg = "Unable to convert value '" + value + "' into a date using pattern '" + pattern + "'";
      log.error(msg);
      // The ParseException is kept as the cause, and the message names both the value and the
      // pattern for the log and the caller.
      throw new TypeConversionException(msg, e);
    }
  }

}
