/*
 * Two small JSON endpoints about the HTTP session. Calling extendSession touches the session,
 * which renews its timeout, and returns the last access time in milliseconds. setSessionVariable
 * passes the request to RequestUtils.decodeRequestParameters with true and always answers
 * "success".
 */
package com.ralvovio.webapp.security;

import com.ralvovio.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SessionController {
	
	@RequestMapping(value= "/extendSession.form", method = { RequestMethod.GET, RequestMethod.POST }, produces={"application/json"})
    public @ResponseBody 
    Map<String, Object> extendSession(HttpServletRequest request) throws Exception {
    Map<String, Object> modelMap = new HashMap<String, Object>();
    // Per the servlet API this is the time of the previous request in the session, not of this
    // call.
    modelMap.put("lastAccessed", request.getSession().getLastAccessedTime());
    return modelMap;
  }
	
	@RequestMapping(value= "/setSessionVariable.form", method = { RequestMethod.GET, RequestMethod.POST }, produces={"application/json"})
	public @ResponseBody 
	Map<String, Object> setSessionVariable(HttpServletRequest request) throws Exception {
    Map<String, Object> modelMap = new HashMap<String, Object>();
    // Nothing from the decode step is put in the reply.
    RequestUtils.decodeRequestParameters(request, true);
    modelMap.put("success", "success");
    return modelMap;
	}

}
