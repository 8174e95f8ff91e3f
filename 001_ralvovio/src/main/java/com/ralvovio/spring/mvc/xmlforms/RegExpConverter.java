/*
 * Passes a field value through unchanged when it matches the pattern argument as a regular
 * expression, and otherwise throws TypeConversionException.
 */
package com.ralvovio.spring.mvc.xmlforms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the value to a string if it matches the regexp defined.
 *
 */
public class RegExpConverter implements TypeConverter
{
  private static final Logger log = LoggerFactory.getLogger(RegExpConverter.class);

  @Override
  public Object convert(String value, String regexp) throws TypeConversionException
  {
    // String.matches needs the whole value to match, so "ab12" fails against "[a-z]+" even though
    // its prefix fits.
    if (value.matches(regexp))
    {
      return value;
    }
    else
    {
      String msg = "The value '" + value + "' does not conform to reg exp pattern '" + regexp + "'";
      log.error(msg);
      throw new TypeConversionException(msg);
    }
  }

}
