/*
 * Stand-in for the commercial bcParser library (com.bestcode.mathparser), which is not available
 * from a public repository. It offers only the members this application uses. The arithmetic is
 * done by exp4j (net.objecthunter:exp4j).
 *
 * A parser evaluates one expression at a time, such as "(SCORE_A + SCORE_B) * 2 / sqrt(N)".
 * Names followed by '(' are functions (exp4j's: abs, sqrt, log, sin, pow, ...); other names are
 * variables, which must be created with createVar before the expression is evaluated. As in
 * bcParser, names are not case sensitive: variables are kept and reported in upper case. PI and E
 * are constants unless a variable of that name exists.
 */
package com.bestcode.mathparser;

public interface IMathParser {

	/**
	 * Sets the expression to evaluate; it is parsed again on the next parse or getValue.
	 */
	void setExpression(String expression);

	/**
	 * The names of the variables created so far, in upper case and in the order created.
	 */
	String[] getVariables();

	/**
	 * Creates the variable, or sets its value when it already exists.
	 */
	void createVar(String name, double value);

	/**
	 * Parses the expression; fails when it is malformed or uses a variable that does not exist.
	 */
	void parse() throws ParserException;

	/**
	 * Evaluates the expression with the current variable values, parsing it first if it changed.
	 */
	double getValue() throws ParserException;
}
