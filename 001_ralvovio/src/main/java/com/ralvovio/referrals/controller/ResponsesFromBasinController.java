/*
 * Serves the response screens for referrals and national MDT. It shows either one patient's
 * response note or a list of patients whose referral responses were sent or completed. The single
 * handler first checks roles and records in the local variable isFromNmdm whether the URI is a
 * national-meeting path. It then branches on the actionRequired parameter. The SHOW_PATIENT branch
 * loads or creates the consultation note for the configured response form, can store a comment and
 * send the notification email, and fills the patient DTO. The other branch builds two
 * acknowledged/unacknowledged lists through setResponseInfo and picks the view from isFromNmdm.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.CNReferences;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.LockData;
import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.CommentUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dto.CareSpellsResultsDto;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.dto.ResponseInfoDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ResponsesFromBasinController {

	private static final Logger log = LoggerFactory.getLogger(ResponsesFromBasinController.class);

	@Autowired
	private PatientSearchService patientSearchService;
	
	@Autowired
	private CommentsService commentsService;
	
	@Autowired
	private HospitalsService hospitalsService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private PatientService patientService;
		
	@Autowired
	private ConsultationNoteService consultationNoteService;
	
	@Autowired
	private NMDMService nMDMService;

	@Autowired
	private ReferralsDefinitionService referralsDefinitionService;

	@Autowired
	private AccessControlService accessControlService;
	/**
	 * Pattern that the response dates from setResponseInfo must match for the sort to order them
	 * by date rather than treat them as missing.
	 */
	private static final SynchronizedDateFormat SDF = new SynchronizedDateFormat("dd/MM/yyyy");

	@RequestMapping(value = { "/referrals/responsesFromReferral.form", "/nationalMDT/responsesfromNationalTeam.form", "/emdt/responsesfromNationalTeam.form", "/nationalMDT/responsesFromReferral.form" }, method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("Entered formBackingObject of ResponsesFromBasinController");
		// Only users with ROLE_EMDT or ROLE_NMDT_COORD get past this check, whichever of the four
		// mapped URLs was used.
		if(!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
	    }
		// Check is request from NMMT page
		String requestURI = request.getRequestURI();
		final boolean isFromNmdm = nMDMService.isFromNmdm(requestURI.toString());
	
		HttpSession session = request.getSession();
	
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		String actionRequired = request.getParameter("actionRequired");
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		FormDomain domain = app.getFormDomain();
		
		// The form path comes from the application properties and is used three ways: to find the
		// definition, to list the patient's notes, and to find the last note per care spell in the
		// list branch.
		String formDefinitionFullPath = referralsDefinitionService.getResponseForm(app.getProperties());
		FormDefinition fd = (FormDefinition) domain.find(formDefinitionFullPath);
		
		if("SHOW_PATIENT".equals(actionRequired)) {
			Integer patientId = Integer.parseInt(request.getParameter("id"));
			request.setAttribute("id", patientId);
			Patient patient = patientService.getPatientById(patientId);
			// Check the user has access to this patient
		    if(!accessControlService.patientAccess(app.getCurrentUser(), patient)) {
		    	throw new AccessDeniedException("Privilege violation: user does not have access to patient");
		    }

			// csId must be a numeric parameter. The care spell is looked up on the
			// already-authorised patient, not loaded by id on its own.
			Integer careSpellId = Integer.parseInt(request.getParameter("csId"));
		
			request.setAttribute("csId", careSpellId);
			CareSpell carespell = patient.getCarespellById(careSpellId);
			app.setPatient(patient);
			
			app.setCurrentCareSpell(carespell);
	
			ConsultationNote note = null;
	
			if (fd != null) {
				app.setCurrentForm(fd);
			
				// When notes exist, only the first entry is reloaded in full by id. Otherwise a
				// new note is created from the definition path, and it has no id until it is
				// saved.
				List<ConsultationNote> notes = consultationNoteService.list(patient, carespell, formDefinitionFullPath);
				
				if (notes != null && notes.size() > 0) {
					
					note = consultationNoteService.load(notes.get(0).getId());
	
				} else {
					
					note = app.createConsultationNote(fd.getPath().toString());
	
				}
	
				// Update existing referenced field values to current carespell patient etc.
				CNReferences.updateFromReferencedFields(fd, note, false, app.getPatient(), app.getCurrentCareSpell(), app.getFormDomain());
	
				// The note is always shown read-only here. The lock fields below only tell the
				// viewer who else holds it.
				note.setEditable(false);
			
				// Log the fact we are accessing this item
				AccessLog.accessItem(app.getCurrentUser(), note);
	
				// See if anyone else has it locked
				LockData ld = AccessLog.getLockData(app.getCurrentUser(), note);
				if (ld != null) {
		
					// Inform them it is locked
					note.setLocked(true);
			
					// Who locked it?
					note.setLockedBy(ld.user.getUsername());
			
					// And when did they lock it
					note.setLockedSince(ld.since);
			
				}
	
				FormView view = new FormView(fd, note, request.getSession().getServletContext().getRealPath("/"), "responses");
				view.setFormName(fd.getName());
				
				ConsultationNoteForm consultationNoteForm = new ConsultationNoteForm();
				
				consultationNoteForm.reset(view, session.getServletContext().getRealPath("/"));
	
				modelMap.put("consultationNoteForm", consultationNoteForm);
				
				// Any comments parameter, even an empty one, enters this block. An empty value
				// skips saving a comment, but the email below is still sent as long as the note
				// has an id.
				if (request.getParameter("comments") != null) {
					
					String comments = request.getParameter("comments");
					Integer conNoteId = view.getNote().getId();
					String clinician = request.getParameter("clinicianList");
					patient = app.getPatient();
					if (conNoteId != null) {
						if (StringUtils.isNotEmpty(comments)) {
							/* to keep the actual comment separate for data display purpose appending the titles */
							StringBuilder commentToDisplayIncludingTitles = new StringBuilder();
							// For comments "ok" and clinicianList "X", the stored text is
							// "Notified: (X)" then a newline then "Comment :ok".
							commentToDisplayIncludingTitles.append("Notified: (").append(clinician).append(")").append("\n")
								.append("Comment :").append(comments);
							CommentDTO commentDTO = new CommentDTO();
							commentDTO.setComment(commentToDisplayIncludingTitles.toString());
							commentDTO.setFormName(view.getFormName()); //pass the name of the section to which the comment is added
							commentDTO.setUsername(app.getCurrentUser().getUsername());
							commentDTO.setUserId(app.getCurrentUser().getId());
							commentDTO.setDateOfComment(new Date());
							commentDTO.setConsultationNoteId(conNoteId);
							commentDTO.setHospitalCode(app.getCurrentUser().getHospital().getHospitalCode());
							commentDTO.setPatientId(patient.getId());
							commentsService.addComments(commentDTO, app.getCurrentUser(),null);
						}

						Patient lPatient = app.getPatient();
						String lFromName = view.getLabelValue();
						// The same clinicianList parameter is resolved to User records through
						// CommentUtils, and those users receive the email.
						List<User> commentNotificationUserList = CommentUtils.getCommentNotificationUser(request.getParameter("clinicianList"), userService);
						commentsService.sendCommentsEmail(lPatient, app.getCurrentUser(), app.getCurrentCareSpell(), conNoteId,lFromName,false, commentNotificationUserList);
						
					}
				}				
			} else {
				log.error("Missing form definition " + formDefinitionFullPath);
			}
			
			// This DTO wraps the patient entity itself, so the referring hospital name set further
			// down also reaches the page through it.
			ReferralsPatientDTO patientDto = new ReferralsPatientDTO();
			patientDto.setReferralPatient(patient);
			Date dob = patient.getDateOfBirth();
			String strDateOfBirth = "";
			if (dob == null) {
				strDateOfBirth = "";
			} else {
				strDateOfBirth = ReferralsPatientDTO.sdf.format(dob);
			}
			patientDto.setStrDateOfBirth( strDateOfBirth);
			
			// The hospital name is looked up only when the care spell has referral details and the
			// hospital id resolves to a record.
			if(carespell.getReferralDetails()!= null){
				Integer lReferringHositpalId  = carespell.getReferralDetails().getReferringFromHospitalId();
				Hospitals hospitals  = hospitalsService.getHospitalById(lReferringHositpalId);
				if(hospitals!= null){
					patient.setReferredHospitalName(hospitals.getHospitalName());
				}
			}
					
			
			// The parameter is echoed back to the page. Only "Yes", in any case, marks the DTO
			// acknowledged and writes a "Response Received" audit record under REFERRALS.
			String ackn = request.getParameter("isAcknowledged");
			request.setAttribute("isAcknowledged", ackn);
			if("Yes".equalsIgnoreCase(ackn)) {
				patientDto.setAcknowledged(true);
				String rspSentAction = "Response Received";
				String rspRcvMsg = "Response received for patient "+patient.getFullName()+", and acknowledged successfully";
				
				Auditor.logAuditRecords(app.getCurrentUser().getId(), patient.getId(), rspSentAction, rspRcvMsg, 
						"REFERRALS", null);
			}else {
				patientDto.setAcknowledged(false);
			}
			
			List<CommentDTO> commentsList = note != null ? consultationNoteService.getCommentsList(note.getId()) : new ArrayList<CommentDTO>();
			request.setAttribute("commentsList", commentsList);
			
			modelMap.put("referralPatientDto", patientDto);
			// This branch always returns the response note view, so the isFromNmdm choice at the
			// end of the method does not apply to it.
			return "../nationalMDT/responseNote";
		}else {
				// Response-sent patients are labelled "No" (not acknowledged) and completed ones
				// "Yes". Each group is sorted on its own and then appended, so every sent entry
				// comes before every completed one.
				Integer[] status = {ReferralsUtil.STATUS_RESPONSE_SENT};
				
				// The from-users come from the current webapp session, and -1 together with the
				// isFromNmdm flag is passed on to the search service.
				String[] fromUsers = UsersByRolesUtil.constructFromUsersArray(webapp);
				List<RefarralPatientsResultsDto> responseSentPatients = patientSearchService.listPatients(fromUsers,null, status, null, null, null,
						null, null, null, false, -1, isFromNmdm);
				List<ResponseInfoDTO> responseInfoList = new ArrayList<>();
				responseInfoList.addAll(setResponseInfo(responseSentPatients, "No", formDefinitionFullPath));
				
				Integer[] completedStatus = {ReferralsUtil.STATUS_COMPLETED};
				List<RefarralPatientsResultsDto> completedPatients = patientSearchService.listPatients( fromUsers,null, completedStatus, null, null, null,
						null, null, null, false, -1, isFromNmdm);
				responseInfoList.addAll(setResponseInfo(completedPatients, "Yes", formDefinitionFullPath));
				
				modelMap.put("responseDto", responseInfoList);
				int count = 0;
				if(null != responseInfoList) {
					count = responseInfoList.size();
				}
				modelMap.put("responseCount", count);	
		}
		
		
		if(isFromNmdm) {
			return "../nationalMDT/responsesfromNationalTeam";
		}else {
			return "../referrals/responsesFromBasin";
		}
	}
	
	/**
	 * Turns each search result into a ResponseInfoDTO for the latest care spell. It reads the
	 * title and dateOfInformation codes from the last note of the given form path. The list is
	 * then ordered newest date first, with entries that lack a usable date at the end. Each result
	 * is expected to hold at least one care spell, because the last list element is taken.
	 */
	private List<ResponseInfoDTO> setResponseInfo(List<RefarralPatientsResultsDto> referralPatients, String acknowledged, String formName) {
		List<ResponseInfoDTO> responseInfoList = new ArrayList<>();
		if (referralPatients != null) {
			for (RefarralPatientsResultsDto dto : referralPatients) {
				ResponseInfoDTO responseInfo = new ResponseInfoDTO();
				responseInfo.setPatientId(dto.getPatient_id());
				responseInfo.setPatientForename(dto.getPatient_forename());
				responseInfo.setPatientSurname(dto.getPatient_surname());
				CareSpellsResultsDto careSpell = dto.getCareSpellsResultsDtoList().get(dto.getCareSpellsResultsDtoList().size()-1);
				responseInfo.setPatientCareSpellId(careSpell.getPatient_careSpell_id());
				responseInfo.setReferrerName(careSpell.getPatient_careSpell_referralDetails_referringSpecialistUser_username());
				ConsultationNote note = consultationNoteService.findLast(careSpell.getPatient_careSpell_id(), formName);
				if(note != null) {
					// The title and date are filled only when findLast returns a note. Without one
					// they stay unset and the entry sorts as undated.
					String title = ValueData.getCode(note.getValue("title"));
					responseInfo.setResponseTitle(title);
					String responseDate = ValueData.getCode(note.getValue("dateOfInformation"));
					responseInfo.setResponseDate(responseDate);
				}
				responseInfo.setAcknowleged(acknowledged);
				responseInfoList.add(responseInfo);
			}
		}
		
		// Entries with no date compare as smaller than dated ones, and dates compare in ascending
		// order. A failed parse leaves that side null, so it is ranked below the parsed dates. Each
		// date is parsed on its own, so one failure does not affect the other side.
		Collections.sort(responseInfoList, new Comparator<Object>() {

			@Override
		    public int compare(Object o1, Object o2) {

				ResponseInfoDTO dto1 = (ResponseInfoDTO) o1;
				ResponseInfoDTO dto2 = (ResponseInfoDTO) o2;

				if (dto1.getResponseDate() == null && dto2.getResponseDate() == null) {
					return 0;
				}
				if (dto1.getResponseDate() == null) {
					return -1;
				}
				if (dto2.getResponseDate() == null) {
					return 1;
				}

				Date s1 = null;
				Date s2 = null;
				
				try {
					s1 = SDF.parse(dto1.getResponseDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					s2 = SDF.parse(dto2.getResponseDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (s1 == null && s2 == null) {
					return 0;
				}
				if (s1 == null) {
					return -1;
				}
				if (s2 == null) {
					return 1;
				}
				return s1.compareTo(s2);

		    }

		});
		// Reversing the ascending sort puts the latest dates first and moves the undated entries
		// from the front to the end.
		Collections.reverse(responseInfoList);
		return responseInfoList;

	}


}
