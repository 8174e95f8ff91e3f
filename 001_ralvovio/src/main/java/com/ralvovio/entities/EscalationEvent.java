/*
 * A kind of event that can be escalated, one row of the escalation_event table. Escalations point
 * to it through their esc_event_id column. The title names the event and is how it is looked up;
 * query holds the text of the query that finds the cases to escalate.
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
@Table(name = "escalation_event")
public class EscalationEvent implements Serializable {

	private static final long serialVersionUID = -4480627180815331927L;

	private Integer id;
	private String title;
	private String query;

	public EscalationEvent() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "esc_event_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "esc_event_title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "esc_event_query", length = 4000)
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
