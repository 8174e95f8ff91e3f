/*
 * Holds a user-built query over form data. The description, target form, ordered field matches,
 * record, patient and header filters, and per-form grouping codes are persisted, while transient
 * fields carry screen state between requests. A page sets newMatch or selectedQFMId and then calls
 * appendNewMatch, appendAllFields, addGroupingCode, removeGroupingCode or removeMatches, which
 * edit the matches list and the groupingCodes map. appendAllFields expands one match into a clone
 * per field, taking field names from fixed maps or from the form domain tree. Static caches built
 * from the application domain supply label lookups, and fresh maps supply dropdown labels.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.util.QBFormFieldsMappingBean;
import com.ralvovio.util.StringUtils;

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
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@Entity
@Table(name = "QueryBuilder")
public class QueryBuilder implements Serializable {

	private static final long serialVersionUID = -8413998495235946896L;

	private Integer id;
	private String description;
	private String formName;
	/**
	 * The 20 is only an initial capacity. List order is written to the child_index column, so a
	 * match's position in this list is its persisted order.
	 */
	private List<QueryFieldMatch> matches = new ArrayList<QueryFieldMatch>(20);
	private String patients_Filter;
	private String records_Filter;
	
	/**
	 * Both dates start as the construction time, so new and copied queries satisfy the non-null
	 * date columns without being set explicitly.
	 */
	private Date creationDate = new Date();
	private Date modifiedDate = new Date();
	private QueryFieldMatch newMatch;
	private ArrayList<QueryBuilder> queryBuilder = new ArrayList<QueryBuilder>();
	private Map<String, String> groupingCodes = new HashMap<>();
    private User owner;
    private String actionHint;
    private int matchIndex;
    private int moveMatchAmmount;
    private String header_Filter;
    private List<Integer> matchIndexes = new ArrayList<>();
    
    public static String ALL_FIELDS = "ALL_FIELDS";
    
    public static String FIELD_PARENT_PATIENT = "patient";
    public static String FIELD_PARENT_CARESPELL = "carespell";
    public static String FIELD_PARENT_MEETING = "meeting";
    
    public static String HEADER_DEFAULT_FILTER = "fieldNames";
        
    private boolean prgRedirect = false;
    private Integer selectedQFMId;
    private QueryFieldMatch selectedMatch;
    private String groupingCodesString;   

    
    /**
     * Filled on the first call to their static getters, then reused by every instance. Nothing in
     * this class rebuilds them once they are filled.
     */
    public static Map<String, Map<String, String>> formDefPathLabelMapByGroup = null;
    public static Map<String, String> formGroupPathLabelMap = null;
  
    @Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}    
    

	
	/**
	 * Copies a query as a new, unsaved one. The id stays null and the dates reset to now through
	 * the field initialisers. Matches are deep-copied through QueryFieldMatch's copy constructor,
	 * and grouping codes go into this object's own map. The owner and the queryBuilder list are
	 * shared with the source.
	 */
	public QueryBuilder(QueryBuilder qb) {
		this.description = qb.getDescription();
		this.formName = qb.getFormName();
		this.owner = qb.getOwner();
		this.patients_Filter = qb.getPatients_Filter();
		this.queryBuilder= qb.getQueryBuilder();
		this.records_Filter = qb.getRecords_Filter();
		this.header_Filter = qb.getHeader_Filter();
		
		List<QueryFieldMatch> qfms = qb.getMatches();
		for (QueryFieldMatch qfm : qfms) {
			this.matches.add(new QueryFieldMatch(qfm));
		}
		
		Set<Map.Entry<String, String>> entrySet = qb.groupingCodes.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			this.groupingCodes.put(entry.getKey(), entry.getValue());
		}
	}

	public QueryBuilder() {
	}

	public QueryBuilder(String description, Date creationDate, Date modifiedDate) {
		super();
		this.description = description;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Keeps the given matches list and groupingCodes map themselves, so later edits through either
	 * the caller or this entity show in both.
	 */
	public QueryBuilder(String description, String formName, List<QueryFieldMatch> matches, Date creationDate,
			Date modifiedDate, User owner, String records_Filter, String patients_Filter, String header_Filter, Map<String, String> groupingCodes) {
		super();
		this.description = description;
		this.formName = formName;
		this.matches = matches;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	    this.owner = owner;
	    this.records_Filter = records_Filter;
	    this.patients_Filter = patients_Filter;
	    this.header_Filter = header_Filter;
	    this.groupingCodes = groupingCodes;
		}

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "query_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "query_desc", nullable = false)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "query_formName")
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Cascade ALL makes saving or deleting the query do the same to its matches. On a one-to-many,
	 * the owner_id join column lives in the match table.
	 */
	@OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
	@JoinColumn(name = "owner_id")
	@OrderColumn(name = "child_index")
	public List<QueryFieldMatch> getMatches() {
		return matches;
	}

	public void setMatches(List<QueryFieldMatch> matches) {
		this.matches = matches;
	}

    @Column(name="query_creationDate", nullable = false)
    public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name="query_modifiedDate", nullable = false)
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="owner_id")
	@XmlTransient
	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/**
	 * The mapping is on this getter and the provider reads through it, so a null filter is both
	 * shown and written as "all".
	 */
	@Column(name = "query_records")
	public String getRecords_Filter() {
		if(records_Filter == null) {
			return "all";
		} else {
		return records_Filter;
		}
	}

	public void setRecords_Filter(String records_Filter) {
		this.records_Filter = records_Filter;
	}
	
	@Column(name="query_patient")	
	public String getPatients_Filter() {
		return patients_Filter;
	}

	public void setPatients_Filter(String patients_Filter) {
		this.patients_Filter = patients_Filter;
	}

	@Column(name="query_show_header")		
	public String getHeader_Filter() {
		// Null, or "0" in any case, falls back to HEADER_DEFAULT_FILTER. For example, a stored "0"
		// reads back as "fieldNames".
		if (header_Filter == null || "0".equalsIgnoreCase(header_Filter)) {
			return HEADER_DEFAULT_FILTER;
		} else {
			return header_Filter;
		}
	}

	public void setHeader_Filter(String header_Filter) {
		this.header_Filter = header_Filter;
	}
 
	/**
	 * Stored in the query_grouping table, with one row per key and the value in group_value.
	 * addGroupingCode adds keys that are form parent names, each with an empty value.
	 */
	@ElementCollection
	@CollectionTable(name="query_grouping", joinColumns=@JoinColumn(name="id"))
	@Column(name="group_value")
	public Map<String, String> getGroupingCodes() {
		return groupingCodes;
	}

	public void setGroupingCodes(Map<String, String> groupingCodes) {
		this.groupingCodes = groupingCodes;
	}
	
	@Transient
	public int getMoveMatchAmmount() {
		return moveMatchAmmount;
	}

	public void setMoveMatchAmmount(int moveMatchAmmount) {
		this.moveMatchAmmount = moveMatchAmmount;
	}

	@Transient
	public int getMatchIndex() {
		return matchIndex;
	}

	public void setMatchIndex(int moveMatchIndex) {
		this.matchIndex = moveMatchIndex;
	}

	@Transient
	public String getActionHint() {
		return actionHint;
	}
	public void setActionHint(String actionHint) {
		this.actionHint = actionHint;
	}
			
	@Transient
	public QueryFieldMatch getNewMatch() {
		return newMatch;
	}

	public void setNewMatch(QueryFieldMatch newMatch) {
		this.newMatch = newMatch;
	}

	/**
	 * A null newMatch is ignored. The same instance is added rather than a copy, so later edits to
	 * newMatch also change the appended match.
	 */
	public void appendNewMatch() {
		if (newMatch != null){
			this.matches.add(newMatch);
		}
	}
	
	/**
	 * Keeps every match whose id differs from selectedQFMId, and the intValue calls require both
	 * ids to be non-null. The list is replaced with a new one. removeGroupingCode must run before
	 * this call, because afterwards the selected match can no longer be found.
	 */
	public void removeMatches() {
		List<QueryFieldMatch> newMatches = new ArrayList<>();
		for (QueryFieldMatch qfm: this.matches) {
			if (qfm.getId().intValue() != this.selectedQFMId.intValue()) {
				newMatches.add(qfm);
			}
		}
		this.matches = newMatches;
	} 
	
	@Transient
	public ArrayList<QueryBuilder> getQueryBuilder() {
		return queryBuilder;
	}

	public void setQueryBuilder(ArrayList<QueryBuilder> queryBuilder) {
		this.queryBuilder = queryBuilder;
	}

	/**
	 * newMatch must be set. Returns true only when its field name equals ALL_FIELDS.
	 */
	public boolean shouldAddAllFields(){
		boolean shouldAddAllFields = false;
		if (QueryBuilder.ALL_FIELDS.equals(this.getNewMatch().getFieldName())) {
			shouldAddAllFields = true;
		}
		return shouldAddAllFields;
	}
	
	/**
	 * Each added match is a clone of newMatch with only its field name changed; form fields also
	 * get their input type. The patient, carespell and meeting parents take names from the
	 * QBFormFieldsMappingBean maps. Any other parent is compared with form definition paths by
	 * walking group, definition, page, section and field, and fields with input type 0 are
	 * skipped. newMatch itself is never added, and an unknown parent adds nothing.
	 */
	public void appendAllFields(FormDomain formDomain) throws CloneNotSupportedException {
		String formName = this.getNewMatch().getFieldParentName();
		if (FIELD_PARENT_PATIENT.equals(formName)) {
			QBFormFieldsMappingBean qb = new QBFormFieldsMappingBean();
			for (String patientFields : qb.getPatientsMap().keySet()) {
				QueryFieldMatch fieldMatch = (QueryFieldMatch)this.getNewMatch().clone();
				fieldMatch.setFieldName(patientFields);

				if (fieldMatch != null){
					this.matches.add(fieldMatch);
				} 
			}			
		} else if (FIELD_PARENT_CARESPELL.equals(formName)) {
			QBFormFieldsMappingBean qb = new QBFormFieldsMappingBean();			
			for (String carespellFields : qb.getCareSpellsMap().keySet()) {
				QueryFieldMatch fieldMatch = (QueryFieldMatch)this.getNewMatch().clone();
				fieldMatch.setFieldName(carespellFields);

				if (fieldMatch != null){
					this.matches.add(fieldMatch);
				}				
			}
		} else if (FIELD_PARENT_MEETING.equals(formName)) {
			QBFormFieldsMappingBean qb = new QBFormFieldsMappingBean();			
			for (String meeetingFields : qb.getMeetingsMap().keySet()) {
				QueryFieldMatch fieldMatch = (QueryFieldMatch)this.getNewMatch().clone();
				fieldMatch.setFieldName(meeetingFields);

				if (fieldMatch != null){
					this.matches.add(fieldMatch);
				}				
			}
		} else {
			// Every child of a section is cast to FormField, so sections must hold only fields.
			for (AFObject formGroup : formDomain.getChildren()) {
				for (AFObject formDef : formGroup.getChildren()) {
					if (formName != null && formName.equals(formDef.getPath().toString())) {
						for (AFObject formPage : formDef.getChildren()) {
				        	for(AFObject formSection : formPage.getChildren()) {
								for(AFObject formFieldObject : formSection.getChildren()) {
									FormField formField = (FormField)formFieldObject;
									if(formField.getInputType().intValue() != FormField.NONE) {
										QueryFieldMatch fieldMatch = (QueryFieldMatch)this.getNewMatch().clone();
										fieldMatch.setFieldName(formField.getName());
										fieldMatch.setInputType(formField.getInputType());

										if (fieldMatch != null){
											this.matches.add(fieldMatch);
										}
									}
								}
							}
						}
					}					
				}
			}			
		}
	}

	@Transient
	public List<Integer> getMatchIndexes() {
		return matchIndexes;
	}

	@Transient
	public void setMatchIndexes(List<Integer> matchIndexes) {
		this.matchIndexes = matchIndexes;
	}
	
	/**
	 * Only form matches get an entry, keyed by parent name with an empty value. Adding another
	 * match on the same form resets that form's code to empty.
	 */
	public void addGroupingCode() {
		if (this.newMatch!=null && newMatch.isForm()) {
			this.groupingCodes.put(newMatch.getFieldParentName(), "");
		}
	}

	/**
	 * Objects.equals lets a null selectedQFMId match a match whose id is null. Only the first hit
	 * is removed.
	 */
	public void removeGroupingCode() {
		for (QueryFieldMatch qfm : this.matches) {
			if (Objects.equals(qfm.getId(), this.selectedQFMId)) {
				this.groupingCodes.remove(qfm.getFieldParentName());
				break;
			}
		}
	}

	@Transient
	public Integer getSelectedQFMId() {
		return selectedQFMId;
	}

	public void setSelectedQFMId(Integer selectedQFMId) {
		this.selectedQFMId = selectedQFMId;
	}

	@Transient
	public QueryFieldMatch getSelectedMatch() {
		return selectedMatch;
	}

	public void setSelectedMatch(QueryFieldMatch selectedMatch) {
		this.selectedMatch = selectedMatch;
	}

	/**
	 * Maps each group path to a map from definition path to label. Definitions with liveStatus 0
	 * are left out, but their group still gets an entry, which may be empty.
	 */
	@Transient
	public static synchronized Map<String, Map<String, String>> getFormDefPathLabelMapByGroup(){
		if (formDefPathLabelMapByGroup == null) {
			Map<String, Map<String, String>> byGroup = new HashMap<>();
			
			for (AFObject formGroup : QueryBuilder.getDomain().getChildren()) {
				byGroup.put(formGroup.getPath().toString(), new HashMap<>());
				for (AFObject def : formGroup.getChildren()) {
					FormDefinition formDef = (FormDefinition)def;
					if (formDef.getLiveStatus() != FormDefinition.TEST_MODE) {
						byGroup.get(formGroup.getPath().toString()).put(formDef.getPath().toString(), formDef.getLabel());
					}
				}			
			}			
			formDefPathLabelMapByGroup = byGroup;
		}
		return formDefPathLabelMapByGroup;
	}

	@Transient
	public static synchronized Map<String, String> getFormGroupPathLabelMap(){
		if (formGroupPathLabelMap == null) {
			Map<String, String> groupLabels = new HashMap<>();
			
			for (AFObject formGroup : QueryBuilder.getDomain().getChildren()) {
				groupLabels.put(formGroup.getPath().toString(), formGroup.getLabel());
			}			
			formGroupPathLabelMap = groupLabels;
		}
		return formGroupPathLabelMap;
	}
	
	@Transient
	public Map<Integer, String> getOutputMap()
	{
		Map<Integer, String> outputMap = new HashMap<>();
		outputMap.put(0,"Yes");
		outputMap.put(1,"No");
		outputMap.put(2,"Code");
		outputMap.put(3,"Desc");
		return outputMap;
	}
	
	@Transient
	public Map<Integer, String> getOpMap()
	{
		Map<Integer, String> OpMap = new HashMap<>();
		// A HashMap keeps no insertion order, so putting 8 first does not make it appear first.
		OpMap.put(8,"- show all -");		
		OpMap.put(0,"is equal to");
		OpMap.put(1,"does not equal");
		OpMap.put(2,"contains");
		OpMap.put(3,"does not contain");
		OpMap.put(4,"is empty");
		OpMap.put(5,"is not empty");
		OpMap.put(6,"is greater than");
		OpMap.put(7,"is less than");
				
		return OpMap;
	}
	
	@Transient
	public Map<Integer,String> getInnerLogicalOprMap()
	{
		Map<Integer,String> innerLogicalOprMap = new HashMap<>();
		// The HTML entity for a non-breaking space, so code 0 renders as a blank choice.
		innerLogicalOprMap.put(0,"&#160;");
		innerLogicalOprMap.put(1, "AND");
		innerLogicalOprMap.put(2, "OR");
		return innerLogicalOprMap;
	}

	@Transient
	public Map<Integer,String> getOuterLogicalOprMap()
	{
		Map<Integer,String> outerLogicalOprMap = new HashMap<>();
		outerLogicalOprMap.put(0,"&#160;");
		outerLogicalOprMap.put(1, "AND");
		outerLogicalOprMap.put(2, "OR");
		return outerLogicalOprMap;
	}
	
	@Transient
	public Map<Integer,String> getSortByOrderMap()
	{
		Map<Integer,String> sortByOrderMap = new HashMap<>();
		sortByOrderMap.put(0,"&#160;");
		sortByOrderMap.put(1, "ASC");
		sortByOrderMap.put(2, "DESC");
		return sortByOrderMap;
	}
	
	/**
	 * The static label caches read the application-wide domain here, while appendAllFields takes
	 * its domain as a parameter.
	 */
	public static FormDomain getDomain() {
		return EMDTApplication.domain;
	}

	@Transient
	public String getGroupingCodesString() {
		return groupingCodesString;
	}

	public void setGroupingCodesString(String groupingCodesString) {
		this.groupingCodesString = groupingCodesString;
	}

	/**
	 * groupingCodesString must be non-null, and the parsed map replaces groupingCodes entirely.
	 * For example, "a=1, b ,,c=2=3" gives a→"1", b→"" and c→"2". Empty pairs are skipped, a
	 * missing value becomes empty, text after a second "=" is dropped, and keys and values are
	 * trimmed. A repeated key keeps its last value.
	 */
	public void convertGroupimgCodeStringToMap() {
		String[] keyValuePairs = this.getGroupingCodesString().split(",");              //split the string to create key-value pairs
	      Map<String,String> map = new HashMap<String,String>();
	      String key;
	      String value;
	      for(String pair : keyValuePairs) {                    //iterate over the pairs
	    	  if (StringUtils.isNotEmpty(pair)) {
		    	  String[] entry = pair.split("=");                   //split the pairs to get key and value 
		          key = entry[0];
		          value = "";
		          if (entry.length > 1) {
		        	  value = entry[1];
		          }
		          map.put(key.trim(), value.trim());          //add them to the hashmap and trim whitespaces
	    	  }
	      }
	      this.setGroupingCodes(map);
	}	
}
