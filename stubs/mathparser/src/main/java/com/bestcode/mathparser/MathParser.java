/*
 * Stand-in for the commercial bcParser library (com.bestcode.mathparser), which is not available
 * from a public repository. It offers only the members this application uses.
 *
 * The IMathParser that MathParserFactory hands out. It rewrites the expression into exp4j's
 * syntax (functions in lower case, variables in upper case, PI and E as exp4j's constants),
 * checks that every variable it uses exists, and lets exp4j parse and evaluate it.
 */
package com.bestcode.mathparser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

class MathParser implements IMathParser {

	private String expression = "";

	private final Map<String, Double> variables = new LinkedHashMap<>();

	@Override
	public void setExpression(String expression) {
		this.expression = expression == null ? "" : expression;
	}

	@Override
	public String[] getVariables() {
		return variables.keySet().toArray(new String[0]);
	}

	@Override
	public void createVar(String name, double value) {
		variables.put(name.trim().toUpperCase(Locale.ROOT), value);
	}

	@Override
	public void parse() throws ParserException {
		build();
	}

	@Override
	public double getValue() throws ParserException {
		Expression compiled = build();
		try {
			return compiled.evaluate();
		} catch (RuntimeException e) {
			throw new ParserException("Unable to evaluate '" + expression + "': " + e.getMessage(), e);
		}
	}

	/**
	 * Rewrites the expression, checks its variables and compiles it with their current values.
	 */
	private Expression build() throws ParserException {
		Set<String> used = new LinkedHashSet<>();
		String rewritten = rewrite(expression, used);
		for (String name : used) {
			if (!variables.containsKey(name)) {
				throw new ParserException("Undefined variable '" + name + "' in '" + expression + "'");
			}
		}
		try {
			Expression compiled = new ExpressionBuilder(rewritten).variables(used).build();
			for (String name : used) {
				compiled.setVariable(name, variables.get(name));
			}
			return compiled;
		} catch (RuntimeException e) {
			throw new ParserException("Unable to parse '" + expression + "': " + e.getMessage(), e);
		}
	}

	/**
	 * Copies the expression, turning each name followed by '(' into a lower-case function name and
	 * every other name into an upper-case variable name (collected in used), except PI and E
	 * without a variable of that name, which become the constants pi and e. Numbers, including
	 * exponents such as 1.5e-3, are copied unchanged.
	 */
	private String rewrite(String text, Set<String> used) {
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
					i++;
				}
				String name = text.substring(start, i);
				int next = i;
				while (next < text.length() && Character.isWhitespace(text.charAt(next))) {
					next++;
				}
				if (next < text.length() && text.charAt(next) == '(') {
					out.append(name.toLowerCase(Locale.ROOT));
				} else {
					String upper = name.toUpperCase(Locale.ROOT);
					if (!variables.containsKey(upper) && (upper.equals("PI") || upper.equals("E"))) {
						out.append(upper.toLowerCase(Locale.ROOT));
					} else {
						used.add(upper);
						out.append(upper);
					}
				}
			} else if (Character.isDigit(c) || c == '.') {
				int start = i;
				while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
					i++;
				}
				if (i < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					int exponent = i + 1;
					if (exponent < text.length() && (text.charAt(exponent) == '+' || text.charAt(exponent) == '-')) {
						exponent++;
					}
					if (exponent < text.length() && Character.isDigit(text.charAt(exponent))) {
						i = exponent;
						while (i < text.length() && Character.isDigit(text.charAt(i))) {
							i++;
						}
					}
				}
				out.append(text, start, i);
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}
}
