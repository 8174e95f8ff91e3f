/*
 * Loads pas.properties once, when the object is built, and uses it to decide whether the chemo
 * appointment feed is on and which REST base address to call. Each fetch builds a GET URL from
 * that base address plus the hospital number, hospital code and date, and reads the whole response
 * body. Gson parses the body into a RestChemoAppointmentWrapper, and its appointments are copied
 * into a new list. The constructor must run first, because the enabled flag, the address, the
 * properties and the shared date formatter all come from it. Callers always get back a non-null
 * list, and an IOException is rethrown as SpireFeedException.
 */
package com.ralvovio.webservices.client;

import com.ralvovio.emdt.ChemoAppointment;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webservices.entity.RestChemoAppointmentWrapper;
import com.ralvovio.webservices.exceptions.SpireFeedException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Connection to Mirth for Chemo Appointment data.
 */
@Service("spireClientService")
public class SpireClientServiceImpl implements SpireClientService {

    /**
     * Default read timeout in seconds, used when mirth.rest.connection.timeout is absent.
     */
    private static final int HTTP_QUERY_TIMEOUT = 30;  // in seconds

    private static final Logger log = LoggerFactory.getLogger(SpireClientServiceImpl.class);

    public final static String PAS_PROPERTIES_FILENAME = "pas.properties";
    public static final String EMDT_APPOINTMENTS_ENABLED_KEY = "emdt.appointments.enabled";
    public static final String EMDT_APPOINTMENTS_REST_ADDRESS_KEY = "emdt.appointments.rest.address";

    public static final String MIRTH_REST_CONNECTION_TIMEOUT_KEY = "mirth.rest.connection.timeout";

    /**
     * Stays null when pas.properties is not found; it is only read through
     * getInterfaceConnectionTimeout, which runs only when enabled is true, and that needs the file
     * to have loaded.
     */
    private final Properties properties;

    /**
     * Starts false and becomes true only at the end of the constructor, after every check has
     * passed, so any early return leaves the feed disabled.
     */
    private boolean enabled;
    /**
     * The hospital number is appended straight onto this value with no separator, and the later
     * parameters begin with '&', so the configured address must end ready to take the number as a
     * query value.
     */
    String restAppointmentServiceUrlString;
    /**
     * Also used as the Gson date pattern, so dates in the response body must be eight digits, year
     * then month then day.
     */
    private final String expectedDateFormat = "yyyyMMdd";
    private final String parameterDateFormat = "yyyyMMdd";
    /**
     * One formatter held by the instance and reused on every fetch, for the log line and for the
     * appointmentDate parameter.
     */
    private final SimpleDateFormat sdfParameter = new SimpleDateFormat(parameterDateFormat);

    /**
     * Constructor for SpireClientServiceImpl, reads its settings from pas.properties
     */
    public SpireClientServiceImpl() {
        log.debug("SpireClientServiceImpl constructor");
        // A missing file means an early return with enabled still false, so later fetches log a
        // warning and return an empty list.
        properties = PropertiesUtils.getPropertyFile(PAS_PROPERTIES_FILENAME);
        if(properties == null) {
            log.error("Cannot configure Chemo Appointments access.  File not found: " + PAS_PROPERTIES_FILENAME);
            return;
        }

        // find enabled property
        String enabledSetting = properties.getProperty(EMDT_APPOINTMENTS_ENABLED_KEY, "true");
        // The key defaults to "true" when absent, but an empty value stays false; parseBoolean
        // also yields false for anything other than "true" in any case, so "yes" disables the
        // feed.
        boolean isAppointmentFeedEnabled = false;
        if (StringUtils.isNotEmpty(enabledSetting)) {
            isAppointmentFeedEnabled = Boolean.parseBoolean(enabledSetting);
        }
        if(!isAppointmentFeedEnabled) {
            enabled = false;
            log.warn("Chemo Appointments interface disabled in " + PAS_PROPERTIES_FILENAME);
            return;
        }
        // Check that we have a REST service address
        restAppointmentServiceUrlString = properties.getProperty(EMDT_APPOINTMENTS_REST_ADDRESS_KEY);
        // Uses the project's own StringUtils, written out in full because the commons-lang3 class
        // of the same name is imported.
        if(com.ralvovio.util.StringUtils.isEmpty(restAppointmentServiceUrlString)) {
            enabled = false;
            log.error("No REST implementation given in key: " + EMDT_APPOINTMENTS_REST_ADDRESS_KEY);
            return;
        }

        enabled = true;
    }
    
    /**
     * Get the timeout, in seconds, that we will allow for the connection to
     * the interface (Mirth).
     * @return the timeout value in seconds
     */
    protected int getInterfaceConnectionTimeout() {
       // With no key this parses "30"; a non-numeric value throws NumberFormatException at fetch
       // time, and since that is not an IOException it is not wrapped in SpireFeedException.
       String timeoutInSecondsSetting = properties.getProperty(MIRTH_REST_CONNECTION_TIMEOUT_KEY, ""+SpireClientServiceImpl.HTTP_QUERY_TIMEOUT);
        return Integer.parseInt(timeoutInSecondsSetting);
    }

    private String formatParameterDate(Date date) {
        synchronized (sdfParameter) {
            return sdfParameter.format(date);
        }
    }

    /**
     * Fetch chemo appointment data from Mirth.  This is keyed by hospital number,
     * and return a list of appointments that each relate to a chemo.
     * @param atDate the date of the appointment
     * @param hospitalCode the hospital the appointment is at
     * @param hospitalNumber the hospital's number for the patient
     * @return the chemo appointment data loaded
     * @throws SpireFeedException in the case of underlying problems (eg. connection)
     */
    @Override
    public List<ChemoAppointment> fetchChemoAppointments(Date atDate, String hospitalCode,
                                                         String hospitalNumber) throws SpireFeedException {

        // atDate is formatted here, before the enabled check, so it must be non-null even when the
        // feed is disabled.
        log.debug(String.format("About to call REST fetchChemoAppointments (%s, %s, %s)",
                formatParameterDate(atDate), hospitalCode, hospitalNumber));

        if (enabled) {
            try {
                // For a base ending in "?hn=", hospital number A1 and code X, the URL ends
                // "?hn=A1&institutionCode=X&appointmentDate=" plus eight date digits; the values
                // are not URL-encoded.
                String queryString = restAppointmentServiceUrlString + hospitalNumber;
                queryString += "&institutionCode=" + hospitalCode;
                queryString += "&appointmentDate=" + formatParameterDate(atDate);
                log.info("About to call REST service with URL " + queryString);
                URL restUrl = new URL(queryString);
                long startMs = System.currentTimeMillis();
                HttpURLConnection connection = (HttpURLConnection) restUrl.openConnection();
                connection.setRequestMethod("GET");
                // setReadTimeout takes milliseconds, so the default 30 becomes 30000; the same
                // value is used for the connect timeout.
                connection.setConnectTimeout(getInterfaceConnectionTimeout() * 1000);
                connection.setReadTimeout(getInterfaceConnectionTimeout() * 1000);
                connection.connect();

                // For an HTTP error status, getInputStream throws IOException, which reaches the
                // catch below and becomes a SpireFeedException.
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } finally {
                    connection.disconnect();
                }
                connection = null;

                long endMs = System.currentTimeMillis();

                log.info("Mirth REST chemo query roundtrip time ms = " + (endMs - startMs));

                String json = stringBuilder.toString();
                log.debug("Response was " + json);
                // empty list when nothing is found
                List<ChemoAppointment> chemoAppointmentsDataList = new ArrayList<>(0);

                // An empty body skips parsing and returns the empty list.
                if(StringUtils.isNotEmpty(json)) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.setDateFormat(expectedDateFormat).create();
                    com.ralvovio.webservices.entity.RestChemoAppointmentWrapper chemoAppointmentWrapper =
                        gson.fromJson(json, RestChemoAppointmentWrapper.class);
                    // Success is judged by the statusCode field inside the JSON body, not by the
                    // HTTP status; any other value, or a null appointment list, is logged and
                    // gives an empty result.
                    if(chemoAppointmentWrapper.getStatusCode() == 200 && chemoAppointmentWrapper.getChemoAppointments() != null) {
                        log.info(String.format("Patient found in lookup.  Status code=%d, message=%s, number of appointments=%d",
                                chemoAppointmentWrapper.getStatusCode(),
                                chemoAppointmentWrapper.getStatusMessage(),
                                chemoAppointmentWrapper.getChemoAppointments().size()));
                        // Copy appointments into the results
                        chemoAppointmentsDataList.addAll(chemoAppointmentWrapper.getChemoAppointments());
                    } else {
                        log.warn(String.format("Patient not found in lookup.  Status code=%d, message=%s",
                                chemoAppointmentWrapper.getStatusCode(),
                                chemoAppointmentWrapper.getStatusMessage()));
                    }
                } else {
                    // will need to return nothing (can't return null)
                    log.warn("Empty JSON returned from Mirth");
                }
                // A new ArrayList is built on every call, so the caller may change it freely.
                return chemoAppointmentsDataList;
            } catch (IOException e) {
                log.error("Error: " + e, e);
                throw new SpireFeedException("Problem connecting to Spire Appointments Interface", e);
            }
        }
        // The disabled path returns an empty list rather than null, so callers need no null check.
        log.warn("Appointments access is not enabled");
        // return empty list in case we are disabled, otherwise caller needs to check for null!
        return new ArrayList<>(0);
    }

    /**
     * Getter for the expected date format
     * @return the expected date format string
     */
    protected String getExpectedDateFormat() {
        return expectedDateFormat;
    }
}
