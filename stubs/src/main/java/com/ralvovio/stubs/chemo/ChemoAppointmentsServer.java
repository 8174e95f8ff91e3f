/*
 * Stand-in for the chemotherapy appointments REST service (the interface engine behind the
 * setting emdt.appointments.rest.address of pas.properties). It answers
 * GET /appointments?hn=<hospital number>&institutionCode=<hospital code>&appointmentDate=<yyyyMMdd>
 * from the patients and appointments it holds (a JSON file, by default the one beside this class),
 * with the body that SpireClientServiceImpl parses: statusCode 200 and the patient's appointments
 * on that date, or statusCode 404 when it holds no such patient.
 * Start: java -cp <stubs jar and its dependencies> com.ralvovio.stubs.chemo.ChemoAppointmentsServer [port [data.json]]
 * (tests build it with their own patients, then start and stop it in their JVM).
 */
package com.ralvovio.stubs.chemo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ChemoAppointmentsServer {

	/** The patients held, each with hospitalNumber, institutionCode, identity and appointments. */
	private final JsonArray patients;
	private HttpServer server;

	public ChemoAppointmentsServer(JsonArray patients) {
		this.patients = patients;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		JsonArray data;
		try (Reader in = args.length > 1 ? Files.newBufferedReader(Paths.get(args[1]))
				: new InputStreamReader(ChemoAppointmentsServer.class.getResourceAsStream("appointments.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonArray();
		}
		new ChemoAppointmentsServer(data).start(port);
		System.out.println("Chemotherapy appointments stand-in on http://localhost:" + port + "/appointments");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/appointments", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		byte[] body = new Gson().toJson(answer(query.get("hn"), query.get("institutionCode"), query.get("appointmentDate")))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer for one patient of one hospital on one date (yyyyMMdd). */
	JsonObject answer(String hospitalNumber, String institutionCode, String date) {
		JsonObject answer = new JsonObject();
		answer.addProperty("queriedPatientId", hospitalNumber);
		for (JsonElement e : patients) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("hospitalNumber").getAsString().equals(hospitalNumber)
					&& p.get("institutionCode").getAsString().equals(institutionCode)) {
				JsonArray found = new JsonArray();
				for (JsonElement a : p.getAsJsonArray("appointments")) {
					if (a.getAsJsonObject().get("appointmentDate").getAsString().equals(date)) {
						found.add(a);
					}
				}
				answer.addProperty("statusCode", 200);
				answer.addProperty("statusMessage", found.size() + " appointment(s)");
				answer.add("chemoAppointments", found);
				return answer;
			}
		}
		answer.addProperty("statusCode", 404);
		answer.addProperty("statusMessage", "Patient not found");
		return answer;
	}
}
