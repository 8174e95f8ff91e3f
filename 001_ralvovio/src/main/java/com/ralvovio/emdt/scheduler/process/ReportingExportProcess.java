/*
 * Copies patients changed since the last completed export into a separate reporting database,
 * along with their care spells and consultation-note forms, and records each run as a
 * ReportingExportDetails row. The start time of the last completed run is the cut-off. A new
 * details record is saved as started, then the export connection settings and connection are
 * checked before the record is marked in progress. Patients are exported one by one, each followed
 * by its care spells and forms. Failures for a single item become error messages rather than
 * stopping the run. Audit records are then written in one batch, and the details record is merged
 * with success and error logs.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.export.CareSpellExportService;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.FormExportService;
import com.ralvovio.emdt.export.PatientExportService;
import com.ralvovio.emdt.reports.services.ReportingExportDetailsService;
import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReportingExportService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.reports.ReportingExportDetails;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Reporting Export Process - Transfer patient and form data into the reporting database (external data warehouse)
 */
@Component("reportingExportProcess")
public class ReportingExportProcess {

	private static final Logger log = LoggerFactory.getLogger(ReportingExportProcess.class);
	
	@Autowired private ReportingExportService reportingExportService;
	
	@Autowired private ConsultationNoteService consultationNoteService;
	
	@Autowired private PatientService patientService;
	
	@Autowired private ReportingExportDetailsService reportingExportDetailsService;
	
	@Autowired private CareSpellService careSpellService;
	
	@Autowired private FormExportService formExportService;
	
	@Autowired private UserService userService;
	
	/**
	 * Status codes stored on ReportingExportDetails: a run goes 0, 1, 2, or 0 then 3 when a setup
	 * check fails after the record is saved.
	 */
	private static Integer EXPORT_STARTED = 0;
	private static Integer EXPORT_INPROGRESS = 1;
	private static Integer EXPORT_COMPLETED = 2;
	private static Integer EXPORT_FAILED = 3;
	 
	@Scheduled(cron = "${emdt.scheduler.reporting.export.cron:0 0 1 * * *}")
	public void startReportingExportProcess() {
		log.info("**** Reporting Export Process starting ****");
		/*** define a properties file for the reporting database export settings ***/			
		Properties properties = PropertiesUtils.getPropertyFile("webapp.properties");
		// The first user returned for "admin" is both the recorded starter and the audit user, so
		// that list must not be empty.
		User user = userService.findByUsernames("admin").get(0);
		Date lastUpdated = null;
		// The start time, not the end time, of the last completed run is the cut-off, so changes
		// made while that run was still going are picked up again; with no completed run it stays
		// null and is passed as null to both lookups below.
		ReportingExportDetails reportingExportDetailsResult = reportingExportDetailsService.getLastCompletedReportingExportDetails();
		if (reportingExportDetailsResult != null) {
			lastUpdated = reportingExportDetailsResult.getStartTime();
		} 

		ArrayList<String> errors = new ArrayList<String>();

		// A missing key defaults to "false", and parseBoolean returns true only for "true" in any
		// case, so the export runs only when explicitly switched on.
		boolean enabled = Boolean.parseBoolean(properties.getProperty("emdt.reporting.export.enabled","false"));
		if (!enabled) { 
			errors.add("Setup error: the export database is not enabled in webapp.properties. Please check your settings and try again.");
		} else {
			ReportingExportDetails reportingExportDetails = new ReportingExportDetails();
			reportingExportDetails.setStartTime(new java.util.Date());
			reportingExportDetails.setExportStatus(EXPORT_STARTED);
			reportingExportDetails.setStartedBy(user.getUsername());
			// Saved before the setup checks so that a failed check still leaves a FAILED row with
			// its end time and message.
			reportingExportDetailsService.save(reportingExportDetails);

			if (!reportingExportService.getExportDBConnectionProperties(properties)) {
				errors.add("Setup error: the export database settings appear to be missing in webapp.properties. Please check your settings and try again.");
				/*** exit if any initialisation errors were found ***/
				reportingExportDetails.setEndTime(new java.util.Date());
				reportingExportDetails.setErrorsLog(errors);
				reportingExportDetails.setExportStatus(EXPORT_FAILED);
				reportingExportDetailsService.update(reportingExportDetails);
			} else {
				Connection conn = reportingExportService.getExportDBConnection(properties);
				if (conn == null) {
					errors.add("Unable to open a connection to the database.");
					/*** exit if any initialisation errors were found ***/
					reportingExportDetails.setEndTime(new java.util.Date());
					reportingExportDetails.setErrorsLog(errors);
					reportingExportDetails.setExportStatus(EXPORT_FAILED);
					reportingExportDetailsService.merge(reportingExportDetails);
				} else {
					// The connection only shows that the export database can be reached; the export
					// services open their own, so it is closed straight away.
					try {
						conn.close();
					} catch (java.sql.SQLException ex) {
						log.error("Problem closing the export database connection::", ex);
					}
					ArrayList<String> threadResults = new ArrayList<String>(4);
					ArrayList<String> threadErrors = new ArrayList<String>();
					Thread.currentThread().getThreadGroup();
					
					// Marked in progress only once a connection has been obtained.
					reportingExportDetails.setExportStatus(EXPORT_INPROGRESS);
					reportingExportDetailsService.merge(reportingExportDetails);									
					int numberOfPatientsExported = 0;
					int numberOfFormsExported = 0;
					int numberOfFormsFailed = 0;
					
					long startTimeMilliSecs = System.currentTimeMillis();
					log.info("Finding patients with changes...");
					// Notes changed after the cut-off, keyed by patient id; the map feeds the
					// patient lookup and later picks which forms to export for each care spell.
					Map<Integer, List<ConsultationNote>> resultMap = consultationNoteService.listConsultationNoteAfter(lastUpdated);
					List<Patient> patients = reportingExportService.getPatientsModifiedAfterLastUpdate(lastUpdated,resultMap);            												
					log.info(">>Number of patients to update: " + patients.size());
														  		  	            	 
					EDMTExportService<Patient> patientExportService;
					
					//Export all patients first
					patientExportService = new PatientExportService(properties);													
					List<AuditLog> auditLogs = new ArrayList<AuditLog>();
					if(patients.size()>0){
						for (Patient p : patients) {
							// The percentage uses integer division, e.g. 3 of 8 exported gives 300
							// / 8 = 37 %.
							log.info(">>Started Patient:::"+p.getId()+" : exported "+numberOfPatientsExported+" out of "+patients.size()+" = "+((100*numberOfPatientsExported)/patients.size())+" %");
							// A patient whose export fails is still processed for care spells,
							// forms and audit, and is still counted as exported.
							try{
							  patientExportService.saveOrUpdate(p);
							}catch(Exception ex){
								log.error("Problem while exporting patients::",ex);
								threadErrors.add("Problem exporting patient with hospital number "+p.getHospitalNumber()+", NHS number "+p.getNhsNumber()+" [Error:"+ex.toString()+" patient ID "+p.getId()+"]");
							}
							//Export All Carespells, unless the latest referral is still a draft
							boolean patientReferralIsDraft = false;
							// The last care spell in the list is taken as the latest; if its
							// referral has status STATUS_INCOMPLETE, none of this patient's care
							// spells or forms are exported in this run.
							int csSize = p.getCareSpells().size();
							
							if(csSize > 0){
								CareSpell cs = p.getCareSpells().get(csSize-1);
								if(cs.getReferralDetails() != null) { 
									ReferralDetails rd = cs.getReferralDetails(); 
									if(rd.getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)) patientReferralIsDraft = true;									
								}
							}
														
							if(patientReferralIsDraft == false) {
								for (CareSpell cs : p.getCareSpells()) {
									EDMTExportService<Patient> careSpellExportService;
									careSpellExportService = new CareSpellExportService(properties);

									try{
										careSpellExportService.saveOrUpdate(p);
									}catch(Exception ex){
										log.error("Problem exporting the carespells::",ex);
										threadErrors.add("Problem with carespell "+cs.getId()+"[ Error: "+ex.getMessage()+"]");
									}

									//Export Carespell>CC>Activity>Forms										
									if (cs != null) {
										List<ConsultationNote> notes = resultMap.get(p.getId());
										if (notes != null) {
											for(ConsultationNote cn : notes) {
												// Only notes whose care spell id equals this spell's
												// id are exported here, so getCareSpellId must not
												// be null for any listed note.
												if(cn.getCareSpellId().equals(cs.getId())) {
													boolean isError = false;
													try{
														formExportService.saveOrUpdate(cn, p.getId());
													}catch(Exception ex){
														numberOfFormsFailed++;
														log.error("Problem while exporting form for patient::"+p.getId()+" cn.id="+cn.getId(),ex);
														threadErrors.add("Problem while exporting form for patient with hospital number "+p.getHospitalNumber()+", NHS number "+p.getNhsNumber()+": Form "+cn.getLabel()+" [Error:"+ex.toString()+" patient ID "+p.getId()+"]");
														//record the failure and carry on with the next form
														isError=true;
													}
													// Each note is evicted whether its export succeeded
													// or not, and only a success is counted.
													consultationNoteService.evict(cn);													
													if(isError == false){ 
														numberOfFormsExported++;														
													}													
												}
											}																							
										}
									}
									careSpellService.evict(cs);
								}
							}
							// Evicted after all of its care spells and notes are done; only values
							// already read from the patient are used for the audit message below.
							patientService.evict(p);
														
							String patientCreateAction = "Exported To Reporting DB";
							String patientCreationMsg = "Patient Details Name: "+p.getFullName()+", Hospital Number:"+(p.getHospitalNumber()==null?"Not Available":p.getHospitalNumber());
							// Audit logs are collected here and written together after the loop,
							// so an exception escaping the loop means none are written.
							AuditLog auditLog = Auditor.setAuditLog(user.getId(), p.getId(), patientCreateAction, patientCreationMsg, "REFERRALS", null);
							auditLogs.add(auditLog);
							numberOfPatientsExported++;	

						}												
					}	   
					Auditor.logListofAuditRecords(auditLogs);	
					long endTimeMilliSecs = System.currentTimeMillis();
		    		// For example, 83450 ms gives "83.45 seconds"; the comma flag groups
		    		// thousands, e.g. "1,234.50 seconds".
		    		String elapsedTime = String.format("%,.2f seconds", (endTimeMilliSecs - startTimeMilliSecs) / (1000.0));
				log.info("Patients export completed.  Elapsed time: "+elapsedTime);
				threadResults.add("Patients exported: "+numberOfPatientsExported);
				threadResults.add("Forms exported: "+numberOfFormsExported);
				threadResults.add("Forms failed to export: "+numberOfFormsFailed);
				threadResults.add("Elapsed time: "+elapsedTime);
					
				/*** write the status results to the report log ***/
				reportingExportDetails.setExportStatus(EXPORT_COMPLETED);	
				reportingExportDetails.setEndTime(new java.util.Date());

				if (threadErrors.size() > 0) {
					reportingExportDetails.setErrorsLog(threadErrors);
				}
				if (threadResults.size() > 0) {
					reportingExportDetails.setSuccessLog(threadResults);
				}
				
				reportingExportDetailsService.merge(reportingExportDetails);
				} //else after creating connection
				log.info("**** Reporting Export Process end ****");
			}
		}
	}
}
