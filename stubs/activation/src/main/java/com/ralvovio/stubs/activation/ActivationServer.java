/*
 * Stand-in for the licence activation server that 002_activation's ActivationClient calls at
 * http://localhost:8084/services/activation (SOAP service ActivationService, port ActivationPort,
 * operation activate with the key as arg0). No licence can be issued on this machine, so the
 * stand-in refuses every key: each activate call is answered with the ActivationException fault.
 * CXF publishes it and serves its WSDL at ?wsdl.
 *
 * Start: cd stubs && mvn -q exec:java -Dexec.mainClass=com.ralvovio.stubs.activation.ActivationServer [-Dexec.args=address]
 */
package com.ralvovio.stubs.activation;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(name = "Activation", serviceName = "ActivationService", portName = "ActivationPort", targetNamespace = ActivationServer.NAMESPACE)
public class ActivationServer {

	static final String NAMESPACE = "http://service.activation.webapp.ralvovio.com/";

	public static final String ADDRESS = "http://localhost:8084/services/activation";

	@WebMethod
	@RequestWrapper(localName = "activate", targetNamespace = NAMESPACE)
	@ResponseWrapper(localName = "activateResponse", targetNamespace = NAMESPACE)
	public void activate(@WebParam(name = "arg0", targetNamespace = "") String activationKey) throws ActivationException {
		throw new ActivationException("Activation key " + activationKey + " refused: no licence can be issued on this machine");
	}

	public static void main(String[] args) {
		String address = args.length > 0 ? args[0] : ADDRESS;
		Endpoint.publish(address, new ActivationServer());
		System.out.println("Licence activation stand-in at " + address + " (refuses every key)");
	}
}
