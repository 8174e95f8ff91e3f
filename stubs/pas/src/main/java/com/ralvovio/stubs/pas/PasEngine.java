/*
 * Stand-in for the PAS integration engine (the hospital's interface engine in front of its
 * patient administration system), which can't be had on this machine. It answers a patient lookup
 * at the REST address that pas.properties names (emdt.pas.rest.address followed by the hospital
 * number) from the patients it holds: patients.csv (or a CSV file named on the command line; one
 * patient a line, the header naming PatientDemographicsDTO properties, dates dd/MM/yyyy, \n in a
 * value for a new address line). The reply is the JSON the PAS lookups read (RestPASDataWrapper:
 * statusCode 200 with the PAS record, or 404 when the hospital number is unknown). For a patient
 * found it then delivers the demographics to the program's patientDemographicsListener operation,
 * through the program's own client of that service (SpireClientUtil: emdt.server.spireService.url
 * and its login in webapp.properties), as the engine does after an HL7 query.
 *
 * Start: java -cp <stubs classpath> com.ralvovio.stubs.pas.PasEngine [patients-file]
 * (port and path from emdt.pas.rest.address, localhost:8086/pas/patient/).
 */
package com.ralvovio.stubs.pas;

import com.ralvovio.entities.PASData;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webservices.client.SpireClientUtil;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;
import com.ralvovio.webservices.entity.RestPASDataWrapper;
import com.ralvovio.webservices.service.impl.SpireServiceActionImpl;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PasEngine {

	/** The patients held, by hospital number. */
	private final Map<String, PatientDemographicsDTO> patients = new HashMap<>();

	public PasEngine(Reader csv) throws Exception {
		try (BufferedReader in = new BufferedReader(csv)) {
			String[] header = in.readLine().split(",");
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank()) {
					continue;
				}
				String[] values = line.split(",", -1);
				PatientDemographicsDTO dto = new PatientDemographicsDTO();
				for (int i = 0; i < header.length && i < values.length; i++) {
					new PropertyDescriptor(header[i].trim(), PatientDemographicsDTO.class).getWriteMethod()
							.invoke(dto, values[i].trim().replace("\\n", "\n"));
				}
				patients.put(dto.getHospitalNumber(), dto);
			}
		}
	}

	/** Serves the lookups on localhost at the port and path of the REST address. */
	public HttpServer start(URL address) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
		server.createContext(address.getPath(), this::lookup);
		server.start();
		return server;
	}

	private void lookup(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String hospitalNumber = URLDecoder.decode(path.substring(exchange.getHttpContext().getPath().length()), StandardCharsets.UTF_8);
		PatientDemographicsDTO dto = patients.get(hospitalNumber);
		RestPASDataWrapper reply = new RestPASDataWrapper();
		if (dto != null) {
			PASData pasData = new PASData();
			new SpireServiceActionImpl() {
				{
					convertPatientDtoToPASData(dto, pasData);
				}
			};
			reply.setStatusCode(200);
			reply.setStatusMessage("Patient " + hospitalNumber + " found");
			reply.setPasData(pasData);
		} else {
			reply.setStatusCode(404);
			reply.setStatusMessage("No patient with hospital number " + hospitalNumber);
		}
		byte[] body = new GsonBuilder().setDateFormat("dd/MM/yyyy").create().toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
		System.out.println("Lookup " + hospitalNumber + ": " + reply.getStatusMessage());
		if (dto != null) {
			new Thread(() -> deliver(dto)).start();
		}
	}

	/** Hands the demographics to the program's listener, as the engine does once PAS has answered. */
	private void deliver(PatientDemographicsDTO dto) {
		try {
			System.out.println("Delivered " + dto.getHospitalNumber() + ": " + SpireClientUtil.setUpClient().patientDemographicsListener(dto));
		} catch (RuntimeException e) {
			System.out.println("Delivery of " + dto.getHospitalNumber() + " failed: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		Reader csv = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]))
				: new InputStreamReader(PasEngine.class.getResourceAsStream("patients.csv"), StandardCharsets.UTF_8);
		PasEngine engine = new PasEngine(csv);
		URL address = new URL(PropertiesUtils.getPropertyFile("pas.properties").getProperty("emdt.pas.rest.address"));
		engine.start(address);
		System.out.println("PAS engine stand-in answering " + address + "<hospital number> for " + engine.patients.size() + " patients");
	}
}
