/*
 * Builds a JAX-WS client proxy for SpireService using settings from webapp.properties. It reads
 * the service URL and login, creates a Service from the WSDL found at the URL plus "?wsdl", gets
 * the typed port, and puts the username and password into the request context as HTTP headers.
 * Every failure is printed and swallowed, so callers must be ready for a null result.
 */
package com.ralvovio.webservices.client;

import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webservices.server.SpireService;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

public class SpireClientUtil {
    
    public static SpireService setUpClient(){
        SpireService port = null;
        Properties prop = PropertiesUtils.getPropertyFile("webapp" +
                ".properties");
        String theUrl = prop.getProperty("emdt.server.spireService.url");
        String username = prop.getProperty("emdt.server.spireService" + 
                ".login.username");
        String password = prop.getProperty("emdt.server.spireService" +
                ".login.password");
        URL url = null;
        try {
            url = new URL(theUrl + "?wsdl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        // Must match the target namespace and service name declared in the WSDL, or Service.create
        // cannot find the service.
        QName qname = new QName("http://impl.server.webservices.ralvovio.com/",
            "spireWebService");
        try {
            Service service = 
                Service.create(url, qname);
            
            port = service.getPort(SpireService.class);
           
            Map<String, Object> requestContext = 
                ((BindingProvider)port).getRequestContext();
            
            Map<String, List<String>> headers = new HashMap<>();
            headers.put("jakarta.xml.ws.security.auth.username", 
                    Collections.singletonList(username));
            headers.put("jakarta.xml.ws.security.auth.password", 
                    Collections.singletonList(password));
            // Maps each header name to a one-item value list; sent with every call made through
            // this port.
            requestContext.put("jakarta.xml.ws.http.request.headers", 
                    headers);
             
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if creating the service, getting the port or casting it failed.
        return port;
    }

}
