/*
 * Gives JPA Criteria queries typed handles for the attributes of ImagingStatus, with matching
 * string names. The handles stay null until the provider fills them at startup. A query can join
 * through the entity-typed attributes, while the Integer identifiers can only be compared as
 * values.
 */
package com.ralvovio.entities.imaging;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ImagingStatus.class)
public abstract class ImagingStatus_ {

	public static final String ID = "id";
	public static final String ACCESSION_NUMBER = "accessionNumber";
	public static final String CURRENT_STATUS = "currentStatus";
	public static final String START_DATE = "startDate";
	public static final String LAST_MODIFIED_DATE = "lastModifiedDate";
	public static final String IMAGE_TRANSFER_METHOD = "imageTransferMethod";
	public static final String NOTE_ID = "noteId";
	public static final String PATIENT = "patient";
	public static final String HOSPITAL = "hospital";
	public static final String USER_ID = "userId";
	public static final String NOTIFIED = "notified";
	/**
	 * Each string must match the attribute name of the typed field it pairs with, or string-based
	 * paths and typed paths will diverge.
	 */
	public static final String CARESPELL_ID = "carespellId";

	public static volatile EntityType<ImagingStatus> class_;

	public static volatile SingularAttribute<ImagingStatus, Integer> id;
	public static volatile SingularAttribute<ImagingStatus, String> accessionNumber;
	/**
	 * currentStatus is an Integer, so status filters in queries are numeric comparisons.
	 */
	public static volatile SingularAttribute<ImagingStatus, Integer> currentStatus;
	/**
	 * startDate and lastModifiedDate are Dates, so range and ordering predicates work on them.
	 */
	public static volatile SingularAttribute<ImagingStatus, Date> startDate;
	public static volatile SingularAttribute<ImagingStatus, Date> lastModifiedDate;
	/**
	 * imageTransferMethod, patient and hospital are entity-typed and can be joined, for example
	 * root.join(hospital). noteId, userId and carespellId are plain Integers.
	 */
	public static volatile SingularAttribute<ImagingStatus, ImageTransferMethod> imageTransferMethod;
	public static volatile SingularAttribute<ImagingStatus, Integer> noteId;
	public static volatile SingularAttribute<ImagingStatus, Patient> patient;
	public static volatile SingularAttribute<ImagingStatus, Hospitals> hospital;
	public static volatile SingularAttribute<ImagingStatus, Integer> userId;
	public static volatile SingularAttribute<ImagingStatus, Boolean> notified;
	public static volatile SingularAttribute<ImagingStatus, Integer> carespellId;

}
