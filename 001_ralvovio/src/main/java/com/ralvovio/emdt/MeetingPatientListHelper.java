/*
 * Builds the patient list shown for the current meeting from the EMDTApplication held in the
 * session. getPatientList either consumes a one-shot search result left in the session or pages a
 * fresh PatientService query, whose window comes from setPatientLimitMessage. It then applies
 * in-memory re-sorts, clinician and lock decoration, and role filtering for users who are neither
 * admins nor holders of all-patient access. Paging state lives in fields, so page and resultPart
 * must be set on an instance before getPatientList or getResultInToParts is called.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.PageContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingPatientListHelper {

	/**
	 * A value of selectedPatients or dateOfBirth switches getPatientList to an in-memory sort; any
	 * other value is passed straight to the service query.
	 */
	private String sortProperty;
	private String sortOrder;
	private PageContext page;
	/**
	 * Overwritten as true or false from the current meeting each time
	 * populatePatientPrimaryClinician visits a patient; stays unchanged when the list is empty.
	 */
	private String locked;
	private Integer resultInToParts;
	/**
	 * One-based part index; when the tumour group's patient count exceeds the limit it must be
	 * non-null, since setPatientLimitMessage unboxes it.
	 */
	private Integer resultPart;
	/**
	 * firstResult and maxResult are overwritten by setPatientLimitMessage on every fresh query, so
	 * values set elsewhere don't survive.
	 */
	private Integer firstResult;
	private Integer maxResult;
	private static PatientService patientService =
		(PatientService)SpringApplicationContext.getBean("patientService");

	
	public MeetingPatientListHelper() {

	}
	
	public List <PatientsResultsDto> getPatientList() {

		HttpSession session = page.getSession();
		EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
		List<PatientsResultsDto> ldto = null;		
		Set<Integer> patientsInMeeting= getPatientIdsInMeeting(emdt);
		
		// The stored search list is removed as soon as it is read, so it is shown once and the
		// next call falls back to the query path; this branch skips paging, sorting and role
		// filtering.
		if(session.getAttribute("searchpatient")!=null){
			
			ldto = (List)session.getAttribute("searchpatient");
			session.removeAttribute("searchpatient");
			ldto=populatePatientPrimaryClinician(ldto,session);
		
		}else{
		
		List<PatientsResultsDto> lhashset;
		boolean isAdmin=false;
		if(emdt.getWebApp().hasAdminRole(emdt.getWebApp().getCurrentUser())){
			isAdmin =true;
		}		
		setPatientLimitMessage(page.getRequest(),emdt);
		// For selectedPatients the service gets null sort arguments, as the order is applied
		// afterwards by sortPatientsBasedOnSelection.
		if(sortProperty !=null && sortProperty.equals("selectedPatients")){
			lhashset = patientService.listPatientsInMeetingResult(patientsInMeeting,isAdmin, null, null,this.firstResult,this.maxResult,emdt.getCurrentMeeting().getTumourGroup());
		}else{
			lhashset = patientService.listPatientsInMeetingResult(patientsInMeeting,isAdmin, sortProperty, sortOrder,this.firstResult,this.maxResult,emdt.getCurrentMeeting().getTumourGroup());
		}
		
		if(sortProperty !=null && sortProperty.equals("dateOfBirth")){
			// The comparator is kept in the session so the same instance is reused across
			// requests.
			PatientsResultsDtoComparator c = (PatientsResultsDtoComparator)session.getAttribute("patientSearchComparator");

			if (c == null) {
				c = new PatientsResultsDtoComparator();
				session.setAttribute("patientSearchComparator", c);
			}

				try {
					int searchFieldId = PatientsResultsDtoComparator.AGE;
					c.setFieldId(searchFieldId);
				} catch (NumberFormatException e) {
					//ignore exception
				}

            Collections.sort(lhashset, c);
            
		}
		
		ldto=populatePatientPrimaryClinician(lhashset,session);
		
		if(sortProperty !=null && sortProperty.equals("selectedPatients")){
			Meeting currentMeeting = emdt.getCurrentMeeting();
			sortPatientsBasedOnSelection(ldto,currentMeeting);
		}
		
		// Remove filter for Admin or CNS users
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		if (!webapp.hasAdminRole(webapp.getCurrentUser()) && !webapp.hasAccessToAllPatientsRole(webapp.getCurrentUser())) {
			PatientListFilter patientFilter = new RoleBasedPatientListFilter();			
			ldto = patientFilter.filterPatientsResultsDto(webapp.getCurrentUser(), ldto,patientService.getPatientMaxLimit());
		}
		
		}
		
		return ldto;

	}


	/**
	 * A meeting with a null patient list yields an empty set rather than failing.
	 */
	private Set<Integer> getPatientIdsInMeeting(EMDTApplication emdt) {

		Set<Integer> patientIdsInMeeting = new HashSet<Integer>();
		List<Patient> patients = emdt.getCurrentMeeting().getPatientsInMeeting();
		if(patients != null)
		{
			for (Patient patient : patients) {
				patientIdsInMeeting.add(patient.getId());
			}
		}
		return patientIdsInMeeting;
	}

	/**
	 * Example: 250 patients with a limit of 100 and resultPart 3 gives firstResult 200 and
	 * maxResult 100; at or under the limit the whole group is fetched from 0 and the request
	 * message is cleared.
	 */
	private void setPatientLimitMessage(ServletRequest request, EMDTApplication emdt) {
		Integer patientCount=patientService.getPatientCount(emdt.getCurrentMeeting().getTumourGroup());
		Integer patientMaxLimit=patientService.getPatientMaxLimit();
		if(patientCount > patientMaxLimit){

			String message = ReferralsUtil.getMessage("patientSearch.maxResults",patientCount.toString(),patientMaxLimit.toString());

			request.setAttribute("patientsInMeetingMaxMessage", message);
			
			firstResult=(resultPart  -1) * patientMaxLimit ;
			maxResult=patientMaxLimit;

		}else{	
			request.setAttribute("patientsInMeetingMaxMessage",null);
			firstResult=0;
			maxResult=patientCount;
		}
	}	
	
	/**
	 * Collections.sort is stable, so patients already in the meeting move to the front while each
	 * group keeps the order the query produced.
	 */
	private void sortPatientsBasedOnSelection(List<PatientsResultsDto> ldto, Meeting currentMeeting) {
		List<Patient> patientsInMeeting = currentMeeting.getPatientsInMeeting();
		Map<Integer,PatientsResultsDto> patientsInMeetingDtoMap = patientService.convertPatientstoResultsDto(patientsInMeeting);
			
		PatientsInMeetingComparator c = new PatientsInMeetingComparator(patientsInMeetingDtoMap.values());
        Collections.sort(ldto, c);
		
	}

	/**
	 * Copies through a LinkedHashSet, dropping repeats as judged by the DTO's equals while keeping
	 * first-seen order; null entries are kept. Each patient gets the clinician username, or Any
	 * when none, but only when the session application and its current meeting exist.
	 */
	private ArrayList<PatientsResultsDto> populatePatientPrimaryClinician(List<PatientsResultsDto> ldto, HttpSession session) {
		EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
		LinkedHashSet<PatientsResultsDto> patientHashSet = new LinkedHashSet<PatientsResultsDto>();
		Iterator<PatientsResultsDto>  patientIterator = ldto.iterator();
		
		while(patientIterator.hasNext()) {
			
			PatientsResultsDto patient = patientIterator.next();
			if(null != emdt){
			Meeting currentMeeting = emdt.getCurrentMeeting();
			if(null != currentMeeting){
				if(currentMeeting.isLocked()) {
					setLocked("true");
				} else {
					setLocked("false");
				}
				
				if(null != patient ){
				String primaryClinician;

				if(patient.getPatient_careSpells_primaryClinician_username() != null) {
					primaryClinician=patient.getPatient_careSpells_primaryClinician_username();
				}else{
					primaryClinician="Any";
				}
					patient.setPrimaryClinicianInCSMatchesMeetingTG(primaryClinician);
				}
			}
			}
			patientHashSet.add(patient);
		}
		return new ArrayList<PatientsResultsDto>(patientHashSet);
	}



	/**
	 * Counts across all patients, unlike the tumour-group count that drives paging.
	 */
	public int getAllPatientsCount() {
		return patientService.getPatientCount();			
	}	
	
	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortProperty() {
		return sortProperty;
	}

	public void setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
	}

	public PageContext getPage() {
		return page;
	}

	public void setPage(PageContext page) {
		this.page = page;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}


	
	/**
	 * Recomputed on each call as a ceiling division: 250 patients with a limit of 100 gives 2 full
	 * parts plus 1 for the remainder, so 3; at or under the limit it is 1. Any value from the
	 * setter is overwritten.
	 */
	public Integer getResultInToParts() {
		HttpSession session = page.getSession();
		EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
		Integer patientCount=patientService.getPatientCount(emdt.getCurrentMeeting().getTumourGroup());
		Integer patientMaxLimit=patientService.getPatientMaxLimit();
		if(patientCount > patientMaxLimit){
			resultInToParts= patientCount /patientMaxLimit;
			if((patientCount % patientMaxLimit)  > 0 ){
				resultInToParts ++;
			}
		}else{	
			resultInToParts=1;
		}
		
		return resultInToParts;
	}

	public void setResultInToParts(Integer resultInToParts) {
		this.resultInToParts = resultInToParts;
	}

	public Integer getResultPart() {
		return resultPart;
	}

	public void setResultPart(Integer resultPart) {
		this.resultPart = resultPart;
	}


}
