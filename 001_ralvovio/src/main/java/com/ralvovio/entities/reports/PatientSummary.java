/*
 * JPA entity for a named patient summary: an ordered list of summary forms, each naming a form and
 * the fields of it to show, plus the title, the user who created it and a guid that identifies the
 * summary across exports and imports. The forms are saved, merged and removed with the summary
 * and loaded with it, keeping their order in an index column. Every new summary gets a random
 * guid at construction.
 */
package com.ralvovio.entities.reports;

import com.ralvovio.entities.User;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Entity
@Table(name = "patientSummary")
public class PatientSummary implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = -1947254106925004733L;

	private Integer id;
	private String title;
	private User createdBy;
	private String guid = UUID.randomUUID().toString();

	/**
	 * Starts empty, so forms can be added to a summary that has just been created.
	 */
	private List<SummaryForm> summaryForms = new ArrayList<SummaryForm>();

	/**
	 * Default no-arguments constructor used by Hibernate
	 */
	public PatientSummary() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ps_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "ps_title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Loaded with the summary, so the creator's username can be read after the entity manager has
	 * been cleared.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ps_createdBy")
	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Column(name = "ps_guid")
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The join column ps_id lives in summaryForm, and item_index keeps each form's position so the
	 * order set on the edit screen survives a reload.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "ps_id")
	@OrderColumn(name = "item_index")
	public List<SummaryForm> getSummaryForms() {
		return summaryForms;
	}

	public void setSummaryForms(List<SummaryForm> summaryForms) {
		this.summaryForms = summaryForms;
	}
}
