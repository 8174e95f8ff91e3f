/*
 * Declares only a static SLF4J logger bound to this class and has no methods.
 */
package com.ralvovio.webservices.emdtservice.v1.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientServiceSetUp {

	private static final Logger log = LoggerFactory.getLogger(ClientServiceSetUp.class);
	
	
}
