/*
 * Stands in for the PACS that the web application searches with a DICOM C-FIND
 * (emdt/imaging/pacs/Dcm4cheFacade, settings pacs.* in imaging.properties). No DICOM library with a
 * network answering side is served by Maven Central, so this is a small own one: it listens on
 * pacs.port, accepts an association for Study Root Query/Retrieve FIND in Implicit VR Little
 * Endian, and answers each C-FIND at STUDY or SERIES level from the studies it holds, matching
 * the keys the query fills (exact values, '*' and '?' wildcards, date ranges "from-to") and
 * returning the keys the query asks for.
 *
 * Start: java -cp <stubs classpath> com.ralvovio.stubs.pacs.PacsStandIn <imaging.properties> <studies.csv>
 * where each line of studies.csv is
 * patientId,otherPatientIds,patientName,birthDate,studyDate,accession,modality,studyUID,description,seriesUID
 * (stubs/pacs/studies.csv holds a few sample studies)
 */
package com.ralvovio.stubs.pacs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers DICOM C-FIND queries over TCP from an in-memory list of studies. acceptLoop starts one
 * daemon thread per connection, serve joins P-DATA fragments into a command and a data set, and
 * find sends one pending response per matching study and then a final success. studies is a
 * copy-on-write list, so addStudy can run while associations are being served.
 */
public class PacsStandIn {

	private static final String STUDY_ROOT_FIND = "1.2.840.10008.5.1.4.1.2.2.1";
	private static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";

	static final int QUERY_RETRIEVE_LEVEL = 0x00080052;
	static final int STUDY_DATE = 0x00080020;
	static final int ACCESSION_NUMBER = 0x00080050;
	static final int MODALITY = 0x00080060;
	static final int MODALITIES_IN_STUDY = 0x00080061;
	static final int STUDY_DESCRIPTION = 0x00081030;
	static final int SERIES_DESCRIPTION = 0x0008103E;
	static final int PATIENT_NAME = 0x00100010;
	static final int PATIENT_ID = 0x00100020;
	static final int PATIENT_BIRTH_DATE = 0x00100030;
	static final int OTHER_PATIENT_IDS = 0x00101000;
	static final int STUDY_INSTANCE_UID = 0x0020000D;
	static final int SERIES_INSTANCE_UID = 0x0020000E;
	static final int STUDY_ID = 0x00200010;
	static final int SERIES_NUMBER = 0x00200011;
	static final int NUMBER_OF_STUDY_RELATED_INSTANCES = 0x00201208;
	static final int NUMBER_OF_SERIES_RELATED_INSTANCES = 0x00201209;

	/** One held study with one series: its attribute values by tag. */
	public static class Study {
		final Map<Integer, String> values = new HashMap<Integer, String>();

		public Study(String patientId, String otherPatientIds, String patientName, String birthDate, String studyDate,
				String accession, String modality, String studyUID, String description, String seriesUID) {
			values.put(PATIENT_ID, patientId);
			values.put(OTHER_PATIENT_IDS, otherPatientIds);
			values.put(PATIENT_NAME, patientName);
			values.put(PATIENT_BIRTH_DATE, birthDate);
			values.put(STUDY_DATE, studyDate);
			values.put(ACCESSION_NUMBER, accession);
			values.put(MODALITIES_IN_STUDY, modality);
			values.put(MODALITY, modality);
			values.put(STUDY_INSTANCE_UID, studyUID);
			values.put(STUDY_DESCRIPTION, description);
			values.put(SERIES_DESCRIPTION, description);
			values.put(SERIES_INSTANCE_UID, seriesUID);
			values.put(STUDY_ID, accession);
			values.put(SERIES_NUMBER, "1");
			values.put(NUMBER_OF_STUDY_RELATED_INSTANCES, "1");
			values.put(NUMBER_OF_SERIES_RELATED_INSTANCES, "1");
		}
	}

	private final List<Study> studies = new CopyOnWriteArrayList<Study>();
	private final ServerSocket server;

	public PacsStandIn(int port, List<Study> held) throws IOException {
		studies.addAll(held);
		server = new ServerSocket(port);
		Thread accept = new Thread(this::acceptLoop, "pacs-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public void addStudy(Study study) {
		studies.add(study);
	}

	public void stop() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "pacs-association");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("PACS stand-in: " + e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			ByteArrayOutputStream dataset = new ByteArrayOutputStream();
			Map<Integer, byte[]> pendingCommand = null;
			while (true) {
				int type = in.readUnsignedByte();
				in.readUnsignedByte();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				if (type == 0x01) {
					associate(body, out);
				} else if (type == 0x05) {
					pdu(out, 0x06, new byte[4]);
					return;
				} else if (type == 0x07) {
					return;
				} else if (type == 0x04) {
					int offset = 0;
					while (offset + 6 <= body.length) {
						int length = readIntBE(body, offset);
						int contextId = body[offset + 4] & 0xFF;
						int control = body[offset + 5] & 0xFF;
						ByteArrayOutputStream target = (control & 0x01) != 0 ? command : dataset;
						target.write(body, offset + 6, length - 2);
						offset += 4 + length;
						if ((control & 0x02) == 0) {
							continue;
						}
						// A C-CANCEL command carries no data set, so here it only replaces
						// pendingCommand and is otherwise ignored; a find always runs to its final
						// response, unlike a DICOM SCP, which honours a cancel.
						if ((control & 0x01) != 0) {
							pendingCommand = parse(command.toByteArray());
							command.reset();
						} else {
							find(pendingCommand, parse(dataset.toByteArray()), out, contextId);
							dataset.reset();
						}
					}
				}
			}
		} catch (IOException e) {
			// the caller went away
		}
	}

	/** Accepts the association, taking only Study Root FIND in Implicit VR Little Endian. */
	private void associate(byte[] rq, OutputStream out) throws IOException {
		ByteArrayOutputStream ac = new ByteArrayOutputStream();
		ac.write(rq, 0, 68);
		int offset = 68;
		while (offset + 4 <= rq.length) {
			int itemType = rq[offset] & 0xFF;
			int length = ((rq[offset + 2] & 0xFF) << 8) | (rq[offset + 3] & 0xFF);
			int content = offset + 4;
			if (itemType == 0x10) {
				item(ac, 0x10, java.util.Arrays.copyOfRange(rq, content, content + length));
			} else if (itemType == 0x20) {
				int id = rq[content] & 0xFF;
				boolean abstractOk = false;
				boolean transferOk = false;
				int sub = content + 4;
				while (sub + 4 <= content + length) {
					int subLength = ((rq[sub + 2] & 0xFF) << 8) | (rq[sub + 3] & 0xFF);
					String uid = new String(rq, sub + 4, subLength, StandardCharsets.US_ASCII).trim().replace("\0", "");
					abstractOk |= (rq[sub] & 0xFF) == 0x30 && STUDY_ROOT_FIND.equals(uid);
					transferOk |= (rq[sub] & 0xFF) == 0x40 && IMPLICIT_VR_LITTLE_ENDIAN.equals(uid);
					sub += 4 + subLength;
				}
				ByteArrayOutputStream pc = new ByteArrayOutputStream();
				// Result 0 accepts the context, 3 rejects its abstract syntax and 4 rejects its
				// transfer syntaxes, as the DICOM upper layer defines them. Implicit VR Little
				// Endian is the only transfer syntax this stub takes, where a DICOM SCP may accept
				// others.
				pc.write(new byte[] { (byte) id, 0, (byte) (abstractOk ? (transferOk ? 0 : 4) : 3), 0 });
				item(pc, 0x40, IMPLICIT_VR_LITTLE_ENDIAN.getBytes(StandardCharsets.US_ASCII));
				item(ac, 0x21, pc.toByteArray());
			}
			offset = content + length;
		}
		ByteArrayOutputStream user = new ByteArrayOutputStream();
		// Announces a maximum PDU length of 16384 bytes, but the stub never splits its own replies
		// to fit the maximum the requestor announces, which DICOM requires a peer to respect.
		item(user, 0x51, new byte[] { 0, 0, 0x40, 0 });
		ac.write(0x50);
		ac.write(0);
		ac.write(user.size() >> 8);
		ac.write(user.size());
		ac.write(user.toByteArray());
		byte[] body = ac.toByteArray();
		pdu(out, 0x02, body);
	}

	private void find(Map<Integer, byte[]> command, Map<Integer, byte[]> keys, OutputStream out, int contextId) throws IOException {
		int messageId = ushort(command.get(0x00000110));
		String level = text(keys.get(QUERY_RETRIEVE_LEVEL));
		for (Study study : studies) {
			if (!matches(study, keys)) {
				continue;
			}
			TreeMap<Integer, byte[]> identifier = new TreeMap<Integer, byte[]>();
			for (Integer tag : keys.keySet()) {
				String value = tag == QUERY_RETRIEVE_LEVEL ? level : study.values.get(tag);
				identifier.put(tag, padded(value, tag == STUDY_INSTANCE_UID || tag == SERIES_INSTANCE_UID ? 0 : ' '));
			}
			respond(out, contextId, messageId, 0xFF00, encode(identifier));
		}
		respond(out, contextId, messageId, 0x0000, null);
	}

	private static boolean matches(Study study, Map<Integer, byte[]> keys) {
		for (Map.Entry<Integer, byte[]> key : keys.entrySet()) {
			String wanted = text(key.getValue());
			int tag = key.getKey();
			// The query level is only echoed back and never checked, so any level, not just STUDY
			// or SERIES, gets the same answers.
			if (wanted == null || tag == QUERY_RETRIEVE_LEVEL) {
				continue;
			}
			String held = study.values.get(tag);
			if (held == null) {
				return false;
			}
			if ((tag == STUDY_DATE || tag == PATIENT_BIRTH_DATE) && wanted.contains("-")) {
				String[] range = wanted.split("-", -1);
				if ((!range[0].isEmpty() && held.compareTo(range[0]) < 0) || (!range[1].isEmpty() && held.compareTo(range[1]) > 0)) {
					return false;
				}
			} else if (tag == MODALITIES_IN_STUDY) {
				if (!java.util.Arrays.asList(held.split("\\\\")).contains(wanted)) {
					return false;
				}
			} else if (!held.matches(wanted.replace(".", "\\.").replace("^", "\\^").replace("*", ".*").replace("?", "."))) {
				return false;
			}
		}
		return true;
	}

	private void respond(OutputStream out, int contextId, int messageId, int status, byte[] dataset) throws IOException {
		TreeMap<Integer, byte[]> rsp = new TreeMap<Integer, byte[]>();
		rsp.put(0x00000002, padded(STUDY_ROOT_FIND, 0));
		rsp.put(0x00000100, new byte[] { 0x20, (byte) 0x80 });
		rsp.put(0x00000120, new byte[] { (byte) messageId, (byte) (messageId >> 8) });
		rsp.put(0x00000800, dataset == null ? new byte[] { 0x01, 0x01 } : new byte[] { 0, 0 });
		rsp.put(0x00000900, new byte[] { (byte) status, (byte) (status >> 8) });
		byte[] content = encode(rsp);
		ByteArrayOutputStream cmd = new ByteArrayOutputStream();
		element(cmd, 0x00000000, new byte[] { (byte) content.length, (byte) (content.length >> 8), (byte) (content.length >> 16), (byte) (content.length >> 24) });
		cmd.write(content);
		pdv(out, contextId, 0x03, cmd.toByteArray());
		if (dataset != null) {
			pdv(out, contextId, 0x02, dataset);
		}
	}

	private static void pdv(OutputStream out, int contextId, int control, byte[] data) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int length = data.length + 2;
		body.write(new byte[] { (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length });
		body.write(contextId);
		body.write(control);
		body.write(data);
		pdu(out, 0x04, body.toByteArray());
	}

	private static void pdu(OutputStream out, int type, byte[] body) throws IOException {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(type);
		pdu.write(0);
		pdu.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
		pdu.write(body);
		out.write(pdu.toByteArray());
		out.flush();
	}

	private static void item(ByteArrayOutputStream out, int type, byte[] content) throws IOException {
		out.write(type);
		out.write(0);
		out.write(content.length >> 8);
		out.write(content.length);
		out.write(content);
	}

	/** Reads the top-level elements of an Implicit VR Little Endian data set (no sequences). */
	private static Map<Integer, byte[]> parse(byte[] data) {
		Map<Integer, byte[]> elements = new TreeMap<Integer, byte[]>();
		int p = 0;
		while (p + 8 <= data.length) {
			int tag = ((((data[p] & 0xFF) | ((data[p + 1] & 0xFF) << 8))) << 16) | ((data[p + 2] & 0xFF) | ((data[p + 3] & 0xFF) << 8));
			int length = (data[p + 4] & 0xFF) | ((data[p + 5] & 0xFF) << 8) | ((data[p + 6] & 0xFF) << 16) | ((data[p + 7] & 0xFF) << 24);
			p += 8;
			elements.put(tag, java.util.Arrays.copyOfRange(data, p, p + length));
			p += length;
		}
		return elements;
	}

	private static byte[] encode(TreeMap<Integer, byte[]> elements) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : elements.entrySet()) {
			element(out, e.getKey(), e.getValue());
		}
		return out.toByteArray();
	}

	private static void element(ByteArrayOutputStream out, int tag, byte[] value) throws IOException {
		out.write(new byte[] { (byte) (tag >> 16), (byte) (tag >> 24), (byte) tag, (byte) (tag >> 8) });
		out.write(new byte[] { (byte) value.length, (byte) (value.length >> 8), (byte) (value.length >> 16), (byte) (value.length >> 24) });
		out.write(value);
	}

	private static String text(byte[] value) {
		if (value == null) {
			return null;
		}
		String s = new String(value, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
		return s.isEmpty() ? null : s;
	}

	private static int ushort(byte[] value) {
		return value == null ? 0 : (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
	}

	private static byte[] padded(String value, int padding) {
		if (value == null) {
			return new byte[0];
		}
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		if (bytes.length % 2 == 0) {
			return bytes;
		}
		byte[] even = java.util.Arrays.copyOf(bytes, bytes.length + 1);
		even[bytes.length] = (byte) padding;
		return even;
	}

	private static int readIntBE(byte[] b, int o) {
		return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
	}

	public static void main(String[] args) throws Exception {
		Properties imaging = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			imaging.load(in);
		}
		List<Study> held = new ArrayList<Study>();
		if (args.length > 1) {
			for (String line : Files.readAllLines(Paths.get(args[1]))) {
				String[] f = line.split(",", -1);
				if (f.length >= 10) {
					held.add(new Study(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]));
				}
			}
		}
		int port = Integer.parseInt(imaging.getProperty("pacs.port", "104").trim());
		new PacsStandIn(port, held);
		System.out.println("PACS stand-in on port " + port + " with " + held.size() + " studies");
		Thread.currentThread().join();
	}
}
