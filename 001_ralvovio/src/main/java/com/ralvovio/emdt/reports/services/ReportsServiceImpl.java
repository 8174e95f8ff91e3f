/*
 * Builds management report tables as arrays whose element 0 is always a header row and whose later
 * elements are data rows of strings. Most reports walk a month list built on each call. They
 * derive each month's start and end through a Calendar of their own, then count DAO entities
 * whose dates fall inside that window. The counts are grouped by hospital or speciality,
 * and speciality codes become labels through the speciality named list. The meeting-tracking
 * report merges three patient queries keyed by patient id. The observation report turns
 * consultation note values into label rows.
 */
package com.ralvovio.emdt.reports.services;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dao.MeetingItemDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.emdt.reports.dao.ManagementReportsDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.dao.UserDAO;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("reportsService")
public class ReportsServiceImpl implements ReportsService {

	@Autowired
	private UserDAO userDao;
	@Autowired
	private AuditLogDao auditLogDao;
	@Autowired
	private PatientDAO patientDao;
	@Autowired
	private HibernateReferralsDefinitionDAO referralsDefinitionDao;
	@Autowired
	private ManagementReportsDAO managementReportsDao;
	@Autowired
	private HospitalsDAO hospitalsDao;
	@Autowired
	private MeetingDAO meetingDao;
	@Autowired
	private MeetingItemDAO meetingItemDao;
	@Autowired
	private ConsultationNoteDAO consultationNoteDao;
	
	/**
	 * Date format used for every date cell in the meeting-tracking report.
	 */
	String pattern = "dd/MM/yyyy";
	/**
	 * Month names in the default locale, indexed from 0 for the first month, so Date.getMonth()
	 * indexes it directly while the 1-based month from the patient query is reduced by one first.
	 */
	String[] months = new DateFormatSymbols().getMonths();
	
	/**
	 * Unlike the other monthly reports, counting and grouping happen in the DAO query; each
	 * returned row is read by position as count, 1-based month, year, speciality code and
	 * hospital, then reordered into Month, Year, Count, Speciality, Hospital.
	 */
	@Override
	public Object[] getPatientReportByMonth() {
		
		Map<String, String> options = getOptionsMap();
		List<Object[]> rows = new ArrayList<Object[]>();
		List<Object[]> results = null;
		
		rows.add(getResultRow(new String[] {"Month", "Year", "Count of Patients Created", "Speciality", "Hospital"}));
		
		results = managementReportsDao.getPatientReportByMonth();

		for (Object[] row : results) {
			// Example: a row whose second value is 3 gives months[2], the third month's name.
			Integer month = Integer.parseInt(row[1].toString());
			String monthName = months[month - 1];
			
			// A speciality code missing from the named list yields a null Speciality cell.
			String specialityName = options.get(row[3].toString());
			 
			rows.add(getResultRow(new String[] {monthName,row[2].toString(),row[0].toString(), specialityName, row[4].toString()}));
		}
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		
		return theResults;
	}
	
	@Override
	public Object[] getPatientInMeetingReportByMonth() {
		
		// All meetings are loaded once and filtered in memory per month below.
		List<Meeting> meetingList = meetingDao.list();
		
		// Despite its name, this map groups meetings by hospital; the split by speciality happens
		// in the inner loop over tumour groups.
		Map<Hospitals, List<Meeting>> meetingMapBySpeciality = new HashMap<Hospitals, List<Meeting>>();
		// Distinct tumour group values in first-seen order, found by linear search; they serve as
		// the speciality codes.
		List<String> existingMeetingSpecialities = new ArrayList<String>();
	
		for (Meeting meeting : meetingList) {
			boolean add = true;
			for (String speciality : existingMeetingSpecialities) {
				if (speciality.equals(meeting.getTumourGroup())) {
					add = false;
					break;
				}
			}
			if (add) {
				existingMeetingSpecialities.add(meeting.getTumourGroup());
			}
			
			if (meetingMapBySpeciality.get(meeting.getHospital()) == null) {
				List<Meeting> meetingListTemp = new ArrayList<Meeting>();
				meetingListTemp.add(meeting);
				meetingMapBySpeciality.put(meeting.getHospital(), meetingListTemp);
			} else {
				meetingMapBySpeciality.get(meeting.getHospital()).add(meeting);
			}
		}
		
		Map<String, String> options = getOptionsMap();

		List<Object[]> rows = new ArrayList<Object[]>();
		
		rows.add(getResultRow(new String[] {"Month", "Year", "Count of Patient Added to Meeeting ", "Speciality", "Hospital"}));
		List<Date> dateList = getDateList();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat yeardf = new SimpleDateFormat("yyyy");
		
		// For each month, every pair of hospital and tumour group whose meetings in that month
		// hold at least one item gets a row; the count is the number of meeting items, so a
		// patient listed in two meetings of the month contributes two.
		for (Date date : dateList) {
			calendar.setTime(date);
			// The start must be read before setEndOfMonth moves the same calendar to the month
			// end.
			CalendarUtils.setStartOfMonth(calendar);
			Date startOfMonth = calendar.getTime();

			CalendarUtils.setEndOfMonth(calendar);
			Date endOfMonth = calendar.getTime();
			
			for (Entry<Hospitals, List<Meeting>> entry : meetingMapBySpeciality
					.entrySet()) {
				for (String speciality : existingMeetingSpecialities) {
					int patientCountForeachMonthByHosp = 0;
					for (Meeting meeting : entry.getValue()) {
						// A meeting at exactly the start bound is counted; before is strict, so
						// one whose timestamp equals the end bound is not.
						if (speciality.equals(meeting.getTumourGroup())
								&& !meeting.getDate().before(startOfMonth)
								&& meeting.getDate().before(endOfMonth)) {
							patientCountForeachMonthByHosp += meeting.getItems().size();
						}
					}
					if (patientCountForeachMonthByHosp > 0) {
						// Date.getMonth() is 0-based, matching the index of the months array.
						rows.add(getResultRow(new String[] { months[date.getMonth()], yeardf.format(date),String.valueOf(patientCountForeachMonthByHosp) , options.get(speciality),	entry.getKey().getHospitalName() }));
					}
				}
			}
			
		}

		Object[] theResults = rows.toArray(new Object[rows.size()]);

		return theResults;
	}
	
	/**
	 * Counts referral definitions per speciality code whose creation date falls inside each month;
	 * definitions without a creation date are never counted, and a month with no pathways for a
	 * speciality produces no row.
	 */
	@Override
	public Object[] getReferralPathwaysAddedToSystemReport() {
		
		Map<String, String> options = getOptionsMap();
		List<Object[]> rows = new ArrayList<Object[]>();
		
		rows.add(getResultRow(new String[] {"Month", "Year", "Count of Pathway Created", "Speciality"}));
		List<Date> dateList = getDateList();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat yeardf = new SimpleDateFormat("yyyy");
		
		Map<String, List<ReferralsDefinition>> pathwaysBySpeciality = getPathwayBySpecialityMap();
		
		for (Date date : dateList) {
			calendar.setTime(date);
			CalendarUtils.setStartOfMonth(calendar);
			Date startOfMonth = calendar.getTime();

			CalendarUtils.setEndOfMonth(calendar);
			Date endOfMonth = calendar.getTime();
		
			for (Entry<String, List<ReferralsDefinition>> entry : pathwaysBySpeciality
					.entrySet()) {
				int pathwayCountByMonth = 0;
				for (ReferralsDefinition rd : entry.getValue()) {
					if (rd.getCreationDate() != null && rd.getCreationDate().after(startOfMonth)
							&& rd.getCreationDate().before(endOfMonth)) {
						pathwayCountByMonth++;
					}
				}
				if (pathwayCountByMonth > 0) {
					rows.add(getResultRow(new String[] { months[date.getMonth()], yeardf.format(date),
							String.valueOf(pathwayCountByMonth), options.get(entry.getKey())}));	
				}
			}
			
		}
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		
		return theResults;
	}
	
	/**
	 * Lists each hospital with its creation month and year, one row per hospital in DAO order with
	 * no aggregation; hospitals lacking a creation date are left out.
	 */
	@Override
	public Object[] getHospitalCreatedReport() {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(getResultRow(new String[] { "Hospital Name", "Month", "Year" }));
		SimpleDateFormat yeardf = new SimpleDateFormat("yyyy");
		List<Hospitals> hospitalList = hospitalsDao.list();
		for (Hospitals hospitals : hospitalList) {
			if (hospitals.getCreationDate() != null) {
				rows.add(getResultRow(new String[] { hospitals.getHospitalName(),
						months[hospitals.getCreationDate().getMonth()], yeardf.format(hospitals.getCreationDate()), }));
			}

		}
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		return theResults;
	}
	
	/**
	 * Counts active users per hospital whose creation date lies inside each month, emitting rows
	 * only for non-zero counts.
	 */
	@Override
	public Object[] getUsersAddedToSystemReport() {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(getResultRow(new String[] { "Month", "Year", "Number of Users Created", "Hospital" }));
		List<Date> dateList = getDateList();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat yeardf = new SimpleDateFormat("yyyy");
		
		Map<Hospitals, List<User>> usersByHospitalMap = getUsersByHospitalMap();
		
		for (Date date : dateList) {
			calendar.setTime(date);
			CalendarUtils.setStartOfMonth(calendar);
			Date startOfMonth = calendar.getTime();

			CalendarUtils.setEndOfMonth(calendar);
			Date endOfMonth = calendar.getTime();

			for (Entry<Hospitals, List<User>> entry : usersByHospitalMap
					.entrySet()) {
				int userCreatedByMonthCount = 0;
				for (User user : entry.getValue()) {
					if (user.getCreationDate() != null && user.getCreationDate().after(startOfMonth)
							&& user.getCreationDate().before(endOfMonth)) {
						userCreatedByMonthCount++;
					}
				}
				if (userCreatedByMonthCount > 0) {
					rows.add(getResultRow(new String[] {
							months[date.getMonth()], yeardf.format(date),
							String.valueOf(userCreatedByMonthCount),
							entry.getKey().getHospitalName() }));
				}
			}
		}
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		return theResults;
	}

	/**
	 * Loads audit entries of the given event type across the whole month range once, then counts
	 * distinct user ids per month; unlike the other monthly reports, every month gets a row,
	 * including months with zero logins.
	 */
	@Override
	public Object[] getUsersLoginReport(String eventType) {
		List<Date> dateList = getDateList();
		Date[] dateRange = getDateRange(dateList);
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(getResultRow(new String[] { "Month", "Year", "Total Logins" }));
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat yeardf = new SimpleDateFormat("yyyy");
		List<AuditLog> userAuditLog = auditLogDao.getAuditLogByCriteria(null, dateRange[0], dateRange[1], eventType);
		
		String message;
		String[] messageArray;
		
		for (Date date : dateList) {
			calendar.setTime(date);
			CalendarUtils.setStartOfMonth(calendar);
			Date startOfMonth = calendar.getTime();

			CalendarUtils.setEndOfMonth(calendar);
			Date endOfMonth = calendar.getTime();
			List<Integer> loggedInUserIdList = new ArrayList<Integer>();
			for (AuditLog auditLog : userAuditLog) {
				//userName and userId from details
				if (auditLog.getAuditDate().after(startOfMonth) && auditLog.getAuditDate().before(endOfMonth)) {
					message = auditLog.getAuditactionMessage();
					// The user id comes from the audit message: for example "User Details
					// UserId:42, UserName :admin" becomes "42 admin", which splits into ["42",
					// "admin"], giving id 42.
					message = message.replace("User Details  UserId:", "").replace(", UserName :", " ");
					messageArray = message.split(" ");
					if (messageArray != null
							&& StringUtils.isNotEmpty(messageArray[0])) {
						// The linear duplicate check keeps each user once per month, however many
						// times they logged in.
						boolean add = true;
						for (Integer userid : loggedInUserIdList) {
							if (userid.toString().equals(messageArray[0])) {
								add = false;
								break;
							}
						}
						if (add) {
							try {
								loggedInUserIdList.add(Integer.parseInt(messageArray[0]));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// The month's total is the number of distinct ids collected.
			rows.add(getResultRow(new String[] { months[date.getMonth()],
					yeardf.format(date), String.valueOf(loggedInUserIdList.size()) }));
		}

		
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		return theResults;
	}
	
	/**
	 * Combines three patient groups into one table, in this order: matching patients with no
	 * meeting, whose meeting columns stay blank; patients with a last-discussed meeting plus any
	 * upcoming one; and patients with only an upcoming meeting.
	 */
	@Override
	public Object[] getPatientMeetingTrackingReport(String selectedSpeciality, String selectedClinician, Date addedDate) {
		User primaryClinican = null;
		// An empty clinician id leaves primaryClinican null for the DAO queries; otherwise the
		// string must parse as an integer user id.
		if (StringUtils.isNotEmpty(selectedClinician)) {
			primaryClinican = userDao.load(Integer.parseInt(selectedClinician));
		}

		List<Integer> patientsNotToFetchList = new ArrayList<Integer>();
		// Each result row holds the Meeting at index 0 and its MeetingItem at index 1.
		List<Object[]> discussedReport = meetingItemDao.getLastDiscussedReport(selectedSpeciality, primaryClinican, addedDate);
		Map<Integer, Object[]> discussedReportMap = new HashMap<Integer, Object[]>();
		
		for (Object[] object : discussedReport) {
			MeetingItem mi = (MeetingItem) object[1];
			// Keyed by patient id; if a patient appears in several rows, the last one read wins.
			discussedReportMap.put(mi.getPatientDiscussed().getId(), object);
		}

		List<Object[]> nextMeetingReport = meetingItemDao.getNextMeetingReport(selectedSpeciality, primaryClinican, addedDate);
		Map<Integer, Object[]> nextMeetingReportMap = new HashMap<Integer, Object[]>();
		for (Object[] object : nextMeetingReport) {
			MeetingItem mi = (MeetingItem) object[1];
			nextMeetingReportMap.put(mi.getPatientDiscussed().getId(), object);
		}

		// Patients found in either map are passed for exclusion, so the plain patient query does
		// not repeat them.
		patientsNotToFetchList.addAll(discussedReportMap.keySet());
		patientsNotToFetchList.addAll(nextMeetingReportMap.keySet());

		List<Patient> patientList = patientDao.getPatientsForMeetingTrackingReport(patientsNotToFetchList,selectedSpeciality, primaryClinican, addedDate);
		
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(getResultRow(new String[] { "Patient Forename", "Patient Surname", "Patient Hospital Number","Start Date", "Last Meeting Discussed Date", "Days elapsed since last meeting", "Next Meeting Date", "Days until Next Meeting", "Priority" }));
		
		for (Patient patient : patientList) {
			// getCarespell picks the care spell for the selected speciality, or the patient's last
			// one when none is selected; its start date fills the Start Date column.
			CareSpell cs = getCarespell(selectedSpeciality, patient);
			rows.add(getResultRow(new String[] { patient.getForename(), patient.getSurname(), patient.getHospitalNumber(), CalendarUtils.formatDate(cs.getStartDate(), pattern),  "", "", "", "", patient.getPriorityString()}));
		}
			
		for (Entry<Integer, Object[]> discussedEntry : discussedReportMap.entrySet()) {
			Meeting m = (Meeting) discussedEntry.getValue()[0];
			MeetingItem mi = (MeetingItem) discussedEntry.getValue()[1];
			
			Patient patient = mi.getPatientDiscussed();
			
			
			CareSpell cs = getCarespell(selectedSpeciality, patient);
			
			Object[] nextMeetingDetails = nextMeetingReportMap.get(discussedEntry.getKey());
			
			String lastMeetingDiscussedDate = CalendarUtils.formatDate(m.getDate(), pattern);
			// Days from the last meeting up to now, with the earlier date passed first.
			String daysElapsedSinceLastMeeting = String.valueOf(CalendarUtils.durationInDays(m.getDate(), new Date()));
			
			String nextMeetingDate = "";
			String daysUntilNextMeeting = "";
			
			if (nextMeetingDetails != null) {
				Meeting nextmeeting = (Meeting) nextMeetingDetails[0];
				
				nextMeetingDate = CalendarUtils.formatDate(nextmeeting.getDate(), pattern);
				// The argument order is the reverse of the elapsed-days call, so both counts run
				// from the earlier date to the later one.
				daysUntilNextMeeting = String.valueOf(CalendarUtils.durationInDays(new Date(), nextmeeting.getDate()));
				// Removing the matched entry leaves nextMeetingReportMap holding only patients who
				// have an upcoming meeting but no discussed one, which the following loop reports.
				nextMeetingReportMap.remove(discussedEntry.getKey());
			}
			
			rows.add(getResultRow(new String[] { patient.getForename(), patient.getSurname(), patient.getHospitalNumber(), CalendarUtils.formatDate(cs.getStartDate(), pattern), lastMeetingDiscussedDate, daysElapsedSinceLastMeeting, nextMeetingDate, daysUntilNextMeeting, patient.getPriorityString()}));
			
		}
		
		for (Entry<Integer, Object[]> nextMeetingEntry : nextMeetingReportMap
				.entrySet()) {
			Meeting m = (Meeting) nextMeetingEntry.getValue()[0];
			MeetingItem mi = (MeetingItem) nextMeetingEntry.getValue()[1];

			Patient patient = mi.getPatientDiscussed();

			CareSpell cs = getCarespell(selectedSpeciality, patient);

			String lastMeetingDiscussedDate = "";
			String daysElapsedSinceLastMeeting = "";

			String nextMeetingDate = CalendarUtils.formatDate(m.getDate(),
					pattern);
			String daysUntilNextMeeting = String.valueOf(CalendarUtils
					.durationInDays(new Date(), m.getDate()));

			rows.add(getResultRow(new String[] {
					patient.getForename(),
					patient.getSurname(),
					patient.getHospitalNumber(),
					CalendarUtils.formatDate(cs.getStartDate(), pattern),
					lastMeetingDiscussedDate,
					daysElapsedSinceLastMeeting,
					nextMeetingDate,
					daysUntilNextMeeting,
					patient.getPriorityString() }));

		}
		
		Object[] theResults = rows.toArray(new Object[rows.size()]);
		
		return theResults;
	}
	
	
	/**
	 * Builds a transposed table in which each row is a field label followed by up to five recorded
	 * values from the patient's consultation notes for this form, with rows padded to equal length
	 * using single spaces.
	 */
	@Override
	public Object[] getPatientObservationReport(Patient patient, FormDefinition observationFormDefinition) {
		
		Map<String, String> formNameLableMap = new HashMap<String, String>();
		// The form definition is walked as pages, then sections, then fields, each child cast to
		// the expected type, to map every field name to its label.
		for (AFObject child : observationFormDefinition.getChildren()) {
			FormPage page = (FormPage) child;
			for (AFObject child1 : page.getChildren()) {
				FormSection sec = (FormSection) child1;
				for (AFObject child2 : sec.getChildren()) {
					FormField field = (FormField) child2;
					formNameLableMap.put(field.getName(), field.getLabel());
				}

			}
		}
		Map<String, List<String>> report = new HashMap<String, List<String>>();
		List<ConsultationNote> consultationNoteList = consultationNoteDao
				.list(patient, observationFormDefinition.getUniqueString());
		// Values are grouped by label in the order the notes and their value maps are iterated;
		// field names absent from the form map to a null label and share one group.
		for (ConsultationNote consultationNote : consultationNoteList) {
			for (Entry<String, FormValue> values : consultationNote.getValues()
					.entrySet()) {
				if (!report.containsKey(formNameLableMap.get(values.getKey()))) {
					report.put(formNameLableMap.get(values.getKey()),
							new ArrayList<String>());
				}
				report.get(formNameLableMap.get(values.getKey())).add(
						values.getValue().toString());
			}

		}
		
		int maxIndex = 0;
		Object[] result = new Object[report.size() + 3];
		result[0] = Arrays.asList(new String[] { "Investigations" });
		// Slots 1 and 2 are reserved for the date-taken and time-taken rows, so other labels start
		// at 3; result has room for every label after the reserved slots, and a reserved slot left
		// empty is dropped below.
		int index = 3;
		for (Entry<String, List<String>> values : report.entrySet()) {
			List<String> row = new ArrayList<String>();
			row.add(values.getKey());
			for (String string : values.getValue()) {
				row.add(string);
				// Stops once the row reaches six cells, the label plus five values; for example, a
				// label with 8 values gives a 6-cell row.
				if (row.size() > 5) {
					break;
				}
			}
			if (maxIndex < row.size()) {
				maxIndex = row.size();
			}
			// Matches the labels of the fields named CF19P1DateTaken and CF19P1TimeTaken so those
			// rows come directly after the header.
			if (values.getKey() != null && values.getKey().equals(
					formNameLableMap.get("CF19P1DateTaken"))) {
				result[1] = row;
			} else if (values.getKey() != null && values.getKey().equals(
					formNameLableMap.get("CF19P1TimeTaken"))) {
				result[2] = row;
			} else {
				result[index] = row;
				index++;
			}
		}

		List<Object> usedRows = new ArrayList<Object>();
		for (int i = 0; i < index; i++) {
			if (result[i] != null) {
				usedRows.add(result[i]);
			}
		}
		result = usedRows.toArray();
		// Each row, header included, is copied and padded with " " up to maxIndex, the longest row
		// length, so the table is rectangular.
		for (int i = 0; i < result.length; i++) {
			List<String> row = new ArrayList<String>();
			row.addAll((List<String>) result[i]);
			while (row.size() < maxIndex) {
				row.add(" ");
			}
			result[i] = row;
		}
		return result;
	}
	
	
	/**
	 * Groups all active users by their hospital, relying on the equality of Hospitals for the map
	 * key.
	 */
	public Map<Hospitals, List<User>> getUsersByHospitalMap() {
		List<User> users = userDao.getAllActiveUsers();

		Map<Hospitals, List<User>> usersByHospitalMap = new HashMap<Hospitals, List<User>>();

		for (User user : users) {
			if (usersByHospitalMap.get(user.getHospital()) == null) {
				usersByHospitalMap.put(user.getHospital(),
						new ArrayList<User>());
			}
			usersByHospitalMap.get(user.getHospital()).add(user);
		}
		return usersByHospitalMap;
	}
	
	/**
	 * Maps speciality codes to display labels from the EMDT speciality named list; a repeated code
	 * keeps the last pair's label.
	 */
	private Map<String, String> getOptionsMap() {
		ListSession.getListManager();
		NamedList nl = ListManager.getList("EMDT", "speciality");
		Map<String, String> options = new HashMap<String, String>();
		for (Pair pair : nl.getPairs()) {
			options.put(pair.getFirst(), pair.getSecond());
		}
		return options;
	}
	
	/**
	 * Groups every referral definition by its speciality code, keeping DAO order within each list.
	 */
	private Map<String, List<ReferralsDefinition>> getPathwayBySpecialityMap() {
		Map<String, List<ReferralsDefinition>> pathwaysBySpeciality = new HashMap<String, List<ReferralsDefinition>>();

		List<ReferralsDefinition> pathwaylist = referralsDefinitionDao.list();

		for (ReferralsDefinition referralsDefinition : pathwaylist) {
			if (pathwaysBySpeciality.get(referralsDefinition.getSpeciality()) == null) {
				List<ReferralsDefinition> rdListTemp = new ArrayList<ReferralsDefinition>();
				rdListTemp.add(referralsDefinition);
				pathwaysBySpeciality.put(referralsDefinition.getSpeciality(), rdListTemp);
			} else {
				pathwaysBySpeciality.get(referralsDefinition.getSpeciality()).add(referralsDefinition);
			}
		}
		return pathwaysBySpeciality;
	}
	
	
	/**
	 * Returns the span from the start of the first month in dateList to the end of its last month.
	 */
	private Date[] getDateRange(List<Date> dateList) {
		Date[] dateRange = new Date[2];
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateList.get(0));
		CalendarUtils.setStartOfMonth(calendar);
		Date fromDate = calendar.getTime();
		

		calendar.setTime(dateList.get(dateList.size() - 1));
		CalendarUtils.setEndOfMonth(calendar);
		Date toDate = calendar.getTime();

		
		dateRange[0] = fromDate;
		dateRange[1] = toDate;
		
		return dateRange;
	}

	/**
	 * Returns the first day of each month from the start year up to the current month.
	 */
	private static List<Date> getDateList() {
		Date date;
		List<Date> dateList;
		GregorianCalendar cal = new GregorianCalendar();
		// The day is fixed to 1 before months are set so that, for example, running on the 31st
		// does not roll February into March.
		cal.set(java.util.Calendar.DATE, 1);
		// Create a list holding the first day of each month from the start
		// year up to now
		dateList = new ArrayList<Date>();
		int startYear = 2013;
		int currentYear = Calendar.getInstance().get(java.util.Calendar.YEAR);
		outer: for (int year = startYear; year <= currentYear; year++) {
			cal.set(java.util.Calendar.YEAR, year);

			// Each date keeps the current time of day, so this month's first day is not after now
			// and is included, while next month's first day ends both loops; for example, in the
			// fifth month of the third year the list holds 12 + 12 + 5 = 29 dates.
			for (int d = 0; d <= 11; d++) {
				cal.set(java.util.Calendar.MONTH, d);
				date = cal.getTime();

				// Stop at the first month that lies in the future.
				if (!date.after(new Date())) {
					dateList.add(date);
				} else {
					break outer;
				}
			}
		}
		return dateList;
	}

	/**
	 * Copies the cells into a new Object[] of the same length and order; every Object[] report row
	 * is built this way.
	 */
	private Object[] getResultRow(String[] columns) {
		List<String> row = new ArrayList<String>();
		for (int i=0;i < columns.length;i++) {
			row.add(columns[i]);
		}
		return row.toArray(new Object[row.size()]);
	}
	
	/**
	 * With a speciality, looks up the care spell for that site; otherwise takes the last element
	 * of the patient's care spell list, which therefore must not be empty.
	 */
	private CareSpell getCarespell(String selectedSpeciality, Patient patient) {
		CareSpell cs;
		if (StringUtils.isNotEmpty(selectedSpeciality)) {
			cs = patient.getCarespellBySite(selectedSpeciality);
		} else {
			cs = patient.getCareSpells().get((patient.getCareSpells().size() - 1));
		}
		return cs;
	}


}
