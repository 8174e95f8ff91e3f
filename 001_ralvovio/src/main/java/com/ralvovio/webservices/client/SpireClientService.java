package com.ralvovio.webservices.client;

import com.ralvovio.emdt.ChemoAppointment;

import java.util.Date;
import java.util.List;

/**
 * Connection to Mirth for Chemo Appointment data.
 */
public interface SpireClientService {

    /**
     * Fetch chemo appointment data from Mirth.  This is keyed by hospital number,
     * and return a list of appointments that each relate to a chemo.
     * @param atDate the date of the appointment
     * @param hospitalCode the hospital the appointment is at
     * @param hospitalNumber the hospital's number for the patient
     * @return the chemo appointment data loaded
     * @throws Exception in the case of underlying exceptions (eg. connection)
     */
    List<ChemoAppointment> fetchChemoAppointments(Date atDate, String hospitalCode,
        String hospitalNumber) throws Exception;

}
