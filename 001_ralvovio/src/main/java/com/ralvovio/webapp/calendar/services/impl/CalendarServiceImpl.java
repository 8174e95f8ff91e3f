/*
 * Implements the calendar service by passing each call to an injected EventDAO or UserCalendarDAO.
 * Its only logic is choosing between save and merge based on whether the entity already has an id.
 */
package com.ralvovio.webapp.calendar.services.impl;

import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.entities.event.Event;
import com.ralvovio.webapp.calendar.dao.EventDAO;
import com.ralvovio.webapp.calendar.dao.UserCalendarDAO;
import com.ralvovio.webapp.calendar.services.CalendarService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("calendarService")
public class CalendarServiceImpl implements CalendarService {

    @Autowired
    private EventDAO eventDao;

    @Autowired
    private UserCalendarDAO userCalendarDao;


    @Override
    public List<Event> list(DateRange range, int level, String... subscriptions) {
        return eventDao.list(range, level, subscriptions);
    }

    @Override
    public List<Event> listOfEvent() {
        return eventDao.listOfEvent();
    }

    /**
     * Delete the event
     *
     * @param event
     */
    @Override
    public void deleteEvent(Event event) {
        eventDao.delete(event);
    }

    @Override
    public void saveOrUpdateEvent(Event event) {
        // A null id marks an event not yet stored, so save is called; any other id goes to merge.
        if (event.getId() == null) {
            eventDao.save(event);
        } else {
            eventDao.merge(event);
        }
    }

    @Override
    public UserCalendar load(String clandarId) {
        return userCalendarDao.load(clandarId);
    }

    @Override
    public void saveUserCalendar(UserCalendar userCalendar) {
        // Same rule as saveOrUpdateEvent: a null id means save, otherwise merge.
        if (userCalendar.getId() == null) {
            userCalendarDao.save(userCalendar);
        } else {
            userCalendarDao.merge(userCalendar);
        }

    }

    @Override
    public Object find(Class clazz, Integer moduleId) {
        // The lookup goes to the event DAO whatever class is passed.
        return eventDao.find(clazz, moduleId);
    }
}
