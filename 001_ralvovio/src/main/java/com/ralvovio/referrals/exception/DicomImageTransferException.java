/*
 * Checked exception for failures in DICOM image transfer; because it extends Exception, callers
 * must catch or declare it. The constructors only pass the message and cause on to Exception.
 */
package com.ralvovio.referrals.exception;

public class DicomImageTransferException extends Exception {

	private static final long serialVersionUID = 7813295825035949260L;

	public DicomImageTransferException() {
		super();
	}

	/**
	 * @param message
	 */
	public DicomImageTransferException(final String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DicomImageTransferException(final String message,
			final Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public DicomImageTransferException(final Throwable cause) {
		super(cause);
	}
	
}
