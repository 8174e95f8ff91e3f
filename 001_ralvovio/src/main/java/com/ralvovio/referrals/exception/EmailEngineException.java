/*
 * Checked exception for failures in the email engine, so any method that throws it must declare
 * it. Its four constructors pass the message and cause unchanged to Exception, which keeps the
 * original failure available as the cause.
 */
package com.ralvovio.referrals.exception;

public class EmailEngineException extends Exception {
	/**
	 * The Constant serialVersionUID: long.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Email Engine Exception default constructor.
	 */
	public EmailEngineException() {
		super();
	}

	/**
	 * @param message
	 *            Error Message
	 */
	public EmailEngineException(final String message) {
		super(message);
	}

	/**
	 * @param message
	 *            Error Message
	 * @param cause
	 *            Throwable Object
	 */
	public EmailEngineException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 *            Throwable Object
	 */
	public EmailEngineException(final Throwable cause) {
		super(cause);
	}

}
