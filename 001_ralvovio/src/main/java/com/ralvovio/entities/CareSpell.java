/*
 * Maps a care spell to the carespell table and to a care-spell XML element at the same time. JPA
 * reads its mapping from the annotated getters, so persistence uses property access, while JAXB
 * reads the fields directly. The two mappings differ: related users and the referrals definition
 * are stored as joins but exported only as usernames and a guid, so setValuesFormXml must run
 * before marshalling. copy and copyDataFrom make shallow copies that share related entities, and
 * compareTo orders spells by modification date.
 */
package com.ralvovio.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * With field access, JAXB binds every field not marked XmlTransient. Unannotated fields such as
 * externalId, modifiedDate, referralsDefinitionGuid and externalcs are therefore written as child
 * elements named after the fields.
 */
@Entity
@Table(name = "carespell")
@XmlRootElement(name = "care-spell")
@XmlAccessorType(XmlAccessType.FIELD)
public class CareSpell implements Serializable, Comparable<CareSpell> {
    private static final long serialVersionUID = -1015952471288508456L;

    /**
     * Defaults to the moment the object is built; both full constructors overwrite it with
     * whatever they are given, null included.
     */
    @XmlAttribute(name = "start-date")
    private Date startDate = new Date();

    /**
     * Kept out of the XML. The getter's join column is neither insertable nor updatable, so
     * setPatient never changes patient_id in the table through this mapping.
     */
    @XmlTransient
    private Patient patient;

    /**
     * Database identity, filled by the IDENTITY column on insert and never exported; it is null on
     * a new spell until it is persisted.
     */
    @XmlTransient
    private Integer id;

    @XmlAttribute(name = "primary-site")
    private String primarySite;

    private String externalId;

    @XmlTransient
    private User primaryClinician;

    /**
     * Filled by setValuesFormXml or its setter; the getter is Transient, so the value is never
     * stored.
     */
    @XmlAttribute(name = "primary-clinician")
    private String primaryClinicianUsername;

    @XmlAttribute
    private String status = "active";

    @XmlTransient
    private User keyWorker;

    @XmlAttribute(name = "key-worker")
    private String keyWorkerUsername;

    /**
     * Drives compareTo, so any spell that gets sorted needs a non-null value here; it defaults to
     * the creation time.
     */
    private Date modifiedDate = new Date();

    /**
     * Cascades every operation from the spell, so persisting, merging or removing a spell does the
     * same to its referral details.
     */
    @XmlElement
    private ReferralDetails referralDetails;

    // Number of images requested; not persisted.
    @XmlTransient
    private Integer countImgRequested;

    // Number of images arrived; not persisted.
    @XmlTransient
    private Integer countImgArrived;

    // Referral date held in memory only.
    @XmlTransient
    private Date referralDate;

    /**
     * A fresh random UUID string for each new object, stored as a unique non-null key. The
     * constructors and both copy methods overwrite it, so a copy shares its source's guid.
     */
    @XmlAttribute
    private String guid = UUID.randomUUID().toString();

    @XmlTransient
    private ReferralsDefinition referralsDefinition;

    /**
     * Exported in place of the referralsDefinition relation; setValuesFormXml fills it from the
     * related definition, and the Transient getter keeps it out of the table.
     */
    private String referralsDefinitionGuid;

    /**
     * Defaults to false, but the constructors accept null and the column is nullable, so readers
     * must allow for a null flag.
     */
    private Boolean externalcs = false;

    public CareSpell() {
    }

    /**
     * Leaves status at active and the related users and referrals definition unset, and takes
     * startDate, modifiedDate and guid as given, replacing the defaults.
     */
    public CareSpell(Patient patient, String primarySite, Date startDate, Date modifiedDate, String guid,
                     Boolean externalcs) {
        this.patient = patient;
        this.primarySite = primarySite;
        this.startDate = startDate;
        this.modifiedDate = modifiedDate;
        this.guid = guid;
        this.externalcs = externalcs;
    }

    public CareSpell(User keyWorker, User primaryClinician, String status, String externalId, Patient patient,
                     String primarySite, Date startDate, Date modifiedDate, String guid, ReferralsDefinition referralsDefinition,
                     Boolean externalcs) {
        this.keyWorker = keyWorker;
        this.primaryClinician = primaryClinician;
        this.status = status;
        this.externalId = externalId;
        this.patient = patient;
        this.primarySite = primarySite;
        this.startDate = startDate;
        this.modifiedDate = modifiedDate;
        this.guid = guid;
        this.referralsDefinition = referralsDefinition;
        this.externalcs = externalcs;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "carespell_id", nullable = false, updatable = false)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "keyWorker_id")
    public User getKeyWorker() {
        return keyWorker;
    }

    public void setKeyWorker(User keyWorker) {
        this.keyWorker = keyWorker;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "primaryClinician_id")
    public User getPrimaryClinician() {
        return primaryClinician;
    }

    public void setPrimaryClinician(User primaryClinician) {
        this.primaryClinician = primaryClinician;
    }

    @Column(name = "status")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Column(name = "carespell_extId")
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    // Loaded with the care spell: the DAOs hand care spells on detached, and the referral
    // reports read the patient from them.
    @JsonIgnore
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "patient_id", insertable = false, updatable = false, nullable = false)
    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    @Column(name = "carespell_site", nullable = false)
    public String getPrimarySite() {
        return primarySite;
    }

    public void setPrimarySite(String primarySite) {
        this.primarySite = primarySite;
    }

    @Column(name = "carespell_start", nullable = false)
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Column(name = "carespell_modified_date", nullable = false)
    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Column(name = "guid", unique = true, nullable = false)
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "PATHWAY_ID")
    public ReferralsDefinition getReferralsDefinition() {
        return referralsDefinition;
    }

    public void setReferralsDefinition(ReferralsDefinition referralsDefinition) {
        this.referralsDefinition = referralsDefinition;
    }

    @Column(name = "isExternalcs", nullable = true)
    public Boolean getExternalcs() {
        return externalcs;
    }

    public void setExternalcs(Boolean externalcs) {
        this.externalcs = externalcs;
    }

    @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    @JoinColumn(name = "REFERRAL_ID")
    public ReferralDetails getReferralDetails() {
        return referralDetails;
    }

    public void setReferralDetails(ReferralDetails referralDetails) {
        this.referralDetails = referralDetails;
    }

    /**
     * Transient getters keep the image counts, the referral date and the exported strings out of
     * the table. These values live only on the object and in the copies that copy or copyDataFrom
     * make.
     */
    @Transient
    public Integer getCountImgRequested() {
        return countImgRequested;
    }

    public void setCountImgRequested(Integer countImgRequested) {
        this.countImgRequested = countImgRequested;
    }

    @Transient
    public Integer getCountImgArrived() {
        return countImgArrived;
    }

    public void setCountImgArrived(Integer countImgArrived) {
        this.countImgArrived = countImgArrived;
    }

    @Transient
    public Date getReferralDate() {
        return referralDate;
    }

    public void setReferralDate(Date referralDate) {
        this.referralDate = referralDate;
    }

    /**
     * Orders spells by modifiedDate, oldest first, so a spell modified earlier returns a negative
     * number against a later one. Both dates are read directly, so a null date on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(CareSpell o) {
        return this.modifiedDate.compareTo(o.modifiedDate);
    }

    @Transient
    public String getPrimaryClinicianUsername() {
        return primaryClinicianUsername;
    }

    public void setPrimaryClinicianUsername(String primaryClinicianUsername) {
        this.primaryClinicianUsername = primaryClinicianUsername;
    }

    @Transient
    public String getKeyWorkerUsername() {
        return keyWorkerUsername;
    }

    public void setKeyWorkerUsername(String keyWorkerUsername) {
        this.keyWorkerUsername = keyWorkerUsername;
    }

    @Transient
    public String getReferralsDefinitionGuid() {
        return referralsDefinitionGuid;
    }

    public void setReferralsDefinitionGuid(String referralsDefinitionGuid) {
        this.referralsDefinitionGuid = referralsDefinitionGuid;
    }

    /**
     * Makes a shallow copy: related users, the referrals definition, referral details and the Date
     * objects are shared, not duplicated. id and guid are copied too, so the copy identifies the
     * same stored row. Patient, externalcs and the three exported strings are not copied; the new
     * object keeps its defaults, so patient is null and externalcs is false.
     */
    public static CareSpell copy(CareSpell cs) {
        CareSpell newCareSpell = new CareSpell();
        newCareSpell.setStartDate(cs.getStartDate());
        newCareSpell.setPrimarySite(cs.getPrimarySite());
        newCareSpell.setExternalId(cs.getExternalId());
        newCareSpell.setPrimaryClinician(cs.getPrimaryClinician());
        newCareSpell.setStatus(cs.getStatus());
        newCareSpell.setKeyWorker(cs.getKeyWorker());
        newCareSpell.setModifiedDate(cs.getModifiedDate());
        newCareSpell.setCountImgRequested(cs.getCountImgRequested());
        newCareSpell.setCountImgArrived(cs.getCountImgArrived());
        newCareSpell.setReferralDate(cs.getReferralDate());
        newCareSpell.setGuid(cs.getGuid());
        newCareSpell.setId(cs.getId());
        newCareSpell.setReferralsDefinition(cs.getReferralsDefinition());
        newCareSpell.setReferralDetails(cs.getReferralDetails());
        return newCareSpell;
    }

    /**
     * Overwrites this spell with the same fields that copy takes, guid included but not the id.
     * This object's id, patient, externalcs and exported strings stay as they were. Afterwards
     * both spells point at one cascading ReferralDetails instance.
     */
    public void copyDataFrom(CareSpell cs) {
        setStartDate(cs.getStartDate());
        setPrimarySite(cs.getPrimarySite());
        setExternalId(cs.getExternalId());
        setPrimaryClinician(cs.getPrimaryClinician());
        setStatus(cs.getStatus());
        setKeyWorker(cs.getKeyWorker());
        setModifiedDate(cs.getModifiedDate());
        setCountImgRequested(cs.getCountImgRequested());
        setCountImgArrived(cs.getCountImgArrived());
        setReferralDate(cs.getReferralDate());
        setGuid(cs.getGuid());
        setReferralsDefinition(cs.getReferralsDefinition());
        setReferralDetails(cs.getReferralDetails());
    }

    /*
     * Copies the usernames of the related users and the referrals definition guid
     * into the fields that are written to XML.
     */
    public void setValuesFormXml() {
        // Each relation is checked separately. A null relation leaves the matching exported string
        // at its previous value rather than clearing it.
        if (primaryClinician != null) {
            primaryClinicianUsername = primaryClinician.getUsername();
        }
        if (keyWorker != null) {
            keyWorkerUsername = keyWorker.getUsername();
        }
        if (referralsDefinition != null) {
            referralsDefinitionGuid = referralsDefinition.getGuid();
        }
        // Passes the same preparation down, so the nested referral-details element is also filled
        // before marshalling.
        if (referralDetails != null) {
            referralDetails.setValuesFormXml();
        }
    }

}
