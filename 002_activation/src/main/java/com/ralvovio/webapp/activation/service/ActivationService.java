/*
 * Creates proxies for the Activation port from a WSDL description. Callers either pass their own
 * WSDL URL and service name, or use the no-argument constructor, which uses a fixed file location
 * parsed once when the class loads.
 */
package com.ralvovio.webapp.activation.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * An example of how this class may be used:
 * 
 * <pre>
 * ActivationService service = new ActivationService();
 * Activation portType = service.getActivationPort();
 * portType.activate(...);
 * </pre>
 * 
 */
@WebServiceClient(name = "ActivationService", targetNamespace = "http://service.activation.webapp.ralvovio.com/", wsdlLocation = "../com.ralvovio.webapp.activation.service/src/ActivationService.wsdl")
public class ActivationService extends Service
{

    private final static URL ACTIVATIONSERVICE_WSDL_LOCATION;

    static
    {
        URL url = null;
        try
        {
            url = new URL("file:/home/user/workspace/com.ralvovio.webapp.activation.service/src/ActivationService.wsdl");
        }
        catch (final MalformedURLException e)
        {
            // A malformed location only prints the stack trace, leaving the field null for the
            // default constructor to pass on.
            e.printStackTrace();
        }
        ACTIVATIONSERVICE_WSDL_LOCATION = url;
    }

    public ActivationService(final URL wsdlLocation, final QName serviceName)
    {
        super(wsdlLocation, serviceName);
    }

    public ActivationService()
    {
        super(ACTIVATIONSERVICE_WSDL_LOCATION, new QName("http://service.activation.webapp.ralvovio.com/", "ActivationService"));
    }

    /**
     * 
     * @return returns Activation
     */
    @WebEndpoint(name = "ActivationPort")
    public Activation getActivationPort()
    {
        // The port name must match a port in the loaded WSDL, and the returned object implements
        // Activation by sending each call to the remote endpoint.
        return super.getPort(new QName("http://service.activation.webapp.ralvovio.com/", "ActivationPort"), Activation.class);
    }

}
