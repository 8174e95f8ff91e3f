/*
 * Declares the remote activation operation that clients call through a proxy: a key string goes
 * out wrapped in an activate element, and the reply is unwrapped from activateResponse into signed
 * properties.
 */
package com.ralvovio.webapp.activation.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * A failure on the server arrives as a SOAP fault and is thrown to the caller as
 * ActivationException_Exception.
 */
@WebService(name = "Activation", targetNamespace = "http://service.activation.webapp.ralvovio.com/")
public interface Activation
{

    /**
     * 
     * @param activationKey
     * @return returns com.ralvovio.webapp.activation.service.SignedProperties
     * @throws ActivationException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "activate", targetNamespace = "http://service.activation.webapp.ralvovio.com/", className = "com.ralvovio.webapp.activation.service.Activate")
    @ResponseWrapper(localName = "activateResponse", targetNamespace = "http://service.activation.webapp.ralvovio.com/", className = "com.ralvovio.webapp.activation.service.ActivateResponse")
    public SignedProperties activate(
            @WebParam(name = "arg0", targetNamespace = "")
            String activationKey) throws ActivationException_Exception;

}
