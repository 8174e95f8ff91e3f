/*
 * Maps a referral pathway to the referral_pathways table through JPA property access: the mapping
 * annotations sit on the getters, so the persistence provider reads and writes through them rather
 * than through the fields. Clinicians and the ordered form-or-summary entries are join-table
 * relations. Forms, summaries, group flags and group order are element collections keyed by
 * pathway_id, loaded with the pathway since the DAOs hand it on detached. copy fills this instance from another pathway, and the two conversion methods move
 * the ordered entries between the mapped list and a wrapper list that XML binding can see. A
 * static form list, loaded on demand through FormManager, is shared by every instance.
 */
package com.ralvovio.entities;

import com.ralvovio.autoforms.FormManager;
import com.ralvovio.entities.reports.PatientSummary;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "referral_pathways")
// JSON reads no entity-keyed maps (Jackson has no key deserializer for them); they are still written
@JsonIgnoreProperties(value = { "formsSet", "summaries", "groupMap" }, allowGetters = true)
public class ReferralsDefinition implements Serializable {

	private static final long serialVersionUID = -7599707913370911159L;

	/**
	 * Assigned by the database on insert, so it is null on a new instance until it is persisted.
	 */
	private Integer id;

	private String title;

	private String speciality;

	private Boolean published;

	private Integer hospitalId;

	/**
	 * All collections start empty rather than null, so copy and the conversion loops can iterate
	 * and add to them before any setter has run.
	 */
	private List<User> clinicians = new ArrayList<>();

	private Map<ReferralsDefinitionForms, String> formsSet = new LinkedHashMap<>();

	private Map<PatientSummary, String> summaries = new LinkedHashMap<>();

	/**
	 * Each Boolean value is stored in the cantBeEmpty column of pathway_groups_map, one row per
	 * GroupForms key.
	 */
	private Map<GroupForms, Boolean> groupMap = new LinkedHashMap();

	/**
	 * A TreeMap keeps the Integer keys in ascending order while this instance holds it; the values
	 * are stored in the pathway_group_id column.
	 */
	private Map<Integer, Integer> groupMapOrder = new TreeMap();

	private List<FormSummaryMapOrder> formSummaryMapOrder = new ArrayList<>();

	/**
	 * Not persisted; it mirrors formSummaryMapOrder for XML binding, which skips the mapped list
	 * because that getter is XmlTransient.
	 */
	private List<FormSummaryMapOrderWrapper> formSummaryMapOrderWrapper = new ArrayList<>();

	/**
	 * A primitive int behind an Integer getter and setter, so it is 0 on a new instance until it
	 * is set.
	 */
	private int orderIndex;

	/**
	 * Both dates default to construction time; their columns are non-null, so they must stay set
	 * before a save.
	 */
	private Date creationDate = new Date();

	private Date modifiedDate = new Date();

	public ReferralsDefinition() {

	}

	/**
	 * Leaves every other field at its default, including a fresh guid and empty collections.
	 */
	public ReferralsDefinition(String title, Date creationDate, Date modifiedDate) {
		this.title = title;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Stores the passed collections by reference, so later changes the caller makes to them show
	 * in this entity; the wrapper list stays empty.
	 */
	public ReferralsDefinition(String title, String speciality, Boolean published, List<User> clinicians,
			Map<ReferralsDefinitionForms, String> formsSet, Integer hospitalId, Map<GroupForms, Boolean> groupMap,
			Map<Integer, Integer> groupMapOrder, Map<PatientSummary, String> summaries,
			List<FormSummaryMapOrder> formSummaryMapOrder, Integer orderIndex, Date creationDate, Date modifiedDate) {
		this.title = title;
		this.speciality = speciality;
		this.published = published;
		this.clinicians = clinicians;
		this.formsSet = formsSet;
		this.hospitalId = hospitalId;
		this.groupMap = groupMap;
		this.groupMapOrder = groupMapOrder;
		this.summaries = summaries;
		this.formSummaryMapOrder = formSummaryMapOrder;
		this.orderIndex = orderIndex;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	/**
	 * pathway_id is not updatable, so a changed id is never written by an update.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pathway_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The column takes at most 100 characters and no null.
	 */
	@Column(name = "title", nullable = false, length = 100)
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "speciality")
	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	@Column(name = "isPublished")
	public Boolean getPublished() {
		return published;
	}

	public void setPublished(Boolean published) {
		this.published = published;
	}

	/**
	 * The eager subselect fetch loads the clinicians of all loaded pathways in one extra query;
	 * child_index stores each user's list position, so the order survives a reload.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "pathway_clinicians", joinColumns = @JoinColumn(name = "pathway_id", nullable = false), inverseJoinColumns = @JoinColumn(name = "user_id", nullable = false))
	@Fetch(FetchMode.SUBSELECT)
	@OrderColumn(name = "child_index")
	public List<User> getClinicians() {
		return clinicians;
	}

	public void setClinicians(List<User> clinicians) {
		this.clinicians = clinicians;
	}

	/**
	 * Each entry becomes a pathway_form_map row: the key is a ReferralsDefinitionForms entity and
	 * the String value goes into Form_name.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@CollectionTable(name = "pathway_form_map", joinColumns = @JoinColumn(name = "pathway_id"))
	@Column(name = "Form_name")
	public Map<ReferralsDefinitionForms, String> getFormsSet() {
		return formsSet;
	}

	public void setFormsSet(Map<ReferralsDefinitionForms, String> formsSet) {
		this.formsSet = formsSet;
	}

	@Column(name = "hospital_id")
	public Integer getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Integer hospitalId) {
		this.hospitalId = hospitalId;
	}

	/**
	 * XmlTransient keeps the group map out of XML binding while it is still persisted.
	 */
	@XmlTransient
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@CollectionTable(name = "pathway_groups_map", joinColumns = @JoinColumn(name = "pathway_id"))
	@Column(name = "cantBeEmpty")
	public Map<GroupForms, Boolean> getGroupMap() {
		return groupMap;
	}

	public void setGroupMap(Map<GroupForms, Boolean> groupMap) {
		this.groupMap = groupMap;
	}

	@XmlTransient
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@CollectionTable(name = "pathway_groups_map_order", joinColumns = @JoinColumn(name = "pathway_id"))
	@Column(name = "pathway_group_id")
	public Map<Integer, Integer> getGroupMapOrder() {
		return groupMapOrder;
	}

	public void setGroupMapOrder(Map<Integer, Integer> groupMapOrder) {
		this.groupMapOrder = groupMapOrder;
	}

	/**
	 * Keys are PatientSummary objects, and each value is stored in summary_name.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@CollectionTable(name = "pathway_summaries", joinColumns = @JoinColumn(name = "pathway_id"))
	@Column(name = "summary_name")
	public Map<PatientSummary, String> getSummaries() {
		return summaries;
	}

	public void setSummaries(Map<PatientSummary, String> summaries) {
		this.summaries = summaries;
	}

	/**
	 * Cascade ALL means persisting, merging or removing the pathway does the same to these
	 * entries, including the fresh copies made by copy; child_index keeps the list order.
	 */
	@XmlTransient
	@ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinTable(name = "pathway_FormSummary_map_order", joinColumns = @JoinColumn(name = "pathway_id", nullable = false), inverseJoinColumns = @JoinColumn(name = "pathway_FormSummary_id", nullable = false))
	@Fetch(FetchMode.SUBSELECT)
	@OrderColumn(name = "child_index")
	public List<FormSummaryMapOrder> getFormSummaryMapOrder() {
		return formSummaryMapOrder;
	}

	public void setFormSummaryMapOrder(List<FormSummaryMapOrder> formSummaryMapOrder) {
		this.formSummaryMapOrder = formSummaryMapOrder;
	}

	@Column(name = "orderIndex")
	public Integer getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	@Column(name = "creation_date", nullable = false)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "modified_date", nullable = false)
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Static, so all instances share it and it is not an entity property; it starts as null, so the
	 * first getFormList call loads it.
	 */
	private static Map<String, Integer> formList = null;

	/**
	 * Each new instance gets a random UUID; the column is unique and non-null, and copy never
	 * carries it over, so a copied pathway keeps its own value.
	 */
	private String guid = UUID.randomUUID().toString();

	@Column(name = "guid", unique = true, nullable = false)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Transient, so it is not mapped. It builds one wrapper per mapped entry by copying seven
	 * fields, then puts them in a fresh list held by the wrapper field and returns that same list,
	 * so each call rebuilds one wrapper for every entry.
	 */
	@Transient
	public List<FormSummaryMapOrderWrapper> getFormSummaryMapOrderWrapper() {
		formSummaryMapOrderWrapper = new ArrayList<>();
		for (FormSummaryMapOrder fsmo : formSummaryMapOrder) {
			FormSummaryMapOrderWrapper fsmow = new FormSummaryMapOrderWrapper();
			fsmow.setFormFullPath(fsmo.getFormFullPath());
			fsmow.setFormOrSummaryName(fsmo.getFormOrSummaryName());
			fsmow.setGroupName(fsmo.getGroupName());
			fsmow.setLocation(fsmo.getLocation());
			fsmow.setName(fsmo.getName());
			fsmow.setSummaryId(fsmo.getSummaryId());
			fsmow.setType(fsmo.getType());

			formSummaryMapOrderWrapper.add(fsmow);
		}
		return formSummaryMapOrderWrapper;
	}

	public void setFormSummaryMapOrderWrapper(List<FormSummaryMapOrderWrapper> formSummaryMapOrderWrapper) {
		this.formSummaryMapOrderWrapper = formSummaryMapOrderWrapper;
	}

	/**
	 * Builds wrappers from the mapped entries field by field, returns nothing, and appends them to
	 * whatever the wrapper list already holds.
	 */
	public void setFormSummaryMapOrderWrapperList() {
		for (FormSummaryMapOrder fsmo : formSummaryMapOrder) {
			FormSummaryMapOrderWrapper fsmow = new FormSummaryMapOrderWrapper();
			fsmow.setFormFullPath(fsmo.getFormFullPath());
			fsmow.setFormOrSummaryName(fsmo.getFormOrSummaryName());
			fsmow.setGroupName(fsmo.getGroupName());
			fsmow.setLocation(fsmo.getLocation());
			fsmow.setName(fsmo.getName());
			fsmow.setSummaryId(fsmo.getSummaryId());
			fsmow.setType(fsmo.getType());

			formSummaryMapOrderWrapper.add(fsmow);
		}
	}

	/**
	 * Does the reverse of the method above: it turns each wrapper into a new FormSummaryMapOrder
	 * and appends it to the mapped list; the cascade persists these new entries with the pathway.
	 */
	public void setFormSummaryMapOrderList() {
		for (FormSummaryMapOrderWrapper fsmow : formSummaryMapOrderWrapper) {
			FormSummaryMapOrder fsmo = new FormSummaryMapOrder();
			fsmo.setFormFullPath(fsmow.getFormFullPath());
			fsmo.setFormOrSummaryName(fsmow.getFormOrSummaryName());
			fsmo.setGroupName(fsmow.getGroupName());
			fsmo.setLocation(fsmow.getLocation());
			fsmo.setName(fsmow.getName());
			fsmo.setSummaryId(fsmow.getSummaryId());
			fsmo.setType(fsmow.getType());

			formSummaryMapOrder.add(fsmo);
		}
	}

	/**
	 * Copies another pathway's content into this one and leaves the id, title, guid and both dates
	 * as they are.
	 */
	public void copy(ReferralsDefinition referralsDefinition) {
		setSpeciality(referralsDefinition.getSpeciality());
		setPublished(referralsDefinition.getPublished());
		setHospitalId(referralsDefinition.getHospitalId());

		// Clinicians are replaced by a new list, and the same User objects are shared with
		// the source.
		setClinicians(new ArrayList<>(referralsDefinition.getClinicians()));

		setOrderIndex(referralsDefinition.getOrderIndex());

		// Each form key becomes a new ReferralsDefinitionForms filled by copy, so it has no
		// formsId and is saved as a separate row; the String values are reused.
		Map<ReferralsDefinitionForms, String> formsSet = new LinkedHashMap<>();
		for (Map.Entry<ReferralsDefinitionForms, String> entrySet : referralsDefinition.getFormsSet().entrySet()) {
			ReferralsDefinitionForms referralsDefinitionForms = new ReferralsDefinitionForms();

			referralsDefinitionForms.copy(entrySet.getKey());

			formsSet.put(referralsDefinitionForms, entrySet.getValue());
		}
		setFormsSet(formsSet);

		// Summaries and groupMap get new maps, but the source's key objects are reused, so only
		// the map containers are new.
		Map<PatientSummary, String> summaries = new LinkedHashMap<>();
		for (Map.Entry<PatientSummary, String> entrySet : referralsDefinition.getSummaries().entrySet()) {
			summaries.put(entrySet.getKey(), entrySet.getValue());
		}
		setSummaries(summaries);

		Map<GroupForms, Boolean> groupMap = new LinkedHashMap<>();
		for (Map.Entry<GroupForms, Boolean> entrySet : referralsDefinition.getGroupMap().entrySet()) {
			groupMap.put(entrySet.getKey(), entrySet.getValue());
		}
		setGroupMap(groupMap);

		// A TreeMap again, so source keys 3, 1, 2 are held here as 1, 2, 3.
		Map<Integer, Integer> groupMapOrder = new TreeMap();
		for (Map.Entry<Integer, Integer> entrySet : referralsDefinition.getGroupMapOrder().entrySet()) {
			groupMapOrder.put(entrySet.getKey(), entrySet.getValue());
		}
		setGroupMapOrder(groupMapOrder);

		// Each entry is copied into a new FormSummaryMapOrder, so this pathway shares no entry
		// rows with the source.
		List<FormSummaryMapOrder> formSummaryMapOrder = new ArrayList<>();
		for (FormSummaryMapOrder entry : referralsDefinition.getFormSummaryMapOrder()) {
			FormSummaryMapOrder fSMO = new FormSummaryMapOrder();
			fSMO.copy(entry);
			formSummaryMapOrder.add(fSMO);
		}
		setFormSummaryMapOrder(formSummaryMapOrder);
	}

	/**
	 * Returns the shared map and loads it through FormManager with the argument EMDT only when the
	 * field is null; because the field starts as null, that load runs on the first call and again
	 * after setFormList(null).
	 */
	public static Map<String, Integer> getFormList() {
		if (formList == null) {
			FormManager formManager = new FormManager();
			formList = formManager.listAllForms("EMDT");
		}

		return formList;
	}

	/**
	 * Replaces the map for every instance; passing null makes the next getFormList call load it
	 * again.
	 */
	public static void setFormList(Map<String, Integer> formList) {
		ReferralsDefinition.formList = formList;
	}

}
