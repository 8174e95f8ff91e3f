/*
 * Static helpers for the small arrays that request parameters and form values arrive in: turning
 * selected id strings into Integers, testing for an empty selection, growing an Integer array by
 * one element and joining values into a comma separated string for audit messages.
 */
package com.ralvovio.util;

import com.ralvovio.entities.autoforms.ValueData;

import java.util.Arrays;

public class ArrayUtils {

	private static final String SEPARATOR = ",";

	private ArrayUtils() {

	}

	/**
	 * Converts each string to an Integer, trimming it first. A null array, as getParameterValues
	 * returns when nothing was selected, gives an empty array; a non-numeric entry throws
	 * NumberFormatException.
	 */
	public static Integer[] toInteger(String[] values) {
		if (values == null) {
			return new Integer[0];
		}
		Integer[] result = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Integer.valueOf(values[i].trim());
		}
		return result;
	}

	/**
	 * True for a null array or one without elements.
	 */
	public static boolean isEmpty(String[] values) {
		return values == null || values.length == 0;
	}

	/**
	 * Returns a new array holding the given elements followed by value; a null array gives an
	 * array of just value.
	 */
	public static Integer[] append(Integer[] values, Integer value) {
		if (values == null) {
			return new Integer[] { value };
		}
		Integer[] result = Arrays.copyOf(values, values.length + 1);
		result[values.length] = value;
		return result;
	}

	/**
	 * Joins the strings with commas, e.g. {"a", "b"} gives "a,b"; null gives an empty string.
	 */
	public static String toCSV(String[] values) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins the codes of the values with commas; a null entry contributes an empty item.
	 */
	public static String toCSV(ValueData[] values) {
		if (values == null) {
			return "";
		}
		String[] codes = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			codes[i] = values[i] == null ? "" : values[i].getCode();
		}
		return toCSV(codes);
	}
}
