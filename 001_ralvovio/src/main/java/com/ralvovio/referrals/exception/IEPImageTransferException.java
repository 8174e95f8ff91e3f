/*
 * Checked exception for failures in IEP image transfer; its constructors only pass the message and
 * cause on to Exception.
 */
package com.ralvovio.referrals.exception;

public class IEPImageTransferException extends Exception {
	private static final long serialVersionUID = 1L;

	public IEPImageTransferException() {
		super();
	}

	public IEPImageTransferException(final String message) {
		super(message);
	}

	public IEPImageTransferException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IEPImageTransferException(final Throwable cause) {
		super(cause);
	}

}
