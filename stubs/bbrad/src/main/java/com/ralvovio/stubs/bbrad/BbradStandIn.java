/*
 * Stands in for the BBRad imaging system. It accepts the image transfer manifest that the web
 * application's BBRadImagingInterface writes to server.address/server.port of imaging.properties,
 * reads the requested accession number, its issuing organisation and the patient, and sends
 * status update messages (the <study> XML that ImageStatusUpdateSocketListener reads) to the
 * application's imaging status socket server: first "Request in progress", then, after
 * stepMillis, "Forwarded"/"Delivered" when it holds a study with that accession number from that
 * organisation, or "Request Failed" with an error description when it does not.
 *
 * Start: java -cp <stubs classpath> com.ralvovio.stubs.bbrad.BbradStandIn <imaging.properties> [ORG/ACCESSION ...]
 * (status messages go to localhost:8082, the port ImageStatusUpdateServerSocket listens on).
 */
package com.ralvovio.stubs.bbrad;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BbradStandIn {

	private final ServerSocket server;
	private final String statusHost;
	private final int statusPort;
	private final long stepMillis;
	/** "ORG/ACCESSION" of the studies this system can deliver. */
	private final Set<String> studies = ConcurrentHashMap.newKeySet();
	/** The manifests received, as "ORG/ACCESSION", in order. */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	public BbradStandIn(int port, String statusHost, int statusPort, long stepMillis) throws IOException {
		this.server = new ServerSocket(port);
		this.statusHost = statusHost;
		this.statusPort = statusPort;
		this.stepMillis = stepMillis;
		Thread accept = new Thread(this::acceptLoop, "bbrad-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public void addStudy(String organisation, String accessionNumber) {
		studies.add(organisation + "/" + accessionNumber);
	}

	public List<String> getReceived() {
		return received;
	}

	public void stop() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				byte[] manifest = socket.getInputStream().readAllBytes();
				Thread t = new Thread(() -> handle(manifest), "bbrad-request");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("BBRad stand-in: " + e);
				}
			}
		}
	}

	private void handle(byte[] manifest) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(manifest));
			String accession = null;
			String organisation = null;
			String patientNumber = null;
			Element metadata = (Element) doc.getElementsByTagName("metadata").item(0);
			NodeList fields = metadata.getElementsByTagName("field");
			for (int i = 0; i < fields.getLength(); i++) {
				Element f = (Element) fields.item(i);
				if ("accession_no".equals(child(f, "XMLtag"))) {
					accession = child(f, "value");
					organisation = child(f, "assigning_authority");
				} else if ("patient_no".equals(child(f, "XMLtag"))) {
					patientNumber = child(f, "value");
				}
			}
			String nhsNumber = child((Element) doc.getElementsByTagName("demographics").item(0), "nhs_no");
			received.add(organisation + "/" + accession);

			send(message(accession, organisation, patientNumber, nhsNumber, "Pending", "Request in progress", null));
			Thread.sleep(stepMillis);
			if (studies.contains(organisation + "/" + accession)) {
				send(message(accession, organisation, patientNumber, nhsNumber, "Delivered", "Forwarded", null));
			} else {
				send(message(accession, organisation, patientNumber, nhsNumber, "New", "Request Failed",
						"No study with accession number " + accession + " at " + organisation));
			}
		} catch (Exception e) {
			System.err.println("BBRad stand-in could not handle a manifest: " + e);
		}
	}

	private static String child(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	private static String message(String accession, String organisation, String patientNumber, String nhsNumber,
			String requestStatus, String bbradStatus, String error) {
		StringWriter xml = new StringWriter();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<study>\n<demographics>\n");
		xml.append("<nhs_no>").append(escape(nhsNumber)).append("</nhs_no>\n");
		xml.append("</demographics>\n<metadata>\n");
		xml.append("<bbrad_status>").append(bbradStatus).append("</bbrad_status>\n");
		xml.append("<request_status>").append(requestStatus).append("</request_status>\n");
		xml.append("<acquiring_organisation_id>").append(escape(organisation)).append("</acquiring_organisation_id>\n");
		if (error != null) {
			xml.append("<internal_status>").append(escape(error)).append("</internal_status>\n");
		}
		xml.append("<field>\n<value>").append(escape(accession)).append("</value>\n<DICOM_tag>524368</DICOM_tag>\n");
		xml.append("<assigning_authority>").append(escape(organisation)).append("</assigning_authority>\n<XMLtag>accession_no</XMLtag>\n</field>\n");
		xml.append("<field>\n<value>").append(escape(patientNumber)).append("</value>\n<DICOM_tag>1048608</DICOM_tag>\n");
		xml.append("<assigning_authority>").append(escape(organisation)).append("</assigning_authority>\n<XMLtag>patient_no</XMLtag>\n</field>\n");
		xml.append("</metadata>\n</study>\n");
		return xml.toString();
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One message per connection: written, output shut, then waits for the server to close. */
	private void send(String xml) throws IOException {
		try (Socket socket = new Socket(statusHost, statusPort)) {
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.flush();
			socket.shutdownOutput();
			socket.getInputStream().readAllBytes();
		}
	}

	public static void main(String[] args) throws Exception {
		Properties imaging = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			imaging.load(in);
		}
		BbradStandIn standIn = new BbradStandIn(Integer.parseInt(imaging.getProperty("server.port").trim()), "localhost",
				Integer.getInteger("bbrad.statusPort", 8082), Long.getLong("bbrad.stepMillis", 5000));
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("/", 2);
			standIn.addStudy(pair[0], pair[1]);
		}
		System.out.println("BBRad stand-in on port " + imaging.getProperty("server.port").trim());
		Thread.currentThread().join();
	}
}
