/*
 * Stores a saved link between a template name and a query, with the query's name, id and creation
 * time, under a record number the database generates. The mapping annotations sit on the getters,
 * so the persistence provider reads and writes through these accessors. The patient, nested list
 * and map, action hint, delete data and redirect flag are marked transient. They live only in the
 * Java object and are never stored.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@Entity
@Table(name = "queryAssociation")
public class QueryAssociation implements Serializable {

	private static final long serialVersionUID = -7824792317429977620L;
	
	/**
	 * Null until the row is inserted. The identity column then supplies the value, and the column
	 * cannot be updated afterwards.
	 */
	private Integer recordNum;
	private String template_name;
	private String query_name;
	private Date creation_date;
	private Integer query_id;
	private String query_patient;
	private ArrayList<QueryAssociation> queryAssociationList = new ArrayList<QueryAssociation>();
	/**
	 * Values are raw ArrayLists, so element types are unchecked and readers must cast what they
	 * take out.
	 */
	private HashMap<Object,ArrayList> queryAssociationMap = new HashMap<Object,ArrayList>();
	private String actionHint;
	private String deleteData;
	private boolean prgRedirect = false;
	
	/**
	 * Leaves recordNum null so the database assigns it on insert, and leaves query_patient null.
	 */
	public QueryAssociation (String template_name, String query_name, Date creation_date, Integer query_id) {
		this.template_name = template_name;
		this.query_name = query_name;
		this.creation_date = creation_date;
		this.query_id = query_id;
	}
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "rec_num", nullable = false, updatable = false)
	public Integer getRecordNum() {
		return recordNum;
	}
	public void setRecordNum(Integer recordNum) {
		this.recordNum = recordNum;
	}
	
	@Column(name = "template_name")
	public String getTemplate_name() {
		return template_name;
	}
	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
		
	}
	
	@Column(name = "query_name")
	public String getQuery_name() {
		return query_name;
	}
	public void setQuery_name(String query_name) {
		this.query_name = query_name;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creation_date")
	public Date getCreation_date() {
		return creation_date;
	}
	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}
	
	@Column(name = "query_id")
	public Integer getQuery_id() {
		return query_id;
	}
	public void setQuery_id(Integer query_id) {
		this.query_id = query_id;
	}
	
	@Transient
	public String getDeleteData() {
		return deleteData;
	}
	public void setDeleteData(String deleteData) {
		this.deleteData = deleteData;
	}
	
	
	/**
	 * Transient, so a patient passed to the six-argument constructor is held in memory only and is
	 * absent after the row is reloaded.
	 */
	@Transient
	public String getQuery_patient() {
		return query_patient;
	}

	@Transient
	public HashMap<Object, ArrayList> getQueryAssociationMap() {
		return queryAssociationMap;
	}
	public void setQueryAssociationMap(HashMap<Object, ArrayList> queryAssociationMap) {
		this.queryAssociationMap = queryAssociationMap;
	}
	
	public void setQuery_patient(String query_patient) {
		this.query_patient = query_patient;
	}

	public QueryAssociation() {}
	
	/**
	 * query_id is a primitive int that is boxed into the Integer field, so this constructor can
	 * never produce a null query id.
	 */
	public QueryAssociation(Integer recordNum, String template_name, String query_name, Date creation_date, int query_id, String query_patient) {
		this.recordNum = recordNum;
		this.template_name = template_name;
		this.query_name = query_name;
		this.creation_date = creation_date;
		this.query_id = query_id;
		this.query_patient = query_patient;
	}

	@Transient
	public ArrayList<QueryAssociation> getQueryAssociationList() {
		return queryAssociationList;
	}
	public void setQueryAssociationList(ArrayList<QueryAssociation> queryAssociationList) {
		this.queryAssociationList = queryAssociationList;
	}
	
	@Transient
	public String getActionHint() {
		return actionHint;
	}
	public void setActionHint(String actionHint) {
		this.actionHint = actionHint;
	}

	/**
	 * Starts as false, and because it is transient every instance loaded from the database starts
	 * as false too.
	 */
	@Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
	
}
