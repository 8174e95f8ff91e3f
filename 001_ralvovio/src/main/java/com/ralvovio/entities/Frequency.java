/*
 * Persistent schedule preference in reporting_frequency for an activity report, keyed by a
 * generated activityReportFrequencyId. It stores a weekday string, an hour, minutes and a
 * duration, plus the owning user_id and the report's name, and one boolean column for each weekday
 * and an every-day flag. Mapping runs through the annotated getters, and the class relies on the
 * implicit no-argument constructor, with all values set afterwards.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name="reporting_frequency")
public class Frequency implements Serializable{
  private static final long serialVersionUID = -3927614228859897283L;
   
  /**
   * Wrapper-typed fields stay null until set, so a new instance saved without them writes null
   * into these columns, which are nullable by default.
   */
  private String preferredDay;
  private Integer preferredHour;
  private Integer preferredMinutes;
  private Integer preferredDuration;
  private Integer user_id;
  private String activityReportName;
  private Integer activityReportFrequencyId;
  
  /**
   * Primitive day flags default to false, so a new preference selects no day until a setter marks
   * one; each flag has its own column, and nothing here ties preferred_EveryDay to the single-day
   * flags or to preferredDay.
   */
  private boolean preferred_EveryDay;
  private boolean preferred_SunDay;
  private boolean preferred_MonDay;
  private boolean preferred_TuesDay;
  private boolean preferred_WendsDay;
  private boolean preferred_ThursDay;
  private boolean preferred_FriDay;
  private boolean preferred_SaturDay;
  
  @Id 
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "activity_rep_freq_id", nullable = false, updatable = false)
  public Integer getActivityReportFrequencyId() {
    return activityReportFrequencyId;
  }

  public void setActivityReportFrequencyId(Integer activityReportFrequencyId) {
    this.activityReportFrequencyId = activityReportFrequencyId;
  }

  @Column(name="preferred_weekday")
  public String getPreferredDay() {
    return preferredDay;
  }

  public void setPreferredDay(String preferredDay) {
    this.preferredDay = preferredDay;
  }

  @Column(name = "preferred_hour")
  public Integer getPreferredHour() {
    return preferredHour;
  }

  public void setPreferredHour(Integer preferredHour) {
    this.preferredHour = preferredHour;
  }

  @Column(name = "preferred_minutes")
  public Integer getPreferredMinutes() {
    return preferredMinutes;
  }

  public void setPreferredMinutes(Integer preferredMinutes) {
    this.preferredMinutes = preferredMinutes;
  }

  /**
   * Property preferredDuration is stored in column preferred_frequency, so criteria and JPQL
   * queries must use the property name while native SQL uses the column name.
   */
  @Column(name = "preferred_frequency")
  public Integer getPreferredDuration() {
    return preferredDuration;
  }

  public void setPreferredDuration(Integer preferredDuration) {
    this.preferredDuration = preferredDuration;
  }

  /**
   * Plain integer user id rather than a User association, so loading a preference never fetches a
   * user.
   */
  @Column(name = "user_id")
  public Integer getUser_id() {
    return user_id;
  }

  public void setUser_id(Integer user_id) {
    this.user_id = user_id;
  }

  @Column(name = "activity_report_name")
  public String getActivityReportName() {
    return activityReportName;
  }

  public void setActivityReportName(String activityReportName) {
    this.activityReportName = activityReportName;
  }
  
  /**
   * The boolean getters use the is prefix, which JPA accepts for property access of primitive
   * boolean attributes.
   */
  @Column(name = "EveryDay")
  public boolean isPreferred_EveryDay() {
    return preferred_EveryDay;
  }

  public void setPreferred_EveryDay(boolean preferred_EveryDay) {
    this.preferred_EveryDay = preferred_EveryDay;
  }
  
  @Column(name = "SunDay")
  public boolean isPreferred_SunDay() {
    return preferred_SunDay;
  }

  public void setPreferred_SunDay(boolean preferred_SunDay) {
    this.preferred_SunDay = preferred_SunDay; 
  }
  
  @Column(name = "MonDay")
  public boolean isPreferred_MonDay() {
    return preferred_MonDay;
  }

  public void setPreferred_MonDay(boolean preferred_MonDay) {
    this.preferred_MonDay = preferred_MonDay;
  }
  
  @Column(name = "TuesDay")
  public boolean isPreferred_TuesDay() {
    return preferred_TuesDay;
  }

  public void setPreferred_TuesDay(boolean preferred_TuesDay) {
    this.preferred_TuesDay = preferred_TuesDay;
  }
  
  @Column(name = "WendsDay")
  public boolean isPreferred_WendsDay() {
    return preferred_WendsDay;
  }

  public void setPreferred_WendsDay(boolean preferred_WendsDay) {
    this.preferred_WendsDay = preferred_WendsDay;
  }
  
  @Column(name = "ThursDay")
  public boolean isPreferred_ThursDay() {
    return preferred_ThursDay;
  }

  public void setPreferred_ThursDay(boolean preferred_ThursDay) {
    this.preferred_ThursDay = preferred_ThursDay;
  }
  
  @Column(name = "FriDay")
  public boolean isPreferred_FriDay() {
    return preferred_FriDay;
  }

  public void setPreferred_FriDay(boolean preferred_FriDay) {
    this.preferred_FriDay = preferred_FriDay;
  }
  
  @Column(name = "SaturDay")
  public boolean isPreferred_SaturDay() {
    return preferred_SaturDay;
  }

  public void setPreferred_SaturDay(boolean preferred_SaturDay) {
    this.preferred_SaturDay = preferred_SaturDay;
  } 
  
}
