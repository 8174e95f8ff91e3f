/*
 * Unchecked exception for export failures that can wrap a cause, so callers do not need to declare
 * it.
 */
package com.ralvovio.emdt.export;

public class ExportException extends RuntimeException {

	private static final long serialVersionUID = -8109627278863790404L;

	public ExportException(String message, Throwable th) {
		super(message, th);
	}
	public ExportException(String message) {
		super(message);
	}

}
