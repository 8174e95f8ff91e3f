/*
 * Starts an XML export of a patient on a background thread, but only when the property
 * emdt.archive.xml.enabled is "true" in any letter case (the default is "false"). The thread gets
 * the result of Patient.copy rather than the caller's object, and this method returns without
 * waiting for the export to finish.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;

public class PatientXMLArchiver {
	public static void exportPatientRecordToXML(Patient patient, User theUser){
		Patient tempPatient = Patient.copy(patient);
		String exportToXML = WebApp.properties.getProperty("emdt.archive.xml.enabled","false");
		if(exportToXML.equalsIgnoreCase("true")){
			boolean isincomplete = false;
			int csSize = tempPatient.getCareSpells().size();
			if(csSize > 0){
				// Only the last care spell in the list is checked. A patient with no care spells
				// counts as complete and is exported.
				CareSpell cs = tempPatient.getCareSpells().get(csSize - 1);
				if(cs != null && cs.getReferralDetails() != null && cs.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)){
					isincomplete = true;
				}
			}
			//skip patients whose latest referral is incomplete
			if(!isincomplete){

				Thread t = new Thread(new ExportPatientRecordToXmlJaxb(tempPatient,theUser));
				t.start();
			}
		}
		
		
		
	}

}
