/*
 * Persistent escalation rule in table escalation that ties a title, a day count and an enabled
 * flag to an ordered list of recipient users and one EscalationEvent, plus transient fields that
 * carry form input between requests. JPA reads and writes the mapped state through the annotated
 * getters, because @Id sits on getId, so each extra getter must keep its @Transient mark or the
 * provider will try to map it as a column. getEscalationEventId links the two halves by reporting
 * the attached event's id ahead of any posted value.
 */
package com.ralvovio.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "escalation")
public class Escalation implements Serializable{

  private static final long serialVersionUID = -196069385554038609L;
  
  private Integer id;
  private String title;
  private Integer days;
  private Boolean enabled;
  /**
   * Starts as an empty list so a new escalation can take recipients before it is saved;
   * setRecepients and the full constructor replace this reference with the list passed in.
   */
  private List<User> recepients=new ArrayList<User>();
  private EscalationEvent event;
  
  //transients
  private Integer newRecepientId;
  private Integer escalationEventId;
  private List<Integer> recepientsIdList=new ArrayList<Integer>();
  private String action;
  private String newEvent;
  private Integer eventToEditOrDelete;
  private String editedEventTitle;
  private boolean prgRedirect=false;

  /**
   * No-argument constructor the persistence provider uses to build instances before filling them
   * through the setters.
   */
  public Escalation() {}

  /**
   * Constructor
   */
  public Escalation(final String title,
      final Integer days,
      final Boolean enabled,
      final List<User> recepients,
      final EscalationEvent event) {
    super();
    this.title = title;
    this.days = days;
    this.enabled = enabled;
    this.recepients = recepients;
    this.event = event;
  }
  
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", nullable = false, updatable = false)
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  @Column(name = "title")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Column(name="days")
  public Integer getDays() {
    return days;
  }

  public void setDays(Integer days) {
    this.days = days;
  }

  @Column(name = "enabled")
  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }
  
  /**
   * Eager fetch loads the recipients with every escalation; the join table escalation_recipient
   * links escalation_id to user_id, and child_index stores each user's position so the list comes
   * back in the order it was saved.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name="escalation_recipient",
             joinColumns=@JoinColumn(name = "escalation_id", nullable = false),
             inverseJoinColumns=@JoinColumn(name = "user_id", nullable = false))
  @OrderColumn(name = "child_index")
  public List<User> getRecepients() {
    return recepients;
  }

  public void setRecepients(List<User> recepients) {
    this.recepients = recepients;
  }

  /**
   * Cascade passes persist, merge, refresh and detach, but not remove, from the escalation to its
   * event, so removing an escalation leaves its EscalationEvent in place, and a new unsaved event is
   * inserted along with the escalation.
   */
  @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH},fetch = FetchType.EAGER)
  @JoinColumn(name = "esc_event_id")
  public EscalationEvent getEvent() {
    return event;
  }

  public void setEvent(EscalationEvent event) {
    this.event = event;
  }

  /**
   * if true, the page must be redirected when using the PRG pattern
   */
  @Transient
  public boolean isPrgRedirect() {
    return prgRedirect;
  }

  public void setPrgRedirect(boolean prgRedirect) {
    this.prgRedirect = prgRedirect;
  }

  /**
   * This field is only needed whe an end user is assigning a recipient
   * to an escalation
   */
  @Transient
  public Integer getNewRecepientId() {
    return newRecepientId;
  }

  public void setNewRecepientId(Integer newRecepientId) {
    this.newRecepientId = newRecepientId;
  }

  /**
   * Returns the attached event's id whenever an event is set and ignores the stored field; with
   * event id 7 and a submitted 3 it returns 7, and only with no event does the value from
   * setEscalationEventId come back.
   */
  @Transient
  public Integer getEscalationEventId() {
    if (getEvent()!=null) return getEvent().getId();
    return escalationEventId;
  }

  public void setEscalationEventId(Integer escalationEventId) {
    this.escalationEventId = escalationEventId;
  }
  
  /**
   * Holds recipient user ids as plain integers, separate from recepients, and starts empty;
   * nothing here keeps the two lists in step.
   */
  @Transient
  public List<Integer> getRecepientsIdList() {
    return recepientsIdList;
  }

  public void setRecepientsIdList(List<Integer> recepientsIdList) {
    this.recepientsIdList = recepientsIdList;
  }

  /**
   * This field is only needed whe an end user is assigning an event
   * to an escalation
   */
  @Transient
  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  /**
   * This field is only needed when and end user is creating a new event
   * that he will attach to this escalation
   */
  @Transient
  public String getNewEvent() {
    return newEvent;
  }

  public void setNewEvent(String newEvent) {
    this.newEvent = newEvent;
  }

  /**
   * This field is set when an end user wants to edit an event.
   */
  @Transient
  public Integer getEventToEditOrDelete() {
    return eventToEditOrDelete;
  }

  public void setEventToEditOrDelete(Integer eventToEditOrDelete) {
    this.eventToEditOrDelete = eventToEditOrDelete;
  }

  /**
   * This field is the title of the new event to edit
   */
  @Transient
  public String getEditedEventTitle() {
    return editedEventTitle;
  }

  public void setEditedEventTitle(String editedEventTitle) {
    this.editedEventTitle = editedEventTitle;
  }

}
