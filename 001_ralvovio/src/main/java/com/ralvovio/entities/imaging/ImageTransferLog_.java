/*
 * Gives JPA Criteria queries typed handles for the attributes of ImageTransferLog, plus matching
 * string names. The provider fills the static fields when the persistence unit starts, and they
 * are null before that.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ImageTransferLog.class)
public abstract class ImageTransferLog_ {

	/**
	 * Each string must equal the attribute name of the typed field it pairs with.
	 */
	public static final String ID = "id";
	public static final String EVENT_DATE = "eventDate";
	public static final String EVENT_DESCRIPTION = "eventDescription";
	public static final String TRANSFER_METHOD = "transferMethod";
	public static final String USER_ID = "userId";
	public static final String IMAGE_ACCESSION_NUMBER = "imageAccessionNumber";
	public static final String PATIENT_ID = "patientId";
	public static final String NOTE_ID = "noteId";
	public static final String ERROR_DESCRIPTION = "errorDescription";

	public static volatile EntityType<ImageTransferLog> class_;

	/**
	 * userId, patientId and noteId are plain Integer attributes, not relationships, so a query
	 * reaches those records by comparing values rather than through root.join.
	 */
	public static volatile SingularAttribute<ImageTransferLog, Integer> id;
	/**
	 * The Date type allows ordering and range filters on eventDate inside criteria queries.
	 */
	public static volatile SingularAttribute<ImageTransferLog, Date> eventDate;
	public static volatile SingularAttribute<ImageTransferLog, String> eventDescription;
	public static volatile SingularAttribute<ImageTransferLog, String> transferMethod;
	public static volatile SingularAttribute<ImageTransferLog, Integer> userId;
	public static volatile SingularAttribute<ImageTransferLog, String> imageAccessionNumber;
	public static volatile SingularAttribute<ImageTransferLog, Integer> patientId;
	public static volatile SingularAttribute<ImageTransferLog, Integer> noteId;
	public static volatile SingularAttribute<ImageTransferLog, String> errorDescription;

}
