/*
 * Raised when the licence (access.properties) is missing, empty or cannot be read, so the number
 * of days left on it cannot be worked out. Callers treat it as an expired licence.
 */
package com.ralvovio.webapp.exception;

public class LicenceException extends Exception {

	private static final long serialVersionUID = 2754031785261342096L;

	public LicenceException(String message) {
		super(message);
	}
}
