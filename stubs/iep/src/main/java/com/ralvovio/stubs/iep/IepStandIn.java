/*
 * Stands in for the Image Exchange Portal (IEP) SOAP service that the web application's
 * IEPImagingServiceAppImpl calls through emdt/imaging/iep/api (APISoap). It is published with CXF
 * at the address of iep.wsdlUrl in the application's imaging.properties (query left off), and
 * knows the one account named there (iep.username, iep.password, iep.vendorcode). It holds the
 * institutions given to it, each with the delivery node iep.deliveryNode, the transaction types
 * Request and Send, the priorities NORMAL and URGENT, and every transaction it is asked to create.
 * A transaction is Pending when created, In Progress once stepSeconds have passed and Completed
 * after twice that; transactionStatus and listTransactions report it so.
 *
 * Start: java -cp <stubs classpath> com.ralvovio.stubs.iep.IepStandIn <imaging.properties> [CODE=Name ...]
 * (no CODE=Name: the one institution LOCAL=Local Hospital).
 */
package com.ralvovio.stubs.iep;

import com.ralvovio.emdt.imaging.iep.api.APISoap;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfDeliveryNode;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfExisitingTransaction;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfInstitution;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfPriorityType;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfRequestNewResponse;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfTransactionTypeNew;
import com.ralvovio.emdt.imaging.iep.api.CreateTransactionArgs;
import com.ralvovio.emdt.imaging.iep.api.CreateTransactionResp;
import com.ralvovio.emdt.imaging.iep.api.DeliveryNode;
import com.ralvovio.emdt.imaging.iep.api.DicomQueryArgs;
import com.ralvovio.emdt.imaging.iep.api.DicomQueryResp;
import com.ralvovio.emdt.imaging.iep.api.ExisitingTransaction;
import com.ralvovio.emdt.imaging.iep.api.Institution;
import com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodeResp;
import com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodesArgs;
import com.ralvovio.emdt.imaging.iep.api.ListInstitutionsArgs;
import com.ralvovio.emdt.imaging.iep.api.ListInstitutionsResp;
import com.ralvovio.emdt.imaging.iep.api.ListPriorityTypesArgs;
import com.ralvovio.emdt.imaging.iep.api.ListPriorityTypesResp;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionArgs;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionResp;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionTypeResp;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionTypesArgs;
import com.ralvovio.emdt.imaging.iep.api.LoginArgs;
import com.ralvovio.emdt.imaging.iep.api.LoginResp;
import com.ralvovio.emdt.imaging.iep.api.PriorityType;
import com.ralvovio.emdt.imaging.iep.api.RequestNew;
import com.ralvovio.emdt.imaging.iep.api.RequestNewResponse;
import com.ralvovio.emdt.imaging.iep.api.StandardResponse;
import com.ralvovio.emdt.imaging.iep.api.TransactionStatusArgs;
import com.ralvovio.emdt.imaging.iep.api.TransactionStatusResp;
import com.ralvovio.emdt.imaging.iep.api.TransactionTypeNew;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@WebService(serviceName = "API", portName = "APISoap", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/",
		endpointInterface = "com.ralvovio.emdt.imaging.iep.api.APISoap")
public class IepStandIn implements APISoap {

	private static final String[] TRANSACTION_TYPES = { "Request", "Send" };
	private static final String[] PRIORITIES = { "NORMAL", "URGENT" };

	private final String username;
	private final String password;
	private final String vendor;
	private final String deliveryNode;
	private final long stepMillis;
	/** institution id -> institution; the first is the home institution of the account. */
	private final Map<String, Institution> institutions = new LinkedHashMap<String, Institution>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final List<Created> transactions = new ArrayList<Created>();
	private Endpoint endpoint;

	private static class Created {
		final ExisitingTransaction transaction;
		final String transactionId;
		final long created;

		Created(ExisitingTransaction transaction, String transactionId, long created) {
			this.transaction = transaction;
			this.transactionId = transactionId;
			this.created = created;
		}
	}

	public IepStandIn(Properties imaging, Map<String, String> institutionNames, long stepSeconds) {
		username = imaging.getProperty("iep.username");
		password = imaging.getProperty("iep.password");
		vendor = imaging.getProperty("iep.vendorcode");
		deliveryNode = imaging.getProperty("iep.deliveryNode");
		stepMillis = stepSeconds * 1000;
		int n = 0;
		for (Map.Entry<String, String> e : institutionNames.entrySet()) {
			Institution institution = new Institution();
			institution.setInstitutionId("INST" + (++n));
			institution.setInstitutionCode(e.getKey());
			institution.setInstitutionName(e.getValue());
			institutions.put(institution.getInstitutionId(), institution);
		}
	}

	/** Publishes the service at the address of iep.wsdlUrl without its query. */
	public String start(Properties imaging) {
		String address = imaging.getProperty("iep.wsdlUrl").replaceFirst("\\?.*$", "");
		endpoint = Endpoint.publish(address, this);
		return address;
	}

	public void stop() {
		if (endpoint != null) {
			endpoint.stop();
		}
	}

	private static String md5(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return HexFormat.of().withUpperCase().formatHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The password is MD5(username + MD5(password) + yyyyMMddhhmm); this or the last minute counts. */
	@Override
	public LoginResp validateLogin(LoginArgs args) {
		LoginResp resp = new LoginResp();
		try {
			boolean valid = false;
			if (username != null && username.equals(args.getUsername()) && vendor != null && vendor.equals(args.getVendor())) {
				SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddhhmm");
				long now = System.currentTimeMillis();
				for (long t : new long[] { now, now - 60000 }) {
					valid |= md5(username + md5(password) + minute.format(new Date(t))).equals(args.getPassword());
				}
			}
			if (!valid) {
				return fail(resp, 1, "Invalid username, password or vendor code");
			}
		} catch (Exception e) {
			return fail(resp, 99, e.toString());
		}
		String key = UUID.randomUUID().toString();
		String home = institutions.keySet().iterator().next();
		sessions.put(key, home);
		resp.setSessionKey(key);
		resp.setHomeInstitutionId(home);
		resp.setInstitutions(new ArrayOfInstitution());
		resp.getInstitutions().getInstitution().addAll(institutions.values());
		return ok(resp);
	}

	private static <T extends StandardResponse> T fail(T resp, int code, String message) {
		resp.setResultCode(code);
		resp.setResultMessage(message);
		return resp;
	}

	private static <T extends StandardResponse> T ok(T resp) {
		resp.setResultCode(0);
		resp.setResultMessage("OK");
		return resp;
	}

	private boolean loggedIn(String sessionKey) {
		return sessionKey != null && sessions.containsKey(sessionKey);
	}

	@Override
	public ListInstitutionsResp listInstitutions(ListInstitutionsArgs args) {
		ListInstitutionsResp resp = new ListInstitutionsResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		resp.setInstitutions(new ArrayOfInstitution());
		resp.getInstitutions().getInstitution().addAll(institutions.values());
		return ok(resp);
	}

	@Override
	public ListPriorityTypesResp listPriorityTypes(ListPriorityTypesArgs args) {
		ListPriorityTypesResp resp = new ListPriorityTypesResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		resp.setPriorityTypes(new ArrayOfPriorityType());
		for (int i = 0; i < PRIORITIES.length; i++) {
			PriorityType p = new PriorityType();
			p.setPriorityTypeId("P" + (i + 1));
			p.setPriorityTypeName(PRIORITIES[i]);
			resp.getPriorityTypes().getPriorityType().add(p);
		}
		return ok(resp);
	}

	@Override
	public ListTransactionTypeResp listTransactionTypes(ListTransactionTypesArgs args) {
		ListTransactionTypeResp resp = new ListTransactionTypeResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		resp.setTransactionTypes(new ArrayOfTransactionTypeNew());
		for (int i = 0; i < TRANSACTION_TYPES.length; i++) {
			TransactionTypeNew t = new TransactionTypeNew();
			t.setTransactionTypeId("T" + (i + 1));
			t.setTransactionTypeName(TRANSACTION_TYPES[i]);
			resp.getTransactionTypes().getTransactionTypeNew().add(t);
		}
		return ok(resp);
	}

	/** Every institution has one delivery node, named as iep.deliveryNode. */
	@Override
	public ListDeliveryNodeResp listDeliveryNodes(ListDeliveryNodesArgs args) {
		ListDeliveryNodeResp resp = new ListDeliveryNodeResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		resp.setDeliveryNodes(new ArrayOfDeliveryNode());
		if (institutions.containsKey(args.getSelectedInstitutionId())) {
			DeliveryNode node = new DeliveryNode();
			node.setDeliveryNodeId(args.getSelectedInstitutionId() + "-N1");
			node.setDeliveryNodeName(deliveryNode);
			resp.getDeliveryNodes().getDeliveryNode().add(node);
		}
		return ok(resp);
	}

	@Override
	public CreateTransactionResp createTransaction(CreateTransactionArgs args) {
		CreateTransactionResp resp = new CreateTransactionResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		Institution responding = institutions.get(args.getSelectedInstitutionId());
		if (responding == null) {
			return fail(resp, 3, "Unknown institution");
		}
		if (args.getSelectedDeliveryNodeId() == null || args.getTransactionTypeId() == null || args.getSelectedPriorityId() == null) {
			return fail(resp, 4, "Transaction type, priority and delivery node are required");
		}
		if (args.getRequests() == null || args.getRequests().getRequestNew().isEmpty()) {
			return fail(resp, 5, "No requests");
		}
		resp.setRequestResults(new ArrayOfRequestNewResponse());
		synchronized (transactions) {
			for (RequestNew request : args.getRequests().getRequestNew()) {
				ExisitingTransaction t = new ExisitingTransaction();
				t.setRequestAccessionNumber(request.getRequestAccessionNumber());
				t.setRequestNhsNumber(request.getRequestNhsNumber());
				t.setRequestPatientId(request.getRequestPatientId());
				t.setRequestFirstName(request.getRequestFirstName());
				t.setRequestLastName(request.getRequestLastName());
				t.setRequestBirthDate(request.getRequestBirthDate());
				t.setRequestGender(request.getRequestGender());
				t.setVendorTxCode(request.getVendorTxCode());
				String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
				t.setTransactionDate(today);
				t.setLastUpdated(today);
				t.setTrackingNumber(String.format("IEP%06d", transactions.size() + 1));
				t.setTypeName(name(TRANSACTION_TYPES, args.getTransactionTypeId(), "T"));
				t.setPriorityName(name(PRIORITIES, args.getSelectedPriorityId(), "P"));
				t.setDirection("Incoming");
				t.setDescription("Request for accession number " + request.getRequestAccessionNumber());
				t.setInitiatingInstitution(institutions.get(sessions.get(args.getSessionKey())));
				t.setRespondingInstitution(responding);
				t.setSendToWorklist(false);
				Created created = new Created(t, UUID.randomUUID().toString(), System.currentTimeMillis());
				transactions.add(created);

				RequestNewResponse r = new RequestNewResponse();
				r.setTrackingNumber(t.getTrackingNumber());
				r.setTransactionId(created.transactionId);
				r.setVendorTxCode(request.getVendorTxCode());
				resp.getRequestResults().getRequestNewResponse().add(ok(r));
			}
		}
		return ok(resp);
	}

	private static String name(String[] names, String id, String prefix) {
		for (int i = 0; i < names.length; i++) {
			if ((prefix + (i + 1)).equals(id)) {
				return names[i];
			}
		}
		return null;
	}

	/** The status a transaction has reached by now. */
	private ExisitingTransaction current(Created c) {
		long age = System.currentTimeMillis() - c.created;
		c.transaction.setStatusName(age >= 2 * stepMillis ? "Completed" : age >= stepMillis ? "In Progress" : "Pending");
		return c.transaction;
	}

	@Override
	public TransactionStatusResp transactionStatus(TransactionStatusArgs args) {
		TransactionStatusResp resp = new TransactionStatusResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		synchronized (transactions) {
			for (Created c : transactions) {
				if (c.transactionId.equals(args.getTransactionId())) {
					resp.setTransaction(current(c));
					return ok(resp);
				}
			}
		}
		return fail(resp, 6, "Unknown transaction");
	}

	/** Lists the transactions page by page, in the order they were created. */
	@Override
	public ListTransactionResp listTransactions(ListTransactionArgs args) {
		ListTransactionResp resp = new ListTransactionResp();
		if (!loggedIn(args.getSessionKey())) {
			return fail(resp, 2, "Session not valid");
		}
		resp.setTransactions(new ArrayOfExisitingTransaction());
		int rows = args.getRowsPerPage() > 0 ? args.getRowsPerPage() : Integer.MAX_VALUE;
		int from = Math.max(0, args.getPageNum() - 1) * rows;
		synchronized (transactions) {
			for (int i = from; i < transactions.size() && i < from + (long) rows; i++) {
				resp.getTransactions().getExisitingTransaction().add(current(transactions.get(i)));
			}
		}
		return ok(resp);
	}

	@Override
	public DicomQueryResp dicomQueryStart(DicomQueryArgs args) {
		return fail(new DicomQueryResp(), 7, "DICOM query is not offered");
	}

	public static void main(String[] args) throws Exception {
		Properties imaging = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			imaging.load(in);
		}
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			names.put(pair[0], pair.length > 1 ? pair[1] : pair[0]);
		}
		if (names.isEmpty()) {
			names.put("LOCAL", "Local Hospital");
		}
		IepStandIn standIn = new IepStandIn(imaging, names, Long.getLong("iep.stepSeconds", 60));
		System.out.println("IEP stand-in at " + standIn.start(imaging));
		Thread.currentThread().join();
	}
}
