/*
 * Asks a remote imaging service for a patient's images by opening a plain TCP socket to the host
 * and port named in imaging.properties and writing one XML manifest built by constructXML. The
 * constructor loads the settings from the classpath into props, which isEnabled and
 * requestImageTransfer both read; configureProperties can replace them. The exchange is one-way:
 * the manifest is written and flushed, and the socket is closed without reading a reply. The
 * lookup and viewer methods return null, and the IEP transfer returns false.
 */
package com.ralvovio.emdt.imaging.bbrad;

import com.ralvovio.emdt.dao.ImagingException;
import com.ralvovio.emdt.imaging.ImagePort;
import com.ralvovio.emdt.imaging.dto.ImageData;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.exception.IEPImageTransferException;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBRadImagingInterface implements ImagePort {
	private static final Logger log = LoggerFactory.getLogger(BBRadImagingInterface.class);
		
	/**
	 * Stays null when imaging.properties is missing or fails to load. requestImageTransfer checks
	 * for this and throws, and isEnabled then reports the connector as disabled.
	 */
	private Properties props;
	
	public BBRadImagingInterface() {
		log.debug("Setting up Imaging Interface");
		
		// The file is looked up from the classpath root, then turned into a File path so that
		// FileWatchProperties.load receives a file.
		URL propsUrl = this.getClass().getResource("/imaging.properties");
		if (propsUrl != null) {
			try {
				URI propsUri = propsUrl.toURI();
				if (propsUri.getPath() == null) {
					log.warn("imaging.properties is not a file - IMG lookup will not be available.");
					return;
				}

				File propsFile = new File(propsUri.getPath());

				// The wrapped chain is what configureProperties stores. Every later getProperty
				// call in this class goes through it.
				FileWatchProperties fwp = new FileWatchProperties(new 
						NullCheckProperties(new ReferentialProperties(new Properties())));

				fwp.load(propsFile);

				configureProperties(fwp);
				
			} catch (URISyntaxException e) {
				log.error("URIException - IMG lookup will not be available. "+e);
				e.printStackTrace();
			} catch (IOException e) {
				log.error("IOException - IMG lookup will not be available. "+e);
				e.printStackTrace();
			}
		} else {
			log.warn("No imaging.properties found - IMG lookup will not be available.");
		}		
	}
	
	@Override
	public List<ImageData> findImageData(String patientHospitalNumber,
			String patientNHSNumber, String accessionNumber) {
		return null;
	}

	@Override
	public URL getImageViewerURL(String patientHospitalNumber,
			String patientNHSNumber, String accessionNumber) {
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Is the connector enabled?
		boolean isEnabled = true;
		// A missing key counts as enabled. Boolean.parseBoolean accepts only "true" in any case,
		// so "TRUE" enables the connector while "yes" or "1" disables it.
		if (props == null) {
			return false;
		}
		String enabled = props.getProperty("enabled", "true");
		try {
			isEnabled = Boolean.parseBoolean(enabled);
		} catch (Exception e) {
			log.warn("imaging.properties setting 'enabled' cannot be parsed to boolean: "+enabled);
		}
		
		return isEnabled;
	}

	@Override
	public boolean isImageTransferSupported() {
		return true;
	}

	@Override
	public boolean isImageViewerSupported() {
		return false;
	}

	@Override
	public boolean requestImageTransfer(Patient patient,
			String remoteHospitalOrgCode, String remoteAccessionNumber,
			String remotePatientHospitalNumber) throws ImagingException {

		log.debug("In requestImageTransfer()");
		
		if (props == null) {
			log.error("props is null - can't get settings from imaging.properties, hence unable to request image transfer.");
			throw new ImagingException("Setup error: unable to read settings from imaging.properties.");
		}
		
		String servLocation = props.getProperty("server.address");
		String port = props.getProperty("server.port");

		// Address and port must both be present and not blank. Otherwise the caller gets an
		// ImagingException that names the setting to check.
		if (servLocation == null	|| servLocation.trim().length() < 1) {
			log.error("Server Location obtained from imaging.properties is empty. Check setting for server.address");
			throw new ImagingException("Server Location obtained from imaging.properties is empty.");
		}

		if (port == null || port.trim().length() < 1) {
			log.error("Server Port obtained from imaging.properties is empty. Check setting for server.port");
			throw new ImagingException("Server Port obtained from imaging.properties is empty.");
		}
		Integer portNumber = null;
		Socket socket = null;
		
		try {
		// The blank check above trims, but this parse does not. A setting of " 104 " passes that
		// check and then fails here as "not an integer".
		portNumber = Integer.parseInt(port);
		} catch (NumberFormatException nfe) {
			throw new ImagingException("Server Port obtained from imaging.properties is not an integer.");
		}

		try {	
			log.debug("About to try connection to "+servLocation+" on port "+port);
			// This blocks until the connection is made or fails. An unknown host or a refused
			// connection reaches the catch blocks below and comes back as an ImagingException.
			socket = new Socket(servLocation, portNumber);
			
			if (socket != null) {
				// If the socket is not connected, or either direction is shut down, the request is
				// abandoned before anything is written.
				if (!socket.isConnected() || socket.isInputShutdown()
						|| socket.isOutputShutdown()) {
					socket.close();
					log.debug("Could not establish connection 2 - not connected.");
					log.debug("Problem Occurred While Sending Message");
					throw new ImagingException("Could not establish network connection to request images.");
				}
				
				log.debug("Established connection.");
				
				// connected
				PrintWriter os = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader is = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// A null patient throws NullPointerException here. The generic catch below wraps
				// it as an ImagingException.
				String outStr = constructXML(patient.getNhsNumber(), patient.getHospitalNumber(),
						remoteHospitalOrgCode, remoteAccessionNumber,remotePatientHospitalNumber);
				
				log.info("Sending image request command...");
				log.debug(outStr);

				os.write(outStr);
				// The PrintWriter's auto-flush acts only on println, printf and format, not on
				// write, so this explicit flush is what actually sends the manifest.
				os.flush();
				boolean isSuccess = !os.checkError();

				// clean up:
				os.close();
				is.close();
				socket.close();
							
				if (!isSuccess) {
					log.warn("Failed to send image request data.");
					throw new ImagingException("Failed to send image request.");
				} else {
					log.info("Image request data sent successfully.");
				}
				return true;
			} else {
				return false;
			}
			
		} catch (UnknownHostException uhe) {
			log.debug("Unknown Host Exception Occurred: " + uhe);
			throw new ImagingException(
					"Unknown Host Exception Occurred: " + uhe.getMessage());
		} catch (SocketTimeoutException stoe) {
			log.debug("Socket Timeout Exception Occurred: " + stoe);
			throw new ImagingException("Socket Timeout Exception Occurred: " + stoe.getMessage());
		} catch (IOException ioe) {
			log.debug("IO Exception Occured" + ioe);
			throw new ImagingException("IO Exception Occurred: "+ioe.getMessage());
		} catch (Exception e) {
			log.debug("Exception Occurred: " + e);
			throw new ImagingException("Exception Occurred: "+e.getMessage());
		} finally {
			// Closes the socket on every path, including after an exception. Closing a socket that
			// is already closed has no further effect.
			if (socket != null) { 
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
	}

	
	/**
	 * Builds the request manifest as a single XML string. It holds a fixed sender code and
	 * manifest type, the remote organisation as recipient and issuer, the hub hospital number
	 * under demographics, and the remote accession and patient numbers under metadata. It has no
	 * side effects.
	 */
	protected String constructXML(String patientNHSNumber, String hubPatientHospitalNumber,
			String remoteHospitalOrgCode, String remoteAccessionNumber, String remotePatientHospitalNumber) {

		StringBuffer result = new StringBuffer();

		String hubHospitalOrgCode = "RN506";
		
		// The text "null" in any case is treated the same as a missing value, so both produce an
		// empty value element.
		if (remotePatientHospitalNumber == null || remotePatientHospitalNumber.equalsIgnoreCase("null")) {
			remotePatientHospitalNumber="";
		}
		if (hubPatientHospitalNumber == null || hubPatientHospitalNumber.equalsIgnoreCase("null")) {
			hubPatientHospitalNumber = "";
		}

		result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		result.append("<field-manifest>\n");
		// The fixed hub code is written without escapeXml; every caller-supplied value below goes
		// through it.
		result.append("<from_organisation_id>" +hubHospitalOrgCode + "</from_organisation_id>\n");
		result.append("<manifest_type>5</manifest_type>\n");
		result.append("<recipients>\n");
		result.append("<recipient>\n");
		result.append("<type_identifier_description>" +escapeXml(remoteHospitalOrgCode)+ "</type_identifier_description>\n");
		result.append("</recipient>\n");
		result.append("</recipients>\n");
		result.append("<study>\n");
		result.append("<demographics>\n");
		// placeholder study id
		String dummyStudyId = "00000";
		// The same placeholder is written both as the study id and as the study_identifier field
		// value.
		result.append("<id>" +dummyStudyId+ "</id>\n");
		result.append("<field>\n");
		result.append("<value>" + dummyStudyId+ "</value>\n"); 
		result.append("<XMLtag>study_identifier</XMLtag>\n");
		result.append("<issuer_of_studyid>" +escapeXml(remoteHospitalOrgCode)+ "</issuer_of_studyid>\n");
		result.append("</field>\n");
		// A null NHS number is written as the text "null" by escapeXml rather than as an empty
		// element.
		result.append("<nhs_no>" + escapeXml(patientNHSNumber)+ "</nhs_no>\n");
		result.append("<field>\n");
		result.append("<value>" +escapeXml(hubPatientHospitalNumber) + "</value>\n");
		result.append("<DICOM_tag>1048608</DICOM_tag>\n");
		result.append("<assigning_authority>" +hubHospitalOrgCode + "</assigning_authority>\n");
		result.append("<XMLtag>patient_no</XMLtag>\n");
		result.append("</field>\n");
		result.append("</demographics>\n");
		result.append("<metadata>\n");
		result.append("<field>\n");
		result.append("<value>" +escapeXml(remoteAccessionNumber)+ "</value>\n"); // accession number
		result.append("<DICOM_tag>524368</DICOM_tag>\n");
		result.append("<assigning_authority>" +escapeXml(remoteHospitalOrgCode)+ "</assigning_authority>\n");
		result.append("<XMLtag>accession_no</XMLtag>\n");
		result.append("</field>\n");
		result.append("<field>\n");
		result.append("<value>" +escapeXml(remotePatientHospitalNumber) + "</value>\n");
		result.append("<DICOM_tag>1048608</DICOM_tag>\n");
		result.append("<assigning_authority>" +escapeXml(remoteHospitalOrgCode) + "</assigning_authority>\n");
		result.append("<XMLtag>patient_no</XMLtag>\n");
		result.append("</field>\n");
		result.append("</metadata>\n");
		result.append("</study>\n");
		result.append("</field-manifest>");
		
		return result.toString();

	}

	/** Escapes XML special characters; null is written as "null", as plain concatenation would. */
	private static String escapeXml(String value) {
		if (value == null) {
			return "null";
		}
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped again. For example, "A<B&C" becomes "A&lt;B&amp;C".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void configureProperties(Properties prop) {
		// A null argument is still stored after being logged. requestImageTransfer then rejects
		// every call with its setup error.
		props = prop;
		
		if (props == null)
			log.error("No properties given to configure Imaging Interface access");
	}

	@Override
	public boolean requestIEPImageTransfer(Patient patient2,
			String remoteAccessionNum, String remoteHospitalOrganisationCode) throws IEPImageTransferException {
		return false;
	}

}
