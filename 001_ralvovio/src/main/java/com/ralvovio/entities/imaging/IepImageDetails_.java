/*
 * Gives type-safe JPA Criteria queries a handle on each persistent attribute of IepImageDetails,
 * and gives string-based query APIs the same attribute names as plain text. The JPA provider fills
 * the volatile static fields when the persistence unit starts. Until then they are null, so code
 * that runs earlier, such as static initializers, must not read them. The String constants are
 * compile-time values and can be used at any time. Each constant must spell exactly the attribute
 * name of its matching field, or a path built from the string and one built from the typed field
 * will point at different properties.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(IepImageDetails.class)
public abstract class IepImageDetails_ {

	/**
	 * These names must match the attribute names JPA derives from the entity, not its database
	 * column names, or root.get(name) fails when the query is built.
	 */
	public static final String IEP_IMG_ID = "iepImgId";
	public static final String TRACKING_NUMBER = "trackingNumber";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String ACCESSION_NO = "accessionNo";
	public static final String VENDOR_TX_CODE = "vendorTxCode";
	public static final String RESULT_MESSAGE = "resultMessage";
	public static final String RESULT_CODE = "resultCode";
	public static final String DESCRIPTION = "description";
	public static final String DIRECTION = "direction";
	public static final String INITIATING_INSTITUTION = "initiatingInstitution";
	public static final String PRIORITY_NAME = "priorityName";
	public static final String RESPONDING_INSTITUTION = "respondingInstitution";
	public static final String STATUS_NAME = "statusName";
	public static final String TYPE_NAME = "typeName";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String TRANSACTION_DATE = "transactionDate";
	public static final String SEND_TO_WORKLIST = "sendToWorklist";

	/**
	 * Holds the entity type itself, for metamodel lookups such as walking all attributes of
	 * IepImageDetails.
	 */
	public static volatile EntityType<IepImageDetails> class_;

	/**
	 * The second type parameter fixes the Path type that root.get returns, so comparing this
	 * Integer attribute against a String is rejected at compile time.
	 */
	public static volatile SingularAttribute<IepImageDetails, Integer> iepImgId;
	public static volatile SingularAttribute<IepImageDetails, String> trackingNumber;
	public static volatile SingularAttribute<IepImageDetails, String> transactionId;
	public static volatile SingularAttribute<IepImageDetails, String> accessionNo;
	public static volatile SingularAttribute<IepImageDetails, String> vendorTxCode;
	public static volatile SingularAttribute<IepImageDetails, String> resultMessage;
	public static volatile SingularAttribute<IepImageDetails, Integer> resultCode;
	public static volatile SingularAttribute<IepImageDetails, String> description;
	public static volatile SingularAttribute<IepImageDetails, String> direction;
	public static volatile SingularAttribute<IepImageDetails, String> initiatingInstitution;
	public static volatile SingularAttribute<IepImageDetails, String> priorityName;
	public static volatile SingularAttribute<IepImageDetails, String> respondingInstitution;
	public static volatile SingularAttribute<IepImageDetails, String> statusName;
	public static volatile SingularAttribute<IepImageDetails, String> typeName;
	/**
	 * Date-typed attributes can feed range predicates, for example
	 * cb.between(root.get(lastUpdated), from, to).
	 */
	public static volatile SingularAttribute<IepImageDetails, Date> lastUpdated;
	public static volatile SingularAttribute<IepImageDetails, Date> transactionDate;
	/**
	 * Typed as Boolean, so predicates such as cb.isTrue can be applied to it directly.
	 */
	public static volatile SingularAttribute<IepImageDetails, Boolean> sendToWorklist;

}
