/*
 * Gives JPA Criteria queries typed handles for the attributes of ImageTransferMethod, with
 * matching string names. The provider fills the handles when the persistence unit starts.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ImageTransferMethod.class)
public abstract class ImageTransferMethod_ {

	public static final String ID = "id";
	/**
	 * imgTransCode is the attribute a query would use to look up a method by its unique code.
	 */
	public static final String IMG_TRANS_CODE = "imgTransCode";
	public static final String IMAGE_TRANSFER_INTERFACE = "imageTransferInterface";
	public static final String DESCRIPTION = "description";
	public static final String MAX_HOURS = "maxHours";

	public static volatile EntityType<ImageTransferMethod> class_;

	public static volatile SingularAttribute<ImageTransferMethod, Integer> id;
	public static volatile SingularAttribute<ImageTransferMethod, String> imgTransCode;
	public static volatile SingularAttribute<ImageTransferMethod, String> imageTransferInterface;
	public static volatile SingularAttribute<ImageTransferMethod, String> description;
	public static volatile SingularAttribute<ImageTransferMethod, Integer> maxHours;

}
