/*
 * Declares data access for ReferralDetails. It covers referrals and acknowledgements awaiting
 * notification, and patient counts and lists filtered by status, user, primary site and referring
 * hospital. It also covers NMDM referral listings and referrals to a given hospital.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;

/**
 * Inherits the operations of DataAccessObject<ReferralDetails> alongside those declared here.
 */
public interface ReferralDetailsDAO extends DataAccessObject<ReferralDetails> {

	/**
	 * Returns full ReferralDetails entities, unlike listPatients, whose rows are untyped Object[]
	 * arrays with a column order set by the implementation.
	 */
	public List<ReferralDetails> loadReferralsToBeNotified();

	public List<ReferralDetails> loadAckToBeNotified();
	
	/**
	 * @param userName
	 * @param referralStatus
	 */
	public Integer getPatientCount(String[] userName, Integer[] referralStatus);

	/**
	 * @param name
	 * @param nhsNumber
	 * @param hospitalNumber
	 * @param dob
	 * @param referralStatus
	 */
	public List<Object[]> listPatients(String name, String nhsNumber, String hospitalNumber, Date dob, String[] referredTo, String[] referredFrom, String primarySite, String patientStatus, Integer[] referralStatus, Boolean isRegistered, Integer referringHospital, boolean isFromNmdm);

	/**
	 * @param referredTo
	 * @param referredFrom
	 * @param referralStatus
	 * @param referringHospital
	 */
	public Integer getNMDMpatientCount(String[] referredTo, String[] referredFrom, Integer[] referralStatus, Integer referringHospital);
	
	/**
	 * @param virtualHospitalId
	 */
	public List<ReferralDetails> listNMDMReferrals(Integer virtualHospitalId);

	/**
	 * 
	 * Description: Method used to retrue the list of referrals based on the Hospital Id.
	 *
	 * @param id
	 */
	public List<ReferralDetails> listReferralsToHospital(Integer id);
}
