/*
 * Serves an admin-only page that either reports on the last export to a separate reporting
 * database or starts a background thread that rebuilds that database. A request with
 * initially=true checks for a live worker thread or a held file lock. It marks a stale started or
 * in-progress record as failed and shows the last run's logs. Any other request starts a named
 * thread that records a ReportingExportDetails row, reads the connection settings, and drops the
 * list, patient, carespell and per-form tables. The thread then exports lists, patients,
 * carespells and consultation notes before saving counts and status. The request and the worker
 * share the controller's fields (model, conn, tableName, quotes, reportingExportDetails, sc), so
 * each run overwrites them; a start request while that thread is alive only reports the export in
 * progress.
 */
package com.ralvovio.emdt.reports;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.CareSpellExportService;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.FormExportService;
import com.ralvovio.emdt.export.ListExportService;
import com.ralvovio.emdt.export.PatientExportService;
import com.ralvovio.emdt.reports.services.ReportingExportDetailsService;
import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.reports.ReportingExportDetails;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.ProcessAndThreadUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Controller
public class ReportingExportController {
	private static final Logger log = LoggerFactory.getLogger(ReportingExportController.class);
	
	@Autowired
	private ConsultationNoteService consultationNoteService;
	
	@Autowired
	private PatientService patientService;	
	
	@Autowired
	private ReportingExportDetailsService reportingExportDetailsService;	
	@Autowired
	private NamedListService namedListService;
	@Autowired
	private CareSpellService careSpellService;
 	// variables to hold data for connecting to DB
	String driverClass;
	/**
	 * Filled on each run by getExportDBConnectionProperties from the emdt.export.* properties;
	 * only dbUrl and driverClass are checked for emptiness, so the user id and password may be
	 * null when handed to DriverManager.
	 */
	String dbUrl;
	String dbUserID;
	String dbPassword; 
	
	// Connection will be set when a connection has been opened
	private Connection conn;
	
	
	/*
	The name of the table to create in the db
	*/
	private String tableName;
	/**
	 * Reloaded on every run from openquote/closequote, defaulting to square brackets, and wrapped
	 * only around the generated form table names in the DROP statements.
	 */
	private String openQuote ="[";  // A different string can be supplied in the properties file, e.g. this for MySQL: `
	private String closeQuote ="]";
	/**
	 * Status codes stored in ReportingExportDetails and compared with equals: the worker saves 0
	 * first, moves to 1 once the connection opens, and ends on 2 or 3; the status page treats 0 or
	 * 1 with no running export as a crashed run.
	 */
	private static Integer EXPORT_STARTED = 0;
	private static Integer EXPORT_INPROGRESS = 1;
	private static Integer EXPORT_COMPLETED = 2;
	private static Integer EXPORT_FAILED = 3;
	
	 /**
     * The model (information to be passed to the view) 
     */
    private Map<String, Object> model = new HashMap<String,Object>();
    /**
     * Created fresh inside each worker thread and written back through the details service each
     * time its status changes; no second run starts while the worker is alive to replace it.
     */
    private ReportingExportDetails reportingExportDetails; 
	/**
	 * Captured from the request before the worker starts, because the worker needs it to look up
	 * the formExportService bean after the request has returned.
	 */
	ServletContext sc;
		
	/*
	Open a connection to the export db using the loaded connection properties
	*/
	private Connection getExportDBConnection() {
		// A driver load failure is only logged and the connection is still attempted; an
		// SQLException leaves con null, which the worker treats as an unusable database.
		Connection con = null;
		try {
			Class.forName(driverClass);
			log.debug("Driver class " + driverClass);
		}
		catch(Exception e) {
			log.error("Error getting database driver: '"+driverClass+"': "+e);
		}
		try {
			con = DriverManager.getConnection(dbUrl, dbUserID, dbPassword);
			log.debug("Opened connection "+dbUrl+" as "+dbUserID);
			
		} 
		catch(SQLException e) {
			log.error("Error opening database connection: "+dbUrl+": "+e.getMessage());
		}
		return con;
		
	}
	/**
	 * Returns false only when dbUrl or driverClass is empty, and the worker then records a setup
	 * error; the quote strings fall back to [ and ] when absent.
	 */
	private boolean getExportDBConnectionProperties(Properties props) {
		dbUrl = props.getProperty("emdt.export.dbUrl");
		driverClass = props.getProperty("emdt.export.dbClass");
		dbUserID = props.getProperty("emdt.export.dbUserID"); 
		dbPassword = props.getProperty("emdt.export.dbPassword");
		openQuote = props.getProperty("openquote","[");
		closeQuote = props.getProperty("closequote","]");
		
		if (StringUtils.isEmpty(dbUrl) || StringUtils.isEmpty(driverClass)) {
			log.error("Missing props emdt.export.dbUrl or emdt.export.dbClass.");
			return false;
		}
		return true;  // success
	}

	/**
	 * Always returns true; a failed drop, for example when the table does not exist yet, is only
	 * logged as a warning.
	 */
	private boolean dropCarespellTable (Connection connOutput){
		String sqlDrop = "DROP TABLE carespell";
		log.info("Dropping carespell table");
		try (Statement stmt = connOutput.createStatement()) {
				stmt.executeUpdate(sqlDrop);
		}catch (SQLException e) {						
			// It's OK if the carespell table doesn't exist
			log.warn("Error dropping carespell table :" + e);
		}
		return true;
	}

	/**
	 * Same pattern as dropCarespellTable: always returns true and logs a failed drop as a warning.
	 */
	private boolean dropPatientsTable (Connection connOutput){
		String sqlDrop = "DROP TABLE patients";
		log.info("Dropping patients table");
		try (Statement stmt = connOutput.createStatement()) {
				stmt.executeUpdate(sqlDrop);
		}catch (SQLException e) {						
			// It's OK if the patients table doesn't exist
			log.warn("Error dropping patients table :" + e);
		}
		return true;
	}
	/**
	 * listitems is dropped before lists, each in its own try, so a failure on the first drop does
	 * not stop the second; the method always returns true.
	 */
	private boolean dropListsTables(Connection connOutput){
		String sqlDropLists = "drop table lists";
		String sqlDropListDetails = "drop table listitems";
		Statement stmt = null;
		
		log.debug("Drop and create lists tables");
		try {
			stmt = connOutput.createStatement();
			stmt.executeUpdate(sqlDropListDetails);
		}catch (SQLException e) {
			log.info("drop list details got error " + e);
		}
		try {
			if (stmt == null)
				stmt = connOutput.createStatement();
			stmt.executeUpdate(sqlDropLists);
		}catch (SQLException e) {						
			// It's OK if the lists table doesn't exist
			log.info("drop lists got error " + e);
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				log.info("close statement got error " + e);
			}
		}

		return true;
	}
	/**
	 * Mapped for GET and POST; initially=true selects the status view, and any other request
	 * starts an export.
	 */
	@RequestMapping(value="/emdt/ReportingExport.form", method={RequestMethod.GET, RequestMethod.POST})
	protected synchronized String handleRequestInternal(final ModelMap modelMap, HttpServletRequest request) {
		
		// Reads the "webapp" session attribute and rejects non-admins before any export state is
		// read or changed.
		if(!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")){
			throw new AccessDeniedException("Privilege violation");
		}
		
		ArrayList<String> results = new ArrayList<String>(4); // one slot for each type of result: patients exported, forms exported etc
		ArrayList<String> errors = new ArrayList<String>();
		String dateFormat = "dd MMM yyyy HH:mm:ss";
		
		// Status branch: nothing is exported here, it only reports and enables the start option.
		if(request.getParameter("initially")!=null && request.getParameter("initially").equals("true")){
			// A non-null lock on fileLock.txt, or a live thread with the worker's name, is taken
			// as an export already running; the message is built from the latest details record.
			final FileLock lock = FileUtils.getLock("fileLock.txt");
			final ReportingExportDetails reportingExportDetailsOld = reportingExportDetailsService.getLatestReportingExportDetails();
			Thread t1 = ProcessAndThreadUtils.getThread("ReportingExportControllerThread");
			// Operator precedence groups this as (t1 != null && t1.isAlive()) || lock != null.
			if(t1!=null && t1.isAlive() || lock != null){
				request.setAttribute("message", "Reporting export started by " + reportingExportDetailsOld.getStartedBy() + " at " + CalendarUtils.formatDate(reportingExportDetailsOld.getStartTime(), dateFormat) + " is in progress.");
				return  "/emdt/reportingExport";
			}else{
				String message = null;				
				// With no previous record the message stays null and the page only gets
				// allowExport.
				if(reportingExportDetailsOld !=null){
					// A record still started or in progress while nothing is running means the
					// last worker ended early; marking it failed with an end time lets the page
					// report it and lets a new export begin.
					if( reportingExportDetailsOld.getExportStatus().equals(EXPORT_STARTED)
						|| reportingExportDetailsOld.getExportStatus().equals(EXPORT_INPROGRESS)	) {
						/*
						The latest export seems to have failed.  Mark as failed, so that a new export can be started
						*/
						reportingExportDetailsOld.setExportStatus(EXPORT_FAILED);
						reportingExportDetailsOld.setEndTime(new Date());
						reportingExportDetailsService.merge(reportingExportDetailsOld);
						message = "Reporting export started by " + reportingExportDetailsOld.getStartedBy() +" at " + CalendarUtils.formatDate(reportingExportDetailsOld.getStartTime(), dateFormat) + " failed to execute.";							
					} else  if (reportingExportDetailsOld .getExportStatus().equals(EXPORT_COMPLETED)
						|| reportingExportDetailsOld.getExportStatus().equals(EXPORT_FAILED)	) {
						// Inform the user when the last export was performed
						message = "Reporting export started by " + reportingExportDetailsOld.getStartedBy() +" at " + CalendarUtils.formatDate(reportingExportDetailsOld.getStartTime(), dateFormat) ;
						if (reportingExportDetailsOld.getExportStatus().equals(EXPORT_COMPLETED)){
							message +=  " Completed Successfully at " + CalendarUtils.formatDate(reportingExportDetailsOld.getEndTime(), dateFormat) + ".";
						} else {
							message += " failed.";
						}
					}
					// The previous run's success and error logs are copied into the page's model
					// for either finished status.
					results.addAll(reportingExportDetailsOld.getSuccessLog());
					errors.addAll(reportingExportDetailsOld.getErrorsLog());
					modelMap.put("results", results);
					modelMap.put("errors", errors);
				}
				request.setAttribute("message", message);
				request.setAttribute("allowExport", true);
				return  "/emdt/reportingExport";					
			}
		}else{
		
			log.info("Exporting forms to reporting db");
			Thread running = ProcessAndThreadUtils.getThread("ReportingExportControllerThread");
			if (running != null && running.isAlive()) {
				request.setAttribute("message", "Reporting export is already in progress.");
				return  "/emdt/reportingExport";
			}
			HttpSession session = request.getSession();
			// Taken from the session and held final so the worker thread can still use it after
			// this request returns.
			final EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
			sc = request.getSession().getServletContext();
			// The name must match the one the status branch passes to
			// ProcessAndThreadUtils.getThread, otherwise running exports would not be detected.
			Thread thread = new Thread("ReportingExportControllerThread"){
				@Override
				public void run(){
					log.info("About to fetch all patients...");
					// The worker takes the same file lock the status branch checks, and releases
					// it at the end only if it was obtained.
					FileLock lock = FileUtils.getLock("fileLock.txt");
					long startTime = System.currentTimeMillis();
					try {
					ArrayList<String> errors = new ArrayList<String>();
					reportingExportDetails = new ReportingExportDetails();
					reportingExportDetails.setStartTime(new Date());
					reportingExportDetails.setExportStatus(EXPORT_STARTED);
					reportingExportDetails.setStartedBy(emdt.getCurrentUser().getUsername());
					
					// Saved as started before the settings are read, so even a setup failure
					// leaves a record that the status page can show.
					reportingExportDetailsService.save(reportingExportDetails);
					if (!getExportDBConnectionProperties(emdt.getProperties()) ){
						errors.add("Setup error: the export database settings appear to be missing in webapp.properties. Please check your settings and try again.");
						model.put("errors", errors);
						reportingExportDetails.setEndTime(new Date());
						reportingExportDetails.setErrorsLog(errors);
						reportingExportDetails.setExportStatus(EXPORT_FAILED);
						reportingExportDetailsService.update(reportingExportDetails);
					} else {
						// Kept in the shared field; every form-table drop below uses this
						// connection.
						conn = getExportDBConnection();
						if (conn==null){
							errors.add("Unable to open a connection to the database.");
							model.put("errors", errors);
							reportingExportDetails.setEndTime(new Date());
							reportingExportDetails.setErrorsLog(errors);
							reportingExportDetails.setExportStatus(EXPORT_FAILED);
							reportingExportDetailsService.merge(reportingExportDetails);
							// Can't open a database, so don't try to drop tables
							
						}else {
							List<String> threadResults =  new ArrayList<String>(4);
							List<String> threadErrors =  new ArrayList<String>();
							Thread.currentThread().getThreadGroup();
							reportingExportDetails.setExportStatus(EXPORT_INPROGRESS);
							reportingExportDetailsService.merge(reportingExportDetails);
	
							int numberOfPatientsExported = 0;
							int numberOfFormsExported = 0;
							int numberOfFormsFailed = 0;
							// All patients are loaded up front; the list size drives the progress
							// percentage logged in the loop.
							List<Patient> patients = patientService.list();
							if (!dropListsTables(conn))
								threadErrors.add("Unable to export lists");
							
							if (!dropPatientsTable(conn))
								threadErrors.add("Unable to create patient details");
							
							if (!dropCarespellTable(conn))
								threadErrors.add("Unable to create carespell details");
							/*
							 * Drop all the form tables.
							 */
							
							Map<String /* the unique string id of the form */, String/* the table name in the db*/>  formNameToSqlTableNameMap = new HashMap<String, String>();
							FormDomain formDomain = emdt.getFormDomain();
							List<AFObject> groups = formDomain.find(FormGroup.class);
							FormDefinition fd;
							FormGroup grp;
							String sql;
							
							for (AFObject afGrp : groups){ // Loop through the groups
								grp = (FormGroup)afGrp;
								log.debug("Processing form group "+ afGrp.getName());
								for (AFObject afDef : grp.getChildren()) {  // Loop through the forms in each group
									fd = (FormDefinition)afDef;
									log.debug("form "+ fd.getName());
			
									// Spaces become underscores in both parts: group "Clinic
									// Forms" with form "First Visit" gives table
									// Clinic_Forms_First_Visit, keyed by the form's unique string.
									tableName = afGrp.getName().replaceAll(" ", "_")+"_"+(fd.getName().replaceAll(" ", "_"));
									formNameToSqlTableNameMap.put(fd.getUniqueString(), tableName);
									
									// drop the tables in the db
									sql = "drop table "+ openQuote + tableName + closeQuote;
									log.info("Dropping table : "+ tableName);
									// Each drop has its own try, so a missing table is only logged
									// and the loop moves on to the next form.
									try (Statement stmt = conn.createStatement()) {
										stmt.executeUpdate(sql);
									}
									catch (SQLException e) {						
										// It's OK if the table doesn't exist
										log.warn("SQLException: " + e.getMessage());
									}
									
								}
							}
							log.info(">>Start List Export.....");
							List<NamedList> lists = namedListService.getLists();
							// A failure of the list export is only logged; nothing is added to
							// threadErrors, so it does not appear in the saved error log.
							EDMTExportService<NamedList> listExportService = new ListExportService(emdt.getProperties()) ;
							try{
								listExportService.saveOrUpdate(lists);
							}catch(Exception ex){
								log.error("Problem while exporting list and list items ::", ex);
							}
							
							
							log.info(">>Start Patient Export.....");
							EDMTExportService<Patient> patientExportService = new PatientExportService(emdt.getProperties()) ;
							log.info(">>Start Form Export.....");
							// The form exporter comes from the Spring context via sc and takes its
							// settings from WebApp.properties, while the other export services are
							// built from emdt.getProperties().
							WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
							FormExportService formExportService =  (FormExportService)context.getBean("formExportService");
							formExportService.setConnectionProperties(WebApp.properties);
							log.info(">>Number of Patients:: " +patients.size() );
							List<AuditLog> auditLogs = new ArrayList<AuditLog>();
							for (Patient p : patients){	
								
								// Integer percentage: with 25 of 200 patients done it logs
								// 100*25/200 = 12 %; the loop body only runs when the list is
								// non-empty, so the division is never by zero.
								log.info(">>Started Patient:::" + p.getId() + " : exported " 
										+ numberOfPatientsExported + " out of " + patients.size() 
										+ " = " 
										+ (100 * numberOfPatientsExported / patients.size()) 
										+ " %");
								// If there is an in-progress referral, don't export it yet. 
								boolean isIncomplete = false;
								// Carespells without referral details are passed over; any
								// incomplete referral sets isIncomplete true. Carespells
								// [incomplete, no referral] give true, and a patient with no
								// carespells is exported.
								for ( CareSpell cs : p.getCareSpells()) {
									if (cs.getReferralDetails() == null){
										continue;
									} else if (cs.getReferralDetails()!=null && cs.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)) {	
										isIncomplete = true;
									}
								}
								if (!isIncomplete) {
									try {
										log.info("Export patient "+ p.getId());
										patientExportService.saveOrUpdate(p);
									} catch (Exception ex) {
										log.error("Problem while exporting patients::" , ex);
										threadErrors.add("Problem exporting patient with hospital number " + p.getHospitalNumber() + ", NHS number " + p.getNhsNumber() + " [Error:" + ex.toString() + " patient ID " + p.getId() + "]" );
									}
													
									// Carespells are exported even if the patient export failed
									 log.info("Number of carespells: " + p.getCareSpells().size());
									// The carespell exporter is given the whole patient and is
									// called once for each of the patient's carespells.
									EDMTExportService<Patient> careSpellExportService = new CareSpellExportService(emdt.getProperties()) ;
									for (CareSpell cs : p.getCareSpells()) {
										try{
											log.info("Exporting carespells for patient  " + p.getId());
											careSpellExportService.saveOrUpdate(p);
										}catch(Exception ex){
											log.error("Problem exporting the carespells::" , ex);
											threadErrors.add("Problem with carespell " + cs.getId() + "[ Error: " + ex.getMessage() + "]");
										}
										if(cs!=null){
											// Each note is exported with the patient's id; with 10
											// notes of which 2 throw, the forms-exported count
											// rises by 8 and the forms-failed count by 2.
											List<ConsultationNote> notes = consultationNoteService.list(cs);
											for (ConsultationNote cn : notes) {
												boolean isError = false;
												try {
													log.info("export note " + cn);
													formExportService.saveOrUpdate(cn,p.getId().intValue());
												} catch (Exception ex) {
													numberOfFormsFailed ++;
													log.error("Problem while exporting form for patient::" + p.getId() + " cn.id=" + cn.getId() ,ex );
													threadErrors.add("Problem while exporting form for patient with hospital number " + p.getHospitalNumber() + ", NHS number " + p.getNhsNumber() + ": Form " + cn.getLabel()+ " [Error:" + ex.toString() + " patient ID " + p.getId() + "]" );
													isError = true;
												}
												consultationNoteService.evict(cn); // free up the slot for the next consultation note
												if (!isError)	
													numberOfFormsExported ++;
											} // end for each note
										} // if cs not null
										// Evicted after its notes are processed, like the notes
										// and the patient, so loaded entities do not accumulate
										// across the whole patient list.
										careSpellService.evict(cs);
									}
								} else log.info("Skipping draft referral patient " + p.getId());
								// Eviction applies to every patient, but the audit record and the
								// exported count only to patients not skipped for draft referrals;
								// 100 patients with 5 skipped report "Patients exported: 95".
								patientService.evict(p);
								if (!isIncomplete) {
								String pateintCreateAction = "Exported To Reporting DB";
								String patientCreationMsg = "Patient Details Name:" + p.getFullName() 
										+ ", Hospital Number:" + (p.getHospitalNumber() == null ?"Not Available":p.getHospitalNumber());
								AuditLog auditLog = Auditor.setAuditLog(emdt.getCurrentUser().getId(), p.getId(), 
										pateintCreateAction, patientCreationMsg, "REFERRALS", null);
								auditLogs.add(auditLog);
								numberOfPatientsExported ++;
								}
							} // end for each patient
							// The audit records for all patients are written in one batch after
							// the loop.
							Auditor.logListofAuditRecords(auditLogs);
							log.info("Patients export completed...");
							threadResults.add("Patients exported: "+ numberOfPatientsExported);
							threadResults.add("Forms exported: "+ numberOfFormsExported);
							threadResults.add("Forms failed to export: "+ numberOfFormsFailed);
								
							// The run is marked completed even when threadErrors is non-empty; the
							// logs are only replaced when they have entries.
							reportingExportDetails.setExportStatus(EXPORT_COMPLETED);
							reportingExportDetails.setEndTime(new Date());
							if (threadErrors.size()>0)
								reportingExportDetails.setErrorsLog(threadErrors);
							if (threadResults.size()>0)
								reportingExportDetails.setSuccessLog(threadResults);
							reportingExportDetailsService.merge(reportingExportDetails);
									
						}
					}
					
					} finally {
					// Reached after the setup-failure branch, the connection-failure branch and
					// the completed export alike.
					if (conn != null) {
						try {
							conn.close();
						} catch (SQLException e) {
							log.error("error while closing connection"+ e.getMessage());
						}
					}
					if (lock != null){
					  try {
						lock.release();
					} catch (IOException e) {
						log.error("error while releasing lock"+ e.getMessage());
					}	
				}
					}
					long elapsedTime = System.currentTimeMillis() - startTime;
					log.info("Exporting forms to reporting db completed.  Elapsed seconds = " + elapsedTime / 1000);
					
				}
			};
			// start returns at once, so the page always reports a successful start; the real
			// outcome is seen on a later initially=true visit.
			thread.start();
			request.setAttribute("message", "Reporting export started successfully");
			return  "/emdt/reportingExport";	
		}
	}
}
