/*
 * Evaluates a form calculation written as "target = expression". Each form field whose name
 * appears in the expression is bound as a parser variable, using the number read from the field's
 * selected value codes. The expression is then evaluated with an IMathParser, and the result is
 * stored in the ConsultationNote under the target field. One dispatcher holds one note, one
 * calculation string and one parser, and evaluateCalculation does all the work in a single call.
 * Any failure during evaluation is logged and rethrown as a CalculationException with a generic
 * message.
 */
package com.ralvovio.autoforms;

import com.ralvovio.entities.autoforms.CalculationException;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.bestcode.mathparser.IMathParser;
import com.bestcode.mathparser.MathParserFactory;
import com.bestcode.mathparser.ParserException;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldActionDispatcher {

    private static final Logger log = LoggerFactory.getLogger(FieldActionDispatcher.class);
    private ConsultationNote cn;
    private String calculation = "";
    /**
     * When true, tokens the parser still lacks after parse are created with value 0.0 before
     * evaluation; it starts false.
     */
    boolean allowUnresolvedVariables = false;
    IMathParser parser = MathParserFactory.create();

    public FieldActionDispatcher(ConsultationNote cn, String calculation) {
        this.cn = cn;
        this.calculation = calculation;
    }

    public String evaluateCalculation() throws CalculationException {
        String result = "";
        // The text is split at the first '='; for "SCORE = A + B", resultFieldName is "SCORE" and
        // expression is "A + B".
        if (calculation.contains("=")) {
            String resultFieldName = calculation.substring(0, calculation.indexOf("=")).trim();
            String expression = calculation.substring(calculation.indexOf("=") + 1).trim();
            try {
                parser.setExpression(expression);
                // get variables BEFORE creating variables
                String[] initialParserVariables = parser.getVariables();
                // create variables for all fields that are used in this calculation
                Map<String, FormValue> valuesMap = cn.getValues();
                for (String key : valuesMap.keySet()) {
                    FormValue fv = valuesMap.get(key);
                    String varName = fv.getName();
                    // This is a plain text search, so a field is bound whenever its name occurs
                    // anywhere in the expression, even inside a longer token.
                    if (expression.contains(varName)) {
                        // Fields with no selected values are skipped and stay unbound.
                        if (fv.getValues().size() > 0) {
                            // sum the values of fields that have more than one choice selected
                            double value = 0.0;
                            try {
                                // A single value is parsed directly, while several are summed:
                                // codes "2" and "3" give 5.0. Null codes add nothing.
                                if (fv.getValues().size() == 1) {
                                    if (ValueData.getCode(fv.getValue()) != null) {
                                        value = Double.parseDouble(ValueData.getCode(fv.getValue()));
                                    }

                                } else {
                                    for (ValueData vd : fv.getValues()) {
                                        if (ValueData.getCode(vd) != null) {
                                            value = value + Double.parseDouble(ValueData.getCode(vd));
                                        }
                                    }
                                }
                            } catch (NumberFormatException nfe) {
                                // The variable is still created below with whatever value was
                                // reached before the failure, which is 0.0 in the single-value
                                // case.
                                String message = "Skipping field '" + key + "': was expected to contain a numerical value, but instead found '" + fv.getValue().getCode() + "'. Will default to 0.";
                                log.info(message);
                            } catch (Exception e) {
                                log.warn(e.getMessage(), e);
                            }
                            log.debug(" creating variable " + varName + " = " + value);
                            // if the parser rejects the variable name, rename it in the expression
                            // with a "_Temp" suffix and try again

                            boolean success = false;
                            boolean renamed = false;
                            // A failed createVar appends "_Temp" to both the variable and every
                            // whole-name occurrence in the expression, so "X" becomes "X_Temp".
                            // If the renamed variable is also rejected, the failure is rethrown.
                            while (!success) {

                                try {
                                    parser.createVar(varName, value);
                                    success = true;
                                } catch (Exception e) {
                                    if (renamed) {
                                        throw e;
                                    }
                                    renamed = true;
                                    expression = expression.replaceAll("(?<![A-Za-z0-9_])" + Pattern.quote(varName) + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(varName + "_Temp"));
                                    parser.setExpression(expression);
                                    varName = varName + "_Temp";
                                    log.warn("Exception " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                // Parse errors are only logged here; a broken expression then fails in getValue
                // and reaches the outer catch.
                try {
                    parser.parse();
                } catch (ParserException pe) {
                    log.warn("ParserException " + pe);
                }
                if (allowUnresolvedVariables) {
                    // after parsing, check for missing variables and set all to zero
                    String[] variablesFromParser = parser.getVariables();
                    log.debug("parser variables after : " + Arrays.toString(variablesFromParser));
                    // Tokens are split on operator and bracket characters and upper-cased. Names
                    // the parser already reported before any variables were created are excluded.
                    StringTokenizer st = new StringTokenizer(expression, "+-/*()[]");
                    ArrayList<String> allVariablesInExpression = new ArrayList<String>();
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken().toUpperCase().trim();
                        if (!Arrays.asList(initialParserVariables).contains(token)) {
                            allVariablesInExpression.add(token);
                        }
                    }
                    ArrayList<String> missingVariables = new ArrayList<String>();
                    for (String mv : allVariablesInExpression) {
                        if (!Arrays.asList(variablesFromParser).contains(mv)) {
                            // Repeated tokens are recorded once, so each missing name is created
                            // only once.
                            if (!missingVariables.contains(mv)) {
                                missingVariables.add(mv);
                            }
                        }
                    }
                    log.warn("Missing variables being created: " + missingVariables);
                    for (String s : missingVariables) {
                        parser.createVar(s, 0.0);
                    }
                }
                // Double.toString gives text such as "5.0", which becomes the code of a new
                // ValueData under the target field.
                result = Double.toString(parser.getValue());
                ValueData vd = new ValueData();
                vd.setCode(result);
                cn.putValue(resultFieldName, vd);
            } catch (Exception ex) {
                String message = "Error making calculation: please ensure all fields are filled in correctly.";
                log.warn(message);
                log.warn(ex.getMessage(), ex);
                throw new CalculationException(message);
            }
        } else {
            // A calculation without '=' is rejected before the parser is touched, and nothing is
            // logged.
            String message = "The calculation expression must contain an '=' to assign the result to a field on the form.";
            throw new CalculationException(message);
        }
        // The result is the same string stored in the note.
        return result;
    }
}
