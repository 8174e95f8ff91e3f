/*
 * Declares one image transfer request per accession number, which returns a boolean outcome or
 * fails with ImagingException.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.emdt.dao.ImagingException;
import com.ralvovio.entities.Patient;

public interface ImageTransferRequestService {

	public boolean requestImageTransfer(String imgInterfaceTransferClassName,
			Patient patient, String remoteHospitalOrganisationCode, String remoteAccessionNum,
			String remotePatientHospitalNumber) throws ImagingException;

}
