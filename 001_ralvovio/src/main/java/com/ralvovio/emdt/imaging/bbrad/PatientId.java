/*
 * Holds the identifiers for one patient as plain strings with direct getters and setters: an
 * nhsNumber, a hospital number and the assigning authority of the identifier. Nothing checks or
 * formats the numbers and nothing has a default, so any property left unset reads back as null.
 */
package com.ralvovio.emdt.imaging.bbrad;

/**
 * Holds information about the patientId associated with a RequestItem.
 */
public class PatientId {

	/**
	 * nhs number for this patient
	 */
	private String nhsNumber;

	/**
	 * hospital number for this patient
	 */
	private String hospitalNumber;

	/**
	 * assigning authority of this patientId
	 */
	private String assigningAuthority;

	/**
	 * @return The nhsNumber
	 */
	public String getNhsNumber() {
		// Returned exactly as set, with no format check.
		return nhsNumber;
	}

	/**
	 * @param nhsNumber The nhsNumber to set.
	 */
	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}

	/**
	 * @return The hospitalNumber
	 */
	public String getHospitalNumber() {
		return hospitalNumber;
	}

	/**
	 * @param hospitalNumber The hospitalNumber to set.
	 */
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}

	/**
	 * @return The assigningAuthority
	 */
	public String getAssigningAuthority() {
		return assigningAuthority;
	}

	/**
	 * @param assigningAuthority The assigningAuthority to set.
	 */
	public void setAssigningAuthority(String assigningAuthority) {
		this.assigningAuthority = assigningAuthority;
	}

}
