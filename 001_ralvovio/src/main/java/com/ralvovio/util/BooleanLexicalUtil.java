/*
 * Evaluates a flat list of BooleanLexical operands strictly left to right, with no operator
 * precedence. Operands are first split into groups, each closed by an operand carrying an outer
 * operator. Each group is folded into one result, and the group results are folded again into the
 * final value. evaluateNSetOperator turns a QueryFieldMatch's stored operators into the codes that
 * drive this.
 */
package com.ralvovio.util;

import com.ralvovio.emdt.dao.hibernate.ConditionIsNotValidException;
import com.ralvovio.entities.QueryFieldMatch;

import java.util.ArrayList;
import java.util.List;

public class BooleanLexicalUtil {
	/**
	 * An inner operator wins when set; "0" or null counts as unset and falls through to the outer
	 * one. The outer field uses the inner codes "1"/"2", which are mapped to the outer codes
	 * "3"/"4". An unrecognised or absent value leaves inner AND.
	 */
	public static void evaluateNSetOperator(BooleanLexical booleanLexical, QueryFieldMatch qfm) {
		String operation=BooleanLexical.INNER_LOGICAL_OPR_AND;
		
		if (qfm == null) {
			throw new ConditionIsNotValidException("query field Match object is null");
		}
		
		String innerOpr=qfm.getInnerLogicalOpr();
		String outerOpr=qfm.getOuterLogicalOpr();
		if (innerOpr != null && !"0".equals(innerOpr)) {
			if (innerOpr.equals(BooleanLexical.INNER_LOGICAL_OPR_AND)) {
				operation = BooleanLexical.INNER_LOGICAL_OPR_AND;
			} else if (innerOpr.equals(BooleanLexical.INNER_LOGICAL_OPR_OR)) {
				operation =BooleanLexical.INNER_LOGICAL_OPR_OR;
			} 
		} else if (outerOpr != null && !"0".equals(outerOpr)){
			if (outerOpr.equals(BooleanLexical.INNER_LOGICAL_OPR_AND)) {
        operation = BooleanLexical.OUTER_LOGICAL_OPR_AND;
      } else if (outerOpr.equals(BooleanLexical.INNER_LOGICAL_OPR_OR)) {
        operation = BooleanLexical.OUTER_LOGICAL_OPR_OR;
      }
		}

		booleanLexical.setOperator(operation);
	}
	
	/**
	 * Evalute a list of boolean Lexical expression with outer and inner logical opeator.
	 *  The current do not support parenture nested level. A->B->C... (A and B) or (B and C)...
	 * 
	 * 
	 * @param booleanLexicals
	 * @return true or false
	 */
	public static boolean evaluateExpression(List<BooleanLexical> booleanLexicals) {
		// An empty list yields no groups and a null end result, so the expression counts as true.
		boolean expressionValue = true;
		
		List<List<BooleanLexical>> booleanLexicalGroups = splitByOuterOperators(booleanLexicals);
		List<BooleanLexical> groupResults = evaluateGroupResults(booleanLexicalGroups);
		// evaluate final result 
		BooleanLexical endResult = evaluateBooleanExpression(groupResults);
		if (endResult != null) {
			expressionValue = endResult.isBoolExpnTrue();
		}
		return expressionValue;
	}
	
	/**
	 * This function is to create list of boolean lexical based on the outer operator.
	 * RULE#1, ONLY O OPERATOR IN THE LAST
	 *   e.g. A-> B  (o) then C (x)
	 *        A-> B (x) then C (o)
	 * RULE#2 group must be in the order. 
	 *   A -> B -> C (o) then D (x)
	 *   
	 *   E.g. 2 A -> B -> C (o) o) then D (o) then E -> F (x)
	 * 
	 * @param booleanLexicals
	 * @return list of boolean Lexical in the same group by the outer operator
	 */
	protected static List<List<BooleanLexical>> splitByOuterOperators(List<BooleanLexical> booleanLexicals) {
		List<List<BooleanLexical>> booleanLexicalGroups = new ArrayList<>();
		List<BooleanLexical> booleanLexicalGroup = null;
		
		// Example: A(1), B(4), C(1), D(1) gives the groups [A,B] and [C,D], because B's outer code
		// closes the first group.
		for (BooleanLexical bl : booleanLexicals) {
			if (booleanLexicalGroup == null) {
				booleanLexicalGroup = new ArrayList<>();
				booleanLexicalGroups.add(booleanLexicalGroup);
			}
			booleanLexicalGroup.add(bl);
			if (bl.isOuterOperator()) {
				// not the same group
				booleanLexicalGroup = null;
			}
		}
		return booleanLexicalGroups;
	}
	
	protected static BooleanLexical evaluateBooleanExpression(List<BooleanLexical> booleanLexicals) {
		BooleanLexical booleanLexical = null;
		
		// A one-element list returns that same instance, not a copy.
		for (BooleanLexical bl : booleanLexicals) {
			if (booleanLexical == null) {
				booleanLexical = bl;
			} else {
				booleanLexical = getOperationResult(booleanLexical, bl);
			}
		}
		return booleanLexical;
	}
	
	/**
	 * evaluate each group result
	 * @param booleanLexicalGroups
	 * @return
	 */
	protected static List<BooleanLexical> evaluateGroupResults(List<List<BooleanLexical>> booleanLexicalGroups){
		List<BooleanLexical> groupResults = new ArrayList<>();
		for (List<BooleanLexical> booleanLexicalGroup : booleanLexicalGroups) {
			BooleanLexical groupResult = evaluateBooleanExpression(booleanLexicalGroup);
			groupResults.add(groupResult);
		}
		return groupResults;
	}
	
	/**
	 * The left operand's operator decides AND or OR, and the result inherits the right operand's
	 * operator so the fold can continue. Example: [A true "1", B false "4"] folds to false
	 * carrying "4"; [C true "1", D true "1"] folds to true; then false OR true gives true.
	 */
	protected static BooleanLexical getOperationResult(BooleanLexical booleanLexical1, BooleanLexical booleanLexical2) {
		BooleanLexical booleanLexical = new BooleanLexical();
		
		if (booleanLexical1.isAndOperator()) {
			booleanLexical.setBoolExpn(booleanLexical1.isBoolExpnTrue() && booleanLexical2.isBoolExpnTrue());
		} else if (booleanLexical1.isOrOperator()) {
			booleanLexical.setBoolExpn(booleanLexical1.isBoolExpnTrue() || booleanLexical2.isBoolExpnTrue());
		}
		
		booleanLexical.setOperator(booleanLexical2.getOperator());
		return booleanLexical;
	}
}
