/*
 * Checked exception that FrequencyService.getNotificatioReport declares when it builds
 * notification reports. Its constructors pass the message and cause on to Exception.
 */
package com.ralvovio.referrals.exception;

public class NotificationReportException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotificationReportException() {
		super();
	}

	/**
	 * @param message
	 */
	public NotificationReportException(final String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public NotificationReportException(final String message,
			final Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public NotificationReportException(final Throwable cause) {
		super(cause);
	}

}
