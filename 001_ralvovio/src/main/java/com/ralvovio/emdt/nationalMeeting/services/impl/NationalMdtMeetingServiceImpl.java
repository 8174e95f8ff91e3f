/*
 * Links national MDT meeting screens to referral pathways, hospitals and patient storage. Pathways
 * are the referral definitions of the virtual hospital. setNMDMPatientData prepares a
 * ReferralsPatientDTO and the care spell's referral details before editing, optionally attaching a
 * pathway with its form groups in display order. saveNMDMPatientDetails fills default values,
 * persists the patient through patientDao, reloads the care spell and exports the patient record
 * as XML. The class keeps no state of its own beyond injected collaborators; the DTO, patient and
 * care spell passed in are changed in place.
 */
package com.ralvovio.emdt.nationalMeeting.services.impl;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.nationalMeeting.services.NationalMdtMeetingService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * implementation class for NationalMdtMeetingService interface
 *
 */
@Service("nationalMdtMeetingService")
public class NationalMdtMeetingServiceImpl implements NationalMdtMeetingService {
    
    @Autowired
    private HospitalsService hospitalsService;
    
    @Autowired
    private ReferralsDefinitionService referralDefinitionService;
    
    @Autowired
    protected PatientDAO patientDao;
    
    @Autowired
    protected CareSpellDAO careSpellDao;
    
    @Override
    public List<ReferralsDefinition> getNationalMdtReferralPathways()
            throws ReferralsDefinitionException {
        
        // When no virtual hospital is found the method returns null rather than an empty list, so
        // callers must test for null before iterating.
        final Hospitals hospital = hospitalsService.getVirtualHospital();
        
        if (hospital != null) {
            final Integer hospitalId = hospital.getId();
            List<ReferralsDefinition> referralDefinitionList = referralDefinitionService.getReferralsDefinitionByHospitalId(hospitalId);
            
            return referralDefinitionList;
        }
        return null;
        
    }
    
    @Override
    public List<Patient> getNumberOfPatientsNotSubmitted(Integer hospitalId) {
        
        return null;
    }
    
    @Override
    public ReferralsDefinition getNationalMdtPathwayDetailsBasedonId(int nationalPathwayId) {
        
        ReferralsDefinition referralsDefinition = referralDefinitionService.loadReferralsDefinitionById(nationalPathwayId);
        
        return referralsDefinition;
    }
    
    @Override
    public void setNMDMPatientData(ReferralsPatientDTO referralPatientDto, Patient patient, CareSpell currentCareSpell,
            User currentUser, int referralPathwayId) {
        
        // Both dates are copied to the DTO as strings, so the DTO's text reflects the patient at
        // this moment only.
        referralPatientDto.changeDateOfBirthToStr(patient.getDateOfBirth());
        referralPatientDto.changeDateOfDeathToStr(patient.getDateOfDeath());
        
        // Calling equalsIgnoreCase on the literal means a null overseas-visitor value yields
        // false, while "yes" or "YES" yield true.
        if ("Yes".equalsIgnoreCase(patient.getOverseasVisitor())) {
            referralPatientDto.setOverseasOrPrivate(true);
        } else {
            referralPatientDto.setOverseasOrPrivate(false);
        }
        
        // CareSpell
        ReferralDetails lReferralDetails = currentCareSpell.getReferralDetails();
        // A new ReferralDetails is attached to the care spell only in the pathway branch below;
        // without a pathway id an existing object is updated in place and a freshly created one is
        // not attached.
        if (lReferralDetails == null) {
            lReferralDetails = new ReferralDetails();
        }
        lReferralDetails.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
        // currentUser must have a hospital, or this line throws; the same hospital also supplies
        // the referred hospital name further down.
        lReferralDetails.setReferringFromHospitalId(currentUser.getHospital().getId());
        lReferralDetails.setReferringSpecialistUser(currentUser);
        
        // If a pathway is present, add it to the patient and referral details.
        if (referralPathwayId > 0) {
            // Only ids above zero load a pathway, so 0 or a negative id leaves the referral
            // without a definition. The status is set to incomplete on both the referral details
            // and the patient.
            ReferralsDefinition referralsDefinition = referralDefinitionService.loadReferralsDefinitionById(referralPathwayId);
            lReferralDetails.setReferralsDefinition(referralsDefinition);
            lReferralDetails.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
            patient.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
            referralPatientDto.setSelectedClinician("any");
            // The helper reads the DTO's current care spell, so the care spell and its referral
            // details are set on the DTO before this call.
            currentCareSpell.setReferralDetails(lReferralDetails);
            referralPatientDto.setCurrentCareSpell(currentCareSpell);
            getNationalMDMPathwayForms(currentUser, referralsDefinition, referralPatientDto);
        }
        
        patient.setReferredHospitalName(currentUser.getHospital().getHospitalName());
        referralPatientDto.setReferralPatient(patient);
        referralPatientDto.setCurrentCareSpell(currentCareSpell);
    }
    
    @Override
    public ReferralsPatientDTO saveNMDMPatientDetails(ReferralsPatientDTO referralPatientDto, User currentUser,
            CareSpell careSpell) {
        
        Patient referralPatient = referralPatientDto.getReferralPatient();
        // The modified timestamp is refreshed on every save, whatever else changes.
        referralPatient.setModifiedDate(new Date());
        
        // The primary site is filled from the pathway's speciality only when it is still empty and
        // a pathway is present; an existing site is kept.
        if (careSpell.getPrimarySite() == null && careSpell.getReferralsDefinition() != null) {
            careSpell.setPrimarySite(careSpell.getReferralsDefinition().getSpeciality());
        }
        // The start date is set once, on the first save, while the modified date below changes
        // every time.
        if (careSpell.getStartDate() == null) {
            careSpell.setStartDate(new Date());
        }
        careSpell.setModifiedDate(new Date());
        
        ReferralDetails referralDetails = careSpell.getReferralDetails();
        // Care spells without referral details skip all of this block; an existing referring user
        // and status are kept, but the referring hospital is always replaced with the current
        // user's.
        if (referralDetails != null) {
            referralDetails.setTeam(true);
            User lReferredFrom = referralDetails.getReferredFromUser();
            if (lReferredFrom == null) {
                referralDetails.setReferredFromUser(currentUser);
            }
            if (referralDetails.getReferralStatus() == null) {
                referralDetails.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
            }
            referralDetails.setReferringFromHospitalId(currentUser.getHospital().getId());
            careSpell.setReferralDetails(referralDetails);
        }
        
        referralPatient.addCareSpellForReferrals(careSpell);
        // The patient, not the care spell, goes to saveOrUpdate, and the returned instance
        // replaces the local reference so the export and the DTO use the saved patient.
        referralPatient = patientDao.saveOrUpdate(referralPatient);
        
        // The care spell is reloaded by id, so it must have an id after the patient save; it
        // keeps the referral details as stored.
        careSpell = careSpellDao.load(careSpell.getId());
        
        // Export the patient record as an XML file
        PatientXMLArchiver.exportPatientRecordToXML(referralPatient, currentUser);
        
        // The same DTO object that came in is returned, now holding the saved patient and the
        // reloaded care spell.
        referralPatientDto.setReferralPatient(referralPatient);
        referralPatientDto.setCurrentCareSpell(careSpell);
        
        return referralPatientDto;
    }
    
    /**
     * @param currentUser
     * @param referralsDefinition
     * @param referralPatientDto
     */
    private void getNationalMDMPathwayForms(User currentUser, ReferralsDefinition referralsDefinition, ReferralsPatientDTO referralPatientDto) {
        
        referralPatientDto.setReferralsDefinition(referralsDefinition);
        
        // Every form group is fetched and then matched by id, so each lookup scans the whole list.
        List<GroupForms> groupForms = referralDefinitionService.getAllFormGroups();
        // we need to sort the group map
        Map<GroupForms, Boolean> tempGroupMap = new LinkedHashMap<GroupForms, Boolean>();
        // tempGroupMap is a LinkedHashMap, so groups keep the key order of getGroupMapOrder(). An
        // order of {1→7, 2→3} puts group 7 before group 3; ids with no matching group are skipped,
        // and the first match wins.
        for (Integer grpLocation : referralsDefinition.getGroupMapOrder().keySet()) {
            Integer grpId = referralsDefinition.getGroupMapOrder().get(grpLocation);
            for (GroupForms groupForms2 : groupForms) {
                if (groupForms2.getFormGroupId().equals(grpId)) {
                    tempGroupMap.put(groupForms2, referralsDefinition.getGroupMap().get(groupForms2));
                    break;
                }
            }
        }
        // The old map is cleared only after its Boolean flags were copied into tempGroupMap;
        // clearing first would leave every flag null. Anything else holding the old map sees it
        // emptied.
        referralsDefinition.getGroupMap().clear();
        referralsDefinition.setGroupMap(tempGroupMap);
        // An existing referring specialist is kept; the current user is set only when none is
        // recorded.
        if (referralPatientDto.getCurrentCareSpell().getReferralDetails() != null) {
            if (referralPatientDto.getCurrentCareSpell().getReferralDetails().getReferringSpecialistUser() == null) {
                referralPatientDto.getCurrentCareSpell().getReferralDetails().setReferringSpecialistUser(currentUser);
            }
        }
    }
}
