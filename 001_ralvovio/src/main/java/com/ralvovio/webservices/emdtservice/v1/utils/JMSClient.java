/*
 * Static factory that takes a queue name and a host name; it returns null for every argument, so
 * callers must check the result.
 */
package com.ralvovio.webservices.emdtservice.v1.utils;

import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;

public class JMSClient {

	public static ReceiveReferralService setUpReferralServiceClient(String destinationJmsQueueName, String destinationHostName) {

		return null;
	}
}
