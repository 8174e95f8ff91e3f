/*
 * Checked exception whose constructors pass a message, a cause, both or neither unchanged to
 * Exception.
 */
package com.ralvovio.emdt.dao;

public class PASAccessException extends Exception {

	private static final long serialVersionUID = -651834690368557048L;

	public PASAccessException() {
		super();
	}

	public PASAccessException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public PASAccessException(String arg0) {
		super(arg0);
	}

	public PASAccessException(Throwable arg0) {
		super(arg0);
	}

}
