/*
 * Orders arbitrary beans by the string form of one named property, read through
 * BeanUtils.getProperty and compared by a commons-collections NullComparator.
 */
package com.ralvovio.util;

import java.util.Comparator;

import org.apache.commons.collections4.comparators.NullComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comparator that compares bean properties
 */
public class BeanPropertyComparator implements Comparator<Object> {
  
  private static final Logger log = LoggerFactory.getLogger(BeanPropertyComparator.class);

	/**
	 * With no arguments, NullComparator compares non-null values by natural order and sorts nulls
	 * after them, so values compare as strings: "10" sorts before "9".
	 */
	private NullComparator delegate = new NullComparator();
  private String property;
  
  public BeanPropertyComparator(String property) {
    this.property = property;
  }
  
  public int compare(Object o1, Object o2) {
    String val1 = readProperty(o1);
    String val2 = readProperty(o2);
    return delegate.compare(val1, val2);
  }

  private String readProperty(Object bean) {
    try {
      return BeanUtils.getProperty(bean, property);
    } catch (Exception e) {
      log.error("Unbable to compare propeties", e);
    }
    return null;
  }
  
}
