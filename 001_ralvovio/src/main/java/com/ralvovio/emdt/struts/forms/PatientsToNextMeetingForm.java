/*
 * Holds the request-bound state for moving selected patients to a later meeting: the chosen
 * values, the submitted action, speciality and hospital filters, a target meeting id and a map of
 * upcoming meetings. Every member is a plain getter and setter with no checks. Whatever binds the
 * request fills them, and callers read them back unchanged.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PatientsToNextMeetingForm {
	
	/**
	 * Selected values as posted. This is null until a setter runs, because no default array is
	 * created.
	 */
	private String[] selected;
	private String action;
        private List<String> speciality;
        private String meetingId;
        private boolean addingCurrentPatient;
        
        /**
         * The LinkedHashMap keeps meetings in the order they were put in, so anything iterating it
         * sees that order. setFutureMeetingMap replaces the instance wholesale, and a null passed
         * there is kept as is.
         */
        private Map<Meeting, Integer> futureMeetingMap = new LinkedHashMap<Meeting, Integer>();
        private String selectedHospital;
        private String selectedspeciality;
	/**
	 * Starts false on every new instance, and only setPrgRedirect changes it.
	 */
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public String[] getSelected() {
		return selected;
	}

	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

        public List<String> getSpeciality() {
            return speciality;
        }

        public void setSpeciality(List<String> speciality) {
            this.speciality = speciality;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public boolean isAddingCurrentPatient() {
            return addingCurrentPatient;
        }

        public void setAddingCurrentPatient(boolean addingCurrentPatient) {
            this.addingCurrentPatient = addingCurrentPatient;
        }

        public Map<Meeting, Integer> getFutureMeetingMap() {
            return futureMeetingMap;
        }

        public void setFutureMeetingMap(Map<Meeting, Integer> futureMeetingMap) {
            this.futureMeetingMap = futureMeetingMap;
        }

        public String getSelectedHospital() {
            return selectedHospital;
        }

        public void setSelectedHospital(String selectedHospital) {
            this.selectedHospital = selectedHospital;
        }

        public String getSelectedspeciality() {
            return selectedspeciality;
        }

        public void setSelectedspeciality(String selectedspeciality) {
            this.selectedspeciality = selectedspeciality;
        }

}
