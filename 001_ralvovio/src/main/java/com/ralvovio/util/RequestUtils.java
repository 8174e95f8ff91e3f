/*
 * Builds redirect URLs from the current servlet request and copies query parameters into request
 * or session attributes. A query string containing the marker en=t has the marker removed and is
 * passed to EncryptionUtil.decode before being split into name=value pairs.
 */
package com.ralvovio.util;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RequestUtils {
    
    /**
     * Names the request parameter whose value becomes the redirect's query string when no other
     * name is given.
     */
    private static String PARAM_NAME = "redirectParams";
    
    static String stripContextPath(HttpServletRequest request) {
        // Removes the context path from the request URI, so /app/patients/view with context /app
        // gives /patients/view.
        String redirectUrl = request.getRequestURI().substring(request.getContextPath().length());
        return redirectUrl;
    }
    
    public static String prepareRedirectUrl(HttpServletRequest request, String paramName) {
        String returnUrl = stripContextPath(request);
        if (StringUtils.isNotEmpty(request.getParameter(paramName))) {
            returnUrl = returnUrl + "?" + request.getParameter(paramName);
        }
        return returnUrl;
    }
    
    public static String prepareRedirectUrl(HttpServletRequest request) {
        return prepareRedirectUrl(request, PARAM_NAME);
    }
    
    public static String getRequestUrlWithQueryParameters(HttpServletRequest request) {
        StringBuffer redirectUrl = request.getRequestURL();
        if (StringUtils.isNotEmpty(request.getQueryString())) {
            redirectUrl.append('?').append(request.getQueryString());
        }
        return redirectUrl.toString();
    }
	
	/**
	 * Each pair is split at its first '=' only, so values may contain '='. A name without '=' gets
	 * an empty value, and a repeated name overwrites the earlier attribute.
	 */
	public static void decodeRequestParameters(HttpServletRequest request, boolean setInSession) {
		String queryString = request.getQueryString();
		if(queryString.contains("en=t")) {
			queryString= EncryptionUtil.decode(queryString.replace("en=t", ""));
		}
		try {
			String[] queryStringArray = queryString.split("&");
			for (String query : queryStringArray) {
				String[] parameterArray = query.split("=", 2);
				String name = URLDecoder.decode(parameterArray[0], "UTF-8");
				String value = parameterArray.length > 1 ? URLDecoder.decode(parameterArray[1], "UTF-8") : "";
				if(setInSession) {
					request.getSession().setAttribute(name, value);
				}else {
					request.setAttribute(name, value);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps every query pair except those whose raw, undecoded name is _csrf, and trims a trailing
	 * '&' or '?'. For example, ?a=1&_csrf=x&b=2 becomes ?a=1&b=2&, then ?a=1&b=2, and ?_csrf=x
	 * leaves the bare URL.
	 */
	public static String getRedirectUrlWithoutcsrfParameter(HttpServletRequest request) {
		{
			StringBuffer redirectUrlBuff = request.getRequestURL();
			if (StringUtils.isNotEmpty(request.getQueryString())) {
				if (StringUtils.isNotEmpty(request.getQueryString())) {
					redirectUrlBuff.append('?');
				}
				String queryString = request.getQueryString();
				if (queryString.contains("en=t")) {
					queryString = EncryptionUtil.decode(queryString.replace("en=t", ""));
				}
				String[] queryStringArray = queryString.split("&");
				for (String query : queryStringArray) {
					String[] parameterArray = query.split("=");
					if (!parameterArray[0].equals("_csrf")) {
						redirectUrlBuff.append(query);
						redirectUrlBuff.append("&");
					}
				}
			}
			String redirectUrl = redirectUrlBuff.toString();
			int redirectUrllastIndex = redirectUrl.length() - 1;
			char lastChar = redirectUrl.charAt(redirectUrllastIndex);
			if (lastChar == '?' || lastChar == '&') {
				redirectUrl = redirectUrl.substring(0, redirectUrllastIndex);
			}
			return redirectUrl;
		}
	}
	
}
