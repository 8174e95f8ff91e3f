/*
 * Holds one patient's demographic, contact, GP and next-of-kin details as a JPA entity mapped to
 * the patient table and as a JAXB type for XML, along with the patient's ordered list of care
 * spells. The persistence mapping sits on the getters, so JPA reads and writes through them, while
 * XML binding reads the fields directly; setters therefore carry side effects such as recomputing
 * the cached age. Care spells are attached through addCareSpell or addCareSpellForReferrals, which
 * set the back reference, and are found by id, site, guid or pathway. Several transient getters
 * derive display values or look up Spring beans at call time, and the copy methods bring data in
 * from PAS records, GP records or another patient.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.UserService;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@Entity
@Table(name = "patient")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Patient implements Comparable, Serializable {

	private static final long serialVersionUID = -1156806618976898220L;
	/**
	 * Sex, title, NHS and hospital numbers, the two dates, guid and the referral flags are XML
	 * attributes; the unannotated fields become child elements by JAXB default.
	 */
	@XmlAttribute
	private String sex;
	@XmlAttribute
	private String title;
	@XmlAttribute
	private String nhsNumber;
	@XmlAttribute
	private String hospitalNumber;
	private String mobilePhoneNumber;
	private String assessmentPlan;
	private String forename;
	private String surname;
	private String middleNames;
	private String address;
	private String postcode;
	private String country;
	private String homePhoneNumber;
	private String emailAddress;
	private String workPhoneNumber;
	/**
	 * Written only by setFullName and the full constructor; getFullName never reads it and
	 * rebuilds the name from its parts, and XML skips it.
	 */
	@XmlTransient
	private String fullName;
	@XmlTransient
	private String tumourGroup;
	@XmlTransient
	private String manOrWoman;
	@XmlTransient
	private String heOrShe;
	@XmlAttribute
	private Date dateOfBirth;
	@XmlAttribute
	private Date dateOfDeath;
	/**
	 * Database-generated key, null until the entity is inserted, which is why equals falls back to
	 * NHS and hospital numbers; kept out of XML.
	 */
	@XmlTransient
	private Integer id;
	private String imageUrl;

	private String gpSurname;
	private String gpForename;
	private String gpTelephoneNumber;
	private String gpFaxNumber;
	private String gpSurgeryAddress;
	private String gpPostcode;
	private String gpEmailAddress;
	private String gpGmpCode;
	private String gpPracticeCode;
	private String gpPracticeName;
	private String gpPctCode;
	private String gpPctName;

	private String nationality;
	private String language;
	private String religion;
	private String ethnicity;
	private String overseasVisitor;
	private String registeredDisabled;
	private String occupation;
	private String maritalStatus;
	private String nokSurname;
	private String nokForenames;
	private String nokAddress;
	private String nokPostcode;
	private String nokCountry;
	private String nokTelephoneNumber1;
	private String nokTelephoneNumber2;
	private String primaryTumourGroup;
    private String referrerName;
    private String nokRelationship;
    
    
	/**
	 * Cache filled by getPrimaryClinicianInCSMatchesMeetingTG or copied in from another patient;
	 * it keeps its last value when no matching care spell is found.
	 */
	private String primaryClinicianInCSMatchesMeetingTG;
	private Integer admittingPhysician;
	/**
	 * Age in whole years, refreshed only when setDateOfBirth, setDateOfDeath or the PAS copy runs,
	 * not as time passes; kept out of XML.
	 */
	@XmlTransient
	private int currentAge;
	
	private String referredHospitalName;
	/**
	 * Serialized as repeated care-spell elements; starts as an empty list so the add methods and
	 * lookups can iterate without a null check, unless setCareSpells or the full constructor
	 * supplies null.
	 */
	@XmlElement(name = "care-spell")
    private List <CareSpell> careSpells = new ArrayList<CareSpell>();
    private Integer referralStatus;
    private String primaryClinicianInReferrals;
	
	/**
	 * Both timestamps default to construction time; when JPA loads a row it replaces them through
	 * the setters with the stored values.
	 */
	private Date creationDate = new Date();
    private Date modifiedDate = new Date();
    /**
     * Each new instance gets a random UUID; the column is declared unique and not null, and copy
     * carries the same guid over to its result.
     */
    @XmlAttribute
    private String guid = UUID.randomUUID().toString();  // Unique string ID
    /**
     * Defaults to ReferralsUtil.MEDIUM because the priority column is declared not null and
     * getPriorityString compares against it without a null check.
     */
    private Integer priority = ReferralsUtil.MEDIUM;
    @XmlAttribute
    private boolean referredOut = false;
    @XmlAttribute
    private boolean externalPatient = false;
    /**
     * Boxed so a loaded row may leave it null; getDeathIndicator turns null into false.
     */
    private Boolean deathIndicator = false;
    private String allergies;
	
	public Patient(){
	}
	public Patient(String guid, Integer priority){
		// Every other field keeps its declared default, including the empty care-spell list,
		// MEDIUM-free override here, and creation and modified timestamps of now.
		this.guid = guid;
		this.priority = priority;
	}
	public Patient(String referrerName, Date dateOfDeath, Date dateOfBirth,
			String forename, String middleNames, String nhsNumber,
			String surname, String title, String fullName, String address,
			String country, String gpFaxNumber, String gpForename,
			String gpPostcode, String gpSurgeryAddress, String gpSurname,
			String gpTelephoneNumber, String gpEmailAddress, String gpGmpCode,
			String gpPracticeCode, String gpPracticeName, String gpPctCode,
			String gpPctName, String homePhoneNumber, String postcode, String sex,
			String hospitalNumber, String emailAddress, String imageUrl,
			String assessmentPlan, String mobilePhoneNumber,
			String ethnicity, String language, String maritalStatus, String nationality,
			String nokAddress, String nokCountry, String nokForenames,
			String nokPostcode, String nokSurname, String nokTelephoneNumber1,
			String nokTelephoneNumber2, String nokRelationship, String occupation,
			String overseasVisitor, String registeredDisabled, String religion,
			List <CareSpell> careSpells, Integer admittingPhysician,
			String workPhoneNumber, String guid, Date creationDate, Date modifiedDate, Integer priority, Boolean deathIndicator) {
		// Assigns fields directly without setters, so currentAge stays 0 and an empty NHS number
		// is kept as given. careSpells is the caller's own list, and spells in it keep whatever
		// patient reference they already had; fullName is stored but getFullName still derives the
		// name from its parts.
		super();
		this.referrerName = referrerName;
		this.dateOfDeath = dateOfDeath;
		this.dateOfBirth = dateOfBirth;
		this.forename = forename;
		this.middleNames = middleNames;
		this.nhsNumber = nhsNumber;
		this.surname = surname;
		this.title = title;
		this.fullName = fullName;
		this.address = address;
		this.country = country;
		this.gpFaxNumber = gpFaxNumber;
		this.gpForename = gpForename;
		this.gpPostcode = gpPostcode;
		this.gpSurgeryAddress = gpSurgeryAddress;
		this.gpSurname = gpSurname;
		this.gpTelephoneNumber = gpTelephoneNumber;
		this.gpEmailAddress = gpEmailAddress;
		this.gpGmpCode = gpGmpCode;
		this.gpPracticeCode = gpPracticeCode;
		this.gpPracticeName = gpPracticeName;
		this.gpPctCode = gpPctCode;
		this.gpPctName = gpPctName;
		this.homePhoneNumber = homePhoneNumber;
		this.postcode = postcode;
		this.sex = sex;
		this.hospitalNumber = hospitalNumber;
		this.emailAddress = emailAddress;
		this.imageUrl = imageUrl;
		this.assessmentPlan = assessmentPlan;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.ethnicity = ethnicity;
		this.language = language;
		this.maritalStatus = maritalStatus;
		this.nationality = nationality;
		this.nokAddress = nokAddress;
		this.nokCountry = nokCountry;
		this.nokForenames = nokForenames;
		this.nokPostcode = nokPostcode;
		this.nokSurname = nokSurname;
		this.nokTelephoneNumber1 = nokTelephoneNumber1;
		this.nokTelephoneNumber2 = nokTelephoneNumber2;
		this.nokRelationship = nokRelationship;
		this.occupation = occupation;
		this.overseasVisitor = overseasVisitor;
		this.registeredDisabled = registeredDisabled;
		this.religion = religion;
		this.careSpells = careSpells;
		this.admittingPhysician = admittingPhysician;
		this.workPhoneNumber = workPhoneNumber;
		this.guid = guid;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
		this.priority = priority;
		this.deathIndicator = deathIndicator;
	}
	/**
	 * @return Returns the id.
	 */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "patient_id", nullable = false, updatable = false)
    public Integer getId() {
        // Null on new instances until the insert; copy carries it over, so a copy shares its
        // source's identity under equals.
        return id;
    }

	
	/**
	 * @param id The id to set.
	 */
	 public void setId(Integer id) {
	        this.id = id;
	    }

	 
	 
	 
	@Column(name="patient_referrer")                     // Referrer name
    public String getReferrerName() {
		return referrerName;
	}
	public void setReferrerName(String referrerName) {
		this.referrerName = referrerName;
	}
	
	@Column(name="patient_dod")
	public Date getDateOfDeath() {
		return dateOfDeath;
	}

	public void setDateOfDeath(Date dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
		// Recomputes age against the new date of death, or against now when it is null. If this
		// runs before the birth date is set the result is 0 until setDateOfBirth recomputes it.
		this.setCurrentAge(calculateCurrentAge());
	}

	/**
	 * @return Returns the dateOfBirth.
	 */
	@Column(name="patient_dob")
	public Date getDateOfBirth() {
		return dateOfBirth;
	}


	/**
	 * @param dateOfBirth The dateOfBirth to set.
	 */

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
		// Each date setter recomputes from both fields, so the cached age is right after JPA loads
		// the row through these setters, whichever of the two it calls first.
		this.setCurrentAge(calculateCurrentAge());
	}


	/**
	 * @return Returns the forname.
	 */
	@Column(name="patient_forename")
	public String getForename() {
		return forename;
	}


	/**
	 * @param forname The forname to set.
	 */
	public void setForename(String forname) {
		this.forename = forname;
	}


	/**
	 * @return Returns the middleName.
	 */
	@Column(name="patient_middleName")
	public String getMiddleNames() {
		return middleNames;
	}


	/**
	 * @param middleName The middleName to set.
	 */
	public void setMiddleNames(String middleName) {
		this.middleNames = middleName;
	}


	/**
	 * @return Returns the nhsNumber.
	 */
	@Column(name="patient_nhsNum")
	public String getNhsNumber() {
		return nhsNumber;
	}


	/**
	 * @param nhsNumber The nhsNumber to set.



	 */
	public void setNhsNumber(String nhsNumber) {
		// Values StringUtils.isEmpty reports as empty are stored as null, so equals never matches
		// two patients on an empty NHS number and falls through to hospital numbers instead.
		if (StringUtils.isEmpty(nhsNumber)){
			nhsNumber = null;
		}
		this.nhsNumber = nhsNumber;
	}


	/**
	 * @return Returns the surname.
	 */
	@Column(name="patient_surname")
	public String getSurname() {
		return surname;
	}


	/**
	 * @param surname The surname to set.
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}


	/**
	 * @return Returns the title.
	 */
	@Column(name="patient_title")
	public String getTitle() {
		return title;
	}


	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * @return Returns the fullName.

	 */
	@Column(name="patient_fullname")
	public String getFullName() {
		// Built from forename, middle names and surname, each left out when empty, so the
		// persisted column is always derived. Example: forename "A" and surname "C" give "A C"; a
		// forename "A" alone gives "A " with a trailing space, and no parts give "".
		return
		 (StringUtils.isNotEmpty(forename) ? forename+" " : "")
		+ (StringUtils.isNotEmpty(middleNames) ? middleNames+" " : "")
		+ (StringUtils.isNotEmpty(surname) ? surname : "");
				}

	/**
	 * @param fullName The fullName to set.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	/**
	 * @return Returns the address.
	 */
	@Column(name="patient_address")
	public String getAddress() {
		return address;
	}


	/**
	 * @param address The address to set.
	 */
	public void setAddress(String address) {
		this.address = address;
	}


	/**
	 * @return Returns the country.
	 */
	@Column(name="patient_country")
	public String getCountry() {
		return country;
	}


	/**
	 * @param country The country to set.
	 */
	public void setCountry(String country) {
		this.country = country;
	}


	/**
	 * @return Returns the gpFax.
	 */
	@Column(name="patient_gpfax")
	public String getGpFaxNumber() {
		return gpFaxNumber;
	}


	/**
	 * @param gpFax The gpFax to set.
	 */
	public void setGpFaxNumber(String gpFax) {
		this.gpFaxNumber = gpFax;
	}


	/**
	 * @return Returns the gpForname.
	 */
	@Column(name="patient_gpForename")
	public String getGpForename() {
		return gpForename;
	}


	/**
	 * @param gpForname The gpForname to set.
	 */
	public void setGpForename(String gpForname) {
		this.gpForename = gpForname;
	}



	/**
	 * @return Returns the gpPostcode.
	 */
	@Column(name="patient_gpPostcode")
    public String getGpPostcode() {
		return gpPostcode;
	}


	/**
	 * @param gpPostcode The gpPostcode to set.
	 */
	public void setGpPostcode(String gpPostcode) {
		this.gpPostcode = gpPostcode;
	}


	/**
	 * @return Returns the gpSurgeryAddress.
	 */
	@Column(name="patient_gpSurAdd")
	public String getGpSurgeryAddress() {
		return gpSurgeryAddress;
	}


	/**
	 * @param gpSurgeryAddress The gpSurgeryAddress to set.
	 */
	public void setGpSurgeryAddress(String gpSurgeryAddress) {
		this.gpSurgeryAddress = gpSurgeryAddress;
	}


	/**
	 * @return Returns the gpSurname.
	 */
	@Column(name="patient_gpSurname")
	public String getGpSurname() {
		return gpSurname;
	}


	/**
	 * @param gpSurname The gpSurname to set.
	 */
	public void setGpSurname(String gpSurname) {
		this.gpSurname = gpSurname;
	}


	/**
	 * @return Returns the gpTelephoneNumber.
	 */
	@Column(name="patient_gpTelNum")
	public String getGpTelephoneNumber() {
		return gpTelephoneNumber;
	}


	/**
	 * @param gpTelephoneNumber The gpTelephoneNumber to set.
	 */
	public void setGpTelephoneNumber(String gpTelephoneNumber) {
		this.gpTelephoneNumber = gpTelephoneNumber;
	}


	/**
	 * @return Returns the gpEmailAddress.
	 */
	@Column(name="patient_gpEmailAddress")
	public String getGpEmailAddress() {
		return gpEmailAddress;
	}


	/**
	 * @param gpEmailAddress The gpEmailAddress to set.
	 */
	public void setGpEmailAddress(String gpEmailAddress) {
		this.gpEmailAddress = gpEmailAddress;
	}


	/**
	 * @return Returns the gpGmpCode.
	 */
	@Column(name="patient_gpGMPCode")
	public String getGpGmpCode() {
		return gpGmpCode;
	}


	/**
	 * @param gpGmpCode The gpGmpCode to set.
	 */
	public void setGpGmpCode(String gpGmpCode) {
		this.gpGmpCode = gpGmpCode;
	}


	/**
	 * @return Returns the gpPracticeCode.
	 */
	@Column(name="patient_gpPracticeCode")
	public String getGpPracticeCode() {
		return gpPracticeCode;
	}


	/**
	 * @param gpPracticeCode The gpPracticeCode to set.
	 */
	public void setGpPracticeCode(String gpPracticeCode) {
		this.gpPracticeCode = gpPracticeCode;
	}


	/**
	 * @return Returns the gpPracticeName.
	 */
	@Column(name="patient_gpPracticeName")
	public String getGpPracticeName() {
		return gpPracticeName;
	}


	/**
	 * @param practiceName The gpPracticeName to set.
	 */
	public void setGpPracticeName(String practiceName) {
		gpPracticeName = practiceName;
	}


	/**
	 * @return Returns the gpPctCode.
	 */
	@Column(name="patient_gpPCTCode")
	public String getGpPctCode() {
		return gpPctCode;
	}


	/**
	 * @param gpPctCode The gpPctCode to set.
	 */
	public void setGpPctCode(String gpPctCode) {
		this.gpPctCode = gpPctCode;
	}


	/**
	 * @return Returns the gpPctName.
	 */
	@Column(name="patient_gpPCTName")
	public String getGpPctName() {
		return gpPctName;
	}


	/**
	 * @param gpPctName The gpPctName to set.
	 */
	public void setGpPctName(String gpPctName) {
		this.gpPctName = gpPctName;
	}


	/**
	 * @return Returns the homePhone.
	 */
	@Column(name="patient_homeTelNum")
	public String getHomePhoneNumber() {
		return homePhoneNumber;
	}


	/**
	 * @param homePhone The homePhone to set.
	 */
	public void setHomePhoneNumber(String homePhone) {
		this.homePhoneNumber = homePhone;
	}


	/**
	 * @return Returns the postcode.
	 */
	@Column(name="patient_postcode")
	public String getPostcode() {
		return postcode;
	}


	/**
	 * @param postcode The postcode to set.
	 */
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}


	/**
	 * @return Returns the sex.
	 */
	@Column(name="patient_sex", length=7)
	public String getSex() {
		return sex;
	}


	/**
	 * @param sex The sex to set.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}


	/**
	 * @return Returns the hospitalNumber.
	 */
	@Column(name="patient_hospNum")
	public String getHospitalNumber() {
		return hospitalNumber;
	}


	/**
	 * @param hospitalNumber The hospitalNumber to set.
	 */
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}


	/**
	 * @return Returns the emailAddress.
	 */
	@Column(name="patient_email")
	public String getEmailAddress() {
		return emailAddress;
	}


	/**
	 * @param emailAddress The emailAddress to set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}


	/**
	 * @return Returns the imageUrl.

	 */
	@Column(name="patient_imageUrl")
	public String getImageUrl() {
		return imageUrl;
	}


	@Column(name="patient_ap")
	public String getAssessmentPlan() {
		return assessmentPlan;
	}

	
	public void setAssessmentPlan(String assessmentPlan) {
		this.assessmentPlan = assessmentPlan;
	}

	/**
	 * @param imageUrl The imageUrl to set.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	/**
	 * @return Returns the mobilePhoneNumber.
	 */
	@Column(name="patient_mobNum")
	 public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}


	/**
	 * @param mobilePhoneNumber The mobilePhoneNumber to set.
	 */
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}


	/**
	 * @return Returns the ethnicity.
	 */
	@Column(name="patient_ethnicity")
	public String getEthnicity() {
		return ethnicity;
	}


	/**
	 * @param ethnicity The ethnicity to set.
	 */
	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}


	/**
	 * @return Returns the language.
	 */
	@Column(name="patient_lang")
	public String getLanguage() {
		return language;
	}


	/**
	 * @param language The language to set.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}


	/**
	 * @return Returns the maritalStatus.
	 */
	@Column(name="patient_marStat")
	public String getMaritalStatus() {
		return maritalStatus;
	}


	/**
	 * @param maritalStatus The maritalStatus to set.
	 */
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}


	/**
	 * @return Returns the nationality.
	 */
	@Column(name="patient_nationality")
	public String getNationality() {
		return nationality;
	}


	/**
	 * @param nationality The nationality to set.
	 */
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}


	/**
	 * @return Returns the nokAddress.
	 */
	@Column(name="patient_nokAddress")
	public String getNokAddress() {
		return nokAddress;
	}


	/**
	 * @param nokAddress The nokAddress to set.
	 */
	public void setNokAddress(String nokAddress) {
		this.nokAddress = nokAddress;
	}


	/**
	 * @return Returns the nokCountry.
	 */
	@Column(name="patient_nokCountry")
	public String getNokCountry() {
		return nokCountry;
	}


	/**
	 * @param nokCountry The nokCountry to set.
	 */
	public void setNokCountry(String nokCountry) {
		this.nokCountry = nokCountry;
	}


	/**
	 * @return Returns the nokForenames.
	 */
	@Column(name="patient_nokForename")
	public String getNokForenames() {
		return nokForenames;
	}


	/**
	 * @param nokForenames The nokForenames to set.
	 */
	public void setNokForenames(String nokForenames) {
		this.nokForenames = nokForenames;
	}


	/**
	 * @return Returns the nokPostcode.
	 */
	@Column(name="patient_nokPostcode")
	public String getNokPostcode() {
		return nokPostcode;
	}


	/**
	 * @param nokPostcode The nokPostcode to set.
	 */
	public void setNokPostcode(String nokPostcode) {
		this.nokPostcode = nokPostcode;
	}


	/**
	 * @return Returns the nokSurname.
	 */
	@Column(name="patient_nokSurname")
	public String getNokSurname() {
		return nokSurname;
	}


	/**
	 * @param nokSurname The nokSurname to set.
	 */
	public void setNokSurname(String nokSurname) {
		this.nokSurname = nokSurname;
	}


	/**
	 * @return Returns the nokTelephoneNumber1.
	 */
	@Column(name="patient_nokTelNum1")
	public String getNokTelephoneNumber1() {
		return nokTelephoneNumber1;
	}


	/**
	 * @param nokTelephoneNumber1 The nokTelephoneNumber1 to set.
	 */
	public void setNokTelephoneNumber1(String nokTelephoneNumber1) {
		this.nokTelephoneNumber1 = nokTelephoneNumber1;
	}


	/**
	 * @return Returns the nokTelephoneNumber2.
	 */
	@Column(name="patient_nokTelNum2")
	public String getNokTelephoneNumber2() {
		return nokTelephoneNumber2;
	}


	/**
	 * @param nokTelephoneNumber2 The nokTelephoneNumber2 to set.
	 */
	public void setNokTelephoneNumber2(String nokTelephoneNumber2) {
		this.nokTelephoneNumber2 = nokTelephoneNumber2;
	}


	/**
	 * @return Returns the relationship.
	 */
	@Column(name="patient_nokRelationship")
	public String getNokRelationship() {
		return nokRelationship;
	}


	/**
	 * @param relationship The relationship to set.
	 */
	public void setNokRelationship(String relationship) {
		this.nokRelationship = relationship;
	}


	/**
	 * @return Returns the occupation.
	 */
	@Column(name="patient_occupation")
	public String getOccupation() {
		return occupation;
	}


	/**
	 * @param occupation The occupation to set.
	 */
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}


	/**
	 * @return Returns the overseasVisitor.
	 */
	@Column(name="patient_overseasVisitor")
	public String getOverseasVisitor() {
		return overseasVisitor;
	}


	/**
	 * @param overseasVisitor The overseasVisitor to set.
	 */
	public void setOverseasVisitor(String overseasVisitor) {
		this.overseasVisitor = overseasVisitor;
	}


	/**
	 * @return Returns the registeredDisabled.
	 */
	@Column(name="patient_regDisabled")
	public String getRegisteredDisabled() {
		return registeredDisabled;
	}


	/**
	 * @param registeredDisabled The registeredDisabled to set.
	 */
	public void setRegisteredDisabled(String registeredDisabled) {
		this.registeredDisabled = registeredDisabled;
	}


	/**
	 * @return Returns the religion.
	 */
	@Column(name="patient_religion")
	public String getReligion() {
		return religion;
	}


	/**
	 * @param religion The religion to set.
	 */
	public void setReligion(String religion) {
		this.religion = religion;
	}
	
	

	
	/**
	 * @return Returns the careSpells.
	 */
	@OneToMany(cascade=CascadeType.ALL,orphanRemoval=true,fetch=FetchType.EAGER)
	@JoinColumn(name = "patient_id", nullable = false)
	 @OrderColumn(name = "item_index") 
	public List<CareSpell> getCareSpells() {
		// Cascade ALL with orphan removal: saving or deleting the patient does the same to its
		// spells, and a spell dropped from this list is deleted. The order column stores each
		// spell's list position in item_index, so reordering the list rewrites those indexes.
		// Eager fetch loads the spells with the patient, so the lookups below work after the
		// session closes.
		return careSpells;
	}


	/**
	 * @param careSpells The careSpells to set.
	 */
	public void setCareSpells(List<CareSpell> careSpells) {
		// Replaces the list reference outright; spells in the new list keep whatever patient they
		// point to, unlike the add methods, which set the back reference.
		this.careSpells = careSpells;
	}
	/**
	 * @return Returns the admittingPhysician.
	 */
	@Column(name="patient_admitting_physician")
	public Integer getAdmittingPhysician() {
		return admittingPhysician;
	}

	/**
	 * @param admittingPhysician The admittingPhysician to set.
	 */
	public void setAdmittingPhysician(Integer admittingPhysician) {
		this.admittingPhysician = admittingPhysician;
	}
	/**
	 * @return Returns the workPhoneNumber.
	 */
	@Column(name="patient_workPhNum")
	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	/**
	 * @param workPhoneNumber The workPhoneNumber to set.
	 */
	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}
	
	
	@Column(name = "guid", unique = true, nullable = false)
	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * @return the creationDate
	 */
    @Column(name = "patient_creationDate")
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}


	/**
	 * @return the modifiedDate
	 */
    
    @Column(name = "patient_modifiedDate")
	public Date getModifiedDate() {
		return modifiedDate;
	}
	/**
	 * @param modifiedDate the modifiedDate to set
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	  @Column(name = "priority", nullable = false)
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	
	  @Column(name = "deathIndicator")
	public Boolean getDeathIndicator() {
		// Derived on read: a date of death strictly before now forces true, otherwise a null flag
		// becomes false and an explicit value is kept. The result is written back into the field,
		// so the column and later XML carry it. Example: date of death last week and flag false
		// returns true and the field becomes true; a future date of death leaves the stored flag
		// as it was.
		if(dateOfDeath != null && dateOfDeath.before(new Date())) {
			deathIndicator = true;
		} else if(deathIndicator == null) {
			deathIndicator = false;
		}
		return deathIndicator;
	}
	public void setDeathIndicator(Boolean deathIndicator) {
		this.deathIndicator = deathIndicator;
	}
	@Column(name="allergies", length=1024)
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}
	/**
	 * @return the primaryTumourGroup
	 */
    @Transient
	public String getPrimaryTumourGroup() {
		// Transient: held only in memory and in XML, never stored in the patient table.
		return primaryTumourGroup;
	}
	/**
	 * @param primaryTumourGroup the primaryTumourGroup to set
	 */
	public void setPrimaryTumourGroup(String primaryTumourGroup) {
		this.primaryTumourGroup = primaryTumourGroup;
	}
	public void addCareSpell(CareSpell cs) {
		// A primary site is required because sites are what makes spells unique in this list.
		if (cs == null || cs.getPrimarySite() == null) {
			throw new IllegalArgumentException("Carespells must have a primary site");
		}
        // Rejects a second spell for a site already present. getPrimarySite is called on each
        // existing entry, so every spell already in the list must have a non-null site, which this
        // method guarantees for the spells it adds.
        for (CareSpell other : careSpells) {
            if (other.getPrimarySite().equals(cs.getPrimarySite())) {
                throw new IllegalArgumentException("This patient already has a carespell for primary site " + cs.getPrimarySite());
            }
        }
		// Appended at the end, then the back reference is set so the spell points at this patient.
		careSpells.add(cs);
		cs.setPatient(this);
	}
	
	/**
	 * Unlike addCareSpell, spells are matched by guid rather than by site, and a match is replaced
	 * instead of rejected; nothing here stops two spells sharing a site.
	 */
	public void addCareSpellForReferrals(CareSpell cs) {
		if (cs == null || cs.getPrimarySite() == null) {
			throw new IllegalArgumentException("Carespells must have a primary site");
		}
		int index = -1;
		boolean checkIfCareSpellExists = false;
        for (CareSpell other : careSpells) {
        	// Incremented before the comparison so that after the break it holds the matched
        	// position; without a match it is never read.
        	++ index;
        	if (other.getGuid().equals(cs.getGuid())) {
        		checkIfCareSpellExists = true;
        		break;
        	}
        }
        if (!checkIfCareSpellExists) {
        	careSpells.add(cs);
        } else {
        	// Find the existing carespell by guid in the list of carespells by the index found in the above for loop and get removed and added as it exists. It is similar to overwriting the existing carespell
        	careSpells.remove(index);
        	careSpells.add(cs);
        }
		// Set in both branches so the incoming spell always points at this patient.
		cs.setPatient(this);
	}

	/**
	 * @return the latest age of the patient, either based on their date of death, or the current date 
	 */

	public int calculateCurrentAge() {
		if(dateOfBirth == null) {
			// A missing birth date gives 0, the same as an infant, so 0 alone does not show that
			// the date is known.
			return 0;
		}
		// A deceased patient's age stops at the date of death.
		Date latestDate = dateOfDeath != null ? dateOfDeath : new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(dateOfBirth);
		int years = 0;
		// Steps the calendar a year at a time from the birth instant and counts anniversaries
		// strictly before latestDate. Example: born 30 years and one day earlier, anniversaries 1
		// to 30 all fall before it, giving 30; born exactly 30 years earlier to the instant, the
		// 30th is not before it, giving 29. A birth date after latestDate stops at the first step
		// with 0.
		while (true) {
			c.add(Calendar.YEAR, 1);
			if (c.getTime().before(latestDate)) {
				years++;
			}
			else {
				break;
			}
		}
		return years;
	}
	
	public void setCurrentAge(int age){
		// Called by the two date setters; a value set directly is replaced at the next date
		// change.
		currentAge = age;
	}

    @Transient
	public Integer getCurrentAge() {
		// Boxes the int field, so it is never null; it reads 0 until a date setter has run, which
		// neither constructor does.
		return currentAge;
	}
    
	@Override
	public String toString(){
		// Null name parts print as the text "null".
		return forename + " " + surname;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj){
		// Identity is decided by database id, then NHS number, then hospital number, each used
		// only when both patients have it. Example: two unsaved patients with equal NHS numbers
		// are equal; if only one has an id, ids are skipped and NHS numbers decide; with none of
		// the three shared, only the same instance is equal.
		if (obj instanceof Patient){
			// compare ids
			if (obj == this){
				return true;
			} else if (this.id != null && ((Patient)obj).getId() != null){
				// Once both ids are set they alone decide; differing ids give false even when NHS
				// numbers agree.
				return this.id.equals(((Patient)obj).getId());
			} else if (nhsNumber != null && ((Patient)obj).getNhsNumber() != null){
				// compare nhs number
				return this.nhsNumber.equals(((Patient)obj).getNhsNumber());
			} else if (hospitalNumber != null && ((Patient)obj).getHospitalNumber() != null){
				// when there are no nhs number match either
				return this.hospitalNumber.equals(((Patient)obj).getHospitalNumber());
			}
		}
		// we've determined they are different patients
		return false;
	}
	
	@Override
	public int hashCode(){
		// Constant, because equals may match on id, NHS number or hospital number depending on
		// which both patients have, so no single field gives equal patients equal hashes.
		return Patient.class.hashCode();
	}
	
	/**
	 * Compare by assessment plan
	 */
	@Override
	public int compareTo(Object arg0) {
		// Orders by assessment plan using natural String order, with set plans before null ones
		// and two null plans equal. -10 is returned when the argument is not a Patient; only the
		// sign matters to sorting.
		if (arg0 instanceof Patient){
			String otherAssessmentPan = ((Patient)arg0).getAssessmentPlan();
			if (assessmentPlan != null){
				if (otherAssessmentPan != null){
					return assessmentPlan.compareTo(otherAssessmentPan);
				} else {
					return -10;
				}
			}
			return otherAssessmentPan == null ? 0 : 10;
		}
		return -10;
	}
	@Transient
	public String getHeOrShe() {
		// Only the exact string "Male" gives "He"; any other value, including null or a different
		// case, gives "She".
		return "Male".equals(sex) ? "He" : "She";
	}

	@Transient
	public String getManOrWoman() {
		// Same rule as getHeOrShe: only exactly "Male" gives "Man".
		return "Male".equals(sex) ? "Man" : "Woman";
	}
	
	/**
	 * Format a single line of a multi line address 
	 * @param val the text of the line to include
	 * @return either empty string, or the trimmed value followed by a new line character 
	 */
	private String formatAddressLine(String val) {
		// Null and blank lines produce nothing, so missing parts leave no empty lines. Example: "
		// x " gives "x\n", and the lines "a", null, "b" join to "a\nb\n", always ending in a
		// newline when anything is kept.
		if (val == null) {
			return "";
		}
		val = val.trim();
		if (val.length() == 0) {
			return "";
		}
		return val + "\n";
	}
	
	private String trim(String val) {
		if (val == null) {
			// Null passes through unchanged, so a missing source value stays null instead of
			// failing.
			return val;
		}
		return val.trim();
	}
	

	/**
	 * Copy the patient data from a PASData record
	 * @param data 
	 */
	public void copyDataFrom(PASData data){
		// Overwrites patient fields from a PAS record by direct assignment, then recomputes
		// currentAge; the NHS number goes through setNhsNumber, so one that trims to "" becomes
		// null. Fields not read here, such as middle names, country, language, ids and
		// care spells, keep their values.
		StringBuilder sb = new StringBuilder();
		sb.append(formatAddressLine(data.getAddress1()));
		sb.append(formatAddressLine(data.getAddress2()));
		sb.append(formatAddressLine(data.getAddress3()));
		sb.append(formatAddressLine(data.getAddress4()));
		// Up to four address lines, each trimmed and newline-terminated, with blank ones dropped.
		address = sb.toString();
		dateOfBirth = data.getDateOfBirth();
		dateOfDeath = data.getDateOfDeath();
		setCurrentAge(calculateCurrentAge());
		forename = trim(data.getForename());
		gpPostcode = trim(data.getGpPostcode());
		sb = new StringBuilder();
		sb.append(formatAddressLine(data.getGpAddress1()));
		sb.append(formatAddressLine(data.getGpAddress2()));
		sb.append(formatAddressLine(data.getGpAddress3()));
		sb.append(formatAddressLine(data.getGpAddress4()));
		gpSurgeryAddress = sb.toString();
		// GP codes, practice and trust names, phone and fax are copied as given; only GP names and
		// postcode are trimmed.
		gpGmpCode = data.getGpGmpCode();
		gpPracticeCode = data.getGpPracticeCode();
		gpPracticeName = data.getGpPracticeName();
		gpEmailAddress = data.getGpEmailAddress();
		gpPracticeName = data.getGpPracticeName();
		gpPctCode = data.getGpPctCode();
		gpPctName = data.getGpPctName();
		gpSurname = trim(data.getGpSurname());
		gpForename = trim(data.getGpForename());
		gpTelephoneNumber = data.getGpTelephoneNumber();
		gpFaxNumber = data.getGpFaxNumber();
		homePhoneNumber = trim(data.getHomeTelephone());
		mobilePhoneNumber = trim(data.getPatientMobile());
		workPhoneNumber = trim(data.getWorkTelephone());
		emailAddress = trim(data.getPatientEmailAddress());
		hospitalNumber = trim(data.getHospitalNumber());
		setNhsNumber(trim(data.getNhsNumber()));
		title = trim(data.getTitle());
		postcode = trim(data.getHomePostcode());
		nationality = trim(data.getNationality());
		ethnicity = trim(data.getEthnicCode());
		religion = trim(data.getReligion());
		surname =trim( data.getSurname());
		sex = trim(data.getSexCode());
		occupation = trim(data.getOccupation());
		maritalStatus = trim(data.getMaritalStatus());
		nokForenames= trim(data.getNokForenames());
		nokSurname= trim(data.getNokSurname());
		nokAddress= trim(data.getNokAddress());
		nokPostcode = trim(data.getNokPostcode());
		nokCountry= trim(data.getNokCountry());
		nokTelephoneNumber1= trim(data.getNokTelephoneNumber1());
		nokTelephoneNumber2= trim(data.getNokTelephoneNumber2());
		nokRelationship = trim(data.getNokRelationship());
	}

	
	/**
	 * Copy the GP data from a GPData record
	 * @param data 
	 */
	public void copyDataFrom(GPData data){
		// Touches only the GP fields, using the same trimming and address joining as the GP part
		// of the PAS copy.
		gpPostcode = trim(data.getGpPostcode());
		StringBuilder sb = new StringBuilder();
		sb.append(formatAddressLine(data.getGpAddress1()));
		sb.append(formatAddressLine(data.getGpAddress2()));
		sb.append(formatAddressLine(data.getGpAddress3()));
		sb.append(formatAddressLine(data.getGpAddress4()));
		gpSurgeryAddress = sb.toString();
		gpGmpCode = data.getGpGmpCode();
		gpPracticeCode = data.getGpPracticeCode();
		gpPracticeName = data.getGpPracticeName();
		gpEmailAddress = data.getGpEmailAddress();
		gpPracticeName = data.getGpPracticeName();
		gpPctCode = data.getGpPctCode();
		gpPctName = data.getGpPctName();
		gpSurname = trim(data.getGpSurname());
		gpForename = trim(data.getGpForename());
		gpTelephoneNumber = data.getGpTelephoneNumber();
		gpFaxNumber = data.getGpFaxNumber();
	}

	/**
	 * Copy the patient data from another patient
	 * @param p the patient to copy from
	 */
	public void copyDataFrom(Patient p){
		// Copies demographic, next-of-kin and GP fields by direct assignment, so this patient's
		// cached age is not recomputed. Id, guid, care spells, priority, allergies, assessment
		// plan and the referral fields stay as they were.
		address = p.getAddress();
		postcode = p.getPostcode();
		dateOfBirth = p.getDateOfBirth();
		dateOfDeath = p.getDateOfDeath();
		forename = p.getForename();
		surname = p.getSurname();
		homePhoneNumber = p.getHomePhoneNumber();
		workPhoneNumber = p.getWorkPhoneNumber();
		mobilePhoneNumber = p.getMobilePhoneNumber();
		country = p.getCountry();
		language = p.getLanguage();
		ethnicity = p.getEthnicity();
		nhsNumber = p.getNhsNumber();
		hospitalNumber = p.getHospitalNumber();
		sex = p.getSex();
		title = p.getTitle();
		emailAddress = p.getEmailAddress();
		middleNames = p.getMiddleNames();
		maritalStatus = p.getMaritalStatus();
		
		nationality = p.getNationality();
		nokAddress = p.getNokAddress();
		nokCountry = p.getNokCountry();
		nokForenames = p.getNokForenames();
		nokPostcode = p.getNokPostcode();
		nokRelationship = p.getNokRelationship();
		nokSurname = p.getNokSurname();
		nokTelephoneNumber1 = p.getNokTelephoneNumber1();
		nokTelephoneNumber2= p.getNokTelephoneNumber2();
		
		imageUrl = p.getImageUrl();
		
		gpFaxNumber = p.getGpFaxNumber();
		gpForename = p.getGpForename();
		gpPostcode = p.getGpPostcode();
		gpSurgeryAddress = p.getGpSurgeryAddress();
		gpSurname = p.getGpSurname();
		gpGmpCode = p.getGpGmpCode();
		gpPracticeCode = p.getGpPracticeCode();
		gpEmailAddress = p.getGpEmailAddress();
		gpPracticeName = p.getGpPracticeName();
		gpPctCode = p.getGpPctCode();
		gpPctName = p.getGpPctName();
		gpTelephoneNumber = p.getGpTelephoneNumber();
		
		// p's getter may first compute this value from p's own care spells, so the copied name
		// reflects p's spells.
		primaryClinicianInCSMatchesMeetingTG = p.getPrimaryClinicianInCSMatchesMeetingTG();
		admittingPhysician = p.getAdmittingPhysician();
		// Both timestamps are reset to now, unlike copy, which keeps the source's timestamps.
		creationDate = new Date();
		setModifiedDate(new Date());
	}
	
	/**
	 * @param p the patient to copy from
	 * 
	 */
	public static Patient copy(Patient p){
		// Builds a new patient through the setters, so the NHS number is normalised and the age
		// recomputed, the final value using both dates. The copy keeps the source's id and guid,
		// so equals treats it as the same patient, while priority falls back to MEDIUM and
		// assessment plan, allergies, death indicator and referral fields are not carried over.
		Patient newPatient = new Patient();
		newPatient.setAddress(p.getAddress());
		newPatient.setPostcode(p.getPostcode());
		newPatient.setDateOfBirth(p.getDateOfBirth());
		newPatient.setDateOfDeath(p.getDateOfDeath());
		newPatient.setForename(p.getForename());
		newPatient.setSurname(p.getSurname());
		newPatient.setHomePhoneNumber(p.getHomePhoneNumber());
		newPatient.setWorkPhoneNumber(p.getWorkPhoneNumber());
		newPatient.setCountry(p.getCountry());
		newPatient.setLanguage(p.getLanguage());
		newPatient.setEthnicity(p.getEthnicity());
		newPatient.setNhsNumber(p.getNhsNumber());
		newPatient.setHospitalNumber(p.getHospitalNumber());
		newPatient.setSex(p.getSex());
		newPatient.setTitle(p.getTitle());
		newPatient.setEmailAddress(p.getEmailAddress());
		newPatient.setMiddleNames(p.getMiddleNames());
		newPatient.setMaritalStatus(p.getMaritalStatus());
		newPatient.setMobilePhoneNumber(p.getMobilePhoneNumber());
		newPatient.setNationality(p.getNationality());
		newPatient.setNokAddress(p.getNokAddress());
		newPatient.setNokCountry(p.getNokCountry());
		newPatient.setNokForenames(p.getNokForenames());
		newPatient.setNokPostcode(p.getNokPostcode());
		newPatient.setNokRelationship(p.getNokRelationship());
		newPatient.setNokSurname(p.getNokSurname());
		newPatient.setNokTelephoneNumber1(p.getNokTelephoneNumber1());
		newPatient.setNokTelephoneNumber2(p.getNokTelephoneNumber2());
		newPatient.setImageUrl(p.getImageUrl());
		newPatient.setGpFaxNumber(p.getGpFaxNumber());
		newPatient.setGpForename(p.getGpForename());
		newPatient.setGpPostcode(p.getGpPostcode());
		newPatient.setGpSurgeryAddress(p.getGpSurgeryAddress());
		newPatient.setGpSurname(p.getGpSurname());
		newPatient.setGpGmpCode(p.getGpGmpCode());
		newPatient.setGpPracticeCode(p.getGpPracticeCode());
		newPatient.setGpEmailAddress(p.getGpEmailAddress());
		newPatient.setGpPracticeName(p.getGpPracticeName());
		newPatient.setGpPctCode(p.getGpPctCode());
		newPatient.setGpPctName(p.getGpPctName());
		newPatient.setGpTelephoneNumber(p.getGpTelephoneNumber());
		newPatient.setPrimaryClinicianInCSMatchesMeetingTG(p.getPrimaryClinicianInCSMatchesMeetingTG());
		newPatient.setAdmittingPhysician(p.getAdmittingPhysician());
		newPatient.setCreationDate(p.getCreationDate());
		newPatient.setModifiedDate(p.getModifiedDate());
		// Replaces the random guid the constructor generated with the source's.
		newPatient.setGuid(p.getGuid());
		newPatient.setId(p.getId());
		// Each spell goes through CareSpell.copy, is pointed at the new patient and is appended
		// directly, without addCareSpell's site check.
		for(CareSpell cs : p.getCareSpells()) {
			CareSpell copiedCarespell = CareSpell.copy(cs);
			copiedCarespell.setPatient(newPatient);
			newPatient.getCareSpells().add(copiedCarespell);
		}
		return newPatient;
	}

    // Returns a readable tumor group(s) for a patient
    @Transient
	public String[] getTumourGroup() {
		// One entry per care spell in list order, holding its primary site; an empty list gives an
		// empty array.
		String[] items = new String[careSpells.size()];
		for (int i = 0; i < careSpells.size(); ++ i) {
			items[i] = careSpells.get(i).getPrimarySite();
		}
		return items;
	}
	
    // Gets last discussed at meeting date for the specified patient
    @Transient
    public Date getLastDiscussedAtMeeting() {
    	Date date = null;
    	// Fetches the meetingService bean from the static Spring context on every call, so this
    	// works only while the application context is running; an unsaved patient passes a null
    	// id.
    	MeetingService meetingService = (MeetingService) SpringApplicationContext.getBean("meetingService");
    	date = meetingService.findLastDiscussed(getId());
    	return date;
    }

    public CareSpell getCarespellById(Integer id) {
        for (CareSpell cs : careSpells) {
            // Returns the first spell whose id equals the argument, or null when none does.
            if (cs.getId().equals(id)) {
                return cs;
            }
        }
        return null;
    }
    
    public CareSpell getCarespellBySite(String site) {
        for (CareSpell cs : careSpells) {
            // Null entries are skipped; the first spell whose site equals the argument exactly
            // (case-sensitive) is returned, else null.
            if (cs != null && cs.getPrimarySite().equals(site)) {
                // Found
                return cs;
            }
        }
        return null;
    }

    @Transient
	public String getPrimaryClinicianInCSMatchesMeetingTG() {
		// Picks the first spell that belongs to this saved patient and has a primary clinician,
		// caches that clinician's full name and returns it. Without an id, or with no qualifying
		// spell, the previously cached or copied value is returned unchanged.
		if (careSpells != null) {
			for (CareSpell cs : careSpells) {
				// cs.getPatient() is dereferenced, so every spell needs its back reference set, as
				// the add methods and copy do.
				if (this.id != null && this.id.equals(cs.getPatient().getId()) && cs.getPrimaryClinician() != null) {
			    	primaryClinicianInCSMatchesMeetingTG = cs.getPrimaryClinician().getFullName();
			    	break;
			    }
			}
		}
		return primaryClinicianInCSMatchesMeetingTG;
	}

	public void setPrimaryClinicianInCSMatchesMeetingTG(String primaryClinicianInCSMatchesMeetingTG) {
		this.primaryClinicianInCSMatchesMeetingTG = primaryClinicianInCSMatchesMeetingTG;
	}
	
	
    // Gets admitting physician name
    @Transient
	public String getAdmittingPhysicianName(){
		StringBuilder name = new StringBuilder("");
		if(this.getAdmittingPhysician() != null) {
			// Looks up userService on every call; any exception from loading the user is swallowed
			// and handled like a missing user, giving an empty string.
			UserService userService = (UserService) SpringApplicationContext.getBean("userService");
			User user = null;
			try {
				user = userService.loadUserById(this.getAdmittingPhysician());
			}
			catch(Exception e) {
				// ignore
			}
			if(user != null) {
				String forename = user.getForename();
				if (forename != null) {
					name.append(forename);
				}
				// The space is appended whenever a user is found, so a user with only surname "S"
				// gives " S" and one with no names gives " ".
				name.append(" ");
				String surname = user.getSurname();
				if (surname != null) {
					name.append(surname);
				}
			}
		}
		return name.toString();
	}
    
    
    // Gets admitting physician username
    @Transient
	public String getAdmittingPhysicianUserName(){
		StringBuilder name = new StringBuilder("");
		if(this.getAdmittingPhysician() != null) {
			// Same lookup and exception handling as getAdmittingPhysicianName.
			UserService userService = (UserService) SpringApplicationContext.getBean("userService");
			User user = null;
			try {
				user = userService.loadUserById(this.getAdmittingPhysician());
			}
			catch(Exception e) {
				// ignore
			}
			// Returns the username, or "" when there is no admitting physician, the lookup fails
			// or the user has none.
			if(user != null) {
				String username = user.getUsername();
				if (username != null) {
					name.append(username);
				}
			}
		}
		return name.toString();
	}
    
    @Transient
	public String getReferredHospitalName() {
		// This and the two referral values below are transient: kept in memory and XML only, never
		// stored.
		return referredHospitalName;
	}
	public void setReferredHospitalName(String referredHospitalName) {
		this.referredHospitalName = referredHospitalName;
	}
	
    @Transient
	public Integer getReferralStatus() {
		return referralStatus;
	}
	public void setReferralStatus(Integer referralStatus) {
		this.referralStatus = referralStatus;
	}
	
    @Transient
	public String getPrimaryClinicianInReferrals() {
		return primaryClinicianInReferrals;
	}
	public void setPrimaryClinicianInReferrals(String primaryClinicianInReferrals) {
		this.primaryClinicianInReferrals = primaryClinicianInReferrals;
	}
	
	public CareSpell getCarespellByPathway(ReferralsDefinition referralsDefinition) {
        // The definition's id is unboxed once, and spells are matched by numeric id value rather
        // than object identity; spells without a definition are skipped and the first match wins.
        int referralsDefinitionId = referralsDefinition.getId();
		for (CareSpell cs : careSpells) {
            if (cs != null && cs.getReferralsDefinition() != null && cs.getReferralsDefinition().getId().intValue() == referralsDefinitionId) {
                // Found
                return cs;
            }
        }
        return null;
    }
	
	@Transient
	public String getPriorityString() {
		String priority = "";
		// Maps the three ReferralsUtil priority constants to labels; any other value gives "".
		if (this.getPriority().equals(ReferralsUtil.LOW)) {
			priority = "Low";
		} else if (this.getPriority().equals(ReferralsUtil.MEDIUM)) {
			priority = "Medium";
		} else if (this.getPriority().equals(ReferralsUtil.HIGH)) {
			priority = "High";
		}
		return priority;
	}
	
	@Transient
	public boolean isReferredOut() {
		return referredOut;
	}
	public void setReferredOut(Boolean referredOut) {
		// Null is stored as false because the field is primitive.
		this.referredOut = referredOut != null ? referredOut.booleanValue() : false;
	}
	@Transient
	public boolean isExternalPatient() {
		return externalPatient;
	}
	public void setExternalPatient(Boolean externalPatient) {
		// Null is stored as false because the field is primitive.
		this.externalPatient = externalPatient != null ? externalPatient.booleanValue() : false;
	}
	public CareSpell getCarespellByGuid(String guid) {
        for (CareSpell cs : careSpells) {
            // Returns the first spell whose guid equals the argument, or null.
            if (cs.getGuid().equals(guid)) {
                return cs;
            }
        }
        return null;
    }
    
    public void setValuesFormXml() {
    	// Delegates to every care spell in list order; an empty list does nothing.
    	for (CareSpell cs : careSpells) {
        	cs.setValuesFormXml();
        }
    }

}
