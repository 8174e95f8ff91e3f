/*
 * Maps one referral record to the REFERRAL_DETAILS table with JPA and to XML with JAXB, using two
 * different access styles on the same class. JPA reads the annotated getters, so getters marked
 * @Transient are left out of the table. JAXB reads the fields directly and skips the User,
 * CareSpell and ReferralsDefinition links marked @XmlTransient. Their usernames and definition
 * guid travel instead as plain strings, which setValuesFormXml copies from the linked entities.
 * The tracking and date-string getters compute display text from referralStatus, referralDate and
 * the central hub hospital, and store it back into their fields.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

@Entity
@Table(name = "REFERRAL_DETAILS")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ReferralDetails implements Serializable {

	private static final long serialVersionUID = -3199927657370185097L;

	/**
	 * Null until the entity is persisted, then assigned by the database identity column.
	 */
	private Integer referralId;
	/**
	 * Excluded from XML, so the link is represented there by referredFromUsername once
	 * setValuesFormXml has run.
	 */
	@XmlTransient
	private User referredFromUser;
	private String referredFromUsername;
	private Integer referralStatus;
	private String referringSpecialistJobTitle;
	private String referringSpecialistUserName;
	private String referringSpecialistTelephone;
	private String referringSpecialistFax;
	private String referringSpecialistAddress;
	private String referringSpecialistPostcode;
	@XmlTransient
	private User referringSpecialistUser;
	/**
	 * Stored in a non-null column, so every persisted referral must carry a source hospital id.
	 */
	private Integer referringFromHospitalId;
	private String referralNotes;
	@XmlTransient
	private CareSpell careSpell;
	/**
	 * With JAXB field access this holds whatever getTracking last computed or setTracking stored,
	 * because JAXB does not call the getter.
	 */
	private String tracking;
	private String referringHospitalNumber;
	private String referringHospitalName;
	private Date referralDate;
	private Date acknowledmentDate;
	private Date responseSentDate;
	@XmlTransient
	private User referredToUser;
	private String referredToUsername;
	private String referringHospitalCode;
	private String imageTransport;
	/**
	 * Like tracking, filled by its getter, so the XML shows a formatted date only if
	 * getReferralDateString ran before marshalling.
	 */
	private String referralDateString;
	/**
	 * Defaults to false for new instances, but the full constructor and setTeam can replace it
	 * with null.
	 */
	private Boolean team = false;
	/**
	 * Each new instance, including those JPA builds through the no-arg constructor, starts with a
	 * fresh random UUID. Loading from the database or either argument constructor then replaces
	 * it. It is written to XML as an attribute rather than an element.
	 */
	@XmlAttribute
	private String guid = UUID.randomUUID().toString();
	private Integer referralMethod;
	@XmlTransient
	private ReferralsDefinition referralsDefinition;
	/**
	 * Not persisted; carries the linked definition's guid in XML because the definition object
	 * itself is excluded.
	 */
	private String referralsDefinitionGuid;
	private Integer referringToHospitalId;
	private Integer referralMode;

	
	/**
	 * Sets the two values held in non-null columns, status and source hospital, plus the guid and
	 * care spell; a null guid here replaces the random default and conflicts with the non-null
	 * guid column.
	 */
	public ReferralDetails(Integer status, Integer referringFromHospitalId, String guid, CareSpell careSpell) {
		this.referralStatus = status;
		this.referringFromHospitalId = referringFromHospitalId;
		this.guid = guid;
		this.careSpell = careSpell;
	}
	
	/**
	 * Required by JPA and JAXB to build instances before filling them from rows or XML.
	 */
	public ReferralDetails() {
	}
	
	/**
	 * Leaves referralId unset for the database to assign. The transient display fields and the
	 * username and guid strings are also left for their setters or setValuesFormXml. Both the guid
	 * and team arguments replace the field defaults, even when null.
	 */
	public ReferralDetails(Integer status, String referringSpecialistJobTitle, User referringSpecialistUser, 
			String referringSpecialistUserName, String referringSpecialistTelephone, String referringSpecialistFax, String referringSpecialistAddress,
			String referringSpecialistPosctode, Integer referringFromHospitalId, String referralNotes, Date referralDate,
			String referringHospitalNumber, Date acknowledmentDate, Date responseSentDate, 
			String imageTransport, User referredFromUser, User referredToUser,
			ReferralsDefinition referralsDefinition, Boolean team, String guid, CareSpell careSpell, Integer referralMethod, Integer referringToHospitalId, Integer referralMode) {
		super();
		this.referralStatus = status;
		this.referringSpecialistJobTitle = referringSpecialistJobTitle;
		this.referringSpecialistUser = referringSpecialistUser;
		this.referringSpecialistUserName = referringSpecialistUserName;
		this.referringSpecialistTelephone = referringSpecialistTelephone;
		this.referringSpecialistFax = referringSpecialistFax;
		this.referringSpecialistAddress = referringSpecialistAddress;
		this.referringSpecialistPostcode = referringSpecialistPosctode;
		this.referringFromHospitalId = referringFromHospitalId;
		this.referralNotes = referralNotes;
		this.referralDate = referralDate;
		this.referringHospitalNumber = referringHospitalNumber;
		this.acknowledmentDate = acknowledmentDate;
		this.responseSentDate = responseSentDate;
		this.imageTransport = imageTransport;
		this.referredFromUser = referredFromUser;
		this.referredToUser = referredToUser;
		this.referralsDefinition = referralsDefinition;
		this.team = team;
		this.guid = guid;
		this.careSpell = careSpell;
		this.referralMethod = referralMethod;
		this.referringToHospitalId = referringToHospitalId;
		this.referralMode = referralMode;
	}

	/**
	 * IDENTITY generation means the id is known only after the insert is flushed, and
	 * updatable=false keeps the column out of UPDATE statements.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "REFERRAL_ID", nullable = false, updatable = false)
	public Integer getReferralId() {
		return referralId;
	}

	public void setReferralId(Integer referralId) {
		this.referralId = referralId;
	}

	@Column(name="REFERRAL_STATUS", nullable = false)
	public Integer getReferralStatus() {
		return referralStatus;
	}

	public void setReferralStatus(Integer referralStatus) {
		this.referralStatus = referralStatus;
	}
	
	@Column(name="REFERRING_SPECIALIST_JOBTITLE")
	public String getReferringSpecialistJobTitle() {
		return referringSpecialistJobTitle;
	}

	public void setReferringSpecialistJobTitle(String referringSpecialistJobTitle) {
		this.referringSpecialistJobTitle = referringSpecialistJobTitle;
	}

	/**
	 * Lazily fetched, so reading the user's properties outside an open persistence context may
	 * fail depending on the provider's proxy handling.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "REFERRING_SPECIALIST_USER_ID")
	public User getReferringSpecialistUser() {
		return referringSpecialistUser;
	}

	public void setReferringSpecialistUser(User referringSpecialistUser) {
		this.referringSpecialistUser = referringSpecialistUser;
	}

	@Column(name="REFERRING_SPECIALIST_USERNAME")
	public String getReferringSpecialistUserName() {
		return referringSpecialistUserName;
	}

	public void setReferringSpecialistUserName(String referringSpecialistUserName) {
		this.referringSpecialistUserName = referringSpecialistUserName;
	}

	@Column(name="REFERRING_SPECIALIST_TELEPHONE", length=20)
	public String getReferringSpecialistTelephone() {
		return referringSpecialistTelephone;
	}

	public void setReferringSpecialistTelephone(String referringSpecialistTelephone) {
		this.referringSpecialistTelephone = referringSpecialistTelephone;
	}

	@Column(name="REFERRING_SPECIALIST_FAX", length=20)
	public String getReferringSpecialistFax() {
		return referringSpecialistFax;
	}

	public void setReferringSpecialistFax(String referringSpecialistFax) {
		this.referringSpecialistFax = referringSpecialistFax;
	}

	@Column(name="REFERRING_SPECIALIST_ADDRESS", length=500)
	public String getReferringSpecialistAddress() {
		return referringSpecialistAddress;
	}

	public void setReferringSpecialistAddress(String referringSpecialistAddres) {
		this.referringSpecialistAddress = referringSpecialistAddres;
	}

	@Column(name="REFERRING_SPECIALIST_POSTCODE", length=20)
	public String getReferringSpecialistPostcode() {
		return referringSpecialistPostcode;
	}

	public void setReferringSpecialistPostcode(String referringSpecialistPosctode) {
		this.referringSpecialistPostcode = referringSpecialistPosctode;
	}

	/**
	 * Declared non-null, matching the constructors that always take this id.
	 */
	@Column(name="REFERRING_FROM_HOSPITAL", nullable = false)
	public Integer getReferringFromHospitalId() {
		return referringFromHospitalId;
	}

	public void setReferringFromHospitalId(Integer referringFromHospitalId) {
		this.referringFromHospitalId = referringFromHospitalId;
	}
	
	@Column(name="REFERRAL_NOTES")
	public String getReferralNotes() {
		return referralNotes;
	}

	public void setReferralNotes(String referralNotes) {
		this.referralNotes = referralNotes;
	}

	@Column(name="REFERRAL_DATE")
	public Date getReferralDate() {
		return referralDate;
	}

	public void setReferralDate(Date referralDate) {
		this.referralDate = referralDate;
	}

	@Column(name="REFERRING_HOSPITAL_NUMBER")
	public String getReferringHospitalNumber() {
		return referringHospitalNumber;
	}

	public void setReferringHospitalNumber(String referringHospitalNumber) {
		this.referringHospitalNumber = referringHospitalNumber;
	}

	@Column(name="ACKNOWLEDGEMENT_DATE")
	public Date getAcknowledmentDate() {
		return acknowledmentDate;
	}

	public void setAcknowledmentDate(Date acknowledmentDate) {
		this.acknowledmentDate = acknowledmentDate;
	}

	@Column(name="RESPONSE_DATE")
	public Date getResponseSentDate() {
		return responseSentDate;
	}

	public void setResponseSentDate(Date responseSentDate) {
		this.responseSentDate = responseSentDate;
	}

	@Column(name="IMAGE_TRANSPORT", length=50)
	public String getImageTransport() {
		return imageTransport;
	}

	public void setImageTransport(String imageTransport) {
		this.imageTransport = imageTransport;
	}

	/**
	 * Lazy like the other user links; setValuesFormXml touches getUsername on it, so that call
	 * needs the user to be loadable.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "REFERRED_FROM_USER_ID")	
	public User getReferredFromUser() {
		return referredFromUser;
	}

	public void setReferredFromUser(User referredFromUser) {
		this.referredFromUser = referredFromUser;
	}
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "REFERRED_TO_USER_ID")	
	public User getReferredToUser() {
		return referredToUser;
	}

	public void setReferredToUser(User referredToUser) {
		this.referredToUser = referredToUser;
	}
	
	/**
	 * Eagerly fetched, so the definition is loaded along with every referral, through the
	 * PATHWAY_ID column.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "PATHWAY_ID")
	public ReferralsDefinition getReferralsDefinition() {
		return referralsDefinition;
	}

	public void setReferralsDefinition(ReferralsDefinition referralsDefinition) {
		this.referralsDefinition = referralsDefinition;
	}
	
	@Column(name="team")
	public Boolean getTeam() {
		return team;
	}
	
	public void setTeam(Boolean team) {
		this.team = team;
	}
	
	/**
	 * Unique and non-null at the column level, so two referrals must never share a guid.
	 */
	@Column( name="guid",
			 unique=true,
			 nullable=false)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Inverse side of the one-to-one: CareSpell's referralDetails property owns the foreign key,
	 * so setting only this side does not change the stored link.
	 */
	@JsonIgnore
	@OneToOne(mappedBy = "referralDetails")
	public CareSpell getCareSpell() {
		return careSpell;
	}

	public void setCareSpell(CareSpell careSpell) {
		this.careSpell = careSpell;
	}

	@Column(name="REFERRAL_METHOD")
	public Integer getReferralMethod() {
		return referralMethod;
	}

	public void setReferralMethod(Integer referralMethod) {
		this.referralMethod = referralMethod;
	}

	@Column(name = "REFERRING_TO_HOSPITAL")	
	public Integer getReferringToHospitalId() {
		return referringToHospitalId;
	}

	public void setReferringToHospitalId(Integer referringToHospitalId) {
		this.referringToHospitalId = referringToHospitalId;
	}
	
	@Column(name = "REFERRAL_MODE")	
	public Integer getReferralMode() {
		return referralMode;
	}

	public void setReferralMode(Integer referralMode) {
		this.referralMode = referralMode;
	}

	/**
	 * A stored value survives only while referralStatus matches none of the statuses getTracking
	 * handles, since the getter overwrites it otherwise.
	 */
	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	/**
	 * Not persisted; filled by callers for display and carried in XML through the field.
	 */
	@Transient
	public String getReferringHospitalName() {
		return referringHospitalName;
	}
	
	public void setReferringHospitalName(String referringHospitalName) {
		this.referringHospitalName = referringHospitalName;
	}

	@Transient
	public String getTracking() {
		// The entity is not Spring-managed, so the service is fetched by bean name from the
		// application context on every call, even for statuses that never use the hub hospital's
		// name.
		HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");
		Hospitals centralHubHospital = hospitalsService.getCentralHubHospital();
		
		boolean thisIsASubmissionNotAReferral = true;
		if (thisIsASubmissionNotAReferral) {
			// Comparing constant.equals(field) means a null referralStatus matches no branch,
			// leaving tracking at its previous value.
			if (ReferralsUtil.STATUS_INCOMPLETE.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.submission.tracking.incomplete");
			} else if (ReferralsUtil.STATUS_REFERRED.equals(this.referralStatus)) {
				// Built inline from the hub hospital's name instead of a message key, so this text
				// is not drawn from the messages getMessage reads.
				this.tracking = "Patient submitted, waiting for response from "+centralHubHospital.getHospitalName()+".";
			} else if (ReferralsUtil.STATUS_RESPONSE_SENT.equals(this.referralStatus)) {
				this.tracking = "Response sent from " + centralHubHospital.getHospitalName() + ". Now waiting for acknowledgement "
						+ "from Referrer";
			} else if (ReferralsUtil.STATUS_COMPLETED.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.submission.tracking.completed");
			} else if (ReferralsUtil.STATUS_ADDED_TO_MEETING.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.submission.tracking.assigned");
			}   
		} else {
			if (ReferralsUtil.STATUS_INCOMPLETE.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.referral.tracking.incomplete");
			} else if (ReferralsUtil.STATUS_REFERRED.equals(this.referralStatus)) {
				this.tracking = "Patient Referred, waiting for response from "+centralHubHospital.getHospitalName()+".";
			} else if (ReferralsUtil.STATUS_RESPONSE_SENT.equals(this.referralStatus)) {
				this.tracking = "Response sent from " + centralHubHospital.getHospitalName() + ". Now waiting for acknowledgement "
						+ "from Referrer";
			} else if (ReferralsUtil.STATUS_COMPLETED.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.referral.tracking.completed");
			} else if (ReferralsUtil.STATUS_ADDED_TO_MEETING.equals(this.referralStatus)) {
				this.tracking = ReferralsUtil.getMessage("message.referral.tracking.completed");
			}
		}
		// Returns the field, so the result is also what a later JAXB marshal of this instance will
		// write.
		return tracking;
	}

	@Transient
	public String getReferringHospitalCode() {
		return referringHospitalCode;
	}
	
	public void setReferringHospitalCode(String referringHospitalCode) {
		this.referringHospitalCode = referringHospitalCode;
	}
	
	/**
	 * Not persisted; computed from referralDate on each call and cached in the field for XML
	 * output.
	 */
	@Transient
	public String getReferralDateString() {
		SimpleDateFormat formatter = null;
		// With a null referralDate the field is not cleared, so any value given through
		// setReferralDateString is returned unchanged.
		if (this.referralDate != null) {
			// Day as two digits, abbreviated month name in the JVM's default locale, four-digit
			// year; a new formatter per call avoids sharing SimpleDateFormat, which is not
			// thread-safe.
			formatter = new SimpleDateFormat("dd MMM yyyy");
		    this.referralDateString = formatter.format(this.referralDate);
		}
		return this.referralDateString;
	}

	public void setReferralDateString(String referralDateString) {
		this.referralDateString = referralDateString;
	}

	@Transient
	public String getReferredFromUsername() {
		return this.referredFromUsername;
	}

	public void setReferredFromUsername(String referredFromUsername) {
		this.referredFromUsername = referredFromUsername;
	}
	
	@Transient
	public String getReferredToUsername() {
		return this.referredToUsername;
	}

	public void setReferredToUsername(String referredToUsername) {
		this.referredToUsername = referredToUsername;
	}

	@Transient
	public String getReferralsDefinitionGuid() {
		return this.referralsDefinitionGuid;
	}

	public void setReferralsDefinitionGuid(String referralsDefinitionGuid) {
		this.referralsDefinitionGuid = referralsDefinitionGuid;
	}

	/**
	 * Copies usernames from the three user links and the definition's guid into the string fields
	 * that JAXB marshals, since the linked objects themselves are excluded from XML. Run it before
	 * marshalling; a null link leaves its string untouched rather than clearing it.
	 */
	public void setValuesFormXml() {
		if (this.referredFromUser != null) {
			this.referredFromUsername = referredFromUser.getUsername();
		}
		if (this.referredToUser != null) {
			this.referredToUsername = referredToUser.getUsername();
		}
		if (this.referringSpecialistUser != null) {
			this.referringSpecialistUserName = referringSpecialistUser.getUsername();
		}
		if (this.referralsDefinition != null) {
			this.referralsDefinitionGuid = referralsDefinition.getGuid();
		}
	}
}
