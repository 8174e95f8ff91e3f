/*
 * Checked exception that carries an error message and, optionally, the underlying cause.
 */
package com.ralvovio.webservices.exceptions;

public class SpireFeedException extends Exception {

	public SpireFeedException(String errorText){
		super(errorText);
	}

	public SpireFeedException(String errorText, Throwable cause){
		super(errorText, cause);
	}

}
