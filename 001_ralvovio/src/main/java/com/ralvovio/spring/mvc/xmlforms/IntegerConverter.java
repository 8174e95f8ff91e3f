/*
 * Parses a field value as a base-ten Integer and ignores the pattern argument.
 */
package com.ralvovio.spring.mvc.xmlforms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter to convert a string to an integer.
 *
 */
public class IntegerConverter implements TypeConverter
{
  private static final Logger log = LoggerFactory.getLogger(IntegerConverter.class);

  @Override
  public Object convert(String value, String pattern) throws TypeConversionException
  {
    try
    {
      // Decimals and out-of-range values fail: "4.2" and "3000000000" both throw
      // NumberFormatException, which is rethrown as TypeConversionException.
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      String msg = "Unable to convert value '" + value + "' to an Integer";
      log.error(msg);
      throw new TypeConversionException(msg, e);
    }
  }
}
