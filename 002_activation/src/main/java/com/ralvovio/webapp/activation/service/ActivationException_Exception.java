/*
 * Carries a SOAP fault from the activation service to the caller as a checked exception, keeping
 * the fault's detail bean for inspection.
 */
package com.ralvovio.webapp.activation.service;

import javax.xml.ws.WebFault;

@WebFault(name = "ActivationException", targetNamespace = "http://service.activation.webapp.ralvovio.com/")
public class ActivationException_Exception extends Exception {


    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ActivationException faultInfo;

    public ActivationException_Exception(String message, ActivationException faultInfo) {
        super(message);
        // The detail bean is stored as given, so getFaultInfo returns exactly the reference passed
        // in, null included.
        this.faultInfo = faultInfo;
    }

    public ActivationException_Exception(String message, ActivationException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return returns fault bean: com.ralvovio.webapp.activation.service.ActivationException
     */
    public ActivationException getFaultInfo() {
        return faultInfo;
    }

}
