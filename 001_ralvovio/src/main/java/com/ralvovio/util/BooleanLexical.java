/*
 * Holds one operand of a flat boolean expression: its truth value, default true, and the operator
 * code joining it to the next operand, default inner AND. The four codes separate inner and outer
 * AND/OR, and an outer code closes a group in BooleanLexicalUtil.
 */
package com.ralvovio.util;

public class BooleanLexical {
	private boolean boolExpnTrue = true;
	private String operator = INNER_LOGICAL_OPR_AND;
	
	public static final String INNER_LOGICAL_OPR_AND = "1";
	public static final String INNER_LOGICAL_OPR_OR= "2";
	public static final String OUTER_LOGICAL_OPR_AND = "3"; 
	public static final String OUTER_LOGICAL_OPR_OR = "4";	
	
	public BooleanLexical() {
		super();
	}
	
	/**
	 * Copies the truth value and operator code; the code is an immutable String, so the two
	 * objects share nothing mutable.
	 */
	public BooleanLexical(BooleanLexical bl) {
		this.boolExpnTrue=bl.isBoolExpnTrue();
		this.operator=bl.getOperator();
	}
	
	public boolean isBoolExpnTrue() {
		return boolExpnTrue;
	}
	public void setBoolExpn(boolean boolExpn) {
		this.boolExpnTrue = boolExpn;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public boolean isOuterOperator() {
		if (OUTER_LOGICAL_OPR_AND.equals(operator) || OUTER_LOGICAL_OPR_OR.equals(operator)) {
			return true;
		}
		return false;
	}
	
	/**
	 * AND and OR tests ignore the inner versus outer distinction; a code outside "1" to "4"
	 * answers false to both.
	 */
	public boolean isAndOperator() {
		if (OUTER_LOGICAL_OPR_AND.equals(operator) || INNER_LOGICAL_OPR_AND.equals(operator)) {
			return true;
		}
		return false;
	}
	
	public boolean isOrOperator() {
		if (INNER_LOGICAL_OPR_OR.equals(operator) || OUTER_LOGICAL_OPR_OR.equals(operator)) {
			return true;
		}
		return false;
	}
}
