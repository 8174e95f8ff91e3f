/*
 * Gates PAS lookups behind a flag read from pas.properties. isEnabled reloads the file on every
 * call, sets the shared enabled field and initialises the DAO; it first runs when the bean is made,
 * so the finder methods, which only read that field, work for the scheduled feeds too. The patient
 * lookup tries the formatted NHS number first and falls back to the hospital number.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.PASDataDAO;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.PropertiesUtils;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service implementation class for PAS related operations.
 */
@Service("pasDataService")
public class PASDataServiceImpl implements PASDataService {

    private static final Logger log = LoggerFactory.getLogger(PASDataServiceImpl.class);
    
    @Autowired
    private PASDataDAO pasDataDao;
    
    /**
     * Written only by isEnabled and read without synchronisation by the finder methods.
     */
    private boolean enabled;
    
    @PostConstruct
    public synchronized boolean isEnabled() {
        String myFile = "pas.properties";
        
        Properties props = PropertiesUtils.getPropertyFile(myFile);
        
        if (props == null) {
            log.error("No properties given to configure PAS access");
            enabled = false;
        } else {
            // A file that has no pas.enabled entry counts as enabled, because the default passed
            // here is "true".
            enabled = Boolean.parseBoolean(props.getProperty("pas.enabled","true"));
            
            if (!enabled) {
                log.info("PAS access has been disabled in pas.properties via setting 'pas.enabled'");
            }
        }

        // The DAO is initialised whenever the file loads, even when pas.enabled is false. Only
        // ExceptionInInitializerError is caught, and it switches the flag off.
        if (props != null) {
            try {
                pasDataDao.initialise(props.getProperty("pas.initialisation.query"));
            } catch (ExceptionInInitializerError e) {
                log.warn("Problem initialising PAS.  PAS not enabled. " + e, e);
                enabled = false;
            }
        }

        return enabled;
    }
    
    public List<PASData> findPASData(String searchKey) {
        log.debug("About to call dao.findPASData(" + searchKey + ")");
        
        if (enabled) {
            return pasDataDao.findPASData(searchKey);
        } else {
            log.warn("PAS access is not enabled");
            // When access is disabled the caller gets an empty list, never null.
            return new ArrayList<PASData>(0);
        }
    }
    
    public List<PASData> findPatientsInClinicsFeed() {
        log.debug("About to call dao.findPatientsInClinics()");
        
        if (enabled) {
            return pasDataDao.findPatientsInClinicsFeed();
        } else {
            log.warn("PAS access is not enabled");
            return new ArrayList<PASData>(0);
        }
    }
    
    @Override
    public List<PASData> findPASData(Patient patient) {
        log.debug("About to call dao.findPASData(" + patient + ")");
        
        List<PASData> pasDataList = findPASData(NhsNumberUtils.formatNHSNumber(patient
                        .getNhsNumber()));
        
        // A null or empty result from the NHS number search triggers a second search by hospital
        // number. That second result is returned as is, even if it is also empty.
        if (pasDataList == null || pasDataList != null && pasDataList.size() <= 0) {
            pasDataList = findPASData(patient.getHospitalNumber());
        }

        return pasDataList;
    }
}
