/*
 * JPA entity for one row of the GP_List table, keyed by the GP code in the GPNo column. The
 * mapping annotations sit on the getters, so the provider uses property access: it reads and
 * writes state through each getter/setter pair. Property names come from the getter names, not
 * from the field names. Every getter/setter pair is persistent, including those with no @Column,
 * which take default column names.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * @function This class is used to hold gp data in the database.
 */

@Entity
@Table(name="GP_List")
public class GPData implements Serializable{

	/**
	 * Fixed serialization version, so serialized instances stay compatible while the class shape
	 * is unchanged.
	 */
	private static final long serialVersionUID = 71835678786848941L;

	private String gpGmpCode;
	private String gpAddress1;
	private String gpAddress2;
	private String gpAddress3;
	private String gpSurname;
	private String gpForename;
	private String gpTelephoneNumber;
	private String gpFaxNumber;
	private String gpAddress4;
	private String gpPostcode;
	private String gpPracticeCode;
	private String gpPracticeName;
	private String gpEmailAddress;
	private String pctCode;		//gpPctCode
	private String pctName;		//gpPctName
	
	
	
	/**
	 * Default constructor
	 */
	public GPData()
	{}
	/**
	 * Builds an instance that carries only the key and leaves every other property null.
	 */
	public GPData(String gpGmpCode){
		this.gpGmpCode = gpGmpCode;
	}

	/**
	 * Fills the key, both name parts, the phone number and the first three address lines. Fax, the
	 * fourth address line, postcode, practice, email and PCT properties stay null.
	 */
	public GPData(String gpGmpCode, String gpAddress1, String gpAddress2,
			String gpAddress3, String gpSurname, String gpForename,
			String gpTelephoneNumber) {
		super();
		this.gpGmpCode = gpGmpCode;
		this.gpAddress1 = gpAddress1;
		this.gpAddress2 = gpAddress2;
		this.gpAddress3 = gpAddress3;
		this.gpSurname = gpSurname;
		this.gpForename = gpForename;
		this.gpTelephoneNumber = gpTelephoneNumber;
	}
	/**
	 * The key column is not updatable, so a changed code on a managed instance is not written by
	 * an UPDATE; a different code means a different row.
	 */
	@Id
	@Column(name="GPNo", nullable=false, updatable=false)
	public String getGpGmpCode() {
		return gpGmpCode;
	}
	public void setGpGmpCode(String gpGmpCode) {
		this.gpGmpCode = gpGmpCode;
	}
	@Column(name="Health_Centre_or_Road", nullable=true, updatable=true)
	public String getGpAddress1() {
		return gpAddress1;
	}
	public void setGpAddress1(String gpAddress1) {
		this.gpAddress1 = gpAddress1;
	}
	@Column(name="Town_or_City", nullable=true, updatable=true)
	public String getGpAddress2() {
		return gpAddress2;
	}
	public void setGpAddress2(String gpAddress2) {
		this.gpAddress2 = gpAddress2;
	}
	@Column(name="County", nullable=true, updatable=true)
	public String getGpAddress3() {
		return gpAddress3;
	}
	public void setGpAddress3(String gpAddress3) {
		this.gpAddress3 = gpAddress3;
	}
	@Column(name="Name", nullable=true, updatable=true)
	public String getGpSurname() {
		return gpSurname;
	}
	public void setGpSurname(String gpSurname) {
		this.gpSurname = gpSurname;
	}
	@Column(name="Initial", nullable=true, updatable=true)
	public String getGpForename() {
		return gpForename;
	}
	public void setGpForename(String gpForename) {
		this.gpForename = gpForename;
	}
	@Column(name="Phone", nullable=true, updatable=true)
	public String getGpTelephoneNumber() {
		return gpTelephoneNumber;
	}
	public void setGpTelephoneNumber(String gpTelephoneNumber) {
		this.gpTelephoneNumber = gpTelephoneNumber;
	}
	public String getGpAddress4() {
		return gpAddress4;
	}
	public void setGpAddress4(String gpAddress4) {
		this.gpAddress4 = gpAddress4;
	}
	public String getGpPostcode() {
		return gpPostcode;
	}
	public void setGpPostcode(String gpPostcode) {
		this.gpPostcode = gpPostcode;
	}
	public String getGpPracticeCode() {
		return gpPracticeCode;
	}
	public void setGpPracticeCode(String gpPracticeCode) {
		this.gpPracticeCode = gpPracticeCode;
	}
	public String getGpPracticeName() {
		return gpPracticeName;
	}
	public void setGpPracticeName(String gpPracticeName) {
		this.gpPracticeName = gpPracticeName;
	}
	public String getGpEmailAddress() {
		return gpEmailAddress;
	}
	public void setGpEmailAddress(String gpEmailAddress) {
		this.gpEmailAddress = gpEmailAddress;
	}
	/**
	 * Backed by the field pctCode, but the persistent property is named gpPctCode because the name
	 * is taken from this getter; gpPctName works the same way over pctName.
	 */
	public String getGpPctCode() {
		return pctCode;
	}
	public void setGpPctCode(String pctCode) {
		this.pctCode = pctCode;
	}
	public String getGpPctName() {
		return pctName;
	}
	public void setGpPctName(String pctName) {
		this.pctName = pctName;
	}
	public void setGpFaxNumber(String gpFaxNumber){
		this.gpFaxNumber = gpFaxNumber;
	}
	public String getGpFaxNumber(){
		return this.gpFaxNumber;
	}
}
