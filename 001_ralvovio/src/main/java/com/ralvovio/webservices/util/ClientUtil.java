/*
 * Builds a CXF JAX-WS proxy for EMDTService and logs in through it. setUpWSClient gives the proxy
 * logging interceptors, the login of the remote server, the endpoint from webapp.properties and
 * long timeouts on its HTTP conduit. getWSSessionToken then sends the same username and password
 * in a LoginRequest over that proxy. The login is the account that webapp.properties names for the
 * remote server (emdt.server.emdtService.login.username and .password), as SpireClientUtil does
 * for the demographics service: a user here holds only the encoded password, which the remote
 * server's password check can't accept. The two static @Bean methods return separate interceptor
 * instances that the proxy built here does not use.
 */
package com.ralvovio.webservices.util;

import com.ralvovio.entities.User;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.exceptions.ServiceException;
import com.ralvovio.webservices.server.EMDTService;

import java.util.Properties;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.apache.cxf.ext.logging.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.springframework.context.annotation.Bean;

public class ClientUtil {

	public static EMDTService setUpWSClient(User loginUser) {
		// set up webservice factory bean
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();

		// add logging interceptor
		factory.getInInterceptors().add(new LoggingInInterceptor());
		factory.getOutInterceptors().add(new LoggingOutInterceptor());

		// add webservice client class
		factory.setServiceClass(EMDTService.class);

		// add authentication username and password
		Properties prop = PropertiesUtils.getPropertyFile("webapp.properties");
		factory.setUsername(prop.getProperty("emdt.server.emdtService.login.username"));
		factory.setPassword(prop.getProperty("emdt.server.emdtService.login.password"));

		// add webservice address
		// If this key is absent, url is null and the factory gets no address.
		String url = prop.getProperty("emdt.server.emdtService.url");
		factory.setAddress(url);

		// create client proxy
		EMDTService client = (EMDTService) factory.create();

		// The conduit exists only after create(), so the timeout policy has to be applied after
		// the proxy is built.
		Client clnt = ClientProxy.getClient(client);
		HTTPConduit http = (HTTPConduit) clnt.getConduit();
		HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();

		// CXF reads both values as milliseconds, so 360000 allows six minutes to connect and six
		// more to wait for a reply.
		int receiveTimeout = 360000;
		int connectionTimeout = 360000;
		httpClientPolicy.setReceiveTimeout(receiveTimeout);
		httpClientPolicy.setConnectionTimeout(connectionTimeout);
		// Setting this policy on the conduit applies both timeouts to every call made through this
		// proxy.
		http.setClient(httpClientPolicy);

		return client;
	}

	/**
	 * Expects a proxy from setUpWSClient; the service's response is returned unchanged.
	 */
	public static LoginResponse getWSSessionToken(final EMDTService client, User loginUser)
	        throws ServiceException, Exception {
		// set up login request
		Properties prop = PropertiesUtils.getPropertyFile("webapp.properties");
		LoginRequest loginReq = new LoginRequest();
		loginReq.setUsername(prop.getProperty("emdt.server.emdtService.login.username"));
		loginReq.setPassword(prop.getProperty("emdt.server.emdtService.login.password"));

		LoginResponse loginResp = client.authenticateLogin(loginReq);

		// A null response is passed back as is, not treated as a failure, so callers must check
		// it.
		if (null != loginResp) {
			System.out.println(loginResp.getResponseMessage());
		}

		return loginResp;
	}

	/**
	 * Static so the container can create these without an instance of this class.
	 */
	@Bean
	public static LoggingOutInterceptor loggingOutInterceptor() {
		return new LoggingOutInterceptor();
	}

	@Bean
	public static LoggingInInterceptor loggingInInterceptor() {
		return new LoggingInInterceptor();
	}
}
