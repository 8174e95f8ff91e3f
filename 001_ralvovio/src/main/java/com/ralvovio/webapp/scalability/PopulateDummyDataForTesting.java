/*
 * Fills the application's store with synthetic patients, consultation notes and meetings for load
 * testing, as a standalone Spring Boot command-line program. On start the runner calls populate.
 * It looks up one form definition and caches users, hospitals and referral pathways. Then, for
 * each of 500 patients, it saves a patient with one care spell and one filled-in note for that
 * form. After all patients exist it creates 500 meetings, drawing hospitals, attendees and patient
 * items at random from what is stored. Randomness comes from Math.random through a few helper
 * methods, and named lists are cached in a static map that every call shares.
 */
package com.ralvovio.webapp.scalability;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingServiceImpl;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.AFObjectService;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webapp.services.UserService;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.hibernate.autoconfigure.HibernateJpaAutoConfiguration;
import org.springframework.boot.jdbc.autoconfigure.DataSourceAutoConfiguration;
import org.springframework.boot.security.autoconfigure.SecurityAutoConfiguration;
import org.springframework.boot.webmvc.autoconfigure.WebMvcAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.FilterType;

/**
 * The exclusions keep data source, JPA, web MVC and security auto-configuration out. Component
 * scanning of com.ralvovio skips the admin, security, tiles and exception packages and every class
 * whose name ends in Controller, so this scan registers none of them as beans.
 */
@SpringBootApplication (exclude = {
	DataSourceAutoConfiguration.class,
	HibernateJpaAutoConfiguration.class,
	WebMvcAutoConfiguration.class,
	SecurityAutoConfiguration.class
})
@ComponentScan (
	basePackages = "com.ralvovio",
	excludeFilters = {
		@Filter (type = FilterType.REGEX, pattern = "com\\.ralvovio\\.webapp\\.admin\\..*"),
		@Filter (type = FilterType.REGEX, pattern = "com\\.ralvovio\\.webapp\\.security\\..*"),
		@Filter (type = FilterType.REGEX, pattern = "com\\.ralvovio\\.webapp\\.tiles\\..*"),
		@Filter (type = FilterType.REGEX, pattern = "com\\.ralvovio\\.exception\\..*"),
		@Filter (type = FilterType.REGEX, pattern = "com\\.ralvovio\\..*Controller")
	}
)
public class PopulateDummyDataForTesting implements CommandLineRunner 
{
	public final ConsultationNoteService consultationNoteService;
	public final PatientService patientService;
	public final ReferralsDefinitionService referralsDefinitionService;
	public final NamedListService listService;
	public final HospitalsService hospitalsService;
	public final UserService userService;
	public final AFObjectService afObjectService;
	
	// Used to parse date-of-birth strings; the same strings are also copied unparsed into date
	// fields of forms.
	private static final String PATTERN = "dd/MM/yyyy";
	
	// Each pick from these arrays is independent and uniform, so repeated names across patients
	// are expected.
	private static final String[] forenameArray = new String[]{"Malka", "Kia", "Elvia", "Marcus", "Tressa", "Rufina", "Ned", "Eryn", "Adelle", "Cathie", "Leanna", "Carie", "Vincenzo", "Meridith", "Randell", "Chauncey", "Cassy", "Tommy", "Aaron", "Karena", "Steve", "Boris", "Vladimir", "Nigel", "Paul"};
	private static final String[] surnameArray = new String[]{"Lavada", "Delores", "Dan", "Dolores", "Esta", "Neville", "Cyril", "Tiffany", "Laurel", "Maryjane", "Dee", "Eura", "Selena", "Ramona", "Sharee", "Dorothea", "Ossie", "Rachelle", "Dara", "Louann", "Pogba", "Evangelista", "O'Reilly", ""};
	// Every entry must match PATTERN, since createPatient throws IllegalStateException on a string
	// it cannot parse.
	private static final String[] dobArray = new String[]{"15/04/1900", "04/08/1911", "22/03/1931", "27/05/1933", "18/01/1950", "25/10/1951", "13/10/1967", "18/04/1905", "01/07/1914", "03/04/1917", "18/04/1920", "18/08/1930", "17/06/1931", "11/11/1938", "28/02/1955", "21/04/1959", "03/11/1962", "18/11/1966", "19/11/1967", "07/01/1984"};
	
	// Static, so entries stay for the life of the JVM; every list is loaded under the "EMDT"
	// owner.
	private static final Map<String, NamedList> listCache = new HashMap<String, NamedList>();

	// Resolved through the form domain; populate casts the result to FormDefinition, so the path
	// must name a form definition.
	private final static String uniqueNameOfFormToCreate = "/EMDT/Breast/BreastStaging";
	// Notes per patient; with 500 patients this gives 500 notes.
	private final static int numberOfFormsToCreate = 1;
	private final static int numberOfPatientsToCreate = 500;
	private final static int numberOfMeetingsToCreate = 500;
	private final MeetingServiceImpl meetingService;
	
	public PopulateDummyDataForTesting (ConsultationNoteService consultationNoteService,
										PatientService patientService, ReferralsDefinitionService referralsDefinitionService,
										NamedListService listService, HospitalsService hospitalsService,
										UserService userService, AFObjectService afObjectService, MeetingServiceImpl meetingService)
	{
		super();
		this.consultationNoteService = consultationNoteService;
		this.patientService = patientService;
		this.referralsDefinitionService = referralsDefinitionService;
		this.listService = listService;
		this.hospitalsService = hospitalsService;
		this.userService = userService;
		this.afObjectService = afObjectService;
		this.meetingService = meetingService;
	}

	// Runs without a web server. Bean definition overriding lets a later definition with the same
	// name replace an earlier one instead of failing startup.
	public static void main (String[] args)
		{
			final SpringApplication app = new SpringApplication (PopulateDummyDataForTesting.class);
	        app.setWebApplicationType (WebApplicationType.NONE);
	        app.setAllowBeanDefinitionOverriding(true);
	        
	        app.run(args);
		}

	// Spring calls this once after the context has started; the arguments are ignored.
	@Override
	public void run (String ... args)
		{
			populate();
		}
	
	public void populate() 
	{
		//look up the form definition to fill in
		FormDomain domain = afObjectService.getFormDomain();
		FormDefinition formDefinition = (FormDefinition) domain.find(uniqueNameOfFormToCreate);
	    
		//cache reusable stuff
		Map<Integer, List<Integer>> usersByHospitalIdMap = userService.getUsersByHospitalIdMap();
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionService.getAllReferralsDefinition();
		
		// Only active users are indexed, so an id from the hospital map that belongs to an
		// inactive user looks up as null.
		List<User> users = userService.getAllActiveUsers();
		Map<Integer, User> usersByIdMap = new HashMap<Integer, User>();
		for (User user : users) {
			usersByIdMap.put(user.getId(), user);
		}
		
		List<Hospitals> hospitalList = hospitalsService.getAllHospitals();
		Map<Integer, Hospitals> hospitalsByIdMap = new HashMap<Integer, Hospitals>();
		for (Hospitals hospitals : hospitalList) {
			hospitalsByIdMap.put(hospitals.getId(), hospitals);
		}
	    
	    
		//create synthetic patients
		for(int n=0; n<numberOfPatientsToCreate; n++) {
			
			// createPatient saves the patient before createForm runs, so the care spell already
			// has the id that the note copies.
			Patient patient = createPatient(usersByHospitalIdMap, usersByIdMap, hospitalsByIdMap, referralsDefinitionList);
			
			//create synthetic form entries
			for(int f=0; f<numberOfFormsToCreate; f++) {
				createForm(patient, formDefinition);
			}
			
		}

		// Runs last so that patientService.list() inside createMeetings sees the patients just
		// saved.
		createMeetings(hospitalList, numberOfMeetingsToCreate);
		
		System.out.println("Done");
	}


	// Users, patients and the Speciality list are fetched once and reused for every meeting. Each
	// meeting gets a random hospital, a start within about 1000 days either side of now, an end
	// one hour later, a random tumour group, and random attendees and items, and is then saved.
	private void createMeetings(List<Hospitals> hospitalList, int numberOfMeetingsToCreate) {
		System.out.println("Creating meetings");
	    System.out.println("get users..");
		List<User> users = userService.getAllActiveUsers();
	    System.out.println("get patients..");
		List<Patient> patients = patientService.list();
		System.out.println("get specialities.. ");
		NamedList specialities = getNamedList("Speciality");
		int counter = 0;
		// The post-increment makes counter run from 1 to n inside the body, which the progress
		// message uses; with n = 500 the body runs 500 times.
		while(counter++ < numberOfMeetingsToCreate) {
			Meeting meeting = new Meeting();
			meeting.setHospital(hospitalList.get(randomIntExclusive(0,hospitalList.size())));
			int meetingDayRange = 1000;
			LocalDateTime time = LocalDateTime.now();
			// randomIntExclusive(-1000, 1000) with Math.random() = 0.25 gives -1000 + 0.25 * 2000
			// = -500, a start 500 days in the past.
			time = time.plusDays(randomIntExclusive(-meetingDayRange, meetingDayRange));
            // Converted through the JVM's default time zone, so the stored instant depends on
            // where the program runs.
            Date meetingDate = Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
            Date meetingEndDate = Date.from(time.plusHours(1).atZone(ZoneId.systemDefault()).toInstant());
			meeting.setDate(meetingDate);
			meeting.setEndDate(meetingEndDate);
			meeting.setTitle("Synthetic meeting");
			// The tumour group is the first element of a random Speciality pair; an empty list
			// makes randomIntExclusive throw IllegalArgumentException.
			meeting.setTumourGroup(specialities.getPairs().get(randomIntExclusive(0,specialities.getPairs().size())).getFirst());
			meeting.setLocked(false);
			// True about 70% of the time.
			meeting.setVirtualMeeting(luckyDip(0.7));
			meeting.setFormPath("/EMDT/Breast/MDTMeetingOutcome");
			// set attendees
			Set<Attendee> attendees = new HashSet<Attendee>();
			int totalUsers = users.size();
			// Draws 1 to 9 attendees with replacement from the active users.
			int numberOfAttendees = randomIntExclusive(1, 10);
			for (int i=0; i<numberOfAttendees; i++) {
				attendees.add(new Attendee("email@address.com", null, null,"email",null, false, users.get(randomIntExclusive(0, totalUsers)) ));
			}
			meeting.setAttendees(attendees);
			// set meeting items
			Set<MeetingItem> meetingPatients = new HashSet<MeetingItem>();
			int totalPatients = patients.size();
			// Draws 3 to 19 patients with replacement. Whether repeats collapse in the HashSet
			// depends on how MeetingItem defines equality.
			int totalPatientsPerMeeting = randomIntExclusive(3,20);
			for (int i=0; i<totalPatientsPerMeeting; i++) {
				meetingPatients.add(new MeetingItem(patients.get(randomIntExclusive(0, totalPatients))));
			}
			// stream().toList() returns an unmodifiable list in the set's iteration order.
			meeting.setItems(meetingPatients.stream().toList());
			
			System.out.println("Save meeting " + (counter) + " of " + numberOfMeetingsToCreate + ": " + meeting);
			meetingService.saveOrUpdate(meeting);
		}
		
		System.out.println("Created " + numberOfMeetingsToCreate + " meetings");
	}


	// Picks a random referral pathway and builds a patient with a random name, date of birth and
	// NHS number. It attaches one care spell whose primary clinician is a random user of the
	// pathway's hospital, adds referral details half the time, saves the patient and returns it.
	private Patient createPatient(Map<Integer, List<Integer>> usersByHospitalIdMap, Map<Integer, User> usersByIdMap,
			Map<Integer, Hospitals> hospitalsByIdMap, List<ReferralsDefinition> referralsDefinitionList) {
		
		//pick a random pathway
		ReferralsDefinition referralsDefinition = referralsDefinitionList.get(randomIntExclusive(0,referralsDefinitionList.size()));

		//generate patient details
		String forename = randomFromArray(forenameArray);
		String surname = randomFromArray(surnameArray);
		String dobString = randomFromArray(dobArray);
		String nhsNumber = getRandomNHSNumber();
		
		// Math.random() <= 0.1 holds about one time in ten.
		if (luckyDip(0.1)) {
			// 10% chance of missing NHS number
			nhsNumber = null;
		}
		
		getRandomHospNumber();
		
		Patient patient = new Patient();
		patient.setForename(forename);
		patient.setSurname(surname);
		patient.setNhsNumber(nhsNumber);
		// If the pathway's hospital id is missing from the map, this is null and
		// currentHospital.getId() below throws NullPointerException.
		Hospitals currentHospital = hospitalsByIdMap.get(referralsDefinition.getHospitalId());
		try 
			{
				patient.setDateOfBirth(CalendarUtils.parseDate(dobString, PATTERN));
			}
		catch (ParseException e1) 
			{
				throw new IllegalStateException ("Failed to parse DOB '" + dobString + "' using pattern " + PATTERN, e1);
			}

		// The date of death is set to the moment of creation.
		if (luckyDip(0.1)) { // 10% of patients are dead
			patient.setDeathIndicator(true);
			patient.setDateOfDeath(new Date());
		}

		//create care spell
		CareSpell cs = new CareSpell();
		// The primary site is taken from the pathway's speciality.
		cs.setPrimarySite(referralsDefinition.getSpeciality());
		
    	//get the users of that hospital
    	List<Integer> hospitalUserIds = usersByHospitalIdMap.get(currentHospital.getId());
    	
    	//get a random primary clinician from this list
    	Integer userFromPathway = hospitalUserIds.get(randomIntExclusive(0, hospitalUserIds.size()));
		// Gives null when the drawn id belongs to a user who is not active.
		User primaryClinician = usersByIdMap.get(userFromPathway);
		cs.setPrimaryClinician(primaryClinician);
		cs.setReferralsDefinition(referralsDefinition);
		
		if (luckyDip(0.5)) {
			// 50% chance of no referral details
			cs.setReferralDetails(null);
		} else {
	    	
	    	//populate referrals
		 	User referredFromUser = referralsDefinition.getClinicians().get(randomIntExclusive(0, referralsDefinition.getClinicians().size()));
	    	
	    	// Drawn independently of the primary clinician, so the two may be the same user.
	    	Integer randomReferringHospitalUser = hospitalUserIds.get(randomIntExclusive(0, hospitalUserIds.size())); 

	    	
	    	User referringSpecialistUser = usersByIdMap.get(randomReferringHospitalUser);

	    	// Drawn independently of referredFromUser, so the sender and receiver may be the same
	    	// clinician.
	    	User referredToUser = referralsDefinition.getClinicians().get(randomIntExclusive(0,referralsDefinition.getClinicians().size())); 
	    	
	    	ReferralDetails referralDetails = new ReferralDetails();
	    	referralDetails.setReferredFromUser(referredFromUser);
	    	referralDetails.setReferringSpecialistUser(referringSpecialistUser);
	    	referralDetails.setReferralDate(new Date());
	    	// Rounding Math.random() * 4 gives 0 to 4. The values 0 and 4 cover half-width
	    	// intervals, so each occurs about 12.5% of the time and 1 to 3 about 25% each; for
	    	// example 0.6 * 4 = 2.4 rounds to 2.
	    	int referralStatus = (int) Math.round(Math.random()*4d);
	    	referralDetails.setReferralStatus(referralStatus);
	    	referralDetails.setReferralsDefinition(referralsDefinition);
	    	// The sending hospital comes from the sending clinician; the receiving hospital comes
	    	// from the pathway.
	    	referralDetails.setReferringFromHospitalId(referredFromUser.getHospital().getId());
	    	referralDetails.setReferringToHospitalId(referralsDefinition.getHospitalId());
	    	referralDetails.setReferredToUser(referredToUser);
	    	// Links both ways, since the care spell also points to these details below.
	    	referralDetails.setCareSpell(cs);
	    	
	    	cs.setReferralDetails(referralDetails);
		}
    	
		// Attached before the save; createForm later reads the last care spell in this list.
		patient.addCareSpellForReferrals(cs);
		
		//save patient
		patientService.saveOrUpdate(patient);
		System.out.println("Created patient " + patient);
		return patient;
	}

	// Takes the patient's last care spell and uses its primary clinician as both creator and
	// modifier of the note. The fields are walked, given random values and copied into a new note,
	// which is then saved.
	private void createForm(Patient p, FormDefinition formDefinition) {
		
		// With the single care spell from createPatient, size() - 1 is 0.
		CareSpell currentCareSpell = p.getCareSpells().get(p.getCareSpells().size()-1);
		
		User user = currentCareSpell.getPrimaryClinician();
		
		List<FormField> formfieldList = getFormFields(formDefinition);
		
		Map<String, ValueData> fieldValueMap = populateFormFields(formfieldList);

		ConsultationNote note = createNote(currentCareSpell, formDefinition, fieldValueMap, user);
		
		// Replaces the modified date set in createNote with a slightly later time.
		note.setModifiedDate(new Date());
		note.setModifiedByUser(user);
		consultationNoteService.saveOrUpdate(note);
		System.out.println("Created note " + note);
		
	}

	// Produces one value per field, keyed by label, so a later field with the same label replaces
	// an earlier one. A field matching no branch below still gets an empty ValueData.
	private Map<String, ValueData> populateFormFields(List<FormField> formFieldList) {
		String multilineText = "Lorem Ipsum is simply dummy text of the printing and typesetting industry.\n" +
							   "Lorem Ipsum has been the industry's standard dummy text ever since the 1500s";

		String singlelineText = "Lorem Ipsum";
		
		Map<String, ValueData> fieldValueMap = new HashMap<String, ValueData>();
		
		for (FormField formField : formFieldList) {
			ValueData vd = new ValueData();
			
			if (formField.getInputType() == FormField.DATE) {
				// its a date.
				String date = randomFromArray(dobArray);
				// Stored as the raw dd/MM/yyyy string, not parsed.
				vd.setCode(date);
			} else if (formField.getInputType() == FormField.TEXT && formField.getFieldType() == FormField.MULTI_LINE) {
				// its a text area
				vd.setCode(multilineText);
			} else if (formField.getInputType() == FormField.TEXT && formField.getFieldType() == FormField.SINGLE_LINE) {
				// its a text box
				vd.setCode(singlelineText);
			} else if (formField.getInputType() == FormField.DOUBLE) {
				//its a number - we need to check if there is min and max
				double value = 0d;
				try {
					// If either bound is empty, value stays 0 and is stored as "0.0".
					if (StringUtils.isNotEmpty(formField.getMin()) && StringUtils.isNotEmpty(formField.getMax())) {
						double min = Double.parseDouble(formField.getMin());
						double max = Double.parseDouble(formField.getMax());
						value = randomDouble(min, max);
					}
				} catch (NumberFormatException e) {
					throw new IllegalStateException("Invalid numeric bounds for field: " +  formField.getLabel(), e);
				}
				// Formats with one decimal place, e.g. 12.345 becomes "12.3"; the default locale
				// chooses the decimal separator.
				vd.setCode(String.format("%1.1f", value));
			} else if (formField.getInputType() == FormField.LIST) {
				// its a select box, we need a list
				NamedList namedList = getNamedList(formField.getOptionsMapName());
				// Required fields always get a list entry; optional ones get a blank pair about
				// half the time.
				Pair pair = luckyDipFromList(namedList, formField.isRequired());
				vd.setCode(pair.getFirst());
				vd.setLabel(pair.getSecond());
			}

			
			fieldValueMap.put(formField.getLabel(), vd);
		}
		return fieldValueMap;
	}

	private ConsultationNote createNote(CareSpell currentCareSpell, FormDefinition fd,
			Map<String, ValueData> fieldValueMap, User user) {
		// Copies the care spell id, which is only set once the care spell has been saved, and
		// marks the note editable, unlocked, not deleted and not selected.
		ConsultationNote note = new ConsultationNote();
		 note.setCareSpellId(currentCareSpell.getId());
		 note.setFormName(fd.getName());
		 note.setEditable(true);
		 note.setCreationDate(new Date());
		 note.setDeleted(false);
		 note.setLocked(false);
		 note.setModifiedDate(new Date());
		 note.setCreatedByUser(user);
		 note.setModifiedByUser(user);
		 note.setSelected(false);
		 
		 // Each label and value pair is copied into the note through putValue.
		 for (Map.Entry<String, ValueData> entry : fieldValueMap.entrySet()) {
			 note.putValue(entry.getKey(), entry.getValue());
		 }
		
		return note;
	}

	// Walks exactly three levels: pages, sections, then fields. Every third-level child must be a
	// FormField or the cast throws ClassCastException, and anything nested deeper is not visited.
	private List<FormField> getFormFields(FormDefinition formDefinition) {
		List<FormField> formfieldList = new ArrayList<FormField>();
		for (AFObject formPage : formDefinition.getChildren()) {
			for (AFObject formSection : formPage.getChildren()) {
				for (AFObject formFieldObject : formSection.getChildren()) {
					formfieldList.add((FormField) formFieldObject);
				}
			}
		}
		return formfieldList;
	}

	private String getRandomHospNumber() {
		int min = 10000000;
		long max = 99999999;
		// Because max is a long the difference is computed as a long. With Math.random() = 0.5
		// this gives 10000000 + 0.5 * 89999999 = 54999999.5, truncated to "54999999".
		String hospNum = Integer.toString((int) (min + Math.random() * (max - min)));
		// A number already held by a stored patient triggers a fresh draw through recursion.
		if (!patientService.list(null, null, hospNum, null).isEmpty()) {
			//Extremely unlikely.
			return getRandomHospNumber();
		}
		return hospNum;
	}

	private String getRandomNHSNumber()
		{
			int min = 1000000000;
			long max = 9999999999L;
			// min is widened to long because the range reaches 9999999999, which is beyond the int
			// range.
			String nhsNumber = Long.toString((long) min + (long) (Math.random() * (max - min)));
			// Checks both the raw and the formatted form against stored patients, then returns the
			// formatted form.
			if (!patientService.list(null, nhsNumber, null, null).isEmpty() || !patientService.list(null, NhsNumberUtils.formatNHSNumber(nhsNumber), null, null).isEmpty())
				//Extremely unlikely.
				{
					return getRandomNHSNumber();
				}

			return NhsNumberUtils.formatNHSNumber(nhsNumber);
		}

	private String randomFromArray(String[] array)
		{
			return array[randomIntExclusive(0, array.length)];
		}

	// Returns a value in [minInclusive, maxExclusive) by truncating; for (3, 20) and Math.random()
	// = 0.999, 3 + 16.983 truncates to 19. An empty range, such as a size of 0, throws
	// IllegalArgumentException.
	private int randomIntExclusive(int minInclusive, int maxExclusive)
	{
		if (maxExclusive <= minInclusive)
			throw new IllegalArgumentException ("Invalid range: [" + minInclusive + ", " + maxExclusive + ")");
		
		return (int) (minInclusive + Math.random() * (maxExclusive - minInclusive));
	}
	
	// Same range rule as randomIntExclusive, without truncation.
	private double randomDouble(double minInclusive, double maxExclusive)
		{
			if (maxExclusive <= minInclusive)
				throw new IllegalArgumentException("Invalid range: [" + minInclusive + ", " + maxExclusive + ")");

			return minInclusive + Math.random() * (maxExclusive - minInclusive);
		}
	
	/**
	 * Random based lucky dip
	 * @param probabilityBetweenZeroAndOne specifies the probability of "lucky dip"
	 * @return true if dice throw hits probability, false otherwise
	 */
	private boolean luckyDip(double probabilityBetweenZeroAndOne) {
		// A probability of 1.0 always gives true, because Math.random() returns values below 1.
		return Math.random() <= probabilityBetweenZeroAndOne;
	}
	
	// Only the first request for a name calls the service. A null result is cached too, since
	// containsKey is true for a null value.
	private NamedList getNamedList(String listName) {
		if (listCache.containsKey(listName)) {
			return listCache.get(listName);
		}
		NamedList namedList = listService.load("EMDT", listName);
		listCache.put(listName, namedList);
		return namedList; 
	}
	
	private Pair luckyDipFromList(NamedList namedList, boolean mandatory) {
		// The index comes from getSize() but is applied to getPairs(), so the two must agree. An
		// empty list throws through randomIntExclusive.
		int namedListSize = namedList.getSize();
		int index = randomIntExclusive(0, namedListSize);
		if (mandatory) {
			return namedList.getPairs().get(index);
		} else {
			//check if option will be blank
			if (luckyDip(0.5)) {
				return namedList.getPairs().get(index);
			} else {
				// The blank pair has empty code and label, which populateFormFields stores as they
				// are.
				Pair p = new Pair();
				p.setFirst("");
				p.setSecond("");
				return p;
			}
		}
		
	}


}
