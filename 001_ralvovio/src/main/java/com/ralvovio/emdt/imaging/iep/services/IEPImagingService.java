/*
 * The ImagePort connector for the Image Exchange Portal. An image transfer method whose interface
 * class is this class routes requests through the Spring bean iepImagingService, which asks
 * IEPImagingServiceApp to create a portal transaction for the patient's study; the request counts
 * as made when the portal answers with result code 0. The connector supports transfers but no
 * viewer or image lookup. It reads imaging.properties from the classpath root at construction,
 * like the other connectors, for its 'enabled' switch. An instance made by reflection rather than
 * by Spring fetches the IEPImagingServiceApp bean from the application context when first needed.
 */
package com.ralvovio.emdt.imaging.iep.services;

import com.ralvovio.emdt.dao.ImagingException;
import com.ralvovio.emdt.imaging.ImagePort;
import com.ralvovio.emdt.imaging.dto.ImageData;
import com.ralvovio.emdt.imaging.iep.api.CreateTransactionResp;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.exception.IEPImageTransferException;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.SpringApplicationContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("iepImagingService")
public class IEPImagingService implements ImagePort {

	private static final Logger log = LoggerFactory.getLogger(IEPImagingService.class);

	/**
	 * Injected when Spring creates the bean; looked up by name otherwise.
	 */
	@Autowired
	private IEPImagingServiceApp iepImagingServiceApp;

	/**
	 * Stays null when imaging.properties is missing or fails to load; isEnabled then reports the
	 * connector as enabled, the default of the 'enabled' key.
	 */
	private Properties props;

	public IEPImagingService() {
		log.debug("Setting up IEP Imaging Interface");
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
				log.error("URIException - IEP imaging service will not be available. " + uriSyntaxException);
			} catch (IOException ioException) {
				log.error("IOException - IEP imaging service will not be available. " + ioException);
			}
		} else {
			log.warn("No imaging.properties found - IEP imaging service will not be available.");
		}
	}

	/**
	 * The first properties given are kept; later calls leave them unchanged.
	 */
	@Override
	public void configureProperties(Properties props) {
		if (this.props == null) {
			this.props = props;
		} else {
			log.debug("Imaging properties already configured for the IEP interface");
		}
	}

	/**
	 * A missing 'enabled' key, or missing properties, count as enabled; only the text true in any
	 * letter case enables it otherwise.
	 */
	@Override
	public boolean isEnabled() {
		if (props == null) {
			return true;
		}
		return Boolean.parseBoolean(props.getProperty("enabled", "true"));
	}

	@Override
	public boolean isImageTransferSupported() {
		return true;
	}

	/**
	 * The portal needs no remote patient hospital number, so this only reorders the arguments for
	 * requestIEPImageTransfer, and reports its failure as ImagingException.
	 */
	@Override
	public boolean requestImageTransfer(Patient patient, String remoteHospitalOrgCode, String remoteAccessionNumber,
			String remotePatientHospitalNumber) throws ImagingException {
		try {
			return requestIEPImageTransfer(patient, remoteAccessionNumber, remoteHospitalOrgCode);
		} catch (IEPImageTransferException e) {
			throw new ImagingException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isImageViewerSupported() {
		return false;
	}

	@Override
	public URL getImageViewerURL(String patientHospitalNumber, String patientNHSNumber, String accessionNumber) {
		return null;
	}

	@Override
	public List<ImageData> findImageData(String patientHospitalNumber, String patientNHSNumber, String accessionNumber) {
		return null;
	}

	/**
	 * Creates the portal transaction for the study. Returns true when the portal answers with
	 * result code 0 and false for any other code; the outcome is stored as IepImageDetails by
	 * IEPImagingServiceApp either way. A failure to reach the portal is thrown as
	 * IEPImageTransferException.
	 */
	@Override
	public boolean requestIEPImageTransfer(Patient patient, String remoteAccessionNum, String remoteHospitalOrganisationCode)
			throws IEPImageTransferException {
		log.debug("Requesting IEP image transfer for accession number " + remoteAccessionNum + " from " + remoteHospitalOrganisationCode);
		CreateTransactionResp createTransactionResp;
		try {
			createTransactionResp = getIepImagingServiceApp().requestCreateTransactionResp(patient, remoteAccessionNum,
					remoteHospitalOrganisationCode);
		} catch (RuntimeException e) {
			log.error("Unable to request IEP image transfer for accession number " + remoteAccessionNum, e);
			throw new IEPImageTransferException("Unable to request IEP image transfer: " + e.getMessage(), e);
		}
		if (createTransactionResp == null) {
			throw new IEPImageTransferException("No response from IEP for accession number " + remoteAccessionNum);
		}
		boolean success = createTransactionResp.getResultCode() == 0;
		log.debug("IEP image transfer request for accession number " + remoteAccessionNum + " returned code "
				+ createTransactionResp.getResultCode() + ", success=" + success);
		return success;
	}

	private IEPImagingServiceApp getIepImagingServiceApp() {
		if (iepImagingServiceApp == null) {
			iepImagingServiceApp = (IEPImagingServiceApp) SpringApplicationContext.getBean("iepImagingServiceApp");
		}
		return iepImagingServiceApp;
	}

}
