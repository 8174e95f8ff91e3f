/*
 * Searches patients for the referrals screens, turns flat query rows into result DTOs, and builds
 * the model data for one patient's consultation notes and imaging status. Both search methods
 * fetch Object[] rows from the referral DAO, one row per patient and care spell. A mapper groups
 * these rows by patient id and builds one patient DTO that carries a list of care-spell DTOs. The
 * limited search can also pull patients without referrals from the patient DAO and merge them in,
 * leaving out any patient already present. The record method walks one care spell's notes and
 * sorts them into imaging entries and plain note entries keyed by form label.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.entities.security.Role;
import com.ralvovio.referrals.dao.ImagingStatusDAO;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;
import com.ralvovio.referrals.dto.CareSpellsResultsDto;
import com.ralvovio.referrals.dto.ConsultationNoteDTO;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.dto.ImagingStatusListDTO;
import com.ralvovio.referrals.dto.PatientConsultationNotesDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.RolesService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * Service for searching for patients   
 */
@Service("patientSearchService")
public class PatientSearchServiceImpl implements PatientSearchService {

	private static final Logger log = LoggerFactory.getLogger(PatientSearchServiceImpl.class);

	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

	/**
	 * The listPatients rows from this DAO feed getRefarralPatientsResultsDto, so the column
	 * positions read there must match what this DAO returns.
	 */
	@Autowired
	protected ReferralDetailsDAO referralDetailsDao;

	/**
	 * Supplies the notes for one patient and care spell, which getPatientRecordInSearchResult
	 * reads.
	 */
	@Autowired
	private ConsultationNoteService consultationNoteService;

	/**
	 * Looks up the stored imaging record and the transfer method for each imaging note.
	 */
	@Autowired
	private ImagingStatusService imagingStatusService;

	@Autowired
	protected ImagingStatusDAO imagingStatusDao;

	/**
	 * Source of patients with no referral; it is queried only for NMDM searches in
	 * listExistingPatientsWithLimit.
	 */
	@Autowired
	protected PatientDAO patientDao;

	@Autowired
	protected RolesService rolesService;

	@Autowired
	protected UserDAO userDao;

	/**
	 * Lists the Referral Patients List.
	 *
	 * @param fromUsers
	 * @param toUsers
	 * @param status
	 * @param name
	 * @param nhsNumber
	 * @param hospNumber
	 * @param dob
	 * @param primarySite
	 * @param usersId
	 * @param isRegistered
	 * @param referringHospital
	 * @param isFromNmdm
	 *
	 * @return patientDtoList - RefarralPatientsResultsDto List
	 */
	@Override
	public List<RefarralPatientsResultsDto> listPatients(String[] fromUsers, String[] toUsers, Integer[] status,
			String name, String nhsNumber, String hospNumber, Date dob, String primarySite, Integer[] usersId,
			boolean isRegistered, Integer referringHospital, boolean isFromNmdm) {
		log.debug("listPatients start");
		List<RefarralPatientsResultsDto> patientDtoList = null;

		List<Object[]> referralsList = null;

		// Every search made here passes the literal "active" as the record state, and isRegistered
		// is forwarded unchanged.
		referralsList = referralDetailsDao.listPatients(name, nhsNumber, hospNumber, dob, toUsers, fromUsers,
				primarySite, "active", status, isRegistered, referringHospital, isFromNmdm);

		// Rows are grouped per patient, so the list holds one entry per patient id with each
		// matching care spell as a child. The order follows HashMap iteration, not the query
		// order.
		patientDtoList = getRefarralPatientsResultsDto(referralsList, isFromNmdm);

		log.debug("listPatients exit");

		return patientDtoList;

	}

	/**
	 * Lists the existing patients based on search criteria .
	 * First searches the referral details for matching patients; when the search
	 * comes from NMDM, not referred patients are also searched and added unless
	 * they are already in the list.
	 *
	 * @param fromUsers                - users who raised a referral for given patients if any
	 * @param toUsers                  - users who received a referral for given patients if any
	 * @param status                   - the referral statuses if any
	 * @param name                     - either forename,or surname
	 * @param nhsNumber                - patient's nhsnumber
	 * @param hospitalNumber           - patient's hospital number
	 * @param dob                      - patient's DOB
	 * @param primarySite              - patient's primary site
	 * @param usersId                  - patient's giving search criteria
	 * @param referringHospital -  the referring hospital site    
	 * @param isFromNmdm - whether the search comes from NMDM   
	 *
	 * @return existingPatientsDetails - map with the result list and its size
	 */
	@Override
	public Map<Object, Object> listExistingPatientsWithLimit(String[] fromUsers, String[] toUsers, Integer[] status,
			String name, String nhsNumber, String hospitalNumber, Date dob, String primarySite, Integer[] usersId,
			Integer referringHospital, boolean isFromNmdm) {

		// Callers read the results back by the string keys "existingPatientListSize" and
		// "existingPatientList".
		Map<Object, Object> existingPatientsDetails = new HashMap<Object, Object>();

		// This is the same query as listPatients except that isRegistered is passed as null, so
		// the DAO parameter must accept null.
		List<Object[]> referralsList = referralDetailsDao.listPatients(name, nhsNumber, hospitalNumber, dob, toUsers,
				fromUsers, primarySite, "active", status, null, referringHospital, isFromNmdm);
		List<RefarralPatientsResultsDto> patientDtoList = getRefarralPatientsResultsDto(referralsList, isFromNmdm);

		// The results go into a separate list so unreferred patients can be appended while
		// patientDtoList stays the referred-only set used for the duplicate check below.
		List<Object> resultsDtoList = new ArrayList<Object>(patientDtoList);

		if (isFromNmdm) {
			// Only NMDM searches add patients with no referral, using the same name, number, birth
			// date, site and state filters.
			List<Object[]> patientsNotReferred = patientDao.findNotReferredPatients(name, nhsNumber, hospitalNumber,
					dob, null, primarySite,"active", null);
			List<RefarralPatientsResultsDto> patientDtoListUnReferred = getUnRefarredPatientsResultsDto(
					patientsNotReferred);

			// This is a nested scan, so its cost grows as referred times unreferred results: 50
			// referred and 200 unreferred give up to 10,000 id comparisons. A patient found in
			// both keeps only its referred entry, which has referral data on its care spells.
			for (RefarralPatientsResultsDto _unreferredDto : patientDtoListUnReferred) {
				boolean needToAdd = true;
				for (RefarralPatientsResultsDto dto : patientDtoList) {
					// The Integer ids are compared with equals rather than ==, so equal ids match
					// whatever their size.
					if (dto.getPatient_id().equals(_unreferredDto.getPatient_id())) {
						needToAdd = false;
						break;
					}
				}
				if (needToAdd) {
					resultsDtoList.add(_unreferredDto);
				}
			}
		}

		// The size counts patients, not care spells, and is stored next to the list so views need
		// not compute it.
		existingPatientsDetails.put("existingPatientListSize", resultsDtoList.size());
		existingPatientsDetails.put("existingPatientList", resultsDtoList);

		return existingPatientsDetails;

	}

	/**
	 * Maps rows of patients without referrals, whose column layout differs from the referral rows.
	 * Id, surname, forename, hospital number and NHS number are at 0 to 4, clinician username at
	 * 5, care spell id, site and status at 6 to 8, priority at 9, birth date at 10, admitting
	 * physician at 12 and guid at 15.
	 */
	private List<RefarralPatientsResultsDto> getUnRefarredPatientsResultsDto(List<Object[]> patientDetailsList) {
		Map<Integer, List<Object[]>> patientIdResultsMap = new HashMap<Integer, List<Object[]>>();

		// get all patients info as a map with key=patientId,values=list of array
		// objects.

		for (Object[] object : patientDetailsList) {

			// Rows with the same patient id are collected into one list, so a patient with three
			// care spells yields one key holding three rows.
			if (patientIdResultsMap.get(object[0]) != null) {
				patientIdResultsMap.get(object[0]).add(object);
			} else {
				List<Object[]> newlist = new ArrayList<Object[]>();
				newlist.add(object);
				patientIdResultsMap.put((Integer) object[0], newlist);
			}

		}

		List<RefarralPatientsResultsDto> patientDtoList = new ArrayList<RefarralPatientsResultsDto>();

		for (Map.Entry<Integer, List<Object[]>> patientIdResults : patientIdResultsMap.entrySet()) {

			RefarralPatientsResultsDto patientsResultsDto = new RefarralPatientsResultsDto();

			// Patient-level fields are read from the first row only, since every row of one
			// patient repeats them.
			Object[] values = patientIdResults.getValue().get(0);

			patientsResultsDto.setPatient_id((Integer) values[0]);

			patientsResultsDto.setPatient_guid((String) values[15]);
			patientsResultsDto.setPatient_surname((String) values[1]);
			patientsResultsDto.setPatient_forename((String) values[2]);
			patientsResultsDto.setPatient_hospitalNumber((String) values[3]);
			patientsResultsDto.setPatient_nhsNumber((String) values[4]);
			patientsResultsDto.setPatient_priority((Integer) values[9]);
			patientsResultsDto.setPatient_dateOfBirth((Date) values[10]);
			patientsResultsDto.setPatient_admittingPhysician((Integer) values[12]);

			// Each row becomes one care-spell DTO with no referral fields, so two rows for the
			// same care spell id produce two children.
			for (Object[] csobject : patientIdResults.getValue()) {

				CareSpellsResultsDto careSpellsResultsDto = new CareSpellsResultsDto();

				careSpellsResultsDto.setPatient_careSpell_id((Integer) csobject[6]);
				careSpellsResultsDto.setPatient_careSpell_primarySite((String) csobject[7]);
				careSpellsResultsDto.setPatient_careSpell_status((String) csobject[8]);
				careSpellsResultsDto.setPatient_careSpell_primaryClinician_username((String) csobject[5]);

				// Image counts are set to zero for every care spell built in this method.
				Integer countImgRequested = 0;
				Integer countImgArrived = 0;

				careSpellsResultsDto.setCountImgArrived(countImgArrived);
				careSpellsResultsDto.setCountImgRequested(countImgRequested);

				patientsResultsDto.getCareSpellsResultsDtoList().add(careSpellsResultsDto);

			}

			patientDtoList.add(patientsResultsDto);

		}
		return patientDtoList;
	}

	/**
	 * Get the List of RefarralPatientsResultsDto populated with Patient
	 * details,filled with referred careSpells and respective referralDetails.
	 *
	 * @param referralsList
	 *
	 * @return patientDtoList - List of RefarralPatientsResultsDto
	 */
	private List<RefarralPatientsResultsDto> getRefarralPatientsResultsDto(List<Object[]> referralsList,
			boolean isFromNmdm) {

		// In referral rows, patient columns are at 0 to 7 and guid at 19. Care spell id, site,
		// status and clinician username are at 8 to 11. Referral definition, status, referring
		// user, hospital, date, method and id are at 12 to 18. Any change to the DAO query needs
		// these indices updated to match.
		List<RefarralPatientsResultsDto> patientDtoList = new ArrayList<RefarralPatientsResultsDto>();

		Map<Integer, List<Object[]>> patientIdResultsMap = new HashMap<Integer, List<Object[]>>();

		// get all patients info as a map with key=patientId,values=list of array
		// objects.

		for (Object[] object : referralsList) {

			// A patient with two referred care spells arrives as two rows sharing object[0] and
			// ends up as one key holding both rows.
			if (patientIdResultsMap.get(object[0]) != null) {
				patientIdResultsMap.get(object[0]).add(object);
			} else {
				List<Object[]> newlist = new ArrayList<Object[]>();
				newlist.add(object);
				patientIdResultsMap.put((Integer) object[0], newlist);
			}

		}

		// map careSpellIds to all the value object as (careSpellId,listofObjectArray)
		Map<Integer, List<Object[]>> carespellIdResultsMap = new HashMap<Integer, List<Object[]>>();

		for (Object[] object : referralsList) {

			if (carespellIdResultsMap.get(object[8]) != null) {
				carespellIdResultsMap.get(object[8]).add(object);
			} else {
				List<Object[]> newlist = new ArrayList<Object[]>();
				newlist.add(object);
				carespellIdResultsMap.put((Integer) object[8], newlist);
			}

		}

		// get all patients Info as List<RefarralPatientsResultsDto>
		for (Map.Entry<Integer, List<Object[]>> patientIdResults : patientIdResultsMap.entrySet()) {

			RefarralPatientsResultsDto refarralPatientsResultsDto = new RefarralPatientsResultsDto();

			// Patient fields come from the first row of the group, since they repeat on every row
			// for that patient.
			Object[] object = patientIdResults.getValue().get(0);

			refarralPatientsResultsDto.setPatient_id((Integer) object[0]);
			refarralPatientsResultsDto.setPatient_surname((String) object[1]);
			refarralPatientsResultsDto.setPatient_forename((String) object[2]);
			refarralPatientsResultsDto.setPatient_hospitalNumber((String) object[3]);
			refarralPatientsResultsDto.setPatient_nhsNumber((String) object[4]);
			refarralPatientsResultsDto.setPatient_priority((Integer) object[5]);
			refarralPatientsResultsDto.setPatient_dateOfBirth((Date) object[6]);
			refarralPatientsResultsDto.setPatient_admittingPhysician((Integer) object[7]);
			refarralPatientsResultsDto.setPatient_guid((String) object[19]);

			// Each row becomes one care-spell child, so a patient with rows for spells 11 and 12
			// ends with a two-element care-spell list in row order.
			for (Object[] csobject : patientIdResults.getValue()) {

				CareSpellsResultsDto careSpellsResultsDto = new CareSpellsResultsDto();

				careSpellsResultsDto.setPatient_careSpell_id((Integer) csobject[8]);
				careSpellsResultsDto.setPatient_careSpell_primarySite((String) csobject[9]);
				careSpellsResultsDto.setPatient_careSpell_status((String) csobject[10]);
				careSpellsResultsDto.setPatient_careSpell_primaryClinician_username((String) csobject[11]);

				careSpellsResultsDto
						.setPatient_careSpell_referralDetails_referralsDefinition((ReferralsDefinition) csobject[12]);

				careSpellsResultsDto
						.setPatient_careSpell_referralDetails_referralStatus((Integer) csobject[13]);

				// Casting null already yields null, so these ternaries give the same result as the
				// plain casts used for the other columns.
				careSpellsResultsDto
						.setPatient_careSpell_referralDetails_referringSpecialistUser_username(csobject[14] != null ? (String) csobject[14] : null);
				careSpellsResultsDto
						.setPatient_careSpell_referralDetails_referringFromHospitalId((Integer) csobject[15]);

				careSpellsResultsDto.setPatient_careSpell_referralDetails_referralDate(csobject[16] != null ? (Date) csobject[16] : null);

				careSpellsResultsDto
						.setPatient_careSpell_referralDetails_referralMethod((Integer) csobject[17]);

				careSpellsResultsDto.setPatient_careSpell_referralDetails_referralId((Integer) csobject[18]);

				// The tracking text must be set after the referral status, because
				// describeTracking reads that status from the DTO just filled.
				careSpellsResultsDto.setTracking(describeTracking(careSpellsResultsDto, isFromNmdm));

				Integer countImgRequested = 0;
				Integer countImgArrived = 0;

				careSpellsResultsDto.setCountImgArrived(countImgArrived);
				careSpellsResultsDto.setCountImgRequested(countImgRequested);

				refarralPatientsResultsDto.getCareSpellsResultsDtoList().add(careSpellsResultsDto);

			}

			patientDtoList.add(refarralPatientsResultsDto);

		}

		return patientDtoList;
	}

	/**
	 * Returns a tracking label through ReferralsUtil: NMDM searches get the NMDM wording for the
	 * referral status and other searches the standard wording. The null branch gives "Not
	 * submitted" or "Not referred", but the caller in this class always passes a built DTO.
	 */
	private String describeTracking(CareSpellsResultsDto careSpellsResultsDto, boolean isFromNmdm) {
		if (careSpellsResultsDto == null)
			return isFromNmdm ? "Not submitted" : "Not referred";
		else
			return isFromNmdm
					? ReferralsUtil.getNmdmReferralStatusForTracking(
							careSpellsResultsDto.getPatient_careSpell_referralDetails_referralStatus())
					: ReferralsUtil.getReferralStatusForTracking(
							careSpellsResultsDto.getPatient_careSpell_referralDetails_referralStatus());
	}

	/**
	 * Builds the model for one patient and care spell: note forms go into a label-keyed map and
	 * imaging forms into a status list, each with its size, plus the hospital number. A DateOfScan
	 * value that is not in dd/MM/yyyy form makes parse throw ParseException, which ends the whole
	 * call.
	 */
	@Override
	public Map<String, Object> getPatientRecordInSearchResult(Patient currentPatient, CareSpell currentCareSpell,
			FormDomain domain) throws ParseException {

		Map<String, Object> modelMap = new HashMap<String, Object>();

		// Notes are processed in the order this service returns them.
		List<ConsultationNote> notes = consultationNoteService.list(currentPatient, currentCareSpell);

		// Build patient consultation note DTO object to contain all form definitions
		PatientConsultationNotesDTO patientConsultationNotesDTO = new PatientConsultationNotesDTO();

		Map<String, ConsultationNoteDTO> consultationNoteList = new HashMap<String, ConsultationNoteDTO>();

		ImagingStatusListDTO listDto = new ImagingStatusListDTO();

		List<ImagingStatusDTO> imagingStatusList = new ArrayList<ImagingStatusDTO>();

		for (ConsultationNote consultationNote : notes) {

			// if not referral meta form
			if (!(consultationNote.getFormName().equals("/EMDT/Referrals/ImageStatusUpdate")
					|| consultationNote.getFormName().equals("/EMDT/Referrals/ReferralMetaData")
					|| consultationNote.getFormName().equals("/EMDT/Referrals/Response"))) {

				// if exist accessionnumber record then its imaging status
				boolean isImage = false;

				// A note counts as imaging when any of its keys is exactly "AccessionNumber". The
				// three referral forms excluded above never reach this check.
				for (String formValue : consultationNote.getKeys()) {
					if (formValue.equals("AccessionNumber")) {
						isImage = true;
						break;
					}

				}
				// get form definition
				FormDefinition def = (FormDefinition) domain.find(consultationNote.getFormName());

				// Notes whose form the domain does not know are logged and skipped, so they appear
				// in neither the note map nor the imaging list.
				if (def == null) {
					log.error("Form definition not found for form name: " + consultationNote.getFormName());
					continue;
				}

				if (isImage) {
					// A new formatter is created for each note, so no formatter state is shared
					// between calls. Scan dates are expected as day/month/four-digit year.
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

					String accessionNumber = ValueData
							.getCode(consultationNote.getValue("AccessionNumber"));
					String dateOfScan = ValueData.getCode(consultationNote.getValue("DateOfScan"));

					Date date = null;
					if (dateOfScan != null) {
						date = df.parse(dateOfScan);
					}

					// An imaging note with a blank or whitespace-only accession number adds
					// nothing at all, not even a plain note entry, because the else branch is not
					// taken.
					if (accessionNumber != null && accessionNumber.trim().length() > 0) {

						ImagingStatusDTO imagingStatus = new ImagingStatusDTO();

						imagingStatus.setFormId(def.getId());
						imagingStatus.setNoteId(consultationNote.getId());
						imagingStatus.setNoteGuid(consultationNote.getGuid());
						imagingStatus.setFormName(consultationNote.getFormName());
						imagingStatus.setDescription(def.getLabel());
						// This second setFormName replaces the note's form name set two lines up
						// with the definition's name.
						imagingStatus.setFormName(def.getName());

						// Walks the form's pages, sections and fields; every child at the third
						// level is cast to FormField.
						for (AFObject formPage : def.getChildren()) {

							for (AFObject formSection : formPage.getChildren()) {

								for (AFObject formFieldObject : formSection.getChildren()) {
									FormField formField = (FormField) formFieldObject;

									int inputType = formField.getInputType();

									// Fields of input type 9 hold file names joined by "|", which
									// are split into report names: "a.pdf|b.pdf" gives two names.
									// A missing value becomes "", which splits into one empty
									// name. If several such fields exist, the last one visited
									// wins.
									if (9 == inputType) {

										String valueFromDatabase = consultationNote
												.getValue(formField.getName()) != null
												? consultationNote.getValue(formField.getName()).getCode()
												: "";

										if (valueFromDatabase != null) {

											String[] fileNames = valueFromDatabase.split("\\|");

											imagingStatus.setReportNames(fileNames);
										}
									}
								}
							}
						}

						imagingStatus.setAccessionNum(accessionNumber);

						// The stored record is looked up by accession number and note id together.
						ImagingStatus imagingStatusRecord = imagingStatusService
								.loadRecordByAccessionNum(accessionNumber, consultationNote.getId());

						if (imagingStatusRecord != null) {
							imagingStatus.setStatus(imagingStatusRecord.getCurrentStatus());
							imagingStatus.setRequestedDate(imagingStatusRecord.getStartDate());
							if (date != null)
								imagingStatus.setDateOfScan(date);
							else
								log.debug("date of scan is empty or null for record.");
							imagingStatus
									.setStatusDescription(ReferralsUtil.getImgStatusMessagesForTracking((imagingStatus.getStatus())));

							// The arrival date is taken from the note's modified date, not from
							// the imaging record.
							if (imagingStatus.getStatus().equals(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED))
								imagingStatus.setArrivedDate(consultationNote.getModifiedDate());
							if (imagingStatus.getStatus().equals(ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS))
								imagingStatus.setInProgressSinse(CalendarUtils.formatDate(
										imagingStatusRecord.getStartDate(), "dd MMM yyyy"));
							// The transfer method is read from the record's own method code. A
							// method with null or zero max hours leaves maxHours and elapsed time
							// unset.
							ImageTransferMethod imgTransferMethod = imagingStatusService
									.getImgTransMethod(imagingStatusRecord.getImageTransferMethod().getImgTransCode());
							if (imgTransferMethod != null) {
								Integer maxHours = imgTransferMethod.getMaxHours();
								if (maxHours != null && maxHours != 0) {
									Date dateRequested = imagingStatusRecord.getStartDate();
									imagingStatus.setMaxHours(maxHours);
									Date currentDate = new Date();
									SDF.format(currentDate);
									// Gives whole hours since the request: a request made 3 hours
									// 59 minutes ago gives 3.
									long elapsedTime = getElapsedTime(dateRequested, currentDate);
									imagingStatus.setElapsedTime(elapsedTime);
								}
							}
						} else {
							// Without a stored record, the status stays as the new DTO left it,
							// and only the description and scan date are set.
							imagingStatus
									.setStatusDescription(ReferralsUtil.getImgStatusMessagesForTracking(imagingStatus.getStatus()));
							if (date != null)
								imagingStatus.setDateOfScan(date);
							else
								log.debug("date of scan is empty or null for record.");
						}
						imagingStatusList.add(imagingStatus);

					}

				}
				// add entry to consultation note
				else {
					// Non-imaging forms become one entry keyed by form label, so if two notes
					// share a label only the later one remains.
					ConsultationNoteDTO consultationNoteDTO = new ConsultationNoteDTO();
					consultationNoteDTO.setDescription(def.getDescription());
					consultationNoteDTO.setFormName(def.getName());
					consultationNoteDTO.setFormId(def.getId());
					consultationNoteDTO.setNoteGuid(consultationNote.getGuid());
					// This writes the definition name back onto the note entity itself, not only
					// onto the DTO.
					consultationNote.setFormName(def.getName());
					consultationNoteList.put(def.getLabel(), consultationNoteDTO);
				}

			}
			// These setters run once per note inside the loop. With no notes they never run and
			// the DTOs keep their initial lists, which the null checks below handle.
			patientConsultationNotesDTO.setConsultationNoteList(consultationNoteList);

			listDto.setListImagingStatus(imagingStatusList);
		}

		modelMap.put("patientConsultationNotesDTO", patientConsultationNotesDTO);
		if (patientConsultationNotesDTO.getConsultationNoteList() != null)
			modelMap.put("consultationNoteListSize", patientConsultationNotesDTO.getConsultationNoteList().size());
		else
			modelMap.put("consultationNoteListSize", 0);

		modelMap.put("listDto", listDto);
		if (listDto.getListImagingStatus() != null)
			modelMap.put("listDtoSize", listDto.getListImagingStatus().size());
		else
			modelMap.put("listDtoSize", 0);

		// The hospital number comes from the patient argument, not from any note.
		modelMap.put("patientHospitalNumber", currentPatient.getHospitalNumber());

		return modelMap;

	}

	/**
	 * Method to check if user is Management Clinician Or not
	 * the user is treated as management Clinician only if he has both the
	 * management role and the receive referral role
	 * @param user
	 * @return true if the user has both roles
	 */

	@Override
	public boolean isUserManagementClinician(User user) {
		// Every role is scanned and matched on its value string. Because of the else-if, one role
		// sets at most one flag: a user holding only ROLE_MANAGEMENT gets false, and one holding
		// both roles gets true whatever their order.
		boolean isRoleManagement = false;
		boolean isRoleRecieveReferral = false;
		List<Role> roles = user.getRoles();
		Iterator<Role> roleIterator = roles.iterator();
		while (roleIterator.hasNext()) {

			Role role = roleIterator.next();

			if ("ROLE_MANAGEMENT".equals(role.getValue())) {
				isRoleManagement = true;

			} else if ("ROLE_RECEIVE_REFERRAL".equals(role.getValue())) {
				isRoleRecieveReferral = true;
			}

		}
		if (isRoleRecieveReferral && isRoleManagement) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Converts the gap between the two dates to whole hours by integer division, which truncates
	 * toward zero: 9,000,000 ms apart is 9,000,000 / 3,600,000 = 2 hours. A request date later
	 * than currentDate gives a zero or negative result.
	 */
	private long getElapsedTime(Date dateRequested, Date currentDate) {

		long milis1 = dateRequested.getTime();
		long milis2 = currentDate.getTime();

		// difference in milliseconds, converted to whole hours
		long diffHours = milis2 - milis1;

		long elapsedTime = (diffHours / (60 * 60 * 1000));
		return elapsedTime;
	}


}
