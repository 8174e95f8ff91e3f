/*
 * Maps a view name to a new calendar view for the given date and module, with month as the
 * fallback.
 */
package com.ralvovio.webapp.calendar;

import com.ralvovio.entities.calendar.DayView;
import com.ralvovio.entities.calendar.MonthView;
import com.ralvovio.entities.calendar.PlannerView;
import com.ralvovio.entities.calendar.ReportView;
import com.ralvovio.entities.calendar.View;
import com.ralvovio.entities.calendar.WeekView;

import java.util.Date;

public class ViewFactory {
	
	/**
	 * Prevent this class from being instantiated
	 */
	private ViewFactory(){	}

	/**
	 * Get a view. If the view identifier is invalid
	 * a MonthView is returned
	 * 
	 * @param date
	 * @param cm
	 * @param name
	 * @return Either the named view or the default view of month
	 */
	public static View getView(Date date, CalendarModule cm, String name){
		 // Calling equals on the literal sends a null name to the month default; matching is
		 // case-sensitive, so "Week" also yields a MonthView.
		 if ("month".equals(name)){
			 return new MonthView(date, cm);
		}else if ("week".equals(name)){
			return new WeekView(date, cm);
		}else if ("day".equals(name)){
			return new DayView(date, cm);
		}else if ("report".equals(name)){
			return new ReportView(date, cm);
		}else if ("planner".equals(name)){
			return new PlannerView(date, cm);
		}else{
			return new MonthView(date, cm);
		}
	}

}
