/*
 * Reads a bean property by name and returns it as a string, for code that only knows the property
 * name at run time (form fields referencing Patient or CareSpell properties, property comparators,
 * calendar filters). Nested ("hospital.hospitalName") and indexed ("careSpells[0]") paths are
 * resolved through Spring's BeanWrapper.
 */
package com.ralvovio.util;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class BeanUtils {

	private BeanUtils() {

	}

	/**
	 * Returns the property's value as text (its toString), or null when the value is null. An
	 * unknown or unreadable property, or a null bean along a nested path, throws a Spring
	 * BeansException.
	 */
	public static String getProperty(Object bean, String name) {
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		Object value = wrapper.getPropertyValue(name);
		return value == null ? null : value.toString();
	}
}
