/*
 * Holds one user's calendar session state: the selected date, the active view, the date and time
 * formatters, and a Calendar set to the user's time zone with Monday as the first day. The user's
 * stored calendar is loaded lazily through CalendarService, or created with a default subscription
 * if none exists. Views call back into getEvents to fetch events for a date range. init must run
 * before any date change, because updateView works on the view that init creates.
 */
package com.ralvovio.webapp.calendar;

import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.CalendarSubscription;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.DayView;
import com.ralvovio.entities.calendar.MonthView;
import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.entities.calendar.UserSubscription;
import com.ralvovio.entities.calendar.View;
import com.ralvovio.entities.event.Event;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.ModuleBase;
import com.ralvovio.webapp.calendar.services.CalendarService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarModule extends	ModuleBase {
	private static final Logger log = LoggerFactory
			.getLogger(CalendarModule.class);

	private Date currentDate = new Date();

	private View currentView;

	private String datePattern = "dd/MM/yyyy";
	private String timePattern = "HH:mm";

	/**
	 * The formatters are built once from the initial patterns; the pattern setters below change
	 * only the strings, not these objects, and the formatters use the JVM default time zone rather
	 * than the calendar's.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
	private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(datePattern + " " + timePattern);

	private Calendar calendar;

	private UserCalendar userCalendar;

	/**
	 * Looked up by bean name while the module is being constructed, so the Spring context must
	 * already be available then.
	 */
	private CalendarService calendarService = (CalendarService) SpringApplicationContext.getBean("calendarService");

	public CalendarModule() {
	}

	public UserCalendar getUserCalendar(){
		// After the first call the field is non-null, so later calls return the cached object even
		// if the stored calendar changes.
		if (userCalendar == null){
			log.debug("No user calendar. Loading..");
			userCalendar = calendarService.load(currentUser.getUsername());
			if (userCalendar == null){
				log.debug("No user calendar in db. Creating..");
				userCalendar = new UserCalendar(currentUser.getUsername());
				UserSubscription sub = new UserSubscription(currentUser.getUsername());
				sub.setName("Default");
				sub.setOwner(currentUser.getUsername());
				userCalendar.addSubscription(sub);
				calendarService.saveUserCalendar(userCalendar);
			}
		}
		return userCalendar;
	}

	public void setUserCalendar(UserCalendar userCalendar){
		this.userCalendar = userCalendar;
	}

	@Override
	public void init(){
		log.debug("Initialising calendar module");

		// Europe/London is passed as the fallback argument for the timezone property; an id that
		// TimeZone does not recognise yields GMT.
		calendar = Calendar.getInstance(TimeZone.getTimeZone(webApp.getUserProperty("timezone", "Europe/London")));
		calendar.setFirstDayOfWeek(Calendar.MONDAY);

		// set initial view to month view for this month
		currentView = new MonthView(currentDate, this);
	}

	public View getCurrentView(){		
		return currentView;
	}

	public Date getCurrentDate(){
		return currentDate;
	}

	public void setCurrentDate(String dateString) throws ParseException {
		// If parse throws ParseException the assignment is skipped and the view is left unchanged.
		// Parsing is lenient by default, so a day past the end of the month rolls into the next
		// month.
		this.currentDate = dateFormat.parse(dateString);
		updateView();
	}

	public void setCurrentDate(Date currentDate){
		this.currentDate = currentDate;
		updateView();
	}

	public void updateView(){
		// Throws NullPointerException while currentView is still null, which holds until init or
		// setCurrentView runs.
		currentView.setDate(currentDate);
		currentView.reset();
	}

	public void setCurrentView(View currentView){
		this.currentView = currentView;
	}

	public SimpleDateFormat getDateFormat(){
		return dateFormat;
	}

	public void setDateFormat(SimpleDateFormat dateFormat){
		this.dateFormat = dateFormat;
	}

	public String getDatePattern(){
		return datePattern;
	}

	public void setDatePattern(String datePattern){
		this.datePattern = datePattern;
	}

	@SuppressWarnings("unchecked")
	public List<Event> getEvents(DateRange range){
		User currentUser = getCurrentUser();
		 // Called for its side effect of loading or creating the userCalendar field, which the
		 // next line reads directly.
		 getUserCalendar();
		
		List<Event> items = userCalendar.getEvents(new EventFilter(currentUser, range), webApp);
		
		return items;
	}

	public Calendar getCalendar(){
		return calendar;
	}

	public void setCalendar(Calendar calendar){
		this.calendar = calendar;
	}

	public SimpleDateFormat getDateTimeFormat(){
		return dateTimeFormat;
	}

	public void setDateTimeFormat(SimpleDateFormat dateTimeFormat){
		this.dateTimeFormat = dateTimeFormat;
	}

	public SimpleDateFormat getTimeFormat(){
		return timeFormat;
	}

	public void setTimeFormat(SimpleDateFormat timeFormat){
		this.timeFormat = timeFormat;
	}

	public String getTimePattern(){
		return timePattern;
	}

	public void setTimePattern(String timePattern){
		this.timePattern = timePattern;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getEventSummary(){
		// Always summarises the day containing the current time, not currentDate.
		DayView day = new DayView(new Date(), this);
		return day.getEvents();
	}

	public void removeSubscription(String name){
		for(CalendarSubscription sub: userCalendar.getSubscriptions()){
			if (sub.getName().equals(name)){
				// Returning right after the removal keeps the for-each from advancing over the
				// changed collection, which for standard collections would risk
				// ConcurrentModificationException. Only the first subscription with a matching
				// name is removed. The field is read directly, so the calendar must already be
				// loaded.
				userCalendar.getSubscriptions().remove(sub);
				return;
			}
		}
	}
}
