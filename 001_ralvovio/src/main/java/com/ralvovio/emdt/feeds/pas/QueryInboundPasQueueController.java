package com.ralvovio.emdt.feeds.pas;

import com.ralvovio.entities.PASData;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * View controller for PAS lookup form ajax/on-screen notification of PAS data
 */
@Controller 
public class QueryInboundPasQueueController {
	
	private static final Logger log = LoggerFactory.getLogger(QueryInboundPasQueueController.class);

	//Obtain an application context service interface
	
	@Autowired
	private InboundPasQueueService inboundPasQueueService;
	
	//call this to request details entered in a PAS Search form
	//if we don't have details, ask for them, and say that they're not there
	//if we do have them, return the details

	@RequestMapping(value = "/emdt/pasLookup.form",
			method = RequestMethod.POST,
			produces = "application/json")

	protected @ResponseBody Map<String, Object> jsonObject
	(HttpServletRequest request) throws Exception
	{

		Map<String, Object> modelMap = new HashMap<String, Object>();

		//retrieve our search terms
		String hospitalNumber = request.getParameter("patientHospitalNumber");   //this is the search term from the form
		String purge = request.getParameter("purge");

		if(StringUtils.isNotEmpty(purge)) {
			inboundPasQueueService.purgeAllRequestsAndResults();
		}
		
		if(StringUtils.isNotEmpty(hospitalNumber)) {
			log.debug("PAS AJAX request for " + hospitalNumber);
			PASData pasData = null;
			modelMap.put("patientHospitalNumber", hospitalNumber);
			try {
				pasData = inboundPasQueueService.getPasData(hospitalNumber);
				if(pasData != null) { 

					modelMap.put("pasData", pasData);
					
					//But we've got it now, return it and display
					String statusMessage = "Successfully retrieved PAS data for " + hospitalNumber;
					log.debug(statusMessage);
					modelMap.put("statusMessage", statusMessage);

				} else {
					
					//We haven't yet sent the request or we don't yet have it
					String statusMessage = "PAS request is pending for " + hospitalNumber;
					modelMap.put("statusMessage", statusMessage);
					log.debug(statusMessage);
				
				}
			} catch (Exception e) {
				modelMap.put("errorMessage", e.getMessage());
				log.warn("Error requesting patient demographics: " + e);
			}
		} 
		
		return modelMap;
		
	}

}
