/*
 * The refusal of the licence activation stand-in: sent as the SOAP fault whose detail is the
 * {http://service.activation.webapp.ralvovio.com/}ActivationException element, carrying the
 * message, which the activation client turns into its ActivationException_Exception.
 */
package com.ralvovio.stubs.activation;

import jakarta.xml.ws.WebFault;

@WebFault(name = "ActivationException", targetNamespace = ActivationServer.NAMESPACE)
public class ActivationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActivationException(String message) {
		super(message);
	}
}
