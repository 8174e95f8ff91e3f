/*
 * Declares data access for ReferralDetails. It covers referrals and acknowledgements awaiting
 * notification, and patient counts and lists filtered by status, priority, pathway and hospital
 * with an offset. It also covers NMDM referral listings and referrals to a given hospital.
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
	 * @param statuses
	 * @param hospitalIds
	 */
	public Integer getPatientCount(String[] statuses, Integer[] hospitalIds);

	/**
	 * @param firstName
	 * @param lastName
	 * @param nhsNumber
	 * @param date
	 * @param hospitalIds
	 */
	public List<Object[]> listPatients(String firstName, String lastName, String nhsNumber, Date date, String[] referalStatus, String[] priorities, String pathwayName, String hospitalCode, Integer[] hospitalIds, Boolean hideNMDM, Integer offset, boolean wasOnlyActiveRecentlyClosed);

	/**
	 * @param statuses
	 * @param priorities
	 * @param hospitalIds
	 * @param offset
	 */
	public Integer getNMDMpatientCount(String[] statuses, String[] priorities, Integer[] hospitalIds, Integer offset);
	
	/**
	 * @param offset
	 */
	public List<ReferralDetails> listNMDMReferrals(Integer offset);

	/**
	 * 
	 * Description: Method used to retrue the list of referrals based on the Hospital Id.
	 *
	 * @param id
	 */
	public List<ReferralDetails> listReferralsToHospital(Integer id);
}
