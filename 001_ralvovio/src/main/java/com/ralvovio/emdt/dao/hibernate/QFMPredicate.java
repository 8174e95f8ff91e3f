/*
 * Turns one QueryFieldMatch into an HQL condition fragment and collects its bind value. getHql
 * rewrites a few bean and property pairs and checks that both are dotted identifier paths. It then
 * maps the numeric operator to HQL and appends a named parameter whose value it adds to the
 * caller's list. The logical-operator methods give the AND or OR text that a caller places between
 * fragments.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.User;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class QFMPredicate {
	private QueryFieldMatch qfm;

	public QFMPredicate(QueryFieldMatch qfm) {
		this.qfm = qfm;
	}

	/**
	 * The parameter is named _ plus the list size before the value is added, so the name and the
	 * list index agree. With two values already present, the fragment ends in (:_2 ) and the new
	 * value lands at index 2. Operators 4 and 5 add neither a parameter nor a value.
	 */
	public String getHql(List<Object> values) {
		StringBuilder sb = new StringBuilder();

		String bean = qfm.getFieldParentName();
		String property = qfm.getRealPropertyName();

		if("carespell".equals(bean) && (property.equals("primaryClinician") || property.equals("keyWorker"))) {
			//this is of type USER, not string
			//so we need to do a property lookup on its username to get at the String val
			property += ".username";
		}
		
		if ("meeting".equals(bean)) {
			if (property.equals("discussed")) {
				bean = "item";
			}
			if (property.equals("hospital")) {
				property = property + ".hospitalCode";
			}
		}

		// Both strings are spliced into the HQL text, so each must be a dotted chain of Java
		// identifiers; anything else throws IllegalArgumentException.
		checkPropertyPath(bean);
		checkPropertyPath(property);

		// Start time is compared against the time portion of the meeting date
		if ("meeting".equals(bean) && property.equals("startTime")) {
			sb.append("CAST(").append(bean).append(".date AS time) ").append(" ");
		} else {
			sb.append(bean).append(".").append(property).append(" ");
		}
		sb.append(getOpString(qfm.getOp()) + " ");
		if (qfm.getOp() != QueryFieldMatch.EMPTY && qfm.getOp() != QueryFieldMatch.IS_NOT_EMPTY) {
			sb.append("(:_").append(values.size()).append(" )");
			if (qfm.getOp() == QueryFieldMatch.CONTAINS || qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN) {
				if ("admittingPhysician".equals(qfm.getFieldName())) {
					// handle admittingPhysician by getting relevant userIds 
					// and putting them in a list for the "in" clause 
					try {
						UserService userService = (UserService)SpringApplicationContext.getBean("userService");
						// Users whose usernames contain the typed text supply the ids for the in
						// or not in list.
						List<User> users = userService.findUsersByUsernameSubString("%" + qfm.getValue() + "%");
						if (users != null && !users.isEmpty()) {
							List<Integer> userIds = new ArrayList<Integer>();
							for (User user : users) {
								userIds.add(user.getId());
							}
							values.add(userIds);
						} else {
							// no users match the admittingPhysician substring, so 0 is used as an id no user has
							values.add(0);
						}
					} catch (NumberFormatException exception) {
						
					}
				} else {
					// For like and not like, the value is wrapped in % so it matches as a
					// substring, e.g. abc becomes %abc%.
					values.add("%" + qfm.getValue() + "%");
				}
			} else {
				// All other operators bind the value converted by getTypedValue.
				values.add(qfm.getTypedValue());
			}
		}
		return sb.toString();
	}

	private static void checkPropertyPath(String path) {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("Invalid field name : " + path);
		}
		// The -1 limit keeps trailing empty parts, so a. or a..b fails the empty check, while
		// hospital.hospitalCode passes.
		for (String part : path.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				throw new IllegalArgumentException("Invalid field name : " + path);
			}
			for (int i = 1; i < part.length(); i++) {
				char c = part.charAt(i);
				// isIdentifierIgnorable rejects the ignorable control characters that
				// isJavaIdentifierPart would accept.
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					throw new IllegalArgumentException("Invalid field name : " + path);
				}
			}
		}
	}

	/**
	 * For admittingPhysician the substring operators become in and not in, because its value is
	 * bound as a list of user ids. Any op outside 0 to 7 throws.
	 */
	private String getOpString(int op) {
		switch (op) {
			case QueryFieldMatch.EQUAL: return "=";
			case QueryFieldMatch.NOT_EQUAL: return "!=";
			case QueryFieldMatch.CONTAINS:
				if ("admittingPhysician".equals(qfm.getFieldName())) {
					return "in";
				} else {
					return "like";
				}
			case QueryFieldMatch.DOES_NOT_CONTAIN:
				if ("admittingPhysician".equals(qfm.getFieldName())) {
					return "not in";
				} else {
					return "not like";
				}
			case QueryFieldMatch.EMPTY: return "is null";
			case QueryFieldMatch.IS_NOT_EMPTY: return "is not null";
			case QueryFieldMatch.GREATER_THAN: return ">";
			case QueryFieldMatch.LESS_THAN: return "<";
		}
		throw new UnsupportedOperationException("Does not support opertion : "
				+ op);
	}

	/**
	 * "1" or null gives AND, "2" gives OR, and any other value gives only a space.
	 */
	public String getInnerLogicalOperator() {
		String innerLogicalOpr = qfm.getInnerLogicalOpr();
		String logicalOperator = " ";
		if ("1".equalsIgnoreCase(innerLogicalOpr) || null == innerLogicalOpr) {
			logicalOperator = "AND ";
		}
		if ("2".equalsIgnoreCase(innerLogicalOpr)) {
			logicalOperator = "OR ";
		}
		return logicalOperator;
	}

	/**
	 * Uses the same mapping as getInnerLogicalOperator, applied to the outer operator field.
	 */
	public String getOuterLogicalOperator() {
		String outerLogicalOpr = qfm.getOuterLogicalOpr();
		String logicalOperator = " ";
		if ("1".equalsIgnoreCase(outerLogicalOpr) || null == outerLogicalOpr) {
			logicalOperator = "AND ";
		}
		if ("2".equalsIgnoreCase(outerLogicalOpr)) {
			logicalOperator = "OR ";
		}
		return logicalOperator;
	}
	
	public QueryFieldMatch getQfm() {
		return qfm;
	}

	public void setQfm(QueryFieldMatch qfm) {
		this.qfm = qfm;
	}
}
