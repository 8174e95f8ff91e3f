/*
 * Parses a field value as a Float and ignores the pattern argument.
 */
package com.ralvovio.spring.mvc.xmlforms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the string value to a float value
 *
 */
public class FloatConverter implements TypeConverter
{
  private static final Logger log = LoggerFactory.getLogger(FloatConverter.class);

  @Override
  public Object convert(String value, String pattern) throws TypeConversionException
  {
    try
    {
      // Float.parseFloat accepts forms such as " 2.5 ", "1e3" and "NaN". Text such as "abc"
      // becomes a TypeConversionException carrying the original exception.
      return Float.parseFloat(value);
    }
    catch (NumberFormatException e)
    {
      String msg = "Unable to convert value '" + value + "' to a float";
      log.error(msg);
      throw new TypeConversionException(msg, e);
    }
  }
}
