/*
 * Declares the calendar operations the web layer uses: listing and saving events, loading and
 * saving user calendars, and looking up an entity by class and id.
 */
package com.ralvovio.webapp.calendar.services;

import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.entities.event.Event;

import java.util.List;

public interface CalendarService {
    /**
     * The varargs list of ids is combined with the date range and the int level to select events.
     */
    List<Event> list(DateRange range, int level, String... uniqueIds);

    List<Event> listOfEvent();

    void deleteEvent(Event occurence);

    void saveOrUpdateEvent(Event event);

    UserCalendar load(String uniqueId);

    void saveUserCalendar(UserCalendar cal);

    Object find(Class clazz, Integer moduleId);

}
