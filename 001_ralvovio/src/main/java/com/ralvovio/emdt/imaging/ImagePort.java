/*
 * Defines what an imaging connector offers: an enabled switch, feature flags, a request for images
 * to be sent from a remote hospital, a viewer URL, an image lookup and a way to take its settings.
 * Each flag pairs with an operation: isImageTransferSupported with requestImageTransfer, and
 * isImageViewerSupported with getImageViewerURL. configureProperties supplies the Properties that
 * the connector's other methods read.
 */
package com.ralvovio.emdt.imaging;

import com.ralvovio.emdt.dao.ImagingException;
import com.ralvovio.emdt.imaging.dto.ImageData;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.exception.IEPImageTransferException;

import java.net.URL;
import java.util.List;
import java.util.Properties;

/**
 * Implemented by BBRadImagingInterface, which reports transfer as supported and viewing as
 * unsupported.
 */
public interface ImagePort {

	/** @return - true if the Imaging Interface is enabled in imaging.properties*/
	boolean isEnabled();

	/** @return - true if the connector supports image transfers. */
	boolean isImageTransferSupported();

	/**
	 * Requests transfer of Images from the downstream Service.
	 * @param patient
	 * @param remoteHospitalOrgCode
	 * @param remoteAccessionNumber
	 * @param remotePatientHospitalNumber
	 * @return - true if connector has successfully made request
	 * @throws ImagingException
	 */
	boolean requestImageTransfer(Patient patient, String remoteHospitalOrgCode, String remoteAccessionNumber,	String remotePatientHospitalNumber) throws ImagingException;

	/** @return - true if the connector supports image viewing */
	boolean isImageViewerSupported();

	/**
	 * Creates a valid URL to be used to access Images
	 * @param patientHospitalNumber
	 * @param patientNHSNumber
	 * @param accessionNumber
	 * @return - the URL to access Images
	 */
	URL getImageViewerURL(String patientHospitalNumber, String patientNHSNumber, String accessionNumber);

	/**
	 * A Method to retrieve Images. The Connector is responsible for retrieving
	 * the relevant Image data, based on the search criteria provided.
	 *
	 * @param patientHospitalNumber
	 * @param patientNHSNumber
	 * @param accessionNumber
	 * @return - The list of valid ImageData.
	 */
	List<ImageData> findImageData(String patientHospitalNumber, String patientNHSNumber, String accessionNumber);

	/**
	 * Pass the properties to the Imaging Port. Properties values could be used to
	 * add functionality such as: 'disable' functionality for this Imaging connect/port, that
	 * feature will have to be implemented manually
	 * @param props - Properties object representing the imaging.properties file.
	 */
	void configureProperties(Properties props);
	
	
	/**
	 * A second form of transfer request. It takes the patient, a remote accession number and a
	 * remote organisation code but no remote patient hospital number, and it signals failure with
	 * IEPImageTransferException rather than ImagingException. BBRadImagingInterface returns false
	 * from it without doing any work.
	 */
	boolean requestIEPImageTransfer(Patient patient, String remoteAccessionNum, String remoteHospitalOrganisationCode
			)throws IEPImageTransferException;
}
