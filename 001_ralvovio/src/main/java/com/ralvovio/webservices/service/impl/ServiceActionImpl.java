/*
 * Serves the web-service operations: issuing session tokens, listing patient worklists and
 * meetings, sending and acknowledging referral responses, creating patient referrals, saving form
 * notes with attachments, describing referral pathways and submitting a referral to the hub. Most
 * public methods first pass the request to ValidateRequestService, which returns a validity flag
 * with the resolved user and patient. They then check the request's session key with
 * ServiceTransactionInfoUtil before doing any work, so a client calls authenticateLogin first and
 * sends the returned key with later requests. Methods that work on a patient treat the last entry
 * of the patient's care-spell list as the current care spell. Storage and business rules are
 * delegated to the injected DAOs and services.
 */
package com.ralvovio.webservices.service.impl;

import com.ralvovio.autoforms.FileUploadDispatcher;
import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.CNReferences;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.LockData;
import com.ralvovio.emdt.NotificationEngine;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.FormInstanceHelper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralSummaryService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.service.ResponsesService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Module;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.AFObjectService;
import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.FormFieldMetaData;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.MeetingListRequest;
import com.ralvovio.webservices.entity.MeetingListRespone;
import com.ralvovio.webservices.entity.MeetingPatientsRequest;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.PatientWorkListResponse;
import com.ralvovio.webservices.entity.ReferralPathways;
import com.ralvovio.webservices.entity.ReferralsDefinitionFormsWS;
import com.ralvovio.webservices.entity.ReferralsSummaryResponse;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.ReferringResponse;
import com.ralvovio.webservices.entity.RequestValidationResponse;
import com.ralvovio.webservices.entity.SendResponseRequest;
import com.ralvovio.webservices.exceptions.ServiceException;
import com.ralvovio.webservices.service.ServiceAction;
import com.ralvovio.webservices.service.ValidateRequestService;
import com.ralvovio.webservices.service.token.ServiceTransactionInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named "serviceAction". Its only fields are the logger, a constant
 * and injected collaborators, so it holds no per-request state.
 */
@Service("serviceAction")
public class ServiceActionImpl implements ServiceAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceActionImpl.class);
	/**
	 * Group name used in two places: as the key of the mandatory-forms map when picking imaging
	 * form names in saveNote, and to mark image forms when building pathways in
	 * getReferralPathwayForAPatient.
	 */
	private static final String IMAGES_AND_REPORTS = "Images and Reports";

	@Autowired
	private PatientDAO patientDao;

	@Autowired
	private ConsultationNoteDAO consultationNoteDao;

	@Autowired
	private AFObjectService afObjectService;

	@Autowired
	private HospitalsDAO hospitalsDao;

	/**
	 * Issues session tokens in authenticateLogin and, in every other request method, decides
	 * whether the session key a request carries is accepted.
	 */
	@Autowired
	private ServiceTransactionInfoUtil transactionInfoUtil;
	@Autowired
	private ResponsesService responsesService;

	@Autowired
	private ReferralsDefinitionService referralsDefinitionService;

	/**
	 * Each validate call returns a RequestValidationResponse; callers read getValidReq() and,
	 * where needed, the user and patient it resolved from the request.
	 */
	@Autowired
	private ValidateRequestService validateRequestService;
	@Autowired
	private ReferralsPatientService referralsPatientService;
	
	@Autowired
	private ReferralSummaryService referralSummaryService;
	
	@Autowired
	private PatientService patientService;
	
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private UserDAO userDao;
	
	/**
	 * Returns a token only when the request validates. A ServiceException from validation or token
	 * generation is logged and turns into the failure response, while any other exception
	 * propagates to the caller.
	 */
	@Override
	public LoginResponse authenticateLogin(LoginRequest request) throws ServiceException, Exception {
		LOGGER.debug("Get Token");
		LoginResponse response = new LoginResponse();
		String token = null;
		try {
			RequestValidationResponse validateReqResponse = validateRequestService.validateTokenRequest(request); 
			boolean validReq = validateReqResponse.getValidReq();
		
			if(validReq){
				token = transactionInfoUtil.generateUniqueToken(request);
				response.setSessionKey(token);
				response.setResponseMessage("TOKEN_GENERATED_SUCCESSFULLY");
				LOGGER.debug("TOKEN_GENERATED_SUCCESSFULLY");
				return response;
			}	
		
		} catch (ServiceException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Reached when validation fails or a ServiceException was caught. token keeps whatever
		// value it had at that point, and in both of these cases it is never set by a completed
		// generation.
		response.setResponseMessage("TOKEN_GENERATION_FAILED");
		response.setSessionKey(token);
		return response;
	}

	/**
	 * An invalid request or an unaccepted session key returns a response whose result and patient
	 * list were never set, instead of raising an error. Only a RuntimeException during the lookup
	 * becomes a checked Exception.
	 */
	@Override
	public PatientWorkListResponse getPatientWorklist(PatientWorkListRequest patientWorkListRequest) throws Exception{
		PatientWorkListResponse patientWorkListResponse = new PatientWorkListResponse();
		
		RequestValidationResponse validateReqResponse = validateRequestService.validatePatientWorkListRequest(patientWorkListRequest); // validate patientWorkList request
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		
		if(validReq){
			List<Patient> patients = null;
			if(transactionInfoUtil.hasValidReceivedToken(patientWorkListRequest.getSessionKey())){
				try{
					// The DAO filters by an array of tracking statuses, so the single requested
					// status is wrapped in a one-element array.
					Integer[] trackingStatusCode  = {patientWorkListRequest.getTrackingStatusCode()};
					WebApp webapp = WebApp.login(user); 
					// For the incomplete status the user array goes in the DAO's fifth argument,
					// built by constructFromUsersArray; for any other status the array from
					// constructToUsersArray goes in the fourth argument. Both queries also pass
					// "active" and the status array.
					if(patientWorkListRequest.getTrackingStatusCode() == ReferralsUtil.STATUS_INCOMPLETE){
						String[] fromUsers = UsersByRolesUtil.constructFromUsersArray(webapp);
						patients = patientDao.listExistingPatients(null, null, null,
								null, fromUsers, null, "active", trackingStatusCode);
					} else{
						String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
						patients = patientDao.listExistingPatients(null, null, null, toUsers, null, null, "active", trackingStatusCode);
					}
				}catch(RuntimeException e){
					LOGGER.info("Failed to fetch  PatientWorkList");
					// The runtime failure is rethrown as a checked Exception whose message is the
					// fixed text with the cause's message appended directly after it.
					throw new Exception("Failed to fetch  PatientWorkList"+e.getMessage());
				}
				patientWorkListResponse.setResult("Success");
				patientWorkListResponse.setPatientList(patients);
			}	
		}		
		
		return patientWorkListResponse;
	}

	/**
	 * Returns true only after the response note is saved and the sent response is recorded. An
	 * invalid request, an unaccepted key or a null note returns false.
	 */
	@Override
	public Boolean sendResponse(SendResponseRequest sendResponseRequest) throws Exception {
		boolean result = false;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateSendResponseRequest(sendResponseRequest); // validate send response request
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		Patient patient = validateReqResponse.getPatient();
		
		if(validReq && transactionInfoUtil.hasValidReceivedToken(sendResponseRequest.getSessionKey())){
			try{
				ConsultationNote note = createResponse(sendResponseRequest, user, patient);
				if(note !=null){
					consultationNoteDao.saveOrUpdate(note);
					// The care spell recorded as the target of the response is looked up by the id
					// the new note was created with, so it matches the spell the note belongs to.
					responsesService.saveResponseSent(patient, patient.getCarespellById(note.getCareSpellId()), user);
					result = true;
				}
			}catch(RuntimeException e){
				LOGGER.info("Failed to send  response");
				throw new Exception("Failed to send  response "+e.getMessage());
			}
		}
		
		return result;
	}
	/**
	 * Builds an unsaved note for the "/EMDT/Referrals/Response" form on the patient's last care
	 * spell. Response, title and date of information are written only when supplied: a null or
	 * empty string, or a null date, leaves that field out of the note.
	 */
	private ConsultationNote createResponse(SendResponseRequest sendResponseRequest, User user, Patient patient) throws Exception{
		
		ConsultationNote note = null;
		// The last list element is taken as the current care spell. With an empty list the index
		// is -1, which List.get rejects with an exception.
		CareSpell currentCareSpell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
		if(currentCareSpell != null ) {
			note = new ConsultationNote("/EMDT/Referrals/Response", currentCareSpell);
			note.setCreationDate(new Date());
			note.setDeleted(false);
			note.setEditable(true);
			note.setLocked(false);
			note.setModifiedDate(new Date());
			note.setModifiedByUser(user);
			note.setSelected(false);
			if(!StringUtils.isEmpty(sendResponseRequest.getResponse())){
				note.putValue("Response", ValueData.getValueData(sendResponseRequest.getResponse(), null));
			}
			if(!StringUtils.isEmpty(sendResponseRequest.getTitle())){
				note.putValue("title", ValueData.getValueData(sendResponseRequest.getTitle(), null));
			}
			if(sendResponseRequest.getDateOfInformation() != null){
				// The date is stored as text in day/month/four-digit-year form, not as a date
				// value.
				note.putValue("dateOfInformation", ValueData.getValueData(CalendarUtils.formatDate(sendResponseRequest.getDateOfInformation(),"dd/MM/yyyy"), null));
			}
		} else if (patient == null) {
			LOGGER.info("problem fatching carespell for patient.");
			throw new Exception("problem fatching carespell for patient.");
		}
		return note;
	}

	/**
	 * Marks the referral on the patient's last care spell as complete for the calling user. The
	 * token is checked inside the try, so only a RuntimeException raised by the token check or the
	 * save is wrapped into a checked Exception.
	 */
	@Override
	public Boolean acknowledgeResponse(AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception {
		boolean result = false;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateAcknowledgeResponseRequest(acknowledgeResponseRequest); // validate acknowledge response request
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		Patient patient = validateReqResponse.getPatient();
		if(validReq ){
			try{
				if(transactionInfoUtil.hasValidReceivedToken(acknowledgeResponseRequest.getSessionKey())){
					CareSpell carespell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
					responsesService.saveReferralAsComplete(patient.getId(), carespell, user);
					result = true;
				}
			}catch(RuntimeException e){
				LOGGER.info("Failed to send  response");
				throw new Exception("Failed to acknowledge response"+e.getMessage());
			}
		}
		
		return result;
	}

	/**
	 * Unlike the worklist methods, an invalid request throws here. A valid request with an
	 * unaccepted key still returns an empty response.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ReferringResponse getReferringDetails(ReferringRequest referringRequest) throws Exception {
		ReferringResponse referringResponse = new ReferringResponse();
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateReferringRequest(referringRequest);
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		
		if(validReq){
			if(transactionInfoUtil.hasValidReceivedToken(referringRequest.getSessionKey())){
				try{	
					List<ReferralPathways> referralPathwaysList = referralsDefinitionService.listReferralPathways();
					referringResponse.setReferralPathwaysList(referralPathwaysList);
					WebApp webapp = WebApp.login(user);
					// The response lists only the usernames of the users the logged-in WebApp
					// returns for the hospital. When there are none, the specialist list is never
					// set.
					List<User> userList = webapp.getUsersByHospital();
					if(!userList.isEmpty()){
						List<String> referringSpecialist = new ArrayList<String>();
						for(User specialist : userList){
							referringSpecialist.add(specialist.getUsername());
						}
						referringResponse.setReferringSpecialist(referringSpecialist);
					}	
					
					// The client names the EMDT lists it wants. Lists are kept in the list
					// manager's order, not the request's order, and names that match no list are
					// dropped without error.
					if(!referringRequest.getToBeFetchedList().isEmpty()){
						List<NamedList> nlComplete = webapp.getListManager().getLists("EMDT");
						List<NamedList> nl = new ArrayList<NamedList>();
						List<String> toBeFetchedList = referringRequest.getToBeFetchedList();
						for(NamedList namedList : nlComplete){
							if(toBeFetchedList.contains(namedList.getName())){
								nl.add(namedList);
							}
						}
						referringResponse.setNl(nl);
					}			
					
				}catch(RuntimeException e){
					LOGGER.info("Failed to fetch  referral Pathways");
					throw new Exception("Failed to fetch  referral Pathways "+e.getMessage());
				}
			}
				
		}else{
			LOGGER.info("Invalid Request Parameters");
			throw new Exception("Invalid Request Parameters, session key not specified.");
		}
		
		
		return referringResponse;
	}

	/**
	 * Every exception, including the duplicate-patient messages from validatePatientData, is
	 * caught and rethrown with the "Failed to create Patient " prefix. The method therefore
	 * returns true or throws, apart from the invalid-request and unaccepted-key cases, which
	 * return false.
	 */
	@Override
	public Boolean createPatientReferral(CreatePatientRequest createPatientRequest) throws Exception {
		boolean result = false;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateCreatePatientRequest(createPatientRequest);
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		if(validReq){
			if(transactionInfoUtil.hasValidReceivedToken(createPatientRequest.getSessionKey())){
				try{	
					ReferralsPatientDTO referralsPatientDTO = createPatientRequest.getReferralsPatientDTO();
					if(validatePatientData(referralsPatientDTO)){
						// The date of birth arrives as a string and is converted on the DTO before
						// the patient is saved.
						referralsPatientDTO.changeStrToDate(referralsPatientDTO.getStrDateOfBirth());
						// the referral joined as the referral screen joins it: the care spell's pathway, the selected
						// clinician as the referred-to user and the calling user as the referring specialist
						CareSpell careSpell = referralsPatientDTO.getCurrentCareSpell();
						ReferralDetails referralDetails = careSpell.getReferralDetails();
						if(referralDetails != null){
							// The care spell's own pathway wins; the DTO's pathway is used only
							// when the care spell has none.
							referralDetails.setReferralsDefinition(careSpell.getReferralsDefinition() != null ? careSpell.getReferralsDefinition() : referralsPatientDTO.getReferralsDefinition());
							// Each user found overwrites the previous one, so when several
							// usernames match, the last user returned becomes the referred-to
							// user. When none match, the referred-to user is left as it was.
							for(User clinician : userDao.findByUsernames(referralsPatientDTO.getSelectedClinician())){
								referralDetails.setReferredToUser(clinician);
							}
							referralDetails.setReferringSpecialistUser(user);
						}
						referralsPatientService.savePatientDetails(referralsPatientDTO, user);
						result = true;
					}						
					
				}catch(Exception e){
					LOGGER.info("Failed to create Patient");
					throw new Exception("Failed to create Patient "+e.getMessage());
				}				
			}				
		}
		
		return result;
	}

	/**
	 * Either returns true or throws. The NHS number is checked once as received and once after
	 * formatting, so a match on either form is rejected. The formatted number is written back into
	 * the DTO's patient, so the patient saved afterwards carries the formatted form.
	 */
	private boolean validatePatientData(ReferralsPatientDTO referralsPatientDTO) throws Exception {
		boolean checkError = true;

		boolean isNhsNumExistsBeforeFormat = patientService.checkIfNhsNumberExists(referralsPatientDTO.getReferralPatient());
		if (isNhsNumExistsBeforeFormat) {
			throw new Exception("Patient with this NHS number already exists.");
		}
		
		String nhsNumber = NhsNumberUtils.formatNHSNumber(referralsPatientDTO.getReferralPatient().getNhsNumber());
		referralsPatientDTO.getReferralPatient().setNhsNumber(nhsNumber);
		boolean isNhsNumExists = patientService.checkIfNhsNumberExists(referralsPatientDTO.getReferralPatient());
		if (isNhsNumExists) {
			throw new Exception("Patient with this NHS number already exists.");
		}
		// The hospital-number check runs only after both NHS-number checks pass, so an NHS-number
		// clash is the error reported when both numbers clash.
		boolean isHospitalNumExists = patientService.checkIfHospitalNumberExists(referralsPatientDTO.getReferralPatient());
		if (isHospitalNumExists) {
			throw new Exception("Patient with this Hospital Number already exists.");
		}
		
		return checkError;
	}
	
	/**
	 * Any exception from saveNote, including duplicate-form, duplicate accession-number and lock
	 * failures, is rethrown with "Failed to save note" prefixed directly to its message.
	 */
	@Override
	public Boolean createForm(CreateNoteRequest createNoteRequest) throws Exception{
		boolean result = false;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateCreateNoteRequest(createNoteRequest);
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		Patient patient = validateReqResponse.getPatient();
		if(validReq && transactionInfoUtil.hasValidReceivedToken(createNoteRequest.getSessionKey())) {
							
			try{
				saveNote(createNoteRequest, user, patient);	
				result = true;
			}catch(Exception e){
				LOGGER.info("Failed to save note");
				throw new Exception("Failed to save note"+e.getMessage());
			}
						
		}	
		
		return result;		
	}

	/**
	 * Resolves the form definition for the requested form name, gets or creates the note through
	 * createNote, then checks for duplicates and locks before saving. Once createNote returns a
	 * note, the finally block releases the note's access entry whether the save succeeds or
	 * throws.
	 */
	@SuppressWarnings("rawtypes")
	private void saveNote(CreateNoteRequest createNoteRequest, User user, Patient patient) throws SecurityException, Exception {
		
		// When the last care spell is null, nothing is saved and createForm still reports success.
		CareSpell currentCareSpell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
		if(currentCareSpell == null){
			return ;}
		
		String uniqueString = null;
		
		// Any form other than "Response" is resolved through the full path of the matching form on
		// the care spell's referral pathway; the first pathway form whose name equals the
		// request's form name wins.
		if(!createNoteRequest.getFormName().equals("Response")){			 	
			for (Iterator iterator = currentCareSpell.getReferralDetails().getReferralsDefinition().getFormsSet().keySet().iterator(); iterator.hasNext();) {
				ReferralsDefinitionForms forms = (ReferralsDefinitionForms) iterator.next();
				if(forms.getFormName().equals(createNoteRequest.getFormName())){
					uniqueString =	forms.getFormFullPath();
					break;
				}	
				
			}
		} else{
			uniqueString = "/EMDT/Referrals/Response";
		}
		EMDTApplication app = null;
		WebApp webapp = WebApp.login(user);
		// The EMDT application is found by scanning the WebApp's modules for the one whose module
		// name is "emdt"; its form domain supplies the form definitions.
		Iterator modulesiterator = webapp.getModules();
		while(modulesiterator.hasNext()){
			Module modules = (Module) modulesiterator.next();
			if(modules.getModuleInfo().getName().equals("emdt")){
				app = (EMDTApplication) modules;
				break;	
			}
		}
		FormDefinition fd = (FormDefinition) app.getFormDomain().find(uniqueString);
		
		if(fd == null){
			String errorMsg =  ReferralsUtil.getMessage("errors.form.create");
			throw new Exception(errorMsg);
		}
		
		ConsultationNote note = createNote(createNoteRequest, currentCareSpell, fd, uniqueString, app, user, patient);
		
		if(note != null){
			try {
			LOGGER.info("Saving form " + note.getFormName() + ".id=" + note.getId());	
			// The helper returns the notes that conflict with this one on the care spell. A new
			// note (null id) conflicts with any entry. A stored note conflicts only with entries
			// that have a different id: for note 7, a list holding notes 7 and 9 raises the count
			// to 1 and throws, while a list holding only note 7 passes.
			List<ConsultationNote> consultationNoteUpdateList = FormInstanceHelper.getConsultationNoteUpdateList(currentCareSpell,note, app.getFormDomain());
			if (consultationNoteUpdateList != null && !consultationNoteUpdateList.isEmpty()) {
				boolean flag = false;
				int tempFlag = 0;
				if(note.getId() != null){
					for (ConsultationNote consultationNote : consultationNoteUpdateList) {
						if(!consultationNote.getId().equals(note.getId())){
							tempFlag++;
						}
       				}
				}else{
					tempFlag++;
				}
				if(tempFlag>0){
					flag = true;
				}
				if (flag) {
					throw new Exception("errors.saveNote.consultationNote.duplicate");
				}
			}
			// Saving proceeds only when AccessLog does not report the note as locked for this
			// user; otherwise the save fails with the fixed error key.
			if(!AccessLog.isLocked(user, note)){
				note.setModifiedDate(new Date());
				CNReferences.updateReferencedFields(fd, note, currentCareSpell, user);
				CNReferences.updateFormsequenceFields(fd, note, user);
				
				// Every stored AccessionNumber value is scanned. accNumExists becomes true when
				// any stored code equals this note's code, including the code this same note
				// already holds.
				String accessionNumber = note.getValue("AccessionNumber").getCode();
				List<FormValue> values = consultationNoteDao.loadAccessionNumbers("AccessionNumber");
				boolean accNumExists = false;
				if (accessionNumber != null) {
					for (FormValue val : values) {
						String accNumber = val.getValue().getCode();
						if (accNumber != null && accessionNumber != null && accNumber.equals(accessionNumber)) {
							accNumExists = true;
						}
					}
				}
				List<String> filledForms = referralSummaryService
						.listFormInstancesForCurrentPatient(patient, currentCareSpell);
				String primarySite = currentCareSpell.getPrimarySite();
				// The mandatory-forms map for the care spell's primary site names the imaging
				// forms. Only those the patient has already filled are kept, and they limit the
				// accession-number map built next.
				Map<String, String[]> mandatoryForms = referralSummaryService.populateMandatoryForms(primarySite);
				String[] imagingFormNames = mandatoryForms.get(IMAGES_AND_REPORTS);

				LOGGER.debug("Current patient has these image forms: ");
				List<String> filledInImagingFormNames = new ArrayList<String>();
				for (String name : imagingFormNames) {
					if (filledForms.contains(name)) {
						filledInImagingFormNames.add(name);
					}
				}
				Map<Integer, String> accessionNumbers = referralSummaryService.listAccessionNumbersForCurrentPatient(
						patient, currentCareSpell, filledInImagingFormNames);
				// A new note with an accession number already in use is rejected. Only new notes
				// trigger the patient XML export after saving.
				if (note.getId() == null) {
					if ((accNumExists) && (accessionNumber != null)) {
						LOGGER.debug("duplicate accession number");
						throw new Exception("saveNote.failed,error.duplicate.accessionnumber");
					}
					this.consultationNoteDao.saveOrUpdate(note);
					PatientXMLArchiver.exportPatientRecordToXML(patient, user);
				} else if (accessionNumber != null) {
					boolean accNumfromMap = false;
					String accNumber = accessionNumbers.get(note.getId());
					if (accNumber != null) {
						accNumfromMap = accNumber.equals(accessionNumber);
					}
					if ((!accNumfromMap) && (accNumExists)) {
						throw new Exception("saveNote.failed,error.duplicate.accessionnumber");
					}
					this.consultationNoteDao.saveOrUpdate(note);
				} else {
					this.consultationNoteDao.saveOrUpdate(note);
				}
				// Notification and the "Email Message Sent" audit record follow every successful
				// save, whichever branch saved the note.
				NotificationEngine.notify(user, patient, fd, note, app.getFormDomain());

				String emailAction = "Email Message Sent";

				String notifyMsg = "Form definition  " + fd.getName() + " and for the form  " + note.getFormName();
				Auditor.logAuditRecords(user.getId(), patient.getId(),
						emailAction, notifyMsg, "EMDT", note.getId());
		
			}else{
				
				LOGGER.info("SAVE FAILED. Item locked.");
				throw new Exception("errors.saveNote.failed");				
			}
			} finally {
				AccessLog.releaseItem(user, note);
			}
		}		
	}

	/**
	 * Reuses the stored note when exactly one exists for the patient, care spell and form path;
	 * zero or several matches produce a new note instead. Request field values are then copied in,
	 * and each attachment is uploaded into the note.
	 */
	private ConsultationNote createNote(CreateNoteRequest createNoteRequest, CareSpell currentCareSpell, FormDefinition fd, String uniqueString, EMDTApplication app, User user, Patient patient) throws Exception {
		ConsultationNote note = null;
		
		List<ConsultationNote> notes = consultationNoteDao.list(patient, currentCareSpell, uniqueString);
		if(notes != null && notes.size() == 1) {
			try{
				note = notes.get(0);
				// The form definition is re-resolved from the stored note's own form name, and the
				// attachment views built below use this definition.
				fd = (FormDefinition) app.getFormDomain().find(note.getFormName());
				
				// Registers this user's access to the note. If lock data comes back, the note is
				// marked locked with that user and time; otherwise referenced fields are refreshed
				// into the note and it is marked editable.
				AccessLog.accessItem(user, note);
				LockData ld = AccessLog.getLockData(user, note);
				if(ld != null){
					note.setLocked(true);
					note.setLockedBy(ld.user.getUsername());
					note.setLockedSince(ld.since);
				} else {
					CNReferences.updateFromReferencedFields(fd, note, false, patient, currentCareSpell, app.getFormDomain());
					note.setEditable(true);
				}
			} catch(Exception e){
				LOGGER.error(e.getMessage(), e);
				// On failure the access just registered is released before the generic error is
				// thrown, so a failed read leaves no entry behind.
				AccessLog.releaseItem(user, note);
				throw new Exception("errors.getNote.failed");
			}	
			String auditAction = "Form Viewed";
			String auditMsg = createNoteRequest.getFormName() + ".id=" + notes.get(0).getId();
			Auditor.logAuditRecords(user.getId(), patient.getId(), auditAction, 
					auditMsg, "EMDT", note.getId());
		} else {
			try{
				note = new ConsultationNote(uniqueString, currentCareSpell);				
			}catch(Exception ex) {
				String errorMsg =  ReferralsUtil.getMessage("errors.form.create");	
				throw new Exception(errorMsg);
			}
			note.setEditable(true);
			
			note.setCreationDate(new Date());
			note.setDeleted(false);
			note.setEditable(true);
			note.setLocked(false);
			note.setModifiedDate(new Date());
			// A new note records the EMDT application's current user as modifier, not the user
			// resolved from the request.
			note.setModifiedByUser(app.getCurrentUser());
			note.setSelected(false);
		}
		
		Map<String,ValueData> fieldValueMap = createNoteRequest.getFieldValueMap();
		if(!fieldValueMap.isEmpty()){
			// Request values are written with the same keys as the form fields, replacing any
			// value a reused note already held under that key.
			for(Map.Entry<String, ValueData> entry: fieldValueMap.entrySet())  {
				note.putValue(entry.getKey(), entry.getValue());
			}
		}
		// Each attachment is streamed through a FileUploadDispatcher built on a form whose view
		// wraps this definition and note, under the "UploadedReport" field. upload returns the
		// note, which replaces the local reference so later files attach to the updated note.
		for(File file : createNoteRequest.getAttachments()){
			InputStream fileInputStream = new FileInputStream(file);
			// the document's metadata (uploading user, patient, note) travel on the form, as in the screens' upload
			ConsultationNoteForm cn = new ConsultationNoteForm();
			cn.setView(new FormView(fd, note, null));
			cn.getPatientDocumentMetaData().setSelectedUser(user.getId());
			cn.getPatientDocumentMetaData().setPatientGuid(patient.getGuid());
			cn.getPatientDocumentMetaData().setNoteGuid(note.getGuid());
			FileUploadDispatcher fud = new FileUploadDispatcher(cn);
			try {
				String attachButtonName = "UploadedReport";
				long filesize = file.length();
				note = fud.upload(fileInputStream, patient, note, attachButtonName, file.getName(), filesize);							
			} catch (Exception ex) {
				// A failed upload releases the note's access entry before rethrowing; the finally
				// block closes the file stream whether or not the upload succeeds.
				AccessLog.releaseItem(user, note);
				throw new Exception("file upload failed:" + ex.getMessage());
			} finally {
				fileInputStream.close();
			}
		}
		
		return note;
		
	}
	
	@Override
	public List<FormFieldMetaData> listFields(String formName, String username) {
		AFObject lAFObject = afObjectService.getObjectBasedonLabel(AFObject.class,formName);
		List<FormFieldMetaData> fieldInfoList = new ArrayList<FormFieldMetaData>();
		for(AFObject formPage : lAFObject.getChildren()){ 
			for(AFObject formSection : formPage.getChildren()){
				for(AFObject formFieldObject : formSection.getChildren()){
	        		FormField formField = (FormField)formFieldObject;
	        		FormFieldMetaData fieldInfo = new FormFieldMetaData();
	        		fieldInfo.setFieldLabel(formField.getLabel());
	        		fieldInfo.setFieldName(formField.getName());
	        		fieldInfo.setInputType(formField.getInputTypeFromMap());
	        		fieldInfo.setFieldType(formField.getFieldTypeFromMap());
	        		fieldInfoList.add(fieldInfo);
	        	}
			}
		}
		return fieldInfoList;
	}

	@Override
	public ReferralPathways getReferralPathwayForAPatient(ReferringRequest referringRequest) throws Exception {
		ReferralPathways referralPathways = new ReferralPathways();
		
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateReferringRequest(referringRequest);
		boolean validReq = validateReqResponse.getValidReq();
		Patient patient = validateReqResponse.getPatient();
		
		
		if(validReq){
			if(transactionInfoUtil.hasValidReceivedToken(referringRequest.getSessionKey())){
			
				try{
					ReferralsDefinition referralsDefinition = patient.getCareSpells().get(patient.getCareSpells().size() - 1).getReferralDetails().getReferralsDefinition();
					referralPathways.setReferralsDefinition(referralsDefinition);
					// Clinician usernames are set only when the pathway has clinicians, so the
					// list is absent rather than empty otherwise.
					if(!referralsDefinition.getClinicians().isEmpty()){
						List<String> clinicians = new ArrayList<String>();
						for(User user:referralsDefinition.getClinicians()){
							clinicians.add(user.getUsername());
						}
						referralPathways.setClinicians(clinicians);
					}
					
					if(referralsDefinition.getFormsSet() != null){
						List<String> mandatoryForms = new ArrayList<String>();
						List<String> nonMandatoryForms = new ArrayList<String>();
						List<String> imageForms = new ArrayList<String>();
						
						// Each pathway form goes into exactly one of the mandatory or
						// non-mandatory lists by label. A form in the "Images and Reports" group
						// is also added to the image list, so it can appear in two lists.
						for(ReferralsDefinitionForms referralsDefinitionForms: referralsDefinition.getFormsSet().keySet()){
							if(referralsDefinitionForms.getIsMandatory()){
								mandatoryForms.add(referralsDefinitionForms.getFormLabel());
							}else{
								nonMandatoryForms.add(referralsDefinitionForms.getFormLabel());
							}
							if(referralsDefinitionForms.getGroupName().equals(IMAGES_AND_REPORTS)){
								imageForms.add(referralsDefinitionForms.getFormLabel());
							}
						}
						referralPathways.setMandatoryForms(mandatoryForms);
						referralPathways.setNonMandatoryForms(nonMandatoryForms);
						referralPathways.setImageForms(imageForms);
					}	
					
					
					List<String> cantBeEmptyGroups = new ArrayList<String>();
					Map<GroupForms, Boolean> groupMap = referralsDefinition.getGroupMap();
					// Only groups mapped to true, meaning the group may not be left empty, are
					// reported; groups mapped to false are skipped.
					for(Map.Entry<GroupForms,Boolean> entry : groupMap.entrySet()) {
					    GroupForms key = entry.getKey();
					    Boolean value = entry.getValue();
					    if(value){
					    	cantBeEmptyGroups.add(key.getGroupName());
					    }
					}
					referralPathways.setCantBeEmptyGroups(cantBeEmptyGroups);
					
					
					// The full form objects are copied into a new list, or an empty list when the
					// pathway has no form set, and wrapped in the web-service type.
					List<ReferralsDefinitionForms> formsList = referralsDefinition.getFormsSet() != null
							? new ArrayList<ReferralsDefinitionForms>(referralsDefinition.getFormsSet().keySet())
							: new ArrayList<ReferralsDefinitionForms>();
					ReferralsDefinitionFormsWS formsListWS = new ReferralsDefinitionFormsWS();
					formsListWS.setFormsList(formsList);
					referralPathways.setReferralsDefinitionFormsList(formsListWS);
				} catch(RuntimeException e){
					LOGGER.info("Failed to fetch  referral Pathways");
					throw new Exception("Failed to fetch  referral Pathways "+e.getMessage());
				}
			}
			
			
		}else{
			LOGGER.info("Invalid Request Parameters");
			throw new Exception("Invalid Request Parameters, session key not specified.");
		}
		
		return referralPathways;
	}
	
	@Override
	public Boolean submitPatientToHub(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception{
		boolean result = false;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateAcknowledgeResponseRequest(submitPatientToHubRequest);
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		Patient patient = validateReqResponse.getPatient();
		
		if(validReq && transactionInfoUtil.hasValidReceivedToken(submitPatientToHubRequest.getSessionKey())){
			CareSpell currentCareSpell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
			if (currentCareSpell == null) {
				throw new Exception(ReferralsUtil.getMessage("error.referrals.nocurrentcarespell"));
								
			}
			Hospitals hospital = user.getHospital();
			String orgCode = hospital.getHospitalCode();
			// The summary model is built for the user's hospital code. This method reads its
			// "toBeEnteredFormNames", "groupsToBeEnteredFormNames" and "hasImage" entries and
			// passes the whole model on to the submission.
			Map<String,Object> myModel = referralSummaryService.getReferralsSummary(patient, currentCareSpell, orgCode, false);
			Set<String> toBeEnteredFormNames = (Set<String>) myModel.get("toBeEnteredFormNames");
			Set<String> groupsToBeEnteredFormNames  =(Set<String>) myModel.get("groupsToBeEnteredFormNames");
			if(toBeEnteredFormNames.size() > 0 || groupsToBeEnteredFormNames.size() >0){
				// Form names are joined with a trailing comma each, and group names are appended
				// with no separator. Forms {A, B} and group {G} give "Forms: A,B,G can not be
				// empty. please fill the forms." Names come out in set iteration order.
				String message= "Forms: ";
				for(String string : toBeEnteredFormNames){
					message = message+string+",";
				}
				for(String string : groupsToBeEnteredFormNames){
					message = message+string;
				}
				message = message+" can not be empty. please fill the forms.";
				throw new Exception(message);
			}
			
			Boolean hasImage = (Boolean)myModel.get("hasImage");
			
			EMDTApplication emdt = null;
			WebApp webapp = WebApp.login(user);
			Iterator modulesiterator = webapp.getModules();
			while(modulesiterator.hasNext()){
				Module modules = (Module) modulesiterator.next();
				if(modules.getModuleInfo().getName().equals("emdt")){
					emdt = (EMDTApplication) modules;
					break;	
				}
			}
			
			String selectedMethodCode = submitPatientToHubRequest.getImageTransferMode();
			// an image transfer method is only required when the referral has images
			if((selectedMethodCode == null || selectedMethodCode.trim().length() == 0) && Boolean.TRUE.equals(hasImage)){
				throw new Exception(ReferralsUtil.getMessage("errors.referrals.image.transfer.code.missing"));
							
			}
			String notes = submitPatientToHubRequest.getNotes();
			
			Hospitals centralHubHospital = hospitalsDao.getCentralHubHospital();
			// The EMDT module's image-interface and image-transfer flags, and whether the user is
			// a submitter, go into the submission together with the notes and the chosen method
			// code.
			referralSummaryService.submitPatientRecordToHub(patient, currentCareSpell, user,
					myModel, notes, selectedMethodCode, centralHubHospital, emdt.isImageInterfaceEnabled(),
					emdt.isImageTransferSupported(), webapp.isSubmittter(), emdt.getFormDomain());
			result = true;
		} 
		
		return result;
		
	}

	@Override
	public ReferralsSummaryResponse getReferralsSummary(AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception{
		ReferralsSummaryResponse referralsSummaryResponse = new ReferralsSummaryResponse();
		Map<String,Object> myModel = null;
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateAcknowledgeResponseRequest(submitPatientToHubRequest);
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		Patient patient = validateReqResponse.getPatient();
		
		if(validReq && transactionInfoUtil.hasValidReceivedToken(submitPatientToHubRequest.getSessionKey())){
			CareSpell currentCareSpell = patient.getCareSpells().get(patient.getCareSpells().size() - 1);
			if (currentCareSpell == null) {
				throw new Exception(ReferralsUtil.getMessage("error.referrals.nocurrentcarespell"));
			}
			Hospitals hospital = user.getHospital();
			String orgCode = hospital.getHospitalCode();
			myModel = referralSummaryService.getReferralsSummary(patient, currentCareSpell, orgCode, false);
			
			referralsSummaryResponse.setHasImage((Boolean)myModel.get("hasImage"));
			referralsSummaryResponse.setFilledFormNames((List<String>) myModel.get("enteredFormNames"));
			referralsSummaryResponse.setToBeEnteredFormNames((Set<String>) myModel.get("toBeEnteredFormNames"));
			referralsSummaryResponse.setGroupsToBeEnteredFormNames((Set<String>)myModel.get("groupsToBeEnteredFormNames"));
			// Referral notes come from the current care spell's referral details, not from the
			// model, and are set only when present.
			String notes = currentCareSpell.getReferralDetails().getReferralNotes();
			if(notes != null){
				referralsSummaryResponse.setNotes(notes);
			}
			referralsSummaryResponse.setImageTransferMethods((List)myModel.get("imageTransferMethods"));
		}
				
		
		return referralsSummaryResponse;
	}
	
	@Override
	public boolean validatePatientDataForCreate(Patient patient) throws Exception{
		 boolean checkError = true;	     
	     
	     boolean isNhsNumExistsBeforeFormat = referralsPatientService.checkIfNhsNumberExists(patient);
		 if(isNhsNumExistsBeforeFormat){
			 throw new Exception("Patient with this NHS number already exists.");
		 }
		 			
		 String nhsNumber = NhsNumberUtils.formatNHSNumber(patient.getNhsNumber());
		 patient.setNhsNumber(nhsNumber);
		 boolean isNhsNumExists = referralsPatientService.checkIfNhsNumberExists(patient);		
		 if(isNhsNumExists){
			 throw new Exception("Patient with this NHS number already exists.");
		 }
		
		 boolean isHospitalNumExists = referralsPatientService.checkIfHospitalNumberExists(patient);
		 if(isHospitalNumExists){
			 throw new Exception("Patient with this Hospital Number already exists.");
		 }
		
	     return checkError;
	}
	
	@Override
	public boolean validatePatientData(Patient patient) throws Exception{
		boolean checkError = true;	     
	     
	     boolean isNhsNumExistsBeforeFormat = referralsPatientService.checkIfNhsNumberExists(patient);
		 if(isNhsNumExistsBeforeFormat){
			 throw new Exception("Patient with this NHS number already exists.");
		 }
		 			
		 String nhsNumber = NhsNumberUtils.formatNHSNumber(patient.getNhsNumber());
		 patient.setNhsNumber(nhsNumber);
		 boolean isNhsNumExists = referralsPatientService.checkIfNhsNumberExists(patient);		
		 if(isNhsNumExists){
			 throw new Exception("Patient with this NHS number already exists.");
		 }
		
		 boolean isHospitalNumExists = referralsPatientService.checkIfHospitalNumberExists(patient);
		 if(isHospitalNumExists){
			 throw new Exception("Patient with this Hospital Number already exists.");
		 }
		
	     return checkError;
		
	}
	
	@Override
	public MeetingListRespone getMeetingList(MeetingListRequest meetingListRequest) throws Exception{
		MeetingListRespone meetingListRespone = new MeetingListRespone();
		RequestValidationResponse validateReqResponse = validateRequestService.validatMeetingListRequest(meetingListRequest); // validate meeting list request
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		
		if(validReq){
			if(transactionInfoUtil.hasValidReceivedToken(meetingListRequest.getSessionKey())){
				try {
				
					WebApp webApp = WebApp.login(user);
					List<String> userList = null;
					if(!webApp.hasAdminRole(webApp.getCurrentUser()) && !webApp.hasAccessToAllPatientsRole(webApp.getCurrentUser())){ // if the user is not admin or cns then only check for the invitee
						// A one-element invitee list holding the caller's username restricts the
						// meetings returned; for admin or all-patients users a null list is passed
						// instead.
						userList = new ArrayList<String>();
						userList.add(webApp.getCurrentUser().getUsername());
					}
					
					// The hospital is looked up only when a code is supplied. An empty code, or a
					// code that matches no hospital, passes a null hospital id.
					Hospitals hosp = StringUtils.isNotEmpty(meetingListRequest.getHospitalCode())?hospitalsDao.loadHospitalByOrgCode(meetingListRequest.getHospitalCode()):null;
					List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, (meetingListRequest.getDateRange().getStart()), (meetingListRequest.getDateRange().getEnd()), hosp != null ? hosp.getId() : null, meetingListRequest.getSpeciality());
					meetingListRespone.setMeeetingList(meetingDtoList);
				}catch(RuntimeException e){
					LOGGER.info("Failed to fetch Meetings");
					throw new Exception("Failed to fetch  Meetings "+e.getMessage());
				}
			}
		}else{
			LOGGER.info("Invalid Request Parameters");
			throw new Exception("Invalid Request Parameters, session key not specified.");
		}
		
		
		return meetingListRespone;
	}
	
	@Override
	public PatientWorkListResponse getMeetingPatients(MeetingPatientsRequest meetingPatientsRequest) throws Exception{
		PatientWorkListResponse patientWorkListResponse = new PatientWorkListResponse();
		
		RequestValidationResponse validateReqResponse = validateRequestService.validateMeetingPatientsRequest(meetingPatientsRequest); // validate meeting patients request
		boolean validReq = validateReqResponse.getValidReq();
		User user = validateReqResponse.getUser();
		
		if(validReq){
			List<Patient> patients = null;
			if(transactionInfoUtil.hasValidReceivedToken(meetingPatientsRequest.getSessionKey())){
				try{					
					patients = new ArrayList<Patient>();
					WebApp webApp = WebApp.login(user);
					Meeting meeting = meetingService.loadByGuid(meetingPatientsRequest.getMeetiingGuid());
					boolean userAdminOrCNSRole = true;
					if(!webApp.hasAdminRole(webApp.getCurrentUser()) && !webApp.hasAccessToAllPatientsRole(webApp.getCurrentUser())){ // if the user is not admin or cns then only check for the invitee
						userAdminOrCNSRole = false;	
					} 
					// For users without the admin or all-patients role, attendance is checked
					// against the meeting, not the item. A user who attends a meeting with three
					// items gets all three patients; a user who does not attend gets none.
					for(MeetingItem meetingItem : meeting.getItems()){ // get patients based on the current user
						if(userAdminOrCNSRole){ // if user is admin/cns
							patients.add(meetingItem.getPatientDiscussed());	
						}
						else{ // user is not admin/cns
							for(Attendee attendee : meeting.getAttendees()){
								if(webApp.getCurrentUser().equals(attendee.getUser())){
									patients.add(meetingItem.getPatientDiscussed());
									// Stopping at the first matching attendee adds each item's
									// patient once even if the user is listed more than once. A
									// patient discussed under two items still appears twice.
									break;
								}
							}
						}
						
					}
				}catch(RuntimeException e){
					LOGGER.info("Failed to fetch Meeting Patients");
					throw new Exception("Failed to fetch  Meeting Patients"+e.getMessage());
				}
				patientWorkListResponse.setResult("Success");
				patientWorkListResponse.setPatientList(patients);
			}	
		}		
		
		return patientWorkListResponse;
	}

}
