/*
 * JPA static metamodel for ReferralDetails, used to build type-checked Criteria queries. The
 * provider fills the volatile static attribute fields when the persistence unit starts, so they
 * are null before that. The String constants give the same attribute names for string-based query
 * APIs. Only persistent properties appear; the @Transient getters of the entity have no entry.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ReferralDetails.class)
public abstract class ReferralDetails_ {
	
	/**
	 * Each constant equals the property name JPA derives from the matching getter, for example
	 * getReferralId gives referralId. Renaming a getter in ReferralDetails requires changing the
	 * constant and the attribute field below.
	 */
	public static final String REFERRAL_ID = "referralId"; 
	public static final String REFERRAL_STATUS = "referralStatus";
	public static final String REFERRING_SPECIALIST_JOB_TITLE = "referringSpecialistJobTitle";
	public static final String REFERRING_SPECIALIST_USER = "referringSpecialistUser";
	public static final String REFERRING_SPECIALIST_USER_NAME = "referringSpecialistUserName";
	public static final String REFERRING_SPECIALIST_TELEPHONE = "referringSpecialistTelephone";
	public static final String REFERRING_SPECIALIST_FAX = "referringSpecialistFax";
	public static final String REFERRING_SPECIALIST_ADDRESS = "referringSpecialistAddress";
	public static final String REFERRING_SPECIALIST_POSTCODE = "referringSpecialistPostcode";
	public static final String REFERRING_FROM_HOSPITAL_ID = "referringFromHospitalId";
	public static final String REFERRAL_NOTES = "referralNotes";
	public static final String REFERRAL_DATE = "referralDate";
	public static final String REFERRING_HOSPITAL_NUMBER = "referringHospitalNumber";
	/**
	 * Spelled as the getter name getAcknowledmentDate yields, not as the ACKNOWLEDGEMENT_DATE
	 * column, because Criteria paths use property names.
	 */
	public static final String ACKNOWLEDMENT_DATE = "acknowledmentDate";
	public static final String RESPONSE_SENT_DATE = "responseSentDate";
	public static final String IMAGE_TRANSPORT = "imageTransport";
	public static final String REFERRED_FROM_USER = "referredFromUser";
	public static final String REFERRED_TO_USER = "referredToUser";
	public static final String REFERRALS_DEFINITION = "referralsDefinition";
	public static final String TEAM = "team";
	public static final String GUID = "guid";
	public static final String CARE_SPELL = "careSpell";
	public static final String REFERRAL_METHOD = "referralMethod";
	public static final String REFERRING_TO_HOSPITAL_ID = "referringToHospitalId";
	public static final String REFERRAL_MODE = "referralMode";
	
	/**
	 * Set by the provider to the managed entity type; declared volatile so values written during
	 * startup are seen by other threads.
	 */
	public static volatile EntityType<ReferralDetails> class_;
	
	/**
	 * Each SingularAttribute's second type parameter must match the getter's return type, for
	 * example Integer for referralId and User for the lazy user links.
	 */
	public static volatile SingularAttribute<ReferralDetails, Integer> referralId;
	public static volatile SingularAttribute<ReferralDetails, Integer> referralStatus;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistJobTitle;
	public static volatile SingularAttribute<ReferralDetails, User> referringSpecialistUser;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistUserName;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistTelephone;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistFax;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistAddress;
	public static volatile SingularAttribute<ReferralDetails, String> referringSpecialistPostcode;
	public static volatile SingularAttribute<ReferralDetails, Integer> referringFromHospitalId;
	public static volatile SingularAttribute<ReferralDetails, String> referralNotes;
	public static volatile SingularAttribute<ReferralDetails, Date> referralDate;
	public static volatile SingularAttribute<ReferralDetails, String> referringHospitalNumber;
	public static volatile SingularAttribute<ReferralDetails, Date> acknowledmentDate;
	public static volatile SingularAttribute<ReferralDetails, Date> responseSentDate;
	public static volatile SingularAttribute<ReferralDetails, String> imageTransport;
	public static volatile SingularAttribute<ReferralDetails, User> referredFromUser;
	public static volatile SingularAttribute<ReferralDetails, User> referredToUser;
	public static volatile SingularAttribute<ReferralDetails, ReferralsDefinition> referralsDefinition;
	public static volatile SingularAttribute<ReferralDetails, Boolean> team;
	public static volatile SingularAttribute<ReferralDetails, String> guid;
	/**
	 * Refers to the inverse one-to-one side, so joins through it go via the foreign key held by
	 * CareSpell.
	 */
	public static volatile SingularAttribute<ReferralDetails, CareSpell> careSpell;
	public static volatile SingularAttribute<ReferralDetails, Integer> referralMethod;
	public static volatile SingularAttribute<ReferralDetails, Integer> referringToHospitalId;
	public static volatile SingularAttribute<ReferralDetails, Integer> referralMode;
}
