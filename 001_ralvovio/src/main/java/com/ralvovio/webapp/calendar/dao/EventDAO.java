/*
 * Declares event queries by resource and access level, events with reminders due shortly, and a
 * lookup of any entity by class and id.
 */
package com.ralvovio.webapp.calendar.dao;

import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.event.Event;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface EventDAO extends DataAccessObject<Event>
{
    public List<Event> list(DateRange range, int level, String... uniqueIds);
    
   
    public List<Event> listOfEvent();
    public Object find(Class clazz, Integer id);
}
