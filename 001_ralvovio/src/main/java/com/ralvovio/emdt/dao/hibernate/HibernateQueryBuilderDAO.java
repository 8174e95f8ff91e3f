/*
 * Stores, lists, loads and deletes saved QueryBuilder definitions through JPA, and runs a saved
 * definition by building an HQL query from its field matches. runQuery calls runQueryInternal,
 * which reads the patient and record filters through getPatientSelection. It then takes one of two
 * paths: an open query whose conditions come from QFMPredicate objects, or a "recent" query
 * limited to the newest note per form and care spell, whose conditions come from applyFilter and
 * bindFilter. runQuery then sorts the rows into numbered "grp" buckets. Each method takes an
 * EntityManager from JPAUtil, works inside its own transaction, rolls back on HibernateException
 * and clears the manager, so the entities it returns are detached.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.QueryBuilderDAO;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormInstance;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.services.UserService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean registered as "queryBuilderDao"; the generic persistence plumbing comes
 * from HibernateDAO typed to QueryBuilder.
 */
@Repository("queryBuilderDao")
public class HibernateQueryBuilderDAO extends HibernateDAO<QueryBuilder> implements QueryBuilderDAO {

	private static final Logger log = LoggerFactory.getLogger(HibernateQueryBuilderDAO.class);
	protected int pat_id;
	protected String patient_filter;
	protected String record_filter;

	protected ArrayList<String> filter_list = null;

	/**
	 * Predicate operators are compared with equals against these constants, so the trailing space
	 * is part of the match: "AND" without it would not equal AND, and a lone space counts as "no
	 * operator".
	 */
	public static final String AND = "AND ";
	public static final String OR = "OR ";
	public static final String EMPTY = " ";

	/**
	 * Lists every QueryBuilder with the oldest modification first.
	 */
	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return entityManager.createQuery("from QueryBuilder n order by n.modifiedDate asc");
	}

	@Override
	protected Class getTypeClass() {
		return QueryBuilder.class;
	}

	/**
	 * Fetches the owner and matches in the same query because the manager is cleared before
	 * returning, and lazy collections on a detached builder could not be loaded afterwards. The
	 * owner uses an inner join, so a builder without an owner is not found and null is returned.
	 * The matches use a left join, so a builder with no matches still loads.
	 */
	@Override
	public QueryBuilder load(Integer queryBuilderId) {
		if (queryBuilderId == null) {
			throw new IllegalArgumentException("Parameter queryBuilderId cannot be null");
		}

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		Query query = entityManager.createQuery("select qb from QueryBuilder qb join fetch qb.owner left join fetch qb.matches where qb.id = :id");
		query.setParameter("id", queryBuilderId);

		QueryBuilder result = null;
	    try {
	    	tx.begin();
	    	result = (QueryBuilder) query.getSingleResult();
        	tx.commit();
	    } catch (NoResultException nre) {
            // No matching query builder: null is returned
            if (tx.isActive()) tx.rollback();
        } catch ( NonUniqueResultException | HibernateException e) {
        	// More than one row, or a Hibernate failure, is rethrown to the caller after the
        	// transaction is undone.
        	if (tx.isActive()) tx.rollback();
        	throw e;
        }finally {
			entityManager.clear();
		}
	    return result;
	}

	/**
	 * Returns the builders saved for one form name, detached by the clear in the finally block.
	 */
	@Override
	public List<QueryBuilder> list(String formName) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		Query query = entityManager.createQuery("from QueryBuilder n where n.formName = :name");
		query.setParameter("name", formName);

		List<QueryBuilder> results;
		try {
	        tx.begin();
			results = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
            if (tx.isActive())tx.rollback();
            throw e;
        } finally {
			entityManager.clear();
		}
	        
		return results;
	}
	
	/**
	 * Reads the stored patient filter and record filter as {patients_Filter, records_Filter}. If
	 * no row matches, the pre-sized array is returned with both entries null, which
	 * runQueryInternal reads as "all patients" and "historical forms included".
	 */
	public Object[] getPatientSelection(int id) {
		Object row[] = new Object[2];
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		Query query = entityManager.createQuery(
				"Select querybuilder.patients_Filter,querybuilder.records_Filter from QueryBuilder querybuilder where querybuilder.id=:id");
		query.setParameter("id", id);

		log.debug(query.toString());
		List<Object[]> res;

		try {
	        tx.begin();
			res = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
            if (tx.isActive())tx.rollback();
            log.error("Error in query for Patient Filter:");
            throw e;
        } finally {
			entityManager.clear();
		}  

		// Each row overwrites the previous one, so the array returned holds the last row of the
		// result.
		Iterator it = res.iterator();
		while (it.hasNext()) {

			row = (Object[]) it.next();

		}
		return row;

	}

	/**
	 * Returns a one-element list whose only item is a map from "grp0", "grp1", ... to the result
	 * rows in each group. The option value is passed through to runQueryInternal, which needs it
	 * to be non-null.
	 */
	@Override
	public List<Map> runQuery(QueryBuilder qb, Integer curr_patientid, Integer curr_userHospitalId, String option) {

		boolean hasNote = false;

		log.debug("runQuery() start");
		// A match whose parent is not patient, carespell or meeting is taken to be a form field,
		// so the rows will carry a ConsultationNote under "note".
		for (QueryFieldMatch qfm : qb.getMatches()) {
			if (!"patient".equals(qfm.getFieldParentName()) && !"carespell".equals(qfm.getFieldParentName())
					&& !"meeting".equals(qfm.getFieldParentName()) ) {
				hasNote = true;
				break;
			}
		}

		log.debug("About to runQueryInternal(): current patient id=" + curr_patientid + ", option: " + option);
		List<Map> results = runQueryInternal(qb, curr_patientid, curr_userHospitalId, option);
		log.debug("runQuery() got results=" + results.size());

		// check if results contain ConsultationNotes and group them by same code. 
		Map<String, List<Map>> finalResult = new HashMap<String, List<Map>>();
		// Grouping by care spell happens only when notes are present and either the records filter
		// is "recent" or there are at least two grouping codes; when both hold, the "recent"
		// branch wins. In these branches a row without a note is dropped.
		if (hasNote
				&& ("recent".equals(qb.getRecords_Filter()) || qb.getGroupingCodes().size() > 1)) {
			// Buckets the rows by the care spell id of their note. This is a HashMap, so the order
			// of groups across care spells follows hash order, not query order.
			Map<Integer, List<Map>> resultsMapByCarespell = new HashMap<Integer, List<Map>>();
			for (Map map : results) {
				ConsultationNote note = (ConsultationNote) map.get("note");
				if (note != null) {
					if (!resultsMapByCarespell.containsKey(note.getCareSpellId())) {
						List<Map> tempArrayList = new ArrayList<Map>();
						tempArrayList.add(map);
						resultsMapByCarespell.put(note.getCareSpellId(), tempArrayList);
					} else {
						resultsMapByCarespell.get(note.getCareSpellId()).add(map);
					}
				}
			}
			// For the "recent" filter, every care spell becomes one group. For example, notes from
			// spells 4 and 9 give two groups named grp0 and grp1, each holding all of that spell's
			// rows.
			if ("recent".equals(qb.getRecords_Filter())) {
				int i = finalResult.size();
				for (Map.Entry<Integer, List<Map>> entry : resultsMapByCarespell.entrySet()) {
					List<Map> arrayList = new ArrayList<Map>(entry.getValue());
					finalResult.put("grp" + i, arrayList);
					i++;
				}
			} else if (qb.getGroupingCodes().size() > 1){
				// Pairs notes of different forms within one care spell when the codes of their
				// grouping fields match, ignoring case. Example: in spell 7, note A of form X with
				// code "c1", note B of form Y with code "C1" and note C of form Y with code "c2"
				// give one group [A, B] and one group [C].
				for (Map.Entry<Integer, List<Map>> entry : resultsMapByCarespell.entrySet()) {
					Map<String,List<Map>> resultsMapByFormName = new HashMap<String,List<Map>>();
					//first store the result per formName
					for (Map map : entry.getValue()) {
						ConsultationNote note = (ConsultationNote) map.get("note");
						// Writes a "grouped" flag into every row map of the spell; later steps
						// read it to avoid putting one note into two groups, and the flag stays in
						// the maps the caller receives.
						map.put("grouped",false);
						if (!resultsMapByFormName.containsKey(note.getFormName())) {
							List<Map> tempArrayList = new ArrayList<Map>();
							tempArrayList.add(map);
							resultsMapByFormName.put(note.getFormName(), tempArrayList);
						} else {
							resultsMapByFormName.get(note.getFormName()).add(map);
						}
					}
					// Group numbering starts from the current size of finalResult, so names keep
					// counting across care spells instead of restarting at grp0.
					int i=finalResult.size();
					for (Map map : entry.getValue()) {
				
						boolean grouped = (boolean)map.get("grouped");
						if(!grouped){
							List<Map> arrayList = new ArrayList<Map>();
							arrayList.add(map);
							ConsultationNote note = (ConsultationNote) map.get("note");
							// For each other form in the spell, the first ungrouped note whose
							// code matches is added, then the search moves to the next form, so a
							// group holds at most one note from each form.
							for (Map.Entry<String, List<Map>> entry1 : resultsMapByFormName.entrySet()) {
								if(!entry1.getKey().equals(note.getFormName())){
									String fieldname1 = qb.getGroupingCodes().get(note.getFormName());
									String value1 = ValueData.getCode(note.getValue(fieldname1));
									for (Map map2 : entry1.getValue()) {
										grouped = (boolean)map2.get("grouped");
										if(!grouped){
											ConsultationNote note1 = (ConsultationNote) map2.get("note");
											String fieldname2 = qb.getGroupingCodes().get(note1.getFormName());
											String value2 = ValueData.getCode(note1.getValue(fieldname2));
											// Both codes must be non-empty, so notes with a blank
											// grouping field are never paired and end up in groups
											// of their own.
											if(StringUtils.isNotEmpty(value1) && StringUtils.isNotEmpty(value2) && value1.equalsIgnoreCase(value2)){
												arrayList.add(map2);
												map2.put("grouped", true);
												// Also marks the note with the same id in the care
												// spell's list, so a later pass over that list skips
												// it.
												for (Map map3 : resultsMapByCarespell.get(note1.getCareSpellId())) {
													ConsultationNote note3 = (ConsultationNote) map3.get("note");
													if(note3.getId().equals(note1.getId())){
														map3.put("grouped", true);
													}
												}
												break;
											}	
										}
									}
								}
							}
							map.put("grouped", true);
							finalResult.put("grp" + i, arrayList);
							i++;
						}
					}
				}
			}
		} else {
			// With no grouping, each row, with or without a note, becomes its own single-row group
			// in result order.
			int i=finalResult.size();
			for (Map map : results) {
				List<Map> arrayList = new ArrayList<Map>();
				arrayList.add(map);
				finalResult.put("grp" + i, arrayList);
				i++;
			}
		}
		List<Map> res = new ArrayList<Map>();
		res.add(finalResult);
		log.debug("runQuery() end.");
		return res;
	}

	/**
	 * Loads the notes with the given ids together with their field values and value lists. Each
	 * note is put under "cn" in the result map that cnIdToResultMap registers for its id; notes
	 * whose id has no map there are skipped.
	 */
	public void executeConsultationNotesQuery(List<Integer> subList, Map resultMap,
			Map<Integer, Map> cnIdToResultMap) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
	
		List<ConsultationNote> tempNotes = new ArrayList<ConsultationNote>();
		try{
		    tx.begin();
			// Fetch-joining both collection levels lets the notes be read after the final clear
			// detaches them.
			Query q = entityManager.createQuery("select cn from ConsultationNote as cn left outer join fetch cn.values as field left outer join fetch field.values as value where cn.id in (:ids)");
			q.setParameter("ids", subList);
			tempNotes = q.getResultList();
            tx.commit();
		} catch( HibernateException e) {
            if (tx.isActive())tx.rollback();
            throw e;
        }
		log.debug("Result Size::"+tempNotes.size());

		for (ConsultationNote note : tempNotes) {
			resultMap = cnIdToResultMap.get(note.getId());
			if (resultMap != null) {
				resultMap.put("cn", note);
			}
		}
		// Detaches the notes handed out in the result maps along with everything else loaded.
		entityManager.clear();
	}

	/**
	 * Builds and runs the HQL for a saved query. The option "report" selects the report
	 * restrictions; any other value selects the letters restrictions. get_curr_patientid and
	 * curr_userHospitalId are written into the HQL text as literal values.
	 */
	@SuppressWarnings("unchecked")
	private List<Map> runQueryInternal(QueryBuilder qb, int get_curr_patientid, Integer curr_userHospitalId, String option) {
		log.debug("runQueryInternal( start");

		// selections maps an HQL path to its alias in "select new map(...)"; targets maps an
		// entity name to its alias. Both are HashMaps, so the order of select items and from
		// entries varies, but the result maps are keyed by alias, so that order does not matter.
		Map<String, String> selections = new HashMap<String, String>(50);
		List<QFMPredicate> predicates = new ArrayList<QFMPredicate>(50);
		Map<String, String> targets = new HashMap<String, String>(50);

		// Keeps each form name once; the set is bound to :formNames.
		Set<String> formNames = new LinkedHashSet<String>();// list of form names used in Query	
		List<Map> aformIds = new ArrayList<Map>();
		boolean queryExecuted = false;

		// filteringOptions[0] is the patient filter and filteringOptions[1] the records filter, as
		// read by getPatientSelection.
		Object filteringOptions[] = getPatientSelection(qb.getId());

		boolean includeOnlyCurrentHospital = false;

		boolean includeAllPatients, includeHistoricalForms;
		// A null, "currentHospital" or "all" patient filter means all patients; any other value
		// restricts the query to the current patient.
		if (filteringOptions[0] == null || filteringOptions[0].equals("currentHospital")
				|| filteringOptions[0].equals("all")) {

			includeAllPatients = true;
		} else {
			includeAllPatients = false;

		}
		// Hospital restriction applies only when the filter says "currentHospital" and a hospital
		// id was actually given.
		if (filteringOptions[0] != null && filteringOptions[0].equals("currentHospital") && curr_userHospitalId != null) {
			includeOnlyCurrentHospital = true;
		} else {
			includeOnlyCurrentHospital = false;

		}

		// Only the exact value "recent" switches to the latest-note query; null or any other value
		// keeps the open query.
		if (null != filteringOptions[1] && filteringOptions[1].equals("recent")) {
			includeHistoricalForms = false;
		} else {
			includeHistoricalForms = true;
		}

		log.debug("include all patients ? " + includeAllPatients);
		log.debug("include historical forms ? " + includeHistoricalForms);

		// Non-form matches register their entity alias and, when required, an output column and a
		// predicate. Form matches add the note, its care spell and the form name.
		for (QueryFieldMatch qfm : qb.getMatches()) {

			if (!qfm.isForm()) {

				if ("patient".equals(qfm.getFieldParentName())) {
					targets.put("Patient", "patient");
				} else if ("carespell".equals(qfm.getFieldParentName())) {
					targets.put("CareSpell", "carespell");
				} else if ("meeting".equals(qfm.getFieldParentName())) {
					targets.put("Meeting", "meeting");
				}

				if (qfm.isOutputRequired()) {

					// Meeting fields need special paths: hospital selects its name, discussed
					// reads from the item alias that only exists once meeting items are joined,
					// and startTime is selected under the alias "date".
					if ("meeting".equals(qfm.getFieldParentName())
							&& (qfm.getFieldName().equals("hospital") || qfm.getFieldName().equals("discussed") || qfm.getFieldName().equals("startTime")) ) {

						if (qfm.getFieldName().equals("hospital")) {
							selections.put(qfm.getFieldParentName() + "." + qfm.getFieldName() + ".hospitalName",
									qfm.getRealPropertyName());
						} else if(qfm.getFieldName().equals("discussed")){
							selections.put( "item." + qfm.getFieldName(),
									qfm.getRealPropertyName());
						} else if(qfm.getFieldName().equals("startTime")){
							selections.put(qfm.getFieldParentName() + ".date ", "date");
						}
						
					} else if ("carespell".equals(qfm.getFieldParentName())
							&& (qfm.getFieldName().equals("primaryClinician") || qfm.getFieldName().equals("keyWorker"))) {
						// Clinician-type care spell fields select the username of the linked user.
						selections.put(qfm.getFieldParentName() + "." + qfm.getFieldName() + ".username", qfm.getRealPropertyName());
					} else {
						// Two matches with the same parent and property produce the same key, so
						// they collapse into one selected column.
						selections.put(qfm.getFieldParentName() + "." + qfm.getRealPropertyName(), qfm.getRealPropertyName());
					}

				}

				if (qfm.hasCondition()) {
					predicates.add(new QFMPredicate(qfm));
				}
			} else {

				// Any form match makes the query return whole notes, which can only be reached
				// through their care spell.
				selections.put("cn", "note");
				targets.put("ConsultationNote", "cn");
				targets.put("CareSpell", "carespell");
				formNames.add(qfm.getFieldParentName());
			}
		}

		// The hospital restriction is written against the care spell's primary clinician in the
		// non-meeting cases, so the care spell alias must be present.
		if (includeOnlyCurrentHospital) {
			if (!targets.containsKey("CareSpell")) {
				targets.put("CareSpell", "carespell");
			}
		}

		boolean whereClauseAdded = false;

		// Build query
		StringBuilder sb = null;
		List<Object> values = new ArrayList<Object>();

		if (includeHistoricalForms) {
			sb = new StringBuilder("select new map(");

			int i = 0;
			// Adds a comma after every item but the last; for example, three selections give "a as
			// x,b as y,c as z".
			for (String key : selections.keySet()) {
				sb.append(key).append(" as ").append(selections.get(key));

				if (i < selections.size() - 1) {
					sb.append(",");
				}
				i++;
			}

			sb.append(") from ");

			// With a meeting, the other entities are reached by joins: items, then the discussed
			// patient, then the patient's care spells. Notes are added as a second from entry
			// whose link condition opens the where clause.
			if (targets.containsKey("Meeting")) {
				sb.append("Meeting meeting ");
				if (selections.containsKey("item.discussed")
						|| (targets.containsKey("Patient") || targets.containsKey("CareSpell")
								|| targets.containsKey("ConsultationNote"))) {
					sb.append("join meeting.items as item ");
					if (targets.containsKey("Patient") || targets.containsKey("CareSpell")
							|| targets.containsKey("ConsultationNote")) {
						sb.append("join item.patientDiscussed as patient ");

					}
					if (targets.containsKey("CareSpell") || targets.containsKey("ConsultationNote")) {
						sb.append("join patient.careSpells as carespell ");

					}
					// This where clause uses :deleted and :formNames, which are bound only when
					// the note target and form names exist; a form match always supplies both.
					if (targets.containsKey("ConsultationNote")) {
						whereClauseAdded = true;
						sb.append(
								", ConsultationNote cn where carespell.id = cn.careSpellId and cn.deleted = :deleted and cn.formName in (:formNames) ");
					}

				}
			} else {
				// Without a meeting, the from clause is a comma-separated list of the targets, and
				// their link conditions are added below as where conditions.
				i = 0;
				for (String key : targets.keySet()) {
					sb.append(key).append(" as ").append(targets.get(key));
					if (i < targets.size() - 1) {
						sb.append(",");
					}
					i++;
				}
			}

			// Remembers whether a where clause existed before the predicates, which decides
			// whether the first predicate needs a leading AND.
			boolean whereClauseAddedOld = whereClauseAdded;
			// The report branch applies the patient filter and the hospital filter in every target
			// combination it covers.
			if (option.equalsIgnoreCase("report")) {
				log.debug("Constructing query for HTML/CSV view");
				log.debug("Including forms regardless of patient.");

				if (targets.containsKey("Meeting")) {
					if (!includeAllPatients) {
						if (whereClauseAdded) {
							sb.append(" and patient.id=").append(get_curr_patientid);
						} else {
							sb.append(" where patient.id=").append(get_curr_patientid);
							whereClauseAdded = true;
						}
					}
					if (includeOnlyCurrentHospital) {
						if (whereClauseAdded) {
							sb.append(" and meeting.hospital.id=").append(curr_userHospitalId);
						} else {
							sb.append(" where meeting.hospital.id=").append(curr_userHospitalId);
							whereClauseAdded = true;
						}
					}
				} else if (targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& targets.containsKey("Patient")) {
					// Links patient, care spell and note, drops deleted notes and keeps only the
					// chosen forms, then narrows by patient and hospital as the filters ask.
					sb.append(
							" where patient.id = carespell.patient.id and carespell.id = cn.careSpellId and cn.deleted = :deleted and cn.formName in (:formNames) ");
					if (!includeAllPatients) {
						sb.append(" and patient.id=").append(get_curr_patientid);
					}
					if (includeOnlyCurrentHospital) {
						sb.append(" and carespell.primaryClinician.hospital.id=").append(curr_userHospitalId);
					}
					whereClauseAdded = true;
				} else if (targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& !targets.containsKey("Patient")) {
					// With no patient target, the patient restriction goes through the care
					// spell's patient instead.
					sb.append(
							" where carespell.id = cn.careSpellId and cn.deleted = :deleted and cn.formName in (:formNames)");
					if (!includeAllPatients) {
						sb.append("  and carespell.patient.id=").append(get_curr_patientid).append(" ");
					}
					if (includeOnlyCurrentHospital) {
						sb.append(" and carespell.primaryClinician.hospital.id=").append(curr_userHospitalId);
					}
					whereClauseAdded = true;
				} else if (!targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& targets.containsKey("Patient")) {
					// A target set holding only a patient matches none of these cases, so no where
					// clause is added and the predicate loop opens one.
					sb.append(" where patient.id = carespell.patient.id");
					if (!includeAllPatients) {
						sb.append("   and patient.id=").append(get_curr_patientid);
					}
					if (includeOnlyCurrentHospital) {
						sb.append(" and carespell.primaryClinician.hospital.id=").append(curr_userHospitalId);
					}
					whereClauseAdded = true;
				}
				whereClauseAddedOld = whereClauseAdded;

			} else {
				log.debug("Constructing query for Letters view.");
				log.debug("include forms regardless of patient ? " + includeAllPatients);

				// Letters view: the patient and hospital filters are honoured only when a meeting
				// is the root entity.
				if (targets.containsKey("Meeting")) {
					if (!includeAllPatients) {
						if (whereClauseAdded)
							sb.append(" and patient.id=").append(get_curr_patientid);
						else {
							sb.append(" where patient.id=").append(get_curr_patientid);
							whereClauseAdded = true;

						}
					}
					if (includeOnlyCurrentHospital) {
						if (whereClauseAdded)
							sb.append(" and meeting.hospital.id=").append(curr_userHospitalId);
						else {
							sb.append(" where meeting.hospital.id=").append(curr_userHospitalId);
							whereClauseAdded = true;

						}
					}
				} else if (targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& targets.containsKey("Patient")) {

					// With a patient target, the letters query is always limited to the current
					// patient, whatever the patient filter says.
					sb.append(
							" where patient.id = carespell.patient.id and carespell.id = cn.careSpellId and cn.deleted = :deleted and cn.formName in (:formNames) and patient.id=")
							.append(get_curr_patientid);
					whereClauseAdded = true;
				} else if (targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& !targets.containsKey("Patient")) {
					// Without a patient target, the letters query for notes carries no patient or
					// hospital restriction.
					sb.append(
							" where carespell.id = cn.careSpellId and cn.deleted = :deleted and cn.formName in (:formNames) ");

					whereClauseAdded = true;
				} else if (!targets.containsKey("ConsultationNote") && targets.containsKey("CareSpell")
						&& targets.containsKey("Patient")) {
					sb.append(" where patient.id = carespell.patient.id and patient.id=").append(get_curr_patientid);
					whereClauseAdded = true;
				}
				whereClauseAddedOld = whereClauseAdded;
			}

			i = 0;

			// andOprCount counts the parentheses opened and not yet closed; isFirstTime makes sure
			// at most one leading AND joins the predicates to an earlier where clause.
			int andOprCount = 0;
			boolean isFirstTime = true;
			//Build the qfm predicates to the query. 
			for (QFMPredicate p : predicates) {
				log.debug("Checking for Query Field Match predicates");

				// At this point i equals the index of the current predicate, so the first test
				// always holds and only whereClauseAdded decides whether to open the where clause.
				if (i <= predicates.size() - 1 && !whereClauseAdded) {
					sb.append(" where ");
					whereClauseAdded = true;
				}
				// A predicate opens a parenthesis when it has an AND or OR operator, or has both
				// operators set with a blank outer one.
				if (includeAllPatients) {

					if ((p.getInnerLogicalOperator() != null
							&& (HibernateQueryBuilderDAO.AND.equals(p.getInnerLogicalOperator())
									|| HibernateQueryBuilderDAO.OR.equals(p.getInnerLogicalOperator())))
							|| p.getOuterLogicalOperator() != null
									&& (HibernateQueryBuilderDAO.AND.equals(p.getOuterLogicalOperator())
											|| HibernateQueryBuilderDAO.OR.equals(p.getOuterLogicalOperator()))
							|| (p.getInnerLogicalOperator() != null && p.getOuterLogicalOperator() != null
									&& HibernateQueryBuilderDAO.EMPTY.equals(p.getOuterLogicalOperator())
									&& HibernateQueryBuilderDAO.EMPTY.equals(p.getOuterLogicalOperator()))) {

						// predicates with op 8 are not joined with a leading AND
						if (p.getQfm().getOp() != QueryFieldMatch.NO_CONDITION && whereClauseAddedOld && isFirstTime) {

							sb.append(" AND ");
							isFirstTime = false;
						}
						sb.append(" ( ");
						andOprCount++;

					}

					sb.append(p.getHql(values));
					i++;

				} else {

					// When restricted to one patient, each predicate is prefixed with the patient
					// test. For example, with an existing where clause and patient 5, the output
					// is " AND patient.id=5 AND <predicate>".
					if (!includeAllPatients && whereClauseAddedOld && isFirstTime) {
						sb.append(" AND ");
						isFirstTime = false;
					}
					sb.append("patient.id=").append(get_curr_patientid);
					sb.append(" AND ");
					sb.append(p.getHql(values));

					i++;

				}

				// After the increment, l is the index of the current predicate, so the joiner is
				// appended only when another predicate follows.
				if (whereClauseAdded) {

					//reduce one as the list size always retunrns the last value rather index
					int k = i;
					k--;
					int l = k;

					// Example with all patients and no earlier where clause: p0 with inner
					// operator "AND " and p1 with no operators give " where  ( <p0>  AND <p1> ) ".
					// The last predicate closes every open parenthesis.
					if (l < predicates.size() - 1) {
						// An outer OR closes all open parentheses first, so the OR joins the whole
						// group opened so far and not only the last condition.
						if (p.getOuterLogicalOperator() != null
								&& HibernateQueryBuilderDAO.OR.equals(p.getOuterLogicalOperator())) {
							for (int index = 0; index < andOprCount; index++) {
								sb.append(" ) ");
							}
							andOprCount = 0;
						}
						if (p.getInnerLogicalOperator() != null
								&& !HibernateQueryBuilderDAO.EMPTY.equals(p.getInnerLogicalOperator())) {
							sb.append(" ").append(p.getInnerLogicalOperator());
						} else if (HibernateQueryBuilderDAO.EMPTY.equals(p.getInnerLogicalOperator())
								&& HibernateQueryBuilderDAO.EMPTY.equals(p.getOuterLogicalOperator())) {
							sb.append(" AND ");
						}

						else if (p.getOuterLogicalOperator() != null
								&& !HibernateQueryBuilderDAO.EMPTY.equals(p.getOuterLogicalOperator())) {
							sb.append(" ").append(p.getOuterLogicalOperator());
						}
					} else {
						for (int index = 0; index < andOprCount; index++) {
							sb.append(" ) ");
						}
					}
				}
			}

			// With no predicates and a single-patient filter, this is the only restriction to the
			// current patient.
			if (!whereClauseAdded && !includeAllPatients) {
				sb.append(" where patient.id=").append(get_curr_patientid);
			}

			log.debug("targets: " + targets);

		} else {

			// Latest-note query: it always selects the note and the patient id, and skips those
			// two keys among the selections so they are not selected twice.
			sb = new StringBuilder();
			sb.append("select new map(cn as note, patient.id as id ");

			for (String key : selections.keySet()) {

				if (!key.equalsIgnoreCase("cn") && !key.equalsIgnoreCase("patient.id")) {
					sb.append(",  ").append(key).append(" as ").append(selections.get(key)).append(" ");
				}
			}

			// Deleted notes are excluded with a literal here, so this path never binds :deleted.
			sb.append(
					") from CareSpell as carespell,Patient as patient,ConsultationNote as cn where patient.id = carespell.patient.id  and carespell.id = cn.careSpellId and cn.deleted = false");

			if (!includeAllPatients) {
				sb.append(" and patient.id = ").append(get_curr_patientid);
			}

			applyFilter(qb, sb);

			// Keeps only notes whose modifiedDate equals the maximum for the same form within the
			// same care spell; if two notes share that date, both are kept.
			sb.append(
					" and cn.id in  (select cn1.id from ConsultationNote as cn1  where cn1.modifiedDate = (select max(modifiedDate) from ConsultationNote as cn2 where cn1.formName=cn2.formName and carespell.id = cn2.careSpellId )and carespell.id = cn1.careSpellId ");

			if (formNames.size() > 0) {
				sb.append(" and cn1.formName in (:formNames) ");
			}
			sb.append(")");
		}

		if (!queryExecuted) {

			boolean orderByClauseAdded = false;

			// Rows come sorted by patient and then newest note first, which is the order runQuery
			// groups them in.
			if (targets.containsKey("Patient")) {

				sb.append(" order by patient.id asc");
				orderByClauseAdded = true;
			}

			if (targets.containsKey("ConsultationNote")) {

				if (orderByClauseAdded)
					sb.append(", cn.modifiedDate desc");
				else
					sb.append("order by cn.modifiedDate desc");
			}

			EntityManager entityManager = JPAUtil.getEntityManager();
			EntityTransaction tx  = entityManager.getTransaction();
			Query q = entityManager.createQuery(sb.toString());
			
			// :formNames and :deleted appear in the query only when notes are targeted, and a form
			// match always supplies both a form name and that target.
			if (formNames.size() > 0) {

				log.debug("formNames: " + formNames);
				if (targets.containsKey("ConsultationNote")) {
					q.setParameter("formNames", formNames);
					if(includeHistoricalForms){
						q.setParameter("deleted", false);
					}
				} 
			}

			// The two paths use separate placeholder sets: _f0, _f1, ... from applyFilter on the
			// latest-note path, and _0, _1, ... collected in values by the predicates on the open
			// path.
			if (!includeHistoricalForms) {
				bindFilter(qb, q);
			}

			log.debug("Number of hql parameters: " + values.size());

			if (includeHistoricalForms) {
				// Each value is bound to "_" followed by its index in values, so the HQL from each
				// predicate must use placeholders numbered in the order it added its values.
				for (int i = 0; i < values.size(); i++) {
					if (values.get(i) instanceof List) {
						q.setParameter("_" + i, (List) values.get(i));
					}
					else{
						if(values.get(i).toString().indexOf("Thu Jan 01 ")>-1 && values.get(i).toString().indexOf("IST 1970")>-1){
		            		q.setParameter("_" + i, (Date) values.get(i));
		            	}else{
		            		q.setParameter("_" + i,  values.get(i));
		            	}
					}

				}
			}

			log.debug("----- Final query is: " + q.toString());
			List<Map> results;
			// The result maps are detached by the clear, so notes in them must already hold any
			// data the caller will read.
			try {
				tx.begin();
				results = (List<Map>) q.getResultList();
				tx.commit();
			} catch (HibernateException e) {
				if (tx.isActive())
					tx.rollback();
				throw e;
			} finally {
				entityManager.clear();
			}
			log.debug(results.size() + " results found");
			return results;
		}

		return aformIds;

	}

	/**
	 * Deletes the builders whose ids are given and returns how many were found; ids with no
	 * builder are ignored.
	 */
	@Override
	public int delete(Integer[] items) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		Query q = entityManager.createQuery("select qb from QueryBuilder as qb where qb.id in (:ids)");
		q.setParameter("ids", Arrays.asList(items));
		List<QueryBuilder> results;

		try {
			tx.begin();
			results = (List<QueryBuilder>) q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive())
				tx.rollback();
			throw e;
		}
		// The first transaction does not clear the manager, so the loaded builders normally stay
		// managed and can be removed directly; merge handles any that are not.
		tx = entityManager.getTransaction();

		try{
		tx.begin();
			for(QueryBuilder qb: results) {
	            entityManager.remove( entityManager.contains(qb) ? qb : entityManager.merge(qb));
	        }
		tx.commit();
		} catch (HibernateException e) {
            if ( tx.isActive() ) {
                tx.rollback();
            }
            log.error("Exception occurred while delete of an integer array: ", e);
            throw e;
        } finally {
			entityManager.clear();
		}
		
		return results.size();
	}

	/**
	 * Returns the matches whose ownerId equals the given id, detached.
	 */
	public List<QueryFieldMatch> getQueryFieldMatches(Integer id) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		List<QueryFieldMatch> queryFieldMatches;
		try {
	        tx.begin();
			Query query = entityManager.createQuery("from QueryFieldMatch where ownerId = " + id);
			queryFieldMatches = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
            if ( tx.isActive() ) {
                tx.rollback();
            }
            log.error("Exception occurred while delete of an integer array: ", e);
            throw e;
        } finally {
			entityManager.clear();
		}
	    
		return queryFieldMatches;
	}
	
	/**
	 * Returns the FormInstance rows of one fixed form path, detached by the clear.
	 */
	public List<FormInstance> getConsultaionNotesDetail(String fieldName){
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx  = entityManager.getTransaction();
		List<FormInstance> formValue;
		try {
	        tx.begin();
			Query query = entityManager.createQuery("from FormInstance where formName = '/EMDT/Test Forms/TestForminTestGroup'");
			formValue = query.getResultList();
			tx.commit();
		} catch (HibernateException e) {
            if ( tx.isActive() ) {
                tx.rollback();
            }
            log.error("Exception occurred while delete of an integer array: ", e);
            throw e;
        } finally {
			entityManager.clear();
		}
	    
		return formValue;
	}

	/**
	 * Appends " and parent.property <operator> <value>" for each non-form match that has a
	 * condition. The _fN placeholders are numbered only for matches that take a bound value, in
	 * the same order bindFilter walks the matches. Example: age GREATER_THAN 40, name CONTAINS
	 * "sm" and admittingPhysician CONTAINS matching users 3 and 9 give " and patient.age > :_f0
	 * and patient.name LIKE  :_f1  and carespell.admittingPhysician IN (3,9)".
	 */
	private void applyFilter(QueryBuilder qb, StringBuilder sb) {
		int paramIndex = 0;
		for (QueryFieldMatch qfm : qb.getMatches()) {

			if (!qfm.isForm() && qfm.getOp()!=QueryFieldMatch.NO_CONDITION) {

				sb.append(" and ");
				sb.append(qfm.getFieldParentName()).append(".").append(qfm.getRealPropertyName());

				// An empty or not-empty test takes no value, so the loop moves on before a
				// placeholder is written.
				if (qfm.getOp() == QueryFieldMatch.EQUAL) {// equal To
					sb.append(" = ");
				} else if (qfm.getOp() == QueryFieldMatch.NOT_EQUAL) {// not equal to
					sb.append(" != ");
				} else if (qfm.getOp() == QueryFieldMatch.CONTAINS) {// Like
					if ("admittingPhysician".equals(qfm.getFieldName()))
						sb.append(" IN ");
					else
						sb.append(" LIKE ");
				} else if (qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN) {//Not Like
					if ("admittingPhysician".equals(qfm.getFieldName()))
						sb.append(" NOT IN ");
					else
						sb.append(" NOT LIKE ");
				}
				else if (qfm.getOp() == QueryFieldMatch.EMPTY) {
					sb.append(" is null ");
					continue;
				} else if (qfm.getOp() == QueryFieldMatch.IS_NOT_EMPTY) {
					sb.append(" is not null ");
					continue;
				} else if (qfm.getOp() == QueryFieldMatch.GREATER_THAN) {
					sb.append(" >");
				} else if (qfm.getOp() == QueryFieldMatch.LESS_THAN) {
					sb.append(" <");
				}

				// Admitting physician text is resolved to user ids, which are written into the
				// query as a list instead of being bound.
				if ((qfm.getOp() == QueryFieldMatch.CONTAINS || qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN) && "admittingPhysician".equals(qfm.getFieldName())) {
					try {

						String userIdStr = getUserIdStr(qfm);
						sb.append("(");
						sb.append(userIdStr);
						
						sb.append(")");

					} catch (NumberFormatException e) {

						
					}
				} else {
					// the value is bound as a named parameter in bindFilter()
					sb.append(" :_f").append(paramIndex).append(" ");
					paramIndex++;
				}

			}

		}
	}

	/**
	 * Binds the _fN placeholders written by applyFilter. It must skip and count exactly the same
	 * matches, or the values would shift onto the wrong placeholders.
	 */
	private void bindFilter(QueryBuilder qb, Query q) {
		int paramIndex = 0;
		for (QueryFieldMatch qfm : qb.getMatches()) {
			if (!qfm.isForm() && qfm.getOp() != QueryFieldMatch.NO_CONDITION) {
				// These operators wrote no placeholder, so they do not advance paramIndex.
				if (qfm.getOp() == QueryFieldMatch.EMPTY || qfm.getOp() == QueryFieldMatch.IS_NOT_EMPTY) {
					continue;
				}
				// Containment values are wrapped in % on both sides for LIKE. For example, "sm" is
				// bound as "%sm%". Admitting physician ids were already written into the query, so
				// nothing is bound for them.
				if (qfm.getOp() == QueryFieldMatch.CONTAINS || qfm.getOp() == QueryFieldMatch.DOES_NOT_CONTAIN) {
					if (!"admittingPhysician".equals(qfm.getFieldName())) {
						q.setParameter("_f" + paramIndex, "%" + String.valueOf(qfm.getTypedValue()) + "%");
						paramIndex++;
					}
				} else {
					q.setParameter("_f" + paramIndex, qfm.getTypedValue());
					paramIndex++;
				}
			}
		}
	}

	/**
	 * Builds a comma-separated list of the ids of users whose usernames contain the match value.
	 * For example, users 3 and 9 give "3,9", and no users give an empty string.
	 */
	private String getUserIdStr(QueryFieldMatch qfm) {
		String userIdStr;
		UserService userService = (UserService) SpringApplicationContext.getBean("userService");
		List<User> users = userService.findUsersByUsernameSubString("%" + qfm.getValue() + "%");

		int count = 0;
		StringBuilder userIds = new StringBuilder("");
		// count tracks how many ids have been written, so the comma is left off after the last
		// one.
		if (users != null) {
			for (User user : users) {
				count++;
				userIds.append(user.getId());
				if (users.size() != count)
					userIds.append(",");
			}
		}
		userIdStr = userIds.toString();
		return userIdStr;
	}
}
