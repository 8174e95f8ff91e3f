/*
 * Masks digits or words by keeping only the first and last character of each visible and replacing
 * every character between them with an asterisk. maskIntegerData works on the decimal string of
 * one number. maskStringData splits text on spaces and masks each word on its own. Both methods
 * are static and keep no state.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import com.ralvovio.util.StringUtils;
import com.mchange.v1.util.StringTokenizerUtils;

/**
 * Masking Integer or String Data
 * 
 */
public class DataMaskingAlgorithm {

	/**
	 * Method to mask Integer Data, keeping only the first and last digit visible
	 * @param dataToMask the value to mask
	 * @return the masked value
	 */
	public static String maskIntegerData(Integer dataToMask) {
		// String.valueOf on an Integer uses its decimal text, so 12345 becomes "12345" and a
		// negative sign counts as the first character: -123 becomes "-**3".
		String lStringDataToMask = String.valueOf(dataToMask);
		StringBuilder lStringbuilder = new StringBuilder();
		Integer length = lStringDataToMask.length();
		for (int ii = 0; ii < length; ii++) {
			char ch = lStringDataToMask.charAt(ii);
			// A single-digit value like 7 matches both tests at index 0 and stays "7". Two digits
			// such as 42 are returned unchanged, since no middle positions exist.
			if (ii == 0 || ii == length - 1) {
				lStringbuilder.append(ch);
			} else {
				lStringbuilder.append("*");
			}
		}
		return lStringbuilder.toString();
	}

	/**
	 * Method to mask String type Input, word by word, keeping only the first and last character of each word visible
	 * @param dataToMask the text to mask
	 * @return the masked text, each word followed by a space
	 */
	public static String maskStringData(String dataToMask) {
		StringBuilder lStringBuilder = new StringBuilder();
		// When isNotEmpty rejects the input, the loop is skipped and an empty string is returned.
		if (StringUtils.isNotEmpty(dataToMask)) {
			String[] lArrayofIndividualStrings = StringTokenizerUtils.tokenizeToArray(dataToMask, " ");
			for (int ii = 0; ii < lArrayofIndividualStrings.length; ii++) {
				String lStringDataToMask = lArrayofIndividualStrings[ii];
				Integer length = lStringDataToMask.length();
				for (int zz = 0; zz < lStringDataToMask.length(); zz++) {
					char ch = lStringDataToMask.charAt(zz);
					if (zz == 0 || zz == length - 1) {
						lStringBuilder.append(ch);
					} else {
						lStringBuilder.append("*");
					}
				}
				// A space is appended after every word, including the last, so "John Smith"
				// becomes "J**n S***h " with a trailing space.
				lStringBuilder.append(" ");
			}
		}

		return lStringBuilder.toString();
	}

}
