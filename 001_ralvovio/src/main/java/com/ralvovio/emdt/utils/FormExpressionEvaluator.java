/*
 * Parses and evaluates calculated-field expressions made of tokens joined by a separator, which is
 * '&' unless changed. After trimming, each token is either a [fieldName] placeholder or a 'quoted
 * literal'. The constructor records the placeholder names, and callers read them through
 * getVariables to know which values to collect. Callers then pass the values through setValues and
 * call evaluateExpression, which joins the literals and looked-up values in order. isValid checks
 * only the token shapes and needs no values.
 */
package com.ralvovio.emdt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Evaluates a simple expression for calculated fields.
 * 
 */
public class FormExpressionEvaluator {

    // stores the expression
    private String expression;

    // stores the list of variables
    private ArrayList<String> variables = new ArrayList<String>();

    // stores the values - key is field name
    private Map<String, String> valuesMap;

    // stores the separator - used for parsing. Uses & by default
    private char separator = '&';

    /**
     * Create the expression evaluator
     * 
     * @param expression
     */
    public FormExpressionEvaluator(String expression) {
        setExpression(expression);
    }

    /**
     * Set the expression to be evaluated. Will parse existing expression.
     * 
     * @param expression
     */
    private void setExpression(String expression) {
        this.expression = expression;
        parseVariables();
    }

    /**
     * The variables which should be set before calling evaluateExpression. Call this after setting the
     * expression, to know which values you need.
     * 
     * @return the names of the variables in the expression
     */

    public String[] getVariables() {
        // Parses again on every call, so the result matches both the current expression and the
        // current separator.
        parseVariables();
        return variables.toArray(new String[variables.size()]);
    }

    /**
     * Parse the expression into an array of variables. Allows you to display a form to get the
     * variables, without actually parsing the expression. Useful for building creation forms.
     */
    private void parseVariables() {
        // For an empty expression the existing list is left untouched rather than cleared.
        if (StringUtils.isEmpty(expression))
            return;

        // The split merges adjacent separators and drops empty tokens, so "[a]&&[b]" yields two
        // tokens.
        String[] tokens = splitOutsideQuotes(expression);
        variables.clear();

        for (String s : tokens) {
            // make sure there are no spaces
            s = s.trim();

            // "[ Stage ]" gives the name "Stage" because the inner text is trimmed as well. Tokens
            // that are not bracketed, such as literals, are ignored here.
            if (s.startsWith("[") && s.endsWith("]")) {
                String fieldname = s.substring(1, s.length() - 1).trim();
                variables.add(fieldname);
            }
        }

    }

    /**
     * Builds the evaluated string. Requires the variables to be set
     * 
     * @return the expected string as required by the definition, or an error message if there is
     *         an error in the expression. Expression we allow:
     *         'text'&[fieldName] eg. 'Thisis a text string &[variable]'
     *         
     *         Defaults to separating the expression using &
     */
    public String evaluateExpression() {

        // A null or empty expression evaluates to an empty string without reading valuesMap.
        if (StringUtils.isEmpty(expression))
            return "";

        // this will tokenize using the separator character '&' eg. "'this is my string &' &[fieldname]
        // & 'last bit'"
        String[] tokens = splitOutsideQuotes(expression);

        // Clears the variable list, which only getVariables refills. Evaluation does not use that
        // list.
        variables.clear();

        StringBuilder output = new StringBuilder();

        for (String s : tokens) {
            // make sure there are no spaces
            s = s.trim();

            // valuesMap must be set before any placeholder is evaluated. A name missing from the
            // map adds nothing to the output.
            if (s.startsWith("[") && s.endsWith("]")) {
                // move into fieldname - strip off the [ and ]
                String fieldname = s.substring(1, s.length() - 1).trim();
                // allow empty fields
                if (valuesMap.containsKey(fieldname))
                    output.append(valuesMap.get(fieldname));

            } else if (s.startsWith("'") && s.endsWith("'") && s.length() > 1) {
                // strip off the quotes and add the string
                String literal = s.substring(1, s.length() - 1);
                // append the text        
                output.append(literal);
            } else {
                // Any token of another shape stops the whole evaluation, and this message is
                // returned in place of the output.
                return "Error in form expression " + expression;
            }
        }

        // For the expression in main, the tokens are "'the stage is '", "[Stage]", "' C'",
        // "[cyclenbr]", "' D'" and "[Daynbr]". With the values S, 1 and 2 they produce "the stage
        // is S C1 D2". Spaces inside the quotes survive the trim.
        return output.toString();

    }

    /**
     * Splits the text on the separator, ignoring separators inside a quoted literal. A literal
     * opens with a quote at the start of a token and closes at a quote followed only by spaces
     * up to the next separator or the end, so "'this is my string &' & [f]" gives two tokens and
     * "'patient's stage '" stays one. Adjacent separators are merged and empty tokens are dropped.
     */
    private String[] splitOutsideQuotes(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == separator && !quoted) {
                if (current.length() > 0)
                    parts.add(current.toString());
                current.setLength(0);
            } else {
                if (c == '\'') {
                    if (!quoted) {
                        quoted = current.toString().trim().length() == 0;
                    } else {
                        int next = i + 1;
                        while (next < text.length() && text.charAt(next) != separator && text.charAt(next) <= ' ')
                            next++;
                        quoted = next < text.length() && text.charAt(next) != separator;
                    }
                }
                current.append(c);
            }
        }
        if (current.length() > 0)
            parts.add(current.toString());
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Validates the string. Makes sure every token is either a [variable] or a quoted literal.
     * 
     * @return <code>true</code> if the expression is valid, <code>false</code> otherwise.
     */
    public boolean isValid() {

        if (StringUtils.isEmpty(expression))
            return true;

        String[] tokens = splitOutsideQuotes(expression);
        // A non-empty expression made only of separators splits into no tokens and is rejected.
        if (tokens.length == 0)
            return false;

        boolean validated = false;
        for (String s : tokens) {
            s = s.trim();
            // && binds before ||, so the length check applies only to the quote case. A lone "'"
            // is rejected, while "[]" passes as a bracket token.
            if (s.startsWith("[") && s.endsWith("]") || s.startsWith("'") && s.endsWith("'") && s.length() > 1) {
                validated = true;
            } else {
                validated = false;
                break;
            }
        }
        // A bad token breaks out with false, so true is returned only when every token passed.
        return validated;
    }

    /**
     * Sets the valuesMap we use to fill in the clustered expression. Eg. 'the stage is ' &
     * [Stage] & ' C'&[cyclenbr]&' D'&[Daynbr]
     * 
     * @param valuesMap
     *            The valuesMap to set.
     */
    public void setValues(Map<String, String> valuesMap) {
        this.valuesMap = valuesMap;
    }

    /**
     * Shows the intended call order: construct, validate, list the variables, set the values, then
     * evaluate.
     */
    public static void main(String[] args) {
        // an example of use
        String expression = "'the stage is ' & [Stage] & ' C'&[cyclenbr]&' D'&[Daynbr]";
        System.out.println("The expression is " + expression);
        FormExpressionEvaluator fex = new FormExpressionEvaluator(expression);
        System.out.println("Expression is valid? " + fex.isValid());
        String vars[] = fex.getVariables();
        // variables to display in form - iterate through to get values

        System.out.println("The variables we need to populate are: ");
        for (String s : vars) {
            System.out.println("  " + s);
        }

        // HashMap values should be mapped from vars - dummy test data here        
        Map<String, String> values = new HashMap<String, String>();
        values.put("Stage", "S");
        values.put("cyclenbr", "1");
        values.put("Daynbr", "2");

        fex.setValues(values);
        String output = fex.evaluateExpression();
        System.out.println("Final output is: " + output);


    }

    /**
     * Return the separator character
     * 
     * @return the separator character
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * Set the separator. I recommend you avoid using this if possible. It uses "&" by default.
     * 
     * @param separator
     */
    public void setSeparator(char separator) {
        this.separator = separator;
    }

}
