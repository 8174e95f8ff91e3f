/*
 * Declares licence checks: initialiseAccessProperties sets up access properties and may fail with
 * LicenceException, and getAccessProperties returns them.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.webapp.exception.LicenceException;

import java.util.Properties;

public interface LicenceService {

    public void initialiseAccessProperties() throws LicenceException;

    public Properties getAccessProperties();
    
    /**
     * Return the number of days remaining on the EMDT Web App licence.
     * @throws LicenceException
     */
    public int getDaysUntilLicenceExpiry() throws LicenceException;
}
