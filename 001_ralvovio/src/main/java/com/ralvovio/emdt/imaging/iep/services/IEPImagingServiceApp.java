/*
 * Declares what the application asks of the Image Exchange Portal: create a transfer request for a
 * patient's study, list the current transactions, list the delivery nodes of the central hub
 * hospital's institution, and read and write the IepImageDetails rows kept for each request.
 * IEPImagingServiceAppImpl implements it over the portal's SOAP API.
 */
package com.ralvovio.emdt.imaging.iep.services;

import com.ralvovio.emdt.imaging.iep.api.CreateTransactionResp;
import com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodeResp;
import com.ralvovio.emdt.imaging.iep.api.ListTransactionResp;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.imaging.IepImageDetails;

import java.util.List;

public interface IEPImagingServiceApp {

	/**
	 * Logs in to the portal and requests the study with the given accession number for the
	 * patient. A result code other than 0 in the response means the request failed.
	 */
	CreateTransactionResp requestCreateTransactionResp(Patient patient, String remoteAccessionNum, String remoteHospitalOrganisationCode);

	/**
	 * Logs in and returns the first page of transactions known to the portal.
	 */
	ListTransactionResp requestListTransactions();

	/**
	 * Returns the stored details of every request whose accession number is in the list.
	 */
	List<IepImageDetails> loadIepImageDetailsListByAccessionNo(List<String> accessionNos);

	/**
	 * Stores new details or updates existing ones.
	 */
	void saveIepImageDetails(IepImageDetails iepImageDetails);

	/**
	 * Returns the delivery nodes of the central hub hospital's institution.
	 */
	ListDeliveryNodeResp requestHubHospitalDeliveryNodes();

}
