/*
 * A read-only subscription that turns the patient discussions posted to the filter's user into
 * single-point events at each discussion's deadline, coloured with the subscription's colours.
 * Save and delete do nothing.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.PatientDiscussion;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.HTMLViewEvent;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;
import com.ralvovio.webapp.calendar.dao.PatientDiscussionDao;
import com.ralvovio.webapp.calendar.dao.hibernate.HibernatePatientDiscussionDao;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@DiscriminatorValue("discussion")
public class DiscussionSubscription extends CalendarSubscription {
	private static final Logger log = LoggerFactory.getLogger(DiscussionSubscription.class);	
	
	@Override
	public void delete(Event event) {
	}

	@Transient
	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public List<Event> getEvents(EventFilter filter, WebApp webApp) {
		log.debug("Looking for the calling code:");
		List<PatientDiscussion> discussions = getDiscussions(filter);
		List<Event> events = new ArrayList<Event>(discussions.size());
		Event e;
		// Start and end are both the deadline, so each discussion shows as a point in time. The
		// edit link carries the thread id and passes the patient id twice.
		for (PatientDiscussion m : discussions) {
			e = new Event();
			e.setTitle(m.getDiscussionTopic());
			e.setEditUrl("../meetings/patientDiscussionSelectMeeting.do?threadid=" + m.getThreadId() + "&link=" + m.getPatientId() + "&CurrentPatientId=" + m.getPatientId());
			e.setStartDate(m.getDeadLine());
			e.setEndDate(m.getDeadLine());
			
			HTMLViewEvent viewable = new HTMLViewEvent(e);
			viewable.setBgColour(this.bgColour);
			viewable.setFgColour(this.fgColour);
			events.add(viewable);
		}
		return events;
	}

	private List<PatientDiscussion> getDiscussions(EventFilter filter) { 
		String deadline = "deadline";
		PatientDiscussionDao dao = new HibernatePatientDiscussionDao();
		// Only the filter's username is passed on; the second argument is the literal "deadline".
		return dao.getDiscussionPostedTo(filter.getUser().getUsername(), deadline);
	}

	
	@Transient
	@Override
	public String getResourceId() {
		// There is no separator between the prefix and the name, unlike the group resource ids.
		return "DiscussionResource"+name;
	}

	@Override
	public void save(Event event) {
	}
}
