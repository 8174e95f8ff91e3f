package com.ralvovio.spring.mvc.xmlforms;

/**
 * Interface to describe a type converter
 *
 */
public interface TypeConverter
{
  /**
   * Converts the string input field value to another type.
   *
   * @param value input field value
   * @param pattern value to be used as some kind of pattern in the conversion (for example, a date
   *        conversion might require a pattern or a regexp conversion may require a regexp - this
   *        allows the same interface to be used for varying conversion requirements.
   * @return an object based upon a conversion of the original string value.
   * @throws TypeConversionException
   */
  public Object convert(String value, String pattern) throws TypeConversionException;
}
