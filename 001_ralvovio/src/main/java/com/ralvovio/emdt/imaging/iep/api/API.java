/*
 * Builds the JAX-WS client for the IEP API service and hands out SOAP port proxies typed as
 * APISoap. A static initializer reads the WSDL location from imaging.properties once, when the
 * class loads, and the no-argument constructor depends on that result. The two-argument
 * constructor lets callers supply their own location and service name instead. Ports come from
 * getAPISoap or getAPISoap12, each with an optional list of WebServiceFeature settings.
 */
package com.ralvovio.emdt.imaging.iep.api;

import com.ralvovio.util.PropertiesUtils;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAX-WS client for the IEP API service.
 *
 */
@WebServiceClient(name = "API", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", wsdlLocation = "https://uat.pacsportal.co.uk/api.asmx?wsdl")
public class API extends Service {

	/**
	 * Stays null when the properties file is missing or the URL cannot be built; the no-argument
	 * constructor passes it on either way.
	 */
	private static URL API_WSDL_LOCATION = null;
	private static final Logger log = LoggerFactory.getLogger(API.class);
	private static String wsdlUrl = null; // Location of the WDSL
	private static String namespaceUrl = null; // Namespace of the service

	static {
		final Properties props = PropertiesUtils.getPropertyFile("imaging.properties");
		if (props == null) {
			log.error("imaging.properties file not found");

		} else {
			URL url = null;
			wsdlUrl = props.getProperty("iep.wsdlUrl");
			namespaceUrl = props.getProperty("iep.namespaceUrl");

			try {
				final URL baseUrl = API.class.getResource(".");
				// Resolves iep.wsdlUrl against the directory holding this class, so a relative
				// value points at a resource beside it, while an absolute URL is used as written.
				url = new URL(baseUrl, wsdlUrl);
			} catch (final MalformedURLException e) {
				log.warn("Failed to create URL for the wsdl Location: '" + wsdlUrl + "', retrying as a local file");
				log.warn(e.getMessage());
			}
			// Also reached after a failed parse, which leaves the location null.
			API_WSDL_LOCATION = url;
		}
	}

	public API(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public API() {
		super(API_WSDL_LOCATION, new QName("https://nww.iepservice.nhs.uk/API/2010/10/10/", "API"));
	}

	/**
	 *
	 * @return returns APISoap
	 */
	@WebEndpoint(name = "APISoap")
	public APISoap getAPISoap() {
		return super.getPort(new QName("https://nww.iepservice.nhs.uk/API/2010/10/10/", "APISoap"), APISoap.class);
	}

	/**
	 *
	 * @param features A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
	 * @return returns APISoap
	 */
	@WebEndpoint(name = "APISoap")
	public APISoap getAPISoap(WebServiceFeature... features) {
		return super.getPort(new QName("https://nww.iepservice.nhs.uk/API/2010/10/10/", "APISoap"), APISoap.class, features);
	}

	/**
	 *
	 * @return returns APISoap
	 */
	@WebEndpoint(name = "APISoap12")
	public APISoap getAPISoap12() {
		// Returns the same interface as getAPISoap, but bound to the APISoap12 port of the same
		// service.
		return super.getPort(new QName("https://nww.iepservice.nhs.uk/API/2010/10/10/", "APISoap12"), APISoap.class);
	}

	/**
	 *
	 * @param features A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
	 * @return returns APISoap
	 */
	@WebEndpoint(name = "APISoap12")
	public APISoap getAPISoap12(WebServiceFeature... features) {
		return super.getPort(new QName("https://nww.iepservice.nhs.uk/API/2010/10/10/", "APISoap12"), APISoap.class, features);
	}

}
