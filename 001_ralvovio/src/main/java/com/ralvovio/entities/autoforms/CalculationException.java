/*
 * Checked exception that keeps its message in its own field. getMessage and toString read that
 * field, never the message held by Exception.
 */
package com.ralvovio.entities.autoforms;

/*
 * Exception to be used when there is an error parsing calculation 
 */
public class CalculationException extends Exception{

	String message = "";

	private static final long serialVersionUID = 1L;

	public CalculationException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "CalculationException: " + message;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
