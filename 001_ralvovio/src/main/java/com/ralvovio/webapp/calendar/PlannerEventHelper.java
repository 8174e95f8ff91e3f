/*
 * Both percentage getters read the day's range and the event's dates on every call, so setEvent
 * and setDay must be called first.
 */
package com.ralvovio.webapp.calendar;

import com.ralvovio.entities.calendar.DayView;
import com.ralvovio.entities.event.Event;

/**
 * This helper class stores a reference to 
 * both an Event and a DayView. It works out, as percentages
 * of the day, how much of the planner row lies before the
 * event starts and how much lies after the event ends.
 * 
 * The event's start and end times are clamped to the
 * day's range before the percentages are calculated.
 */

public class PlannerEventHelper {

    private Event event;
    private DayView day;
     
    public int getPreEventPercentage(){
        long startOfDayTime = day.getDateRange().getStart().getTime();
        long startTime = Math.max(startOfDayTime, event.getStartDate().getTime());
        long endOfDayTime = day.getDateRange().getEnd().getTime();
        
        startTime = Math.min(startTime, endOfDayTime);
        
        long dayTicks = endOfDayTime - startOfDayTime;
        // Example: for a 24-hour range and an event starting six hours in, 21,600,000 ms over
        // 86,400,000 ms gives 25, and an event starting before the day gives 0. A zero-length
        // range gives 0/0, which is NaN, and Math.round returns 0 for it.
        return Math.round(((float)startTime - startOfDayTime) / (float)dayTicks * 100);        
    }

    public int getPostEventPercentage(){
        long startOfDayTime = day.getDateRange().getStart().getTime();
        // Despite its name, startTime here holds the event's end clamped into the day; an event
        // ending 18 hours into a 24-hour day leaves 25.
        long startTime = Math.max(startOfDayTime, event.getEndDate().getTime());
        long endOfDayTime = day.getDateRange().getEnd().getTime();
        
        startTime = Math.min(startTime, endOfDayTime);
        
        long dayTicks = endOfDayTime - startOfDayTime;
        return Math.round(((float)endOfDayTime - startTime) / (float)dayTicks * 100);
    }
    
    public Event getEvent(){
        return event;
    }
    
    public void setEvent(Event event){
        this.event = event;
    }
    
    public DayView getDay(){
        return day;
    }
    
    public void setDay(DayView day){
        this.day = day;
    }

}
