/*
 * Response wrapper that sends everything written through getWriter into an in-memory StringWriter
 * rather than to the client, for ITextFilter to read after the chain runs; getOutputStream is not
 * overridden and still reaches the wrapped response.
 */
package com.ralvovio.webapp;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITextResponse extends HttpServletResponseWrapper
{
	private static final Logger log = LoggerFactory.getLogger(ITextResponse.class);
	private StringWriter stringWriter = new StringWriter(32000);
	private PrintWriter pw = new PrintWriter(stringWriter);
	
	public ITextResponse(HttpServletResponse response)
	{
		super(response);
	}

	public PrintWriter getWriter()
	{
		log.debug("returning printwriter");
		return pw;
	}

	public StringWriter getStringWriter()
	{
		return stringWriter;
	}
}
