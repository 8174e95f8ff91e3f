/*
 * Implements the referral pathway service by passing each call to the Hibernate DAO and adding
 * ordering and cleanup around some of them. Creation and deletion maintain an orderIndex on
 * definitions: a new definition is placed at the current count, and a deletion shifts every later
 * definition down by one. listReferralPathways turns each stored definition into a
 * ReferralPathways view with clinician usernames, form labels and required groups.
 * deleteSummaryFromReferralPathway removes one patient summary from every definition that holds
 * it. Most methods catch exceptions, log them and return null, false or a partial result.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.entities.FormSummaryMapOrder;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;
import com.ralvovio.webservices.entity.ReferralPathways;
import com.ralvovio.webservices.entity.ReferralsDefinitionFormsWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("referralsDefinitionService")
public class ReferralsDefinitionServiceImpl implements ReferralsDefinitionService {
	private static final Logger log = LoggerFactory.getLogger(ReferralsDefinitionServiceImpl.class);

	/**
	 * Every data access in this class goes through this DAO.
	 */
	@Autowired
	protected HibernateReferralsDefinitionDAO referralsDefinitionDao;

	/**
	 * Set by getResponseForm after the first non-empty read; once it is set, later Properties
	 * arguments are ignored.
	 */
	String myLocalResponseForm;

	public ReferralsDefinitionServiceImpl() {
		super();
	}

	public void setReferralsDefinitionDao(HibernateReferralsDefinitionDAO referralsDefinitionDao) {
		this.referralsDefinitionDao = referralsDefinitionDao;
	}

	@Override
	public List<ReferralsDefinition> getAllReferralsDefinition() {
		log.debug("START:: getAllReferralsDefinition() of ReferralsDefinitionServiceImpl.class");
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionDao.getAllReferralsDefinition();
		log.debug("END:: getAllReferralsDefinition() of ReferralsDefinitionServiceImpl.class");
		return referralsDefinitionList;
	}

	@Override
	public List<ReferralsDefinition> getPublishedReferralsDefinitions() {
		log.debug("START:: getAllReferralsDefinition() of ReferralsDefinitionServiceImpl.class");
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionDao.getPublishedReferralsDefinitions();
		log.debug("END:: getAllReferralsDefinition() of ReferralsDefinitionServiceImpl.class");
		return referralsDefinitionList;
	}

	@Override
	public List<ReferralsDefinition> createNewReferralsDefinition(ReferralsDefinition referralsDefinition) {
		// The list is read before the insert, so its size is the next free orderIndex: with three
		// stored definitions at 0, 1 and 2, the new one gets 3.
		List<ReferralsDefinition> referralsDefinitionList = getAllReferralsDefinition();
		try {
			referralsDefinition.setOrderIndex(referralsDefinitionList.size());
			referralsDefinition = referralsDefinitionDao.createNewReferralsDefinition(referralsDefinition);
		} catch (Exception e) {
			log.error("Error in createNewReferralsDefinition()", e);
		}
		// If newly created referralsDefinition has an id then it is created
		// successfully
		if (referralsDefinition.getId() != null) {
			referralsDefinitionList.add(referralsDefinition);

		}
		return referralsDefinitionList;
	}

	@Override
	public ReferralsDefinition loadReferralsDefinitionById(Integer id) {
		ReferralsDefinition referralsDefinition = referralsDefinitionDao.loadReferralsDefinitionById(id);
		return referralsDefinition;
	}

	@Override
	public Boolean deleteReferralsDefinitionBasedOnId(ReferralsDefinition referralsDefinition) {
		Boolean result = false;
		try {
			// Only the argument's id is used for the delete. Its orderIndex, taken from the
			// argument rather than reloaded, marks the gap to close.
			result = referralsDefinitionDao.deleteReferralsDefinitionBasedOnId(referralsDefinition.getId());
			if (result) {
				// Closes the gap. Deleting index 2 from 0..4 moves 3 to 2 and 4 to 3, and each is
				// merged separately. If a merge throws, the loop stops and the method still
				// returns true.
				List<ReferralsDefinition> referralsDefinitionList = getAllReferralsDefinition();
				for (ReferralsDefinition refdefElement : referralsDefinitionList) {
					if (refdefElement.getOrderIndex() > referralsDefinition.getOrderIndex()) {
						refdefElement.setOrderIndex(refdefElement.getOrderIndex() - 1);
						referralsDefinitionDao.merge(refdefElement);
					}
				}
			}
		} catch (Exception e) {
			log.error("Error in deleteReferralsDefinitionBasedOnId()", e);
		}
		return result;
	}

	@Override
	public Boolean editReferralsDefinitionBasedOnId(ReferralsDefinition referralsDefinition) {
		// Stays null when the DAO throws ReferralsDefinitionException; any other exception
		// propagates to the caller.
		Boolean result = null;
		try {
			result = referralsDefinitionDao.editReferralsDefinitionBasedOnId(referralsDefinition);
		} catch (ReferralsDefinitionException e) {
			log.error("Error in editReferralsDefinitionBasedOnId()", e);
		}
		return result;
	}

	@Override
	public Boolean isReferralsDefinitionExists(String speciality) {
		// Null rather than false when the lookup throws, so callers face three outcomes.
		Boolean result = null;
		try {
			result = referralsDefinitionDao.isReferralsDefinitionExists(speciality);
		} catch (Exception e) {
			log.error("Error in isReferralsDefinitionExists()", e);
		}
		return result;
	}

	@Override
	public List<GroupForms> getAllFormGroups() {
		log.debug("START:: getAllFormGroups() of ReferralsDefinitionServiceImpl.class");
		List<GroupForms> groupForms = referralsDefinitionDao.getAllFormGroups();
		log.debug("END:: getAllFormGroups() of ReferralsDefinitionServiceImpl.class");
		return groupForms;
	}

	@Override
	public List<GroupForms> addNewGroupForms(GroupForms groupForm) {
		// Null is returned when the new group got no id; otherwise the result is the whole
		// reloaded group list, not just the new entry.
		List<GroupForms> groupForms = null;
		log.debug("START:: addNewGroupForms() of ReferralsDefinitionServiceImpl.class");
		try {
			groupForm = referralsDefinitionDao.addNewGroupForms(groupForm);
		} catch (Exception e) {
			log.error("Error in addNewGroupForms()", e);
		}
		if (groupForm.getFormGroupId() != null) {
			groupForms = getAllFormGroups();
		}
		log.debug("END:: addNewGroupForms() of ReferralsDefinitionServiceImpl.class");
		return groupForms;
	}

	@Override
	public Boolean deleteGroupFormBasedOnId(int id) {
		// Null when the DAO throws, distinct from a false result from the DAO.
		Boolean result = null;
		try {
			result = referralsDefinitionDao.deleteGroupFormBasedOnId(id);
		} catch (Exception e) {
			log.error("Error in deleteGroupFormBasedOnId()", e);
		}
		return result;
	}

	@Override
	public GroupForms loadGroupFormById(int id) {
		GroupForms groupForm = referralsDefinitionDao.loadGroupFormById(id);
		return groupForm;
	}

	@Override
	public List<ReferralsDefinition> getReferralsDefinitionBySpeciality(String speciality) {
		// Null signals a failed query, distinct from an empty list.
		List<ReferralsDefinition> referralsDefinitionList = null;
		try {
			referralsDefinitionList = referralsDefinitionDao.getReferralsDefinitionBySpeciality(speciality);
		} catch (Exception e) {
			log.error("Error in fetching Referrals pathways with speciality " + speciality, e);
		}
		return referralsDefinitionList;
	}

	@Override
	public List<ReferralsDefinition> getReferralsDefinitionByHospitalAndSpeciality(Integer hospitalId,
			String speciality) {
		// Null on any exception, which is logged with both the hospital and the speciality.
		List<ReferralsDefinition> referralsDefinitionList = null;
		try {
			referralsDefinitionList = referralsDefinitionDao.getReferralsDefinitionByHospitalAndSpeciality(hospitalId,
					speciality);
		} catch (Exception e) {
			log.error("Error in fetching Referrals pathways with speciality " + speciality + " and hospital "
					+ hospitalId, e);
		}
		return referralsDefinitionList;
	}

	@Override
	public List<ReferralPathways> listReferralPathways() {
		// Always returns a list, empty when no definitions are stored.
		List<ReferralPathways> referralPathwaysList = new ArrayList<ReferralPathways>();
		List<ReferralsDefinition> referralsDefinitionList = getAllReferralsDefinition();
		if (!referralsDefinitionList.isEmpty()) {
			for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
				ReferralPathways referralPathways = new ReferralPathways();
				referralPathways.setReferralsDefinition(referralsDefinition);

				// Clinicians are left unset on the view when the definition has none, rather than
				// set to an empty list.
				if (!referralsDefinition.getClinicians().isEmpty()) {
					List<String> clinicians = new ArrayList<String>();
					for (User user : referralsDefinition.getClinicians()) {
						clinicians.add(user.getUsername());
					}
					referralPathways.setClinicians(clinicians);
				}

				if (referralsDefinition.getFormsSet() != null) {
					List<String> mandatoryForms = new ArrayList<String>();
					List<String> nonMandatoryForms = new ArrayList<String>();
					List<String> imageForms = new ArrayList<String>();

					// Each form goes to exactly one of the two label lists according to its flag.
					// getIsMandatory must not return null, because the flag is unboxed here.
					for (ReferralsDefinitionForms referralsDefinitionForms : referralsDefinition.getFormsSet()
							.keySet()) {
						if (referralsDefinitionForms.getIsMandatory()) {
							mandatoryForms.add(referralsDefinitionForms.getFormLabel());

						} else {
							nonMandatoryForms.add(referralsDefinitionForms.getFormLabel());
						}
						if (referralsDefinitionForms.getGroupName().equals("IMAGES_AND_REPORTS")) {
							imageForms.add(referralsDefinitionForms.getFormLabel());
						}
					}
					referralPathways.setMandatoryForms(mandatoryForms);
					referralPathways.setNonMandatoryForms(nonMandatoryForms);
				}

				// Collects the names of groups mapped to true. With one group mapped to true and
				// another to false, only the first name is listed.
				List<String> cantBeEmptyGroups = new ArrayList<String>();
				Map<GroupForms, Boolean> groupMap = referralsDefinition.getGroupMap();
				for (Map.Entry<GroupForms, Boolean> entry : groupMap.entrySet()) {
					GroupForms key = entry.getKey();
					Boolean value = entry.getValue();

					if (value) {
						cantBeEmptyGroups.add(key.getGroupName());
					}
				}
				referralPathways.setCantBeEmptyGroups(cantBeEmptyGroups);

				// Forms set.
				List<ReferralsDefinitionForms> formsList = referralsDefinition.getFormsSet() != null
						? new ArrayList<ReferralsDefinitionForms>(referralsDefinition.getFormsSet().keySet())
						: new ArrayList<ReferralsDefinitionForms>();
				// The form entities themselves, the keys of getFormsSet, are wrapped so the view
				// carries full form data beside the label lists.
				ReferralsDefinitionFormsWS formsListWS = new ReferralsDefinitionFormsWS();
				formsListWS.setFormsList(formsList);
				referralPathways.setReferralsDefinitionFormsList(formsListWS);

				referralPathwaysList.add(referralPathways);

			}
		}
		return referralPathwaysList;
	}

	@Override
	public void deleteSummaryFromReferralPathway(Integer summaryId) throws ReferralsDefinitionException {
		// Walks every stored definition; a definition is written back only if it referenced the
		// summary.
		List<ReferralsDefinition> referralsDefinitionList = getAllReferralsDefinition();
		for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
			if (referralsDefinition.getSummaries().size() > 0) {
				// Rebuilt map of every summary except the one being removed. updateflag records
				// whether anything was dropped.
				Map<PatientSummary, String> summaries = new HashMap<PatientSummary, String>();
				boolean updateflag = false;
				for (Map.Entry<PatientSummary, String> PatientSummaryEntry : referralsDefinition.getSummaries()
						.entrySet()) {
					if (PatientSummaryEntry.getKey().getId() == summaryId) {
						updateflag = true;
					} else {
						summaries.put(PatientSummaryEntry.getKey(), PatientSummaryEntry.getValue());
					}
				}

				if (updateflag) {
					referralsDefinition.setSummaries(summaries);

					if (referralsDefinition.getFormSummaryMapOrder().size() > 0) {
						List<FormSummaryMapOrder> formSummaryMapOrderList = new ArrayList<FormSummaryMapOrder>();
						// location holds the location of the entry for summaryId, found before the
						// main loop. Every other entry whose location exceeds it is decremented and
						// kept; the matching entry is dropped.
						int location = Integer.MAX_VALUE;
						for (FormSummaryMapOrder formSummaryMapOrder : referralsDefinition.getFormSummaryMapOrder()) {
							if (formSummaryMapOrder.getSummaryId() != null
									&& formSummaryMapOrder.getSummaryId().equals(summaryId)) {
								location = formSummaryMapOrder.getLocation();
							}
						}
						for (FormSummaryMapOrder formSummaryMapOrder : referralsDefinition.getFormSummaryMapOrder()) {
							if (formSummaryMapOrder.getSummaryId() != null
									&& formSummaryMapOrder.getSummaryId().equals(summaryId)) {
								location = formSummaryMapOrder.getLocation();
							} else {
								if (formSummaryMapOrder.getLocation() > location) {
									formSummaryMapOrder.setLocation(formSummaryMapOrder.getLocation() - 1);
								}
								formSummaryMapOrderList.add(formSummaryMapOrder);
							}
						}
						referralsDefinition.setFormSummaryMapOrder(formSummaryMapOrderList);
					}
					// One update per changed definition, carrying both the pruned summaries and
					// the rebuilt order list.
					referralsDefinitionDao.update(referralsDefinition);
				}
			}
		}

	}

	@Override
	public List<ReferralsDefinition> getReferralsDefinitionByHospitalId(Integer hospitalId)
			throws ReferralsDefinitionException {
		// Null on any exception, which is logged with the hospital id.
		List<ReferralsDefinition> referralsDefinitionList = null;
		try {
			referralsDefinitionList = referralsDefinitionDao.getAllReferralsDefinitionByHopitalId(hospitalId);
		} catch (Exception e) {
			log.error("Error in fetching Referrals pathways with hospital Id " + hospitalId, e);
		}
		return referralsDefinitionList;
	}

	@Override
	public ReferralsDefinition getReferralsDefinitionById(int nationalPathwayId) {
		// Uses the DAO's load with the int id, unlike loadReferralsDefinitionById, which calls a
		// dedicated DAO method.
		ReferralsDefinition referralsDefinition = referralsDefinitionDao.load(nationalPathwayId);
		return referralsDefinition;
	}

	@Override
	public List<String> getReferralPathwayImagingForms(ReferralsDefinition referralsDefinition) {
		log.error("Not yet implemented!");
		return null;
	}

	@Override
	public String getResponseForm(Properties props) {
		// A null or empty cached value causes a reread, so a missing emdt.default.response.form
		// property is looked up again on every call.
		if (StringUtils.isEmpty(myLocalResponseForm)) {
			myLocalResponseForm = props.getProperty("emdt.default.response.form");
		}
		return myLocalResponseForm;
	}

	@Override
	public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
		return referralsDefinitionDao.getPatientSummaryReferences(selectedIds);
	}

	@Override
	public ReferralsDefinition getReferralsDefinitionByGuid(String guid) {
		ReferralsDefinition referralsDefinition = referralsDefinitionDao.getReferralsDefinitionByGuid(guid);
		return referralsDefinition;
	}
}
