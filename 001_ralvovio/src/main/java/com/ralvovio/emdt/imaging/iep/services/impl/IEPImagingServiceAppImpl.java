/*
 * Connects the application to a remote imaging SOAP service. It logs in with credentials from
 * imaging.properties, looks up the transaction type, priority, institution and delivery node IDs
 * it needs, submits a single-patient image request, and stores the outcome through the
 * image-details DAO. Every public remote operation builds a fresh APISoap client and logs in
 * again, then passes the returned session key and home institution ID to each later call. The
 * properties object is set once at construction and is read by the login, the enable check and the
 * delivery-node lookup. Both DAOs are injected through their setters.
 */
package com.ralvovio.emdt.imaging.iep.services.impl;

import com.ralvovio.emdt.imaging.iep.api.API;
import com.ralvovio.emdt.imaging.iep.api.APISoap;
import com.ralvovio.emdt.imaging.iep.api.ArrayOfRequestNew;
import com.ralvovio.emdt.imaging.iep.api.CreateTransactionArgs;
import com.ralvovio.emdt.imaging.iep.api.CreateTransactionResp;
import com.ralvovio.emdt.imaging.iep.api.DeliveryNode;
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
import com.ralvovio.emdt.imaging.iep.api.TransactionStatusArgs;
import com.ralvovio.emdt.imaging.iep.api.TransactionStatusResp;
import com.ralvovio.emdt.imaging.iep.api.TransactionTypeNew;
import com.ralvovio.emdt.imaging.iep.dao.IEPImageServiceDAO;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingServiceApp;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.imaging.IepImageDetails;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("iepImagingServiceApp")
public class IEPImagingServiceAppImpl implements IEPImagingServiceApp {
	
	/**
	 * Persists IepImageDetails rows for both successful and failed transactions; Spring injects it
	 * (or setIepImageServiceDao sets it), not the constructor.
	 */
	@Autowired
	private IEPImageServiceDAO iepImageServiceDao;
	/**
	 * Supplies the central hub hospital whose code selects the target institution in both the
	 * create and delivery-node paths.
	 */
	@Autowired
	private HospitalsDAO hospitalDAO;
	
	/**
	 * Stays null when imaging.properties is missing or fails to load, because configureProperties
	 * is only reached after a successful load.
	 */
	public Properties props;
	
	/**
	 * Loads imaging.properties from the classpath root through the wrapped Properties chain. The
	 * resource URL is turned into a File path, so the load reads the resource as a file on disk.
	 * URI or IO errors are logged and swallowed rather than thrown, and props stays null.
	 */
	public IEPImagingServiceAppImpl() {
		log.debug("Setting up Imaging Interface");
		URL propsUrl = getClass().getResource("/imaging.properties");
		if (propsUrl != null) {
			try {
				URI propsUri = propsUrl.toURI();
				if (propsUri.getPath() == null) {
					log.warn("imaging.properties cannot be read as a file (" + propsUri + ") - IEP imaging service will not be available.");
					return;
				}
				File propsFile = new File(propsUri.getPath());
				FileWatchProperties fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties(new Properties())));
				fwp.load(propsFile);
				configureProperties(fwp);

			} catch (URISyntaxException uriSyntaxException) {
				log.error("URIException - IMG lookup will not be available. " + uriSyntaxException);
				uriSyntaxException.printStackTrace();
			} catch (IOException ioException) {
				log.error("IOException - IMG lookup will not be available. " + ioException);
				ioException.printStackTrace();
			}
		} else {
			log.warn("No imaging.properties found - IEP imaging service will not be available.");
		}
	}
	
	/**
	 * The first call wins. Once props is set, later calls keep the existing object and only log an
	 * error, so properties cannot be swapped after construction.
	 */
	public void configureProperties(Properties prop) {
		if (props == null) {
			props = prop;
		} else {
			log.error("No properties given to configure Imaging Interface access");
		}
	}
	
	/**
	 * A missing 'enabled' key defaults to true. Boolean.parseBoolean returns true only for the
	 * text true in any letter case, so values such as yes or 1 yield false rather than reaching
	 * the catch.
	 */
	public boolean isEnabled() {
		boolean isEnabled = true;
		if (props == null) {
			return false;
		}
		String enabled = props.getProperty("enabled", "true");
		try {
			isEnabled = Boolean.parseBoolean(enabled);
		} catch(Exception e) {
			log.warn("imaging.properties setting 'enabled' cannot be parsed to boolean: " + enabled);
		}
		return isEnabled;
	}
	
	@Autowired
	public void setHospitalDAO(final HospitalsDAO hospitalDAO) {
		this.hospitalDAO = hospitalDAO;
	}

	private static final Logger log = LoggerFactory
			.getLogger(IEPImagingServiceAppImpl.class);

	/**
	 * Runs login, transaction creation and status capture in that order. A non-zero login code is
	 * copied into an otherwise empty response, so the caller sees a login failure the same way as
	 * a creation failure. On success every request result is stored. On any non-zero final code,
	 * one failure row records the code, message, accession number and the caller's organisation
	 * code, stamped with the current time.
	 */
	@Override
	public com.ralvovio.emdt.imaging.iep.api.CreateTransactionResp requestCreateTransactionResp(Patient patient, String remoteAccessionNum, String remoteHospitalOrganisationCode) {

		log.debug(" entering requestCreateTransactionResp method : of IEPImagingServiceAppImpl");

		// Each call gets its own client and session; every remote call below depends on the
		// session key returned by this login.
		APISoap api = new API().getAPISoap();
		CreateTransactionResp createTransactionResp = new CreateTransactionResp();

		LoginResp loginResponse = requestValidateLogin(api);

		if (loginResponse.getResultCode() != 0) {
			createTransactionResp.setResultCode(loginResponse.getResultCode());
			createTransactionResp.setResultMessage(loginResponse.getResultMessage());
		} else {
			createTransactionResp = requestCreateTransaction(api, loginResponse, patient, remoteAccessionNum, remoteHospitalOrganisationCode);
			if (createTransactionResp.getResultCode() == 0) {
				saveIEPImageDetails(api, createTransactionResp, loginResponse);
			}
		}

		if (createTransactionResp.getResultCode() != 0) {
			log.error("IEP returned an error: " + createTransactionResp.getResultCode() + ", " + createTransactionResp.getResultMessage() + " for accession number " + remoteAccessionNum);
			IepImageDetails iepImageDetails = new IepImageDetails();
			iepImageDetails.setResultCode(createTransactionResp.getResultCode());
			iepImageDetails.setResultMessage(createTransactionResp.getResultMessage());
			iepImageDetails.setAccessionNo(remoteAccessionNum);
			iepImageDetails.setInitiatingInstitution(remoteHospitalOrganisationCode);
			iepImageDetails.setLastUpdated(new Date());
			iepImageDetails.setDescription("Transaction Failed");
			iepImageServiceDao.saveIepImageDetails(iepImageDetails);
		}
		
		log.debug(" exit requestCreateTransactionResp method : of IEPImagingServiceAppImpl");
		return createTransactionResp;
	}

	/**
	 * Merges the creation response with a fresh status lookup into one new IepImageDetails row per
	 * request result. Each field is set only when its source is non-null, so absent values leave
	 * the entity's defaults. The stored result code is always the creation code, which is zero on
	 * this path.
	 */
	private void saveIEPImageDetails(APISoap api, CreateTransactionResp createTransactionResp, LoginResp loginResponse) {
		
		// Each returned request costs one extra transactionStatus round trip before its row is
		// saved.
		for (RequestNewResponse requestNewResponse : createTransactionResp.getRequestResults().getRequestNewResponse()) {

			// Dates from the service are read with the yyyyMMdd pattern, meaning eight digits with
			// year, month, then day. A string this format cannot parse only prints a stack trace
			// and leaves that date unset; the row is still saved.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			TransactionStatusResp transactionStatusResp = requestTransactionStatus(api, loginResponse, requestNewResponse.getTransactionId());
			IepImageDetails iepImageDetails = new IepImageDetails();
			
			if (transactionStatusResp.getTransaction().getRequestAccessionNumber() != null) {
				iepImageDetails.setAccessionNo(transactionStatusResp.getTransaction().getRequestAccessionNumber());
			}
			iepImageDetails.setResultCode(createTransactionResp.getResultCode());
			if (createTransactionResp.getResultMessage() != null) {
				iepImageDetails.setResultMessage(createTransactionResp.getResultMessage());
			}
			if (requestNewResponse.getTrackingNumber() != null) {
				iepImageDetails.setTrackingNumber(requestNewResponse.getTrackingNumber());
			}
			if (requestNewResponse.getTransactionId() != null) {
				iepImageDetails.setTransactionId(requestNewResponse.getTransactionId());
			}
			if (requestNewResponse.getVendorTxCode() != null) {
				iepImageDetails.setVendorTxCode(requestNewResponse.getVendorTxCode());
			}
			if (transactionStatusResp.getTransaction().getDescription() != null) {
				iepImageDetails.setDescription(transactionStatusResp.getTransaction().getDescription());
			}
			if (transactionStatusResp.getTransaction().getDirection() != null) {
				iepImageDetails.setDirection(transactionStatusResp.getTransaction().getDirection());
			}
			if (transactionStatusResp.getTransaction().getInitiatingInstitution().getInstitutionCode() != null) {
				iepImageDetails.setInitiatingInstitution(transactionStatusResp.getTransaction().getInitiatingInstitution().getInstitutionCode());
			}
			if (transactionStatusResp.getTransaction().getLastUpdated() != null) {
				try {
					iepImageDetails.setLastUpdated(sdf.parse(transactionStatusResp.getTransaction().getLastUpdated()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (transactionStatusResp.getTransaction().getPriorityName() != null) {
				iepImageDetails.setPriorityName(transactionStatusResp.getTransaction().getPriorityName());
			}
			if (transactionStatusResp.getTransaction().getRespondingInstitution().getInstitutionCode() != null) {
				iepImageDetails.setRespondingInstitution(transactionStatusResp.getTransaction().getRespondingInstitution().getInstitutionCode());
			}
			
			iepImageDetails.setSendToWorklist(transactionStatusResp.getTransaction().isSendToWorklist());
			
			if (transactionStatusResp.getTransaction().getStatusName() != null) {
				iepImageDetails.setStatusName(transactionStatusResp.getTransaction().getStatusName());
			} 
			if (transactionStatusResp.getTransaction().getTypeName() != null) {
				iepImageDetails.setTypeName(transactionStatusResp.getTransaction().getTypeName());
			}
			if (transactionStatusResp.getTransaction().getTransactionDate() != null) {
				try {
					iepImageDetails.setTransactionDate(sdf.parse(transactionStatusResp.getTransaction().getTransactionDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Saved once per request inside the loop, so a multi-request response produces several
			// rows.
			iepImageServiceDao.saveIepImageDetails(iepImageDetails);
		}
	}

	/**
	 * Resolves four lookup IDs, then builds one RequestNew from the patient's demographics and
	 * submits it. The target institution is chosen by the central hub hospital's code. The
	 * delivery node is then looked up within that institution, so the institution lookup must run
	 * first. A lookup that finds no match passes null into the arguments.
	 */
	private CreateTransactionResp requestCreateTransaction(APISoap api, LoginResp loginResponse, Patient patient, String remoteAccessionNum, String remoteHospitalOrganisationCode) {
		
		Hospitals centralHubHospital = hospitalDAO.getCentralHubHospital();

		log.debug(" entering requestCreateTransaction method : of IEPImagingServiceAppImpl");

		// The transaction type ID must be resolved before institutions are listed, because the
		// institution list is requested for that type.
		String selectedTransactionTypeId = getSelectedTransactionTypeId(api, loginResponse);
		String selectedPriorityId = getSelectedPriorityId(api, loginResponse);
		String selectedInstitutionId = getSelectedInstitutionId(api, loginResponse, selectedTransactionTypeId, centralHubHospital.getHospitalCode());
		String selectedDeliveryNodeId = getSelectedDeliveryNodeId(api, loginResponse, selectedInstitutionId);
		String srcInstitutionId = loginResponse.getHomeInstitutionId();

		CreateTransactionArgs createTransactionArgs = new CreateTransactionArgs();
		createTransactionArgs.setLoginInstitutionId(srcInstitutionId);
		createTransactionArgs.setSessionKey(loginResponse.getSessionKey());
		createTransactionArgs.setTransactionTypeId(selectedTransactionTypeId);
		createTransactionArgs.setSelectedInstitutionId(selectedInstitutionId);
		createTransactionArgs.setSelectedDeliveryNodeId(selectedDeliveryNodeId);
		createTransactionArgs.setSelectedPriorityId(selectedPriorityId);

		ArrayOfRequestNew arrayOfRequestNew = new ArrayOfRequestNew();
		List<RequestNew> requestNewList = new ArrayList<RequestNew>();

		RequestNew requestNew = new RequestNew();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The birth date is sent as eight digits, the same yyyyMMdd shape used when reading dates
		// back in saveIEPImageDetails.
		requestNew.setRequestBirthDate(sdf.format(patient.getDateOfBirth()));
		requestNew.setRequestFirstName(patient.getForename());
		requestNew.setRequestGender(patient.getSex());
		requestNew.setRequestLastName(patient.getSurname());
		requestNew.setRequestNhsNumber(patient.getNhsNumber());
		
		CareSpell currentCareSpell = null;

		// Use the first care spell of the patient
		for (CareSpell careSpell: patient.getCareSpells()) {
			if (currentCareSpell == null) {
				currentCareSpell = careSpell;
			}
		}
		
		// A patient ID is set only when referral details exist and the referral status is not 3;
		// otherwise the request goes out without one. A missing or empty referring hospital number
		// is replaced by the text NotAvailable.
		if (currentCareSpell != null && currentCareSpell.getReferralDetails() != null && currentCareSpell.getReferralDetails().getReferralStatus().intValue() != 3) {
			if (currentCareSpell.getReferralDetails().getReferringHospitalNumber() != null && currentCareSpell.getReferralDetails().getReferringHospitalNumber().length() > 0) {
				requestNew.setRequestPatientId(currentCareSpell.getReferralDetails().getReferringHospitalNumber());
			} else {
				requestNew.setRequestPatientId("NotAvailable");
			}
		}
		
		requestNew.setRequestAccessionNumber(remoteAccessionNum);

		// Math.random() lies in [0,1), so the cast gives 0 to 999999998. Adding 100000000 gives a
		// value from 100000000 to 1099999998, which is nine or ten digits and fits in an int.
		Integer randomInt = (int) (Math.random() * 999999999) + 100000000;
		requestNew.setVendorTxCode(randomInt.toString());

		requestNewList.add(requestNew);

		arrayOfRequestNew.setRequestNew(requestNewList);

		createTransactionArgs.setRequests(arrayOfRequestNew);
		CreateTransactionResp createTransactionResp = api.createTransaction(createTransactionArgs);
		
		log.debug(" exit requestCreateTransaction method : of IEPImagingServiceAppImpl");
		return createTransactionResp;
	}

	/**
	 * Lists the delivery nodes of one institution under the current session and home institution.
	 */
	private ListDeliveryNodeResp requestListDeliveryNodes(APISoap api, LoginResp loginResponse, String selectedInstitutionId) {

		log.debug(" entering requestListDeliveryNodes method : of IEPImagingServiceAppImpl");

		ListDeliveryNodesArgs listDeliveryNodesArgs = new ListDeliveryNodesArgs();
		listDeliveryNodesArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
		listDeliveryNodesArgs.setSelectedInstitutionId(selectedInstitutionId);
		listDeliveryNodesArgs.setSessionKey(loginResponse.getSessionKey());

		ListDeliveryNodeResp listDeliveryNodeResp = api.listDeliveryNodes(listDeliveryNodesArgs);

		log.debug(" exit requestListDeliveryNodes method : of IEPImagingServiceAppImpl");
		return listDeliveryNodeResp;
	}

	/**
	 * Returns the ID of the first node whose name exactly equals iep.deliveryNode. It returns null
	 * when none matches, and also when the key is absent, because equals(null) is false.
	 */
	private String getSelectedDeliveryNodeId(APISoap api, LoginResp loginResponse, String selectedInstitutionId) {
		
		log.debug(" entering getSelectedDeliveryNodeId method : of IEPImagingServiceAppImpl");

		String selectedDeliveryNodeId = null;
		ListDeliveryNodeResp listDeliveryNodeResp = requestListDeliveryNodes(api, loginResponse, selectedInstitutionId);
		
		String iepDeliveryNode = props.getProperty("iep.deliveryNode");

		for (DeliveryNode deliveryNode : listDeliveryNodeResp.getDeliveryNodes().getDeliveryNode()) {
			if (deliveryNode.getDeliveryNodeName().equals(iepDeliveryNode)) {
				selectedDeliveryNodeId = deliveryNode.getDeliveryNodeId();
				break;
			}
		}
		
		log.debug(" exit getSelectedDeliveryNodeId method : of IEPImagingServiceAppImpl");
		return selectedDeliveryNodeId;
	}

	/**
	 * Lists the institutions available for the chosen transaction type under the current session.
	 */
	private ListInstitutionsResp requestListInstitutions(APISoap api, LoginResp loginResponse, String selectedTransactionTypeId) {

		log.debug(" entering requestListInstitutions method : of IEPImagingServiceAppImpl");

		ListInstitutionsArgs listInstitutionsArgs = new ListInstitutionsArgs();
		listInstitutionsArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
		listInstitutionsArgs.setSelectedTransactionTypeId(selectedTransactionTypeId);
		listInstitutionsArgs.setSessionKey(loginResponse.getSessionKey());

		ListInstitutionsResp listInstitutionsResp = api.listInstitutions(listInstitutionsArgs);

		log.debug(" exit requestListInstitutions method : of IEPImagingServiceAppImpl");
		return listInstitutionsResp;
	}

	/**
	 * At both call sites this parameter receives the hub hospital's code. Matching is exact and
	 * case-sensitive, the first institution wins, and null is returned when no code matches.
	 */
	private String getSelectedInstitutionId(APISoap api, LoginResp loginResponse, String selectedTransactionTypeId, String remoteHospitalOrganisationCode) {
		
		log.debug(" entering getSelectedInstitutionId method : of IEPImagingServiceAppImpl");

		String selectedInstitutionId = null;
		ListInstitutionsResp listInstitutionsResp = requestListInstitutions(api, loginResponse, selectedTransactionTypeId);

		for (Institution institution : listInstitutionsResp.getInstitutions().getInstitution()) {
			if (institution.getInstitutionCode().equals(remoteHospitalOrganisationCode)) {
				selectedInstitutionId = institution.getInstitutionId();
				break;
			}
		}
		
		log.debug(" exit getSelectedInstitutionId method : of IEPImagingServiceAppImpl");
		return selectedInstitutionId;
	}

	/**
	 * Lists the transaction types available to the logged-in home institution.
	 */
	private ListTransactionTypeResp requestListTransactionTypes(APISoap api, LoginResp loginResponse) {
		
		log.debug(" entering requestListTransactionTypes method : of IEPImagingServiceAppImpl");

		ListTransactionTypesArgs listTransactionTypesArgs = new ListTransactionTypesArgs();
		listTransactionTypesArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
		listTransactionTypesArgs.setSessionKey(loginResponse.getSessionKey());

		ListTransactionTypeResp listTransactionTypeResp = api.listTransactionTypes(listTransactionTypesArgs);

		log.debug(" exit requestListTransactionTypes method : of IEPImagingServiceAppImpl");
		return listTransactionTypeResp;
	}

	/**
	 * Picks the first type named exactly Request; letter case must match, and null is returned if
	 * it is absent.
	 */
	private String getSelectedTransactionTypeId(APISoap api, LoginResp loginResponse) {

		log.debug(" entering getSelectedTransactionTypeId method : of IEPImagingServiceAppImpl");

		String selectedTransactionTypeId = null;
		ListTransactionTypeResp listTransactionTypeResp = requestListTransactionTypes(api, loginResponse);

		for (TransactionTypeNew transactionTypeNew : listTransactionTypeResp.getTransactionTypes().getTransactionTypeNew()) {
			if (transactionTypeNew.getTransactionTypeName().equals("Request")) {
				selectedTransactionTypeId = transactionTypeNew.getTransactionTypeId();
				break;
			}
		}
		
		log.debug(" exit getSelectedTransactionTypeId method : of IEPImagingServiceAppImpl");
		return selectedTransactionTypeId;
	}
	
	/**
	 * Lists the priority types available to the logged-in home institution.
	 */
	private ListPriorityTypesResp requestListPriorityTypes(APISoap api, LoginResp loginResponse) {

		log.debug(" entering requestListPriorityTypes method : of IEPImagingServiceAppImpl");

		ListPriorityTypesArgs listPriorityTypesArgs = new ListPriorityTypesArgs();
		listPriorityTypesArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
		listPriorityTypesArgs.setSessionKey(loginResponse.getSessionKey());

		ListPriorityTypesResp listPriorityTypesResp = api.listPriorityTypes(listPriorityTypesArgs);

		log.debug(" exit requestListPriorityTypes method : of IEPImagingServiceAppImpl");
		return listPriorityTypesResp;
	}

	/**
	 * Picks the first priority named exactly NORMAL, or returns null when the list has no such
	 * entry.
	 */
	private String getSelectedPriorityId(APISoap api, LoginResp loginResponse) {
		
		log.debug(" entering getSelectedPriorityId method : of IEPImagingServiceAppImpl");

		String selectedPriorityId = null;
		ListPriorityTypesResp listPriorityTypesResp = requestListPriorityTypes(api, loginResponse);

		for (PriorityType priorityType : listPriorityTypesResp.getPriorityTypes().getPriorityType()) {
			if (priorityType.getPriorityTypeName().equals("NORMAL")) {
				selectedPriorityId = priorityType.getPriorityTypeId();
				break;
			}
		}
		
		log.debug(" exit getSelectedPriorityId method : of IEPImagingServiceAppImpl");
		return selectedPriorityId;
	}

	/**
	 * Builds a time-bound password. It first takes the MD5 of the stored password, then the MD5 of
	 * username + that hash + the current time to the minute, both as upper-case hex. The pattern's
	 * hh is the 12-hour clock, so 14:05 and 02:05 both add the hour-minute digits 0205. The
	 * resulting value changes every minute.
	 */
	private LoginResp requestValidateLogin(APISoap api) {

		log.debug(" entering requestValidateLogin method : of IEPImagingServiceAppImpl");

		String username = props.getProperty("iep.username");	
		String plaintextPassword = props.getProperty("iep.password");
		String vendorCode = props.getProperty("iep.vendorcode");
		
		String hashedPassword = getMD5Hash(plaintextPassword);
		
		DateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
		
		String encryptedPassword = getMD5Hash(username + hashedPassword + sdf.format(new Date()));

		LoginArgs loginArgs = new LoginArgs();
		loginArgs.setUsername(username);
		loginArgs.setPassword(encryptedPassword );
		loginArgs.setVendor(vendorCode);

		log.debug("About to login to iep server....");
		LoginResp loginResponse = api.validateLogin(loginArgs);
		
		log.debug(" exit requestValidateLogin method : of IEPImagingServiceAppImpl");
		return loginResponse;
	}

	/**
	 * Returns 32 upper-case hex characters for the 16-byte digest, or null if MD5 is unavailable.
	 * The input bytes come from getBytes(), so they depend on the platform default charset.
	 */
	private String getMD5Hash(String plaintext) {
		String md5HashResult = null;

		// Create MessageDigest instance for MD5
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Reset the digest
			md.reset();

			// Update the digest with the bytes of the plain text
			md.update(plaintext.getBytes());

			// Compute the hash
			byte[] resultByte = md.digest();

			// Convert the hash into an upper-case hex string
			md5HashResult = new String(Hex.encodeHex(resultByte)).toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5HashResult;
	}

	/**
	 * Fetches one transaction's full details by its ID; saveIEPImageDetails calls it once per
	 * created request.
	 */
	private TransactionStatusResp requestTransactionStatus(APISoap api, LoginResp loginResponse, String transactionId) {
		
		log.debug(" entering requestTransactionStatus method : of IEPImagingServiceAppImpl");

		TransactionStatusArgs transactionStatusArgs = new TransactionStatusArgs();
		transactionStatusArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
		transactionStatusArgs.setSessionKey(loginResponse.getSessionKey());
		transactionStatusArgs.setTransactionId(transactionId);

		TransactionStatusResp transactionStatusResp = api.transactionStatus(transactionStatusArgs);

		log.debug(" exit requestTransactionStatus method : of IEPImagingServiceAppImpl");
		return transactionStatusResp;
	}

	/**
	 * Logs in and fetches the first page of up to 100 transactions, sorted by tracking number. A
	 * failed login returns an empty response carrying the login code and message instead.
	 * Direction, sort direction and view are passed as fixed numeric codes.
	 */
	@Override
	public ListTransactionResp requestListTransactions() {

		log.debug(" entering requestListTransactions method : of IEPImagingServiceAppImpl");

		ListTransactionResp listTransactionResp = new ListTransactionResp();

		APISoap api = new API().getAPISoap();

		LoginResp loginResponse = requestValidateLogin(api);

		if (loginResponse.getResultCode() != 0) {
			listTransactionResp.setResultCode(loginResponse.getResultCode());
			listTransactionResp.setResultMessage(loginResponse.getResultMessage());
		} else {
			ListTransactionArgs listTransactionArgs = new ListTransactionArgs();

			listTransactionArgs.setDirection((short) 2);
			listTransactionArgs.setLoginInstitutionId(loginResponse.getHomeInstitutionId());
			listTransactionArgs.setSessionKey(loginResponse.getSessionKey());
			listTransactionArgs.setPageNum(1);
			listTransactionArgs.setRowsPerPage(100);
			listTransactionArgs.setSortColumn("TrackingNumber");
			listTransactionArgs.setSortDirection((short) 0);
			listTransactionArgs.setView((short) 16);

			listTransactionResp = api.listTransactions(listTransactionArgs);
		}
		
		log.debug(" exit requestListTransactions method : of IEPImagingServiceAppImpl");
		return listTransactionResp;
	}

	/**
	 * Setter injection for the DAO used by the create, save and load methods.
	 */
	@Autowired
	public void setIepImageServiceDao(IEPImageServiceDAO iepImageServiceDao) {
		this.iepImageServiceDao = iepImageServiceDao;
	}

	/**
	 * Delegates straight to the DAO; the result depends entirely on the DAO's query for the given
	 * accession numbers.
	 */
	@Override
	public List<IepImageDetails> loadIepImageDetailsListByAccessionNo(List<String> accessionNos) {
		return iepImageServiceDao.loadIepImageDetailsListByAccessionNo(accessionNos);
	}

	/**
	 * Delegates straight to the DAO, with no remote call or field defaulting.
	 */
	@Override
	public void saveIepImageDetails(IepImageDetails iepImageDetails) {
		iepImageServiceDao.saveIepImageDetails(iepImageDetails);
	}

	/**
	 * Repeats the creation lookup chain as far as the delivery-node list for the hub hospital's
	 * institution, without checking the login result code. Any exception is logged, and the empty
	 * response created first is returned, so callers get an object rather than an exception.
	 */
	@Override
	public ListDeliveryNodeResp requestHubHospitalDeliveryNodes() {
		ListDeliveryNodeResp listDeliveryNodeResp = new ListDeliveryNodeResp();
		try {
			APISoap api = new API().getAPISoap();
			
			LoginResp loginResponse = requestValidateLogin(api);
			String selectedTransactionTypeId = getSelectedTransactionTypeId(api, loginResponse);
			Hospitals centralHubHospital = hospitalDAO.getCentralHubHospital();
			String selectedInstitutionId = getSelectedInstitutionId(api, loginResponse, selectedTransactionTypeId, centralHubHospital.getHospitalCode());
			listDeliveryNodeResp = requestListDeliveryNodes(api, loginResponse, selectedInstitutionId);
		} catch (Exception e) {
			log.error("Error in requestHubHospitalDeliveryNodes", e);
		}
		return listDeliveryNodeResp;
	}
	
}
