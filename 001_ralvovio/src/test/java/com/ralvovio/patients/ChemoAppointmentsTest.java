/*
 * The chemotherapy appointments of the open patient: fetched in a background thread from the
 * appointments REST service (its stand-in runs in this JVM, holding this patient's appointments at
 * the care spell's hospital) and polled until completed. The date checks are in
 * ImportsFeedsAndEnginesTest.
 */
package com.ralvovio.patients;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.google.gson.JsonParser;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.stubs.chemo.ChemoAppointmentsServer;
import com.ralvovio.webapp.services.UserService;

import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/**
 * All tests share one session with one patient opened before them; the tests differ only in the
 * date they fetch.
 */
class ChemoAppointmentsTest extends PatientsTestSupport {

	/**
	 * Serves the appointments JSON for the whole class and is stopped after the last test.
	 */
	static ChemoAppointmentsServer chemo;
	static MockHttpSession session;

	@BeforeAll
	static void patientAndStandIn() throws Exception {
		// This patient's hospital number is the one the JSON below lists, so a fetch for this
		// patient finds its appointments.
		Patient patient = storePatient("Cleo", "Chemo" + unique(), null, new Date());
		ReferralsDefinition pathway = new ReferralsDefinition("Chemo " + unique(), new Date(), new Date());
		pathway.setHospitalId(context.getBean(UserService.class).getUserByUsername("admin").getHospital().getId()); // LOCAL
		context.getBean(ReferralsDefinitionService.class).createNewReferralsDefinition(pathway);
		// The pathway is linked to the first care spell and saved before the patient is opened, so
		// the opened care spell carries admin's hospital.
		patient.getCareSpells().get(0).setReferralsDefinition(pathway);
		context.getBean(PatientService.class).saveOrUpdate(patient);

		// Two appointments, on 20250310 and 20250331, with a diagnosis only on the first; a fetch
		// for 10/03/2025 should return C-7 alone and one for 11/03/2025 nothing.
		chemo = new ChemoAppointmentsServer(JsonParser.parseString("[{\"hospitalNumber\": \"" + patient.getHospitalNumber()
				+ "\", \"institutionCode\": \"LOCAL\", \"appointments\": ["
				+ "{\"appointmentDate\": \"20250310\", \"drugRegimen\": \"FEC-T\", \"caseNumber\": \"C-7\","
				+ " \"diagnosisList\": [{\"code\": \"C50.9\", \"description\": \"Breast\"}]},"
				+ "{\"appointmentDate\": \"20250331\", \"drugRegimen\": \"FEC-T\", \"caseNumber\": \"C-8\"}]}]").getAsJsonArray());
		// Started before the patient is opened, so it already answers when the first fetch runs.
		chemo.start(8091);
		session = loginAdmin();
		openPatient(session, patient);
	}

	@AfterAll
	static void stopStandIn() {
		chemo.stop();
	}

	/** Starts the fetch for the date and polls the check URL until the fetch is completed. */
	static ResultActions fetch(String date) throws Exception {
		// The id the fetch is expected to answer with: the prefix, the date as passed, LOCAL and
		// the hospital number, e.g. chemoAppointments_10/03/2025_LOCAL_ followed by the number.
		String id = "chemoAppointments_" + date + "_LOCAL_" + emdt(session).getPatient().getHospitalNumber();
		// The first answer only says the fetch has started and names the id to poll.
		mvc.perform(get("/emdt/fetchChemoAppointments.form").param("appointmentDate", date).session(session))
				.andExpect(jsonPath("$.status").value("in progress")).andExpect(jsonPath("$.chemoAppointmentId").value(id));
		// The background fetch puts id_Status in the session when it ends; the wait lasts at most
		// 100 × 100 ms = 10 s and does not fail by itself, as the check request below asserts
		// completed.
		for (int i = 0; i < 100 && session.getAttribute(id + "_Status") == null; i++) {
			Thread.sleep(100);
		}
		// The check's result is returned so each test adds its own expectations on the completed
		// answer.
		return mvc.perform(get("/emdt/checkChemoAppointmentsResult.form").param("chemoAppointmentId", id).session(session))
				.andExpect(jsonPath("$.status").value("completed"));
	}

	@Test
	void appointmentsOfTheDateAreFetched() throws Exception {
		// Only C-7 falls on 10 March; its date comes back as 10 Mar 2025 and no error message is
		// set.
		fetch("10/03/2025").andExpect(jsonPath("$.numAppointments").value(1))
				.andExpect(jsonPath("$.appointments[0].caseNumber").value("C-7"))
				.andExpect(jsonPath("$.appointments[0].appointmentDateString").value("10 Mar 2025"))
				.andExpect(jsonPath("$.appointments[0].diagnosisList[0].code").value("C50.9"))
				.andExpect(jsonPath("$.errorMsg").doesNotExist());
	}

	@Test
	void aDateWithoutAppointmentsIsReported() throws Exception {
		// No appointment in the JSON falls on 11 March, so the count is 0 and the not-found
		// message is set.
		fetch("11/03/2025").andExpect(jsonPath("$.numAppointments").value(0))
				.andExpect(jsonPath("$.errorMsg").value("No appointments were found matching the date entered."));
	}
}
