/*
 * Loads a stored patient summary through the patientSummaryService bean, looked up from the
 * application context on every call, and builds its view with PatientSummaryReport.runReport for
 * the given patient and form domain.
 */
package com.ralvovio.emdt.reports;

import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.SpringApplicationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientSummaryViewGenerator {

	private static final Logger log = LoggerFactory.getLogger(PatientSummaryViewGenerator.class);
	
	private Patient patient;
	private Integer summaryId;
	
	public PatientSummaryView GenerateSummary(Patient patient, Integer summaryId, FormDomain domain)
	{
		PatientSummaryService patientSummaryService =  (PatientSummaryService) SpringApplicationContext.getBean("patientSummaryService");
		
		PatientSummaryView view = null;
		
		// Null, zero or negative ids are logged and give a null view.
		if (summaryId != null && summaryId > 0)
		{
			// Failures while loading or building are logged and also yield null, so callers must
			// handle a null result.
			try {
				PatientSummary ps = patientSummaryService.load(summaryId);
				view = PatientSummaryReport.runReport(patient, ps, domain);
			}
			catch (Exception e)
			{
				log.error("Unable to run summary: ", e);
			}
		}
		else 
		{
			log.error("Invalid summary id " + summaryId);
		}
		
		
		return view;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Integer getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Integer summaryId) {
		this.summaryId = summaryId;
	}
	
	
	
}
