/*
 * Declares the two PAS synchronisation operations: importing a supplied feed of PAS records into
 * eMDT patients and clinics, and refreshing every existing eMDT patient from its PAS record.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.PASData;

import java.util.List;

public interface PASPatientService {

    /**
     * Update PAS patients from the supplied feed.
     * 
     */
    public void updatePASPatients(List<PASData> pASDataList) throws Exception;
    
    /**
     * Firstly we get list of Patient objects, secondly we call PASDataService 
     * For each EMDT patient call service to identify the corresponding PAS patient and then 
     * update EMDT patient with PAS data.
     */
    public void updateEMDTPatientsFromPASData();
}
