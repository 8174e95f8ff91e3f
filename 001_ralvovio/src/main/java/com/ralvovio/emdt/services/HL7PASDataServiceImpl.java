/*
 * Looks up PAS records from a REST endpoint configured in pas.properties and reads the clinics
 * feed through PASDataDAO. The JSON reply is parsed with Gson into a wrapper whose status code
 * decides whether a record is returned. isEnabled is the only method that sets the enabled flag
 * and the base URL, so it must run before either find method; until then both find methods return
 * empty lists. Disabled access, no match and an unparsable reply all yield an empty list rather
 * than null.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.PASAccessException;
import com.ralvovio.emdt.dao.PASDataDAO;
import com.ralvovio.entities.PASData;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webservices.entity.RestPASDataWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("hl7PasDataService")
public class HL7PASDataServiceImpl implements HL7PASDataService {
	
	private static final Logger log = LoggerFactory.getLogger(PASDataServiceImpl.class);
	public static final String MIRTH_REST_CONNECTION_TIMEOUT_KEY = "mirth.rest.connection.timeout";
	public static final String PAS_ENABLED_KEY = "pas.enabled";
	public static final String EMDT_PAS_REST_ADDRESS_KEY = "emdt.pas.rest.address";
	public static final String PAS_PROPERTIES_FILENAME = "pas.properties";
	
	@Autowired
	private PASDataDAO pasDataDao;

	private boolean enabled;
	String restPasServiceUrlString;
	private static final String EXPECTED_DATE_FORMAT = "dd/MM/yyyy";
	
	/**
	 * Field initialisers run before the constructor body, so the constructor's null check sees the
	 * result of this load.
	 */
	Properties properties = PropertiesUtils.getPropertyFile(PAS_PROPERTIES_FILENAME);
	
	public HL7PASDataServiceImpl() {
		if (properties == null) {
			log.error("No properties given to configure PAS access");
			enabled = false;
		}
	}

	@Override
	public synchronized boolean isEnabled() {
		// Recomputed on every call from the properties. A missing pas.enabled key counts as true,
		// but a missing or empty REST address forces false. The address is also cached here for
		// findPASData.
		enabled = false;
		if (properties != null) {
			enabled = Boolean.parseBoolean(properties.getProperty(
					PAS_ENABLED_KEY, "true"));
			if (!enabled) {
				log.info("PAS access has been disabled in pas.properties via key: " + PAS_ENABLED_KEY);
			} else {
				log.debug("PAS access is enabled in pas.properties via key: " + PAS_ENABLED_KEY);
				restPasServiceUrlString = properties.getProperty(EMDT_PAS_REST_ADDRESS_KEY);
				if (StringUtils.isEmpty(restPasServiceUrlString)) {
					enabled = false;
					log.error("No REST implementation given key: " + EMDT_PAS_REST_ADDRESS_KEY);
				}
			}
		}
		return enabled;
	}
	
	/**
	 * The setting is in seconds and defaults to 30; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	protected int getInterfaceConnectionTimeout() {
		String timeoutInSecondsSetting = properties.getProperty(
				MIRTH_REST_CONNECTION_TIMEOUT_KEY, "30");
		return Integer.parseInt(timeoutInSecondsSetting);
	}
	
	@Override
	public List<PASData> findPASData(String hospitalNumber) throws PASAccessException {
		log.info ("About to call REST findPASData(" + hospitalNumber + ")");
		if (enabled) {
			try {
			// The hospital number is appended directly to the configured address, with no
			// separator or encoding added.
			String queryString = restPasServiceUrlString+hospitalNumber;
			URL pasRestUrl = new URL (queryString);
			log.debug ("Calling URL {}", queryString);
			HttpURLConnection connection = (HttpURLConnection) pasRestUrl.openConnection();
			connection.setRequestMethod("GET");				
			// The connect and read timeouts both use this setting, converted to milliseconds, so
			// the default of 30 becomes 30000.
			connection.setReadTimeout(getInterfaceConnectionTimeout()*1000);
			connection.setConnectTimeout(getInterfaceConnectionTimeout()*1000);
			StringBuilder stringBuilder = new StringBuilder();  
			BufferedReader reader = null;
			try {
			connection.connect();

			// HttpURLConnection throws IOException here for an error HTTP status, and that
			// exception is rethrown below as PASAccessException.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));            

			String line = null;  
			while ((line = reader.readLine()) != null)  
			{  
				stringBuilder.append(line).append("\n"); 
			}  
			} finally {
				if (reader != null) {
					reader.close();
				}
				connection.disconnect();
			}
			String json = stringBuilder.toString();
			log.debug("Response was " + json);

			List<PASData> pasDataList = new ArrayList<PASData>(0);
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(json)) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.setDateFormat(EXPECTED_DATE_FORMAT).create(); 
				try {
					PASData pd = null;  
					RestPASDataWrapper pasDataWrapper = gson.fromJson(json, RestPASDataWrapper.class);
					// The status checked is the one inside the JSON body, not the HTTP status. Any
					// value other than 200 logs a warning and leaves the list empty.
					if (pasDataWrapper.getStatusCode() == 200) {
						log.info(String.format("Patient found in lookup.  Status code=%d, message=%s", pasDataWrapper.getStatusCode(), pasDataWrapper.getStatusMessage()));
						pd = pasDataWrapper.getPasData();
						if (org.apache.commons.lang3.StringUtils.isNotEmpty(pd.getNhsNumber())) {
							pd.setNhsNumber(NhsNumberUtils.formatNHSNumber(pd.getNhsNumber()));
						}
						pasDataList.add(pd);
					}
					else {
						log.warn(String.format("Patient not found in lookup.  Status code=%d, message=%s", pasDataWrapper.getStatusCode(), pasDataWrapper.getStatusMessage()));
					}


				} catch (Exception e) {
					// Parse errors, including a null wrapper or null PAS data, are logged and
					// swallowed, so the caller gets an empty list instead of an exception.
					log.warn("Error: " + e, e);
				}
			}
			else {  
				log.warn("Empty JSON returned from Mirth");
			}
			return pasDataList;
			} catch (IOException e) {
				log.warn("Error: " + e + " when attempting to connect to URL "+ restPasServiceUrlString, e);
				throw new PASAccessException ("Unable to connect to PAS at " + restPasServiceUrlString, e);
			}
		}
		else {
			log.warn ("PAS access is not enabled");
			return new ArrayList<PASData>(0);
		}
	}

	@Override
	public List<PASData> findPatientsInClinicsFeed() {
		log.debug("About to call dao.findPatientsInClinics()");
		if (enabled) {
			return pasDataDao.findPatientsInClinicsFeed();
		}
		else {
			log.warn ("PAS access is not enabled");
			return new ArrayList<PASData>(0);
		}

	}

}
