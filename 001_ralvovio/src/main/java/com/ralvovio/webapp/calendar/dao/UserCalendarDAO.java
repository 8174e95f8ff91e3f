/*
 * Declares access to user calendars, adding lookup of one calendar by its owner's username.
 */
package com.ralvovio.webapp.calendar.dao;

import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.util.DataAccessObject;

public interface UserCalendarDAO extends DataAccessObject<UserCalendar>
{
    public UserCalendar load(String username);
}
