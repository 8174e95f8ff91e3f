/*
 * JPA entity for a calendar event, stored as the "event" subtype of Occurence through a
 * discriminator value. On top of the inherited dates, title and resource id it adds descriptive
 * text, an integer access level, reminder settings, a status and an embedded Recurrence whose
 * columns are given recur_ names. The constructors hand the dates, title and resource id to
 * Occurence and set the rest here.
 */
package com.ralvovio.entities.event;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import java.util.Date;

@Entity
@DiscriminatorValue( value = "event" )
public class Event extends Occurence {
	
	/**
	 * Generated Serial Version ID.
	 */
	private static final long serialVersionUID = 1250465583081520715L;
	
	/**
	 * Access levels stored as the int in the event_access column; PRIVATE is the default for new
	 * events.
	 */
	public static final int PRIVATE = 0;
    public static final int PROTECED = 1;
    public static final int PUBLIC = 2;
    
    // Non internal mappings
    protected String description;
    protected String location;
    protected String category;
    protected int accessibility = PRIVATE;
    protected boolean reminderEnabled;
    protected boolean recurrenceEnabled;
    protected Date reminderDate;
    /**
     * Defaults to "busy", but the constructors overwrite it with their status argument, and a null
     * passed there conflicts with the not-null event_status mapping.
     */
    protected String status = "busy";
    
    // Recurrence
    protected Recurrence recurrence;

	public Event() {
	}

    /**
     * Short form: category, description, location, reminder date and recurrence stay null and
     * recurrenceEnabled stays false.
     */
    public Event(Date endDate, Date startDate, String title, String resourceId, int accessibility, String status, boolean reminderEnabled) {
            super(endDate, startDate, title, resourceId);
            this.accessibility = accessibility;
            this.status = status;
            this.reminderEnabled = reminderEnabled;
    }

    /**
     * Full form; the recurrence object and the recurrenceEnabled flag are set separately and
     * nothing here checks that they agree.
     */
    public Event(Date endDate, Date startDate, String title, String resourceId, int accessibility, String category, String description, String location, Date reminderDate, String status, boolean reminderEnabled, Recurrence recurrence, boolean recurrenceEnabled) {
            super(endDate, startDate, title, resourceId);
            this.accessibility = accessibility;
            this.category = category;
            this.description = description;
            this.location = location;
            this.reminderDate = reminderDate;
            this.status = status;
            this.reminderEnabled = reminderEnabled;
            this.recurrence = recurrence;
            this.recurrenceEnabled = recurrenceEnabled;
    }

		
	@Column(name = "event_access", nullable = false)
	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	
	@Column(name = "event_category")
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	@Column(name = "event_description")
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Column(name = "event_location")
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	@Column(name = "event_reminder")
	public Date getReminderDate() {
		return reminderDate;
	}
	public void setReminderDate(Date reminderDate) {
		this.reminderDate = reminderDate;
	}

	@Column(name = "event_status", nullable = false)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Column(name = "event_useReminder", nullable = false)
	public boolean isReminderEnabled() {
		return reminderEnabled;
	}
	public void setReminderEnabled(boolean reminderEnabled) {
		this.reminderEnabled = reminderEnabled;
	}

	@AttributeOverrides( value = {
	@AttributeOverride( name = "byDay", column = @Column( name = "recur_byDay" ) ),
	@AttributeOverride( name = "byMonth", column = @Column( name = "recur_byMonth" ) ),
	@AttributeOverride( name = "byMonthDay", column = @Column( name = "recur_byMonthDay" ) ),
	@AttributeOverride( name = "byWeekNo", column = @Column( name = "recur_byWeekNo" ) ),
	@AttributeOverride( name = "byYearDay", column = @Column( name = "recur_byYearDay" ) ),
	@AttributeOverride( name = "count", column = @Column( name = "recur_count" ) ),
	@AttributeOverride( name = "frequency", column = @Column( name = "recur_frequency" ) ),
	@AttributeOverride( name = "interval", column = @Column( name = "recur_interval" ) ),
	@AttributeOverride( name = "until", column = @Column( name = "recur_until" ) ),
	@AttributeOverride( name = "endType", column = @Column( name = "recur_endType" ) )
	}
	)
	public Recurrence getRecurrence() {
		return recurrence;
	}
	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}
	
	/**
	 * Independent of whether recurrence is null; callers must check both.
	 */
	@Column(name = "event_recurrence")
	public boolean isRecurrenceEnabled() {
		return recurrenceEnabled;
	}
	public void setRecurrenceEnabled(boolean recurrenceEnabled) {
		this.recurrenceEnabled = recurrenceEnabled;
	}

   /**
    * Reads the inherited id and title fields directly. For example, an unsaved event titled Clinic
    * prints "Id : null Title : Clinic".
    */
   public String toString() {
      StringBuilder stringBuilder = new StringBuilder("");
      stringBuilder.append("Id : ");
      stringBuilder.append(id);
      stringBuilder.append(" Title : ");
      stringBuilder.append(title);

      return stringBuilder.toString();
   }
	
}
