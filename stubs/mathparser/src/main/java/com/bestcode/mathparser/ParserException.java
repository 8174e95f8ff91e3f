/*
 * Stand-in for the commercial bcParser library (com.bestcode.mathparser), which is not available
 * from a public repository. It offers only the members this application uses.
 *
 * Thrown when an expression cannot be parsed or evaluated: bad syntax, an unknown variable or
 * function, or an arithmetic error such as division by zero.
 */
package com.bestcode.mathparser;

public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
