/*
 * Static JPA metamodel for CareSpell: one typed attribute per persistent property, plus string
 * constants with the same names, for building criteria queries without literal attribute names.
 * The provider populates the volatile fields when the persistence unit starts, and they are null
 * before then.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(CareSpell.class)
public abstract class CareSpell_ {

    /**
     * Each constant equals its attribute's Java property name, so root.get(CareSpell_.GUID) and
     * root.get(CareSpell_.guid) address the same path.
     */
    public static final String ID = "id";
    public static final String KEY_WORKER = "keyWorker";
    public static final String PRIMARY_CLINICIAN = "primaryClinician";
    public static final String STATUS = "status";
    public static final String EXTERNAL_ID = "externalId";
    public static final String PATIENT = "patient";
    public static final String PRIMARY_SITE = "primarySite";
    public static final String START_DATE = "startDate";
    public static final String MODIFIED_DATE = "modifiedDate";
    public static final String GUID = "guid";
    public static final String REFERRALS_DEFINITION = "referralsDefinition";
    public static final String EXTERNALCS = "externalcs";
    public static final String REFERRAL_DETAILS = "referralDetails";

    /**
     * Only persistent properties appear here. The Transient counters, referral date and exported
     * usernames have no attribute, so criteria queries cannot filter on them.
     */
    public static volatile EntityType<CareSpell> class_;
    public static volatile SingularAttribute<CareSpell, Integer> id;
    public static volatile SingularAttribute<CareSpell, User> keyWorker;
    public static volatile SingularAttribute<CareSpell, User> primaryClinician;
    public static volatile SingularAttribute<CareSpell, String> status;
    public static volatile SingularAttribute<CareSpell, String> externalId;
    public static volatile SingularAttribute<CareSpell, Patient> patient;
    public static volatile SingularAttribute<CareSpell, String> primarySite;
    public static volatile SingularAttribute<CareSpell, Date> startDate;
    public static volatile SingularAttribute<CareSpell, Date> modifiedDate;
    public static volatile SingularAttribute<CareSpell, String> guid;
    public static volatile SingularAttribute<CareSpell, ReferralsDefinition> referralsDefinition;
    public static volatile SingularAttribute<CareSpell, Boolean> externalcs;
    public static volatile SingularAttribute<CareSpell, ReferralDetails> referralDetails;

}
