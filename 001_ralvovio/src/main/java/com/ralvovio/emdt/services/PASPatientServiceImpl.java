/*
 * Imports PAS feed records into eMDT patients and clinics, and refreshes existing patients from
 * PAS. updatePASPatients loads a named list that maps clinic group codes to speciality codes and
 * bulk-loads the matching patients. For each feed record it then finds or creates the patient,
 * copies the PAS data, saves the patient and links them to a clinic through updateClinicData.
 * updateEMDTPatientsFromPASData walks every stored patient and copies in the first PAS record
 * found by hospital number. The clinic step needs the saved patient, because clinic membership is
 * matched by patient id.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.ClinicDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Clinic;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pASPatientService")
public class PASPatientServiceImpl implements PASPatientService {
    private static final Logger log = LoggerFactory.getLogger(PASPatientServiceImpl.class);
    
    @Autowired
    private PatientDAO patientDao;
    @Autowired
    private ClinicDAO clinicDao;
    @Autowired 
    private HospitalsDAO hospitalsDao;
    
    @Autowired
    private ReferralsDefinitionService referralsDefinitionService;
    
    @Autowired
    private PASDataService pasDataService;
    
    //Using this list to find corresponding speciality from ralvovio clinic group code
    //via Spire PAS <-> NHS coding mapping
    private String spirePasSpecialityMapping_ListName = "SpirePASSpecialityMapping";
    /**
     * Replaced at the start of each updatePASPatients call and read only inside that call.
     */
    private NamedList mappingList;
    
    @Override
    public void updatePASPatients(List<PASData> pASDataList) throws Exception {

        // Obtain the mapping between Spire clinic and eMDT speciality code
        //
        ListSession.getListManager();
        // The list is looked up under group "EMDT". Its keys are clinic group codes and its values
        // are eMDT speciality codes.
        mappingList = ListManager.getList("EMDT", spirePasSpecialityMapping_ListName);

        // A missing or empty mapping list aborts the whole import before any patient or clinic is
        // touched.
        if (mappingList == null || mappingList.getSize() == 0) {
            log.error("PAS Import: mapping list with name '" + spirePasSpecialityMapping_ListName + "' has not been configured, therefore PAS import is unable to work.");
            return;
        }
        
        //now take list of hospitalNumbers and get the EMDT patient in a single call - this must be more efficient in bulk
        List <String > hospNumList = new ArrayList<String>();
        // Hospital numbers are collected in feed order, duplicates included, so that one query can
        // fetch all known patients.
        for (PASData pasData : pASDataList) {
            hospNumList.add(pasData.getHospitalNumber());
        }
        List<Patient> patients = new ArrayList<Patient>(patientDao.lsitPatientByHospitalNo(hospNumList));

        //now update details of each patient
        for (PASData pasData : pASDataList) {
            
            // See if the Spire speciality gets an eMDT speciality 
            String specialityCode = mappingList.getValue(pasData.getRalvovioClinicGroupCode());
            // A record whose clinic group code has no mapping is skipped entirely: no patient is
            // created or updated and no clinic is touched.
            if (StringUtils.isEmpty(specialityCode)) {
                log.info("Unable to locate speciality code for Spire clinic code " + pasData.getRalvovioClinicGroupCode() + " for patient " + pasData.getHospitalNumber() + ". Ignoring patient and clinic.");
                continue;
            }
            log.debug("Using eMDT speciality code " + specialityCode + " for Spire clinic code " + pasData.getRalvovioClinicGroupCode());
            
            
            //find the patient on the hospital number
            Patient patient = this.getPatientByHospNumber(patients, pasData.getHospitalNumber());
            boolean isNew = (patient == null);
            // When no hospital matches the SAP institution code, the import still continues.
            // referralDefinitionsList stays null, so a newly created patient gets a care spell
            // with no referral definition.
            Hospitals hospital = hospitalsDao.loadHospitalByOrgCode(pasData.getSapInstutionCode());
            ArrayList<ReferralsDefinition> referralDefinitionsList = null;
            if (hospital == null) {
                log.error("Unable to find hospital with SAP institution code " + pasData.getSapInstutionCode());
            }
            else {
                // The result is cast to ArrayList, so the service must return that concrete type
                // or the cast throws.
                referralDefinitionsList = (ArrayList<ReferralsDefinition>)referralsDefinitionService.getReferralsDefinitionByHospitalAndSpeciality(hospital.getId(), specialityCode); 
            }

            //If the patient does not exist then create one
            if (patient == null) {
                // A new patient starts with one care spell for the mapped speciality. Only the
                // first referral definition for that hospital and speciality is attached.
                patient = new Patient();
                
                //To be forwarded against a specialty
                CareSpell cs = new CareSpell();
                cs.setPrimarySite(specialityCode);
                
                if (referralDefinitionsList != null && referralDefinitionsList.size() > 0) {
                    cs.setReferralsDefinition(referralDefinitionsList.get(0));
                }
                patient.addCareSpell(cs);
            }
            

            //Copy any new data to the patient as long as there is no overriding CareSpell data
            patient.copyDataFrom(pasData);
            
            // The returned instance replaces the local one, so updateClinicData works with the
            // persisted patient and its id. A newly created patient is added to the bulk-loaded
            // list, so a later feed record with the same hospital number finds it.
            patient = patientDao.saveOrUpdate(patient);
            if (isNew && patient.getHospitalNumber() != null) {
                patients.add(patient);
            }
            
            // Runs after the save because updateClinicData compares patients by id.
            updateClinicData(pasData, patient, specialityCode);
        }
    }


    /**
     * Finds the clinic for the record's last appointment date, using that date as both ends of the
     * range, together with its speciality, institution, consultant and clinic group. The first
     * match is used; with no match a new clinic is built from the record. The patient is then
     * added to the clinic or replaces their earlier instance, and the clinic is saved or merged.
     */
    private void updateClinicData(PASData pasData, Patient patient, String specialityCode) {
        //If Clinic exists, then get it and update patients for this clinic.
        //If not then create new one and add patient details to it.
        
        DateRange dr = new DateRange(pasData.getLastAppointmentDate(), pasData.getLastAppointmentDate());
        
        List<Clinic> clinicList = clinicDao.findClinics(dr, specialityCode, pasData.getSapInstutionCode(), pasData.getConsultantCode(),
                pasData.getRalvovioClinicGroupCode(),
                null, null);
        
        Clinic clinic = null;
        if (clinicList != null && clinicList.size() > 0) {
            clinic = clinicList.get(0);
        } else {
            clinic = new Clinic();
            log.debug("Adding new clinic");
            clinic.setClinicDate(pasData.getLastAppointmentDate());
            clinic.setConsultantCode(pasData.getConsultantCode());
            clinic.setConsultantForename(pasData.getConsultantForename());
            clinic.setConsultantSurname(pasData.getConsultantSurname());
            clinic.setInstitutionCode(pasData.getSapInstutionCode());
            clinic.setClinicCode(pasData.getRalvovioClinicGroupCode());
            clinic.setSpeciality(specialityCode);
        }

        //Now check clinic already contains patient,
        //If patient not already part of clinic then add them
        if (clinic.getPatients() != null && clinic.getPatients().size() > 0) {
            List<Patient> newPatientList = new ArrayList<Patient>();
            boolean listcontainsPatient = false;
            for (Patient patient2 : clinic.getPatients()) {
                // Every existing member must have a non-null id here, since equals is called on
                // it.
                if (patient2.getId().equals(patient.getId())) {
                    listcontainsPatient = true;
                    newPatientList.add(patient);
                }
                else
                {
                    newPatientList.add(patient2);
                }
            }
            if(!listcontainsPatient)
            {
                newPatientList.add(patient);
            }
            clinic.setPatients(newPatientList);
            
            
        } else {
            log.debug("Clinic.adding patient " + patient.getId());
            clinic.getPatients().add(patient);
        }

        log.debug("Clinic.save");
        // A null id means the clinic was built above and never stored, so it is saved; otherwise
        // it is merged.
        if(clinic.getId() == null)
        {
            clinicDao.save(clinic);
        }
        else
        {
            clinicDao.merge(clinic);
        }
    }
    
    /**
     * Linear search of the bulk-loaded patients that returns the first exact hospital number
     * match, or null. Each loaded patient must have a non-null hospital number.
     */
    private Patient getPatientByHospNumber(List<Patient> patients, String hospitalNumber) {
        for (Patient patient : patients) {
            if(patient.getHospitalNumber().equals(hospitalNumber))
            {
                return patient;
            }
        }
        return null;
    }

    /**
     * Queries PAS by hospital number for every stored patient. The query goes through
     * pasDataService, so nothing changes while its enabled flag is false. Only patients with a
     * non-null first PAS record are saved and counted.
     */
    public void updateEMDTPatientsFromPASData() {
        int patientUpdated = 0;
        
        //get all patients from eMDT
        List<Patient> patients = patientDao.list();
        for (Patient patient : patients) {
            List<PASData> pasDataList = pasDataService.findPASData(patient.getHospitalNumber());
            if (pasDataList != null && pasDataList.size() > 0) {
                //Only the first PASData element is used
                PASData pasData = pasDataList.get(0);
                // Any further elements of the PAS result are ignored.
                if (pasData != null) {
                    //Copy any new data to the patient as long as there is no overriding CareSpell data
                    patient.copyDataFrom(pasData);
                    // The modified date is stamped even when copyDataFrom changes nothing.
                    patient.setModifiedDate(new Date());
                    
                    // Patients without a priority are given ReferralsUtil.MEDIUM before saving.
                    if(patient.getPriority() == null)
                    {
                        patient.setPriority(ReferralsUtil.MEDIUM);
                    }
                    patient = patientDao.saveOrUpdate(patient);
                    patientUpdated = patientUpdated + 1;
                } else {
                    log.debug("PAS Patient with hospital number :"
                                      + patient.getHospitalNumber() + " is not found in EMDT");
                }
            }
        }
        log.debug("PASUpdateProcess completed, Number of patients updated= " + patientUpdated); 
    }
}
