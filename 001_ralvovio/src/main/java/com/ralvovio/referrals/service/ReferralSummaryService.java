package com.ralvovio.referrals.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

/**
 * The Interface ReferralSummaryService.
 */
public interface ReferralSummaryService {

	/**
	 * Gets the previous and next patient id.
	 * 
	 * @param allSortedPatientIds
	 *            the all sorted patient ids
	 * @param currentPatientId
	 *            the current patient id
	 * @return the previous and next patient id
	 * @throws NumberFormatException
	 */
	public Map<String, String> getPrevAndNextPatientId(
			List<String> allSortedPatientIds, String currentPatientId)
			throws NumberFormatException;

	/**
	 * Adds the booking form to meeting.
	 * 
	 * @param consultationNote
	 *            the consultation note.
	 * @param careSpell
	 *            the care spell.
	 *
	 * @param loggedInUser
	 *            the logged inuser.
	 * @return the meeting.
	 * @throws Exception
	 */
	@Deprecated
	public Meeting addBookingFormToMeeting(ConsultationNote consultationNote,
			Patient patient, CareSpell careSpell, User loggedInUser,
			List<Meeting> selectMeeting) throws Exception;

	/**
	 * 
	 * @param patient
	 *            Patient patient object.
	 * @param carespell
	 *            Carespell object.
	 * @return Map.
	 */
	Map<Integer, String> listAccessionNumbersForCurrentPatient(
			Patient patient, CareSpell carespell, List<String> imageFormNames);

	/**
	 * It will fetch all the form instances for current patient wrapped in
	 * CareSpell object.
	 * 
	 * @param patient
	 *            Patient patient object.
	 * @param carespell
	 *            Carespell object.
	 * @return List.
	 */
	List<String> listFormInstancesForCurrentPatient(Patient patient,
			CareSpell carespell);

	/**
	 * @param patient
	 *            Patient object.
	 * @param careSpell
	 *            CareSpell object.
	 * @param orgCode
	 *            String value of hospital organisation code.
	 * @return Map.
	 */

	public Map<String, Object> getReferralsSummary(final Patient patient,
			final CareSpell careSpell, final String orgCode,
			final boolean isFromNmdm);

	/**
	 * @param patient
	 * @param loggedInUser
	 * @return
	 */
	boolean deletePatientDetails(final Patient patient,
			final User loggedInUser);

	/**
	 * @param patient
	 * @param careSpell
	 * @param loggedInUser
	 * @return
	 */
	Patient saveIncompleteReferral(final Patient patient,
			final CareSpell careSpell, final User loggedInUser,
			final String notes);

	/**
	 * @param patient
	 *            Patient object.
	 * @param careSpell
	 *            CareSpell object.
	 * @param loggedInUser
	 *            User object.
	 * @param notes
	 *            String object.
	 * @param selectedHospital
	 * @throws HibernateException
	 */
	void submitPatientRecordToHub(final Patient patient,
			final CareSpell careSpell, final User loggedInUser,
			Map<String, Object> referralSummary, String notes,
			String imageTransferMethodCode, Hospitals selectedHospital, boolean imageInterfaceEnabled,
			boolean imageTransferSupported, final boolean submitter,
			final FormDomain formDomain) throws HibernateException;

	/**
	 * @param patient
	 * @param loggedinUser
	 * @return
	 */
	boolean deletePatientNMDMDetails(Patient patient, User loggedinUser);

	/**
	 * @param primarySite
	 * @return
	 */
	Map<String, String[]> populateMandatoryForms(final String primarySite);

}
