/*
 * Gives JPA Criteria queries typed handles and string names for the attributes of
 * ImageTransferMapping. The provider fills the handles at startup.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ImageTransferMapping.class)
public abstract class ImageTransferMapping_ {

	public static final String ID = "id";
	public static final String HOSPITAL_ID = "hospitalId";
	public static final String IS_PREFERRED = "isPreferred";
	public static final String IMG_TANS_METHOD = "imgTansMethod";

	public static volatile EntityType<ImageTransferMapping> class_;

	public static volatile SingularAttribute<ImageTransferMapping, Integer> id;
	public static volatile SingularAttribute<ImageTransferMapping, Integer> hospitalId;
	public static volatile SingularAttribute<ImageTransferMapping, Boolean> isPreferred;
	/**
	 * This attribute is typed with the ImageTransferMethod entity, so a query can join through it,
	 * for example root.join(imgTansMethod) and then filter on ImageTransferMethod_.imgTransCode.
	 */
	public static volatile SingularAttribute<ImageTransferMapping, ImageTransferMethod> imgTansMethod;

}
