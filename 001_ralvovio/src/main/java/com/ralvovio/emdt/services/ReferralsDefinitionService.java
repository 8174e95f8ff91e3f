/*
 * Declares the operations the web layer uses on referral pathway definitions and their form
 * groups. These cover listing, loading by id or guid, creating, editing and deleting definitions,
 * filtering by speciality or hospital, and building pathway view objects. In the implementation,
 * failure is mostly reported by a null or false return rather than an exception, except where
 * ReferralsDefinitionException is declared.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;
import com.ralvovio.webservices.entity.ReferralPathways;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ReferralsDefinitionService {

	public List<ReferralsDefinition> getPublishedReferralsDefinitions();

	public List<ReferralsDefinition> getAllReferralsDefinition();

	public ReferralsDefinition loadReferralsDefinitionById(Integer id);

	public Boolean deleteReferralsDefinitionBasedOnId(ReferralsDefinition referralsDefinition);

	/**
	 * The returned list holds the definitions read before the insert, with the new one appended
	 * only if it received an id.
	 */
	public List<ReferralsDefinition> createNewReferralsDefinition(ReferralsDefinition referralsDefinition);

	public Boolean editReferralsDefinitionBasedOnId(ReferralsDefinition referralsDefinition);

	public Boolean isReferralsDefinitionExists(String speciality);

	public List<GroupForms> getAllFormGroups();

	public List<GroupForms> addNewGroupForms(GroupForms groupForm);

	public GroupForms loadGroupFormById(int id);

	public Boolean deleteGroupFormBasedOnId(int id);

	public List<ReferralsDefinition> getReferralsDefinitionBySpeciality(String speciality);

	public List<ReferralsDefinition> getReferralsDefinitionByHospitalAndSpeciality(Integer hospitalId,
			String speciality);

	public List<ReferralPathways> listReferralPathways();

	public void deleteSummaryFromReferralPathway(Integer summaryId) throws ReferralsDefinitionException;

	public List<ReferralsDefinition> getReferralsDefinitionByHospitalId(Integer hospitalId)
			throws ReferralsDefinitionException;

	public ReferralsDefinition getReferralsDefinitionById(int nationalPathwayId);

	public List<String> getReferralPathwayImagingForms(ReferralsDefinition referralsDefinition);

	public String getResponseForm(Properties props);
	
	/**
	 * The implementation passes the ids to the data layer and returns its map unchanged.
	 */
	public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds);
	public ReferralsDefinition getReferralsDefinitionByGuid(String guid);

}
