/*
 * Receives patient referrals from external hospitals through a web service and writes them into
 * the local patient store. A referring hospital first logs in with its code, password and secret
 * hash to get a session token, and every later call must carry that token. Most calls also check
 * the referring user. A referral import unmarshals a patient record XML document with Castor,
 * saves the patient, builds two care spells, imports consultation notes and comments, and then
 * calls back to the external hospital with the new care spell. Update, response-sent and
 * acknowledgement calls find existing patients and care spells by guid.
 */
package com.ralvovio.webservices.service.impl;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.emdt.spring.CommentsWrapper;
import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.emdt.utils.FormInstanceHelper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.FormSummaryMapOrder;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.service.ResponsesService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webservices.dto.ReferringSpeciality;
import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;
import com.ralvovio.webservices.emdtservice.v1.utils.ReceiveReferralsUtil;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;
import com.ralvovio.webservices.exceptions.ServiceException;
import com.ralvovio.webservices.service.ProcessHospitalReferrals;
import com.ralvovio.webservices.service.ReferToHospitalService;
import com.ralvovio.webservices.service.token.ServiceTransactionInfoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

/**
 * Spring bean named processHospitalReferrals whose collaborators are all field-injected; it keeps
 * no per-request state, so each public method works only from its argument and the DAOs.
 */
@Service("processHospitalReferrals")
public class ProcessHospitalReferralsImpl implements ProcessHospitalReferrals {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessHospitalReferralsImpl.class);
    
    /**
     * Supplies both the central hub hospital, which is this installation, and external hospitals
     * looked up by organisation code.
     */
    @Autowired
    private HospitalsDAO hospitalsDao;
    
    @Autowired
    private HibernateReferralsDefinitionDAO referralsDefinitionDao;
    
    /**
     * Checks received session tokens and referring users, issues new tokens, and computes the
     * private key shared by a pair of hospitals.
     */
    @Autowired
    private ServiceTransactionInfoUtil transactionInfoUtil;
    
    @Autowired
    private PatientDAO patientDao;
    
    @Autowired
    private ConsultationNoteDAO consultationNoteDao;

    @Autowired
    private UserDAO userDao;
    
    @Autowired
    private CareSpellDAO careSpellDao;
    
    @Autowired
    private  CommentsDAO commentsDao;
    
    /**
     * Used only by updateSourceWithDestCarespell to build the outbound client, login request and
     * referral request for the callback to the external hospital.
     */
    @Autowired
    private ReferToHospitalService referToHospitalService;
    
    @Autowired
    private ResponsesService responsesService;
    

    /**
     * Normal paths end in a LoginResponse: TOKEN_GENERATED_SUCCESSFULLY with a token when the
     * secret hash matches, otherwise TOKEN_GENERATION_FAILED with a null session key. Only
     * ServiceException is caught and turned into the failure response. The Exception and
     * SecurityException thrown by validateHospitalLoginRequest reach the caller.
     */
    @Override
    public LoginResponse authenticateReferringHospital(final HospitalLoginRequest hospitalLoginRequest) throws Exception {
      
        final LoginResponse response = new LoginResponse();
        String token = null;
      
        try {
             Hospitals externalHospital = validateHospitalLoginRequest(hospitalLoginRequest);
             Hospitals hubHospital = hospitalsDao.getCentralHubHospital();
             // The expected secret is computed from both the external and the hub hospital, so a
             // hash sent by the caller matches only for that pair.
             final String secretHash = transactionInfoUtil.getHospitalsPrivateKey(externalHospital, hubHospital);
             // The locally computed value is the receiver of equals, so a request with a null hash
             // gets the failure response instead of throwing.
             if (secretHash.equals(hospitalLoginRequest.getSecretHash())) {
                token = transactionInfoUtil.generateUniqueReferralToken(hospitalLoginRequest);
                response.setResponseMessage("TOKEN_GENERATED_SUCCESSFULLY");
                response.setSessionKey(token);
                LOGGER.debug("TOKEN_GENERATED_SUCCESSFULLY");
                return response;
            }
        } catch (ServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }
        // Reached on a hash mismatch or a caught ServiceException; the token is still null at this
        // point.
        response.setResponseMessage("TOKEN_GENERATION_FAILED");
        response.setSessionKey(token);

      return response;
    }

    /**
     * Checks run in this order: the request is present, the hospital code and password are
     * present, a hospital with that organisation code exists, and its stored password is equal to
     * the one sent. A wrong password throws SecurityException and every other failure throws
     * Exception. The loaded hospital is returned so the caller can compute the shared key.
     */
    private Hospitals validateHospitalLoginRequest(final HospitalLoginRequest hospitalLoginRequest) throws Exception {
        
        if (hospitalLoginRequest == null) {
            LOGGER.info("invalid Login Request");
            throw new Exception("invalid Login Request");
        }
        
        if (hospitalLoginRequest.getHospitalCode() == null || hospitalLoginRequest.getPassword() == null) {
            LOGGER.info("invalid Hospital Login Request");
            throw new Exception("invalid  Hospital Login Request parameters");
        } 
        
        Hospitals externalHospital = hospitalsDao.loadHospitalByOrgCode(hospitalLoginRequest.getHospitalCode());
        if (externalHospital == null) {
            final String mes = "Hospital with code : " + hospitalLoginRequest.getHospitalCode() + " doesn't exist" ;
            LOGGER.error(mes);
            throw new Exception(mes);
        }
        
        if (!externalHospital.getPassword().equals(hospitalLoginRequest.getPassword())) {
            
            throw new SecurityException("Bad credentials");
        }
        
        return externalHospital;
    }

    /**
     * With a valid token, turns every referral definition into a ReferringSpeciality and tags the
     * response with the hub hospital's code. An invalid token returns null instead of throwing, so
     * callers must check for null.
     */
    @Override
    public ReferringSpecialityResponse getReferringSpecialities(final String sessionKey) throws Exception {
        
        ReferringSpecialityResponse referringSpecialityResponse = null;
        
        if (transactionInfoUtil.hasValidReceivedToken(sessionKey)) {
            Hospitals hubHospital = hospitalsDao.getCentralHubHospital();
            List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionDao.list();
            
            referringSpecialityResponse = new ReferringSpecialityResponse();
            referringSpecialityResponse.setHospitalCode(hubHospital.getHospitalCode());
            List<ReferringSpeciality> referringSpecialityList = new ArrayList<ReferringSpeciality>();
            
            for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
                ReferringSpeciality referringSpeciality = new ReferringSpeciality();
                referringSpeciality.setTitle(referralsDefinition.getTitle());
                referringSpeciality.setSpeciality(referralsDefinition.getSpeciality());
                
                List<String> clinicians = new ArrayList<String>();
                for (User user : referralsDefinition.getClinicians()) {
                	clinicians.add(user.getUsername());
                }
                referringSpeciality.setClinicians(clinicians);
                
                List<String> formsAndSummaries = new ArrayList<String>();
                // Null entries and entries with empty names are skipped. Both spellings of an HTML
                // line break are replaced by a space, so "Referral<br/>Form" becomes "Referral
                // Form".
                for (FormSummaryMapOrder formSummaryMapOrder : referralsDefinition.getFormSummaryMapOrder()) {
                	if (formSummaryMapOrder != null && StringUtils.isNotEmpty(formSummaryMapOrder.getName())){
	                		String name = formSummaryMapOrder.getName().replaceAll("<br />", " ");
	                        name = name.replaceAll("<br/>", " ");
	                		formsAndSummaries.add(name);
                	}
                }
                referringSpeciality.setFormsAndSummaries(formsAndSummaries);
                referringSpecialityList.add(referringSpeciality);
            }
            referringSpecialityResponse.setReferringSpeciality(referringSpecialityList);
        }
        
        return referringSpecialityResponse;
    }

    /**
     * Returns false for an invalid token and throws when the token is valid but the referring user
     * is rejected. Otherwise it runs the full import and returns true. Exceptions from the import
     * propagate, so true means the import and the callback both finished.
     */
    @Override
    public boolean referralsExternalHospital(final ReceiveReferralRequest receiveReferralRequest) throws Exception {
        
        if (transactionInfoUtil.hasValidReceivedToken(receiveReferralRequest.getSessionKey())) {
        	if (!transactionInfoUtil.validateReferringUser(receiveReferralRequest)) {
                throw new Exception("invalid  referring Credentials");
        	}
        	Hospitals hubHospital = hospitalsDao.getCentralHubHospital();
            // The source hospital comes from the code in the request; its id is stamped on both
            // care spells built during the import.
            Hospitals externalHospital = hospitalsDao.loadHospitalByOrgCode(receiveReferralRequest.getSrcHospitalCode());
            importPatientRecord(receiveReferralRequest, hubHospital, externalHospital);
            return true;
        } 
        
        return false;
    }

    /**
     * The patient is saved twice. The first save, without care spells, gives the care spells a
     * saved patient to point to. The second save includes both care spells, so the new one can be
     * found with its id before notes are attached to it and before the callback. A null document
     * ends in the exception at the bottom.
     */
    private void importPatientRecord(ReceiveReferralRequest receiveReferralRequest, Hospitals hubHospital, Hospitals externalHospital) throws Exception {
        	
        Document document = ReceiveReferralsUtil.getPatientRecordDocument(receiveReferralRequest.getFile());
        if (document != null) {
            Mapping m = SerialiseContextCastorMapping.getMapping();
            // A new Unmarshaller is built on each call and given the shared serialisation mapping.
            Unmarshaller unmarshaller = new Unmarshaller();
            try {
                boolean patientExists = false;
                unmarshaller.setMapping(m);
                PatientRecord patientRecord = null;

                patientRecord = (PatientRecord) unmarshaller.unmarshal(document);

                if(patientRecord != null) {
                    Patient importedPatient = patientRecord.getPatient();
                    // Patients are matched by NHS number. An existing patient with a different
                    // guid makes the import fail. The same guid means the same patient was sent
                    // again, so the imported copy takes the existing id and is updated rather than
                    // inserted.
                    Patient existingPatient = patientDao.getPatientByNhsNumber(importedPatient.getNhsNumber());
                    if(existingPatient != null) {
                    	//duplicate patient
                    	if (!existingPatient.getGuid().equals(importedPatient.getGuid())){
                    		final String mes = "Patient imported failed , Duplicate Patient.";
                    		LOGGER.error(mes);
                            throw new Exception(mes);
                    	}
                    	importedPatient.setId(existingPatient.getId());
                    	patientExists = true;
                    }
                    // Only the last care spell in the imported list is used; the imported patient
                    // must have at least one. It supplies the users, speciality and referral
                    // details for both care spells built below.
                    CareSpell importedPatientCareSpell = importedPatient.getCareSpells().get(importedPatient.getCareSpells().size()-1);
                    
                    //careSpell for the requested referrals 
                    String requestedSpeciality = receiveReferralRequest.getSpecaility();
                    // Two specialities are in play: the one the request asks for, used for the new
                    // care spell, and the one on the imported care spell, which is re-pointed to
                    // the local definition. Only the first definition in each looked-up list is
                    // used.
                    String importedSpeciality = importedPatientCareSpell.getReferralDetails().getReferralsDefinition().getSpeciality();
                    List<ReferralsDefinition> referralsDefinitionRequested = referralsDefinitionDao.getReferralsDefinitionBySpeciality(requestedSpeciality);
                    List<ReferralsDefinition> referralsDefinitionImported = referralsDefinitionDao.getReferralsDefinitionBySpeciality(importedSpeciality);
                    String selectedClinician = receiveReferralRequest.getClinicianUsername();
               
                    // The name is "Any" when the imported care spell has no primary clinician and
                    // is a team referral; otherwise the primary clinician must be present and its
                    // username is used.
                    String importedpcUserName = (importedPatientCareSpell.getPrimaryClinician() == null && importedPatientCareSpell.getReferralDetails().getTeam()) ? "Any"   :  importedPatientCareSpell.getPrimaryClinician().getUsername();                  
                    String referredFromUserName = importedPatientCareSpell.getReferralDetails().getReferredFromUser().getUsername();
                    String referredToUserName = importedPatientCareSpell.getReferralDetails().getReferredToUser().getUsername();

                    // Usernames are resolved to local users, and a name with no match gives null.
                    // referredFrom is used for its id just below, so the referring user must exist
                    // locally.
                    User importedpc = getUserByUserName(importedpcUserName);
                    User referredToUser = getUserByUserName(referredToUserName);
                    User referredFrom   = getUserByUserName(referredFromUserName);
                    User primaryClinician   = getUserByUserName(selectedClinician);

                    // A copy of the imported patient, with its care spells cleared, is saved
                    // first. It is flagged as external and not referred out, and its admitting
                    // physician is the referring user's id.
                    Patient referralPatient = Patient.copy(importedPatient);
                    LOGGER.info("Loaded patient info from xml: " + importedPatient.getForename() + " " + importedPatient.getSurname() + ", NHS num=" + importedPatient.getNhsNumber() + ", Hosp num=" + importedPatient.getHospitalNumber());
                    referralPatient.getCareSpells().clear();
                    referralPatient.setModifiedDate(new Date());
                    referralPatient.setAdmittingPhysician(referredFrom.getId());
                    referralPatient.setExternalPatient(true);
                    referralPatient.setReferredOut(false);
                    // Reusing the existing id makes saveOrUpdate update the known patient instead
                    // of creating a second one.
                    if(patientExists) referralPatient.setId(importedPatient.getId());
                    referralPatient = patientDao.saveOrUpdate(referralPatient);
                    
                    //already created 
                    importedPatientCareSpell.setPatient (referralPatient);
                    // The imported care spell is attached to the saved patient and flagged as
                    // external. Its referral id is then cleared, its users and definition are
                    // replaced by local ones, and the external hospital is recorded as the
                    // hospital referred to.
                    importedPatientCareSpell.setExternalcs(true);
                    // The comparison ignores case, so the "Any" produced above selects a team
                    // referral.
                    if(importedpcUserName.equalsIgnoreCase("any")) {
	                    importedPatientCareSpell.getReferralDetails().setTeam(true);
                    }
                    else{
	                    importedPatientCareSpell.getReferralDetails().setTeam(false);
	                    importedPatientCareSpell.setPrimaryClinician(importedpc);
                    }
                    importedPatientCareSpell.getReferralDetails().setReferralId(null);
                    importedPatientCareSpell.getReferralDetails().setReferredFromUser(referredFrom);
                    importedPatientCareSpell.getReferralDetails().setReferredToUser(referredToUser);
                    importedPatientCareSpell.getReferralDetails().setReferralsDefinition(referralsDefinitionImported.get(0));
                    importedPatientCareSpell.getReferralDetails().setReferringToHospitalId(externalHospital.getId());
                    
                    // The new care spell is for the requested speciality. A clinician name of
                    // "any", in any case, makes it a team referral with no primary clinician. It
                    // gets the referred status and the external hospital as both referring-from
                    // and referring-to hospital. The job title, specialist username, hospital
                    // number, referral date and image transport are copied from the imported
                    // referral.
                    CareSpell cs =  new CareSpell ();
                    cs.setReferralDetails(new ReferralDetails());
                    cs.getReferralDetails ().setReferralsDefinition(referralsDefinitionRequested.get(0));
                    cs.setPrimarySite(referralsDefinitionRequested.get(0).getSpeciality());
                    if(selectedClinician.equalsIgnoreCase("any")) {
	                    cs.getReferralDetails().setTeam(true);
                    }else{
	                    cs.getReferralDetails().setTeam(false);
	                    cs.setPrimaryClinician(primaryClinician);
                    }
                    cs.setModifiedDate(new Date());
                    cs.getReferralDetails ().setReferredFromUser(referredFrom);
                    cs.getReferralDetails ().setReferredToUser(referredToUser);
                    cs.getReferralDetails ().setReferralStatus(ReferralsUtil.STATUS_REFERRED);
                    cs.getReferralDetails ().setReferringFromHospitalId(externalHospital.getId());
                    cs.getReferralDetails ().setReferringSpecialistJobTitle(importedPatientCareSpell.getReferralDetails ().getReferringSpecialistJobTitle());
                    cs.getReferralDetails ().setReferringSpecialistUserName(importedPatientCareSpell.getReferralDetails ().getReferringSpecialistUserName());
                    cs.getReferralDetails ().setReferringHospitalNumber(importedPatientCareSpell.getReferralDetails ().getReferringHospitalNumber());
                    cs.getReferralDetails ().setReferralDate(importedPatientCareSpell.getReferralDetails ().getReferralDate());
                    cs.getReferralDetails ().setImageTransport(importedPatientCareSpell.getReferralDetails ().getImageTransport());
                    cs.getReferralDetails ().setReferringToHospitalId(externalHospital.getId());
                    cs.setPatient(referralPatient);
                   
                    // Both care spells are added before the second save, so a single saveOrUpdate
                    // writes the patient with them.
                    referralPatient.addCareSpellForReferrals(importedPatientCareSpell);
                    referralPatient.addCareSpellForReferrals(cs);
                    
                    referralPatient = patientDao.saveOrUpdate(referralPatient);
                    
                    // The care spell is fetched by guid from the patient that the save returned,
                    // so later steps use that instance and its id rather than the local object.
                    cs = referralPatient.getCarespellByGuid(cs.getGuid());
                    LOGGER.debug("About to process consultation notes");
                    if(patientRecord.getConsultationNotes() != null) {
                        LOGGER.debug("Number of forms: " + patientRecord.getConsultationNotes().size());
                        for (ConsultationNoteExportWrapper cnw : patientRecord.getConsultationNotes()) {  
                        		// Each note is stored under the new care spell, and the referring
                        		// user's name is used for the application login inside
                        		// saveConsultationNote.
                        		saveConsultationNote(cnw, cs, referredFromUserName);               		                    		
                        }
                    } else {
                        LOGGER.info("No consultation notes found in import xml file");
                    }
                    
                    LOGGER.debug("About to process comments");
                    // Comments are handled after the notes because a comment tied to a note finds
                    // that note by guid. PatientForm comments are attached to the newly saved
                    // patient id.
                    if(!patientRecord.getCommentsWrapper().isEmpty()) {
                        for (CommentsWrapper commentsWrapper : patientRecord.getCommentsWrapper()) {  
                           Comments comments = convertCommentsWrapperToComment(commentsWrapper, referralPatient.getId());
                        	commentsDao.save(comments);           		                    		
                        }
                    } else {
                        LOGGER.info("No Comments found in import xml file");
                    }
                    
                    // Runs only after everything is saved and tells the external hospital about
                    // the new care spell.
                    updateSourceWithDestCarespell(referralPatient, cs, referredFrom, hubHospital, externalHospital);
                    
                }


            } catch (MappingException e) {
                // Each Castor exception is logged, printed and rethrown unchanged, so the caller
                // sees the original type.
                LOGGER.error("Got an error mapping the XML file:" + e);
                e.printStackTrace();
                throw e;
            } catch (MarshalException e) {
                LOGGER.error("Got an error reading the XML file:" + e);
                e.printStackTrace();
                throw e;
            } catch (ValidationException e) {
                LOGGER.error("validation error:" + e);
                e.printStackTrace();
                throw e;
            }
        } else {
            throw new Exception("error reading the patient record file");
        }
    }
    
    /**
     * Calls the external hospital back. It logs in with a login request built for the hub and
     * external pair, then sends a request for the saved patient with the hub's code as source. The
     * clinician sent is the care spell's primary clinician username, "Any" for a team referral, or
     * null when neither applies.
     */
    private void updateSourceWithDestCarespell(final Patient referralPatient, final CareSpell cs, final User user, final Hospitals hubHospital, final Hospitals externalHospital) throws ServiceException, Exception {
        
        ReceiveReferralService receiveReferralService = referToHospitalService.getReceiveReferralService(externalHospital);
        HospitalLoginRequest hospitalLoginRequest = referToHospitalService.getHospitalLoginRequest(hubHospital, externalHospital);
        LoginResponse loginResponse = receiveReferralService.authenticateLogin(hospitalLoginRequest);
        
        String srcHospitalCode = hubHospital.getHospitalCode();
        String primaryClinician = null;
        if (cs.getPrimaryClinician() != null) {
            primaryClinician = cs.getPrimaryClinician().getUsername();
        } else if(cs.getReferralDetails().getTeam()) {
            primaryClinician = "Any";
        }
        ReceiveReferralRequest receiveReferralRequest = referToHospitalService.getReceiveReferralRequest(loginResponse,referralPatient, user, srcHospitalCode, null, primaryClinician);
        
        receiveReferralService.updateSourceWithDestCarespell(receiveReferralRequest);
    }
    
	/**
	 * Copies the wrapper's fields. A comment with a patient guid and page name "PatientForm" is
	 * attached to the given patient id. Otherwise one with a consultation note guid is attached to
	 * the note found by that guid, which must already exist. Any other comment is attached to
	 * neither.
	 */
	private Comments convertCommentsWrapperToComment(CommentsWrapper commentsWrapper, Integer patientId) {
	    Comments comments = new Comments();
	    comments.setComment(commentsWrapper.getComment());
		comments.setDateOfComment(commentsWrapper.getDateOfComment());
		comments.setHospitalCode(commentsWrapper.getHospitalCode());
		comments.setPageName(commentsWrapper.getPageName());
		comments.setUserName(commentsWrapper.getUserName());
		comments.setGuid(commentsWrapper.getGuid());
		if(commentsWrapper.getPatientGuid()!=null && commentsWrapper.getPageName().equals("PatientForm")){
			comments.setPatientId(patientId);
		}else if (commentsWrapper.getConsultationNoteGuid() != null){
			ConsultationNote cn = consultationNoteDao.getConsultationNoteByGuid(commentsWrapper
					.getConsultationNoteGuid());
			comments.setConsultationNoteId(cn.getId());
		}
		return comments;
	}
	
    /**
     * Returns the first user found for the name, or null when there is none.
     */
    private User getUserByUserName(String referredFromUserName) {
        List<User> lUserList = userDao.findByUsernames(referredFromUserName);
        User lReferredFrom = null;
        if (!lUserList.isEmpty()) {
            lReferredFrom = lUserList.get(0);
        }
        return lReferredFrom;
    }

	/**
	 * Applies a record to data that already exists rather than creating a referral. The patient is
	 * found by guid instead of NHS number; a known patient gets the imported data copied in and
	 * merged, and an unknown patient is ignored. Unlike referralsExternalHospital, a bad token or
	 * bad credentials throws instead of returning false.
	 */
	@Override
	public void updateReferrals(ReceiveReferralRequest receiveReferralRequest)
			throws Exception {
		
		if (transactionInfoUtil.hasValidReceivedToken
				(receiveReferralRequest.getSessionKey()) && 
				transactionInfoUtil.validateReferringUser(receiveReferralRequest)) {
                Document document = ReceiveReferralsUtil.getPatientRecordDocument(receiveReferralRequest.getFile());        
                if (document != null) {
	                Mapping m = SerialiseContextCastorMapping.getMapping();
	                Unmarshaller unmarshaller = new Unmarshaller();
		            try {
		                unmarshaller.setMapping(m);
		                PatientRecord patientRecord = null;
		
		                patientRecord = (PatientRecord) unmarshaller.unmarshal(document);
		
		                if (patientRecord != null) {
		                   	
		                	Patient importedPatient = patientRecord.getPatient();
		                	if(importedPatient != null) {
		                		Patient existingPatient = patientDao.getPatientByGuid(importedPatient.getGuid());
		                		if ( existingPatient != null){
		                			existingPatient.copyDataFrom(importedPatient);
		                			patientDao.merge(existingPatient);
		                		}
		                	}
		                          
		                    LOGGER.debug("About to process consultation notes");
		                    if(patientRecord.getConsultationNotes() != null) {
		                        LOGGER.debug("Number of forms: " + patientRecord.getConsultationNotes().size());
		                        for (ConsultationNoteExportWrapper cnw : patientRecord.getConsultationNotes()) {  
		                        	// Each note names its own care spell by guid, and that care
		                        	// spell must exist locally because saveConsultationNote reads
		                        	// its id.
		                        	CareSpell cs = careSpellDao.getCarespellByGuid(cnw.getCareSpellGuid());
		                		    saveConsultationNote(cnw, cs, receiveReferralRequest.getUsername());                    		                    		
		                        }
		                    } else {
		                        LOGGER.info("No consultation notes found in import xml file");
		                    }
		                    if(!patientRecord.getCommentsWrapper().isEmpty()) {
		                        for (CommentsWrapper commentsWrapper : patientRecord.getCommentsWrapper()) {  
		                        	// Each comment finds its patient by its own guid. When none is
		                        	// found, a null id is passed and the comment is not attached
		                        	// to a patient.
		                        	Patient p = patientDao.getPatientByGuid(commentsWrapper.getPatientGuid());
		                        	Integer patientId = null;
		                        	if( p != null) {
		                        		patientId = p.getId();
		                        	}
		                        	Comments comments = convertCommentsWrapperToComment(commentsWrapper, patientId);
		                        	commentsDao.save(comments);           		                    		
		                        }
		                    } else {
		                        LOGGER.info("No Comments found in import xml file");
		                    }
		                }
		            } catch (MappingException e) {
		                LOGGER.error("Got an error mapping the XML file:" + e);
		                e.printStackTrace();
		                throw e;
		            } catch (MarshalException e) {
		                LOGGER.error("Got an error reading the XML file:" + e);
		                e.printStackTrace();
		                throw e;
		            } catch (ValidationException e) {
		                LOGGER.error("validation error:" + e);
		                e.printStackTrace();
		                throw e;
		            }
                } else {
                	throw new Exception("error reading the patient record file");
                }
         } else {
        	 throw new Exception("invalid session key or referring credentials");
         }
   }
	   
   /**
    * Logs in as the given user and picks the module named "emdt"; its form domain is needed to
    * find stored notes that match this one. That module must be present, or the form domain lookup
    * fails.
    */
   private void saveConsultationNote(final ConsultationNoteExportWrapper cnw, final CareSpell cs, final String username) {
	   
	   User user = getUserByUserName(username);
	   EMDTApplication emdt = null;
	   WebApp webapp = WebApp.login(user);
       Iterator modulesiterator = webapp.getModules();
       while (modulesiterator.hasNext()) {
           com.ralvovio.webapp.Module modules = (com.ralvovio.webapp.Module) modulesiterator.next();
           if (modules.getModuleInfo().getName().equals("emdt")) {
        	   emdt = (EMDTApplication) modules;
               break;
           }
       }
	   ConsultationNote cn = cnw.getConsultationNote();                    		
	   cn.setCareSpellId(cs.getId());
       LOGGER.debug("Importing form " + cn.getFormName());
       // New form values from the wrapper are put into the note's values by name, replacing
       // same-named entries, and the XML form of the values is rebuilt from the merged map.
       Map<String, FormValue> fmvtemp = cn.getValues();
       for(FormValue fv: cnw.getNewFormValues()){
       	fmvtemp.put(fv.getName(), fv);
       }                    	       
       cn.setValues(fmvtemp);
       cn.setXmlValues(cn.convertFormValuesToXml());
       LOGGER.debug("save cn " + cn.toString());   
       List<ConsultationNote> consultationNoteUpdateList = FormInstanceHelper.getConsultationNoteUpdateList(
  				cs, cn, emdt.getFormDomain());
       // a note sent before (an update) that no key value matches is known here by its guid
       if(consultationNoteUpdateList.isEmpty()) {
       	ConsultationNote sent = consultationNoteDao.getConsultationNoteByGuid(cn.getGuid());
       	if(sent != null) {
       		consultationNoteUpdateList.add(sent);
       	}
       }
       // Each matching stored note takes every incoming value: existing entries get the new
       // values, and missing ones are added as new FormValues that copy the instance id, name and
       // values. Keys present only on the stored note are kept. For example, stored {a:1, b:2} and
       // incoming {a:5, c:7} give {a:5, b:2, c:7}. Only when nothing matches is the incoming note
       // saved as a new one.
       if(consultationNoteUpdateList != null && !(consultationNoteUpdateList.isEmpty())) {
	        for (ConsultationNote consultationNote : consultationNoteUpdateList) {
	        	Map<String, FormValue> formValueMap = consultationNote.getValues();
	        	for (String key: cn.getValues().keySet()) {
	        		FormValue formValue = cn.getValues().get(key);
	        		FormValue formValue1 = consultationNote.getValues().get(key);
	        		if(formValue != null && formValue1 != null)
	        		    formValue1.setValues(formValue.getValues());
	        		else if(formValue != null && formValue1 == null){
	        			formValue1 = new FormValue();
	        			formValue1.setFvInstanceId(formValue.getFvInstanceId());
	        			formValue1.setName(formValue.getName());
	        			formValue1.setValues(formValue.getValues());
	        		}
	        		formValueMap.put(key, formValue1);
	        	}
	        	consultationNote.setValues(formValueMap);
	        	consultationNoteDao.saveOrUpdate(consultationNote);
	        }
       } else {                  	
	       	consultationNoteDao.saveOrUpdate(cn);                    		
       }
   }
   
   /**
    * After the token and user checks, finds the care spell by guid, which must exist, and the user
    * by name, then records that a response was sent for the care spell's patient.
    */
   @Override
    public void updateResponseSent(ReceiveReferralRequest receiveReferralRequest)
				throws Exception{
	   if (transactionInfoUtil.hasValidReceivedToken
				(receiveReferralRequest.getSessionKey()) && 
				transactionInfoUtil.validateReferringUser(receiveReferralRequest)) {
               String careSpellGuid = receiveReferralRequest.getCarespellGuid();
               final CareSpell cs = careSpellDao.getCarespellByGuid(careSpellGuid);
               final User user = getUserByUserName(receiveReferralRequest.getUsername());
               responsesService.saveResponseSent(cs.getPatient(), cs, user);
	   } else {
		   throw new Exception("invalid session key or referring credentials");
	   }
	 }
   /**
    * Uses the same checks and lookups as updateResponseSent, but marks the referral on that care
    * spell as complete, passing the patient's id.
    */
   @Override
		public void updateAcknowledgement(ReceiveReferralRequest receiveReferralRequest) throws Exception  {
	   if (transactionInfoUtil.hasValidReceivedToken
				(receiveReferralRequest.getSessionKey()) && 
				transactionInfoUtil.validateReferringUser(receiveReferralRequest)) {
               String careSpellGuid = receiveReferralRequest.getCarespellGuid();
               final CareSpell cs = careSpellDao.getCarespellByGuid(careSpellGuid);
               final User user = getUserByUserName(receiveReferralRequest.getUsername());
               responsesService.saveReferralAsComplete(cs.getPatient().getId(), cs, user);
	   } else {
		   throw new Exception("invalid session key or referring credentials");
	   }
    }
  }
