/*
 * Spring service that asks an imaging system to fetch a patient's images from a remote hospital.
 * The implementation is chosen at run time from a class name and loaded by reflection. An IEP
 * implementation is routed to the injected IEPImagingService bean, while any other ImagePort
 * instance handles the request itself. Loading and request failures reach the caller as
 * ImagingException.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.ImagingException;
import com.ralvovio.emdt.imaging.ImagePort;
import com.ralvovio.emdt.imaging.iep.services.IEPImagingService;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.service.ImageTransferRequestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageTransferRequestService")
public class ImageTransferRequestServiceImpl implements ImageTransferRequestService {

	/**
	 * Get the Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(ImageTransferRequestServiceImpl.class);

	/**
	 * IEPImaging Service
	 */
	@Autowired
	private IEPImagingService iepImagingService;

	/**
	 * 
	 * @return iepImagingService
	 */
	public IEPImagingService getIepImagingService() {
		return iepImagingService;
	}

	/**
	 * 
	 * @param iepImagingService
	 */
	public void setIepImagingService(IEPImagingService iepImagingService) {
		this.iepImagingService = iepImagingService;
	}

	/**
	 * Requests an image transfer through the imaging interface implementation named by the given class.
	 * 
	 * @param imgInterfaceTransferClassName
	 *            The class name of the imaging interface implementation.
	 * @param patient
	 *            The patient that needs to have their images transferred
	 * @param remoteHospitalOrganisationCode
	 *            The organisation code of the hospital to request images from
	 * @param remoteAccessionNum
	 *            The accession number at the remote hospital
	 * @param remotePatientHospitalNumber
	 *            The patient's hospital number at the remote hospital
	 * @return whether the request succeeded; true when no implementation is given
	 * @throws ImagingException
	 *             If the implementation cannot be loaded or the request fails
	 */
	@Override
	public boolean requestImageTransfer(String imgInterfaceTransferClassName, Patient patient,
			String remoteHospitalOrganisationCode, String remoteAccessionNum, String remotePatientHospitalNumber)
			throws ImagingException {

		// Start of request image transfer
		log.debug("Start of requestImageTransfer service");
		// A null or blank class name returns true at once, so an unconfigured setup is never
		// reported as a failure.
		if ((imgInterfaceTransferClassName == null) || (imgInterfaceTransferClassName.trim().length() == 0))
			// Imaging is not configured
			return true;

		boolean isRequestImageTransferSuccess = false;

		// Create the instance of the imaging interface using the class name.
		Class implClass = null;
		ImagePort imgPort;

		try {
			// Only a missing class is reported in this block; instantiation and request errors are
			// handled by the next one.
			implClass = Class.forName(imgInterfaceTransferClassName);
			imgPort = null;
		} catch (ClassNotFoundException e) {
			// NOTE: This will only happen if the class name translation fails.
			// It is not a variation of the image transfer outcome.

			log.error("Unable to find Imaging interface implementation '" + imgInterfaceTransferClassName + "'", e);

			throw new ImagingException(e);
		}
		try {
			// newInstance needs an accessible no-argument constructor. Any failure, including a
			// class that is not an ImagePort, is wrapped in ImagingException.
			imgPort = (ImagePort) implClass.newInstance();
			// For IEP, the new instance only decides the route. The call goes to the injected
			// bean, which takes the accession number before the organisation code and does not
			// take the remote hospital number.
			if (imgPort instanceof IEPImagingService) {
				isRequestImageTransferSuccess = iepImagingService.requestIEPImageTransfer(patient, remoteAccessionNum,
						remoteHospitalOrganisationCode);
			} else {
				// Delegate to the imaging interface implementation.
				isRequestImageTransferSuccess = imgPort.requestImageTransfer(patient, remoteHospitalOrganisationCode,
						remoteAccessionNum, remotePatientHospitalNumber);
			}
		} catch (Exception e) {
			// Logged before wrapping, so the original stack trace stays in the log.
			log.error("Exception while requesting image transfer ", e);
			throw new ImagingException(e);
		}

		// End of request image transfer
		log.debug("Exit of requestImageTransfer service. Success=" + isRequestImageTransferSuccess);
		return isRequestImageTransferSuccess;
	}
}
