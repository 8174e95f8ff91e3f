/*
 * Checked exception whose four constructors pass a message, a cause, both or neither straight to
 * Exception.
 */
package com.ralvovio.emdt.dao;

public class ImagingException extends Exception {

	private static final long serialVersionUID = -2514975342863485289L;

	public ImagingException() {
		super();
	}

	public ImagingException(String arg0) {
		super(arg0);
	}

	public ImagingException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ImagingException(Throwable arg0) {
		super(arg0);
	}

}
