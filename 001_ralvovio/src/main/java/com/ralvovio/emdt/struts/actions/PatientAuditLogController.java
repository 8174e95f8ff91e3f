/*
 * Renders the patient audit log page for users holding ROLE_EMDT or ROLE_MANAGEMENT. The handler
 * takes the patient from the EMDT application in the session, or else from the "patient" session
 * attribute, and a hospitalNo request parameter overrides both. It loads that patient's audit
 * entries from AuditLogService, and addLogItemsToList turns each entry into an AuditLogRecord with
 * a formatted date, a formatted time and an alert type. The filled AuditLogDTO goes into both the
 * session and the model, and the chosen patient is written back into the EMDT application so later
 * requests start from it.
 */
package com.ralvovio.emdt.struts.actions;

import com.ralvovio.constants.AuditConstants;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.emdt.audit.dto.AuditLogRecord;
import com.ralvovio.emdt.services.AuditLogService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.AuditLookUpEnum;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller for displaying the patient audit log
 */
@Controller
public class PatientAuditLogController {
	
	@Autowired
	private AuditLogService auditLogService;
	
	/**
	 * Both formatters come from CalendarUtils and are applied to the same audit timestamp, one for
	 * its date part and one for its time part.
	 */
	private SimpleDateFormat dateFormat = CalendarUtils.sdf3;
	private SimpleDateFormat timeFormat = CalendarUtils.timeFormat;

    private static final Logger log = LoggerFactory.getLogger(PatientAuditLogController.class);
    
    @RequestMapping(value = {"/emdt/patientAuditLog.form", "/referrals/patientAuditLog.form"}, method = {RequestMethod.GET,RequestMethod.POST})
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
			log.debug("Start PatientAuditLogController..");

			WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
			// Access is refused here, before any patient or audit data is looked up.
			if(!webapp.isAnyRoleGranted("ROLE_EMDT","ROLE_MANAGEMENT")) {
				throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
			}
			
		    HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
			WebApp webApp = (WebApp) session.getAttribute("webapp");
			Patient patient = app.getPatient();
			
			AuditLogDTO auditLogDTO = new AuditLogDTO();
			// The "patient" session attribute is used only when the EMDT application holds no
			// patient.
			if(patient == null && session.getAttribute("patient") != null) {
				patient = (Patient) session.getAttribute("patient");
			}
			
			// Any hospitalNo parameter replaces the session patient with a lookup result. An
			// unknown number returns early: the model gets an empty DTO, and the session's patient
			// and DTO are left as they were.
			if(request.getParameter("hospitalNo")!=null){
				patient = auditLogService.getPatientByHospitalNo(request.getParameter("hospitalNo"));
				if(patient == null){
					String errorMsg = "No patient was found with hospital number " + request.getParameter("hospitalNo");
					request.setAttribute("errorMsg", errorMsg);
					modelMap.put("auditLogDTO", auditLogDTO);
					return "patientAuditLog";
				}
			}
			
			// With no patient id, the page still renders with an empty DTO and an error message
			// taken from the message bundle.
			Integer patientId = patient != null ? patient.getId():null;
			List<AuditLog> patientAuditLog = null;
			if(patientId != null) {
				patientAuditLog = auditLogService.getPatientAuditLog(patientId);
				// An empty result skips the conversion, so no record list is set on the DTO.
				if(patientAuditLog.size() !=0){
					addLogItemsToList(patientAuditLog,auditLogDTO);
				}
			}else {
				log.error("Patient is null or empty.");
				String errorMessage=ReferralsUtil.getMessage("error.audit.patientId.empty");
				request.setAttribute("errorMsg", errorMessage);
			}

			// When no patient was resolved, this stores null in the EMDT application.
			app.setPatient(patient);
			session.setAttribute("emdt", app);
		    session.setAttribute("auditLogDTO", auditLogDTO);
		    modelMap.put("auditLogDTO", auditLogDTO);
	
		  log.debug("End PatientAuditLogController..");
		  return "patientAuditLog";
	}
    

	/**
	 * Adds the given log items to the View DTO
	 * 
	 * @param patientAuditLog - the audit results
	 */
	private void addLogItemsToList(List<AuditLog> patientAuditLog, AuditLogDTO auditLogDTO){
		// Records are appended in the order the service returned the entries.
		List<AuditLogRecord> auditLogRecordList = new ArrayList<AuditLogRecord>();
		for (AuditLog auditRecord : patientAuditLog) {
			AuditLogRecord auditLogRecord = new AuditLogRecord();
			String action = auditRecord.getAuditResult();
			String alertType="info";
			
			// The audit result is mapped through AuditConstants to an AuditLookUpEnum constant
			// name, whose value becomes the alert type. A name with no matching constant throws
			// IllegalArgumentException, which is caught here, so the record keeps "info".
			try {
				alertType = AuditLookUpEnum.valueOf(AuditConstants.getauditConstantsMap().get(auditRecord.getAuditResult())).getVal();
			} catch (IllegalArgumentException | NullPointerException e) {
				log.warn("There is a missing item in AuditLookupEnum: " + auditRecord.getAuditResult());
			} 
			
			String auditDate = dateFormat.format(auditRecord.getAuditDate());
			String auditTime = timeFormat.format(auditRecord.getAuditDate());
		
			auditLogRecord.setAuditAction(action);
			auditLogRecord.setAuditMessage(auditRecord.getAuditactionMessage());
			auditLogRecord.setDateOfAction(auditDate);
			auditLogRecord.setTimeOfAction(auditTime);
			auditLogRecord.setAlertType(alertType);			
			auditLogRecord.setAuditUserName(auditRecord.getAuditUserName());
			auditLogRecord.setAuditUserFullName(auditRecord.getAuditUserFullName());
			auditLogRecordList.add(auditLogRecord);
		}
		auditLogDTO.setAuditLogRecords(auditLogRecordList);
	}
}
