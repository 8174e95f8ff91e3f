/*
 * Mutable holder for one chemotherapy appointment: its diagnoses, services, drug regimen, case
 * number, and date as both a Date and a string.
 */
package com.ralvovio.emdt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChemoAppointment {
	

	private List<ChemoDiagnosis> diagnosisList;
	
	private String drugRegimen;
	
	private String caseNumber;
	
	private Date appointmentDate;
	
	private List<ChemoService> chemoServicesList;
	
	/**
	 * Kept separately from appointmentDate; nothing here converts between them, so setting one
	 * does not update the other.
	 */
	private String appointmentDateString;
	
	/**
	 * Both lists start empty, so their getters return a usable list unless a setter replaces it
	 * with null.
	 */
	public ChemoAppointment()
	{
		diagnosisList = new ArrayList<ChemoDiagnosis>();
		chemoServicesList = new ArrayList<ChemoService>();
	}
	
	public Date getAppointmentDate() {
		return appointmentDate;
	}
	public void setAppointmentDate(Date appointmentDate) {
		this.appointmentDate = appointmentDate;
	}
	public String getCaseNumber() {
		return caseNumber;
	}
	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}
	public List<ChemoService> getChemoServicesList() {
		return chemoServicesList;
	}
	/**
	 * Stores the given list itself, so later changes the caller makes to it show through this
	 * object.
	 */
	public void setChemoServicesList(List<ChemoService> chemoServicesList) {
		this.chemoServicesList = chemoServicesList;
	}
	public String getDrugRegimen() {
		return drugRegimen;
	}
	public void setDrugRegimen(String drugRegimen) {
		this.drugRegimen = drugRegimen;
	}
	public List<ChemoDiagnosis> getDiagnosisList() {
		return diagnosisList;
	}
	public void setDiagnosisList(List<ChemoDiagnosis> diagnosisList) {
		this.diagnosisList = diagnosisList;
	}
	public String getAppointmentDateString() {
		return appointmentDateString;
	}
	public void setAppointmentDateString(String appointmentDateString) {
		this.appointmentDateString = appointmentDateString;
	}

}
