/*
 * The patient demographics service through the program's own client of it
 * (SpireClientUtil, settings emdt.server.spireService.*), and the PAS lookup: the lookup
 * screen asks the PAS engine at emdt.pas.rest.address (played here by a small HTTP server that
 * records the request and answers 200) and shows what the engine then delivers to
 * patientDemographicsListener.
 */
package com.ralvovio.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ralvovio.WebServicesTestSupport;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webservices.client.SpireClientUtil;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;
import com.ralvovio.webservices.server.SpireService;

import com.sun.net.httpserver.HttpServer;

import jakarta.xml.ws.BindingProvider;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

class PatientDemographicsServiceTest extends WebServicesTestSupport {

	/**
	 * Built once and shared by the tests; callerMustGiveRightPassword changes only the credentials
	 * on its own client, so this one must carry working ones.
	 */
	static final SpireService spire = SpireClientUtil.setUpClient();

	static PatientDemographicsDTO demographics(String hospitalNumber) {
		PatientDemographicsDTO dto = new PatientDemographicsDTO();
		dto.setHospitalNumber(hospitalNumber);
		// The NHS number is the first ten digits of System.nanoTime(), so it differs from call to
		// call; the unique surname lets assertions tell the records apart.
		dto.setNhsNumber(String.valueOf(System.nanoTime()).substring(0, 10));
		dto.setForename("Demo");
		dto.setSurname("Graphics" + unique());
		dto.setDateOfBirth("03/04/1950");
		dto.setPostCode("AB1 2CD");
		return dto;
	}

	static Patient byHospitalNumber(String hospitalNumber) {
		List<Patient> found = context.getBean(PatientService.class).list(null, null, hospitalNumber, null);
		// Gives null when nothing matches, and otherwise the first match only.
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	void patientCreatedUpdatedAndRenumbered() {
		String number = "D" + unique();
		PatientDemographicsDTO dto = demographics(number);
		assertEquals("Patient created successfully.", spire.createPatient(dto));
		assertEquals(dto.getSurname(), byHospitalNumber(number).getSurname());
		// The duplicate check is on hospital number alone; the other fields differ here.
		assertEquals("Patient with this Hospital Number already exists.", spire.createPatient(demographics(number)));

		dto.setSurname("Changed" + unique());
		assertEquals("Patient updated successfully.", spire.updatePatient(dto));
		assertEquals(dto.getSurname(), byHospitalNumber(number).getSurname());
		// An unknown hospital number produces an error text rather than an exception.
		assertTrue(spire.updatePatient(demographics("D" + unique())).startsWith("Error: No patient was found"));

		String newNumber = "D" + unique();
		// After the merge the patient is found under the new number and no longer under the old
		// one.
		assertEquals("Patient merged successfully.", spire.mergePatientId(number, newNumber));
		assertEquals(dto.getSurname(), byHospitalNumber(newNumber).getSurname());
		assertEquals(null, byHospitalNumber(number));
		// Merging from a number that belongs to no patient is refused.
		assertTrue(spire.mergePatientId("D" + unique(), newNumber).startsWith("Error: Cannot proceed with merge"));
	}

	@Test
	void callerMustGiveRightPassword() {
		SpireService wrong = SpireClientUtil.setUpClient();
		((BindingProvider) wrong).getRequestContext().put("jakarta.xml.ws.http.request.headers",
				Map.of("jakarta.xml.ws.security.auth.username", List.of("webservice"), "jakarta.xml.ws.security.auth.password", List.of("wrong")));
		assertEquals("Bad credentials", wrong.createPatient(demographics("D" + unique())));
		assertEquals("Invalid request parameters, Username not specified.",
				client(SpireService.class, "spireService").createPatient(demographics("D" + unique())));
	}

	@Test
	void pasLookupShowsDemographicsTheEngineDelivers() throws Exception {
		URL pas = new URL(PropertiesUtils.getPropertyFile("pas.properties").getProperty("emdt.pas.rest.address"));
		List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer engine = HttpServer.create(new InetSocketAddress(pas.getPort()), 0);
		engine.createContext(pas.getPath(), exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		engine.start();
		try {
			MockHttpSession session = loginAdmin();
			String number = "P" + unique();
			lookup(session, number).andExpect(jsonPath("$.statusMessage").value("PAS request is pending for " + number));
			// The first lookup asks the engine once, at the configured path followed by the
			// hospital number.
			assertEquals(List.of(pas.getPath() + number), asked);
			lookup(session, number).andExpect(jsonPath("$.statusMessage").value("PAS request is pending for " + number));
			// A second lookup while the request is still pending does not ask the engine again.
			assertEquals(1, asked.size());

			PatientDemographicsDTO dto = demographics(number);
			// Delivering the demographics through the listener is what turns the pending lookup
			// into a successful one.
			assertEquals("Patient demographics received successfully.", spire.patientDemographicsListener(dto));
			lookup(session, number).andExpect(jsonPath("$.pasData.surname").value(dto.getSurname()))
					.andExpect(jsonPath("$.statusMessage").value("Successfully retrieved PAS data for " + number));

			String unanswered = "P" + unique();
			lookup(session, unanswered);
			// Sleeps just over five seconds so that the lookup for a number that never got an
			// answer reports a timeout.
			Thread.sleep(5200);
			lookup(session, unanswered).andExpect(jsonPath("$.errorMessage").value("Timeout waiting for PAS results for " + unanswered));
		} finally {
			// The engine is stopped in finally, so its port is released even when an assertion
			// fails.
			engine.stop(0);
		}
	}

	static ResultActions lookup(MockHttpSession session, String number) throws Exception {
		// Posts the lookup form with the admin session and a CSRF token, as the secured endpoint
		// needs.
		return mvc.perform(post("/emdt/pasLookup.form").param("patientHospitalNumber", number).session(session).with(csrf()));
	}
}
