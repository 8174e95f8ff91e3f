/*
 * A week view that splits its events by a categorizing event property, "category" by default, into
 * one filter view per configured value.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.Pair;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class supports a style called Week View with Categories, Locations or FormField filters.
 *
 */

public class PlannerView extends WeekView {
	private String categorizer;
	
	public PlannerView(Date date, CalendarModule cm) {
		super(date, cm);
		categorizer = "category";
		name="planner";
	}
	
	/**
	 * @return the name of the event field that is used to categorize the events
	 */
	public String getCategorizerName() {
		return categorizer;
	}
	
	public void setCategorizerName(String name) {
		categorizer = name;
	}
	
	/**
	 * Instead of returning Date objects like the DayView, the items in the Planner view need to specify the
	 * info for how to filter values.
	 * 
	 * @return one filter view per category value, or an empty list
	 */
	public List<FormFieldFilterView> getCategoryItems() {
		List<FormFieldFilterView> items = null;
		// Only "category" and "location" have value lists; any other categorizer gives an empty
		// list.
		if (categorizer.equals("category") || categorizer.equals("location")) {
			ListManager lm = ListSession.getListManager();
			List list = lm.getList("webapp",categorizer).getPairs();
			items = new ArrayList<FormFieldFilterView>(list.size());
			FormFieldFilterView fffv;
			Pair p;
			// Each pair's first element is both the value matched against the event property and
			// the item's code, and its second element is the display name. Every item shares this
			// view's date and has this view as parent.
			for (int i = 0; i < list.size(); i++) {		
				p = (Pair)list.get(i);
				fffv = new FormFieldFilterView(date,calendarModule);
				fffv.setParentView(this);
				fffv.setProperty(categorizer);
				fffv.setValue(p.getFirst());
				fffv.setCode(p.getFirst());
				fffv.setName(p.getSecond());
				items.add(fffv);
			}
		}
		return items != null ? items : new ArrayList<FormFieldFilterView>(0);
	}
}
