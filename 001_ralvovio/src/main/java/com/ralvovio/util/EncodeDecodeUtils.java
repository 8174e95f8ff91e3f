/*
 * Check digit for the tokens sent in password-reset and account-application links. The digit is
 * appended to the token in the e-mailed link and recomputed when the link comes back, so a
 * mistyped or tampered token is rejected before it is looked up.
 */
package com.ralvovio.util;

public class EncodeDecodeUtils {

	private EncodeDecodeUtils() {

	}

	/**
	 * Luhn (mod 10) check digit over the token's letters and digits: digits count 0-9 and letters
	 * 10-35 regardless of case, other characters such as '-' are skipped. Starting from the
	 * rightmost counted character, every other value is doubled and the decimal digits of all
	 * values are summed; the result is the digit 0-9 that brings the sum to a multiple of ten.
	 */
	public static int getCheckDigit(String token) {
		int sum = 0;
		boolean doubleIt = true;
		for (int i = token.length() - 1; i >= 0; i--) {
			int value = Character.getNumericValue(token.charAt(i));
			if (value < 0 || value > 35) {
				continue;
			}
			if (doubleIt) {
				value *= 2;
			}
			while (value > 0) {
				sum += value % 10;
				value /= 10;
			}
			doubleIt = !doubleIt;
		}
		return (10 - (sum % 10)) % 10;
	}
}
