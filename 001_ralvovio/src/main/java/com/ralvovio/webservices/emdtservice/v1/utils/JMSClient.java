/*
 * Static factory of the client of another hospital's ReceiveReferralService. The destination is
 * named by its HOSPITALS row: the host name (host, port and context path of that hospital's
 * server, e.g. localhost:8080/ralvovio) and the queue name (the service published under its
 * /webservices/ path, e.g. receiveReferralService). The client is a CXF JAX-WS proxy of the SOAP
 * endpoint there.
 */
package com.ralvovio.webservices.emdtservice.v1.utils;

import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

public class JMSClient {

	public static ReceiveReferralService setUpReferralServiceClient(String destinationJmsQueueName, String destinationHostName) {

		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(ReceiveReferralService.class);
		factory.setAddress("http://" + destinationHostName + "/webservices/" + destinationJmsQueueName);
		return (ReceiveReferralService) factory.create();
	}
}
