/*
 * Calls the remote activation operation once. It builds the service from a WSDL fetched over HTTP,
 * gets a proxy for the port, and sends one key, ignoring the returned signed properties.
 */
package com.ralvovio.webapp.activation.client;

import com.ralvovio.webapp.activation.service.Activation;
import com.ralvovio.webapp.activation.service.ActivationService;

import java.net.URL;

import javax.xml.namespace.QName;

public class ActivationClient
{

    public static void main(final String[] args) throws Exception
    {
        URL resource = new URL("http://localhost:8084/services/activation?WSDL");

        ActivationService service = new ActivationService(resource, new QName("http://service.activation.webapp.ralvovio.com/",
                "ActivationService"));

        Activation port = service.getActivationPort();
        port.activate("xxxxx-xxxxx-xxxxx-xxxxx-xxxxx");
    }
}
