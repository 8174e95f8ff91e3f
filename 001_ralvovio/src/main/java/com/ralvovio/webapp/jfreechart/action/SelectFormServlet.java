/*
 * Answers an AJAX request by preparing chart data for one field of the Checklist form. It loads
 * the current care spell's Checklist consultation notes and reduces them to a per-week series and
 * a per-month series of numeric values. getSeriesMap builds each series, and setChartMapInSession
 * wraps it with axis settings and stores it in the HTTP session under a JFreeConstant key. The
 * response body is "success" when data was found and empty otherwise.
 */
package com.ralvovio.webapp.jfreechart.action;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.HibernateSession;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AJAX servlet that builds the weekly and monthly chart data for a selected
 * Checklist form field and stores it in the session.
 * 
 */
public class SelectFormServlet  extends HttpServlet
{

	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(SelectFormServlet.class);

    /**
     * Default Constructor.
     */
    public SelectFormServlet() 
    {
    }       
    
    
  /**
   * Builds the chart maps for the selected field and writes "success" when monthly data exists.
   */
    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
			// selectKey names the form value to chart and also becomes the legend; selectLabel
			// becomes the chart heading.
			String formFieldName = req.getParameter("selectKey");
			String formFieldLabel = req.getParameter("selectLabel");

			resp.setContentType("text/html");
			resp.setHeader("Cache-Control", "no-store,no-cache, must-revalidate, post-check=0, pre-check=0");
			resp.setHeader("Pragma","no-cache");
			
			HttpSession session = req.getSession();
			HibernateSession.closeSession();
			
			// Old chart maps are removed first, so a field with no data leaves no chart from an
			// earlier selection in the session.
			session.removeAttribute(JFreeConstant.CHART_MAP);
			session.removeAttribute(JFreeConstant.CHART_MAP_MONTHLY);
			
			PrintWriter out = resp.getWriter();
			
			ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
			// The session must already hold an "emdt" attribute; if it does not, emdt is null and
			// the next line throws.
			EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
			FormDomain formDomain = emdt.getFormDomain();
			FormDefinition formDefinition = (FormDefinition) formDomain.find(AFObject.DEFINTION, "Checklist");

			// With no Checklist definition in the domain, nothing is stored and the response body
			// stays empty.
			if(formDefinition != null) 
			{
				String formName = formDefinition.getUniqueString();
				List<ConsultationNote> consultationNoteList = consultationNoteService.list(emdt.getCurrentCareSpell(), formName);
				if(consultationNoteList != null) 
				{
						Map<Integer, Integer> seriesMap = getSeriesMap(formFieldName, consultationNoteList , FormValueType.WEEKLY);
						// Both series gain an entry from any note with a parseable date and a
						// numeric value, so they are empty or non-empty together, and "success"
						// means both maps are in the session.
						if(seriesMap.keySet().size() > 0) 
							setChartMapInSession(formFieldName, formFieldLabel, session, seriesMap , FormValueType.WEEKLY);
						
						Map<Integer, Integer> seriesMonthlyMap = getSeriesMap(formFieldName, consultationNoteList , FormValueType.MONTHLY);
						if(seriesMonthlyMap.keySet().size() > 0) 
						{
							setChartMapInSession(formFieldName, formFieldLabel, session, seriesMonthlyMap , FormValueType.MONTHLY);
							out.print("success");
							out.flush();
						}
				}		
			}
	}


	/**
	 * Method to set the Chart Map in Session.
	 * @param formFieldName Form Field Name
	 * @param formFieldLabel Form Field Label
	 * @param session HTTP Session
	 * @param seriesMap Series Map
	 * @param formValueType Weekly or Monthly Type
	 */
	private void setChartMapInSession(String formFieldName, String formFieldLabel, HttpSession session, Map<Integer, Integer> seriesMap, FormValueType formValueType) 
	{
		log.debug("Set the Chart map in session");
		// The map bundles the series with fixed rendering settings: x runs from 1 to 52 for weeks
		// or 1 to 12 for months, y runs from 0 to 10, and the weekly chart is wider, 650 against
		// 450.
		Map<String, Object> chartMap = new HashMap<String, Object>();
		chartMap.put("seriesMap", seriesMap);
		chartMap.put("legend", formFieldName);
		chartMap.put("heading", formFieldLabel);
		chartMap.put("xAxisStartRange", 1);
		if(FormValueType.WEEKLY == formValueType) 
		{
			chartMap.put("xAxisEndRange", 52);
		}else if (FormValueType.MONTHLY == formValueType) 
		{
			chartMap.put("xAxisEndRange", 12);
		}
		chartMap.put("yAxisStartRange", 0);
		chartMap.put("yAxisEndRange", 10);
		if(formValueType == FormValueType.WEEKLY) 
		{
			chartMap.put("xAxisString", "Week");
			chartMap.put("chartWidth", 650);
			chartMap.put("chartHeight", 210);
			session.setAttribute(JFreeConstant.CHART_MAP, chartMap);
		}else {

			chartMap.put("xAxisString", "Month");
			chartMap.put("chartWidth", 450);
			chartMap.put("chartHeight", 210);
			session.setAttribute(JFreeConstant.CHART_MAP_MONTHLY, chartMap);
		}
			
	}


	/**
	 * Method to get the Series Map.
	 * @param formFieldName Form Field Name
	 * @param consultationNoteList List of ConsulatationNote obejct
	 * @param formValueType Weekly or Monthly Type
	 * @return
	 */
	private Map<Integer, Integer> getSeriesMap( String formFieldName, List<ConsultationNote> consultationNoteList, FormValueType formValueType) 
	{
		log.debug("Get the Series map.");
		// Insertion order matters here: the LinkedHashMap's last key is taken as the period whose
		// values are still being collected.
		Map<Integer, Integer> seriesMap = new LinkedHashMap<Integer, Integer>();
		Calendar cal =
		Calendar.getInstance();
		List<Integer> formWeeklyOrMonthlyValue = new ArrayList<Integer>();
		for (ConsultationNote consultationNote : consultationNoteList) 
		{
			String assessmentDateString = ValueData.getCode(consultationNote.getValue("AssessmentDate"));
			Date assessmentDate = null;
			if(assessmentDateString != null) 
			{
				try 
				{
					assessmentDate = CalendarUtils.parseDate(assessmentDateString, "dd/MM/yyy");
				} catch (ParseException e)
				{
					log.error("Assessment Date Parse Exception :::::" ,  e);
				}
			}
			// Notes without a date, or whose date fails to parse (which is logged), contribute
			// nothing to either series.
			if(assessmentDate != null) 
			{
					cal.setTime(assessmentDate);
					int formType = 0;
					if(FormValueType.WEEKLY == formValueType) 
					{
						formType = cal.get(Calendar.WEEK_OF_YEAR);
					} else if(FormValueType.MONTHLY == formValueType) 
					{
						// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the
						// monthly x-axis range.
						formType = cal.get(Calendar.MONTH) + 1;
					}
					
					Integer formValueInteger = null;
					String formValue = ValueData.getCode(consultationNote.getValue(formFieldName));
					try 
					{
						// A missing or non-numeric value leaves formValueInteger null;
						// Integer.valueOf throws NumberFormatException for null as well, so both
						// cases land in the catch.
						formValueInteger = Integer.valueOf(formValue);
					}catch(NumberFormatException numberFormatException)
					{
						
						// Do Nothing
					}
					// Example for notes in weeks 3, 3 and 5 with values 4, 7 and 2: the first note
					// stores {3=4}, the second only buffers 7, and the third sees a new week,
					// writes the buffer's maximum 7 over week 3 and stores {3=7, 5=2}.
					if(seriesMap.get(formType) == null) 
					{
						// store the maximum value of the previous period
						storePeriodMaximum(seriesMap, formWeeklyOrMonthlyValue);
						formWeeklyOrMonthlyValue.clear();
						if(formValueInteger != null) 
						{
							formWeeklyOrMonthlyValue.add(formValueInteger);
							// A period whose first note has no numeric value is not added, so the
							// next note in that period is again treated as the start of a new
							// period.
							seriesMap.put(formType, formValueInteger);
						}
					}else {
						
						if(formValueInteger != null) 
						{
							formWeeklyOrMonthlyValue.add(formValueInteger);
						}
					}		
			}
		}
		// store the maximum value of the last period
		storePeriodMaximum(seriesMap, formWeeklyOrMonthlyValue);
		return seriesMap;
	}

	/**
	 * When more than one value was buffered for the period being collected, overwrites the value
	 * stored for seriesMap's last key with their maximum.
	 */
	private static void storePeriodMaximum(Map<Integer, Integer> seriesMap, List<Integer> periodValues)
	{
		if(periodValues.size() > 1)
		{
			Collections.sort(periodValues);
			int maxFormValue = periodValues.get(periodValues.size() - 1 );
			seriesMap.put(new ArrayList<Integer>(seriesMap.keySet()).get(seriesMap.keySet().size() - 1 ), maxFormValue);
		}
	}
}
