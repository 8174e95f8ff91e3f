/*
 * Mutable bean for a report schedule: a preferred hour and minutes, a duration, one flag for each
 * weekday plus an every-day flag, and a prgRedirect flag. Unlike the audit DTOs, it is not
 * Serializable. Every field has only a plain getter and setter. No rule here ties the every-day
 * flag to the single-day flags, so any such rule belongs to the code that reads the bean.
 */
package com.ralvovio.emdt.audit.dto;

public class FrequencyReportDTO {

	/**
	 * The hour is a boxed Integer and the minutes are a String, so an unset hour reads as null and
	 * the two parts need different conversions when they are combined.
	 */
	private Integer preferredHour;
	private String preferredMins;
	/**
	 * The duration is boxed, so null means no duration was set; this class does not fix its unit.
	 */
	private Integer duration;
	/**
	 * Primitive booleans default to false, so a new bean selects no day until a setter is called.
	 */
	private boolean preferred_EveryDay;
	private boolean preferred_SunDay;
	private boolean preferred_MonDay;
	private boolean preferred_TuesDay;
	private boolean preferred_WendsDay;
	private boolean preferred_ThursDay;
	private boolean preferred_FriDay;
	private boolean preferred_SaturDay;
	/**
	 * Explicitly starts as false, which is the value a primitive boolean field would get anyway.
	 */
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * The accessors use the is/set form for booleans, so bean-property tools see property names
	 * taken from the underscored fields, such as preferred_EveryDay.
	 */
	public boolean isPreferred_EveryDay() {
		return preferred_EveryDay;
	}

	public void setPreferred_EveryDay(boolean preferred_EveryDay) {
		this.preferred_EveryDay = preferred_EveryDay;
	}

	public boolean isPreferred_MonDay() {
		return preferred_MonDay;
	}

	public void setPreferred_MonDay(boolean preferred_MonDay) {
		this.preferred_MonDay = preferred_MonDay;
	}

	public boolean isPreferred_TuesDay() {
		return preferred_TuesDay;
	}

	public void setPreferred_TuesDay(boolean preferred_TuesDay) {
		this.preferred_TuesDay = preferred_TuesDay;
	}

	public boolean isPreferred_WendsDay() {
		return preferred_WendsDay;
	}

	public void setPreferred_WendsDay(boolean preferred_WendsDay) {
		this.preferred_WendsDay = preferred_WendsDay;
	}

	public boolean isPreferred_ThursDay() {
		return preferred_ThursDay;
	}

	public void setPreferred_ThursDay(boolean preferred_ThursDay) {
		this.preferred_ThursDay = preferred_ThursDay;
	}

	public boolean isPreferred_FriDay() {
		return preferred_FriDay;
	}

	public void setPreferred_FriDay(boolean preferred_FriDay) {
		this.preferred_FriDay = preferred_FriDay;
	}

	public boolean isPreferred_SaturDay() {
		return preferred_SaturDay;
	}

	public void setPreferred_SaturDay(boolean preferred_SaturDay) {
		this.preferred_SaturDay = preferred_SaturDay;
	}

	public boolean isPreferred_SunDay() {
		return preferred_SunDay;
	}

	public void setPreferred_SunDay(boolean preferred_SunDay) {
		this.preferred_SunDay = preferred_SunDay;
	}

	public Integer getPreferredHour() {
		return preferredHour;
	}

	public void setPreferredHour(Integer preferredHour) {
		this.preferredHour = preferredHour;
	}

	public String getPreferredMins() {
		return preferredMins;
	}

	public void setPreferredMins(String preferredMins) {
		this.preferredMins = preferredMins;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

}
