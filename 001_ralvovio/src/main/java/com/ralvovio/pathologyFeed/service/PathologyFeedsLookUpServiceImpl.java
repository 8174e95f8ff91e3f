/*
 * Imports pathology feed results into a patient's pathology-result consultation notes.
 * getSpirePathologyResultsFromInterface looks results up by hospital number through
 * SpirePathologyUtil. updatePathologyForms passes them to saveorUpdatePathologyForm with
 * alwaysImport false. That method matches each result to a note by LabOrderNumber and skips
 * results not newer than the note's stored ReportEditDate. It then copies fields in
 * populatePathologyForm, locks and saves the note, writes an audit record and sends a
 * notification, one result at a time. One date-format field both writes ReportEditDate and later
 * parses it back, so the freshness check depends on both sides sharing that pattern.
 */
package com.ralvovio.pathologyFeed.service;

import com.ralvovio.emdt.NotificationEngine;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.feeds.SpirePathology;
import com.ralvovio.pathologyFeed.util.SpirePathologyUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.auditor.Auditor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pathologyFeedsLookUpService")
public class PathologyFeedsLookUpServiceImpl implements PathologyFeedsLookUpService {

	private static final Logger log = LoggerFactory.getLogger(PathologyFeedsLookUpServiceImpl.class);
	private static final String PATHOLOGYFEED_PROPERTIES = "pathologyfeed.properties";

	private static final String SPIRE_PATHOLOGY_RESULTS_FEED_FORM_PATH = "spire.pathology.results.feed.form.path";
	private static final String DEFAULT_RESULTS_FORM_PATH = "/EMDT/Results/PathologyResults";

	@Autowired
	private ConsultationNoteService consultationNoteService;

	/**
	 * Used both to write date values into notes and to parse ReportEditDate back, so changing this
	 * pattern would make existing stored values unparsable.
	 */
	private final SynchronizedDateFormat pathologyLongDateFormat = new SynchronizedDateFormat("dd MMM yyyy, HH:mm");

	/* (non-Javadoc)
	 * 
	 * 
	 * @see com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService#
	 *      getSpirePathologyResultsFromInterface(com.ralvovio.entities.Patient, com.ralvovio.entities.CareSpell,
	 *      com.ralvovio.entities.Meeting)
	 */
	@Override
	public List<SpirePathology> getSpirePathologyResultsFromInterface(Patient patient, CareSpell currentCareSpell,
			Meeting currentMeeting) {
		List<SpirePathology> results = new ArrayList<SpirePathology>(0);

		// Without a care spell no lookup happens and the empty list is returned; patient must
		// still be non-null because its id is logged.
		if (currentCareSpell == null) {
			log.warn("Not able to detect currentCareSpell to update pathology forms for patient " + patient.getId());

		} else {
			// load pathology feeds properties from properties file
			Properties props = PropertiesUtils.getPropertyFile(PATHOLOGYFEED_PROPERTIES);

			// The properties file is read again and a new SpirePathologyUtil built on every call;
			// nothing is cached on this service.
			SpirePathologyUtil spirePathologyUtil = new SpirePathologyUtil(props);

			results = spirePathologyUtil.findSpirePathologyResultsByHospNumber(patient.getHospitalNumber());

		}

		return results;
	}

	/* (non-Javadoc)
	 * 
	 * 
	 * @see com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService#
	 *      updatePathologyForms(com.ralvovio.entities.Patient, com.ralvovio.entities.User, com.ralvovio.entities.CareSpell,
	 *      com.ralvovio.entities.Meeting, com.ralvovio.entities.autoforms.FormDomain)
	 */
	@Override
	public void updatePathologyForms(Patient patient, User user, CareSpell currentCareSpell, Meeting currentMeeting,
			FormDomain domain) throws Exception {
		log.debug("entering updatePathologyForms");
		List<SpirePathology> results = getSpirePathologyResultsFromInterface(patient, currentCareSpell, currentMeeting);
		// Because alwaysImport is passed as false, this path only refreshes notes that already
		// carry the result's LabOrderNumber and never creates new ones.
		if (results.size() > 0) {
			saveorUpdatePathologyForm(patient, user, results, currentCareSpell, currentMeeting, false, domain);
		}
		log.debug("exit updatePathologyForms");
	}

	/**
	 * Method to actually save the result or update an existing record.
	 * 
	 * @param alwaysImport -
	 *            if set to true then a new record is created for a result that has no existing note with the
	 *            same lab order number; otherwise such results are skipped
	 */
	@Override
	public void saveorUpdatePathologyForm(Patient patient, User user, List<SpirePathology> results,
			CareSpell currentCareSpell, Meeting currentMeeting, boolean alwaysImport, FormDomain domain)
			throws Exception {

		log.debug("start saveorUpdatePathologyForm");
		//exit if not results
		if (results == null || results.size() == 0) {
			// The early return also means an empty result list never needs the form definition to
			// exist.
			log.info("No results to update");
			return;
		}

		Properties props = PropertiesUtils.getPropertyFile(PATHOLOGYFEED_PROPERTIES);

		// The form path comes from the property when it is set, otherwise from
		// DEFAULT_RESULTS_FORM_PATH.
		String pathologyResultsFormPath = props.getProperty(SPIRE_PATHOLOGY_RESULTS_FEED_FORM_PATH,
				DEFAULT_RESULTS_FORM_PATH);
		log.debug("Get form def..");
		FormDefinition fd = (FormDefinition) domain.find(pathologyResultsFormPath);
		if (fd == null) {
			log.error("Unable to import feed record because of missing form definition " + pathologyResultsFormPath);
			// The missing definition is logged with its path, but the thrown exception carries
			// only the generic message from ReferralsUtil.
			String errorMsg = ReferralsUtil.getMessage("errors.form.create");
			throw new Exception(errorMsg);
		}

		log.debug("get pathology notes..");

		// The patient's notes for this form are loaded once, before the loop, and every result is
		// matched against that same list.
		List<ConsultationNote> notes = consultationNoteService.list(patient, fd.getPath().toString());

		for (SpirePathology pathologyResult : results) {
			ConsultationNote note = null;
			if (notes != null && notes.size() > 0) {
				try {
					for (ConsultationNote consultationNote : notes) {
						// A note may carry several LabOrderNumber values, and any of them matching
						// the result's order number selects the note.
						ValueData[] strarr = consultationNote.getValueArray("LabOrderNumber");
						if (strarr != null) {
							for (int i = 0; i < strarr.length; i++) {
								if (ValueData.getCode(strarr[i]).equals(pathologyResult.getLabOrderNumber())) {
									note = consultationNote;
									// The break leaves only the inner value loop, so scanning goes
									// on through later notes and the last matching note in the
									// list wins.
									break;
								}
							}
						}
					}

				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// Any failure while matching, such as a value whose code is null, aborts the
					// whole import with this message key; results handled earlier stay saved.
					throw new Exception("errors.getNote.failed");
				}
			}

			// A result with no matching note is dropped unless alwaysImport is true; in that case
			// a new unlocked, unselected note is built on the current care spell.
			if (note == null && !alwaysImport) {
				continue;
			} else if (note == null) {
				//didn't find existing record, create a new one
				note = new ConsultationNote(fd.getPath().toString(), currentCareSpell);
				note.setCreatedByUser(user);
				note.setDeleted(false);
				note.setLocked(false);
				note.setSelected(false);
				note.setModifiedByUser(user);

				log.info("Add pathology record");
			} else {
				log.debug("Update pathology record " + note.getId());
			}
			Date resultDate = pathologyResult.getReportEditDate();
			// The default of now is kept whenever the stored ReportEditDate is missing or cannot
			// be parsed, so such a stored note is skipped unless the feed's edit date is in the
			// future.
			Date previousReportEditDate = new Date();

			try {
				// The stored text keeps only minutes, so the feed edit time is compared at minute
				// precision below.
				previousReportEditDate = pathologyLongDateFormat.parse(note.getSingleValue("ReportEditDate").getCode());
			} catch (Exception e) {
				//ignore
			}

			// check whether the lab result in the feed has been updated since that in the form
			if (note.getId() != null && (resultDate == null
					|| !previousReportEditDate.before(new Date(resultDate.getTime() / 60000L * 60000L)))) {
				// Reached only for a note that already has an id and whose stored edit time is
				// equal to or later than the feed's, or whose feed result lacks an edit time;
				// notes without an id always go on to import.
				log.info("Will not import pathology as result is older than previous import. "
						+ pathologyResult.getLabOrderNumber());
				continue;
			} else {
				log.info("Pathology update is required for note " + note.getId());
			}

			populatePathologyForm(pathologyResult, note);

			// Every imported note is left locked by the importing user from this moment, whether
			// it was new or updated.
			note.setEditable(true);
			note.setLocked(true);
			note.setLockedBy(user.getUsername());
			note.setLockedSince(new Date());
			note.setModifiedByUser(user);

			String action = "";
			// The action is chosen from the id before saveOrUpdate is called; the log and audit
			// record after the save read note.getId() again.
			if (note.getId() == null) {
				action = "Pathology Form Created";
			} else {
				action = "Pathology Form Updated";
			}
			consultationNoteService.saveOrUpdate(note);
			log.info("Saved pathology for patient id=" + patient.getId() + ", note id=" + note.getId());


			String message = action + " for patient : " + patient.getFullName() + " for the form " + note.getFormName();
			// The audit and the notification run once for each saved result, inside the loop, not
			// once per call.
			Auditor.logAuditRecords(user.getId(), patient.getId(), action, message, "EMDT", note.getId());

			NotificationEngine.notify(user, patient, fd, note, domain);
		}

	}

	/**
	 * Copies one feed result into the note's named values, overwriting any earlier values under
	 * the same names; optional dates are written only when present, so an older stored date
	 * survives if the feed lacks it.
	 */
	private void populatePathologyForm(SpirePathology pathologyResult, ConsultationNote note) {
		if (pathologyResult.getBiopsyDate() != null) {
			Date resultDate = pathologyResult.getBiopsyDate();
			note.putValue("BiopsyDate", ValueData.getValueData(
					pathologyLongDateFormat.format(resultDate), null));
		}

		if (pathologyResult.getReportCreatedDate() != null) {
			Date resultDate = pathologyResult.getReportCreatedDate();
			note.putValue("ReportCreateDate", ValueData.getValueData(
					pathologyLongDateFormat.format(resultDate), null));
			// The note's creation date becomes the report creation date rather than the import
			// time.
			note.setCreationDate(resultDate);
		}

		if (pathologyResult.getReportEditDate() != null) {
			Date resultDate = pathologyResult.getReportEditDate();
			note.putValue("ReportEditDate", ValueData.getValueData(
					pathologyLongDateFormat.format(resultDate), null));
			// The formatted ReportEditDate written here is the value the freshness check in
			// saveorUpdatePathologyForm parses on the next import.
			note.setModifiedDate(resultDate);
		}
		note.putValue("SapMPI", ValueData.getValueData(pathologyResult.getSapMpi(), null));
		note.putValue("Hospital", ValueData.getValueData(pathologyResult.getHospital(), null));
		note.putValue("TestServiceID", ValueData.getValueData(pathologyResult.getTestServiceId(), null));
		// LTRSetID is turned into text because every note value is stored as a string code.
		note.putValue("LTRSetID", ValueData.getValueData(Integer.toString(pathologyResult.getLtrSetId()), null));
		note.putValue("LTRID", ValueData.getValueData(pathologyResult.getLtrId(), null));
		note.putValue("LTRName", ValueData.getValueData(pathologyResult.getLtrName(), null));
		note.putValue("LTRResultStatus", ValueData.getValueData(pathologyResult.getLtrResultStatus(),
				null));
		note.putValue("LTRResult", ValueData.getValueData(pathologyResult.getLtrResult(), null));
		if (pathologyResult.getDateReceived() != null) {
			Date resultDate = pathologyResult.getDateReceived();
			note.putValue("DateReceived", ValueData.getValueData(
					pathologyLongDateFormat.format(resultDate), null));
		}
		note.putValue("LabOrderNumber", ValueData.getValueData(pathologyResult.getLabOrderNumber(),
				null));

		note.putValue("GPCons", ValueData.getValueData(pathologyResult.getGpConsultant(), null));
		note.putValue("PatForename", ValueData.getValueData(pathologyResult.getPatientForename(), null));
		note.putValue("PatSurname", ValueData.getValueData(pathologyResult.getPatientSurname(), null));
		note.putValue("PatGender", ValueData.getValueData(pathologyResult.getPatientGender(), null));
		note.putValue("PatAddress1", ValueData.getValueData(pathologyResult.getPatientAddress(), null));
		note.putValue("PatPostcode", ValueData.getValueData(pathologyResult.getPatientPostcode(), null));

		if (pathologyResult.getPatientDOB() != null) {
			Date resultDate = pathologyResult.getPatientDOB();
			// Date of birth uses a date-only pattern, unlike the other dates, which include the
			// time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			note.putValue("PatDOB", ValueData.getValueData(
					sdf.format(resultDate), null));
		}

		note.putValue("Source", ValueData.getValueData(pathologyResult.getSource(), null));
		note.putValue("LabName", ValueData.getValueData(pathologyResult.getLabName(), null));
		note.putValue("LabTelNbr", ValueData.getValueData(
				pathologyResult.getLabTelephoneNumber(), null));
	}

}
