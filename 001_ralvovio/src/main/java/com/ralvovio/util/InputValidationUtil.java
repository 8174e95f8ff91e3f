/*
 * Rejects request input that contains angle brackets. isValidRequest scans every request parameter
 * except those in paramToIgnore, and records one Spring validation error for the first value that
 * isHtml flags.
 */
package com.ralvovio.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

public class InputValidationUtil {
	
	/**
	 * Parameters that are never checked.
	 */
	private static final List<String> paramToIgnore=new ArrayList<String>(Arrays.asList("redirectParams","_csrf"));
	
	/**
	 * return true if input string contains html tags
	 * @param input
	 * @return
	 */
	public static boolean isHtml(String input) {
		boolean isHtml = false;
		// Any '<' or '>' counts, whether or not it forms a tag; null and empty input give false.
		if (StringUtils.isNotEmpty(input) && (input.contains("<") || input.contains(">"))) {
			isHtml = true;
		} 
		return isHtml;
	}

	/**
	 * 
	 * Method to check if any input parameter for @request is containing any 
	 * html thags or not. If contains any html thags then this adds an error
	 * to @errors(reject). 
	 * @param request
	 * @param errors
	 * @param paramsNamesToReplace
	 * @return
	 */
	public static boolean isValidRequest(HttpServletRequest request, Errors errors, Map<String, String> paramsNamesToReplace) {
		Enumeration<String> params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String paramName = params.nextElement();
			if(paramToIgnore.contains(paramName)){
				continue;
			}
			// Only the first value of a multi-valued parameter is checked.
			String value = request.getParameter(paramName);
			if (isHtml(value)) {
				// A nested name such as 'patient.forename' is cut to 'forename' before the
				// display-name lookup.
				if (paramName.contains(".")) {
					paramName = paramName.substring(paramName.lastIndexOf(".") + 1);
				}
				if (paramsNamesToReplace.containsKey(paramName)) {
					paramName = paramsNamesToReplace.get(paramName);
				}
				errors.reject("errors", "Please enter a valid input for field "
					+ paramName);
				// Returns true on the first flagged parameter, after adding one global error;
				// false means no parameter was flagged.
				return true;
			}
		}
		return false;
	}
}
