/*
 * Contract for narrowing patient lists for a user, as entities or as result DTOs; the DTO variant
 * also takes a maximum result count.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;

import java.util.List;

//Service that will filter out patients from a list depending on role
public interface PatientListFilter {

	public List<Patient> filterPatients(final User user, final List<Patient> patients);
	public List <PatientsResultsDto> filterPatientsResultsDto(final User user, final List<PatientsResultsDto> patients,Integer maxResult);	

}
