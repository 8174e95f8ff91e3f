package com.ralvovio.emdt.feeds.pas;

import com.ralvovio.entities.PASData;
import com.ralvovio.util.PropertiesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service("inboundPasQueueService")
public class InboundPasQueueServiceImpl implements InboundPasQueueService{

	private static final Logger log = LoggerFactory.getLogger(InboundPasQueueService.class);
	
    static private Map<String, PASData> inboundPasQueue = new HashMap<String,PASData>();  //incoming patient details, by hospital number
    static private Map<String, Date> outboundRequests = new HashMap<String,Date>();  //outgoing patient requests, by hospital number, mapped to date requested
    static private Map<String, Date> expiryMap = new HashMap<String, Date>();  //hospital number, mapped to the date its details were received
	
	private String mirthPasRestServiceUrlString;  //URL for the Mirth REST interface
		
    // returned values expire this many ms after they got added to the queue
    private static final int PAS_TIMEOUT_MS = 5000;
	
	public InboundPasQueueServiceImpl() {
		
		log.debug("Constructing InboundPasQueueService");
		
		Properties properties = PropertiesUtils.getPropertyFile("pas.properties");
		if (properties == null) {
			log.error("Unable to open settings file pas.properties");
			return;
		}
		
		mirthPasRestServiceUrlString = properties.getProperty("emdt.pas.rest.address");
		if (mirthPasRestServiceUrlString == null) {
			log.error("No REST implementation given (key 'emdt.pas.rest.address')");
			return;
		}
		
	}
	
    //A new patient's details have come in
    // Add them to our internal incoming queue
    @Override
    public synchronized void storeIncomingPasData(PASData pasData) {
    	inboundPasQueue.put(pasData.getHospitalNumber(), pasData);  //add the pasData to our incoming queue of details
    	expiryMap.put(pasData.getHospitalNumber(), new Date());  //remember when this guy got added to the queue
    	outboundRequests.remove(pasData.getHospitalNumber());  //clear it out of the outbound requests queue
    	log.info("storeIncomingPasData(): Incoming!  Queue now contains: " + inboundPasQueue.keySet());
    }
	
	/**
	 * Get a PASData entity for the PAS Patient defined by the HOSPITAL_NUMBER
	 * If the patient is in our inbound results cache then return the details and clear them out of the cache
	 * If the patient has not been request of PAS then request it from PAS and return null, responding when we have results
	 * If the patient has been requested of PAS but not yet returned then return null
	 *
     * @return pasData  (an entity containing PAS details and other fields), or null if we don't have it OR it's in the queue
	 */
    @Override
	public synchronized PASData getPasData(String hospitalNumber) throws Exception {
    	
    	PASData pd = null; 

		log.info("Request for : " + hospitalNumber);
    	
    	//inspect our results queue to see if the requested hospital number is in there 
    	log.debug("pas request queue contains: " + outboundRequests.keySet());
    	log.debug("pas results queue contains: " + inboundPasQueue.keySet());
    	
    	if(inboundPasQueue.containsKey(hospitalNumber)) {
    		//we have it in our inbound queue, return it
    		pd = readFromInboundQueue(hospitalNumber);
    	}
    	else {
    		//We don't have it, ask pas for it
    		//To avoid overloading PAS, see if we have an outstanding request for it -don't call PAS again in this case
    		//...but if the request has expired, make a new one

    		if(!outboundRequests.containsKey(hospitalNumber) && !expiryMap.containsKey(hospitalNumber)) {
    			//we don't have an outstanding request for it, request it from PAS
        		log.info("PAS data for " + hospitalNumber + " not yet present or requested, requesting from external..");
 				triggerMirthHL7QRY19(hospitalNumber);
    		} else {
    			//we have an outstanding request
	    		Date dateRequested = outboundRequests.get(hospitalNumber);
	    		if(dateRequested != null) {   //don't check the date if there isn't one in there
		    		if(hasExpired(dateRequested)) {
		    			//we have an outstanding request and it's expired, purge our queues
		    			log.warn("Timeout waiting for a response for previous request for " + hospitalNumber);
		    			expiryMap.remove(hospitalNumber);
		    			inboundPasQueue.remove(hospitalNumber);
		    			outboundRequests.remove(hospitalNumber);
		    			throw new Exception("Timeout waiting for PAS results for " + hospitalNumber);
		    		}
	    		}
    		}
    	
    	}   	
    	
    	return pd;
    }

	//read details for a hospital number from our inbound queue
	//clear out this entry from the inbound queue map
	private PASData readFromInboundQueue(String hospitalNumber) {
		PASData pd = null;
		if(inboundPasQueue.containsKey(hospitalNumber)) {  
			pd = inboundPasQueue.get(hospitalNumber);
			log.debug("get " + hospitalNumber + " returned " + pd);
			inboundPasQueue.remove(hospitalNumber);  //we're returning this, clear it out
			outboundRequests.remove(hospitalNumber);
			expiryMap.remove(hospitalNumber);
			log.debug("Inbound queue contains patient, returning " + pd.getHospitalNumber());
		}
		return pd;
	}

	//clear out all of the requests and results
    @Override
	public synchronized void purgeAllRequestsAndResults()  
    		{
    	inboundPasQueue.clear();
    	expiryMap.clear();
    	outboundRequests.clear();
    }
    
    //remove expired outbound requests and inbound results
    //they expire if they're older than a specific time
	@Scheduled(cron = "${emdt.scheduler.pas.cache.expiry.cron:*/30 * * * * *}")
	public synchronized void expireStaleRequestsAndResults() {
		//iterate over a copy, as entries are removed from the queue inside the loop
		for(String hospitalNumber: new ArrayList<String>(inboundPasQueue.keySet())) {
			Date dateAdded = expiryMap.get(hospitalNumber);
			if(dateAdded != null) {
				if (hasExpired(dateAdded)) {
					log.debug("purging " + hospitalNumber);
					expiryMap.remove(hospitalNumber);
					inboundPasQueue.remove(hospitalNumber);
					outboundRequests.remove(hospitalNumber);
				}
			}
		}
	}
    
	//call this to request details from Mirth
    //if we already have a pending, unexpired request for this hospital number, don't send another
	protected void triggerMirthHL7QRY19(String hospitalNumber) throws Exception {

		int MIRTH_TIMEOUT_MS = 3000;  // Mirth should reply in this time, otherwise we've got connection problems

		//if we've sent this out to Mirth, track it.  Mirth should respond within MIRTH_TIMEOUT_MS milliseconds
   		if(outboundRequests.containsKey(hospitalNumber)) {

   			//drop the pending request if it has expired
   			if(hasExpired(outboundRequests.get(hospitalNumber))) {
   				log.debug("removing expired request for " + hospitalNumber);
   				outboundRequests.remove(hospitalNumber);
   			}
   		}

     	if(!outboundRequests.containsKey(hospitalNumber)) {

    		HttpURLConnection connection = null;
    		try {
    			String queryString = mirthPasRestServiceUrlString + URLEncoder.encode(hospitalNumber, StandardCharsets.UTF_8);
    			URL pasRestUrl = new URL(queryString);
    			long startTime = System.currentTimeMillis();
    			connection = (HttpURLConnection) pasRestUrl.openConnection();
    			connection.setRequestMethod("GET");
    			connection.setConnectTimeout(MIRTH_TIMEOUT_MS);
    			connection.setReadTimeout(MIRTH_TIMEOUT_MS);
    			connection.connect();
    			
    			int responseCode = connection.getResponseCode();
    			
    			if(responseCode != HttpURLConnection.HTTP_OK) {
    				log.warn("Mirth connection returned unexpected status " + responseCode + " when requesting from " + mirthPasRestServiceUrlString);
    				throw new Exception("Mirth returned unexpected status " + responseCode);
    			}
    			
    			StringBuilder stringBuilder = new StringBuilder();

    			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
    				String line = null;
    				while ((line = reader.readLine()) != null) {
    					stringBuilder.append(line + "\n");
    				}
    			}
    			String response = stringBuilder.toString();
    			log.debug("Response from Mirth was " + response);
    			outboundRequests.put(hospitalNumber, new Date());  //add it to our pending outbound requests
    			long endTime = System.currentTimeMillis();
    			log.info("Response from Mirth REST service took " + (endTime - startTime)  + " ms");
    		} catch (IOException e) {
    			log.error("There was a problem requesting details for " + hospitalNumber + " from the external PAS service:  " + e,e);
    			throw new Exception ("Problem requesting from PAS (" + e + ")", e.getCause());
    		} finally {
    			if (connection != null) {
    				connection.disconnect();
    			}
    		}

    	} else {
    		log.debug("Not sending HL7: There is already a pending request for " + hospitalNumber + ", requested " + outboundRequests.get(hospitalNumber));
    	}

	}
	
	//check to see if an expiry date has passed
	//we need to do this now against the current date/time
	private boolean hasExpired(Date dateToCheck) {
		Calendar expiryDate = Calendar.getInstance();
		expiryDate.setTime(new Date());  //set to current date/time
		expiryDate.add(Calendar.MILLISECOND, -PAS_TIMEOUT_MS);  //compare with an expiry date in the past of specified milliseconds
		
		//dateToCheck is older than the expiryDate, it's expired
		if(dateToCheck.before(expiryDate.getTime())) {
			return true;
		}
		return false;
	}

}
