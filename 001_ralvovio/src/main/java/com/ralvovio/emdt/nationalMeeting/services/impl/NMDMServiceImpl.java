/*
 * Gives each referral the newest meeting date recorded for its patient at the virtual hospital,
 * and flags URIs that belong to the national meeting area. The display list only decides whether
 * the lookup runs. A null map ends the method after a console message.
 */
package com.ralvovio.emdt.nationalMeeting.services.impl;

import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("nMDMService")
public class NMDMServiceImpl implements NMDMService {

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private MeetingService meetingService;	
	
	public void setMeetingDate(List<RefarralPatientsResultsDto> referrals, List<String> displayList) {
		
		// A null or empty display list returns early and leaves every referral's date as it was.
		if ((displayList == null) || (displayList.size() <= 0))
		{
			return;
		}

		Hospitals virtualHospital = hospitalsService.getVirtualHospital();
		// Fetched once for all patients, keyed by patient id.
		Map<Integer, Date> patientIdNewestMeetingMap = meetingService
				.findNewestMeetingForPatientListByHospital(virtualHospital.getId());
		
		if (patientIdNewestMeetingMap == null)
		{
			System.out.println("NMDMServiceImpl.setMeetingDate: Null patientIdNewestMeetingMap for displaylist "+ displayList);
			return;
		}
		
		for (RefarralPatientsResultsDto referralsPatientDTO : referrals) {

			// A patient missing from the map gets null, which overwrites any earlier date.
			Date dateofMeeting = patientIdNewestMeetingMap.get(referralsPatientDTO.getPatient_id());
			referralsPatientDTO.setMeetingDate(dateofMeeting);

		}

	}

	@Override
	public boolean isFromNmdm(String uri) {
		boolean isFromNmdm = false;	
		// This is a case-sensitive substring test, and a null uri throws NullPointerException.
		if(uri.contains("nationalMDT") || uri.contains("National") ){
			isFromNmdm = true;
			
		}
		return isFromNmdm;
	}

}
