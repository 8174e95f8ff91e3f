/*
 * Wraps a calendar Event for a web form. Its start, end and reminder dates are exposed as separate
 * date and time strings, formatted with the CalendarModule's formats. Both calMod and occurence
 * must be set before any date getter or validate is called, because each of them dereferences
 * both. validate works in the other direction: it joins each date and time with a space, parses
 * the result with the module's date-time format, writes it into the event and records binding
 * errors when parsing fails. Days chosen on the form are stored by setSelectedRecurDays and joined
 * by formatSelectedRecurDays, while getSelectedRecurDays reads the event's recurrence instead.
 * The setters keep the submitted strings, which the getters then return in place of the event's.
 */
package com.ralvovio.webapp.calendar.forms;

import com.ralvovio.emdt.spring.validator.ConsultationNoteFormValidator;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.Recurrence;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;

public class OccurenceForm
{

    private Event occurence;
    private CalendarModule calMod;
    /**
     * Days submitted by the form; only formatSelectedRecurDays reads this field,
     * getSelectedRecurDays does not.
     */
    private String[] selectedRecurDays;
    /**
     * Defaults to false; this class only stores and returns it.
     */
    private boolean prgRedirect = false;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String reminderDate;
    private String reminderTime;
    /**
     * The property validate records its errors against, as the other forms have it.
     */
    private String errors;
    private static final Logger log = LoggerFactory.getLogger(ConsultationNoteFormValidator.class);

    public OccurenceForm()
    {

    }

    /**
     * @return the calMod
     */
    public CalendarModule getCalMod()
    {
        return calMod;
    }

    /**
     * @param calMod the calMod to set
     */
    public void setCalMod(CalendarModule calMod)
    {
        this.calMod = calMod;
    }

    /**
     * Puts a comma after every entry, so {"MO","WE"} gives "MO,WE,"; null or empty input gives
     * null rather than an empty string.
     */
    public String formatSelectedRecurDays()
    {
        if (selectedRecurDays == null || selectedRecurDays.length == 0)
        {
            return null;
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (String s : selectedRecurDays)
            {
                sb.append(s + ",");
            }
            return sb.toString();
        }
    }

    /**
     * @return the occurence
     */
    public Event getOccurence()
    {
        return occurence;
    }

    /**
     * @param occurence the occurence to set
     */
    public void setOccurence(Event occurence)
    {
        this.occurence = occurence;
    }

    public String getEndDate()
    {
        // Unless one was submitted, formats the event's end date with the module's date format; the
        // end time getter below formats the same Date with the time format.
        return endDate != null ? endDate : calMod.getDateFormat().format(occurence.getEndDate());
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public String getEndTime()
    {
        return endTime != null ? endTime : calMod.getTimeFormat().format(occurence.getEndDate());
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Returns the submitted value, else null when the event has no reminder, so the form field is
     * left empty; getReminderTime follows the same rule.
     */
    public String getReminderDate()
    {
        Date dte = occurence.getReminderDate();
        if (reminderDate != null || dte == null)
        {
            return reminderDate;
        }
        else
        {
            return calMod.getDateFormat().format(dte);
        }
    }

    public void setReminderDate(String reminderDate)
    {
        this.reminderDate = reminderDate;
    }

    public String getReminderTime()
    {
        Date dte = occurence.getReminderDate();
        if (reminderTime != null || dte == null)
        {
            return reminderTime;
        }
        else
        {
            return calMod.getTimeFormat().format(dte);
        }
    }

    public void setReminderTime(String reminderTime)
    {
        this.reminderTime = reminderTime;
    }

    public String getStartDate()
    {
        return startDate != null ? startDate : calMod.getDateFormat().format(occurence.getStartDate());
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getStartTime()
    {
        return startTime != null ? startTime : calMod.getTimeFormat().format(occurence.getStartDate());
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    /**
     * @return the selectedRecurDays
     */
    public String[] getSelectedRecurDays()
    {
        // occurence is declared as Event, so this test fails only when it is null, and then an
        // empty array is returned.
        if (occurence instanceof Event)
        {
            Event e = occurence;
            Recurrence r = e.getRecurrence();
            if (r != null && r.getByDay() != null)
            {
                // StringTokenizer skips empty tokens, so a stored value such as "MO,WE," from
                // formatSelectedRecurDays splits back into just {"MO","WE"}.
                StringTokenizer st = new StringTokenizer(r.getByDay(), ",");

                List<String> items = new ArrayList<String>(7);
                while (st.hasMoreTokens())
                {
                    items.add(st.nextToken());
                }

                return items.toArray(new String[items.size()]);
            }
        }

        return new String[0];
    }

    /**
     * @param selectedRecurDays the selectedRecurDays to set
     */
    public void setSelectedRecurDays(String[] selectedRecurDays)
    {
        this.selectedRecurDays = selectedRecurDays;
    }

    /**
     * @return the prgRedirect
     */
    public boolean isPrgRedirect()
    {
        return prgRedirect;
    }

    /**
     * @param prgRedirect the prgRedirect to set
     */
    public void setPrgRedirect(boolean prgRedirect)
    {
        this.prgRedirect = prgRedirect;
    }

    public String getErrors()
    {
        return errors;
    }

    public void validate(final OccurenceForm occurenceForm, final BindingResult errors)
    {
        // Records which date is being parsed, so the catch block can pass it as the error's
        // default message.
        String field = "start";
        try
        {
            // Each setter runs before the next parse, so if the end date fails to parse, the event
            // already holds the new start date.
            occurence.setStartDate(calMod.getDateTimeFormat().parse(occurenceForm.getStartDate() + " " + occurenceForm.getStartTime()));

            field = "end";
            occurence.setEndDate(calMod.getDateTimeFormat().parse(occurenceForm.getEndDate() + " " + occurenceForm.getEndTime()));

            field = "reminder";
            // The reminder changes only when both its date and its time are non-empty; otherwise
            // the event keeps its current reminder.
            if (StringUtils.isNotEmpty(occurenceForm.getReminderDate()) && StringUtils.isNotEmpty(occurenceForm.getReminderTime()))
            {
                occurence.setReminderDate(calMod.getDateTimeFormat().parse(occurenceForm.getReminderDate() + " " + occurenceForm.getReminderTime()));
            }

            // This check runs only when every parse succeeded; a start equal to the end passes.
            if (occurence.getStartDate().after(occurence.getEndDate()))
            {
                errors.rejectValue("errors", "event.date.lateStart");
            }
        } catch (ParseException e)
        {
            log.warn("Unable to parse date", e);
            // The third argument of rejectValue is the default message, here "start", "end" or
            // "reminder", naming the part that failed.
            errors.rejectValue("errors", "event.date.format", field);
        }
    }

}
