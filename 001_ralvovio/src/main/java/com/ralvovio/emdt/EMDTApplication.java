/*
 * Holds per-session state for the EMDT module: the selected patient, care spell, forms and
 * meeting. It also answers the web layer's questions about configuration flags, licence status and
 * patient access. Two static caches, the imaging port and the form domain, are built lazily on
 * first use and shared by every instance. invalidateFormDomain clears the domain and the
 * query-builder label maps, so the next getFormDomain call reloads them. Services are fetched from
 * the Spring context on each call rather than kept in fields. The meeting list is loaded once
 * through the filter, which getFilter first primes with the current user's roles and name, and it
 * stays cached until setMeetings replaces it.
 */
package com.ralvovio.emdt;

import com.ralvovio.constants.AuditConstants;
import com.ralvovio.emdt.dto.MeetingAttendeeDto;
import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.dto.MeetingItemDto;
import com.ralvovio.emdt.imaging.ImagePort;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.MeetingSubscription;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ModuleBase;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;
import com.ralvovio.webapp.services.AFObjectService;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds state for an instance of the EMDT module.
 */
public class EMDTApplication
extends ModuleBase
implements Serializable
{
	private static final long serialVersionUID = 6732899318356598453L;

	private static final Logger log = LoggerFactory.getLogger(EMDTApplication.class);
	
	/**
	 * These keys are read from the shared WebApp.properties, and each flag counts as enabled only
	 * when its value is "true" in any letter case.
	 */
	private static final String EMDT_AUTO_EXPORT_PROPERTY = "emdt.export.autoexport";
	private static final String EMDT_EXPORT_TO_PDF_PROPERTY = "emdt.archive.pdf.enabled";
	
	
	/** The current patient. */
	private Patient patient;

	/** The current care spell. */
	private CareSpell currentCareSpell;
	
	private static final String EMDT_ENABLE_NBOCAP_EXPORT_PROPERTY = "emdt.export.nbocap.enable";
	
	/** The current form. */
	private FormDefinition currentForm;
	
	/** The meeting form. */
	private FormDefinition meetingForm;
	
	/** The form domain. */
	public static volatile FormDomain domain;
	
	/**
	 * Because this is static, one imaging port serves every instance; if setup fails it stays
	 * null, and every isImage* check then returns false.
	 */
	private static ImagePort imgPort;
	
	private List<MeetingDto> meetings;
	/**
	 * Starts as a RecentMeetingFilter, and getFilter stamps the current user onto it each time
	 * before it is used.
	 */
	private MeetingListFilter filter = new RecentMeetingFilter();
	
	private Meeting currentMeeting;
	
	public static final String SESSION_KEY = "emdt";
	
	
	/** {@inheritDoc} */
	@Override
	public void init() 
	{
		// Holds the class lock while the static port is checked and created.
		synchronized (EMDTApplication.class)
		{
			if (imgPort == null)
			{
				log.info("Setting up Imaging Interface...");
				
				try
				{
					// The classpath resource's URL is turned into a file path so the properties
					// can be loaded from disk; any failure along the way falls through to the
					// general catch below.
					URL propsUrl = this.getClass().getResource("/imaging.properties");
					if (propsUrl != null)
					{
						URI propsUri = propsUrl.toURI();

						File propsFile = new File(propsUri.getPath());

						FileWatchProperties fwp = new FileWatchProperties
							(new NullCheckProperties(new ReferentialProperties(new Properties())));

						// The port later receives this same wrapped properties object, so it reads
						// its settings through the same layers.
						fwp.load(propsFile);

						// Names the ImagePort implementation to load by reflection; newInstance
						// below needs it to have an accessible no-argument constructor.
						String implClassName = fwp.getProperty("emdt.imaging.impl");
						Class<ImagePort> implClass = null;

						try
						{
							implClass = (Class<ImagePort>)Class.forName(implClassName);
						}
						catch (ClassNotFoundException e)
						{
							log.error("Unable to find Imaging interface implementation '"
							          + implClassName + "'", e);
							// Returning here skips the closing log line and leaves imgPort null,
							// so a later init call will try the setup again.
							return;
						}

						// imgPort is assigned only after configureProperties succeeds, so if
						// configuration throws, the port stays null and a later init call repeats the setup.
						ImagePort port = implClass.newInstance();
						port.configureProperties(fwp);
						imgPort = port;
					}
					else
					{
						log.warn("No imaging.properties found - IMG lookup will not be available.");
					}
				}
				catch (Exception e)
				{
					// Any other setup error, such as a bad URI or a failed instantiation, is
					// logged and swallowed so module start-up carries on.
					log.error("Unable to configure IMG access", e);
				}

				log.info("Finished setting up imaging interface.");
			}
		}
	}
	
	public boolean getPrefAutoPASUpdate() {
		// Reads the module's own properties with "false" as the default; any value other than
		// "true" in some letter case gives false, so "yes" yields false.
		String value = properties.getProperty("emdt.patientInfo.autoPASUpdate", "false");
		boolean result = false;

		if (StringUtils.isNotEmpty(value))
			result = Boolean.parseBoolean(value);

		return result;
	}
	
	/**
	 * Check if there's an Imaging Interface configured.
	 * @return true if there's an ImagePort supplied and it is enabled
	 */
	public synchronized boolean isImageInterfaceEnabled()
	{
		// With no port configured, isEnabled is never consulted.
		if (imgPort != null)
			return imgPort.isEnabled();
		
		
		// Imaging Interface not enabled
		return false;
	}

	/**
	 * Checks whether the supplied imaging interface supports simple image viewing.
	 *
	 * @return true if image viewing is supported; false otherwise.
	 */
	public synchronized boolean isImageViewerSupported()
	{
		if (imgPort != null)
			return imgPort.isImageViewerSupported();

		// No image viewing supported (no imaging interface)
		return false;
	}

	/**
	 * Checks whether the supplied imaging interface supports image transfer from it.
	 *
	 * @return true if image transfer is supported; false otherwise.
	 */
	public synchronized boolean isImageTransferSupported()
	{
		if (imgPort != null)
			return imgPort.isImageTransferSupported();

		// No image transfer supported (no imaging interface)
		return false;
	}

    public boolean isLicenseValid() {
      // A missing "valid" key counts as valid; any present value that does not parse as true, such
      // as "no", makes the licence invalid.
      String valid = (String)WebApp.accessProperties.getProperty("valid");
      if(valid != null && valid != "" && !Boolean.parseBoolean(valid)){
         return false;
      }
      return true;
    }
    /**
     * Collects the value of every field declared in AuditConstants, read by reflection from a
     * fresh instance; static fields are read as well, because Field.get ignores the instance for
     * them. A field whose read throws one of the two caught exceptions is printed and skipped, and
     * the list order follows getDeclaredFields, which the JVM does not guarantee.
     */
    public List<String> getAuditEventtype() {
    	List<String> auditEventtype = new ArrayList<String>();
    	AuditConstants bean = new AuditConstants();
    	@SuppressWarnings("unchecked")
		Class<AuditConstants> constantsClass = (Class<AuditConstants>) bean.getClass();

    	
    	Field[] fields = constantsClass.getDeclaredFields();

    	for( Field field : fields ) {
    	    try {
    	    	auditEventtype.add(field.get(bean).toString());
    	    }
    	    catch( IllegalArgumentException e ) {
    	        e.printStackTrace();
    	    }
    	    catch( IllegalAccessException e ) {
	            e.printStackTrace();
    	    }
    	}
      
    	
      return auditEventtype;
    }
    
    
    
    public List<Event> getMeetingSummary(){
    	MeetingSubscription res = new MeetingSubscription();
    	Date today = new Date();
    	
    	DateRange range = new DateRange();
    	// Uses the user's "timezone" preference, falling back to Europe/London, so "today" means
    	// the user's local calendar day.
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(webApp.getUserProperty
    		("timezone", "Europe/London")));

		calendar.setTime(today);
		CalendarUtils.setStartOfDay(calendar);

		// The start is copied out before setEndOfDay changes the same calendar; getTime returns a
		// new Date each time, so the stored start is not affected.
		range.setStart(calendar.getTime());

		CalendarUtils.setEndOfDay(calendar);
		range.setEnd(calendar.getTime());

		// A fresh MeetingSubscription returns the events that match the current user within
		// today's range.
		return res.getEvents(new EventFilter(currentUser, range), webApp);
    }
    
    public boolean isLicenseExpired() {
        // Mirrors isLicenseValid: the licence is expired only when "expired" parses as true, and a
        // missing key or any other value means not expired.
        String expired = (String)WebApp.accessProperties.getProperty("expired");
        if(expired != null && expired != "" && Boolean.parseBoolean(expired)){
           return true;
        }
        return false;
      }

	public Patient getPatient()
	{
		return patient;
	}

	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	public CareSpell getCurrentCareSpell()
	{
		return currentCareSpell;
	}

	public void setCurrentCareSpell(CareSpell currentCareSpell)
	{
		this.currentCareSpell = currentCareSpell;
	}

	public FormDefinition getCurrentForm()
	{
		return currentForm;
	}

	/**
	 * Sets the current form.
	 * 
	 * @param currentForm the form to make current
	 */
	public void setCurrentForm(FormDefinition currentForm)
	{
		this.currentForm = currentForm;
	}
	
	/**
	 * Filter the patients to only consider those with a care spell whose primary
	 * site matches the meeting's tumour group.
	 * 
	 * @param patientList	The population of patients to consider
	 * @param meeting		The meeting
	 * @return A list of relevant patients
	 */
	public List<Patient> filterPatients(List<Patient> patientList, Meeting meeting)
	{
		List<Patient> filteredPatientList = new ArrayList<Patient>(50);
		
		for (Patient patient : patientList)
		{
			List<CareSpell> careSpellList = patient.getCareSpells();
			for (CareSpell careSpell : careSpellList)
			{
				// A patient is added once if any care spell's primary site equals the
				// meeting's tumour group, ignoring case; a null meeting or tumour group matches
				// nothing, so the result is empty.
				if (meeting!= null && meeting.getTumourGroup() != null && careSpell != null  && meeting.getTumourGroup().equalsIgnoreCase(careSpell.getPrimarySite()))
				{
					filteredPatientList.add(patient);
					break;
				}
			}
		}
		return filteredPatientList;
	}
	
	/**
	 * Whether automatic export is enabled.
	 * 
	 *@return boolean isAutoExport
	 * 
	 */ 
	public boolean isAutoExportEnabled()
	{
		boolean isAutoExport = false;
	
		String autoExport = WebApp.properties.getProperty(EMDT_AUTO_EXPORT_PROPERTY);
	
		// The empty-string test is already covered by the "true" comparison, so only a
		// case-insensitive "true" turns the flag on.
		if (null != autoExport && !"".equalsIgnoreCase(autoExport) && "true".equalsIgnoreCase(autoExport))
			isAutoExport = true;
	
		return isAutoExport;
	}
	
	/**
	 *  Whether archiving to PDF is enabled.
	 *  
	 *@return true if PDF export is enabled
	 *
	 */
	public boolean isExportToPdfEnabled()
	{
		boolean isAutoExport = false;
	
		String autoExport = WebApp.properties.getProperty(EMDT_EXPORT_TO_PDF_PROPERTY);
	
		if (null != autoExport && !"".equalsIgnoreCase(autoExport) && "true".equalsIgnoreCase(autoExport))
			isAutoExport = true;
	
		return isAutoExport;
	}
	
	

	/**
	 * @return the list of notifications from the notification service
     */
	public List<Notification> getNotifications() {
        // The bean is looked up by name on every call; the cast throws if that bean has a
        // different type.
        NotificationService notificationService = (NotificationService) SpringApplicationContext.getBean("notificationService");
        return notificationService.list();

    }
	
	/**
	 * @return a value for emdt.export.nbocap.enable property from properties file
	 * 
	 */
	public boolean isNbocapExportEnabled()
	{
		boolean isEnabled = false;
	
		String property = WebApp.properties.getProperty(EMDT_ENABLE_NBOCAP_EXPORT_PROPERTY);
	
		if (null != property && !"".equalsIgnoreCase(property) && "true".equalsIgnoreCase(property))
			isEnabled = true;
	
		return isEnabled;
	}
	
	
	/**
	 *  Retrieves the emdt.patientInfo.showExtraDemographics property value from the properties.
	 *
     *  @return the emdt.patientInfo.showExtraDemographics property value
	 */

	public boolean getPrefShowPatientInfoExtraDemographics()
	{
		// Unlike autoPASUpdate this defaults to true, but an explicit value other than "true"
		// still switches it off.
		String value = properties.getProperty("emdt.patientInfo.showExtraDemographics", "true");
		boolean result = true;

		if (StringUtils.isNotEmpty(value))
			result = Boolean.parseBoolean(value);

		return result;
	}

	/**
	 *  Retrieves the emdt.patientInfo.showNextOfKin property value from the properties.
	 *
	 *  @return the emdt.patientInfo.showNextOfKin property value
	 */

	public boolean getPrefShowPatientInfoNextOfKin()
	{
		String value = properties.getProperty("emdt.patientInfo.showNextOfKin", "true");
		boolean result = true;

		if (StringUtils.isNotEmpty(value))
			result = Boolean.parseBoolean(value);

		return result;
	}


	/**
	 *  @return the location for all the files that relate to a patient
	 */
	public String getPatientFilesUrl()
	{
		// With the key unset, a local default is returned and the error is logged again on every
		// call.
		String dir = properties.getProperty("emdt.patientFilesUrl");

		if (dir == null)
		{
			dir = "ftp://localhost";
			log.error("The property 'emdt.patientFilesUrl' has not been set. Using default: " + dir);
		}

		return dir;
	}

	/**
     * Creates a consultation note for the current care spell.
     * 
     * @param formName the name of the consultation note form
     * @return the new note, created and modified by the current user
     */
    public ConsultationNote createConsultationNote(String formName)
    {
    	// The note is tied to whatever care spell is current, which is null until
    	// setCurrentCareSpell is called.
    	ConsultationNote note = new ConsultationNote(formName, currentCareSpell);

    	// Set/update default user
    	note.setCreatedByUser(getCurrentUser());
    	note.setModifiedByUser(getCurrentUser());


    	return note;
    }

    /**
     * Returns true if the current user has the admin role or the
     * access-to-all-patients role.
     * 
	 * @return true or false
     */
	public boolean isAccessAllPatients()
	{
		// Asks webApp for the current user's roles explicitly; isAccessPatient uses webApp's
		// isAdminRole and isAccessToAllPatientsRole instead.
		return webApp.hasAdminRole(webApp.getCurrentUser())
				|| webApp.hasAccessToAllPatientsRole(webApp.getCurrentUser());
	}

	/**
     * Returns true if the user has access to a certain patient record.
     * If a user has access to all records, true will be returned (regardless of the patientId).
     * Otherwise the patient service is asked whether the user has access to that patient.
     * 
	 * @param patientId 
	 * @return true or false
	 */
	public boolean isAccessPatient(Integer patientId)
	{

		// Role holders skip the per-patient lookup; everyone else costs one patient-service query
		// per call, which means one query per meeting item in getMeetings.
		if (webApp.isAdminRole() || webApp.isAccessToAllPatientsRole())
		{
		    
			return true;  //no additional checking needed if admin
		} 
		else
		{
			User user = webApp.getCurrentUser();
			PatientService patientService = (PatientService) SpringApplicationContext.getBean("patientService");
			boolean access = patientService.checkPatientHasUserRole(user, patientId);
			return access;

		}
	}
	
    /**
     * Consultation note lookup; no instance is returned.
     * 
     * @param name  the name of a consultation note
     * @return  always null
     */
    public ConsultationNoteInstance getLastCNInstance(String name)
    {
        return null;
    }
    
	/**
	 * Creating patients is not allowed.
	 * @return false
	 */
	public boolean isCreatePatientAllowed()
	{
	    return false;
	}
	
	public List<QueryBuilder> getQueriesList(){
		QueryBuilderService queryBuilderService = (QueryBuilderService) SpringApplicationContext.getBean("queryBuilderService");
		// Passes whether the user sees all patients, so the service can narrow the queries it
		// returns.
		return queryBuilderService.getQueriesList(isAccessAllPatients());
	}
	
	public List<PatientSummary> getPatientSummaries(){
		PatientSummaryService patientSummaryService = (PatientSummaryService) SpringApplicationContext.getBean("patientSummaryService");
		return patientSummaryService.getPatientSummaries();
	}
	
	/**
	 * Get the FormDomain entity, loading and caching it on first use.
	 * 
	 * @return The domain
	 */
	public FormDomain getFormDomain()
	{
		// The cached domain is static and shared by all sessions; a null load result is not
		// cached, so the next call tries again. Only the load takes the class lock; the local
		// copy keeps a concurrent invalidateFormDomain from turning the result into null.
		FormDomain result = domain;
		if (result == null) {
			synchronized (EMDTApplication.class) {
				if(domain==null){
					log.debug("Loading up FormDomain:EMDT");
					AFObjectService afObjectService = (AFObjectService)SpringApplicationContext.getBean("afObjectService");
					domain = afObjectService.getFormDomain();

					if (domain == null)
						log.error("No EMDT form domain found. Has the database been initialised correctly?");
				}
				result = domain;
			}
		}
		return result;
	}
	
	public void setMeetingForm(FormDefinition meetingForm){
		this.meetingForm = meetingForm;
	}
	
	public FormDefinition getMeetingForm(){
		return meetingForm;
	}

	/**
	 * Invalidate the (cached) FormDomain instance.
	 * This should be called when the domain changes, so next time it is fetched it is up-to-date.
	 */	
	public void invalidateFormDomain() {
		// The QueryBuilder label maps are cleared along with the domain, so both are rebuilt on
		// next use.
		synchronized (EMDTApplication.class) {
		domain = null;
		QueryBuilder.formDefPathLabelMapByGroup = null; 
		QueryBuilder.formGroupPathLabelMap = null;
		}
	}
	
	/** Returns the meetings selected by the filter, loading them on first use.
	 * 
	 * @return the meetings
	 */
	@SuppressWarnings("unchecked")
	public List<MeetingDto> getMeetings(){
		// Loaded only once per instance; calling setMeetings(null) forces the next call to reload
		// through the filter.
		if(meetings==null){
			meetings = getFilter().getMeetings();
			//put patient flag
			for (MeetingDto meeting : meetings) {
				boolean attendeeFlag = false;
				if(meeting.getMeetingAttendeeDtoList()!=null) {
					for (MeetingAttendeeDto attendee : meeting.getMeetingAttendeeDtoList()){
						// The attendee flag is set when an attendee's username equals the current user's;
						// in that case the meeting's items keep whatever patientFlag they already
						// had.
						if(attendee!=null && attendee.getMeeting_attendees_user_username().equals(currentUser.getUsername())){
							attendeeFlag = true;
							break;
						}
					}
				}
				if(!attendeeFlag && meeting.getMeetingItemDtoList()!=null){
					for (MeetingItemDto meetingItem : meeting.getMeetingItemDtoList()){
						if(meetingItem!=null){
							// Otherwise every non-null item gets patientFlag from isAccessPatient
							// for the discussed patient's id.
							if(isAccessPatient(meetingItem.getMeeting_items_patientDiscussed_id())){
								meetingItem.setPatientFlag(true);	
							}else{
								meetingItem.setPatientFlag(false);
							}
						}
					}
				}
			}
		}
		return meetings;
	}

	public void setMeetings(List<MeetingDto> meetings) {
		this.meetings = meetings;
	}

	public MeetingListFilter getFilter() {
		// The role flag is only ever set to true here and never reset, so it stays on in the
		// filter instance once set.
		if(webApp.hasAdminRole(webApp.getCurrentUser()) || webApp.hasAccessToAllPatientsRole(webApp.getCurrentUser()) ){
			filter.setUserAdminOrCNSRole(true);
		}
			
		// The user and attendee name are stamped again on every call, so getMeetings always
		// filters for the current user.
		filter.setUser(webApp.getCurrentUser());
		
		filter.setAttendeeName(webApp.getCurrentUser().getUsername());
		return filter;
	}

	public void setFilter(MeetingListFilter filter) {
		this.filter = filter;
	}

	public Meeting getCurrentMeeting() {
		return currentMeeting;
	}

	public void setCurrentMeeting(Meeting currentMeeting) {
		this.currentMeeting = currentMeeting;
	}
	
	/**
	 * Returns the filter as stored, without the role and user updates that getFilter applies.
	 */
	public MeetingListFilter getMeetingListFilter() {
		return filter;
	}
}
