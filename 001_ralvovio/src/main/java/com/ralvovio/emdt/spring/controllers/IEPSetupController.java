/*
 * Admin page for choosing the IEP delivery node, stored as the iep.deliveryNode property in the
 * classpath file imaging.properties. The GET form shows the hub hospital's delivery nodes fetched
 * from IEPImagingServiceApp, the value currently in the file and the central hub hospital. The
 * JSON endpoint writes a chosen node back to that file. Both paths find the file through
 * getImagingPropertiesFile and treat its URI path as a file on disk; when the file cannot be
 * found, the read yields null and the write reports failure.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.imaging.iep.api.DeliveryNode;
import com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodeResp;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IEPSetupController {

    private static final Logger log  = LoggerFactory.getLogger(IEPSetupController.class);

	@Autowired
	private IEPImagingServiceApp iepImagingServiceApp;

	@Autowired
	private HospitalsService hospitalsService;

    @RequestMapping(value = "/admin/iepSetup.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

        log.debug("START::formBackingObject() IEPSetupController");

    	WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

        // Both stay null in the model if the IEP call fails, because the property read sits in the
        // same try block after the remote call.
        List<DeliveryNode>	deliveryNodeList	=	null;
        String iepDeliveryNode	=	null;
        try {
			ListDeliveryNodeResp listDeliveryNodeResp = iepImagingServiceApp.requestHubHospitalDeliveryNodes();
	        deliveryNodeList = listDeliveryNodeResp.getDeliveryNodes().getDeliveryNode();

			// Passing null means the value stays null when the properties file is missing.
			iepDeliveryNode = null;
			iepDeliveryNode = getDeliveryNode(iepDeliveryNode);

		} catch (Exception e) {
	        // A failure is shown to the page as a request attribute, and the central hub hospital
	        // is still loaded and rendered.
	        log.error("Problem connecting to IEP "+e, e );
	        request.setAttribute("errorMsg", "Problem connecting to IEP");
		}

			Hospitals centralHubHospital = hospitalsService.getCentralHubHospital();
	        modelMap.put("centralHubHospital", centralHubHospital);
	        modelMap.put("iepDeliveryNode", iepDeliveryNode);
	        modelMap.put("deliveryNodeList", deliveryNodeList);

        return "../admin/iepSetup";
    }

    /**
     * Returns a JSON object holding successMsg or error depending on the save; without a
     * deliveryNode parameter it returns an empty object and writes nothing.
     */
    @RequestMapping(value = "/admin/iepSetupDeliveryNode.form", method = RequestMethod.GET, produces="application/json")
	protected @ResponseBody Map<String, Object> jsonObject(HttpServletRequest request) throws Exception {

    	WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

    	final Map<String, Object> modelMap = new HashMap<String, Object>();
    	if(request.getParameter("deliveryNode") != null) {
    		String deliveryNode = request.getParameter("deliveryNode");
    		Boolean result = saveIepDeliveryNode(deliveryNode);
    		if(result) {
    			modelMap.put("successMsg", "saved successfully.");
    		} else {
    			modelMap.put("error", "could not be saved.");
    		}

    	}
		return modelMap;
    }

    /**
     * Returns its argument unchanged when the resource or file is missing; otherwise it returns
     * the property loaded through the layered Properties wrappers.
     */
    private String getDeliveryNode(String iepDeliveryNode) throws IOException {

		URI propsUri = getImagingPropertiesFile();
		if (propsUri != null) {
			File propsFile = new File(propsUri.getPath());
			if (!propsFile.exists()) {
				log.debug("File " + propsUri.getPath() + " not found!");
			} else {
	            FileWatchProperties fwp = new FileWatchProperties(
	                    new NullCheckProperties(
	                    new ReferentialProperties(new Properties())));
	            fwp.load(propsFile);

				iepDeliveryNode = fwp.getProperty("iep.deliveryNode");
			}
		}
		return iepDeliveryNode;
	}

	/**
	 * Loads the file with Commons Configuration, sets the one key and saves the whole
	 * configuration back to the same path, so the other keys are written back as loaded. It
	 * returns false when the resource or file is missing or when loading or saving throws
	 * ConfigurationException.
	 */
	private Boolean saveIepDeliveryNode(String deliveryNode) {

		Boolean result = false;
		URI propsUri = getImagingPropertiesFile();
		if (propsUri != null) {
			File propsFile = new File(propsUri.getPath());
			if (!propsFile.exists()) {
				log.warn("File " + propsUri.getPath() + " not found!");
			} else {

				FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
				    new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
				          .configure(new Parameters().properties()
								  .setFileName(propsUri.getPath()));
				try
				{
					PropertiesConfiguration config = builder.getConfiguration();
					log.info("Setting IEP deliverynode to " + deliveryNode);
					String key = "iep.deliveryNode";
					config.setProperty(key, deliveryNode);

					FileHandler fileHandler = new FileHandler(config);
					fileHandler.save(propsUri.getPath());
					result = true;
				}
				catch(ConfigurationException cex)
				{
					cex.printStackTrace();
				}
			}
		}
	    return result;
	}

    /**
     * Returns null when the resource is not on the classpath or its URL cannot be turned into a
     * URI; callers read the URI's path as a file, so this only works when the resource is a plain
     * file on disk.
     */
    private URI getImagingPropertiesFile() {

        final URL propsUrl = getClass().getResource("/imaging.properties");

        if (propsUrl != null) {

            URI propsUri = null;
            try {
                propsUri = propsUrl.toURI();
            } catch (final URISyntaxException use) {
                log.warn("File " + propsUrl.getPath() + " not found!", use);
            }

            return propsUri;
        }
        return null;
    }


}
