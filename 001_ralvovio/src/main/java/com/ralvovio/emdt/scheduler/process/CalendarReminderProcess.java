/*
 * Emails a reminder for each event returned by CalendarService.listOfEvent. startProcess loads all
 * users once into a map keyed by username. For each event it builds the body with createBody,
 * derives the owner's username from the event's resource id with getUserName, finds that user in
 * the map and hands the message to a new ThreadedEMailer thread. Each event has its own try, so a
 * failure on one is logged and the loop moves on to the next.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Event;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.services.CalendarService;
import com.ralvovio.webapp.services.UserService;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("calendarReminderProcess")
public class CalendarReminderProcess
{

	/**
	 * A tab followed by a newline, ending each detail line of the body.
	 */
	private static final String LINEFEED = "\t\n";

	private static final Logger log = LoggerFactory.getLogger(CalendarReminderProcess.class);
	

	@Autowired
	private CalendarService calendarService;

	@Autowired
	private UserService userService;
	
	@Scheduled(cron = "${emdt.scheduler.calendar.reminder.cron:0 */10 * * * *}")
	public void startProcess()
	{
		log.debug("**********Calender Reminder Process Starts*******************");
		
		List<Event> eventList = calendarService.listOfEvent();
		if(eventList != null && !eventList.isEmpty())
		{
			// Built once per run rather than once per event, so users are fetched with a single
			// userService.list call.
			Map<String, User> userMap = getUserMap();
			String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
			String from = WebApp.properties.getProperty("emdt.notification.invitation.from");
			for (Event event : eventList)
			{
				try
				{
					EMailMessage message = new EMailMessage();
					message.setSubject("Event Reminder : "+event.getTitle());
					// createBody is called twice, here for the log and again for the message, so
					// the location lookup runs twice per event.
					log.debug("Message ::::: "+createBody(event));
					message.appendLine(createBody(event));
					message.setSmtpHost(smtpHost);
					message.setSender(from);
					
					// If no user has the derived username, the lookup yields null and
					// user.getEmail() below throws; the outer catch logs it and that event gets no
					// reminder.
					User user = userMap.get(getUserName(event.getResourceId()));
				
					try
					{
						message.addRecipient(new InternetAddress(user.getEmail()));
					}
					catch (AddressException e)
					{
						// An invalid address is only logged; the message is still handed to the
						// mailer below, without that recipient.
						log.error("Address Exception ::::::: "+e);
					}
					
					
					log.info("Sending calendar reminder message to " + user.getEmail());
					// Each message is sent on its own new thread, so startProcess does not wait
					// for delivery and exceptions thrown on that thread never reach this catch.
					Thread t = new Thread (new ThreadedEMailer(message));
					t.start();

				} 
				catch (Exception e)
				{
					log.error("Exception ::::::: "+e);
				} 
			}
		}
		else
		{
			log.debug("No calendar event reminders needed.");
		}

		log.debug("**********Calender Reminder Process Ends*******************");
	}
	
	private String createBody(Event event)
	{
		StringBuilder bodyString = new StringBuilder("");
		bodyString.append("Please find the event details below.");
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("Event Start Date : ");
		bodyString.append(CalendarUtils.formatDate(event.getStartDate(), "dd MMMMM yyyy HH:mm"));
		bodyString.append(LINEFEED);
		bodyString.append("Event End Date : ");
		bodyString.append(CalendarUtils.formatDate(event.getEndDate(), "dd MMMMM yyyy HH:mm"));
		bodyString.append(LINEFEED);
		bodyString.append("Event Location : ");
		ListSession.getListManager();
		// The event stores its location as a key, which is shown through the value held for it in
		// the "location" list.
		NamedList nl = ListManager.getList("webapp", "location");
		bodyString.append(nl.getValue(event.getLocation()));
		bodyString.append(LINEFEED);
		bodyString.append("Event Title : ");
		bodyString.append(event.getTitle());
		bodyString.append(LINEFEED);
		bodyString.append("Event Description : ");
		bodyString.append(event.getDescription());
		bodyString.append(LINEFEED);
		
		bodyString.append("\n");
		bodyString.append("Click here to view/edit event: ");
		bodyString.append(WebApp.properties.getProperty("server.url"));
		// The path is appended directly to server.url, so the link is only well formed when the
		// configured URL ends with a slash.
		bodyString.append("calendar/eventActions.form?id=");
		bodyString.append(event.getId());
		bodyString.append("\n");
		return bodyString.toString();
		
	}
	
	private Map<String, User> getUserMap()
	{
		List<User> users = userService.list();	
		
		Map<String, User> userMap = new HashMap<String, User>();
		// Map every user by username.
		for (User user : users) {
			userMap.put(user.getUsername(), user);
		}
		return userMap;
	}
	
	private String getUserName(String userResourceId)
	{
		 // Drops the first 13 characters of the resource id and keeps the rest as the username; an
		 // id shorter than 13 characters throws StringIndexOutOfBoundsException, which
		 // startProcess catches and logs.
		 return  userResourceId.substring(13);
	}
}
