/*
 * Wraps a Properties delegate so that a lookup expands every {key} reference in the stored value
 * by looking up that key through the same expansion. The two-argument form expands first and falls
 * back to the default only when the result is null, so a value with an unresolvable reference also
 * yields the default.
 */
package com.ralvovio.util;

import java.util.Properties;

public class ReferentialProperties extends PropertiesDelegator {


	private static final long serialVersionUID = -6943900034302798685L;

	public ReferentialProperties(Properties delegate) {
		super(delegate);
	}
	
	@Override
	public String getProperty(String key, String def) {
		String value = getProperty(key);
		return value != null ? value : def;
	}
	
	/**
	 * Resolves {key} references in the value against other properties.
	 * Returns null if a referenced property is missing or braces are unbalanced.
	 */
	@Override
	public String getProperty(String key) {
		String value = super.getProperty(key);
		if (value != null && value.indexOf('{') != -1) {
			StringBuffer newVal = new StringBuffer();
			StringBuffer dynVal = null;
			// Counts braces opened inside an open reference. They are dropped along with their
			// matching closers, so for example {a{b}c} resolves the key abc.
			int ignore = 0;
			for (int i = 0; i < value.length(); i++) {
				char currentChar = value.charAt(i);
				switch (currentChar) {
					case '{':
						if (dynVal != null) {
							ignore++;
						} else {
							dynVal = new StringBuffer();
						}
						break;
					case '}':
						// A '}' with no open reference and no nesting is silently dropped, so in a
						// value holding a reference, a stray closer vanishes from the result.
						if (ignore == 0 && dynVal != null) {
							String subKey = dynVal.toString();	
							// This call is recursive, so the referenced value is itself expanded
							// before it is spliced in.
							String subValue = getProperty(subKey);
							if (subValue == null) {
								return null;
							}
							newVal.append(subValue);
							dynVal = null;
						} else if (ignore > 0) {
							ignore--;
						}
						break;
					default:
						if (dynVal != null) {
							dynVal.append(currentChar);
						} else {
							newVal.append(currentChar);
						}
						break;
				}
			}
			value = ignore == 0 && dynVal == null ? newVal.toString() : null;
		}
		return value;
	}
	
	
}
