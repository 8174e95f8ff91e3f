/*
 * Persistent row in pathway_FormSummary_Map that places a named form or summary at a location
 * within a group, pointing either at a summary by summaryId or at a form by its full path. Three
 * transient getters compute their result on each call rather than returning what was set:
 * getFormExists and getFilterFormId consult the form map held by ReferralsDefinition, and
 * getSummaryGuid loads the summary through the patientSummaryService bean. getFilterFormId calls
 * getFormExists first, so a lookup miss there can clear and refetch that shared form map before
 * the id is read.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;

@Entity
@Table(name = "pathway_FormSummary_Map")
public class FormSummaryMapOrder implements Serializable {

  private static final long serialVersionUID = -4961931357116171504L;
  
  private Integer formSummaryId;
  private String name;
  private String type;
  private Integer location;
  private String groupName;
  private String formOrSummaryName;
  private Integer summaryId;
  private String formFullPath;
  
  /**
   * The initial false is overwritten on every getFormExists call, so a value passed to
   * setFormExists is never what the getter returns.
   */
  private Boolean formExists = false;
  private Integer filterFormId;
  private String summaryGuid;
  
  /* default constructor for hibernate */
  public FormSummaryMapOrder() {
    super();
  }
  /**
   * Builds an entry with summaryId and formFullPath left null, so getFormExists treats it as
   * existing.
   */
  public FormSummaryMapOrder(String name, String type, Integer location, String groupName, String formOrSummaryName) {
    this.name = name;
    this.type = type;
    this.location = location;
    this.groupName = groupName;
    this.formOrSummaryName = formOrSummaryName;
  }

  /**
   * Constructor
   */
  public FormSummaryMapOrder(String name, String type, Integer location, String groupName, String formOrSummaryName, Integer summaryId, String formFullPath) {
    this.name = name;
    this.type = type;
    this.location = location;
    this.groupName = groupName;
    this.formOrSummaryName = formOrSummaryName;
    this.summaryId = summaryId;
    this.formFullPath = formFullPath;
  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "pathway_FormSummary_id", nullable = false, updatable = false)
  public Integer getFormSummaryId() {
    return formSummaryId;
  }

  public void setFormSummaryId(Integer id) {
    this.formSummaryId = id;
  }

  @Column(name = "name", nullable = false, length = 100)
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Column(name = "type", nullable = false)
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Column(name = "location", nullable = false)
  public Integer getLocation() {
    return location;
  }

  public void setLocation(Integer location) {
    this.location = location;
  }

  @Column(name = "groupName", nullable = false)
  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  @Column(name = "formOrSummaryName", nullable = false, length = 100)
  public String getFormOrSummaryName() {
    return formOrSummaryName;
  }

  public void setFormOrSummaryName(String formOrSummaryName) {
    this.formOrSummaryName = formOrSummaryName;
  }

  @Column(name = "summaryId")
  public Integer getSummaryId() {
    return summaryId;
  }

  public void setSummaryId(Integer summaryId) {
    this.summaryId = summaryId;
  }

  @Column(name = "formFullPath", length = 512)
  public String getFormFullPath() {
    return formFullPath;
  }

  public void setFormFullPath(String formFullPath) {
    this.formFullPath = formFullPath;
  }
  
  /**
   * Entries with a summaryId, or with no form path, count as existing. Otherwise the path is
   * looked up in ReferralsDefinition's form map; on a miss the map is set to null and fetched
   * again, giving one second lookup before false is returned.
   */
  @Transient
  public Boolean getFormExists() {
    formExists = false;
    if (summaryId == null && !StringUtils.isEmpty(getFormFullPath())) {
      // determine if form exists
      if (ReferralsDefinition.getFormList().containsKey(getFormFullPath())) {
        formExists = true;
      }
      if (!formExists) {
        // reset the cached form list and look the form up again
        ReferralsDefinition.setFormList(null);
        if (ReferralsDefinition.getFormList().containsKey(getFormFullPath())) {
          formExists = true;
        }
      }
    } else {
      formExists = true; // summaries and entries without a form path always count as existing
    }
    return formExists;
  }

  public void setFormExists(Boolean formExists) {
    this.formExists = formExists;
  }

  @Transient
  public Integer getFilterFormId() {
    // Reuses the existence check, so a path missing from the map yields null here instead of an
    // id.
    if (getSummaryId() == null && !StringUtils.isEmpty(getFormFullPath()) && getFormExists()) {
      filterFormId = ReferralsDefinition.getFormList().get(getFormFullPath());
    } else {
      filterFormId = null;
    }
    return filterFormId;
  }

  public void setFilterFormId(Integer filterFormId) {
    this.filterFormId = filterFormId;
  }

  @Transient 
  public String getSummaryGuid() {
    if (getSummaryId() != null) { // need to get the guid for this summary
      // The service is fetched from the Spring context and the summary loaded on every call;
      // without a summaryId the getter returns whatever setSummaryGuid last stored, null by
      // default.
      PatientSummaryService patientSummaryService = (PatientSummaryService) SpringApplicationContext.getBean("patientSummaryService");
      PatientSummary ps = patientSummaryService.load(getSummaryId());
      summaryGuid = ps.getGuid();
    }
    return summaryGuid;
  }

  public void setSummaryGuid(String summaryGuid) {
    this.summaryGuid = summaryGuid;
  }

  /**
   * Copies the seven persisted attributes except the generated key, so the receiver keeps its own
   * formSummaryId; transient fields are not copied.
   */
  public void copy(FormSummaryMapOrder formSummaryMapOrder) {
    setName(formSummaryMapOrder.getName());
    setType(formSummaryMapOrder.getType());
    setLocation(formSummaryMapOrder.getLocation());
    setGroupName(formSummaryMapOrder.getGroupName());
    setFormOrSummaryName(formSummaryMapOrder.getFormOrSummaryName());
    setSummaryId(formSummaryMapOrder.getSummaryId());
    setFormFullPath(formSummaryMapOrder.getFormFullPath());
  }
}
