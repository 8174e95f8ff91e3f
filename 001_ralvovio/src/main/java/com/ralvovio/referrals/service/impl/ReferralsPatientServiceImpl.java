/*
 * Prepares a referral patient DTO for editing and saves it back. The referrals definition is
 * loaded and its form groups are reordered, and patient and care spell data are copied onto the
 * DTO. Saving writes the patient, then fills in care team, clinician, start date and referral
 * details defaults. It hands method-specific work to a ReferralService chosen at runtime, saves
 * again, exports the record to XML and writes audit records. The chosen ReferralService is also
 * kept in a field, which a referral method matching no case falls back to.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.dao.UserDAO;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("referralsPatientService")
public class ReferralsPatientServiceImpl implements ReferralsPatientService {

	private static final Logger log = LoggerFactory.getLogger(ReferralsPatientServiceImpl.class);

	@Autowired
	protected UserDAO userDao;

	@Autowired
	protected PatientDAO patientDao;

	@Autowired
	protected ReferralDetailsDAO referralDetailsDao;

	@Autowired
	private HospitalsDAO hospitalDao;

	@Autowired
	private ReferralsDefinitionService referralsDefinitionService;

	/**
	 * Not injected. setReferralService fills it from a bean looked up by name, and leaves it
	 * unchanged when the referral method matches no case. It holds whatever the latest call chose
	 * and is shared by every caller of this bean.
	 */
	private volatile ReferralService referralService;

	@Override
	public ReferralsDefinition setReferralsDefinition(ReferralsPatientDTO referralPatientDto, Integer referralDefId) {
		/*
		 * Set referrals definition for this patient
		 */
		ReferralsDefinition referralsDefinition=null;
		referralsDefinition=referralsDefinitionService.loadReferralsDefinitionById(referralDefId);
		List<GroupForms> groupForms=referralsDefinitionService.getAllFormGroups();


		// Rebuilds the group map in the iteration order of getGroupMapOrder's keys. Each key's
		// group id is compared with every form group, and the first match is inserted with the
		// flag the old map held for it. A LinkedHashMap keeps insertion order, so if the order map
		// yields group ids 7 then 3, the new map iterates group 7 before group 3. An id with no
		// matching form group is dropped.
		Map<GroupForms,Boolean> tempGroupMap = new LinkedHashMap<>();

		for(Integer grpLocation : referralsDefinition.getGroupMapOrder().keySet()){
			Integer grpId = referralsDefinition.getGroupMapOrder().get(grpLocation);
			for(GroupForms groupForms2 : groupForms){
				if(groupForms2.getFormGroupId().equals(grpId)){
					// This reads from the old map, so it must run before the clear below. A group
					// missing from the old map is stored with a null flag.
					tempGroupMap.put(groupForms2, referralsDefinition.getGroupMap().get(groupForms2));
					break;
				}
			}
		}
		// The old map is emptied only after every flag has been copied into the new one.
		referralsDefinition.getGroupMap().clear();
		referralsDefinition.setGroupMap(tempGroupMap);



		referralPatientDto.setReferralsDefinition(referralsDefinition);
		// The care spell's primary site takes the definition's speciality, and the spell gets the
		// same reordered definition as the DTO.
		referralPatientDto.getCurrentCareSpell().setPrimarySite(referralsDefinition.getSpeciality());
		referralPatientDto.getCurrentCareSpell().setReferralsDefinition(referralsDefinition);

		return referralsDefinition;
	}

	@Override
	public void setAllPatientData(ReferralsPatientDTO referralPatientDto,Patient patient, CareSpell currentCareSpell) {
		/*
		 * Change the format of the dates to String
		 */
		referralPatientDto.changeDateOfBirthToStr(patient.getDateOfBirth());
		referralPatientDto.changeDateOfDeathToStr(patient.getDateOfDeath());

		/*
		 * Set overseas visitor flag
		 */
		if(("Yes").equalsIgnoreCase(patient.getOverseasVisitor())){
			// Only a case-insensitive "Yes" sets the flag; null, "No" or any other text clears it.
			referralPatientDto.setOverseasOrPrivate(true);
		}
		else{
			referralPatientDto.setOverseasOrPrivate(false);
		}				

		/*
		 * Set other patient data
		 */
		if(currentCareSpell!=null){
			ReferralDetails lReferralDetails = currentCareSpell.getReferralDetails();
			if(lReferralDetails!=null){
				//Get referred from hospital name
				Integer lHospitalId = lReferralDetails.getReferringFromHospitalId();
				// The hospital name is copied only when the load finds a hospital, and it is
				// written onto the patient rather than the DTO.
				Hospitals lHospitals = hospitalDao.load(lHospitalId);
				if(lHospitals!=null){
					patient.setReferredHospitalName(lHospitals.getHospitalName());
				}
				// "Any" is chosen only when a referring specialist is set, there is no primary
				// clinician and the team flag is true. A null team flag counts as false.
				if(lReferralDetails.getReferringSpecialistUser()!=null && currentCareSpell.getPrimaryClinician()== null && (currentCareSpell.getReferralDetails().getTeam()!=null && currentCareSpell.getReferralDetails().getTeam())){
					referralPatientDto.setSelectedClinician("Any");	
				}
			}

			// This runs after the "Any" case, so an existing primary clinician's username always
			// replaces it.
			if(currentCareSpell.getPrimaryClinician()!=null){
				//Set the primary clinician who shd be selected in the dropdn
				referralPatientDto.setSelectedClinician(currentCareSpell.getPrimaryClinician().getUsername());	
			}
		}
		// Patient and care spell are stored on the DTO even when the care spell is null.
		referralPatientDto.setReferralPatient(patient);
		referralPatientDto.setCurrentCareSpell(currentCareSpell);			
	}

	@Override
	public void savePatientDetails(ReferralsPatientDTO referralPatientDto, User currentUser) {
		/*
		 * Save the entered/modified data
		 */
		Patient referralPatient=referralPatientDto.getReferralPatient();
		referralPatient.setModifiedDate(new Date());
		// Decided before saving, because a new patient has no id until saveOrUpdate assigns one.
		// For a creation, patientIdForAudit is therefore null.
		String patientAuditAction=referralPatient.getId()==null?"Patient Created":"Patient Details Updated";
		Integer patientIdForAudit = referralPatient.getId();
		// Any runtime failure in the internal save is logged, including one raised after a
		// database write. A fallback audit entry is then attempted, and if that also fails it is
		// only logged. The original exception is rethrown unchanged.
		try {
			savePatientDetailsInternal(referralPatientDto, currentUser, referralPatient, patientAuditAction);
		} catch (RuntimeException e) {
			log.error("Save for patient id=" + patientIdForAudit + " may have partially committed but follow-up processing (reload/export/audit) failed: " + e.getMessage(), e);
			//Attempt fallback audit record
			try {
				String patientMsg = "Patient: " + referralPatientDto.getReferralPatient().getFullName()
						+ ", NHS Number: " + referralPatientDto.getReferralPatient().getNhsNumber()
						+ " - WARNING: save may be incomplete, error occurred after DB write: " + e.getMessage();
				Auditor.logAuditRecords(currentUser.getId(), patientIdForAudit, patientAuditAction, patientMsg, "REFERRALS", null);
			} catch (Exception auditEx) {
				log.error("Also failed to write fallback audit record for patient id=" + patientIdForAudit, auditEx);
			}
			throw e;
		}
	}

	private void savePatientDetailsInternal(ReferralsPatientDTO referralPatientDto, User currentUser, Patient referralPatient, String patientAuditAction) {
		// The first save gives the patient an id for the clinician audit below. The returned
		// instance replaces the parameter inside this method only.
		referralPatient = patientDao.saveOrUpdate(referralPatient);

		CareSpell cs = referralPatientDto.getCurrentCareSpell();

		// Restore referralsDefinition from the DTO if the care spell has none
		if (cs.getReferralsDefinition() == null && referralPatientDto.getReferralsDefinition() != null) {
			cs.setReferralsDefinition(referralPatientDto.getReferralsDefinition());
		}
		if (cs.getPrimarySite() == null && cs.getReferralsDefinition() != null) {
			cs.setPrimarySite(cs.getReferralsDefinition().getSpeciality());
		}

		// Careteam and primary clinician
		List<User> lUserList = null;
		String selectedClinician = referralPatientDto.getSelectedClinician();
		if (StringUtils.isNotEmpty(selectedClinician)) {
			// Captures the previous choice for the audit. This is the old clinician's username, or
			// "any" when the referral is flagged as a team referral, or otherwise empty.
			String clinicianOld = "";
			if (cs.getPrimaryClinician() != null) {
				clinicianOld = cs.getPrimaryClinician().getUsername();
			} else if (cs.getReferralDetails() != null && Boolean.TRUE.equals(cs.getReferralDetails().getTeam())) {
				clinicianOld = "any";
			}

			// "Any", in any case, turns the team flag on and leaves the primary clinician as it
			// is. Any other value turns the flag off and sets the first user findByUsernames
			// returns. If no user is found, the old clinician is kept.
			if (selectedClinician.equalsIgnoreCase("any")) {
				// any team memeber / logged in spoke clinician should see the case
				if (cs.getReferralDetails() != null) {
					cs.getReferralDetails().setTeam(true);
				}
			} else {
				if (cs.getReferralDetails() != null) {
					cs.getReferralDetails().setTeam(false);
				}
				//Check if this a clinician that exist in the system
				lUserList = userDao.findByUsernames(selectedClinician);
				if (lUserList != null && lUserList.size() > 0) {
					cs.setPrimaryClinician(lUserList.get(0));
				}
			}

			// Add to audit for clinician change
			String auditAction = "";
			// A previous choice that was empty is logged as a creation, and one that differs is
			// logged as an update. The compare is case-sensitive, so an earlier "any" against a
			// selected "Any" is logged as an update. Equal values write no audit record.
			if (StringUtils.isEmpty(clinicianOld)) {
				auditAction = "Primary Clinician Created";
			} else if (!clinicianOld.equals(selectedClinician)) {
				auditAction = "Primary Clinician Updated";
			}
			if (StringUtils.isNotEmpty(auditAction)) {
				// The audit message uses the found user's full name, or otherwise the raw selected
				// value such as "Any".
				String clinicianName = (lUserList != null && lUserList.size() > 0) ? lUserList.get(0).getFullName() : selectedClinician;
				String patientMsg = "Primary clinician changed to " + clinicianName + "  for patient: "
						+ referralPatientDto.getReferralPatient().getFullName() + ", NHS Number: "
						+ referralPatientDto.getReferralPatient().getNhsNumber();

				Auditor.logAuditRecords(currentUser.getId(), referralPatient.getId(), auditAction, patientMsg, "REFERRALS", null);
			}
		}

		/*
		 * Set start date for this careSpell
		 */
		if(cs.getStartDate()==null){
			cs.setStartDate(new Date());
		}
		cs.setModifiedDate(new Date());

		// Referral details data
		if(cs.getReferralDetails()!=null) {
			// Set referred from user to current logged in spoke user if referred from user is not set already
			User lReferredFrom = cs.getReferralDetails().getReferredFromUser();
			// The current user becomes the referrer only when none is recorded. By contrast, the
			// referring hospital set below is overwritten with the current user's hospital on
			// every save.
			if(lReferredFrom == null){
				cs.getReferralDetails().setReferredFromUser(currentUser);
			}

			//SET REFERRAL STATUS
			if(cs.getReferralDetails().getReferralStatus()==null){
				// A new referral starts as ReferralsUtil.STATUS_INCOMPLETE, and an existing status
				// is kept.
				cs.getReferralDetails().setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
			}
			//End of set referral status

			// Set the logged in user hospital as the referredFromHospital
			cs.getReferralDetails().setReferringFromHospitalId(currentUser.getHospital().getId());

			if(cs.getReferralDetails().getReferringSpecialistUser() != null){
				cs.getReferralDetails().setReferringSpecialistUser(cs.getReferralDetails().getReferringSpecialistUser());
			}

			//get the type of referral & set the service class accordingly
			ReferralService lReferralService = chooseReferralService(cs.getReferralDetails().getReferralMethod());
			//call general details & & save operations in correct referral service class
			lReferralService.setReferralMethodDetails(referralPatientDto,currentUser,cs.getReferralDetails());
		}
		// The spell is attached to the patient before the second save so that it is written with
		// the patient. The saved copy is then found again by its guid and put back on the DTO.
		referralPatient.addCareSpellForReferrals(cs);

		referralPatient = patientDao.saveOrUpdate(referralPatient);
		cs = referralPatient.getCarespellByGuid(cs.getGuid());

		//Call patient record exporter
		PatientXMLArchiver.exportPatientRecordToXML(referralPatient, currentUser);
		// The DTO is updated only after the XML export. An exception from the export or the final
		// audit therefore reaches savePatientDetails after both database writes have run.
		referralPatientDto.setReferralPatient(referralPatient);
		referralPatientDto.setCurrentCareSpell(cs);

		String patientMsg="Patient: "+referralPatientDto.getReferralPatient().getFullName()+", NHS Number: "+referralPatientDto.getReferralPatient().getNhsNumber();
		Auditor.logAuditRecords(currentUser.getId(), referralPatient.getId(), patientAuditAction, patientMsg, "REFERRALS", null);
	}

	@Override
	public void setReferralService(Integer referralMethod) {
		chooseReferralService(referralMethod);
	}

	/**
	 * Stores and returns the service chosen for referralMethod; the caller uses the returned
	 * service, so another request changing the shared field in between does not affect it.
	 */
	private ReferralService chooseReferralService(Integer referralMethod) {
		/*
		 * Set referralService class based on
		 * referralMethod
		 */
		ReferralService chosen = referralService;
		if(referralMethod==null){
			// A null referral method selects the spoke-to-hub service, and the values 0 to 4
			// select the beans named below. Any other value leaves the previously chosen service
			// in place.
			chosen= (ReferralService) SpringApplicationContext.getBean("spokeToHubReferralService");//spoke to hub
		}
		else{
			switch (referralMethod) {
			case ReferralsUtil.METHOD_DEPARTMENTALREFERRALS://departmental
				chosen= (ReferralService) SpringApplicationContext.getBean("departmentalReferralService");
				break;
			case ReferralsUtil.METHOD_HUBTOSPOKEREFERRALS://hub to spoke
				chosen= (ReferralService) SpringApplicationContext.getBean("hubToSpokeReferralService");
				break;
			case ReferralsUtil.METHOD_SERVERTOSERVERREFERRALS://server
				chosen= (ReferralService) SpringApplicationContext.getBean("serverToServerReferralService");
				break;
			case ReferralsUtil.METHOD_TONHSeREFERRALS://to nhs
				chosen= (ReferralService) SpringApplicationContext.getBean("toNHSeReferralService");
				break;
			case ReferralsUtil.METHOD_FROMNHSeREFERRALS://from nhs
				// Case 4 falls into default, which only breaks, so the result is the same as
				// ending with a break.
				chosen= (ReferralService) SpringApplicationContext.getBean("fromNHSeReferralService");

			default:	
				break;
			}
		}		
		referralService = chosen;
		return chosen;
	}

	@Override
	public void updateReferralDetailsStatus(ReferralDetails referralDetails, Integer statusAddedToMeeting) {
		// The status is set on the passed details. The patient is then reloaded, and the details
		// are attached to its care spell with the same id, so the change is saved through the
		// patient.
		referralDetails.setReferralStatus(statusAddedToMeeting);
		Patient patient = null;
		patient = patientDao.load(referralDetails.getCareSpell().getPatient().getId());
		CareSpell careSpell = patient.getCarespellById(referralDetails.getCareSpell().getId());
		careSpell.setReferralDetails(referralDetails);
		patient.addCareSpellForReferrals(careSpell);
		patientDao.saveOrUpdate(patient);
	}

	@Override
	public List<ReferralDetails> loadReferralsToBeNotified() {

		// Delegated to the DAO unchanged.
		return referralDetailsDao.loadReferralsToBeNotified();
	}

	@Override
	public List<ReferralDetails> loadAckToBeNotified() {

		// Delegated to the DAO unchanged.
		return referralDetailsDao.loadAckToBeNotified();
	}

	@Override
	public void saveOrUpdate(ReferralDetails referralDetails) {
		// A null referral id marks a new record, which is saved; any other record is merged.
		if(referralDetails.getReferralId() == null){
			referralDetailsDao.save(referralDetails);
		}
		else{
			referralDetailsDao.merge(referralDetails);
		}		
	}

	@Override
	public boolean checkIfNhsNumberExists(Patient patient) {
		// An empty NHS number is never a duplicate. For a new patient, any listed patient with the
		// number counts as a duplicate. For an existing patient, the DAO check is given the number
		// together with this patient's id.
		if(patient.getId()==null){//save
			if(StringUtils.isNotEmpty(patient.getNhsNumber()) && patientDao.list(null, patient.getNhsNumber(), null, null).size()>0){
				return true;
			}
		}
		else{//update
			if(StringUtils.isNotEmpty(patient.getNhsNumber()) && patientDao.checkIfDuplicateNhsNum(patient.getNhsNumber(),patient.getId()).size()>0){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkIfHospitalNumberExists(Patient patient) {
		if(StringUtils.isNotEmpty(patient.getHospitalNumber())){
			// An empty hospital number is never a duplicate. For a new patient any match is a
			// duplicate, and for an existing patient two or more matches are. A single match is a
			// duplicate only when it is another patient: patient 12 matching only itself returns
			// false.
			List<Patient> patientList = patientDao.list(null, null, patient.getHospitalNumber(),null);	
			if(patient.getId() == null){
				if(patientList.size()>0){
					return true;
				}			
			}
			else{
				if(patientList.size()>1){
					return true;
				}
				else if(patientList.size()==1){
					if(patientList.get(0).getId().equals(patient.getId())){
						//Same patient, so accept the hospital number
						return false;
					}
					else{
						return true;
					}
				}			
			}
		}
		
		return false;
	}



}
