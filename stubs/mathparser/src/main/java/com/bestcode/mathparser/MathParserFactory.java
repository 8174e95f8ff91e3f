/*
 * Stand-in for the commercial bcParser library (com.bestcode.mathparser), which is not available
 * from a public repository. It offers only the members this application uses.
 *
 * Creates parsers; each call returns a new, independent parser with no variables.
 */
package com.bestcode.mathparser;

public class MathParserFactory {

	private MathParserFactory() {

	}

	public static IMathParser create() {
		return new MathParser();
	}
}
